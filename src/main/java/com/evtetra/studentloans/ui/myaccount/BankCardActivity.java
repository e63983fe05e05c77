/*
 * Shows the bank card saved for the current user. onCreate binds the views, wires the back button,
 * then reads the bank name and card number from a User built on this context and puts them on
 * screen. The bank logo is picked by testing the stored name against a chain of substrings. The
 * only interaction is the back button, which closes the screen.
 */
package com.evtetra.studentloans.ui.myaccount;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;
import com.evtetra.studentloans.entity.User;

public class BankCardActivity extends BaseActivity implements View.OnClickListener {

    private TextView bankNameTV, bankNum, headTitle;
    private ImageView backBtn, bankIcon;
    private User user;
    private String bankName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_bank_card_layout);
        initView();
        viewListener();
        // initData has to run after initView, because it writes into the views that initView looks
        // up.
        initData();
    }

    private void initData() {
        user = new User(this);
        // Kept in a field because checkBankIcon reads it after this method has filled the text
        // views.
        bankName = user.getBankName();
        bankNameTV.setText(bankName);
        bankNum.setText(user.getBankCard());
        checkBankIcon();
    }

    /**
     * The substrings are tested top to bottom and the first one contained in bankName wins, so a
     * name that holds two of them gets the earlier branch's logo. When none match, bankIcon keeps
     * whatever image the layout gave it. bankName must be non-null here, or contains throws.
     */
    private void checkBankIcon() {
        if(bankName.contains("中国银行")) {
            bankIcon.setImageResource(R.mipmap.chinabank);
        } else if(bankName.contains("工商")) {
            bankIcon.setImageResource(R.mipmap.gongshangbank);
        } else if(bankName.contains("建设")) {
            bankIcon.setImageResource(R.mipmap.jianshebink);
        } else if(bankName.contains("农业")) {
            bankIcon.setImageResource(R.mipmap.nongyebank);
        } else if(bankName.contains("招商")) {
            bankIcon.setImageResource(R.mipmap.zhaoshangbank);
        } else if(bankName.contains("光大")) {
            bankIcon.setImageResource(R.mipmap.guangdabank);
        } else if(bankName.contains("广发")) {
            bankIcon.setImageResource(R.mipmap.guangfabank);
        } else if(bankName.contains("邮政")) {
            bankIcon.setImageResource(R.mipmap.youzhengbank);
        } else if(bankName.contains("民生")) {
            bankIcon.setImageResource(R.mipmap.minshengbank);
        } else if(bankName.contains("平安")) {
            bankIcon.setImageResource(R.mipmap.pinganbank);
        } else if(bankName.contains("北京")) {
            bankIcon.setImageResource(R.mipmap.beijingbank);
        }else if(bankName.contains("交通")){
            bankIcon.setImageResource(R.mipmap.jiaotongbank);
        }else if(bankName.contains("中信")){
            bankIcon.setImageResource(R.mipmap.zhongxinbank);
        }else if(bankName.contains("平安")){
            bankIcon.setImageResource(R.mipmap.pinganbank);
        }
    }

    private void viewListener() {
        backBtn.setOnClickListener(this);
    }

    private void initView() {
        bankNameTV = (TextView) findViewById(R.id.bank_name);
        bankNum = (TextView) findViewById(R.id.card_num);
        backBtn = (ImageView) findViewById(R.id.iv_return);
        headTitle = (TextView) findViewById(R.id.tv_headtitle);
        // The header text is set once here, since this screen never changes its title.
        headTitle.setText(getString(R.string.bank_card));
        bankIcon = (ImageView) findViewById(R.id.bank_icon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            default:
                break;
        }
    }
}
