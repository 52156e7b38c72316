/*
 * Holds an 8-bit grayscale raster with its width, height and per-axis scale, and turns it into an
 * Android Bitmap or into PNG bytes. toBitmap expands each gray byte into an opaque ARGB pixel.
 * toPng hands the same buffer to encodePng, which streams it row by row through PNGJ and writes
 * the scales as DPI. decodeBitmap goes the other way, from image bytes that are already encoded.
 */
package com.fenritix.anid.app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngWriter;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

public class EncodedImage implements Serializable {

    /**
     * Returns whatever BitmapFactory produces, which is null when the bytes are not a decodable
     * image.
     */
    public static Bitmap decodeBitmap(byte[] imageBytes) {
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }

    /**
     * pixelData is read row-major with one byte per pixel, so it must hold at least width*height
     * bytes; index keeps counting across rows instead of restarting.
     */
    public static byte[] encodePng(byte[] pixelData, int width, int height, double dpiX, double dpiY) {
        PngWriter writer;

        // Eight-bit grayscale without alpha or palette, matching the one-byte-per-pixel input.
        ImageInfo imageInfo = new ImageInfo(
                width,
                height,
                8,
                false,
                true,
                false);

        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            writer = new PngWriter(baos, imageInfo);
            writer.setCompLevel(9);
            writer.getMetadata().setDpi(dpiX, dpiY);

            // Each row is written as one line of unsigned 8-bit samples
            int []pixels = new int[width];
            for( int y=0, index=0; y<height; ++y ) {
                for(int x=0; x<width; ++x, ++index) {
                    // Masking turns the signed byte into 0..255, so -1 becomes 255 rather than a
                    // negative sample.
                    pixels[x] = ((int)pixelData[index] & 0xFF);
                }

                ImageLineInt rasterizedLine = new ImageLineInt(
                        imageInfo,
                        pixels);
                writer.writeRow(rasterizedLine);
            }

            writer.end();

            return baos.toByteArray();
        }
    }

    private byte[] pixels = null;
    private int width = 0;
    private int height = 0;
    private float xScale = 0f;
    private float yScale = 0f;

    public EncodedImage(byte[] pixels, int width, int height, float xScale, float yScale) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.xScale = xScale;
        this.yScale = yScale;
    }

    public Bitmap toBitmap() {
        Bitmap bitmap = null;
        if(pixels != null) {
            int[] colors = new int[pixels.length];
            for(int i = 0; i < pixels.length; ++i) {
                // Multiplying by 65793 (0x010101) copies the gray value into red, green and blue,
                // and OR-ing in 0xFF000000 makes it opaque; e.g. 0x80 gives 0xFF808080.
                colors[i] = 0xFF000000 | (pixels[i] & 0xFF) * 65793;
            }

            bitmap = Bitmap.createBitmap(colors, getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    public byte[] toPng() {
        return encodePng(pixels, width, height, xScale, yScale);
    }

    public int getHeight() {
        return height;
    }

    public byte[] getPixels() {
        return pixels;
    }

    public int getWidth() {
        return width;
    }

    public float getXScale() {
        return xScale;
    }

    public float getYScale() {
        return yScale;
    }
}
