/*
 * Applies Roboto typefaces to TextViews. Each setter loads its font asset on first use into a
 * static field and reuses it on every later call. The Context is needed only for that first load.
 * All seven setters follow the same steps: load if the field is still null, then set the typeface
 * if a view was given.
 */
package org.brirelia.taxi.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class Fonts {

    /**
     * Each field stays null until its setter first runs. It then holds the Typeface for the life
     * of the process, shared by all callers.
     */
    private static Typeface sRobotoMediumItalic;
    private static Typeface sRobotoBold;
    private static Typeface sRobotoMedium;
    private static Typeface sRobotoRegular;
    private static Typeface sRobotoLight;
    private static Typeface sRobotoThinItalic;
    private static Typeface sRobotoThin;

    public static void setFontRobotoThin(TextView textView, Context context) {
        if (sRobotoThin == null) {
            // Read from the assets of the first caller's context. createFromAsset throws a
            // RuntimeException if the file is not found, and the field stays null so the next call
            // tries again.
            sRobotoThin = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
        }
        // A null view still loads and caches the typeface, so passing null can be used to preload
        // it.
        if (textView != null) {
            textView.setTypeface(sRobotoThin);
        }
    }

    public static void setFontRobotoThinItalic(TextView textView, Context context) {
        if (sRobotoThinItalic == null) {
            sRobotoThinItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-ThinItalic.ttf");
        }
        if (textView != null) {
            textView.setTypeface(sRobotoThinItalic);
        }
    }

    public static void setFontRobotoLight(TextView textView, Context context) {
        if (sRobotoLight == null) {
            sRobotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        }
        if (textView != null) {
            textView.setTypeface(sRobotoLight);
        }
    }

    public static void setFontRobotoRegular(TextView textView, Context context) {
        if (sRobotoRegular == null) {
            sRobotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        }
        if (textView != null) {
            textView.setTypeface(sRobotoRegular);
        }
    }

    public static void setFontRobotoMediumItalic(TextView textView, Context context) {
        if (sRobotoMediumItalic == null) {
            sRobotoMediumItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-MediumItalic.ttf");
        }
        if (textView != null) {
            textView.setTypeface(sRobotoMediumItalic);
        }
    }

    public static void setFontRobotoMedium(TextView textView, Context context) {
        if (sRobotoMedium == null) {
            sRobotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        }
        if (textView != null) {
            textView.setTypeface(sRobotoMedium);
        }
    }

    public static void setFontRobotoBolt(TextView textView, Context context) {
        if (sRobotoBold == null) {
            // The load and the view check match the other setters.
            sRobotoBold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
        }
        if (textView != null) {
            textView.setTypeface(sRobotoBold);
        }
    }
}
