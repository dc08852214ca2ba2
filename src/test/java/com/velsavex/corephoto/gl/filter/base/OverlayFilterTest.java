/*
 * Checks two overlays drawn from a drawable under Robolectric, with RecordingGLES20 capturing GL
 * calls. The crop overlay covers a crop rect and keeps its relative place when the rect changes.
 * The bordered overlay is placed in a layout cell or, when there is none, at a random spot. The
 * expected numbers follow from the drawable decoding at 32x32.
 */
package com.velsavex.corephoto.gl.filter.base;

import static com.velsavex.corephoto.gl.filter.base.ImageFilterTest.assertPlacement;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;

import com.velsavex.corephoto.filter.overlay.CropOverlayFilter;
import com.velsavex.corephoto.filter.overlay.OverlayBorderFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Overlays drawn from a drawable: the crop overlay and the bordered overlay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class OverlayFilterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        RecordingGLES20.clear();
    }

    // android.R.drawable.star_big_on decodes at 32x32 here.
    @Test
    public void cropOverlayFilterCoversTheCropRectAndStaysOverIt() {
        CropOverlayFilter filter = new CropOverlayFilter(context, "crop", android.R.drawable.star_big_on);
        filter.setFrameSize(1000, 800);
        filter.draw();
        assertEquals(32, filter.getImageWidth(), 0);

        // A 400x300 rect: the width binds, at 400 / 32.
        filter.setCropRect(new RectF(100, 100, 500, 400));
        // max(400/32, 300/32) = 12.5 makes a 400x400 image over the rect, whose centre (300, 250)
        // is (-200, -150) from the frame's centre.
        assertPlacement(filter, -200, -150, 12.5f);
        filter.draw();
        float[] topLeft = RecordingGLES20.framePoint(-1, -1, 1000, 800);
        float[] bottomRight = RecordingGLES20.framePoint(1, 1, 1000, 800);
        // A 400x400 quad centred at (300, 250) spans (100, 50) to (500, 450).
        assertArrayEquals(new float[] {100, 50}, topLeft, 1e-3f);
        assertArrayEquals(new float[] {500, 450}, bottomRight, 1e-3f);

        // 20 below the rect's centre at scale 12.5 is 30 below it at 18.75.
        filter.transform(-200, -130, 12.5f, 12.5f, 0, 0);
        filter.setCropRect(new RectF(0, 0, 300, 600));
        // The new rect's cover is 600 / 32 = 18.75 and its centre is (-350, -100), so adding the
        // scaled offset of 30 gives -70.
        assertPlacement(filter, -350, -70, 18.75f);

        filter.transform(5000, 5000, 18.75f, 18.75f, 0, 0);
        // A 600x600 image over a 300x600 rect moves 150 either way across, so x clamps to -200 and
        // y stays at -100.
        assertPlacement(filter, -200, -100, 18.75f);
        filter.transform(-350, -100, 1, 1, 0, 0);
        // Scale 1 is below the cover scale, so 18.75 holds.
        assertPlacement(filter, -350, -100, 18.75f);
    }

    @Test
    public void overlayBorderFilterTakesItsCellAndAFiveUnitBorder() {
        OverlayBorderFilter filter = new OverlayBorderFilter(context, "border", android.R.drawable.star_big_on);
        filter.setFrameSize(1000, 800);
        filter.setLayout(4);
        filter.setPosition(2);
        filter.setColor(0x804020);
        filter.draw();

        // The top-right quarter's centre; a small image keeps its scale.
        assertPlacement(filter, 250, -200, 1);
        assertTrue(Math.abs(filter.rotation) <= 0.125f);
        // This is the border's 5 units over the 32-wide image.
        assertArrayEquals(new float[] {5 / 32f}, RecordingGLES20.uniforms.get("w"), 1e-6f);
        // Each channel is divided by 256, so 0x80, 0x40 and 0x20 give exactly 128/256 = 0.5, 0.25
        // and 0.125.
        assertArrayEquals(new float[] {0.5f, 0.25f, 0.125f}, RecordingGLES20.uniforms.get("color"), 0);
        // Unmirrored, upright, opaque, in the image's own colours.
        assertArrayEquals(new float[] {1}, RecordingGLES20.uniforms.get("flipH"), 0);
        assertArrayEquals(new float[] {0}, RecordingGLES20.uniforms.get("flipV"), 0);
        assertArrayEquals(new float[] {1}, RecordingGLES20.uniforms.get("alpha"), 0);
        // Style -1 is the value that the ShaderSnippets adjustments leave in colour.
        assertArrayEquals(new float[] {-1}, RecordingGLES20.uniforms.get("style"), 0);
        int texture = RecordingGLES20.boundTexture;

        filter.setTranslation(10, 20);
        filter.setKeepPosition(true);
        // Clearing the calculated flag lets draw place the filter again, and with keepPosition set
        // the manual translation holds.
        filter.setPositionCalculated(false);
        filter.draw();
        assertPlacement(filter, 10, 20, 1);

        filter.setKeepPosition(false);
        filter.setPosition(1);
        filter.setPositionCalculated(false);
        filter.draw();
        // Position 1 is the bottom-left quarter, centred at (250, 600), which is (-250, 200).
        assertPlacement(filter, -250, 200, 1);
        // The drawable was uploaded once.
        assertEquals(texture, RecordingGLES20.boundTexture);
    }

    @Test
    public void overlayBorderFilterShrinksALargeImageAndKeepsTheRandomPlaceWithoutACell() {
        OverlayBorderFilter filter = new OverlayBorderFilter(context, "border", android.R.drawable.star_big_on);
        // The side may be at most 32 / 2 = 16 in layout 4, which has no cell for position 4.
        filter.setFrameSize(40, 32);
        filter.setLayout(4);
        filter.setPosition(4);
        filter.draw();

        // A side of 16 for the 32-wide drawable gives scale 16 / 32 = 0.5, and the border width
        // becomes 5 / 16.
        assertEquals(0.5f, filter.scaleX, 0);
        assertArrayEquals(new float[] {5 / 16f}, RecordingGLES20.uniforms.get("w"), 1e-6f);
        // The random place stays within 0.8 of the half frame, which is 16 across and 12.8 down.
        assertTrue(Math.abs(filter.translateX) <= 0.8f * 20);
        assertTrue(Math.abs(filter.translateY) <= 0.8f * 16);
    }
}
