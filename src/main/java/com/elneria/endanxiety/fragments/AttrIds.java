package com.elneria.endanxiety.fragments;

/**
 * Integer resource ids kept as fields.
 */
public abstract class AttrIds {
    public static int attrIdFirst = 2130771994;
    public static int attrIdSecond = 2130771995;
    public static int attrIdThird = 2130771998;
}
