/*
 * Lets the user pick a sort mode (name or size) and a storage location, then runs a SimilarFinder
 * search on an AsyncTask while a progress dialog is shown. When the search finishes, the sorted
 * files are appended to the static foundFiles and ResultsActivity is opened. Search settings live
 * in static fields, so they outlive any single activity instance. The running task is kept in the
 * static currentTask; across configuration changes it is detached from the old activity and
 * reattached to the new one through onRetainNonConfigurationInstance and
 * getLastNonConfigurationInstance.
 */
package com.caltabex.photo.finder.similar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.caltabex.photo.finder.App;
import com.caltabex.photo.finder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AdvanceSimilarSearchActivity extends Activity implements View.OnClickListener {
    /**
     * Set true whenever attach shows a dialog, and false when the cancel listener cancels a
     * running task; volatile, so a write on one thread is seen by reads on other threads.
     */
    public static volatile boolean searchActive = true;
    /**
     * Set from the location radio buttons in onClick and passed as the second execute parameter.
     */
    public static Integer scanLocation;
    /**
     * Replaced by a new list before each fresh task starts, then filled in showResults with the
     * sorted search output.
     */
    public static ArrayList<File> foundFiles = new ArrayList<File>();
    /**
     * These defaults go to execute together with scanLocation and searchMode, in the order
     * searchFiles reads them: threshold, scanLocation, searchMode, minFileSize, maxResults.
     */
    public static Integer maxResults = 20;
    /**
     * 1 sorts by size and 2 by name; it also picks which SimilarFinder search runs. It stays null
     * until onClick sets it.
     */
    public static Integer searchMode;
    public static Integer threshold = 4;
    public static Integer minFileSize = 1;
    /**
     * Static, so the running task outlives a recreated activity; onClick and detach set it to
     * null.
     */
    static SimilarSearchTask currentTask;
    AppCompatTextView toolbarText;
    TextView scanText;
    Typeface boldTypeface;
    RadioButton radioSizeSort, radioNameSort, radioLocationSdcard, radioLocationRoot, radioLocationAll;
    private RadioGroup sortGroup, locationGroup;
    private SharedPreferences pref;

    private static boolean isExternalStorageMounted() {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return true;

        return false;
    }

    /**
     * Used bytes are total blocks minus available blocks, each times the block size. Each product
     * is computed in long, because for example 1,000,000 blocks of 4096 bytes give 4,096,000,000,
     * which is past Integer.MAX_VALUE.
     */
    private static long getInternalUsedBytes() {

        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

        return (long) stat.getBlockCount() * stat.getBlockSize() - (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    /**
     * Sorts the list in place by the static searchMode and returns the same list. In size mode the
     * ascending sort is reversed, so files of 10, 300 and 50 bytes end up as 300, 50, 10. A null
     * searchMode makes the Integer comparison throw NullPointerException, which is caught, and the
     * list comes back unsorted.
     */
    private static ArrayList<File> sortResults(ArrayList<File> list) {
        try {
            // 2: sort by name, 1: sort by size, largest first
            if (searchMode == 2)
                Collections.sort(list, new FileNameComparator());
            if (searchMode == 1) {
                Collections.sort(list, new FileSizeComparator());
                Collections.reverse(list);
            }
            return list;
        } catch (NullPointerException e) {
            Log.d("SimilarSearchActivity", "SECOND NULL POINTER EXCEPTION!!!!!!!!");
            return list;
        }
    }

    private static long getInternalTotalBytes() {

        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    /**
     * Returns -1 instead of a byte count when external storage is not mounted, so callers must
     * check for it before using the value.
     */
    private static long getExternalUsedBytes() {

        if (!isExternalStorageMounted())
            return -1;

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

        return (long) stat.getBlockCount() * stat.getBlockSize() - (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    /**
     * Gives the same -1 result as getExternalUsedBytes when external storage is not mounted.
     */
    private static long getExternalTotalBytes() {

        if (!isExternalStorageMounted())
            return -1;

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    /**
     * Reads the sort and location radio buttons into the static searchMode and scanLocation,
     * records skipMessage as "uncheck", then starts a SimilarSearchTask. currentTask is set to
     * null first, so each click starts a fresh task with an empty foundFiles.
     */
    @Override
    public void onClick(View v) {
        currentTask = null;
        switch (v.getId()) {


            case R.id.button1:
                pref = getSharedPreferences("MyPrefsFile1", MODE_PRIVATE);
                String restoredText = pref.getString("skipMessage", "");
                sortGroup = (RadioGroup) findViewById(R.id.radioGroup1);
                locationGroup = (RadioGroup) findViewById(R.id.radioGroup2);
                radioSizeSort = (RadioButton) findViewById(R.id.radio1);
                radioNameSort = (RadioButton) findViewById(R.id.radio0);
                locationGroup = (RadioGroup) findViewById(R.id.radioGroup2);
                radioLocationSdcard = (RadioButton) findViewById(R.id.radio3);
                radioLocationRoot = (RadioButton) findViewById(R.id.radio2);
                radioLocationAll = (RadioButton) findViewById(R.id.radio4);

                // If neither sort button is checked, searchMode keeps its earlier value; onCreate
                // checks the name button, so normally one of them is checked.
                if (radioSizeSort.isChecked())
                    searchMode = 1;
                else if (radioNameSort.isChecked())
                    searchMode = 2;
                // The results screen groups the files by SimilarSearchActivity.sortOrder.
                SimilarSearchActivity.sortOrder = searchMode;

                // The all-locations button takes priority, then internal root, then external. If
                // none is checked, scanLocation keeps its previous value.
                if (radioLocationAll.isChecked())
                    scanLocation = 3;
                else if (radioLocationRoot.isChecked())
                    scanLocation = 2;
                else if (radioLocationSdcard.isChecked())
                    scanLocation = 1;

                pref = getSharedPreferences("MyPrefsFile1", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("skipMessage", "uncheck");
                // commit writes synchronously on the UI thread before the task starts.
                editor.commit();


                if (currentTask == null) {
                    foundFiles = new ArrayList<File>();

                    currentTask = new SimilarSearchTask(this);
                    // The array order must match the indexes read in searchFiles.
                    currentTask.execute(new Integer[]{threshold, scanLocation, searchMode, minFileSize, maxResults});
                } else {
                    currentTask.attach(this);
                }
                break;
            default:
                if (currentTask == null) {
                    foundFiles = new ArrayList<File>();

                    currentTask = new SimilarSearchTask(this);
                    currentTask.execute(new Integer[]{threshold, scanLocation, searchMode, minFileSize, maxResults});
                } else {
                    currentTask.attach(this);
                }
                break;
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists from API 21 on. The system-bar-background flag must be set and
        // translucent status cleared for the color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.color2));
        }
        setContentView(R.layout.similar_activity_settings_new);
        boldTypeface = Typeface.createFromAsset(getAssets(), "CaviarDreams_Bold.ttf");
        toolbarText = (AppCompatTextView) findViewById(R.id.toolbar_text);
        toolbarText.setTypeface(boldTypeface);
        scanText = (TextView) findViewById(R.id.txtScan);
        scanText.setTypeface(boldTypeface);
        // This is non-null only when the activity is recreated after
        // onRetainNonConfigurationInstance returned a running task. That task is reattached below,
        // so it gets a dialog on this instance.
        currentTask = (SimilarSearchTask) getLastNonConfigurationInstance();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.sizes));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        LinearLayout button = (LinearLayout) findViewById(R.id.button1);

        sortGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        // The defaults are name sort (radio0) and all locations (radio4).
        sortGroup.check(R.id.radio0);
        radioSizeSort = (RadioButton) findViewById(R.id.radio1);
        radioNameSort = (RadioButton) findViewById(R.id.radio0);
        locationGroup = (RadioGroup) findViewById(R.id.radioGroup2);
        radioLocationSdcard = (RadioButton) findViewById(R.id.radio3);
        radioLocationRoot = (RadioButton) findViewById(R.id.radio2);
        radioLocationAll = (RadioButton) findViewById(R.id.radio4);
        locationGroup.check(R.id.radio4);

        if (currentTask != null)
            currentTask.attach(this);

        getExternalUsedBytes();
        getExternalTotalBytes();

        getInternalUsedBytes();
        getInternalTotalBytes();

        button.setOnClickListener(this);
    }

    @SuppressLint("ResourceType")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The string array must hold at least seven entries, since index 6 is read; entry 5 is
        // skipped.
        String[] menuList = getResources().getStringArray(R.array.menu);

        menu.add(0, 0, 0, menuList[0]).setIcon(android.R.drawable.ic_menu_myplaces);
        menu.add(0, 1, 1, menuList[1]).setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(0, 2, 2, menuList[2]).setIcon(android.R.drawable.star_big_off);
        menu.add(0, 3, 3, menuList[3]).setIcon(android.R.drawable.ic_menu_help);
        menu.add(0, 4, 4, menuList[4]).setIcon(android.R.drawable.ic_menu_share);
        menu.add(0, 6, 6, menuList[6]);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("WrongConstant")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        SimilarSearchTask task = currentTask;
        if (currentTask != null)
            currentTask.detach();
        return task;
    }

    /**
     * Orders files by length ascending, and sortResults reverses the result to put the largest
     * first. As a raw Comparator, its casts throw ClassCastException for items that are not File.
     */
    static class FileSizeComparator implements Comparator {
        public int compareSizes(File left, File right) {
            return Long.compare(left.length(), right.length());
        }

        @Override
        public int compare(Object left, Object right) {
            return compareSizes((File) left, (File) right);
        }
    }

    static class FileNameComparator implements Comparator<Object>

    {
        private boolean caseSensitive = false;

        /**
         * Directories sort before files. Between two entries of the same kind, names are compared
         * after SimilarFinder.normalizeName and lower-casing while caseSensitive is false.
         * Arguments that are not File compare as equal (0).
         */
        @Override
        public int compare(Object o1, Object o2) {
            try {
                File f1 = (File) o1;
                File f2 = (File) o2;

                if (f1.isDirectory() && !f2.isDirectory())
                    return -1;

                if (!f1.isDirectory() && f2.isDirectory())
                    return 1;

                if (caseSensitive)
                    return f1.getName().compareTo(f2.getName());
                else return SimilarFinder.normalizeName(f1.getName())
                        .toLowerCase().compareTo(
                                SimilarFinder.normalizeName(f2.getName())
                                        .toLowerCase());
            } catch (ClassCastException cce) {
                return 0;
            }
        }
    }

    /**
     * Runs the search off the UI thread and owns the progress dialog. On success it hands the
     * results to ResultsActivity through the static foundFiles. It is bound to one activity at a
     * time through attach and detach.
     */
    class SimilarSearchTask extends AsyncTask {

        SearchProgressDialog progressDialog;

        AdvanceSimilarSearchActivity activity = null;

        private SimilarSearchTask(AdvanceSimilarSearchActivity activity) {
            attach(activity);
        }

        /**
         * Unpacks the parameters by position, runs the name or size search for the chosen
         * location, then sorts. Locations 2 and 3 both start from "/" and differ only in the first
         * argument passed to SimilarFinder; any other location value is treated as 2.
         */
        protected ArrayList<File> searchFiles(Integer... params) {

            ArrayList<File> files = new ArrayList<File>();
            Integer threshold = params[0];
            Integer scanLocation = params[1];
            Integer searchMode = params[2];
            Integer minFileSize = params[3];
            Integer maxResults = params[4];

            // scan location: 1 external storage, 2 internal storage, 3 all storages
            switch (searchMode) {
                case 1:
                    if (scanLocation == 1)
                        files = SimilarFinder.searchBySize(1, Environment.getExternalStorageDirectory(), minFileSize, maxResults, threshold);
                    else if (scanLocation == 2)
                        files = SimilarFinder.searchBySize(2, new File("/"), minFileSize, maxResults, threshold);
                    else if (scanLocation == 3)
                        files = SimilarFinder.searchBySize(3, new File("/"), minFileSize, maxResults, threshold);
                    else
                        files = SimilarFinder.searchBySize(2, new File("/"), minFileSize, maxResults, threshold);
                    break;
                case 2:
                    if (scanLocation == 1)
                        files = SimilarFinder.searchByName(1, Environment.getExternalStorageDirectory(), minFileSize, maxResults, threshold);
                    else if (scanLocation == 2)
                        files = SimilarFinder.searchByName(2, new File("/"), minFileSize, maxResults, threshold);
                    else if (scanLocation == 3)
                        files = SimilarFinder.searchByName(3, new File("/"), minFileSize, maxResults, threshold);
                    else
                        files = SimilarFinder.searchByName(2, new File("/"), minFileSize, maxResults, threshold);
                    break;
                // An unknown searchMode leaves files as the empty list, so an empty result is
                // sorted and shown.
                default:
                    Log.e("SimilarSearchActivity", "Error");
                    break;
            }

            // A cancelled task returns null, and AsyncTask then calls onCancelled instead of
            // onPostExecute.
            if (isCancelled())
                return null;

            return sortResults(files);
        }

        /**
         * Clearing the static currentTask lets the next onClick start a new task. The dialog goes
         * with the activity it was shown on; attach shows a new one.
         */
        void detach() {
            // progressDialog is set at this point, because the constructor calls attach.
            progressDialog.dismiss();
            activity = null;
            currentTask = null;
        }

        /**
         * Binds the task to an activity and shows a fresh, non-cancelable progress dialog on it,
         * and resets searchActive to true. It runs from the constructor and again after each
         * recreation.
         */
        void attach(AdvanceSimilarSearchActivity activity) {
            this.activity = activity;
            searchActive = true;
            progressDialog = new SearchProgressDialog(this.activity);
            progressDialog.setMessage(App.getAppContext().getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(new CancelListener());
            progressDialog.show();
        }


        @SuppressLint("WrongConstant")
        protected void showResults(ArrayList<File> files) {
            super.onPostExecute(files);

            if (files != null) {
                foundFiles.addAll(files);
                Intent i = new Intent(App.getAppContext(), ResultsActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(i);
                activity.finish();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The Integer[] built in onClick arrives here as Object[]; the cast relies on execute
            // being called with that array.
            return searchFiles((Integer[]) params);
        }

        /**
         * Cancels the static currentTask, with interruption allowed, only while it is not
         * finished, and then clears searchActive.
         */
        class CancelListener implements DialogInterface.OnCancelListener {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (currentTask != null && currentTask.getStatus() != AsyncTask.Status.FINISHED) {
                    currentTask.cancel(true);
                    searchActive = false;
                }
            }
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onCancelled() {
            // This toast is shown instead of the results after the task is cancelled.
            super.onCancelled();
            Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.you_cancel), Toast.LENGTH_SHORT).show();
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(Object result) {
            // searchFiles returns either an ArrayList or null, so this cast holds.
            showResults((ArrayList<File>) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
