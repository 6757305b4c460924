/*
 * Stand-in for ImageGridActivity of the ImagePicker library (com.lzy.imagepicker), not the library
 * itself: written for this app. The gallery is a device UI, so this screen takes the image file's
 * path by hand instead: an input field and a "确定" button that returns
 * ImagePicker.RESULT_CODE_ITEMS with a list under ImagePicker.EXTRA_RESULT_ITEMS holding one
 * ImageItem for that path (an empty list when nothing was entered). Back returns RESULT_CANCELED,
 * the Activity default. The views are built in code; no layout resource is used.
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class ImageGridActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText ed_path = new EditText(this);
        ed_path.setHint("图片路径");
        Button button_sure = new Button(this);
        button_sure.setText("确定");
        button_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ImageItem> images = new ArrayList<>();
                String path = ed_path.getText().toString().trim();
                if (!path.isEmpty()) {
                    ImageItem item = new ImageItem();
                    item.path = path;
                    images.add(item);
                }
                Intent data = new Intent();
                data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, images);
                setResult(ImagePicker.RESULT_CODE_ITEMS, data);
                finish();
            }
        });
        layout.addView(ed_path, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(button_sure, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(layout);
    }
}
