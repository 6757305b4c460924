/*
 * Shows a course browser with a vertical list of top-level categories, a horizontal strip of
 * sub-categories for the selected one, and a paged list of courses filtered by course type and
 * sub-category title. On start, TagList(0) loads the top-level categories. Its onFinished chains a
 * second TagList call with the first category's id, and that call's onFinished requests the first
 * course page. The flags clickonetype and clicktwotype mark which stage a TagList response belongs
 * to, and so which list it fills. The fields tags, pagenum, isLoadMore and courseType are shared
 * by every course request and its response, so each entry point resets them before calling
 * CourseList.
 */
package com.example.sendeducation.Activity.Course;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.example.sendeducation.Activity.Home.SearchActivity;
import com.example.sendeducation.Adapter.CourseDetailsAdapter;
import com.example.sendeducation.Adapter.HorizontalTypeAdapter;
import com.example.sendeducation.Adapter.TypeAdapter;
import com.example.sendeducation.Class.BaseActivity;
import com.example.sendeducation.Modle.CourseListModle;
import com.example.sendeducation.Modle.TagListModle;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.example.sendeducation.Utils.LOG;
import com.example.sendeducation.Utils.SpaceItemDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements the two adapter listener interfaces so that TypeAdapter calls OnClick and
 * HorizontalTypeAdapter calls OnTypeClick with the tapped position.
 */
public class CourseActivity extends BaseActivity implements View.OnClickListener, TypeAdapter.TypeListen, HorizontalTypeAdapter.HorizontalTypeListen {
    private RelativeLayout rl_course_back;
    private TextView tv_course_search_course;
    private RelativeLayout rl_live_course;
    private View view_live_course;
    private RelativeLayout rl_vedio_course;
    private View view_vedio_course;
    private LinearLayout ll_select_synthesize;
    private TextView tv_select_synthesize;
    private ImageView iv_select_synthesize;
    private LinearLayout ll_select_price;
    private TextView tv_select_price;
    private ImageView iv_select_price;
    private LinearLayout ll_sort_select;
    private RelativeLayout rl_synthesize_pitch_on;
    private ImageView iv_synthesize_pitch_on;
    private RelativeLayout rl_good_pitch_on;
    private ImageView iv_good_pitch_on;
    private RelativeLayout rl_sales_pitch_on;
    private ImageView iv_sales_pitch_on;
    private RelativeLayout rl_price_pitch_on;
    private ImageView iv_price_pitch_on;
    private LinearLayout ll_price_select;
    private TagFlowLayout price_flow;
    private Button button_sure_price;
    private XRecyclerView xr_type;
    private RecyclerView rv_horizontal_type;
    private XRecyclerView xr_course_details;
    private Gson mGson;
    private TypeAdapter typeAdapter;
    private List<TagListModle.DataBean> typelist = new ArrayList<>();
    private List<TagListModle.DataBean> horizontatypelist = new ArrayList<>();
    private List<CourseListModle.DataBeanX.DataBean> coursedetailslist = new ArrayList<>();
    private HorizontalTypeAdapter horizontalTypeAdapter;
    private CourseDetailsAdapter courseDetailsAdapter;
    private TagListModle TLM;
    private Activity mActivity;
    /**
     * Read in CourseList's onSuccess to choose between replacing and appending the course list, so
     * every caller sets it before issuing a request.
     */
    private boolean isLoadMore = false;
    /**
     * One-based number of the last course page requested; onLoadMore compares pagenum*10 with the
     * server total, which matches the fixed page size of 10 sent in CourseList.
     */
    private int pagenum = 1;
    /**
     * Last parsed course response; onLoadMore reads the total item count from it to decide whether
     * another page exists.
     */
    private CourseListModle CLM;
    /**
     * The course request whose answer is awaited; an answer to an earlier one (sent before a tab,
     * category or sub-category switch) is dropped.
     */
    private RequestParams courseListParams;
    private int pos = 0;
    private List<String> stringList = new ArrayList<>();
    private ProgressDialog dia = null;
    /**
     * Stage flags for TagList: true/false means the next response holds top-level categories.
     * After the first top-level response finishes they become false/true and nothing sets them
     * back.
     */
    private boolean clickonetype = true;
    private boolean clicktwotype = false;
    /**
     * Title of the selected sub-category, sent as the course filter; it stays empty until
     * sub-categories arrive, and setbg uses that emptiness to skip requesting.
     */
    private String tags = "";
    /**
     * Set by setbg: 1 from the rl_live_course tab, 0 from the rl_vedio_course tab, and sent
     * unchanged as courseType in every course request.
     */
    private int courseType = 1;

