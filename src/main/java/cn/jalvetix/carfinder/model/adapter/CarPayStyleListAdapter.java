/*
 * Lists payment choices held as NVPair items and draws a select mark on each row. A row click
 * first marks every item "N" through resetSelect, then marks the clicked one, so at most one item
 * is selected. The selection lives in the NVPair objects themselves, so the caller's list reflects
 * the choice. setData swaps the list without a redraw.
 */
package cn.jalvetix.carfinder.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.item.NVPair;

import java.util.List;

public class CarPayStyleListAdapter extends BaseAdapter {
	List<NVPair> mAdapter;
	Context mContext;

	public CarPayStyleListAdapter(Context context, List<NVPair> rentPrice) {
		mAdapter = rentPrice;
		mContext = context;
	}

	public void setData(List<NVPair> rentPrice) {
		mAdapter = rentPrice;
	}

	@Override
	public int getCount() {
		return (mAdapter != null ? mAdapter.size() : 0);
	}

	@Override
	public NVPair getItem(int position) {
		return (mAdapter != null ? mAdapter.get(position) : null);
	}

	/**
	 * Marks every item "N" and asks the list to redraw, so the other rows switch to choose_up.
	 */
	private void resetSelect() {
		if (null != mAdapter) {
			for (int i = 0; i < mAdapter.size(); i++) {
				mAdapter.get(i).setSelected("N");
			}
			this.notifyDataSetChanged();
		}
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
			view = inflater.inflate(R.layout.price_item, null);
		}

		NVPair item = getItem(position);
		// The position is stored in the tag so the listener finds its item. The tag is rewritten
		// on each bind, so a recycled row always clicks the item it now shows.
		view.setTag(Integer.valueOf(position));
		view.setOnClickListener(new View.OnClickListener() {

			public void onClick( View v) {
				resetSelect();
				TextView tv =(TextView)  v.findViewById(R.id.order_select_pic);
				NVPair nv = getItem((Integer) v.getTag());
				// After resetSelect the clicked item always reads "N" here. A click therefore
				// always selects it, and clicking an already selected row keeps it selected.
				if ("N".equals(nv.getSelected())) {
					nv.setSelected("Y");
					tv.setBackgroundResource(R.drawable.choose_down);
				} else {
					nv.setSelected("N");
					tv.setBackgroundResource(R.drawable.choose_up);
				}

			}

		});

		TextView tv = (TextView) view.findViewById(R.id.order_price_name);
		tv.setText(item.getName());
		TextView tv1 = (TextView) view.findViewById(R.id.order_price_text);
		tv1.setText(item.getValue());
		TextView tv2 = (TextView) view.findViewById(R.id.order_pay_style);
		tv2.setText(item.getNote());
		TextView tv3 = (TextView) view.findViewById(R.id.order_select_pic);

		// Any value other than "N", null included, is drawn as selected.
		if ("N".equals(item.getSelected())) {
			tv3.setBackgroundResource(R.drawable.choose_up);
		} else {
			tv3.setBackgroundResource(R.drawable.choose_down);
		}

		return view;
	}

}
