/*
 * Shows a static introduction page with its header title set; the back icon closes it and tapping
 * the phone text opens a Mydialog.
 */
package com.evtetra.studentloans.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;
import com.evtetra.studentloans.tool.Mydialog;

public class Introduce extends BaseActivity implements View.OnClickListener {

    private TextView title;
    private ImageView back;
    private TextView phoneTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myintroduce);
        init();
    }

    private void init() {
        back = (ImageView) this.findViewById(R.id.iv_return);
        title = (TextView) this.findViewById(R.id.tv_headtitle);
        phoneTv = (TextView) this.findViewById(R.id.phone);
        title.setText(R.string.introduce);
        back.setOnClickListener(this);
        phoneTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.phone:
                // A new dialog is created on every tap, so repeated taps each show their own
                // instance.
                Mydialog my = new Mydialog(this);
                my.show();
                break;
        }
    }

}
