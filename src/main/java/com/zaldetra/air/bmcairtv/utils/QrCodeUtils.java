/*
 * Builds a QR code image with the ZXing writer and can place a logo in its centre. The matrix from
 * encode is copied pixel by pixel into an ARGB bitmap. When a logo is given, it is then drawn over
 * the middle of that bitmap.
 */
package com.zaldetra.air.bmcairtv.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public final class QrCodeUtils {

    /**
     * Black on white QR code of the content. A logo, when given, covers the middle fifth; the
     * high error correction level keeps the code readable under it.
     */
    public static Bitmap createImage(String content, int width, int height, Bitmap logo) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // Keeps the white border round the code one module wide.
        hints.put(EncodeHintType.MARGIN, 1);
        // The writer scales the code to the requested width and height, so the matrix has a cell
        // for each pixel and can be read at every x, y below.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);

        // Row-major order: the pixel at x, y sits at y * width + x.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride is width, matching how the array was filled.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        if (logo != null) {
            // For a 300 by 300 code, the logo area is 60 by 60, at left 120 and top 120.
            int logoWidth = width / 5;
            int logoHeight = height / 5;
            int left = (width - logoWidth) / 2;
            int top = (height - logoHeight) / 2;
            // A null source rectangle scales the whole logo into the target rectangle.
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
        }
        return bitmap;
    }
}
