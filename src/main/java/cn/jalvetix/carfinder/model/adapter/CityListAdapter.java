/*
 * Shows CityItem names as white, single-line TextViews created in code. Each row is padded 10 dp
 * on the left and 5 dp at top and bottom, converted through DisplayUtils.dp2pix. setData swaps the
 * list without notifying, so the caller must call notifyDataSetChanged.
 */
package cn.jalvetix.carfinder.model.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvetix.carfinder.model.item.CityItem;
import cn.jalvetix.common.util.DisplayUtils;

import java.util.List;

public class CityListAdapter extends BaseAdapter {

	private Context mContext;
	private List<CityItem> adapter;

	public CityListAdapter(Context mContext, List<CityItem> adapter) {
		super();
		this.mContext = mContext;
		this.adapter = adapter;
	}

	public void setData(List<CityItem> adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public int getCount() {
		return adapter != null ? adapter.size() : 0;
	}

	@Override
	public CityItem getItem(int position) {
		return adapter != null ? adapter.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every item id is 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		CityItem item = getItem(position);
		if(view == null) {
			view = new TextView(mContext);
		}
		// Views built in code have no layout parameters, so AbsListView parameters are set here to
		// let the row fill the list's width.
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		view.setText(item.getName());
		view.setPadding(DisplayUtils.dp2pix(mContext, 10), DisplayUtils.dp2pix(mContext, 5), 0, DisplayUtils.dp2pix(mContext, 5));
		// This size is in sp, the default unit of setTextSize with a float.
		view.setTextSize(20);
		view.setSingleLine();
		view.setTextColor(Color.WHITE);
		return view;
	}

}
