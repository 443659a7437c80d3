/*
 * Shows each string of a letters array as a centred, single-line, white TextView created in code
 * without a layout file. A null array gives an empty list, and each item's position is also its
 * id.
 */
package cn.jalvetix.carfinder.model.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class CityLetterListAdapter extends BaseAdapter {
	
	private String[] letters;
	private Context mContext;

	public CityLetterListAdapter(String[] letters, Context mContext) {
		super();
		this.letters = letters;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return letters == null ? 0 : letters.length;
	}

	@Override
	public String getItem(int position) {
		// Unlike getCount, there is no null check. The list only asks for positions below
		// getCount, so a null array never reaches this method that way.
		return letters[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		String letter = getItem(position);
		if(view == null) {
			view = new TextView(mContext);
		}
		view.setText(letter);
		view.setGravity(Gravity.CENTER);
		// TextView.setTextSize with a plain float uses sp units, so this is 20 sp. It is reapplied
		// on every bind, including on recycled views.
		view.setTextSize(20);
		view.setSingleLine();
		view.setTextColor(Color.WHITE);
		
		return view;
	}
	
	

}
