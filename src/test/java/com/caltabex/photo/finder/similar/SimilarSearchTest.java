/*
 * Drives the similar-file screens end to end under Robolectric. It covers the entries from the
 * home and image screens, the advanced search by name and by size, a search kept across a
 * rotation, the results rows, deletion, the empty state, the privacy menu item and size
 * formatting. Before each test, freshSearch resets the static state the activities share and
 * writes three files: two sharing a base once the copy mark is removed, and one matching nothing.
 * Helpers open the results screen directly from those statics, read its rows back as File objects,
 * and check that a search listed the pair but not the lone file.
 */
package com.caltabex.photo.finder.similar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.caltabex.photo.finder.AppTestCase;
import com.caltabex.photo.finder.DuplicateImage;
import com.caltabex.photo.finder.ImagePreviewActivity;
import com.caltabex.photo.finder.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SimilarSearchTest extends AppTestCase {
    private File photo;
    private File photoCopy;
    private File lonely;

    @Before
    public void freshSearch() throws Exception {
        // These statics outlive each test, so they are reset here to keep one test's search or
        // results from leaking into the next.
        ResultsActivity.showingScan = true;
        SimilarSearchActivity.searchTask = null;
        SimilarSearchActivity.foundFiles = new ArrayList<>();
        AdvanceSimilarSearchActivity.foundFiles = new ArrayList<>();
        photo = write("photo.jpg", png(Color.RED));
        // Different colours make this pair match by name only, not by content.
        photoCopy = write("Pictures/photo (1).jpg", png(Color.BLUE));
        // Shares a base name with no other file, so no search here may list it.
        lonely = write("lonely-walrus.txt", "1".getBytes());
    }

    private static List<File> listed(ResultsActivity results) {
        // The adapter's items are the File objects themselves, so rows compare directly with the
        // files written.
        ListView list = (ListView) results.findViewById(R.id.lwResult);
        List<File> files = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            files.add((File) list.getAdapter().getItem(i));
        }
        return files;
    }

    private void assertNameMatchesListed(Activity search) {
        assertNotNull(search.getActionBar());
        List<File> found = listed(open(search, ResultsActivity.class));
        assertTrue(found.containsAll(Arrays.asList(photo, photoCopy)));
        assertFalse(found.contains(lonely));
    }

    /** Opens the results as a finished name search would, on the given files. */
    private static ResultsActivity results(File... found) {
        // The results screen reads the sort order and found files from these statics when it is
        // created.
        SimilarSearchActivity.sortOrder = 2;
        SimilarSearchActivity.foundFiles = new ArrayList<>(Arrays.asList(found));
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        idle();
        return results;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void imageScreenLinkSearchesByNameAndListsTheSharedNames() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DuplicateImage images = openFromHome(R.id.btn_images, DuplicateImage.class);
        images.findViewById(R.id.linScanSimilarImage).performClick();

        assertNameMatchesListed(open(images, SimilarSearchActivity.class));
    }

    @Test
    public void advanceSearchButtonSearchesTheSameWay() {
        AdvanceSimilarSearchActivity search = Robolectric.buildActivity(AdvanceSimilarSearchActivity.class).setup().get();
        search.findViewById(R.id.button1).performClick();
        idle();

        assertNameMatchesListed(search);
    }

    @Test
    public void advanceSearchBySizeInExternalStorageListsTheFilesOfEqualSize() throws Exception {
        File one = write("one.dat", "abcdef".getBytes());
        File two = write("Download/two.bin", "ghijkl".getBytes());
        AdvanceSimilarSearchActivity search = Robolectric.buildActivity(AdvanceSimilarSearchActivity.class).setup().get();
        ((RadioButton) search.findViewById(R.id.radio1)).setChecked(true);
        ((RadioButton) search.findViewById(R.id.radio3)).setChecked(true);
        // With both radio buttons ticked, the search goes by size within external storage. The
        // checks below expect the two 6-byte files and no result outside storage.
        search.findViewById(R.id.button1).performClick();
        idle();

        List<File> found = listed(open(search, ResultsActivity.class));
        assertTrue(found.containsAll(Arrays.asList(one, two)));
        assertFalse(found.contains(lonely));
        for (File file : found) {
            assertTrue(file.getPath().startsWith(storage.getPath()));
        }
    }

    private static long dialogsShowing() {
        // Counts only dialogs still on screen, since dismissed ones stay in ShadowDialog's list.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }

    /** A rotation mid-search keeps the one search going, and its results open from the new screen. */
    @Test
    public void searchRunningAcrossARotationReportsToTheNewScreen() {
        // Background work is held so both searches are still unfinished while the screens are
        // recreated.
        List<Runnable> tasks = holdTasks();
        ActivityController<AdvanceSimilarSearchActivity> advance = Robolectric.buildActivity(AdvanceSimilarSearchActivity.class).setup();
        advance.get().findViewById(R.id.button1).performClick();
        ActivityController<SimilarSearchActivity> similar = Robolectric.buildActivity(SimilarSearchActivity.class).setup();
        assertEquals(2, dialogsShowing());

        advance.recreate();
        similar.recreate();
        // Recreating must not start new searches, so there are still two held tasks, and the new
        // screens show the dialogs again.
        assertEquals(2, tasks.size());
        assertEquals(2, dialogsShowing());
        // Runs each search and drains the main looper, so its result reaches the recreated screen
        // and not the destroyed one.
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            idle();
        }
        assertEquals(0, dialogsShowing());
        for (Activity search : Arrays.asList(advance.get(), similar.get())) {
            assertTrue(search.isFinishing());
            assertNameMatchesListed(search);
        }
    }

    @Test
    public void rowShowsNameSizeFolderDateAndThumbnailAndOpensThePreview() throws Exception {
        ResultsActivity results = results(photo, photoCopy);
        ListView list = (ListView) results.findViewById(R.id.lwResult);
        View row = list.getChildAt(0);

        // Name, size and folder texts each end in a newline, and the date does not.
        assertEquals("photo.jpg\n", text(row, R.id.name_in_row));
        assertEquals(SimilarSearchActivity.formatSize(photo.length()) + "\n", text(row, R.id.size_in_row));
        // The folder is the parent's absolute path with a trailing slash.
        assertEquals(storage.getAbsolutePath() + "/\n", text(row, R.id.path_in_row));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date(photo.lastModified())), text(row, R.id.date_in_row));
        // The thumbnail is set later, so the test waits for it instead of asserting at once.
        waitUntil(() -> ((ImageView) row.findViewById(R.id.imagePreview)).getDrawable() != null);

        list.performItemClick(row, 0, 0);
        assertEquals(photo.getPath(), shadowOf(results).peekNextStartedActivity().getStringExtra("path"));
        assertNotNull(((ImageView) open(results, ImagePreviewActivity.class).findViewById(R.id.imgPreview)).getDrawable());
    }

    @Test
    public void deleteRemovesTheTickedFilesFromDiskAndListAndSaysWhenNoneWasDeleted() throws Exception {
        File notes = write("notes.txt", "1".getBytes());
        File notesCopy = write("notes - copy.txt", "2".getBytes());
        ResultsActivity results = results(photo, photoCopy, notes, notesCopy);
        ListView list = (ListView) results.findViewById(R.id.lwResult);

        // Ticks the second row; the checks below show that this is photoCopy.
        list.getChildAt(1).findViewById(R.id.checkBox1).performClick();
        // Held only now, so the tick above takes effect at once while the delete work waits.
        List<Runnable> tasks = holdTasks();
        results.findViewById(R.id.delete_button).performClick();
        tasks.remove(0).run();
        // The list on screen keeps its rows until the pruned ones are handed over.
        assertEquals(4, list.getAdapter().getCount());
        // Delivers the pruned list. With photoCopy gone, photo has no partner and leaves the list
        // too, although it is still on disk.
        idle();

        assertFalse(photoCopy.exists());
        assertTrue(photo.exists());
        assertEquals(results.getString(R.string.files_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(new HashSet<>(Arrays.asList(notes, notesCopy)), new HashSet<>(listed(results)));

        // A second delete deletes no file, and the error text is shown instead.
        results.findViewById(R.id.delete_button).performClick();
        tasks.remove(0).run();
        idle();
        assertEquals(results.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyResultSaysNoneFoundAndTheScanLinkOpensTheSearch() {
        ResultsActivity results = results();
        // The status text is the first child of the first child of llNoFound.
        ViewGroup status = (ViewGroup) ((ViewGroup) results.findViewById(R.id.llNoFound)).getChildAt(0);
        assertEquals(results.getString(R.string.no_found), ((TextView) status.getChildAt(0)).getText().toString());

        results.findViewById(R.id.linScan).performClick();
        assertEquals(AdvanceSimilarSearchActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyItemsOpenAWebAddress() {
        for (Activity screen : Arrays.asList(results(), Robolectric.buildActivity(SimilarSearchActivity.class).setup().get())) {
            shadowOf(screen).clearNextStartedActivities();
            shadowOf(screen).clickMenuItem(R.id.Privacy_Policy);
            // Only the scheme is checked, so any http address passes.
            assertEquals("http", shadowOf(screen).getNextStartedActivity().getData().getScheme());
        }
    }

    @Test
    public void formatSizeStepsUpBy1024AndRoundsToTwoDecimals() {
        // Below 1024 the value stays in bytes with one decimal. 1536/1024 = 1.5 KB,
        // 1234567/1048576 ≈ 1.177, which rounds to 1.18 MB, and 3<<30 is exactly 3 GB, printed as
        // "3.0".
        assertEquals("100.0 B", SimilarSearchActivity.formatSize(100));
        assertEquals("1.5 KB", SimilarSearchActivity.formatSize(1536));
        assertEquals("1.18 MB", SimilarSearchActivity.formatSize(1234567));
        assertEquals("3.0 GB", SimilarSearchActivity.formatSize(3L << 30));
    }
}
