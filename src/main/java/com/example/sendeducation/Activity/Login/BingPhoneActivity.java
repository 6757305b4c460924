/*
 * Links a phone number to an account identified by the "openid" extra of the launching intent. The
 * user first requests a verification code through GetMessage; a status-0 reply starts a 60-second
 * countdown that locks the send-code text. Pressing bind then sends the phone, the code, the
 * intent's "openid" and "nickname" extras and the device's ANDROID_ID through BindOpenid. A
 * status-0 reply is parsed into LoginModle, its user token is stored under "token", and
 * MainActivity is started before ActivityUtil's finishAll runs. Statuses 300 and 301 open a tip
 * dialog instead; only under 300 does its confirm button call BindDevice. All requests are
 * asynchronous xUtils POSTs, so each result is handled only in its callback.
 */
package com.example.sendeducation.Activity.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.sendeducation.Activity.MainActivity;
import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.Class.BaseActivity;
import com.example.sendeducation.Modle.LoginModle;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.example.sendeducation.Utils.LOG;
import com.example.sendeducation.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BingPhoneActivity extends BaseActivity implements View.OnClickListener {
    private Activity mActivity;
    private Gson mGson;
    private EditText ed_bing_phone, ed_bing_code;
    private TextView tv_bing_send_code;
    private Button button_bing_phone;//绑定手机号
    /**
     * Set only on the status-0 path of BindOpenid, from the whole response body; nothing else in
     * this class reads it afterwards.
     */
    private LoginModle LM;//用户model
    /**
     * Replaced each time a code is sent successfully; a new send and onDestroy cancel the running
     * one.
     */
    private CountDownTimer timer;
    /**
     * Kept in a field so the button listeners built inside ShowDialog can dismiss the instance
     * they belong to; each ShowDialog call replaces it.
     */
    private AlertDialog dialog; //提示框

    @Override
    protected void initView() {
        mActivity = this;
        mGson = new Gson();
        AppUtil.setNativeLightStatusBar(mActivity,false);
        ed_bing_phone = findViewById(R.id.ed_bing_phone);
        ed_bing_code = findViewById(R.id.ed_bing_code);
        tv_bing_send_code = findViewById(R.id.tv_bing_send_code);
        button_bing_phone = findViewById(R.id.button_bing_phone);

        tv_bing_send_code.setOnClickListener(this);
        button_bing_phone.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        // Both branches reject only empty text; any non-empty input goes to the server, whose
        // "status" decides validity.
        switch (view.getId()) {
            case R.id.tv_bing_send_code://获取验证码
                if (ed_bing_phone.getText().toString().equals("")) {
                    AppUtil.myToast("请输入手机号");
                } else {
                    GetMessage(ed_bing_phone.getText().toString());
                }
                break;
            case R.id.button_bing_phone://绑定账号
                if (ed_bing_phone.getText().toString().equals("")) {
                    AppUtil.myToast("请输入手机号");
                } else if (ed_bing_code.getText().toString().equals("")){
                    AppUtil.myToast("请输入验证码");
                }else {
                    // The openid is read from the launching intent at click time and is null if
                    // that extra is absent.
                    BindOpenid(ed_bing_phone.getText().toString(), ed_bing_code.getText().toString(), mActivity.getIntent().getStringExtra("openid"));
                }
                break;
        }
    }

    /**
     * Only network success reaches the status checks; transport failures are only logged in
     * onError, and the user sees no message.
     */
    private void BindOpenid(String phone, String code, String openid) {
        RequestParams params = new RequestParams("https://api.example/user/bindPhoneWithOpenId");
        // The header carries the same ANDROID_ID that BindDevice later sends as its "device"
        // field.
        params.addHeader("DEVICE_ID",Settings.Secure.getString(mActivity.getContentResolver(),Settings.Secure.ANDROID_ID));
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("code", code);
        params.addBodyParameter("open_id",openid);
        params.addBodyParameter("user_name",mActivity.getIntent().getStringExtra("nickname"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 响应中含有用户token，不写入日志
                LOG.E("BindOpenid");
                try {
                    JSONObject object = new JSONObject(result);
                    // 300 and 301 must be tested before the generic non-zero branch, or they would
                    // only be toasted. For example, status 301 opens the dialog with only the
                    // confirm button, which just dismisses it.
                    if (object.getInt("status")==300){//重复登陆
                        ShowDialog(object.getString("msg"),object.getInt("status"));
                    }else if(object.getInt("status")==301){//绑定另一台设备
                        ShowDialog(object.getString("msg"),object.getInt("status"));
                    }else if (object.getInt("status") != 0) {
                        AppUtil.myToast(object.getString("msg"));
                    } else {
                        LM = mGson.fromJson(result, new TypeToken<LoginModle>() {
                        }.getType());
                        // The token is stored before MainActivity is started.
                        SharedPreferencesUtils.put("token",LM.getData().getUser_token());//保存token
                        startActivity(new Intent(mActivity,MainActivity.class));
                        // Runs after startActivity, so the new screen has already been requested
                        // when finishAll is called.
                        ActivityUtil.getInstance().finishAll();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LOG.E("BindOpenid错误" + throwable.toString());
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
     * Reached only from the status-300 dialog's confirm button. It posts the ANDROID_ID, the phone
     * and tab "app". Nothing navigates afterwards, so the user must press bind again to log in.
     */
    private void BindDevice(String phone) {
        String id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        RequestParams params = new RequestParams("https://api.example/user/bindPhoneDevice");
        params.addBodyParameter("device",id);
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("tab","app");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("BindDevice" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // A toast is shown for every status except 0 and 500; those two produce no
                    // visible feedback.
                    if (object.getInt("status")!= 0&&object.getInt("status")!=500) {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LOG.E("BindDevice错误" + throwable.toString());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                LOG.E("BindDevice");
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
     * Counts 60000 ms in 1000 ms ticks. The label shows whole seconds by integer division: with
     * 59400 ms left, 59400 / 1000 = 59 gives "重新发送(59s)". onFinish restores the label, the colour
     * and the enabled state.
     */
    private void stratsendcode() {
        // A countdown still running from an earlier send stops, so only one runs at a time.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_bing_send_code.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
                tv_bing_send_code.setTextColor(Color.parseColor("#CCCCCC"));//不可用灰色
                // Disabling the view on every tick stops repeat requests while the countdown runs.
                tv_bing_send_code.setEnabled(false);
            }

            @Override
            public void onFinish() {
                tv_bing_send_code.setText("获取验证码");
                tv_bing_send_code.setTextColor(Color.parseColor("#FFE73D1D"));
                tv_bing_send_code.setEnabled(true);
            }
        }.start();
    }

    @Override
    protected int setContentView() {
        return R.layout.bing_phone_activity;
    }
    /**
     * 封装设备，重复登陆提示框
     */
    private void ShowDialog(String msg, int status) {
        // A fresh view and dialog are built on every call; earlier dialogs are never reused.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.tip_dialog, null);
        dialog = new AlertDialog.Builder(mActivity)
                .setView(view)
                .create();
        TextView tv_tips_concent = view.findViewById(R.id.tv_tips_concent);
        Button button_dialog_yes = view.findViewById(R.id.button_dialog_yes);
        Button button_dialog_no = view.findViewById(R.id.button_dialog_no);
        // Status 300 shows both buttons, so the user may decline. Any other status (only 301
        // reaches here) hides the cancel button and leaves a single acknowledge action.
        if (status==300){//其它设备登陆
            button_dialog_no.setVisibility(View.VISIBLE);
        }else {//设备被绑定
            button_dialog_no.setVisibility(View.GONE);
        }
        tv_tips_concent.setText(msg);
        button_dialog_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status==300){//其它设备登陆
                    // The phone is re-read from the input when the button is pressed, so edits
                    // made after the dialog opened are sent.
                    BindDevice(ed_bing_phone.getText().toString());
                }
                dialog.dismiss();
            }
        });
        button_dialog_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Touching outside no longer closes the dialog; the back key still can, because
        // cancelability itself is left unchanged.
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the inflated layout's own background and shape show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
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
