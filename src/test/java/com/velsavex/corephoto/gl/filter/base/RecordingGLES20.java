/*
 * Records what test draws pass to GL in static fields so assertions can read them after the draw.
 * Uniform and attribute location lookups hand out indices into one shared name list. Later
 * glUniform and glVertexAttribPointer calls, which get only that index, file their values under
 * the name. clear() resets the recordings but keeps the name list, so a name keeps its location
 * across tests. framePoint reads the recorded mvpMatrix back to place a quad point in the frame.
 */
package com.velsavex.corephoto.gl.filter.base;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Test shadow of GLES20 on top of Robolectric's: records what a draw hands to GL (shader
 * sources, enabled capabilities, the bound texture, uniforms and attributes by name), which
 * Robolectric's GL otherwise drops.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
    static final List<String> shaderSources = new ArrayList<>();
    /**
     * glDisable removes what glEnable added, so this holds the capabilities enabled at the moment
     * of reading; repeated enables collapse into one entry.
     */
    static final Set<Integer> enabled = new HashSet<>();
    static final Map<String, float[]> uniforms = new HashMap<>();
    static final Map<String, FloatBuffer> attributes = new HashMap<>();
    /**
     * Only the last texture bound is kept, whatever its target.
     */
    static int boundTexture;
    static Bitmap uploaded;
    /**
     * A name's index here is the location handed to GL, and names are never removed, so every
     * location maps back to its name.
     */
    private static final List<String> locations = new ArrayList<>();

    static void clear() {
        shaderSources.clear();
        enabled.clear();
        uniforms.clear();
        attributes.clear();
        boundTexture = 0;
        uploaded = null;
    }

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        shaderSources.add(source);
    }

    @Implementation
    protected static void glEnable(int cap) {
        enabled.add(cap);
    }

    @Implementation
    protected static void glDisable(int cap) {
        enabled.remove(cap);
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        boundTexture = texture;
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        return location(name);
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        return location(name);
    }

    @Implementation
    protected static void glUniform1i(int location, int x) {
        // Integers are stored as floats so all uniform kinds share one map; a later call for the
        // same name replaces the earlier value.
        uniforms.put(locations.get(location), new float[] {x});
    }

    @Implementation
    protected static void glUniform1f(int location, float x) {
        uniforms.put(locations.get(location), new float[] {x});
    }

    @Implementation
    protected static void glUniform3f(int location, float x, float y, float z) {
        uniforms.put(locations.get(location), new float[] {x, y, z});
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        float[] matrix = new float[16];
        // Copies 16 floats from offset into a new array, so later writes to the caller's array
        // leave the record unchanged; count and transpose are ignored.
        System.arraycopy(value, offset, matrix, 0, 16);
        uniforms.put(locations.get(location), matrix);
    }

    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer values) {
        // Stores the buffer object itself, so its contents are read at assertion time, not at this
        // call.
        attributes.put(locations.get(index), (FloatBuffer) values);
    }

    /**
     * Where the last drawn quad's point (x, y) lands in the frame, in frame units from the top-left.
     */
    static float[] framePoint(float x, float y, int frameWidth, int frameHeight) {
        float[] clip = new float[4];
        // No divide by w follows, so this holds for matrices whose w stays 1. With an identity
        // matrix, (0, 0) becomes clip (0, 0) and frame (w/2, h/2).
        Matrix.multiplyMV(clip, 0, uniforms.get("mvpMatrix"), 0, new float[] {x, y, 0, 1}, 0);
        // Clip y grows upward and frame y downward, hence the flip: clip (-1, 1) maps to (0, 0),
        // the top-left.
        return new float[] {(clip[0] + 1) / 2 * frameWidth, (1 - clip[1]) / 2 * frameHeight};
    }

    /**
     * The first new name gets 0, the next 1, and so on; asking again returns the same index
     * whatever the program.
     */
    private static int location(String name) {
        if (!locations.contains(name)) {
            locations.add(name);
        }
        return locations.indexOf(name);
    }

    /**
     * Keeps a copy of the last bitmap uploaded to a texture.
     */
    @Implements(GLUtils.class)
    public static class RecordingGLUtils {
        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            // Keeps an immutable copy rather than the caller's bitmap.
            uploaded = bitmap.copy(bitmap.getConfig(), false);
        }
    }
}
