/*
 * Sort key for recovered images, which RecoveryTest expects listed newest first within a folder.
 */
package com.caltabex.photo.finder.recover;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files newest last-modified first.
 */
public class FileComparator implements Comparator<File>
{
	@Override
	public int compare(File file1, File file2)
	{
		// The arguments are swapped so larger timestamps sort first, and Long.compare avoids the
		// overflow that subtracting two longs into an int would risk.
		return Long.compare(file2.lastModified(), file1.lastModified());
	}
}
