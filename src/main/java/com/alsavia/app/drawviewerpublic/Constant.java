package com.alsavia.app.drawviewerpublic;

import java.util.ArrayList;
import java.util.Date;

public class Constant {
	
	public enum Operation {
		New, RedrawWithAnswer, RedrawWithShake
	}
	
	/* Screen size in pixels, set in DrawViewer.onCreate */
	static int SCREEN_WIDTH;
	static int SCREEN_HEIGHT;
	
	/* The six cell colours, from R.color.Color1..Color6 */
	static int[] colors;
	
	/* What the next draw of a MyView does */
	static Operation currentOperation = Operation.New;
	
	/* The colours of the latest New round, read back by the redraws */
	static ArrayList<SixColor> currentColorStatus = new ArrayList<SixColor>();
	
	/* When the round began */
	static Date startTime = new Date();
	
	/* Cube unit widths in pixels: smaller is harder */
	static final int Normal = 40;
	static final int Hard = 20;
	static final int Expert = 10;
	
	static final String[] LuckChrs = {"福", "禄", "寿", "喜", "吉"};
	
	/**
	 * A random lucky character, written over an empty cube.
	 */
	static String getRandomLuckChr() {
		return LuckChrs[(int)(Math.random() * LuckChrs.length)];
	}
}
