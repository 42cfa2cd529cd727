/*
 * Builds the career grid and the chosen-career list from careerDataUtil, keeping the grid's
 * highlighted positions in step with the rows in chosen. choose adds a row and marks its cell. The
 * delete callback unmarks the cell. The skill callback edits the row in place. Careers cached for
 * the user are loaded first. save then posts the joined strings on a pool thread, and on success
 * it writes chosen back into the cached user.
 */
package com.tj.activity.Career;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.fortysevendeg.swipelistview.SwipeListViewAdapter;
import com.tj.R;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.CareerObj;
import com.tj.obj.MemberObj;
import com.tj.util.Argument;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;
import com.tj.util.careerDataUtil;
import com.tj.util.interfaces.LeftDeleteClickelistener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择职业: up to three careers tapped in the grid of careerDataUtil. Each chosen one is a row of
 * the swipe list, deleted by swiping it open; a design career (1000-1007) also takes its skill.
 * 保存 sends SetCareer with career = the codes and skilled = their skills, each comma-joined in
 * the same order ("1000,2001" and "家居住宅,"), then puts the careers into the cached user.
 */
public class ChooseWorkActivity extends IActivity {
	/**
	 * Skills of the design careers by code minus 1000, the labels the case search filters by.
	 */
	private static final String[][] SKILLS = {
			{"家居住宅", "别墅豪宅", "办公空间", "酒店会所", "餐饮空间", "商业空间", "娱乐休闲", "文体医疗"},
			{"家装效果图", "工装效果图", "建筑效果图"},
			{"家装施工图", "工装施工图", "节点大样深化图", "暖通空调施工图", "给排水施工图", "电气施工图", "结构施工图", "消防施工图"},
			{"室内空间建模", "建筑外观建模", "家具建模", "工业产品建模", "游戏角色建模"},
			{"工装预算", "家装预算", "工程定额预算"},
			{"暖通空调设计", "电气高压设计", "电气低压设计", "给排水设计"},
			{"空间配饰设计", "工艺装饰品设计", "家具设计", "灯饰及照明设计", "窗帘布艺设计", "花艺绿植配饰", "墙体彩绘及墙饰", "书画绘制"},
			{"住宅庭院", "花卉植栽", "居住环境景观", "广场与商业街区", "旅游及产业园", "滨水园林", "公园与绿地", "雕塑与小品"}};
	private SwipeListView list_career;
	private GridView grid_career;
	private Button btn_save;
	private ChooseSkillAdapter gridAdapter;
	private SwipeListViewAdapter listAdapter;
	/**
	 * The order of this list fixes the grid positions; indexOf maps a career code back to its
	 * position.
	 */
	private List<CareerObj> careers = careerDataUtil.getCareer();
	/**
	 * The rows of the swipe list; its adapter removes deleted ones itself.
	 */
	private List<CareerObj> chosen = new ArrayList<CareerObj>();

