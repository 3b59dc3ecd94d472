package com.elneria.endanxiety.fragments;

// Window animation styles of the settings panel.

abstract public class StyleRes
{
    /**
     * 0x7f1201ab (SettingsEnterAnimation) and 0x7f1201ac (SettingsExitAnimation).
     */
    public static int settingsEnterAnimation = 2131886507;
    public static int settingsExitAnimation = 2131886508;
}
