/*
 * Shows the user's total, available and frozen balances from User, and decides where the recharge
 * button leads. The balances are read again in onStart, so they refresh each time the screen
 * becomes visible, for example after returning from a recharge. The help dialog is built once in
 * viewListener and shown from the reminder icon. Recharge goes to BindBankActivity when no bank
 * card is bound, to SetQueTraderPwActivity when no pay password is set, and to MyRecharge
 * otherwise.
 */
package com.evtetra.studentloans.ui.myaccount;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;
import com.evtetra.studentloans.entity.User;

public class MyAccount extends BaseActivity implements View.OnClickListener {

    private ImageView back;// 返回键
    private TextView title;// 头部标题
    private TextView totalBalanceTV;// 总资产
    private TextView availableBalanceTV;// 可用余额
    private TextView freezeBalanceTV;// 冻结金额
    private Button rechargeBtn;// 充值按钮
    private ImageView reminderIV;// 提示图标
    private Dialog dialog;// 提示弹框
    /**
     * Assigned in onStart, which runs before any click can happen, so onClick and isSetPayPw can
     * read it.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myaccount);
        initView();
        viewListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initDatta();
    }

    private void viewListener() {
        back.setOnClickListener(this);// 返回键的点击事件
        reminderIV.setOnClickListener(this);// 提示图标的点击事件
        // 提示弹框
        View view = View.inflate(this, R.layout.reminder_dialog_layout, null);
        // Built once and reused; its YES button only dismisses it.
        dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        dialog.setContentView(view);
        Button confirmBtn = (Button) view.findViewById(R.id.YES);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void initDatta() {
        user = new User(this);
        float totalBalance = user.getTotalBalance();
        float availableBalance = user.getAvailableBalance();
        float freezeBalance = user.getFreezeBalance();
        // The float becomes text by concatenation before formatting, so 1234.5f gives "1234.5"
        // inside the balance string.
        totalBalanceTV.setText(String.format(getString(R.string.balance), "" + totalBalance));
        availableBalanceTV.setText(String.format(getString(R.string.balance), "" + availableBalance));
        freezeBalanceTV.setText(String.format(getString(R.string.balance), "" + freezeBalance));
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.iv_return);
        title = (TextView) findViewById(R.id.tv_headtitle);
        title.setText(R.string.account_funds);
        totalBalanceTV = (TextView) findViewById(R.id.total_balance);
        availableBalanceTV = (TextView) findViewById(R.id.available_balance);
        freezeBalanceTV = (TextView) findViewById(R.id.freeze_balance);
        reminderIV = (ImageView) findViewById(R.id.reminder);
        rechargeBtn = (Button) findViewById(R.id.recharge);
        rechargeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        System.out.println(v.getId() + "kc.slvn");
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.reminder:
                dialog.show();
                break;

            case R.id.recharge:
                // The checks run in order: the bank binding first, and the pay password only once
                // a card is bound.
                if (user.getBankBind()) {
                    isSetPayPw(new Intent(), 1);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this,BindBankActivity.class);
                    intent.putExtra("code", 1);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Sets the target class on the intent it is given and starts it.
     */
    private void isSetPayPw(Intent intent,int code) {
        if (user.getPayPw()) {
            //跳转到充值界面
            intent.setClass(MyAccount.this, MyRecharge.class);
            startActivity(intent);
        } else {
            //跳转到设置交易密码的界面
            intent.setClass(MyAccount.this, SetQueTraderPwActivity.class);
            // The myRecharge extra is set only on this branch, while MyRecharge is started with an
            // intent that has no extras.
            intent.putExtra("myRecharge",true);
            startActivity(intent);
        }
    }
}
