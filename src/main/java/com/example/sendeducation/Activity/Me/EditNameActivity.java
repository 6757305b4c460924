/*
 * Lets the signed-in user change their display name. Every onResume calls GetUserInfo, which sends
 * the stored token and the device's ANDROID_ID as headers. On status 200 it fills the name field
 * from the parsed UserInfoModle. Tapping the save text sends a non-empty name through
 * ChangeUserInfo. Status 0 shows a custom toast and closes the screen, and other statuses show the
 * server's msg. In both calls, status 304 clears the stored token, opens LoginOrRegisterActivity
 * and finishes all activities tracked by ActivityUtil.
 */
package com.example.sendeducation.Activity.Me;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.sendeducation.Activity.Login.LoginOrRegisterActivity;
import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.Class.BaseActivity;
import com.example.sendeducation.Class.ToastUtil;
import com.example.sendeducation.Modle.UserInfoModle;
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

public class EditNameActivity extends BaseActivity implements View.OnClickListener {
    private Activity mActivity;
    private Gson mGson;
    private RelativeLayout rl_searchresult_back;
    private TextView tv_edit_name;
    private EditText ed_my_name;
    private ImageView iv_clear_name;
    /**
     * The latest profile reply. It is replaced by every fetch on resume, and only its user name is
     * read.
     */
    private UserInfoModle UIM;

    @Override
    protected int setContentView() {
        return R.layout.edit_name_activity;
    }

    @Override
    protected void initView() {
        mActivity = this;
        mGson = new Gson();
        //设置状态栏样式
        AppUtil.setNativeLightStatusBar(mActivity, false);
        rl_searchresult_back = findViewById(R.id.rl_searchresult_back);
        tv_edit_name = findViewById(R.id.tv_edit_name);
        ed_my_name = findViewById(R.id.ed_my_name);
        iv_clear_name = findViewById(R.id.iv_clear_name);

        rl_searchresult_back.setOnClickListener(this);
        tv_edit_name.setOnClickListener(this);
        iv_clear_name.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_name:
                // After clearing, the field is empty, so tapping save right away is refused by the
                // empty check.
                ed_my_name.setText("");
                break;
            case R.id.rl_searchresult_back:
                finish();
                break;
            case R.id.tv_edit_name:
                // Only exactly empty text is blocked; a name of spaces is sent as typed.
                if (ed_my_name.getText().toString().equals("")) {
                    AppUtil.myToast("名字不能为空");
                } else {
                    ChangeUserInfo(ed_my_name.getText().toString());
                }
                break;
        }
    }

    private void GetUserInfo() {
        //获取个人信息
        RequestParams params = new RequestParams("https://api.example/user/getUserInfo");
        // The value stored under "token" authenticates the request, with an empty value sent when
        // nothing is stored.
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        // ANDROID_ID goes along with the token; ChangeUserInfo sends the same pair of headers.
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.addBodyParameter("type", "1");
        //进行网络请求
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetUserInfo" + result);
                try {
                    JSONObject job = new JSONObject(result);
                    // On 304 the token is wiped, so later calls send none, and the login screen
                    // replaces every tracked activity.
                    if (job.getInt("status") == 304) {
                        SharedPreferencesUtils.put("token", "");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        ActivityUtil.getInstance().finishAll();
                    } else if (job.getInt("status") == 200) {
                        //Json解析为model实体类
                        UIM = mGson.fromJson(result, new TypeToken<UserInfoModle>() {
                        }.getType());
                        // Only status 200 fills the field; any status other than 304 and 200 is
                        // ignored without a message. Because the fetch runs on every resume,
                        // coming back to this screen overwrites whatever was typed with the
                        // server's name.
                        ed_my_name.setText(UIM.getData().getUser_name());
                    }
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetUserInfo错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("GetUserInfo");
            }
        });
    }

    private void ChangeUserInfo(String name) {
        //修改用户名
        RequestParams params = new RequestParams("https://api.example/user/changeUserDetailInfo");
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.addBodyParameter("user_name", name);
        //进行网络请求
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("ChangeUserInfo" + result);
                try {
                    JSONObject job = new JSONObject(result);
                    // Status 304 is handled the same way as in GetUserInfo. Here, though, 0 counts
                    // as success and any other code shows the server's msg.
                    if (job.getInt("status") == 304) {
                        SharedPreferencesUtils.put("token", "");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        ActivityUtil.getInstance().finishAll();
                    } else if (job.getInt("status") != 0) {
                        AppUtil.myToast(job.getString("msg"));
                    } else {
                        // Success shows a ToastUtil toast built from the toast_item layout instead
                        // of AppUtil.myToast, then closes this screen.
                        new ToastUtil(mActivity, R.layout.toast_item, "修改成功").show();
                        finish();
                    }
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("ChangeUserInfo错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("ChangeUserInfo");
            }
        });
    }

    @Override
    protected void onResume() {
        // super.onResume runs first, as Android requires. The profile is then fetched on every
        // return to this screen, not only on the first start.
        super.onResume();
        //获取个人信息
        GetUserInfo();
    }
}
