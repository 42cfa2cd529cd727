/*
 * Shows and edits the signed-in member's profile: nickname, gender, age, phone, QQ, WeChat,
 * company, position and avatar, all read from the user object held by app. Each field row opens
 * its own edit activity, and those activities change that shared user object; onResume re-reads it
 * through initViewinfo, so edits appear on return. An avatar change goes through a camera shot or
 * album pick, then a crop, then an upload, and request codes 1, 3 and 2 chain these steps through
 * onActivityResult and upheadpic. When started with type "enter", a next button checks the
 * required fields before moving on to EnterInfoActivity.
 */
package com.tj.activity.member;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ikit.util.RoundedAvatarDrawable;
import com.tj.R;
import com.tj.activity.EnterInfo.EnterInfoActivity;
import com.tj.activity.MainActivity;
import com.tj.api.BaseApi;
import com.tj.dialog.SelectPicPopupWindow;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.MemberObj;
import com.tj.obj.UPPicObj;
import com.tj.util.Argument;
import com.tj.util.DataUtil;
import com.tj.util.HttpUtil;
import com.tj.util.ImageUtil;
import com.tj.util.JsonUtil;
import com.tj.util.ServiceInterfaceUtil;
import com.tj.util.ThreadPoolUtils;
import com.tj.util.image.ImageGridActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

public class ProfileActivity extends IActivity implements View.OnClickListener {
    RelativeLayout rel_profile, rel_lbl_phone, rel_lbl_qq, rel_lbl_weixin;
    ImageView img_profile;
    LinearLayout layout_nickname, layout_years, layout_sex, txt_company, txt_position;
    private TextView txt_phone, txt_qq, txt_weixin;
    private TextView txt_company_view, txt_position_view;
    TextView txt_profilet, txt_userSex, txt_nickname, txt_age;
    Button btn_next;
    SelectPicPopupWindow menuWindow;

    /**
     * Field shared by the onClick cases: each case assigns it, and the common tail of onClick
     * launches it with the same flags.
     */
    Intent intent;
    /**
     * Set to 1 when opened with type "enter"; onClick passes it on to EnterInfoActivity as the
     * same extra.
     */
    int type = 0;

