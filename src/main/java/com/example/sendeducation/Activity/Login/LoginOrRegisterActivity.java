/*
 * Runs the login screen, where a user signs in by phone number with either an SMS code or a
 * password, or starts WeChat authorization. The header text tv_login_register doubles as the mode
 * flag: when it reads "密码登录" the password row is active and the watchers check phone plus
 * password, otherwise they check phone plus code. Clicks go through onClick to GetMessage,
 * LoginByPassword or CodeLogin, which post to the server with xUtils and branch on the JSON
 * "status" field. Status 0 stores the token and moves on to MainActivity or BingWechatActivity.
 * Statuses 300 and 301 open ShowDialog, and confirming a 300 dialog calls BindDevice.
 */
package com.example.sendeducation.Activity.Login;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.sendeducation.Activity.MainActivity;
import com.example.sendeducation.Activity.Me.AgreementActivity;
import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.Class.BaseActivity;
import com.example.sendeducation.Modle.LoginModle;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.example.sendeducation.Utils.LOG;
import com.example.sendeducation.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Fields hold the views found in initView plus shared state: LM keeps the last parsed login
 * response, dialog the tip dialog currently built, timer the resend countdown, and wxapi the
 * WeChat handle that wake sends through.
 */
public class LoginOrRegisterActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_login_back;
    private TextView tv_login_register,tv_login_send_code,tv_login_user_xieyi,tv_login_yisi_xieyi,tv_password_login,tv_code_login,tv_forget_password;
    private EditText ed_login_phone,ed_login_code,ed_password;
    private CheckBox cb_login;
    private Activity mActivity;
    private Button button_login;
    private ImageView iv_wechat_login;
    private CountDownTimer timer;
    private Gson mGson;
    private LoginModle LM;
    private AlertDialog dialog;
    private RelativeLayout rl_send_code,rl_password;
    private IWXAPI wxapi;
    /**
     * Left empty; all setup happens in initView.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // mActivity and mGson are assigned first because every listener and network callback below
        // uses them, and none can fire before initView returns.
        mActivity= this;
        mGson= new Gson();
        AppUtil.setNativeLightStatusBar(mActivity,false);
        // Creates the WeChat API handle and registers the app id on it; wake depends on this
        // handle, so it must exist before the WeChat icon is tappable.
        wxapi= WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID",true);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
        iv_login_back= findViewById(R.id.iv_login_back);
        tv_login_register = findViewById(R.id.tv_login_register);
        ed_login_phone = findViewById(R.id.ed_login_phone);
        rl_send_code = findViewById(R.id.rl_send_code);
        ed_login_code = findViewById(R.id.ed_login_code);
        tv_login_send_code = findViewById(R.id.tv_login_send_code);
        rl_password = findViewById(R.id.rl_password);
        ed_password = findViewById(R.id.ed_password);
        cb_login = findViewById(R.id.cb_login);
        tv_login_user_xieyi = findViewById(R.id.tv_login_user_xieyi);
        tv_login_yisi_xieyi = findViewById(R.id.tv_login_yisi_xieyi);
        button_login = findViewById(R.id.button_login);
        tv_password_login = findViewById(R.id.tv_password_login);
        tv_code_login = findViewById(R.id.tv_code_login);
        tv_forget_password = findViewById(R.id.tv_forget_password);
        iv_wechat_login = findViewById(R.id.iv_wechat_login);
        // Every clickable view shares this activity as its listener, so onClick tells them apart
        // by view id.
        iv_login_back.setOnClickListener(this);
        tv_login_send_code.setOnClickListener(this);
        button_login.setOnClickListener(this);
        tv_password_login.setOnClickListener(this);
        tv_code_login.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        iv_wechat_login.setOnClickListener(this);
        tv_login_user_xieyi.setOnClickListener(this);
        tv_login_yisi_xieyi.setOnClickListener(this);
        // Watches the SMS code field; it only acts in code mode, because in password mode the code
        // row is hidden and must not affect the button.
        ed_login_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: in code mode with a non-empty phone and the box checked, typing one
                // digit gives length 1 > 0 and enables the button; deleting it gives 0 and
                // disables it again.
                if(!tv_login_register.getText().toString().equals("密码登录")){
                    if(s.length()>0&&ed_login_phone.getText().length()>0&&cb_login.isChecked()){
                        button_login.setBackgroundResource(R.drawable.button_login_bg);
                        button_login.setEnabled(true);
                    }else {
                        button_login.setBackgroundResource(R.drawable.button_login_no_bg);
                        button_login.setEnabled(false);
                    }
                }

            }
        });
        // Mirror of the code watcher for the password field, acting only when the header reads
        // "密码登录".
        ed_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(tv_login_register.getText().toString().equals("密码登录")){
                    if(s.length()>0&&ed_login_phone.getText().length()>0&&cb_login.isChecked()){
                        button_login.setBackgroundResource(R.drawable.button_login_bg);
                        button_login.setEnabled(true);
                    }else {
                        button_login.setBackgroundResource(R.drawable.button_login_no_bg);
                        button_login.setEnabled(false);
                    }
                }

            }
        });
        // The phone field is visible in both modes, so this watcher checks both branches and pairs
        // the phone with whichever second field the current mode uses.
        ed_login_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(tv_login_register.getText().toString().equals("密码登录")){
                    if(s.length()>0&&ed_password.getText().length()>0&&cb_login.isChecked()){
                        button_login.setBackgroundResource(R.drawable.button_login_bg);
                        button_login.setEnabled(true);
                    }else {
                        button_login.setBackgroundResource(R.drawable.button_login_no_bg);
                        button_login.setEnabled(false);
                    }
                }else {
                    if(s.length()>0&&ed_login_code.getText().length()>0&&cb_login.isChecked()){
                        button_login.setBackgroundResource(R.drawable.button_login_bg);
                        button_login.setEnabled(true);
                    }else {
                        button_login.setBackgroundResource(R.drawable.button_login_no_bg);
                        button_login.setEnabled(false);
                    }
                }

            }
        });
        //CheckBox选中监听
        cb_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Whenever the box changes, it re-runs the same two-field test as the text
                // watchers, choosing the branch from the header text just as they do.
                    if(tv_login_register.getText().toString().equals("密码登录")){
                        if(ed_login_phone.length()>0&&ed_password.getText().length()>0&&cb_login.isChecked()){
                            button_login.setBackgroundResource(R.drawable.button_login_bg);
                            button_login.setEnabled(true);
                        }else {
                            button_login.setBackgroundResource(R.drawable.button_login_no_bg);
                            button_login.setEnabled(false);
                        }
                    }else {
                        if(ed_login_phone.length()>0&&ed_login_code.getText().length()>0&&cb_login.isChecked()){
                            button_login.setBackgroundResource(R.drawable.button_login_bg);
                            button_login.setEnabled(true);
                        }else {
                            button_login.setBackgroundResource(R.drawable.button_login_no_bg);
                            button_login.setEnabled(false);
                        }
                    }


            }
        });




    }

    /**
     * Supplies the layout id for this screen.
     */
    @Override
    protected int setContentView() {
        return R.layout.login_or_register_activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.iv_login_back:
                finish();
                break;

            case R.id.tv_login_send_code:
                // An empty phone only gets a toast; any non-empty text is sent as typed, with no
                // format check here.
                if(ed_login_phone.getText().toString().equals("")){
                    AppUtil.myToast("请输入手机号");
                }else {
                    GetMessage(ed_login_phone.getText().toString());
                }
                break;

            case R.id.button_login:
                // The mode is read again from the header text, and empty fields are checked again,
                // so a login request is never sent with a blank phone or blank secret.
                if(tv_login_register.getText().toString().equals("密码登录")){
                    if(ed_login_phone.getText().toString().equals("")){
                        AppUtil.myToast("请输入手机号");
                    }else if(ed_password.getText().toString().equals("")){
                        AppUtil.myToast("请输入密码");
                    }else {
                        LoginByPassword(ed_password.getText().toString(),ed_login_phone.getText().toString());
                    }
                }else {
                    if(ed_login_phone.getText().toString().equals("")){
                        AppUtil.myToast("请输入手机号");
                    }else if(ed_login_code.getText().toString().equals("")){
                        AppUtil.myToast("请输入验证码");
                    }else {
                        CodeLogin(ed_login_code.getText().toString(),ed_login_phone.getText().toString());
                    }
                }

                break;

            // Switches to password mode: setting the header to "密码登录" is what flips every watcher
            // and the login branch. The button is disabled because the newly shown password field
            // may still be empty.
            case R.id.tv_password_login:
                tv_login_register.setText("密码登录");
                rl_send_code.setVisibility(View.GONE);
                rl_password.setVisibility(View.VISIBLE);
                tv_code_login.setVisibility(View.VISIBLE);
                tv_password_login.setVisibility(View.GONE);
                tv_forget_password.setVisibility(View.VISIBLE);
                button_login.setBackgroundResource(R.drawable.button_login_no_bg);
                button_login.setEnabled(false);
            break;

            // Switches back to code mode; any header text other than "密码登录" counts as code mode,
            // and the button is disabled until the watchers see valid input again.
            case R.id.tv_code_login:
                tv_login_register.setText("手机号码登录/注册");
                rl_send_code.setVisibility(View.VISIBLE);
                rl_password.setVisibility(View.GONE);
                tv_code_login.setVisibility(View.GONE);
                tv_password_login.setVisibility(View.VISIBLE);
                tv_forget_password.setVisibility(View.GONE);
                button_login.setBackgroundResource(R.drawable.button_login_no_bg);
                button_login.setEnabled(false);
                break;

            case R.id.tv_forget_password:
                startActivity(new Intent(mActivity, ForgetPasswordActivity.class));
                break;

            case R.id.tv_login_user_xieyi:
                // Passes type 0 to AgreementActivity; the other agreement link passes 1, so that
                // extra is the only difference between the two.
                startActivity(new Intent(mActivity, AgreementActivity.class).putExtra("type",0));
                break;

            case R.id.tv_login_yisi_xieyi:
                startActivity(new Intent(mActivity, AgreementActivity.class).putExtra("type",1));
                break;

            case R.id.iv_wechat_login:
                wake();
                break;


        }

    }
    /**
     * Posts phone, password, the device's ANDROID_ID and type 1 as a JSON body, with the same
     * ANDROID_ID also sent in the DEVICE_ID header. Where the user goes next is decided in the
     * callback from the status field.
     */
    private void LoginByPassword(String password, String phone){
        String deviceId= Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        final RequestParams params = new RequestParams("https://api.learning.example/user/loginByPassword");
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        Map<String, Object> parammap = new HashMap<>();
        parammap.put("password",password);
        parammap.put("device",deviceId);
        parammap.put("phone",phone);
        parammap.put("type",1);
        // fastjson serialises the HashMap, so key order in the body follows the map's iteration
        // order, not the order of the put calls.
        params.setBodyContent(JSON.toJSONString(parammap));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // the response carries the user token, so it is not logged
                LOG.E("LoginByPassword");
                try {
                    JSONObject jsonObject= new JSONObject(result);
                    // Status 0 means success. The whole body is then parsed a second time with
                    // Gson into LoginModle to reach the token and the WeChat-bound flag.
                    if(jsonObject.getInt("status")==0){
                        LM= mGson.fromJson(result, new TypeToken<LoginModle>(){}.getType());
                        // Both branches store the token under "token" before leaving. The flag
                        // only chooses MainActivity or BingWechatActivity, and finishAll runs
                        // after the new screen has been requested.
                        if(LM.getData().isWx_banded()){
                            AppUtil.myToast("登录成功");
                            SharedPreferencesUtils.put("token",LM.getData().getUser_token());
                            startActivity(new Intent(mActivity, MainActivity.class));
                            ActivityUtil.getInstance().finishAll();
                        }else {
                            SharedPreferencesUtils.put("token",LM.getData().getUser_token());
                            startActivity(new Intent(mActivity, BingWechatActivity.class));
                            ActivityUtil.getInstance().finishAll();
                        }
                    }else if(jsonObject.getInt("status")==300){
                        ShowDialog(jsonObject.getString("msg"),jsonObject.getInt("status"));
                    }else if(jsonObject.getInt("status")==301){
                        ShowDialog(jsonObject.getString("msg"),jsonObject.getInt("status"));
                    }

                } catch (JSONException e) {
                    // A malformed body or a missing "status" or "msg" key lands here and leaves
                    // the screen unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network and server errors are only logged; the user gets no message.
                LOG.E("LoginByPassword错误"+ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {


            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, and only logs.
                LOG.E("LoginByPassword");
            }
        });
    }

    /**
     * Same request shape and response handling as LoginByPassword, except that the SMS code is
     * sent under "code" to the phone-login endpoint.
     */
    private void CodeLogin(String code, String phone){
        String deviceId= Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        final RequestParams params = new RequestParams("https://api.learning.example/user/loginByPhoneWithApp");
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        Map<String, Object> parammap = new HashMap<>();
        parammap.put("code",code);
        parammap.put("device",deviceId);
        parammap.put("phone",phone);
        parammap.put("type",1);
        // Logs the device id that goes into both the header and the body.
        LOG.E("设备号"+deviceId);
        params.setBodyContent(JSON.toJSONString(parammap));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // the response carries the user token, so it is not logged
                LOG.E("CodeLogin");
                try {
                    JSONObject jsonObject= new JSONObject(result);
                    if(jsonObject.getInt("status")==0){
                        LM= mGson.fromJson(result, new TypeToken<LoginModle>(){}.getType());
                        if(LM.getData().isWx_banded()){
                            AppUtil.myToast("登录成功");
                            SharedPreferencesUtils.put("token",LM.getData().getUser_token());
                            startActivity(new Intent(mActivity, MainActivity.class));
                            ActivityUtil.getInstance().finishAll();
                        }else {
                            SharedPreferencesUtils.put("token",LM.getData().getUser_token());
                            startActivity(new Intent(mActivity, BingWechatActivity.class));
                            ActivityUtil.getInstance().finishAll();
                        }
                    }
                    else if(jsonObject.getInt("status")==300){
                        ShowDialog(jsonObject.getString("msg"),jsonObject.getInt("status"));
                    }else if(jsonObject.getInt("status")==301){
                        ShowDialog(jsonObject.getString("msg"),jsonObject.getInt("status"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("CodeLogin错误"+ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {


            }

            @Override
            public void onFinished() {
                LOG.E("CodeLogin");
            }
        });
    }


    /**
     * Requests an SMS code, sending the phone as a form parameter rather than JSON. Only status 0
     * starts the countdown; any other status toasts the server message, so the send link stays
     * usable after a refusal.
     */
    private void GetMessage(String phone){
        final RequestParams params = new RequestParams("https://api.learning.example/user/getMessage");
        params.addBodyParameter("phone",phone);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetMessage"+result);
                try {
                    JSONObject jsonObject= new JSONObject(result);
                    if(jsonObject.getInt("status")==0){
                        stratsendcode();

                    }else {
                        AppUtil.myToast(jsonObject.getString("msg"));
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
     * Called only from the confirm button of a status 300 dialog. It sends the device id, the
     * phone and tab "app" as form fields; success is silent and a nonzero status shows the server
     * message.
     */
    private void BindDevice(String phone){
        String deviceId= Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        final RequestParams params = new RequestParams("https://api.learning.example/user/bindPhoneDevice");
        params.addBodyParameter("device",deviceId);
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("tab","app");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("BindDevice"+result);
                try {
                    JSONObject jsonObject= new JSONObject(result);
                    if(jsonObject.getInt("status")!=0){
                        AppUtil.myToast(jsonObject.getString("msg"));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("BindDevice错误"+ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {


            }

            @Override
            public void onFinished() {
                LOG.E("BindDevice");
            }
        });
    }

    /**
     * Counts down 60000 ms in 1000 ms ticks. The send link is disabled on each tick, so it cannot
     * be tapped again until onFinish, which keeps one countdown running at a time.
     */
    private void stratsendcode() {
        // A countdown still running from an earlier send stops, so only one runs at a time.
        if (timer != null) {
            timer.cancel();
        }
        timer= new CountDownTimer(60000,1000){
            @Override
            public void onTick(long millisUntilFinished) {

                // Example: with 59500 ms left, 59500/1000 is 59 by integer division, so the link
                // reads 重新发送(59s).
                tv_login_send_code.setText("重新发送("+millisUntilFinished/1000+"s)");
                tv_login_send_code.setTextColor(Color.parseColor("#CCCCCC"));
                tv_login_send_code.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // After the 60 seconds the original label, colour and clickability come back, so a
                // new code can be requested.
                tv_login_send_code.setText("获取验证码");
                tv_login_send_code.setTextColor(Color.parseColor("#FFE73D1D"));
                tv_login_send_code.setEnabled(true);
            }
        }.start();
    }

    /**
     * Builds a tip dialog from tip_dialog, and the status code sets both its buttons and its
     * confirm action. For 300 the cancel button is shown and confirming binds the phone to this
     * device; for 301 only the confirm button appears, and it just closes the dialog.
     */
    private void ShowDialog(String msg,int status) {
        View dialogview= LayoutInflater.from(mActivity).inflate(R.layout.tip_dialog, null);
        dialog= new AlertDialog.Builder(mActivity).setView(dialogview).create();
        TextView tv_tips_concent = dialogview.findViewById(R.id.tv_tips_concent);
        Button button_dialog_yes = dialogview.findViewById(R.id.button_dialog_yes);
        Button button_dialog_no = dialogview.findViewById(R.id.button_dialog_no);
        // Any code other than 300 hides the cancel button, leaving confirm as the only way out.
        if(status==300){
            button_dialog_no.setVisibility(View.VISIBLE);
        }else {
            button_dialog_no.setVisibility(View.GONE);
        }
        tv_tips_concent.setText(msg);
        button_dialog_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(status==300){
                    // Binds whatever phone is currently in the field; the dialog is closed right
                    // after, without waiting for the binding response.
                    BindDevice(ed_login_phone.getText().toString());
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
        // Touches outside the dialog do not dismiss it, so the user has to answer with a button.
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }


    /**
     * Sends a WeChat authorization request with scope snsapi_userinfo and state "wechat_login",
     * which WeChat returns with its reply. This activity has no handler for that reply, so the
     * outcome is not processed here.
     */
    public void wake(){
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        wxapi.sendReq(req);
        LOG.E("走了绑定");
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
