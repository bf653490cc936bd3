/*
 * Binds found files to ListView rows, one row per File, showing its modification date, formatted
 * size, name, parent folder path and a Glide thumbnail. Rows are recycled through a ViewHolder
 * stored as the view's tag, so findViewById runs only when a row is first inflated. Each row's
 * checkbox writes its position into the shared ResultsActivity.selectedItems map, and that same
 * map sets the checked state whenever a row is bound again. The suppressListener flag is shared by
 * every row listener and keeps checkbox changes made during binding out of that map.
 */
package com.caltabex.photo.finder.similar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caltabex.photo.finder.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * List adapter to use with listview
 */
public class ResultAdapter extends ArrayAdapter {

	/**
	 * This is the same list instance passed to the ArrayAdapter constructor. getCount, getItem and
	 * getView all index into it, so the positions stored in selectedItems refer to this list's
	 * order.
	 */
	Context context;
	ArrayList<File> files;
	LayoutInflater inflater;

	/**
	 * These are the lengths of the copy suffixes removed in isDuplicateName, picked by index. Each
	 * value equals the length of the suffix it is used for when the counter is a single digit:
	 * index 6 gives 11 for " - copy (3)", and index 0 gives 2 for "-3".
	 */
	private static int[] suffixLengths = { 2, 3, 4, 5, 7, 8, 11 };
	/**
	 * This is false while getView binds a row and true after binding. Row listeners ignore check
	 * changes while it is false.
	 */
	private boolean suppressListener = false;
	MediaPlayer mediaPlayer;   

