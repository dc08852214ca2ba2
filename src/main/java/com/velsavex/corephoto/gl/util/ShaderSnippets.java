package com.velsavex.corephoto.gl.util;

/**
 * GLSL pieces for fragment shaders that show an overlay in a style. A shader puts declarations and
 * functions before its main(), assigns the sampled colour to texel, then puts adjustments, which
 * change texel by the uniform style: -1 keeps the image's own colours, any other style makes them
 * grey.
 */
public class ShaderSnippets {
    public static final String declarations = " vec3 texel;\n uniform float alpha;\n uniform int style;\n";
    public static final String functions = " float luminance(vec3 c) {\n  return dot(c, vec3(0.299, 0.587, 0.114));\n}\n";
    public static final String adjustments = "  if (style != -1) { texel = vec3(luminance(texel)); }\n";
}
