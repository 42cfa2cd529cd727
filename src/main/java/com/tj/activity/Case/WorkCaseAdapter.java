/*
 * Renders each case as a row with its label, edit button, view, like and picture counts, date and
 * text, plus a nested grid of picture thumbnails drawn by ImgGrid. A thumbnail comes from the
 * app's bitmap memory cache; failing that, from a 100x100 thumbnail of a file named by the MD5 of
 * its URL under saveDirPath/head; failing that, the file is downloaded and then read. Loads run on
 * a fixed pool of five threads. The shared flag, set through setLoad, gates both loading and
 * releasing. The isLoading map keeps a URL from being fetched twice at once. clear(start, size)
 * recycles the bitmaps of rows far from view, while clear() recycles all of them and shuts the
 * pool down.
 */
package com.tj.activity.Case;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tj.R;
import com.tj.activity.MainActivity;
import com.tj.framework.IApplication;
import com.tj.framework.IRunnable;
import com.tj.obj.CaseObj;
import com.tj.obj.CasePicObj;
import com.tj.util.HttpUtil;
import com.tj.util.ImageUtil;
import com.tj.util.JsonUtil;
import com.tj.util.ThreadPoolUtils;
import com.tj.util.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 设计列表Adapter
 */
public class WorkCaseAdapter extends BaseAdapter {
    /**
     * When true, each row shows the edit button, set through setMode.
     */
    boolean isme = false;
    /**
     * URL to whether a load for it is in progress. An entry is set true when a load starts and
     * false when it finishes.
     */
    private Map<String, Boolean> isLoading = new HashMap<String, Boolean>();
    private List<CaseObj> listItems = new ArrayList<CaseObj>();
    /**
     * True while the list is idle. It gates loadPic and clear(start, size).
     */
    boolean flag = true;
    Context mContext;
    /**
     * Runs thumbnail loads. It is null after clear(), and the one-argument constructor never
     * creates it.
     */
    private ExecutorService threadPool;

    /**
     * Sets only the context; the pool, the app and the list contents stay empty or null.
     */
    public WorkCaseAdapter(Context context) {
        mContext = context;
    }

    public WorkCaseAdapter(Context context, List<CaseObj> listItems,
                           IApplication app) {
        // Five worker threads bound how many thumbnails load at once.
        threadPool = Executors.newFixedThreadPool(5);
        mContext = context;
        if (listItems != null) {
            this.listItems.addAll(listItems);
        }
        this.app = app;
    }

    /**
     * Switching back to true redraws, so rows drawn during scrolling, whose loads were skipped,
     * request their thumbnails again.
     */
    public void setLoad(boolean flag) {
        this.flag = flag;
        if (flag) {
            notifyDataSetChanged();
        }
    }

