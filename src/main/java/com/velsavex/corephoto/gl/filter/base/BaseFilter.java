package com.velsavex.corephoto.gl.filter.base;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A textured quad placed in the frame and drawn with a fragment shader. Call draw() once a frame
 * on the GL thread after setFrameSize().
 *
 * Placement is in frame units: translateX/translateY from the frame's centre with y pointing down,
 * scaleX/scaleY times the image size, and rotation in radians.
 */
public class BaseFilter {
    private static final String VERTEX_SHADER = "attribute vec4 position;\n attribute vec2 inputTextureCoordinate;\n uniform mat4 mvpMatrix;\n varying vec2 textureCoordinate;\n void main() { \n  gl_Position = mvpMatrix * position;\n  textureCoordinate = inputTextureCoordinate;\n}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n varying vec2 textureCoordinate;\n uniform sampler2D inputImageTexture;\n void main() { \n  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n";
    // The quad as a triangle strip: top-left, top-right, bottom-left, bottom-right (y down).
    private static final FloatBuffer VERTICES = floatBuffer(-1, -1, 1, -1, -1, 1, 1, 1);
    // A texture as GL stores it, first row at the bottom, such as a render texture.
    private static final FloatBuffer TEXTURE_COORDINATES = floatBuffer(0, 1, 1, 1, 0, 0, 1, 0);
    // Flipped vertically: a bitmap's first row, uploaded at t = 0, shows at the top.
    private static final FloatBuffer TEXTURE_COORDINATES_FLIPPED = floatBuffer(0, 0, 1, 0, 0, 1, 1, 1);

    private final String imagePath;
    private final float[] mvpMatrix = new float[16];
    private final float[] projection = new float[16];
    private final float[] model = new float[16];
    private int frameWidth;
    private int frameHeight;
    private float imageWidth;
    private float imageHeight;
    private int textureWidth;
    private int textureHeight;

    protected int programId;
    protected int textureId;
    protected int textureUnit;
    protected boolean texturesPending = true;
    protected boolean flipEnabled = true;
    protected boolean autoScaleEnabled = true;
    protected boolean blendEnabled = true;
    // True until something places the filter; while it is, the ratio pass fits the image.
    protected boolean centered = true;
    protected float translateX;
    protected float translateY;
    protected float scaleX = 1;
    protected float scaleY = 1;
    protected float rotation;
    // Image width and height over the frame width: the quad's half size at scale 1.
    protected float widthRatio;
    protected float heightRatio;

    public BaseFilter(String imagePath, int resourceDrawable) {
        this.imagePath = imagePath;
    }

    public BaseFilter(String imagePath, int resourceDrawable, int position, int type) {
        this(imagePath, resourceDrawable);
    }

    public void draw() {
        if (programId == 0) {
            programId = createProgram(VERTEX_SHADER, getFragmentShader());
        }
        if (texturesPending) {
            prepareTexture(frameWidth, frameHeight);
            texturesPending = false;
        }
        computeOriginalRatio();
        updateMatrix();

        GLES20.glUseProgram(programId);
        if (blendEnabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        setAttribute("position", VERTICES);
        setAttribute("inputTextureCoordinate", flipEnabled ? TEXTURE_COORDINATES_FLIPPED : TEXTURE_COORDINATES);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programId, "mvpMatrix"), 1, false, mvpMatrix, 0);
        uploadUniforms();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Loads the filter's textures; draw() calls it once with the frame size while texturesPending
     * is set.
     */
    public void prepareTexture(int width, int height) {
    }

    /**
     * Sets the width ratio and the height ratio and, while autoScaleEnabled and centered, fits the
     * image inside the frame at its centre.
     */
    protected void computeOriginalRatio() {
        widthRatio = imageWidth / frameWidth;
        heightRatio = imageHeight / frameWidth;
        if (autoScaleEnabled && centered) {
            scaleX = scaleY = Math.min(frameWidth / imageWidth, frameHeight / imageHeight);
            translateX = 0;
            translateY = 0;
        }
    }

    /**
     * Builds the quad's matrix from the placement, in an orthographic frame of -1..1 across and
     * -frameHeight/frameWidth..frameHeight/frameWidth down.
     */
    protected void updateMatrix() {
        float aspect = (float) frameHeight / frameWidth;
        Matrix.orthoM(projection, 0, -1, 1, aspect, -aspect, -1, 1);
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, translateX * 2 / frameWidth, translateY * 2 / frameWidth, 0);
        Matrix.rotateM(model, 0, (float) Math.toDegrees(rotation), 0, 0, 1);
        Matrix.scaleM(model, 0, widthRatio * scaleX, heightRatio * scaleY, 1);
        Matrix.multiplyMM(mvpMatrix, 0, projection, 0, model, 0);
    }

    /**
     * Binds textureId on textureUnit for the sampler inputImageTexture.
     */
    protected void uploadUniforms() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "inputImageTexture"), textureUnit);
    }

    protected String getFragmentShader() {
        return FRAGMENT_SHADER;
    }

    /**
     * Draws the given texture, of the given size, instead of the filter's own.
     */
    public void setInputTexture(int textureId, int width, int height) {
        this.textureId = textureId;
        setImageWidth(width);
        setImageHeight(height);
        setTextureWidth(width);
        setTextureHeight(height);
    }

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void setTranslation(float x, float y) {
        setTranslateX(x);
        setTranslateY(y);
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
        centered = false;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
        centered = false;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public float getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(float imageWidth) {
        this.imageWidth = imageWidth;
    }

    public float getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(float imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setTextureWidth(int textureWidth) {
        this.textureWidth = textureWidth;
    }

    public void setTextureHeight(int textureHeight) {
        this.textureHeight = textureHeight;
    }

    private void setAttribute(String name, FloatBuffer values) {
        int location = GLES20.glGetAttribLocation(programId, name);
        GLES20.glEnableVertexAttribArray(location);
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, values);
    }

    private static int createProgram(String vertexShader, String fragmentShader) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexShader));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floatBuffer(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
