/*
 * Two-level picker in one ListView. The caller passes province names as "shengxing" and a
 * province-to-schools map as "schoolss". Tapping a province swaps the list to that province's
 * schools, and tapping a school returns its name under "checkSchoolName". The field schools
 * doubles as the mode flag: null means provinces are shown, non-null means schools are shown.
 * Back, from either the header arrow or the system key, steps from schools to provinces and only
 * then closes the screen.
 */
package com.evtetra.studentloans.ui.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择学校：先选省份，再选该省的学校，结果返回给HelpStudentsActivity
 */
public class ChooseSchoolActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The result code the caller must check for. Leaving with back calls finish without setting
	 * any result.
	 */
	private final int RESULTCODE = 0x123;
	private TextView title;
	private ImageView back;// 返回键
	private ListView listView;
	private ArrayList<String> shengxing;// 省份
	private HashMap<String, List<String>> schoolss;// 省份 → 学校
	private List<String> schools;// 当前省份的学校，为null时显示省份列表

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_school);
		title = (TextView) findViewById(R.id.tv_headtitle);
		back = (ImageView) findViewById(R.id.iv_return);
		listView = (ListView) findViewById(R.id.school_list);
		back.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		shengxing = getIntent().getStringArrayListExtra("shengxing");
		// Unchecked cast, so the extra must have been put as a HashMap. A missing extra leaves the
		// field null, which showSchools handles.
		schoolss = (HashMap<String, List<String>>) getIntent().getSerializableExtra("schoolss");
		// A missing province extra becomes an empty list, so the adapter and the click lookup
		// still work.
		if (shengxing == null) {
			shengxing = new ArrayList<String>();
		}
		showProvinces();
	}

	private void showProvinces() {
		schools = null;
		title.setText("选择省份");
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, shengxing));
	}

	private void showSchools(String province) {
		// An unknown province or a missing map yields an empty, non-null list. This keeps the
		// screen in school mode, so back still returns to provinces. For example, a province
		// absent from schoolss shows an empty school list.
		schools = schoolss != null ? schoolss.get(province) : null;
		if (schools == null) {
			schools = new ArrayList<String>();
		}
		title.setText("选择学校");
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, schools));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes whichever list the current adapter shows, so the mode check must come
		// before any lookup.
		if (schools == null) {
			showSchools(shengxing.get(position));
		} else {
			Intent intent = new Intent();
			intent.putExtra("checkSchoolName", schools.get(position));
			setResult(RESULTCODE, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 学校列表返回到省份列表
		if (schools != null) {
			showProvinces();
		} else {
			finish();
		}
	}
}
