/*
 * Declares an empty abstract base type that adds no fields or behavior.
 */
package com.elneria.endanxiety.fragments;

public abstract class BaseScreen {
}
