/*
 * Walks folders and groups files by one key: their length in bytes, or their name with a trailing
 * copy mark removed. The first file seen for a key waits in firstSeen. When another file with that
 * key turns up, both go into kept, so a file with a unique key never reaches the result.
 * searchBySize and searchByName differ only in the key, and the whole walk stops once maxResults
 * files are kept.
 */
package com.caltabex.photo.finder.similar;

import android.os.Environment;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Finds files that share their exact length, or their name once a copy mark is taken off, for the
 * similar search screens.
 */
public class SimilarFinder {

    /**
     * The copy marks that ResultAdapter.isDuplicateName strips from a base name, counters 0 to 5.
     * The leftmost match is the longest mark, so "-copy(1)" is taken whole, not as "(1)".
     */
    private static final Pattern COPY_MARK = Pattern.compile(
            "(-copy\\([0-5]\\)| - copy \\([0-5]\\)|_copy\\([0-5]\\)|-[0-5]|_[0-5]| \\([0-5]\\)|\\([0-5]\\)| - [0-5]|_copy|-copy| - copy)$");

    /**
     * The extension with its dot, or "" when the name has no dot.
     */
    public static String getExtension(String name) {
        // lastIndexOf keeps only the last suffix: "a.tar.gz" gives ".gz". A leading dot counts
        // too, so ".nomedia" gives ".nomedia".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * The name without its extension.
     */
    public static String getBaseName(String name) {
        int dot = name.lastIndexOf('.');
        // Splits at the same dot as getExtension, so the two joined always give the name back:
        // "a.tar.gz" becomes "a.tar" and ".gz".
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * count must be between 0 and text.length(), otherwise substring throws.
     */
    public static String removeLastChars(String text, int count) {
        return text.substring(0, text.length() - count);
    }

    /**
     * The name with one copy mark taken off its base: "photo (1).jpg", "photo - copy.jpg" and
     * "photo.jpg" all give "photo.jpg".
     */
    public static String normalizeName(String name) {
        // replaceFirst on the $-anchored pattern removes only a mark at the very end of the base.
        // "photo (1) (2).jpg" gives "photo (1).jpg", and "photo (6).jpg" is unchanged. Any "_" or
        // "-" followed by a final digit 0 to 5 also counts, so "IMG_2.jpg" and "IMG_3.jpg" both
        // give "IMG.jpg".
        return COPY_MARK.matcher(getBaseName(name)).replaceFirst("") + getExtension(name);
    }

    public static ArrayList<File> searchBySize(int dirCode, File dir, int minSize, int maxResults, int threshold) {
        return search(dirCode, dir, minSize, maxResults, threshold, false);
    }

    public static ArrayList<File> searchByName(int dirCode, File dir, int minSize, int maxResults, int threshold) {
        return search(dirCode, dir, minSize, maxResults, threshold, true);
    }

    /**
     * dirCode 1 walks dir, 2 walks dir without the external storage tree, 3 walks the external
     * storage tree and then the rest of dir, each at most threshold folders down. Keeps every file
     * whose key another file found shares, and stops once maxResults files are kept.
     */
    private static ArrayList<File> search(int dirCode, File dir, int minSize, int maxResults, int threshold, boolean byName) {
        // For codes other than 1, its absolute path becomes skipPath so the external tree is not
        // walked a second time inside dir.
        File external = Environment.getExternalStorageDirectory();
        Walk walk = new Walk(minSize, maxResults, byName);
        // Code 1 walks dir alone and never sets skipPath. Any code other than 1 or 3 takes the
        // code-2 path below.
        if (dirCode == 1) {
            walk.walk(dir, threshold);
            return walk.kept;
        }
        // Code 3 walks the external tree first with the same firstSeen map, so a file there can
        // pair with one found later in dir. If the limit is reached there, dir is not walked at
        // all.
        if (dirCode == 3 && walk.walk(external, threshold)) {
            return walk.kept;
        }
        // Set only after the external walk, so that walk is not cut at its own root. The check
        // applies to children of listed folders, so if dir is the external root itself, nothing is
        // skipped.
        walk.skipPath = external.getAbsolutePath();
        walk.walk(dir, threshold);
        return walk.kept;
    }

    /**
     * State for one search, shared by every recursive call: the limits, the first file seen for
     * each key and the growing result.
     */
    private static class Walk {
        final int minSize;
        final int maxResults;
        final boolean byName;
        String skipPath;
        /**
         * Keys are Strings when searching by name and Longs when searching by size, never both in
         * one walk; the map matches keys with equals.
         */
        final HashMap<Object, File> firstSeen = new HashMap<Object, File>();
        /**
         * Files in the order they were found. contains scans the whole list, so each repeat costs
         * time in proportion to its size.
         */
        final ArrayList<File> kept = new ArrayList<File>();

        Walk(int minSize, int maxResults, boolean byName) {
            this.minSize = minSize;
            this.maxResults = maxResults;
            this.byName = byName;
        }

        /**
         * Goes at most levels folders further down, past symbolic links, folders that can't be
         * listed and the skipped tree. Returns true once maxResults files are kept.
         */
        boolean walk(File folder, int levels) {
            // listFiles gives null for a path that can't be listed, and such a folder then
            // contributes nothing.
            File[] files = folder.listFiles();
            if (files == null) {
                return false;
            }
            for (File file : files) {
                // Symbolic links are never followed, which also keeps a link to an ancestor folder
                // from looping the walk.
                if (FileUtils.isSymlink(file) || file.getAbsolutePath().equals(skipPath)) {
                    continue;
                }
                if (file.isDirectory()) {
                    // levels is the depth still allowed: threshold 0 reads only the files directly
                    // inside the start folder, and 1 adds the files of its subfolders. A true
                    // result is returned straight up, so the limit stops every level at once.
                    if (levels > 0 && walk(file, levels - 1)) {
                        return true;
                    }
                } else if (file.isFile() && file.length() >= minSize) {
                    // minSize 0 keeps empty files, and in a size search they all share key 0.
                    // Long.valueOf boxes the length so it fits the Object-keyed map.
                    Object key = byName ? normalizeName(file.getName()) : Long.valueOf(file.length());
                    File first = firstSeen.get(key);
                    // A file with a new key is only remembered here. It reaches kept only when a
                    // second file with that key appears.
                    if (first == null) {
                        firstSeen.put(key, file);
                        continue;
                    }
                    // The first-seen file is added once per key, when its first repeat is found.
                    if (!kept.contains(first)) {
                        kept.add(first);
                    }
                    // Example with maxResults 3: a pair A1, A2 fills 2 slots. A new pair B1, B2
                    // adds B1 to reach 3, then B2 is left out and the walk stops, so the result
                    // can end with an unpaired first copy.
                    if (kept.size() < maxResults) {
                        kept.add(file);
                    }
                    if (kept.size() >= maxResults) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
