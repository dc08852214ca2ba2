package com.velsavex.corephoto.gl.filter;

/**
 * Marks a filter that brings its own source image, such as a decoded photo, rather than drawing
 * the output of another filter.
 */
public interface SourceImageFilter {
}
