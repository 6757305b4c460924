/*
 * Shows the user's "my" tab: it switches between the logged-out and logged-in panels by whether a
 * token is stored, loads the user name and avatar from the server, and lets the user replace the
 * avatar. Replacing the avatar runs ExchangeHead's bottom dialog, then the camera or the image
 * picker through startActivityForResult, then onActivityResult, then saveCameraImage for camera
 * shots, then the UpImage multipart upload, whose success calls ChangeUserInfo with the uploaded
 * image address. The field avatarPath carries state between these steps: first a local path, later
 * the uploaded url. Every request sends the stored token and the device ANDROID_ID as headers. A
 * status of 304 from any request clears the token, opens login and finishes all activities.
 */
package com.example.sendeducation.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.example.sendeducation.Activity.Login.LoginOrRegisterActivity;
import com.example.sendeducation.Activity.Me.EditNameActivity;
import com.example.sendeducation.Activity.Me.EditPassWordActivity;
import com.example.sendeducation.Activity.Me.MsgActivity;
import com.example.sendeducation.Activity.Me.SettingActivity;
import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.Modle.UpImageModle;
import com.example.sendeducation.Modle.UserInfoModle;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.example.sendeducation.Utils.GlidLoader;
import com.example.sendeducation.Utils.LOG;
import com.example.sendeducation.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.my)
public class My extends Fragment implements View.OnClickListener {
    @ViewInject(R.id.iv_setting)
    private ImageView iv_setting;//设置
    @ViewInject(R.id.iv_msg)
    private ImageView iv_msg;//消息
    @ViewInject(R.id.tv_login_or_register)
    private TextView tv_login_or_register;//登录或注册
    @ViewInject(R.id.iv_my_head)
    private ImageView iv_my_head;//头像
    @ViewInject(R.id.rl_no_login)
    private RelativeLayout rl_no_login;//未登录
    @ViewInject(R.id.rl_login)
    private RelativeLayout rl_login;//登录
    @ViewInject(R.id.rl_edit_name)
    private RelativeLayout rl_edit_name;//编辑用户名
    @ViewInject(R.id.rl_edit_password)
    private RelativeLayout rl_edit_password;//修改密码
    @ViewInject(R.id.tv_edit_user_name)
    private TextView tv_edit_user_name;//用户名

