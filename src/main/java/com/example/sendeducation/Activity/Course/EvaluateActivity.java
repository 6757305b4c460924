/*
 * Shows a course's comments under three tabs (all, good, middle), with per-tab counts fetched once
 * and a paged comment list fetched per tab. initData reads the course id from the launching
 * intent, requests the counts, then calls setbg(0), which selects the first tab and loads page 1.
 * The selected tab index is also the grade sent to the server. The shared fields grade, pagenum
 * and isLoadMore tell each comment-list response whether to replace or extend commentlist.
 * Pull-to-refresh goes back to page 1, while load-more moves on a page only while the last
 * reported total exceeds the pages already fetched.
 */
package com.example.sendeducation.Activity.Course;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.example.sendeducation.Adapter.EvaluateAdapter;
import com.example.sendeducation.Class.BaseActivity;
import com.example.sendeducation.Modle.CommentListModle;
import com.example.sendeducation.Modle.CourInfoModle;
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

public class EvaluateActivity extends BaseActivity implements View.OnClickListener {

    private Activity mActivity;

    private RelativeLayout rl_evaluate_back;
    private RelativeLayout rl_all_evaluate;
    private TextView tv_all_evaluate;
    //下划线
    private View view_all_evaluate;
    private RelativeLayout rl_good_evaluate;
    private TextView tv_good_evaluate;
    //下划线
    private View view_good_evaluate;
    private RelativeLayout rl_middle_evaluate;
    private TextView tv_middle_evaluate;
    //下划线
    private View view_middle_evaluate;
    private XRecyclerView xr_evaluate;
    private EvaluateAdapter evaluateAdapter;
    /**
     * False means the next comment-list response replaces the list and ends a refresh; true means
     * it is appended and ends a load-more. It must be set before each request, because the
     * response handler reads it.
     */
    private boolean isLoadMore = false;
    /**
     * One-based index of the last requested page; onLoadMore compares it against the server total.
     */
    private int pagenum = 1;
    /**
     * The comment-list request whose answer is awaited; an answer to an earlier one (sent before a
     * tab switch or refresh) is dropped.
     */
    private RequestParams commentListParams;
    private String courseid = "";
    /**
     * Backing list shared with evaluateAdapter; CommentList's success handler clears and refills
     * this same object.
     */
    private List<CommentListModle.DataBeanX.DataBean> commentlist = new ArrayList<>();
    /**
     * Selected tab index (0, 1 or 2), kept so refresh and load-more stay on the current tab's
     * grade filter.
     */
    private int grade = 0;
    private TextView tv_evaluate_nothing;

    private Gson mGson;
    private CourInfoModle CIM;
    /**
     * Latest comment-list response; onLoadMore reads its total to decide whether another page
     * exists.
     */
    private CommentListModle CLM;

    @Override
    protected int setContentView() {
        return R.layout.evaluate_activity;
    }

    @Override
    protected void initView() {
        mActivity = this;
        mGson = new Gson();
        AppUtil.setNativeLightStatusBar(mActivity, false);
        rl_evaluate_back = findViewById(R.id.rl_evaluate_back);
        rl_all_evaluate = findViewById(R.id.rl_all_evaluate);
        tv_all_evaluate = findViewById(R.id.tv_all_evaluate);
        view_all_evaluate = findViewById(R.id.view_all_evaluate);
        rl_good_evaluate = findViewById(R.id.rl_good_evaluate);
        tv_good_evaluate = findViewById(R.id.tv_good_evaluate);
        view_good_evaluate = findViewById(R.id.view_good_evaluate);
        rl_middle_evaluate = findViewById(R.id.rl_middle_evaluate);
        tv_middle_evaluate = findViewById(R.id.tv_middle_evaluate);
        view_middle_evaluate = findViewById(R.id.view_middle_evaluate);
        xr_evaluate = findViewById(R.id.xr_evaluate);
        tv_evaluate_nothing= findViewById(R.id.tv_evaluate_nothing);

        rl_evaluate_back.setOnClickListener(this);
        rl_all_evaluate.setOnClickListener(this);
        rl_good_evaluate.setOnClickListener(this);
        rl_middle_evaluate.setOnClickListener(this);


        evaluateAdapter = new EvaluateAdapter(mActivity, commentlist);
        xr_evaluate.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_evaluate.setAdapter(evaluateAdapter);
        xr_evaluate.setLimitNumberToCallLoadMore(1);
        xr_evaluate.setLoadingMoreProgressStyle(0);
        xr_evaluate.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isLoadMore = false;
                pagenum = 1;
                CommentList(courseid, grade, pagenum);
            }

