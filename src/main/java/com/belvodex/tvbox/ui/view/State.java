/*
 * Three constants, FIRST, MIDDLE and LAST, with no fields or methods.
 */
package com.belvodex.tvbox.ui.view;

public enum State {
	FIRST,
	MIDDLE,
	LAST;
}
