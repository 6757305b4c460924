/*
 * Shows the text of one agreement, chosen by the int "type" extra of the launching Intent.
 * initView binds the heading, body and back views. initData then sets the heading and calls
 * GetSystemInfo with a matching title key, which is posted to the getSystemInfo endpoint. On
 * status 0 the whole reply is parsed by Gson into GetSystemInfoModle and its system content fills
 * the body. Any other status shows the server's msg as a toast and leaves the body as it was.
 */
package com.example.sendeducation.Activity.Me;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.sendeducation.Class.BaseActivity;
import com.example.sendeducation.Modle.GetSystemInfoModle;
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

public class AgreementActivity extends BaseActivity implements View.OnClickListener {
    private Activity mActivity;
    private Gson mGson;
    private RelativeLayout rl_agreement_back;
    private TextView tv_agreement_name;
    private TextView tv_agreement_connect;
    /**
     * 0 picks the user agreement; every other value picks the privacy agreement.
     */
    private int type = 0;
    private GetSystemInfoModle GSIM;

    @Override
    protected int setContentView() {
        return R.layout.agreement_activity;
    }

    @Override
    protected void initView() {
        mActivity = this;
        mGson = new Gson();
        //设置状态栏样式
        AppUtil.setNativeLightStatusBar(mActivity, false);
        rl_agreement_back = findViewById(R.id.rl_agreement_back);
        tv_agreement_name = findViewById(R.id.tv_agreement_name);
        tv_agreement_connect = findViewById(R.id.tv_agreement_connect);

        rl_agreement_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        //获取传递过来的参数
        Intent intent = mActivity.getIntent();
        // A missing extra falls back to 0, so a launch without it shows the user agreement.
        type = intent.getIntExtra("type", 0);
        if (type == 0) {
            tv_agreement_name.setText("用户协议");
            // The key sent to the server differs from the heading shown. For example, type 0 shows
            // a "user agreement" heading but requests the "service agreement" entry.
            GetSystemInfo("服务协议");
        } else {
            tv_agreement_name.setText("隐私协议");
            GetSystemInfo("隐私政策");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_agreement_back:
                finish();
                break;
        }
    }

    private void GetSystemInfo(String title) {
        //获取协议内容
        RequestParams params = new RequestParams("https://api.example/user/getSystemInfo");
        params.addBodyParameter("title", title);
        //进行网络请求
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetSystemInfo" + result);
                try {
                    JSONObject job = new JSONObject(result);
                    // The reply is read twice: JSONObject checks the status, and Gson parses the
                    // same text again only on success. A JSONException in the first read skips
                    // both steps.
                    if (job.getInt("status") != 0) {
                        AppUtil.myToast(job.getString("msg"));
                    } else {
                        //Json解析为model实体类
                        GSIM = mGson.fromJson(result, new TypeToken<GetSystemInfoModle>() {
                        }.getType());
                        // The request is asynchronous, so the body stays as laid out until this
                        // line replaces its whole text with the fetched content.
                        tv_agreement_connect.setText(GSIM.getData().getSystemContent());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged; the heading is still set, but the body keeps whatever
                // the layout gave it.
                LOG.E("GetSystemInfo错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("GetSystemInfo");
            }
        });
    }
}
