/*
 * Holds one public, static, reassignable integer ID for other classes to read.
 */
package com.elneria.endanxiety.fragments;

public abstract class ArrayIds {
    public static int arrayIdFirst = 2130968846;
}
