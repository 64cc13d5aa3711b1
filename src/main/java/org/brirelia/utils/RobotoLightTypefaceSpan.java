/*
 * Lets styled text use a Typeface object instead of a family name. Both the measuring pass and the
 * drawing pass go through one helper that swaps the paint's typeface, so measured widths match the
 * drawn glyphs.
 */
package org.brirelia.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Span that draws its text with the given typeface object (Roboto Light in the callers) instead of
 * a font family looked up by name. The bold and italic flags of the text it covers are kept,
 * faked where the typeface lacks them.
 */
public class RobotoLightTypefaceSpan extends TypefaceSpan {

    /**
     * Applied in both passes. When it is null the helper returns at once and the paint keeps
     * whatever typeface it had.
     */
    private final Typeface newType;

    public RobotoLightTypefaceSpan(String family, Typeface type) {
        super(family);
        newType = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Must do the same as updateDrawState, or line widths would be measured with one font and
        // drawn with another.
        applyCustomTypeFace(paint, newType);
    }

    private static void applyCustomTypeFace(Paint paint, Typeface tf) {
        if (tf == null) {
            return;
        }
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = Typeface.NORMAL;
        } else {
            oldStyle = old.getStyle();
        }

        // Style bits the text asks for but the typeface lacks. Example: old style BOLD_ITALIC (3)
        // with tf NORMAL (0) gives fake 3, so bold is faked and the text skewed; with tf BOLD (1),
        // fake is 2 and only the skew is faked.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        // Set last because the old typeface's style has to be read before it is replaced.
        paint.setTypeface(tf);
    }
}
