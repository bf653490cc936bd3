/*
 * Settings screen that starts a background scan for similar photos and, when the scan ends, passes
 * the sorted results to ResultsActivity. The chosen options live in static fields (sortOrder,
 * searchScope, threshold, minFileSize, maxResults) that are packed into the AsyncTask's parameter
 * array; sortFiles and ResultAdapter also read the static sortOrder later. A single static
 * SearchTask reference is kept. The task shows a ScanDialog on whichever activity is attached and
 * is handed to the new instance through onRetainNonConfigurationInstance on a configuration
 * change. When it completes, it fills the static foundFiles list, opens ResultsActivity and
 * finishes this screen.
 */
package com.caltabex.photo.finder.similar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.caltabex.photo.finder.App;
import com.caltabex.photo.finder.R;
import com.caltabex.photo.finder.services.ScanDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SimilarSearchActivity extends Activity implements View.OnClickListener {
    public static volatile boolean isAttached = true;
    /**
     * This reference is shared across activity instances. startSearch and onCreate reuse it when
     * it is set, detach clears it, and onClick clears it before starting, so each click runs a new
     * task.
     */
    static SearchTask searchTask;
    RadioButton nameSortRadio;
    RadioButton sizeSortRadio;
    RadioButton rootScopeRadio;
    RadioButton sdCardScopeRadio;
    RadioButton middleScopeRadio;
    Context appContext;
    LinearLayout optionsLayout;
    LinearLayout backLayout;
    
    
    
    /**
     * Sort order: 1 - by size, 2 - by name
     */
    public static Integer sortOrder = null;
    /**
     * Scan scope: 1 - external storage, 2 and 3 - root folder "/"
     */
    public static Integer searchScope = null;

    /**
     * Together with threshold, searchScope and sortOrder, these go into the execute array in the
     * order threshold, scope, sort order, minimum size, maximum results. scanFiles reads them back
     * by index 0 to 4, so both orders must stay in step.
     */
    public static Integer maxResults = 20;
    public static Integer minFileSize = 1;

    /**
     * This list is replaced by a new empty list before each task is executed, and showResults
     * fills it with the sorted matches.
     */
    public static ArrayList < File > foundFiles = new ArrayList < File > ();
    /**
     * Passed as params[0] and handed unchanged to both SimilarFinder searches.
     */
    public static Integer threshold = 4;
    private RadioGroup sortGroup;
    private RadioGroup scopeGroup;
    private SharedPreferences prefs;
    /**
     * Rounds half up to two decimals by multiplying by 100, adding 0.5 and truncating through an
     * int cast. For example, 1.234 becomes 123.9, then 123, then 1.23, while 1.237 becomes 124.2,
     * then 124, then 1.24.
     */
    private static double roundToTwoDecimals(double d) {
    	    return (double)(int)(d * 100 + 0.5) / 100;
    	}
    /**
     * Format the size of a file as a human-readable string.
     *
     *
     */
    public static String formatSize(long size) {
        // Divides by 1024 at most three times, choosing the byte, kb, mb or gb string; gigabyte
        // values are not divided further. For example, 5,242,880 bytes becomes 5120 kb and then
        // 5.0 mb. Double.toString drops trailing zeros, so 1536 gives "1.5" plus the kb string.
        String suffix = App.getAppContext().getString(R.string.bait);
        Double number = Double.valueOf(size);

        if (number >= 1024) {
            suffix = App.getAppContext().getString(R.string.kb);

            number = number / 1024;
            if (number >= 1024) {
                suffix = App.getAppContext().getString(R.string.mb);

                number = number / 1024;
                if (number >= 1024) {
                    suffix = App.getAppContext().getString(R.string.gb);
                    number = number / 1024;
                }
            }
        }
          
        
        StringBuilder resultBuilder = new StringBuilder(Double.toString(roundToTwoDecimals(number)));
        if (suffix != null) resultBuilder.append(suffix);
        return resultBuilder.toString();
    }

    /**
     * Sort in custom order stored in sortOrder variable
     *
     * @param files files to sort, found by scan
     * @return sorted list
     */
    
    private static ArrayList < File > sortFiles(ArrayList < File > files) {
        // Sorts the given list in place and returns the same list. Name order uses
        // FileNameComparator, while size order sorts ascending and then reverses so the largest
        // files come first. If sortOrder is null, unboxing it throws NullPointerException, which
        // is logged, and the list comes back unsorted. Any value other than 1 or 2 also leaves the
        // list unsorted.
        try {
            if (sortOrder == 2) Collections.sort(files, new FileNameComparator());
            if (sortOrder == 1) {
                Collections.sort(files, new FileSizeComparator());
                Collections.reverse(files);
            }
        } catch (NullPointerException e) {
            Log.d("SimilarSearchActivity", "SECOND NULL POINTER EXCEPTION!!!!!!!!");
        }

        return files;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    private static long getDataUsedSize() {
        File data = Environment.getDataDirectory();
        StatFs stat = new StatFs(data.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        // Used bytes are the occupied blocks times the block size. For example, 1000 blocks with
        // 250 available at 4096 bytes each give 750 × 4096 = 3,072,000 bytes.
        return (totalBlocks - availableBlocks) * blockSize;
    }

    private static long getDataTotalSize() {
        File data = Environment.getDataDirectory();
        StatFs stat = new StatFs(data.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();

        return totalBlocks * blockSize;
    }

    private static long getExternalUsedSize() {
        // -1 means external storage is not mounted and is distinct from any real byte count; the
        // total-size method below uses the same value.
        if (isExternalStorageMounted() == false) {
            return -1;
        }
        File external = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(external.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        return (totalBlocks - availableBlocks) * blockSize;
    }

    private static long getExternalTotalSize() {
        if (isExternalStorageMounted() == false) {
            return -1;
        }
        File external = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(external.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Each call checks radio0 in the sort group and radio4 in the scope group before reading them,
     * so sortOrder always becomes 2 (name order) and searchScope 3 (root folder). It then stores
     * "uncheck" under "skipMessage". Finally, it either starts a new task with a fresh foundFiles
     * list or, if a task survived, reattaches that task to this activity.
     */
    public void startSearch() {
    	prefs = getSharedPreferences("MyPrefsFile1", MODE_PRIVATE);  
        prefs.getString("skipMessage", ""); 
        
        sortGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        scopeGroup = (RadioGroup) findViewById(R.id.radioGroup2);
        
        sortGroup.check(R.id.radio0);
        sizeSortRadio = (RadioButton) findViewById(R.id.radio1);
        nameSortRadio = (RadioButton) findViewById(R.id.radio0);

        scopeGroup = (RadioGroup) findViewById(R.id.radioGroup2);

        sdCardScopeRadio = (RadioButton) findViewById(R.id.radio3);
        middleScopeRadio = (RadioButton) findViewById(R.id.radio2);
        rootScopeRadio = (RadioButton) findViewById(R.id.radio4);

        scopeGroup.check(R.id.radio4);

        if (sizeSortRadio.isChecked() == true) sortOrder = 1;
        else
        if (nameSortRadio.isChecked() == true) sortOrder = 2;

        if (rootScopeRadio.isChecked() == true) searchScope = 3;
        else
        if (middleScopeRadio.isChecked() == true) searchScope = 2;
        else
        if (sdCardScopeRadio.isChecked() == true) searchScope = 1;
        prefs = getSharedPreferences("MyPrefsFile1", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("skipMessage","uncheck");
		editor.commit();
        if (searchTask == null) {
            /*
             * start search if it's not running yet
             */

            foundFiles = new ArrayList < File > ();
            searchTask = new SearchTask(this);
            searchTask.execute(new Integer[]{threshold, searchScope, sortOrder, minFileSize, maxResults});

        } else {
            /*
             * set new reference to activity in search task
             */            
        	searchTask.attach(this);
        }
    }

    /**
     * True only when there is an active network that is connected or connecting. The rate and
     * share menu actions check it before starting.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
       super.onBackPressed();
       finish();
    }

    /**
     * Because the static task is cleared first, the new-task branch below is the one taken. Each
     * click therefore starts a fresh scan with a new foundFiles list.
     */
    @Override
    public void onClick(View v) {
        searchTask = null;
        

        switch (v.getId()) {
            // The start button repeats startSearch's setup: the sort and scope groups are forced
            // to name order and root scope before being read. Any other view id only starts a
            // task, without touching the options.
            case R.id.button1:
            	prefs = getSharedPreferences("MyPrefsFile1", MODE_PRIVATE);  
                prefs.getString("skipMessage", ""); 
                
                sortGroup = (RadioGroup) findViewById(R.id.radioGroup1);
                scopeGroup = (RadioGroup) findViewById(R.id.radioGroup2);
                
                sortGroup.check(R.id.radio0);
                sizeSortRadio = (RadioButton) findViewById(R.id.radio1);
                nameSortRadio = (RadioButton) findViewById(R.id.radio0);

                scopeGroup = (RadioGroup) findViewById(R.id.radioGroup2);

                sdCardScopeRadio = (RadioButton) findViewById(R.id.radio3);
                middleScopeRadio = (RadioButton) findViewById(R.id.radio2);
                rootScopeRadio = (RadioButton) findViewById(R.id.radio4);

                scopeGroup.check(R.id.radio4);

                if (sizeSortRadio.isChecked() == true) sortOrder = 1;
                else
                if (nameSortRadio.isChecked() == true) sortOrder = 2;

                if (rootScopeRadio.isChecked() == true) searchScope = 3;
                else
                if (middleScopeRadio.isChecked() == true) searchScope = 2;
                else
                if (sdCardScopeRadio.isChecked() == true) searchScope = 1;
                prefs = getSharedPreferences("MyPrefsFile1", MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putString("skipMessage","uncheck");
        		editor.commit();
                
                if (searchTask == null) {

                    /*
                     * start search if it's not running yet
                     */
                    
                    foundFiles = new ArrayList < File > ();
                    searchTask = new SearchTask(this);
                    searchTask.execute(new Integer[]{threshold, searchScope, sortOrder, minFileSize, maxResults});
                } else {
                    /*
                     * set new reference to activity in search task
                     */                    
                	searchTask.attach(this);
                }
                break;
            default:
                if (searchTask == null) {
                    /*
                     * start search if it's not running yet
                     */
                    
                    foundFiles = new ArrayList < File > ();
                    searchTask = new SearchTask(this);
                    searchTask.execute(new Integer[]{threshold, searchScope, sortOrder, minFileSize, maxResults});
                } else {
                    /*
                     * set new reference to activity in search task
                     */                    
                	searchTask.attach(this);
                }
                break;
        }
    }

    @SuppressLint("ResourceType")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  
        setContentView(R.layout.similar_activity_settings);
          
                          
        appContext = SimilarSearchActivity.this;

        optionsLayout = (LinearLayout) findViewById(R.id.lin2);
        optionsLayout.setVisibility(View.INVISIBLE);
        backLayout = (LinearLayout) findViewById(R.id.linBack);
          
        backLayout.setOnClickListener(new BackClickListener());
        // This returns the task handed out by onRetainNonConfigurationInstance before a
        // configuration change, or null on a fresh start. startSearch then reattaches that task or
        // launches a new scan, so a scan starts as soon as the screen is created.
        searchTask = (SearchTask) getLastNonConfigurationInstance();
        startSearch();
        
        ArrayAdapter < CharSequence > adapter = new ArrayAdapter < CharSequence > (this,
            android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.sizes));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        LinearLayout startSearchButton = (LinearLayout) findViewById(R.id.button1);
        sortGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        
        sortGroup.check(R.id.radio0);
        sizeSortRadio = (RadioButton) findViewById(R.id.radio1);
        nameSortRadio = (RadioButton) findViewById(R.id.radio0);

        scopeGroup = (RadioGroup) findViewById(R.id.radioGroup2);

        sdCardScopeRadio = (RadioButton) findViewById(R.id.radio3);
        middleScopeRadio = (RadioButton) findViewById(R.id.radio2);
        rootScopeRadio = (RadioButton) findViewById(R.id.radio4);

        scopeGroup.check(R.id.radio4);

        // A retained task is attached again here. attach dismisses the dialog it showed during
        // startSearch and shows a new one, so only the latest ScanDialog stays visible.
        if (searchTask != null) {
        	searchTask.attach(this);
        }
        /*
        *
        * memory statistics
        *
        */
        getExternalUsedSize();
        getExternalTotalSize();

        getDataUsedSize();
        getDataTotalSize();

        // Clicks on the start button reach onClick with the id button1.
        startSearchButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
         
        // Each handled item returns true to consume the event, and unhandled ids go to the
        // superclass. The rate and share entries start an activity only when isNetworkAvailable
        // reports a connection; otherwise they show a short toast.
        switch (item.getItemId()) {
        
      
        case R.id.Privacy_Policy:
        	 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.privacypolicy.com"));
   	         startActivity(browserIntent);
   	          return true;
        case R.id.contact_us:
	      	   Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	      	   emailIntent.setType("message/rfc822");
	      	   emailIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@mail.example"});
	      	   emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
	      	   emailIntent.putExtra(Intent.EXTRA_TEXT,    "");
				   
		      	   try
			    	   {
		      		   // If no activity can handle the chooser, the ActivityNotFoundException is
		      		   // swallowed and the item still counts as handled.
		      		   startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				        	
			    	} catch (ActivityNotFoundException ex) 
			    	
			    	{
			    		
			    	}
		      	   return true;
        	
        case R.id.rate_us:
         if(isNetworkAvailable())
         {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="
              + getApplicationContext().getPackageName()));
            rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(rateIntent);
          }
          else
          {
           Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();  
           return true;
          }
            return true;
        case R.id.share_app:
         if(isNetworkAvailable())
         {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "Hi! I'm using a great Duplicate Photo Remover application. Check it out:"+"http://play.google.com/store/apps/details?id="
              + getApplicationContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(Intent.createChooser(intent, "Share with Friends"));
            return true;
          }
          else
          {
           Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();  
           return true;
          }
            
        case android.R.id.home:
            finish();
            return true;
  

        }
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
        // The reference is copied before detach because detach also sets the static searchTask to
        // null. The copy is what the next instance receives from getLastNonConfigurationInstance.
        SearchTask task = searchTask;
        searchTask.detach();
        return task;
    }

    class BackClickListener implements View.OnClickListener {
        @Override public void onClick(View v) {

          SimilarSearchActivity.this.finish();

        }
      }   
    
    /**
     * Raw AsyncTask: params are the five Integers from execute, and the result is an ArrayList of
     * File or null. The dialog and the results navigation use the activity set by attach, so a
     * task kept across a configuration change reaches the new instance.
     */
    class SearchTask extends AsyncTask {

        /**
         * This is null between detach and the next attach. showResults calls startActivity and
         * finish on it, so it must be set when the task completes.
         */
        SimilarSearchActivity activity = null;
        ScanDialog progressDialog;
        /**
         * Attaching in the constructor shows the ScanDialog as soon as the task is created, before
         * execute is called.
         */
        private SearchTask(SimilarSearchActivity activity) {
            attach(activity);
        }

        /**
         * Scan the chosen location for matching files and sort them.
         *
         * @return sorted matching files, or null if the task was cancelled
         */
        protected ArrayList < File > scanFiles(Integer...params) {
            // matchFiles starts empty, so an unknown sort order, which only logs, still passes an
            // empty list to sortFiles.
            ArrayList < File > matchFiles = new ArrayList < File > ();

            Integer threshold = params[0];
            Integer scanScope = params[1];
            Integer sortOrder = params[2];
            Integer minSize = params[3];
            Integer maxResults = params[4];

            // The scope selects the folder and the code passed to SimilarFinder. Scope 1 uses the
            // external storage directory with code 1, 2 and 3 both scan "/" with codes 2 and 3,
            // and any other value falls back to "/" with code 2. Sort order 1 searches by size,
            // and 2 searches by name.
            switch (sortOrder) {
            case 1:
                int dirCode = 3;
                File dir = null;
                if (scanScope == 1) {
                    dir = Environment.getExternalStorageDirectory();
                    dirCode = 1;
                } else
                if (scanScope == 2) {
                    dirCode = 2;

                    dir = new File("/");
                } else
                if (scanScope == 3) {
                    dirCode = 3;

                    dir = new File("/");
                } else {
                    dirCode = 2;

                    dir = new File("/");
                }

                matchFiles = SimilarFinder.searchBySize(dirCode, dir, minSize.intValue(), maxResults.intValue(), threshold);
            break;
            case 2:
                int dirCodeS = 3;
              
                File dirS = null;
                if (scanScope == 1) {
                    dirS = Environment.getExternalStorageDirectory();
                   
                    dirCodeS = 1;
                } else
                if (scanScope == 2) {
                    dirCodeS = 2;
                  
                    dirS = new File("/");
                } else
                if (scanScope == 3) {
                    dirCodeS = 3;
                  
                    dirS = new File("/");
                } else {
                    dirCodeS = 2;
                   
                    dirS = new File("/");
                }

                matchFiles = SimilarFinder.searchByName(dirCodeS, dirS, minSize.intValue(), maxResults.intValue(), threshold);
                break;
            default:
                Log.e("SimilarSearchActivity", "Error");
                break;
            }
            // A cancelled task returns null without sorting, and AsyncTask then calls onCancelled
            // instead of onPostExecute.
            if (isCancelled()) return null;

            // sortFiles reads the static sortOrder, not the local copy taken from params[2]. The
            // two agree only while the field is unchanged since execute.
            return sortFiles(matchFiles);
        }

        /**
         * Also clears the static reference, so the next startSearch creates a fresh task. The
         * dialog goes with the activity it was shown on; attach shows a new one.
         */
        void detach() {
            progressDialog.dismiss();
            this.activity = null;
            searchTask = null; 
        }

        /**
         * Each call builds and shows a new ScanDialog, in place of the one shown before.
         */
        void attach(SimilarSearchActivity activity) {
            this.activity = activity;
            isAttached = true;
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = new ScanDialog(activity);
            progressDialog.show();
        }

        @SuppressLint("WrongConstant")
		protected void showResults(ArrayList < File > matchFiles) {
          // matchFiles is null only after cancellation, and then nothing happens here. Otherwise
          // the results are appended to foundFiles and the attached activity starts
          // ResultsActivity with CLEAR_TOP and CLEAR_TASK. That activity then finishes, and the
          // dialog is dismissed if it is still showing.
          super.onPostExecute(matchFiles);

          if (matchFiles != null) {
            
        	  
            foundFiles.addAll(matchFiles);

            Intent myIntent = new Intent(App.getAppContext(), ResultsActivity.class);
             myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(myIntent);
            activity.finish();
        	if (progressDialog.isShowing()) {
      	       progressDialog.dismiss();
      	    }
        	
        	
            
          }
        }

        @Override protected Object doInBackground(Object[] params) {
          // This runs on a worker thread. The raw Object array can be cast to Integer[] because
          // execute was given an Integer[], which becomes the varargs array itself.
          return scanFiles((Integer[]) params);
        }

        @SuppressLint("WrongConstant")
		@Override protected void onCancelled() {
          super.onCancelled();
          // The toast uses the application context, so it does not depend on an attached activity.
          Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.you_cancel), Toast.LENGTH_SHORT).show();
        }

        @SuppressLint("WrongConstant")
		@Override protected void onPostExecute(Object matchFiles) {
          showResults((ArrayList < File > ) matchFiles);
        }

        @Override protected void onPreExecute() {
          super.onPreExecute();
        }

      }
    /**
     * Directories sort before files. Within each kind, names are compared through
     * SimilarFinder.normalizeName in lower case. plainNameOrder is never set to true here. A
     * non-File argument compares as equal.
     */
    static class FileNameComparator implements Comparator<Object> {

        private boolean plainNameOrder = false;

        @Override
        public int compare(Object obj1, Object obj2) {
            try {
                File f1 = (File) obj1;
                File f2 = (File) obj2;

                // Mixed kinds return before any name comparison: a directory against a file gives
                // -1, and a file against a directory gives 1. Only two directories or two files
                // reach the name test.
                if (f1.isDirectory()) {
                    if (!f2.isDirectory()) {
                        return -1;
                    }
                } else {
                    if (f2.isDirectory()) {
                        return 1;
                    }
                }

                if (plainNameOrder)
                    return f1.getName().compareTo(f2.getName());

                // Lower-casing after normalizeName makes the order ignore letter case in the
                // normalized names.
                String name1 = SimilarFinder.normalizeName(f1.getName()).toLowerCase();
                String name2 = SimilarFinder.normalizeName(f2.getName()).toLowerCase();

                return name1.compareTo(name2);

            } catch (ClassCastException e) {
                return 0;
            }
        }
    }

    /**
     * Orders files by byte length, ascending, through Long.compare, and sortFiles reverses the
     * result so the largest come first. Unlike FileNameComparator, this comparator throws
     * ClassCastException for a non-File argument.
     */
    static class FileSizeComparator implements Comparator {

        public int compareBySize(File f1, File f2) {
            return Long.compare(f1.length(), f2.length());
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            return compareBySize((File) obj1, (File) obj2);
        }
    }
}
