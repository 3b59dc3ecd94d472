/*
 * Holds the shared names and numbers that the settings code uses: SharedPreferences key strings,
 * audio .m4a file names, dialog ids passed to UnlockDialog and matched in onPositive, and a few
 * fade and ratio values. Every member is a public static field of an abstract class with no
 * methods, so callers read them through the class and never create an instance. The fields are not
 * final, so they are not compile-time constants and cannot be switch case labels, which is why
 * SettingsFragment compares dialog ids with if-else.
 */
package com.elneria.endanxiety.fragments;

public abstract class SettingsConstants {
    /**
     * Read with default false; when true, rows 0 and 3 of the settings list write their switch
     * state directly instead of opening the unlock flow, and the restore button only shows a
     * toast.
     */
    public static String purchasedProKey = "Purchased_Pro";

    //Main Settings
    public static String awakenOnKey = "Awaken_On";

    /**
     * Read with default true for row 0; onPositive negates whatever is stored, so an absent key
     * becomes false on the first confirmed change.
     */
    public static String instructionsOnKey = "Instructions_On";
    public static String applyInstructionsKey = "Apply_Instructions";

    /**
     * Stores the display name of the chosen background sound rather than a file name; the row
     * shows it uppercased and falls back to a default name when absent.
     */
    public static String backgroundMusicKey = "Background_Music";
    public static String inductionMusicKey = "Induction_Music";
    public static String inductionValueKey = "induction_val";

    /**
     * These values are asset file names, not preference keys, even though they sit among the keys.
     */
    public static String floatingTrackFile = "floating.m4a";

    public static String adriftTrackFile = "adrift.m4a";
    public static String lettingGoTrackFile = "letting_go.m4a";

    /**
     * Shown on row 3 of the settings list; onUserPurchased sets it to true when the purchase was
     * started from that row.
     */
    public static String hypnoticEnabledKey = "Hypnotic_Enabled";
    /**
     * Unlike the other keys this one contains a space; stored values are found only by this exact
     * string.
     */
    public static String sessionCountKey = "Session Count";
    public static String rainTrackFile = "rain.m4a";
    public static String pureEmbraceTrackFile = "pure_embrace.m4a";
    public static String brookTrackFile = "brook.m4a";
    public static String beachTrackFile = "beach.m4a";
    public static String instructionsTrackFile = "instructions.m4a";
    public static String awakenTrackFile = "awaken.m4a";
    public static String inductionATrackFile = "induction_a.m4a";
    public static String inductionBTrackFile = "induction_b.m4a";
    public static String hypnoticBoosterTrackFile = "hypnotic_booster.m4a";
    public static String hypnoticSessionTrackFile = "hypnotic_session.m4a";

    //Advanced Settings
    public static String backgroundDelayKey = "Background_Delay";
    /**
     * Holds an int count that the delay-ending label passes to EventLogger.formatHours, used only
     * when the name stored under backgroundDelayNameKey equals the hours label.
     */
    public static String backgroundDelayPickerKey = "Background_Delay_Picker";
    /**
     * Stores the display name of the delay-ending choice; the label falls back to the none label
     * when absent.
     */
    public static String backgroundDelayNameKey = "Background_Delay_Name";
    /**
     * Int play count with default 1: -1 shows the loop label, 1 to 3 show their own labels, and
     * any other number is shown as digits; confirming the awaken dialog resets it to 1.
     */
    public static String voiceLoopKey = "Voice_Loop";
    public static String repeatInductionKey = "Repeat_Induction";
    public static String voiceVolumeKey = "Voice_volume";
    public static String backgroundVolumeKey = "Background_volume";
    public static String hypnoticVolumeKey = "Hypnotic_volume";


    public static String moreVersionKey = "moreversion";

    public static String showMoreSaleBadgeKey = "showmoresalebadge";

    public static String showMoreNewBadgeKey = "showmorenewbadge";

    public static String showShopNewBadgeKey = "showshopnewbadge";


    public static String shopUrlOverrideKey = "shopurloverride";

    public static String lastShopVersionKey = "lastshopversion";

    public static String lastMoreVersionKey = "lastmoreversion";


    public static String moreShowReviewUrlInKey = "more_show_review_url_in";

    /***************************************/


    public static String noThanksKey = "nothanks";
    public static String optInKey = "optin";


    public static String inAppReviewEnableKey = "inapp_review_enable";

    public static String askInAppReviewAfterKey = "ask_inapp_review_after";


    /**
     * Passed to UnlockDialog by the audio-instructions switch during a session and matched in
     * onPositive to flip instructionsOnKey.
     */
    public static int instructionsDialogId = 84;

    public static String showSharingStarAfterKey = "showsharingstarafter";

    public static int wakeAtEndChangeDialogId = 85;

    public static String showSharingStripEveryKey = "showsharingstripevery";

    public static int backgroundSoundRestartDialogId = 185;
    public static String toShowShareStripKey = "toshowsharestrip";

    /**
     * 851 is the awaken confirmation id handled in onPositive. It is not the same as
     * wakeAtEndChangeDialogId.
     */
    public static int awakenDialogId = 851;


    /**
     * Read with default false; unless it is stored as true, the share row of the settings list is
     * collapsed to one pixel and hidden.
     */
    public static String toShowShareSwitchKey = "toshowshareswitch";

    public static int awakenAfterEndingDialogId = 86;
    public static int delayEndChangeDialogId = 87;

    public static String showColoredIconsKey = "showcoloredicons";

    /**
     * Written by the share row switch and read with default true to set that switch's checked
     * state.
     */
    public static String shareStripEnabledKey = "sharestripenabled";

    public static int listenCountChangeDialogId = 88;

    public static String discountPopupEnableKey = "discountpopup_enable";

    public static int delayEndNeedsLoopOffDialogId = 89;

    public static String discountShowOnKey = "discount_show_on";

    public static String showInstructionLinkKey = "showinstructionlink";

    public static int loopDisablesDialogId = 90;

    public static int repeatInductionDialogId = 91;

    public static String unlockShowOnStartupKey = "unlock_showonstartup";

    public static String toShowUnlockPopupKey = "toshowunlockpopup";


    public static int inductionChangeDialogId = 92;

    public static int dialogId444 = 444;

    public static String awakenAfterEndingKey = "awaken_after_ending";


    /**
     * Pattern letters follow java.text.SimpleDateFormat: two-digit day, two-digit month and
     * four-digit year, separated by dashes.
     */
    public static String dateFormatPattern = "dd-MM-yyyy";

    //For reviews
    public static String ratingPopupEnableKey = "rating_popup_enable";


    public static int dialogId122 = 122;
    public static String ratingPopupShowOnKey = "rating_popup_show_on";



    public static float ratioSmall = (float) 0.3;
    public static float fadeInSeconds = (float) 3;
    public static float fadeInCurve = (float) 2;
    public static float fadeOutSeconds = (float) 2;
    public static float fadeOutCurve = (float) 2;
    public static int fadeStepMillis = 100;

    public static float behindOffsetDp = 12.0f;

    public static float ratioPoint4 = (float) 0.4;
    public static float ratioOne = (float) 1;

    public static String enjoyAppNoKey = "enjoyapp_no";

    //Facebook-Twitter
    public static String enableFbKey = "enable_fb";
    public static String enableTwitterKey = "enable_twitter";
    public static String enableWhatsappKey = "enable_whatsapp";

    public static String showShopKey = "show_shop";

    public static int dialogId50 = 50;

    public static int notificationId = 101;
    public static int purchaseRequestCode = 1001;

}
