/*
 * Builds a store search from vender, price range, distance and key words, keeping all choices in
 * one SearchItem taken from the application object, or a new one if it holds none. onCreate
 * fetches the application, then initView loads the item, binds the views and paints the current
 * choices through setSearch. Each row opens a dialog whose listeners write straight into the
 * shared item, and the price and distance dialogs put the old values back on cancel. Submit stores
 * the item on the application, opens the Google or default store map and closes this screen.
 */
package cn.jalvetix.carfinder.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.item.SearchItem;

/**
 * Lets the user filter stores by vender, price range, distance and key words,
 * then opens the store map with the chosen search.
 */
public class SearchStoreActivity extends BaseActivity implements View.OnClickListener {

	private final String tag = "SearchStoreActivity";

	private TextView mVenderText;
	private TextView mPriceText;
	private TextView mDistanceText;
	private EditText mKeyWords;
	private CarFinderApplication mApp;
	private SearchItem mSearchItem;

	/**
	 * Intent extra key for the map-mode flag; launch writes it and initData reads it, and a
	 * missing extra counts as true.
	 */
	private static final String IS_MAP = "is_map";
	private boolean mIsMap = true;

	/**
	 * start activity
	 */
	public static void launch(Context context, boolean isMap) {
		// The caller chooses map mode here; initData copies it onto the search item.
		Intent activity = new Intent(context, SearchStoreActivity.class);
		activity.putExtra(IS_MAP, isMap);
		context.startActivity(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_store_activity);

		// Must be set before initView, because initData reads the shared search item from it.
		mApp = ((CarFinderApplication) getApplication());

		initView();
	}

	private void initView() {

		// Runs first so that mSearchItem is never null when the listeners and setSearch use it.
		initData();

		TextView title = (TextView) this.findViewById(R.id.head_title);
		title.setText(this.getString(R.string.title_search_store_title));

		// search button
		Button submit = (Button) this.findViewById(R.id.search_store_submit);
		submit.setOnClickListener(this);

		// vender
		findViewById(R.id.vender_layout).setOnClickListener(this);
		// price
		findViewById(R.id.price_layout).setOnClickListener(this);
		// distance
		findViewById(R.id.distance_layout).setOnClickListener(this);

		findViewById(R.id.search_store_submit).setOnClickListener(this);

		findViewById(R.id.clear_search_button).setOnClickListener(this);

		mVenderText = (TextView) findViewById(R.id.vender_text);
		mPriceText = (TextView) findViewById(R.id.price_text);
		mDistanceText = (TextView) findViewById(R.id.distance_text);
		mKeyWords = (EditText) findViewById(R.id.editText_key_words_search_store);

		// Called last: it needs the four text views found above.
		setSearch();

	}

	/**
	 * Repaints the four summary rows from mSearchItem; a cleared item shows "all" everywhere, and
	 * the submit and clear paths use the same sentinels: vender id "-1", price 0..100, distance
	 * 100 and key words "-1".
	 */
	private void setSearch() {
		if (mSearchItem.isClear()) {
			mVenderText.setText(R.string.title_search_all);
			mPriceText.setText(R.string.title_search_all);
			mDistanceText.setText(R.string.title_search_all);
			mKeyWords.setText(null);

		} else {
			// Vender id "1" shows array entry 0 and "2" shows entry 1; any other id except "-1"
			// shows entry 2.
			if (!"-1".equals(mSearchItem.getVenderId())) {
				if ("1".equals(mSearchItem.getVenderId())) {
					mVenderText.setText(getResources().getStringArray(R.array.vender)[0]);
				} else if ("2".equals(mSearchItem.getVenderId())) {
					mVenderText.setText(getResources().getStringArray(R.array.vender)[1]);
				} else {
					mVenderText.setText(getResources().getStringArray(R.array.vender)[2]);
				}
			} else {
				mVenderText.setText(R.string.title_search_all);
			}

			// Price progress runs 0..100, and the two ends mean no lower and no upper bound; e.g.
			// 0 and 40 show the no-limit-zero text, the separator, then the shown value for 40.
			if (mSearchItem.getMinPriceProgress() == 0 && 100 == mSearchItem.getMaxPriceProgress()) {
				mPriceText.setText(R.string.title_search_all);
			} else {
				String minPrice;
				String maxPrice;
				if (mSearchItem.getMinPriceProgress() == 0) {
					minPrice = getString(R.string.title_no_limit_zero);
				} else {
					minPrice = mSearchItem.getMinPriceShow();
				}
				if (mSearchItem.getMaxPriceProgress() == 100) {
					maxPrice = getString(R.string.title_no_limit);
				} else {
					maxPrice = mSearchItem.getMaxPriceShow();
				}
				mPriceText.setText(minPrice + getString(R.string.titlepart_line) + maxPrice);
			}

			// Progress 100 is the no-limit end of the distance bar.
			if (100 != mSearchItem.getDistanceLimitProgress()) {
				mDistanceText.setText(mSearchItem.getDistanceLimitShow()
						+ getString(R.string.title_kilometres));
			} else {
				mDistanceText.setText(R.string.title_search_all);
			}

			// "-1" is the stored marker for "no key words" that submit writes when the field is
			// empty.
			if (!"-1".equals(mSearchItem.getKeyWords())) {
				mKeyWords.setText(mSearchItem.getKeyWords());
			} else {
				mKeyWords.setText(null);
			}
		}
	}

