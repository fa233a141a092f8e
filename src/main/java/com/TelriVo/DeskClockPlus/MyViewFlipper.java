/*
 * Adds no behaviour to ViewFlipper; it has only the constructor that layout inflation calls with
 * XML attributes.
 */
package com.TelriVo.DeskClockPlus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The ViewFlipper the layouts name for the clock panes, the dock panes and the heartbeat colon.
 */
public class MyViewFlipper extends ViewFlipper {

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