    /**
     * 释放可见范围之外的案例图片
     */
    public void clear(final int start, final int size) {

        // Nothing is released while scrolling, only once the list is idle.
        if (flag) {
            try {
                List<CaseObj> temp = new ArrayList<CaseObj>();
                // Keeps a one-row margin on each side of the visible range. For example, with
                // start 5, size 4 and 20 cases, rows 0 to 3 and 10 to 19 are released and rows 4
                // to 9 are kept. A start of 0 or 1 releases nothing before it.
                if (start > 1) {
                    temp.addAll(listItems.subList(0, start - 1));
                }
                if (start + size + 1 < listItems.size()) {
                    temp.addAll(listItems.subList(start + size + 1, listItems.size()));
                }
                if (temp != null && !temp.isEmpty()) {
                    ThreadPoolUtils.execute(new IRunnable<CaseObj>(temp) {
                        @Override
                        public void OnFinished(CaseObj result) {
                            // Runs after the release pass; it logs the range and asks the runtime
                            // to collect garbage.
                            Log.d("info", "workcase clear " + start + "  " + size);
                            System.gc();
                            System.runFinalization();
                        }

                        @Override
                        public CaseObj dobackground() {
                            try {
                                if (arg0 != null && !arg0.isEmpty()) {
                                    for (CaseObj mcaCaseObj : arg0) {
                                        if (mcaCaseObj.getCasepicdata() != null && mcaCaseObj.getCasepicdata().getCasepiclist() != null) {
                                            for (CasePicObj mPicObj : mcaCaseObj.getCasepicdata().getCasepiclist()) {
                                                // Each bitmap is removed from the cache before it is
                                                // recycled, so a later getView misses the cache and
                                                // loads a fresh copy instead of drawing a recycled
                                                // bitmap.
                                                Bitmap tempBitmap = app.getBitmapCache().getFromMemoryCache(mPicObj.getUrl());
                                                if (tempBitmap != null && !tempBitmap.isRecycled()) {
                                                    app.getBitmapCache().remove(mPicObj.getUrl());
                                                    tempBitmap.recycle();
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    return null;
                                }
                            } catch (Exception e) {

                            }
                            return null;
                        }
                    });
                }
            } catch (Exception e) {

            }
        }
    }


    public ExecutorService getThreadservice() {
        return threadPool;
    }

    /**
     * JSON snapshot of the current rows, or null if serializing fails. setDevice uses it to detect
     * changes.
     */
    String getdata() {
        String s = null;
        try {
            s = JsonUtil.toJson(listItems);
        } catch (Exception e) {

        }
        return s;
    }

    void setMode(boolean b) {
        isme = b;
    }

    /**
     * Replaces the rows and redraws only when the new list serializes to different JSON. An
     * identical reload therefore leaves the list as it is, with no redraw.
     */
    public void setDevice(List<CaseObj> listItem) {
        String newdata = JsonUtil.toJson(listItem);
        if (!newdata.equals(getdata())) {
            this.listItems.clear();
            if (listItem != null) {
                listItems.addAll(listItem);
            }
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return listItems == null ? 0 : listItems.size();
    }

    @Override
    public Object getItem(int id) {
        return listItems.get(id);
    }

    @Override
    public long getItemId(int id) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Releases every row's cached bitmaps, then stops the pool. shutdownNow interrupts loads in
     * progress, and the null keeps it from being used again.
     */
    public void clear() {
        // The current list is passed as the task's argument and read in dobackground.
        ThreadPoolUtils.execute(new IRunnable<CaseObj>(listItems) {
            @Override
            public void OnFinished(CaseObj result) {
                System.gc();
                System.runFinalization();
            }

            @Override
            public CaseObj dobackground() {
                try {
                    if (arg0 != null) {
                        for (CaseObj mcaCaseObj : arg0) {
                            if (mcaCaseObj.getCasepicdata() != null && mcaCaseObj.getCasepicdata().getCasepiclist() != null) {
                                for (CasePicObj mPicObj : mcaCaseObj.getCasepicdata().getCasepiclist()) {
                                    Bitmap tempBitmap = app.getBitmapCache().getFromMemoryCache(mPicObj.getUrl());
                                    if (tempBitmap != null && !tempBitmap.isRecycled()) {
                                        app.getBitmapCache().remove(mPicObj.getUrl());
                                        tempBitmap.recycle();
                                    }
                                }
                            }
                        }
                    } else {
                        return null;
                    }
                } catch (Exception e) {

                }
                return null;
            }
        });
        if (threadPool != null) {
            threadPool.shutdownNow();
            threadPool = null;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Rows are recycled. A new row inflates its views once and stores them in a MyHold tag; a
        // reused row takes the holder from its tag.
        MyHold hold;
        if (view == null) {
            hold = new MyHold();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_work_case, null);
            hold.txt_content = (TextView) view.findViewById(R.id.txt_content);
            hold.txt_case = (TextView) view.findViewById(R.id.txt_case);
            hold.txt_update = (TextView) view.findViewById(R.id.txt_update);
            hold.txt_liulan = (TextView) view.findViewById(R.id.txt_liulan);
            hold.txt_zan = (TextView) view.findViewById(R.id.txt_zan);
            hold.txt_tu = (TextView) view.findViewById(R.id.txt_tu);
            hold.txt_time = (TextView) view.findViewById(R.id.txt_time);
            hold.img_grid = (NoScrollGridView) view.findViewById(R.id.img_grid);
            view.setTag(hold);
        } else {
            hold = (MyHold) view.getTag();
        }
        // A fresh grid adapter on each bind, so a recycled row never keeps the pictures of the
        // case it showed before. A case with no picture data gets an empty grid.
        ImgGrid adapterGrid = new ImgGrid();
        hold.img_grid.setAdapter(adapterGrid);
        adapterGrid.setdevice(listItems.get(position).getCasepicdata() != null
                ? listItems.get(position).getCasepicdata().getCasepiclist() : null);
        // Tapping a thumbnail does nothing.
        hold.img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long l) {
            }
        });
        // For positions 0 to 8 the switch below overwrites this label. From position 9 on,
        // the label is cleared.
        if (position == 0) {
            hold.txt_case.setText(listItems.get(position).getC_explain());
        }
        switch (position) {
            case 0:
                hold.txt_case.setText("案列一");
                break;
            case 1:
                hold.txt_case.setText("案列二");
                break;
            case 2:
                hold.txt_case.setText("案列三");
                break;
            case 3:
                hold.txt_case.setText("案列四");
                break;
            case 4:
                hold.txt_case.setText("案列五");
                break;
            case 5:
                hold.txt_case.setText("案列六");
                break;
            case 6:
                hold.txt_case.setText("案列七");
                break;
            case 7:
                hold.txt_case.setText("案列八");
                break;
            case 8:
                hold.txt_case.setText("案列九");
                break;
            default:
                hold.txt_case.setText("");
                break;
        }
        // Visibility is set on both branches, because a recycled row may carry the other state.
        if (isme) {
            hold.txt_update.setVisibility(View.VISIBLE);
        } else {
            hold.txt_update.setVisibility(View.GONE);
        }
        hold.txt_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddWorkCaseActivity.class);
                intent.putExtra("type", "set");
                // The edit screen reads the case to edit from this static field. The intent only
                // says "set".
                AddWorkCaseActivity.mcCaseObj = listItems.get(position);
                mContext.startActivity(intent);
            }
        });
        // View and like counts come straight from the case.
        hold.txt_liulan.setText("浏览(" + listItems.get(position).getBrowse() + ")");
        hold.txt_zan.setText("赞(" + listItems.get(position).getThumbup() + ")");
        // The raw c_time text is set first; the block below replaces it with a formatted date when
        // it can.
        hold.txt_time.setText(listItems.get(position).getC_time());
        if (listItems.get(position).getCasepicdata() != null && listItems.get(position).getCasepicdata().getCasepiclist() != null) {
            hold.txt_tu.setText("图(" + listItems.get(position).getCasepicdata().getCasepiclist().size() + ")");
        } else {
            // Without a picture list no count shows, as in a fresh row.
            hold.txt_tu.setText("");
        }
        // c_time holds seconds and Date needs milliseconds. For example, 1500000000 becomes
        // 1500000000000. A null or non-numeric c_time leaves the raw text set above.
        Long timeLong = null;
        try {
            timeLong = Long.valueOf(listItems.get(position).getC_time());
        } catch (NumberFormatException e) {

        }
        if (timeLong != null) {
            String temp = HttpUtil.formatDate(new Date(timeLong * 1000),"yyyy-MM-dd");
            if (temp != null) {
                hold.txt_time.setText(temp);
            }
        }
        // Explanation text, also used for the case label at position 0 before the switch replaces
        // it.
        hold.txt_content.setText(listItems.get(position).getC_explain());
        return view;
    }

    class MyHold {
        TextView txt_content;

        TextView txt_case;
        TextView txt_update;
        TextView txt_liulan;
        TextView txt_zan;
        TextView txt_tu;
        TextView txt_time;
        NoScrollGridView img_grid;
    }

    /**
     * Source of the bitmap cache used for both loading and releasing. Only the three-argument
     * constructor sets it.
     */
    IApplication app;

    /**
     * Adapter for one row's picture grid, holding its own copy of the case's picture list.
     */
    class ImgGrid extends BaseAdapter {
        private List<CasePicObj> list = new ArrayList<CasePicObj>();

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Copies the given list, or clears it when null, and redraws the grid.
         */
        public void setdevice(List<CasePicObj> list) {
            this.list.clear();
            if (list != null) {
                this.list.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Unlike the outer adapter, each thumbnail's id is its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Img hold;
            if (convertView == null) {
                hold = new Img();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_published_grida, null);
                hold.img = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(hold);
            } else {
                hold = (Img) convertView.getTag();
            }
            // A cache hit is drawn at once; a miss shows the placeholder and starts a load.
            Bitmap bitmap = null;
            bitmap = app.getBitmapCache().getFromMemoryCache(
                    list.get(position).getUrl());
            // The tag records which URL this recycled image view now stands for. loadPic's
            // callback checks it, so a late result for an earlier URL is dropped.
            hold.img.setTag(list.get(position).getUrl());
            if (bitmap != null && !bitmap.isRecycled()
                    && hold.img.getTag() != null
                    && hold.img.getTag().toString()
                    .equals(list.get(position).getUrl())) {
                hold.img.setImageBitmap(bitmap);
            } else {
                // The placeholder is a background, so a loaded bitmap set as the image draws over
                // it.
                hold.img.setBackgroundResource(R.drawable.tt2);
                loadPic(list.get(position).getUrl(), hold.img);
            }
            return convertView;
        }

        void loadPic(final String url, final ImageView imag) {
            // Skips the load while scrolling, or when the URL is already being loaded. A skipped
            // URL is tried again on the redraw that setLoad(true) triggers.
            if (flag
                    && (isLoading.get(url) == null || !isLoading.get(url))) {
                isLoading.put(url, true);
            } else {
                return;
            }
            threadPool.execute(new IRunnable<Bitmap>() {
                @Override
                public void OnFinished(final Bitmap loaded) {
                    if (loaded != null) {
                        // 只在视图仍对应该地址时显示图片
                        if (imag.getTag() != null
                                && imag.getTag().toString().equals(url)) {
                            imag.setImageBitmap(loaded);
                        }
                    }
                    // Cleared on success and on failure alike, so a failed URL is retried the next
                    // time its cell is drawn.
                    isLoading.put(url, false);
                }

                @Override
                public Bitmap dobackground() {
                    Bitmap b = null;
                    // The cache is checked again because another load may have filled it since
                    // getView looked.
                    if (app.getBitmapCache() != null) {
                        b = app.getBitmapCache().getFromMemoryCache(url);
                    }
                    if (b == null) {
                        try {
                            // Reads a 100x100 thumbnail from the downloaded file. Errors and
                            // out-of-memory both fall through to a download.
                            b = ImageUtil.getImageThumbnail(
                                    MainActivity.saveDirPath + "/head/"
                                            + HttpUtil.getMD5(url), 100, 100);
                        } catch (Exception exx) {
                            b = null;
                        } catch (OutOfMemoryError o) {
                            o.getMessage();
                            b = null;
                        }
                        if (b != null) {
                            if (app.getBitmapCache() != null) {
                                app.getBitmapCache().addToMemoryCache(url, b);
                            }
                        } else {
                            try {
                                // Downloads the image into the same MD5-named file, then reads it
                                // as above. A failure returns null, and the placeholder stays.
                                new HttpUtil().downloadImage(url, 0);
                                b = ImageUtil
                                        .getImageThumbnail(
                                                MainActivity.saveDirPath
                                                        + "/head/"
                                                        + HttpUtil.getMD5(url),
                                                100, 100);
                                if (app.getBitmapCache() != null && b != null) {
                                    app.getBitmapCache().addToMemoryCache(url,
                                            b);
                                }
                            } catch (Exception ex) {
                                b = null;
                            }
                        }
                        return b;
                    } else {
                        return b;
                    }
                }
            });
        }

        /**
         * View holder for one thumbnail cell, stored as the cell's tag.
         */
        class Img {
            ImageView img;

        }
    }
}
