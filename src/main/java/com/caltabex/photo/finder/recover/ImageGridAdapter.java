/*
 * Backs a grid of every image in one scanned folder, chosen by folderIndex into
 * ScanResults.folderNames. A frame marks the positions listed in
 * ImageView_Activity.selectedPositions. Each getView call decodes the image again at reduced size,
 * scaled against ImagesHeightAdjuster.adjustedWidth rather than the folder grid's thumbnail size.
 */
package com.caltabex.photo.finder.recover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caltabex.photo.finder.R;

import java.io.File;
import java.io.FileInputStream;

public class ImageGridAdapter extends BaseAdapter 
{
	/**
	 * Index into ScanResults.folderNames, fixed for the adapter's lifetime, so every position
	 * refers to that one folder's list.
	 */
	int folderIndex;
	Context context;
	
	ImageGridAdapter(Context context,int folderIndex)
	{
		this.context=context;
		this.folderIndex=folderIndex;
	}
	
	/**
	 * Same bounds-only read as the folder grid: the longer side divided by adjustedWidth with
	 * integer arithmetic, e.g. 3000x4000 over 300 gives 13. Any error gives 0, which the decoder
	 * treats as full size.
	 */
	public static int computeSampleSize(File imageFile)
	{
		try
		{
			FileInputStream in =new FileInputStream(imageFile);
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inJustDecodeBounds=true;
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (options.outHeight>=options.outWidth)
			{
				return (int)Math.floor(options.outHeight/ImagesHeightAdjuster.adjustedWidth);
			}
			else
			{
				return (int)Math.floor(options.outWidth/ImagesHeightAdjuster.adjustedWidth);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}
	
	public static Bitmap decodeThumbnail(File imageFile)
	{
		try
		{
			FileInputStream in =new FileInputStream(imageFile);
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inPreferredConfig=Bitmap.Config.RGB_565;
			options.inSampleSize=computeSampleSize(imageFile);
			Bitmap bitmap = BitmapFactory.decodeStream(in,null,options);
			in.close();
			return bitmap;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	@Override
	public int getCount() 
	{
		// Number of images in the chosen folder; positions 0 to count-1 are the ones getItem and
		// getView index with.
		return ScanResults.folderImages.get(ScanResults.folderNames.get(folderIndex)).size();
	}

	@Override
	public Object getItem(int position) 
	{
		return ScanResults.folderImages.get(ScanResults.folderNames.get(folderIndex)).get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView==null)
		{
			LayoutInflater inflater =(LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
			convertView =inflater.inflate (R.layout.recover_image_activity_grid_item, parent,false);
		}
		ImageView imageView =(ImageView)convertView.findViewById(R.id.imagepreview);
		ImageView imageViewSelectedDeselected=(ImageView)convertView.findViewById(R.id.imageViewframe);
		// The frame is set on both branches so a recycled cell drops a stale selection mark.
		if (ImageView_Activity.selectedPositions.contains(position))
		{
			imageViewSelectedDeselected.setImageResource(R.drawable.gridviewitemselected);
		}
		else
		{
			imageViewSelectedDeselected.setImageResource(R.drawable.gridviewitem);
		}
		// A null from a failed decode leaves the preview empty.
		imageView.setImageBitmap(decodeThumbnail(ScanResults.folderImages.get(ScanResults.folderNames.get(folderIndex)).get(position)));
		return convertView;
	}
}
