/*
 * Gives two ways forward and makes no network call. The bind button opens SettingUserActivity on
 * top of this screen. The skip text opens MainActivity and then finishes every activity tracked by
 * ActivityUtil.
 */
package com.example.sendeducation.Activity.Login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.sendeducation.Activity.MainActivity;
import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.Class.BaseActivity;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.google.gson.Gson;

public class WechatLoginActivity extends BaseActivity implements View.OnClickListener {
    private Activity mActivity;
    private Gson mGson;
    private TextView tv_wechat_pass;
    private Button button_bing_wechat;

    @Override
    protected int setContentView() {
        return R.layout.wechat_login_activity;
    }

    @Override
    protected void initView() {
        mActivity = this;
        mGson = new Gson();
        //设置状态栏样式
        AppUtil.setNativeLightStatusBar(mActivity, false);
        tv_wechat_pass = findViewById(R.id.tv_wechat_pass);
        button_bing_wechat = findViewById(R.id.button_bing_wechat);

        tv_wechat_pass.setOnClickListener(this);
        button_bing_wechat.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_bing_wechat:
                // This screen stays on the stack, so pressing back in SettingUserActivity returns
                // here.
                startActivity(new Intent(mActivity, SettingUserActivity.class));
                break;

            case R.id.tv_wechat_pass:
                // MainActivity is started before finishAll runs, so the app still has a screen to
                // land on once the tracked activities are closed.
                startActivity(new Intent(mActivity, MainActivity.class));
                ActivityUtil.getInstance().finishAll();
                break;
        }
    }
}
