/*
 * Shows orders from a wrapped OrderAdapter with alternating row backgrounds. Each row gives the
 * vendor and rental store, booking time, total amount and drive type. sort reorders the adapter's
 * list in place with the given comparator and then redraws.
 */
package cn.jalvetix.carfinder.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.item.OrderItem;
import cn.jalvetix.carfinder.model.parser.adapter.OrderAdapter;

import java.util.Collections;
import java.util.Comparator;

/**
 * The adapter class of the order list
 */
public class OrderListAdapter extends BaseAdapter {

    private Context mContext;
    private OrderAdapter mAdapter;

    public OrderListAdapter(Context context, OrderAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
    }

    public void setData(OrderAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getCount() {
        return mAdapter != null ? mAdapter.size() : 0;
    }

    @Override
    public OrderItem getItem(int position) {
        return mAdapter != null ? mAdapter.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes after sort.
        return position;
    }

    public void sort(Comparator<OrderItem> bookTimeComparator) {
        if (mAdapter != null && mAdapter.getList() != null) {
            // Sorts the list object returned by getList; nothing happens when the adapter or its
            // list is null.
            Collections.sort(mAdapter.getList(), bookTimeComparator);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflator = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(R.layout.order_list_item, null);
        }
        int i = position % 2;
        // Even positions use selector1 and odd ones selector2.
        view.setBackgroundResource(new int[] {
                R.drawable.store_list_selector1,
                R.drawable.store_list_selector2
        }[i]);

        OrderItem item = getItem(position);
        // With no item, only the background is set and the text views keep whatever they held.
        if (item != null) {
            // vendor and rent store name
            TextView text = (TextView) view.findViewById(R.id.rent_store);
            text.setText(item.getVendorName() + "-" + item.getRentStoreName());

            // book time
            text = (TextView) view.findViewById(R.id.order_submit_time);
            text.setText(item.getBookTime());

            // order cost
            text = (TextView) view.findViewById(R.id.order_cost);
            text.setText(item.getTotalAmount());

            // order drive type
            text = (TextView) view.findViewById(R.id.order_type);
            // Self-drive orders show a fixed label; all other orders show the order's product
            // name.
            if (item.isDriveTypeSelf()) {
                text.setText(R.string.title_main_drive_self);
            } else {
                text.setText(item.productName);
            }
        }

        return view;
    }

}
