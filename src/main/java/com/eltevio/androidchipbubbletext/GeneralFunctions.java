/*
 * Draws a MultiAutoCompleteTextView's comma separated text as chips by using spans: each value
 * gets a ChipSpan and each separating comma a GapSpan. The commas stay in the text, so splitting
 * and tokenizing still work. attachChips sets up a comma tokenizer, a text watcher and a focus
 * listener, and all of them lead to setChips, which rebuilds the whole text from getChipValues.
 * The GapSpans also serve as the record of which values are already chips.
 */
package com.eltevio.androidchipbubbletext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Chip ("bubble") text for a MultiAutoCompleteTextView: the field holds its values as
 * "first,second,third," and every value is drawn as a rounded chip, every comma as a small gap.
 */
public class GeneralFunctions {

    private GeneralFunctions() {
    }

    /**
     * Replaces the field's text with the comma separated values of text, each drawn as a chip,
     * and puts the cursor at the end. Blank values are dropped and the others trimmed, so
     * "a, b,,c" becomes the chips a, b and c ("a,b,c,").
     */
    public static void setChips(Context context, CharSequence text, MultiAutoCompleteTextView autoCompleteTextView,
                                ChipPropery chipPropery) {
        List<String> values = getChipValues(text);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (String value : values) {
            int start = builder.length();
            builder.append(value);
            // The chip covers exactly the value's characters; for example, "ab" appended at offset
            // 4 spans 4 to 6. The exclusive flags keep text typed at either edge out of the chip.
            builder.setSpan(new ChipSpan(context, chipPropery), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(',');
            // The gap covers only the comma just appended, so the comma stays in the text for
            // getChipValues and the tokenizer but is drawn as empty space.
            builder.setSpan(new GapSpan(toPixels(context, chipPropery.getSpacing())), builder.length() - 1,
                    builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        autoCompleteTextView.setText(builder);
        autoCompleteTextView.setSelection(builder.length());
    }

    /**
     * The trimmed, non-blank values of a comma separated text, in their order; a value typed after
     * the last comma counts too.
     */
    public static List<String> getChipValues(CharSequence text) {
        List<String> values = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return values;
        }
        // Blank parts are skipped, so doubled or trailing commas give no chip: " a ,,b" yields a
        // and b.
        for (String part : text.toString().split(",")) {
            String value = part.trim();
            if (value.length() > 0) {
                values.add(value);
            }
        }
        return values;
    }

    /**
     * Makes the field a chip field: values are split at commas (a value picked from the drop-down
     * ends with one), a typed comma or leaving the field turns the typed value into a chip, and a
     * tap just after a chip removes it (ChioBubbleOnClickListner). The field starts with the chips
     * of initialValues, a comma separated text that may be null.
     */
    public static void attachChips(final Context context, final MultiAutoCompleteTextView autoCompleteTextView,
                                   final ChipPropery chipPropery, CharSequence initialValues) {
        autoCompleteTextView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        autoCompleteTextView.setThreshold(1);
        // Runs before the listeners are added, so filling in the initial chips does not trigger
        // the watcher.
        setChips(context, initialValues, autoCompleteTextView, chipPropery);
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            // Set while setChips runs, so the setText inside it does not re-enter this watcher.
            private boolean updating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing is rebuilt while every comma already has a GapSpan, for example while
                // the letters of a new value are being typed.
                if (updating || !hasUnchippedComma(s)) {
                    return;
                }
                updating = true;
                try {
                    // Rebuilds the whole text from its plain string, so every value becomes a
                    // chip, including the one just ended by a comma.
                    setChips(context, s.toString(), autoCompleteTextView, chipPropery);
                } finally {
                    updating = false;
                }
            }
        });
        autoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Acts only when focus is lost and a value was typed after the last chip without a
                // closing comma; setChips then adds the comma and makes the chip.
                if (!hasFocus && hasUnchippedText(autoCompleteTextView.getText())) {
                    setChips(context, autoCompleteTextView.getText().toString(), autoCompleteTextView, chipPropery);
                }
            }
        });
        autoCompleteTextView.setOnClickListener(new ChioBubbleOnClickListner(context, autoCompleteTextView, chipPropery));
    }

    /**
     * True when a comma was typed that is not yet a chip separator.
     */
    private static boolean hasUnchippedComma(Editable text) {
        int commas = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ',') {
                commas++;
            }
        }
        // Only chip separators carry a GapSpan, so more commas than spans means a new comma. For
        // example, "a,b,c," holding chips a and b has 3 commas but only 2 spans.
        return commas > text.getSpans(0, text.length(), GapSpan.class).length;
    }

    /**
     * True when text follows the last chip.
     */
    private static boolean hasUnchippedText(Editable text) {
        int lastChipEnd = 0;
        for (GapSpan span : text.getSpans(0, text.length(), GapSpan.class)) {
            lastChipEnd = Math.max(lastChipEnd, text.getSpanEnd(span));
        }
        // The rightmost GapSpan end marks where the chips stop, or 0 if there are none. For
        // "a,b,xy" with chips a and b, the last gap ends at 4 and "xy" remains, so the result is
        // true; spaces alone give false.
        return text.subSequence(lastChipEnd, text.length()).toString().trim().length() > 0;
    }

    private static float toPixels(Context context, float dp) {
        // Scales by screen density, e.g. 4dp at density 2.0 gives 8 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Draws the covered value as text on a rounded background.
     */
    private static class ChipSpan extends ReplacementSpan {
        private final int textColor;
        private final int backgroundColor;
        private final float textSize;
        private final float cornerRadius;
        private final float padding;

        ChipSpan(Context context, ChipPropery chipPropery) {
            textColor = chipPropery.getTextColor();
            backgroundColor = chipPropery.getBackgroundColor();
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, chipPropery.getTextSize(),
                    context.getResources().getDisplayMetrics());
            cornerRadius = toPixels(context, chipPropery.getCornerRadius());
            padding = toPixels(context, chipPropery.getHorizontalPadding());
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Paint chipPaint = chipPaint(paint);
            if (fm != null) {
                // Line metrics come from the field's own paint, so a chip with a different text
                // size leaves the line height unchanged.
                paint.getFontMetricsInt(fm);
            }
            // Reserves the text width measured at chip size plus padding on both sides. For
            // example, 40.4px of text with 8px padding gives 56.
            return Math.round(chipPaint.measureText(text, start, end) + 2 * padding);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                         Paint paint) {
            Paint chipPaint = chipPaint(paint);
            // Uses the same width that getSize computes, so the background fills exactly the space
            // the layout reserved, from the line's top to its bottom.
            float width = chipPaint.measureText(text, start, end) + 2 * padding;
            chipPaint.setColor(backgroundColor);
            canvas.drawRoundRect(new RectF(x, top, x + width, bottom), cornerRadius, cornerRadius, chipPaint);
            chipPaint.setColor(textColor);
            // The text starts one padding in from the left edge and sits on the line's baseline y.
            canvas.drawText(text, start, end, x + padding, y, chipPaint);
        }

        private Paint chipPaint(Paint paint) {
            // Works on a copy, so the colour and size changes made for the chip do not alter the
            // paint the field uses for its other text.
            Paint chipPaint = new Paint(paint);
            chipPaint.setAntiAlias(true);
            chipPaint.setTextSize(textSize);
            return chipPaint;
        }
    }

    /**
     * Draws nothing; takes the place of a separating comma.
     */
    private static class GapSpan extends ReplacementSpan {
        private final int width;

        GapSpan(float width) {
            this.width = Math.round(width);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }
            // Always returns this fixed width, whatever the comma's own width; draw paints
            // nothing, so the gap shows the field's background.
            return width;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                         Paint paint) {
        }
    }
}
