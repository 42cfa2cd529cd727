/*
 * Shows the cases returned for the current sid in a pull-to-refresh list, and lets the user add a
 * case, edit one or open one's detail page. loadCaseList fetches and parses the list on every
 * resume and on each pull-down, then hands it to WorkCaseAdapter, which keeps its own copy. Scroll
 * state is passed to the adapter so thumbnails load only while the list is idle and bitmaps of
 * far-off rows are released. onDestroy sets list_workcase to null, and the load callback checks
 * that field before it touches any view.
 */
package com.tj.activity.Case;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tj.R;
import com.tj.activity.history.ParticularActivity;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.CaseObj;
import com.tj.obj.CaseObjList;
import com.tj.util.Argument;
import com.tj.util.BaseTools;
import com.tj.util.JsonUtil;
import com.tj.util.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class WorkCaseActivity extends IActivity {
    PullToRefreshListView list_workcase;
    WorkCaseAdapter workCaseAdapter;
    private TextView txt_no;
    private TextView btn_save;

    /**
     * Last successfully loaded list; the add button checks its size against the nine-case limit.
     * The adapter copies it, so replacing this field does not change what is drawn.
     */
    private List<CaseObj> listItems = new ArrayList<CaseObj>();


    @Override
    protected void initControls() {
        // The layout must be set before initView, because every findViewById there looks up views
        // in it.
        setContentView(R.layout.main_workcase);
        listItems.clear();
        initView();
        super.initControls();
    }

    @Override
    protected void onResume() {
        // Reloads on every return to the screen, so a case added or edited in AddWorkCaseActivity
        // appears. The load is asynchronous, so the notify below only redraws the data already
        // held.
        loadCaseList();
        try {
            workCaseAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
        try{
            // Errors from the memory cleanup are ignored so they cannot stop the resume.
            BaseTools.clearmemory();
        }catch (Exception e){

        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Recycles the cached case bitmaps and shuts down the adapter's thumbnail pool.
        try {
            if (workCaseAdapter != null) {
                workCaseAdapter.clear();
            }
        } catch (Exception e) {

        }
        // A load callback that finishes later sees null here and returns without touching views.
        list_workcase = null;
        // Swapping in an empty layout detaches the list and its rows from the window.
        setContentView(R.layout.null_view);
        super.onDestroy();
    }

    private void initView() {
        txt_no = (TextView) findViewById(R.id.txt_no);
        list_workcase = (PullToRefreshListView) findViewById(R.id.list_workcase);
        // Both ends can be pulled: pull-down reloads, and pull-up only closes its indicator.
        list_workcase.setMode(PullToRefreshBase.Mode.BOTH);
        list_workcase.setPullLabel("");
        // The footer proxy, and below it both ends, get blank labels and no drawable, so the pull
        // indicators show no text or arrow image.
        list_workcase.getLoadingLayoutProxy(false, true).setPullLabel("");
        list_workcase.getLoadingLayoutProxy(false, true).setReleaseLabel("");
        list_workcase.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);

        list_workcase.getLoadingLayoutProxy().setRefreshingLabel("");
        list_workcase.getLoadingLayoutProxy().setLastUpdatedLabel("");
        list_workcase.getLoadingLayoutProxy().setPullLabel("");
        list_workcase.getLoadingLayoutProxy().setReleaseLabel("");
        list_workcase.getLoadingLayoutProxy().setLoadingDrawable(null);
        // 滚动时暂停图片加载，并释放不可见项的图片
        list_workcase.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter's load flag is true only while idle. Setting it true also redraws,
                // so rows that were skipped during scrolling now fetch their thumbnails.
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        workCaseAdapter.setLoad(true);
                        break;

                    case SCROLL_STATE_TOUCH_SCROLL:
                        workCaseAdapter.setLoad(false);
                        break;
                    case SCROLL_STATE_FLING:
                        workCaseAdapter.setLoad(false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                try {
                    // Called on every scroll step. The adapter ignores it unless idle; when idle
                    // it releases bitmaps of rows outside the visible window.
                    workCaseAdapter.clear(firstVisibleItem, visibleItemCount);
                } catch (Exception e) {

                }
            }
        });
        list_workcase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                loadCaseList();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-up has nothing more to load, so the refresh is simply ended after 10 ms.
                ThreadPoolUtils.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        list_workcase.onRefreshComplete();
                    }
                }, 10);
            }
        });
        // txt_no takes the list's place whenever the adapter has no rows.
        list_workcase.setEmptyView(txt_no);
        btn_save = (TextView) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nine is the upload limit. Because listItems reflects the last successful load,
                // the button opens the add screen until a load has returned nine or more cases.
                if (listItems != null && listItems.size() >= 9) {
                    Toast.makeText(WorkCaseActivity.this, "最多只能上传九个案列！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(WorkCaseActivity.this, AddWorkCaseActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("type", "new");
                    startActivity(intent);
                }
            }
        });
        // Mode true makes each row show its edit button.
        workCaseAdapter = new WorkCaseAdapter(this, listItems, app);
        workCaseAdapter.setMode(true);
        list_workcase.setAdapter(workCaseAdapter);
        list_workcase.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(WorkCaseActivity.this, ParticularActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("id", "");
                // The page reads its case from the static field; position counts the list's header.
                ParticularActivity.obj = (CaseObj) parent.getItemAtPosition(position);
                startActivity(intent);
            }
        });
        ThreadPoolUtils.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 20);

    }

    /**
     * 获取作品信息
     */
    void loadCaseList() {
        ThreadPoolUtils.execute(new IRunnable<CaseObjList>() {
            @Override
            public void OnFinished(CaseObjList caseList) {
                // The screen may have been destroyed while the list was loading.
                if (list_workcase == null) {
                    return;
                }
                // A null result covers both a failed call and a JSON parse error, because
                // dobackground swallows parse errors. When a good result carries no case list, the
                // old rows stay.
                if (caseList != null && caseList.getCode()) {
                    if (caseList.getCaselist() != null) {
                        listItems = caseList.getCaselist();
                        workCaseAdapter.setDevice(caseList.getCaselist());
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
                }
                // The hint is set after every load, so it also appears when the first load fails
                // and nothing is shown.
                if (workCaseAdapter.getCount() == 0) {
                    txt_no.setText("您尚未上传作品\n点击右上角添加作品");
                    list_workcase.setEmptyView(txt_no);
                }
                // Ends the pull indicator on every path, whether the load succeeded or failed.
                list_workcase.onRefreshComplete();

            }

            @Override
            public CaseObjList dobackground() {
                // Calls the API with the session id. The raw text is parsed into CaseObjList, and
                // a parse error yields null.
                String result = app.getApi().call(
                        new Argument("ApiType", "GetCaseList"),
                        new Argument("sid", app.getSid()));
                CaseObjList caselist = null;
                try {

                    caselist = JsonUtil.fromJson(result, CaseObjList.class);
                } catch (Exception e) {

                }
                return caselist;
            }
        });
    }


}
