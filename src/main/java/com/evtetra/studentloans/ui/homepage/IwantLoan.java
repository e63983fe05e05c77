/*
 * Loan entry screen. It registers with ActivityManager on create and removes itself on destroy,
 * shows a call button in the title bar, and routes taps to the quick channel, the member
 * introduction or the member application. The quick channel is hidden once the stored user has a
 * mobile number. The member application first requires a registration id and then a credential
 * number.
 */
package com.evtetra.studentloans.ui.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.ActivityManager;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.tool.Mydialog;
import com.evtetra.studentloans.ui.login.LoginActivity;
import com.evtetra.studentloans.ui.more.Introduce;
import com.evtetra.studentloans.view.ReminderDialog;

public class IwantLoan extends Activity implements View.OnClickListener {
    String number = "4000000000";
    /**
     * 标题栏，返回箭头
     */
    private ImageView back, dial;
    /**
     * 标题名称
     */
    private TextView title, introduce;
    private LinearLayout QuickChannel, memberapply;
    private ReminderDialog dialog;

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so ActivityManager tracks this screen while it
        // is alive.
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.woyaojiekuan);
        init();
        inControl();
    }

    private void init() {
        QuickChannel = (LinearLayout) findViewById(R.id.QuickChannel);
        title = (TextView) findViewById(R.id.tv_headtitle);
        back = (ImageView) findViewById(R.id.iv_return);
        title.setText(R.string.main_myloan);
        dial = (ImageView) findViewById(R.id.iv_right_menu1);
        dial.setVisibility(View.VISIBLE);
        dial.setImageResource(R.mipmap.dianhua24);
        introduce = (TextView) findViewById(R.id.introduce);
        memberapply = (LinearLayout) findViewById(R.id.memberapply);
        user = new User(this);

    }

    private void inControl() {
        QuickChannel.setOnClickListener(this);
        User user = new User(this);
        // A stored mobile number hides the quick channel, so only users without one see it.
        if (!TextUtils.isEmpty(user.getMobile())){
            QuickChannel.setVisibility(View.GONE);
        }
        dial.setOnClickListener(this);
        back.setOnClickListener(this);
        introduce.setOnClickListener(this);
        memberapply.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return://返回
                finish();
                break;
            case R.id.iv_right_menu1://拨打电话
                // Opens the call dialog from the title-bar icon.
                Mydialog my = new Mydialog(this);
                my.show();
                break;
            case R.id.QuickChannel://我要借款
                Intent intent = new Intent(IwantLoan.this, NoMemberChannel.class);
                startActivity(intent);
                break;
            case R.id.introduce://会员介绍
                Intent intent4 = new Intent(this, Introduce.class);
                startActivity(intent4);
                break;
            case R.id.memberapply://会员申请
                // Without a registration id the user goes to login and this screen closes, so
                // returning does not land back here.
                if (TextUtils.isEmpty(user.getRegId())){//未登录
                    Toast.makeText(this,"请先进行登录",Toast.LENGTH_LONG).show();
                    Intent i = new Intent(this, LoginActivity.class);
                    startActivity(i);
                    finish();
                    break;
                }
                // A logged-in user still needs a credential number. Here the screen stays open and
                // only the toast is shown.
                if (TextUtils.isEmpty(user.getCredentialNum())){
                    Toast.makeText(this,"请先完善账户信息！！",Toast.LENGTH_LONG).show();
                    break;
                }
                Intent intent5 = new Intent(this, MembeRapply.class);
                startActivity(intent5);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from ActivityManager once it is destroyed.
        ActivityManager.getInstance().finishActivity(this);
    }

}
