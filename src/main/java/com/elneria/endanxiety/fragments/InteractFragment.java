/*
 * Builds the interact screen: fixed rows for FAQ, email, social sharing, instructions, terms and
 * privacy, plus a more-apps button, an unlock-or-rate button and up to nine remotely configured
 * link rows. onCreateView inflates the layout, binds click handlers through the bind helpers, then
 * labels, shows and hides views based on values in the activity's preferences. Each click logs an
 * event through EventLogger and then opens a URL with an ACTION_VIEW intent or delegates to
 * HomeActivity, which must host this fragment because it is cast directly. Dynamic rows keep their
 * URL and badge in arrays indexed by row number, which onDynamicClick recovers from the row's tag.
 */
package com.elneria.endanxiety.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import util.EventLogger;

public class InteractFragment extends Fragment {
    /**
     * Badge view of each dynamic row, indexed 1 to 9. An entry stays null unless its badge was
     * shown in onCreateView.
     */
    private ImageView[] dynamicBadges;
    private RelativeLayout twitterFollow;
    private RelativeLayout faq;
    private RelativeLayout facebookShare;
    private RelativeLayout facebookLike;
    private RelativeLayout emailShare;
    private RelativeLayout twitterShare;
    private RelativeLayout whatsappShare;
    private RelativeLayout instructions;
    /**
     * Dynamic row views indexed 1 to 9, filled in onCreateView; slot 0 is never used.
     */
    private RelativeLayout[] dynamicLayouts;
    /**
     * URL for each shown dynamic row by row number; rows that are not shown keep null.
     */
    private String[] dynamicUrls;
    /**
     * Kept in a field because onCreateView hides this row together with Twitter sharing.
     */
    private void bindTwitterFollow(View v) {
        twitterFollow = v.findViewById(ViewIds.twitterFollowButton);
        twitterFollow.setOnClickListener(this::openTwitter);
    }

    /**
     * Kept in a field so onCreateView can hide the row when the instruction link is disabled.
     */
    private void bindInstructions(View v) {
        instructions = v.findViewById(ViewIds.instructionsButton);
        instructions.setOnClickListener(this::openInstructions);
    }

    private void bindPrivacy(View v) {
        RelativeLayout privacyLayout = v.findViewById(ViewIds.privacyButton);
        privacyLayout.setOnClickListener(this::openPrivacy);
    }

    private void bindMainButtons(View v) {
        faq = v.findViewById(ViewIds.faqButton);
        facebookShare = v.findViewById(ViewIds.shareFacebookButton);
        facebookLike = v.findViewById(ViewIds.likeFacebookButton);
        whatsappShare = v.findViewById(ViewIds.shareWhatsappButton);
        twitterShare = v.findViewById(ViewIds.shareTwitterButton);
        emailShare = v.findViewById(ViewIds.shareEmailButton);
        faq.setOnClickListener(this::openFaq);
        emailShare.setOnClickListener(this::shareEmail);
        facebookShare.setOnClickListener(this::shareFacebook);
        facebookLike.setOnClickListener(this::likeFacebook);
        whatsappShare.setOnClickListener(this::shareWhatsapp);
        twitterShare.setOnClickListener(this::shareTwitter);
    }

    private void bindTerms(View v) {
        RelativeLayout termsLayout = v.findViewById(ViewIds.termsButton);
        termsLayout.setOnClickListener(this::openTerms);
    }

