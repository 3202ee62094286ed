/*
 * Declares an empty class that has no fields or methods.
 */
package com.belvodex.tvbox.module.videolist.info;

public class VideoListTabInfo {
}
