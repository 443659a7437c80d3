/*
 * Shows a list of name-value pairs, one row each, with the value optionally limited to a single
 * line.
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

/**
 * The adapter class of NVPair List
 */
public class NVPairListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds the pairs themselves; may be null, which gives an empty list.
     */
    private List<NVPair> mAdapter;
    /**
     * Read in getView, so it affects only rows bound after it is set.
     */
    private boolean mIsSingleLine = false;

    public NVPairListAdapter(Context context, List<NVPair> adapter) {
        mContext = context;
        mAdapter = adapter;
    }

    public void setSingleLine(boolean isSingleLine) {
        mIsSingleLine = isSingleLine;
    }

    public void setData(List<NVPair> adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getCount() {
        return mAdapter != null ? mAdapter.size() : 0;
    }

    @Override
    public NVPair getItem(int position) {
        return mAdapter != null ? mAdapter.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        NVPair item = getItem(position);
        if (view == null) {
            LayoutInflater inflator = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(R.layout.nvpair_item, null);
        }

        TextView text = (TextView) view.findViewById(R.id.nv_name);
        text.setText(item.getName());

        text = (TextView) view.findViewById(R.id.nv_value);
        text.setText(item.getValue());
        if (mIsSingleLine) {
            // Applied only when the flag is on; the false branch makes no call to undo it.
            text.setSingleLine();
        }

        return view;
    }

}
