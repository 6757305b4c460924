/*
 * Shows the student's courses under three tabs, fetched from a web endpoint ten at a time, with
 * XRecyclerView pull-to-refresh and load-more. SetBg is the one way to switch tabs: it resets
 * paging, stores courseStatus and calls Student. Student's callback replaces or appends to
 * classlist depending on isLoadMore, and keeps the parsed response in SM so onLoadMore can compare
 * its total with the pages already requested. A status of 304, or 10010 while a token is stored,
 * clears the token and opens the login screen. The join button opens a QR scanner, and a
 * successful scan only shows a tip dialog.
 */
package com.example.sendeducation.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.example.sendeducation.Activity.Login.LoginOrRegisterActivity;
import com.example.sendeducation.Adapter.ClassAdapter;
import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.Modle.StudentModle;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.example.sendeducation.Utils.LOG;
import com.example.sendeducation.Utils.SharedPreferencesUtils;
import com.example.sendeducation.Utils.SpaceItemDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.attendclass)
public class AttendClass extends Fragment implements View.OnClickListener {

    //课程列表
    @ViewInject(R.id.xr_class)
    private XRecyclerView xr_class;
    //没上的课
    @ViewInject(R.id.rl_no_class)
    private RelativeLayout rl_no_class;
    //正在上的课
    @ViewInject(R.id.rl_ing_class)
    private RelativeLayout rl_ing_class;
    //上过的课
    @ViewInject(R.id.rl_over_class)
    private RelativeLayout rl_over_class;
    /**
     * Cached root view; onCreateView reuses it, so view injection and the first load happen once
     * per fragment instance.
     */
    private View view;
    private Activity mActivity;
    private Gson mGson;
    /**
     * Tells the response callback whether to append rows (true) or replace them (false); it is set
     * before each request.
     */
    private boolean isLoadMore = false;
    /**
     * One-based page number sent to the server; each page asks for 10 items.
     */
    private int pagenum = 1;
    /**
     * The page request whose answer is awaited; an answer to an earlier one (sent before a tab
     * switch or refresh) is dropped.
     */
    private RequestParams studentParams;
    /**
     * Backing list shared with classAdapter; it is cleared on refresh or tab change and extended
     * on load more.
     */
    private List<StudentModle.DataBeanX.DataBean> classlist = new ArrayList<>();
    private ClassAdapter classAdapter;
    @ViewInject(R.id.view_no_class)
    private View view_no_class;
    @ViewInject(R.id.view_ing_class)
    private View view_ing_class;
    @ViewInject(R.id.view_over_class)
    private View view_over_class;
    @ViewInject(R.id.ll_nothing)
    private LinearLayout ll_nothing;
    @ViewInject(R.id.button_join_class)
    private Button button_join_class;
    /**
     * Last successful response; onLoadMore reads its total to decide whether another page exists.
     */
    private StudentModle SM;
    /**
     * Request code that ties the scanner result back to onActivityResult.
     */
    private static final int SCAN = 111;
    /**
     * Tab code sent to the server: onClick maps rl_no_class to 0, rl_ing_class to 2 and
     * rl_over_class to 1.
     */
    private int courseStatus = 0;
    private AlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only the first call injects views and runs SetBg(0), which loads page 1 of tab 0; later
        // calls return the same view without reloading.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            mActivity = this.getActivity();
            mGson = new Gson();
            initview();
            SetBg(0);
            // Hides the empty-state panel until the first response decides between it and the
            // list.
            ll_nothing.setVisibility(View.GONE);
        }
        return view;
    }

    private void initview() {
        rl_no_class.setOnClickListener(this);
        rl_ing_class.setOnClickListener(this);
        rl_over_class.setOnClickListener(this);
        button_join_class.setOnClickListener(this);
        classAdapter = new ClassAdapter(mActivity, classlist);
        xr_class.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_class.addItemDecoration(new SpaceItemDecoration(0, 0, 0, AppUtil.dp2px(20)));
        xr_class.setAdapter(classAdapter);
        xr_class.setLimitNumberToCallLoadMore(1);
        xr_class.setLoadingMoreProgressStyle(0);
        xr_class.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 with isLoadMore false, so the callback clears
                // classlist before adding rows.
                isLoadMore = false;
                pagenum = 1;
                Student(courseStatus, pagenum);
            }

            @Override
            public void onLoadMore() {
                // Fetches another page only while the total exceeds the items already covered.
                // With total 25 and pagenum 2, 25 > 20, so page 3 loads. At pagenum 3, 25 > 30
                // fails and the footer is simply closed.
                if (SM.getData().getTotal() > pagenum * 10) {
                    isLoadMore = true;
                    pagenum++;
                    Student(courseStatus, pagenum);
                } else {
                    xr_class.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tab codes don't follow layout order: the ongoing tab sends 2 and the finished tab
            // sends 1.
            case R.id.rl_no_class:
                SetBg(0);
                break;
            case R.id.rl_ing_class:
                SetBg(2);
                break;
            case R.id.rl_over_class:
                SetBg(1);
                break;
            case R.id.button_join_class:
                startActivityForResult(new Intent(mActivity, CaptureActivity.class), SCAN);
                break;
        }
    }

    /**
     * 我上的课
     */

    private void Student(final int courseStatus, final int page) {
        // Posts a JSON body with courseStatus, page and a size of 10, plus the stored token and
        // the device's ANDROID_ID as headers.
        RequestParams params = new RequestParams("https://teachapi.example/course/student");
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        Map<String, Object> map = new HashMap<>();
        map.put("courseStatus", courseStatus);
        map.put("page", page);
        map.put("size", 10);
        params.setBodyContent(JSON.toJSONString(map));
        studentParams = params;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("Student" + result);
                if (params != studentParams) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    // Status 304 always clears the token, opens login and finishes every tracked
                    // activity; the return skips all list handling.
                    if (object.getInt("status") == 304) {
                        SharedPreferencesUtils.put("token", "");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        ActivityUtil.getInstance().finishAll();
                        return;
                    }
                    if (object.getInt("status") == 10010) {
                        // Status 10010 logs out only when a non-empty token is stored; with no
                        // token it just shows the server message.
                        if (SharedPreferencesUtils.get("token", "") != null && !SharedPreferencesUtils.get("token", "").equals("") ) {
                            AppUtil.myToast("登录失效请重新登录");
                            SharedPreferencesUtils.put("token", "");
                            startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                            ActivityUtil.getInstance().finishAll();
                        } else {
                            AppUtil.myToast(object.getString("msg"));
                        }
                    } else {
                        // Any other non-zero status shows the message and leaves the list as it
                        // is; onFinished ends the loading indicators.
                        if (object.getInt("status") != 0) {
                            AppUtil.myToast(object.getString("msg"));
                            return;
                        }
                        SM = mGson.fromJson(result, new TypeToken<StudentModle>() {
                        }.getType());
                        // Closes whichever indicator started this request; a refresh or tab change
                        // also drops the old rows before the new page is added, and ends a
                        // load-more it replaced.
                        studentParams = null;
                        if (!isLoadMore) {
                            classlist.clear();
                            xr_class.refreshComplete();
                            xr_class.loadMoreComplete();
                        } else {
                            xr_class.loadMoreComplete();
                        }
                        // A total of 0 swaps the list for the ll_nothing panel; any other total
                        // shows the list again.
                        if (SM.getData().getTotal() == 0) {
                            xr_class.setVisibility(View.GONE);
                            ll_nothing.setVisibility(View.VISIBLE);
                        } else {
                            xr_class.setVisibility(View.VISIBLE);
                            ll_nothing.setVisibility(View.GONE);
                        }
                        classlist.addAll(SM.getData().getData());
                        // The adapter receives the whole accumulated list together with the tab
                        // code it was loaded for.
                        classAdapter.Updata(classlist, courseStatus);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors are only logged, so no message is shown and the list keeps its
                // current rows; onFinished ends the loading indicators.
                LOG.E("Student错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("Student");
                // A page that did not land (network error, refused or unreadable answer) ends the
                // loading state, and a load-more steps pagenum back so the next one asks again.
                if (params == studentParams) {
                    studentParams = null;
                    if (isLoadMore) {
                        pagenum--;
                        xr_class.loadMoreComplete();
                    } else {
                        xr_class.refreshComplete();
                    }
                }
            }
        });
    }

    /**
     * 设置点击的背景
     *
     * @param i
     */
    private void SetBg(int i) {
        // Shows only the underline view matching code i, then resets paging and loads page 1 for
        // that tab; an i other than 0, 1 or 2 hides all three underlines but still sends the
        // request.
        view_no_class.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
        view_ing_class.setVisibility(i == 2 ? View.VISIBLE : View.GONE);
        view_over_class.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
        isLoadMore = false;
        pagenum = 1;
        courseStatus = i;
        Student(i, pagenum);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan that returns data reaches the dialog; the scanned text under
        // "codedContent" is only logged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SCAN:
                    if (data != null) {
                        //返回扫描结果
                        LOG.E("扫描结果为：" + data.getStringExtra("codedContent"));
                        showTip();

                    }

                    break;
            }
        }
    }

    private void showTip() {
        // Inflates a new dialog on each call and stores it in dialog so both button listeners can
        // reach it; both buttons only dismiss it.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.tip_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        Button buttonYes = view.findViewById(R.id.button_dialog_yes);
        Button buttonNo = view.findViewById(R.id.button_dialog_no);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog can't be dismissed by tapping outside, so one of its two buttons must close
        // it.
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background means only the inflated layout's own background is
        // drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }


    /**
     * These lifecycle hooks only log; they neither reload the list nor cancel a pending request.
     */
    @Override
    public void onResume() {
        super.onResume();
        LOG.E("AttendClass    onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.E("AttendClass    onDestroy");
    }
}
