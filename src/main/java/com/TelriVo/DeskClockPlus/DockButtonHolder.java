/*
 * Wraps a dock bitmap in a new ImageView that is DockButtonSize on both sides and shows the image
 * centred and unscaled on a transparent background. It keeps the bitmap and the dock slot index
 * next to the view.
 */
package com.TelriVo.DeskClockPlus;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

public class DockButtonHolder
{

	public ImageView Image;

	public Bitmap Img;

	public int DockButtonIndex;

	public DockButtonHolder(Context c, Bitmap bmp, int index)
	{
		Image = new ImageView(c);
		Image.setBackgroundColor(c.getResources().getColor(R.color.cTransparent));
		Image.setImageBitmap(bmp);
		Image.setScaleType(ImageView.ScaleType.CENTER);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int)c.getResources().getDimension(R.dimen.DockButtonSize), (int)c.getResources().getDimension(R.dimen.DockButtonSize));
		Image.setLayoutParams(lp);
		Img = bmp;
		DockButtonIndex = index;
	}
}
