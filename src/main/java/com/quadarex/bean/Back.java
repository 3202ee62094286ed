/*
 * Both lists start empty rather than null, so code can add to them or walk them without a null
 * check.
 */
package com.quadarex.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Replay data of one channel: the day labels and, per day, its programmes.
 */
public class Back {
	public List<String> timeList = new ArrayList<String>();
	public List<ArrayList<BackItem>> backList = new ArrayList<ArrayList<BackItem>>();
}