	private void initData() {

		mSearchItem = mApp.getSearchItem();
		if (mSearchItem == null) {
			mSearchItem = new SearchItem();
		}
		// Copied onto the item so the shared SearchItem carries the mode along with the filters.
		mIsMap = this.getIntent().getBooleanExtra(IS_MAP, true);
		mSearchItem.mIsMapMode = mIsMap;

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.clear_search_button:
			if (mSearchItem != null) {
				// Marks the item as not in use and resets it, then setSearch shows the cleared
				// state.
				mSearchItem.setIsUseSearch(false);
				mSearchItem.setClearTrue();
			}
			setSearch();
			break;
		case R.id.vender_layout:
			// Passes the row's current label so the dialog can preselect the matching entry.
			showVenderDialog(mVenderText.getText().toString());
			break;
		case R.id.price_layout:
			showPriceDialog();
			break;
		case R.id.distance_layout:
			showDistanceDialog();
			break;

		case R.id.search_store_submit:

			// An empty field is stored as "-1" so setSearch later shows it as blank.
			if (mKeyWords.getText() != null && mKeyWords.getText().length() > 0) {
				mSearchItem.setKetWords(mKeyWords.getText().toString());
			} else {
				mSearchItem.setKetWords("-1");
			}

			mSearchItem.setIsUseSearch(true);

			// The item is published to the application before the map activity starts, so the map
			// can read the finished search.
			mApp.setSearchItem(mSearchItem);

			if (CarFinderApplication.IS_GOOGLE_MAP) {
				intent = new Intent(this, StoreListMapGoogleMapActivity.class);
			} else {
				intent = new Intent(this, StoreListMapActivity.class);
			}
			// CLEAR_TOP reuses a map activity already on the stack instead of stacking a new one,
			// and finish removes this screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;

		}
	}

	/**
	 * create select vender dialog
	 */
	public Dialog showVenderDialog(String venderName) {

		// Index 3 is preselected when the label matches none of the three vender names, e.g. after
		// it shows "all".
		int venderId = 3;
		if (venderName != null && this.getString(R.string.title_vender_zhizun).equals(venderName)) {
			venderId = 0;
		} else if (venderName != null
				&& this.getString(R.string.title_vender_yihai).equals(venderName)) {
			venderId = 1;
		} else if (venderName != null
				&& this.getString(R.string.title_vender_avis).equals(venderName)) {
			venderId = 2;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_vender_search_store));
		builder.setSingleChoiceItems(R.array.vender, venderId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The label is taken from the same array the list shows, so text and index stay in
				// step.
				String type = getResources().getStringArray(R.array.vender)[which];
				mVenderText.setText(type);
				if (which == 0) {
					mSearchItem.setVenderIdZhiZun();
				} else if (which == 1) {
					mSearchItem.setVenderIdYihai();
				} else if (which == 2) {
					mSearchItem.setVenderIdAvis();
				} else {
					mSearchItem.setVenderIdAll();
				}
				dialog.dismiss();
			}
		});
		final Dialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.show();
		
		return dialog;
	}

	public void showPriceDialog() {
		// Snapshot of the item's price progress taken before the bars can change it; the cancel
		// listener writes these back.
		int tempMin;
		int tempMax;
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflate the views from XML
		View priceProgressView = inflater.inflate(R.layout.search_store_price_progress, null);

		final SeekBar seekMinPrice = (SeekBar) priceProgressView.findViewById(R.id.seekBar_min_price);
		final SeekBar seekMaxPrice = (SeekBar) priceProgressView.findViewById(R.id.seekBar_max_price);

		final TextView minPriceOnDialog = (TextView) priceProgressView.findViewById(R.id.textView_price_min);
		final TextView maxPriceOnDialog = (TextView) priceProgressView.findViewById(R.id.textView_price_max);

		tempMin = mSearchItem.getMinPriceProgress();
		tempMax = mSearchItem.getMaxPriceProgress();

		// The min bar is only moved when a real lower bound exists; otherwise it keeps its layout
		// position and shows the no-limit-zero text.
		if (mSearchItem.isClear() || mSearchItem.getMinPriceProgress() == 0) {
			minPriceOnDialog.setText(R.string.title_no_limit_zero);
		} else {
			// Set before the listener is attached, so this does not write back into the item.
			seekMinPrice.setProgress(mSearchItem.getMinPriceProgress());
			minPriceOnDialog.setText(mSearchItem.getMinPriceShow());
		}
		seekMinPrice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// keep the max bar from falling below the min bar
				if (progress > seekMaxPrice.getProgress()) {
					seekMaxPrice.setProgress(progress);
				}

				mSearchItem.setMinPriceProgress(progress);

				if (progress == 0) {
					minPriceOnDialog.setText(R.string.title_no_limit_zero);
				} else {
					minPriceOnDialog.setText(mSearchItem.getMinPriceShow());
				}
			}
		});

		if (mSearchItem.isClear() || mSearchItem.getMaxPriceProgress() == 100) {
			maxPriceOnDialog.setText(R.string.title_no_limit);
		} else {
			seekMaxPrice.setProgress(mSearchItem.getMaxPriceProgress());
			maxPriceOnDialog.setText(mSearchItem.getMaxPriceShow());
		}

		seekMaxPrice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// Mirror of the min bar: e.g. dragging max to 20 while min sits at 35 pulls min down
			// to 20 and records both.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// keep the min bar from rising above the max bar
				if (progress < seekMinPrice.getProgress()) {
					seekMinPrice.setProgress(progress);
				}

				mSearchItem.setMaxPriceProgress(progress);

				if (progress == 100) {
					maxPriceOnDialog.setText(R.string.title_no_limit);
				} else {
					maxPriceOnDialog.setText(mSearchItem.getMaxPriceShow());
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_choose_price_limits));
		builder.setView(priceProgressView);
		builder.setPositiveButton(R.string.title_set_time_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Full range 0..100 means no price filter.
				if (mSearchItem.getMinPriceProgress() == 0 && mSearchItem.getMaxPriceProgress() == 100) {
					mPriceText.setText(R.string.title_search_all);
				} else if (mSearchItem.getMinPriceProgress() == mSearchItem.getMaxPriceProgress()) {
					mSearchItem.setMinPriceProgress(0);
					mSearchItem.setMaxPriceProgress(100);

					mPriceText.setText(R.string.title_search_all);
				} else {
					String minPrice;
					String maxPrice;
					// Either open end shows its no-limit text instead of a price.
					if (mSearchItem.getMinPriceProgress() == 0) {
						minPrice = getString(R.string.title_no_limit_zero);
					} else {
						minPrice = mSearchItem.getMinPriceShow();
					}
					if (mSearchItem.getMaxPriceProgress() == 100) {
						maxPrice = getString(R.string.title_no_limit);
					} else {
						maxPrice = mSearchItem.getMaxPriceShow();
					}
					mPriceText.setText(minPrice + getString(R.string.titlepart_line) + maxPrice);
				}
			}
		});
		final Dialog dialog = builder.create();
		dialog.setCancelable(true);
		// Dragging has already changed the item, so cancelling must restore the snapshot; the OK
		// button keeps the new values.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mSearchItem.setMinPriceProgress(tempMin);
				mSearchItem.setMaxPriceProgress(tempMax);
			}

		});
		dialog.show();
	}

	public void showDistanceDialog() {

		int tempDistance;

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflate the views from XML
		View distanceProgressView = inflater.inflate(R.layout.search_store_distance_progress, null);

		final SeekBar seekDistance = (SeekBar) distanceProgressView.findViewById(R.id.seekBar_distance);
		final TextView distanceOnDialog = (TextView) distanceProgressView.findViewById(R.id.textView_distance_max);
		final TextView distanceOnDialogEndPart = (TextView) distanceProgressView
				.findViewById(R.id.textView_distance_max_end_part);

		// Snapshot used by the cancel listener to undo changes made while dragging.
		tempDistance = mSearchItem.getDistanceLimitProgress();

		// The bar starts at 100 (no limit) when the item is cleared or has no limit; the unit
		// label is hidden then.
		if (mSearchItem.isClear() || mSearchItem.getDistanceLimitProgress() == 100) {
			seekDistance.setProgress(100);
			distanceOnDialog.setText(R.string.title_no_limit);

			distanceOnDialogEndPart.setVisibility(View.GONE);
		} else {
			seekDistance.setProgress(mSearchItem.getDistanceLimitProgress());
			distanceOnDialog.setText(mSearchItem.getDistanceLimitShow());

			distanceOnDialogEndPart.setVisibility(View.VISIBLE);
		}

		seekDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// Each move writes into the item at once and toggles the unit label, which is hidden
			// only at 100.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mSearchItem.setDistanceLimitProgress(progress);

				if (progress == 100) {
					distanceOnDialog.setText(R.string.title_no_limit);
					distanceOnDialogEndPart.setVisibility(View.GONE);
				} else {
					distanceOnDialog.setText(mSearchItem.getDistanceLimitShow());

					distanceOnDialogEndPart.setVisibility(View.VISIBLE);
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_distance_search_store));
		builder.setView(distanceProgressView);
		builder.setPositiveButton(R.string.title_set_time_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// A cleared item or progress 100 shows "all"; any other value shows the item's
				// distance text plus a suffix.
				if (mSearchItem.isClear() || mSearchItem.getDistanceLimitProgress() == 100) {
					mDistanceText.setText(R.string.title_search_all);

				} else {
					mDistanceText.setText(mSearchItem.getDistanceLimitShow()
							+ getString(R.string.titlepart_distance_limits));
				}
			}
		});
		final Dialog dialog = builder.create();
		dialog.setCancelable(true);
		// Restores the distance from before the dialog opened, since the listener changed it live.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mSearchItem.setDistanceLimitProgress(tempDistance);
			}

		});
		dialog.show();
	}
}
