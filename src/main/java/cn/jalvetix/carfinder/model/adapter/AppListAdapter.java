/*
 * Binds the entries of an AppAdapter into list rows built from the app_item layout. Each row shows
 * the app's name, its description and a logo. The logo starts as a default icon and is then handed
 * to StringUtils.showNetPicture along with this adapter. setData swaps the backing source but does
 * not refresh the list, so the caller must call notifyDataSetChanged. After setCountTwo, getCount
 * reports two rows whatever the source size.
 */
package cn.jalvetix.carfinder.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.item.AppItem;
import cn.jalvetix.carfinder.model.parser.adapter.AppAdapter;
import cn.jalvetix.common.util.StringUtils;

public class AppListAdapter extends BaseAdapter {
	
	private static final String tag = AppListAdapter.class.getSimpleName();
	
	private Context mContext;
	private AppAdapter mAdapter;
	
	/**
	 * Once setCountTwo sets this, no method here clears it.
	 */
	private boolean mIsCountTwo = false;
	
	public AppListAdapter(Context context, AppAdapter adapter) {
		mContext = context;
		mAdapter = adapter;
	}
	
	public void setData(AppAdapter adapter) {
		mAdapter = adapter;
	}
	
	public void setCountTwo() {
		mIsCountTwo = true;
	}
	
	public boolean isCountTwo() {
		return mIsCountTwo;
	}
	
	@Override
	public int getCount() {
		// With no source the list is empty. For example, a source of five apps gives 5, or 2 after
		// setCountTwo.
		return (mAdapter != null ? (mIsCountTwo ? 2 : mAdapter.size()) : 0);
	}

	@Override
	public AppItem getItem(int position) {
		return (mAdapter != null ? mAdapter.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row is inflated with no parent, so the inflater does not apply the root layout
			// parameters from the XML.
			view = inflater.inflate(R.layout.app_item, null);
		}
		AppItem item = getItem(position);
		
		TextView app_name = (TextView)view.findViewById(R.id.app_name);
		app_name.setText(item.getName());
		
		TextView app_desc = (TextView)view.findViewById(R.id.app_desc);
		app_desc.setText(item.getDesc());
		
		ImageView carImg=(ImageView)view.findViewById(R.id.app_picture);
		// The default icon is set first so a recycled row never keeps the previous app's logo
		// while the new one is being fetched.
		carImg.setImageResource(R.drawable.more_app_default_icon);
		String img=item.getLogo();
		StringUtils.showNetPicture(carImg, img, mContext, false,this);
		
		return view;
	}

}
