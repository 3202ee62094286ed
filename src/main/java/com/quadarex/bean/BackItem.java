/*
 * A plain holder; every field stays null until something sets it.
 */
package com.quadarex.bean;

/**
 * One replay programme; the times are yyyyMMddHHmm... strings.
 */
public class BackItem {
	public String title;
	public String startTime;
	public String endTime;
}
