/*
 * Shows the scanned folders through FolderGridAdapter and opens ImageView_Activity on a tap. The
 * grid position is passed on as the folder index, so the adapter has to list folders in
 * ScanResults.folderNames order.
 */
package com.caltabex.photo.finder.recover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.caltabex.photo.finder.R;

/**
 * Grid of the folders that ScanTask found. A tap opens that folder's images.
 */
public class Main_Activity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recover_activity_main);
		GridView folderGrid = (GridView) findViewById(R.id.folderGrid);
		folderGrid.setAdapter(new FolderGridAdapter(this));
		folderGrid.setOnItemClickListener(new FolderClickListener());
	}

	class FolderClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// ImageView_Activity reads the position back as folderIndex, with 0 if it is missing.
			startActivity(new Intent(Main_Activity.this, ImageView_Activity.class).putExtra("folderIndex", position));
		}
	}
}
