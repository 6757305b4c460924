/*
 * Changes the password using a phone number, a verification code requested for that phone, and a
 * new password. The send-code text calls GetMessage, which posts only the phone. On status 0 it
 * starts a 60-second countdown that disables the text until the countdown ends. The confirm button
 * checks the three fields and passes them to ChangeUserPassword, which posts them with the stored
 * token, the ANDROID_ID and type "1". Status 0 shows a success toast and closes the screen; other
 * statuses toast the server's msg.
 */
package com.example.sendeducation.Activity.Me;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.sendeducation.Class.BaseActivity;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.example.sendeducation.Utils.LOG;
import com.example.sendeducation.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class EditPassWordActivity extends BaseActivity implements View.OnClickListener {
    private Activity mActivity;
    private Gson mGson;
    private RelativeLayout rl_edit_password_back;
    private EditText edit_password_phone;
    private TextView tv_edit_password_send_code;
    private EditText edit_password_code;
    private EditText edit_new_password;
    private Button button_edit_password;
    /**
     * Holds the running countdown; each accepted code request assigns a new one.
     */
    private CountDownTimer timer;

    @Override
    protected int setContentView() {
        return R.layout.edit_password_activity;
    }

    @Override
    protected void initView() {
        mActivity = this;
        mGson = new Gson();
        //设置状态栏样式
        AppUtil.setNativeLightStatusBar(mActivity, false);
        rl_edit_password_back = findViewById(R.id.rl_edit_password_back);
        edit_password_phone = findViewById(R.id.edit_password_phone);
        tv_edit_password_send_code = findViewById(R.id.tv_edit_password_send_code);
        edit_password_code = findViewById(R.id.edit_password_code);
        edit_new_password = findViewById(R.id.edit_new_password);
        button_edit_password = findViewById(R.id.button_edit_password);

        rl_edit_password_back.setOnClickListener(this);
        tv_edit_password_send_code.setOnClickListener(this);
        button_edit_password.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_edit_password_back:
                finish();
                break;
            case R.id.tv_edit_password_send_code:
                // Only an empty phone is refused here; any other text is sent as typed.
                if (edit_password_phone.getText().toString().equals("")) {
                    AppUtil.myToast("请输入手机号");
                } else {
                    GetMessage(edit_password_phone.getText().toString());
                }
                break;

            case R.id.button_edit_password:
                if (edit_password_phone.getText().toString().equals("")) {
                    AppUtil.myToast("请输入手机号");
                } else if (edit_password_code.getText().toString().equals("")) {
                    AppUtil.myToast("请输入验证码");
                } else if (edit_new_password.getText().toString().equals("")) {
                    AppUtil.myToast("请输入新密码");
                } else {
                    // The phone comes from this screen's field, so a different number from the one
                    // used for the code can be sent.
                    ChangeUserPassword(edit_password_phone.getText().toString(), edit_password_code.getText().toString(), edit_new_password.getText().toString());
                }
                break;
        }
    }

    private void ChangeUserPassword(String phone, String code, String password) {
        //修改密码
        RequestParams params = new RequestParams("https://api.example/user/changeUserPassword");
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("code", code);
        params.addBodyParameter("password", password);
        // This request carries the token and device headers, while GetMessage posts only the
        // phone.
        params.addBodyParameter("type", "1");
        //进行网络请求
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetMessage" + result);
                try {
                    JSONObject job = new JSONObject(result);
                    if (job.getInt("status") != 0) {
                        AppUtil.myToast(job.getString("msg"));
                    } else {
                        AppUtil.myToast("修改成功");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetMessage错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("GetMessage");
            }
        });
    }

    private void GetMessage(String phone) {
        //获取验证码
        RequestParams params = new RequestParams("https://api.example/user/getMessage");
        params.addBodyParameter("phone", phone);
        //进行网络请求
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetMessage" + result);
                try {
                    JSONObject job = new JSONObject(result);
                    if (job.getInt("status") != 0) {
                        AppUtil.myToast(job.getString("msg"));
                    } else {
                        //开始验证码倒计时
                        stratsendcode();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetMessage错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("GetMessage");
            }
        });
    }

    private void stratsendcode() {
        // A countdown still running from an earlier send stops, so only one runs at a time.
        if (timer != null) {
            timer.cancel();
        }
        // The countdown lasts 60000 ms with a tick every 1000 ms. The label shows whole seconds by
        // integer division, so 42500 ms left shows 42s.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_edit_password_send_code.setText("重新发送" + "(" + millisUntilFinished / 1000 + "s)");
                tv_edit_password_send_code.setTextColor(Color.parseColor("#CCCCCC"));
                // The text is disabled on every tick, which keeps it unclickable for the whole
                // minute, so no second code request can start while a timer runs.
                tv_edit_password_send_code.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the original label, the active colour and clickability
                // are restored, so a new code can be requested.
                tv_edit_password_send_code.setText("获取验证码");
                tv_edit_password_send_code.setTextColor(Color.parseColor("#FFE73D1D"));
                tv_edit_password_send_code.setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown stops with the screen, so it neither holds it nor updates its views.
        if (timer != null) {
            timer.cancel();
        }
    }
}