    /**
     * Unlike the other link handlers, any failure here, including no app able to open the link,
     * shows the generic error toast instead of only being printed.
     */
    private void openTwitter(View v) {
        try {
            EventLogger.logEvent(getActivity(), "interact_twitter_follow_click");
            Intent browse = new Intent(Intent.ACTION_VIEW);

            browse.setData(Uri.parse("https://twitter.com/examplestudio"));
            getActivity().startActivity(browse);
        } catch (Exception e) {
            Toast.makeText(getActivity(), AppStrings.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * If starting the activity fails, the exception is printed and the tap has no visible effect.
     */
    private void openInstructions(View v) {
        EventLogger.logEvent(getActivity(), "interact_instructions_click");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(AppStrings.instructionsUrl));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPrivacy(View v) {
        EventLogger.logEvent(getActivity(), "privacy_policy_click");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(AppStrings.privacyPolicyUrl));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The host activity must be HomeActivity; the cast throws otherwise.
     */
    private void openFaq(View v) {
        EventLogger.logEvent(getActivity(), "interact_faq_click");
        ((HomeActivity) getActivity()).openSupportPage();
    }

    private void shareEmail(View v) {
        EventLogger.logEvent(getActivity(), "interact_email_share_click");
        ((HomeActivity) getActivity()).shareByEmail();
    }

    private void shareFacebook(View v) {
        EventLogger.logEvent(getActivity(), "interact_facebook_share_click");
        EventLogger.shareOnFacebook(getContext());
    }

    private void likeFacebook(View v) {
        EventLogger.logEvent(getActivity(), "interact_facebook_like_click");
        ((HomeActivity) getActivity()).openFacebookLike();
    }

    private void shareWhatsapp(View v) {
        EventLogger.logEvent(getActivity(), "interact_whatsapp_share_click");
        EventLogger.shareOnWhatsApp(getActivity());
    }

    private void shareTwitter(View v) {
        EventLogger.logEvent(getActivity(), "interact_twitter_share_click");
        EventLogger.shareOnTwitter(getContext());
    }

    private void openTerms(View v) {
        EventLogger.logEvent(getActivity(), "interact_terms_click");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(AppStrings.termsUrl));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * purchased is the value read when the buttons were bound, so a purchase made while this view
     * exists does not switch the click from unlock to rate until the view is built again.
     */
    private void onRateOrUnlock(boolean purchased, HomeActivity homeActivity, View v) {
        if(purchased)
        {
            EventLogger.logEvent(getActivity(), "interact_rate_btn_click");
            homeActivity.openReview();
        }
        else
        {
            EventLogger.logEvent(getActivity(), "interact_unlock_btn_click");
            homeActivity.openUnlock();
        }
    }

    private void onShareButton(HomeActivity homeActivity, View v) {
        EventLogger.logEvent(getActivity(), "interact_share_btn_click");
        homeActivity.openShare();
    }

    /**
     * Tries the store link from AppStrings first and falls back to the web developer page only
     * when no activity can handle it; other exceptions are not caught.
     */
    private void openMore(View v) {
        EventLogger.logEvent(getActivity(), "interact_more_btn_click");
        String developerPageUrl = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppStrings.marketSearchUri)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(developerPageUrl)));
        }
    }

    /**
     * The row's tag is the Integer set in onCreateView, so the parsed index is 1 to 9. For tag 3
     * this stores showBadge3 = 0 so the badge stays hidden when the screen is built again. It then
     * logs interact_click_product_3, hides the badge if one was created and opens dynamicUrls[3].
     * Any exception is printed and ends the handler.
     */
    private void onDynamicClick(View v) {
        try {
            int whichApp;
            String tag = v.getTag().toString();
            whichApp = Integer.parseInt(tag);
            SharedPreferences prefs = getActivity().getPreferences(getActivity().MODE_PRIVATE);

            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt("showBadge" + whichApp, 0);
            prefsEditor.apply();

            EventLogger.logEvent(getActivity(), "interact_click_product_" + whichApp);

            // The badge view is only looked up when it was shown, so this slot can be null.
            if (dynamicBadges != null && dynamicBadges[whichApp] != null) {
                dynamicBadges[whichApp].setVisibility(View.GONE);
            }

            Intent interactIntent = new Intent(Intent.ACTION_VIEW);
            interactIntent.setData(Uri.parse(dynamicUrls[whichApp]));
            getActivity().startActivity(interactIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the pro purchase flag is set, the unlock button becomes a rate button only once the
     * session count reaches a positive threshold, and is hidden otherwise. For example, a
     * threshold of 5 hides it at 4 sessions and shows it at 5, while a threshold of 0 keeps it
     * hidden. Without the flag the button keeps its layout visibility and icon, and a tap opens
     * the unlock screen.
     */
    public void bindUnlockButtons(View view) {
        HomeActivity homeActivity = (HomeActivity) getActivity();
        SharedPreferences prefs = getActivity().getPreferences(getActivity().MODE_PRIVATE);
        boolean buttonImageToggle = (prefs.getBoolean(SettingsConstants.purchasedProKey, false));
        final ImageButton unlockButton = view.findViewById(ViewIds.unlockButton);
        if(buttonImageToggle) {
            int showSharingStarAfter = prefs.getInt(SettingsConstants.showSharingStarAfterKey, 0);
            int curSessionCount = prefs.getInt(SettingsConstants.sessionCountKey, 0);
            if(showSharingStarAfter > 0 && showSharingStarAfter <= curSessionCount) {
                unlockButton.setImageResource(DrawableIds.rateIcon);
                unlockButton.setVisibility(View.VISIBLE);
            }
            else {
                unlockButton.setVisibility(View.GONE);
            }
        }
        unlockButton.setOnClickListener(v -> InteractFragment.this.onRateOrUnlock(buttonImageToggle, homeActivity, v));
        final ImageButton shareButton = view.findViewById(ViewIds.shareButton);
        shareButton.setOnClickListener(v -> InteractFragment.this.onShareButton(homeActivity, v));

        // Only a visible unlock button is shifted for the status bar, while the share button
        // always is.
        if(unlockButton.getVisibility() == View.VISIBLE) {
            EventLogger.adjustForStatusBar(unlockButton);
        }
        EventLogger.adjustForStatusBar(shareButton);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.interactLayout, container, false);

        final HomeActivity homeActivity = (HomeActivity) getActivity();
        TextView interactTitle = view.findViewById(ViewIds.interactTitle);
        interactTitle.setTypeface(((HomeActivity) getActivity()).typefaceMedium);
        interactTitle.setText(AppStrings.interactLabel);

        Button btnMore = view.findViewById(ViewIds.moreButton);
        btnMore.setText(AppStrings.moreAppsLabel);
        btnMore.setTypeface(homeActivity.typefaceBold);
        btnMore.setOnClickListener(this::openMore);


        SharedPreferences prefs = getActivity().getPreferences(getActivity().MODE_PRIVATE);

        // A missing key defaults to "*", so the more-apps button is hidden unless a stored list
        // exists that is not "*" and does not match this app.
        String bundleIds = prefs.getString(SettingsConstants.moreShowReviewUrlInKey, "*");
        Log.d("IAP1", "Bundle IDs: " + bundleIds);
        if (bundleIds.equals("*") || EventLogger.matchesCurrentApp(bundleIds)) {
            btnMore.setVisibility(View.GONE);
        }
        // These helpers fill the fields read by the instruction and social visibility checks
        // further down, so they must stay before those checks.
        bindMainButtons(view);
        bindTwitterFollow(view);
        bindInstructions(view);
        bindTerms(view);
        bindPrivacy(view);
        TextView justForYou = view.findViewById(ViewIds.justForYouText);
        justForYou.setTypeface(homeActivity.typefaceRoman);
        justForYou.setText(AppStrings.justForYouLabel);
        TextView contactUs = view.findViewById(ViewIds.contactUsText);
        contactUs.setTypeface(homeActivity.typefaceRoman);
        contactUs.setText(AppStrings.contactUsLabel);
        TextView shareFriends = view.findViewById(ViewIds.shareFriendsText);
        shareFriends.setTypeface(homeActivity.typefaceRoman);
        shareFriends.setText(AppStrings.shareFriendsLabel);
        TextView instructionsText = view.findViewById(ViewIds.instructionsText);
        instructionsText.setTypeface(homeActivity.typefaceRoman);
        instructionsText.setText(AppStrings.instructionsLabel);
        TextView emailShareText = view.findViewById(ViewIds.shareEmailText);
        emailShareText.setTypeface(homeActivity.typefaceRoman);
        emailShareText.setText(AppStrings.shareEmailLabel);
        TextView facebookShareText = view.findViewById(ViewIds.shareFacebookText);
        facebookShareText.setTypeface(homeActivity.typefaceRoman);
        facebookShareText.setText(AppStrings.shareFacebookLabel);
        TextView whatsappShareText = view.findViewById(ViewIds.shareWhatsappText);
        whatsappShareText.setTypeface(homeActivity.typefaceRoman);
        whatsappShareText.setText(AppStrings.shareWhatsAppLabel);
        TextView twitterShareText = view.findViewById(ViewIds.shareTwitterText);
        twitterShareText.setTypeface(homeActivity.typefaceRoman);
        twitterShareText.setText(AppStrings.shareTwitterLabel);
        TextView likeFacebook = view.findViewById(ViewIds.likeFacebookText);
        likeFacebook.setTypeface(homeActivity.typefaceRoman);
        likeFacebook.setText(AppStrings.likeFacebookPageLabel);
        TextView followTwitter = view.findViewById(ViewIds.followTwitterText);
        followTwitter.setTypeface(homeActivity.typefaceRoman);
        followTwitter.setText(AppStrings.followTwitterLabel);
        TextView faqText = view.findViewById(ViewIds.faqText);
        faqText.setTypeface(homeActivity.typefaceRoman);
        faqText.setText(AppStrings.supportFaqLabel);
        TextView termsText = view.findViewById(ViewIds.termsText);
        termsText.setText(AppStrings.termsLabel);
        TextView privacyText = view.findViewById(ViewIds.privacyText);
        privacyText.setText(AppStrings.privacyPolicyLabel);

        bindUnlockButtons(view);
        EventLogger.adjustForStatusBar(view.findViewById(ViewIds.impressionView));

        // One editor is shared by every dynamic row; each apply commits whatever has been put so
        // far.
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Defaults to true, so the instructions row stays visible unless the flag is stored as
        // false.
        if (!prefs.getBoolean(SettingsConstants.showInstructionLinkKey, true)) {
            this.instructions.setVisibility(View.GONE);
        }

        // Set the visibility of the $ interactlink? to visible and populate the text
        dynamicLayouts = new RelativeLayout[10];
        dynamicUrls = new String[10];
        dynamicBadges = new ImageView[10];
        for (int i = 1; i <= 9; i++) {
            dynamicLayouts[i] = view.findViewById(getResources().getIdentifier("interact_screen_dynamic" + i + "_RelativeLayout", "id", AppStrings.packageName));
            String appIds = prefs.getString("interactlink" + i + "_appids", "");
            // A row is shown and filled only when its stored app list is "*" or matches this app;
            // otherwise it is left as the layout defines it and gets no listener.
            if (appIds.equals("*") || EventLogger.matchesCurrentApp(appIds)) {
                TextView interactText = view.findViewById(getResources().getIdentifier("interact_screen_dynamic" + i + "TextView", "id", AppStrings.packageName));
                interactText.setTypeface(homeActivity.typefaceRoman);
                interactText.setText(prefs.getString("interactlink" + i + "_text", ""));
                dynamicUrls[i] = prefs.getString("interactlink" + i + "_url", "");
                dynamicLayouts[i].setVisibility(View.VISIBLE);
                // The tag carries the row number that onDynamicClick parses back into an array
                // index.
                dynamicLayouts[i].setTag(i);

                // look for enabling of new interact items;
                int localBadgeVersion = prefs.getInt("local" + i + "_badgeversion", 0);
                int updateBadgeVersion = prefs.getInt("interactlink" + i + "_badgeversion", 0);
                // The local version takes the remote value at once, so the flag is written again
                // only when a newer badge version arrives.
                if (updateBadgeVersion > 0 && localBadgeVersion < updateBadgeVersion) {
                    // For example, local version 2 and remote version 3 with showbadge true store
                    // local version 3 and showBadge = 1. On the next build both versions are 3, so
                    // a badge cleared by a click stays cleared.
                    prefsEditor.putInt("local" + i + "_badgeversion", updateBadgeVersion);
                    if (prefs.getBoolean("interactlink" + i + "_showbadge", false)) {
                        prefsEditor.putInt("showBadge" + i, 1);
                    } else {
                        prefsEditor.putInt("showBadge" + i, 0);
                    }
                    prefsEditor.apply();
                }

                // apply updates the in-memory preferences at once, so this read already sees a
                // value written just above.
                if (prefs.getInt("showBadge" + i, 0) == 1) {
                    dynamicBadges[i] = dynamicLayouts[i].findViewById(getResources().getIdentifier("interact_screen_dynamic" + i + "Badge", "id", AppStrings.packageName));
                    dynamicBadges[i].setVisibility(View.VISIBLE);
                }
                dynamicLayouts[i].setOnClickListener(this::onDynamicClick);

            }
        }

        // Hide Social buttons if not installed or not allowed

        if (getActivity() == null || !EventLogger.isAppInstalled(getActivity(), "com.facebook.katana") || !prefs.getBoolean(SettingsConstants.enableFbKey, false)) {
            this.facebookShare.setVisibility(View.GONE);
            facebookLike.setVisibility(View.GONE);
        }
        if (getActivity() == null || !EventLogger.isAppInstalled(getActivity(), "com.twitter.android") || !prefs.getBoolean(SettingsConstants.enableTwitterKey, false)) {
            this.twitterShare.setVisibility(View.GONE);
            twitterFollow.setVisibility(View.GONE);
        }
        if (getActivity() == null || !EventLogger.isAppInstalled(getActivity(), "com.whatsapp") || !prefs.getBoolean(SettingsConstants.enableWhatsappKey, false)) {
            this.whatsappShare.setVisibility(View.GONE);
        }

        return view;
    }
}
