/*
 * Lists promotions with alternating row backgrounds, a title and a badge that marks ended
 * promotions or unread new ones. Badge state is set in every branch because rows are recycled.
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
import cn.jalvetix.carfinder.model.item.Promotion;
import cn.jalvetix.carfinder.model.parser.adapter.PromotionsAdapter;

/**
 * The adapter class of the promotion list
 */
public class PromotionListAdapter extends BaseAdapter {

    private Context mContext;
    private PromotionsAdapter mAdapter;

    public PromotionListAdapter(Context context, PromotionsAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
    }

    public void setData(PromotionsAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getCount() {
        return mAdapter != null ? mAdapter.size() : 0;
    }

    @Override
    public Promotion getItem(int position) {
        return mAdapter != null ? mAdapter.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflator = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(R.layout.promotion_list_item, null);
        }
        int i = position % 2;
        // Even positions use selector1 and odd ones selector2.
        view.setBackgroundResource(new int[] {
                R.drawable.store_list_selector1,
                R.drawable.store_list_selector2
        }[i]);

        Promotion item = getItem(position);

        // set promotion title
        TextView text = (TextView) view.findViewById(R.id.promotion_title);
        text.setText(item.getTitle());

        // set read status
        ImageView img = (ImageView) view.findViewById(R.id.imageView_new);
        // Ended promotions always show the ended badge, whether read or not. Other promotions use
        // the new badge, which is shown while unread and hidden with INVISIBLE once read, so the
        // row keeps its space.
        if (item.isEnded()) {
            img.setBackgroundResource(R.drawable.promotion_ended);
            // a recycled row may have hidden the badge
            img.setVisibility(View.VISIBLE);
        } else {
            img.setBackgroundResource(R.drawable.promotion_new);
            if (item.isStatusReaded()) {
                img.setVisibility(View.INVISIBLE);
            } else {
                img.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

}
