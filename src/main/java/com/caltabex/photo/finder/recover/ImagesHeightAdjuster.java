/*
 * Keeps the square shape from SquareImageView and only sends the measured width to its own static
 * field, so image cells don't overwrite squareSize.
 */
package com.caltabex.photo.finder.recover;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The image cell of a folder's grid, as tall as it is wide. Its width is kept in adjustedWidth,
 * from which ImageGridAdapter samples the thumbnails.
 */
public class ImagesHeightAdjuster extends SquareImageView
{
	public static int adjustedWidth;

	public ImagesHeightAdjuster(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void keepWidth(int width)
	{
		// Static and overwritten on every measure pass, so it holds the width of the image cell
		// measured last, and 0 before any layout.
		adjustedWidth = width;
	}
}
