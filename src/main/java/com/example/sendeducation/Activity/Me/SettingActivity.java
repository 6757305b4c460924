/*
 * Settings screen whose rows open other screens and whose logout button forgets the stored token.
 * initView binds every row and the button to onClick, which dispatches on the view id, and
 * initData does nothing.
 */
package com.example.sendeducation.Activity.Me;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.example.sendeducation.Activity.Login.LoginOrRegisterActivity;
import com.example.sendeducation.Class.BaseActivity;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.example.sendeducation.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_setting_back, rl_user_xieyi, rl_privacy_xieyi, rl_we,rl_write_off;
    private Button button_out_login;
    private Activity mActivity;
    private Gson mGson;

    @Override
    protected int setContentView() {
        return R.layout.setting_activity;
    }

    @Override
    protected void initView() {
        mActivity = this;
        mGson = new Gson();
        AppUtil.setNativeLightStatusBar(mActivity,false);
        rl_setting_back = findViewById(R.id.rl_setting_back);
        rl_user_xieyi = findViewById(R.id.rl_user_xieyi);
        rl_privacy_xieyi = findViewById(R.id.rl_privacy_xieyi);
        rl_we = findViewById(R.id.rl_we);
        button_out_login = findViewById(R.id.button_out_login);
        rl_write_off = findViewById(R.id.rl_write_off);

        rl_setting_back.setOnClickListener(this);
        rl_user_xieyi.setOnClickListener(this);
        rl_privacy_xieyi.setOnClickListener(this);
        rl_we.setOnClickListener(this);
        button_out_login.setOnClickListener(this);
        rl_write_off.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_out_login:
                // Logout overwrites the token with an empty string, so later requests read "" for
                // the ACCESSTOKEN header. It then opens the login/register screen and finishes
                // this one, so back does not return here.
                SharedPreferencesUtils.put("token","");
                startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                finish();
                break;
            case R.id.rl_setting_back:
                finish();
                break;
            case R.id.rl_user_xieyi:
                // Both agreement rows open AgreementActivity; only the "type" extra differs, 0 for
                // this row and 1 for the privacy row.
                startActivity(new Intent(mActivity, AgreementActivity.class).putExtra("type",0));
                break;
            case R.id.rl_privacy_xieyi:
                startActivity(new Intent(mActivity, AgreementActivity.class).putExtra("type",1));
                break;
            case R.id.rl_we:
                startActivity(new Intent(mActivity, WeActivity.class));
                break;
            case R.id.rl_write_off:
                // Opens WriteOffActivity without finishing this screen, so back returns to
                // settings.
                startActivity(new Intent(mActivity, WriteOffActivity.class));
                break;
        }
    }
}
