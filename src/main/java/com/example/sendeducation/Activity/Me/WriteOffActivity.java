/*
 * Screen for deleting the signed-in account: the user enters a phone number, requests a
 * verification code, types the code and confirms in a dialog before the deletion request is
 * posted. initView wires the views and adds two text watchers that keep the submit button enabled
 * only while both fields hold text, and onClick routes taps on the back, send-code and submit
 * controls. A successful code request starts a sixty-second countdown that locks the send-code
 * label. Confirming the dialog calls LogOffAccount, which on success clears the stored token and
 * returns to the login-or-register screen.
 */
package com.example.sendeducation.Activity.Me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sendeducation.Activity.Login.LoginOrRegisterActivity;
import com.example.sendeducation.Class.ActivityUtil;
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

public class WriteOffActivity extends BaseActivity implements View.OnClickListener {
    private Activity mActivity;
    private ImageView iv_write_off_back;
    private EditText ed_write_off_phone;
    private TextView tv_write_off_send_code;
    private EditText ed_write_off_code;
    private Button button_write_off;
    private Gson mGson;
    /**
     * Set by stratsendcode; while it runs, the send-code label stays disabled, so a new request
     * can only start after onFinish enables the label again.
     */
    private CountDownTimer timer;
    /**
     * Kept in a field so the button listeners created inside ShowDialog can dismiss the dialog
     * they belong to.
     */
    private AlertDialog dialog;
    @Override
    protected int setContentView() {
        return R.layout.write_off_activity;
    }

