/*
 * Feeds a list of NewsEntity items to a list view, one row per item, drawing only each item's
 * title into the main_listview_item layout. The list is held by reference, so each row shows the
 * list's contents at the moment that row is drawn.
 */
package com.evtetra.studentloans.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.entity.NewsEntity;

import java.util.ArrayList;

/**
 * 首页新闻列表
 */
public class NewsAdaapter extends BaseAdapter {
	private Context ctxt;
	private ArrayList<NewsEntity> list;

	public NewsAdaapter(Context context, ArrayList<NewsEntity> list) {
		ctxt = context;
		this.list = list;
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
		// The position doubles as the row id, so an id follows the slot and not the item if the
		// list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is and only its title text is replaced. A new row is
		// inflated with parent for its layout params but is not attached (false), since the
		// ListView attaches it itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctxt).inflate(R.layout.main_listview_item, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.product);
		title.setText(list.get(position).getTitle());
		return convertView;
	}
}