    /**
     * Replaced by each status-200 user info response and read only inside that callback.
     */
    private UserInfoModle UIM;//用户信息
    /**
     * Set once in onCreateView and used as the context for intents, dialogs, Glide and the
     * ANDROID_ID lookup.
     */
    private Activity mActivity;
    private Gson mGson;
    /**
     * Holds the most recently built avatar dialog so the listeners inside it can dismiss it;
     * ExchangeHead overwrites it on every tap.
     */
    private AlertDialog dialog;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int NEW_PHOTO = 111;//相机
    private static final int SELECT_PHOTO = 222;//相册
    /**
     * Shared across the avatar flow: it holds the picker path or saved camera file, then UpImage
     * overwrites it with the server's url, and ChangeUserInfo sends that value.
     */
    private String avatarPath = "";
    private UpImageModle UM;//图片实体类
    /**
     * Cached root view, so inflation, injection and listener wiring happen only once per fragment
     * instance even if onCreateView is called again.
     */
    private View view;
    private Fragment fragment;//当前fragment

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the cached view is returned as is, and initview is not repeated, so
        // listeners are never attached twice.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            mActivity = getActivity();
            mGson = new Gson();
            fragment = this;
            initview();
        }
        return view;
    }

    private void initview() {
        iv_setting.setOnClickListener(this);
        iv_msg.setOnClickListener(this);
        tv_login_or_register.setOnClickListener(this);
        iv_my_head.setOnClickListener(this);
        rl_edit_name.setOnClickListener(this);
        rl_edit_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case either opens an activity for that row or, for the head image, opens the avatar
        // dialog; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.iv_setting:
                startActivity(new Intent(mActivity, SettingActivity.class));
                break;
            case R.id.iv_msg:
                startActivity(new Intent(mActivity, MsgActivity.class));
                break;
            case R.id.tv_login_or_register://登录或注册
                startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                break;
            case R.id.iv_my_head://更换头像
                ExchangeHead();
                break;
            case R.id.rl_edit_name:
                startActivity(new Intent(mActivity, EditNameActivity.class));
                break;
            case R.id.rl_edit_password:
                startActivity(new Intent(mActivity, EditPassWordActivity.class));
                break;
        }
    }

    /**
     * Posts type=1 and branches on the "status" field: 304 logs out, 10010 either toasts or logs
     * out depending on the stored token, and 200 fills the name and avatar; any other status is
     * ignored, and unparsable JSON is only printed.
     */
    private void GetUserInfo() {
        RequestParams params = new RequestParams("https://api.example/user/getUserInfo");
        // The stored value comes back as Object and is cast to String; when no token is stored,
        // the empty-string default is sent.
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        params.addBodyParameter("type", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetUserInfo" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Clearing the token first means the next onResume shows the logged-out panel.
                    if (object.getInt("status") == 304) {
                        SharedPreferencesUtils.put("token", "");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        ActivityUtil.getInstance().finishAll();
                    } else if (object.getInt("status") == 10010) {
                        // With no stored token the server's own msg is shown and nothing else
                        // happens; with a token present the same status is treated as an expired
                        // login and goes through the full logout.
                        if (SharedPreferencesUtils.get("token", "") == null || SharedPreferencesUtils.get("token", "").equals("")) {
                            AppUtil.myToast(object.getString("msg"));
                        } else {
                            AppUtil.myToast("登录失效请重新登录");
                            SharedPreferencesUtils.put("token", "");
                            startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                            ActivityUtil.getInstance().finishAll();
                        }
                    } else if (object.getInt("status") == 200) {
                        // Gson maps the whole response into UserInfoModle, and the name and icon
                        // are read from its data object.
                        UIM = mGson.fromJson(result, new TypeToken<UserInfoModle>() {
                        }.getType());
                        tv_edit_user_name.setText(UIM.getData().getUser_name());
                        // A null or empty icon skips Glide, so the head view keeps whatever image
                        // it already shows.
                        if (!(UIM.getData().getUser_icon() == null) && !UIM.getData().getUser_icon().equals("")) {
                            Glide.with(mActivity).load(UIM.getData().getUser_icon()).
                                    transform(new CircleCrop()).into(iv_my_head);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetUserInfo错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("GetUserInfo");
            }
        });
    }

    /**
     * Shows a modal progress dialog, sends the file as multipart field "images", and on success
     * shows the returned image circled in the head view.
     */
    private void UpImage(String file) {
        RequestParams params = new RequestParams("https://api.example/mtem-upload/image");
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        final ProgressDialog dia = new ProgressDialog(mActivity);
        dia.setMessage("正在加载....");
        dia.setCanceledOnTouchOutside(false);
        dia.show();
        List<KeyValue> list = new ArrayList<>();
        // The argument is parsed as a Uri and resolved to a filesystem path by
        // AppUtil.getRealFilePath; callers pass a plain path, either a picker item path or the
        // saved camera file.
        list.add(new KeyValue("images", new File(AppUtil.getRealFilePath(mActivity, Uri.parse(file)))));
        MultipartBody body = new MultipartBody(list, "UTF-8");
        params.setRequestBody(body);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("UpImage" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Order matters: 304 is tested first, then any other non-zero status toasts
                    // the server msg, so the last branch is reached only for status 0.
                    if (object.getInt("status") == 304) {
                        SharedPreferencesUtils.put("token", "");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        ActivityUtil.getInstance().finishAll();
                    } else if (object.getInt("status") != 0) {
                        AppUtil.myToast(object.getString("msg"));
                    } else if (object.getInt("status") == 0) {
                        UM = mGson.fromJson(result, new TypeToken<UpImageModle>() {
                        }.getType());
                        // Only the first entry of data is used: its url goes into avatarPath for
                        // ChangeUserInfo, while its domainUrl is what Glide loads for display.
                        avatarPath = UM.getData().get(0).getUrl();
                        Glide.with(mActivity).load(UM.getData().get(0).getDomainUrl())
                                .transform(new CircleCrop()).into(iv_my_head);
                        //上传成功后把头像地址提交到用户信息
                        ChangeUserInfo(avatarPath);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("UpImage错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // xUtils calls onFinished after success, error or cancel alike, so the dialog is
            // always dismissed; only a successful upload is saved (above), never the local path.
            @Override
            public void onFinished() {
                LOG.E("UpImage");
                dia.dismiss();
            }
        });
    }

    /**
     * Posts the new user_icon value; success changes nothing on screen because UpImage already
     * showed the image, and only a 304 or non-zero status produces a visible effect.
     */
    private void ChangeUserInfo(String user_icon) {
        RequestParams params = new RequestParams("https://api.example/user/changeUserDetailInfo");
        params.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        params.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        params.addBodyParameter("user_icon", user_icon);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("ChangeUserInfo" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 304) {
                        SharedPreferencesUtils.put("token", "");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        ActivityUtil.getInstance().finishAll();
                    } else if (object.getInt("status") != 0) {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("ChangeUserInfo错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("ChangeUserInfo");
            }
        });
    }

    /**
     * Builds a fresh dialog from photo_dialog each call with three choices: album, camera or
     * cancel; each choice dismisses the dialog after acting.
     */
    private void ExchangeHead() {
        View inflate = LayoutInflater.from(mActivity).inflate(R.layout.photo_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(inflate).create();
        TextView tv_select_photo = inflate.findViewById(R.id.tv_select_photo);
        TextView tv_photo = inflate.findViewById(R.id.tv_photo);
        TextView tv_cancel_photo = inflate.findViewById(R.id.tv_cancel_photo);

        tv_select_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ImagePicker is a shared instance, so these settings are reapplied on every tap:
                // single selection, no camera tile, circular crop frame of 800 by 800, output of
                // 1000 by 1000, and the rectangle saved.
                ImagePicker imagePicker = ImagePicker.getInstance();
                imagePicker.setImageLoader(new GlidLoader());
                imagePicker.setShowCamera(false);
                imagePicker.setCrop(true);
                imagePicker.setMultiMode(false);
                imagePicker.setSaveRectangle(true);
                imagePicker.setStyle(CropImageView.Style.CIRCLE);
                imagePicker.setFocusWidth(800);
                imagePicker.setFocusHeight(800);
                imagePicker.setOutPutX(1000);
                imagePicker.setOutPutY(1000);
                //启动相册
                Intent intent = new Intent(mActivity, ImageGridActivity.class);
                //获取相册 数据
                startActivityForResult(intent, SELECT_PHOTO);
                // Dismissed after startActivityForResult so the dialog does not remain over the
                // fragment when the picker returns.
                dialog.dismiss();
            }
        });
        tv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //启动相机
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With no output Uri set, the camera app returns only a small Bitmap in the "data"
                // extra, which is what saveCameraImage reads.
                startActivityForResult(intent, NEW_PHOTO);
                dialog.dismiss();
            }
        });
        tv_cancel_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Touches outside do not close it, so only one of the three buttons does.
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // The window attributes are read after show(), changed to sit at the bottom at full width,
        // and written back.
        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(wlp);
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.E("My    onResume");
        // Runs on every resume, so returning from login, name editing or settings refreshes the
        // panels and reloads user info while a token exists.
        if (SharedPreferencesUtils.get("token", "") == null || SharedPreferencesUtils.get("token", "").equals("")) {
            rl_no_login.setVisibility(View.VISIBLE);
            rl_login.setVisibility(View.GONE);
        } else {
            rl_no_login.setVisibility(View.GONE);
            rl_login.setVisibility(View.VISIBLE);
            GetUserInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.E("My    onDestroy");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only logs; no data is refreshed when a hidden fragment is shown again.
        if (!hidden) {//如果fragment显示就执行。
            LOG.E("显示了");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of ImagePicker.RESULT_CODE_ITEMS is handled exactly like RESULT_OK; any other result, including
        // cancel, does nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case NEW_PHOTO:
                    saveCameraImage(data, requestCode);
                    break;
                case SELECT_PHOTO:
                    // Multi mode is off, so at most one item is expected; only index 0 is used,
                    // and an empty list uploads nothing.
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    if (images.size() > 0) {
                        avatarPath = images.get(0).path;
                        UpImage(avatarPath);
                    }
                    break;
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            switch (requestCode) {
                case NEW_PHOTO:
                    saveCameraImage(data, requestCode);
                    break;
                case SELECT_PHOTO:
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    if (images.size() > 0) {
                        avatarPath = images.get(0).path;
                        UpImage(avatarPath);
                    }
                    break;
            }
        }
    }

    private void saveCameraImage(Intent data, int requestCode) {
        // When external storage is not mounted the method returns before anything is saved or
        // uploaded.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        // The timestamp down to seconds becomes the file name, so two captures within the same
        // second would share one name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        Date date = new Date(System.currentTimeMillis());

        String time = sdf.format(date);

        // Reads the thumbnail Bitmap the camera intent put in the extras.
        Bitmap bm = (Bitmap) data.getExtras().get("data");
        String path = this.getContext().getExternalFilesDir(null).getAbsolutePath();

        File dir = new File(path);

        // Creates the app's external files directory if it does not exist yet; an existing
        // directory is left as it is.
        dir.mkdirs();

        avatarPath = path + File.separator + time + ".jpeg";

        FileOutputStream fout = null;
        try {
            // JPEG at quality 100 gives the least compression; the stream, once opened, is flushed
            // and closed in finally.
            fout = new FileOutputStream(avatarPath);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fout);
        } catch (FileNotFoundException e) {
            LOG.E("FileNotFoundException" + e.toString());
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.flush();
                    fout.close();
                } catch (IOException e) {
                    LOG.E(e.toString());
                    e.printStackTrace();
                }
            }
        }
        LOG.E(avatarPath + "图片链接");
        // Uploads the file named by avatarPath, which then flows through UpImage and ChangeUserInfo
        // like a picked image.
        UpImage(avatarPath);
    }
}
