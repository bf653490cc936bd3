/*
 * Shows one image decoded from the file path passed under the extra key path.
 */
package com.caltabex.photo.finder;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.File;

public class ImagePreviewActivity extends AppCompatActivity {

	ImageView previewImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // If the extra is absent, the fallback string is used as a relative path.
        String path = getIntent().getExtras().getString("path", "aa");
        
        previewImage = (ImageView)findViewById(R.id.imgPreview);
        
        File file = new File(path);
        if(file.exists())
        {
        	// Decodes at full size on the UI thread. A failed decode passes null, leaving the view
        	// empty.
        	this.previewImage.setImageBitmap(BitmapFactory.decodeFile( file.getAbsolutePath()));
        }
    }

}
