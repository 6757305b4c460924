/*
 * Shows two paged server lists on one screen, notification messages and course messages, and
 * switches between them with two tabs. setbg picks a tab, resets paging and requests page 1. After
 * that, each XRecyclerView's refresh and load-more listeners call the same request methods with a
 * page number. Both tabs share one page counter and one isLoadMore flag, and the response
 * callbacks read that flag to decide whether to replace or append rows. The clear button posts a
 * delete request for the visible tab and, on success, reloads that tab from page 1; every request
 * sends the stored token in the ACCESSTOKEN header.
 */
package com.example.sendeducation.Activity.Me;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.example.sendeducation.Adapter.CourseMsgAdapter;
import com.example.sendeducation.Adapter.InformAdapter;
import com.example.sendeducation.Class.BaseActivity;
import com.example.sendeducation.Class.CourseItem;
import com.example.sendeducation.Modle.SysmsgMyCourseModle;
import com.example.sendeducation.Modle.SysmsgMyListModle;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.example.sendeducation.Utils.LOG;
import com.example.sendeducation.Utils.SharedPreferencesUtils;
import com.example.sendeducation.Utils.SpaceItemDecoration;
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

public class MsgActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_sysmsg_back, rl_inform_msg, rl_course_msg;
    private TextView tv_clear_msg,tv_inform_msg,tv_course_msg,tv_msg_nothing;//消息，课程
    private View view_inform_msg, view_course_msg;
    private XRecyclerView xr_inform_msg, xr_course_msg;
    private Activity mActivity;
    private Gson mGson;
    /**
     * When false, the next successful response replaces the list and ends the pull-to-refresh
     * animation; when true, it appends rows and ends the load-more footer. Both tabs read and
     * write this one flag.
     */
    private boolean isLoadMore = false;//是否加载更多
    /**
     * One-based page of whichever tab is showing, with 10 rows per page; refresh, tab switch and a
     * successful clear all set it back to 1.
     */
    private int pagenum = 1;
    /**
     * The page request of either tab whose answer is awaited; an answer to an earlier one (sent
     * before a tab switch, refresh or clear) is dropped.
     */
    private RequestParams pageParams;
    /**
     * Rows of the notification tab; the callbacks clear and refill this same list and pass it to
     * Updata after every page.
     */
    private List<SysmsgMyListModle.DataBeanX.DataBean> informlist = new ArrayList<>();
    /**
     * Flattened course rows: one CourseItem for each entry of each date group returned by the
     * server.
     */
    private List<CourseItem> courselist = new ArrayList<>();
    private InformAdapter informAdapter;
    private CourseMsgAdapter courseMsgAdapter;
    /**
     * Last parsed notification response; onLoadMore reads its total to decide whether another page
     * exists.
     */
    private SysmsgMyListModle SMM;//消息数据
    /**
     * Last parsed course response, used by the course list's onLoadMore in the same way.
     */
    private SysmsgMyCourseModle SCM;//课程数据
    /**
     * Chooses which delete request the clear button sends; setbg keeps it true only while the
     * notification tab is shown.
     */
    private boolean islist = true;//判断是否为消息列表数据
    @Override
    protected int setContentView() {
        return R.layout.msg_activity;
    }

    @Override
    protected void initView() {
        mActivity = this;
        mGson=new Gson();
        AppUtil.setNativeLightStatusBar(mActivity,false);
        rl_sysmsg_back = findViewById(R.id.rl_sysmsg_back);
        rl_inform_msg = findViewById(R.id.rl_inform_msg);
        rl_course_msg = findViewById(R.id.rl_course_msg);
        tv_clear_msg = findViewById(R.id.tv_clear_msg);
        tv_inform_msg = findViewById(R.id.tv_inform_msg);
        tv_course_msg = findViewById(R.id.tv_course_msg);
        tv_msg_nothing = findViewById(R.id.tv_msg_nothing);
        view_inform_msg = findViewById(R.id.view_inform_msg);
        view_course_msg = findViewById(R.id.view_course_msg);
        xr_inform_msg = findViewById(R.id.xr_inform_msg);
        xr_course_msg = findViewById(R.id.xr_course_msg);

        rl_sysmsg_back.setOnClickListener(this);
        rl_inform_msg.setOnClickListener(this);
        rl_course_msg.setOnClickListener(this);
        tv_clear_msg.setOnClickListener(this);
        //消息列表
        informAdapter = new InformAdapter(mActivity, informlist);
        xr_inform_msg.setLayoutManager(new LinearLayoutManager(mActivity));// 布局
        // Adds a 20dp gap, converted to pixels, below each notification row.
        xr_inform_msg.addItemDecoration(new SpaceItemDecoration(0, 0, 0, AppUtil.dp2px(20)));
        xr_inform_msg.setAdapter(informAdapter);// || 适配器
        // || 加载更多是需要显示的条目数，如果已经到底部但加载更多的控件还是显示着得话，就把这个值调小一点
        xr_inform_msg.setLimitNumberToCallLoadMore(1);
        xr_inform_msg.setLoadingMoreProgressStyle(0);
        xr_inform_msg.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // Refresh always restarts at page 1 with isLoadMore false, so the response
                // replaces the whole list instead of appending.
                isLoadMore = false;
                pagenum = 1;
                SysmsgMyList(pagenum);
            }

            @Override
            public void onLoadMore() {
                // Fetches another page only while the total is larger than the rows already
                // requested. For example, with total 25 and pagenum 2, 25 > 20, so page 3 is
                // requested; at pagenum 3, 25 > 30 fails and the footer is simply closed.
                if (SMM!=null&&SMM.getData().getTotal()>pagenum*10){
                    isLoadMore = true;
                    pagenum++;
                    SysmsgMyList(pagenum);
                }else {
                    // Without this call the load-more footer would stay visible when there are no
                    // further pages.
                    xr_inform_msg.loadMoreComplete();
                }
            }
        });
        //课程列表
        courseMsgAdapter = new CourseMsgAdapter(mActivity, courselist);
        xr_course_msg.setLayoutManager(new LinearLayoutManager(mActivity));// 布局
        xr_course_msg.setAdapter(courseMsgAdapter);// || 适配器
        // || 加载更多是需要显示的条目数，如果已经到底部但加载更多的控件还是显示着得话，就把这个值调小一点
        xr_course_msg.setLimitNumberToCallLoadMore(1);
        xr_course_msg.setLoadingMoreProgressStyle(0);
        xr_course_msg.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // Same restart rule as the notification list, but it requests course data.
                isLoadMore = false;
                pagenum = 1;
                SysmsgMyCourse(pagenum);
            }

            @Override
            public void onLoadMore() {
                // Same page check as the notification list, using the total from the last course
                // response in SCM.
                if (SCM!=null&&SCM.getData().getTotal()>pagenum*10){
                    isLoadMore = true;
                    pagenum++;
                    SysmsgMyCourse(pagenum);
                }else {
                    xr_course_msg.loadMoreComplete();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The screen always opens on the notification tab, and that triggers its first page
        // request.
        setbg(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_course_msg:
                setbg(1);
                break;
            case R.id.rl_inform_msg:
                setbg(0);
                break;
            case R.id.rl_sysmsg_back:
                finish();
                break;
            case R.id.tv_clear_msg:
                // Clear acts only on the tab that is showing, as recorded by islist.
                if (islist){
                    SysmsgDelMy();
                }else {
                    MydelCourse();
                }
                break;
        }
    }

    //我的消息列表
    private void SysmsgMyList(int pagenum) {
        //1.填写url
        RequestParams params = new RequestParams("https://edu-host.example/sysmsg/mylist");
        // Reads the saved token, with an empty string as the default when nothing is stored.
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        Map<String, Object> objectMap = new HashMap<>();
        // The JSON body is {"page":n,"size":10}; the size of 10 is what the pagenum*10 check in
        // onLoadMore relies on.
        objectMap.put("page", pagenum);
        objectMap.put("size", 10);
        params.setBodyContent(JSON.toJSONString(objectMap));
        pageParams = params;
            x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                LOG.E("SysmsgMyList"+result);
                if (params != pageParams) {
                    return;
                }
                try {
                    JSONObject object=new JSONObject(result);
                    // A nonzero status shows the server's msg in a toast and leaves the list as it
                    // is; onFinished ends its refresh or load-more indicator.
                    if (object.getInt("status")!=0){
                        AppUtil.myToast(object.getString("msg"));
                    }else {
                        // The full body is parsed into SMM only after the status check has passed.
                        SMM = mGson.fromJson(result, new TypeToken< SysmsgMyListModle >() {
                        }.getType());
                        // isLoadMore was set by the caller before the request: false clears the
                        // old rows (and ends a load-more it replaced), true keeps them and appends.
                        pageParams = null;
                        if (!isLoadMore){
                            informlist.clear();
                            xr_inform_msg.refreshComplete();// || 控制刷新成功
                            xr_inform_msg.loadMoreComplete();
                        }else {
                            xr_inform_msg.loadMoreComplete();// || 控制加载更多成功
                        }
                        // A total of zero hides the list and shows the shared empty-state text
                        // instead.
                        if (SMM.getData().getTotal()>0){
                            xr_inform_msg.setVisibility(View.VISIBLE);
                            tv_msg_nothing.setVisibility(View.GONE);
                        }else {
                            xr_inform_msg.setVisibility(View.GONE);
                            tv_msg_nothing.setVisibility(View.VISIBLE);
                        }
                        // Appends this page's rows after any kept rows, then hands the whole list
                        // to the adapter.
                        informlist.addAll(SMM.getData().getData());
                        informAdapter.Updata(informlist);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors are logged; onFinished ends the refresh or load-more indicator.
                LOG.E("SysmsgMyList错误"+ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("SysmsgMyList");
                // A page that did not land (network error, refused or unreadable answer) ends the
                // loading state, and a load-more steps pagenum back so the next one asks again.
                if (params == pageParams) {
                    pageParams = null;
                    if (isLoadMore) {
                        MsgActivity.this.pagenum--;
                        xr_inform_msg.loadMoreComplete();
                    } else {
                        xr_inform_msg.refreshComplete();
                    }
                }
            }
        });
    }

    //清除所有消息
    private void SysmsgDelMy() {
        //1.填写url
        RequestParams params = new RequestParams("https://edu-host.example/sysmsg/delmy");
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        // Sends only the token header with no body, and asks the server to delete every
        // notification.
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                LOG.E("SysmsgDelMy"+result);
                try {
                    JSONObject object=new JSONObject(result);
                    if (object.getInt("status")!=0){
                        AppUtil.myToast(object.getString("msg"));
                    }else {
                        // After a successful delete, page 1 is reloaded with replace semantics, so
                        // the screen shows what the server still holds; a total of zero then
                        // brings up the empty text.
                        isLoadMore = false;
                        pagenum = 1;
                        SysmsgMyList(pagenum);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("SysmsgDelMy错误"+ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("SysmsgDelMy");
            }
        });
    }

    //课程数据
    private void SysmsgMyCourse(int pagenum) {
        //1.填写url
        RequestParams params = new RequestParams("https://edu-host.example/sysmsg/mycourse");
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("page", pagenum);
        objectMap.put("size", 10);
        params.setBodyContent(JSON.toJSONString(objectMap));

        // Same request shape and status handling as SysmsgMyList, but for course data.
        pageParams = params;
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                LOG.E("SysmsgMyCourse"+result);
                if (params != pageParams) {
                    return;
                }
                try {
                    JSONObject object=new JSONObject(result);
                    if (object.getInt("status")!=0){
                        AppUtil.myToast(object.getString("msg"));
                    }else {
                        SCM = mGson.fromJson(result, new TypeToken< SysmsgMyCourseModle >() {
                        }.getType());
                        // Replace or append is chosen by the shared flag, as in the notification
                        // callback.
                        pageParams = null;
                        if (!isLoadMore){
                            courselist.clear();
                            xr_course_msg.refreshComplete();// || 控制刷新成功
                            xr_course_msg.loadMoreComplete();
                        }else {
                            xr_course_msg.loadMoreComplete();// || 控制加载更多成功
                        }
                        // The course tab uses the same empty-state TextView as the notification
                        // tab.
                        if (SCM.getData().getTotal()>0){
                            xr_course_msg.setVisibility(View.VISIBLE);
                            tv_msg_nothing.setVisibility(View.GONE);
                        }else {
                            xr_course_msg.setVisibility(View.GONE);
                            tv_msg_nothing.setVisibility(View.VISIBLE);
                        }
                        // Flattens the date groups into single rows, copying each group's date
                        // into every entry of that group. For example, groups with 3 and 2 entries
                        // add 5 CourseItems in server order.
                        for (int i=0;i<SCM.getData().getData().size();i++){
                            for (int i1=0;i1<SCM.getData().getData().get(i).getList().size();i1++){
                                courselist.add(new CourseItem(SCM.getData().getData().get(i).getDate()
                                        ,SCM.getData().getData().get(i).getList().get(i1).getId()
                                        ,SCM.getData().getData().get(i).getList().get(i1).getCourseId()
                                        ,SCM.getData().getData().get(i).getList().get(i1).getMsg()
                                        ,SCM.getData().getData().get(i).getList().get(i1).getCourseStatus()
                                        ,SCM.getData().getData().get(i).getList().get(i1).getCover()
                                        ,SCM.getData().getData().get(i).getList().get(i1).getCreateTime()
                                        ,SCM.getData().getData().get(i).getList().get(i1).getTitle()
                                        ,SCM.getData().getData().get(i).getList().get(i1).getContent()));
                            }
                        }
                        // The adapter gets the full flattened list after each page, whether the
                        // page replaced or appended rows.
                        courseMsgAdapter.Updata(courselist);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("SysmsgMyCourse错误"+ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("SysmsgMyCourse");
                // As in SysmsgMyList: a page that did not land ends the loading state and steps
                // pagenum back.
                if (params == pageParams) {
                    pageParams = null;
                    if (isLoadMore) {
                        MsgActivity.this.pagenum--;
                        xr_course_msg.loadMoreComplete();
                    } else {
                        xr_course_msg.refreshComplete();
                    }
                }
            }
        });
    }

    //清空课程数据
    private void MydelCourse() {
        //1.填写url
        RequestParams params = new RequestParams("https://edu-host.example/sysmsg/mydelcourse");
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        // Deletes the course messages with only the token header and no body.
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                LOG.E("MydelCourse"+result);
                try {
                    JSONObject object=new JSONObject(result);
                    if (object.getInt("status")!=0){
                        AppUtil.myToast(object.getString("msg"));
                    }else {
                        // On success, reloads course page 1 so the emptied list replaces the old
                        // rows.
                        isLoadMore = false;
                        pagenum = 1;
                        SysmsgMyCourse(pagenum);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("SysmsgDelMy错误"+ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("SysmsgDelMy");
            }
        });
    }

    /**
     * 是否时消息还是课程
     *
     * @param i
     */
    private void setbg(int i) {
        // Paging is reset before the tab changes, so the new tab's first response replaces its
        // list rather than appending to it.
        isLoadMore = false;
        pagenum = 1;

        // The selected tab's label gets the first color and the other label gets the second; only
        // the selected tab's indicator view is visible.
        tv_inform_msg.setTextColor(Color.parseColor(i==0?"#E73D1D":"#808080"));
        tv_course_msg.setTextColor(Color.parseColor(i==1?"#E73D1D":"#808080"));
        view_inform_msg.setVisibility(i==0?View.VISIBLE:View.GONE);
        view_course_msg.setVisibility(i==1?View.VISIBLE:View.GONE);
        // An argument of 0 selects notifications, and any other value selects courses; the other
        // tab's list is hidden before its own data is requested.
        if (i==0){
            islist=true;
            xr_inform_msg.setVisibility(View.VISIBLE);
            xr_course_msg.setVisibility(View.GONE);
            SysmsgMyList(pagenum);
        }else {
            islist=false;
            xr_inform_msg.setVisibility(View.GONE);
            xr_course_msg.setVisibility(View.VISIBLE);
            SysmsgMyCourse(pagenum);
        }
    }
}
