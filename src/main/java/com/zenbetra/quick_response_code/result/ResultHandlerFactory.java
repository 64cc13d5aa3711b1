/*
 * Turns a raw zxing decode into a ResultHandler by letting zxing's ResultParser classify the
 * decoded text; the activity argument is not read.
 */
package com.zenbetra.quick_response_code.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

/**
 * Builds the {@link ResultHandler} for a decoded code.
 */
public final class ResultHandlerFactory {

    private ResultHandlerFactory() {
    }

    public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
        // ResultParser.parseResult picks the matching zxing parser for the text and falls back to
        // plain text when no other parser matches.
        return new ResultHandler(ResultParser.parseResult(rawResult));
    }
}
