/*
 * Shows a list of loans inside MyRefund, each row with its audit time, last repayment time and
 * amount, or an empty-state view when there are none. The host passes data in through setData,
 * which must run after onCreateView because it uses the list and ViewStub found there. The empty
 * view comes from a ViewStub that is inflated when first needed and only toggled after that.
 */
package com.evtetra.studentloans.ui.myfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.entity.LoanEntity;
import com.evtetra.studentloans.ui.myaccount.MyRefund;

import java.util.List;

public class QueryMyRefundFragment extends Fragment{
	private LinearLayout loading;
	private LinearLayout noData;
	private MyRefund activity;
	private PaidDebtAdapter paidDebtAdapter;
	private ListView paidDebtList;
	private ViewStub viewStub;
	/**
	 * True until the ViewStub has been inflated. ViewStub.inflate may be called only once, so
	 * after that noData is shown or hidden instead.
	 */
	private boolean isInflate=true;
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be attached to MyRefund.
        this.activity= (MyRefund) activity;
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.paid_debt_layout, null);
		paidDebtList=(ListView) view.findViewById(R.id.paid_debt_list);
		viewStub = (ViewStub) view.findViewById(R.id.view_stub);
		loading = (LinearLayout) view.findViewById(R.id.loading);
		
		return view;
	}
	public void setData(List<LoanEntity> unclearedBorrowList) {
		// Null and empty lists both show the empty view; each non-empty call builds a new adapter
		// that replaces the old one.
		if(null !=unclearedBorrowList && unclearedBorrowList.size()>0){
			paidDebtAdapter=new PaidDebtAdapter(activity, unclearedBorrowList);
			paidDebtList.setAdapter(paidDebtAdapter);
			showDada();
		}else {
			showNoDada();
		}
	}
	
	public class PaidDebtAdapter extends BaseAdapter{
		
		private List<LoanEntity> mList;
		private Context mContext;
		private ViewHolder viewHolder;
		
		public PaidDebtAdapter(Context context,List<LoanEntity> list){
			this.mContext=context;
			this.mList=list;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mList.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
			// when no old row is passed in.
			if (convertView==null) {
				convertView= View.inflate(mContext, R.layout.paid_debt_item, null);
				viewHolder=new ViewHolder();
				viewHolder.expireTV=(TextView) convertView.findViewById(R.id.expire);
				viewHolder.mActualDatesTV=(TextView) convertView.findViewById(R.id.actual_dates);
				viewHolder.mMoneyTV=(TextView) convertView.findViewById(R.id.money);
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder) convertView.getTag();
			}
			LoanEntity unclearedBorrow = mList.get(position);
			viewHolder.expireTV.setText(unclearedBorrow.getAuditTime());
			viewHolder.mActualDatesTV.setText(unclearedBorrow.getLastRepayTime());
			viewHolder.mMoneyTV.setText(unclearedBorrow.getAmount());
			return convertView;
		}
		
		class ViewHolder{
			
			private TextView expireTV;
			private TextView mActualDatesTV;
			private TextView mMoneyTV;
			
		}
		
	}
	
	private void showNoDada(){
		if (isInflate) {
			 noData = (LinearLayout) viewStub.inflate();
			 isInflate=false;
		}else {
			noData.setVisibility(View.VISIBLE);
		}
		paidDebtList.setVisibility(View.GONE);
	}
	
	private void showDada(){
		// Before the first inflate, noData is still null, so it is hidden only once it exists.
		if (!isInflate) {
			noData.setVisibility(View.GONE);
		}
		paidDebtList.setVisibility(View.VISIBLE);
	}
	
}
