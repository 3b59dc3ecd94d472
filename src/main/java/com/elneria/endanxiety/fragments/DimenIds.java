/*
 * Holds eight literal dimension IDs plus slidingMenuOffset, which is copied from a field of R when
 * the class initializes. All of them are public, static and reassignable.
 */
package com.elneria.endanxiety.fragments;

public abstract class DimenIds {
    public static int dimenIdFirst = 2131165186;
    public static int dimenIdSecond = 2131165269;
    public static int dimenIdThird = 2131165270;
    public static int dimenIdFourth = 2131165271;
    public static int dimenIdFifth = 2131165392;
    public static int dimenIdSixth = 2131165393;
    public static int dimenIdSeventh = 2131165394;
    public static int dimenIdEighth = 2131165395;

    public static int slidingMenuOffset = R.dimen.sliding_menu_offset;
}
