/*
 * Collects feedback text and a contact phone, checks them on the device, and posts them as a form
 * to the feedback endpoint through executeRequest inherited from BaseActivity. init wires the
 * views and prefills the phone from the stored User, and onClick validates the content and builds
 * the parameter map. requestNetwork shows the progress dialog and sends the map, and onSuccess and
 * onFailure both dismiss that dialog before reporting the outcome in a toast. The activity
 * registers itself with ActivityManager in onCreate and is removed from it again in onDestroy.
 */
package com.evtetra.studentloans.ui.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.ActivityManager;
import com.evtetra.studentloans.application.BaseActivity;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.utils.Log;
import com.evtetra.studentloans.utils.ParseJsonDataUtils;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.view.MyProgressDialog;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBack extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private ImageView back;
    private EditText contentEt, phoneEt;
    private Button submit;
    /**
     * Read once in init; it supplies both the prefilled mobile number and the userId sent with the
     * feedback.
     */
    private User user;
    /**
     * Shared by requestNetwork and both listeners: shown before each send and dismissed by
     * whichever listener fires.
     */
    private MyProgressDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with finishActivity in onDestroy so the manager does not keep a reference to a
        // destroyed screen.
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.fell);
        init();

    }

    private void init() {
        back = (ImageView) this.findViewById(R.id.iv_return);
        title = (TextView) this.findViewById(R.id.tv_headtitle);
        contentEt = (EditText) this.findViewById(R.id.content);
        phoneEt = (EditText) this.findViewById(R.id.phone);
        title.setText(R.string.feed_back);
        back.setOnClickListener(this);
        submit = (Button) this.findViewById(R.id.button1);
        submit.setOnClickListener(this);
        back.setOnClickListener(this);
        // The phone field is only prefilled here; whatever the user leaves in it at submit time is
        // what gets sent as mobile.
        user = new User(FeedBack.this);
        phoneEt.setText(user.getMobile());
        dialog = new MyProgressDialog(FeedBack.this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.button1:
                // Trimming first means content made only of spaces or newlines is treated as empty
                // and rejected below.
                String content = contentEt.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtlis.makeTextShort(this, "反馈内容不能为空哦");
                } else if (content.length() > 500) {
                    ToastUtlis.makeTextShort(this, "反馈内容最多为500字");
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userId", user.getRegId());
                    params.put("title", "android助学版意见反馈");
                    params.put("content", content);
                    params.put("mobile", phoneEt.getText().toString().trim());
                    // The type value is fixed; every feedback sent from this screen carries the
                    // same type and title.
                    params.put("type", "1");
                    params.put("interfaceUser", "YOUR_INTERFACE_USER");
                    params.put("interfacePass", "YOUR_INTERFACE_PASS");
                    requestNetwork(params);
                }
                break;

        }
    }

    /**
     * Sends the prepared map as a POST form body; the result is handled asynchronously by the
     * listeners built in onSuccess and onFailure.
     */
    private void requestNetwork(Map<String, String> params) {
        dialog.show();
        StringBuffer url = new StringBuffer("http://203.0.113.10:80").append("/app/saveFeedback");
        // The anonymous subclass overrides getParams so the map captured from the enclosing method
        // becomes the form body of the POST.
        StringRequest request = new StringRequest(Request.Method.POST, url.toString(), onSuccess(),
                onFailure()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        executeRequest(request);
    }

    private Response.Listener<String> onSuccess() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("----意见反馈---" + response);
                dialog.dismissProgress();
                try {
                    // A code of 1 closes the screen; any other code shows the server's msg and
                    // keeps the screen open so the text can be resent, and a body that is not JSON
                    // lands in the catch with the generic failure text.
                    JSONObject responseJson = new JSONObject(response);
                    int code = ParseJsonDataUtils.parseInt(responseJson, "code");
                    if (code == 1) {
                        ToastUtlis.makeTextShort(FeedBack.this, getString(R.string.feekback_succ));
                        finish();
                    } else {
                        String msg = ParseJsonDataUtils.parseString(responseJson, "msg");
                        ToastUtlis.makeTextShort(FeedBack.this, msg);
                    }
                } catch (JSONException e) {
                    ToastUtlis.makeTextShort(FeedBack.this, getString(R.string.feekback_fail));
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener onFailure() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed first so a network error never leaves the progress dialog covering the
                // screen.
                dialog.dismissProgress();
                ToastUtlis.makeTextShort(FeedBack.this, getString(R.string.feekback_fail));
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().finishActivity(this);
    }

}
