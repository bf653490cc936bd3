/*
 * Walks the given directories on a background thread and collects image files into
 * ScanResults.allImages. On the UI thread it then groups them by parent folder name and opens
 * Main_Activity. A ScanDialog shown in onPreExecute is dismissed five seconds after grouping ends,
 * when the starting activity is also finished. The ScanResults lists are only appended to here.
 */
package com.caltabex.photo.finder.recover;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.caltabex.photo.finder.services.ScanDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanTask extends AsyncTask<Void, Integer, Void>
{
	ArrayList<String> directories;
	Activity activity;
	public ScanDialog progressDialog;
	Context context;
	
	public ScanTask(ArrayList<String> directories,Activity activity,Context context)
	{
		this.directories = directories;
		this.activity=activity;
		this.context=context;
	}

	@Override
	protected Void doInBackground(Void... params) 
	{
		
		for(int i = 0; i < directories.size(); i++)
			{
				scanDirectory(this.directories.get(i),false);	
			}
		return null;
	}
	@SuppressLint("WrongConstant")
	public void scanDirectory(String directoryname, boolean nomedia)
	{
		
		// listFiles returns null for a path that is not a readable directory, which ends this
		// branch.
		File[] listFile=new File(directoryname).listFiles();
		
		if(listFile != null)
			{
				File nomediaFile = new File(directoryname + "/.nomedia");
				// A .nomedia marker switches this folder and everything below it to nomedia mode.
				if(nomediaFile.exists())
					nomedia = true;
				// Sorting with FileComparator fixes the order in which images are added to
				// allImages.
				listFile = sortFiles(listFile);
				
				for(File file : listFile)
					{
						if(file.isFile())
							{
								String name = file.getName();
								// The suffix check is case-sensitive, so a name such as IMG.JPG is
								// skipped. The contains check compares File paths, so each path is
								// added once even when scan roots overlap.
								if(name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
									{
										Pattern p = Pattern.compile("(.*)((\\.(jpg||jpeg||png))$)",Pattern.CASE_INSENSITIVE);
										Matcher m = p.matcher(name);
										if(m.matches() || nomedia)
											if(!ScanResults.allImages.contains(file))
												ScanResults.allImages.add(file);
									}
							}
						if(file.isDirectory())
							{
								// hidden folders and everything below a .nomedia folder are scanned in nomedia mode
								Pattern p = Pattern.compile("(^\\.)(.*)",Pattern.CASE_INSENSITIVE);
								Matcher m = p.matcher(file.getName());
								if(m.matches() || nomedia)
									this.scanDirectory(file.getAbsolutePath(),true);
								else
									this.scanDirectory(file.getAbsolutePath(),nomedia);
							}
					}
			}	
	}
	
	protected void collectImages(Void result)
	{
		// Sorted again because allImages holds the files of several scan roots, appended one after
		// another.
		File[] files = new File[ScanResults.allImages.size()];
		ScanResults.allImages.toArray(files);
		files = sortFiles(files);
		for(int i = 0; i < files.length; i++)
			{
				String path[] = files[i].getAbsolutePath().split("/");
				// Grouping uses only the parent folder's name, so /a/DCIM/x.jpg and /b/DCIM/y.jpg
				// land in one DCIM group.
				String folderName = path[path.length - 2];
				
				if(ScanResults.folderImages.containsKey(folderName))
					{
						ScanResults.folderImages.get(folderName).add(files[i]);
					}
				else
					{
						ArrayList<File> imagesList = new ArrayList<File>();
						imagesList.add(files[i]);
						// Each name is added on its first appearance, so adapter positions follow
						// sorted-file order.
						ScanResults.folderNames.add(folderName);
						ScanResults.folderImages.put(folderName, imagesList);
					}
			}
		// The Handler binds to the main looper because onPostExecute runs on the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new OpenMainRunnable(), 5000);
	}
	class OpenMainRunnable implements Runnable
	{

		@Override
		public void run() 
		{
			activity.startActivity(new Intent(activity,Main_Activity.class));
			activity.finish();
			progressDialog.dismiss();
		}
		
	}
	protected void updateProgress(Integer... progress)
	{
		// Forwards to AsyncTask's default implementation, which does nothing.
		super.onProgressUpdate(progress);
	}
	
	File[] sortFiles(File[] filesarray)
	{
		ArrayList<File> filesList = new ArrayList<File>();
		for(File file : filesarray)
			filesList.add(file);
		try
			{
				Collections.sort(filesList, new FileComparator());
			}
		catch(Exception e)
			{
				// When the comparator throws, the trace is printed and the list is returned in
				// whatever order the sort left it.
				e.printStackTrace();
			}
		// toArray fills the passed array when it is large enough, and here the sizes always match,
		// so the input array itself is reordered and returned.
		return filesList.toArray(filesarray);
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// Created before doInBackground starts; OpenMainRunnable dismisses it.
		progressDialog = new ScanDialog(context);
		progressDialog.show();
	}

	@Override
	protected void onPostExecute(Void result)
	{
		collectImages(result);
	}

	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		updateProgress(progress);
	}

}
