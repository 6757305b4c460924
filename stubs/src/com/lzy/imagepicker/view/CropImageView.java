/*
 * Stand-in for CropImageView of the ImagePicker library (com.lzy.imagepicker), not the library
 * itself: written for this app, which uses only its Style enum to choose the crop frame shape.
 * The stand-in picker does not crop, so no crop view exists here.
 */
package com.lzy.imagepicker.view;

public final class CropImageView {

    public enum Style {
        CIRCLE
    }

    private CropImageView() {
    }
}
