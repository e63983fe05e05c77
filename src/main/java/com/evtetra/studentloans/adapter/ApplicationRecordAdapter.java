/*
 * Feeds a ListView with one row per LoanEntity, inflating the record item layout and caching its
 * five text views in a ViewHolder kept as the row's tag, so recycled rows skip the lookups. Every
 * row shows the same real name, read from the User store on each bind, next to that entry's
 * product name, amount, status and loan term.
 */
package com.evtetra.studentloans.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.entity.LoanEntity;
import com.evtetra.studentloans.entity.User;

import java.util.List;

public class ApplicationRecordAdapter extends BaseAdapter {
	private Context ctxt;
	/**
	 * Held by reference, so changes the caller makes to this list show up after
	 * notifyDataSetChanged.
	 */
	private List<LoanEntity> list;
	private User user;
	private double principal;
	
	public ApplicationRecordAdapter(Context context, List<LoanEntity> list,User user) {
		ctxt = context;
		this.list = list;
		this.user = user;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			// Inflated with a null parent, so the list does not supply layout params for the
			// item's root.
			convertView = LayoutInflater.from(ctxt).inflate(R.layout.application_record_item, null);
			viewHolder = new ViewHolder();
			viewHolder.recordName = (TextView) convertView.findViewById(R.id.record_name);
			viewHolder.recordVersion = (TextView) convertView.findViewById(R.id.record_version);
			viewHolder.recordMoney = (TextView) convertView.findViewById(R.id.record_money);
			viewHolder.recordState = (TextView) convertView.findViewById(R.id.record_state);
			viewHolder.recordDate = (TextView) convertView.findViewById(R.id.record_date);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		LoanEntity obj = list.get(position);

		viewHolder.recordName.setText(user.getRealName());
		viewHolder.recordVersion.setText(obj.getProduct_name());
		// The amount string gets the yuan suffix appended, e.g. "3000" becomes "3000元".
		viewHolder.recordMoney.setText(obj.getAmount() + "元");
		viewHolder.recordState.setText(obj.getStatus());
		viewHolder.recordDate.setText(obj.getLoanTerm());

		return convertView;
	}

	class ViewHolder {
		public TextView recordName;
		public TextView recordVersion;
		public TextView recordMoney;
		public TextView recordState;
		public TextView recordDate;
	}
}
