/*
 * Declares an abstract class with no members, so it carries no state or behavior.
 */
package com.elneria.endanxiety.fragments;

public abstract class EmptyBaseHolder {
}
