package com.velsavex.corephoto.gl.filter.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.velsavex.corephoto.filter.overlay.StencilMaskFilter;
import com.velsavex.corephoto.filter.texture.AlphaStencilFilter;
import com.velsavex.corephoto.filter.texture.PassThroughFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.FloatBuffer;

/**
 * Filters that draw a texture handed to them: the pass-through and the stencils.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class BaseFilterTest {

    @Before
    public void setUp() {
        RecordingGLES20.clear();
    }

    @Test
    public void passThroughFilterDrawsTheTextureOneToOne() {
        PassThroughFilter filter = new PassThroughFilter();
        filter.setFrameSize(1000, 800);
        filter.setInputTexture(7, 1000, 800);
        filter.draw();

        assertEquals(7, RecordingGLES20.boundTexture);
        assertFalse(RecordingGLES20.enabled.contains(GLES20.GL_BLEND));
        // The quad's top-left and bottom-right corners are the frame's.
        assertArrayEquals(new float[] {0, 0}, RecordingGLES20.framePoint(-1, -1, 1000, 800), 1e-3f);
        assertArrayEquals(new float[] {1000, 800}, RecordingGLES20.framePoint(1, 1, 1000, 800), 1e-3f);
        // Unflipped: the texture's first row, at t = 0, is drawn at the bottom.
        assertEquals(1, textureCoordinateT(0), 0);
        assertEquals(0, textureCoordinateT(2), 0);
    }

    // The t coordinate of the given quad vertex: 0 top-left, 1 top-right, 2 bottom-left.
    private static float textureCoordinateT(int vertex) {
        FloatBuffer coordinates = RecordingGLES20.attributes.get("inputTextureCoordinate");
        return coordinates.get(vertex * 2 + 1);
    }

    @Test
    public void stencilFiltersUploadTheirBitmapAndDrawWithTheirOwnShader() {
        StencilMaskFilter mask = new StencilMaskFilter();
        mask.setFrameSize(1000, 800);
        mask.setStencilBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        mask.setStencilValue(0.5f);
        mask.draw();

        int stencilTexture = mask.textureId;
        assertNotEquals(0, stencilTexture);
        assertEquals(stencilTexture, RecordingGLES20.boundTexture);
        assertArrayEquals(new float[] {0.5f}, RecordingGLES20.uniforms.get("iValue"), 0);
        assertTrue(RecordingGLES20.shaderSources.get(1).contains("texture2D(inputImageTexture,textureCoordinate).a;"));
        // Blended and flipped, as filters are unless they turn it off.
        assertTrue(RecordingGLES20.enabled.contains(GLES20.GL_BLEND));
        assertEquals(0, textureCoordinateT(0), 0);
        assertEquals(1, textureCoordinateT(2), 0);

        RecordingGLES20.clear();
        AlphaStencilFilter alpha = new AlphaStencilFilter();
        alpha.setFrameSize(1000, 800);
        alpha.setInputTexture(stencilTexture, 1000, 800);
        alpha.draw();

        // Without a bitmap the texture it had stays.
        assertEquals(stencilTexture, RecordingGLES20.boundTexture);
        assertEquals(AlphaStencilFilter.fragmentShader, RecordingGLES20.shaderSources.get(1));

        // Placing it moves the quad and keeps the texture's size.
        alpha.setTranslation(100, 50);
        alpha.draw();
        assertArrayEquals(new float[] {100, 50}, RecordingGLES20.framePoint(-1, -1, 1000, 800), 1e-3f);
        assertArrayEquals(new float[] {1100, 850}, RecordingGLES20.framePoint(1, 1, 1000, 800), 1e-3f);
    }
}
