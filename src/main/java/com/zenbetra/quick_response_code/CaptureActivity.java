/*
 * Extends DecoderActivity with an overlay text view. Scanning pauses on each decode so the result
 * can be shown, and it resumes when the text is tapped.
 */
package com.zenbetra.quick_response_code;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.zenbetra.quick_response_code.result.ResultHandlerFactory;

/**
 * The plain scanner screen of this package: shows the contents of each decoded code under the
 * viewfinder; a tap on the text goes back to scanning.
 */
public class CaptureActivity extends DecoderActivity {

    private TextView resultView;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Becomes the subclass's content; DecoderActivity later inserts the preview and the
        // viewfinder behind it.
        FrameLayout root = new FrameLayout(this);
        resultView = new TextView(this);
        resultView.setTextColor(Color.WHITE);
        resultView.setBackgroundColor(Color.argb(0xB0, 0, 0, 0));
        // 16dp converted to pixels, e.g. 48 at density 3.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        resultView.setPadding(padding, padding, padding, padding);
        resultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the camera and calls showScanner, which hides this text again.
                onResume();
            }
        });
        root.addView(resultView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // Scanning stops while the result is shown.
        onPause();
        // Marks the found points on the frame and shows the frame inside the viewfinder.
        drawResultPoints(barcode, rawResult);
        resultView.setText(ResultHandlerFactory.makeResultHandler(this, rawResult).getDisplayContents());
        // showScanner hides the text again and onResume calls it, so the text is visible only
        // between a decode and the next resume.
        resultView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showScanner() {
        super.showScanner();
        if (resultView != null) {
            resultView.setText("");
            resultView.setVisibility(View.GONE);
        }
    }
}
