/*
 * Sets a new password for a phone number that arrives in the launching Intent's "phone" extra.
 * initView wires the back image and the confirm button to onClick. Confirming with a non-empty
 * field makes ForgetPassword post the phone, the typed password and a fixed type "1" through
 * xUtils. If the JSON reply has status 0, the login screen opens and this one closes. Any other
 * status shows the server's "msg" as a toast.
 */
package com.example.sendeducation.Activity.Login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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

public class NewPasswordActivity extends BaseActivity implements View.OnClickListener {
    private Activity mActivity;
    private Gson mGson;
    private ImageView iv_new_password_back;
    private EditText ed_new_password;
    private Button buton_sure_edit;

    @Override
    protected int setContentView() {
        return R.layout.new_password_activity;
    }

    @Override
    protected void initView() {
        mActivity = this;
        mGson = new Gson();
        //设置状态栏样式
        AppUtil.setNativeLightStatusBar(mActivity, false);
        iv_new_password_back = findViewById(R.id.iv_new_password_back);
        ed_new_password = findViewById(R.id.ed_new_password);
        buton_sure_edit = findViewById(R.id.buton_sure_edit);

        iv_new_password_back.setOnClickListener(this);
        buton_sure_edit.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_new_password_back:
                finish();
                break;

            case R.id.buton_sure_edit:
                // Only exactly empty text is refused; a password made of spaces passes the check
                // and is sent as typed.
                if (ed_new_password.getText().toString().equals("")) {
                    AppUtil.myToast("请输入密码");
                } else {
                    // The phone is not typed on this screen but read from the launching Intent;
                    // getStringExtra gives null when the "phone" extra was never put.
                    ForgetPassword(mActivity.getIntent().getStringExtra("phone"), ed_new_password.getText().toString());
                }
                break;

        }
    }

    private void ForgetPassword(String phone, String password) {
        //重置密码
        RequestParams params = new RequestParams("https://api.example/user/forgetPassword");
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("password", password);
        // The same fixed type value "1" is also posted by the password change in
        // EditPassWordActivity.
        params.addBodyParameter("type", "1");
        //进行网络请求
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("ForgetPassword" + result);
                try {
                    JSONObject job = new JSONObject(result);
                    // Status 0 is success. getInt throws JSONException if "status" is missing or
                    // not a number, which lands in the catch with no toast and no navigation.
                    if (job.getInt("status") != 0) {
                        AppUtil.myToast(job.getString("msg"));
                    } else {
                        // On success the login screen is started and this one is finished, so
                        // pressing back there does not return to the reset form.
                        startActivity(new Intent(mActivity,LoginOrRegisterActivity.class));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged, so the user gets no message and can press confirm
                // again.
                LOG.E("ForgetPassword错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("ForgetPassword");
            }
        });
    }
}
