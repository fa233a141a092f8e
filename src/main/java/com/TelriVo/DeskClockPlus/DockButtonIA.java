/*
 * Feeds the tablet dock's gallery with image views built from the shared Options.TabletDockButtons
 * array, which must be filled before the gallery asks for any view.
 */
package com.TelriVo.DeskClockPlus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Gallery adapter of the tablet dock. It is endless: position p shows the image of
 * Options.TabletDockButtons[p % length], so the gallery can scroll either way from the middle.
 */
public class DockButtonIA extends BaseAdapter {

	private Context _Context;

	public DockButtonIA(Context c) {
		_Context = c;
	}

	public int getCount() {
		// Integer.MAX_VALUE makes the list practically unbounded; getView reduces each position by
		// the button count.
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new view each time, since the same holder may show at several positions at once.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// With 4 buttons, position 10 shows button 10 % 4 = 2. The array must hold at least one
		// button, because a modulo by zero length throws.
		DockButtonHolder Holder = Options.TabletDockButtons[position % Options.TabletDockButtons.length];
		// The square cell side comes from the dimension resource in pixels, truncated to int; the
		// image is centred unscaled inside it.
		int Size = (int) _Context.getResources().getDimension(R.dimen.DockButtonSize);
		ImageView Image = new ImageView(_Context);
		Image.setImageBitmap(Holder.Img);
		Image.setScaleType(ImageView.ScaleType.CENTER);
		Image.setLayoutParams(new Gallery.LayoutParams(Size, Size));
		return Image;
	}
}
