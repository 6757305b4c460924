/*
 * Hosts three tab fragments in one frame, plus a button that opens the course screen. onCreate
 * injects the views, registers the activity with ActivityUtil, asks the version endpoint whether
 * the course entries should appear, and selects the tab given by the "int" intent extra. setIV
 * recolours the tab bar and adds the chosen fragment by tag, or shows it and hides the others.
 * Each time the screen resumes with a stored, non-empty token, it fetches the user's details and
 * saves the id and nickname to shared preferences. Both requests are asynchronous, so the course
 * entries may disappear after the screen is already visible.
 */
package com.example.sendeducation.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.sendeducation.Activity.Course.CourseActivity;
import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.Fragment.AttendClass;
import com.example.sendeducation.Fragment.Home;
import com.example.sendeducation.Fragment.My;
import com.example.sendeducation.Modle.UserInfoModle;
import com.example.sendeducation.Modle.VersionModle;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.example.sendeducation.Utils.LOG;
import com.example.sendeducation.Utils.SharedPreferencesUtils;
import com.example.sendeducation.Utils.UrlHelp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 主页
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * Set to this activity in onCreate and used wherever a Context or Activity is needed,
     * including inside the HTTP callbacks.
     */
    private Activity mActivity;

    @ViewInject(R.id.frame_layout)
    private FrameLayout frame_layout;

    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;
    @ViewInject(R.id.tv_home)
    private TextView tv_home;

    @ViewInject(R.id.rl_course)
    private RelativeLayout rl_course;
    @ViewInject(R.id.iv_course)
    private ImageView iv_course;
    @ViewInject(R.id.tv_course)
    private TextView tv_course;

    @ViewInject(R.id.rl_attend_class)
    private RelativeLayout rl_attend_class;
    @ViewInject(R.id.iv_attend_class)
    private ImageView iv_attend_class;
    @ViewInject(R.id.tv_attend_class)
    private TextView tv_attend_class;

    @ViewInject(R.id.rl_my)
    private RelativeLayout rl_my;
    @ViewInject(R.id.iv_my)
    private ImageView iv_my;
    @ViewInject(R.id.tv_my)
    private TextView tv_my;

    /**
     * Request code passed to EasyPermissions together with the whole permission list.
     */
    private static final int REQUESTCODE = 998;//权限请求

    /**
     * If any one of these is missing, the whole array is requested again, not only the missing
     * entries.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.VIBRATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.BLUETOOTH
    };

    /**
     * Created in onCreate before either request starts, so the callbacks can parse the response
     * into the model classes.
     */
    private Gson mGson;
    private VersionModle VM;
    private UserInfoModle UIM;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initview and before any callback touches the layouts, because the click
        // targets and icons are null until injected.
        x.view().inject(this);
        AppUtil.setNativeLightStatusBar(this,false);
        mActivity = this;
        mGson = new Gson();

        ActivityUtil.getInstance().addActivity(this);
        // Starts the request right away, but its callback only hides views later, on success, so
        // initview still runs first.
        Version();
        initview();
    }

    //初始化控件
    private void initview(){

        // Logs the device's Settings.Secure.ANDROID_ID, the same value sent as DEVICE_ID in
        // GetUserInfo.
        LOG.E("设备"+ Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));

        if (!EasyPermissions.hasPermissions(this, permissions)) {
            //没有此权限，进行申请
            EasyPermissions.requestPermissions(this, "需要权限", REQUESTCODE, permissions);
        }

        rl_home.setOnClickListener(this);
        rl_course.setOnClickListener(this);
        rl_attend_class.setOnClickListener(this);
        rl_my.setOnClickListener(this);

        // The "int" extra defaults to 0 (Home); 1 selects AttendClass and 2 selects My. Any other
        // value highlights no tab, and setIV commits an empty transaction.
        setIV(mActivity.getIntent().getIntExtra("int",0));
    }


    @Override
    public void onClick(View view) {
        // Only the three tab layouts change the selected tab; the course layout opens a separate
        // activity and leaves the tab bar unchanged.
        switch (view.getId()){
            case R.id.rl_home:
                setIV(0);
                break;
            case R.id.rl_course:
                startActivity(new Intent(mActivity, CourseActivity.class));
                break;
            case R.id.rl_attend_class:
                setIV(1);
                break;
            case R.id.rl_my:
                setIV(2);
                break;
        }
    }

    //版本是否开启课程
    private void Version(){
        // Sends the platform and the installed version name, and the server's boolean "data"
        // decides whether course features are enabled.
        RequestParams params = new RequestParams("https://teachapi.example/app-controller/version");
        params.addBodyParameter("system","android");
        params.addBodyParameter("version", AppUtil.getVersionName(mActivity));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LOG.E("Version"+s);
                try {
                    JSONObject js = new JSONObject(s);
                    // This endpoint signals success with status 0, whereas getUserInfo uses 200.
                    if (js.getInt("status") == 0){
                        VM = mGson.fromJson(s,new TypeToken<VersionModle>(){}.getType());
                        // Passes the flag to UrlHelp and hides both course entries when it is
                        // false. When it is true, nothing is made visible again, so the layout's
                        // own visibility applies.
                        UrlHelp.setIspass(VM.isData());
                        if (!VM.isData()){
                            rl_course.setVisibility(View.GONE);
                            rl_attend_class.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body is only printed. No flag is set and the entries keep their
                    // current visibility.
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
     * 获取用户信息
     */
    private void GetUserInfo(){
        RequestParams params = new RequestParams("https://teachapi.example/user/getUserInfo");
        // The token comes from shared preferences and is an empty string if none is stored;
        // onResume only calls this when it is non-empty.
        params.addHeader("ACCESSTOKEN",(String) SharedPreferencesUtils.get("token",""));
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));//id设备
        params.addBodyParameter("type","1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LOG.E("GetUserInfo"+s);
                try {
                    JSONObject js = new JSONObject(s);
                    // A status other than 200 leaves the stored user id and nickname untouched.
                    if (js.getInt("status") == 200){
                        UIM = mGson.fromJson(s,new TypeToken<UserInfoModle>(){}.getType());
                        // These preference values are overwritten on every successful resume-time
                        // fetch.
                        SharedPreferencesUtils.put("userid",UIM.getData().getUser_id());//用户id
                        SharedPreferencesUtils.put("nickname",UIM.getData().getUser_name());//用户呢称
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LOG.E("GetUserInfo错误" + throwable.toString());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                LOG.E("GetUserInfo");

            }
        });
    }

    /**
     * Both fields are reassigned on every setIV call; each call opens a fresh transaction.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * 设置点击的item和选中状态
     * @param position
     */
    private void setIV(int position){

        // Selected tabs get the "yes" icon and colour #E73D1D; all others get the "no" icon and
        // #333333.
        iv_home.setBackgroundResource(position == 0 ? R.mipmap.home_yes_icon : R.mipmap.home_no_icon);
        tv_home.setTextColor(position == 0 ? Color.parseColor("#E73D1D") : Color.parseColor("#333333"));
        iv_attend_class.setBackgroundResource(position == 1 ? R.mipmap.attend_class_yes_icon : R.mipmap.attend_class_no_icon);
        tv_attend_class.setTextColor(position == 1 ? Color.parseColor("#E73D1D") : Color.parseColor("#333333"));
        iv_my.setBackgroundResource(position == 2 ? R.mipmap.my_yes_icon : R.mipmap.my_no_icon);
        tv_my.setTextColor(position == 2 ? Color.parseColor("#E73D1D") : Color.parseColor("#333333"));

        //1.获取Fragment的管理器
        fragmentManager = getSupportFragmentManager();
        //2.开启事务
        transaction = fragmentManager.beginTransaction();
        // 先隐藏已添加的Fragment，新添加或显示的那个才不会叠在当前页上
        for (String tag : new String[]{"Home", "AttendClass", "My"}) {
            if (fragmentManager.findFragmentByTag(tag) != null) {
                transaction.hide(fragmentManager.findFragmentByTag(tag));
            }
        }

        //添加操作
        if(position==0&&fragmentManager.findFragmentByTag("Home")==null){
            transaction.add(R.id.frame_layout, new Home(), "Home");
        }else if(position==1&&fragmentManager.findFragmentByTag("AttendClass")==null){
            transaction.add(R.id.frame_layout, new AttendClass(), "AttendClass");
        }else if(position==2&&fragmentManager.findFragmentByTag("My")==null){
            transaction.add(R.id.frame_layout, new My(), "My");
        //隐藏和显示操作
        }else if(position==0){
            if(fragmentManager.findFragmentByTag("AttendClass")!=null){
                transaction.hide(fragmentManager.findFragmentByTag("AttendClass"));
            }
            if(fragmentManager.findFragmentByTag("My")!=null){
                transaction.hide(fragmentManager.findFragmentByTag("My"));
            }
            // This is never null here, because the branch above would have added Home otherwise.
            transaction.show(fragmentManager.findFragmentByTag("Home"));
        }else if(position==1){
            if(fragmentManager.findFragmentByTag("Home")!=null){
                transaction.hide(fragmentManager.findFragmentByTag("Home"));
            }
            if(fragmentManager.findFragmentByTag("My")!=null){
                transaction.hide(fragmentManager.findFragmentByTag("My"));
            }
            // AttendClass already exists by the same rule, so show receives a non-null fragment.
            transaction.show(fragmentManager.findFragmentByTag("AttendClass"));
        }else if(position==2){
            if(fragmentManager.findFragmentByTag("Home")!=null){
                transaction.hide(fragmentManager.findFragmentByTag("Home"));
            }
            if(fragmentManager.findFragmentByTag("AttendClass")!=null){
                transaction.hide(fragmentManager.findFragmentByTag("AttendClass"));
            }
            // My is present for the same reason, since the first selection of position 2 takes the
            // add branch.
            transaction.show(fragmentManager.findFragmentByTag("My"));
        }
        //3.提交事务
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks for a missing or empty token, so signed-out users trigger no request and
        // returning to this screen after sign-in refreshes the stored user data.
        if (SharedPreferencesUtils.get("token", "")!=null && !SharedPreferencesUtils.get("token", "").equals("")){
            GetUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate, so ActivityUtil's list drops this destroyed
        // instance.
        ActivityUtil.getInstance().removeActivity(this);
    }


}