    /**
     * The layout and views must be bound before the type check, because that check touches
     * btn_next; the next button is shown only in the enter flow. super.initControls runs last,
     * after every view exists.
     */
    @Override
    protected void initControls() {
        setContentView(R.layout.main_profile);
        initView();

        if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("enter")) {
            type = 1;
            btn_next.setVisibility(View.VISIBLE);
        }
        super.initControls();
    }

    /**
     * Only delegates to the superclass; no view state is rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Finds the rows and text views of main_profile and registers this activity as their click
     * listener, so every tap goes through onClick's switch on the view id.
     */
    private void initView() {
        rel_profile = (RelativeLayout) findViewById(R.id.rel_profile);
        rel_lbl_phone = (RelativeLayout) findViewById(R.id.rel_lbl_phone);
        rel_lbl_qq = (RelativeLayout) findViewById(R.id.rel_lbl_qq);
        rel_lbl_weixin = (RelativeLayout) findViewById(R.id.rel_lbl_weixin);

        txt_phone = (TextView) findViewById(R.id.txt_phone);
        txt_qq = (TextView) findViewById(R.id.txt_qq);
        txt_weixin = (TextView) findViewById(R.id.txt_weixin);

        rel_profile.setOnClickListener(this);
        rel_lbl_phone.setOnClickListener(this);
        rel_lbl_qq.setOnClickListener(this);
        rel_lbl_weixin.setOnClickListener(this);
        txt_company = (LinearLayout) findViewById(R.id.txt_company);
        txt_position = (LinearLayout) findViewById(R.id.txt_position);
        txt_company_view = (TextView) findViewById(R.id.txt_company_view);
        txt_position_view = (TextView) findViewById(R.id.txt_position_view);
        btn_next = (Button) findViewById(R.id.btn_next);
        txt_profilet = (TextView) findViewById(R.id.txt_profilet);
        img_profile = (ImageView) findViewById(R.id.img_profile);
        layout_nickname = (LinearLayout) findViewById(R.id.layout_nickname);
        layout_years = (LinearLayout) findViewById(R.id.layout_years);
        layout_sex = (LinearLayout) findViewById(R.id.layout_sex);

        txt_nickname = (TextView) findViewById(R.id.txt_nickname);
        txt_age = (TextView) findViewById(R.id.txt_age);
        txt_userSex = (TextView) findViewById(R.id.txt_userSex);

        txt_profilet.setOnClickListener(this);
        img_profile.setOnClickListener(this);
        layout_nickname.setOnClickListener(this);
        layout_years.setOnClickListener(this);
        layout_sex.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        txt_company.setOnClickListener(this);
        txt_position.setOnClickListener(this);


    }

    /**
     * Fills the views from app's user object and does nothing when either the info object or its
     * user is null. A missing value shows the required hint instead of text.
     */
    private void initViewinfo() {
        if (app.getUserInfoObj() != null && app.getUserInfoObj().getUser() != null) {
            MemberObj user = app.getUserInfoObj().getUser();
            // 昵称
            if (user.getUsername() != null && !user.getUsername().equals("")) {
                txt_nickname.setText(user.getUsername());
            } else {
                try {
                    txt_nickname.setHint("必填");
                } catch (Exception e) {
                }

            }
            // 性别
            if (user.getGender() != null
                    && user.getGender().equals("girl")) {
                txt_userSex.setText("女");
            } else if (user.getGender() != null
                    && user.getGender().equals("boy")) {
                txt_userSex.setText("男");
            } else {
                txt_userSex.setHint("必填");
            }
            // 年龄
            if (user.getBirth() != null && !user.getBirth().equals("")) {
                // The age is derived from birth parsed as yyyy-MM-dd and is shown only when it
                // falls between 1 and 130; a computed 0 or 131 shows the hint instead.
                int age = DataUtil.getAgeByBirthday(user.getBirth(),
                        "yyyy-MM-dd");
                if (age > 0 && age <= 130)
                    txt_age.setText(age + "");
                else
                    txt_age.setHint("必填");
            } else {
                txt_age.setHint("必填");
            }
            // 联系方式
            if (user.getPhone() != null && !user.getPhone().trim().equals("")) {
                txt_phone.setText(user.getPhone() + "");
            }
            if (user.getQq() != null && !user.getQq().trim().equals("")) {
                txt_qq.setText(user.getQq() + "");
            }
            if (user.getWechat() != null
                    && !user.getWechat().trim().equals("")) {
                txt_weixin.setText(user.getWechat() + "");
            }
            // 头像
            if (user.getHeadpic() != null && !user.getHeadpic().equals("")) {
                loadhead(user.getHeadpic());
            }
            // 公司
            if (user.getCompanyName() != null
                    && !user.getCompanyName().equals("")) {
                txt_company_view.setText(user.getCompanyName());
            } else {
                txt_company_view.setText("");
            }
            if (user.getInposition() != null
                    && !user.getInposition().equals("")) {
                txt_position_view.setText(user.getInposition());
            } else {
                txt_position_view.setText("");
            }
        }

    }

    /**
     * Calls initViewinfo on every resume, so changes saved by the edit activities and by the
     * avatar upload show up when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        initViewinfo();
    }

    /**
     * Loads the avatar through ThreadPoolUtils: dobackground produces the bitmap, and OnFinished
     * puts it into img_profile as a rounded drawable, or the default toux drawable when the bitmap
     * is null.
     */
    void loadhead(final String url) {
        ThreadPoolUtils.execute(new IRunnable<Bitmap>() {
            @Override
            public void OnFinished(Bitmap arg) {
                if (arg != null) {

                    RoundedAvatarDrawable temp = new RoundedAvatarDrawable(arg);
                    img_profile.setImageDrawable(temp);

                } else {
                    img_profile.setImageResource(R.drawable.toux);
                }
            }

            // Looks first in the memory cache, then at a 120 by 100 thumbnail of the disk copy
            // named by the URL's MD5 under saveDirPath/head/, then downloads from the network. A
            // disk hit is added to memory. A download is cached in memory and saved to disk under
            // the same MD5 name, so the next load stops at an earlier step. Any exception yields
            // null.
            @Override
            public Bitmap dobackground() {
                Bitmap bitmap = app.getBitmapCache().getFromMemoryCache(url);
                if (bitmap == null) {
                    try {
                        bitmap = ImageUtil.getImageThumbnail(MainActivity.saveDirPath + "/head/" + HttpUtil.getMD5(url), 120, 100);
                    } catch (Exception e) {

                    }
                    if (bitmap != null) {
                        app.getBitmapCache().addToMemoryCache(url, bitmap);
                    } else {
                        try {
                            bitmap = new HttpUtil().downloadImage(url);
                            if (bitmap != null) {
                                app.getBitmapCache().addToMemoryCache(url, bitmap);

                                ImageUtil.saveBitmap(bitmap, HttpUtil.getMD5(url), MainActivity.saveDirPath + "/head/");

                                return bitmap;
                            }
                        } catch (Exception e) {

                        }
                        bitmap = null;
                    }
                }
                return bitmap;
            }
        });

    }

    /**
     * Hands the image to the crop helper for a 300 by 300 result with request code 2, which
     * onActivityResult handles.
     */
    private void startPhotoZoom(Uri uri) {
        ServiceInterfaceUtil.CropImage(this, uri, 300, 300,
                2);
    }

    /**
     * Set by openCamera with request code 1; read when that result returns, to start cropping.
     */
    private Uri photoUrl;

    /**
     * Runs the avatar steps only for RESULT_OK. Codes 1 (camera) and 3 (album) both lead to
     * cropping, and code 2 (crop) yields the bitmap that is shown and uploaded. Other codes and
     * cancelled results reach only the superclass call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    startPhotoZoom(photoUrl);
                    break;
                case 2:
                    if (data != null) {

                        // Some crop handlers return the bitmap in the data extra; others return
                        // only a URI, which is handled below.
                        Bitmap bmp = (Bitmap) data.getParcelableExtra("data");

                        Log.d("info", "data1111111111111");
                        // 有的会直接调用裁剪，有数据的,

                        if (bmp == null) {
                            // Decodes the returned URI and scales it to 300 by 300 to match the
                            // crop size. If scaling runs out of memory, bmp keeps what
                            // decodeStream returned. A null decode makes the scale call throw,
                            // leaving bmp null, so nothing is shown or uploaded.
                            Uri uri = data.getData();
                            if (uri != null) {
                                ContentResolver cr = getContentResolver();
                                try {
                                    InputStream in = cr.openInputStream(uri);
                                    bmp = BitmapFactory.decodeStream(in);
                                    in.close();
                                    bmp = Bitmap.createScaledBitmap(bmp, 300,
                                            300, true);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                } catch (OutOfMemoryError e) {

                                }
                            }
                        }
                        if (bmp != null) {
                            final RoundedAvatarDrawable temp = new RoundedAvatarDrawable(
                                    bmp);
                            // The Handler is created here on the main thread and sets the drawable
                            // after 50 ms. The upload starts at once and sets the image again if
                            // it succeeds.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    img_profile.setImageDrawable(temp);
                                }
                            }, 50);

                            upheadpic(bmp);// 图片上传
                        }
                    }

                    break;
                case 3:
                    Log.d("info", "data33333333");
                    if (data != null) {
                        try {
                            data.getData();

                            // The album picker returns a JSON array of paths in "filepath", and
                            // only the first path is used. That file is copied into the head
                            // directory under a name built from the current millisecond time. The
                            // copy's path is kept in temppath so that upheadpic can delete it
                            // after the upload.
                            String pathString = data
                                    .getStringExtra("filepath");

                            Type type = new TypeToken<List<String>>() {
                            }.getType();
                            List<String> pathList = JsonUtil.fromJson(
                                    pathString, type);

                            if (pathList != null && !pathList.isEmpty()) {
                                temppath = ImageUtil.copyFile(pathList.get(0),
                                        MainActivity.saveDirPath + "/head/"
                                                + System.currentTimeMillis()
                                                + ".jpg");
                                if (temppath != null) {

                                    startPhotoZoom(Uri.fromFile(new File(
                                            temppath)));

                                    Log.d("info", "data33333333" + pathList.get(0) + "\n" + temppath);
                                }

                            }

                        } catch (Exception e) {
                            // Any exception while parsing the paths or copying the file ends here,
                            // so cropping is not started.
                            Toast.makeText(getApplicationContext(), "读取文件失败！", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads bmp in the background and applies the result. A response counts as a success only
     * when its code is true and its purl is non-empty. Anything else, including the null returned
     * when the request or the parsing fails, shows a network-failure toast.
     */
    void upheadpic(final Bitmap bmp) {
        ThreadPoolUtils.execute(new IRunnable<UPPicObj>() {

            @Override
            public void OnFinished(UPPicObj arg) {
                if (arg != null) {

                    if (arg.getCode()
                            && arg.getPurl() != null
                            && !arg.getPurl().equals("")) {
                        // Stores the new URL on the shared user and passes the same object back to
                        // setUserInfoObj. The bitmap is cached under the new URL, so the loadhead
                        // run by the next onResume finds it in memory instead of downloading it.
                        app.getUserInfoObj().getUser()
                                .setHeadpic(arg.getPurl());
                        app.setUserInfoObj(app.getUserInfoObj());
                        app.getBitmapCache().addToMemoryCache(arg.getPurl(),
                                bmp);
                        try {
                            RoundedAvatarDrawable temp = new RoundedAvatarDrawable(
                                    bmp);
                            img_profile.setImageDrawable(temp);
                        } catch (Exception e) {
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "网络连接失败",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "网络连接失败",
                            Toast.LENGTH_SHORT).show();
                }
                // The temporary album copy is deleted whether or not the upload succeeded; errors
                // while deleting are ignored.
                if (temppath != null) {
                    try {
                        ServiceInterfaceUtil.DeleteFile(new File(temppath));
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public UPPicObj dobackground() {
                try {
                    app.getUserInfoObj();
                    HttpUtil hutil = new HttpUtil();
                    // Sends the bitmap as field userfile, named a.png, to BASE_URL, with ApiType
                    // HeadPic and the session sid as arguments.
                    String poststring = hutil
                            .uploadImage(
                                    bmp,
                                    "userfile",
                                    "a.png",
                                    BaseApi.BASE_URL,
                                    app.getApi()
                                            .ArgumentToMap(
                                                    new Argument("ApiType",
                                                            "HeadPic"),
                                                    new Argument("sid", app.getSid())));
                    if (poststring != null) {
                        return JsonUtil.fromJson(poststring,
                                UPPicObj.class);
                    }
                    return null;
                } catch (Exception e) {
                    return null;
                }
            }
        });
    }

    /**
     * Routes every registered tap. Most cases only choose an Intent target, and the tail after the
     * switch launches it with CLEAR_TOP, NEW_TASK and SINGLE_TOP. Paths that return early launch
     * nothing: failed validations and the avatar popup.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_next:
                intent = new Intent(this, EnterInfoActivity.class);
                if (type == 1) {
                    intent.putExtra("type", "enter");
                }
                // The checks stop at the first failure and show a toast. In order, they require an
                // avatar that is not the default placeholder URL, a nickname, a nickname that
                // differs from the phone tail, an age, a gender and at least one contact method.
                if (app.getUserInfoObj() != null
                        && app.getUserInfoObj().getUser() != null) {
                    if (app.getUserInfoObj().getUser().getHeadpic() == null
                            || app.getUserInfoObj()
                            .getUser()
                            .getHeadpic()
                            .equals("http://download.app.example/uploadimg/mb.jpg")) {
                        Toast.makeText(getApplicationContext(), "请设置头像",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // temp is the tel number from index 7 onward, so "12345678901" gives "8901". A
                // null or shorter tel throws, the exception is ignored and temp stays null, which
                // skips the check that the nickname differs from this tail.
                String temp = null;
                try {
                    temp = app.getUserInfoObj().getUser().getTel()
                            .substring(7);
                } catch (Exception e) {
                }

                if(txt_nickname.getText().toString()==null || txt_nickname.getText().toString().equals("")){
                	Toast.makeText(getApplicationContext(), "请输入名字",
                            Toast.LENGTH_SHORT).show();
                	 return;	
                }
                if(txt_nickname.getText().toString()!=null && temp!=null && txt_nickname.getText().toString().equals(temp)){
               	Toast.makeText(getApplicationContext(), "请修改名字",
                         Toast.LENGTH_SHORT).show();
               	 return;
               }
                
                // Nickname and age are read from the displayed text, which never holds the hint,
                // so an unset field reads as empty.
                if (txt_age.getText().toString() == null || txt_age.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入年龄",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Gender and the contact methods are read from the user object, not from the
                // views.
                if (app.getUserInfoObj() != null
                        && app.getUserInfoObj().getUser() != null
                        && (app.getUserInfoObj().getUser().getGender() == null || app.getUserInfoObj().getUser().getGender()
                        .equals(""))) {
                    Toast.makeText(getApplicationContext(), "请输入性别",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if ((app.getUserInfoObj().getUser().getQq() == null || app.getUserInfoObj().getUser().getQq()
                        .equals(""))
                        && (app.getUserInfoObj().getUser().getWechat() == null || app
                        .getUserInfoObj().getUser()
                        .getWechat().equals(""))
                        && (app.getUserInfoObj().getUser().getPhone() == null || app
                        .getUserInfoObj().getUser()
                        .getPhone().equals(""))) {
                    Toast.makeText(getApplicationContext(),
                            "联系方式必须输入一个", Toast.LENGTH_SHORT).show();
                    return;
                }

                hideSoftInput();
                break;
            // Each contact row opens the same editor and tells it which field to edit through the
            // type extra.
            case R.id.rel_lbl_phone:
                intent = new Intent(this, ProfileEditConwayActivity.class);
                intent.putExtra("type", "phone");
                break;
            case R.id.rel_lbl_qq:
                intent = new Intent(this, ProfileEditConwayActivity.class);
                intent.putExtra("type", "qq");
                break;
            case R.id.rel_lbl_weixin:
                intent = new Intent(this, ProfileEditConwayActivity.class);
                intent.putExtra("type", "wechat");
                break;
            case R.id.txt_company:
                intent = new Intent(this, ProfileEditCompanyActivity.class);
                break;
            // Both avatar views open the picture-source popup at the bottom of the screen; the
            // return skips the launch tail.
            case R.id.rel_profile:// 头像修改
            case R.id.img_profile:// 头像修改
                hideSoftInput();
                menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
                menuWindow.showAtLocation((View) findViewById(R.id.img_profile),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return;
            case R.id.layout_nickname:// 昵称修改
                intent = new Intent(this, ProfileEditNickActivity.class);
                break;
            case R.id.layout_years:// 年龄修改
                intent = new Intent(this, ProfileEditYearsActivity.class);
                break;
            case R.id.layout_sex:// 性别修改
                intent = new Intent(this, ProfileEditSexActivity.class);
                break;
            case R.id.txt_position:// 职位修改
                intent = new Intent(this, ProfileEditPositionActivity.class);
                break;
        }
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Path of the album image copied in onActivityResult for code 3; upheadpic deletes that file
     * after the upload attempt.
     */
    String temppath = null;
    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // Camera starts a capture with request code 1 and keeps the returned URI in photoUrl.
        // Album opens ImageGridActivity in single mode with request code 3. The popup is dismissed
        // after any item.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_qx:
                    menuWindow.dismiss();
                    break;
                case R.id.txt_take_picture:// 拍照
                    photoUrl = ServiceInterfaceUtil.openCamera(ProfileActivity.this,
                            1);
                    break;
                case R.id.txt_Album_selection:// 本地上传
                    Intent intent = new Intent(ProfileActivity.this, ImageGridActivity.class);
                    intent.putExtra("single", true);
                    startActivityForResult(intent, 3);
                    overridePendingTransition(R.anim.activity_translate_in,
                            R.anim.activity_translate_out);
                    break;
                default:
                    break;
            }
            menuWindow.dismiss();
        }

    };

}
