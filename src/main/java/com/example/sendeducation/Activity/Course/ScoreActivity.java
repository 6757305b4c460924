/*
 * Lets the user pick one to five stars and write a comment, then posts both for the course id
 * taken from the launching intent. Each star click stores a grade from 10 to 50 in commentGrade
 * and repaints all five star images. The submit button only calls CourseCount once a grade is
 * chosen and the text is not empty. A server status of 0 shows a toast and closes the screen.
 * Status 304 clears the saved token, opens the login screen and finishes every activity
 * ActivityUtil tracks. Any other status shows the server's msg.
 */
package com.example.sendeducation.Activity.Course;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.sendeducation.Activity.Login.LoginOrRegisterActivity;
import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.Class.BaseActivity;
import com.example.sendeducation.Class.ToastUtil;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.example.sendeducation.Utils.LOG;
import com.example.sendeducation.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ScoreActivity extends BaseActivity implements View.OnClickListener {
    private Activity mActivity;
    private TextView tv_score_cancel;
    private ImageView iv_star_one;
    private ImageView iv_star_two;
    private ImageView iv_star_three;
    private ImageView iv_star_four;
    private ImageView iv_star_five;
    private Button button_sure_score;
    private EditText ed_score_evaluate;
    /**
     * 0 means no star has been picked, and submit refuses it; otherwise it holds 10, 20, 30, 40 or
     * 50 and is sent unchanged as commentGrade.
     */
    private int commentGrade = 0;
    private String courseid = "";

    private Gson mGson;

    @Override
    protected int setContentView() {
        return R.layout.score_activity;
    }

    @Override
    protected void initView() {
        mActivity = this;
        mGson = new Gson();
        AppUtil.setNativeLightStatusBar(mActivity, false);
        tv_score_cancel = findViewById(R.id.tv_score_cancel);
        iv_star_one = findViewById(R.id.iv_star_one);
        iv_star_two = findViewById(R.id.iv_star_two);
        iv_star_three = findViewById(R.id.iv_star_three);
        iv_star_four = findViewById(R.id.iv_star_four);
        iv_star_five = findViewById(R.id.iv_star_five);
        button_sure_score = findViewById(R.id.button_sure_score);
        ed_score_evaluate = findViewById(R.id.ed_score_evaluate);

        tv_score_cancel.setOnClickListener(this);
        iv_star_one.setOnClickListener(this);
        iv_star_two.setOnClickListener(this);
        iv_star_three.setOnClickListener(this);
        iv_star_four.setOnClickListener(this);
        iv_star_five.setOnClickListener(this);
        button_sure_score.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Course id the comment is posted against, read from the "courseid" intent extra.
        courseid = mActivity.getIntent().getStringExtra("courseid");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_score_cancel:
                finish();
                break;
            // Star n maps to a grade of n × 10; for example, the fourth star gives 40.
            case R.id.iv_star_one:
                setScore(10);
                break;
            case R.id.iv_star_two:
                setScore(20);
                break;
            case R.id.iv_star_three:
                setScore(30);
                break;
            case R.id.iv_star_four:
                setScore(40);
                break;
            case R.id.iv_star_five:
                setScore(50);
                break;
            case R.id.button_sure_score:
                // The grade is checked first, so with neither a rating nor text only the rating
                // toast appears.
                if(commentGrade==0) {
                    AppUtil.myToast("请选择评分");
                }else if(ed_score_evaluate.getText().toString().equals("")){
                    AppUtil.myToast("请输入评论");
                }else{
                    CourseCount(courseid,commentGrade,ed_score_evaluate.getText().toString());
                }
                break;
        }
    }

    /**
     * Posts a JSON body with the course id, the comment text and the grade. The headers carry the
     * saved token and the device's ANDROID_ID.
     */
    private void CourseCount(String courseid,int commentGrade,String content) {
        RequestParams params = new RequestParams("https://teachapi.example/coursecount/comment");
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token",""));
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        Map<String,Object> map=new HashMap<>();
        map.put("courseId",courseid);
        map.put("content",content);
        map.put("commentGrade",commentGrade);
        params.setBodyContent(JSON.toJSONString(map));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CourseCount" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // 304: login expired, go back to login
                    if(object.getInt("status")==304){
                        // The token is cleared before the login screen opens, so later requests
                        // send an empty token until the user signs in again.
                        SharedPreferencesUtils.put("token","");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        // startActivity is called before finishAll, so the login screen is already
                        // queued when the tracked activities are closed.
                        ActivityUtil.getInstance().finishAll();
                    }else if (object.getInt("status") == 0) {
                        new ToastUtil(mActivity, R.layout.toast_item,"评价已提交").show();
                        // Closing after a successful submit returns to the previous screen.
                        finish();
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only logged; the screen stays open with the rating and text
                // kept, so the user can tap submit again.
                LOG.E("CourseCount错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("CourseCount");
            }
        });
    }

    /**
     * Stores the grade, then sets all five star images, so a lower pick also greys out the rest;
     * going from 40 to 20, for example, turns stars three and four grey. A value other than 10 to
     * 50 would still be stored in commentGrade but would leave the images unchanged. The calls in
     * onClick only pass those five values.
     */
    private void setScore(int score) {
        commentGrade = score;
        if (score == 10) {
            iv_star_one.setBackgroundResource(R.mipmap.yellow_star_icon);
            iv_star_two.setBackgroundResource(R.mipmap.gary_star_icon);
            iv_star_three.setBackgroundResource(R.mipmap.gary_star_icon);
            iv_star_four.setBackgroundResource(R.mipmap.gary_star_icon);
            iv_star_five.setBackgroundResource(R.mipmap.gary_star_icon);
        } else if (score == 20) {
            iv_star_one.setBackgroundResource(R.mipmap.yellow_star_icon);
            iv_star_two.setBackgroundResource(R.mipmap.yellow_star_icon);
            iv_star_three.setBackgroundResource(R.mipmap.gary_star_icon);
            iv_star_four.setBackgroundResource(R.mipmap.gary_star_icon);
            iv_star_five.setBackgroundResource(R.mipmap.gary_star_icon);
        } else if (score == 30) {
            iv_star_one.setBackgroundResource(R.mipmap.yellow_star_icon);
            iv_star_two.setBackgroundResource(R.mipmap.yellow_star_icon);
            iv_star_three.setBackgroundResource(R.mipmap.yellow_star_icon);
            iv_star_four.setBackgroundResource(R.mipmap.gary_star_icon);
            iv_star_five.setBackgroundResource(R.mipmap.gary_star_icon);
        } else if (score == 40) {
            iv_star_one.setBackgroundResource(R.mipmap.yellow_star_icon);
            iv_star_two.setBackgroundResource(R.mipmap.yellow_star_icon);
            iv_star_three.setBackgroundResource(R.mipmap.yellow_star_icon);
            iv_star_four.setBackgroundResource(R.mipmap.yellow_star_icon);
            iv_star_five.setBackgroundResource(R.mipmap.gary_star_icon);
        } else if (score == 50) {
            iv_star_one.setBackgroundResource(R.mipmap.yellow_star_icon);
            iv_star_two.setBackgroundResource(R.mipmap.yellow_star_icon);
            iv_star_three.setBackgroundResource(R.mipmap.yellow_star_icon);
            iv_star_four.setBackgroundResource(R.mipmap.yellow_star_icon);
            iv_star_five.setBackgroundResource(R.mipmap.yellow_star_icon);
        }
    }
}