    @Override
    protected int setContentView() {
        return R.layout.course_activity;
    }

    @Override
    protected void initView() {
        mActivity = this;
        mGson = new Gson();
        AppUtil.setNativeLightStatusBar(mActivity, false);
        rl_course_back = findViewById(R.id.rl_course_back);
        tv_course_search_course = findViewById(R.id.tv_course_search_course);
        rl_live_course = findViewById(R.id.rl_live_course);
        view_live_course = findViewById(R.id.view_live_course);
        rl_vedio_course = findViewById(R.id.rl_vedio_course);
        view_vedio_course = findViewById(R.id.view_vedio_course);
        ll_select_synthesize = findViewById(R.id.ll_select_synthesize);
        tv_select_synthesize = findViewById(R.id.tv_select_synthesize);
        iv_select_synthesize = findViewById(R.id.iv_select_synthesize);
        ll_select_price = findViewById(R.id.ll_select_price);
        tv_select_price = findViewById(R.id.tv_select_price);
        iv_select_price = findViewById(R.id.iv_select_price);
        ll_sort_select = findViewById(R.id.ll_sort_select);
        rl_synthesize_pitch_on = findViewById(R.id.rl_synthesize_pitch_on);
        iv_synthesize_pitch_on = findViewById(R.id.iv_synthesize_pitch_on);
        rl_good_pitch_on = findViewById(R.id.rl_good_pitch_on);
        iv_good_pitch_on = findViewById(R.id.iv_good_pitch_on);
        rl_sales_pitch_on = findViewById(R.id.rl_sales_pitch_on);
        iv_sales_pitch_on = findViewById(R.id.iv_sales_pitch_on);
        rl_price_pitch_on = findViewById(R.id.rl_price_pitch_on);
        iv_price_pitch_on = findViewById(R.id.iv_price_pitch_on);
        ll_price_select = findViewById(R.id.ll_price_select);
        price_flow = findViewById(R.id.price_flow);
        button_sure_price = findViewById(R.id.button_sure_price);
        xr_type = findViewById(R.id.xr_type);
        rv_horizontal_type = findViewById(R.id.rv_horizontal_type);
        xr_course_details = findViewById(R.id.xr_course_details);
        rl_course_back.setOnClickListener(this);
        tv_course_search_course.setOnClickListener(this);
        rl_live_course.setOnClickListener(this);
        rl_vedio_course.setOnClickListener(this);
        ll_select_synthesize.setOnClickListener(this);
        ll_select_price.setOnClickListener(this);
        rl_synthesize_pitch_on.setOnClickListener(this);
        rl_good_pitch_on.setOnClickListener(this);
        rl_sales_pitch_on.setOnClickListener(this);
        rl_price_pitch_on.setOnClickListener(this);
        button_sure_price.setOnClickListener(this);

        // Dismissed in CourseList's onFinished whenever it is showing, so it is closed after
        // success and failure alike.
        dia = new ProgressDialog(this);
        dia.setMessage("正在加载");

        //左菜单栏适配器
        typeAdapter = new TypeAdapter(mActivity, typelist, this);
        xr_type.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_type.setAdapter(typeAdapter);
        // The category list uses XRecyclerView as a plain list: loading more and pull-to-refresh
        // are both switched off below.
        xr_type.setLimitNumberToCallLoadMore(1);
        xr_type.setLoadingMoreProgressStyle(0);
        xr_type.setLoadingMoreEnabled(false);//禁用加载更多功能
        xr_type.setPullRefreshEnabled(false);//禁用下拉刷新


        //右菜单栏适配器
        horizontalTypeAdapter = new HorizontalTypeAdapter(mActivity, horizontatypelist, this);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_horizontal_type.setLayoutManager(manager);
        // Adds 7dp spacing through SpaceItemDecoration between the horizontal sub-category chips.
        rv_horizontal_type.addItemDecoration(new SpaceItemDecoration(0, AppUtil.dp2px(7), AppUtil.dp2px(7), 0));
        rv_horizontal_type.setAdapter(horizontalTypeAdapter);
        rv_horizontal_type.setNestedScrollingEnabled(false);

        //课程明细适配器
        courseDetailsAdapter = new CourseDetailsAdapter(mActivity, coursedetailslist);
        xr_course_details.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_course_details.addItemDecoration(new SpaceItemDecoration(0, 0, 0, AppUtil.dp2px(16)));
        xr_course_details.setAdapter(courseDetailsAdapter);
        // The course list pages through onLoadMore below; pull-to-refresh is off, so resets to
        // page 1 come from the tab and category handlers instead of a gesture.
        xr_course_details.setLimitNumberToCallLoadMore(1);
        xr_course_details.setLoadingMoreProgressStyle(0);
        xr_course_details.setPullRefreshEnabled(false);

        xr_course_details.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resets paging so the response replaces the list with page 1.
                isLoadMore = false;
                pagenum = 1;
                CourseList(courseType,pagenum,tags);
            }

