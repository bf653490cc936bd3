/*
 * Tests for the four duplicate screens reached from the home screen. Most tests write two files
 * with equal content and one that differs, open a screen, and check the listed pair, the ticked
 * boxes and what a tap starts. Others cover the storage permission request on the image screen,
 * the delete confirmation followed by a rescan, and the options menu with and without a network.
 * Rows are read from the RecyclerView by child index, so the checks assume both rows are laid out.
 */
package com.caltabex.photo.finder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Inherits in-place task running, so a screen's scan has finished by the time openFromHome returns
 * it.
 */
public class DuplicateScreensTest extends AppTestCase {
    /**
     * The one permission the image screen asks for. grantStorage gives it up front so the scan
     * starts at once.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    private static View cell(Activity screen, int position) {
        // getChildAt counts laid-out rows, so with only two rows the index equals the adapter
        // position.
        return ((RecyclerView) screen.findViewById(R.id.grid_view)).getChildAt(position);
    }

    private static String pathOf(View cell) {
        return ((TextView) cell.findViewById(R.id.txt_path)).getText().toString();
    }

    private static CheckBox boxOf(View cell) {
        return (CheckBox) cell.findViewById(R.id.check_box);
    }

    /** The repeat is listed first and unticked, its first-seen copy beside it and ticked. */
    private static void assertPairListed(Activity screen, File one, File other) {
        // Exactly two rows: the third file, whose content differs, must not be listed.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.grid_view)).getChildCount());
        // Compared as sets, because which copy is found first depends on the order of the folder
        // walk.
        assertEquals(new HashSet<>(Arrays.asList(one.getAbsolutePath(), other.getAbsolutePath())),
                new HashSet<>(Arrays.asList(pathOf(cell(screen, 0)), pathOf(cell(screen, 1)))));
        // A ticked box marks its file for deletion, as the delete test shows, so by default the
        // first-seen copy is the one marked.
        assertFalse(boxOf(cell(screen, 0)).isChecked());
        assertTrue(boxOf(cell(screen, 1)).isChecked());
        // txt_no is the message for an empty list. It is hidden while a pair is shown and becomes
        // visible once the list is empty.
        assertEquals(View.GONE, screen.findViewById(R.id.txt_no).getVisibility());
    }

    private static boolean showsRed(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Anything that is not a bitmap, such as a placeholder, counts as not red. One pixel is
        // enough because png() fills the whole image with one color.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0) == Color.RED;
    }

    private void assertScreenFindsPairAndHandsItToAViewer(int button, Class<? extends Activity> type, String extension, String mimeType) throws Exception {
        // Content makes the pair, not the name: a and b share their bytes while c differs, and b
        // sits in a subfolder to show that the scan goes down into folders.
        File one = write("a." + extension, "same".getBytes());
        File other = write("Download/b." + extension, "same".getBytes());
        write("c." + extension, "other".getBytes());
        Activity screen = openFromHome(button, type);
        assertPairListed(screen, one, other);

        // Non-image files go to an outside viewer through a content URI with read permission
        // granted, and the type is a wildcard for the file's kind.
        cell(screen, 0).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(mimeType, viewer.getType());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver shows the URI leads back to the bytes that were
        // written.
        try (InputStream file = screen.getContentResolver().openInputStream(viewer.getData())) {
            assertArrayEquals("same".getBytes(), file.readAllBytes());
        }
    }

    @Test
    public void imageScreenListsTheRepeatBesideItsFirstCopyAndOpensIt() throws Exception {
        // Granted before opening, so the image screen scans without prompting.
        grantStorage();
        File one = write("a.png", png(Color.RED));
        // Different extension and folder but the same bytes, so images pair by content, not by
        // name or type.
        File other = write("DCIM/b.jpg", png(Color.RED));
        write("c.png", png(Color.BLUE));

        DuplicateImage screen = openFromHome(R.id.btn_images, DuplicateImage.class);

        assertPairListed(screen, one, other);
        // Thumbnails load on other threads, so this polls rather than idling once.
        waitUntil(() -> showsRed((ImageView) cell(screen, 0).findViewById(R.id.image_view))
                && showsRed((ImageView) cell(screen, 1).findViewById(R.id.image_view)));
        cell(screen, 0).performClick();
        // Peeked rather than taken, so open() below can still consume the intent.
        Intent viewer = shadowOf(screen).peekNextStartedActivity();
        // The photo viewer gets the raw file path as an extra, unlike the other kinds, which get a
        // content URI.
        assertEquals(pathOf(cell(screen, 0)), viewer.getStringExtra("path"));
        assertTrue(showsRed((ImageView) open(screen, PhotoViewActivity.class).findViewById(R.id.photo_view)));
    }

    /** One test, as the file provider keeps the first external storage folder it is given. */
    @Test
    public void videoAudioAndDocumentScreensListTheRepeatBesideItsFirstCopyAndHandItToAViewer() throws Exception {
        // No grantStorage here: these screens scan without the check the image screen makes. Each
        // call leaves its files on disk, yet every later screen still lists exactly two rows, so
        // each screen lists only its own kind.
        assertScreenFindsPairAndHandsItToAViewer(R.id.btn_videos, DuplicateVideo.class, "mp4", "video/*");
        assertScreenFindsPairAndHandsItToAViewer(R.id.btn_audio, DuplicateAudio.class, "mp3", "audio/*");
        assertScreenFindsPairAndHandsItToAViewer(R.id.btn_documents, DuplicateDocument.class, "pdf", "application/*");
    }

