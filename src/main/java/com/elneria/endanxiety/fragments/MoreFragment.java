/*
 * Shows the More screen, made up of a title, a web view, and rate/unlock and share buttons, inside
 * a host cast to HomeActivity. When online, the web view loads a page chosen from a stored
 * bundle-ID filter; when offline, it loads a bundled HTML asset for the current language. That
 * choice is made at creation and again each time the fragment is unhidden. Links tapped in the
 * page are handed to other apps rather than opened inside the view. Button visibility and actions
 * depend on purchase and session values from the activity's private preferences.
 */
package com.elneria.endanxiety.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import util.EventLogger;

public class MoreFragment extends Fragment {
    private WebView webView;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (EventLogger.isOnline(getContext()) == true) {
                String url = resolveUrl();
                webView.loadUrl(url);
            } else {
                webView.loadUrl("file:///android_asset/" + "default_" + AppStrings.languageCode + ".html");
            }
        }
    }

    /**
     * A missing key is treated as "*", and the wildcard always yields reviewUrl. Any other value
     * yields reviewUrl only when EventLogger.matchesCurrentApp accepts it, and appPageUrl
     * otherwise.
     */
    private String resolveUrl() {
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        String bundleIds = prefs.getString(SettingsConstants.moreShowReviewUrlInKey, "*");
        Log.d("IAP1", "Bundle IDs: " + bundleIds);
        if (bundleIds.equals("*")) {
            return AppStrings.reviewUrl;
        } else {
            if (EventLogger.matchesCurrentApp(bundleIds)) {
                return AppStrings.reviewUrl;
            } else {
                return AppStrings.appPageUrl;
            }
        }
    }

    public void setupButtons(View view) {
        final HomeActivity activity = (HomeActivity)getActivity();
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        // Read once here and captured by the click listener below, so a later purchase changes the
        // button's action only after setupButtons runs again.
        boolean isPurchased = prefs.getBoolean(SettingsConstants.purchasedProKey, false);

        final ImageButton rateUnlockBtn = view.findViewById(ViewIds.rateButton);
        if (isPurchased) {
            int showSharingStarsAfter = prefs.getInt(SettingsConstants.showSharingStarAfterKey, 0);
            int sessionCount = prefs.getInt(SettingsConstants.sessionCountKey, 0);
            // The button shows only once a positive threshold is reached. For example, threshold 3
            // with 2 sessions hides it and 3 sessions shows it, while threshold 0 always hides it.
            // For unpurchased users, the button keeps the layout's own visibility.
            if (showSharingStarsAfter > 0 && showSharingStarsAfter <= sessionCount) {
                rateUnlockBtn.setImageResource(DrawableIds.rateIcon);
                rateUnlockBtn.setVisibility(View.VISIBLE);
            } else {
                rateUnlockBtn.setVisibility(View.GONE);
            }
        }
        rateUnlockBtn.setOnClickListener(v -> {
            if (isPurchased) {
                EventLogger.logEvent(getActivity(), "more_rate_btn_click");
                activity.openReview();
            } else {
                EventLogger.logEvent(getActivity(), "more_unlock_btn_click");
                activity.openUnlock();
            }
        });

        final ImageButton shareBtn = view.findViewById(ViewIds.shareButton);
        shareBtn.setOnClickListener(v -> {
            EventLogger.logEvent(getActivity(), "more_share_btn_click");
            activity.openShare();
        });

        // Status-bar adjustment is applied to the rate button only while it is visible.
        if (rateUnlockBtn.getVisibility() == View.VISIBLE) {
            EventLogger.adjustForStatusBar(rateUnlockBtn);
        }
        EventLogger.adjustForStatusBar(shareBtn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutIds.fragmentMore, container, false);

        TextView titleTV = view.findViewById(ViewIds.titleText);
        // The cast requires a HomeActivity host, which supplies the medium typeface; any other
        // host throws ClassCastException.
        HomeActivity activityInstance = (HomeActivity) getActivity();
        titleTV.setTypeface(activityInstance.typefaceMedium);
        titleTV.setText(AppStrings.moreLabel);
        webView = view.findViewById(ViewIds.webView);

        // hide the white default background
        webView.setBackgroundColor(0);
        // loadUrl calls never go through shouldOverrideUrlLoading, so the first page loads inside
        // the view.
        webView.getSettings().setJavaScriptEnabled(true);
        if (EventLogger.isOnline(getContext()) == true) {
            String url = resolveUrl();
            webView.loadUrl(url);
        } else {
            webView.loadUrl("file:///android_asset/" + "default_" + AppStrings.languageCode + ".html");
        }
        // Every navigation started from the page goes to an ACTION_VIEW intent, and returning true
        // keeps the view on its page. If no app handles the URL, the exception is only printed.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        setupButtons(view);
        // findViewById returns null when the layout lacks this view, so the adjustment runs only
        // if the view exists.
        View optionalView = view.findViewById(ViewIds.optionalView);
        if (optionalView != null) {
            EventLogger.adjustForStatusBar(optionalView);
        }
        return view;
    }
}
