/*
 * Lets the user add a bank card, or view one already bound, through POST requests whose JSON
 * replies are handled by listener callbacks on this activity. When started with the checkBank
 * extra, it first asks for the bound card; if one exists, it fills the form and locks it, and
 * otherwise it loads the province and bank lists. The user then picks a province, which triggers a
 * city request, then a city and a bank from action-sheet dialogs, types a name and number, and
 * submits. The picked codes live in fields shared by the dialogs, the checks in onClick and the
 * addBank parameters.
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
import com.evtetra.studentloans.entity.BankCardEntry;
import com.evtetra.studentloans.entity.CityEntry;
import com.evtetra.studentloans.entity.ProvinceEntry;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.ParseJsonDataUtils;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.utils.Utils;
import com.evtetra.studentloans.view.ActionSheetDialog;
import com.evtetra.studentloans.view.MyProgressDialog;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindBankActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private ImageView back;
	private EditText cardholderEt, cardNumEt;
	private TextView teamBankTv, openCardCityTv, openCardProTv;
	private Button attestationBtn;
	/**
	 * Starts true. It is set false when a city request fails or its reply has no data, so the next
	 * tap on the city field requests the cities again instead of opening the list.
	 */
	private boolean getProvinceSued;// 获取省份对应城市信息是否成功
	/**
	 * Each code is set only by a dialog pick. Choosing a new province clears cityCode to empty, so
	 * a city from the previous province cannot be submitted.
	 */
	private String bankCode,cityCode,provinceCode;//开户行,城市，省份编号
	private ActionSheetDialog bankDialog,provinceDialog, cityDialog;
	private MyProgressDialog dialog;
	private LinearLayout loadLl;
	//开户银行数据
	private ArrayList<BankCardEntry> bankList;
	//城市数据
	private ArrayList<CityEntry> cityList;
	/**
	 * Filled from the account-information reply. Both this list and bankList stay null until that
	 * reply arrives, and the click handlers ignore taps while they are null or empty.
	 */
	private ArrayList<ProvinceEntry> provinceList;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_bank);
		initView();
		initData();
		viewListener();
		// Order matters: initView must run before initData and viewListener touch the views, and
		// initData creates user, which getBankInfo reads for its userId parameter.
		if(getIntent().getBooleanExtra("checkBank", false)) {
			getBankInfo();
		} else {
			requestData();
		}
    }

	/**
	 * Fetches the province and bank lists that back the two cached pickers; the reply is handled
	 * by getAccountInfoSuccess.
	 */
	private void requestData() {
        StringBuffer sbf = new StringBuffer("http://203.0.113.10:80").append("/app/getAccountInformation");
        executeRequest(new StringRequest(Request.Method.POST, sbf.toString(), getAccountInfoSuccess(), getAccountInfoFailure()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return new ApiParams().with("interfaceUser", "INTERFACE_USER").with("interfacePass", "INTERFACE_PASS");
            }
        });
    }

	/**
	 * Asks for the card already bound to this user. getBankInfoSuccess either shows that card
	 * read-only or falls back to requestData.
	 */
	private void getBankInfo() {
		StringBuffer sbf = new StringBuffer("http://203.0.113.10:80").append("/app/getBankInfo");
		executeRequest(new StringRequest(Request.Method.POST, sbf.toString(), getBankInfoSuccess(), getBankInfoFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams().with("userId",user.getRegId()).with("interfaceUser", "INTERFACE_USER").with("interfacePass", "INTERFACE_PASS");
			}
		});
	}

	private void getCity() {
		// The progress dialog shown here is dismissed by whichever of getCitySuccess or
		// getCityFailure runs.
		dialog.show();
		StringBuffer sbf = new StringBuffer("http://203.0.113.10:80").append("/app/queryCityCode2NameByProvinceCode");
		executeRequest(new StringRequest(Request.Method.POST, sbf.toString(), getCitySuccess(), getCityFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams().with("addProviceCode",provinceCode).with("interfaceUser", "INTERFACE_USER").with("interfacePass", "INTERFACE_PASS");
			}
		});
	}

	private void addBank(final String cardholder, final String cardNum) {
		dialog.show();
		StringBuffer sbf = new StringBuffer("http://203.0.113.10:80").append("/app/addBank");
		executeRequest(new StringRequest(Request.Method.POST, sbf.toString(), addBankCardSuccess(), addBankCardFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// A new User is built inside getParams to supply the userId. The three codes come
				// from the activity fields and the typed values from the final arguments.
				User user = new User(BindBankActivity.this);
				return new ApiParams().with("userId", user.getRegId()).with("addBankCode", bankCode)
						.with("addProviceCode", provinceCode).with("addCityCode", cityCode).with("addAccount",cardNum)
						.with("addAccountName", cardholder).with("interfaceUser", "INTERFACE_USER").with("interfacePass", "INTERFACE_PASS");
			}
		});
	}

	private void viewListener() {
		back.setOnClickListener(this);
		teamBankTv.setOnClickListener(this);
		attestationBtn.setOnClickListener(this);
		openCardCityTv.setOnClickListener(this);
		openCardProTv.setOnClickListener(this);
	}

	private void initData() {
		title.setText(R.string.add_bank_card);
		// Because this starts true, the first tap on the city field opens the loaded list rather
		// than requesting one. loadLl stays visible until a reply with data hides it.
		getProvinceSued = true;
		user = new User(this);
		loadLl.setVisibility(View.VISIBLE);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_headtitle);
		back = (ImageView) findViewById(R.id.iv_return);
		cardholderEt = (EditText) findViewById(R.id.cardholder);
        cardNumEt = (EditText) findViewById(R.id.card_num);
        teamBankTv = (TextView) findViewById(R.id.team_bank);
		openCardCityTv = (TextView) findViewById(R.id.city);
		openCardProTv = (TextView) findViewById(R.id.check_province);
        attestationBtn = (Button) findViewById(R.id.attestation_btn);
		loadLl = (LinearLayout) findViewById(R.id.loading);
		dialog = new MyProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_province:
			// Taps made before the lists arrive, or after the server sent none, do nothing.
			if(provinceList != null && provinceList.size() > 0) {
				seclectProvince();
			}
			break;
		case R.id.city:
			// If the last city request failed, the tap retries it; otherwise the list is shown
			// only once cities have been loaded.
			if(getProvinceSued) {
				if(cityList != null && cityList.size() > 0) {
					if(TextUtils.isEmpty(provinceCode)) {
						ToastUtlis.makeTextShort(this, "请先选择省份");
					}else {
						seclectCity();
					}
				}
			}else {
				getCity();
			}
			break;
		case R.id.team_bank:
			if(bankList != null && bankList.size() > 0) {
				seclectBank();
			}
			break;
		// Fields are checked in a fixed order (name, number, province, city, bank), and the first
		// missing one stops the click with its own toast. addBank is sent only when all five are
		// present. Example: with a name and number typed but no province and no bank picked, only
		// the choose-province toast appears.
		case R.id.attestation_btn:
			String cardholder = cardholderEt.getText().toString().trim();
			String cardNum = cardNumEt.getText().toString().trim();
			if (TextUtils.isEmpty(cardholder)) {
				ToastUtlis.makeTextShort(this, R.string.input_name);
				break;
			}
			if (TextUtils.isEmpty(cardNum)) {
				ToastUtlis.makeTextShort(this, R.string.input_bank_card);
				break;
			}
			if(TextUtils.isEmpty(provinceCode)) {
				ToastUtlis.makeTextShort(this, getString(R.string.choose_province));
				break;
			}
			if(TextUtils.isEmpty(cityCode)) {
				ToastUtlis.makeTextShort(this, getString(R.string.choose_city));
				break;
			}
			if(TextUtils.isEmpty(bankCode)) {
				ToastUtlis.makeTextShort(this, getString(R.string.choose_team_bank));
				break;
			}
			addBank(cardholder, cardNum);
			break;
		case R.id.iv_return:
			finish();
			break;
		default:
			break;
		}
	}

	private Response.Listener<String> getBankInfoSuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				com.evtetra.studentloans.utils.Log.d("获取银行卡信息成功：" + response);
				try {
					JSONObject responseJson = new JSONObject(response);
					// A reply without data is ignored, leaving the loading view up and the form
					// empty.
					if (responseJson.has("data")) {
						JSONObject data = responseJson.getJSONObject("data");
						String account = ParseJsonDataUtils.parseString(data, "account");
						// An empty account means no card is bound yet. The screen then becomes the
						// add form by loading the pickers, and the user is recorded as unbound.
						if(TextUtils.isEmpty(account)) {
							requestData();
							user.setBankBind(false);
						}else {
							loadLl.setVisibility(View.GONE);
							String accountName = ParseJsonDataUtils.parseString(data, "accountName");
							String province = ParseJsonDataUtils.parseString(data, "province");
							String bankName = ParseJsonDataUtils.parseString(data, "bankName");
							String city = ParseJsonDataUtils.parseString(data, "city");
							cardholderEt.setText(accountName);
							openCardProTv.setText(province);
							teamBankTv.setText(bankName);
							// The account is shown after passing through Utils.bankFormat with 4
							// as its second argument, not as received.
							cardNumEt.setText(new Utils().bankFormat(account, 4));
							openCardCityTv.setText(city);
							title.setText(R.string.bank_card);
							// The picker drawables are removed, and every input and the submit
							// button are disabled, so a bound card is display only.
							openCardCityTv.setCompoundDrawables(null, null, null, null);
							openCardProTv.setCompoundDrawables(null, null, null, null);
							teamBankTv.setCompoundDrawables(null, null, null, null);
							cardholderEt.setEnabled(false);
							teamBankTv.setEnabled(false);
							openCardCityTv.setEnabled(false);
							openCardProTv.setEnabled(false);
							cardNumEt.setEnabled(false);
							attestationBtn.setText(getString(R.string.authenticated));
							attestationBtn.setEnabled(false);
							user.setBankBind(true);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtlis.makeTextShort(BindBankActivity.this, getString(R.string.get_bankinfo_fail));
				}
			}
		};
	}

	private Response.ErrorListener getBankInfoFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				com.evtetra.studentloans.utils.Log.d("获取银行卡信息失败：" + error);
				// A failed lookup leaves the loading view showing and the pickers unloaded; the
				// toast is the only report.
				ToastUtlis.makeTextShort(BindBankActivity.this, getString(R.string.get_bankinfo_fail));
			}
		};
	}

	private void seclectProvince() {
		// The province dialog is built once and reused, since provinceList is only filled by the
		// account-information reply. Later taps just show it again.
		if (provinceDialog == null) {
			provinceDialog = new ActionSheetDialog(this);
			provinceDialog.builder();
			provinceDialog.setTitle("请选择省份");
			provinceDialog.setCancelable(false);
			provinceDialog.setCanceledOnTouchOutside(false);
			for (int i = 0; i < provinceList.size(); i++) {
				String name = provinceList.get(i).getName();
				provinceDialog.addSheetItem(name, ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// The click index is treated as 1-based: which 1 picks
								// provinceList entry 0.
								ProvinceEntry provinceEntry = provinceList.get(which - 1);
								openCardProTv.setText(provinceEntry.getName());
								provinceCode = provinceEntry.getId();
								// A new province invalidates the city, so its text and code are
								// cleared before the city list for the new province is requested.
								openCardCityTv.setText("");
								cityCode = "";
								getCity();
							}
						});
			}
		}
		provinceDialog.show();
	}

	private void seclectCity() {
		// Rebuilt on every call, unlike the province and bank dialogs, because cityList is
		// refilled for each province.
		cityDialog = new ActionSheetDialog(this);
		cityDialog.builder();
		cityDialog.setTitle("请选择城市");
		cityDialog.setCancelable(false);
		cityDialog.setCanceledOnTouchOutside(false);
		for (int i = 0; i < cityList.size(); i++) {
			String name = cityList.get(i).getName();
			cityDialog.addSheetItem(name, ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							CityEntry cityEntry = cityList.get(which - 1);
							cityCode = cityEntry.getId();
							openCardCityTv.setText(cityEntry.getName());
						}
					});
		}
		cityDialog.show();
	}

	private void seclectBank() {
		// Cached like the province dialog; bankList comes only from the account-information reply.
		if (bankDialog == null) {
			bankDialog = new ActionSheetDialog(this);
			bankDialog.builder();
			bankDialog.setTitle("请选择开户行");
			bankDialog.setCancelable(false);
			bankDialog.setCanceledOnTouchOutside(false);
			for (int i = 0; i < bankList.size(); i++) {
				String name = bankList.get(i).getName();
				bankDialog.addSheetItem(name, ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// Uses the same 1-based index as the province picker. The id
								// stored here is what addBank sends as addBankCode.
								BankCardEntry bankCardEntry = bankList.get(which - 1);
								bankCode = bankCardEntry.getId();
								teamBankTv.setText(bankCardEntry.getName());
							}
						});
			}
		}
		bankDialog.show();
	}

	private Response.Listener<String> getAccountInfoSuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				com.evtetra.studentloans.utils.Log.d("获取数据成功：" + response);
				try {
					JSONObject responseJson = new JSONObject(response);
					// The loading view is hidden only when data is present. Otherwise a toast
					// reports the failure and the view stays up.
					if (responseJson.has("data")) {
						loadLl.setVisibility(View.GONE);
						JSONObject data = responseJson.getJSONObject("data");
						if(data.has("province")) {
							JSONObject province = data.getJSONObject("province");
							provinceList = new ArrayList<>();
							// Each key of the province object is taken as an id and its value as
							// the name. Example: a key K with value N becomes a ProvinceEntry with
							// id K and name N. The list order follows the JSONObject key
							// iteration.
							for(Iterator iterator = province.keys();iterator.hasNext();) {
								ProvinceEntry provinceEntry = new ProvinceEntry();
								String next = (String) iterator.next();
								provinceEntry.setId(next);
								provinceEntry.setName(ParseJsonDataUtils.parseString(province, next));
								provinceList.add(provinceEntry);
							}
						}
						if(data.has("bank")) {
							JSONObject bank = data.getJSONObject("bank");
							// Built the same way: each key becomes the bank id later sent as
							// addBankCode, and its value becomes the label shown in the picker.
							bankList = new ArrayList<>();
							for (Iterator iterator = bank.keys();iterator.hasNext();) {
								BankCardEntry bankCardEntry = new BankCardEntry();
								String id = (String) iterator.next();
								bankCardEntry.setId(id);
								bankCardEntry.setName(ParseJsonDataUtils.parseString(bank, id));
								bankList.add(bankCardEntry);
							}
						}
					} else {
						ToastUtlis.makeTextShort(BindBankActivity.this, getString(R.string.get_info_fail));
					}
				} catch (JSONException e) {
					ToastUtlis.makeTextShort(BindBankActivity.this, getString(R.string.get_info_fail));
					e.printStackTrace();
				}
			}
		};
	}

	private Response.ErrorListener getAccountInfoFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				com.evtetra.studentloans.utils.Log.d("获取数据失败：" + error);
				ToastUtlis.makeTextShort(BindBankActivity.this, getString(R.string.get_info_fail));
			}
		};
	}

	private Response.Listener<String> getCitySuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				com.evtetra.studentloans.utils.Log.d("获取数据成功：" + response);
				// Dismissed before parsing, so the progress dialog closes even when the reply
				// cannot be parsed.
				dialog.dismissProgress();
				try {
					JSONObject responseJson = new JSONObject(response);
					if (responseJson.has("data")) {
						getProvinceSued = true;
						JSONObject data = responseJson.getJSONObject("data");
						if(data.has("cityMap")) {
							JSONObject cityMap = data.getJSONObject("cityMap");
							// The list is reused and cleared rather than replaced, so entries from
							// the previous province do not stay in it.
							if(cityList == null) {
								cityList = new ArrayList<>();
							}else {
								cityList.clear();
							}
							for(Iterator iterator = cityMap.keys();iterator.hasNext();) {
								CityEntry cityEntry = new CityEntry();
								String next = (String) iterator.next();
								cityEntry.setId(next);
								cityEntry.setName(ParseJsonDataUtils.parseString(cityMap, next));
								cityList.add(cityEntry);
							}
						}
						// Opens the picker as soon as the reply has data, so choosing a province
						// leads straight into choosing a city.
						seclectCity();
					} else {
						// Marking the failure makes the next tap on the city field call getCity
						// again.
						getProvinceSued = false;
					}
				} catch (JSONException e) {
					getProvinceSued = false;
					e.printStackTrace();
				}
			}
		};
	}

	private Response.ErrorListener getCityFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				com.evtetra.studentloans.utils.Log.d("获取数据失败：" + error);
				// Besides the toast, clearing the flag turns the city field into a retry button
				// for this province.
				ToastUtlis.makeTextShort(BindBankActivity.this, getString(R.string.get_city_fail));
				dialog.dismissProgress();
				getProvinceSued = false;
			}
		};
	}

	private Response.Listener<String> addBankCardSuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				com.evtetra.studentloans.utils.Log.d("获取数据成功：" + response);
				dialog.dismissProgress();
				try {
					JSONObject responseJson = new JSONObject(response);
					String code = ParseJsonDataUtils.parseString(responseJson, "code");
					// Only the code "1" counts as success. Any other value marks the user unbound,
					// shows the failure toast and leaves the form filled for another try.
					if("1".equals(code)) {
						ToastUtlis.makeTextShort(BindBankActivity.this, getString(R.string.bind_card_sud));
						user.setBankBind(true);
                        // The caller's code extra decides what happens next: 1 leads toward
                        // recharge, 2 toward deposit. With 0 or any other value, the activity
                        // stays open after the success toast.
                        int targetCode = getIntent().getIntExtra("code", 0);
                        if(targetCode == 1) {
                            isSetPayPw(new Intent(), 1);
                        } else if(targetCode == 2) {
                            isSetPayPw(new Intent(), 2);
                        }
					}else {
						user.setBankBind(false);
						ToastUtlis.makeTextShort(BindBankActivity.this, getString(R.string.bind_card_fail));
					}
				} catch (JSONException e) {
					getProvinceSued = false;
					e.printStackTrace();
					ToastUtlis.makeTextShort(BindBankActivity.this, getString(R.string.bind_card_fail));
				}
			}
		};
	}

	private Response.ErrorListener addBankCardFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				com.evtetra.studentloans.utils.Log.d("获取数据失败：" + error);
				ToastUtlis.makeTextShort(BindBankActivity.this, getString(R.string.bind_card_fail));
				// The form keeps its values, so the user can submit again without retyping.
				dialog.dismissProgress();
			}
		};
	}

    /**
     * 已有支付密码时跳转到充值或提现页面，否则先去设置支付密码
     */
    private void isSetPayPw(Intent intent, int code) {
        // Without a payment password, the user is sent to the password screen, with a myRecharge
        // or deposit extra naming the flow that was requested. In every case, this activity
        // finishes after starting the next screen.
        if(user.getPayPw()) {
            if(code == 1) {
                intent.setClass(activity, MyRecharge.class);
            } else if(code == 2) {
                intent.setClass(activity, DepositActivity.class);
            }
            startActivity(intent);
        } else {
            intent.setClass(activity, SetQueTraderPwActivity.class);
			if(code == 1) {
				intent.putExtra("myRecharge", true);
			} else if(code == 2) {
				intent.putExtra("deposit", true);
			}
			startActivity(intent);
        }
        finish();
    }
}
