/*
 * Shows the scan screen, whose layout and two views are bound through xUtils annotations, and
 * closes the screen when the back area is tapped.
 */
package com.example.sendeducation.Activity.Home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.google.gson.Gson;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.scan_activity)
public class ScanActivity extends FragmentActivity implements View.OnClickListener {
    private Activity mActivity;
    private Gson mGson;
    @ViewInject(R.id.rl_scan_back)
    private RelativeLayout rl_scan_back;
    @ViewInject(R.id.tv_sacn_photo_album)
    private TextView tv_sacn_photo_album;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies @ContentView and fills the @ViewInject fields. It must run before initview,
        // which would otherwise call setOnClickListener on null views.
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.setNativeLightStatusBar(mActivity, false);
        // Hands this screen to ActivityUtil's shared instance. SearchActivity calls finishAll on
        // that same object when a session ends.
        ActivityUtil.getInstance().addActivity(mActivity);
        initview();
    }

    private  void initview(){
        rl_scan_back.setOnClickListener(this);
        tv_sacn_photo_album.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_scan_back:
                ScanActivity.this.finish();
                break;
        }
    }
}
