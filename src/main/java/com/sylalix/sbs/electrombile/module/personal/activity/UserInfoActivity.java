/*
 * Shows the signed-in user's profile and lets them edit it, saving each change to the server at
 * once. initViews fetches the profile through getUserInfo, which fills the labels, and 50 ms later
 * builds the birthday picker, region picker, sex overlay and avatar popup. Each choice writes a
 * label or the province, city and area fields and calls submitData, which shows a progress dialog
 * and runs modifyUserinfo on a new thread; a successful reply rewrites the shared StaticVariable
 * user map, stores the reply as the last login JSON and fetches the profile again. A new avatar
 * comes back through onActivityResult, is saved to tempFile and sent by uploadFile2, whose reply
 * sets header before the same save runs. Region lists are loaded once into StaticVariable.item1 to
 * item3 on a worker thread and handed to the picker through handler.
 */
package com.sylalix.sbs.electrombile.module.personal.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.sylalix.sbs.electrombile.Constant.StaticVariable;
import com.sylalix.sbs.electrombile.R;
import com.sylalix.sbs.electrombile.api.HttpUtil;
import com.sylalix.sbs.electrombile.base.BaseActivity;
import com.sylalix.sbs.electrombile.dao.PreferenceDAO;
import com.sylalix.sbs.electrombile.dao.RegionDAO;
import com.sylalix.sbs.electrombile.module.personal.bean.RegionInfo;
import com.sylalix.sbs.electrombile.utils.BitmapUtil;
import com.sylalix.sbs.electrombile.utils.InputUtil;
import com.sylalix.sbs.electrombile.utils.PickerViewAnimateUtil;
import com.sylalix.sbs.electrombile.utils.ProgressDialogUtil;
import com.sylalix.sbs.electrombile.utils.RetuirnCodeUtils;
import com.sylalix.sbs.electrombile.utils.SpUtil;
import com.sylalix.sbs.electrombile.utils.SystemUtil;
import com.sylalix.sbs.electrombile.utils.TimeUtil;
import com.sylalix.sbs.electrombile.utils.ToastUtil;
import com.sylalix.sbs.electrombile.utils.UpdateUserMessageDialog;
import com.sylalix.sbs.electrombile.utils.ValidationUtils;
import com.sylalix.sbs.electrombile.utils.json.JSONObject;
import com.sylalix.sbs.electrombile.view.CircleImageView;
import com.sylalix.sbs.electrombile.view.picker.OptionsPickerView;
import com.sylalix.sbs.electrombile.view.picker.TimePickerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that denials of request code 1 (camera and storage,
 * asked from the avatar row) and request code 2 (fine location, asked in initViews) can open the
 * app settings dialog.
 */
