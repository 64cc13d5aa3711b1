/*
 * Builds a QR code bitmap off the UI thread and shows it in an image view. doInBackground encodes
 * the text through QRCodeEncoder at the given dimension. onPostExecute runs on the UI thread, sets
 * the result on the image view and can scroll a second view back to its origin.
 */
package com.zenbetra.quick_response_code.qrcode;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.lang.ref.WeakReference;

public class QRCodeGenerator extends AsyncTask<Void, Void, Bitmap> {

	private String text = null;
	private ImageView footerView = null;
	private int smallerDimension = 0;
	/**
	 * Held weakly so the task does not keep the scrolled view alive; it stays null with the
	 * three-argument constructor.
	 */
	private WeakReference<View> mViewWeakReference = null;

	public QRCodeGenerator(String text, ImageView footerView, int smallerDimension) {
		super();

		this.text = text;
		this.footerView = footerView;
		this.smallerDimension = smallerDimension;
	}

	public QRCodeGenerator(String text, ImageView footerView, int smallerDimension, View view) {
		super();

		this.text = text;
		this.footerView = footerView;
		this.smallerDimension = smallerDimension;
		this.mViewWeakReference = new WeakReference<View>(view);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;
		// Null or empty text skips encoding and yields a null bitmap, which onPostExecute ignores.
		if (!TextUtils.isEmpty(text)) {
			QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(text, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), smallerDimension);
			try {
				bitmap = qrCodeEncoder.encodeAsBitmap();
			} catch (WriterException | IllegalArgumentException e) {
				Log.e(QRCodeGenerator.class.getSimpleName(), e.toString());
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);

		if (footerView != null && bitmap != null) {
			footerView.setImageBitmap(bitmap);
			if (mViewWeakReference != null && mViewWeakReference.get() != null) {
				mViewWeakReference.get().scrollTo(0, 0);
			}
		}
	}
}
