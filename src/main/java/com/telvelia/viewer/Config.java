/*
 * Application-wide constants and flags read directly as static fields; pageCount × 4 gives the 16
 * cells of the layout.
 */
package com.telvelia.viewer;

public class Config {
	// pages of four cells each
	public static final int pageCount = 4;
	// the trial build: streams end after timeOutInterval; a standard build reconnects instead
	public static boolean useTimer = true;
	/**
	 * 360 000 ms is six minutes; reconnectInterval is ten seconds.
	 */
	public static final long timeOutInterval = 360 * 1000L;
	public static final long reconnectInterval = 10 * 1000L;
	public static boolean isTimeOut = false;
}