    @Override
    protected void initView() {
        mActivity=this;
        mGson=new Gson();
        AppUtil.setNativeLightStatusBar(mActivity,false);
        iv_write_off_back=findViewById(R.id.iv_write_off_back);
        ed_write_off_phone=findViewById(R.id.ed_write_off_phone);
        tv_write_off_send_code=findViewById(R.id.tv_write_off_send_code);
        ed_write_off_code=findViewById(R.id.ed_write_off_code);
        button_write_off=findViewById(R.id.button_write_off);
        iv_write_off_back.setOnClickListener(this);
        tv_write_off_send_code.setOnClickListener(this);
        button_write_off.setOnClickListener(this);
        ed_write_off_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each watcher checks the other field too, because editing one field fires only
                // its own watcher. For example, a typed phone number with an empty code leaves the
                // button disabled with the inactive background.
                if (editable.length()<=0||ed_write_off_code.length()<=0){
                    button_write_off.setBackgroundResource(R.drawable.button_login_no_bg);
                    button_write_off.setEnabled(false);
                }else {
                    button_write_off.setBackgroundResource(R.drawable.button_login_bg);
                    button_write_off.setEnabled(true);
                }
            }
        });
        ed_write_off_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirror of the phone watcher: enabling the button needs text in both fields,
                // whichever one changed.
                if (editable.length()<=0||ed_write_off_phone.length()<=0){
                    button_write_off.setBackgroundResource(R.drawable.button_login_no_bg);
                    button_write_off.setEnabled(false);
                }else {
                    button_write_off.setBackgroundResource(R.drawable.button_login_bg);
                    button_write_off.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_write_off_back:
                finish();
                break;
            case R.id.button_write_off:
                // The empty checks still run here and report the phone first, then the code. Only
                // when both are filled does the confirmation dialog open, and the request itself
                // waits for the dialog.
                if (ed_write_off_phone.getText().toString().equals("")){
                    AppUtil.myToast("请输入手机号");
                }else if (ed_write_off_code.getText().toString().equals("")){
                    AppUtil.myToast("请输入验证码");
                }else {
                    ShowDialog("确认注销，账号所有信息将被删除，重新注册将创建新的账号，此操作无法撤销，是否确认注销？");
                }
                break;
            case R.id.tv_write_off_send_code:
                // The code is requested for exactly the text in the phone field, with no format
                // check beyond non-empty.
                if (ed_write_off_phone.getText().toString().equals("")){
                    AppUtil.myToast("请输入手机号");
                }else {
                    GetMessage(ed_write_off_phone.getText().toString());
                }
                break;
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Posts the phone number to the code-sending endpoint. A status of 0 counts as success and
     * starts the countdown, and any other status shows the server's msg as a toast. Unparseable
     * responses and network errors are only logged, and the send-code label stays usable.
     */
    private void GetMessage(String phone) {
        RequestParams params = new RequestParams("https://api.example/user/getMessage");
        params.addBodyParameter("phone",phone);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetMessage"+result);
                try {
                    JSONObject object=new JSONObject(result);
                    if (object.getInt("status")!=0){
                        AppUtil.myToast(object.getString("msg"));
                    }else {
                        stratsendcode();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetMessage错误"+ex.toString());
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
    /**
     * Sends the deletion request with the stored token and the device's ANDROID_ID as headers, and
     * the phone and code as body fields. Unlike GetMessage, success here means status 200, and any
     * other status toasts the server's msg.
     */
    private void LogOffAccount(String phone,String code){
        RequestParams params = new RequestParams("https://api.example/user/logOffAccount");
        params.addHeader("ACCESSTOKEN",(String) SharedPreferencesUtils.get("token",""));
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("code",code);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CheckMessageCode"+result);
                try {
                    JSONObject object=new JSONObject(result);
                    if (object.getInt("status")!=200){
                        AppUtil.myToast(object.getString("msg"));
                    }else {
                        AppUtil.myToast("注销成功");
                        // The stored token is overwritten with an empty string first. Then the
                        // login-or-register screen is started and the activities tracked by
                        // ActivityUtil are finished.
                        SharedPreferencesUtils.put("token","");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        ActivityUtil.getInstance().finishAll();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("CheckMessageCode错误"+ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("CheckMessageCode");
            }
        });
    }

    /**
     * Counts 60 000 ms down in 1 000 ms steps. Each tick shows the whole seconds left by integer
     * division, so 42 700 ms remaining reads as 42s, and keeps the label disabled. onFinish
     * restores the original text, colour and clickability.
     */
    private void stratsendcode() {
        // A countdown still running from an earlier send stops, so only one runs at a time.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_write_off_send_code.setText("重新发送("+millisUntilFinished/1000+"s)");
                tv_write_off_send_code.setTextColor(Color.parseColor("#CCCCCC"));
                tv_write_off_send_code.setEnabled(false);
            }
            @Override
            public void onFinish() {
                tv_write_off_send_code.setText("获取验证码");
                tv_write_off_send_code.setTextColor(Color.parseColor("#FFE73D1D"));
                tv_write_off_send_code.setEnabled(true);
            }
        }.start();
    }

    /**
     * Builds the confirmation dialog from tip_dialog. The button with the yes id is relabelled as
     * cancel and only dismisses. The no id carries the confirm label: it dismisses and then calls
     * LogOffAccount with the field contents as read at tap time, not when the dialog opened.
     */
    private void ShowDialog(String tips) {
        //        1.拿到View    2.拿到Dialog    3.进行展示
        View view = LayoutInflater.from(mActivity).inflate(R.layout.tip_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        TextView tv_tips_concent=view.findViewById(R.id.tv_tips_concent);
        Button button_dialog_yes=view.findViewById(R.id.button_dialog_yes);
        Button button_dialog_no=view.findViewById(R.id.button_dialog_no);
        tv_tips_concent.setText(tips);
        button_dialog_yes.setText("取消");
        button_dialog_no.setText("确认注销");
        button_dialog_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        button_dialog_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                LogOffAccount(ed_write_off_phone.getText().toString(),ed_write_off_code.getText().toString());
            }
        });
//        2.dialog是否可以取消
        dialog.setCanceledOnTouchOutside(false);
//        3.dialog设置背景透明
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
//        4.dialog展示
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