            @Override
            public void onLoadMore() {
                // Example with total 25: after page 1, 25 > 10 loads page 2; after page 2, 25 > 20
                // loads page 3; after page 3, 25 > 30 fails and loadMoreComplete only ends the
                // loading indicator without a request.
                if (CLM.getData().getTotal() > (pagenum * 10)) {
                    isLoadMore = true;
                    // pagenum is raised before the request, so it already names the page being
                    // fetched.
                    pagenum++;
                    CourseList(courseType,pagenum,tags);
                } else {
                    xr_course_details.loadMoreComplete();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Starts the chain described above; pid 0 asks for the top-level categories.
        TagList(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_course_back:
                finish();
                break;
            case R.id.tv_course_search_course:
                startActivity(new Intent(mActivity, SearchActivity.class));
                break;
            case R.id.ll_select_synthesize:
                // The sort and price panels are mutually exclusive: opening either one hides the
                // other, and tapping the open one's header hides both.
                if (ll_sort_select.getVisibility() == View.VISIBLE) {
                    ll_sort_select.setVisibility(View.GONE);
                    ll_price_select.setVisibility(View.GONE);
                } else {
                    ll_sort_select.setVisibility(View.VISIBLE);
                    ll_price_select.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_select_price:
                if (ll_price_select.getVisibility() == View.VISIBLE) {
                    ll_price_select.setVisibility(View.GONE);
                    ll_sort_select.setVisibility(View.GONE);
                } else {
                    ll_price_select.setVisibility(View.VISIBLE);
                    ll_sort_select.setVisibility(View.GONE);
                }
                break;
            // setbg takes 1 for the live tab and 0 for the video tab; that value becomes
            // courseType.
            case R.id.rl_live_course:
                setbg(1);
                break;
            case R.id.rl_vedio_course:
                setbg(0);
                break;
            default:
                break;
        }
    }

    /*标签/分类（获取分类列表）*/
    private void TagList(int pid) {
        RequestParams params=new RequestParams("https://api.example/course-tag/list");
        // pid selects whose child categories are returned; the server response replaces one whole
        // list rather than appending.
        params.addBodyParameter("pid",""+pid);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("TagList"+result);
                try {
                    JSONObject object=new JSONObject(result);
                    int status = object.getInt("status");
                    // A status of 0 means success; any other status shows the server's msg text as
                    // a toast and leaves both lists unchanged.
                    if (status==0){
                        TLM=mGson.fromJson(result,new TypeToken<TagListModle>(){}.getType());
                        // The stage flag picks the target list. Its first item is marked selected
                        // so the highlight matches the follow-up request that onFinished makes
                        // with that same first item.
                        if (clickonetype){
                            typelist.clear();
                            typelist.addAll(TLM.getData());
                            if (!typelist.isEmpty()) {
                                typelist.get(0).setSelect(true);
                            }
                            typeAdapter.Updata(typelist);
                        }else {
                            horizontatypelist.clear();
                            horizontatypelist.addAll(TLM.getData());
                            if (!horizontatypelist.isEmpty()) {
                                horizontatypelist.get(0).setSelect(true);
                            }
                            horizontalTypeAdapter.UpData(horizontatypelist);
                        }
                    }else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("TagList错误"+ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("TagList");
                // Runs once the request ends, after success or error. In the top-level stage it
                // flips the flags and fetches sub-categories of the first top-level category. In
                // the sub-category stage it takes the first sub-category's title as tags and loads
                // course page 1.
                if (clickonetype&&!clicktwotype){
                    clickonetype=false;
                    clicktwotype=true;
                    // With no top-level categories the chain stops here and no course request is
                    // made.
                    if (typelist.size()>0){
                        TagList(typelist.get(0).getId());
                    }
                }else if (!clickonetype&&clicktwotype) {
                    // With no sub-categories, tags keeps its previous value and the course list is
                    // not reloaded.
                    if (horizontatypelist.size()>0) {
                        tags=horizontatypelist.get(0).getTitle();
                        isLoadMore=false;
                        pagenum=1;
                        CourseList(courseType,pagenum,tags);
                    }
                }
            }
        });
    }

    /* 课程列表 */
    private void CourseList(int courseType,int page,String tags) {
        RequestParams params=new RequestParams("https://api.example/course/list");
        // The body is sent as a JSON object built with fastjson; size is fixed at 10, which the
        // pagenum*10 check in onLoadMore relies on.
        Map<String , Object> data = new HashMap<>();
        data.put("courseType" ,courseType);
        data.put("page" ,page);
        data.put("size" ,10);
        data.put("tags" ,tags);
        params.setBodyContent(JSON.toJSONString(data));
        courseListParams = params;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CourseList"+result);
                if (params != courseListParams) {
                    return;
                }
                try {
                    JSONObject object=new JSONObject(result);
                    int status = object.getInt("status");
                    if (status==0){
                        CLM=mGson.fromJson(result,new TypeToken<CourseListModle>(){}.getType());
                        // A fresh load clears the list and ends the refresh state, and a load-more
                        // it replaced; a load-more keeps existing items and ends the load-more state.
                        courseListParams = null;
                        if (!isLoadMore){
                            coursedetailslist.clear();
                            xr_course_details.refreshComplete();//下拉刷新
                            xr_course_details.loadMoreComplete();
                        }else {
                            xr_course_details.loadMoreComplete();//上拉加载
                        }
                        // Appending after the optional clear means a fresh load shows only the new
                        // page, while a load-more adds the page after the rows already shown.
                        coursedetailslist.addAll(CLM.getData().getData());
                        courseDetailsAdapter.UpData(coursedetailslist);
                    }else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("CourseList错误"+ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("CourseList");
                // A page that did not land (network error, refused or unreadable answer) ends the
                // loading state, and a load-more steps pagenum back so the next one asks again.
                if (params == courseListParams) {
                    courseListParams = null;
                    if (isLoadMore) {
                        pagenum--;
                        xr_course_details.loadMoreComplete();
                    } else {
                        xr_course_details.refreshComplete();
                    }
                }
                // Closes the loading dialog only if it is currently shown.
                if (dia.isShowing()){
                    dia.dismiss();
                }
            }
        });
    }

