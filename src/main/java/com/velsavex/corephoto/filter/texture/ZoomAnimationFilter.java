package com.velsavex.corephoto.filter.texture;

import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;

import com.velsavex.corephoto.gl.filter.SourceImageFilter;
import com.velsavex.corephoto.gl.filter.base.ImageFilter;

/**
 * Texture fitted to a rect, with an animated zoom in/out toggle.
 */
public class ZoomAnimationFilter extends ImageFilter implements SourceImageFilter {

    private float rectWidth;
    private float rectHeight;
    private float baseScale;
    private float maxOffsetX;
    private float maxOffsetY;
    private float centerX;
    private float centerY;
    private boolean initialized;

    // Animation state: 0=initial (fit), 1=zoomed 1.5x
    private int animState = 0;
    private ValueAnimator animator;

    public ZoomAnimationFilter(String key, int resourceDrawable) {
        super(key, resourceDrawable);
    }

    /**
     * Interpolates scale and center linearly over 300 ms and requests a render on each step. No
     * pan clamping is applied. ValueAnimator needs to be started on a thread with a Looper.
     */
    private void animateTo(final GLSurfaceView glSurfaceView, final float startScale, final float endScale,
                           final float startX, final float startY, final float endX, final float endY) {
        // Cancelling stops a running animation so two listeners never write the transform at once.
        // The old values stay where they were.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                // For example, from 1.0 to 1.5 at t = 0.5 gives s = 1.25.
                float s = startScale + (endScale - startScale) * t;
                float cx = startX + (endX - startX) * t;
                float cy = startY + (endY - startY) * t;

                scaleX = s;
                scaleY = s;
                translateX = cx;
                translateY = cy;

                glSurfaceView.requestRender();
            }
        });

        animator.start();
    }

    public void setRect(RectF rect) {
        rectWidth = rect.width();
        rectHeight = rect.height();

        // The rect's top-left corner relative to the frame center, the same frame as translateX/Y.
        float cx = rect.left - getFrameWidth() / 2f;
        float cy = rect.top - getFrameHeight() / 2f;

        float imgWidth = getImageWidth();
        float imgHeight = getImageHeight();

        if (!initialized) {
            // Initial placement: center the image in the rect
            translateX = cx + rectWidth / 2f;
            translateY = rectHeight / 2f + cy;
            centerX = translateX;
            centerY = translateY;
            // Covering scale: the larger ratio fills both sides of the rect.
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
            float oldTx = (translateX - centerX) / scaleX;
            float oldTy = (translateY - centerY) / scaleY;

            // Update center to new rect
            centerX = cx + rectWidth / 2f;
            centerY = rectHeight / 2f + cy;

            // Scale to cover the new rect
            float minScale = rectWidth / imgWidth;
            float heightScale = rectHeight / imgHeight;
            if (!(minScale > heightScale)) {
                minScale = heightScale;
            }
            scaleY = minScale;
            scaleX = minScale;

            // Restore position
            translateX = centerX + scaleX * oldTx;
            translateY = centerY + scaleY * oldTy;
        }

        // Compute pan limits and base scale
        maxOffsetX = (scaleX * imgWidth - rectWidth) / 2f;
        maxOffsetY = (scaleY * imgHeight - rectHeight) / 2f;
        baseScale = scaleX;
        // A new rect returns to the fit state, so the next toggle zooms in, and stops a running
        // zoom so that it does not write over the new fit.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animState = 0;
        centered = false;

        updateMatrix();
    }

    public void toggleZoom(final GLSurfaceView glSurfaceView) {
        if (animState == 0) {
            // Zoom in to 1.5x the fitting scale
            animateTo(glSurfaceView, scaleX, baseScale * 1.5f, translateX, translateY, translateX, translateY);
            animState = 1;
        } else if (animState == 1) {
            // Zoom out: reset to fit and center
            animateTo(glSurfaceView, scaleX, baseScale, translateX, translateY, centerX, centerY);
            animState = 0;
        }
    }

    @Override
    protected boolean clipToBounds(float newX, float newY, float newScaleX, float newScaleY, float minScale, int id) {
        // Enforce minimum scale (cannot zoom out beyond initial fit)
        if (newScaleX <= baseScale) {
            newScaleY = baseScale;
            newScaleX = newScaleY;
        }

        // Compute pan limits using per-frame rect dimensions
        float imgWidth = getImageWidth();
        float imgHeight = getImageHeight();
        maxOffsetX = (imgWidth * newScaleX - rectWidth) / 2f;
        maxOffsetY = (imgHeight * newScaleY - rectHeight) / 2f;

        // Pan clamping: keep the image covering the rect
        if (newX < (centerX - maxOffsetX)) {
            newX = centerX - maxOffsetX;
        } else if (newX > (centerX + maxOffsetX)) {
            newX = maxOffsetX + centerX;
        }

        if (newY < (centerY - maxOffsetY)) {
            newY = centerY - maxOffsetY;
        } else if (newY > (centerY + maxOffsetY)) {
            newY = maxOffsetY + centerY;
        }
        return super.clipToBounds(newX, newY, newScaleX, newScaleY, minScale, id);
    }
}
