/*
 * Offers ways to share the app. onCreate reads the "HomeActivity" preferences, wires a close
 * button, three social share buttons, a page-like button and an email button, and gives the four
 * text buttons an asset font. Each social button stays visible only when its app package is
 * installed and its enable flag is true; an unset flag defaults to false, so the button is hidden.
 * Social shares are handed to EventLogger helpers after an event is logged. The page link and the
 * email composer are built here, and each shows an error toast when it cannot be opened.
 */
package com.elneria.endanxiety.fragments;

import util.EventLogger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.List;

public class ShareActivity extends Activity {

    /**
     * Read only in onCreate, for the three enable flags.
     */
    SharedPreferences prefs;

    private void onCloseClicked(View view) {
        EventLogger.logEvent(this, "share_cross_btn_click");
        this.finish();
        this.overridePendingTransition(AttrIds.enterAnimation, AttrIds.exitAnimation);
    }

    private void onFacebookShareClicked(View view) {
        // share on facebook
        EventLogger.logEvent(this, "share_facebook_share_click");
        EventLogger.shareOnFacebook(this);
    }

    private void onFacebookLikeClicked(View view) {
        EventLogger.logEvent(this, "share_facebook_like_click");
        // open the facebook page
        this.openFacebookPage();
    }

    private void onTwitterShareClicked(View view) {
		EventLogger.logEvent(this,"share_twitter_share_click");
		EventLogger.shareOnTwitter(this);
    }

    private void onWhatsAppClicked(View view) {
        EventLogger.logEvent(this,"share_whatsapp_click");
		EventLogger.shareOnWhatsApp(this);
    }

    private void onEmailShareClicked(View view) {
        EventLogger.logEvent(this,"share_email_share_click");
        // share on Email
        this.sendEmail();
    }

    /**
     * queryIntentActivities with MATCH_DEFAULT_ONLY checks whether any installed app can open the
     * page URI. An empty list switches the same Intent to the https page, so a browser opens it
     * instead.
     */
    public void openFacebookPage() {
        AppStrings.logWarning("facebook like button click");
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        String facebookUrl = "fb://page/123456789012345";
        facebookIntent.setData(Uri.parse(facebookUrl));
        final PackageManager packageManager = this.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(facebookIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() == 0) {
            facebookUrl = "https://www.facebook.com/examplepage";
            facebookIntent.setData(Uri.parse(facebookUrl));
        }
        // Any exception here, not only ActivityNotFoundException, ends in the error toast.
        try {
            this.startActivity(facebookIntent);
        }
        catch (Exception e) {
            Toast.makeText(this, AppStrings.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    public void sendEmail() {
        AppStrings.logWarning("sharing email");
        // The HTML message is parsed and turned back into plain text, so tags are dropped and
        // entities are resolved before it goes into the body.
        String bodyHtml = Html.fromHtml(AppStrings.shareMessageHtml, Html.FROM_HTML_MODE_LEGACY).toString();
        String subject = AppStrings.tryAppMessage;
        // Subject and body are percent-encoded with Uri.encode, so spaces, & or ? inside them
        // cannot split the query part of the mailto URI.
        String uriText = "mailto:" + "" + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(bodyHtml);
        // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle that scheme.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(uriText));
        try {
            // The chooser shows the picker under the given label.
            this.startActivity(Intent.createChooser(intent, AppStrings.shareEmailThirdLabel));
        }
        catch (android.content.ActivityNotFoundException exception) {
            Toast.makeText(this, AppStrings.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent extras) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityShare);
        this.prefs = this.getSharedPreferences(
                "HomeActivity", Context.MODE_PRIVATE);

        EventLogger.setupWindow(this);
        ImageButton closeButton = this.findViewById(ViewIds.closeButton);
        EventLogger.adjustForStatusBar(closeButton);
        closeButton.setOnClickListener(view -> ShareActivity.this.onCloseClicked(view));
        Button facebookButton = this.findViewById(ViewIds.shareFacebookButton);
		facebookButton.setOnClickListener(view -> ShareActivity.this.onFacebookShareClicked(view));
		facebookButton.setText(AppStrings.shareFacebookAltLabel);

		ImageButton likeButton = this.findViewById(ViewIds.facebookLikeButton);
		likeButton.setOnClickListener(view -> ShareActivity.this.onFacebookLikeClicked(view));

		Button twitterButton = this.findViewById(ViewIds.shareTwitterButton);
		twitterButton.setOnClickListener(view -> ShareActivity.this.onTwitterShareClicked(view));
		twitterButton.setText(AppStrings.shareTwitterAltLabel);

		Button whatsAppButton = this.findViewById(ViewIds.shareWhatsAppButton);
		whatsAppButton.setText(AppStrings.shareWhatsAppAltLabel);
		whatsAppButton.setOnClickListener(view -> ShareActivity.this.onWhatsAppClicked(view));

		Button emailShareButton = this.findViewById(ViewIds.shareEmailButton);
		emailShareButton.setOnClickListener(view -> ShareActivity.this.onEmailShareClicked(view));
		emailShareButton.setText(AppStrings.shareEmailAltLabel);

		Typeface font = Typeface.createFromAsset(this.getAssets(), "HelveticaNeueLTStd-Lt.otf");
		facebookButton.setTypeface(font);
		twitterButton.setTypeface(font);
		emailShareButton.setTypeface(font);
		whatsAppButton.setTypeface(font);

		// GONE takes the hidden buttons out of the layout. The like button is hidden under the
		// same condition as the share button beside it.
		if (!EventLogger.isAppInstalled(this,"com.facebook.katana") ||
				!this.prefs.getBoolean(SettingsConstants.enableFbKey, false)) {
			// facebook isn't installed or not enabled
			facebookButton.setVisibility(View.GONE);
			likeButton.setVisibility(View.GONE);
		}


		if (!EventLogger.isAppInstalled(this,"com.twitter.android") ||
				!this.prefs.getBoolean(SettingsConstants.enableTwitterKey, false)) {
			// twitter isn't installed or not enabled
			twitterButton.setVisibility(View.GONE);
		}


		if (!EventLogger.isAppInstalled(this, "com.whatsapp") ||
				!this.prefs.getBoolean(SettingsConstants.enableWhatsappKey, false)) {
			whatsAppButton.setVisibility(View.GONE);
		}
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
