/*
 * Binds an email address locally: it checks that the input is non-empty and passes
 * RegularUtils.jugeEmail, stores it in User and closes, with no network request. When launched
 * with the boolean extra "AuthenticationNameActivity" set to true, the screen acts as a step
 * before real-name verification. In that case the button reads "next step" and a valid email opens
 * AuthenticationNameActivity instead of showing a success toast.
 */
package com.evtetra.studentloans.ui.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.utils.RegularUtils;
import com.evtetra.studentloans.utils.ToastUtlis;

/**
 * 绑定邮箱页面
 */
public class AttestationEmailActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;
    private ImageView back;
    private Button attestationBtn;
    private EditText emailET;
    /**
     * Decides which branch a valid email takes in onClick; it stays false unless the launching
     * Intent set the extra.
     */
    private boolean isAuthenticationName = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attestation_email);
        initView();
        initData();
        viewListener();
    }

    private void initView() {
        title = (TextView) this.findViewById(R.id.tv_headtitle);
        back = (ImageView) this.findViewById(R.id.iv_return);
        title.setText(R.string.bind_email);
        attestationBtn = (Button) this.findViewById(R.id.attestation_btn);
        emailET = (EditText) this.findViewById(R.id.email_et);
    }

    private void initData() {
        // The extra defaults to false when absent, so opening this screen directly gives the plain
        // bind-and-close behaviour.
        isAuthenticationName = getIntent().getBooleanExtra("AuthenticationNameActivity", false);
        if (isAuthenticationName) {
            attestationBtn.setText(R.string.next_step);
        }
    }

    private void viewListener() {
        back.setOnClickListener(this);
        attestationBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.attestation_btn:
                String email = emailET.getText().toString().trim();
                if (!TextUtils.isEmpty(email)) {
                    if (RegularUtils.jugeEmail(email)) {
                        // In the flow case the next page is started before this one finishes, so
                        // pressing back on the real-name page skips this screen.
                        if (isAuthenticationName) {
                            Intent intent = new Intent(AttestationEmailActivity.this,
                                    AuthenticationNameActivity.class);//去到实名认证页面
                            startActivity(intent);
                        } else {
                            ToastUtlis.makeTextShort(this, getString(R.string.email_success));
                        }
                        // The email is saved in both branches, so after a valid submit it is
                        // always written to User whether or not the real-name page follows.
                        User user = new User(AttestationEmailActivity.this);//存储邮箱信息
                        user.setUserEmail(email);
                        finish();
                    } else {
                        ToastUtlis.makeTextShort(this, getString(R.string.email_not_valid));
                    }
                } else {
                    ToastUtlis.makeTextShort(this, getString(R.string.email_not_null));
                }

                break;

        }
    }

}
