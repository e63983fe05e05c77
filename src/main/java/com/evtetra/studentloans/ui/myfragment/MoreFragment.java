/*
 * Builds the "More" tab, which opens the about screen and the hotline dialog and leads to
 * feedback. Feedback needs a logged-in user, judged by a non-empty registration id; otherwise the
 * user is sent to login. The update check runs only when the network is connected. It posts the
 * interface credentials through RequestManager. The success callback compares the server's version
 * code with the installed one and either records the current code and reports no update, or
 * launches UpdateActivity. Network and parse failures all end in the same "no new version" toast.
 */
package com.evtetra.studentloans.ui.myfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.StudentLoanApplication;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.tool.Mydialog;
import com.evtetra.studentloans.tool.RequestManager;
import com.evtetra.studentloans.ui.homepage.UpdateActivity;
import com.evtetra.studentloans.ui.login.LoginActivity;
import com.evtetra.studentloans.ui.more.FeedBack;
import com.evtetra.studentloans.ui.more.Introduce;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.DeviceInfo;
import com.evtetra.studentloans.utils.Log;
import com.evtetra.studentloans.utils.ParseJsonDataUtils;
import com.evtetra.studentloans.utils.StoreHelper;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多界面
 */
public class MoreFragment extends Fragment implements View.OnClickListener {
	private TextView Hotline;// 联系电话
	private TextView about_zx;
	private TextView fell_back;
	private TextView title;
	private ImageView back;
	private TableRow checkUpdata;
	private TextView versionTv;
	
	private User user;
	private StoreHelper store;
	/**
	 * Saved in onAttach and used by the user, store, toasts and the update callbacks, which can
	 * run after onCreateView returns.
	 */
	private Activity activity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.maingd_fragment, null);
		user = new User(activity);
		init(view);
		return view;
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 初始化控件
	 * @param view
	 */
	private void init(View view) {
		Hotline = (TextView) view.findViewById(R.id.Hotline);
		fell_back = (TextView) view.findViewById(R.id.fell_back);
		about_zx = (TextView) view.findViewById(R.id.about_zx);
		title = (TextView) view.findViewById(R.id.tv_headtitle);
		title.setText(R.string.main_buttomtext3);
		back = (ImageView) view.findViewById(R.id.iv_return);
		// The return arrow is hidden on this screen.
		back.setVisibility(View.GONE);
		checkUpdata = (TableRow) view.findViewById(R.id.check_updata);
		versionTv = (TextView) view.findViewById(R.id.version);
		// Shows the installed version name, while the update check compares numeric version codes.
		versionTv.setText(StudentLoanApplication.getApplicationInstance().getCurrentVersionName());
		checkUpdata.setOnClickListener(this);
		Hotline.setOnClickListener(this);
		fell_back.setOnClickListener(this);
		about_zx.setOnClickListener(this);
		// The store is created at the end of init; getCodeOnSuccess uses it to record the version
		// code.
		store = new StoreHelper(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_zx:
			Intent introduceIntent = new Intent(getActivity(),
					Introduce.class);
			startActivity(introduceIntent);
			break;
		case R.id.fell_back: // 意见反馈
			// An empty registration id counts as logged out, so feedback is replaced by a toast
			// and the login screen.
			if(TextUtils.isEmpty(user.getRegId())) {
				ToastUtlis.makeTextShort(getActivity(), "请先进行登录");
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), FeedBack.class);
				startActivity(intent);
			}
			
			break;
		case R.id.Hotline:// 点击拨打Hotline
			Mydialog my = new Mydialog(getActivity());
			my.show();
			break;
		case R.id.check_updata:
			// Without a connection no request is made and a long toast is shown instead.
			if(DeviceInfo.isNetworkConnected(activity)) {
				StringBuffer urlBuffer = new StringBuffer("http://203.0.113.10:80");
				urlBuffer.append("/app/getVersion");
				String versionURL = urlBuffer.toString();
				RequestManager.addRequest(new StringRequest(Request.Method.POST, versionURL, getCodeOnSuccess(), getCodeOnFailure()) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						return new ApiParams().with("interfaceUser", "your_interface_user")
								.with("interfacePass", "your_interface_pass");
					}
				}, this);
			} else {
				Toast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * @return 版本信息请求成功
	 */
	private Response.Listener<String> getCodeOnSuccess() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				JSONObject responseJSON;
				try {
					responseJSON = new JSONObject(response);
					Log.d("请求版本成功：" + response);
					// A response without a data object neither reports anything nor starts an
					// update.
					if (responseJSON.has("data")) {
						JSONObject versionInfo = responseJSON.getJSONObject("data");
						int versionCode = ParseJsonDataUtils.parseInt(versionInfo, "version");
						Log.d("请求版本成功：" + response + "  版本号："+ versionCode);
						int currentVersionCode = StudentLoanApplication.getApplicationInstance().getCurrentVersionCode();
						// A server version equal to or lower than the installed code means no
						// update. For example, server 5 with installed 5 stores 5 under
						// "VersionCode" and toasts. Server 6 with installed 5 opens UpdateActivity
						// carrying versionCode 6.
						if(versionCode <= currentVersionCode) {
							store.setInteger("VersionCode", currentVersionCode);
							ToastUtlis.makeTextLong(activity, R.string.no_new_version);
						} else {
							Intent updateIntent = new Intent(activity,UpdateActivity.class);
							// NEW_TASK lets the screen be started from the stored Activity
							// reference inside this asynchronous callback.
							updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							updateIntent.putExtra("versionCode", versionCode);
							activity.startActivity(updateIntent);
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					ToastUtlis.makeTextLong(activity, R.string.no_new_version);
				} catch (JSONException e) {
					ToastUtlis.makeTextLong(activity, R.string.no_new_version);
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * @return 版本信息请求失败
	 */
	private Response.ErrorListener getCodeOnFailure() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Request errors also show only the "no new version" message; nothing is logged.
				ToastUtlis.makeTextLong(activity, R.string.no_new_version);
			}
		};
	}
}
