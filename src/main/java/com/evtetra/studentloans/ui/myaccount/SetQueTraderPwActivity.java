/*
 * Lets the user either set three security questions or answer ones already set, then opens a
 * password screen. onCreate binds the views and requests the question bank. A reply code of "-1"
 * means questions exist, so it fetches the user's question names and answers, locks those fields
 * and turns on isHaveQues. A code of "1" loads the bank into quesList for picking. On confirm,
 * typed answers are checked against answer1..answer3 or, for new questions, posted by
 * saveSafeQues. Both success paths end in startSetPw, which picks the next screen from the "code",
 * "myRecharge" and "deposit" extras.
 */
package com.evtetra.studentloans.ui.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;
import com.evtetra.studentloans.entity.QuesEntity;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.Log;
import com.evtetra.studentloans.utils.ParseJsonDataUtils;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.view.ActionSheetDialog;
import com.evtetra.studentloans.view.MyProgressDialog;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetQueTraderPwActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView back;
	private TextView title;
	private TextView queOneTv;
	private TextView queSecondTv;
	private TextView queThirdTv;
	private EditText ansOneEt;
	private EditText ansSecondEt;
	private EditText ansThirdEt;
	private Button confirmBtn;
	private LinearLayout loadLl;
	private User user;
	/**
	 * Becomes true when the bank request returns "-1". It switches the confirm button between
	 * checking answers and saving new questions.
	 */
	private boolean isHaveQues;
	private MyProgressDialog dialog;
	private ActionSheetDialog quesDialog;
	/**
	 * Holds the full question bank. It stays null until a code "1" reply with a "questions" array
	 * arrives, and seclectQues does nothing while it is null.
	 */
	private ArrayList<QuesEntity> quesList;
	/**
	 * Each one is the id of the question picked for its slot, set in the sheet callback. They stay
	 * null until picked, which confirm checks before saving.
	 */
	private String oneId;
	private String secondId;
	private String thirdId;
	/**
	 * Each one holds a stored answer taken from the user-question reply and is used only when
	 * isHaveQues is true.
	 */
	private String answer1;
	private String answer2;
	private String answer3;

	/**
	 * Holds the questions offered in the current sheet. addData rebuilds it before each sheet
	 * opens, and sheet callbacks read it by position.
	 */
	private ArrayList<QuesEntity> chooseQuesList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_que_trapw);
		// initView must run first, since viewListener and initData use the views. initData creates
		// user before any request reads user.getRegId().
		initView();
		viewListener();
		initData();
		getSafeQuestionInfo();
	}

	private void initData() {
		title.setText(R.string.safe_que_set);
		user = new User(this);
		isHaveQues = false;
		dialog = new MyProgressDialog(this);
	}

	/**
	 * 绑定监听事件
	 */
	private void viewListener() {
		back.setOnClickListener(this);
		queOneTv.setOnClickListener(this);
		queSecondTv.setOnClickListener(this);
		queThirdTv.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.iv_return);
		title = (TextView) findViewById(R.id.tv_headtitle);
		queOneTv = (TextView) findViewById(R.id.question_one);
		queSecondTv = (TextView) findViewById(R.id.question_second);
		queThirdTv = (TextView) findViewById(R.id.question_third);
		ansOneEt = (EditText) findViewById(R.id.answer_one);
		ansSecondEt = (EditText) findViewById(R.id.answer_second);
		ansThirdEt = (EditText) findViewById(R.id.answer_third);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		loadLl = (LinearLayout) findViewById(R.id.loading);
	}

	/**
	 * 请求问题库
	 */
	private void getSafeQuestionInfo() {
		// The loading view stays up on a "-1" reply and is hidden by the user-question callbacks.
		// Every other reply or failure hides it in the bank callbacks.
		loadLl.setVisibility(View.VISIBLE);
		String url = new StringBuffer("http://203.0.113.10:80")
				.append("/app/getSafeQuestionInfo").toString();
		executeRequest(new StringRequest(Request.Method.POST, url,
				getQuesSuccess(), getQuesFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams()
						.with("userId", user.getRegId())
						.with("interfaceUser", "INTERFACE_USER_PLACEHOLDER")
						.with("interfacePass", "INTERFACE_PASSWORD_PLACEHOLDER");
			}
		});
	}

	/**
	 * 获取用户已设置的安全问题
	 */
	private void getUserQuesInfo() {
		loadLl.setVisibility(View.VISIBLE);
		String url = new StringBuffer("http://203.0.113.10:80")
				.append("/app/getUserSafeQuestion").toString();
		executeRequest(new StringRequest(Request.Method.POST, url,
				getUserQuesSuccess(), getUserQuesFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams()
						.with("userId", user.getRegId())
						.with("interfaceUser", "INTERFACE_USER_PLACEHOLDER")
						.with("interfacePass", "INTERFACE_PASSWORD_PLACEHOLDER");
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_return:
			finish();
			break;
		case R.id.question_one:
			seclectQues(1);
			break;
		case R.id.question_second:
			seclectQues(2);
			break;
		case R.id.question_third:
			seclectQues(3);
			break;
		case R.id.confirm_btn:
			// Answers are trimmed, so input made only of spaces counts as empty.
			String ansOne = ansOneEt.getText().toString().trim();
			String ansSecond = ansSecondEt.getText().toString().trim();
			String ansThird = ansThirdEt.getText().toString().trim();
			if (isHaveQues) {
				if (TextUtils.isEmpty(ansOne)) {
					ToastUtlis.makeTextShort(this,
							getString(R.string.anser_one));
					break;
				}
				if (TextUtils.isEmpty(ansSecond)) {
					ToastUtlis.makeTextShort(this,
							getString(R.string.anser_two));
					break;
				}
				if (TextUtils.isEmpty(ansThird)) {
					ToastUtlis.makeTextShort(this,
							getString(R.string.anser_three));
					break;
				}
				// The comparison is exact and case-sensitive. If the user-question reply lacked
				// data, answer1 is null and every typed answer is reported wrong.
				if (!ansOne.equals(answer1)) {
					ToastUtlis.makeTextShort(this,
							getString(R.string.one_ans_wrong));
					break;
				}
				if (!ansSecond.equals(answer2)) {
					ToastUtlis.makeTextShort(this,
							getString(R.string.two_ans_wrong));
					break;
				}
				if (!ansThird.equals(answer3)) {
					ToastUtlis.makeTextShort(this,
							getString(R.string.three_ans_wrong));
					break;
				}
				// A missing "code" extra defaults to 0, which leaves startSetPw to decide from the
				// myRecharge and deposit flags.
				int code = getIntent().getIntExtra("code", 0);
				startSetPw(code);
			} else {
				// Each slot's question is checked before its answer, and slots go in order, so
				// only the first gap found is reported.
				if (TextUtils.isEmpty(oneId)) {
					ToastUtlis.makeTextShort(this,
							getString(R.string.choose_que_one));
					break;
				}
				if (TextUtils.isEmpty(ansOne)) {
					ToastUtlis.makeTextShort(this,
							getString(R.string.anser_one));
					break;
				}
				if (TextUtils.isEmpty(secondId)) {
					ToastUtlis.makeTextShort(this,
							getString(R.string.choose_que_two));
					break;
				}
				if (TextUtils.isEmpty(ansSecond)) {
					ToastUtlis.makeTextShort(this,
							getString(R.string.anser_two));
					break;
				}
				if (TextUtils.isEmpty(thirdId)) {
					ToastUtlis.makeTextShort(this,
							getString(R.string.choose_que_three));
					break;
				}
				if (TextUtils.isEmpty(ansThird)) {
					ToastUtlis.makeTextShort(this,
							getString(R.string.anser_three));
					break;
				}
				// The progress dialog opens before the request, and both save callbacks dismiss
				// it.
				dialog.show();
				saveSafeQues(ansOne, ansSecond, ansThird);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 保存问题
	 */
	private void saveSafeQues(final String ansOne, final String ansTwo,
			final String ansThree) {
		String url = new StringBuffer("http://203.0.113.10:80")
				.append("/app/saveSafeQuestion").toString();
		executeRequest(new StringRequest(Request.Method.POST, url,
				saveQuesSuccess(), saveQuesFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams()
						.with("userId", user.getRegId())
						.with("secretQuestion1", oneId)
						.with("secretQuestion2", secondId)
						.with("secretQuestion3", thirdId)
						.with("answer1", ansOne).with("answer2", ansTwo)
						.with("answer3", ansThree)
						.with("interfaceUser", "INTERFACE_USER_PLACEHOLDER")
						.with("interfacePass", "INTERFACE_PASSWORD_PLACEHOLDER");
			}

		});
	}

	/**
	 * 选择问题
	 */
	private void seclectQues(final int index) {
		// The sheet leaves out the questions now shown in the other two slots, so one question
		// cannot fill two slots. For example, if slot 2 shows "A" and slot 3 shows "B", tapping
		// slot 1 lists the bank without A and B.
		if (null != quesList) {
			String queOne = queOneTv.getText().toString().trim();
			String queSecond = queSecondTv.getText().toString().trim();
			String queThird = queThirdTv.getText().toString().trim();
			switch (index) {
			case 1:
				addData(queSecond, queThird);
				break;
			case 2:
				addData(queOne, queThird);
				break;
			case 3:
				addData(queOne, queSecond);
				break;
			}
			// A new sheet is built on each tap, so it always reflects the latest chooseQuesList.
			quesDialog = new ActionSheetDialog(this);
			quesDialog.builder();
			quesDialog.setTitle("请选择安全问题");
			quesDialog.setCancelable(false);
			quesDialog.setCanceledOnTouchOutside(false);
			for (int i = 0; i < chooseQuesList.size(); i++) {
				String ques = chooseQuesList.get(i).getName();
				quesDialog.addSheetItem(ques, ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// One is subtracted from which, so the sheet's item index is
								// treated as 1-based: the first item (which = 1) maps to
								// chooseQuesList index 0.
								QuesEntity entity = chooseQuesList.get(which - 1);
								switch (index) {
								case 1:
									oneId = entity.getId();
									queOneTv.setText(entity.getName());
									break;
								case 2:
									secondId = entity.getId();
									queSecondTv.setText(entity.getName());
									break;
								case 3:
									thirdId = entity.getId();
									queThirdTv.setText(entity.getName());
									break;
								}
							}
						});
			}
			quesDialog.show();
		}
	}

	/**
	 * 添加问题
	 */
	private void addData(String first, String second) {
		// The list is created on first use and cleared after that, so earlier filtering does not
		// carry over.
		if (null == chooseQuesList) {
			chooseQuesList = new ArrayList<QuesEntity>();
		} else {
			chooseQuesList.clear();
		}
		for (int i = 0; i < quesList.size(); i++) {
			QuesEntity quesEntity = quesList.get(i);
			String name = quesEntity.getName();
			// Names are matched exactly against the other slots' displayed text. Placeholder text
			// in an unpicked slot excludes nothing unless it equals a bank name.
			if (name.equals(first) || name.equals(second)) {
			} else {
				chooseQuesList.add(quesEntity);
			}
		}
	}

	/**
	 * 获取问题库成功返回
	 */
	private Response.Listener<String> getQuesSuccess() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) throws JSONException {
				Log.d("获取问题成功：" + response);
				try {
					JSONObject responseJson = new JSONObject(response);
					String code = ParseJsonDataUtils.parseString(responseJson,
							"code");
					if ("-1".equals(code)) {
						// 当前用户已设置问题
						getUserQuesInfo();
						isHaveQues = true;
					} else if ("1".equals(code)) {
						loadLl.setVisibility(View.GONE);
						isHaveQues = false;
						if (responseJson.has("data")) {
							JSONObject data = responseJson.getJSONObject("data");
							if (data.has("questions")) {
								JSONArray questions = data.getJSONArray("questions");
								// quesList is replaced on each "1" reply. A reply without
								// "questions" leaves it as it was, which is null on first load.
								quesList = new ArrayList<QuesEntity>();
								for (int i = 0; i < questions.length(); i++) {
									JSONObject object = questions.getJSONObject(i);
									QuesEntity entity = new QuesEntity();
									String id = ParseJsonDataUtils.parseString(object, "id");
									String name = ParseJsonDataUtils.parseString(
											object, "name");
									entity.setId(id);
									entity.setName(name);
									quesList.add(entity);
								}
							}
						}
					} else {
						loadLl.setVisibility(View.GONE);
						ToastUtlis.makeTextShort(SetQueTraderPwActivity.this,
								getString(R.string.get_safe_ques_fail));
					}
				} catch (JSONException j) {
					loadLl.setVisibility(View.GONE);
					ToastUtlis.makeTextShort(SetQueTraderPwActivity.this,
							getString(R.string.get_safe_ques_fail));
				}
			}
		};
	}

	/**
	 * 获取问题库失败返回
	 */
	private Response.ErrorListener getQuesFailure() {

		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("获取问题失败：" + error);
				loadLl.setVisibility(View.GONE);
				ToastUtlis.makeTextShort(SetQueTraderPwActivity.this,
						getString(R.string.get_safe_ques_fail));
			}
		};
	}

	/**
	 * 获取用户设定的问题成功返回
	 */
	private Response.Listener<String> getUserQuesSuccess() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) throws JSONException {
				// the response carries the security answers, so it is not logged
				Log.d("获取用户设定问题成功");
				// The loader is hidden before parsing, so the catch below does not need to hide
				// it.
				loadLl.setVisibility(View.GONE);
				try {
					JSONObject responseJson = new JSONObject(response);
					if (responseJson.has("data")) {
						JSONObject data = responseJson.getJSONObject("data");
						String ques1 = ParseJsonDataUtils.parseString(data,
								"questionName1");
						String ques2 = ParseJsonDataUtils.parseString(data,
								"questionName2");
						String ques3 = ParseJsonDataUtils.parseString(data,
								"questionName3");
						answer1 = ParseJsonDataUtils
								.parseString(data, "answer1");
						answer2 = ParseJsonDataUtils
								.parseString(data, "answer2");
						answer3 = ParseJsonDataUtils
								.parseString(data, "answer3");
						// Only a non-empty name fills its slot. Each filled slot is disabled and
						// loses its drawables, so it cannot open the picker.
						if (!TextUtils.isEmpty(ques1)) {
							queOneTv.setText(ques1);
							queOneTv.setEnabled(false);
							queOneTv.setCompoundDrawables(null, null, null, null);
						}
						if (!TextUtils.isEmpty(ques2)) {
							queSecondTv.setText(ques2);
							queSecondTv.setEnabled(false);
							queSecondTv.setCompoundDrawables(null, null, null,
									null);
						}
						if (!TextUtils.isEmpty(ques3)) {
							queThirdTv.setText(ques3);
							queThirdTv.setEnabled(false);
							queThirdTv.setCompoundDrawables(null, null, null,
									null);
						}
					}
				} catch (JSONException j) {
					ToastUtlis.makeTextShort(SetQueTraderPwActivity.this,
							getString(R.string.get_user_safe_fail));
				}
			}
		};
	}

	/**
	 * 获取用户设定问题失败返回
	 */
	private Response.ErrorListener getUserQuesFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadLl.setVisibility(View.GONE);
				Log.d("获取用户设定问题失败：" + error);
				ToastUtlis.makeTextShort(SetQueTraderPwActivity.this,
						getString(R.string.get_user_safe_fail));
			}
		};
	}

	/**
	 * 保存问题成功返回
	 */
	private Response.Listener<String> saveQuesSuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("保存问题成功：" + response);
				dialog.dismissProgress();
				try {
					JSONObject responseJson = new JSONObject(response);
					// The code is read as an int here, whereas the bank reply compares it as a
					// string.
					int code = ParseJsonDataUtils.parseInt(responseJson, "code");
					if (code == 1) {
						ToastUtlis.makeTextShort(SetQueTraderPwActivity.this,
								getString(R.string.set_ques_succeed));
						int targetCode = getIntent().getIntExtra("code", 0);
						startSetPw(targetCode);
					} else {
						String msg = ParseJsonDataUtils.parseString(responseJson,
								"msg");
						// The server's "msg" is shown when present. Otherwise the generic
						// set-failure text is used.
						if (TextUtils.isEmpty(msg)) {
							ToastUtlis.makeTextShort(SetQueTraderPwActivity.this,
									getString(R.string.set_ques_fail));
						} else {
							ToastUtlis.makeTextShort(SetQueTraderPwActivity.this,
									msg);
						}
					}
				} catch (JSONException j) {
					ToastUtlis.makeTextShort(SetQueTraderPwActivity.this,
							getString(R.string.set_ques_fail));
				}
			}
		};
	}

	/**
	 * 保存问题失败返回
	 */
	private Response.ErrorListener saveQuesFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("保存问题失败：" + error.toString());
				dialog.dismissProgress();
				ToastUtlis.makeTextShort(SetQueTraderPwActivity.this,
						getString(R.string.set_ques_fail));
			}
		};
	}

	/**
	 * 跳转到下一个页面
	 */
	private void startSetPw(int code) {
		Intent intent = new Intent();
		// A code of 1 opens ModifyPasswordActivity and 2 opens TradePwActivity. Otherwise
		// myRecharge is tested before deposit, so with code 0 and both flags true, TradePwActivity
		// gets only myRecharge.
		if (code == 1) {
			intent.setClass(this, ModifyPasswordActivity.class);
		} else if (code == 2) {
			intent.setClass(this, TradePwActivity.class);
		} else if (getIntent().getBooleanExtra("myRecharge", false)) {
			// 从我要充值页面进来的
			intent.setClass(this, TradePwActivity.class);
			intent.putExtra("myRecharge", true);
		} else if (getIntent().getBooleanExtra("deposit", false)) {
			intent.setClass(this, TradePwActivity.class);
			intent.putExtra("deposit", true);
		}
		startActivity(intent);
		// Finishing removes this screen, so Back from the password screen does not return here.
		finish();
	}
}
