/*
 * Encodes text into a barcode with ZXing and converts the resulting bit matrix into a
 * black-and-white ARGB bitmap. charsetFor decides whether a character-set hint is passed to the
 * writer. encode does the writing and the pixel conversion.
 */
package app.views;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public final class QrCodeRenderer {

    /**
     * Returns null when contents is null or the writer rejects the input with
     * IllegalArgumentException. Any WriterException thrown by the writer propagates to the caller.
     */
    public static Bitmap encode(String contents, BarcodeFormat format, int width, int height)
            throws WriterException {
        Bitmap bitmap = null;
        if (contents != null) {
            // A hint is set only when some character lies above 0xFF. Otherwise the hints map
            // stays null and the writer keeps its default encoding.
            String encoding = charsetFor(contents);
            Map<EncodeHintType, Object> hints = null;
            if (encoding != null) {
                hints = new EnumMap<>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix result;
            try {
                result = writer.encode(contents, format, width, height, hints);
            } catch (IllegalArgumentException e) {
                // We got invalid input, but have to return null
                return null;
            }
            // The matrix size may differ from the requested width and height, so the bitmap
            // follows the matrix.
            int imageWidth = result.getWidth();
            int imageHeight = result.getHeight();
            int[] pixels = new int[imageWidth * imageHeight];
            for (int y = 0; y < imageHeight; y++) {
                // Pixels are stored row by row. In a 200-pixel-wide image, (x=3, y=2) lands at
                // index 2 × 200 + 3 = 403.
                int offset = y * imageWidth;
                for (int x = 0; x < imageWidth; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        }
        return bitmap;
    }

    /**
     * Returns UTF-8 as soon as one character is above 0xFF, and otherwise null. "é" (0xE9) alone
     * gives null, while "€" (0x20AC) gives UTF-8.
     */
    private static String charsetFor(CharSequence contents) {
        boolean needUnicodeEncoding = false;
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                needUnicodeEncoding = true;
                break;
            }
        }
        return needUnicodeEncoding ? "UTF-8" : null;
    }
}
