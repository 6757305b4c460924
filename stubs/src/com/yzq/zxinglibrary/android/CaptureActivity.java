/*
 * Stand-in for CaptureActivity of the zxing scanner library (com.yzq.zxinglibrary), not the
 * library itself: written for this app. The camera scanner is a device, so this screen takes the
 * scanned text by hand instead: an input field and a "确定" button that returns RESULT_OK with the
 * text under "codedContent", as the scanner's result does. Back returns RESULT_CANCELED, the
 * Activity default. The views are built in code; no layout resource is used.
 */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText ed_content = new EditText(this);
        ed_content.setHint("扫描内容");
        Button button_sure = new Button(this);
        button_sure.setText("确定");
        button_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("codedContent", ed_content.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(ed_content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(button_sure, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(layout);
    }
}
