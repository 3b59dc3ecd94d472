/*
 * Declares an empty abstract type with no fields or methods, so it cannot be instantiated on its
 * own.
 */
package com.elneria.endanxiety.fragments;

public abstract class AbstractScreen {
}
