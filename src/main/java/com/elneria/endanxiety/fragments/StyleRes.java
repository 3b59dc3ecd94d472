package com.elneria.endanxiety.fragments;

// Resource ids, named after their values.

abstract public class StyleRes
{
    /**
     * Name is the value in hexadecimal: 0x7f1201ab is 2131886507.
     */
    public static int style_7f1201ab = 2131886507;
    public static int style_7f1201ac = 2131886508;
}
