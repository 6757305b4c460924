/*
 * Runs the home screen: a banner carousel, a two-column paged course grid, search, QR scanning and
 * exchange codes for joining courses. onCreateView builds the view once, sets up the grid's
 * refresh and load-more listener, and fetches the version config. It also shows the privacy dialog
 * until agreement is stored. onResume and onHiddenChanged reload the course page and the banner.
 * Pages go into homelist, which the adapter shares; pagenum and isLoadMore tell CourseIndex
 * whether to replace or append. A code from onActivityResult or ExchangeShow is checked by QCode,
 * confirmed in showTip, then sent by JoinAuth, which may clear the token and open login.
 */
package com.example.sendeducation.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.example.sendeducation.Activity.Course.CourseDetailsActivity;
import com.example.sendeducation.Activity.Home.SearchActivity;
import com.example.sendeducation.Activity.Login.LoginOrRegisterActivity;
import com.example.sendeducation.Activity.Me.AgreementActivity;
import com.example.sendeducation.Adapter.HomeCourseAdapter;
import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.Modle.CourseIndexModle;
import com.example.sendeducation.Modle.HomeImagesModle;
import com.example.sendeducation.Modle.VersionModle;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.example.sendeducation.Utils.LOG;
import com.example.sendeducation.Utils.SharedPreferencesUtils;
import com.example.sendeducation.Utils.SpaceItemDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.listener.OnBannerListener;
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

