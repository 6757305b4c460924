/*
 * Stand-in for the ImageLoader interface of the ImagePicker library (com.lzy.imagepicker), not the
 * library itself: written for this app. The app implements it to tell the picker how to draw an
 * image file into an ImageView and how to clear its memory cache.
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
