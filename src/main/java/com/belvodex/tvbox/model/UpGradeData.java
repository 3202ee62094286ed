/*
 * Serializable so that CheckService can pass it to UpdateActivity as an Intent extra. ver is text,
 * which CheckService parses as an int, treating a non-number as not newer. The switch fields are 0
 * when the reply omits them.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;

/**
 * The offered version (ver, a version code), its APK url and change log, whether it is forced
 * ("1"), and the switches the server hands out with it.
 */
public class UpGradeData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String ver;
	private String url;
	private String log;
	private String force;
	private int voiceSwitch;
	private int ymSwitch;
	private String cpuConf;

	public String getVer() {
		return ver;
	}

	public String getUrl() {
		return url;
	}

	public String getLog() {
		return log;
	}

	public String getForce() {
		return force;
	}

	public int getVoiceSwitch() {
		return voiceSwitch;
	}

	public int getYmSwitch() {
		return ymSwitch;
	}

	public String getCpuConf() {
		return cpuConf;
	}
}
