/*
 * Holds four literal color IDs plus restoreButtonText, which is copied from a field of R at class
 * initialization; all are reassignable statics.
 */
package com.elneria.endanxiety.fragments;

public abstract class ColorIds {
    public static int colorIdFirst = 2131099652;
    public static int colorIdSecond = 2131099662;
    public static int statusBar = 2131099665;
    public static int dialogTitle = 2131099667;

    public static int restoreButtonText = R.color.restore_button_text;
}