            @Override
            public void onLoadMore() {
                // 10 comments per page
                if (CLM.getData().getTotal() > pagenum * 10) {
                    isLoadMore = true;
                    pagenum += 1;
                    CommentList(courseid, grade, pagenum);
                } else {
                    // Closes the load-more footer even when nothing is fetched, so the list does
                    // not stay in its loading state.
                    xr_evaluate.loadMoreComplete();
                }

            }

        });
    }

    @Override
    protected void initData() {
        courseid = mActivity.getIntent().getStringExtra("courseid");
        CourInfo(courseid);
        // setbg(0) performs the first comment-list load, so no separate CommentList call is made
        // here.
        setbg(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_evaluate_back:
                finish();
                break;
            case R.id.rl_all_evaluate:
                setbg(0);
                break;
            case R.id.rl_good_evaluate:
                setbg(1);
                break;
            case R.id.rl_middle_evaluate:
                setbg(2);
                break;
        }
    }

    /**
     * Fetches the per-grade counts and writes them into the three tab labels. It runs once per
     * activity start, so switching tabs or refreshing does not update the labels. The token saved
     * in shared preferences goes in the ACCESSTOKEN header.
     */
    private void CourInfo(String courseid) {
        RequestParams params = new RequestParams("https://teachapi.example/coursecount/info");
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        params.addBodyParameter("courseId", courseid);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CourInfo" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Status 0 means success; any other status shows the server's msg as a toast.
                    // A body that is not JSON, or has no status, only prints a stack trace.
                    if (object.getInt("status") == 0) {
                        CIM = mGson.fromJson(result, new TypeToken<CourInfoModle>() {
                        }.getType());
                        tv_all_evaluate.setText("所有评价(" + CIM.getData().getAllNum() + ")");
                        tv_good_evaluate.setText("好评(" + CIM.getData().getGoodeNum() + ")");
                        // The middle tab's count is taken from getBadNum.
                        tv_middle_evaluate.setText("中评(" + CIM.getData().getBadNum() + ")");
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("CommentList错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("CommentList");
            }
        });
    }

    /**
     * Posts a JSON body with the course id, grade, page and a page size of 10, which must match
     * the 10 used in onLoadMore. The response handler uses isLoadMore, set by the caller, to
     * decide whether to replace the list or append to it.
     */
    private void CommentList(String courseid, int commentGrade, int pagenum) {
        RequestParams params = new RequestParams("https://teachapi.example/coursecount/comment-list");
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        Map<String, Object> map = new HashMap<>();
        map.put("courseId", courseid);
        map.put("grade", commentGrade);
        map.put("page", pagenum);
        map.put("size", 10);
        params.setBodyContent(JSON.toJSONString(map));
        commentListParams = params;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CommentList" + result);
                if (params != commentListParams) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 0) {
                        CLM = mGson.fromJson(result, new TypeToken<CommentListModle>() {
                        }.getType());
                        // A fresh load (tab switch or pull-to-refresh) drops the old items before
                        // page 1 is added and ends a load-more it replaced; a load-more keeps them.
                        commentListParams = null;
                        if (!isLoadMore) {
                            commentlist.clear();
                            xr_evaluate.refreshComplete();
                            xr_evaluate.loadMoreComplete();
                        } else {
                            xr_evaluate.loadMoreComplete();
                        }
                        // The total counts every page for this grade, so a zero total hides the
                        // list and shows the empty-text view instead.
                        if(CLM.getData().getTotal()>0){
                            xr_evaluate.setVisibility(View.VISIBLE);
                            tv_evaluate_nothing.setVisibility(View.GONE);
                        }else{
                            xr_evaluate.setVisibility(View.GONE);
                            tv_evaluate_nothing.setVisibility(View.VISIBLE);
                        }
                        // Appends this page's items; after a fresh load, the clear above leaves
                        // only this page in the list.
                        commentlist.addAll(CLM.getData().getData());
                        evaluateAdapter.UpData(commentlist);
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("CommentList错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("CommentList");
                // A page that did not land (network error, refused or unreadable answer) ends the
                // loading state, and a load-more steps pagenum back so the next one asks again.
                if (params == commentListParams) {
                    commentListParams = null;
                    if (isLoadMore) {
                        EvaluateActivity.this.pagenum--;
                        xr_evaluate.loadMoreComplete();
                    } else {
                        xr_evaluate.refreshComplete();
                    }
                }
            }
        });
    }

    /**
     * Switches tabs: it shows only the underline for index i, resets paging, stores i as the grade
     * and reloads page 1. Example: tapping good calls setbg(1), which shows only the good
     * underline, sets grade to 1 and requests page 1 with grade 1. Because isLoadMore is false,
     * the response clears the previous tab's comments.
     */
    private void setbg(int i) {
        view_good_evaluate.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
        view_all_evaluate.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
        view_middle_evaluate.setVisibility(i == 2 ? View.VISIBLE : View.GONE);
        // Paging must restart here, because onLoadMore would otherwise compare the new tab's total
        // against the old tab's page count.
        isLoadMore = false;
        pagenum = 1;
        grade = i;
        CommentList(courseid, i, 1);
    }
}
