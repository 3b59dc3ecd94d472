/*
 * Holds drawable IDs for other classes to read by name. There are thirty-eight literal integers,
 * two of them named notificationIcon and rateIcon, and six more copied from fields of R when the
 * class initializes. The fields are public, static and not final, so a reassignment changes the
 * icon that every later reader uses.
 */
package com.elneria.endanxiety.fragments;

public abstract class DrawableIds {
    public static int drawableIdFirst = 2131231021;
    public static int drawableIdSecond = 2131231028;
    public static int drawableIdThird = 2131231029;
    public static int drawableIdFourth = 2131231030;
    public static int drawableIdFifth = 2131231031;
    public static int drawableIdSixth = 2131231032;
    public static int drawableIdSeventh = 2131231033;
    public static int drawableIdEighth = 2131231034;
    public static int drawableIdNinth = 2131231035;
    public static int drawableIdTenth = 2131231037;
    public static int drawableIdEleventh = 2131231039;
    public static int drawableIdTwelfth = 2131231049;
    public static int drawableIdThirteenth = 2131230799;
    public static int drawableIdFourteenth = 2131230801;
    public static int drawableIdFifteenth = 2131230802;
    public static int drawableIdSixteenth = 2131230814;
    public static int drawableIdSeventeenth = 2131230815;
    public static int drawableIdEighteenth = 2131230820;
    public static int drawableIdNineteenth = 2131230840;
    public static int drawableIdTwentieth = 2131230935;
    public static int drawableIdTwentyFirst = 2131230936;
    /**
     * PlaybackNotification.buildNotification uses this as the notification's small icon.
     */
    public static int notificationIcon = 2131230937;
    public static int drawableIdTwentySecond = 2131230943;
    /**
     * MoreFragment puts this image on the rate/unlock button once a purchased user reaches the
     * sharing-star session threshold.
     */
    public static int rateIcon = 2131230965;
    public static int drawableIdTwentyThird = 2131230982;
    public static int drawableIdTwentyFourth = 2131230983;
    public static int drawableIdTwentyFifth = 2131230986;
    public static int drawableIdTwentySixth = 2131230995;
    public static int drawableIdTwentySeventh = 2131230998;
    public static int drawableIdTwentyEighth = 2131231005;
    public static int drawableIdTwentyNinth = 2131231007;
    public static int drawableIdThirtieth = 2131231010;
    public static int drawableIdThirtyFirst = 2131231012;
    public static int drawableIdThirtySecond = 2131231013;
    public static int drawableIdThirtyThird = 2131231014;
    public static int drawableIdThirtyFourth = 2131231017;
    public static int drawableIdThirtyFifth = 2131231018;
    public static int drawableIdThirtySixth = 2131231020;

    /**
     * Unlike the literals above, these six take their values from fields of R when the class is
     * initialized.
     */
    public static int iconPlaying = R.drawable.icon_playing;
    public static int iconPaused = R.drawable.icon_paused;
    public static int restoreButtonBackground = R.drawable.restore_button_background;
    public static int menuBackground = R.drawable.menu_background;
    public static int closeIcon = R.drawable.close_icon;
    public static int backIcon = R.drawable.back_icon;
}
