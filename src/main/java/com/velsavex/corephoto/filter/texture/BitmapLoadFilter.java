/*
 * Source filter that turns an image file into its input texture and reserves a second texture
 * name. prepareTexture decodes the file and passes the bitmap with quality to BitmapEffects. It
 * then records the bitmap size as both image and texture size and uploads it.
 */
package com.velsavex.corephoto.filter.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.velsavex.corephoto.gl.filter.SourceImageFilter;
import com.velsavex.corephoto.gl.filter.base.ImageFilter;
import com.velsavex.corephoto.gl.util.TextureUtils;
import com.velsavex.corephoto.image.BitmapDecoder;
import com.velsavex.corephoto.image.BitmapEffects;

/**
 * Loads the bitmap at the filter's image path at half the given size and uploads it as a texture.
 *
 */
public class BitmapLoadFilter extends ImageFilter implements SourceImageFilter {
    private int quality = 30;

    public BitmapLoadFilter(String name, int position) {
        super(name, position);
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    @Override
    public void prepareTexture(int w, int h) {

        String uri = getImagePath();
        // A null or empty path skips decoding and keeps textureId as it was, yet both texture
        // slots are still filled and texturesPending is cleared.
        if (uri != null && !"".equals(uri)) {
            Bitmap bitmap = BitmapDecoder.decode(uri, w / 2, h / 2);
            if (bitmap != null) {
                BitmapEffects.apply(bitmap, quality, true);
                setImageWidth(bitmap.getWidth());
                setImageHeight(bitmap.getHeight());
                setTextureWidth(bitmap.getWidth());
                setTextureHeight(bitmap.getHeight());
                textureId = TextureUtils.loadTexture(bitmap);

                // The bitmap is recycled right after upload and is not kept by the filter.
                bitmap.recycle();
            }
        }
        textureIds[0] = textureId;
        // The second slot gets a newly generated texture name with no storage, and every call
        // generates another one.
        int[] renderTexture = new int[1];
        GLES20.glGenTextures(1, renderTexture, 0);
        textureIds[1] = renderTexture[0];
        texturesPending = false;

    }

    public int getQuality() {
        return quality;
    }
}