    @Test
    public void imageScreenScansOnlyOnceStorageAccessIsGranted() throws Exception {
        // The permission is not granted, so the first screen asks for it instead of scanning.
        File one = write("a.png", png(Color.RED));
        File other = write("b.png", png(Color.RED));

        DuplicateImage denied = openFromHome(R.id.btn_images, DuplicateImage.class);
        assertEquals(STORAGE[0], shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
        // No adapter at all until access is granted, rather than an empty one.
        assertNull(((RecyclerView) denied.findViewById(R.id.grid_view)).getAdapter());
        // Delivers the user's refusal as the system would after the prompt.
        denied.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        // A refusal shows the toast and closes the screen.
        assertTrue(denied.isFinishing());

        // The app still lacks the permission, so this screen asks again and scans once the grant
        // result arrives.
        DuplicateImage granted = openFromHome(R.id.btn_images, DuplicateImage.class);
        granted.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        // Lets the scan started by the grant deliver its rows.
        idle();
        assertPairListed(granted, one, other);
    }

    @Test
    public void deleteAsksFirstThenRemovesExactlyTheEntriesMarkedYesAndRescans() throws Exception {
        // Same bytes in two folders give one audio pair.
        File one = write("a.mp3", "song".getBytes());
        File other = write("Music/b.mp3", "song".getBytes());
        DuplicateAudio screen = openFromHome(R.id.btn_audio, DuplicateAudio.class);

        // Answering no leaves both files in place.
        screen.findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(one.exists() && other.exists());

        // Ticking the repeat and unticking its first-seen copy swaps which one is marked "yes".
        File repeat = new File(pathOf(cell(screen, 0)));
        // Paths are taken before any clicks, while row 0 is still the repeat and row 1 its
        // first-seen copy.
        File first = new File(pathOf(cell(screen, 1)));
        boxOf(cell(screen, 0)).performClick();
        boxOf(cell(screen, 1)).performClick();
        screen.findViewById(R.id.btn_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // Kept so the loop below can check that running a held task never changes the rows by
        // itself; only idling the main looper hands a result over.
        RecyclerView.Adapter shown = ((RecyclerView) screen.findViewById(R.id.grid_view)).getAdapter();
        // Held from here on, so the delete and the rescan it starts can each be run as a separate
        // step.
        List<Runnable> tasks = holdTasks();
        // POSITIVE is yes, and it queues the delete task instead of running it.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The delete, then the rescan: the grid's rows stay as they are until the rescan hands over.
        while (!tasks.isEmpty()) {
            // Running a task and then idling delivers its result, which can queue the next task,
            // the rescan; the loop ends when nothing more is queued.
            tasks.remove(0).run();
            assertEquals(2, shown.getItemCount());
            idle();
        }

        // Only the file ticked after the swap is gone.
        assertFalse(repeat.exists());
        assertTrue(first.exists());
        // Without its repeat the remaining copy is unique, so the rescan lists nothing.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.grid_view)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_no).getVisibility());
    }

    @Test
    public void optionsMenuSharesRatesMailsAndOpensThePolicyAndNeedsANetworkToShareOrRate() {
        grantStorage();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so each screen can be put back online after the previous round set the network to
        // null.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The share text and the rate link both point at the app's store page, built from the
        // package name.
        String store = "http://play.google.com/store/apps/details?id=" + app.getPackageName();
        for (Class<? extends Activity> type : Arrays.asList(DuplicateImage.class, DuplicateVideo.class, DuplicateAudio.class, DuplicateDocument.class)) {
            // Built directly rather than from home; setup runs the whole lifecycle, so the options
            // menu exists.
            Activity screen = Robolectric.buildActivity(type).setup().get();
            shadowOf(connectivity).setActiveNetworkInfo(online);

            shadowOf(screen).clickMenuItem(R.id.share_app);
            // Share and mail go through a chooser, so the real intent is inside its EXTRA_INTENT.
            Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
            shadowOf(screen).clickMenuItem(R.id.rate_us);
            assertEquals(store, shadowOf(screen).getNextStartedActivity().getDataString());
            shadowOf(screen).clickMenuItem(R.id.contact_us);
            Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("message/rfc822", mail.getType());
            shadowOf(screen).clickMenuItem(R.id.Privacy_Policy);
            Intent policy = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, policy.getAction());
            assertEquals("http", policy.getData().getScheme());

            ShadowToast.reset();
            // With no active network, share and rate must start nothing and show a toast instead;
            // contact and policy are not checked offline.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            shadowOf(screen).clickMenuItem(R.id.share_app);
            shadowOf(screen).clickMenuItem(R.id.rate_us);
            assertNull(shadowOf(screen).getNextStartedActivity());
            // One toast each for share and rate.
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        }
    }
}
