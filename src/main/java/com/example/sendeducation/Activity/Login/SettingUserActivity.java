/*
 * Holds a name field, a password field and an image that toggles the password between masked dots
 * and readable text. initView wires the back image, the toggle image and the save button to
 * onClick. onClick closes the screen on back and flips the masking on the toggle. The
 * isPasswordShown flag carries the current state between taps, and the toggle's background icon is
 * swapped in step with it.
 */
package com.example.sendeducation.Activity.Login;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sendeducation.Class.BaseActivity;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.google.gson.Gson;

public class SettingUserActivity extends BaseActivity implements View.OnClickListener {
    private Activity mActivity;
    private Gson mGson;
    private ImageView iv_bing_wechat_back;
    private TextView tv_bing_wechat_name;
    private EditText ed_user_name;
    private EditText ed_user_password;
    private ImageView iv_hide_password;
    private Button button_save_bing_wechat;
    //设置密码显示与不显示
    private boolean isPasswordShown = false;

    @Override
    protected int setContentView() {
        return R.layout.setting_user_activity;
    }

    @Override
    protected void initView() {
        mActivity = this;
        mGson = new Gson();
        //设置状态栏样式
        AppUtil.setNativeLightStatusBar(mActivity, false);
        iv_bing_wechat_back = findViewById(R.id.iv_bing_wechat_back);
        tv_bing_wechat_name = findViewById(R.id.tv_bing_wechat_name);
        ed_user_name = findViewById(R.id.ed_user_name);
        ed_user_password = findViewById(R.id.ed_user_password);
        iv_hide_password = findViewById(R.id.iv_hide_password);
        button_save_bing_wechat = findViewById(R.id.button_save_bing_wechat);

        iv_bing_wechat_back.setOnClickListener(this);
        iv_hide_password.setOnClickListener(this);
        button_save_bing_wechat.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bing_wechat_back:
                finish();
                break;
            case R.id.iv_hide_password:
                // The text is readable now, so the dots come back and the icon switches to the one
                // for revealing again.
                if (isPasswordShown) {
                    //隐藏密码
                    isPasswordShown = false;
                    ed_user_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_hide_password.setBackgroundResource(R.mipmap.show_password_icon);
                } else {
                    //显示密码
                    isPasswordShown = true;
                    // HideReturnsTransformationMethod leaves the characters visible and only hides
                    // line breaks, which undoes the dot masking set by
                    // PasswordTransformationMethod.
                    ed_user_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_hide_password.setBackgroundResource(R.mipmap.hide_password_icon);
                }
                break;

        }
    }
}
