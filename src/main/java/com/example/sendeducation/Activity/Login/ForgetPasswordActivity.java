/*
 * Handles the first step of password recovery: an SMS code is requested for a phone number, then
 * checked by the server. Two TextWatchers keep the next button enabled only while both the phone
 * and code fields are non-empty. A successful check opens NewPasswordActivity with the phone in
 * the "phone" extra and finishes this screen. After a code is sent, a 60-second countdown locks
 * the send-code text until it may be used again. All requests are asynchronous xUtils POSTs, so
 * each result is handled only in its callback.
 */
package com.example.sendeducation.Activity.Login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sendeducation.Class.BaseActivity;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.example.sendeducation.Utils.LOG;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null until initView assigns it; the callbacks use it as the Intent context.
     */
    public Activity mActivity = null;
    private Gson mGson;

    private ImageView iv_forget_back;
    private EditText ed_forget_phone, ed_forget_code;
    private TextView tv_forget_send_code;
    private Button button_forget_next;//下一步按钮
    /**
     * Replaced each time a code is sent successfully; a new send and onDestroy cancel the running
     * one.
     */
    private CountDownTimer timer;

    @Override
    protected void initView() {
        mActivity = this;
        mGson = new Gson();
        AppUtil.setNativeLightStatusBar(mActivity,false);
        iv_forget_back = findViewById(R.id.iv_forget_back);
        ed_forget_phone = findViewById(R.id.ed_forget_phone);
        tv_forget_send_code = findViewById(R.id.tv_forget_send_code);
        ed_forget_code = findViewById(R.id.ed_forget_code);
        button_forget_next = findViewById(R.id.button_forget_next);

        iv_forget_back.setOnClickListener(this);
        tv_forget_send_code.setOnClickListener(this);
        button_forget_next.setOnClickListener(this);
        // Each watcher also checks the other field, so the button reflects both inputs whichever
        // one changes. For example, with a phone entered and an empty code the button is disabled;
        // typing one digit into the code enables it. Until either field changes, the button keeps
        // the state the layout gives it.
        ed_forget_phone.addTextChangedListener(new TextWatcher() {//电话号码监听
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0 && ed_forget_code.length() > 0) {
                    button_forget_next.setBackgroundResource(R.drawable.button_login_bg);
                    button_forget_next.setEnabled(true);
                } else {
                    button_forget_next.setBackgroundResource(R.drawable.button_login_no_bg);
                    button_forget_next.setEnabled(false);
                }
            }
        });
        ed_forget_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0 && ed_forget_phone.length() > 0) {
                    button_forget_next.setBackgroundResource(R.drawable.button_login_bg);
                    button_forget_next.setEnabled(true);
                } else {
                    button_forget_next.setBackgroundResource(R.drawable.button_login_no_bg);
                    button_forget_next.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_forget_back://返回
                finish();
                break;
            case R.id.tv_forget_send_code://发送验证码
                // A whitespace-only number is non-empty and is sent as typed.
                if (ed_forget_phone.getText().toString().equals("")) {
                    AppUtil.myToast("请输入手机号");
                } else {
                    GetMessage(ed_forget_phone.getText().toString());
                }
                break;
            case R.id.button_forget_next://下一步操作
                // Rechecks emptiness even though the watchers already disable the button while
                // either field is empty.
                if (ed_forget_phone.getText().toString().equals("")) {
                    AppUtil.myToast("请输入手机号");
                }else if (ed_forget_code.getText().toString().equals("")){
                    AppUtil.myToast("请输入验证码");
                }else {
                    CheckMessageCode(ed_forget_phone.getText().toString(),ed_forget_code.getText().toString());
                }
                break;
        }
    }
    /**
     * The phone forwarded on success is the value passed in, not one re-read from the input, so it
     * matches exactly what the server verified.
     */
    private void CheckMessageCode(String phone, String code) {
        RequestParams params = new RequestParams("https://api.example/user/checkMessageCode");
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("code", code);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CheckMessageCode" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") != 0) {
                        AppUtil.myToast(object.getString("msg"));
                    } else {
                        startActivity(new Intent(mActivity, NewPasswordActivity.class).putExtra("phone", phone));//传电话号码
                        // Finishing removes this screen from the back stack, so back from the
                        // new-password screen does not return to code entry.
                        finish();//当前页结束
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key only prints a stack trace; the user sees no
                    // message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LOG.E("CheckMessageCode错误" + throwable.toString());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                LOG.E("CheckMessageCode");
            }
        });
    }

    /**
     * The countdown starts only on status 0, so a rejected number leaves the send-code text
     * enabled for an immediate retry.
     */
    private void GetMessage(String phone) {
        RequestParams params = new RequestParams("https://api.example/user/getMessage");
        params.addBodyParameter("phone", phone);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetMessage" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") != 0) {
                        AppUtil.myToast(object.getString("msg"));
                    } else {
                        stratsendcode();//发送倒计时
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LOG.E("GetMessage错误" + throwable.toString());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                LOG.E("GetMessage");
            }
        });
    }

    /**
     * Counts 60000 ms in 1000 ms ticks. The label shows remaining whole seconds by integer
     * division: with 3200 ms left, 3200 / 1000 = 3 gives "重新发送(3s)". onFinish restores the label,
     * the colour and the enabled state.
     */
    private void stratsendcode() {
        // A countdown still running from an earlier send stops, so only one runs at a time.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_forget_send_code.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
                tv_forget_send_code.setTextColor(Color.parseColor("#CCCCCC"));//不可用灰色
                // Disabling the view on every tick stops repeat requests while the countdown runs.
                tv_forget_send_code.setEnabled(false);
            }

            @Override
            public void onFinish() {
                tv_forget_send_code.setText("获取验证码");
                tv_forget_send_code.setTextColor(Color.parseColor("#FFE73D1D"));
                tv_forget_send_code.setEnabled(true);
            }
        }.start();
    }

    @Override
    protected int setContentView() {
        return R.layout.forget_password_activity;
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
