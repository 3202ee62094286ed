/*
 * Has no fields, so Gson writes it as an empty object {} under "vod".
 */
package com.belvodex.tvbox.module.live;

public class VodPlayInfo {
}
