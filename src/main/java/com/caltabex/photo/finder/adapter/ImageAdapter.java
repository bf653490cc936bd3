package com.caltabex.photo.finder.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltabex.photo.finder.DuplicateImage;
import com.caltabex.photo.finder.PhotoViewActivity;
import com.caltabex.photo.finder.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Kept by reference; getItemCount reads its live size, so the adapter must be notified after
     * the list changes.
     */
    private List<HashMap<String, String>> items;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;
    /**
     * Side length in pixels of the thumbnail; this adapter uses it for both width and height.
     */
    private int thumbSize;

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView pathView;
        private ImageView imageView;
        private CheckBox checkBox;
        /**
         * Assigned in bind and used by the checkbox listener and onClick to find the entry this
         * holder currently shows.
         */
        private int position;

        public ImageViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            imageView = (ImageView) view.findViewById(R.id.image_view);
            pathView = (TextView) view.findViewById(R.id.txt_path);
            checkBox = (CheckBox) view.findViewById(R.id.check_box);
            imageView.getLayoutParams().height = thumbSize;
            imageView.getLayoutParams().width = thumbSize;
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        items.get(position).put("check", "yes");
                    } else {
                        items.get(position).put("check", "no");
                    }
                }
            });
        }

        public void bind(HashMap<String, String> item, int position) {
            // It is set before setChecked because the listener setChecked may fire writes into
            // items.get(position), which must already be this entry.
            this.position = position;
            pathView.setText("" + item.get("path"));
            // The box is checked only for the exact string "yes"; if the "check" key is absent,
            // equals throws NullPointerException.
            if (item.get("check").equals("yes")) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            imageLoader.displayImage("file://" + item.get("path"), imageView, displayOptions, new ThumbnailListener());
        }

        @Override
        public void onClick(View v) {
            // The duplicate image screen opens its own viewer; elsewhere the file goes to an external app
            if (context instanceof DuplicateImage) {
                context.startActivity(new Intent(context, PhotoViewActivity.class).putExtra("path", items.get(position).get("path")));
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(position).get("path")));
                // Uri.parse's data is replaced here. getUriForFile maps the path to a content URI
                // under "package name + .files", and the read grant lets the receiving app read
                // it.
                intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".files", new File(items.get(position).get("path"))), "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }
        }

        class ThumbnailListener implements ImageLoadingListener {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason reason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Scales the result to a thumbSize square on the holder's imageView, overwriting
                // the bitmap displayImage set.
                imageView.setImageBitmap(Bitmap.createScaledBitmap(loadedImage, thumbSize, thumbSize, true));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

        }
    }

    public ImageAdapter(Context context, List<HashMap<String, String>> items, int thumbSize) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        this.thumbSize = thumbSize;
        // The no_image drawable fills the cell while the file decodes and if decoding fails; both
        // caches let rebinding reuse results.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_image).showImageOnFail(R.drawable.no_image).cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe because inflateViewHolder always builds an ImageViewHolder.
        bindItem((ImageViewHolder) holder, position);
    }

    public void bindItem(ImageViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    public ImageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // A null parent means the layout_ attributes of the XML root are ignored.
        return new ImageViewHolder(inflater.inflate(R.layout.grid_item_image, null));
    }
}
