/*
 * Full-screen, title-less dialog that shows an animated GIF with a scanning label and a wait label
 * in bundled fonts. Tapping outside and the back key do not dismiss it, so the code that shows it
 * must close it.
 */
package com.caltabex.photo.finder.services;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.caltabex.photo.finder.R;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ScanDialog extends Dialog {
    GifImageView gifImage;
    TextView scanText, waitText;
    Typeface boldTypeface, regularTypeface;
    @SuppressLint("ResourceType")
    public ScanDialog(final Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.dialogs_scan);

        gifImage = (GifImageView)findViewById(R.id.gifImage);
        ((GifDrawable)gifImage.getDrawable()).setLoopCount(0);
        scanText=(TextView)findViewById(R.id.txtScanDialog);
        waitText=(TextView)findViewById(R.id.txtWait);
        boldTypeface= Typeface.createFromAsset(context.getAssets(), "CaviarDreams_Bold.ttf");
        regularTypeface= Typeface.createFromAsset(context.getAssets(), "CaviarDreams.ttf");
        scanText.setTypeface(boldTypeface);
        waitText.setTypeface(regularTypeface);


    }

    @Override
    public void onBackPressed() {

    }
}