    @Override
    public void OnClick(int position) {
        for (int i = 0; i < typelist.size(); i++) {
            if (i == position) {
                typelist.get(i).setSelect(true);
            } else {
                typelist.get(i).setSelect(false);
            }
        }
        typeAdapter.Updata(typelist);
        clickonetype=false;
        clicktwotype=true;
        // The id of the tapped category becomes pid, so only its children are fetched.
        TagList(typelist.get(position).getId());
    }

    @Override
    public void OnTypeClick(int position) {
        for (int i = 0; i < horizontatypelist.size(); i++) {
            if (i == position) {
                horizontatypelist.get(i).setSelect(true);
            } else {
                horizontatypelist.get(i).setSelect(false);
            }
        }
        horizontalTypeAdapter.UpData(horizontatypelist);
        clickonetype=false;
        clicktwotype=true;
        tags=horizontatypelist.get(position).getTitle();
        isLoadMore=false;
        pagenum=1;
        CourseList(courseType,pagenum,tags);
    }

    /**
     * Shows the underline of the chosen tab and hides the other, then resets paging and stores the
     * course type.
     */
    private void setbg(int i) {
        view_live_course.setVisibility(i==1?View.VISIBLE:View.GONE);
        view_vedio_course.setVisibility(i==0?View.VISIBLE:View.GONE);
        isLoadMore = false;
        pagenum = 1;
        courseType=i;
        // While tags is still empty the sub-categories have not loaded yet; the pending chain will
        // issue the course request with the new courseType, so none is sent here.
        if (!tags.equals("")){
            CourseList(courseType,pagenum,tags);
        }
    }
}
