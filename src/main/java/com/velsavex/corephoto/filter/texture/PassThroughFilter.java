/*
 * Draws its input texture unchanged, with flipping, auto scaling and blending turned off.
 * uploadUniforms skips the base upload and only binds textureId to unit 0 for the sampler.
 */
package com.velsavex.corephoto.filter.texture;

import android.opengl.GLES20;

import com.velsavex.corephoto.gl.filter.base.BaseFilter;

public class PassThroughFilter extends BaseFilter {
    protected static String fragmentShader = "precision mediump float;\n varying vec2 textureCoordinate;\n uniform sampler2D inputImageTexture;\n void main() { \n  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n";
    public PassThroughFilter( ) {
        super("", 1, 0, 1);
        flipEnabled = false;
        autoScaleEnabled = false;
        blendEnabled = false;
    }
    @Override
    protected void uploadUniforms() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "inputImageTexture"), 0);
    }

    @Override
    protected String getFragmentShader() {
        return fragmentShader;
    }

}
