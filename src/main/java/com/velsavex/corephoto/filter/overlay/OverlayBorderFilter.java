/*
 * Places an image overlay in one cell of a grid layout and draws it with a solid colored frame.
 * The fragment shader samples the texture with optional mirroring and runs the shared adjustment
 * snippets. It then paints texels near the edge in the border color. computeOriginalRatio sizes
 * the overlay once per reset from the layout's scale factor, picks a random tilt and position, and
 * snaps the position to the layout cell. It recomputes the border thickness from the current scale
 * on every call. setLayout and setPosition must be called before that first computation to affect
 * it, and setPositionCalculated(false) makes the next call place the overlay again.
 */
package com.velsavex.corephoto.filter.overlay;

import android.content.Context;
import android.opengl.GLES20;

import com.velsavex.corephoto.gl.util.ShaderSnippets;
import com.velsavex.corephoto.util.LogUtils;

public class OverlayBorderFilter extends OverlayFilter {
	/**
	 * A flipH of 1 keeps s and 0 mirrors it, while a flipV of 1 mirrors t. A fragment belongs to
	 * the border when its distance from the texture center on either axis exceeds 0.5 minus w or
	 * h, so w and h are border thicknesses in texture units. Border fragments are opaque; all
	 * others keep the adjusted texel and alpha.
	 */
	private static String fragmentShader = "precision mediump float;\n varying vec2 textureCoordinate;\n uniform sampler2D inputImageTexture;\n uniform float flipH;\n uniform float flipV;\n uniform float w;\n uniform float h;\n uniform vec3 color;\n"
			+ ShaderSnippets.declarations
			+ ShaderSnippets.functions
			+ "void main() { \n float xx=mix(1.0 - textureCoordinate.s, textureCoordinate.s, flipH);\n float yy=mix(textureCoordinate.t, 1.0-textureCoordinate.t, flipV);\n  texel = texture2D(inputImageTexture, vec2(xx, yy)).rgb;\n"
			+ ShaderSnippets.adjustments
			+ "  float ds=abs(textureCoordinate.s-0.5);\n  float dt=abs(textureCoordinate.t-0.5);\n  if(ds>(0.5-w) || dt>(0.5-h)){gl_FragColor=vec4(color, 1.0); }else{gl_FragColor= vec4(texel, alpha);}\n}\n";
	protected float red;
	protected float green;
	protected float blue;
	/**
	 * Index of the cell within the current layout, used only by the place methods.
	 */
	private int position;
	/**
	 * True once scale and placement are done, so later computeOriginalRatio calls keep a moved or
	 * resized overlay.
	 */
	private boolean positionCalculated = false;
	/**
	 * When true, the random tilt and cell placement are skipped but the scale is still fitted.
	 */
	private boolean keepPosition = false;
	private int layout;
	/**
	 * Uploaded as the w and h shader uniforms, recomputed from the scale on each
	 * computeOriginalRatio call.
	 */
	private float borderWidth;
	private float borderHeight;

	public OverlayBorderFilter(Context context, String key,
			int resourceDrawable) {
		super(context, key, resourceDrawable, 2);
		setColor(0xFAAC58);
		setStyle(-1);
	}

	// Moves the overlay to the cell of the current layout given by its position
	private void applyLayout() {
		// Layout numbers outside 1 to 10 fall back to the ten-cell grid. A position that a layout
		// does not list leaves translateX and translateY unchanged, which in computeOriginalRatio
		// means the random values stay.
		switch (layout) {
		case 1:
			translateY = 0;
			translateX = 0;
			break;
		case 2:
			placeTwo();
			break;
		case 3:
			placeThree();
			break;
		case 4:
			placeFour();
			break;
		case 5:
			placeFive();
			break;
		case 6:
			placeSix();
			break;
		case 7:
			placeSeven();
			break;
		case 8:
			placeEight();
			break;
		case 9:
			placeNine();
			break;
		case 10:
			placeTen();
			break;
		default:
			placeTen();
		}

	}

	/**
	 * Values are normalized so -1 and 1 are the frame edges and each value is a cell center; the
	 * two cells here are diagonal quarter centers.
	 */
	private void placeTwo() {
		switch (position) {
		case 0:
			translateX = -0.5f;
			translateY = -0.5f;
			break;
		case 1:
			translateX = 0.5f;
			translateY = 0.5f;
			break;

		default:
			break;

		}

	}

