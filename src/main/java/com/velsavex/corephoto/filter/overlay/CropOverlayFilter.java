package com.velsavex.corephoto.filter.overlay;

import android.content.Context;
import android.graphics.RectF;

/**
 * Overlay fitted to a crop rect, which can be zoomed and panned inside that rect.
 */
public class CropOverlayFilter extends OverlayFilter {
    private int index;
    private float rectWidth;
    private float rectHeight;
    private float offsetX;
    private float offsetY;
    private boolean initialized;
    private int borderColor = 0xFF888888; // default gray

    public CropOverlayFilter(Context context, String key, int resourceDrawable) {
        super(context, key, resourceDrawable, 1);
        autoScaleEnabled = false;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Set the crop rect bounding box in frame coordinates.
     * On first call: centers the shape in the rect at a covering scale.
     * On later calls: keeps the relative position at the new covering scale.
     */
    public void setCropRect(RectF rect) {
        rectWidth = rect.width();
        rectHeight = rect.height();

        // The rect's top-left corner relative to the frame center. For example, frame width 1000
        // and rect left 100 give cx = -400. With width 400, the rect center is at -200.
        float cx = rect.left - getFrameWidth() / 2f;
        float cy = rect.top - getFrameHeight() / 2f;

        float imgWidth = getImageWidth();
        float imgHeight = getImageHeight();

        if (!initialized) {
            // Initial placement: center the shape in the rect
            translateX = cx + rectWidth / 2f;
            translateY = rectHeight / 2f + cy;
            anchorX = translateX;
            anchorY = translateY;
            // The covering scale is the larger of the two ratios, so both sides fill the rect. For
            // example, a 400x300 rect over an 800x400 image gives 0.5 and 0.75, so 0.75 is used.
            float scale = rectWidth / imgWidth;
            float heightScale = rectHeight / imgHeight;
            if (!(scale > heightScale)) {
                scale = heightScale;
            }
            scaleY = scale;
            scaleX = scale;
            initialized = true;
        } else {
            // Preserve relative position
            float oldTx = (translateX - anchorX) / scaleX;
            float oldTy = (translateY - anchorY) / scaleY;

            // Update center to new rect
            anchorX = cx + rectWidth / 2f;
            anchorY = rectHeight / 2f + cy;

            // Scale to cover the new rect
            float minScale = rectWidth / imgWidth;
            float heightScale = rectHeight / imgHeight;
            if (!(minScale > heightScale)) {
                minScale = heightScale;
            }
            scaleY = minScale;
            scaleX = minScale;

            // Restore position
            translateX = anchorX + scaleX * oldTx;
            translateY = anchorY + scaleY * oldTy;
        }

        // Compute pan limits
        offsetX = (scaleX * imgWidth - rectWidth) / 2f;
        offsetY = (scaleY * imgHeight - rectHeight) / 2f;

        // The scale floor used by clipToBounds; any zoom is dropped.
        baseScale = scaleX; // base scale for clipToBounds
        zoomState = 0;

        updateMatrix();
    }

    @Override
    protected boolean clipToBounds(float newX, float newY, float newScaleX, float newScaleY, float minScale, int id) {
        // Enforce minimum scale from crop rect
        if (newScaleX <= baseScale) {
            newScaleY = baseScale;
            newScaleX = newScaleY;
        }

        // Compute pan limits using per-frame rect dimensions
        offsetX = (getImageWidth() * newScaleX - rectWidth) / 2f;
        offsetY = (getImageHeight() * newScaleY - rectHeight) / 2f;

        // Keep the shape covering the rect
        if (newX < (anchorX - offsetX)) {
            newX = anchorX - offsetX;
        } else if (newX > (anchorX + offsetX)) {
            newX = offsetX + anchorX;
        }

        if (newY < (anchorY - offsetY)) {
            newY = anchorY - offsetY;
        } else if (newY > (anchorY + offsetY)) {
            newY = offsetY + anchorY;
        }
        return super.clipToBounds(newX, newY, newScaleX, newScaleY, minScale, id);
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public int getIndex() {
        return index;
    }

    public int getBorderColor() {
        return borderColor;
    }
}
