/*
 * Backs a list of favourite rental stores with alternating row backgrounds. Each row shows the
 * vendor and short name, minimum price, opening time and address, plus the distance to a set
 * GeoPoint unless that is turned off. Each row also has a delete button that, after confirmation,
 * removes the store from FavoritesProvider and from the wrapped StoreAdapter's list, then
 * refreshes the list. setGeoPoint and setShowButton only store values and take effect when rows
 * are next bound, so notifyDataSetChanged is needed to update visible rows.
 */
package cn.jalvetix.carfinder.model.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.item.StoreItem;
import cn.jalvetix.carfinder.model.parser.adapter.StoreAdapter;
import cn.jalvetix.carfinder.provider.FavoritesProvider;

import com.mapbar.android.maps.GeoPoint;

import java.util.List;

/**
 * The adapter class of the rent store list
 */
public class FavStoreListAdapter extends BaseAdapter {
    private String tag = "StoreListAdapter";

    private Context mContext;
    /**
     * May be null; getCount then reports 0 and getItem returns null.
     */
    private StoreAdapter mAdapter;
    /**
     * Reference point for the distance line; while it is null, no distance is shown.
     */
    private GeoPoint mGeoPoint;
    /**
     * When true, the distance line is hidden whatever mGeoPoint holds.
     */
    private boolean mIsShowButton = false;

    public FavStoreListAdapter(Context context, StoreAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
    }

    public void setData(StoreAdapter adapter) {
        mAdapter = adapter;
    }

    public void setGeoPoint(GeoPoint geoPoint) {
        mGeoPoint = geoPoint;
    }

    /**
     * decide whether to show button of add rent store to quick rent
     * or to show distance of rent store
     * @param isShow true hides the distance
     */
    public void setShowButton(boolean isShow) {
        this.mIsShowButton = isShow;
    }

    @Override
    public int getCount() {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflator = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(R.layout.fav_store_item, null);
        }
        int i = position % 2;
        // Even positions get selector1 and odd ones selector2; for example, position 3 gives 3 % 2
        // = 1, which selects selector2.
        view.setBackgroundResource(new int[] {
                R.drawable.store_list_selector1,
                R.drawable.store_list_selector2
        }[i]);

        StoreItem item = getItem(position);

        // name
        TextView text = (TextView) view.findViewById(R.id.store_name);
        // Shown as the vendor name, a hyphen, then the short name.
        text.setText(item.getVendorName() + "-" + item.getShortName());

        // price min
        text = (TextView) view.findViewById(R.id.store_price);
        text.setText(item.getMinPrice());

        // hide refund field
        text = (TextView) view.findViewById(R.id.store_refund);
        text.setVisibility(View.GONE);

        // set open time
        text = (TextView) view.findViewById(R.id.time);
        text.setText(item.getOpenTime());
        // set address
        text = (TextView) view.findViewById(R.id.store_address);
        text.setText(item.getAddress());

        //distance to geopoint
        text = (TextView) view.findViewById(R.id.distance_text);
        // The distance line has three outcomes. It is hidden when button mode is on, and hidden
        // when no GeoPoint is set. Otherwise it shows the distance label followed by the item's
        // distance to the point.
        if (mIsShowButton) {
            text.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.VISIBLE);
            if (mGeoPoint != null) {
                text.setText(mContext.getString(R.string.title_store_distance)
                        + item.getDistance2Dest(mGeoPoint));
            } else {
                text.setVisibility(View.GONE);
            }
        }

        //Delete this item from favorite
        Button delFav = (Button) view.findViewById(R.id.button_delete);
        // Holds the store for the OK handler, which reads it back from the clicked button.
        delFav.setTag(item);
        delFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.title_notice);
                builder.setMessage(R.string.tips_sure_delete_favorite_item);

                builder.setPositiveButton(mContext.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                //delete from provider
                                StoreItem item = (StoreItem) v.getTag();
                                // Deletes by id through the store favourites URI, not the car one.
                                mContext.getContentResolver().delete(FavoritesProvider.STROE_URI,
                                        "id=?", new String[] {
                                            item.getId()
                                        });

                                //delete from list
                                List<StoreItem> storeList = mAdapter.getList();
                                int size = storeList.size();
                                // Removes only the first entry with a matching id; the break stops
                                // the loop right after that removal.
                                for (int i = 0; i < size; i++) {
                                    if (item.getId().equals(storeList.get(i).getId())) {
                                        storeList.remove(i);
                                        break;
                                    }
                                }
                                // Refreshes the list so the deleted row disappears.
                                notifyDataSetChanged();
                            }
                        });

                builder.setNegativeButton(mContext.getString(android.R.string.cancel), null);

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        return view;
    }

}