@ContentView(R.layout.home)
public class Home extends Fragment implements View.OnClickListener {
    /**
     * Cached root view; onCreateView checks it so injection, listener wiring, the version request
     * and the privacy check happen only once per fragment instance.
     */
    private View view;
    private Activity mActivity;
    private Gson mGson;
    /**
     * Holds the most recent successful course page response; onLoadMore reads its total to decide
     * whether another page exists.
     */
    private CourseIndexModle CIM;
    /**
     * Replaced on every banner fetch; the banner click handler reads it at click time, so
     * positions always map into the latest response.
     */
    private HomeImagesModle HIM;
    private VersionModle VM;
    private HomeCourseAdapter homeCourseAdapter;
    @ViewInject(R.id.tv_home_search_course)
    private TextView tv_home_search_course;
    @ViewInject(R.id.xr_home_course)
    private XRecyclerView xr_home_course;
    @ViewInject(R.id.ll_scan)
    private LinearLayout ll_scan;
    @ViewInject(R.id.tv_join_course)
    private TextView tv_join_course;
    @ViewInject(R.id.ll_conversion)
    private LinearLayout ll_conversion;
    /**
     * One field shared by the tip, exchange and privacy dialogs: whichever was built last is
     * stored here, and every button handler dismisses through it.
     */
    private AlertDialog dialog;
    /**
     * Request code for the scanner activity; onActivityResult only handles results that come back
     * with this code.
     */
    private static final int SCAN = 111;
    /**
     * The same list instance is handed to the adapter, so CourseIndex must clear or append in
     * place rather than replace it.
     */
    private List<CourseIndexModle.DataBeanX.DataBean> homelist = new ArrayList<>();
    /**
     * Set before each request (by the grid listener, onResume and onHiddenChanged) so CourseIndex
     * knows to append (true) or replace the list and end the refresh (false).
     */
    private boolean isLoadMore = false;
    /**
     * 1-based page number sent as "page"; onRefresh, onResume and onHiddenChanged reset it to 1,
     * onLoadMore increments it only when the server total says more rows exist, and a failed
     * load-more steps it back.
     */
    private int pagenum = 1;
    /**
     * The course page request whose answer is awaited; an answer to an earlier one (sent before a
     * refresh or a return to the screen) is dropped.
     */
    private RequestParams courseIndexParams;
    @ViewInject(R.id.home_banner)
    private Banner home_banner;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing the cached view keeps listeners and the item decoration from being added again
        // each time the view is recreated.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            mActivity = getActivity();
            mGson = new Gson();
            initview();
            Version();//获取版本配置
            // The privacy dialog appears whenever the stored "yisi" value is missing or empty;
            // only the agree button in ShowDialog writes a value, so declining brings the dialog
            // back next time.
            if (SharedPreferencesUtils.get("yisi", "") == null || SharedPreferencesUtils.get("yisi", "").equals("")) {
                ShowDialog();
            }

        }
        return view;
    }

    private void initview() {
        tv_home_search_course.setOnClickListener(this);
        ll_scan.setOnClickListener(this);
        ll_conversion.setOnClickListener(this);
        // The adapter gets the shared homelist, and CourseIndex later mutates that same list.
        homeCourseAdapter = new HomeCourseAdapter(mActivity, homelist);
        xr_home_course.setLayoutManager(new GridLayoutManager(mActivity, 2));
        // Spacing values pass through AppUtil.dp2px, so they are density-independent 0, 7, 7 and
        // 14 dp.
        xr_home_course.addItemDecoration(new SpaceItemDecoration(0, AppUtil.dp2px(7), AppUtil.dp2px(7), AppUtil.dp2px(14)));
        xr_home_course.setAdapter(homeCourseAdapter);
        xr_home_course.setLoadingMoreProgressStyle(2);
        // Load-more may be triggered as soon as one item remains below the visible area.
        xr_home_course.setLimitNumberToCallLoadMore(1);
        xr_home_course.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh always starts over at page 1 and tells CourseIndex to clear
                // the list instead of appending.
                isLoadMore = false;
                pagenum = 1;
                CourseIndex(pagenum);
            }

            @Override
            public void onLoadMore() {
                // Pages hold 10 rows, so more exist while total exceeds pagenum * 10. With total
                // 25: at page 2, 25 > 20 loads page 3; at page 3, 25 > 30 fails and the footer
                // just completes.
                if (CIM.getData().getTotal() > pagenum * 10) {
                    isLoadMore = true;
                    pagenum++;
                    CourseIndex(pagenum);
                } else {
                    xr_home_course.loadMoreComplete();
                }

            }
        });

    }

    @Override
    public void onClick(View view) {
        // The join-course text view is not registered here, so only search, scan and exchange
        // respond to taps.
        switch (view.getId()) {
            case R.id.tv_home_search_course:
                startActivity(new Intent(mActivity, SearchActivity.class));
                break;
            case R.id.ll_scan:
                // Started for a result so the scanned text comes back to onActivityResult under
                // the SCAN request code.
                startActivityForResult(new Intent(mActivity, CaptureActivity.class), SCAN);
                break;
            case R.id.ll_conversion:
                ExchangeShow();
                break;
        }
    }

    /**
     * 获取版本配置
     */
    private void Version() {
        // Sends the platform and the installed version name so the server can answer with a config
        // flag.
        RequestParams params = new RequestParams("https://api.example/app-controller/version");
        params.addBodyParameter("system", "android");
        params.addBodyParameter("version", AppUtil.getVersionName(mActivity));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LOG.E("Version" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    // Any non-zero status is ignored without feedback; only status 0 is parsed
                    // into VM.
                    if (obj.getInt("status") == 0) {
                        VM = mGson.fromJson(s, new TypeToken<VersionModle>() {
                        }.getType());
                        // When the flag is false the search hint becomes "搜索" and the join-course
                        // entry is hidden; nothing restores them if a later call returns true.
                        if (!VM.isData()) {
                            tv_home_search_course.setHint("搜索");
                            tv_join_course.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LOG.E("Version错误" + throwable.toString());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                LOG.E("Version");
            }
        });
    }

    /**
     * 首页轮播图
     */
    private void GetHomerotationList() {
        RequestParams params = new RequestParams("https://api.example/home/getHomeRotationList");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LOG.E("GetHomerotationList" + s);
                // The body is parsed without a status check, so the response must always carry a
                // data list.
                HIM = mGson.fromJson(s, new TypeToken<HomeImagesModle>() {
                }.getType());
                // URLs are copied in server order so banner position i still refers to
                // HIM.getData().get(i) in the click handler.
                List<String> list = new ArrayList<>();
                for (int i = 0; i < HIM.getData().size(); i++) {
                    list.add(HIM.getData().get(i).getImgUrl());
                }
                // A new adapter is set on each fetch, so every onResume or unhide rebuilds the
                // banner from scratch.
                home_banner.setAdapter(new BannerImageAdapter<String>(list) {
                    @Override
                    public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                        //图片加载自己实现
                        Glide.with(holder.imageView)
                                .load(data)
                                .into(holder.imageView);

                    }
                });
                // 点击轮播图进入课程详情
                home_banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(Object data, int position) {
                        // The banner item's imgLink is passed as the "courseid" extra, so the
                        // detail screen gets whatever link value the server stored for that slide.
                        startActivity(new Intent(mActivity, CourseDetailsActivity.class).putExtra("courseid", HIM.getData().get(position).getImgLink()));
                    }
                });
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LOG.E("GetHomerotationList错误" + throwable.toString());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                LOG.E("GetHomerotationList结束了");
            }
        });
    }

    /**
     * 加入课程
     *
     * @param id
     * @param url
     */
    private void JoinAuth(String id, String url) {
        // The path comes from showTip and is appended to the fixed API base, so each join type
        // reaches its own endpoint.
        RequestParams params = new RequestParams("https://api.example" + url);
        // Requests carry the stored token and the Android ID as headers; an empty token is still
        // sent as an empty header.
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.addBodyParameter("id", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LOG.E("QCode" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    // Status 304 always clears the token, opens login and finishes every tracked
                    // activity, with no message shown.
                    if (obj.getInt("status") == 304) {
                        SharedPreferencesUtils.put("token", "");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        ActivityUtil.getInstance().finishAll();
                    } else if (obj.getInt("status") == 10010) {
                        if (SharedPreferencesUtils.get("token", "") == null || SharedPreferencesUtils.get("token", "").equals("")) {
                            AppUtil.myToast(obj.getString("msg"));
                        } else {
                            AppUtil.myToast("登录失效请重新登录");
                            SharedPreferencesUtils.put("token", "");
                            startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                            ActivityUtil.getInstance().finishAll();
                        }
                    } else if (obj.getInt("status") != 0) {
                        AppUtil.myToast(obj.getString("msg"));
                    } else {
                        AppUtil.myToast("加入课程成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LOG.E("QCode错误" + throwable.toString());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                LOG.E("QCode");
            }
        });
    }

    /**
     * Confirms a join after QCode verified the code. type is the scanned or exchange code type and
     * picks the join endpoint paired with that type's verify endpoint.
     */
    private void showTip(String id, int type) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.tip_dialog, null);
        // Passing null as the inflate parent means the layout's root layout params are ignored;
        // the dialog window decides the size instead.
        dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        // 获取自定义Dialog布局中的控件
        Button buttonYes = view.findViewById(R.id.button_dialog_yes);
        Button buttonNo = view.findViewById(R.id.button_dialog_no);
        // 为确定按钮添加事件
        buttonYes.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Types 0 to 3 each map to one endpoint; any other value sends nothing, but the
                // dialog is still dismissed.
                if (type == 0) {
                    JoinAuth(id, "/course/join-auth");
                } else if (type == 1) {
                    JoinAuth(id, "/course/join-auth2");
                } else if (type == 2) {
                    JoinAuth(id, "/market-qcode/pjoin");
                } else if (type == 3) {
                    JoinAuth(id, "/market-qcode/cjoin");
                }
                dialog.dismiss();
            }
        });
        // 为取消按钮添加事件
        buttonNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        // Only the two buttons close this dialog, so a join is never dropped by an accidental
        // outside tap.
        dialog.setCanceledOnTouchOutside(false);
        // 设置透明背景
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * 首页课程列表
     *
     * @param pagenum 页码
     */
    private void CourseIndex(int pagenum) {
        // Unlike the other requests, this one posts a JSON body rather than form parameters.
        RequestParams params = new RequestParams("https://api.example/course/index");
        Map<String, Object> bodyParams = new HashMap<>();
        // The parameter shadows the field, so whatever page the caller passes is sent; size is
        // fixed at 10 to match the onLoadMore check.
        bodyParams.put("page", pagenum);
        bodyParams.put("size", 10);
        params.setBodyContent(JSON.toJSONString(bodyParams));
        courseIndexParams = params;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LOG.E("CourseIndex" + s);
                if (params != courseIndexParams) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(s);
                    // On a non-zero status a toast appears and the list is left as it was;
                    // onFinished ends the refresh or load-more state.
                    if (obj.getInt("status") != 0) {
                        AppUtil.myToast(obj.getString("msg"));
                    } else {
                        CIM = mGson.fromJson(s, new TypeToken<CourseIndexModle>() {
                        }.getType());
                        // A first page or refresh clears the shared list before adding rows (and
                        // ends a load-more it replaced). Otherwise the new page is appended after
                        // the rows already shown.
                        courseIndexParams = null;
                        if (!isLoadMore) {
                            homelist.clear();
                            xr_home_course.refreshComplete();
                            xr_home_course.loadMoreComplete();
                        } else {
                            xr_home_course.loadMoreComplete();
                        }
                        homelist.addAll(CIM.getData().getData());
                        // The adapter is handed the same list instance it already holds, after the
                        // in-place change.
                        homeCourseAdapter.Updata(homelist);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LOG.E("CourseIndex错误" + throwable.toString());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                LOG.E("CourseIndex");
                // A page that did not land (network error, refused or unreadable answer) ends the
                // loading state, and a load-more steps pagenum back so the next one asks again.
                if (params == courseIndexParams) {
                    courseIndexParams = null;
                    if (isLoadMore) {
                        Home.this.pagenum--;
                        xr_home_course.loadMoreComplete();
                    } else {
                        xr_home_course.refreshComplete();
                    }
                }
            }
        });

    }

    /**
     * Checks a code against the verify endpoint given by url, then opens the matching
     * confirmation. type is passed through unchanged to showTip.
     */
    private void QCode(String id, String url, int type) {
        RequestParams params = new RequestParams("https://api.example" + url);
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.addBodyParameter("id", id);
        LOG.E("params" + params.toString());
        // Unlike JoinAuth this is a GET, so the id body parameter is sent in whatever form the
        // HTTP library uses for GET requests.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LOG.E("QCode" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    // Same token and status rules as JoinAuth, checked in a different order; the
                    // statuses are distinct, so the order changes nothing.
                    if (obj.getInt("status") == 10010) {
                        if (SharedPreferencesUtils.get("token", "") == null || SharedPreferencesUtils.get("token", "").equals("")) {
                            AppUtil.myToast(obj.getString("msg"));
                        } else {
                            AppUtil.myToast("登录失效请重新登录");
                            SharedPreferencesUtils.put("token", "");
                            startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                            ActivityUtil.getInstance().finishAll();
                        }
                    } else if (obj.getInt("status") == 304) {
                        SharedPreferencesUtils.put("token", "");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        ActivityUtil.getInstance().finishAll();
                    } else if (obj.getInt("status") != 0) {
                        AppUtil.myToast(obj.getString("msg"));
                    } else {
                        // Only a status 0 verification leads to the confirm dialog, so a join
                        // request is never sent for a code the server rejected.
                        showTip(id, type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LOG.E("QCode错误" + throwable.toString());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                LOG.E("QCode");
            }
        });
    }

    /**
     * Builds the bottom-sheet style dialog where a code can be typed in by hand instead of
     * scanned.
     */
    private void ExchangeShow() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.exchange_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        ImageView ivCancel = view.findViewById(R.id.iv_dialog_cancel);
        EditText ed_exchange_code = view.findViewById(R.id.ed_exchange_code);
        Button buttonSureExchange = view.findViewById(R.id.button_sure_exchange);
        // 为取消按钮添加事件
        ivCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        // 为确定按钮添加事件
        buttonSureExchange.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // An empty code shows a toast and skips the request, but the dialog closes either
                // way and must be reopened to try again.
                if (ed_exchange_code.getText().toString().equals("")) {
                    AppUtil.myToast("兑换码不能为空");
                } else {
                    // Typed codes are always verified as type 3, the same path a scanned type-3
                    // code uses in onActivityResult.
                    QCode(ed_exchange_code.getText().toString(), "/market-qcode/vchild", 3);

                }
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // 设置透明背景
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // The bottom anchor, full width and wrapped height come from the window attributes changed
        // here after show().
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);

    }

    /**
     * Privacy-consent dialog reusing the tip layout, with its texts and button labels replaced.
     */
    private void ShowDialog() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.tip_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        // 获取自定义Dialog布局中的控件
        TextView tv_tip = view.findViewById(R.id.tv_tip);
        TextView tv_tips_concent = view.findViewById(R.id.tv_tips_concent);
        Button buttonYes = view.findViewById(R.id.button_dialog_yes);
        Button buttonNo = view.findViewById(R.id.button_dialog_no);
        SpannableString text = new SpannableString("为了更好地保障您的合法权益，请您阅读并同意《游资传习录隐私政策》。");
        // With the sentence ending "…》。", the span from length−12 to length−1 covers the 11
        // characters from 《 through 》 and leaves the final full stop uncolored. Changing the text
        // means recounting these offsets.
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#E73D1D")), text.length() - 12, text.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_tips_concent.setText(text);
        tv_tip.setText("服务协议及隐私保护");
        // The labels are swapped relative to the layout's ids: the "yes" button shows "不同意"
        // (decline) and the "no" button shows "同意" (agree).
        buttonYes.setText("不同意");
        buttonNo.setText("同意");
        tv_tips_concent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the sentence opens the agreement screen with type 1 and leaves the
                // dialog open.
                startActivity(new Intent(mActivity, AgreementActivity.class).putExtra("type", 1));
            }
        });
        // 不同意：仅关闭对话框
        buttonYes.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 同意：关闭对话框并记录已同意
        buttonNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Storing "1" makes the "yisi" check in onCreateView pass, so the dialog is not
                // shown again.
                SharedPreferencesUtils.put("yisi", "1");
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // 设置透明背景
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed scans return a result code other than RESULT_OK and are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SCAN:
                    if (data != null) {
                        // The scanner's "codedContent" text is expected to be a JSON object with
                        // an integer "type" and a string "id".
                        String content = data.getStringExtra("codedContent");
                        JSONObject scanResult;
                        try {
                            scanResult = new JSONObject(content);
                            // Types 0 to 3 each select a verify endpoint, and the type travels on
                            // so showTip can choose the matching join endpoint; other types do
                            // nothing.
                            if (scanResult.getInt("type") == 0) {
                                QCode(scanResult.getString("id"), "/course/verify-course-qcode", scanResult.getInt("type"));
                            } else if (scanResult.getInt("type") == 1) {
                                QCode(scanResult.getString("id"), "/course/verify-user-qcode", scanResult.getInt("type"));
                            } else if (scanResult.getInt("type") == 2) {
                                QCode(scanResult.getString("id"), "/market-qcode/vparent", scanResult.getInt("type"));
                            } else if (scanResult.getInt("type") == 3) {
                                QCode(scanResult.getString("id"), "/market-qcode/vchild", scanResult.getInt("type"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LOG.E(hidden + "hidden");
        // Showing the fragment again reloads the course page and the banner, as onResume does;
        // hiding does nothing.
        if (!hidden) {
            // Starts over at page 1 and replaces the list, so rows from an earlier load-more are
            // not appended a second time.
            isLoadMore = false;
            pagenum = 1;
            CourseIndex(pagenum);//课程列表
            GetHomerotationList();//首页轮播图
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment resumes, so the course list and banner are fetched again on
        // every return to this screen, starting over at page 1 like onHiddenChanged.
        isLoadMore = false;
        pagenum = 1;
        CourseIndex(pagenum);//课程列表
        GetHomerotationList();//首页轮播图
    }

    @Override
    public void onDestroy() {
        // Only defers to the superclass; the cached view and any open dialog are not released
        // here.
        super.onDestroy();
    }
}
