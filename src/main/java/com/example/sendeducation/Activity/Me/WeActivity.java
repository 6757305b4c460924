/*
 * Shows the installed version name and, each time the screen is created, asks the server for
 * update information. If the server's version code equals the installed one, a text confirms the
 * app is current; otherwise the download address from the response is opened with a VIEW intent.
 * This request sends no ACCESSTOKEN header.
 */
package com.example.sendeducation.Activity.Me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.sendeducation.Class.BaseActivity;
import com.example.sendeducation.Modle.CheckUpModle;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.example.sendeducation.Utils.LOG;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WeActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_we_back;
    private TextView tv_versions,tv_best_new;
    private Activity mActivity;
    private Gson mGson;
    private CheckUpModle CUM;

    @Override
    protected int setContentView() {
        return R.layout.we_activity;
    }

    @Override
    protected void initView() {
        mActivity = this;
        mGson=new Gson();
        AppUtil.setNativeLightStatusBar(mActivity,false);
        rl_we_back = findViewById(R.id.rl_we_back);
        tv_versions = findViewById(R.id.tv_versions);
        tv_best_new = findViewById(R.id.tv_best_new);

        rl_we_back.setOnClickListener(this);

        // Shows the installed version name prefixed with "V".
        tv_versions.setText("V"+AppUtil.getVersionName(mActivity));
    }

    @Override
    protected void initData() {
        // The update check runs as soon as the screen's data is initialized, with no user action.
        CheckUp();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_we_back:
                finish();
                break;
        }
    }

    //版本更新检查
    private void CheckUp() {
        //1.填写url
        RequestParams params = new RequestParams("https://edu-host.example/update/checkUpdateInfo");
        //2.填写参数
        params.addBodyParameter("type","3");
        //3.发起请求
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                LOG.E("CheckUp"+result);
                try {
                    JSONObject object=new JSONObject(result);
                    // A nonzero status only shows the server's msg in a toast, and the
                    // best-version text stays unchanged.
                    if (object.getInt("status")!=0){
                        AppUtil.myToast(object.getString("msg"));
                    }else {
                        CUM=mGson.fromJson(result, new TypeToken< CheckUpModle >() {
                        }.getType());
                        // The comparison is between strings: the local code is turned into decimal
                        // text with +"" and must match the server's value exactly, so "12" matches
                        // 12 but "12.0" does not.
                        if (CUM.getData().getVersionCode().equals(AppUtil.getVersionCode(mActivity)+"")){
                            tv_best_new.setText("已是最新版本");
                        }else {
                            //更新：用浏览器打开下载地址
                            Uri uri = Uri.parse(CUM.getData().getDownloadUrl());//数据
                            // ACTION_VIEW lets the system pick an app for the download URL.
                            // This happens right after the screen opens, without asking the user.
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and the best-version text stays unchanged.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Request failures are only logged and leave the best-version text unchanged.
                LOG.E("CheckUp错误"+ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("CheckUp");
            }
        });
    }
}
