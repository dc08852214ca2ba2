package com.velsavex.corephoto.gl.filter.base;

import android.graphics.Bitmap;

import com.velsavex.corephoto.gl.util.TextureUtils;
import com.velsavex.corephoto.image.BitmapDecoder;

/**
 * A filter that draws an image of its own, which can be panned and zoomed.
 */
public class ImageFilter extends BaseFilter {
    // Slot 0 holds the image's texture, slot 1 a render texture.
    protected int[] textureIds = new int[2];

    public ImageFilter(String imagePath, int resourceDrawable) {
        super(imagePath, resourceDrawable);
    }

    /**
     * Decodes the image path at the given size and uploads it.
     */
    @Override
    public void prepareTexture(int width, int height) {
        Bitmap bitmap = BitmapDecoder.decode(getImagePath(), width, height);
        if (bitmap != null) {
            loadImage(bitmap);
        }
    }

    /**
     * Takes the bitmap's size as the image and texture size, uploads it into textureId and slot 0
     * and recycles it.
     */
    protected void loadImage(Bitmap bitmap) {
        setImageWidth(bitmap.getWidth());
        setImageHeight(bitmap.getHeight());
        setTextureWidth(bitmap.getWidth());
        setTextureHeight(bitmap.getHeight());
        textureId = TextureUtils.loadTexture(bitmap);
        textureIds[0] = textureId;
        bitmap.recycle();
    }

    /**
     * Moves and zooms the image for a drag or a pinch, within the limits of the filter.
     */
    public boolean transform(float newX, float newY, float newScaleX, float newScaleY, float minScale, int id) {
        return clipToBounds(newX, newY, newScaleX, newScaleY, minScale, id);
    }

    /**
     * Applies the placement, the scale no lower than minScale. Subclasses clamp before handing on.
     */
    protected boolean clipToBounds(float newX, float newY, float newScaleX, float newScaleY, float minScale, int id) {
        translateX = newX;
        translateY = newY;
        scaleX = Math.max(newScaleX, minScale);
        scaleY = Math.max(newScaleY, minScale);
        centered = false;
        updateMatrix();
        return true;
    }
}
