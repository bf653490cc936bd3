/*
 * Finds audio files on external storage by extension, groups them by MD5 checksum on a background
 * thread, shows the repeated ones in a two-column grid and deletes the marked ones after
 * confirmation. onCreate builds the views and starts ScanTask, which fills duplicateFiles; its
 * onPostExecute attaches a fresh adapter over that list. The delete button opens a dialog whose
 * yes button runs DeleteTask, which removes the files marked "yes" and then starts a new ScanTask,
 * so the grid is rebuilt from disk. Both tasks share checksums, uniqueFiles and duplicateFiles as
 * activity fields.
 */
package com.caltabex.photo.finder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltabex.photo.finder.adapter.AudioAdapter;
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

public class DuplicateAudio extends AppCompatActivity
{
    Typeface typeface;
    RelativeLayout adView;
    AppCompatTextView toolbarText;
    Toolbar toolbar;
    Button deleteButton;
    AudioAdapter audioAdapter;
    /**
     * Checksums seen in the current scan, one per distinct content; used only for membership tests
     * and kept in step with uniqueFiles.
     */
    private List<String> checksums = new ArrayList<>();
    /**
     * uniqueFiles maps "check_sum" and "path" for each first-seen content; duplicateFiles holds
     * the grid rows with "path" and "check" set to "yes" or "no", and each scan replaces it with a
     * new list.
     */
    private List<HashMap<String, String>> uniqueFiles = new ArrayList<>(), duplicateFiles = new ArrayList<>();
    private RecyclerView gridView;
    private DisplayMetrics displayMetrics;
    /**
     * Display width in pixels, read in onCreate; the result adapter gets half of it, one share per
     * grid column.
     */
    private int screenWidth = 0;
    private ScanDialog loadingDialog;
    private TextView noDataText;

