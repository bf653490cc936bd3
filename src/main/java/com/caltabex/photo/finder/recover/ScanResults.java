/*
 * Process-wide scan state: ScanTask fills allImages, then groups it into folderNames, which sets
 * display order, and folderImages, which holds the per-folder lists. The adapters and RestoreTask
 * read it by index.
 */
package com.caltabex.photo.finder.recover;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ScanResults 
{
	public static ArrayList<File> allImages = new ArrayList<File>();
	public static ArrayList<String> folderNames = new ArrayList<String>();
	public static HashMap<String, ArrayList<File>> folderImages = new HashMap<String, ArrayList<File>>();
}
