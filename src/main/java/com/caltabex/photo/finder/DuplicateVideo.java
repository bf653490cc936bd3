/*
 * Finds byte-identical video and GIF files under external storage, shows them in a two-column grid
 * and can delete one copy of each match. onCreate sets up the toolbar and grid and starts
 * ScanFilesTask directly, with no runtime permission request. The scan hashes every matching file
 * with MD5 in the background and builds duplicateFiles, which onPostExecute passes to a new
 * VideoAdapter. The delete button asks for confirmation and runs DeleteDuplicatesTask over that
 * list. Its onPostExecute starts a fresh scan, so the grid reflects what remains on disk.
 */
package com.caltabex.photo.finder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltabex.photo.finder.adapter.VideoAdapter;
import com.caltabex.photo.finder.services.ScanDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class DuplicateVideo extends AppCompatActivity {

    /**
     * Hex MD5 strings seen in the current scan, one per distinct content; used for the contains
     * test only.
     */
    private List<String> checksums = new ArrayList<String>();
    /**
     * One map per distinct checksum, with keys check_sum and path, kept in step with checksums.
     */
    private List<HashMap<String, String>> uniqueFiles = new ArrayList<HashMap<String, String>>();
    /**
     * Grid and deletion rows with keys path and check. check is no for a later copy and yes for
     * the first-seen file it matches. Each scan assigns a new list.
     */
    private List<HashMap<String, String>> duplicateFiles = new ArrayList<HashMap<String, String>>();
    private TextView noResultText;
    private RecyclerView gridView;
    /**
     * Screen width in pixels from onCreate. The scan's adapter gets half of it for each of the two
     * columns.
     */
    private int columnWidth = 0;
    private DisplayMetrics displayMetrics;
    private ScanDialog loadingDialog;
    Button deleteButton;
    Toolbar toolbar;
    Typeface typeface;
    AppCompatTextView toolbarText;
    RelativeLayout adContainer;
    /**
     * Assigned in onCreate and each time a DeleteDuplicatesTask is constructed, both times with
     * the full screen width. The grid's own adapter comes from ScanFilesTask.onPostExecute.
     */
    VideoAdapter videoAdapter;

    /**
     * Returns the file's MD5 as 32 lowercase hex characters. Read and algorithm errors propagate
     * to the scan loop, which skips that file.
     */
    public static String checksum(String filepath) throws IOException, NoSuchAlgorithmException {
        String checksum = "";

        //Get MD5 digest of the file
        byte[] b = md5Digest(filepath);

        //append the hashbytes to result
        for (int i = 0; i < b.length; i++) {
            // Adding 0x100 keeps a leading zero once the first digit is cut. Byte 0x05 gives 261,
            // then "105", then "05". Byte -128 masks to 128, gives 384, then "180", then "80".
            checksum += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }

        return checksum;
    }

    /**
     * Hashes the file in 1024-byte chunks, so large videos are never held in memory whole.
     */
    public static byte[] md5Digest(String filepath) throws IOException, NoSuchAlgorithmException {
        InputStream stream = new FileInputStream(filepath);
        byte[] buffer = new byte[1024];
        MessageDigest digest = MessageDigest.getInstance("MD5");
        int read;
        try {
            do {
                // -1 marks end of stream and ends the loop; a zero-length read just repeats.
                read = stream.read(buffer);
                if (read > 0) {
                    digest.update(buffer, 0, read);
                }
            } while (read != -1);
        } finally {
            // Releases the file even if a read throws.
            stream.close();
        }
        return digest.digest();
    }

    /**
     * Recursively collects files under filepath ending in .mp4, .avi, .wmv, .gif or .mkv. It
     * returns null when filepath is not a directory, which the scan checks.
     */
    private static List<File> listVideoFiles(String filepath) {
        String[] extensions = new String[]{"mp4", "avi","wmv","gif","mkv"};

        File folder = new File(filepath);
        if (folder.isDirectory()) {
            return (List<File>) FileUtils.listFiles(folder, extensions, true);
        } else {
            return null;
        }

    }

    /**
     * True only for an active network that is connected or connecting; share and rate check it
     * first.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status bar colouring needs API 21; older versions keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.color2));
        }

        setContentView(R.layout.duplicate_activity_videos);
        adContainer = (RelativeLayout)findViewById(R.id.adView);
        typeface=Typeface.createFromAsset(getAssets(), "CaviarDreams_Bold.ttf");

        toolbarText =(AppCompatTextView)findViewById(R.id.toolbar_text);
        toolbarText.setTypeface(typeface);
        deleteButton =(Button)findViewById(R.id.btn_delete);
        deleteButton.setTypeface(typeface);
        toolbar=(Toolbar)findViewById(R.id.anim_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        toolbar.setNavigationOnClickListener(new BackClickListener());

        loadingDialog = new ScanDialog(this);

        noResultText = (TextView) findViewById(R.id.txt_no);
        displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        columnWidth = displayMetrics.widthPixels;

        // Two columns, matching the columnWidth/2 passed to the scan's adapter.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        gridView = (RecyclerView) findViewById(R.id.grid_view);

        gridView.setHasFixedSize(true);
        gridView.setLayoutManager(layoutManager);
        
        videoAdapter = new VideoAdapter(DuplicateVideo.this, duplicateFiles, columnWidth);

        deleteButton.setOnClickListener(new DeleteClickListener());
        // The scan begins as soon as the views are ready. No runtime storage permission is
        // requested in this activity.
        ScanFilesTask scanFilesTask = new ScanFilesTask();
        scanFilesTask.execute();
        
       
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch(id)
        {

            case R.id.share_app:
                // Store-page actions run only with a network; otherwise a toast is shown and the
                // item is still handled.
                if (isNetworkAvailable()) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a great Duplicate Photo Remover application. Check it out:" +
                            "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(sendIntent, "Share with Friends"));
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }

                return true;

            case R.id.rate_us:
                if (isNetworkAvailable()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }

                return true;
            case R.id.contact_us:

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                // A missing mail handler is caught and ignored.
                try {
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException e) {
                }

                return true;
            case R.id.Privacy_Policy:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.privacypolicy.com")));
                return true;
            // The toolbar home item closes this screen.
            case android.R.id.home:

                DuplicateVideo.this.finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class ScanFilesTask extends AsyncTask<Void, List<File>, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread and dismissed in onPostExecute.
            loadingDialog.show();
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingDialog.dismiss();

            // A new adapter over this scan's list, so the grid never shows stale rows.
            VideoAdapter adapter = new VideoAdapter(DuplicateVideo.this, duplicateFiles, columnWidth/2);
            gridView.setAdapter(adapter);
            // No duplicates found shows the no-result text.
            if(duplicateFiles.size()==0)
            {
            	noResultText.setVisibility(View.VISIBLE);
            }
            
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // A new list, so the adapter on screen keeps its own until onPostExecute.
            duplicateFiles = new ArrayList<HashMap<String, String>>();
            uniqueFiles.clear();
            checksums.clear();
            
            // Recursive walk from the external storage root; a null result leaves the lists empty.
            List<File> files = listVideoFiles(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (files != null) {
                // Listing order decides which copy is first-seen (yes) and which are later copies
                // (no).
                for (int i = 0; i < files.size(); i++) {
                    try {
                        String checkSum = checksum(files.get(i).getAbsolutePath());
                        // Linear search; each file's cost grows with the distinct checksums seen
                        // so far.
                        if (checksums.contains(checkSum)) {
                            // Duplicate file
                            HashMap<String, String> duplicate = new HashMap<>();
                            duplicate.put("path", files.get(i).getAbsolutePath());
                            duplicate.put("check", "no");

                            // With copies A, B and C in that order, the list ends up as B(no),
                            // A(yes), C(no), A(yes).
                            duplicateFiles.add(duplicate);

                            // The two lists are filled together, so a match exists, and the break
                            // picks the first-seen path.
                            for(int j = 0; j< uniqueFiles.size(); j++) {
                                // find original file
                                if (uniqueFiles.get(j).get("check_sum").equals(checkSum)) {
                                    HashMap<String, String> original = new HashMap<>();
                                    original.put("path", uniqueFiles.get(j).get("path"));
                                    original.put("check", "yes");

                                    duplicateFiles.add(original);
                                    break;
                                }
                            }

                        } else {
                            // Added together with the uniqueFiles entry below, keeping both lists
                            // aligned.
                            checksums.add(checkSum);
                            // First file seen with this checksum
                            HashMap<String, String> distinctFiles = new HashMap<>();
                            distinctFiles.put("check_sum", checkSum);
                            distinctFiles.put("path", files.get(i).getAbsolutePath());

                            uniqueFiles.add(distinctFiles);
                        }

                    } catch (Exception e) {
                        // An unreadable file is logged and left out of every list.
                        e.printStackTrace();
                        Log.e("exception is", e.getMessage());
                    }
                }
            }

            return null;
        }

    }

    /**
     * The toolbar navigation icon closes the activity.
     */
    class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			DuplicateVideo.this.finish();	
		}
    }

    /**
     * Deletes each file whose row has check yes, which is the first-seen copy, then rescans.
     */
    private class DeleteDuplicatesTask extends AsyncTask<Void, Integer, Void> {
        private DeleteDuplicatesTask() {
            // This runs on the thread that creates the task, which is the UI thread when the
            // confirm button fires, so the field is replaced before doInBackground starts.
            videoAdapter = new VideoAdapter(DuplicateVideo.this, duplicateFiles, columnWidth);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The rescan rebuilds lists and grid from disk. With A removed, B becomes first-seen
            // and C the later copy.
            ScanFilesTask scanFilesTask = new ScanFilesTask();
            scanFilesTask.execute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            int i = 0;
            while (i < duplicateFiles.size())
            {
                try {
                    String status = duplicateFiles.get(i).get("check");
                    if(status.equals("yes")) {

                        File file = new File(duplicateFiles.get(i).get("path"));
                        // A path listed twice is deleted on its first row; the exists test skips
                        // the repeat.
                        if (file.exists())
                            file.delete();

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("exception", ex.getMessage());
                }
                i++;
            }
            return null;
        }
    }
    
    /**
     * Deletion starts only after the user confirms with yes.
     */
    class DeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            AlertDialog.Builder alert = new AlertDialog.Builder(DuplicateVideo.this);
            alert.setMessage("Are you sure,You wanted to delete video?");
            alert.setPositiveButton("yes", new ConfirmDeleteListener());
            alert.setNegativeButton("No", new CancelDeleteListener());
            alert.create().show();
        }

        class ConfirmDeleteListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new task each time, as an AsyncTask instance runs only once.
                DeleteDuplicatesTask deleteDuplicatesTask = new DeleteDuplicatesTask();
                deleteDuplicatesTask.execute();
            }
        }

        class CancelDeleteListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling just closes the dialog; nothing is deleted.
                dialog.cancel();
            }
        }
    }
}