    /**
     * Returns the file's MD5 as lowercase hex, 32 characters for the 16-byte digest; read and
     * digest errors pass to the caller.
     */
    public static String getFileChecksum(String filepath) throws IOException, NoSuchAlgorithmException
    {
        String result = "";
        // Hex-encode the MD5 digest, two digits per byte
        for (byte b : getFileDigest(filepath))
        {
            // Adding 0x100 forces three hex digits so that dropping the first keeps a leading
            // zero: byte 0x0A gives 266, "10a", then "0a"; byte -1 gives 511, "1ff", then "ff".
            result += Integer.toString((b & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    /**
     * Feeds the file to MD5 in 1024-byte chunks, so memory use does not grow with file size; an
     * empty file yields the digest of no bytes.
     */
    public static byte[] getFileDigest(String filepath) throws IOException, NoSuchAlgorithmException
    {
        InputStream fis = new FileInputStream(filepath);

        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance("MD5");

        int numRead;
        try
        {
            do
            {
                // read returns -1 at end of stream, which ends the loop; a count of 0 is skipped
                // so update only sees real data.
                numRead = fis.read(buffer);
                if (numRead > 0)
                {
                    complete.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
        }
        finally
        {
            // Closing in finally frees the file handle even when a read throws, while the
            // exception still reaches the caller.
            fis.close();
        }
        return complete.digest();
    }


    /**
     * Recursively lists files under path ending in one of the given extensions, via Commons IO;
     * returns null when path is not a directory.
     */
    private static List<File> findAudioFiles(String path)
    {
        String[] fileTypes = {"mp3", "wav", "wma", "ogg"};
        File dir = new File(path);
        if (dir.isDirectory())
        {
            return (List<File>) FileUtils.listFiles(dir, fileTypes, true);
        }
        else
        {
            return null;
        }
    }

    /**
     * True only when an active network exists and is connected or connecting; gates the rate and
     * share actions.
     */
    public boolean isNetworkAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager) DuplicateAudio.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Status bar colouring needs API 21; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.color2));
        }
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.duplicate_activity_audio);

        adView = (RelativeLayout) findViewById(R.id.adView);

        typeface = Typeface.createFromAsset(getAssets(), "CaviarDreams_Bold.ttf");

        toolbarText = (AppCompatTextView) findViewById(R.id.toolbar_text);
        toolbarText.setTypeface(typeface);

        deleteButton = (Button) findViewById(R.id.btn_delete);
        deleteButton.setTypeface(typeface);

        toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationOnClickListener(new NavigationClickListener());

        loadingDialog = new ScanDialog(this);
        noDataText = (TextView) findViewById(R.id.txt_no);

        displayMetrics = new DisplayMetrics();
        // For a 1080-pixel-wide screen screenWidth becomes 1080, and each grid column later gets
        // 540.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

        gridView = (RecyclerView) findViewById(R.id.grid_view);
        gridView.setHasFixedSize(true);
        gridView.setLayoutManager(layoutManager);
        audioAdapter = new AudioAdapter(DuplicateAudio.this, duplicateFiles, screenWidth);

        deleteButton.setOnClickListener(new DeleteClickListener());
        // The grid has no adapter until this task's onPostExecute sets one.
        new ScanTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            case R.id.contact_us: {
                // ACTION_SEND with the message/rfc822 type, shown through a chooser, offers mail
                // apps, with empty subject and body.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                        "contact@app.example"
                });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                try
                {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                }
                catch (ActivityNotFoundException anfe)
                {
                    // No mail app available; nothing to do
                }
                return true;
            }
            case R.id.rate_us:
            {
                // Without a connection a toast is shown instead of the store page, and the item
                // still counts as handled.
                if (isNetworkAvailable())
                {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    return true;
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
            case R.id.Privacy_Policy:
                // Unlike rate and share, this opens the policy page without a network check.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.privacypolicy.com")));
                return true;

            case R.id.share_app:
            {
                // Shares a plain-text message ending in this package's store link through a
                // chooser, only when isNetworkAvailable is true.
                if (isNetworkAvailable())
                {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a great Duplicate Photo Remover application. Check it out: \nhttp://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                    sendIntent.setType("text/plain");
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(sendIntent, "Share with Friends"));
                    return true;
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    class NavigationClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            finish();
        }
    }

    /**
     * Deletes the files marked "yes" off the main thread, then rescans so the grid shows what is
     * left on disk.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void>
    {
        private DeleteTask()
        {
            audioAdapter = new AudioAdapter(DuplicateAudio.this, duplicateFiles, screenWidth);
            deleteButton = (Button) findViewById(R.id.btn_delete);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Reads duplicateFiles as the last ScanTask left it; each entry has its own try, so
            // one failure does not stop the rest.
            for (int i = 0; i < duplicateFiles.size(); i++)
            {
                try
                {
                    if (duplicateFiles.get(i).get("check").equals("yes"))
                    {
                        File file = new File(duplicateFiles.get(i).get("path"));
                        // One first-seen path can appear several times as "yes" (see the trace in
                        // ScanTask), so this check skips paths already deleted earlier in the
                        // loop.
                        if (file.exists())
                        {
                            file.delete();
                        }
                    }
                }
                catch (Exception e)
                {
                    // An exception for one entry is only logged and the loop moves on; a file that
                    // was not removed shows up again in the rescan.
                    e.printStackTrace();
                    Log.e("exception", e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // The fresh scan rebuilds all three lists from disk instead of patching them.
            new ScanTask().execute();
        }
    }

    // Finds audio files with equal MD5 checksums; each repeat adds itself ("no")
    // and the first-seen file with that checksum ("yes", to be deleted).
    private class ScanTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Runs on a background thread; the main thread reads the lists only after it returns, in
         * onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... params)
        {
            int i;
            // A rescan starts from empty lists. The grid's list is replaced, not cleared, so the
            // adapter on screen keeps its own until onPostExecute hands it the new one.
            duplicateFiles = new ArrayList<>();
            // Clearing both together keeps each value in checksums matched by exactly one
            // uniqueFiles entry.
            uniqueFiles.clear();
            checksums.clear();
            List<File> audioFiles = findAudioFiles(Environment.getExternalStorageDirectory().getAbsolutePath());
            // The null check covers a storage root that is not a directory; nothing is added and
            // the no-data text appears.
            for (i = 0; audioFiles != null && i < audioFiles.size(); i++)
            {
                try
                {
                    String checkSum = getFileChecksum(audioFiles.get(i).getAbsolutePath());
                    HashMap<String, String> entry;

                    // Trace for identical files A, B, C found in that order: A goes to
                    // uniqueFiles; B adds B "no" and A "yes"; C adds C "no" and A "yes" again,
                    // giving four rows for three files with A the one deleted.
                    if (checksums.contains(checkSum))
                    {
                        entry = new HashMap<>();
                        entry.put("path", audioFiles.get(i).getAbsolutePath());
                        entry.put("check", "no");
                        duplicateFiles.add(entry);
                        // Linear search for the first-seen entry; checksums holds each value once,
                        // so at most one entry matches and break stops there.
                        for (int j = 0; j < uniqueFiles.size(); j++)
                        {
                            if (uniqueFiles.get(j).get("check_sum").equals(checkSum))
                            {
                                entry = new HashMap<>();
                                entry.put("path", uniqueFiles.get(j).get("path"));
                                entry.put("check", "yes");
                                duplicateFiles.add(entry);
                                break;
                            }
                        }
                    }
                    else
                    {
                        // A new checksum goes into both lists so later files with the same content
                        // can find this path.
                        checksums.add(checkSum);
                        entry = new HashMap<>();
                        entry.put("check_sum", checkSum);
                        entry.put("path", audioFiles.get(i).getAbsolutePath());
                        uniqueFiles.add(entry);
                    }
                }
                catch (Exception e)
                {
                    // A file that cannot be hashed is logged and left out of both lists; scanning
                    // continues.
                    e.printStackTrace();
                    Log.e("exception is", e.getMessage());
                }
            }
            return null;
        }

        @Override
        @SuppressLint("WrongConstant")
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            loadingDialog.dismiss();
            // A new adapter over the new duplicateFiles list is attached on the main thread, with
            // half the screen width per column.
            gridView.setAdapter(new AudioAdapter(DuplicateAudio.this, duplicateFiles, (screenWidth / 2)));
            // An empty result, whether no audio files or no repeated content, shows the no-data
            // text.
            if (duplicateFiles.size() == 0)
            {
                noDataText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Runs on the main thread before doInBackground, so the dialog covers the whole scan.
            loadingDialog.show();
        }
    }

    class DeleteClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(DuplicateAudio.this);
            builder.setMessage("Are you sure, You want to delete Audio?");
            builder.setPositiveButton("yes", new ConfirmDeleteListener());
            builder.setNegativeButton("No", new CancelDeleteListener());
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        class ConfirmDeleteListener implements DialogInterface.OnClickListener
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Only the yes button deletes; DeleteTask then starts the rescan itself.
                new DeleteTask().execute();
            }
        }

        class CancelDeleteListener implements DialogInterface.OnClickListener
        {

            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Cancelling closes the dialog and leaves duplicateFiles and the disk untouched.
                dialogInterface.cancel();
            }
        }
    }
}
