/*
 * Renders a white mask of the stencil bitmap pixels whose alpha equals a chosen value and discards
 * all others, so one bitmap can hold several regions told apart by alpha level. setStencilBitmap
 * must come before prepareTexture, which uploads it. setStencilValue picks the region drawn on the
 * next pass.
 */
package com.velsavex.corephoto.filter.overlay;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.velsavex.corephoto.gl.filter.base.BaseFilter;
import com.velsavex.corephoto.gl.util.TextureUtils;

public class StencilMaskFilter extends BaseFilter {
    private Bitmap stencilBitmap;
    private float stencilValue;
    public StencilMaskFilter() {
        super("", 0);

    }

    @Override
    protected void uploadUniforms() {

        // Does not call the base upload; it binds only the stencil texture on textureUnit and the
        // value to match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "inputImageTexture"), textureUnit);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "iValue"), stencilValue);

    }
    public void setStencilValue(float stencilValue) {
        this.stencilValue = stencilValue;
    }
    @Override
    public void setTranslation(float x, float y) {
        setTranslateX(x);
        setTranslateY(y);

    }

    @Override
    public void prepareTexture(int width, int height) {
        // Without a bitmap the current textureId is kept, and the width and height are not used.
        if(stencilBitmap!=null) {
            textureId = TextureUtils.loadTexture(stencilBitmap);
        }

    }

    // Draws white only where the stencil alpha matches iValue
    @Override
    protected String getFragmentShader() {
        // The tolerance 0.00195 is about half of one 8-bit step (1/255 ≈ 0.0039), so each value
        // matches a single stored level.
        return "precision mediump float;\n varying vec2 textureCoordinate;\n uniform sampler2D inputImageTexture;\n uniform float iValue;\nvoid main() { \n float stencilAlpha =  texture2D(inputImageTexture,textureCoordinate).a;\n if(abs(iValue-stencilAlpha)<0.00195){gl_FragColor= vec4(1.0);}else{discard;} \n}\n";
    }

    public void setStencilBitmap(Bitmap maskBitmap) {
        this.stencilBitmap = maskBitmap;
    }
}
