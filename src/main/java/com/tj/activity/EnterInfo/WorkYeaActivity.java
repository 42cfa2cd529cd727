/*
 * Lets the user pick one work-experience range from a fixed six-entry list and saves it to the
 * server. initView builds the list and its WorkYearListAdapter, highlights the cached value
 * through setSelect, and updates the year field on each tap. The save button sends year in a
 * SetCareer call through ThreadPoolUtils. When the reply's code is true, the value is copied into
 * every cached career and the screen closes.
 */
package com.tj.activity.EnterInfo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.tj.R;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.CareerObj;
import com.tj.util.Argument;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;

import java.util.ArrayList;

/*
* 工作年限
* */
public class WorkYeaActivity extends IActivity {
    ListView workyea_list;
    WorkYearListAdapter workYearListAdapter;
    private ArrayList<String> arrayList;
    /**
     * Starts at the first list entry, matching the adapter's default selection of 0. It changes
     * when a row is tapped or setSelect highlights the stored experience.
     */
    String year="无经验";
    Button btn_save;
    @Override
    protected void initControls() {
        setContentView(R.layout.workyea_main);
        initView();
        super.initControls();
    }

    private void initView() {
        btn_save=(Button)findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // year is a field read when dobackground runs, not a value captured at the time of
                // the tap.
                ThreadPoolUtils.execute(new IRunnable<Response>() {

                    @Override
                    public void OnFinished(Response result) {
                        // A null response (a failed call or an unparsable reply) and a response
                        // whose code is false both show the same connection message.
                        if (result != null && result.getCode()) {
                            try {
                                // Without cached careers the value has still been saved on the
                                // server, but only the toast is shown, and the screen still
                                // closes.
                                if(app.getUserInfoObj()!=null
                                        &&app.getUserInfoObj().getUser()!=null
                                        &&app.getUserInfoObj().getUser().getCareerdata()!=null){
                                    for (CareerObj careerObj : app.getUserInfoObj().getUser().getCareerdata()) {
                                        careerObj.setExperience(year);
                                    }
                                }else{
                                    toast("请先选择入驻职业");
                                }
                                finish();
                            } catch (Exception e) {
                            }
                        } else {
                            Toast.makeText(WorkYeaActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public Response dobackground() {
                        String responseJosn= app.getApi().call(new Argument("ApiType", "SetCareer"),new Argument("experience",year),new Argument("sid",app.getSid()));
                        Response response=null;
                        try {
                            // A parse exception is swallowed and leaves response null, which sends
                            // OnFinished to the failure branch.
                            response=JsonUtil.fromJson(responseJosn,Response.class);
                        } catch (Exception e) {

                        }
                        return response;
                    }


                });
            }
        });
        // The order of this list sets the row indices. Both the tapped position and the index
        // setSelect computes point into this list, and the adapter shows the same instance.
        arrayList=new ArrayList<String>();
        arrayList.add("无经验");
        arrayList.add("一年以下");
        arrayList.add("1-3年");
        arrayList.add("3-5年");
        arrayList.add("5-10年");
        arrayList.add("10年以上");
        workyea_list=(ListView)findViewById(R.id.workyea_list);
        workYearListAdapter=new WorkYearListAdapter(WorkYeaActivity.this, arrayList);
        workyea_list.setAdapter(workYearListAdapter);
        setSelect();
        workyea_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The highlight moves first, then year follows from the same list the adapter
                // shows.
                workYearListAdapter.setSelect(position);
                try {
                    year=arrayList.get(position);
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Highlights the first career's non-blank experience in the list. A value that is not in the
     * list leaves the current selection unchanged. year follows the highlight, so saving without
     * a tap keeps the stored experience.
     */
    void setSelect(){
        if(app.getUserInfoObj()!=null){
            if(app.getUserInfoObj().getUser()!=null){
                if(app.getUserInfoObj().getUser().getCareerdata()!=null){
                    String experience="";
                    for (CareerObj careerObj : app.getUserInfoObj().getUser().getCareerdata()) {
                        // Only the first career with a non-blank experience is used; blank ones
                        // are skipped.
                        if(careerObj.getExperience()!=null&&!careerObj.getExperience().trim().equals("")){
                            experience=careerObj.getExperience();
                            break;
                        }
                    }
                    if(!experience.trim().equals("")){
                        for (String val : arrayList) {
                            if(val.equals(experience)){
                                // indexOf returns the index the loop is already at, because the
                                // first equal element is the one that matched.
                                workYearListAdapter.setSelect(arrayList.indexOf(val));
                                year=val;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
