package com.dalrozo.vj.outside.android.xutils.image;

/**
 * Options of an image load. The SDK passes none.
 */
public class ImageOptions {
}
