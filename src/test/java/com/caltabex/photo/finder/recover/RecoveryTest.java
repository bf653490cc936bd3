/*
 * Tests the recovery flow on files written to external storage. They cover the scan started from
 * the home screen, which images it keeps and how it groups them, selection in the image grid, and
 * the restore into PhotoRecovery_APPCompany with registration in the media store. ScanResults is
 * static, so it is cleared before each test, and tests that skip the scan fill it by hand.
 */
package com.caltabex.photo.finder.recover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.caltabex.photo.finder.AppTestCase;
import com.caltabex.photo.finder.HomeActivity;
import com.caltabex.photo.finder.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RecoveryTest extends AppTestCase {
    /**
     * Frame color of a selected cell, compared with pixel (0,0) of the frame's bitmap.
     */
    private static final int SELECTED_FRAME = 0xFFFF8F00;

    @Before
    public void noEarlierScan() {
        // These static lists outlive a test, and stale folders would shift the indices the tests
        // tap.
        ScanResults.allImages.clear();
        ScanResults.folderNames.clear();
        ScanResults.folderImages.clear();
    }

    private static int frameColor(GridView grid, int position) {
        ImageView frame = (ImageView) grid.getChildAt(position).findViewById(R.id.imageViewframe);
        return ((BitmapDrawable) frame.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static void tap(GridView grid, int position) {
        // performItemClick goes through the grid's OnItemClickListener, the same path as a user's
        // tap.
        grid.performItemClick(grid.getChildAt(position), position, 0);
    }

    private static ShadowContentResolver mediaStore() {
        // The shadow records every insert, and the tests count those records to check
        // registration.
        return shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
    }

    @Test
    public void homeRecoveryShowsTheFoldersAndRestoresTheSelectedImages() throws Exception {
        // Two visible images plus one in a dot folder and one beside a .nomedia file; all three
        // folders are expected back.
        File a = write("DCIM/Camera/a.jpg", png(Color.RED));
        File b = write("DCIM/Camera/b.jpg", png(Color.BLUE));
        write(".hidden/c.png", png(Color.GREEN));
        write("Secret/.nomedia", new byte[0]);
        write("Secret/d.jpg", png(Color.BLACK));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The progress dialog is already showing before any scan work has run.
        home.findViewById(R.id.btn_recover).performClick();
        Dialog scanning = ShadowDialog.getLatestDialog();
        assertTrue(scanning.isShowing());
        // The first idle delivers the scan result. The five extra seconds of looper time let a
        // delayed step close the dialog and finish the home screen.
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(home.isFinishing());
        assertFalse(scanning.isShowing());

        Main_Activity main = open(home, Main_Activity.class);
        GridView folders = (GridView) main.findViewById(R.id.folderGrid);
        // One cell per folder. The empty .nomedia file is not an image, so Secret holds only
        // d.jpg.
        assertEquals(3, folders.getChildCount());
        assertEquals(new HashSet<>(Arrays.asList("Camera", ".hidden", "Secret")), new HashSet<>(ScanResults.folderNames));
        // Tapped by its index in folderNames, because the grid follows that list's order, not
        // alphabetical order.
        tap(folders, ScanResults.folderNames.indexOf("Camera"));

        ImageView_Activity screen = open(main, ImageView_Activity.class);
        GridView images = (GridView) screen.findViewById(R.id.imageGrid);
        assertEquals(2, images.getChildCount());
        // Taps 0, 1, 1: the second tap on 1 undoes the first, so only 0 is selected.
        tap(images, 0);
        tap(images, 1);
        tap(images, 1);
        assertEquals(SELECTED_FRAME, frameColor(images, 0));
        assertFalse(SELECTED_FRAME == frameColor(images, 1));
        // Tapping 1 again selects it, so both images are restored.
        tap(images, 1);
        assertEquals(SELECTED_FRAME, frameColor(images, 1));

        screen.findViewById(R.id.btnRestore).performClick();
        idle();
        // Restored copies go to this folder at the storage root, each under its own file name.
        File gallery = new File(storage, "PhotoRecovery_APPCompany");
        for (File image : new File[]{a, b}) {
            assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(gallery, image.getName()).toPath()));
        }
        // One media store insert per restored image.
        assertEquals(2, mediaStore().getInsertStatements().size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Restoring Completed"));
    }

    @Test
    public void scanTakesImagesFromHiddenAndNomediaFoldersOnceEachGroupedByFolderNameNewestFirst() throws Exception {
        // Written newest first, so that the order in which they are found is not the one wanted.
        File newer = write("A/Camera/new.png", png(Color.BLUE));
        // Both land in a folder named Camera, under different parents.
        File older = write("B/Camera/old.jpg", png(Color.RED));
        File hidden = write(".thumbs/x.jpeg", png(Color.GREEN));
        write("Private/.nomedia", new byte[0]);
        File belowNomedia = write("Private/deep/y.jpg", png(Color.BLACK));
        write("Upper/Z.JPG", png(Color.WHITE));
        write("notes.txt", "1".getBytes());
        // Times are set after writing, so only lastModified decides the order, not the order of
        // writing.
        older.setLastModified(1_000_000_000_000L);
        newer.setLastModified(2_000_000_000_000L);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The second directory, B, lies inside the first, yet old.jpg must still appear only once.
        new ScanTask(new ArrayList<>(Arrays.asList(storage.getPath(), storage.getPath() + "/B")), home, home).execute();
        idle();

        // Upper/Z.JPG is not found, so extension matching is case-sensitive. y.jpg, below a folder
        // with a .nomedia file, is found, and notes.txt is skipped.
        assertEquals(new HashSet<>(Arrays.asList(older, newer, hidden, belowNomedia)), new HashSet<>(ScanResults.allImages));
        assertEquals(4, ScanResults.allImages.size());
        // Groups are keyed by the image's immediate folder name only, so A/Camera and B/Camera
        // merge into "Camera" and y.jpg goes under "deep".
        assertEquals(new HashSet<>(Arrays.asList("Camera", ".thumbs", "deep")), new HashSet<>(ScanResults.folderNames));
        // Within a group, newest first by lastModified.
        assertEquals(Arrays.asList(newer, older), ScanResults.folderImages.get("Camera"));
    }

    @Test
    public void restoreCopiesEachSelectedImageUnderItsNameOverAnyOldCopyAndRegistersItsType() throws Exception {
        // b.PNG has an upper-case extension, to check the copy's name and type.
        List<File> camera = Arrays.asList(write("Camera/a.jpg", png(Color.RED)), write("Camera/b.PNG", png(Color.BLUE)),
                write("Camera/c.jpeg", png(Color.GREEN)));
        // Filled by hand, so restoreFiles runs without a scan.
        ScanResults.folderNames.add("Camera");
        ScanResults.folderImages.put("Camera", new ArrayList<>(camera));
        // An older a.jpg with other content, which the restore must overwrite.
        File stale = write("PhotoRecovery_APPCompany/a.jpg", new byte[4096]);
        File restored = write("PhotoRecovery_APPCompany/d.png", png(Color.BLACK));
        ScanResults.folderNames.add("PhotoRecovery_APPCompany");
        ScanResults.folderImages.put("PhotoRecovery_APPCompany", new ArrayList<>(Arrays.asList(restored)));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // restoreFiles is called directly instead of through execute, so no looper idling is
        // needed.
        new RestoreTask(home, 0, new ArrayList<>(Arrays.asList(0, 1, 2)), home).restoreFiles();
        // An image restored before is left as it is.
        new RestoreTask(home, 1, new ArrayList<>(Arrays.asList(0)), home).restoreFiles();

        // Restoring from the gallery folder onto itself leaves the bytes unchanged and adds no
        // insert, so the count stays 3.
        assertArrayEquals(png(Color.BLACK), Files.readAllBytes(restored.toPath()));
        assertEquals(3, mediaStore().getInsertStatements().size());
        String[] names = {"a.jpg", "b.png", "c.jpeg"};
        // The type follows the lower-cased extension: b.PNG is saved as b.png with image/png,
        // while .jpeg gets no type.
        String[] types = {"image/jpeg", "image/png", null};
        for (int i = 0; i < 3; i++) {
            File image = camera.get(i);
            File copy = new File(stale.getParentFile(), names[i]);
            assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath()));
            // Inserts keep the selection order 0, 1, 2, and each records the copy's path rather
            // than the source's.
            assertEquals(copy.getPath(), mediaStore().getInsertStatements().get(i).getContentValues().getAsString(MediaStore.MediaColumns.DATA));
            assertEquals(types[i], mediaStore().getInsertStatements().get(i).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        }
    }
}
