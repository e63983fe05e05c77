/*
 * Logs a user in with two chained requests. After both fields are checked as non-empty, a GET to
 * the app-key endpoint returns a key, the password is DES-encrypted with it, and the name and
 * encrypted password are posted to the login endpoint. The progress dialog shown before the first
 * request is dismissed on every failure path and on the login reply. A reply with code "1" and a
 * data object stores id, userName and mobile through User, opens HomeActivity and finishes. Other
 * replies toast the server's msg. Registration is started for a result, and a RESULT_CODE reply
 * closes this screen too.
 */
package com.evtetra.studentloans.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.ui.homepage.HomeActivity;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.DES;
import com.evtetra.studentloans.utils.Log;
import com.evtetra.studentloans.utils.ParseJsonDataUtils;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.view.MyProgressDialog;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_Register;
    private TextView tv_ForgetPassword;
    private EditText et_Username;
    private EditText et_Password;
    private Button loginBtn;
    private String url;

    /**
     * REQUEST_CODE tags the registration launch. onActivityResult compares only the result code,
     * not this value.
     */
    private final int REQUEST_CODE = 0x123;
    private final int RESULT_CODE = 0x124;

    private MyProgressDialog dialog;
    private String userName;
    /**
     * getKeySuccess overwrites this with the encrypted form, so requestNetWork sends ciphertext.
     * It is read again from the field on each login click, so a retry starts from plain text.
     */
    private String passWord;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        dialog = new MyProgressDialog(LoginActivity.this);
        user = new User(LoginActivity.this);

        init();
        inControl();
    }

    /**
     * 加载布局及变量初始化
     */
    private void init() {
        tv_Register = (TextView) findViewById(R.id.tv_register);
        et_Username = (EditText) findViewById(R.id.et_username);
        et_Password = (EditText) findViewById(R.id.et_password);
        tv_ForgetPassword = (TextView) findViewById(R.id.tv_forgetpassword);
        loginBtn = (Button) findViewById(R.id.bt_login);
        url = "http://203.0.113.10:80/app/toLogin";

    }

    /**
     * 注册事件
     */
    private void inControl() {
        tv_Register.setOnClickListener(this);
        tv_ForgetPassword.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                userName = et_Username.getText().toString().trim();
                passWord = et_Password.getText().toString().trim();
                // Both values are trimmed before the empty check, so input of only spaces counts
                // as empty.
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
                    getAppKey();
                } else {
                    Toast.makeText(LoginActivity.this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_forgetpassword:// 忘记密码
                Intent intent1 = new Intent(this, ForgetPassWordActivity.class);
                startActivity(intent1);
                break;
            case R.id.tv_register:// 立即注册
                Intent intent = new Intent(this, RegisterActivity.class);
                // Started for a result so that registration can close this screen through
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity result carrying RESULT_CODE finishes this screen.
        if (resultCode == RESULT_CODE) {
            finish();
        }
    }

    /**
     * 从后台获取app的密钥，用来加密密码
     */
    private void getAppKey() {
        // Shown before the key request. Every later exit path, including encryption failure, an
        // empty key and network errors, calls dismissProgress.
        dialog.show();
        String url = new StringBuffer("http://203.0.113.10:80")
                .append("/app/getAppKey").toString();
        // Uses the constructor without a method, which Volley treats as GET. onFailure is shared
        // with the login request, so a failed key fetch and a failed login look the same to the
        // user.
        executeRequest(new StringRequest(url, getKeySuccess(), onFailure()));

    }

    /**
     * 向服务器发起请求，进行登录
     */
    private void requestNetWork() {
        executeRequest(new StringRequest(Request.Method.POST, "http://203.0.113.10:80"
                + "/app/toLogin", onSuccess(), onFailure()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The body is built when the request asks for its params, from userName and the
                // already-encrypted passWord.
                return new ApiParams().with("name", userName)
                        .with("password", passWord).with("interfaceUser", "YOUR_INTERFACE_USER")
                        .with("interfacePass", "YOUR_INTERFACE_PASS");
            }

        });
    }

    /**
     * 获取密钥成功之后的回调。
     */
    private Response.Listener<String> getKeySuccess() {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("返回的key");
                // The whole response body is used as the key. An empty body counts as failure and
                // the login request is never sent.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        //对密码进行加密
                        passWord = DES.encryptDES(passWord, response);
                        Log.d("密码已加密");
                        requestNetWork();
                    } catch (Exception e) {
                        dialog.dismissProgress();
                        ToastUtlis.makeTextShort(LoginActivity.this, getString(R.string.login_fail));
                        Log.d("加密出现的异常：" + e.toString());
                        e.printStackTrace();
                    }

                } else {
                    ToastUtlis.makeTextShort(LoginActivity.this, getString(R.string.login_fail));
                    dialog.dismissProgress();
                }

            }
        };
    }

    /**
     * 登录请求返回之后的回调
     */
    private Response.Listener<String> onSuccess() {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Dismissed first so that every branch below, including a JSON parse failure,
                // leaves no dialog showing.
                dialog.dismissProgress();
                Log.d("登录成功：" + response);
                try {
                    JSONObject message = new JSONObject(response);
                    if (message.has("code")) {
                        String code = message.getString("code");
                        // Compared as the string "1". JSONObject.getString also turns a numeric 1
                        // into "1". A code of "1" with no data object shows nothing and keeps this
                        // screen open.
                        if ("1".equals(code)) {// 登录成功
                            if (message.has("data")) {
                                JSONObject data = message.getJSONObject("data");
                                String userId = ParseJsonDataUtils.parseString(data, "id");
                                // This local userName shadows the field of the same name.
                                String userName = ParseJsonDataUtils.parseString(data, "userName");
                                String mobile = ParseJsonDataUtils.parseString(data, "mobile");

                                //将从后台获取的用户信息，储存下来
                                User user = new User(LoginActivity.this);
                                user.setRegId(userId);
                                user.setUserName(userName);
                                user.setMobile(mobile);

                                new User(LoginActivity.this).setRegId(userId);
                                ToastUtlis.makeTextLong(LoginActivity.this, R.string.login_success);
                                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                startActivity(intent);
                                LoginActivity.this.finish();
                            }
                        } else {
                            // A non-"1" code shows msg only if present, otherwise the reply is
                            // silently ignored.
                            if (message.has("msg")) {
                                String msg = message.getString("msg");
                                ToastUtlis.makeTextLong(LoginActivity.this, msg);
                            }
                        }
                    } else {
                        if (message.has("msg")) {
                            String msg = message.getString("msg");
                            ToastUtlis.makeTextLong(LoginActivity.this, msg);
                        }
                    }
                } catch (JSONException e) {
                    ToastUtlis.makeTextShort(LoginActivity.this, getString(R.string.login_fail));
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * 登录失败后调用
     */
    private Response.ErrorListener onFailure() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("登录失败：" + error.toString());
                ToastUtlis.makeTextShort(LoginActivity.this, getString(R.string.login_fail));
                dialog.dismissProgress();
            }
        };
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and closes this screen. When started with the forgetPassWord
        // extra set, it first opens HomeActivity and broadcasts the login-state action with data
        // "exitLogin". Other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getIntent().getBooleanExtra("forgetPassWord", false)) {
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                startActivity(intent);
                Intent inten = new Intent();
                inten.setAction("com.evtetra.studentloans.ui.myaccount.loginstatechange");
                inten.putExtra("data", "exitLogin");
                sendBroadcast(inten);
            }
            LoginActivity.this.finish();
            return true;
        }
        return false;
    }
}