public class UserInfoActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    @BindView(R.id.ivBack)
    public ImageView ivBack;
    @BindView(R.id.tvTitle)
    public TextView tvTitle;
    /**
     * Server path of the last uploaded avatar, taken from the upload reply's "msg" and sent as
     * "header" by modifyUserinfo; it stays null until an upload succeeds during this activity.
     */
    String header;
    @BindView(R.id.ll_head)
    LinearLayout ll_head;
    @BindView(R.id.iv_head)
    CircleImageView iv_head;
    @BindView(R.id.tv_city)
    TextView tv_city;
    @BindView(R.id.et_nickname)
    TextView et_nickname;
    @BindView(R.id.ll_city)
    LinearLayout ll_city;
    /**
     * Disabled in initViews; its window token is also what every click handler uses to hide the
     * soft keyboard.
     */
    @BindView(R.id.et_phone)
    EditText et_phone;
    @BindView(R.id.et_email)
    TextView et_email;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_sex)
    TextView tv_sex;
    @BindView(R.id.ll_birthday)
    LinearLayout ll_birthday;
    @BindView(R.id.tv_we_chat)
    TextView tv_we_chat;
    @BindView(R.id.parent)
    View parent;
    /**
     * Raw strings read from the getuser reply; pro, ci and ar are copied into province, city and
     * area when present.
     */
    private String surname;
    private String sex;
    private String nickname;
    private String pro;
    private String ci;
    private String ar;
    private String phone;
    private String email;
    private String wx;
    /**
     * Region values that modifyUserinfo sends; they are set by getUserInfo, replaced by the region
     * picker and overwritten again from a successful save reply, independently of the tv_city
     * text.
     */
    private String province;
    private String city;
    private String area;
    private String username;
    private String head_image;
    /**
     * Snapshot of the shared user map taken in initViews; modifyUserinfo calls toString on its
     * "name" and "uid" entries, so both must be present before any save.
     */
    private HashMap<String, Object> user;
    /**
     * Avatar source popup built by initSelectHead; ll_popup is its inner panel, animated in when
     * shown and cleared on every dismissal path.
     */
    private PopupWindow pop;
    private LinearLayout ll_popup;
    /**
     * File under the external storage root where the decoded avatar is written before upload,
     * named after the uid, for example "zhiligou/42head.jpg" for uid 42.
     */
    private File tempFile;
    /**
     * Pieces of the sex overlay: rootView is attached to decorView when the sex row is tapped and
     * removed after outAnim ends; isDismissing stops a second dismissal from starting while the
     * exit animation runs.
     */
    private View popView;
    private ViewGroup rootView;
    private ViewGroup decorView;
    protected ViewGroup contentContainer;
    private boolean isDismissing;

    private Animation outAnim;

    /**
     * Set to true by handler once the region lists have been pushed into the picker.
     */
    boolean cityDataIsGet = false;
    /**
     * True from the moment the sex overlay is attached until its removal, so onKeyDown knows to
     * close it on back.
     */
    boolean isSexShow = false;

    /**
     * Pins the overlay's content container to the bottom edge at full width and natural height.
     */
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
            .WRAP_CONTENT, Gravity.BOTTOM);
    /**
     * Region text built by getUserInfo; it is a field, so when the reply has no province it keeps
     * its previous value, which is "" on the first fetch.
     */
    String address = "";
    /**
     * Sent as "gpsaddress" by modifyUserinfo.
     */
    String tx = "";
    TimePickerView pvTime;
    OptionsPickerView pvOptions;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    /**
     * Precondition for the click handlers: pop, rootView, decorView and the pickers are created
     * only inside the delayed runnable, and only when a user map exists.
     */
    @Override
    protected void initViews() {
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.myinfo));
        getUserInfo();
        user = StaticVariable.getUser();
        // Without a user map only a toast is shown; no permission request, pickers or tempFile are
        // set up.
        if (user == null) {
            Toast.makeText(this, getString(R.string.userinfo_error), Toast.LENGTH_LONG).show();
        } else {

            Log.i("耗时操作","2222222222");
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
            if (EasyPermissions.hasPermissions(this, perms)) {
                initMap();
            } else {
                // Request code 2 is the one onPermissionsDenied maps to the location settings
                // dialog.
                EasyPermissions.requestPermissions(this, getString(R.string.obtain_location_permissions), 2,
                        perms);
            }
            et_phone.setEnabled(false);
            // The setup runs from the message queue 50 ms later, after initViews has returned.
            ivBack.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initSelectTime();
                    initSelectCity();
                    initSelectSex();
                    initSelectHead();
                }
            }, 50);
            tempFile = new File(Environment.getExternalStorageDirectory(), "zhiligou/" + user.get("uid") + "head.jpg");
        }

    }

    /**
     * Fetches the profile for the current uid (an empty form when no user is stored) and writes it
     * into the labels, the region fields, SpUtil and the shared user map.
     */
    private void getUserInfo() {
        HashMap<String, String> hm = new HashMap<>();
        HashMap<String, Object> user = StaticVariable.getUser();
        if (user != null) {
            hm.put("uid", user.get("uid").toString());
        }
        HttpUtil.getUserInfo(hm, "getuser", new HttpUtil.HttpPostCallBack() {
            @Override
            public void callBackWhenSuccess(JSONObject jsonObject, String code, String msg) {
                jsonObject.optBoolean("status");
                Log.d("getuser", jsonObject.toString());
                sex = jsonObject.getString("sex");
                if (sex != null) {
                    String gender = sex.toString();
                    if (SystemUtil.isZh(getActivity())) {
                        // The match is exact and case-sensitive: only "female" or "女" give the
                        // female label, in Chinese or English by system language, and any other
                        // value, empty included, gives male.
                        if ("female".equals(gender) || "女".equals(gender)) {
                            gender = "女";
                        } else {
                            gender = "男";
                        }
                    } else {
                        if ("female".equals(gender) || "女".equals(gender)) {
                            gender = "Female";
                        } else {
                            gender = "Male";
                        }
                    }
                    tv_sex.setText(gender);
                }
                pro = jsonObject.getString("province");
                ci = jsonObject.getString("city");
                ar = jsonObject.getString("area");
                // The phone label shows the account's "username" value, not a separate phone
                // entry.
                phone = jsonObject.getString("username");
                email = jsonObject.getString("email");
                wx = jsonObject.getString("wx");
                if (pro != null) {
                    province = pro.toString();
                }
                if (ci != null) {
                    city = ci.toString();
                }
                if (ar != null) {
                    area = ar.toString();
                }
                if (wx != null) {
                    tv_we_chat.setText(wx.toString());
                }

                if (phone != null && !TextUtils.isEmpty(phone.toString())) {
                    et_phone.setText(phone.toString());
                }
                if (email != null && !TextUtils.isEmpty(email.toString())) {
                    et_email.setText(email.toString());
                }
                // Parts are joined with "-" and a part is used only when every earlier part is
                // non-empty; for example province "A", city "" and area "C" give just "A".
                if (!TextUtils.isEmpty(province)) {
                    address = province;
                    if (!TextUtils.isEmpty(city)) {
                        address = province + "-" + city;
                        if (!TextUtils.isEmpty(area)) {
                            address = province + "-" + city + "-" + area;
                        }
                    }
                }
                tv_city.setText(address);
                nickname = jsonObject.getString("nickname");
                if (nickname != null) {
                    et_nickname.setText(nickname.toString());
                    // Cached under "nickname" so other screens can read it without a request.
                    SpUtil.putString(getApplicationContext(), "nickname", nickname);
                }
                surname = jsonObject.getString("surname");
                String image = jsonObject.optString("header");
                Log.e("头像图片是",image);
                // A header without "http:" is treated as a server-relative path and prefixed with
                // the profile host; a full URL is used as it is.
                if (!image.contains("http:")) {
                    head_image = "http://gprs.vendor.example" + image;
                } else {
                    head_image = image;
                }


                // Cached under "head_image"; Glide crops to the circle view and shows the fallback
                // drawable when loading fails.
                SpUtil.putString(getApplicationContext(), "head_image", head_image);
                Glide.with(UserInfoActivity.this).load(head_image).apply(new RequestOptions().centerCrop()
                        .error(R.drawable.dog_logo)).into(iv_head);
                username = jsonObject.optString("username");
                // This user is the local map read at the start of the method, so the username
                // lands in the shared map's "phone" entry.
                user.put("phone", username);
            }

            // A failed fetch leaves every label and field as it was.
            @Override
            public void callBackWhenFail(String msg) {

            }
        });
    }

    @Override
    protected void loadData() {

    }

    /**
     * Called from initViews only when fine location permission is already granted.
     */
    public void initMap() {

    }


    /**
     * Builds the avatar popup once; both camera and gallery buttons send their result to
     * onActivityResult with PictureConfig.CHOOSE_REQUEST.
     */
    private void initSelectHead() {
        pop = new PopupWindow(this);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, together with setOutsideTouchable, a touch outside
        // the popup dismisses it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);

        pop.setOutsideTouchable(true);

        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setContentView(view);
        // This local parent is the popup's own backdrop and hides the activity field of the same
        // name; tapping it closes the popup.
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button btnCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button btnPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button btnCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();

                // Takes one photo, crops it to a 1:1 circle and leaves it uncompressed, so
                // onActivityResult ends up on the crop path.
                PictureSelector.create(UserInfoActivity.this)
                        .openCamera(PictureMimeType.ofImage())
                        .theme(R.style.picture_default_style)
                        .maxSelectNum(1)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                        .previewImage(true)// 是否可预览图片
                        .isCamera(false)// 是否显示拍照按钮
                        .enableCrop(true)// 是否裁剪
                        .compress(false)// 是否压缩
                        .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                        .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                        .hideBottomControls(false)// 是否显示uCrop工具栏
                        .isGif(false)// 是否显示gif图片
                        .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                        .circleDimmedLayer(true)// 是否圆形裁剪
                        .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                        .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                        .openClickSound(false)// 是否开启点击声音
                        .previewEggs(false)//预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                // Removes the entry animation that onClick started on ll_popup before showing the
                // popup.
                ll_popup.clearAnimation();
            }
        });
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                // 进入相册
                PictureSelector.create(UserInfoActivity.this)
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles
                        .maxSelectNum(1)// 最大图片选择数量 int
                        .minSelectNum(1)// 最小选择数量 int
                        .imageSpanCount(3)// 每行显示个数 int
                        .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                        .previewImage(true)// 是否可预览图片 true or false
                        .isCamera(false)// 是否显示拍照按钮 true or false
                        .isZoomAnim(true)// 图片列表点击 缩放效果
                        .enableCrop(true)// 是否裁剪 true or false
                        .compress(false)// 是否压缩 true or false
                        .synOrAsy(true)//同步true或异步false 压缩
                        .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                        .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                        .hideBottomControls(false)// 是否显示uCrop工具栏
                        .isGif(false)// 是否显示gif图片 true or false
                        .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                        .circleDimmedLayer(true)// 是否圆形裁剪 true or false
                        .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                        .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                        .openClickSound(false)// 是否开启点击声音 true or false
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
                ll_popup.clearAnimation();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    /**
     * Entry point for every edit: shows a non-cancelable progress dialog, schedules its dismissal
     * after 8000 ms so it goes away even if no callback arrives, then starts the save with toasts
     * enabled.
     */
    private void submitData() {
        ProgressDialogUtil.showProgressDialog(getActivity()).setCancelable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtil.dismissDialog(getActivity());
            }
        }, 8000);
        checkIsUpload(true);
    }

    /**
     * Runs modifyUserinfo on a new thread; isTis is passed through unchanged and only decides
     * whether success and failure toasts are shown.
     */
    public void checkIsUpload(final boolean isTis) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                modifyUserinfo(isTis);
            }
        }).start();
    }

    /**
     * Builds the full profile form from the current labels and region fields, so each save resends
     * every value, not only the changed one.
     */
    public void modifyUserinfo(boolean isTis) {

        Log.i("xxxxxonActivityResult","1212121212");
        String phone = et_phone.getText().toString().trim();
        String email = et_email.getText().toString().trim();

        HashMap<String, String> hm = new HashMap<>();
        hm.put("username", user.get("name").toString());
        String nickname = et_nickname.getText().toString();
        hm.put("nickname", nickname);
        // The displayed label is sent as sex, lower-cased so that "Female" reads back as female.
        hm.put("sex", tv_sex.getText().toString().toLowerCase());
        String timeStr = tv_time.getText().toString();
        // The birthday is sent exactly as displayed, "yyyy-MM-dd" after a pick or whatever
        // initSelectTime placed there from the stored value.
        hm.put("birthday", timeStr);
        hm.put("province", province);
        hm.put("city", city);
        hm.put("area", area);
        String uid = user.get("uid").toString();
        hm.put("uid", uid.toString());
        hm.put("header", header);
        hm.put("wx", tv_we_chat.getText().toString());
        hm.put("phone", phone);
        hm.put("email", email);
        hm.put("gpsaddress", tx);
        //获取我们的token
        PreferenceDAO.getDAO(getActivity());
        String speedToken = PreferenceDAO.mPreference.get("speed_token" + uid, "");

        HttpUtil.setting(speedToken, hm, new HttpUtil.HttpPostCallBack() {
            @Override
            public void callBackWhenSuccess(JSONObject jsonObject, String code, String msg) {
                ProgressDialogUtil.dismissDialog(UserInfoActivity.this);
                // A reply without "status" counts as false and goes to the error branch, which
                // shows the code and message through RetuirnCodeUtils.
                boolean status = jsonObject.optBoolean("status", false);
                if (status) {
                    Log.e("修改后返回时数据is", jsonObject.toString());
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    // The server's region values replace the ones just sent, so the next save
                    // resends what the server stored.
                    province = dataJson.optString("province");
                    city = dataJson.optString("city");
                    area = dataJson.optString("area");
                    // Reads the shared map again (this local hides the user field) and copies each
                    // returned value into it before storing it back.
                    HashMap<String, Object> user = StaticVariable.getUser();
                    user.put("name", dataJson.optString("username"));
                    user.put("nickname", dataJson.optString("nickname"));
                    String image = dataJson.optString("header");
                    // As in getUserInfo, a path without "http:" is prefixed with a host before
                    // being stored under "header".
                    if (!image.contains("http:")) {
                        head_image = "http://new.vendor.example" + image;
                    } else {
                        head_image = image;
                    }
                    user.put("header", head_image);
                    user.put("sex", dataJson.optString("sex"));
                    user.put("birthday", dataJson.optString("birthday"));
                    user.put("province", province);
                    user.put("city", city);
                    user.put("area", area);
                    user.put("uid", dataJson.optString("uid"));
                    user.put("phone", dataJson.optString("phone"));
                    user.put("email", dataJson.optString("email"));
                    user.put("surname", dataJson.optString("surname"));
                    user.put("wx", dataJson.optString("wx"));
                    StaticVariable.setUser(user);
                    // Refetches the profile so the labels redraw from what the server now holds.
                    getUserInfo();
                    PreferenceDAO dao = PreferenceDAO.getDAO(getActivity());
                    dao.setLastLoginJson(jsonObject.toString());
                    // Every call in this class passes true, so a successful save always shows the
                    // success toast.
                    if (isTis) {
                        ToastUtil.tstL(getActivity(), getString(R.string.submit_success));
                    }
                    // Marks the activity's result as OK so the screen that opened it can tell the
                    // profile changed.
                    setResult(RESULT_OK);

                } else {
                    RetuirnCodeUtils.show(UserInfoActivity.this, code, msg);
                    ProgressDialogUtil.dismissDialog(getActivity());
                }

            }


            @Override
            public void callBackWhenFail(String msg) {
                if (isTis) {
                    ToastUtil.tstL(getActivity(), msg);
                }
                ProgressDialogUtil.dismissDialog(getActivity());
            }
        });

    }


    /**
     * Both animation helpers load the bottom-gravity slide resource from PickerViewAnimateUtil,
     * true for entering and false for leaving.
     */
    public Animation getInAnimation() {
        int res = PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true);
        return AnimationUtils.loadAnimation(this, res);
    }

    public Animation getOutAnimation() {
        int res = PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false);
        return AnimationUtils.loadAnimation(this, res);
    }

    /**
     * Builds the sex overlay without attaching it; onClick attaches rootView for the sex row and
     * dismiss removes it again.
     */
    private void initSelectSex() {
        // decorView is still null on the first call, so no layout params come from a parent and
        // full-screen params are set explicitly on the next line.
        rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_basepickerview, decorView, false);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT));

        contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
        contentContainer.setLayoutParams(params);
        popView = getLayoutInflater().inflate(R.layout.bottom_pop, null);
        View tv_male = popView.findViewById(R.id.tv_male);
        View tv_female = popView.findViewById(R.id.tv_female);

        tv_male.setOnClickListener(sexOnClick);
        tv_female.setOnClickListener(sexOnClick);
        contentContainer.addView(popView);

        // A press anywhere on the outer container dismisses the overlay.
        View view = rootView.findViewById(R.id.outmost_container);
        view.setOnTouchListener(onCancelableTouchListener);

        // The content frame of the window; the overlay is added to it so it covers the whole
        // screen.
        decorView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false);
        // Created once and reused by every dismiss, which replaces its listener each time.
        outAnim = getOutAnimation();
    }

    /**
     * Sets up the year-month-day birthday picker; a chosen date is written to tv_time and saved at
     * once, and the initial label comes from the shared user map.
     */
    private void initSelectTime() {

        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setTurnBack(true);
        pvTime.setTurnMin(false);
        pvTime.setTIME_TYPE(TimePickerView.TILL_TODAY);
        pvTime.setTime(null);
        pvTime.setCyclic(true);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {//选中事件回调
                Date nowDate = new Date();
                // Date.compareTo returns 1 only when the picked date is later than now, so
                // choosing tomorrow stores today's date instead.
                int compare = date.compareTo(nowDate);
                Calendar selectCal = Calendar.getInstance();
                selectCal.setTime(date);
                // 不允许选择今天之后的日期
                if (compare == 1) {
                    date = nowDate;
                }
                tv_time.setText(getTime(date));
                submitData();
            }
        });

        // The keyboard is hidden first so it does not cover the picker.
        ll_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
                pvTime.show();
            }
        });

        HashMap<String, Object> user = StaticVariable.getUser();
        if (user != null) {
            Object bir = user.get("birthday");
            if (bir != null) {
                String time = bir.toString();
                if (!TextUtils.isEmpty(time)) {
                    // Epoch seconds are formatted; a saved "yyyy-MM-dd" is shown as it is.
                    String date = TimeUtil.time2str(time);
                    tv_time.setText(TextUtils.isEmpty(date) ? time : date);
                }
            }
        }

    }

    /**
     * Creates the three-level region picker; selection is blocked until the background load below
     * has filled StaticVariable.item1 to item3.
     */
    private void initSelectCity() {
        pvOptions = new OptionsPickerView<>(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The lists are loaded once per process and kept static: item1 holds provinces,
                // item2 holds the cities of each province in the same order, and item3 the area
                // lists of each of those cities, so item3[0][1] holds the areas of the second city
                // of the first province.
                if (StaticVariable.item1 == null || StaticVariable.item2 == null || StaticVariable.item3 == null) {
                    StaticVariable.item1 = (ArrayList<RegionInfo>) RegionDAO.getProvencesOrCity(1);
                    for (RegionInfo regionInfo : StaticVariable.item1) {
                        StaticVariable.item2.add((ArrayList<RegionInfo>) RegionDAO.getProvencesOrCityOnParent(regionInfo
                                .getId()));


                    }

                    for (ArrayList<RegionInfo> arrayList : StaticVariable.item2) {
                        ArrayList<ArrayList<RegionInfo>> cityAreas = new ArrayList<ArrayList<RegionInfo>>();
                        for (RegionInfo regionInfo : arrayList) {
                            cityAreas.add((ArrayList<RegionInfo>) RegionDAO.getProvencesOrCityOnParent
                                    (regionInfo.getId()));
                        }
                        StaticVariable.item3.add(cityAreas);
                    }
                    // Both branches post the same message; the handler ignores the message code
                    // and always configures the picker.
                    handler.sendEmptyMessage(291);
                } else {
                    handler.sendEmptyMessage(291);
                }
            }
        }).start();
        pvOptions.setTitle(getString(R.string.select_city));

        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                try {
                    // Each level is bounds-checked and falls back to "" when the index is out of
                    // range, so a province without cities still yields a province value.
                    province = "";
                    if (options1 < StaticVariable.item1.size()) {
                        province = StaticVariable.item1.get(options1).getPickerViewText();
                    }

                    city = "";
                    if (options1 < StaticVariable.item2.size()) {
                        ArrayList<RegionInfo> regionInfos = StaticVariable.item2.get(options1);
                        if (option2 < regionInfos.size()) {
                            city = regionInfos.get(option2).getPickerViewText();
                        }
                    }

                    area = "";
                    if (options1 < StaticVariable.item3.size()) {
                        ArrayList<ArrayList<RegionInfo>> arrayLists = StaticVariable.item3.get(options1);
                        if (option2 < arrayLists.size()) {
                            ArrayList<RegionInfo> regionInfos = arrayLists.get(option2);
                            if (options3 < regionInfos.size()) {
                                area = regionInfos.get(options3).getPickerViewText();
                            }
                        }
                    }
                    // This local tx hides the field of the same name and is built like address:
                    // province 'A', city 'B' and an empty area give 'A-B'.
                    String tx = "";
                    if (!TextUtils.isEmpty(province)) {
                        tx = province;
                        if (!TextUtils.isEmpty(city)) {
                            tx = province + "-" + city;
                            if (!TextUtils.isEmpty(area)) {
                                tx = province + "-" + city + "-" + area;
                            }
                        }
                    }
                    tv_city.setText(tx);
                    submitData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ll_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);

                // A tap before the background load finishes only shows a loading toast.
                if (StaticVariable.item1 == null || StaticVariable.item2 == null || StaticVariable.item3 == null) {
                    ToastUtil.tstL(getActivity(), getString(R.string.reading_cityinfo));
                    return;
                }
                // The message is queued, so the picker is reset to its default selection after
                // show returns, on the next pass of the main loop.
                handler.sendEmptyMessage(291);
                pvOptions.show();
            }
        });
    }

    /**
     * Created on the main thread with the activity, so handleMessage runs there; it links the
     * three lists, turns off wrapping and preselects the third province with its first city and
     * first area.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pvOptions.setPicker(StaticVariable.item1, StaticVariable.item2, StaticVariable.item3, true);
            pvOptions.setCyclic(false, false, false);
            pvOptions.setSelectOptions(2, 0, 0);
            pvOptions.setCancelable(true);
            cityDataIsGet = true;
        }
    };

    /**
     * Closes the overlay, shows the chosen label from string resources and saves; a tap on any
     * other view still triggers the save.
     */
    View.OnClickListener sexOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (v.getId() == R.id.tv_male) {
                tv_sex.setText(getString(R.string.male));
            } else if (v.getId() == R.id.tv_female) {
                tv_sex.setText(getString(R.string.female));
            }
            submitData();
        }
    };
    /**
     * Formats with the default time zone, for example 5 March 2001 becomes "2001-03-05", the form
     * the birthday is sent in.
     */
    public String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }


    /**
     * Dismisses on the press itself and returns false, so the touch is not consumed.
     */
    private final View.OnTouchListener onCancelableTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dismiss();
            }
            return false;
        }
    };

    /**
     * Plays the exit animation and removes the overlay only once it ends; the removal is posted to
     * decorView so it runs after the animation callback returns.
     */
    public void dismiss() {
        if (isDismissing) {
            return;
        }
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        decorView.removeView(rootView);
                        // Both flags are cleared only here, so until removal a new dismiss is
                        // ignored and back still counts the overlay as open.
                        isDismissing = false;
                        isSexShow = false;
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentContainer.startAnimation(outAnim);
        isDismissing = true;
    }


    /**
     * When an EditText gains focus, InputUtil.inputLast is called on it 200 ms later; the cast
     * means it must be set only on EditText views.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(final View v, boolean hasFocus) {
            if (hasFocus) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputUtil.inputLast((EditText) v);
                    }
                }, 200);
            }

        }
    };

    /**
     * Back closes whatever is open in a fixed order (birthday picker, then region picker, then sex
     * overlay) and leaves the screen only when none of them is showing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {

            if (pvTime != null && pvTime.isShowing()) {
                pvTime.dismiss();
                return true;
            }
            if (pvOptions != null && pvOptions.isShowing()) {
                pvOptions.dismiss();
                return true;
            }
            if (isSexShow) {
                dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Handles only a successful CHOOSE_REQUEST: the first selected image is decoded, saved to
     * tempFile, shown at once and uploaded on a new thread.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    final List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    final LocalMedia media = selectList.get(0);
                    String path = "";
                    // A cropped image that was not compressed uses the crop path, any compressed
                    // image uses the compress path, and an untouched one its original path; with
                    // the settings here, compression off and crop on, the crop path wins.
                    if (media.isCut() && !media.isCompressed()) {
                        // 裁剪过
                        path = media.getCutPath();
                    } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                        // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                        path = media.getCompressPath();
                    } else {
                        // 原图
                        path = media.getPath();
                    }
                    final Bitmap bitmap;
                    try {
                        Log.i("xxxxxonActivityResult","999999999999");
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.fromFile(new File
                                (path))));

                        BitmapUtil.saveBitmapFile(bitmap, tempFile);
                        iv_head.setImageBitmap(bitmap);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                uploadFile2(bitmap, tempFile);
                            }
                        }).start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Uploads the saved avatar named "<uid>head.jpg", or an empty name when no user is stored,
     * then saves the profile with the returned path.
     */
    private void uploadFile2(final Bitmap bitmap, File uploadFile) {

        ArrayList<File> files = new ArrayList<>();
        files.add(uploadFile);
        String fileName = "";
        final HashMap<String, Object> user = StaticVariable.getUser();
        if (user != null) {
            fileName = user.get("uid") + "head.jpg";
        }
        HttpUtil.uploadImage(new HashMap<String, String>(), fileName, uploadFile, new HttpUtil.HttpPostCallBack() {
            @Override
            public void callBackWhenSuccess(JSONObject jsonObject, String code, String msg) {
                Log.i("mBitmap","jsonObject=  "+jsonObject);
                header = jsonObject.optString("msg");
                Log.i("mBitmap","header=  "+header);
                Log.i("mBitmap","jsonObject=  "+jsonObject);
                Object uid = "";
                if (user != null) {
                    user.put("header", header);
                    uid = user.get("uid");
                }
                // With no "/" in header, lastIndexOf gives -1 and the whole header is kept; for
                // uid "7" and header "/up/abc.jpg" the local copy is named "7abc.jpg".
                int lastIndex = header.lastIndexOf("/");
                String filename = uid.toString() + header.substring(lastIndex + 1);
                Log.i("mBitmap","filename=  "+filename);

                BitmapUtil.saveBitmapFile(bitmap, filename);
                Log.i("mBitmap","bm=  "+bitmap);

                // Sends the new header with the rest of the profile so the server records the
                // avatar.
                modifyUserinfo(true);
            }

            @Override
            public void callBackWhenFail(String msg) {
                ToastUtil.show( UserInfoActivity.this, msg);
            }
        });
    }

    /**
     * Hides the keyboard first, then opens the editor for the tapped row; each editor saves
     * through submitData once its input passes the checks.
     */
    @OnClick({R.id.ll_head, R.id.ll_sex, R.id.ll_nickname, R.id.ll_we_chat, R.id.ll_email, R.id.ivBack})
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
        switch (view.getId()) {
            case R.id.ll_sex:
                decorView.addView(rootView);
                contentContainer.startAnimation(getInAnimation());
                isSexShow = true;
                break;
            case R.id.ll_head:
                // The avatar popup opens only when all three permissions are held; otherwise
                // request code 1 is used, which onPermissionsDenied maps to the camera and storage
                // settings dialog.
                String[] perms = {Manifest.permission.CAMERA, Manifest.permission.CHANGE_WIFI_STATE, Manifest
                        .permission.WRITE_EXTERNAL_STORAGE};
                if (EasyPermissions.hasPermissions(this, perms)) {
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim
                            .activity_translate_in));
                    pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                } else {
                    EasyPermissions.requestPermissions(this, getString(R.string.camera_permission), 1,
                            perms);

                }

                break;
            case R.id.ll_nickname:
                UpdateUserMessageDialog updateUserMessageDialog = new UpdateUserMessageDialog(this, "", "",
                        getString(R.string.please_enter_a_nickname), new UpdateUserMessageDialog.OnClickListener() {
                    @Override
                    public void onClickListener(String rditTextMessage) {
                        // A nickname that is null, empty or only spaces is rejected with a toast
                        // and nothing is saved.
                        if (rditTextMessage == null || rditTextMessage.trim().length() <= 0) {
                            ToastUtil.tstL(UserInfoActivity.this, getString(R.string.nickname_not_null));
                            return;
                        }
                        et_nickname.setText(rditTextMessage);
                        submitData();
                    }
                });
                break;
            case R.id.ll_email:
                UpdateUserMessageDialog emailDialog = new UpdateUserMessageDialog(this, "", "",
                        getString(R.string.please_enter_email), new UpdateUserMessageDialog
                        .OnClickListener() {
                    @Override
                    public void onClickListener(String rditTextMessage) {
                        // An empty email is rejected first, then one that ValidationUtils.isEmail
                        // refuses; only a passing value is shown and saved.
                        if (TextUtils.isEmpty(rditTextMessage)) {
                            ToastUtil.tstL(UserInfoActivity.this, getString(R.string
                                    .mailbox_cannot_empty));
                            return;
                        } else if (!ValidationUtils.isEmail(rditTextMessage)) {
                            ToastUtil.tstL(UserInfoActivity.this, getString(R
                                    .string.incorrect_email_format));
                            return;
                        } else {
                            et_email.setText(rditTextMessage);
                            submitData();
                        }

                    }
                });
                break;
            case R.id.ll_we_chat:
                UpdateUserMessageDialog weChatDialog = new UpdateUserMessageDialog(this, "", "",
                        getString(R.string.wechat_pay), new UpdateUserMessageDialog.OnClickListener() {
                    @Override
                    public void onClickListener(String rditTextMessage) {
                        // The WeChat value follows the same rule as the nickname: blank or spaces
                        // only is rejected.
                        if (rditTextMessage == null || rditTextMessage.trim().length() <= 0) {
                            ToastUtil.tstL(UserInfoActivity.this, getString(R.string.we_chat_no_null));
                            return;
                        }
                        tv_we_chat.setText(rditTextMessage);
                        submitData();
                    }
                });
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }

    /**
     * Forwards the result to EasyPermissions so that the granted and denied callbacks below are
     * called.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * A grant opens nothing by itself; the user has to tap the avatar row again.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * Only a permanent denial leads anywhere: it opens the settings dialog titled for request code
     * 1 or 2; an ordinary denial does nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        switch (requestCode) {
            case 1:
                if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                    new AppSettingsDialog.Builder(this).setTitle(getString(R.string.photo_and_sd_permissions))
                            .setRationale(getString(R.string.photo_and_sd_permissions_message)).build().show();
                }
                break;
            case 2:
                if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                    new AppSettingsDialog.Builder(this).setTitle(getString(R.string.obtain_location_permissions))
                            .setRationale(getString(R.string.location_permissions)).build().show();
                }
                break;
        }
    }
}
