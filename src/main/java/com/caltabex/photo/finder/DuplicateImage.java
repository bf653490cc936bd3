/*
 * Finds byte-identical JPG and PNG files under external storage, shows them in a two-column grid
 * and can delete one copy of each match. onCreate sets up the toolbar and grid. It starts
 * ScanFilesTask once write-storage permission is held, either at once or from
 * onRequestPermissionsResult after a grant. ScanFilesTask hashes every file with MD5 in the
 * background and fills duplicateFiles, which its onPostExecute hands to a new ImageAdapter. The
 * delete button asks for confirmation and runs DeleteDuplicatesTask over that same list. That
 * task's onPostExecute then starts a new scan, so the grid is rebuilt from what is left on disk.
 */
package com.caltabex.photo.finder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltabex.photo.finder.adapter.ImageAdapter;
import com.caltabex.photo.finder.services.ScanDialog;
import com.caltabex.photo.finder.similar.SimilarSearchActivity;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DuplicateImage extends AppCompatActivity {

    /**
     * Hex MD5 strings seen so far in the current scan, one per distinct content. It is used only
     * for the contains test; uniqueFiles holds the same checksums, each paired with the first path
     * that produced it.
     */
    private List<String> checksums = new ArrayList<String>();
    /**
     * One map per distinct checksum, with keys check_sum and path. It is filled in step with
     * checksums, in the same order.
     */
    private List<HashMap<String, String>> uniqueFiles = new ArrayList<HashMap<String, String>>();
    /**
     * Rows for the grid and for deletion, each with keys path and check. check is no for a later
     * copy and yes for the first-seen file it matches. A new list is assigned at the start of
     * every scan.
     */
    private List<HashMap<String, String>> duplicateFiles = new ArrayList<HashMap<String, String>>();

    Button deleteButton;
    private RecyclerView gridView;
    /**
     * Screen width in pixels, set in onCreate. The adapter receives half of it, one share for each
     * of the two grid columns.
     */
    private int columnWidth = 0;
    private DisplayMetrics displayMetrics;
    public ScanDialog loadingDialog;
    TextView scanText;
    Toolbar toolbar;
    private TextView noResultText;
    LinearLayout scanLayout;
    Context context;
    Typeface typeface;
    AppCompatTextView toolbarText;
    RelativeLayout adContainer;
    
    /**
     * Returns the file's MD5 as 32 lowercase hex characters, two per digest byte. IOException from
     * reading and NoSuchAlgorithmException from the digest lookup propagate; the scan loop catches
     * both and skips that file.
     */
    public static String checksum(String filepath) throws IOException, NoSuchAlgorithmException {
        String checksum = "";

        //Get MD5 digest of the file
        byte[] b = md5Digest(filepath);

        //append the hashbytes to result
        for (int i = 0; i < b.length; i++) {
            // Adding 0x100 forces three hex digits, so dropping the first one keeps a leading
            // zero. Byte 0x0A gives 10+256=266, then "10a", then "0a". Byte -1 masks to 255, gives
            // 511, then "1ff", then "ff".
            checksum += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }

        return checksum;
    }

    /**
     * Feeds the file through MD5 in 1024-byte chunks, so memory use does not grow with file size.
     * An empty file yields the digest of no input.
     */
    public static byte[] md5Digest(String filepath) throws IOException, NoSuchAlgorithmException {
        InputStream stream = new FileInputStream(filepath);
        byte[] buffer = new byte[1024];
        MessageDigest digest = MessageDigest.getInstance("MD5");
        int read;
        try {
            do {
                // read returns -1 at end of stream, which ends the loop. A zero-length read adds
                // nothing but does not stop it.
                read = stream.read(buffer);
                if (read > 0) {
                    digest.update(buffer, 0, read);
                }
            } while (read != -1);
        } finally {
            // Closing in finally releases the file even when a read throws.
            stream.close();
        }
        return digest.digest();
    }

    /**
     * Recursively collects files under filepath whose names end in .jpg or .png. It returns null,
     * not an empty list, when filepath is not a directory, and the scan checks for that.
     */
    private static List<File> listImageFiles(String filepath) {
        String[] extensions = new String[]{"jpg", "png"};

        File folder = new File(filepath);
        if (folder.isDirectory()) {
            return (List<File>) FileUtils.listFiles(folder, extensions, true);
        } else {
            return null;
        }

    }

    private void startScan() {
        // A new task is built for each call, since an AsyncTask instance can run only once.
        new ScanFilesTask().execute();
    }

    /**
     * True only when an active network exists and is connected or connecting. The share and rate
     * menu items check this before starting their intents.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The activity is finished explicitly right after the default back handling.
        DuplicateImage.this.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status bar colouring needs API 21, so older versions keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.color2));
        }

        setContentView(R.layout.duplicate_activity_image);
        context=this;
        adContainer = (RelativeLayout)findViewById(R.id.adView);
        typeface=Typeface.createFromAsset(getAssets(), "CaviarDreams_Bold.ttf");
        deleteButton =(Button)findViewById(R.id.btn_delete);
        deleteButton.setTypeface(typeface);

        scanLayout = (LinearLayout)findViewById(R.id.linScanSimilarImage);
        // Tapping the scan row opens SimilarSearchActivity on top of this screen.
        scanLayout.setOnClickListener(new SimilarSearchClickListener());

        toolbarText =(AppCompatTextView)findViewById(R.id.toolbar_text);
        toolbarText.setTypeface(typeface);
        scanText =(TextView)findViewById(R.id.txtScan) ;
        scanText.setTypeface(typeface);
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

        // Two columns; ScanFilesTask passes columnWidth/2 to the adapter to match.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        gridView = (RecyclerView) findViewById(R.id.grid_view);

        gridView.setHasFixedSize(true);
        gridView.setLayoutManager(layoutManager);
        deleteButton.setOnClickListener(new DeleteClickListener());
        
        // Without write access the scan does not start here. The request uses code 0, which
        // onRequestPermissionsResult matches, and the scan starts from there after a grant.
        if (ContextCompat.checkSelfPermission(DuplicateImage.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(DuplicateImage.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        } else {
            startScan();
        }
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
                // Share and rate both point to a store page, so they run only while a network is
                // up. Otherwise a short toast is shown and the item still counts as handled.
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
                // If no app can take the mail intent, the exception is caught and nothing is
                // shown.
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
                DuplicateImage.this.finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0, the one onCreate uses, is acted on; any other code does nothing.
        switch (requestCode) {
            case 0: {
                // if request is cancelled, result arrays are empty
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Permissions has been granted. Do the required task
                    startScan();
                } else {
                    // The scan cannot proceed without the permission, so a toast is shown and the
                    // activity closes.
                    Toast.makeText(this,"Permission Denied" , Toast.LENGTH_LONG).show();
                    this.finish();
                }
            }
        }
    }


    /**
     * Scan work runs on a background thread. The loading dialog and grid update run on the UI
     * thread before and after it. The three lists are filled only in doInBackground and read
     * afterwards.
     */
    private class ScanFilesTask extends AsyncTask<Void, List<File>, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up until onPostExecute dismisses it on the UI thread.
            loadingDialog.show();
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingDialog.dismiss();

            // A fresh adapter is built over the list this scan produced, so the grid shows only
            // the new results.
            ImageAdapter adapter = new ImageAdapter(DuplicateImage.this, duplicateFiles, columnWidth/2);
            gridView.setAdapter(adapter);
            // An empty result shows the no-result text.
            if(duplicateFiles.size()==0)
            {
            	noResultText.setVisibility(View.VISIBLE);
            	
            }
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // A rescan after deletion starts from empty lists rather than appending to stale
            // results. The grid's list is replaced, not cleared, so the adapter on screen keeps
            // its own until onPostExecute hands it the new one.
            duplicateFiles = new ArrayList<HashMap<String, String>>();
            uniqueFiles.clear();
            checksums.clear();

            // Walks the whole external storage root recursively. A null list, meaning the root is
            // not a directory, leaves all three lists empty.
            List<File> files = listImageFiles(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (files != null) {
                // Files are handled in the order listFiles returns them. That order decides which
                // copy is first-seen and marked yes, and which are later copies marked no.
                for (int i = 0; i < files.size(); i++) {
                    try {
                        String checkSum = checksum(files.get(i).getAbsolutePath());
                        // Linear search over checksums, so each file's cost grows with the number
                        // of distinct checksums found so far.
                        if (checksums.contains(checkSum)) {
                            // Duplicate file
                            HashMap<String, String> duplicate = new HashMap<>();
                            duplicate.put("path", files.get(i).getAbsolutePath());
                            duplicate.put("check", "no");

                            // With copies A, B and C seen in that order, B adds B(no) then A(yes),
                            // and C adds C(no) then A(yes). A therefore appears twice in the list.
                            duplicateFiles.add(duplicate);

                            // checksums and uniqueFiles gain entries together, so a match exists
                            // here. The break stops at the first one, which is the first-seen
                            // file.
                            for(int j = 0; j< uniqueFiles.size(); j++)
                            {
                                // find original file
                                if(uniqueFiles.get(j).get("check_sum").equals(checkSum))
                                {
                                    HashMap<String, String> original = new HashMap<>();
                                    original.put("path", uniqueFiles.get(j).get("path"));
                                    original.put("check", "yes");

                                    duplicateFiles.add(original);
                                    break;
                                }
                            }

                        } else {
                            // Added together with the uniqueFiles entry below, which keeps the two
                            // lists in step.
                            checksums.add(checkSum);
                            // First file seen with this checksum
                            HashMap<String, String> distinctFiles = new HashMap<>();
                            distinctFiles.put("check_sum", checkSum);
                            distinctFiles.put("path", files.get(i).getAbsolutePath());

                            uniqueFiles.add(distinctFiles);
                        }

                    } catch (Exception e) {
                        // A file that cannot be read or hashed is logged and skipped. It joins
                        // neither list, so it is neither shown nor deleted.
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
			DuplicateImage.this.finish();
		}
    }

    /**
     * In the background, deletes every file whose row in duplicateFiles has check set to yes,
     * which is the first-seen copy of each match, then rescans.
     */
    private class DeleteDuplicatesTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The new scan rebuilds the lists and grid from what remains. With A, B and C as
            // above, A is gone, so B becomes first-seen (yes) and C stays the later copy (no).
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
                    if(status.equals("yes"))
                    {
                        File file = new File(duplicateFiles.get(i).get("path"));
                        // A file listed twice is deleted on its first row, and the exists test
                        // skips the second. Anything still on disk afterwards is found again by
                        // the rescan.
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


    class SimilarSearchClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(DuplicateImage.this,SimilarSearchActivity.class);
			startActivity(i);
		}
    }
    /**
     * Asks for confirmation before any file is removed; only the yes button starts deletion.
     */
    class DeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            AlertDialog.Builder alert = new AlertDialog.Builder(DuplicateImage.this);
            alert.setMessage("Are you sure,You wanted to delete Image?");
            alert.setPositiveButton("yes", new ConfirmDeleteListener());
            alert.setNegativeButton("No", new CancelDeleteListener());
            alert.create().show();
        }

        class ConfirmDeleteListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new task for each confirmation, since an AsyncTask runs only once.
                DeleteDuplicatesTask deleteDuplicatesTask = new DeleteDuplicatesTask();
                deleteDuplicatesTask.execute();
            }
        }

        class CancelDeleteListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No deletion happens; the dialog just closes.
                dialog.cancel();
            }
        }
    }

   }
