/*
 * Shows one course, named by the "courseid" intent extra: its title, cover and learner count from
 * course/detail, and its sections from section/list in a paged list. Tapping a section asks
 * section/search-video for its video and praise state and opens LiveActivity on it, in live mode
 * when the course is a live course (courseType 1). The join button, shown for public courses
 * (isPublic 0), posts course/join-free; two entries open the course's comments
 * (EvaluateActivity) and the rating screen (ScoreActivity). Every request sends the saved token
 * and the device id; status 304 clears the token, opens the login screen and finishes every
 * activity ActivityUtil tracks, and any other non-zero status shows the server's msg.
 */
package com.example.sendeducation.Activity.Course;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.example.sendeducation.Activity.Login.LoginOrRegisterActivity;
import com.example.sendeducation.Adapter.CourseListAdapter;
import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.Class.BaseActivity;
import com.example.sendeducation.Modle.SectionListModle;
import com.example.sendeducation.Modle.SectionVideoModle;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.example.sendeducation.Utils.LOG;
import com.example.sendeducation.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CourseDetailsActivity extends BaseActivity implements View.OnClickListener, CourseListAdapter.CourseListListen {

    private Activity mActivity;
    private Gson mGson;

    private RelativeLayout rl_course_details_back;
    private TextView tv_course_details_title;
    private ImageView iv_course_details_cover;
    private TextView tv_course_details_learn_num;
    private Button button_course_details_join;
    private TextView tv_course_details_evaluate;
    private TextView tv_course_details_score;
    private XRecyclerView xr_course_details_section;

    private String courseid = "";
    /**
     * 1 for a live course, read from course/detail; it decides the mode LiveActivity opens in.
     */
    private int courseType = 0;

    /**
     * False means the next section-list response replaces the rows, true that it is appended.
     */
    private boolean isLoadMore = false;
    /**
     * One-based index of the last requested section page, 10 sections a page.
     */
    private int pagenum = 1;
    /**
     * The section-list request whose answer is awaited; an answer to an earlier one (sent before a
     * refresh) is dropped.
     */
    private RequestParams sectionListParams;
    /**
     * Rows shared with courseListAdapter; OnClick reads the tapped section from it.
     */
    private List<SectionListModle.DataBeanX.DataBean> sectionlist = new ArrayList<>();
    private CourseListAdapter courseListAdapter;
    /**
     * Last section-list page; onLoadMore reads its total.
     */
    private SectionListModle SLM;
    private SectionVideoModle SVM;

    @Override
    protected int setContentView() {
        return R.layout.course_details_activity;
    }

    @Override
    protected void initView() {
        mActivity = this;
        mGson = new Gson();
        AppUtil.setNativeLightStatusBar(mActivity, false);
        rl_course_details_back = findViewById(R.id.rl_course_details_back);
        tv_course_details_title = findViewById(R.id.tv_course_details_title);
        iv_course_details_cover = findViewById(R.id.iv_course_details_cover);
        tv_course_details_learn_num = findViewById(R.id.tv_course_details_learn_num);
        button_course_details_join = findViewById(R.id.button_course_details_join);
        tv_course_details_evaluate = findViewById(R.id.tv_course_details_evaluate);
        tv_course_details_score = findViewById(R.id.tv_course_details_score);
        xr_course_details_section = findViewById(R.id.xr_course_details_section);

        rl_course_details_back.setOnClickListener(this);
        button_course_details_join.setOnClickListener(this);
        tv_course_details_evaluate.setOnClickListener(this);
        tv_course_details_score.setOnClickListener(this);

        courseListAdapter = new CourseListAdapter(mActivity, sectionlist, this);
        xr_course_details_section.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_course_details_section.setAdapter(courseListAdapter);
        xr_course_details_section.setLimitNumberToCallLoadMore(1);
        xr_course_details_section.setLoadingMoreProgressStyle(0);
        xr_course_details_section.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isLoadMore = false;
                pagenum = 1;
                SectionList(courseid, pagenum);
            }

            @Override
            public void onLoadMore() {
                // Another page exists while the total exceeds the pages already fetched.
                if (SLM != null && SLM.getData().getTotal() > pagenum * 10) {
                    isLoadMore = true;
                    pagenum++;
                    SectionList(courseid, pagenum);
                } else {
                    xr_course_details_section.loadMoreComplete();
                }
            }
        });
    }

    @Override
    protected void initData() {
        courseid = mActivity.getIntent().getStringExtra("courseid");
        CourseDetail(courseid);
        isLoadMore = false;
        pagenum = 1;
        SectionList(courseid, pagenum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_course_details_back:
                finish();
                break;
            case R.id.button_course_details_join:
                JoinFree(courseid);
                break;
            case R.id.tv_course_details_evaluate:
                startActivity(new Intent(mActivity, EvaluateActivity.class).putExtra("courseid", courseid));
                break;
            case R.id.tv_course_details_score:
                startActivity(new Intent(mActivity, ScoreActivity.class).putExtra("courseid", courseid));
                break;
        }
    }

    /**
     * A tapped section is opened once its video address and praise state are known.
     */
    @Override
    public void OnClick(int position) {
        SectionVideo(courseid, sectionlist.get(position).getId(), position);
    }

    /**
     * Sends the 304 case of every request back to the login screen.
     */
    private void logout() {
        SharedPreferencesUtils.put("token", "");
        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
        ActivityUtil.getInstance().finishAll();
    }

    /**
     * GET with the course id as form field id; fills the title, cover and learner count from data,
     * shows the join button only for a public course and keeps courseType.
     */
    private void CourseDetail(String courseid) {
        RequestParams params = new RequestParams("https://api.example/course/detail");
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.addBodyParameter("id", courseid);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CourseDetail" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 304) {
                        logout();
                    } else if (object.getInt("status") != 0) {
                        AppUtil.myToast(object.getString("msg"));
                    } else {
                        JSONObject data = object.getJSONObject("data");
                        tv_course_details_title.setText(data.getString("title"));
                        Glide.with(mActivity).load(data.getString("cover")).into(iv_course_details_cover);
                        tv_course_details_learn_num.setText(data.getString("learnNum") + "人学习");
                        if (data.getInt("isPublic") == 0) {
                            button_course_details_join.setVisibility(View.VISIBLE);
                        } else {
                            button_course_details_join.setVisibility(View.GONE);
                        }
                        courseType = data.getInt("courseType");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("CourseDetail错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("CourseDetail");
            }
        });
    }

    /**
     * Posts a JSON body with course id, order 0, page and size 10, the same request LiveActivity
     * makes for its section tab.
     */
    private void SectionList(String courseid, int pagenum) {
        RequestParams params = new RequestParams("https://api.example/section/list");
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        Map<String, Object> map = new HashMap<>();
        map.put("courseId", courseid);
        map.put("order", 0);
        map.put("page", pagenum);
        map.put("size", 10);
        params.setBodyContent(JSON.toJSONString(map));
        sectionListParams = params;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("SectionList" + result);
                if (params != sectionListParams) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 304) {
                        logout();
                    } else if (object.getInt("status") != 0) {
                        AppUtil.myToast(object.getString("msg"));
                    } else {
                        SLM = mGson.fromJson(result, new TypeToken<SectionListModle>() {
                        }.getType());
                        sectionListParams = null;
                        if (!isLoadMore) {
                            sectionlist.clear();
                            xr_course_details_section.refreshComplete();
                            xr_course_details_section.loadMoreComplete();
                        } else {
                            xr_course_details_section.loadMoreComplete();
                        }
                        sectionlist.addAll(SLM.getData().getData());
                        courseListAdapter.UpData(sectionlist);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("SectionList错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("SectionList");
                // A page that did not land ends the loading state, and a load-more steps pagenum
                // back so the next one asks again.
                if (params == sectionListParams) {
                    sectionListParams = null;
                    if (isLoadMore) {
                        CourseDetailsActivity.this.pagenum--;
                        xr_course_details_section.loadMoreComplete();
                    } else {
                        xr_course_details_section.refreshComplete();
                    }
                }
            }
        });
    }

    /**
     * Posts a JSON body with course and section id; on success opens LiveActivity with the
     * section, its row position, the video address, the praise state and the course mode.
     */
    private void SectionVideo(final String courseid, final String sectionId, final int position) {
        RequestParams params = new RequestParams("https://api.example/section/search-video");
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        Map<String, Object> map = new HashMap<>();
        map.put("courseId", courseid);
        map.put("sectionId", sectionId);
        params.setBodyContent(JSON.toJSONString(map));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("SectionVideo" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 304) {
                        logout();
                    } else if (object.getInt("status") != 0) {
                        AppUtil.myToast(object.getString("msg"));
                    } else {
                        SVM = mGson.fromJson(result, new TypeToken<SectionVideoModle>() {
                        }.getType());
                        Intent intent = new Intent(mActivity, LiveActivity.class);
                        intent.putExtra("courseid", courseid);
                        intent.putExtra("sectionId", sectionId);
                        intent.putExtra("pos", position);
                        intent.putExtra("live", courseType == 1);
                        intent.putExtra("url", SVM.getData().getVideoUrl());
                        intent.putExtra("prais", SVM.getData().getIsPraise());
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("SectionVideo错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("SectionVideo");
            }
        });
    }

    /**
     * Posts the course id as form field id to join a free (public) course.
     */
    private void JoinFree(String courseid) {
        RequestParams params = new RequestParams("https://api.example/course/join-free");
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.addBodyParameter("id", courseid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("JoinFree" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 304) {
                        logout();
                    } else if (object.getInt("status") == 0) {
                        AppUtil.myToast("加入课程成功");
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("JoinFree错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("JoinFree");
            }
        });
    }
}
