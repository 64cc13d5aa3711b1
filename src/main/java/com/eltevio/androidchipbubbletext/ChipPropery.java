/*
 * Holds how chips look, as plain values with chainable setters. Each chip span copies these values
 * when it is built and turns the sizes into pixels at that moment.
 */
package com.eltevio.androidchipbubbletext;

import android.graphics.Color;

/**
 * How the chips of a field look. Sizes are in dp (text size in sp) and are turned into pixels with
 * the context given to {@link GeneralFunctions#setChips}.
 */
public class ChipPropery {

    /**
     * Defaults are white text on dark grey, 14sp text, 12dp corners, 8dp side padding and a 4dp
     * gap. A value changed later applies only to chips built after the change.
     */
    private int textColor = Color.WHITE;
    private int backgroundColor = Color.DKGRAY;
    private float textSize = 14;
    private float cornerRadius = 12;
    private float horizontalPadding = 8;
    private float spacing = 4;

    public int getTextColor() {
        return textColor;
    }

    /**
     * Returns this so setters can be chained, e.g. new
     * ChipPropery().setTextColor(c).setBackgroundColor(b).
     */
    public ChipPropery setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public ChipPropery setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /**
     * In sp.
     */
    public float getTextSize() {
        return textSize;
    }

    /**
     * In dp.
     */
    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Space between the text and the chip's left and right edges, in dp.
     */
    public float getHorizontalPadding() {
        return horizontalPadding;
    }

    /**
     * Gap after each chip, drawn in place of the separating comma, in dp.
     */
    public float getSpacing() {
        return spacing;
    }
}
