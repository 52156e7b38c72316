package app.views;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.EnumMap;
import java.util.Map;

import l.a_2;
import l.g_2;
import l.k_2;
import l.u_2;
import w.b_2;

public final class QrCodeRenderer {

    /**
     * Returns null when contents is null or the writer rejects the input with
     * IllegalArgumentException. Any u_2 thrown by the writer propagates to the caller.
     */
    public static Bitmap encode(String contents, a_2 format, int width, int height)
            throws u_2 {
        Bitmap bitmap = null;
        if (contents != null) {
            String encoding = charsetFor(contents);
            // Hints stay null unless a character set is needed, so plain input passes no hints at
            // all.
            Map<g_2, Object> hints = null;
            if (encoding != null) {
                hints = new EnumMap<>(g_2.class);
                hints.put(g_2.CHARACTER_SET, encoding);
            }
            k_2 writer = new k_2();
            b_2 result;
            try {
                result = writer.a(contents, format, width, height, hints);
            } catch (IllegalArgumentException e) {
                // We got invalid input, but have to return null
                return null;
            }
            int imageWidth = result.f();
            int imageHeight = result.g();
            // One ARGB int per cell, stored row by row. Row y starts at index y * imageWidth.
            int[] pixels = new int[imageWidth * imageHeight];
            for (int y = 0; y < imageHeight; y++) {
                int offset = y * imageWidth;
                for (int x = 0; x < imageWidth; x++) {
                    // Every cell becomes either opaque black or opaque white, with no grey levels.
                    pixels[offset + x] = result.a(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        }
        return bitmap;
    }

    /**
     * Returns "UTF-8" only if some char is above 0xFF. For example, "é" (0xE9) gives null and "€"
     * (0x20AC) gives "UTF-8". Empty input gives null.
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
