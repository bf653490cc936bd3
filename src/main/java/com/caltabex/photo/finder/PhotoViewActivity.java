/*
 * Displays one image file in a PhotoView: after setting the layout, it initialises the shared
 * ImageLoader and synchronously decodes the file named by the "path" extra into the view.
 */
package com.caltabex.photo.finder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class PhotoViewActivity extends AppCompatActivity {

    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exact_activity_photo_view);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        PhotoView img = (PhotoView) findViewById(R.id.photo_view);
        img.setImageBitmap(imageLoader.loadImageSync("file://" + getIntent().getStringExtra("path")));
    }
}
