package com.velsavex.corephoto.filter.overlay;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.velsavex.corephoto.gl.filter.base.ImageFilter;

/**
 * Overlay whose image is a drawable of the app, shown in a style (see ShaderSnippets).
 */
public class OverlayFilter extends ImageFilter {
    private final Context context;
    private final int resourceDrawable;
    private int style;
    // The placement that gestures are clamped around, and the scale they may not go below.
    protected float anchorX;
    protected float anchorY;
    protected float baseScale;
    protected int zoomState;

    public OverlayFilter(Context context, String key, int resourceDrawable, int type) {
        super(key, resourceDrawable);
        this.context = context;
        this.resourceDrawable = resourceDrawable;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Decodes the drawable and uploads it; the width and height are not used.
     */
    @Override
    public void prepareTexture(int width, int height) {
        loadImage(BitmapFactory.decodeResource(context.getResources(), resourceDrawable));
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        // Unmirrored and upright, opaque.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "flipH"), 1);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "flipV"), 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "alpha"), 1);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "style"), style);
    }
}
