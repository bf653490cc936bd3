/*
 * Shows the files found by a similar-photo search as a multi-select list, opens a tapped file in a
 * preview screen and deletes the checked files. onCreate merges the static result lists of both
 * search screens into resultFiles and starts LoadResultsTask. That task shows a blocking progress
 * dialog, builds a status view on a worker thread and then points the adapter at resultFiles.
 * Deleting clears showingScan, so the next run of the task copies the list, drops vanished files,
 * keeps only files that share a size or normalized name with another, and sorts them. Delete reads
 * the keys of the static selectedItems map as indexes into resultFiles.
 */
package com.caltabex.photo.finder.similar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltabex.photo.finder.ImagePreviewActivity;
import com.caltabex.photo.finder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ResultsActivity extends AppCompatActivity {
    /**
     * Only the keys are read in this class, as positions in resultFiles when deleting. onCreate
     * replaces it with an empty map and each delete clears it.
     */
    public static HashMap<Integer, Boolean> selectedItems;
    /**
     * Chooses which branch LoadResultsTask.buildLayout takes; true means a fresh scan's results
     * are shown and a status view is added.
     */
    static boolean showingScan = true;
    /**
     * Set when at least one delete succeeds; this class only ever sets it to true.
     */
    static boolean filesDeleted = false;
    public static Uri imageUri;
    File listFile;
    Typeface typeface;
    RelativeLayout adLayout;
    AppCompatTextView toolbarText;
    TextView scanText;
    LinearLayout scanLayout;
    Toolbar toolbar;
    File cacheDir;
    LinearLayout contentLayout = null;
    ResultAdapter adapter;
    private String listFileName = "list.dat";
    /**
     * Backing list for the adapter; buildLayout can replace it with a new list object, and
     * showLayout then reassigns adapter.files so the screen follows the new one.
     */
    private ArrayList<File> resultFiles = new ArrayList<>();

    /**
     * Reduces resultFiles to files whose key (normalized name when sortOrder is 2, length when it
     * is 1) occurs at least twice; any other sortOrder only drops missing files. Example by size
     * with lengths 100, 200, 100, 100: the third and fourth files go into duplicatesList as
     * repeats and the first is appended from repeatedBySize, giving [third, fourth, first]. The
     * 200-byte file is dropped. Group order follows HashMap iteration, so sortResults is needed to
     * bring each group together.
     */
    private void removeDuplicates() {
        HashMap<String, File> firstByName = new HashMap<>();
        HashMap<Long, File> firstBySize = new HashMap<>();
        HashMap<String, File> repeatedByName = new HashMap<>();
        HashMap<Long, File> repeatedBySize = new HashMap<>();
        ArrayList<File> duplicatesList = new ArrayList<File>();
        String name = "";

        // Decrementing i after a removal keeps the loop on the element that slid into the freed
        // slot; without it, a missing file right after another missing one would be skipped.
        for (int i = 0; i < resultFiles.size(); i++) {		//removing nonexistent files
            File file = resultFiles.get(i);
            if (!file.exists())
                resultFiles.remove(i--);
        }

        if (SimilarSearchActivity.sortOrder == 2) {			//duplicates by name
            File first = null;
            for (int i = 0; i < resultFiles.size(); i++) {
                name = SimilarFinder.normalizeName(resultFiles.get(i).getName());
                // The first file seen for a key stays in firstByName. Every later file with that key
                // goes straight into the result.
                if (firstByName.containsKey(name)) {
                    first = firstByName.get(name);
                    // Records the first file only once per key, so a name seen three times still
                    // adds its first file a single time.
                    if (!repeatedByName.containsKey(name))
                        repeatedByName.put(name, first);
                    duplicatesList.add(resultFiles.get(i));
                } else {
                    firstByName.put(name, resultFiles.get(i));
                }
            }
            // Appends the first file of each repeated key after all later copies; names seen once
            // are left out because the list is rebuilt from duplicatesList alone.
            duplicatesList.addAll(new ArrayList<File>(repeatedByName.values()));
            resultFiles.clear();
            resultFiles.addAll(duplicatesList);
        }
        if (SimilarSearchActivity.sortOrder == 1) {			//duplicates by size
            File first = null;
            for (int i = 0; i < resultFiles.size(); i++) {
                // Boxed Long keys compare by value in the HashMap, so files with equal lengths
                // land on the same key.
                Long size = resultFiles.get(i).length();
                if (firstBySize.containsKey(size)) {
                    first = firstBySize.get(size);
                    if (!repeatedBySize.containsKey(size))
                        repeatedBySize.put(size, first);
                    duplicatesList.add(resultFiles.get(i));
                } else {
                    firstBySize.put(size, resultFiles.get(i));
                }
            }
            duplicatesList.addAll(new ArrayList<File>(repeatedBySize.values()));
            resultFiles.clear();
            resultFiles.addAll(duplicatesList);
        }
    }

    /**
     * Orders the regrouped list so members of one group sit next to each other: by normalized,
     * lower-cased name for sortOrder 2, by length for 1, and unchanged otherwise. A
     * NullPointerException from the comparison is logged instead of propagating.
     */
    private void sortResults() {
        try {
            if (SimilarSearchActivity.sortOrder == 2)
                Collections.sort(resultFiles, new NameComparator());
            if (SimilarSearchActivity.sortOrder == 1)
                Collections.sort(resultFiles, new SizeComparator());
        } catch (NullPointerException e) {
            Log.d("Result", "SECOND NULL POINTER EXCEPTION!!!!!!!!");
        }
    }


    /**
     * Returns true only when there is an active network that is connected or connecting; no active
     * network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists from API 21 on, and the status bar color is only drawn once the
        // system-bar-backgrounds flag is set and the translucent flag is cleared.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            final Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.color2));
        }
        setContentView(R.layout.similar_activity_result);
        adLayout=(RelativeLayout) findViewById(R.id.adView);
        typeface = Typeface.createFromAsset(getAssets(), "CaviarDreams_Bold.ttf");
        toolbarText= (AppCompatTextView) findViewById(R.id.toolbar_text);
        toolbarText.setTypeface(typeface);
        scanText = (TextView)findViewById(R.id.txtScan);
        scanText.setTypeface(typeface);
        toolbar = (Toolbar) findViewById(R.id.toolbarImage);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new BackClickListener());

        // Both fields are static, so they are reset for every new instance rather than carrying
        // over from an earlier instance or a delete.
        selectedItems = new HashMap<Integer, Boolean>();
        showingScan = true;

        cacheDir = getCacheDir();
        // Results of both search screens are merged; either list may be null and is then skipped.
        if (SimilarSearchActivity.foundFiles != null)
            resultFiles.addAll(SimilarSearchActivity.foundFiles);
        if (AdvanceSimilarSearchActivity.foundFiles != null)
            resultFiles.addAll(AdvanceSimilarSearchActivity.foundFiles);

        listFile = new File(cacheDir.getAbsoluteFile() + File.separator + listFileName);

        // The task starts before adapter is assigned. This works because onPostExecute is posted
        // to the main thread and cannot run until onCreate returns, by which time adapter is set.
        new LoadResultsTask().execute(new Void[0]);

        ListView searchFilesList = (ListView) findViewById(R.id.lwResult);

        searchFilesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        adapter = new ResultAdapter(this,R.layout.similar_table_row, resultFiles);
        searchFilesList.setAdapter(adapter);
        searchFilesList.setDivider(null);
        searchFilesList.setDividerHeight(0);
        searchFilesList.setOnItemClickListener(new CreateItemClickListener());

        Button deleteButt = (Button) findViewById(R.id.delete_button);
        deleteButt.setOnClickListener(new DeleteClickListener());
        scanLayout = (LinearLayout)findViewById(R.id.linScan);
        scanLayout.setOnClickListener(new ScanClickListener());
    }

    @Override
   public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
      protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each handled item returns true so the event stops here; other ids fall through to the
        // superclass.
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.Privacy_Policy:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.policy.example"));
                startActivity(browserIntent);
                return true;
            case R.id.contact_us:
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                String to = "contact@mail.example";
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                // If no app can send the mail, the exception is swallowed and nothing is shown.
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                }
                return true;
            case R.id.rate_us:


                // Opens the app's store page, built from the package name, only when online;
                // otherwise a toast is shown and the item still counts as handled.
                if (isOnline()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                    return true;
                }
            case R.id.share_app:
                if (isOnline()) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "Hi! I'm using a great Duplicate Photo Remover application. Check it out:http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(sharingIntent, "Share with Friends"));
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                    return true;
                }
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds a new adapter over the current resultFiles on every resume, replacing the one set in
     * onCreate. Since onResume always follows onCreate, the list gets its adapter twice on first
     * start.
     */
    @Override
    protected void onResume() {
        ListView searchFilesList = (ListView) findViewById(R.id.lwResult);

        searchFilesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        this.adapter = new ResultAdapter(this,R.layout.similar_table_row, resultFiles);
        searchFilesList.setAdapter(adapter);
        searchFilesList.setDivider(null);
        searchFilesList.setDividerHeight(0);
        searchFilesList.setOnItemClickListener(new ResumeItemClickListener());
        super.onResume();
    }

    class BackClickListener implements View.OnClickListener{
        @Override
       public void onClick(View v) {
            finish();
        }
    }

    /**
     * Puts directories before files, then orders by normalized, lower-cased name, so names
     * differing only in case compare as equal. Arguments that are not Files compare as equal
     * instead of throwing.
     */
    class NameComparator implements Comparator<Object> {
        private boolean caseSensitive = false;

        public int compare(Object obj1, Object obj2) {
            try {
                File file1 = (File) obj1;
                File file2 = (File) obj2;
                if (file1.isDirectory() && !file2.isDirectory())
                    return -1;
                if (!file1.isDirectory() && file2.isDirectory())
                    return 1;
                if (caseSensitive)
                    return (file1.getName().compareTo(file2.getName()));
                else
                    return (SimilarFinder.normalizeName(file1.getName()).toLowerCase()
                            .compareTo(SimilarFinder.normalizeName(file2.getName()).toLowerCase()));
            } catch (ClassCastException e) {
                return 0;
            }
        }
    }

    /**
     * Orders by file length, ascending; Long.compare avoids the overflow that subtracting two
     * large lengths and narrowing to int could cause.
     */
    class SizeComparator implements Comparator {
        public int compareBySize(File file1, File file2) {
            return Long.compare(file1.length(), file2.length());
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            return compareBySize((File) obj1, (File) obj2);
        }
    }

    class ScanClickListener implements View.OnClickListener{
        @Override
       public void onClick(View v) {
            Intent intent = new Intent(ResultsActivity.this, AdvanceSimilarSearchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
    /**
     * Opens the tapped file in the preview screen under the "path" extra; the adapter resolves the
     * position, so it follows whatever list the adapter currently holds.
     */
    class CreateItemClickListener implements AdapterView.OnItemClickListener{
        @Override
       public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
            String path = ResultsActivity.this.adapter.getFile(position).getPath();
            Intent intent = new Intent(ResultsActivity.this, ImagePreviewActivity.class);
            intent.putExtra("path", path);
            startActivity(intent);
        }
    }
    /**
     * Behaves like CreateItemClickListener; onResume installs this one on the rebuilt list.
     */
    class ResumeItemClickListener implements AdapterView.OnItemClickListener{
        @Override
       public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
            String path = ResultsActivity.this.adapter.getFile(position).getPath();
            Intent intent = new Intent(ResultsActivity.this, ImagePreviewActivity.class);
            intent.putExtra("path", path);
            startActivity(intent);
        }
    }
    class DeleteClickListener implements View.OnClickListener{
        @SuppressLint("WrongConstant")
        @Override
       public void onClick(View v) {
            // Switches the next LoadResultsTask to the prune-and-regroup path and stops it from
            // adding another status view. onCreate sets it back for the next scan's results.
            showingScan = false;
            // Counts only deletes that File.delete reports as successful; a failed delete leaves
            // the file in place and uncounted.
            int deletedCount = 0;
            // Each key is used as an index into resultFiles, so it must be below the list's size
            // or get throws IndexOutOfBoundsException.
            for (Integer i : selectedItems.keySet()) {
                Log.i("Result", resultFiles.get(i).getAbsolutePath());
                if (resultFiles.get(i).delete()) {
                    deletedCount++;
                    filesDeleted = true;
                }
            }
            // Deleted files no longer exist, so removeDuplicates drops them, and a group left with
            // one file disappears too. Example: two 100-byte files, one deleted, leaves a single
            // 100-byte file, which is then removed from the list.
            new LoadResultsTask().execute(new Void[0]);		//Removing deleted files from the result list
            // Zero successful deletes, including an empty selection, shows the error toast.
            if (deletedCount != 0)
                Toast.makeText(getApplicationContext(), getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();

            // Cleared right away because the regrouped list will hold files at different
            // positions.
            selectedItems.clear();
        }
    }
    /**
     * Raw AsyncTask whose doInBackground calls buildLayout on a worker thread and whose
     * onPostExecute calls showLayout on the main thread. The constructor shows a non-cancelable
     * progress dialog, so the task must be created on the main thread; showLayout dismisses the
     * dialog.
     */
    protected class LoadResultsTask extends AsyncTask {
        private ProgressDialog progressDialog = new ProgressDialog(ResultsActivity.this);
        public LoadResultsTask() {
            progressDialog.setMessage(getString(R.string.please_wait_for_loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @SuppressLint("WrongConstant")
        protected LinearLayout buildLayout(Void... params) {
            if (!showingScan) { //if we are displaying results of a previously done scan
                // A copy is pruned and regrouped here, since the list on screen reads the other
                // one; showLayout hands the copy to the adapter.
                resultFiles = new ArrayList<File>(resultFiles);
                // Both calls act on the resultFiles field, which now refers to the fresh copy.
                removeDuplicates();
                sortResults();
            } else {
                View sampleView;
                // A non-empty scan gets a row of three empty, weighted TextViews; an empty scan
                // gets a centred not-found message that fills the container.
                if (resultFiles.size() != 0) //if the scan results will be displayed
                {
                    contentLayout = new LinearLayout(ResultsActivity.this);
                    contentLayout.setOrientation(LinearLayout.VERTICAL);
                    contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    LinearLayout ll = new LinearLayout(ResultsActivity.this);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    lp.weight = 0.15f;
                    TextView child1 = new TextView(ResultsActivity.this);
                    child1.setLayoutParams(lp);
                    ll.addView(child1);
                    child1 = new TextView(ResultsActivity.this);
                    lp.weight = 0.10f;
                    child1.setLayoutParams(lp);
                    ll.addView(child1);
                    child1 = new TextView(ResultsActivity.this);
                    lp.weight = 0.45f;
                    child1.setLayoutParams(lp);
                    ll.addView(child1);
                    sampleView = ll;
                } else //if scan results will not be displayed
                {
                    contentLayout = new LinearLayout(ResultsActivity.this);
                    contentLayout.setWeightSum(1f);
                    // Bottom padding is given in pixels.
                    contentLayout.setPadding(0, 0, 0, 60);
                    contentLayout.setOrientation(LinearLayout.VERTICAL);
                    contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    TextView textView = new TextView(ResultsActivity.this);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    textView.setText(R.string.no_found);
                    textView.setGravity(Gravity.CENTER);
                    sampleView = textView;

                }
                contentLayout.addView(sampleView);
            }
            // In prune mode contentLayout is whatever an earlier run built, possibly null;
            // showLayout ignores it in that mode.
            return contentLayout;
        }
        protected void showLayout(LinearLayout layout) {
            super.onPostExecute(layout);
            if (showingScan) {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llNoFound);
                linearLayout.addView(layout);
            }
            // Only SimilarSearchActivity's list is cleared here;
            // AdvanceSimilarSearchActivity.foundFiles is not touched by this class.
            SimilarSearchActivity.foundFiles = null; // Setting the scan result object to null to avoid referencing
            adapter.files = resultFiles;
            adapter.notifyDataSetChanged();
            try {
                // The dialog is dismissed only while it is still showing; a NullPointerException
                // here is logged and ignored.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (NullPointerException e) {
                Log.i("Result", "dialog  !!");
            }
        }
        @Override
       protected Object doInBackground(Object[] params) {
            // execute passes new Void[0] as the varargs array itself, so params is a Void[] at
            // runtime and the cast succeeds.
            return buildLayout((Void[]) params);
        }
        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, so showLayout can add views and update the adapter.
            showLayout((LinearLayout) result);
        }
        @Override
            protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
