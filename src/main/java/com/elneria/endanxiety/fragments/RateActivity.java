/*
 * Runs a two-step rating prompt. onCreate finds seven views, gives them one asset font and their
 * texts, and wires the four buttons to private handlers. Either answer to the question calls
 * showResponse, which hides the title and both answer buttons and fades in the next step. No
 * stores a preference flag, shows messageText and closes the screen after 3000 ms, while Yes
 * offers Rate now and Later. Rate now stores its own flag, opens the store listing and closes
 * after 2000 ms; Later closes through the same delayed-finish path with no delay.
 */
package com.elneria.endanxiety.fragments;

import util.EventLogger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

public class RateActivity extends Activity {

    TextView titleText;
    TextView messageText;
    TextView thankYouText;

    Button yesButton;
    Button noButton;
    Button rateNowButton;
    Button laterButton;

    /**
     * Unlike the No path, nothing is stored here; the event is logged and the screen moves to the
     * Yes step.
     */
    private void onYesClicked(View view) {
        EventLogger.logEvent(this, "rate_enjoy_app_yes_btn_click");
        this.showResponse(2);
    }

    private void onNoClicked(View view) {
        // apply() writes the flag in the background, so the click is not blocked and the later
        // finish does not wait for the disk write.
        SharedPreferences.Editor editor = App.getHomePreferences().edit();
        editor.putBoolean(SettingsConstants.enjoyAppNoKey, true);
        editor.apply();
        EventLogger.logEvent(this, "rate_enjoy_app_no_btn_click");
        this.showResponse(1);
    }

    private void onRateNowClicked(View view) {
        SharedPreferences.Editor editor = App.getHomePreferences().edit();
        // This flag uses a literal key, not a SettingsConstants entry, and it is written before
        // the store is opened.
        editor.putBoolean("ratingdone", true);
        editor.apply();
        EventLogger.logEvent(this, "rate_playstore_now_btn_click");
        String packageName = AppStrings.packageName;
        Intent intent = null;
        try {
            // The market: URI is tried first; when no activity can handle it,
            // ActivityNotFoundException sends the same package id to the https store page instead.
            intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // couldn't find google play
            intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            this.startActivity(intent);
        }
        // The screen is closed 2000 ms later rather than at once, while the store activity is
        // being started.
        this.finishWithDelay(2000);
    }

    private void onLaterClicked(View view) {
        EventLogger.logEvent(this, "rate_playstore_later_btn_click");
        this.finishWithDelay(0);
    }

    /**
     * Posts finish() and the transition override to the main looper after delay milliseconds. Even
     * a delay of 0, as in onLaterClicked, defers the finish until the current click handler has
     * returned. The Handler is not kept, so a posted finish cannot be cancelled, and each call
     * queues its own Runnable.
     */
    void finishWithDelay(int delay) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RateActivity.this.finish();
                // The override is called right after finish() so this pair of animations replaces
                // the default close transition: AttrIds.enterAnimation comes in and the platform
                // fade_out goes out.
                RateActivity.this.overridePendingTransition(AttrIds.enterAnimation, android.R.anim.fade_out);
            }
        }, delay);
    }

    /**
     * answer 1 is the "No" path and 2 is the "Yes" path. Any other value only hides the question
     * and both answer buttons, and leaves nothing visible.
     */
    public void showResponse(int answer) {
        this.titleText.setVisibility(View.GONE);
        this.yesButton.setVisibility(View.GONE);
        this.noButton.setVisibility(View.GONE);

        // One 500 ms fade from alpha 0 to 1 is shared by every view animated below, so they all
        // fade in together.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);

        if (answer == 1) {
            // No was clicked
            this.messageText.startAnimation(anim);
            this.messageText.setVisibility(View.VISIBLE);
            // Only the No step closes itself; the Yes step stays open until Rate now or Later is
            // pressed.
            this.finishWithDelay(3000);
        } else if (answer == 2) {
            // yes was clicked
            this.thankYouText.startAnimation(anim);
            this.rateNowButton.startAnimation(anim);
            this.laterButton.startAnimation(anim);

            this.thankYouText.setVisibility(View.VISIBLE);
            this.rateNowButton.setVisibility(View.VISIBLE);
            this.laterButton.setVisibility(View.VISIBLE);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityRate);
    	EventLogger.setupWindow(this);
        // The one Typeface loaded here is applied to all seven views below.
        Typeface font = Typeface.createFromAsset(this.getAssets(), "HelveticaNeueLTStd-Lt.otf");
        this.titleText = this.findViewById(ViewIds.rateTitleText);
        this.messageText = this.findViewById(ViewIds.rateMessageText);
        this.thankYouText = this.findViewById(ViewIds.rateThankYouText);
        this.yesButton = this.findViewById(ViewIds.rateYesButton);
        this.noButton = this.findViewById(ViewIds.rateNoButton);
        this.rateNowButton = this.findViewById(ViewIds.rateNowButton);
        this.laterButton = this.findViewById(ViewIds.rateLaterButton);
        this.titleText.setTypeface(font);
        this.messageText.setTypeface(font);
        this.thankYouText.setTypeface(font);
        this.yesButton.setTypeface(font);
        this.noButton.setTypeface(font);
        this.rateNowButton.setTypeface(font);
        this.laterButton.setTypeface(font);
        this.titleText.setText(AppStrings.likeAppQuestion);
        // Only the message is parsed as HTML, in legacy mode; every other label is set as a plain
        // string.
        this.messageText.setText(Html.fromHtml(AppStrings.sorryMessage, Html.FROM_HTML_MODE_LEGACY));
        this.thankYouText.setText(AppStrings.whyNotRateText);
        this.yesButton.setText(AppStrings.yesLabel);
        this.noButton.setText(AppStrings.noLabel);
        this.rateNowButton.setText(AppStrings.sureLabel);
        this.laterButton.setText(AppStrings.laterLabel);
		// Listeners are attached only after every view has been found, styled and given its text.
		this.yesButton.setOnClickListener(view -> RateActivity.this.onYesClicked(view));
        this.noButton.setOnClickListener(view -> RateActivity.this.onNoClicked(view));
        this.rateNowButton.setOnClickListener(view -> RateActivity.this.onRateNowClicked(view));
        this.laterButton.setOnClickListener(view -> RateActivity.this.onLaterClicked(view));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
