/*
 * Shows a titleless call-confirmation dialog inflated from the mydia layout. NO only dismisses it;
 * YES starts an ACTION_CALL intent for the number field and then dismisses it. The Dialog is built
 * once in the constructor, while show inflates a new view and attaches the button listeners each
 * time it runs.
 */
package com.evtetra.studentloans.tool;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evtetra.studentloans.R;

public class Mydialog {
	private Dialog dialog;
	private Context context;
	String number = "4000000000";
	
	public Mydialog(Context context){
		this.context = context;
		dialog = new Dialog(context,R.style.MyDialogStyle);
	}
	public void show(){
		View view = LayoutInflater.from(context).inflate(R.layout.mydia, null);
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.show();
		
		Button NO = (Button) view.findViewById(R.id.NO);
		Button YES = (Button) view.findViewById(R.id.YES);
		
		
		
		NO.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		YES.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
				dialog.getContext().startActivity(intent);
				dialog.dismiss();
			}
		});
		
		
	}
}
