/*
 * Feeds a list view with store rows taken from a StoreAdapter collection. It inflates a row layout
 * or reuses a recycled one, then fills in name, price, opening time and address. setData swaps the
 * collection and clears the selection, and setSelectedPosition picks the one row whose name is
 * drawn red. setShowButton chooses, for each row, between a button and a distance line. The button
 * is tagged with its StoreItem and wired to the listener from setListener. The distance is
 * measured from the Google point or the other map point, according to
 * CarFinderApplication.IS_GOOGLE_MAP. No setter calls notifyDataSetChanged, so rows already shown
 * change only on the next redraw.
 */
package cn.jalvetix.carfinder.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.item.StoreItem;
import cn.jalvetix.carfinder.model.parser.adapter.StoreAdapter;

import com.mapbar.android.maps.GeoPoint;

public class StoreListAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private String tag = "StoreListAdapter";

    private StoreAdapter mAdapter;

    private Context mContext;

    private GeoPoint mGeoPoint;
    private com.google.android.maps.GeoPoint mGeoPointGoogle;

    private View.OnClickListener mListner;

    /**
     * Starts false, so rows show the distance line until setShowButton(true) is called.
     */
    private boolean mIsShowButton = false;

    /**
     * -1 marks no selection, since list positions start at 0; setData resets it so an old index
     * does not highlight a row of the new data.
     */
    private int selectedPosition = -1;

    public StoreListAdapter(Context context, StoreAdapter adapter) {
        this.mContext = context;
        this.mAdapter = adapter;
    }

    public void setListener(View.OnClickListener listner) {
        mListner = listner;

    }

    public void setData(StoreAdapter adapter) {
        mAdapter = adapter;
        selectedPosition = -1;
    }

    public void setGeoPoint(GeoPoint geoPoint) {
        mGeoPoint = geoPoint;
    }

    public void setGeoPointGoogle(com.google.android.maps.GeoPoint point) {
        mGeoPointGoogle = point;
    }

    public void setShowButton(boolean isShow) {
        mIsShowButton = isShow;
    }

    @Override
    public int getCount() {
        // A null collection counts as empty, so the list shows no rows.
        return mAdapter != null ? mAdapter.size() : 0;
    }

    @Override
    public StoreItem getItem(int position) {
        return mAdapter != null ? mAdapter.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * 背景按奇偶位置交替，选中项名称标红。
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps whatever the previous position set on it, which is why every view
        // below is set again on each call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.store_item, null);
        }
        // 设置背景选择器，奇数，偶数
        final int i = position % 2;
        // Even positions take the first selector and odd ones the second; position 5 gives 5 % 2 =
        // 1, the second.
        final int[] id_bg = {R.drawable.store_list_selector1, R.drawable.store_list_selector2};
        convertView.setBackgroundResource(id_bg[i]);

        // Set data binding to UI
        StoreItem item = getItem(position);

        // 设置数据　store_name
        final TextView tv_name = (TextView) convertView.findViewById(R.id.store_name);
        tv_name.setText(item.getVendorName() + "-" + item.getShortName());
        // Both branches set a colour because a reused row may still be red from the position that
        // was selected before.
        if (selectedPosition == position) {
            tv_name.setTextColor(mContext.getResources().getColor(R.color.red));
        } else {
            tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        // 设置数据　store_price
        final TextView tv_price = (TextView) convertView.findViewById(R.id.store_price);
        tv_price.setText(item.getMinPrice());

        final TextView tv_refund = (TextView) convertView.findViewById(R.id.store_refund);
        tv_refund.setVisibility(View.GONE);

        final TextView tv_time = (TextView) convertView.findViewById(R.id.time);
        tv_time.setText(item.getOpenTime());

        //设置store地址
        final TextView tv_address = (TextView) convertView.findViewById(R.id.store_address);
        tv_address.setText(item.getAddress());

        final TextView distance_text = (TextView) convertView.findViewById(R.id.distance_text);

        final Button btn_next = (Button) convertView.findViewById(R.id.goto_next);

        if (mIsShowButton) {
            btn_next.setVisibility(View.VISIBLE);
            // The tag lets the one shared listener learn which store was clicked, through the
            // view's getTag.
            btn_next.setTag(item);
            btn_next.setOnClickListener(mListner);
            distance_text.setVisibility(View.GONE);
        } else {
            btn_next.setVisibility(View.GONE);
            distance_text.setVisibility(View.VISIBLE);
            if (CarFinderApplication.IS_GOOGLE_MAP) {
                // With no reference point the distance line is hidden rather than shown without a
                // value.
                if (mGeoPointGoogle != null) {
                    distance_text.setText(mContext.getString(R.string.title_store_distance) + item.getDistance2DestGoogle(mGeoPointGoogle) + mContext.getString(R.string.title_kilometres));
                } else {
                    distance_text.setVisibility(View.GONE);
                }

            } else {
                if (mGeoPoint != null) {
                    distance_text.setText(mContext.getString(R.string.title_store_distance) + item.getDistance2Dest(mGeoPoint) + mContext.getString(R.string.title_kilometres));
                } else {
                    distance_text.setVisibility(View.GONE);
                }

            }
        }

        return convertView;
    }

}
