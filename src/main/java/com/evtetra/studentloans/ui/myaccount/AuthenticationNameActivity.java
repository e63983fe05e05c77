/*
 * Real-name verification screen. On open it shows a locked, already-verified state if User holds
 * an ID number. Otherwise it fetches account info, caches the returned profile fields in User, and
 * locks the screen if the server reports an ID number. Submit validates the name and ID number
 * locally and posts them to savePersonal; code 1 stores them and locks the screen. The account
 * fetch is tracked by loadingLayout and the submit by the progress dialog. The fields realName and
 * idCardNo are shared by the input handler, both responses and autenticatedFinish.
 */
package com.evtetra.studentloans.ui.myaccount;

import android.annotation.SuppressLint;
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
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.Log;
import com.evtetra.studentloans.utils.ParseJsonDataUtils;
import com.evtetra.studentloans.utils.RegularUtils;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.utils.Utils;
import com.evtetra.studentloans.view.MyProgressDialog;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
@SuppressLint("HandlerLeak")
public class AuthenticationNameActivity extends BaseActivity implements View.OnClickListener {
    private TextView headTitle;
    private ImageView backBtn;
    private Button submitBtn;
    private EditText userNameET, userNumET;
    /**
     * Overwritten in three places: by onClick from the inputs, by the account response from the
     * server, and, for idCardNo, by the masking in autenticatedFinish.
     */
    private String realName, idCardNo;
    /**
     * Used only around the submit request; the account fetch uses loadingLayout instead.
     */
    private MyProgressDialog dialog;
    private User user;
    private LinearLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentication_name_layout);
        initView();
        // initView must run before initData, because initData may call autenticatedFinish or
        // requestNetWork, and both touch views that initView looks up.
        initData();
        viewListener();
    }

    //控件监听
    private void viewListener() {
        backBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    //初始化额外的数据
    private void initData() {
        dialog = new MyProgressDialog(this);
        user = new User(this);
        realName = user.getRealName();
        idCardNo = user.getCredentialNum();
        // Only the ID number decides the verified state; a stored real name without an ID number
        // still triggers the fetch.
        if (!TextUtils.isEmpty(idCardNo)) {
            autenticatedFinish(); //实名认证完毕后执行的方法
        } else {
            requestNetWork();//请求用户资料
        }
    }


    //请求用户账户信息
    private void requestNetWork() {
        // Shown for the duration of the account fetch and hidden again by both getUserInfo
        // listeners.
        loadingLayout.setVisibility(View.VISIBLE);
        StringBuffer requestUrl = new StringBuffer("http://203.0.113.10:80").append("/app/getAccountInfo");
        StringRequest request = new StringRequest(Request.Method.POST,
                requestUrl.toString(), getUserInfoSuccess(), getUserInfoFailure()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The map is built only when the request asks for its body, reading the user's
                // regId at that moment.
                return new ApiParams()
                        .with("userId", user.getRegId())
                        .with("interfaceUser", "YOUR_INTERFACE_USER")
                        .with("interfacePass", "YOUR_INTERFACE_PASS");
            }
        };
        executeRequest(request);
    }

    private void autenticatedFinish() {
        userNameET.setText(realName);
        // The number is passed through replaceAsterisk with 3 and 3 and the result is written back
        // into idCardNo, so afterwards the field holds display text; anything that stores the real
        // number must do so before this call.
        idCardNo = new Utils().replaceAsterisk(idCardNo, 3, 3);
        userNumET.setText(idCardNo);
        // Disabling both fields and the button stops an already verified identity from being
        // edited or submitted again.
        userNameET.setEnabled(false);
        userNumET.setEnabled(false);
        submitBtn.setEnabled(false);
        submitBtn.setText(R.string.authenticated);
    }

    //控件初始化
    private void initView() {
        backBtn = (ImageView) findViewById(R.id.iv_return);
        headTitle = (TextView) findViewById(R.id.tv_headtitle);
        headTitle.setText(getString(R.string.authentication_name));
        submitBtn = (Button) findViewById(R.id.submitBtn);
        userNameET = (EditText) findViewById(R.id.et_username);
        userNumET = (EditText) findViewById(R.id.user_num);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.submitBtn:
                // The fields are taken from the inputs before validation so that
                // requestYeepayNetWork sends exactly what passed the checks.
                realName = userNameET.getText().toString().trim();
                idCardNo = userNumET.getText().toString().trim();
                if (TextUtils.isEmpty(realName)) {
                    ToastUtlis.makeTextShort(this, R.string.real_name);
                } else if (TextUtils.isEmpty(idCardNo)) {
                    ToastUtlis.makeTextShort(this, R.string.input_card_id);
                } else if (!RegularUtils.isIdCard(idCardNo)) {
                    ToastUtlis.makeTextShort(this, R.string.id_card_wrong);
                } else {
                    requestYeepayNetWork();
                }


                break;
        }
    }

    //提交实名认证信息
    private void requestYeepayNetWork() {
        dialog.show();
        // Built once per submit and captured by the anonymous request below, whose getParams
        // returns it as the form body.
        ApiParams apiParams = new ApiParams()
                .with("userId", user.getRegId())
                .with("realityName", realName)
                .with("idNumber", idCardNo)
                .with("interfaceUser", "YOUR_INTERFACE_USER")
                .with("interfacePass", "YOUR_INTERFACE_PASS");
        StringBuilder url = new StringBuilder("http://203.0.113.10:80").append("/app/savePersonal");
        StringRequest request = new StringRequest(Request.Method.POST, url.toString(),
                onSuccess(), onFailure()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return apiParams;
            }
        };
        executeRequest(request);
    }

    private Response.Listener<String> onSuccess() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("实名认证成功：" + response);
                dialog.dismissProgress();
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int code = ParseJsonDataUtils.parseInt(responseJson, "code");
                    if (code == 1) {
                        //存储数据
                        user.setCredentialNum(idCardNo);
                        user.setRealName(realName);
                        autenticatedFinish();
                        ToastUtlis.makeTextShort(AuthenticationNameActivity.this,
                                getString(R.string.authentication_name_success));
                    } else {
                        String msg = ParseJsonDataUtils.parseString(responseJson, "msg");
                        // An empty server msg falls back to the generic failure text, so the user
                        // always sees some message.
                        ToastUtlis.makeTextShort(AuthenticationNameActivity.this, !TextUtils.isEmpty(msg) ? msg
                                : getString(R.string.authentication_name_fail));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtlis.makeTextShort(AuthenticationNameActivity.this,
                            getString(R.string.authentication_name_fail));
                }
            }
        };
    }

    private Response.ErrorListener onFailure() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("实名认证失败：" + error);
                dialog.dismissProgress();
                ToastUtlis.makeTextShort(AuthenticationNameActivity.this,
                        getString(R.string.authentication_name_fail));
            }
        };
    }


    //用户资料返回
    private Response.Listener<String> getUserInfoSuccess() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("用户资料已返回");
                loadingLayout.setVisibility(View.GONE);
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int code = ParseJsonDataUtils.parseInt(responseJson, "code");
                    // Balance and freeze are written to User before code is checked, so they are
                    // stored even when code is not 1.
                    float balance = ParseJsonDataUtils.parseFloat(responseJson, "balance");
                    float freeze = ParseJsonDataUtils.parseFloat(responseJson, "freeze");
                    user.setAvailableBalance(balance);
                    user.setFreezeBalance(freeze);
                    if (code == 1) {
                        if (responseJson.has("data")) {
                            JSONObject data = responseJson.getJSONObject("data");
                            if (data.has("personalData")) {
                                JSONArray personalData = data.getJSONArray("personalData");
                                // Only the first element is read; an empty array throws
                                // JSONException, which the catch below reports as a fetch failure.
                                JSONObject dataJSONObject = personalData.getJSONObject(0);
                                String maritalName = ParseJsonDataUtils.parseString(dataJSONObject, "maritalName");
                                String sex = ParseJsonDataUtils.parseString(dataJSONObject, "sex");
                                String houseName = ParseJsonDataUtils.parseString(dataJSONObject, "houseName");
                                String cityName = ParseJsonDataUtils.parseString(dataJSONObject, "cityName");
                                String age = ParseJsonDataUtils.parseString(dataJSONObject, "age");
                                String carName = ParseJsonDataUtils.parseString(dataJSONObject, "carName");
                                String provinceName = ParseJsonDataUtils.parseString(dataJSONObject, "provinceName");
                                realName = ParseJsonDataUtils.parseString(dataJSONObject, "realityName");
                                String educationName = ParseJsonDataUtils.parseString(dataJSONObject, "educationName");
                                idCardNo = ParseJsonDataUtils.parseString(dataJSONObject, "idNumber");
                                //存储用户账户信息
                                user.setMarital(maritalName);
                                user.setGender(sex);
                                //年龄为-1时存为空
                                if ("-1".equals(age)) {
                                    user.setAge("");
                                } else {
                                    user.setAge(age);
                                }
                                user.setCredentialNum(idCardNo);
                                user.setProvince(provinceName);
                                user.setCity(cityName);
                                user.setEducation(educationName);
                                user.setCar(carName);
                                user.setHouse(houseName);
                                user.setRealName(realName);
                                // The screen locks only when the server returned a non-empty ID
                                // number; otherwise the fields stay editable for a first
                                // submission.
                                if (!TextUtils.isEmpty(idCardNo)) {//表示已经做过实名认证，进行实名认证完毕后操作
                                    autenticatedFinish();
                                }
                            }
                            if (data.has("account")) {
                                JSONArray account = data.getJSONArray("account");
                                JSONObject accountJson = account.getJSONObject(0);
                                String name = ParseJsonDataUtils.parseString(accountJson, "name");
                                user.setUserName(name);
                                String photo = ParseJsonDataUtils.parseString(accountJson, "photo");
                                if (!TextUtils.isEmpty(photo)) {
                                    // The server path is appended to the fixed base, so a photo
                                    // value of "/a.png" becomes the base address followed by
                                    // "/a.png".
                                    String iconUrl = new StringBuffer("http://203.0.113.10:80").append(photo).toString();
                                    user.setIcon(iconUrl);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Any setters that ran before the exception have already written their values
                    // to User; only the rest of the parse is skipped.
                    e.printStackTrace();
                    ToastUtlis.makeTextShort(AuthenticationNameActivity.this,
                            getString(R.string.get_userInfo_fail));
                }
            }
        };
    }

    private Response.ErrorListener getUserInfoFailure() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("用户资料：" + error);
                // On failure the loading view is hidden and the inputs stay enabled, so the user
                // can still submit manually.
                loadingLayout.setVisibility(View.GONE);
                ToastUtlis.makeTextShort(AuthenticationNameActivity.this,
                        getString(R.string.get_userInfo_fail));
            }
        };
    }
}