	@Override
	protected void initControls() {
		setContentView(R.layout.choose_work);
		list_career = (SwipeListView) findViewById(R.id.list_career);
		grid_career = (GridView) findViewById(R.id.grid_career);
		btn_save = (Button) findViewById(R.id.btn_save);
		// names[i] is the label of careers.get(i), so grid position i and careers index i name the
		// same career.
		String[] names = new String[careers.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = careers.get(i).getC_name();
		}
		gridAdapter = new ChooseSkillAdapter(this, names);
		grid_career.setAdapter(gridAdapter);
		// The saved careers are chosen before listAdapter exists, so the list starts with them and
		// their cells start highlighted.
		if (user() != null && user().getCareerdata() != null) {
			for (CareerObj obj : user().getCareerdata()) {
				choose(obj.getCareer(), obj.getSkilled());
			}
		}
		// The first callback unmarks the deleted career's grid cell so it can be tapped again; the
		// second opens the skill dialog for that row.
		listAdapter = new SwipeListViewAdapter(this, chosen,
				new LeftDeleteClickelistener() {
					@Override
					public void delete(String career) {
						// valueOf makes this a removal by value. For example, the career at
						// position 2 removes the entry 2 wherever it sits in the list.
						gridAdapter.getselect().remove(Integer.valueOf(indexOf(career)));
						gridAdapter.notifyDataSetChanged();
						list_career.closeOpenedItems();
					}
				}, new LeftDeleteClickelistener() {
					@Override
					public void delete(String career) {
						chooseSkill(career);
					}
				});
		// The offset is two thirds of the screen width, for example 720 px on a 1080 px screen.
		list_career.setOffsetLeft(getResources().getDisplayMetrics().widthPixels * 2 / 3);
		list_career.setAdapter(listAdapter);
		grid_career.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A cell already chosen ignores taps, and the limit is counted on chosen, so at
				// most three rows exist.
				if (gridAdapter.getselect().contains(position)) {
					return;
				}
				if (chosen.size() >= 3) {
					toast("最多选择三个职业");
					return;
				}
				choose(careers.get(position).getCareer(), null);
				// choose redraws the grid through setSelect, but the list adapter must be told
				// separately.
				listAdapter.notifyDataSetChanged();
			}
		});
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		super.initControls();
	}

	/**
	 * Null while no user info is cached.
	 */
	MemberObj user() {
		return app.getUserInfoObj() != null ? app.getUserInfoObj().getUser() : null;
	}

	/**
	 * -1 when the code is not in the career list.
	 */
	int indexOf(String career) {
		for (int i = 0; i < careers.size(); i++) {
			if (careers.get(i).getCareer().equals(career)) {
				return i;
			}
		}
		return -1;
	}

	void choose(String career, String skilled) {
		// Integer.valueOf throws NumberFormatException if career is not numeric.
		CareerObj obj = new CareerObj(career,
				careerDataUtil.getCareerById(Integer.valueOf(career)));
		obj.setSkilled(skilled);
		chosen.add(obj);
		gridAdapter.setSelect(indexOf(career));
	}

	/**
	 * Expects career to be a row of chosen; the found row is edited in place, so save sees the new
	 * skill.
	 */
	void chooseSkill(String career) {
		CareerObj found = null;
		for (CareerObj obj : chosen) {
			if (obj.getCareer().equals(career)) {
				found = obj;
				break;
			}
		}
		final CareerObj obj = found;
		// Only codes 1000 to 1007 have a row here; for example, 1002 gives the third row, the
		// construction-drawing skills.
		final String[] skills = SKILLS[Integer.valueOf(career) - 1000];
		new AlertDialog.Builder(this)
				.setTitle("擅长领域")
				.setSingleChoiceItems(skills, Arrays.asList(skills).indexOf(obj.getSkilled()),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// This changes the row object itself; the swipe list is not
								// notified here.
								obj.setSkilled(skills[which]);
								dialog.dismiss();
							}
						}).show();
	}

	void save() {
		if (chosen.isEmpty()) {
			toast("你还没有选择职业");
			return;
		}
		// Empty skills still get their separator, so positions line up. For example, three careers
		// without skills send ",," as skilled.
		String career = "";
		String skilled = "";
		for (int i = 0; i < chosen.size(); i++) {
			String sep = i == 0 ? "" : ",";
			career += sep + chosen.get(i).getCareer();
			skilled += sep + (chosen.get(i).getSkilled() == null ? "" : chosen.get(i).getSkilled());
		}
		final String careerString = career;
		final String skilledString = skilled;
		// Disabled so a second tap cannot send a second request; OnFinished enables it again in
		// every branch.
		btn_save.setEnabled(false);
		ThreadPoolUtils.execute(new IRunnable<Response>() {
			@Override
			public void OnFinished(Response result) {
				btn_save.setEnabled(true);
				// A null result means the call or the JSON parsing gave nothing, which is reported
				// as a network failure.
				if (result != null && result.getCode()) {
					MemberObj user = user();
					if (user != null) {
						// Charge and experience are set for all careers alike, so the new list
						// takes them from the old one.
						if (user.getCareerdata() != null && !user.getCareerdata().isEmpty()) {
							CareerObj old = user.getCareerdata().get(0);
							for (CareerObj obj : chosen) {
								obj.setJ_charge(old.getJ_charge());
								obj.setJ_ChargeUnit(old.getJ_ChargeUnit());
								obj.setExperience(old.getExperience());
							}
						}
						// The list shown on screen becomes the user's career list itself.
						user.setCareerdata(chosen);
						app.setUserInfoObj(app.getUserInfoObj());
					}
					finish();
				} else if (result != null) {
					Toast.makeText(ChooseWorkActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ChooseWorkActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public Response dobackground() {
				// The joined strings were copied into final locals above, so this background call
				// does not read chosen.
				String msg = app.getApi().call(new Argument("ApiType", "SetCareer"),
						new Argument("career", careerString),
						new Argument("skilled", skilledString),
						new Argument("sid", app.getSid()));
				return JsonUtil.fromJson(msg, Response.class);
			}
		});
	}
}
