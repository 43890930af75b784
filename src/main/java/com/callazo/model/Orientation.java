/*
 * The two screen orientations, portrait and landscape.
 */
package com.callazo.model;

public enum Orientation
{
    PORTRAIT,
    LANDSCAPE
}
