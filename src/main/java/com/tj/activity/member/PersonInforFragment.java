/*
 * Shows the signed-in member's profile page and lets the member flip four yes/no switches.
 * onCreateView binds the views, wires the switches and navigation taps, then fills the page from
 * the user object cached on app. Each onResume redraws from that cache, then requests UserInfo
 * from the server; a good answer replaces the cache and redraws again. Each switch sends one
 * SetUser field and, on success, writes the same value into the cached user. A user whose stage is
 * "discoverable" sees the switches and detail rows; any other user sees only the enter button.
 */
package com.tj.activity.member;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ikit.util.RoundedAvatarDrawable;
import com.tj.R;
import com.tj.activity.Case.WorkCaseActivity;
import com.tj.activity.EnterInfo.EnterInfoActivity;
import com.tj.activity.MainActivity;
import com.tj.activity.Setting.SetingActivity;
import com.tj.activity.history.DetailnfoActivity;
import com.tj.activity.work.ExampleListAdapter;
import com.tj.framework.IFragment;
import com.tj.framework.IRunnable;
import com.tj.obj.CareerObj;
import com.tj.obj.MemberObj;
import com.tj.obj.UserInfoObj;
import com.tj.util.Argument;
import com.tj.util.DataUtil;
import com.tj.util.HttpUtil;
import com.tj.util.ImageUtil;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;
import com.tj.util.careerDataUtil;

public class PersonInforFragment extends IFragment implements View.OnClickListener {

    /**
     * Inflated layout, kept so initView can look up every child view; it is null until
     * onCreateView runs.
     */
    View rootView;
    private TextView txt_name,txt_sex,txt_company,txt_addr,txt_career,txt_experience,txt_read,txt_seting;
    private ImageView img1,img2,image_experience,image_addr;
    TextView txt_reliable,txt_start1, txt_start2, txt_start3, txt_start4, txt_start5;
    ImageView img_tou;
    /**
     * Single shared instance that getInstance creates on first call and returns on every later
     * call.
     */
    public static PersonInforFragment personInforFragment;
    /**
     * These containers are shown or hidden as a group by showView, depending on the user's stage.
     */
    LinearLayout lin_txt_have_job,btn_enter,lin_have_apprentice,lin_have_business,lina;
    /**
     * Each toggle mirrors one server field: tg_phone is phonestate, txt_have_job is StatesQ,
     * txt_have_apprentice is StatesS and txt_have_business is StatesK, each stored as "yes" or
     * "no".
     */
    ToggleButton tg_phone, txt_have_job, txt_have_apprentice, txt_have_business;
    RelativeLayout rel_lbl_position,lin_enter_info,lin_work_case;
    private Button btn_entergo;
    LinearLayout lin_tg_phone;

    /**
     * Lazily creates the shared instance. There is no locking, so two threads calling this at once
     * could each create a fragment.
     */
    public static PersonInforFragment getInstance() {
        if (personInforFragment == null)
            personInforFragment = new PersonInforFragment();
        return personInforFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to container, as the fragment framework adds the returned
        // view itself. initView must run after this line because every lookup goes through
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_personinfor, container, false);

