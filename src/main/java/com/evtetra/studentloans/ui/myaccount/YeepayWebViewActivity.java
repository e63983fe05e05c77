/*
 * Shows a web page by posting the intent's byte array to the intent's URL, and on leaving either
 * closes at once or first refreshes the stored account details. The back image, the system back
 * key and any page navigation whose URL contains the account-common path all go through
 * backListener. When the intent's noRefreshData flag is false, backListener posts a query with the
 * user's registration id. The success listener copies fields from the JSON reply into User, and
 * both response listeners dismiss the progress dialog and finish the activity. The activity
 * therefore closes only after the refresh request has completed or failed.
 */
package com.evtetra.studentloans.ui.myaccount;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.google.gson.Gson;
import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.view.MyProgressDialog;
import com.evtetra.studentloans.view.ProgressWebView;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YeepayWebViewActivity extends BaseActivity implements View.OnClickListener {

    private ProgressWebView webView;
    private String url;
    /**
     * POST body taken from the intent's data extra and passed as is to postUrl.
     */
    private byte[] data;
    private TextView title;
    private ImageView back;
    /**
     * Shown while the refresh request runs; both response listeners dismiss it before finishing.
     */
    private MyProgressDialog progress;
    private String userAgentString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        progress = new MyProgressDialog(this);
        // initView must run before viewListener, because viewListener uses the back view that
        // initView looks up.
        initView();
        viewListener();
    }

    /**
     * Looks up the views, configures the WebView and starts the POST load straight away, so the
     * page begins loading during onCreate.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        title = (TextView) findViewById(R.id.tv_headtitle);
        // A missing title extra yields -1, which keeps the layout's default title; any other value
        // is used as a string resource id.
        int titleResId = getIntent().getIntExtra("title", -1);
        if (titleResId != -1)
        title.setText(titleResId);
        back = (ImageView) findViewById(R.id.iv_return);
        // 加载网页
        webView = (ProgressWebView) findViewById(R.id.webview);
        webView.requestFocus();
        ZoomButtonsController zoomButtonsController = new ZoomButtonsController(webView);
        zoomButtonsController.getZoomControls().setVisibility(View.GONE);
        WebSettings webSettings = webView.getSettings();
        // 设置是否支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 设置缩放
        webSettings.setSupportZoom(true);
        // 设置显示缩放按钮
        webSettings.setBuiltInZoomControls(true);
        // Wide viewport plus overview mode lay the page out at its declared width and then zoom
        // out so it first fits the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSaveFormData(false);
        userAgentString = webSettings.getUserAgentString();
        // 去掉滚动条空白
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // LOAD_NO_CACHE makes each load fetch from the network instead of the WebView cache; DOM
        // storage is enabled for pages that use web storage.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // setDisplayZoomControls exists only from API 11, so the call is guarded; together with
        // built-in zoom it keeps pinch zoom while hiding the on-screen buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        webView.getSettings().setDisplayZoomControls(false);
        // The custom client must be in place before the load starts, so that it also sees
        // navigations triggered by the first page.
        webView.setWebViewClient(new MyWebViewClient());
        data = getIntent().getByteArrayExtra("data");
        url = getIntent().getStringExtra("url");
        // Both the target URL and the body come from the launching intent, so the caller must
        // supply the url and data extras.
        webView.postUrl(url, data);
    }

    /**
     * Only the back image gets a click listener; the WebView handles its own touches.
     */
    private void viewListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                backListener();
                break;
        }
    }

    /**
     * Common exit path. With noRefreshData true the activity finishes at once; otherwise the
     * default false applies and finishing is left to the refresh response listeners.
     */
    private void backListener() {
        if (getIntent().getBooleanExtra("noRefreshData", false))
            finish();
        else
            requestNetWork();
    }

    /**
     * Posts the account-information query and keeps the progress dialog up until onSuccess or
     * onFailure dismisses it.
     */
    private void requestNetWork() {
        progress.show();
        executeRequest(new StringRequest(Request.Method.POST,
                new StringBuffer("http://203.0.113.77:80").append("/queryAppInformation").toString(), onSuccess(), onFailure()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return new ApiParams()
                        .with("reg_id", new User(activity).getRegId())
                        .with("interfaceUser", "YOUR_INTERFACE_USER")
                        .with("interfacePass", "YOUR_INTERFACE_PASS");
            }
        });
    }

    /**
     * Parses the reply and copies any account fields present into User. It finishes in every
     * outcome, including parse failures, because finish sits outside the try block.
     */
    private Response.Listener<String> onSuccess() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TEST", "queryAppInformation answered");
                progress.dismissProgress();
                try {
                    JSONObject responseData = new JSONObject(response);
                    // A reply without a message key changes nothing and only leads to finish.
                    if (responseData.has("message")) {
                        Gson gson = new Gson();
                        User user = new User(YeepayWebViewActivity.this);
                        // The reply is parsed a second time with Gson into a raw Map, so that the
                        // message value can be turned back into a string for the checks below.
                        Map messageDate = gson.fromJson(response, Map.class);
                        String responseDataStr = messageDate.get("message").toString();
                        // message is expected to hold JSON object text. A listMap substring
                        // selects the data branch, and otherwise a serverError substring shows an
                        // error toast.
                        if (responseDataStr.contains("listMap")) {
                            JSONObject data = new JSONObject(messageDate.get("message")
                                    .toString());
                            // listMap is an array of objects, and each one may carry any subset of
                            // the account keys; a later element overwrites values set from an
                            // earlier one.
                            if (data.has("listMap")) {
                                JSONArray jsonArray = data.getJSONArray("listMap");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject info = jsonArray.getJSONObject(i);
                                    if (info.has("账户总余额")) {
                                        // Numeric fields are skipped when the server sends the
                                        // text null. Other non-numeric text makes getDouble throw
                                        // JSONException, which stops the rest of the parse.
                                        // Example: 1250.5 is stored as the float 1250.5.
                                        if (!"null".equals(info.getString("账户总余额"))) {
                                            float totalBalance = (float) info.getDouble("账户总余额");
                                            user.setTotalBalance(totalBalance);
                                        }

                                    }
                                    if (info.has("待收金额")) {
                                        String amountCollected = info.getString("待收金额");
                                        // String fields are passed to the setter only when they
                                        // are neither empty nor the text null, so in those cases
                                        // User keeps whatever it already held.
                                        if (!"null".equals(amountCollected) && !TextUtils.isEmpty(amountCollected)) {
                                            user.setAmountCollected(amountCollected);
                                        }
                                    }
                                    if (info.has("可用余额")) {
                                        if (!"null".equals(info.getString("可用余额"))) {
                                            user.setAvailableBalance((float) info.getDouble("可用余额"));
                                        }
                                    }
                                    if (info.has("用户名")) {
                                        // Unlike the other string fields, the user name is stored
                                        // without the null or empty check.
                                        user.setUserName(info.getString("用户名"));

                                    }
                                    if (info.has("身份证")) {
                                        String credentialNum = info.getString("身份证");
                                        if (!"null".equals(credentialNum) && !TextUtils.isEmpty(credentialNum)) {
                                            user.setCredentialNum(credentialNum);
                                        }
                                    }
                                    if (info.has("银行卡")) {
                                        String bankCard = info.getString("银行卡");
                                        if (!"null".equals(bankCard) && !TextUtils.isEmpty(bankCard)) {
                                            user.setBankCard(bankCard);
                                        }
                                    }
                                    if (info.has("银行名称")) {
                                        String bankName = info.getString("银行名称");
                                        if (!"null".equals(bankName) && !TextUtils.isEmpty(bankName)) {
                                            user.setBankName(bankName);
                                        }
                                    }
                                    if (info.has("邮箱")) {
                                        String userEmail = info.getString("邮箱");
                                        if (!"null".equals(userEmail) && !TextUtils.isEmpty(userEmail)) {
                                            user.setUserEmail(userEmail);
                                        }
                                    }
                                    if (info.has("冻结金额")) {
                                        if (!"null".equals(info.getString("冻结金额"))) {
                                            float freezeBalance = (float) info.getDouble("冻结金额");
                                            user.setFreezeBalance(freezeBalance);
                                        }
                                    }
                                    if (info.has("银行卡状态")) {
                                        String bankStatus = info.getString("银行卡状态");
                                        if (!"null".equals(bankStatus) && !TextUtils.isEmpty(bankStatus)) {
                                        }
                                    }
                                    if (info.has("真实姓名")) {
                                        String realName = info.getString("真实姓名");
                                        if (!"null".equals(realName) && !TextUtils.isEmpty(realName)) {
                                            user.setRealName(realName);
                                        }
                                    }
                                    if (info.has("头像地址")) {
                                        String imageIcon = info.getString("头像地址");
                                        if (!"null".equals(imageIcon) && !TextUtils.isEmpty(imageIcon)) {
                                            // The avatar value is a file name relative to the
                                            // server's upload directory, and that directory prefix
                                            // turns it into the full icon URL.
                                            String iconUrl = new StringBuffer("http://www.loanhost.example/upload/").append(imageIcon).toString();
                                            user.setIcon(iconUrl);
                                        }
                                    }
                                }
                            }
                        } else if (responseDataStr.contains("serverError")) {
                            // On serverError a toast is shown and User is left unchanged before
                            // finish.
                            ToastUtlis.makeTextShort(activity, R.string.request_server_error);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the activity still finishes below.
                    e.printStackTrace();
                }
                finish();
            }
        };
    }

    /**
     * On a network or server error the refresh is dropped and the activity closes anyway, so
     * leaving never depends on the request succeeding.
     */
    private Response.ErrorListener onFailure() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismissProgress();
                finish();
            }
        };
    }

    @Override
    public void onBackPressed() {
        backListener();// 不调用 super：由 backListener 或刷新完成后 finish
    }

    // webview的事件监听
    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Logs through the app's own Log helper, not the android.util.Log imported above.
            com.evtetra.studentloans.utils.Log.d("-----onPageFinished-------=" + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            // A URL containing the account-common path acts as the page's exit signal: it is not
            // loaded, and the same exit logic as the back button runs.
            if (url.contains("/webwechat/account/toCommon"))
            {
                backListener();
                // Returning true tells the WebView the URL was handled, so the current page stays
                // while the refresh runs; all other URLs go to the default handling.
                result = true;
            }
            else
                result = super.shouldOverrideUrlLoading(view, url);
            return result;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            com.evtetra.studentloans.utils.Log.d("-----onPageStarted-------=" + url);
        }
    }
}
