/*
 * Backs a grid with one cell per scanned folder. Each cell shows the folder's first two images as
 * thumbnails, or a placeholder when the folder has fewer. Rows come from the shared ScanResults
 * tables: the position picks a name from folderNames, and that name is looked up in folderImages.
 * getView sets the static thumbnailSize before it decodes anything, and computeSampleSize divides
 * by that value, so thumbnails are decoded only after it is set.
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
import android.widget.TextView;

import com.caltabex.photo.finder.R;

import java.io.File;
import java.io.FileInputStream;

public class FolderGridAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Edge length in pixels for both thumbnails; shared by every instance and recomputed on each
	 * getView call.
	 */
	static int thumbnailSize;

	public FolderGridAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Reads only the image bounds, then divides the longer side by thumbnailSize with integer
	 * division, e.g. 4000x3000 with size 215 gives 18. Returns 0 when the file cannot be read, or
	 * when thumbnailSize is 0 because the division throws and is caught.
	 */
	public static int computeSampleSize(File file) {
		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(fileInputStream, null, options);
			fileInputStream.close();
			if (options.outHeight >= options.outWidth) {
				return (int) Math.floor(options.outHeight
						/ thumbnailSize);
			}
			return (int) Math.floor(options.outWidth
					/ thumbnailSize);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static Bitmap decodeThumbnail(File file) {
		try {

			FileInputStream fileInputStream = new FileInputStream(file);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses half the memory per pixel of ARGB_8888 and has no transparency.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// BitmapFactory treats 0 or 1 as full size and rounds other values down to a power of
			// two, so 18 decodes at 1/16 scale.
			options.inSampleSize = computeSampleSize(file);
			Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream, null,
					options);
			fileInputStream.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			// A null result makes setImageBitmap clear the view instead of showing the
			// placeholder.
			return null;
		}
	}

	public int getCount() {
		// Equals folderNames.size() because collectImages adds a name and its map entry together.
		return ScanResults.folderImages.size();
	}

	public Object getItem(int position) {
		return ScanResults.folderImages.get(ScanResults.folderNames.get(position));
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.recover_item_maingridview, parent, false);
		}
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.grid_item_image1);
		ImageView imageView2 = (ImageView) convertView
				.findViewById(R.id.grid_item_image2);
		((TextView) convertView.findViewById(R.id.folder))
				.setText(" Folder  " + position);
		// Half the square size minus a 25 px margin, e.g. squareSize 480 gives 215.
		thumbnailSize = (SquareImageView.squareSize / 2) - 25;
		imageView.getLayoutParams().height = thumbnailSize;
		imageView2.getLayoutParams().height = thumbnailSize;
		imageView.getLayoutParams().width = thumbnailSize;
		imageView2.getLayoutParams().width = thumbnailSize;
		int size = ScanResults.folderImages
				.get(ScanResults.folderNames.get(position)).size();
		// Both branches set an image so a recycled cell never keeps a thumbnail from another
		// folder.
		if (size >= 1) {
			imageView.setImageBitmap(decodeThumbnail(ScanResults.folderImages
					.get(ScanResults.folderNames.get(position)).get(0)));
		} else {
			imageView.setImageResource(R.drawable.no_image);
		}
		// A folder with exactly one image shows that image first and the placeholder second.
		if (size >= 2) {
			imageView2
					.setImageBitmap(decodeThumbnail(ScanResults.folderImages
							.get(ScanResults.folderNames.get(position)).get(1)));
		} else {
			imageView2.setImageResource(R.drawable.no_image);
		}
		return convertView;
	}

}
