package com.elneria.endanxiety.fragments;

// Resource id, named after its value.

abstract public class StringRes
{
    /**
     * Name is the value in hexadecimal: 0x7f140002 is 2132017154.
     */
    public static int string_7f140002 = 2132017154;
}
