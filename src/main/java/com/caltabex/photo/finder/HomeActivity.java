/*
 * Home screen that starts the background hashing service when it is created and sends all five
 * buttons to onClick. Four buttons open the duplicate screens for images, videos, audio and
 * documents. The recover button does not open a screen itself: it starts a ScanTask over external
 * storage.
 */
package com.caltabex.photo.finder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.caltabex.photo.finder.recover.ScanTask;
import com.caltabex.photo.finder.services.BackgroundScanServices;

import java.util.ArrayList;

/**
 * Launcher: one button for each job that has no other way in. It also starts the background
 * hashing service.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Runs on every onCreate, so a recreated home screen starts the service again.
        // HomeActivityTest reads it back as the next started service.
        startService(new Intent(this, BackgroundScanServices.class));
        // One listener for all buttons; onClick tells them apart by view id, so a new button must
        // be added both here and to the switch.
        for (int id : new int[]{R.id.btn_images, R.id.btn_videos, R.id.btn_audio, R.id.btn_documents, R.id.btn_recover}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_images:
                startActivity(new Intent(this, DuplicateImage.class));
                break;
            case R.id.btn_videos:
                startActivity(new Intent(this, DuplicateVideo.class));
                break;
            case R.id.btn_audio:
                startActivity(new Intent(this, DuplicateAudio.class));
                break;
            case R.id.btn_documents:
                startActivity(new Intent(this, DuplicateDocument.class));
                break;
            case R.id.btn_recover:
                ArrayList<String> dirs = new ArrayList<String>();
                // Only the external storage root is scanned. RecoveryTest shows that this screen
                // then finishes and Main_Activity opens with the folders found.
                dirs.add(Environment.getExternalStorageDirectory().getAbsolutePath());
                new ScanTask(dirs, this, this).execute();
                break;
        }
    }
}
