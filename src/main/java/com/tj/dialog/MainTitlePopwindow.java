/*
 * Popup for choosing an area inside the current city. The constructor shows the city name and
 * gives both header texts the caller's click listener. It fills a grid with the city's areas from
 * MainActivity.cites, preceded by an entry named "全部". Tapping an area stores its name and closes
 * the popup; callers then read getArea and getcity.
 */
package com.tj.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tj.R;
import com.tj.activity.MainActivity;
import com.tj.activity.city.ChosCityAdapter;
import com.tj.obj.CityObj;

import java.util.ArrayList;
import java.util.List;

public class MainTitlePopwindow extends PopupWindow
{

	private View mMenuView;
	TextView txt_morecity,txt_popcity;
	ChosCityAdapter mGriAdapter;
	GridView griv_city;
	
	public String city=null;
	/**
	 * Empty until an area is tapped; tapping the first entry yields "全部".
	 */
	public String area="";
	Integer select=null;
	List<CityObj> cityList;
	ArrayList<CityObj> mListItems;
	ArrayList<Integer> mListSectionPos;
	public String getcity(){
		return city;
	}
	public String getArea(){
		return area;
	}

	
	public MainTitlePopwindow(Activity context,View.OnClickListener itemsOnClick,String city)
	{
		super(context);
		this.city=city;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.city_dialog, null);
		
		txt_popcity=(TextView)mMenuView.findViewById(R.id.txt_popcity);
		txt_morecity=(TextView)mMenuView.findViewById(R.id.txt_morecity);
		griv_city=(GridView)mMenuView.findViewById(R.id.griv_city);
		

		// Both texts report to the same listener, which receives the tapped view.
		txt_popcity.setOnClickListener(itemsOnClick);
		txt_morecity.setOnClickListener(itemsOnClick);
		try{
			txt_popcity.setText(city);
		}catch (Exception e) {
		}
		
		mGriAdapter = new ChosCityAdapter(context);
		griv_city.setAdapter(mGriAdapter);
		mGriAdapter.setSelect(select);
		griv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				try{
					select=arg2;
					//设置选定标签
					mGriAdapter.setSelect(select);
					//记录选中的区域
					area = ((CityObj)griv_city.getAdapter().getItem(arg2)).getName();
					dismiss();
				}catch (Exception e) {
				}
			}
		});
		
		mListSectionPos = new ArrayList<Integer>();
		mListItems = new ArrayList<CityObj>();	
		try{
			 // When getCountry returns null, the add below throws, the catch skips setdevice, and
			 // the grid gets no areas.
			 List<CityObj> countrys = getCountry(city);  //区域
			 CityObj temp = new CityObj();
			 temp.setName("全部");
			 countrys.add(0, temp);
			 mGriAdapter.setdevice(countrys);
		}catch(Exception e){
			
		}
		
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);//设置点击弹框外面,popupwindow自动销毁
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				
				if(event.getAction()==MotionEvent.ACTION_UP){
					int top =mMenuView.findViewById(R.id.pop_layout).getTop();
					int bottom =mMenuView.findViewById(R.id.pop_layout).getBottom();
					int left =mMenuView.findViewById(R.id.pop_layout).getLeft();
					int right =mMenuView.findViewById(R.id.pop_layout).getRight();
					int ay=(int) event.getY();
					int ax=(int) event.getX();
					// The comparisons include equality, so releases on or outside the bounds of
					// pop_layout close the popup and touches inside it are consumed.
					if(ax>=right||ax<=left||ay>=bottom||ay<=top){
						dismiss();
					}
				}				
				return true;
			}
		});

	}
	
	/**
	 * Copies the area list of the first city whose name equals city into a new list, so inserting
	 * "全部" leaves the list held in MainActivity.cites unchanged. Returns null if city or cites is
	 * null, or if no name matches.
	 */
	public List<CityObj> getCountry(String city){
		List<CityObj> data = new ArrayList<CityObj>();
		if(city != null && MainActivity.cites != null){
			for(CityObj cityObj : MainActivity.cites){
				if(cityObj!=null && cityObj.getName().equals(city)){
					data.addAll(cityObj.getCountry());
					return data;
					
				}
			}
		}
		return null;
	}
	


}
