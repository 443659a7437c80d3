/*
 * Shows a list of name/value pairs, one row each, putting the name and value into the two text
 * views of the nvpair_item layout.
 */
package cn.jalvetix.carfinder.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.item.ReplaceDriveFeeInfoItem.NameValue;

import java.util.List;

public class ReplaceDriveFeeInfoListAdapter extends BaseAdapter {

	private List<NameValue> mFeeInfoList;
	private Context mContext;
	
	public ReplaceDriveFeeInfoListAdapter(Context context, List<NameValue> list) {
		mContext = context;
		mFeeInfoList = list;
	}
	
	/**
	 * Does not refresh the list itself; the caller must call notifyDataSetChanged after swapping
	 * the data.
	 */
	public void setData(List<NameValue> list) {
		mFeeInfoList = list;
	}
	
	@Override
	public int getCount() {
		return (mFeeInfoList != null) ? mFeeInfoList.size() : 0;
	}

	@Override
	public NameValue getItem(int position) {
		return (mFeeInfoList != null) ? mFeeInfoList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A null list gives a count of 0, so getView is only reached with a real entry for this
		// position.
		NameValue item = getItem(position);
		
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.nvpair_item, null);
		}
		
		TextView text = (TextView)view.findViewById(R.id.nv_name);
		text.setText(item.name);
		text = (TextView)view.findViewById(R.id.nv_value);
		text.setText(item.value);
		
		return view;
	}
}
