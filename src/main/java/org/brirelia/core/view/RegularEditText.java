/*
 * EditText that loads Roboto Regular from the app's assets when it is built and loads it again
 * after every setInputType call, reading the font file through Typeface.createFromAsset each time.
 */
package org.brirelia.core.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class RegularEditText extends EditText{
	public RegularEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateFont();
	}

	public RegularEditText(Context context) {
		super(context);
		updateFont();
	}

	private void updateFont(){
		Typeface buttonFontTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
		setTypeface(buttonFontTypeface);
	}

    @Override
    public void setInputType(int type) {
        super.setInputType(type);
        //Reapply the custom font after the input type changes
        updateFont();
    }
}
