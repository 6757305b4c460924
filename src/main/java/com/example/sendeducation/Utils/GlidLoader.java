/*
 * Image loader given to the image picker: draws a picked image file into the picker's views with
 * Glide and clears Glide's memory cache when the picker asks.
 */
package com.example.sendeducation.Utils;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.sendeducation.SendEducationApplication;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

public class GlidLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity).load(Uri.fromFile(new File(path))).override(width, height).into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        Glide.get(SendEducationApplication.getContext()).clearMemory();
    }
}
