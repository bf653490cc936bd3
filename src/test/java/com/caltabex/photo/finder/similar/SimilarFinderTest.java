/*
 * Tests SimilarFinder's static helpers on files written under the test storage folder. It covers
 * copy-mark removal from names, matching by equal size, the depth limit, how symbolic links are
 * handled, the cap on results, and the dir code that chooses which roots are walked and in what
 * order. Across these calls the third argument acts as the size floor, the fourth as the result
 * cap and the last as the depth.
 */
package com.caltabex.photo.finder.similar;

import static org.junit.Assert.assertEquals;

import com.caltabex.photo.finder.AppTestCase;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class SimilarFinderTest extends AppTestCase {

    private static HashSet<File> set(File... files) {
        return new HashSet<>(Arrays.asList(files));
    }

    @Test
    public void normalizeNameTakesOneCopyMarkOffTheBaseAndKeepsTheExtension() {
        // Each of these copy marks is stripped from the base, leaving photo.jpg; the input is the
        // assert message, so a failure names the case.
        for (String copy : new String[]{"photo-copy(1).jpg", "photo - copy (2).jpg", "photo_copy(3).jpg", "photo-4.jpg",
                "photo_5.jpg", "photo (0).jpg", "photo(1).jpg", "photo - 2.jpg", "photo_copy.jpg", "photo-copy.jpg",
                "photo - copy.jpg", "photo.jpg"}) {
            assertEquals(copy, "photo.jpg", SimilarFinder.normalizeName(copy));
        }
        // Only one mark is removed: the trailing "(2)" goes and the "(1)" before it stays.
        assertEquals("photo (1).jpg", SimilarFinder.normalizeName("photo (1) (2).jpg"));
        assertEquals("photo (7).jpg", SimilarFinder.normalizeName("photo (7).jpg"));
        assertEquals("notes", SimilarFinder.normalizeName("notes - copy"));
        // The extension starts at the last dot, so the base name keeps any inner dots.
        assertEquals(".jpg", SimilarFinder.getExtension("a.b.jpg"));
        assertEquals("a.b", SimilarFinder.getBaseName("a.b.jpg"));
    }

    @Test
    public void searchBySizeKeepsEqualLengthsOfAtLeastMinSize() throws Exception {
        File one = write("a.dat", new byte[10]);
        File other = write("b/c.dat", new byte[10]);
        // The 11-byte file has no partner. The two 3-byte files match each other but fall under
        // the size floor of 5, so only the two 10-byte files are kept.
        write("d.dat", new byte[11]);
        write("e.dat", new byte[3]);
        write("f/e.dat", new byte[3]);

        assertEquals(set(one, other), new HashSet<>(SimilarFinder.searchBySize(1, storage, 5, 20, 4)));
    }

    @Test
    public void searchGoesThLevelsDownAndNotThroughLinks() throws Exception {
        File top = write("x.txt", "1".getBytes());
        File level1 = write("a/x (1).txt", "2".getBytes());
        // Two levels down, beyond the depth of 1 used below, so it is left out although its name
        // matches.
        write("a/b/x (2).txt", "3".getBytes());
        write("elsewhere/y.txt", "4".getBytes());
        write("y (1).txt", "5".getBytes());
        // The link points into elsewhere, yet the expected set has elsewhere/y.txt only by its
        // real path, so the walk never yields files through the link.
        Files.createSymbolicLink(new File(storage, "link").toPath(), new File(storage, "elsewhere").toPath());
        File outsideLink = new File(storage, "elsewhere/y.txt");

        // Expected pairs: x.txt with a/x (1).txt, and elsewhere/y.txt with y (1).txt at the top.
        assertEquals(set(top, level1, outsideLink, new File(storage, "y (1).txt")),
                new HashSet<>(SimilarFinder.searchByName(1, storage, 1, 20, 1)));
    }

    @Test
    public void searchStopsOnceMaxResultsAreKept() throws Exception {
        for (String name : new String[]{"a", "b", "c"}) {
            write(name + ".txt", "1".getBytes());
            write("copies/" + name + " (1).txt", "2".getBytes());
        }
        // Three name pairs give six matches: a cap of 3 stops at three, and a cap of 20 returns
        // all six.
        assertEquals(3, SimilarFinder.searchByName(1, storage, 1, 3, 4).size());
        assertEquals(6, SimilarFinder.searchByName(1, storage, 1, 20, 4).size());
    }

    @Test
    public void dirCode2LeavesExternalStorageOutAnd3WalksItFirst() throws Exception {
        File inside = write("photo.jpg", "1".getBytes());
        File insideCopy = write("photo (1).jpg", "2".getBytes());
        // Walks from the parent of storage so files can lie outside external storage.
        File root = storage.getParentFile();
        File outside = new File(root, "other/notes.txt");
        File outsideCopy = new File(root, "other/notes - copy.txt");
        outside.getParentFile().mkdirs();
        Files.write(outside.toPath(), "3".getBytes());
        Files.write(outsideCopy.toPath(), "4".getBytes());

        // Dir code 2 returns only the pair outside storage, leaving out the photo pair inside it.
        assertEquals(set(outside, outsideCopy), new HashSet<>(SimilarFinder.searchByName(2, root, 1, 20, 4)));
        List<File> all = SimilarFinder.searchByName(3, root, 1, 20, 4);
        assertEquals(4, all.size());
        // Code 3 returns all four with the storage pair first. A cap of 2 therefore keeps exactly
        // that pair.
        assertEquals(set(inside, insideCopy), new HashSet<>(all.subList(0, 2)));
        assertEquals(set(inside, insideCopy), new HashSet<>(SimilarFinder.searchByName(3, root, 1, 2, 4)));
    }
}
