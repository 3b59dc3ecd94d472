/*
 * Builds the instructions screen. It inflates the layout, sets the title, and loads a bundled HTML
 * page into a WebView, choosing the page by screen size. It then wires the rate-or-lock and share
 * buttons to the host activity. The buttons' behaviour comes from the host activity's private
 * preferences, which are read once while the view is created and captured by the click listeners.
 */
package com.elneria.endanxiety.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import util.EventLogger;

/**
 * Shows the instructions page with a title and the rate/lock and share buttons. Every cast to
 * HomeActivity here requires the value of getActivity() to be one.
 */
public class InstructionsFragment extends Fragment {

    /**
     * What to do if the star (rate) or lock button is tapped
     */
    private void onRateOrLockClick(boolean isUnlocked, HomeActivity hostActivity, View button)
    {
        // isUnlocked is the value read when setupButtons ran, not a fresh read, so a later change
        // to the stored flag still sends taps down the old branch until the view is created again.
        if (isUnlocked) {
            EventLogger.logEvent(getActivity(), "instructions_rate_btn_click");
            hostActivity.openReview();
        } else {
            EventLogger.logEvent(getActivity(), "instructions_lock_btn_click");
            hostActivity.openUnlock();
        }
    }

    private void onShareClick(HomeActivity hostActivity, View button)
    {
        EventLogger.logEvent(getActivity(), "instructions_share_btn_click");
        hostActivity.openShare();
    }

    /**
     * Configures star/share button(s).
     */
    public void setupButtons(View rootView)
    {
        HomeActivity hostActivity = ((HomeActivity) getActivity());
        // getPreferences reads the preferences file private to this activity, so these keys are
        // seen here only if they were written through the same activity.
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);

        // setup rate button
        boolean isUnlocked = prefs.getBoolean(SettingsConstants.purchasedProKey, false);
        ImageButton rateOrLockButton = rootView.findViewById(ViewIds.rateButton);

        // When the flag is false, the button's visibility and image are left as the layout defines
        // them, and taps go to openUnlock.
        if(isUnlocked) {
            // A stored threshold of 0, or no stored value, hides the star. For example, with a
            // threshold of 3, a session count of 2 hides the star and a count of 3 shows it.
            int sessionsRequiredBeforeShowingStar = prefs.getInt(SettingsConstants.showSharingStarAfterKey, 0);
            if(sessionsRequiredBeforeShowingStar > 0) {
                int sessionsRecorded = prefs.getInt(SettingsConstants.sessionCountKey, 0);
                if(sessionsRecorded >= sessionsRequiredBeforeShowingStar) {
                    rateOrLockButton.setImageResource(DrawableIds.rateIcon);
                    rateOrLockButton.setVisibility(View.VISIBLE);
                } else {
                    rateOrLockButton.setVisibility(View.GONE);
                }
            } else {
                rateOrLockButton.setVisibility(View.GONE);
            }
        }

        rateOrLockButton.setOnClickListener(v -> onRateOrLockClick(isUnlocked, hostActivity, v));


        View shareButton = rootView.findViewById(ViewIds.shareButton);

        shareButton.setOnClickListener(v -> onShareClick(hostActivity, v));

        // Only a visible rate button is shifted. In the locked case, whether it is visible depends
        // on the layout alone.
        if(rateOrLockButton.getVisibility() == View.VISIBLE)
            EventLogger.adjustForStatusBar(rateOrLockButton);

        EventLogger.adjustForStatusBar(shareButton);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(LayoutIds.fragmentInstructions, container, false);

        TextView titleLabel = rootView.findViewById(ViewIds.titleLabel);
        titleLabel.setTypeface(((HomeActivity) getActivity()).typefaceMedium);
        titleLabel.setText(AppStrings.instructionsAltLabel);

        // load web page
        try {
            WebView webView = rootView.findViewById(ViewIds.instructionsWebView);
            webView.setBackgroundColor(0x00000000);

            // Masking keeps only the size bits of screenLayout, so LARGE and XLARGE both compare
            // at or above LARGE and get the larger page.
            final int screenSize = getActivity().getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

            if(screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                // iPad sized content
                webView.loadUrl("file:///android_asset/hypnoticInstruction-ipad.html");
            } else {
                webView.loadUrl("file:///android_asset/hypnoticInstruction.html");
            }

            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
            // Any failure while finding, colouring or loading the web view is printed and skipped,
            // so the title and buttons are still set up and the view is still returned.
            e.printStackTrace();
        }

        setupButtons(rootView);

        // optional button, only present in some layouts
        @Nullable View button = rootView.findViewById(ViewIds.extraButton);
        if(button != null)
            EventLogger.adjustForStatusBar(button);

        return rootView;
    }
}
