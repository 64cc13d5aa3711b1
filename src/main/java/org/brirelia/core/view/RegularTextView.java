/*
 * TextView that picks one of four Roboto font files from an integer attribute in its
 * RegularTextView styleable and loads it from the app's assets.
 */
package org.brirelia.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import org.brirelia.R;

public class RegularTextView extends TextView {

	public RegularTextView(Context context) {
		super(context);
		initView(context, null);
	}

	public RegularTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RegularTextView, 0, 0);
		try {
			// Reads index 0 of the styleable with default 0. With no attributes, as from the
			// one-argument constructor, the default applies and Regular is used; values outside 0
			// to 3 also fall back to Regular.
			int textStyle = ta.getInteger(0, 0);
			String fontName;
			switch (textStyle) {
				case Typeface.NORMAL:
					fontName = "fonts/Roboto-Regular.ttf";
					break;
				case 3: //Bold
					fontName = "fonts/Roboto-Bold.ttf";
					break;
				case 2: //Medium
					fontName = "fonts/Roboto-Medium.ttf";
					break;
				case 1://Light
					fontName = "fonts/Roboto-Light.ttf";
					break;
				default:
					fontName = "fonts/Roboto-Regular.ttf";
					break;
			}
			Typeface buttonFontTypeface = Typeface.createFromAsset(getContext().getAssets(), fontName);
			setTypeface(buttonFontTypeface);
		} finally {
			// Recycling in finally hands the TypedArray back even when loading the font throws.
			ta.recycle();
		}
	}
}
