/*
 * Runs a keyword search over courses, videos and live sections, starting from a list of popular
 * keywords fetched when the screen opens. A keyword comes either from the edit box through the
 * search button or from a tapped hot keyword. Both paths hide the hot list, store the keyword and
 * fire three independent GET requests: one for courses and one for each section type. Each
 * callback parses the JSON with Gson, refills its own list and adapter, and hides its RecyclerView
 * when the total is zero. Every request carries the stored token, and a search that returns status
 * 304 clears the token and goes back to login.
 */
package com.example.sendeducation.Activity.Home;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.sendeducation.Activity.Course.LiveActivity;
import com.example.sendeducation.Activity.Login.LoginOrRegisterActivity;
import com.example.sendeducation.Adapter.CourseSearchAdapter;
import com.example.sendeducation.Adapter.HotKeyAdapter;
import com.example.sendeducation.Adapter.SectionSearchAdapter;
import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.Class.BaseActivity;
import com.example.sendeducation.Modle.CourseSearchModle;
import com.example.sendeducation.Modle.HotKeywordModle;
import com.example.sendeducation.Modle.SectionSearchModle;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.example.sendeducation.Utils.LOG;
import com.example.sendeducation.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchActivity extends BaseActivity implements View.OnClickListener, HotKeyAdapter.HotKeyListen, SectionSearchAdapter.LiveListen {
    private Activity mActivity;
    private Gson mGson;
    private RelativeLayout rl_search_back;
    private EditText ed_search_content;
    private Button button_search;
    private TextView tv_hot_search;
    private XRecyclerView xr_hot_search, xr_search_course, xr_search_live, xr_search_vedio;
    private HotKeywordModle HKM;
    private HotKeyAdapter hotKeyAdapter;
    /**
     * Shared with hotKeyAdapter at construction. HotKeyword refills it in place and HotKeyOnClick
     * reads a tapped position from it, so it must stay aligned with what the adapter shows.
     */
    private List<String> hotlist = new ArrayList<>();
    /**
     * Both section-search callbacks (video and live) overwrite this field, so it is only read
     * inside the callback that has just assigned it.
     */
    private SectionSearchModle SSM;
    private CourseSearchModle CSM;
    /**
     * Last submitted search term, empty at start. The request callbacks use their own keyword
     * parameter, which shadows this field.
     */
    private String keyword = "";
    private CourseSearchAdapter courseSearchAdapter;
    /**
     * Backing lists handed to the adapters. Each is cleared and refilled in place so that the
     * adapter's reference keeps pointing at current data.
     */
    private List<CourseSearchModle.DataBeanX.DataBean> courserlist = new ArrayList<>();
    private List<SectionSearchModle.DataBeanX.DataBean> vediolist = new ArrayList<>();
    private List<SectionSearchModle.DataBeanX.DataBean> livelist = new ArrayList<>();
    private SectionSearchAdapter vedioadapter, liveadapter;

    @Override
    protected int setContentView() {
        return R.layout.search_activity;
    }

    @Override
    protected void initView() {
        mActivity = this;
        mGson = new Gson();
        AppUtil.setNativeLightStatusBar(mActivity, false);
        rl_search_back = findViewById(R.id.rl_search_back);
        ed_search_content = findViewById(R.id.ed_search_content);
        button_search = findViewById(R.id.button_search);
        tv_hot_search = findViewById(R.id.tv_hot_search);
        xr_hot_search = findViewById(R.id.xr_hot_search);
        xr_search_course = findViewById(R.id.xr_search_course);
        xr_search_live = findViewById(R.id.xr_search_live);
        xr_search_vedio = findViewById(R.id.xr_search_vedio);
        rl_search_back.setOnClickListener(this);
        button_search.setOnClickListener(this);
        hotKeyAdapter = new HotKeyAdapter(mActivity, hotlist, this);
        xr_hot_search.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_hot_search.setAdapter(hotKeyAdapter);
        // Load-more and pull-to-refresh are turned off, so the list shows only what one request
        // returns and has no paging.
        xr_hot_search.setLimitNumberToCallLoadMore(1);
        xr_hot_search.setLoadingMoreProgressStyle(0);
        xr_hot_search.setLoadingMoreEnabled(false);
        xr_hot_search.setPullRefreshEnabled(false);
        ed_search_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box brings the hot keywords back but leaves any earlier result
                // lists visible. Only a search hides the hot list.
                if (s.length() == 0) {
                    tv_hot_search.setVisibility(View.VISIBLE);
                    xr_hot_search.setVisibility(View.VISIBLE);
                }
            }
        });
        courseSearchAdapter = new CourseSearchAdapter(mActivity, courserlist);
        xr_search_course.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_search_course.setAdapter(courseSearchAdapter);
        // Same setup as the hot list: a single page, no refresh, no load-more.
        xr_search_course.setLimitNumberToCallLoadMore(1);
        xr_search_course.setLoadingMoreProgressStyle(0);
        xr_search_course.setLoadingMoreEnabled(false);
        xr_search_course.setPullRefreshEnabled(false);

        // Videos and live sections share SectionSearchAdapter. SectionSearch tells them apart by
        // courseType, and 0 fills this one.
        vedioadapter = new SectionSearchAdapter(mActivity, vediolist, this);
        xr_search_vedio.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_search_vedio.setAdapter(vedioadapter);
        xr_search_vedio.setLimitNumberToCallLoadMore(1);
        xr_search_vedio.setLoadingMoreProgressStyle(0);
        xr_search_vedio.setLoadingMoreEnabled(false);
        xr_search_vedio.setPullRefreshEnabled(false);

        liveadapter = new SectionSearchAdapter(mActivity, livelist, this);
        xr_search_live.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_search_live.setAdapter(liveadapter);
        xr_search_live.setLimitNumberToCallLoadMore(1);
        xr_search_live.setLoadingMoreProgressStyle(0);
        xr_search_live.setLoadingMoreEnabled(false);
        xr_search_live.setPullRefreshEnabled(false);
    }

    @Override
    protected void initData() {
        // Only hot keywords are loaded up front. The result lists stay empty until a search runs,
        // and the response depends on hotKeyAdapter already existing from initView.
        HotKeyword();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search_back:
                SearchActivity.this.finish();
                break;
            case R.id.button_search:
                // Exact empty-string check. On empty input a toast is shown and no request goes
                // out.
                if (ed_search_content.getText().toString().equals("")){
                    AppUtil.myToast("搜索内容不能为空");
                }else {
                    tv_hot_search.setVisibility(View.GONE);
                    xr_hot_search.setVisibility(View.GONE);
                    keyword = ed_search_content.getText().toString();
                    // The three requests run independently, so their results may arrive in any
                    // order. Each touches only its own list, view and adapter. courseType 1 feeds
                    // the live list and 0 feeds the video list.
                    CourseSearch(keyword);
                    SectionSearch(keyword, 1);
                    SectionSearch(keyword, 0);
                }
                break;
        }
    }

    /**
     * 热门搜索关键字
     */
    private void HotKeyword() {
        RequestParams params = new RequestParams("https://api.edu-app.example/api-search/hotkeyword");
        // The token is read from SharedPreferences under "token" and defaults to an empty string
        // when absent.
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("HotKeyword" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Status 0 means success, and any other status shows the server's msg. Unlike
                    // the searches, this call has no 304 branch.
                    if (object.getInt("status") == 0) {
                        HKM = mGson.fromJson(result, new TypeToken<HotKeywordModle>() {
                        }.getType());
                        // Cleared and then refilled in place, so a repeat call replaces entries
                        // rather than appending them.
                        hotlist.clear();
                        hotlist.addAll(HKM.getData());
                        hotKeyAdapter.Updata(hotlist);
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network or HTTP failures are only logged, and nothing changes on screen.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("HotKeyword错误" + ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("HotKeyword");
            }
        });
    }

    private void CourseSearch(String keyword) {
        RequestParams params = new RequestParams("https://api.edu-app.example/course/search");
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        // DEVICE_ID is the device's Settings.Secure.ANDROID_ID, sent with each search alongside
        // the token.
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.addBodyParameter("keyword", keyword);
        // Only page 1 with size 2 is requested, so at most two courses are listed while total
        // reports the full match count. For example, 7 matches give two rows and a total of 7
        // passed to the adapter.
        params.addBodyParameter("page", "1");
        params.addBodyParameter("size", "2");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CourseSearch" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Status 304 is handled as an ended session. The token is blanked so later
                    // requests send an empty one, the login screen is started, and then every
                    // activity held by ActivityUtil is finished.
                    if (object.getInt("status") == 304) {
                        SharedPreferencesUtils.put("token", "");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        ActivityUtil.getInstance().finishAll();
                    } else if (object.getInt("status") == 0) {
                        CSM = mGson.fromJson(result, new TypeToken<CourseSearchModle>() {
                        }.getType());
                        // The total, not the list size, decides visibility: zero hides the course
                        // list entirely.
                        if (CSM.getData().getTotal() == 0){
                            xr_search_course.setVisibility(View.GONE);
                        }else {
                            xr_search_course.setVisibility(View.VISIBLE);
                        }
                        courserlist.clear();
                        courserlist.addAll(CSM.getData().getData());
                        // The adapter receives the keyword parameter captured by this request
                        // rather than the field, along with false and the total.
                        courseSearchAdapter.Updata(courserlist, false, CSM.getData().getTotal(), keyword);
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("CourseSearch错误" + ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("CourseSearch");
            }
        });
    }

    private void SectionSearch(String keyword, int courseType) {
        RequestParams params = new RequestParams("https://api.edu-app.example/section/search");
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        // courseType is sent as a string. When the response is routed below, 0 selects the video
        // results and any other value selects the live results.
        params.addBodyParameter("courseType", courseType + "");
        params.addBodyParameter("keyword", keyword);
        params.addBodyParameter("page", "1");
        // Page 1 of size 3 returns up to three sections per type. For example, a total of 12 shows
        // three rows with 12 passed to the adapter.
        params.addBodyParameter("size", "3");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("SectionSearch" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 304) {
                        SharedPreferencesUtils.put("token", "");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        ActivityUtil.getInstance().finishAll();
                    } else if (object.getInt("status") == 0) {
                        SSM = mGson.fromJson(result, new TypeToken<SectionSearchModle>() {
                        }.getType());
                        // Routes by the courseType this request was sent with, because both
                        // responses share one parsing path and the SSM field.
                        if (courseType == 0) {
                            if (SSM.getData().getTotal() == 0){
                                xr_search_vedio.setVisibility(View.GONE);
                            }else {
                                xr_search_vedio.setVisibility(View.VISIBLE);
                            }
                            vediolist.clear();
                            vediolist.addAll(SSM.getData().getData());
                            vedioadapter.Updata(vediolist, false, SSM.getData().getTotal(), courseType, keyword);
                        } else {
                            if (SSM.getData().getTotal() == 0){
                                xr_search_live.setVisibility(View.GONE);
                            }else {
                                xr_search_live.setVisibility(View.VISIBLE);
                            }
                            livelist.clear();
                            livelist.addAll(SSM.getData().getData());
                            liveadapter.Updata(livelist, false, SSM.getData().getTotal(), courseType, keyword);
                        }
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("SectionSearch错误" + ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("SectionSearch");
            }
        });
    }

    @Override
    public void HotKeyOnClick(int position) {
        tv_hot_search.setVisibility(View.GONE);
        xr_hot_search.setVisibility(View.GONE);
        // Reads the tapped text from hotlist, whose positions must still match the adapter's.
        keyword = hotlist.get(position);
        // setText fires afterTextChanged, but the text is non-empty, so the hot list stays hidden.
        ed_search_content.setText(keyword);
        // Sends the same three requests as the search button, without its empty check.
        CourseSearch(keyword);
        SectionSearch(keyword, 1);
        SectionSearch(keyword, 0);
    }

    /**
     * Opens the tapped lesson in LiveActivity as course details does, in live mode for a live row.
     * Its row in the section list is not known here (pos -1), nor its praise state, which
     * LiveActivity then asks from the server.
     */
    @Override
    public void PlayOnClick(int position, int type) {
        SectionSearchModle.DataBeanX.DataBean row = (type == 1 ? livelist : vediolist).get(position);
        startActivity(new Intent(mActivity, LiveActivity.class).putExtra("courseid", row.getCourseId()).putExtra("sectionId", row.getId())
                .putExtra("live", type == 1).putExtra("url", row.getVideoUrl()).putExtra("pos", -1));
    }
}
