package com.belvodex.tvbox.model;

/**
 * 存放图片的类型
 */
public enum ImageType {
	/**
	 * Kinds of stored images. The declared order fixes each constant's ordinal().
	 */
	SPLASH_IMAGE, SMALL_IMAGE, LARGE_IMAGE, CHANNEL_IMAGE
}
