/*
 * Copies the chosen images of one scanned folder into a recovery folder at the root of external
 * storage and registers each copy with the media store. The constructor's folderIndex and
 * selectedPositions are resolved through ScanResults on the background thread. onPostExecute then
 * reports success or failure with a toast on the UI thread. An IOException on one file sets
 * failed, but the remaining files are still tried.
 */
package com.caltabex.photo.finder.recover;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class RestoreTask extends AsyncTask<Void, Void, Void>
{
	Context context;
	int folderIndex;
	/**
	 * Positions within the folder's image list, matching ImageGridAdapter positions; each one is
	 * read, never removed.
	 */
	ArrayList<Integer> selectedPositions;
	Activity activity;
	/**
	 * Set on any failed copy and never cleared, so a single failure decides the final message.
	 */
	boolean failed;
	
	RestoreTask(Context context,int folderIndex,ArrayList<Integer> selectedPositions,Activity activity)
	{
		this.context=context;
		this.folderIndex=folderIndex;
		this.selectedPositions=selectedPositions;
		this.activity=activity;
	}
	
	@Override
	protected Void doInBackground(Void... params) 
	{
		restoreFiles();
		return null;
	}
	
	public void restoreFiles()
	{
		String folder=ScanResults.folderNames.get(folderIndex);
		// The trailing slash lets fileName+extension be appended directly when the media store
		// path is built.
		String recoveredFolderDestination=Environment.getExternalStorageDirectory().getPath()+"/PhotoRecovery_APPCompany/";
		File recoveryFolder=new File(recoveredFolderDestination);
		if (!recoveryFolder.exists())
		{
			// mkdir creates only the last level; if the folder cannot be made, each copy throws
			// IOException and sets failed.
			recoveryFolder.mkdir();
		}
		for (int i=0;i<selectedPositions.size();i++)
		{
			
			File sourceFile =ScanResults.folderImages.get(folder).get(selectedPositions.get(i));
			String fileName=sourceFile.getName();
			// Scanned names always end in .jpg, .jpeg or .png, so a dot is present. The extension
			// keeps the dot and is lowercased: "IMG.PNG" gives "IMG" and ".png".
			int dotPosition=fileName.lastIndexOf(".");
			String extension=fileName.substring(dotPosition).toLowerCase();
			fileName=fileName.substring(0, dotPosition);
			
			try {
				
				// A file of the same name already in the recovery folder is overwritten.
				File destinationFile=new File(recoveredFolderDestination,fileName+extension);
				// An image already in the gallery folder would be emptied by copying it onto itself.
				if (destinationFile.equals(sourceFile))
					continue;
				copyFile(sourceFile, destinationFile);
				
				// register the copy with the media store so it shows up in the gallery
				ContentResolver contentResolver=context.getContentResolver();
				ContentValues contentValues=new ContentValues();
				// Only .jpg and .png get a MIME type; a .jpeg copy is inserted with just its path.
				if(".jpg".equals(extension))
				{
					contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
				}
				if(".png".equals(extension))
				{
					contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
				}
				// DATA holds the absolute path, built the same way as destinationFile.
				contentValues.put(MediaStore.MediaColumns.DATA, recoveredFolderDestination+fileName+extension);
				contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
				} catch (IOException e) {
				e.printStackTrace();
				failed=true;
			}
		}
	}
	
	/**
	 * try-with-resources closes both streams even when the transfer throws, and the exception
	 * passes up to restoreFiles. The whole source length is handed to transferTo, starting at
	 * offset 0.
	 */
	public void copyFile(File sourceFile,File destinationFile) throws IOException
	{
		
		try (FileInputStream fileInputStream=new FileInputStream(sourceFile);
			FileOutputStream fileOutputStream=new FileOutputStream(destinationFile))
		{
			FileChannel inputChannel=fileInputStream.getChannel();
			FileChannel outputChannel=fileOutputStream.getChannel();
			long size=inputChannel.size();
			inputChannel.transferTo(0, size, outputChannel);
		}
	}
	
	@SuppressLint("WrongConstant")
	@Override
	protected void onPostExecute(Void result) 
	{
		showRestoreDone(result);
	}

	@SuppressLint("WrongConstant")
	protected void showRestoreDone(Void result)
	{
		// failed selects the message; the toast appears only after doInBackground has returned.
		Toast.makeText(context, failed ? "Restoring Failed! Some images could not be copied to /PhotoRecovery_APPCompany/" : "Restoring Completed Please Check your gallery folder /PhotoRecovery_APPCompany/!",Toast.LENGTH_LONG).show();
	}
}