        initView();
        return rootView;
    }

    /**
     * Fetches the current user for the given sid and, if the answer is usable, stores it on app
     * and redraws the page.
     */
    void loadUserData(final String sid) {
        ThreadPoolUtils.execute(new IRunnable<UserInfoObj>() {

            @Override
            public UserInfoObj dobackground() {

                // Sends ApiType=UserInfo with the sid; the raw text reply is parsed below.
                String result = app.getApi().call(new Argument("ApiType", "UserInfo"), new Argument("sid", sid));

                UserInfoObj obj = null;
                try {
                    // A reply that fails to parse leaves obj null, so OnFinished ignores it and
                    // the page keeps showing the cached data.
                    obj = JsonUtil.fromJson(result, UserInfoObj.class);
                } catch (Exception ex) {

                }
                return obj;
            }

            @Override
            public void OnFinished(UserInfoObj obj) {

                // Three conditions must all hold before the cache is replaced: a parsed object, a
                // true code and the state "online". Any other reply changes nothing on screen.
                if (obj != null && obj.getCode() && obj.getState().equals("online")) {

                    app.setUserInfoObj(obj);

                    initViewinfo();
                }
            }
        });

    }

    /**
     * Looks up every view, attaches the click handlers, and then draws the cached user once so the
     * page is filled before any network reply arrives.
     */
    private void initView() {
        txt_start1 = (TextView) rootView.findViewById(R.id.txt_start1);
        txt_start2 = (TextView) rootView.findViewById(R.id.txt_start2);
        txt_start3 = (TextView) rootView.findViewById(R.id.txt_start3);
        txt_start4 = (TextView) rootView.findViewById(R.id.txt_start4);
        txt_start5 = (TextView) rootView.findViewById(R.id.txt_start5);
        txt_reliable = (TextView) rootView.findViewById(R.id.txt_reliable);
        btn_entergo = (Button) rootView.findViewById(R.id.btn_entergo);

        img1 = (ImageView) rootView.findViewById(R.id.img1);
        img2 = (ImageView) rootView.findViewById(R.id.img2);
        lina = (LinearLayout) rootView.findViewById(R.id.lina);


        txt_read = (TextView) rootView.findViewById(R.id.txt_read);
        txt_seting = (TextView) rootView.findViewById(R.id.txt_seting);

        img_tou = (ImageView) rootView.findViewById(R.id.img_tou);
        rel_lbl_position = (RelativeLayout) rootView.findViewById(R.id.rel_lbl_position);
        lin_enter_info = (RelativeLayout) rootView.findViewById(R.id.lin_enter_info);
        lin_work_case = (RelativeLayout) rootView.findViewById(R.id.lin_work_case);
        lin_tg_phone = (LinearLayout) rootView.findViewById(R.id.lin_tg_phone);
        lin_txt_have_job = (LinearLayout) rootView.findViewById(R.id.lin_txt_have_job);
        lin_have_apprentice = (LinearLayout) rootView.findViewById(R.id.lin_have_apprentice);
        lin_have_business = (LinearLayout) rootView.findViewById(R.id.lin_have_business);
        btn_enter = (LinearLayout) rootView.findViewById(R.id.btn_enter);

        tg_phone = (ToggleButton) rootView.findViewById(R.id.tg_phone);
        txt_have_job = (ToggleButton) rootView.findViewById(R.id.txt_have_job);
        txt_have_apprentice = (ToggleButton) rootView.findViewById(R.id.txt_have_apprentice);
        txt_have_business = (ToggleButton) rootView.findViewById(R.id.txt_have_business);

        txt_career = (TextView) rootView.findViewById(R.id.txt_career);
        txt_company = (TextView) rootView.findViewById(R.id.txt_company);
        txt_addr = (TextView) rootView.findViewById(R.id.txt_addr);
        txt_sex = (TextView) rootView.findViewById(R.id.txt_sex);
        txt_name = (TextView) rootView.findViewById(R.id.txt_name);
        txt_experience = (TextView) rootView.findViewById(R.id.txt_experience);
        image_experience = (ImageView) rootView.findViewById(R.id.image_experience);
        image_addr = (ImageView) rootView.findViewById(R.id.image_addr);

        // These seven views go through this fragment's own onClick, which picks an activity to
        // open from the view id.
        txt_read.setOnClickListener(this);
        rel_lbl_position.setOnClickListener(this);
        lin_enter_info.setOnClickListener(this);
        lin_work_case.setOnClickListener(this);
        btn_enter.setOnClickListener(this);
        txt_seting.setOnClickListener(this);
        btn_entergo.setOnClickListener(this);

        // The four switch handlers below share one pattern and differ only in the SetUser field
        // name and the matching setter on the cached user.
        txt_have_business.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A ToggleButton flips its checked state before it calls its click listener, so
                // isChecked here is the new state the member just chose.
                final String tempString = (txt_have_business.isChecked()) ? "yes" : "no";

                ThreadPoolUtils.execute(new IRunnable<Response>() {

                    @Override
                    public Response dobackground() {
                        // Sends only StatesK and the sid, so other profile fields are not part of
                        // this request.
                        String result = app.getApi().call(new Argument("ApiType", "SetUser"), new Argument("StatesK", tempString),
                                new Argument("sid", app.getSid()));
                        Response obj = null;
                        try {
                            obj = JsonUtil.fromJson(result, Response.class);
                        } catch (Exception ex) {

                        }
                        return obj;
                    }

                    @Override
                    public void OnFinished(Response obj) {

                        // On success the new value goes into the cached user, and setUserInfoObj
                        // is called again with that same object so app holds the updated copy.
                        // When the reply is missing or its code is false, a short toast appears
                        // and the toggle keeps the state the member chose.
                        if (obj != null && obj.getCode()) {
                            try {
                                // The try block absorbs the case where the cached user or its user
                                // object is null, such as after the cache was cleared while the
                                // call was running.
                                app.getUserInfoObj().getUser().setStatesK(tempString);
                                app.setUserInfoObj(app.getUserInfoObj());
                            } catch (Exception ex) {

                            }
                        } else {

                            Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });

        tg_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same flow as the business switch, but it sends and stores phonestate.
                final String tempString = (tg_phone.isChecked()) ? "yes" : "no";

                ThreadPoolUtils.execute(new IRunnable<Response>() {

                    @Override
                    public Response dobackground() {
                        String result = app.getApi().call(new Argument("ApiType", "SetUser"), new Argument("phonestate", tempString),
                                new Argument("sid", app.getSid()));
                        Response obj = null;
                        try {
                            obj = JsonUtil.fromJson(result, Response.class);
                        } catch (Exception ex) {

                        }
                        return obj;
                    }

                    @Override
                    public void OnFinished(Response obj) {

                        if (obj != null && obj.getCode()) {
                            try {
                                app.getUserInfoObj().getUser().setPhonestate(tempString);
                                app.setUserInfoObj(app.getUserInfoObj());
                            } catch (Exception ex) {

                            }
                        } else {

                            Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });

        txt_have_job.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same flow, sending and storing StatesQ.
                final String tempString = (txt_have_job.isChecked()) ? "yes" : "no";

                ThreadPoolUtils.execute(new IRunnable<Response>() {

                    @Override
                    public Response dobackground() {
                        String result = app.getApi().call(new Argument("ApiType", "SetUser"), new Argument("StatesQ", tempString),
                                new Argument("sid", app.getSid()));
                        Response obj = null;
                        try {
                            obj = JsonUtil.fromJson(result, Response.class);
                        } catch (Exception ex) {

                        }
                        return obj;
                    }

                    @Override
                    public void OnFinished(Response obj) {

                        if (obj != null && obj.getCode()) {
                            try {
                                app.getUserInfoObj().getUser().setStatesQ(tempString);
                                app.setUserInfoObj(app.getUserInfoObj());
                            } catch (Exception ex) {

                            }
                        } else {

                            Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });

        txt_have_apprentice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same flow, sending and storing StatesS.
                final String tempString = (txt_have_apprentice.isChecked()) ? "yes" : "no";

                ThreadPoolUtils.execute(new IRunnable<Response>() {

                    @Override
                    public Response dobackground() {
                        String result = app.getApi().call(new Argument("ApiType", "SetUser"), new Argument("StatesS", tempString),
                                new Argument("sid", app.getSid()));
                        Response obj = null;
                        try {
                            obj = JsonUtil.fromJson(result, Response.class);
                        } catch (Exception ex) {

                        }
                        return obj;
                    }

                    @Override
                    public void OnFinished(Response obj) {

                        if (obj != null && obj.getCode()) {
                            try {
                                app.getUserInfoObj().getUser().setStatesS(tempString);
                                app.setUserInfoObj(app.getUserInfoObj());
                            } catch (Exception ex) {

                            }
                        } else {

                            Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });

        // Fills the views from whatever user app already holds; onResume calls this again, as does
        // loadUserData after a good reply.
        initViewinfo();

    }

    /**
     * Copies the cached member into the views. It can run many times, so every branch sets both
     * the shown and the hidden state of the views it touches.
     */
    private void initViewinfo() {

        // With no app, no cached info or no user inside it, the method returns early and the views
        // keep their layout defaults or earlier values.
        if (app == null || app.getUserInfoObj() == null || app.getUserInfoObj().getUser() == null)
            return;
        MemberObj inforObj = app.getUserInfoObj().getUser();
        // Passes the score, the five txt_start views and txt_reliable to
        // ExampleListAdapter.setscore with a final argument of 1.
        ExampleListAdapter.setscore(inforObj.getScore(), txt_start1, txt_start2, txt_start3, txt_start4, txt_start5, txt_reliable, 1);

        if (inforObj.getUsername() != null && !inforObj.getUsername().equals("")) {
            txt_name.setText(inforObj.getUsername());
        } else {
            try {
                // With no username, the name shows the phone number from index 7 on; "01234567890"
                // gives "7890". A shorter or null number throws, and the catch leaves the name
                // unchanged.
                txt_name.setText(inforObj.getTel().substring(7));
            } catch (Exception ex) {

            }
        }

        // Any value other than "girl", including an empty or missing one, gets the boy icon and
        // blue text.
        if ("girl".equals(inforObj.getGender())) {
            try {
                // setCompoundDrawables uses the drawable's bounds, so setBounds to the index_sex
                // size must come first or the icon will not show at the intended size. The icon
                // goes on the right side of the text.
                Drawable dra = getResources().getDrawable(R.drawable.gr);
                dra.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.index_sex), getResources().getDimensionPixelSize(R.dimen.index_sex));
                txt_sex.setCompoundDrawables(null, null, dra, null);
                txt_sex.setTextColor(Color.parseColor("#fd5189"));
            } catch (Exception ex) {

            }
        } else {
            try {

                Drawable dra = getResources().getDrawable(R.drawable.boy);
                dra.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.index_sex), getResources().getDimensionPixelSize(R.dimen.index_sex));
                txt_sex.setCompoundDrawables(null, null, dra, null);
                txt_sex.setTextColor(Color.parseColor("#21b7ee"));
            } catch (Exception ex) {

            }

        }
        // The sex label's text becomes the age computed from a yyyy-MM-dd birth date. With no
        // birth date, its text is left as it was and only the icon and colour change.
        if (inforObj.getBirth() != null && !inforObj.getBirth().equals("")) {
            int age = DataUtil.getAgeByBirthday(inforObj.getBirth(), "yyyy-MM-dd");
            txt_sex.setText(age + "");
        }
        // The area is appended straight after the city with no separator, and only when a city
        // exists; an area without a city hides the whole line.
        if (inforObj.getCity() != null && !inforObj.getCity().equals("")) {
            txt_addr.setText(inforObj.getCity());

            if (inforObj.getArea() != null && !inforObj.getArea().equals(""))
                txt_addr.setText(inforObj.getCity() + inforObj.getArea());
            txt_addr.setVisibility(View.VISIBLE);
        } else {
            txt_addr.setVisibility(View.GONE);
        }

        // Only the company name is trimmed before the empty test, so a name of spaces alone also
        // hides the line.
        if (inforObj.getCompanyName() != null && !inforObj.getCompanyName().trim().equals("")) {
            txt_company.setVisibility(View.VISIBLE);
            txt_company.setText(inforObj.getCompanyName());
        } else {
            txt_company.setVisibility(View.GONE);
        }

        // With no head picture URL, img_tou is not touched and keeps its current image.
        if (inforObj.getHeadpic() != null && !inforObj.getHeadpic().equals(""))
            loadhead(inforObj.getHeadpic());

        if (inforObj.getCareerdata() != null) {
            String strcarer = "", experience = "";

            // Career names are joined with two trailing spaces each, so ids "3" and "5" with only
            // 3 known give "Name3  ". For experience, the last non-empty value in the list wins.
            for (CareerObj item : inforObj.getCareerdata()) {
                if (item.getCareer() != null) {
                    // The career field is parsed as an integer id, and ids that careerDataUtil
                    // does not know are skipped.
                    int id = Integer.valueOf(item.getCareer());
                    if (careerDataUtil.getCareerById(id) != null)
                        strcarer += careerDataUtil.getCareerById(id) + "  ";
                }
                if (item.getExperience() != null && !item.getExperience().equals(""))
                    experience = item.getExperience();
            }

            if (!experience.trim().equals("")) {
                txt_experience.setVisibility(View.VISIBLE);
                txt_experience.setText(experience);
            } else {
                txt_experience.setVisibility(View.GONE);

            }
            if (!strcarer.equals("")) {
                txt_career.setVisibility(View.VISIBLE);
                txt_career.setText(strcarer);
            } else {
                txt_career.setVisibility(View.GONE);
            }

        } else {

            txt_experience.setVisibility(View.GONE);
            txt_career.setVisibility(View.GONE);
            // These two icon settings are replaced by the visibility chain just below, which
            // always decides both icons.
            image_addr.setVisibility(View.GONE);
            image_experience.setVisibility(View.GONE);
        }
        // The icons depend on which text lines show. All three lines shown gives both icons.
        // Experience with either company or address gives only the experience icon. Company and
        // address without experience give only the address icon. Any other mix gives no icons.
        if (txt_company.getVisibility() == View.VISIBLE && txt_addr.getVisibility() == View.VISIBLE && txt_experience.getVisibility() == View.VISIBLE) {
            image_addr.setVisibility(View.VISIBLE);
            image_experience.setVisibility(View.VISIBLE);
        } else if (txt_experience.getVisibility() == View.VISIBLE && txt_addr.getVisibility() == View.VISIBLE || txt_company.getVisibility() == View.VISIBLE && txt_experience.getVisibility() == View.VISIBLE) {
            image_experience.setVisibility(View.VISIBLE);
            image_addr.setVisibility(View.GONE);
        } else if ((txt_company.getVisibility() == View.VISIBLE && txt_addr.getVisibility() == View.VISIBLE)) {
            image_addr.setVisibility(View.VISIBLE);
            image_experience.setVisibility(View.GONE);
        } else {
            image_addr.setVisibility(View.GONE);
            image_experience.setVisibility(View.GONE);
        }
        // Only the stage "discoverable" shows the switches and detail rows; any other stage, or
        // none, shows the enter button instead.
        if (inforObj.getUserStage() != null && inforObj.getUserStage().equals("discoverable")) {
            showView(true);

            // setChecked does not call the click listeners, so bringing the toggles into line with
            // the cache sends no SetUser request. A null or non-"yes" value shows as off.
            if (inforObj.getStatesK() != null && inforObj.getStatesK().equals("yes")) {
                txt_have_business.setChecked(true);
            } else {
                txt_have_business.setChecked(false);
            }
            if (inforObj.getStatesS() != null && inforObj.getStatesS().equals("yes")) {
                txt_have_apprentice.setChecked(true);
            } else {
                txt_have_apprentice.setChecked(false);
            }

            if (inforObj.getStatesQ() != null && inforObj.getStatesQ().equals("yes")) {
                txt_have_job.setChecked(true);
            } else {
                txt_have_job.setChecked(false);
            }

            if (inforObj.getPhonestate() != null && inforObj.getPhonestate().equals("yes")) {
                tg_phone.setChecked(true);
            } else {
                tg_phone.setChecked(false);
            }
        } else {
            showView(false);
        }
    }

    /**
     * Draws the cached data at once, then asks the server for fresh data; the second draw happens
     * only when that reply passes the checks in loadUserData.
     */
    @Override
    public void onResume() {
        super.onResume();

        initViewinfo();
        // The catch covers only exceptions thrown while the call is started, such as a null app;
        // failures inside the background work are handled there.
        try {
            loadUserData(app.getSid());
        } catch (Exception ex) {

        }
    }

    /**
     * true shows the detail rows, switches and the txt_read link, and hides btn_enter; false does
     * the opposite. btn_entergo is not touched by either branch.
     */
    void showView(boolean isshow) {
        if (isshow) {

            lin_enter_info.setVisibility(View.VISIBLE);
            lin_work_case.setVisibility(View.VISIBLE);
            lin_tg_phone.setVisibility(View.VISIBLE);
            lina.setVisibility(View.VISIBLE);
            img1.setVisibility(View.VISIBLE);
            img2.setVisibility(View.VISIBLE);
            btn_enter.setVisibility(View.GONE);
            txt_read.setVisibility(View.VISIBLE);

        } else {
            img1.setVisibility(View.GONE);
            img2.setVisibility(View.GONE);
            lina.setVisibility(View.GONE);
            lin_enter_info.setVisibility(View.GONE);
            lin_work_case.setVisibility(View.GONE);
            lin_tg_phone.setVisibility(View.GONE);
            btn_enter.setVisibility(View.VISIBLE);
            txt_read.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the head picture for url and shows it as a rounded avatar, or the default toux image
     * when no bitmap can be had.
     */
    void loadhead(final String url) {
        Log.d("info", "head url " + url);

        ThreadPoolUtils.execute(new IRunnable<Bitmap>() {

            @Override
            public void OnFinished(Bitmap img) {
                // A null result covers every failure in dobackground: no cached copy, a failed
                // download or running out of memory.
                if (img != null) {
                    RoundedAvatarDrawable temp = new RoundedAvatarDrawable(img);
                    img_tou.setImageDrawable(temp);
                } else {
                    img_tou.setImageResource(R.drawable.toux);
                }
            }

            @Override
            public Bitmap dobackground() {
                // Memory cache lookup keyed by the full URL; a hit is returned without touching
                // disk or network.
                Bitmap bmp = app.getBitmapCache().getFromMemoryCache(url);
                if (bmp == null) {
                    // Try the cached head image on disk first, then download it
                    try {

                        // The disk file is named by the MD5 of the URL under saveDirPath/head and
                        // is read as a 120 by 100 thumbnail.
                        bmp = ImageUtil.getImageThumbnail(MainActivity.saveDirPath + "/head/" + HttpUtil.getMD5(url), 120, 100);
                    } catch (Exception ex) {

                    }

                    if (bmp != null) {
                        // A bitmap loaded from disk is put in the memory cache so the next call
                        // for this URL returns at the first lookup.
                        app.getBitmapCache().addToMemoryCache(url, bmp);
                    } else {
                        try {

                            // The size argument is 150 divided by app.getWith(), rounded; a value
                            // of 2 gives 75. The file is then read back from the same MD5 path as
                            // a 150 by 150 thumbnail.
                            new HttpUtil().downloadImage(url, Math.round(150 / app.getWith()));
                            bmp = ImageUtil.getImageThumbnail(MainActivity.saveDirPath + "/head/" + HttpUtil.getMD5(url), 150, 150);

                            if (app.getBitmapCache() != null && bmp != null) {
                                app.getBitmapCache().addToMemoryCache(url, bmp);
                                return bmp;
                            }
                        } catch (Exception ex) {

                        } catch (OutOfMemoryError err) {
                            // An OutOfMemoryError while decoding is caught here, so the avatar
                            // falls back to the default image and the app does not crash.
                            err.getMessage();
                        }

                        // Reached whenever the download branch did not return early, so
                        // dobackground returns null for every failed download.
                        bmp = null;
                    }
                }
                return bmp;
            }
        });
    }

    /**
     * Opens the activity that matches the tapped view; an id without a case leaves intent null and
     * nothing starts.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        case R.id.txt_read:
            intent = new Intent(getActivity(), DetailnfoActivity.class);
            // Tells DetailnfoActivity, through the extra "type", to show the member's own details.
            intent.putExtra("type", "mine");
            break;
        case R.id.txt_seting:
            intent = new Intent(getActivity(), SetingActivity.class);
            break;
        case R.id.rel_lbl_position:
            intent = new Intent(getActivity(), ProfileActivity.class);
            break;
        case R.id.lin_enter_info:
            intent = new Intent(getActivity(), EnterInfoActivity.class);
            break;
        case R.id.lin_work_case:
            intent = new Intent(getActivity(), WorkCaseActivity.class);
            break;

        case R.id.btn_enter:
            // The profile counts as complete when username and gender are non-empty, birth is not
            // "0000-00-00", and qq or phone is non-empty. A complete profile goes to
            // EnterInfoActivity. An incomplete one, a missing field or no cached user, goes to
            // ProfileActivity with type "enter". btn_entergo applies the same rule.
            if (app.getUserInfoObj() != null && app.getUserInfoObj().getUser() != null && !TextUtils.isEmpty(app.getUserInfoObj().getUser().getUsername()) && !TextUtils.isEmpty(app.getUserInfoObj().getUser().getGender()) && app.getUserInfoObj().getUser().getBirth() != null && !app.getUserInfoObj().getUser().getBirth().equals("0000-00-00")
                    && (!TextUtils.isEmpty(app.getUserInfoObj().getUser().getQq()) || !TextUtils.isEmpty(app.getUserInfoObj().getUser().getQq()) || app.getUserInfoObj().getUser().getPhone() != null && !app.getUserInfoObj().getUser().getPhone().equals("")))
                intent = new Intent(getActivity(), EnterInfoActivity.class);
            else {
                intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("type", "enter");
            }
            break;
        case R.id.btn_entergo:
            if (app.getUserInfoObj() != null && app.getUserInfoObj().getUser() != null && !TextUtils.isEmpty(app.getUserInfoObj().getUser().getUsername()) && !TextUtils.isEmpty(app.getUserInfoObj().getUser().getGender()) && app.getUserInfoObj().getUser().getBirth() != null && !app.getUserInfoObj().getUser().getBirth().equals("0000-00-00")
                    && (!TextUtils.isEmpty(app.getUserInfoObj().getUser().getQq()) || !TextUtils.isEmpty(app.getUserInfoObj().getUser().getQq()) || app.getUserInfoObj().getUser().getPhone() != null && !app.getUserInfoObj().getUser().getPhone().equals("")))
                intent = new Intent(getActivity(), EnterInfoActivity.class);
            else {
                intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("type", "enter");
            }
            break;
        default:
            break;
        }
        if (intent != null) {
            // The activity starts in a new task, and any instance already on top of the stack is
            // reused rather than created again.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

}
