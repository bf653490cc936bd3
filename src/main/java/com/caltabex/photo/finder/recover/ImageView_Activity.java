/*
 * Reads a folder index from its intent, shows that folder through ImageGridAdapter and records
 * tapped positions in the static selectedPositions list. The restore button passes the same index
 * and list to RestoreTask. The list is shared static state and is cleared on every onCreate, so a
 * selection never carries over from one folder to the next.
 */
package com.caltabex.photo.finder.recover;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.caltabex.photo.finder.R;

import java.util.ArrayList;

/**
 * The images of one folder, by its index in ScanResults.folderNames. Taps select images, and the
 * restore button copies the selected ones into the gallery folder.
 */
public class ImageView_Activity extends AppCompatActivity
{
	public static ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
	int folderIndex;
	ImageGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recover_activity_images);
		// Defaults to 0, the first folder, when the extra is missing.
		folderIndex = getIntent().getIntExtra("folderIndex", 0);
		selectedPositions.clear();
		adapter = new ImageGridAdapter(this, folderIndex);
		GridView imageGrid = (GridView) findViewById(R.id.imageGrid);
		imageGrid.setAdapter(adapter);
		imageGrid.setOnItemClickListener(new ImageClickListener());
		findViewById(R.id.btnRestore).setOnClickListener(new RestoreClickListener());
	}

	class ImageClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// A tap toggles the position. remove(Integer.valueOf) removes by value, whereas
			// remove(int) would remove the element at that index instead.
			if (selectedPositions.contains(position))
				selectedPositions.remove(Integer.valueOf(position));
			else
				selectedPositions.add(position);
			// Binding the cell again redraws its frame.
			adapter.getView(position, view, parent);
		}
	}

	class RestoreClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Hands over whatever is selected at the moment of the tap; an empty selection is
			// passed along unchanged.
			new RestoreTask(ImageView_Activity.this, folderIndex, selectedPositions, ImageView_Activity.this).execute();
		}
	}
}
