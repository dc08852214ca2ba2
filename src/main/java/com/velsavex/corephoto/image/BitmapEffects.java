package com.velsavex.corephoto.image;

import android.graphics.Bitmap;

/**
 * Bitmap effects computed on the CPU.
 */
public class BitmapEffects {

    /**
     * Box-blurs the bitmap with the given radius, horizontally then vertically. With inPlace the
     * bitmap's own pixels change and it is returned; otherwise a blurred copy is returned and the
     * bitmap is left alone.
     */
    public static Bitmap apply(Bitmap bitmap, int radius, boolean inPlace) {
        Bitmap target = inPlace ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = target.getWidth();
        int height = target.getHeight();
        int[] pixels = new int[width * height];
        int[] transposed = new int[width * height];
        target.getPixels(pixels, 0, width, 0, 0, width, height);
        blurRows(pixels, transposed, width, height, radius);
        blurRows(transposed, pixels, height, width, radius);
        target.setPixels(pixels, 0, width, 0, 0, width, height);
        return target;
    }

    // Averages each pixel of a row over the radius on either side, the window cut at the row's
    // ends, and writes the rows of in (width x height) as the columns of out (height x width).
    private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int from = Math.max(0, x - radius);
                int to = Math.min(width - 1, x + radius);
                int a = 0, r = 0, g = 0, b = 0;
                for (int i = from; i <= to; i++) {
                    int c = in[row + i];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                int n = to - from + 1;
                out[x * height + y] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
