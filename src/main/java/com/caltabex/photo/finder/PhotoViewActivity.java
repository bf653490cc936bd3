package com.caltabex.photo.finder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.github.chrisbanes.photoview.PhotoView;

/**
 * Shows one file full-screen; the file comes from the "path" extra.
 */
public class PhotoViewActivity extends AppCompatActivity {

    private d_2 imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exact_activity_photo_view);
        imageLoader = d_2.a();
        imageLoader.a(e_2.a(this));
        PhotoView img = (PhotoView) findViewById(R.id.photo_view);
        img.setImageBitmap(imageLoader.a("file://" + getIntent().getStringExtra("path")));
    }
}
