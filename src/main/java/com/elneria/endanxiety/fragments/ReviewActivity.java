/*
 * Shows a review screen with three actions: close, rate, and send feedback. onCreate finds the
 * views, applies an asset font to the rate button and the feedback label, and sends each click to
 * a private handler that logs an event first. Rating opens this package's store listing and leaves
 * the screen open. Feedback can be reached from either the layout or its label, and both lead to
 * sendFeedback, which opens AppStrings.feedbackUrl with ACTION_VIEW.
 */
package com.elneria.endanxiety.fragments;

import util.EventLogger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ReviewActivity extends Activity {

    private void onCloseClicked(View view) {
        EventLogger.logEvent(this, "review_close_btn_click");
        this.finish();
        // This is called after finish() so the given pair of animations replaces the default close
        // transition.
        this.overridePendingTransition(AttrIds.enterAnimation, AttrIds.exitAnimation);
    }

    private void onRateClicked(View view) {
        EventLogger.logEvent(this,"review_yes_btn_click");
        // The package id comes from getPackageName() at run time, not from AppStrings.packageName
        // as in RateActivity.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // If no activity handles the market: scheme, the same listing is opened as an https page
        // instead.
        try {
            this.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            this.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    private void onFeedbackButtonClicked(View view) {
        this.sendFeedback();
    }

    private void onFeedbackTextClicked(View view) {
        this.sendFeedback();
    }

    /**
     * Any exception from startActivity, including the case where nothing can view the URL, is
     * printed and dropped, so the click then shows nothing.
     */
    void sendFeedback() {
        EventLogger.logEvent(this, "review_send_feedback_btn_click");
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse(AppStrings.feedbackUrl));
        try {
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activityReview);
        EventLogger.setupWindow(this);
        ImageButton closeButton = this.findViewById(ViewIds.closeButton);
        EventLogger.adjustForStatusBar(closeButton);
        closeButton.setOnClickListener(view -> ReviewActivity.this.onCloseClicked(view));

        Typeface font = Typeface.createFromAsset(this.getAssets(), "HelveticaNeueLTStd-Lt.otf");
        Button rateButton = this.findViewById(ViewIds.reviewRateButton);
        rateButton.setTypeface(font);
        rateButton.setText(AppStrings.rateNowLabel);
        TextView feedbackText = this.findViewById(ViewIds.reviewFeedbackText);
        feedbackText.setTypeface(font);
        feedbackText.setText(AppStrings.sendFeedbackLabel);


        rateButton.setOnClickListener(view -> ReviewActivity.this.onRateClicked(view));

        // Both the layout and the label get listeners, and both lead to the same sendFeedback
        // call.
        RelativeLayout feedbackButton = this.findViewById(ViewIds.reviewFeedbackLayout);
        feedbackButton.setOnClickListener(view -> ReviewActivity.this.onFeedbackButtonClicked(view));
        feedbackText.setOnClickListener(view -> ReviewActivity.this.onFeedbackTextClicked(view));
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
