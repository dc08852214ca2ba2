/*
 * Runs two filters that load an image file of their own through draw under Robolectric, with
 * RecordingGLES20 and its GLUtils shadow capturing GL calls, and checks what they upload and bind
 * and how they place the image. Each test writes a fresh 400x300 PNG, red on the left half and
 * blue on the right, so the colours show where parts of the image land.
 */
package com.velsavex.corephoto.gl.filter.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.velsavex.corephoto.filter.texture.BitmapLoadFilter;
import com.velsavex.corephoto.filter.texture.ZoomAnimationFilter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Filters with an image file of their own: the blurred background and the zoomable photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingGLES20.class, RecordingGLES20.RecordingGLUtils.class})
public class ImageFilterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // The recorder's state is static, so it is reset before each test.
        RecordingGLES20.clear();
    }

    // A 400x300 PNG, its left half red and its right half blue.
    private String writePng() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Columns 200 to 399 turn blue, and because PNG is lossless these exact colours decode
        // back.
        for (int x = 200; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        File file = folder.newFile("image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void bitmapLoadFilterUploadsTheImageBlurredAtHalfTheFrame() throws IOException {
        BitmapLoadFilter filter = new BitmapLoadFilter(writePng(), 0);
        filter.setFrameSize(400, 300);
        filter.draw();

        // A 400x300 frame gives a 200x150 upload, half each way, which puts the colour seam at
        // column 100.
        Bitmap uploaded = RecordingGLES20.uploaded;
        assertEquals(200, uploaded.getWidth());
        assertEquals(150, uploaded.getHeight());
        assertEquals(Color.RED, uploaded.getPixel(0, 0));
        assertEquals(Color.BLUE, uploaded.getPixel(199, 149));
        // Column 99 is the last red column, so finding both red and blue there shows a blur
        // reaching across the seam.
        int edge = uploaded.getPixel(99, 75);
        assertNotEquals(0, Color.red(edge));
        assertNotEquals(0, Color.blue(edge));

        assertEquals(200, filter.getImageWidth(), 0);
        assertEquals(150, filter.getImageHeight(), 0);
        // Slot 0 is the image texture that draw binds, and slot 1 is a separate render texture.
        assertNotEquals(0, filter.textureIds[0]);
        assertEquals(filter.textureIds[0], RecordingGLES20.boundTexture);
        assertNotEquals(0, filter.textureIds[1]);
        assertNotEquals(filter.textureIds[0], filter.textureIds[1]);
        assertFalse(filter.texturesPending);
    }

    @Test
    public void bitmapLoadFilterWithoutAnImageStillMakesTheRenderTexture() {
        // Neither path yields an image, yet the render texture is made and texturesPending is
        // cleared without draw being called.
        for (String path : new String[] {"", new File(folder.getRoot(), "missing.png").getPath()}) {
            BitmapLoadFilter filter = new BitmapLoadFilter(path, 0);
            filter.prepareTexture(400, 300);

            assertNull(RecordingGLES20.uploaded);
            assertEquals(0, filter.textureIds[0]);
            assertNotEquals(0, filter.textureIds[1]);
            assertFalse(filter.texturesPending);
        }
    }

    // A zoom filter with the PNG loaded in a 1000x800 frame.
    private ZoomAnimationFilter zoomFilter() throws IOException {
        ZoomAnimationFilter filter = new ZoomAnimationFilter(writePng(), 0);
        filter.setFrameSize(1000, 800);
        filter.draw();
        return filter;
    }

    @Test
    public void zoomAnimationFilterCoversItsRectAndKeepsItsPlaceInTheNext() throws IOException {
        ZoomAnimationFilter filter = zoomFilter();
        // Loaded at full size and fitted inside the frame at its centre.
        assertEquals(400, filter.getImageWidth(), 0);
        // The fit in a 1000x800 frame is min(1000/400, 800/300) = 2.5.
        assertEquals(2.5f, filter.scaleX, 1e-4);

        // A 400x600 rect centred at (-200, 0) from the frame's centre: the height decides.
        filter.setRect(new RectF(100, 100, 500, 700));
        // Cover takes the larger ratio, max(400/400, 600/300) = 2, and the rect's centre (300,
        // 400) is (-200, 0) from the frame's centre.
        assertPlacement(filter, -200, 0, 2);

        // This is 20 right of centre at scale 2. The next rect's cover is max(200/400, 300/300) =
        // 1, so the offset halves to 10 beside that rect's centre (-400, -250).
        filter.transform(-180, 0, 2, 2, 0, 0);
        filter.setRect(new RectF(0, 0, 200, 300));
        assertPlacement(filter, -390, -250, 1);
        // Once placed by transform, the filter is not refitted by draw.
        filter.draw();
        assertPlacement(filter, -390, -250, 1);
    }

    @Test
    public void zoomAnimationFilterTogglesBetweenTheFitAndOneAndAHalfTimesIt() throws IOException {
        ZoomAnimationFilter filter = zoomFilter();
        filter.setRect(new RectF(0, 0, 200, 300));
        filter.transform(-390, -250, 1, 1, 0, 0);
        // setEGLContextClientVersion must precede setRenderer; the renderer draws nothing, and
        // only the view is passed to toggleZoom.
        GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
        view.setEGLContextClientVersion(2);
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });

        filter.toggleZoom(view);
        // Idling the main looper runs whatever the toggle posted there before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // At 1.5 the image is 600x450 over the 200x300 rect, so -390 stays within reach.
        assertPlacement(filter, -390, -250, 1.5f);

        filter.toggleZoom(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertPlacement(filter, -400, -250, 1);
    }

    @Test
    public void zoomAnimationFilterHoldsDragsAndPinchesToTheRect() throws IOException {
        ZoomAnimationFilter filter = zoomFilter();
        filter.setRect(new RectF(0, 0, 200, 300));

        // The 400x300 image may move 100 either way across the 200x300 rect, not at all down it.
        filter.transform(5000, -5000, 1, 1, 0, 0);
        // x clamps to -400 + 100 = -300, and the heights match, so y stays at -250.
        assertPlacement(filter, -300, -250, 1);

        filter.transform(-400, -250, 0.5f, 0.5f, 0, 0);
        // A pinch below the cover scale of 1 is held at 1 despite a zero floor.
        assertPlacement(filter, -400, -250, 1);
        // A caller's floor above the fit holds too.
        filter.transform(-400, -250, 1, 1, 1.2f, 0);
        assertEquals(1.2f, filter.scaleX, 1e-4);
    }

    static void assertPlacement(BaseFilter filter, float translateX, float translateY, float scale) {
        assertEquals(translateX, filter.translateX, 1e-3);
        assertEquals(translateY, filter.translateY, 1e-3);
        assertEquals(scale, filter.scaleX, 1e-4);
        assertEquals(scale, filter.scaleY, 1e-4);
    }
}
