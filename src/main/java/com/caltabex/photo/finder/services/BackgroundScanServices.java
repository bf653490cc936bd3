package com.caltabex.photo.finder.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Started, unbound service that hashes every .jpg and .png file under external storage and keeps
 * each distinct MD5 hex string once in hashes.
 */
public class BackgroundScanServices extends Service {
    /**
     * Set to false in onCreate before any run is posted, so ScanRunnable never unboxes null.
     */
    public Boolean scanning;

    public List<String> hashes;

    /**
     * A handler that posts the scan runnable on the UI thread
     */
    private Handler handler;

    /**
     * The runner inside the service that scans and processes the files
     */
    private Runnable scanRunnable = new ScanRunnable();

    /**
     * The actual MD5 algorithm
     *
     * @param fileName The file to hash
     * @return The file hashed as MD5
     * @throws IOException              In case the file isn't found
     * @throws NoSuchAlgorithmException In case the MD5 algorithm is not found
     */
    public static String md5Hex(String fileName) throws IOException, NoSuchAlgorithmException {
        String digest = "";
        byte[] b = md5Digest(fileName);
        for (int i = 0; i < b.length; i++) {
            // Adding 256 forces three hex digits, so substring(1) keeps a leading zero. For
            // example, 0x0a gives 266, then "10a", then "0a", and 0xff gives 511, then "1ff", then
            // "ff". Sixteen digest bytes make 32 characters.
            digest += Integer.toString((b[i] & 0xff) + 256, 16).substring(1);
        }
        return digest;
    }

    /**
     * Digests the actual file given in the fileName
     *
     * @param fileName The file to digest
     * @return The raw MD5 digest of the file
     */
    public static byte[] md5Digest(String fileName) throws IOException, NoSuchAlgorithmException {
        InputStream is = new FileInputStream(fileName);
        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance("MD5");
        int numRead;
        try {
            do {
                numRead = is.read(buffer);
                // read returns -1 only at end of stream; a count of 0 is skipped instead of being fed
                // to the digest.
                if (numRead > 0) {
                    complete.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
        } finally {
            is.close();
        }
        return complete.digest();
    }

    /**
     * Roughly looks for files that are possibly image files (JPEG and PNG)
     *
     * @param rootPath The root path to start the file search from
     * @return A list of files that possibly contain images
     */
    private static List<File> findImageFiles(String rootPath) {
        // Extensions are matched as name suffixes, so .jpeg files are not listed.
        String[] extensions = {"jpg", "png"};
        File rootDirectory = new File(rootPath);
        if (rootDirectory.isDirectory()) {
            return (List<File>) FileUtils.listFiles(rootDirectory, extensions, true);
        } else {
            // Null when the path is missing or is not a directory, so callers must check.
            return null;
        }
    }

    /**
     * Nothing to bind
     *
     * @param intent The intent to bind with
     * @return Null, since it won't bind to anything anyway
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * When the service is created, it sets an instance of the handler for communication with the UI thread
     */
    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        scanning = false;
    }

    /**
     * Starts when we receive an intent, after the intent is fired, it just starts the runnable
     * and instructs the OS to restart it in case it is closed (START_STICKY)
     *
     * @param intent  The intent fired
     * @param flags   The flags
     * @param startId The ID of the start sequence
     * @return The instruction for the OS: START_STICKY means that it should be restarted
     */
    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command posts one more run. START_STICKY asks the system to recreate the
        // service after it is killed.
        handler.post(scanRunnable);
        return START_STICKY;
    }

    /**
     * Runnable that starts a new scan task, or, while a scan is marked as running,
     * clears the flag and runs again after 10 hours
     */
    class ScanRunnable implements Runnable {
        @Override
        public void run() {
            // A run while a scan is flagged only clears the flag and reschedules. The delayed run
            // then sees false and starts a new scan.
            if (scanning) {
                scanning = false;
                // 3600000 ms is one hour, so this is 36,000,000 ms (ten hours), well within int
                // range.
                handler.postDelayed(scanRunnable, 3600000 * 10);
            } else {
                scanning = true;
                ScanTask scanTask = new ScanTask();
                scanTask.execute();
            }
        }
    }

    /**
     * A task that roughly scans all the images on the external storage, converts them to MD5 and fill the data set
     * with all the MD5 hashes for background comparison
     */
    private class ScanTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            scanning = true;
            // Each scan replaces the list, so hashes from an earlier scan are dropped and readers
            // see the list fill gradually.
            hashes = new ArrayList<>();
            final List<File> files = findImageFiles(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (files != null) {
                for (int i = 0; i < files.size(); i++) {
                    try {
                        String fileName = files.get(i).getAbsolutePath();
                        String md5Hex = md5Hex(fileName);
                        if (!hashes.contains(md5Hex)) {
                            hashes.add(md5Hex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("exception is", e.getMessage());
                    }

                }
            }

            return null;
        }
    }

}
