/*
 * Holds three public static integer IDs, two of them named for enter and exit animations.
 */
package com.elneria.endanxiety.fragments;

public abstract class AttrIds {
    public static int enterAnimation = 2130771994;
    public static int exitAnimation = 2130771995;
    public static int attrIdThird = 2130771998;
}
