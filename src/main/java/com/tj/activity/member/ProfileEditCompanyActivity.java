/*
 * Edits a company name in one of two modes, chosen by the type extra. With no type it edits the
 * signed-in user's profile through a SetUser API call; with "experience" it edits the work entry
 * held in the static WorkexperiActivity.undergoObj, with no network call. Saving disables the
 * button until OnFinished of the background task runs.
 */
package com.tj.activity.member;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tj.R;
import com.tj.activity.EnterInfo.WorkexperiActivity;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.UndergoObj;
import com.tj.util.Argument;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;

public class ProfileEditCompanyActivity extends IActivity implements
        View.OnClickListener {
    EditText edt_compaName;
    Button btn_save;

    /**
     * null for profile mode and "experience" for the work entry; any other value prefills nothing
     * but still saves through updataExper.
     */
    String type = null;

    @Override
    protected void initControls() {
        setContentView(R.layout.profile_company);
        edt_compaName = (EditText) findViewById(R.id.edt_compaName);
        btn_save = (Button) findViewById(R.id.btn_save);
        // The prefill depends on the mode. Profile mode reads getUserInfoObj without a null check
        // and also caps the field width at 12 ems.
        type = getIntent().getStringExtra("type");
        if (type == null) {
            if ((app.getUserInfoObj().getUser() != null && app.getUserInfoObj().getUser().getCompanyName() != null)) {
                edt_compaName.setText(app.getUserInfoObj().getUser().getCompanyName());
                edt_compaName.setMaxEms(12);
            }

        } else if (type.equals("experience")) {
            if (WorkexperiActivity.undergoObj != null) {
                edt_compaName.setText(WorkexperiActivity.undergoObj
                        .getE_company());
            }
        }

        btn_save.setOnClickListener(this);
        super.initControls();
    }

    @Override
    public void onClick(View v) {
        // Profile mode accepts an empty name; experience mode rejects it with an inline error and
        // keeps focus on the field.
        switch (v.getId()) {
            case R.id.btn_save:
                switch (v.getId()) {
                    case R.id.btn_save:

                        hideSoftInput();
                        if (type == null) {
                            updatemine();
                        } else {
                            if (edt_compaName.getText().toString()
                                    .equals("")) {
                                edt_compaName.setError("你还没有输入公司");
                                edt_compaName.requestFocus();
                                return;
                            }
                            updataExper();
                        }
                        break;
                }
        }
    }

    /**
     * The button stays disabled during the request so it cannot be submitted twice. OnFinished
     * stores the name on the shared user and finishes the activity only for a successful response;
     * otherwise it shows a toast and re-enables the button.
     */
    void updatemine() {
    	btn_save.setEnabled(false);
        final String companyName = edt_compaName.getText().toString();

        ThreadPoolUtils.execute(new IRunnable<Response>() {

            @Override
            public void OnFinished(Response arg) {
                if (arg != null && arg.getCode()) {
                    app.getUserInfoObj().getUser().setCompanyName(companyName);
                    app.setUserInfoObj(app.getUserInfoObj());
                    finish();
                } else {

                    Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
                }
                btn_save.setEnabled(true);
            }

            @Override
            public Response dobackground() {
                // An empty name is sent as two spaces rather than an empty string, while the local
                // user object still receives the typed text: a blank field sends "  " but stores
                // "".
                String sentCompanyName = "  ";
                if (!companyName.equals("")) {
                    sentCompanyName = companyName;
                }
                String result = app.getApi().call(new Argument("ApiType", "SetUser"),
                        new Argument("companyName", sentCompanyName), new Argument("sid",
                                app.getSid()));
                return JsonUtil.fromJson(result, Response.class);
            }
        });
    }

    /**
     * dobackground returns null, so OnFinished always takes its first branch. That branch writes
     * the name into undergoObj, creating the object if it is absent, and then finishes the
     * activity.
     */
    void updataExper() {
    	btn_save.setEnabled(false);
        final String companyName = edt_compaName.getText().toString();

        ThreadPoolUtils.execute(new IRunnable<Response>() {
            @Override
            public void OnFinished(Response arg) {
                if (arg == null) {
                    try {
                        if (WorkexperiActivity.undergoObj != null) {
                            WorkexperiActivity.undergoObj
                                    .setE_company(companyName);
                        } else {
                            WorkexperiActivity.undergoObj = new UndergoObj();
                            WorkexperiActivity.undergoObj
                                    .setE_company(companyName);
                        }
                        finish();
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(ProfileEditCompanyActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                }
                btn_save.setEnabled(true);
            }

            @Override
            public Response dobackground() {
            	return null;
            }
        });

    }
}