	private void placeThree() {
		switch (position) {
		case 0:
			translateX = 0;
			translateY = -0.5f;
			break;
		case 1:
			translateX = -0.5f;
			translateY = 0.5f;
			break;
		case 2:
			translateX = 0.5f;
			translateY = 0.5f;
			break;
		default:
			break;

		}
	}

	private void placeFour() {
		switch (position) {
		case 0:
			translateX = -0.5f;
			translateY = -0.5f;
			break;
		case 1:
			translateX = -0.5f;
			translateY = 0.5f;
			break;
		case 2:
			translateX = 0.5f;
			translateY = -0.5f;
			break;
		case 3:
			translateX = 0.5f;
			translateY = 0.5f;
			break;
		default:
			break;

		}
	}

	/**
	 * Positions 0 to 3 reuse the four quarter centers and position 4 is the frame center.
	 */
	private void placeFive() {
		switch (position) {
		case 4:
			translateY = 0;
			translateX = 0;
			break;
		default:
			placeFour();
		}
	}

	/**
	 * Two columns of three rows; splitting -1..1 into three equal rows gives centers -0.666, 0 and
	 * 0.666.
	 */
	private void placeSix() {
		switch (position) {
		case 0:
			translateX = -0.5f;
			translateY = -0.666f;
			break;
		case 1:
			translateX = -0.5f;
			translateY = 0.0f;
			break;
		case 2:
			translateX = -0.5f;
			translateY = 0.666f;
			break;
		case 3:
			translateX = 0.5f;
			translateY = -0.666f;
			break;
		case 4:
			translateX = 0.5f;
			translateY = 0.0f;
			break;
		case 5:
			translateX = 0.5f;
			translateY = 0.666f;
			break;
		default:
			break;

		}

	}

	/**
	 * The six cells of placeSix plus the frame center at position 6, which overlaps the middle
	 * row.
	 */
	private void placeSeven() {
		switch (position) {
		case 6:
			translateY = 0;
			translateX = 0;
			break;
		default:
			placeSix();
		}
	}

	/**
	 * Two columns of four rows, with row centers at -0.75, -0.25, 0.25 and 0.75.
	 */
	private void placeEight() {
		switch (position) {
		case 0:
			translateX = -0.5f;
			translateY = -0.75f;
			break;
		case 1:
			translateX = -0.5f;
			translateY = -0.25f;
			break;

		case 2:
			translateX = -0.5f;
			translateY = 0.25f;
			break;
		case 3:
			translateX = -0.5f;
			translateY = 0.75f;
			break;
		case 4:
			translateX = 0.5f;
			translateY = -0.75f;
			break;
		case 5:
			translateX = 0.5f;
			translateY = -0.25f;
			break;
		case 6:
			translateX = 0.5f;
			translateY = 0.25f;
			break;
		case 7:
			translateX = 0.5f;
			translateY = 0.75f;
			break;
		default:
			break;

		}

	}

	/**
	 * Three by three grid in which the column follows position / 3 and the row follows position %
	 * 3.
	 */
	private void placeNine() {

		switch (position) {
		case 0:
			translateX = -0.666f;
			translateY = -0.666f;
			break;
		case 1:
			translateX = -0.666f;
			translateY = 0f;
			break;
		case 2:
			translateX = -0.666f;
			translateY = 0.666f;
			break;
		case 3:
			translateX = 0.0f;
			translateY = -0.666f;
			break;
		case 4:
			translateX = 0.0f;
			translateY = 0f;
			break;
		case 5:
			translateX = 0.0f;
			translateY = 0.666f;
			break;
		case 6:
			translateX = 0.666f;
			translateY = -0.666f;
			break;
		case 7:
			translateX = 0.666f;
			translateY = 0f;
			break;
		case 8:
			translateX = 0.666f;
			translateY = 0.666f;
			break;
		default:
			break;

		}

	}

	/**
	 * Two columns of five rows, with row centers spaced 0.4 apart.
	 */
	private void placeTen() {
		switch (position) {
		case 0:
			translateX = -0.5f;
			translateY = -0.8f;
			break;
		case 1:
			translateX = -0.5f;
			translateY = -0.4f;
			break;
		case 2:
			translateX = -0.5f;
			translateY = 0f;
			break;
		case 3:
			translateX = -0.5f;
			translateY = 0.4f;
			break;
		case 4:
			translateX = -0.5f;
			translateY = 0.8f;
			break;
		case 5:
			translateX = 0.5f;
			translateY = -0.8f;
			break;
		case 6:
			translateX = 0.5f;
			translateY = -0.4f;
			break;
		case 7:
			translateX = 0.5f;
			translateY = 0f;
			break;
		case 8:
			translateX = 0.5f;
			translateY = 0.4f;
			break;

		case 9:
			translateX = 0.5f;
			translateY = 0.8f;
			break;
		default:
			break;

		}

	}

