/*
 * Stand-in for ImageItem of the ImagePicker library (com.lzy.imagepicker), not the library itself:
 * written for this app. One picked image, handed back in the picker's result list; the app reads
 * its file path.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String path;
}
