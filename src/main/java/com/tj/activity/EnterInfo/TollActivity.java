/*
 * Edits a charge amount and its unit for the user's careers. initControls inflates the layout,
 * wires the buttons in initView, then fills the amount field and the unit button from the cached
 * user's career data. The unit buttons copy their label into btn_m and decide whether the amount
 * field can be edited. The register button sends both values in a SetCareer API call through
 * ThreadPoolUtils; on success it copies them into every cached career and closes the screen.
 */
package com.tj.activity.EnterInfo;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tj.R;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.CareerObj;
import com.tj.obj.MemberObj;
import com.tj.util.Argument;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;

public class TollActivity extends IActivity implements View.OnClickListener{
	/**
	 * btn_m shows the chosen unit and its text is what gets sent; the other buttons are unit
	 * choices whose labels are copied into it.
	 */
	Button btn_m,btn_tian,btn_m2,btn_zhang,btn_tao,btn_miany,btn_miany2,btn_minen,btn_mi,btn_register; 
	EditText ed_m;
	  protected void initControls() {
	        setContentView(R.layout.toll_main);
	        initView();
	        if(app.getUserInfoObj()!=null){
	            if(app.getUserInfoObj().getUser()!=null){
	                MemberObj memberObj=app.getUserInfoObj().getUser();
	                if(memberObj!=null){
	                    if(memberObj.getCareerdata()!=null){
	                        // Only the first career is read: the break at the end of the loop body
	                        // stops the loop after one pass, whether or not any field was filled.
	                        for (CareerObj careerObj : memberObj.getCareerdata()) {
                            if(careerObj.getJ_charge()!=null&&!careerObj.getJ_charge().trim().equals("")){
                                ed_m.setText(""+careerObj.getJ_charge());
                            }
                            if(careerObj.getJ_ChargeUnit()!=null&&!careerObj.getJ_ChargeUnit().trim().equals("")){
                                btn_m.setText(""+careerObj.getJ_ChargeUnit());
                            }
                            // This check runs after the amount is filled, so this unit overrides
                            // it: the amount field is blanked to two spaces and locked, the same
                            // locked state that btn_miany2 produces.
                            if(careerObj.getJ_ChargeUnit()!=null&&careerObj.getJ_ChargeUnit().equals("面议")){
                                ed_m.setText("  ");
                                ed_m.setEnabled(false);
                            }
                            break;
                        }
                    }
                }
            }
        }
        super.initControls();
    }
    private void initView() {
        btn_register=(Button)findViewById(R.id.btn_register);
        ed_m=(EditText)findViewById(R.id.ed_m);
        btn_m=(Button)findViewById(R.id.btn_m);
        btn_tian=(Button)findViewById(R.id.btn_tian);
        btn_m2=(Button)findViewById(R.id.btn_m2);
        btn_zhang=(Button)findViewById(R.id.btn_zhang);
        btn_tao=(Button)findViewById(R.id.btn_tao);
        btn_minen=(Button)findViewById(R.id.btn_minen);
        btn_mi=(Button)findViewById(R.id.btn_mi);
        btn_miany2=(Button)findViewById(R.id.btn_miany2);
        btn_register.setOnClickListener(this);
        btn_tian.setOnClickListener(this);
        btn_m2.setOnClickListener(this);
        btn_zhang.setOnClickListener(this);
        btn_tao.setOnClickListener(this);
        btn_minen.setOnClickListener(this);
        btn_mi.setOnClickListener(this);
        btn_miany2.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_register:
                // Both values are read here and captured as finals, so the background call and the
                // completion handler work with the same snapshot.
                final String uitString=btn_m.getText().toString();
                final String menoy=ed_m.getText().toString();
                // Only an editable field must be non-blank. A locked field passes with its text of
                // spaces, and that text is sent as the charge, e.g. " " after picking btn_miany2.
                if(ed_m.isEnabled()&&(menoy==null||menoy.trim().equals(""))){
                    toast("金额不能为空");
                    break;
                }
                hideSoftInput();
                // The button stays disabled until OnFinished turns it back on, so repeated taps
                // cannot send overlapping SetCareer calls.
                btn_register.setEnabled(false);
                ThreadPoolUtils.execute(new IRunnable<Response>(){

                    @Override
                    public void OnFinished(Response result) {
                        btn_register.setEnabled(true);
                        if (result != null && result.getCode()) {
                            try {
                                // On success the cached careers are updated so the new values are
                                // held in memory without a reload. With no career data only the
                                // toast is shown, and finish still runs.
                                if(app.getUserInfoObj()!=null
                                        &&app.getUserInfoObj().getUser()!=null
                                        &&app.getUserInfoObj().getUser().getCareerdata()!=null){
                                    for (CareerObj careerObj : app.getUserInfoObj().getUser().getCareerdata()) {
                                        careerObj.setJ_charge(menoy);
                                        careerObj.setJ_ChargeUnit(uitString);
                                    }
                                }else{
                                    toast("请先选择入驻职业");
                                }
                                finish();
                            } catch (Exception e) {
                            }
                        } else {
                            // A null result comes either from a failed call or from a reply
                            // JsonUtil could not parse, and both show the connection message;
                            // otherwise the server's own message is shown.
                            if(result!=null){
                                Toast.makeText(TollActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(TollActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public Response dobackground() {
                        String responseJosn= app.getApi().call(new Argument("ApiType", "SetCareer"),new Argument("charge",menoy),new Argument("ChargeUnit",uitString),new Argument("sid",app.getSid()));
                        Response response=null;
                        try {
                            // A parse exception is swallowed and leaves response null, which
                            // OnFinished handles as the failure branch.
                            response=JsonUtil.fromJson(responseJosn,Response.class);
                        } catch (Exception e) {

                        }
                        return response;
                    }


                });
                break;
            // Each unit button except btn_miany2 copies its label into btn_m and unlocks the
            // amount, e.g. tapping btn_zhang after a locked state lets the user type an amount
            // again.
            case R.id.btn_tian:
                btn_m.setText(btn_tian.getText());
                ed_m.setEnabled(true);
                break;
            case R.id.btn_m2:
                btn_m.setText(btn_m2.getText());
                ed_m.setEnabled(true);
                break;
            case R.id.btn_zhang:
                btn_m.setText(btn_zhang.getText());
                ed_m.setEnabled(true);
                break;
            case R.id.btn_tao:
                btn_m.setText(btn_tao.getText());
                ed_m.setEnabled(true);
                break;
            case R.id.btn_minen:
                btn_m.setText(btn_minen.getText());
                ed_m.setEnabled(true);
                break;
            case R.id.btn_mi:
                btn_m.setText(btn_mi.getText());
                ed_m.setEnabled(true);
                break;
            // This choice locks the amount field; the check after the switch then replaces its
            // text with a single space.
            case R.id.btn_miany2:
                btn_m.setText(btn_miany2.getText());
                ed_m.setEnabled(false);
                break;
        }
        // This check runs after every click, including register, so a locked field holds only a
        // space and never an old amount.
        if(!ed_m.isEnabled()){
            ed_m.setText(" ");
        }
    }

}
