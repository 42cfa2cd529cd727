/*
 * Popup grid for choosing one skill label. The label set comes from the "type" extra of the
 * opening activity's intent, and each set begins with "全部". Tapping a label marks it in
 * ChooseSkillAdapter, records it and closes the popup. Callers read the choice with getskill after
 * dismissal.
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

import com.tj.R;
import com.tj.activity.Career.ChooseSkillAdapter;

public class GoodatspacePopwindow extends PopupWindow{
	private View mMenuView;
	private String type;
	String [] list;
	/**
	 * Each array belongs to one type key. Position 0 is the "全部" entry, which getskill reports as
	 * null.
	 */
	private String tdesign[]={"全部","家居住宅","别墅豪宅","办公空间","酒店会所","餐饮空间","商业空间","娱乐休闲","文体医疗"};
	private String txg[]={"全部","家装效果图","工装效果图","建筑效果图"};
	private String tsg[]={"全部","家装施工图","工装施工图","节点大样深化图","暖通空调施工图","给排水施工图","电气施工图","结构施工图",
							"消防施工图",};
	private String tys[]={"全部","工装预算","家装预算","工程定额预算",};
	private String tjms[]={"全部","室内空间建模","建筑外观建模","家具建模","工业产品建模","游戏角色建模"};
	private String tjid[]={"全部","暖通空调设计","电气高压设计","电气低压设计","给排水设计"};
	private String tyl[]={"全部","住宅庭院","花卉植栽","居住环境景观","广场与商业街区","旅游及产业园","滨水园林","公园与绿地","雕塑与小品"};
	private String trzsj[]={"全部","空间配饰设计","工艺装饰品设计","家具设计","灯饰及照明设计","窗帘布艺设计","花艺绿植配饰","墙体彩绘及墙饰","书画绘制"};
	Integer select=null;

	/**
	 * Stays null until a label is tapped.
	 */
	private String skill = null;   //全部;
	
	GridView grivSkill;
	private ChooseSkillAdapter mGriAdapter;
	
	/**
	 * Returns null both before any choice and after choosing "全部". For example, type "txg" and
	 * tapped position 2 give "工装效果图".
	 */
	public  String getskill(){
		return skill==null||skill.equals("全部")?null:skill;
	} 
	public GoodatspacePopwindow(Activity context,View.OnClickListener itemsOnClick){
		super(context);
		type =context.getIntent().getStringExtra("type");
		// A null or unmatched type leaves list null, and the adapter receives that null.
		if(type!=null){
			if(type.equals("tdesign")){
				list = tdesign;
			}else if(type.equals("txg")){
				list = txg;
			}else if(type.equals("tsg")){
				list = tsg;
			}else if(type.equals("tys")){
				list = tys;
			}else if(type.equals("tjms")){
				list = tjms;
			}else if(type.equals("tjid")){
				list = tjid;
			}else if(type.equals("tyl")){
				list = tyl;
			}else if(type.equals("trzsj")){
				list = trzsj;
			}
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.goodspase_dialog, null);
		
		grivSkill = (GridView) mMenuView.findViewById(R.id.grivSkill);
		mGriAdapter = new ChooseSkillAdapter(context, list);
		grivSkill.setAdapter(mGriAdapter);
		if(select!=null){
			mGriAdapter.setSelect(select);}
		//设置每项选择事件
		grivSkill.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				try{
					// Exceptions are swallowed, so one thrown before dismiss leaves the popup
					// open.
					select=arg2;
					//将之前选定的标签取消选择状态
					mGriAdapter.getselect().clear();
					//设置选定标签
					mGriAdapter.setSelect(select);
					skill = list[arg2];
					dismiss();
				}catch (Exception e) {
				}
				
			}
		});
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
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		this.setOutsideTouchable(true);//设置点击弹框外面,popupwindow自动销毁
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				
				if(event.getAction()==MotionEvent.ACTION_UP){
					int top =mMenuView.findViewById(R.id.pop_layout).getTop();
					int bottom =mMenuView.findViewById(R.id.pop_layout).getBottom();
					int left =mMenuView.findViewById(R.id.pop_layout).getLeft();
					int right =mMenuView.findViewById(R.id.pop_layout).getRight();
					int ay=(int) event.getY();
					int ax=(int) event.getX();
					// The comparisons include equality, so a release exactly on the border of
					// pop_layout also counts as outside and dismisses.
					if(ax>=right||ax<=left||ay>=bottom||ay<=top){
						dismiss();
					}
				}				
				return true;
			}
		});

	}
}
