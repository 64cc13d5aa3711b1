/*
 * Works out the text the code should hold once, in the constructor, then builds the pixels from
 * zxing's BitMatrix on each encodeAsBitmap call. An unknown type or format fails at construction,
 * while encoding failures surface as WriterException from encodeAsBitmap.
 */
package com.zenbetra.quick_response_code.qrcode;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes text as a square barcode bitmap (black on white) of the given side in pixels.
 * The type tells how the data is written into the code: "TEXT_TYPE" as is, "EMAIL_TYPE",
 * "PHONE_TYPE" and "SMS_TYPE" as mailto:, tel: and sms: links.
 */
public class QRCodeEncoder {

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    /**
     * The requested width and height in pixels. The writer may return a matrix of another size,
     * and encodeAsBitmap follows the matrix.
     */
    private final int dimension;
    private final String contents;
    private final BarcodeFormat format;

    /**
     * @param bundle extra data of structured types; none of the supported types needs it
     * @param format a {@link BarcodeFormat} name; null means QR_CODE
     * @throws IllegalArgumentException for an unknown type or format
     */
    public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
        this.dimension = dimension;
        // BarcodeFormat.valueOf takes the exact enum name, e.g. "QR_CODE"; anything else throws.
        this.format = format == null ? BarcodeFormat.QR_CODE : BarcodeFormat.valueOf(format);
        this.contents = encodeContents(data, type);
    }

    private static String encodeContents(String data, String type) {
        // Null data gives null contents, so encodeAsBitmap returns null instead of throwing.
        if (data == null) {
            return null;
        }
        if ("TEXT_TYPE".equals(type)) {
            return data;
        } else if ("EMAIL_TYPE".equals(type)) {
            // Only the link types are trimmed: " 555 " as PHONE_TYPE becomes "tel:555", while
            // TEXT_TYPE keeps its spaces.
            return "mailto:" + data.trim();
        } else if ("PHONE_TYPE".equals(type)) {
            return "tel:" + data.trim();
        } else if ("SMS_TYPE".equals(type)) {
            return "sms:" + data.trim();
        }
        throw new IllegalArgumentException("Unsupported type: " + type);
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        // Empty contents or a non-positive size give null rather than an exception.
        if (contents == null || contents.length() == 0 || dimension <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        // The character set hint is added only when the text needs more than ISO-8859-1, which
        // zxing otherwise assumes.
        if (!fitsIsoLatin1(contents)) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        }
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: with width 200, module (5, 2) lands at index 2 *
                // 200 + 5 = 405, and set bits become black.
                pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static boolean fitsIsoLatin1(String text) {
        return Charset.forName("ISO-8859-1").newEncoder().canEncode(text);
    }
}
