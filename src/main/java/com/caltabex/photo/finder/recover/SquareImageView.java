/*
 * Lets the superclass measure the width, then forces the height to match, and reports the width
 * through keepWidth, which a subclass overrides to store it elsewhere.
 */
package com.caltabex.photo.finder.recover;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as tall as it is wide. The folder cell keeps its width in squareSize, from which
 * FolderGridAdapter sizes the thumbnails.
 */
public class SquareImageView extends ImageView
{
	public static int squareSize;

	public SquareImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// Only the height is changed. The width comes from super.onMeasure, so that call has to
		// come first.
		setMeasuredDimension(width, width);
		keepWidth(width);
	}

	protected void keepWidth(int width)
	{
		// Static and overwritten on every measure pass, so it holds the last folder cell's width,
		// and 0 before any layout.
		squareSize = width;
	}
}
