/*
 * Parsed for the UPGRADE tag; data is null when the reply has no such object.
 */
package com.belvodex.tvbox.model;

/**
 * Answer of the upgrade request.
 */
public class UpGrade {
	private UpGradeData data;

	public UpGradeData getData() {
		return data;
	}
}
