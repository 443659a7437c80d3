/*
 * Shows stores from a StoreAdapter together with prices from a PriceAdapter, matched by position,
 * so both sources must be in the same order. setPriceAdapter must be called before the first
 * getView. The selected store's name is drawn in red. Each row's next button carries its StoreItem
 * as a tag and calls the listener given to setListener. setData clears the selection but keeps the
 * price source.
 */
package cn.jalvetix.carfinder.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.item.PriceItem;
import cn.jalvetix.carfinder.model.item.StoreItem;
import cn.jalvetix.carfinder.model.parser.adapter.PriceAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.StoreAdapter;

public class CarStoreListAdapter extends BaseAdapter {

	private Context mContext;
    private StoreAdapter mAdapter;
    private PriceAdapter  mPriceAdapter;
	private View.OnClickListener mListner;
    /**
     * -1 means no store is selected. setData resets it to this value.
     */
    private int selectedPosition=-1;
	public CarStoreListAdapter(Context context, StoreAdapter adapter) {
		mContext = context;
		mAdapter = adapter;
	}

	public void setListener(View.OnClickListener  listener){
		mListner =listener;
	}

	public void setPriceAdapter(PriceAdapter  priceAdapter){
		mPriceAdapter =priceAdapter;
	}

	public void setData(StoreAdapter adapter) {
		mAdapter = adapter;
		selectedPosition=-1;
	}

	@Override
	public int getCount() {
		return (mAdapter != null ? mAdapter.size() : 0);
	}

	@Override
	public StoreItem getItem(int position) {
		return (mAdapter != null ? mAdapter.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * This does not trigger a redraw, so the caller must notify the list.
	 */
	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
	}

	@Override
	public View getView( int position,  View convertView,  ViewGroup parent) {
		View view = convertView;
		if(view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.car_store_item, null);
		}
		StoreItem item = getItem(position);
		// The price is looked up at the same position as the store, so mPriceAdapter must be set
		// and hold an entry for every store row.
		PriceItem priceItem =mPriceAdapter.get(position);
		View carView = view.findViewById(R.id.store_item_layout);
		TextView storeNameTV;
		// The arrow is always hidden in this list.
		carView.findViewById(R.id.imageView_arrow).setVisibility(View.GONE);
		// A null store leaves the name, time and address from the recycled row's previous binding.
		// The price lines are still filled in.
		if(item != null) {		
			storeNameTV = (TextView)carView.findViewById(R.id.store_name);
			storeNameTV.setText(item.getVendorName()+"-"+item.getShortName());
			if (selectedPosition ==position) {
				storeNameTV.setTextColor(mContext.getResources().getColor(R.color.red));
			} else {
				storeNameTV.setTextColor(mContext.getResources().getColor(R.color.black));
			}
			
			TextView timeTV = (TextView)carView.findViewById(R.id.time);
			timeTV.setText(item.getOpenTime());
			
			TextView addressTV = (TextView)carView.findViewById(R.id.store_address);
			addressTV.setText(item.getAddress());			
			
		}
		TextView storePriceTV = (TextView)carView.findViewById(R.id.store_price);
		storePriceTV.setText(mContext.getString(R.string.titlepart_price)+priceItem.getMinPrice()+"-"+priceItem.getMaxPrice());
		
		storePriceTV = (TextView)carView.findViewById(R.id.store_refund);
		storePriceTV.setText(mContext.getString(R.string.title_refund)+priceItem.getRefund());
		
		TextView priceTV =(TextView)view.findViewById(R.id.preauth_text);
		// Other prices must hold at least four entries. Index 0 fills preauth, 1 mileage, 2
		// insurance and 3 service.
		priceTV.setText(priceItem.getOtherPrice().get(0).getName()+
				":"+priceItem.getOtherPrice().get(0).getValue());
		priceTV =(TextView)view.findViewById(R.id.mileage_text);
		priceTV.setText(priceItem.getOtherPrice().get(1).getName()+
				":"+priceItem.getOtherPrice().get(1).getValue());
		priceTV =(TextView)view.findViewById(R.id.insurance_text);
		priceTV.setText(priceItem.getOtherPrice().get(2).getName()+
				":"+priceItem.getOtherPrice().get(2).getValue());
		priceTV =(TextView)view.findViewById(R.id.service_text);
		priceTV.setText(priceItem.getOtherPrice().get(3).getName()+
				":"+priceItem.getOtherPrice().get(3).getValue());

		Button gotoBtn = (Button) carView.findViewById(R.id.goto_next);
		// The tag carries the store, possibly null, so the shared listener can tell which row's
		// button was pressed.
		gotoBtn.setTag(item);
		gotoBtn.setOnClickListener(mListner);

		return view;
	}
}