	/**
	 * Layouts with more cells get larger factors, so the overlay shrinks further; layouts 3 and 4
	 * keep the initial 2 and any unlisted layout gets 3.
	 */
	private float getScaleFactor() {
		float scaleFactor = 2;
		switch (layout) {
		case 1:
			scaleFactor = 1;
			break;
		case 2:
			scaleFactor = 1.8f;
			break;
		case 3:
			break;
		case 4:
			break;
		case 5:
			scaleFactor = 2.2f;
			break;
		case 6:
			scaleFactor = 2.2f;
			break;
		case 7:
			scaleFactor = 2.4f;
			break;
		case 8:
			scaleFactor = 2.4f;
			break;
		case 9:
			scaleFactor = 2.8f;
			break;
		case 10:
			scaleFactor = 3;
			break;
		default:
			scaleFactor = 3;
		}
		return scaleFactor;
	}

	@Override
	protected void uploadUniforms() {
		// Base uniforms are set first, then the color and thickness that this shader adds; each
		// location is looked up on every upload.
		super.uploadUniforms();
		GLES20.glUniform3f(GLES20.glGetUniformLocation(programId, "color"), red,
				green, blue);

		GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "w"), borderWidth);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "h"), borderHeight);

	}

	/**
	 * Splits 0xRRGGBB into channels and divides each by 256, so 0x0080FF gives red 0, green 0.5
	 * and blue 255/256 ≈ 0.996. Bits above the low 24 are ignored.
	 */
	public void setColor(int c) {
		blue = c & 0xff;
		green = (c >> 8) & 0xff;

		red = (c >> 16) & 0xff;
		red = red / 256f;
		green = green / 256f;
		blue = blue / 256f;

	}

	@Override
	protected String getFragmentShader() {
		return fragmentShader;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setPositionCalculated(boolean positionCalculated) {
		this.positionCalculated = positionCalculated;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public void setKeepPosition(boolean keepPosition) {
		this.keepPosition = keepPosition;
	}

	public int getPosition() {
		return position;
	}

	@Override
	protected void computeOriginalRatio() {
		float imgWidth = getImageWidth();
		float imgHeight = getImageHeight();
		if (!positionCalculated) {
			centered = false;
			float frameWidth = getFrameWidth();
			float frameHeight = getFrameHeight();

			widthRatio = imgWidth / frameWidth;
			heightRatio = imgHeight / frameWidth;

			float scaleFactor = getScaleFactor();

			// The longer side is shrunk to the frame size divided by the factor, and smaller
			// images keep the current scale. For example, a frame width of 1080 in layout 4 gives
			// 540, so an 800 by 600 image gets scale 540 / 800 = 0.675.
			if (imgWidth > imgHeight) {
				if (imgWidth > frameWidth / scaleFactor) {
					scaleY = scaleX = (frameWidth / scaleFactor) / imgWidth;
				}
			} else {
				if (imgHeight > frameHeight / scaleFactor) {
					scaleY = scaleX = (frameHeight / scaleFactor) / imgHeight;
				}
			}

			if (!keepPosition) {

				// Random tilt in -0.125..0.125 and a random position within 0.8 of the center on
				// each axis; the position is kept when the layout has no cell for this index.
				rotation = (float) (Math.random() * 0.25 - 0.125);

				translateX = (float) (Math.random() * 1.6 - 0.8);
				translateY = (float) (Math.random() * 1.6 - 0.8);

				applyLayout();
				// layout positions are normalized, scale them to the frame
				translateX = (frameWidth / 2) * translateX;
				translateY = (frameHeight / 2) * translateY;

				keepPosition = false;
			}
			positionCalculated = true;
		}

		LogUtils.d("OpenGLOverlay",
				"computeOriginalRatio() isPosCalculated:" + positionCalculated
						+ " isKeepPosition:" + keepPosition + " scaleX:"
						+ this.scaleX + " scaleY:" + scaleY);

		// Gives a border of five frame units at the drawn size: an image 500 wide at scale 0.4 is
		// drawn 200 wide, so w = 5 / 200 = 0.025.
		borderWidth = 5 / (imgWidth * this.scaleX);
		borderHeight = 5 / (imgHeight * scaleY);

	}

}