	@SuppressLint("WrongConstant") public ResultAdapter(Context context, int resourceId,
			ArrayList<File> files) {
		super(context, resourceId, files);
		this.context = context;
		this.files = files;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Check if two strings is a duplicates. E.g. file.txt and file - copy.txt
	 * has the "isDuplicate" state
	 */
	private boolean isDuplicateName(String name1, String name2) {
		String extension1 = "";
		String extension2 = "";
		String shortname1 = "";
		String shortname2 = "";

		boolean yes = false;

		// Only the base names are stripped. Extensions are appended back unchanged before the
		// comparison, so "a (1).jpg" and "a.png" never match.
		extension1 = SimilarFinder.getExtension(name1);
		extension2 = SimilarFinder.getExtension(name2);
		shortname1 = SimilarFinder.getBaseName(name1);
		shortname2 = SimilarFinder.getBaseName(name2);

		boolean isCopy1 = false;
		boolean isCopy2 = false;

		// Only counters 0 to 5 are tried, so suffixes such as " (6)" or "-12" are not recognised
		// and those names compare as different. The order of tests matters: " (i)" is tested
		// before "(i)", so a leading space is removed together with the brackets.
		for (int i = 0; i <= 5; i++) {
			if (shortname1.endsWith("-copy(" + i + ")")) {
				shortname1 = SimilarFinder.removeLastChars(shortname1,
						suffixLengths[5]);
				isCopy1 = true;
			}
			if (shortname1.endsWith(" - copy (" + i + ")") && isCopy1 == false) {
				shortname1 = SimilarFinder.removeLastChars(shortname1,
						suffixLengths[6]);
				isCopy1 = true;
			}
			if (shortname1.endsWith("_copy(" + i + ")") && isCopy1 == false) {
				shortname1 = SimilarFinder.removeLastChars(shortname1,
						suffixLengths[5]);
				isCopy1 = true;
			}
			if (shortname1.endsWith("-" + i) && isCopy1 == false) {
				shortname1 = SimilarFinder.removeLastChars(shortname1,
						suffixLengths[0]);
				isCopy1 = true;
			}
			if (shortname1.endsWith("_" + i) && isCopy1 == false) {
				shortname1 = SimilarFinder.removeLastChars(shortname1,
						suffixLengths[0]);
				isCopy1 = true;
			}
			// Example: for base name "IMG (2)", " (2)" matches at i = 2 and four characters are
			// removed, leaving "IMG". The "(2)" test below is then skipped because isCopy1 is
			// already true.
			if (shortname1.endsWith(" (" + i + ")") && isCopy1 == false) {
				shortname1 = SimilarFinder.removeLastChars(shortname1,
						suffixLengths[2]);
				isCopy1 = true;
			}
			if (shortname1.endsWith("(" + i + ")") && isCopy1 == false) {
				shortname1 = SimilarFinder.removeLastChars(shortname1,
						suffixLengths[1]);
				isCopy1 = true;
			}
			if (shortname1.endsWith(" - " + i) && isCopy1 == false) {
				shortname1 = SimilarFinder.removeLastChars(shortname1,
						suffixLengths[2]);
				isCopy1 = true;
			}

			if (shortname2.endsWith("-copy(" + i + ")") && isCopy2 == false) {
				shortname2 = SimilarFinder.removeLastChars(shortname2,
						suffixLengths[5]);
				isCopy2 = true;
			}
			if (shortname2.endsWith(" - copy (" + i + ")") && isCopy2 == false) {
				shortname2 = SimilarFinder.removeLastChars(shortname2,
						suffixLengths[6]);
				isCopy2 = true;
			}
			if (shortname2.endsWith("_copy(" + i + ")") && isCopy2 == false) {
				shortname2 = SimilarFinder.removeLastChars(shortname2,
						suffixLengths[5]);
				isCopy2 = true;
			}
			if (shortname2.endsWith("-" + i) && isCopy2 == false) {
				shortname2 = SimilarFinder.removeLastChars(shortname2,
						suffixLengths[0]);
				isCopy2 = true;
			}
			if (shortname2.endsWith("_" + i) && isCopy2 == false) {
				shortname2 = SimilarFinder.removeLastChars(shortname2,
						suffixLengths[0]);
				isCopy2 = true;
			}
			if (shortname2.endsWith(" (" + i + ")") && isCopy2 == false) {
				shortname2 = SimilarFinder.removeLastChars(shortname2,
						suffixLengths[2]);
				isCopy2 = true;
			}
			if (shortname2.endsWith("(" + i + ")") && isCopy2 == false) {
				shortname2 = SimilarFinder.removeLastChars(shortname2,
						suffixLengths[1]);
				isCopy2 = true;
			}
			if (shortname2.endsWith(" - " + i) && isCopy2 == false) {
				shortname2 = SimilarFinder.removeLastChars(shortname2,
						suffixLengths[2]);
				isCopy2 = true;
			}
		}

		// The bare copy suffixes are tried only when no numbered suffix was removed. "_copy" and
		// "-copy" remove five characters and " - copy" removes seven; the last test sets no flag
		// because nothing after it reads the flag.
		if (shortname1.endsWith("_copy") && isCopy1 == false) {
			shortname1 = SimilarFinder.removeLastChars(shortname1, suffixLengths[3]);
			isCopy1 = true;
		}
		if (shortname1.endsWith("-copy") && isCopy1 == false) {
			shortname1 = SimilarFinder.removeLastChars(shortname1, suffixLengths[3]);
			isCopy1 = true;
		}
		if (shortname1.endsWith(" - copy") && isCopy1 == false)
			shortname1 = SimilarFinder.removeLastChars(shortname1, suffixLengths[4]);

		if (shortname2.endsWith("_copy") && isCopy2 == false) {
			shortname2 = SimilarFinder.removeLastChars(shortname2, suffixLengths[3]);
			isCopy2 = true;
		}
		if (shortname2.endsWith("-copy") && isCopy2 == false) {
			shortname2 = SimilarFinder.removeLastChars(shortname2, suffixLengths[3]);
			isCopy2 = true;
		}
		if (shortname2.endsWith(" - copy") && isCopy2 == false)
			shortname2 = SimilarFinder.removeLastChars(shortname2, suffixLengths[4]);

		// Worked example: base names "IMG - copy (3)" and "IMG" with the same extension both
		// reduce to "IMG", so the result is true. Two names that both carry suffixes, such as
		// "IMG_1" and "IMG-2", also match because both are stripped.
		if ((shortname2 + extension2).equals(shortname1 + extension1))
			yes = true;

		return yes;
	}

	static class ViewHolder {
		public CheckBox checkBox;
		public TextView dateView;     
		public ImageView previewImage;
		public TextView nameView;
		public TextView pathView;
		public TextView sizeView;
	}

	/**
	 * Returns the File at this position in the backing list. getItem delegates here, and getItemId
	 * uses the position itself as the id.
	 */
	public File getFile(int position) {
		return files.get(position);
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return getFile(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (mediaPlayer == null)
			mediaPlayer = new MediaPlayer();
	    // Resetting the flag before the setChecked call below makes the listener left on a
	    // recycled row from its previous position return early. Without this, rebinding would
	    // write this row's state into the old position's entry.
	    suppressListener = false;
	    View rowView = convertView;

		final ViewHolder holder;

		// On first use of a row view, the row is inflated without attaching it to the parent and
		// its child views are cached in a holder tag. Recycled rows read that tag instead of
		// searching their children again.
		if (convertView == null) {
			rowView = this.inflater.inflate(
					R.layout.similar_table_row, parent, false);

			holder = new ViewHolder();
			holder.nameView = (TextView) rowView
					.findViewById(R.id.name_in_row);
			holder.sizeView = (TextView) rowView
					.findViewById(R.id.size_in_row);
			holder.pathView = (TextView) rowView
					.findViewById(R.id.path_in_row);
			holder.checkBox = (CheckBox) rowView
					.findViewById(R.id.checkBox1);
			holder.dateView = (TextView) rowView
					.findViewById(R.id.date_in_row);
			holder.previewImage = (ImageView) rowView.findViewById(R.id.imagePreview);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The last row has no following file, so the comparison with the next entry is made only
		// for earlier positions.
		if (position < files.size() - 1) {
			long size1 = files.get(position).length();

			long size2 = files.get(position + 1).length();

			String name1 = files.get(position).getName();
			String name2 = files.get(position + 1).getName();

			if (SimilarSearchActivity.sortOrder == 2) {
				if (isDuplicateName(name1, name2)) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.weight = 0.8f;
					params.setMargins(60, 0, 60, 0);
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.weight = 0.8f;
				}
			}

			if (SimilarSearchActivity.sortOrder == 1) {
				if (size1 != size2) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.weight = 0.8f;
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.weight = 0.8f;
					params.setMargins(60, 0, 60, 0);
				}
			}
		}

		Date lastModDate = new Date(files.get(position).lastModified());
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

		// Example: 1536 bytes is formatted as "1.5" followed by the kb string.
		String fileSize =  SimilarSearchActivity.formatSize(files.get(position).length());

		holder.dateView.setText(dateFormat.format(lastModDate.getTime()));
		holder.sizeView.setText(fileSize + "\n");
		holder.nameView.setText(files.get(position).getName() + "\n");   
		
		
		String fullPath = files.get(position).getAbsolutePath();
		// Keeps everything up to and including the last slash, so "/sdcard/DCIM/a.jpg" shows
		// "/sdcard/DCIM/". A path with no slash gives lastIndexOf -1 and therefore an empty
		// string.
		holder.pathView.setText(fullPath.substring(0,fullPath.lastIndexOf("/")+1) + "\n"); 
				  
		// Glide loads the image from the absolute path, center-crops it and scales it to 50 by 50
		// pixels. Loading into the holder's view also replaces whatever a recycled row showed
		// before.
		Glide.with(getContext()).load(fullPath).centerCrop().override(50, 50).into(holder.previewImage);
    	
    	

		// The checked state comes only from selectedItems, so a recycled checkbox shows this
		// position's state rather than the state of the row it last displayed.
		if (ResultsActivity.selectedItems.containsKey(position)) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		suppressListener = true;
		// A focusable checkbox inside a ListView row takes focus away from the row. Turning focus
		// off leaves row clicks to the list.
		holder.checkBox.setFocusable(false);
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	      @Override
	      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        // The listener returns at once while getView is binding any row, because the flag is
	        // false then. After binding, a tap that checks the box puts the position with true
	        // into selectedItems, and unchecking removes it.
	        if (!suppressListener) return;

	        if (isChecked) ResultsActivity.selectedItems.put(position, true);
	        else {
	          if (ResultsActivity.selectedItems.containsKey(position)) ResultsActivity.selectedItems.remove(position);
	        }
	      }
	    }); 

		return rowView;
	}
}
