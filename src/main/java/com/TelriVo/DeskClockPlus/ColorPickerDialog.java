/*
 * Builds a colour chooser dialog in code: a swatch strip on top, then three 0 to 255 sliders for
 * red, green and blue, then an OK button. Each slider move repaints the swatch from all three
 * slider values. OK passes that same composed colour to the listener and then closes. Once the
 * dialog is shown, the sliders hold the current choice, not _Color.
 */
package com.TelriVo.DeskClockPlus;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks any opaque colour with a red, a green and a blue slider over a swatch of the colour; OK
 * hands it to the listener.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private OnColorChangedListener _Listener;
	private int _Color;
	private View _Swatch;
	/**
	 * Index 0 is red, 1 green and 2 blue; the start values and GetColor both rely on this order.
	 */
	private SeekBar[] _Channels = new SeekBar[3];

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		_Listener = listener;
		_Color = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.sChooseColor);
		LinearLayout Layout = new LinearLayout(getContext());
		Layout.setOrientation(LinearLayout.VERTICAL);
		_Swatch = new View(getContext());
		// The swatch height of 96 is a raw pixel count, not scaled for screen density.
		Layout.addView(_Swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 96));
		// Alpha in initialColor is dropped, since GetColor rebuilds with Color.rgb. For example,
		// 0x80FF8000 starts the sliders at 255, 128 and 0.
		int[] Start = { Color.red(_Color), Color.green(_Color), Color.blue(_Color) };
		for (int i = 0; i < 3; i++) {
			_Channels[i] = new SeekBar(getContext());
			_Channels[i].setMax(255);
			// Progress is set before the listener is attached, so no callback fires while the
			// later sliders in _Channels are still null.
			_Channels[i].setProgress(Start[i]);
			_Channels[i].setOnSeekBarChangeListener(ChannelListener);
			Layout.addView(_Channels[i]);
		}
		Button OK = new Button(getContext());
		OK.setText(R.string.sOK);
		OK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_Listener.colorChanged(GetColor());
				dismiss();
			}
		});
		Layout.addView(OK);
		setContentView(Layout);
		// No slider callback has run yet, so without this the swatch would stay blank until the
		// first move.
		_Swatch.setBackgroundColor(GetColor());
	}

	private int GetColor() {
		// Always opaque. For example, sliders at 255, 128 and 0 give 0xFFFF8000.
		return Color.rgb(_Channels[0].getProgress(), _Channels[1].getProgress(), _Channels[2].getProgress());
	}

	SeekBar.OnSeekBarChangeListener ChannelListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			_Swatch.setBackgroundColor(GetColor());
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
}
