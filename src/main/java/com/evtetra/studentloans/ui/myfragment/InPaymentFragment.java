/*
 * Lists a user's unpaid loan bills and runs the repayment flow for one of them, inside a host that
 * must be MyRefund. Tapping an item's repayment view stores that bill's id in borrowId and opens a
 * password dialog. A well-formed password leads to a key request, and the password is encrypted
 * with DES using the returned key. The encrypted password is then posted with the bill id as a
 * repayment request. If the server answers -999, the user is offered a recharge, which first
 * checks bank binding and then whether a pay password is set. borrowId, tradersPw and myDialog
 * carry state across these asynchronous callbacks.
 */
package com.evtetra.studentloans.ui.myfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.entity.LoanEntity;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.ui.myaccount.BindBankActivity;
import com.evtetra.studentloans.ui.myaccount.MyRecharge;
import com.evtetra.studentloans.ui.myaccount.MyRefund;
import com.evtetra.studentloans.ui.myaccount.SetQueTraderPwActivity;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.DES;
import com.evtetra.studentloans.utils.Log;
import com.evtetra.studentloans.utils.ParseJsonDataUtils;
import com.evtetra.studentloans.utils.RegularUtils;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.view.MyProgressDialog;
import com.evtetra.studentloans.view.ReminderDialog;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InPaymentFragment extends Fragment implements View.OnClickListener{
	private ListView inPaymentList;
	private UnRepaymentAdapter unRepaymentAdapter;
	private ViewStub viewStub;
	/**
	 * True until the ViewStub has been inflated; a ViewStub can be inflated only once, so after
	 * that the empty view is toggled through noData instead.
	 */
	private boolean isInflate = true;
	private LinearLayout noData;
	/**
	 * Assigned by a cast in onAttach, so attaching to any host other than MyRefund throws
	 * ClassCastException; the host supplies the capital sum, request execution and data refresh.
	 */
	private MyRefund activity;
	/**
	 * Set from the tapped item's tag in onClick and read later in getKeySuccess, after the key
	 * request returns.
	 */
	private int borrowId;
	/**
	 * Holds the typed password after confirm, and getKeySuccess then overwrites it with the
	 * encrypted form that is sent to the server.
	 */
	private String tradersPw;
	/**
	 * Created lazily by getAppKey or getBankInfo and reused; the response callbacks dismiss it.
	 */
	private MyProgressDialog myDialog;
	private Dialog dialog;
	private User user;
	private LinearLayout dataLl, loading;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MyRefund) activity;
		user = new User(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.in_payment_layout, null);
		inPaymentList = (ListView) view.findViewById(R.id.in_the_payment_list);
		viewStub = (ViewStub) view.findViewById(R.id.view_stub);
		loading = (LinearLayout) view.findViewById(R.id.loading);
		dataLl = (LinearLayout) view.findViewById(R.id.list_ll);
		return view;
	}
	
	/**
	 * 设置还款弹出框
	 */
	public void showMyDialog() {
		View view = View.inflate(activity, R.layout.repayment_dialog, null);
		TextView nowMoney = (TextView) view.findViewById(R.id.now_money);
		ImageView close = (ImageView) view.findViewById(R.id.close);
		final EditText tradersPwEt = (EditText) view.findViewById(R.id.traders_pw);
		// The amount shown comes from the host activity, not from the tapped bill.
		String capitalSum = activity.getCapitalSum();
		nowMoney.setText(capitalSum + "元");
		dialog = new Dialog(activity, R.style.MyDialogStyle);
		dialog.setContentView(view);
		Button confirmBtn = (Button) view.findViewById(R.id.YES);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before validation, so an invalid password only shows a toast
				// and the user must tap the repayment item again.
				dialog.dismiss();
				tradersPw = tradersPwEt.getText().toString().trim();
				// An empty password and one rejected by isTradersPw both lead to the same reminder
				// toast.
				if(!TextUtils.isEmpty(tradersPw)) {
					if(RegularUtils.isTradersPw(tradersPw)) {
						getAppKey();  
					} else {
						ToastUtlis.makeTextShort(activity, getString(R.string.traders_pw_remind));
					}
				} else {
					ToastUtlis.makeTextShort(activity, getString(R.string.traders_pw_remind));
				}
			}
		});
		// Handled by the fragment's onClick under R.id.close, which dismisses the dialog field set
		// just above.
		close.setOnClickListener(this);
		dialog.show();
	}
	
	/**
	 * 余额不足提示框
	 */
	public void showDialog() {
		// This local dialog hides the dialog field, so the close handler in onClick never
		// dismisses this reminder.
		ReminderDialog dialog = new ReminderDialog(activity);
		dialog.setTitle(getString(R.string.warm_prompt3));
		dialog.setMessage("您的余额不足,是否充值？");
		dialog.setConfirmBtnText(getString(R.string.recharge));
		dialog.setConfirmListener(new ReminderDialog.ConfirmListener() {
			@Override
			public void onClick() {
				// A cached bank binding skips the server query and goes straight to the
				// pay-password check; otherwise getBankInfo asks the server and decides from its
				// answer.
				if(user.getBankBind()) {
					isSetPayPw(new Intent());
				} else {
					getBankInfo();
				}
			}
		});
		dialog.show();
	}
	
	
	public class UnRepaymentAdapter extends BaseAdapter {
		private Context mContext;
		private List<LoanEntity> mList;
		private ViewHolder viewHolder;

		public UnRepaymentAdapter(Context context, List<LoanEntity> list) {
			mContext = context;
			mList = list;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			// Item ids come from the entity's hashCode, so they are not guaranteed to be unique.
			return mList.get(position).hashCode();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.in_payment_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.mDateTV = (TextView) convertView
						.findViewById(R.id.date);
				viewHolder.mMoneyTV = (TextView) convertView
						.findViewById(R.id.money);
				viewHolder.mRepaymentTV = (TextView) convertView
						.findViewById(R.id.repayment);
				viewHolder.itemll = (LinearLayout)convertView.findViewById(R.id.item_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Rows alternate colors by position: positions 0, 2, 4 use grag5 and 1, 3, 5 use
			// pool_blue3. Both branches set the color, so recycled views never keep a stale
			// background.
			if (position % 2 == 0) {
				viewHolder.itemll
						.setBackgroundColor(getResources().getColor(
								R.color.grag5));
			} else {
				viewHolder.itemll.setBackgroundColor(getResources().getColor(
						R.color.pool_blue3));
			}
			
			
			LoanEntity unclearedBorrow = mList.get(position);
			viewHolder.mDateTV.setText(unclearedBorrow.getRepaymentTime());
			viewHolder.mMoneyTV.setText(unclearedBorrow.getAmount());
			// onClick casts this tag to Integer, so the bill id must be boxed as an Integer.
			viewHolder.mRepaymentTV.setTag(unclearedBorrow.getId());
			viewHolder.mRepaymentTV.setOnClickListener(InPaymentFragment.this);
			return convertView;
		}

		class ViewHolder {
			private TextView mDateTV, mMoneyTV, mRepaymentTV;
			private LinearLayout itemll;
		}
	}
	     
	/**
	 * 设置数据
	 * @param list
	 */
	public void setData(List<LoanEntity> list) {
		// A null or empty list shows the empty-state view; every call with data builds a new
		// adapter.
		if (list != null && list.size() > 0) {
			unRepaymentAdapter = new UnRepaymentAdapter(activity, list);
			inPaymentList.setAdapter(unRepaymentAdapter);
			showDada();
		} else {
			showNoDada();
		}
	}
	
	/**
	 * 判断是否设置了交易密码
	 */
	private void isSetPayPw(Intent intent) {
		// If a pay password is already set, the user goes straight to recharge. Otherwise the user
		// sets one first, and the myRecharge extra is passed along to that screen.
		if(user.getPayPw()) {
			intent.setClass(activity, MyRecharge.class);
			startActivity(intent);
		} else {
			intent.setClass(activity, SetQueTraderPwActivity.class);
			intent.putExtra("myRecharge", true);
			startActivity(intent);
		}
	}
	
	/**
	 * 获取加密交易密码用的Key
	 */
	private void getAppKey() {
		if (myDialog == null) {
			myDialog = new MyProgressDialog(activity);
		}
		// The progress dialog stays up across the whole chain. It is dismissed only when the key
		// step fails or when a submitRepayment callback runs.
		myDialog.show();
		StringBuffer urlBuffer = new StringBuffer("http://203.0.113.10:80");
		urlBuffer.append("/app/getAppKey");
		String url = urlBuffer.toString();
		// No method is passed, so this StringRequest uses its default method with no body
		// parameters.
		activity.executeRequest(new StringRequest(url, getKeySuccess(), savePayFailure()));
	}
	
	/**
	 * 提交还款申请
	 * @param billId
	 * @param pwdFinal
	 */
	private void submintRapay(final String billId, final String pwdFinal) {
		// Built once outside the request so getParams returns the same map on each call; the
		// password here is already encrypted.
		final ApiParams apiParams = new ApiParams().with("userId", user.getRegId())
				.with("billId", billId).with("payPassword", pwdFinal)
				.with("interfaceUser", "your_interface_user")
				.with("interfacePass", "your_interface_pass");
		StringBuffer urlBuffer = new StringBuffer("http://203.0.113.10:80");
		urlBuffer.append("/app/submitRepayment");
		String url = urlBuffer.toString();
		activity.executeRequest(new StringRequest(Request.Method.POST, url,
				submintRapaySuccess(), submintRapayFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return apiParams;
			}
		});
	}
	
	/**
	 * 获取银行卡信息
	 */
	private void getBankInfo() {
		if (myDialog == null) {
			myDialog = new MyProgressDialog(activity);
		}
		myDialog.show();
		StringBuffer urlBuffer = new StringBuffer("http://203.0.113.10:80");
		urlBuffer.append("/app/getBankInfo");
		String url = urlBuffer.toString();
		activity.executeRequest(new StringRequest(Request.Method.POST, url, getBankInfoSuccess(), getBankInfoFailure()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return new ApiParams().with("userId", user.getRegId())
						.with("interfaceUser", "your_interface_user")
						.with("interfacePass", "your_interface_pass");
			}
		});
	}
	
	/**
	 * 请求Key成功
	 * @return
	 */
	private Response.Listener<String> getKeySuccess() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d("返回的key");
				if (!TextUtils.isEmpty(response)) {
					try {
						// The response body is used directly as the DES key. The resulting
						// ciphertext replaces tradersPw and is posted with borrowId as a string.
						tradersPw = DES.encryptDES(tradersPw, response);
						// 获取加密后的交易密码
						submintRapay(String.valueOf(borrowId), tradersPw);
					} catch (Exception e) {
						// An encryption exception ends the chain here, so the progress dialog has
						// to be dismissed in this branch.
						myDialog.dismissProgress();
						ToastUtlis.makeTextShort(activity, getString(R.string.save_pay_pw_fail));
						Log.d("加密出现的异常：" + e.toString());
						e.printStackTrace();
					}
				} else {
					myDialog.dismissProgress();
					ToastUtlis.makeTextShort(activity, getString(R.string.get_key_fail));
				}
			}

		};
	}
	
	/**
	 * 请求Key失败
	 * @return
	 */
	private Response.ErrorListener savePayFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("设置交易密码失败：" + error.toString());
				myDialog.dismissProgress();
				ToastUtlis.makeTextShort(activity, getString(R.string.save_pay_pw_fail));
			}
		};
	}
	
	/**
	 * 获取银行卡信息成功
	 */
	private Response.Listener<String> getBankInfoSuccess() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d("获取银行卡信息成功：" + response);
				// Dismissed before parsing so the dialog also closes when parsing throws.
				myDialog.dismissProgress();
				JSONObject responseJson;
				try {
					responseJson = new JSONObject(response);
					// A response without a data object changes nothing and shows no message.
					if(responseJson.has("data")) {
						JSONObject bankInfo = responseJson.getJSONObject("data");
						String account = ParseJsonDataUtils.parseString(bankInfo, "account");
						// An empty account means no card is bound. The user is sent to
						// BindBankActivity with code 1 and the cached flag is cleared; otherwise
						// the flag is set and the pay-password check follows.
						if(TextUtils.isEmpty(account)) {
							Intent intent = new Intent();
							intent.setClass(activity, BindBankActivity.class);
							intent.putExtra("code", 1);
							startActivity(intent);
							user.setBankBind(false);
						} else {
							user.setBankBind(true);
							isSetPayPw(new Intent());
						}
					} 
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtlis.makeTextShort(activity, activity.getString(R.string.get_bankinfo_fail));
				}
			}
			
		};
	}
	
	/**
	 * 获取银行卡信息失败
	 * @return
	 */
	private Response.ErrorListener getBankInfoFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("获取银行卡信息失败：" + error);
				ToastUtlis.makeTextShort(activity, activity.getString(R.string.get_bankinfo_fail));
				myDialog.dismissProgress();
			}
		};
	}

	/**
	 * 请求还款申请成功
	 */
	private Response.Listener<String> submintRapaySuccess() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d("提交还款申请成功：" + response);
				myDialog.dismissProgress();
				JSONObject responseJson;
				try {
					responseJson = new JSONObject(response);
					int code = ParseJsonDataUtils.parseInt(responseJson, "code");
					String msg = ParseJsonDataUtils.parseString(responseJson, "msg");
					// The server message is toasted for every code. Code 1 also refreshes the
					// host's data, -999 also opens the low-balance recharge prompt, and any other
					// code only shows the toast.
					ToastUtlis.makeTextShort(activity, msg);
					if (code == 1) {
						activity.refreshData();
					} else if(code == -999) {
						showDialog();
					}
				} catch (JSONException e) {
					ToastUtlis.makeTextShort(activity, activity.getString(R.string.request_fail2));
				}

			}
		};
	}

	/**
	 * 请求还款申请失败
	 * @return
	 */
	private Response.ErrorListener submintRapayFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("提交还款申请失败：" + error);
				ToastUtlis.makeTextShort(activity, activity.getString(R.string.request_fail2));
				myDialog.dismissProgress();
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.repayment:
			// The tag was set in the adapter's getView to the bill id of the tapped row.
			borrowId = (Integer) v.getTag();
			showMyDialog();
			break;
		case R.id.close:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	
	/**
	 * 显示没有数据信息
	 */
	private void showNoDada() {
		// On the first empty result the stub is inflated; later empty results only make the
		// already-inflated view visible again.
		if (isInflate) {
			noData = (LinearLayout) viewStub.inflate();
			isInflate = false;
		} else {
			noData.setVisibility(View.VISIBLE);
		}
		dataLl.setVisibility(View.GONE);
	}
	
	/**
	 * 有数据显示
	 */
	private void showDada() {
		// If the stub was never inflated, noData is still null and there is nothing to hide.
		if (!isInflate) {
			noData.setVisibility(View.GONE);
		}
		dataLl.setVisibility(View.VISIBLE);
	}
}
