/*
 * Lists extra services, each row with a check mark. Clicking the mark on an optional service
 * toggles its flag between "Y" and "N". Mandatory services always show as checked and ignore
 * clicks. The state is kept in the ServiceItem objects, so the caller's list carries the choices.
 */
package cn.jalvetix.carfinder.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.item.ServiceItem;

import java.util.List;

public class CarServiceListAdapter extends BaseAdapter {

	

	Context mContext;
	List<ServiceItem> mAdapter;

	public CarServiceListAdapter(Context context, List<ServiceItem> services) {
		mContext = context;
		mAdapter = services;
	}

	public void setData(List<ServiceItem> services) {
		mAdapter = services;
	}

	@Override
	public int getCount() {
		return (mAdapter != null ? mAdapter.size() : 0);
	}

	@Override
	public ServiceItem getItem(int position) {
		return (mAdapter != null ? mAdapter.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView( int position,  View convertView,  ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.service_item, null);
		}

		ServiceItem item = getItem(position);
		TextView serviceView = (TextView) view.findViewById(R.id.service_title);
		serviceView.setText(item.getName() + ": " + item.getDescrition());

		TextView tagView = (TextView) view.findViewById(R.id.service_tag);
		// The position is kept in the tag so the shared listener finds the right item after the
		// row is recycled.
		tagView.setTag(Integer.valueOf(position));
		tagView.setOnClickListener(new View.OnClickListener() {
			public void onClick( View v) {
				int position = (Integer) v.getTag();
				ServiceItem serviceItem = getItem(position);
				// Mandatory services keep their state, so a click on them does nothing.
				if (!serviceItem.isValueTypeMandatory()) {
					// Only an exact "N" turns into "Y". Any other value, null included, turns into
					// "N".
					if ("N".equals(serviceItem.getSelected())) {
						serviceItem.setSelected("Y");
						v.setBackgroundResource(R.drawable.check);
					} else {
						serviceItem.setSelected("N");
						v.setBackgroundResource(R.drawable.uncheck);
					}
				}
			}
		});
		if (item.isValueTypeMandatory()) {
			tagView.setBackgroundResource(R.drawable.check);
		} else {
			// Any value other than "N" draws as checked. A null flag therefore shows checked, and
			// the first click unchecks it.
			if ("N".equals(item.getSelected())) {
				tagView.setBackgroundResource(R.drawable.uncheck);
			} else {
				tagView.setBackgroundResource(R.drawable.check);
			}
		}
		return view;
	}

}
