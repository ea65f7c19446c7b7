/*
 * Converts between text and QR code bitmaps with ZXing. One method encodes content into a black
 * and white bitmap of the requested size; the other decodes a bitmap's pixels back to text. Both
 * catch every exception, log it and return null.
 */
package com.welnemex.sdk.frame.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixbevia.tools.log.BlackLog;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成与识别 (ZXing)
 */
public class QRCodeUtil {

    private static final String TAG = "QRCodeUtil";

    /**
     * 生成黑白二维码图片, 失败时返回 null
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Leaves a quiet zone of one module around the code instead of ZXing's wider default.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Row-major buffer: pixel (x, y) sits at y * width + x, so with width 200, pixel (3,
            // 2) is index 403. A zero width or height ends in the catch and returns null.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            BlackLog.showLogE(TAG, "createQRCodeBitmap -> " + e);
            return null;
        }
    }

    /**
     * 识别图片中的二维码, 失败时返回 null
     */
    public static String parseInfoFromBitmap(Bitmap bitmap) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            // The stride equals the width, so the ints are packed row after row, as
            // RGBLuminanceSource expects.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            // TRY_HARDER makes the reader spend more time searching the image, in exchange for
            // accuracy.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            // When no code is found, ZXing throws rather than returning null, so that case also
            // comes out of the catch as null.
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (Exception e) {
            BlackLog.showLogE(TAG, "parseInfoFromBitmap -> " + e);
            return null;
        }
    }
}
