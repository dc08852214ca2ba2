/*
 * Matches the stencil value against the blue channel instead of alpha, and outputs white with the
 * matched value as alpha rather than opaque white; binding and upload come from StencilMaskFilter.
 */
package com.velsavex.corephoto.filter.texture;

import com.velsavex.corephoto.filter.overlay.StencilMaskFilter;

public class AlphaStencilFilter extends StencilMaskFilter {
    public static String fragmentShader = "precision mediump float;\n varying vec2 textureCoordinate;\n uniform sampler2D inputImageTexture;\n uniform float iValue;\nvoid main() { \n float stencilAlpha =  texture2D(inputImageTexture,textureCoordinate).b;\n if(abs(iValue-stencilAlpha)<0.00195){gl_FragColor= vec4(1.0, 1.0, 1.0, stencilAlpha);}else{discard;} \n}\n";

    @Override
    protected String getFragmentShader() {
        return fragmentShader;
    }

}
