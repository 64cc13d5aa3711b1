/*
 * Keeps a camera, a preview surface and a single decode in progress in step through a set of
 * flags. onResume opens the camera and starts the preview once the surface exists, either directly
 * or from surfaceCreated. Each preview frame that arrives while no decode is running goes to a
 * DecodeTask, whose result comes back through onDecodeFinished. Each task carries the
 * cameraSession it started in, and closeCamera clears the callback and the flags, so results from
 * a closed or reopened camera are discarded. After a failed decode, an auto focus request is made
 * when the camera needs explicit focusing.
 */
package com.zenbetra.quick_response_code;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the QR scanning screens: shows the camera preview with a {@link ViewfinderView} on top,
 * takes preview frames from {@link android.hardware.Camera} and decodes them with zxing, one frame
 * at a time off the UI thread. A decoded code is handed to {@link #handleDecode(Result, Bitmap)}
 * on the UI thread together with a grey-scale picture of the frame it was found in.
 * <p>
 * Subclasses set their own content view in onCreate; the preview surface and the viewfinder are
 * put behind that content once it exists. The camera is open between onResume and onPause, and
 * both may be called again directly to pause and resume scanning.
 */
public abstract class DecoderActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = DecoderActivity.class.getSimpleName();

    private static final int DEFAULT_PREVIEW_WIDTH = 640;
    private static final int DEFAULT_PREVIEW_HEIGHT = 480;
    private static final int RESULT_POINT_COLOR = Color.rgb(0xC0, 0xFF, 0xBD);

    protected ViewfinderView viewfinderView;

    private SurfaceView previewView;
    private boolean hasSurface;
    /**
     * Records whether this activity is registered as the surface holder's callback, so it is added
     * only once across resumes.
     */
    private boolean isCallbackAdded;
    private Camera camera;
    private boolean isPreviewing;
    /**
     * The camera's actual preview size, read back after configuring; DecodeTask relies on it to
     * interpret the frame bytes.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * True while a frame is being decoded; frames arriving meanwhile are dropped.
     */
    private boolean isDecoding;
    /**
     * Grows each time the camera is opened, so a decode started before a pause is not delivered
     * after it.
     */
    private int cameraSession;
    /**
     * True when the camera was put in auto focus mode, which focuses only when asked to.
     */
    private boolean useAutoFocus;
    /**
     * True while an auto focus request is running.
     */
    private boolean isFocusing;

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera focusedCamera) {
            // Ignores a callback from a camera that has already been released and replaced, so it
            // cannot clear the flag of the current request.
            if (focusedCamera == camera) {
                isFocusing = false;
            }
        }
    };

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    /**
     * Called on the UI thread with a decoded code and the frame it was found in.
     */
    public abstract void handleDecode(Result rawResult, Bitmap barcode);

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Makes zxing spend more time on each frame looking for a code.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate has called setContentView, so the content view exists
        // to insert into.
        installPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        installPreview();
        openCamera();
        SurfaceHolder holder = previewView.getHolder();
        // Without a surface yet, the preview starts later in surfaceCreated; the callback is
        // registered only once.
        if (hasSurface) {
            startPreview(holder);
        } else if (!isCallbackAdded) {
            holder.addCallback(this);
            isCallbackAdded = true;
        }
        showScanner();
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause, and onResume opens it again.
        closeCamera();
        // With a surface, the callback stays registered so that surfaceDestroyed still clears
        // hasSurface; without one, it is removed and added again on the next resume.
        if (!hasSurface && previewView != null && isCallbackAdded) {
            previewView.getHolder().removeCallback(this);
            isCallbackAdded = false;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        closeCamera();
        super.onDestroy();
    }

    /**
     * Puts the scanner views back on screen, ready for the next code.
     */
    protected void showScanner() {
        if (viewfinderView != null) {
            viewfinderView.clearResult();
        }
    }

    /**
     * Marks the points zxing found on the decoded frame and shows the frame in the viewfinder.
     */
    protected void drawResultPoints(Bitmap barcode, Result rawResult) {
        // Without a frame, the viewfinder is left as it was.
        if (barcode == null) {
            return;
        }
        ResultPoint[] points = rawResult != null ? rawResult.getResultPoints() : null;
        // Points are drawn only on a mutable bitmap, which toBitmap always produces; the frame is
        // still shown even if no points can be drawn.
        if (points != null && points.length > 0 && barcode.isMutable()) {
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(RESULT_POINT_COLOR);
            paint.setStrokeWidth(4.0f);
            // Two points are joined by a line; any other number of points is drawn as thick 10px
            // dots.
            if (points.length == 2) {
                drawLine(canvas, paint, points[0], points[1]);
            } else {
                paint.setStrokeWidth(10.0f);
                for (ResultPoint point : points) {
                    if (point != null) {
                        canvas.drawPoint(point.getX(), point.getY(), paint);
                    }
                }
            }
        }
        if (viewfinderView != null) {
            viewfinderView.drawResultBitmap(barcode);
        }
    }

    private static void drawLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b) {
        if (a != null && b != null) {
            canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
        }
    }

    /**
     * Adds the preview surface and the viewfinder behind the views of the subclass's layout.
     */
    private void installPreview() {
        if (previewView != null) {
            return;
        }
        // The activity's content frame holds the subclass's layout. Inserting at index 0 and 1
        // puts the preview and then the viewfinder beneath it, with the viewfinder above the
        // preview.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        previewView = new SurfaceView(this);
        viewfinderView = new ViewfinderView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        content.addView(previewView, 0, params);
        content.addView(viewfinderView, 1, new FrameLayout.LayoutParams(params));
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // A RuntimeException (camera in use or missing) and a null return both leave camera
            // null, so scanning stays off until the next resume.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera is not available: " + e);
            camera = null;
        }
        if (camera == null) {
            return;
        }
        // A new session makes any decode started with the previous camera stale.
        cameraSession++;
        // Frames from the new camera can be decoded even if an old task never reported back.
        isDecoding = false;
        configureCamera(camera);
        camera.setPreviewCallback(this);
    }

    private void configureCamera(Camera camera) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            } else if (parameters.getPreviewSize() == null) {
                parameters.setPreviewSize(DEFAULT_PREVIEW_WIDTH, DEFAULT_PREVIEW_HEIGHT);
            }
            useAutoFocus = false;
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null) {
                // Continuous focus needs no requests. Plain auto focus is only the fallback, and
                // it must then be triggered, which useAutoFocus records.
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    useAutoFocus = true;
                }
            }
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // The size actually in use is read back below either way, so previewWidth and
            // previewHeight match the frames even if this step fails.
            Log.e(TAG, "Camera parameters were not accepted: " + e);
        }
        Camera.Size previewSize = null;
        try {
            previewSize = camera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            Log.e(TAG, e.toString());
        }
        previewWidth = previewSize != null ? previewSize.width : DEFAULT_PREVIEW_WIDTH;
        previewHeight = previewSize != null ? previewSize.height : DEFAULT_PREVIEW_HEIGHT;
        camera.setDisplayOrientation(getDisplayOrientation());
    }

    /**
     * The supported size whose area is closest to the screen's, landscape sizes only.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        long screenArea = (long) screenWidth * screenHeight;
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // For example, with a 1080x1920 screen (area 2,073,600), 1920x1080 differs by 0 and
            // wins over 1280x720, which is 1,152,000 off. On a tie the earlier size stays, because
            // only a smaller difference replaces it.
            long diff = Math.abs((long) size.width * size.height - screenArea);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private int getDisplayOrientation() {
        int degrees;
        switch (((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        int cameraOrientation = 90;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            cameraOrientation = info.orientation;
        } catch (RuntimeException e) {
            Log.d(TAG, "No camera info, assuming a back camera mounted at 90 degrees");
        }
        // For example, a camera mounted at 90 gives 0 with the display at ROTATION_90, and (90 -
        // 270 + 360) % 360 = 180 at ROTATION_270. Adding 360 keeps the result non-negative.
        return (cameraOrientation - degrees + 360) % 360;
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null || isPreviewing) {
            return;
        }
        try {
            // A failure in setPreviewDisplay or startPreview leaves isPreviewing false, so a later
            // call can try again.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            isPreviewing = true;
            // Makes the first focus request; later ones follow each frame that fails to decode.
            requestAutoFocus();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Preview could not start: " + e);
        }
    }

    private void requestAutoFocus() {
        // Allows at most one request at a time, and only in auto focus mode with a running
        // preview.
        if (camera == null || !isPreviewing || !useAutoFocus || isFocusing) {
            return;
        }
        try {
            camera.autoFocus(autoFocusCallback);
            isFocusing = true;
        } catch (RuntimeException e) {
            Log.w(TAG, "Auto focus could not start: " + e);
        }
    }

    private void closeCamera() {
        if (camera == null) {
            return;
        }
        // Cleared first, so no more frames from this camera reach onPreviewFrame.
        camera.setPreviewCallback(null);
        if (isPreviewing) {
            camera.stopPreview();
            isPreviewing = false;
        }
        camera.release();
        camera = null;
        // Reset so the next camera can start decoding at once; a task still running is discarded
        // by the session check.
        isDecoding = false;
        isFocusing = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against starting the preview twice if the surface is reported again.
        if (!hasSurface) {
            hasSurface = true;
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open and only the preview stops. It restarts when the next surface is
        // created, or when the next onResume finds one.
        hasSurface = false;
        isFocusing = false;
        if (camera != null && isPreviewing) {
            camera.stopPreview();
            isPreviewing = false;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are dropped while a decode is running or after the camera is closed, so at most
        // one DecodeTask is pending.
        if (data == null || isDecoding || this.camera == null) {
            return;
        }
        isDecoding = true;
        // The preview size and the session are captured now, so the task decodes with values that
        // match this frame.
        new DecodeTask(data, previewWidth, previewHeight, cameraSession).execute();
    }

    private void onDecodeFinished(int session, Result result, Bitmap barcode) {
        // A frame decoded for a camera that has since been closed is dropped.
        if (session != cameraSession || camera == null) {
            return;
        }
        // Only a result from the current session clears the flag, which lets the next frame start
        // a decode.
        isDecoding = false;
        if (result == null) {
            // A failed frame may be out of focus, so focus is requested again before the next
            // attempt.
            requestAutoFocus();
        }
        // A successful result also re-opens decoding, so frames keep being decoded unless
        // handleDecode pauses the activity.
        if (result != null && !isFinishing()) {
            handleDecode(result, barcode);
        }
    }

    /**
     * Decodes one NV21 preview frame; only its luminance plane is read.
     */
    private class DecodeTask extends AsyncTask<Void, Void, Result> {
        private final byte[] data;
        private final int width;
        private final int height;
        private final int session;
        private Bitmap barcode;

        DecodeTask(byte[] data, int width, int height, int session) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.session = session;
        }

        @Override
        protected Result doInBackground(Void... params) {
            // NV21 starts with width*height luminance bytes (307,200 for 640x480); a shorter
            // buffer cannot hold them and is skipped.
            if (data.length < width * height) {
                return null;
            }
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            Result result;
            try {
                result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            } catch (ReaderException | IllegalArgumentException e) {
                return null;
            }
            // The bitmap is built only after a successful decode, since that is the only case that
            // shows it.
            barcode = toBitmap(source);
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            // Runs on the UI thread, so onDecodeFinished works with the activity's fields on that
            // thread.
            onDecodeFinished(session, result, barcode);
        }
    }

    /**
     * A mutable grey-scale copy of the decoded frame, so the result points can be drawn on it.
     */
    private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
        int width = source.getWidth();
        int height = source.getHeight();
        byte[] luminance = source.getMatrix();
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int grey = luminance[i] & 0xFF;
            // Copies the grey byte into red, green and blue with full alpha, e.g. 0x80 becomes
            // 0xFF808080.
            pixels[i] = 0xFF000000 | (grey * 0x00010101);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
