/*
 * Lets the user either skip to MainActivity or start a WeChat authorization request with userinfo
 * scope. initData creates and registers the IWXAPI client, and wake() relies on that having
 * happened first. Nothing in this class receives the authorization result; it only sends the
 * request.
 */
package com.example.sendeducation.Activity.Login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.sendeducation.Activity.MainActivity;
import com.example.sendeducation.Class.BaseActivity;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.example.sendeducation.Utils.LOG;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BingWechatActivity extends BaseActivity implements View.OnClickListener {
    private Activity mActivity;
    private Gson mGson;
    private TextView tv_pass_bing;
    private Button button_bing;//绑定按钮
    private IWXAPI wxapi;

    @Override
    protected void initView() {
        mActivity = this;
        mGson = new Gson();
        AppUtil.setNativeLightStatusBar(mActivity,false);
        tv_pass_bing = findViewById(R.id.tv_pass_bing);
        button_bing = findViewById(R.id.button_bing);

        tv_pass_bing.setOnClickListener(this);
        button_bing.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // createWXAPI and registerApp are given the same app id string; wake() uses wxapi, so this
        // must run before any bind click.
        wxapi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID", true);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected int setContentView() {
        return R.layout.bing_wechat_activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_pass_bing://跳过当前
                startActivity(new Intent(mActivity, MainActivity.class));//先跳到首页
                // Skipping makes no network call; finishing removes this screen from the back
                // stack.
                finish();
                break;
            case R.id.button_bing:
                wake();//跳转到微信
                break;
        }
    }

    public void wake() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat returns the state value with the authorization response, so the receiver can tell
        // this bind request apart from other authorization requests.
        req.state = "bing_wechat";
        wxapi.sendReq(req);
        LOG.E("走了绑定");
    }
}
