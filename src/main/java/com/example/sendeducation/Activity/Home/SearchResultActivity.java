/*
 * Shows paged search results for one keyword in one of three categories, chosen by the "type"
 * intent extra: courses, live sections or recorded sections. initView reads the extras and wires
 * only the matching XRecyclerView, its adapter and its pull-to-refresh and load-more listener.
 * initData sends the first request. Each listener then calls CourseSearch or SectionSearch, whose
 * callbacks parse the JSON, and either replace or extend the shared result list before handing it
 * back to the adapter. The flag isLoadMore and the counter pagenum are shared state that the
 * listeners set before each request and the callbacks read when the response arrives.
 */
package com.example.sendeducation.Activity.Home;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.sendeducation.Activity.Course.LiveActivity;
import com.example.sendeducation.Activity.Login.LoginOrRegisterActivity;
import com.example.sendeducation.Adapter.CourseSearchAdapter;
import com.example.sendeducation.Adapter.SectionSearchAdapter;
import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.Class.BaseActivity;
import com.example.sendeducation.Modle.CourseSearchModle;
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

/**
 * Implements SectionSearchAdapter.LiveListen because it passes itself to both section adapters as
 * their listener.
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener, SectionSearchAdapter.LiveListen {

    private Activity mActivity;
    private RelativeLayout rl_searchresult_back;
    private TextView tv_search_result_name;
    private XRecyclerView xr_course;
    private XRecyclerView xr_live;
    private XRecyclerView xr_video;
    private Gson mGson;
    private CourseSearchAdapter courseSearchAdapter;
    private SectionSearchAdapter liveadapter;
    private SectionSearchAdapter vedioadapter;
    private CourseSearchModle CSM;
    private SectionSearchModle SSM;
    /**
     * Set by the listeners just before a request; the callback reads it to choose between clearing
     * the list and finishing the refresh, or appending and finishing the load-more.
     */
    private boolean isLoadMore = false;
    /**
     * One-based page number sent to the server, with a fixed page size of 10. It is reset to 1 on
     * every refresh, raised only when more results exist, and stepped back when that page fails.
     */
    private int pagenum = 1;
    /**
     * The page request whose answer is awaited; an answer to an earlier one (sent before a
     * refresh) is dropped.
     */
    private RequestParams searchParams;
    /**
     * Comes from the intent, defaulting to 0: 0 selects courses, 1 live sections, and any other
     * value recorded sections. Only the adapter and recycler of that branch are ever created.
     */
    private int type = 0;
    /**
     * The activity owns these lists and fills them in place; each is passed to its adapter both at
     * construction and on every Updata call.
     */
    private List<CourseSearchModle.DataBeanX.DataBean> courserlist = new ArrayList<>();
    private List<SectionSearchModle.DataBeanX.DataBean> vediolist = new ArrayList<>();
    private List<SectionSearchModle.DataBeanX.DataBean> livelist = new ArrayList<>();
    private String keyword = "";

    @Override
    protected int setContentView() {
        return R.layout.search_result_activity;
    }

    @Override
    protected void initView() {
        mActivity=this;
        mGson = new Gson();
        AppUtil.setNativeLightStatusBar(mActivity, false);

        rl_searchresult_back=findViewById(R.id.rl_searchresult_back);
        tv_search_result_name=findViewById(R.id.tv_search_result_name);
        xr_course=findViewById(R.id.xr_course);
        xr_live=findViewById(R.id.xr_live);
        xr_video=findViewById(R.id.xr_video);

        rl_searchresult_back.setOnClickListener(SearchResultActivity.this);

        type=mActivity.getIntent().getIntExtra("type",0);
        keyword=mActivity.getIntent().getStringExtra("keyword");

        // Each branch sets the title and configures only its own recycler, so the other two
        // recyclers have no adapter or listener.
        if(type==0){
            tv_search_result_name.setText("课程");
            courseSearchAdapter=new CourseSearchAdapter(mActivity,courserlist);
            xr_course.setLayoutManager(new LinearLayoutManager(mActivity));
            xr_course.setAdapter(courseSearchAdapter);
            xr_course.setLimitNumberToCallLoadMore(1);
            xr_course.setLoadingMoreProgressStyle(0);
            xr_course.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    isLoadMore = false;
                    pagenum = 1;
                    // A refresh always asks for page 1 and clears the list when the response
                    // arrives, because isLoadMore is false.
                    CourseSearch(keyword,pagenum);
                }

                @Override
                public void onLoadMore() {
                    // Requests the next page only while items remain beyond the pages already
                    // loaded. For example, with a total of 25: at page 2, 25 > 20 loads page 3; at
                    // page 3, 25 > 30 is false, so the spinner is just stopped.
                    if (CSM.getData().getTotal() > pagenum*10) {
                        isLoadMore=true;
                        pagenum++;
                        CourseSearch(keyword,pagenum);
                    } else {
                        xr_course.loadMoreComplete();
                    }
                }
            });
        }else if(type==1){
            tv_search_result_name.setText("直播");
            liveadapter=new SectionSearchAdapter(mActivity,livelist,SearchResultActivity.this);
            xr_live.setLayoutManager(new LinearLayoutManager(mActivity));
            xr_live.setAdapter(liveadapter);
            xr_live.setLimitNumberToCallLoadMore(1);
            xr_live.setLoadingMoreProgressStyle(0);
            xr_live.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    isLoadMore = false;
                    pagenum = 1;
                    // Live results are requested with courseType 1; the same value routes the
                    // response into livelist and xr_live.
                    SectionSearch(keyword,1,pagenum);
                }

                @Override
                public void onLoadMore() {
                    // SSM holds the last section response. Only one section branch is active per
                    // screen, so it always belongs to this recycler.
                    if (SSM.getData().getTotal() > pagenum*10) {
                        isLoadMore=true;
                        pagenum++;
                        SectionSearch(keyword,1,pagenum);
                    } else {
                        xr_live.loadMoreComplete();
                    }
                }
            });
        }else {
            tv_search_result_name.setText("录播");
            vedioadapter=new SectionSearchAdapter(mActivity,vediolist,SearchResultActivity.this);
            xr_video.setLayoutManager(new LinearLayoutManager(mActivity));
            xr_video.setAdapter(vedioadapter);
            xr_video.setLimitNumberToCallLoadMore(1);
            xr_video.setLoadingMoreProgressStyle(0);
            xr_video.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    isLoadMore = false;
                    pagenum = 1;
                    // Recorded results use courseType 0, which routes the response into vediolist
                    // and xr_video.
                    SectionSearch(keyword,0,pagenum);
                }

                @Override
                public void onLoadMore() {
                    if (SSM.getData().getTotal() > pagenum*10) {
                        isLoadMore=true;
                        pagenum++;
                        SectionSearch(keyword,0,pagenum);
                    } else {
                        xr_video.loadMoreComplete();
                    }
                }
            });
        }
    }

    @Override
    protected void initData() {
        // The first load uses the initial pagenum of 1 and isLoadMore false, so its response fills
        // the empty list as if it were a refresh.
        if(type==0){
            CourseSearch(keyword,pagenum);
        }else if(type==1){
            SectionSearch(keyword,1,pagenum);
        }else {
            SectionSearch(keyword,0,pagenum);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_searchresult_back:
                finish();
                break;
        }

    }

    private void CourseSearch(String key,int page) {
        RequestParams params = new RequestParams("https://api.edu.example/course/search");
        // Every request carries the saved login token, or an empty string if none is stored, plus
        // the device's ANDROID_ID.
        params.addHeader("ACCESSTOKEN", (String)SharedPreferencesUtils.get("token",""));
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.addBodyParameter("keyword",key);
        params.addBodyParameter("page",page+"");
        // The size must stay in step with the multiplier of 10 in the onLoadMore checks; otherwise
        // pages would be skipped or repeated.
        params.addBodyParameter("size","10");
        searchParams = params;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CourseSearch"+result);
                if (params != searchParams) {
                    return;
                }

                try {
                    JSONObject object = new JSONObject(result);
                    // Status 304 clears the saved token, opens the login screen and finishes every
                    // activity tracked by ActivityUtil, so the user must sign in again.
                    if(object.getInt("status") == 304 ){
                        SharedPreferencesUtils.put("token", "");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        ActivityUtil.getInstance().finishAll();
                    }else if (object.getInt("status") !=0){
                        AppUtil.myToast(object.getString("msg"));
                    }else {
                        CSM=mGson.fromJson(result,new TypeToken<CourseSearchModle>(){}.getType());
                        // With no results at all, the whole recycler is hidden rather than shown
                        // empty.
                        if(CSM.getData().getTotal()==0){
                            xr_course.setVisibility(View.GONE);
                        }else {
                            xr_course.setVisibility(View.VISIBLE);
                        }
                        // Clearing before addAll makes a refresh replace the old rows (and end a
                        // load-more it replaced). On load-more the new page is appended after the
                        // existing ones.
                        searchParams = null;
                        if (!isLoadMore) {
                            courserlist.clear();
                            xr_course.refreshComplete();
                            xr_course.loadMoreComplete();
                        } else {
                            xr_course.loadMoreComplete();
                        }
                        courserlist.addAll(CSM.getData().getData());
                        // The adapter receives the full accumulated list, the server's total and
                        // the keyword, so it can render against the complete result set.
                        courseSearchAdapter.Updata(courserlist,true,CSM.getData().getTotal(),key);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only logged, so the lists and the adapter are left
                // unchanged; onFinished ends the loading indicators.
                LOG.E("CourseSearch错误"+ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("CourseSearch");
                // A page that did not land (network error, refused or unreadable answer) ends the
                // loading state, and a load-more steps pagenum back so the next one asks again.
                if (params == searchParams) {
                    searchParams = null;
                    if (isLoadMore) {
                        pagenum--;
                        xr_course.loadMoreComplete();
                    } else {
                        xr_course.refreshComplete();
                    }
                }
            }
        });
    }

    /**
     * courseType is sent as courseType and also decides, in the callback, which list, recycler
     * and adapter receive the result.
     */
    private void SectionSearch(String key,int courseType,int page) {
        RequestParams params = new RequestParams("https://api.edu.example/section/search");
        params.addHeader("ACCESSTOKEN", (String)SharedPreferencesUtils.get("token",""));
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.addBodyParameter("courseType",courseType+"");
        params.addBodyParameter("keyword",key);
        params.addBodyParameter("page",page+"");
        params.addBodyParameter("size","10");
        searchParams = params;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("SectionSearch"+result);
                if (params != searchParams) {
                    return;
                }

                try {
                    JSONObject object = new JSONObject(result);
                    if(object.getInt("status") == 304 ){
                        SharedPreferencesUtils.put("token", "");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        ActivityUtil.getInstance().finishAll();
                    }else if (object.getInt("status") !=0){
                        AppUtil.myToast(object.getString("msg"));
                    }else {
                        // Both section types are parsed into the same shared SSM, which the active
                        // branch's onLoadMore later reads for its total.
                        SSM=mGson.fromJson(result,new TypeToken<SectionSearchModle>(){}.getType());
                        searchParams = null;
                        // This branch must match the courseType that was sent: 0 fills the
                        // recorded list, and anything else fills the live list.
                        if(courseType==0){
                            if(SSM.getData().getTotal()==0){
                                xr_video.setVisibility(View.GONE);
                            }else {
                                xr_video.setVisibility(View.VISIBLE);
                            }
                            if (!isLoadMore) {
                                vediolist.clear();
                                xr_video.refreshComplete();
                                xr_video.loadMoreComplete();
                            } else {
                                xr_video.loadMoreComplete();
                            }
                            vediolist.addAll(SSM.getData().getData());
                            // courseType is passed on as well, so the shared SectionSearchAdapter
                            // class receives which section kind it is showing.
                            vedioadapter.Updata(vediolist,true,SSM.getData().getTotal(),courseType,key);
                        }else {
                            if(SSM.getData().getTotal()==0){
                                xr_live.setVisibility(View.GONE);
                            }else {
                                xr_live.setVisibility(View.VISIBLE);
                            }
                            if (!isLoadMore) {
                                livelist.clear();
                                xr_live.refreshComplete();
                                xr_live.loadMoreComplete();
                            } else {
                                xr_live.loadMoreComplete();
                            }
                            livelist.addAll(SSM.getData().getData());
                            liveadapter.Updata(livelist,true,SSM.getData().getTotal(),courseType,key);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("SectionSearch错误"+ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("SectionSearch");
                // As in CourseSearch: a page that did not land ends the loading state of the list
                // it was for and steps pagenum back.
                if (params == searchParams) {
                    searchParams = null;
                    XRecyclerView list = courseType == 0 ? xr_video : xr_live;
                    if (isLoadMore) {
                        pagenum--;
                        list.loadMoreComplete();
                    } else {
                        list.refreshComplete();
                    }
                }
            }
        });
    }

    /**
     * Both section adapters receive this activity as their listener; the tapped lesson opens in
     * LiveActivity as course details does, in live mode for a live row. Its row in the section
     * list is not known here (pos -1), nor its praise state, which LiveActivity then asks from the
     * server.
     */
    @Override
    public void PlayOnClick(int position,int type) {
        SectionSearchModle.DataBeanX.DataBean row = (type == 1 ? livelist : vediolist).get(position);
        startActivity(new Intent(mActivity, LiveActivity.class).putExtra("courseid", row.getCourseId()).putExtra("sectionId", row.getId())
                .putExtra("live", type == 1).putExtra("url", row.getVideoUrl()).putExtra("pos", -1));
    }
}
