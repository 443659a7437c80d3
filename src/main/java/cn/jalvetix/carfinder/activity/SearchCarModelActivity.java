/*
 * Lets the user narrow a car search by gearbox, coach count, price range, delivery capacity range,
 * seating and keywords, then opens the car model list for the rental city. All criteria are held
 * in one SearchItem taken from the application, or a new one when the application has none. Each
 * picker dialog writes its choice into that item and updates the matching label, while setSearch
 * repaints every label from the item. The string "-1" marks a criterion with no restriction, and
 * range sliders treat progress 0 and 100 as open ends. On submit the keywords are stored, the item
 * is marked in use and set back on the application before the list is launched.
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
import android.widget.Toast;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.item.CityItem;
import cn.jalvetix.carfinder.model.item.SearchItem;

/**菜单新增筛选：筛选车类型
 */
public class SearchCarModelActivity extends BaseActivity implements View.OnClickListener {

	private final String tag = SearchCarModelActivity.class.getSimpleName();
	private TextView mDeliverycapacity;
	private TextView mGearText;
	private TextView mCoachCountText;
	private TextView mPriceLimitText;
	private TextView mSeating;
	private EditText mKeyWords;
	private SearchItem mSearchItem;
	private CarFinderApplication mApp;
	private CityItem mCityItem;
	private static final float MAX_DELIVERYCAPACITY_VALUE = 3.6f;
	/**
	 * Starts this screen with no extras; the criteria it shows come from the application object,
	 * not the intent.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context,
				SearchCarModelActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_car_model_activity);
		// Must be assigned before initView, because initData reads the search item and rental city
		// from it.
		mApp = (CarFinderApplication) getApplication();
		initView();
	}

	/**
	 * <p>init view, and criteria initialization</p>
	 */
	private void initView() {
		// Runs before any view is bound so that mSearchItem is non-null by the time setSearch
		// reads it.
		initData();
		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText(getString(R.string.title_search_car_title));
		
		Button submit =(Button)findViewById(R.id.search_car_submit);
		submit.setOnClickListener(this);
		
		findViewById(R.id.gear_layout).setOnClickListener(this);
		findViewById(R.id.coach_count_layout).setOnClickListener(this);
		findViewById(R.id.price_limit_layout).setOnClickListener(this);
		findViewById(R.id.deliverycapacity_layout).setOnClickListener(this);
		findViewById(R.id.seating_layout).setOnClickListener(this);
		findViewById(R.id.clear_search_button).setOnClickListener(this);
		mKeyWords = (EditText)findViewById(R.id.editText_key_words_search_car);
		mGearText = (TextView)findViewById(R.id.gear_text);
		mCoachCountText = (TextView)findViewById(R.id.coach_count_text);
		mPriceLimitText = (TextView)findViewById(R.id.price_limit_text);
		mDeliverycapacity = (TextView)findViewById(R.id.deliverycapacity_text);
		mSeating = (TextView)findViewById(R.id.seating_text);

		// Called only after every label and the keyword box are looked up, since it writes into
		// all of them.
		setSearch();
	}
	/*将选择的参数存在界面上*/
	private void setSearch(){
		// A cleared item shows the "all" text everywhere and empties the keyword box; otherwise
		// each criterion is checked against its own "no restriction" marker.
		if (mSearchItem.isClear()) {
			mGearText.setText(R.string.title_search_all);
			mCoachCountText.setText(R.string.title_search_all);
			mPriceLimitText.setText(R.string.title_search_all);
			mDeliverycapacity.setText(R.string.title_search_all);
			mSeating.setText(R.string.title_search_all);
			mKeyWords.setText((String)null);
		}else{
			if (!"-1".equals(mSearchItem.getGear())) {
				mGearText.setText(mSearchItem.getGear());
			}else{
				mGearText.setText(R.string.title_search_all);
			}
			if (!"-1".equals(mSearchItem.getcoachCount())) {
				mCoachCountText.setText(mSearchItem.getcoachCount());
			}else{
				mCoachCountText.setText(R.string.title_search_all);
			}
			
			// A range counts as unrestricted only when both ends sit at the extremes; for example
			// min 0 and max 60 shows the no-limit-zero text, the separator, then getMaxPriceShow.
			if(mSearchItem.getMinPriceProgress() == 0 && 100 == mSearchItem.getMaxPriceProgress()){
				mPriceLimitText.setText(R.string.title_search_all);
			}else{
				String minPriceText = "";
				String maxPriceText = "";
				
				if(mSearchItem.getMinPriceProgress() == 0){
					minPriceText = getString(R.string.title_no_limit_zero);
				}else{
					minPriceText = mSearchItem.getMinPriceShow();
				}
				if(mSearchItem.getMaxPriceProgress() == 100){
					maxPriceText = getString(R.string.title_no_limit);
				}else{
					maxPriceText = mSearchItem.getMaxPriceShow();
				}
				mPriceLimitText.setText(minPriceText + getString(R.string.titlepart_line) + maxPriceText);
			}
			
			// Same rule as the price range; the local names say price but hold delivery capacity
			// text.
			if(mSearchItem.getMinDeliverycapacityProgress() == 0 && 100 == mSearchItem.getMaxDeliverycapacityProgress()){
				mDeliverycapacity.setText(R.string.title_search_all);
			}else{
				String minPriceText = "";
				String maxPriceText = "";
				
				if(mSearchItem.getMinDeliverycapacityProgress() == 0){
					minPriceText = getString(R.string.title_no_limit_zero);
				}else{
					minPriceText = mSearchItem.getMinDeliverycapacityShow();
				}
				if(mSearchItem.getMaxDeliverycapacityProgress() == 100){
					maxPriceText = getString(R.string.title_no_limit);
				}else{
					maxPriceText = mSearchItem.getMaxDeliverycapacityShow();
				}
				mDeliverycapacity.setText(minPriceText + getString(R.string.titlepart_line) + maxPriceText);
			}
			
			if (!"-1".equals(mSearchItem.getSeating())) {
				mSeating.setText(mSearchItem.getSeating());
			}else{
				mSeating.setText(R.string.title_search_all);
			}
			// Submit stores "-1" when the keyword box is empty, so "-1" here means no keywords and
			// the box is left blank.
			if (!"-1".equals(mSearchItem.getKeyWords())) {
				mKeyWords.setText(mSearchItem.getKeyWords());
			}else{
				mKeyWords.setText(null);
			}
		}
	
	}
	private void initData() {
		mSearchItem = mApp.getSearchItem();
		// Falls back to an empty SearchItem when the application holds none.
		if (mSearchItem == null) {
			mSearchItem = new SearchItem();
		}
		// May be null; the submit branch checks it before launching the list.
		mCityItem = mApp.getRentCity();
	
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_search_button:
			if (mSearchItem != null) {
				mSearchItem.setIsUseSearch(false);
				// After the flags are set, setSearch repaints every label with the "all" text and
				// clears the keywords.
				mSearchItem.setClearTrue();
			}
			setSearch();
			break;
			
		case R.id.gear_layout:
			// The current label text is passed so the dialog can preselect the matching choice.
			String gearTitle = mGearText.getText().toString();
			showGearDialog(gearTitle);
			break;
			
		case R.id.coach_count_layout:
			String coachCountTitle = mCoachCountText.getText().toString();
			showCoachCountDialog(coachCountTitle);
			break;
			
		case R.id.price_limit_layout:
			showPriceDialog();
			break;
			
		case R.id.deliverycapacity_layout:
			showDeliverycapacityDialog();
			break;
			
		case R.id.seating_layout:
			String seatingTitle = mSeating.getText().toString();
			showSeatingDialog(seatingTitle);
			break;
		case R.id.search_car_submit:
			// Typed keywords are only read on submit, not as the user types; an empty box is
			// stored as the "-1" marker.
			if (mKeyWords.getText() != null && mKeyWords.getText().length() > 0) {
				mSearchItem.setKetWords(mKeyWords.getText().toString());
			}else{
				mSearchItem.setKetWords("-1");
			}
			
			
			mSearchItem.setIsUseSearch(true);
			// The item is set on the application before the city check, so it is stored with
			// isUseSearch true even when the launch below does not happen.
			mApp.setSearchItem(mSearchItem);
			if (mCityItem != null) {
				CarModelListActivity.launch(this,null,mCityItem.getId());
				finish();
			}else{
				// Without a rental city the screen stays open and only a toast is shown.
				Toast.makeText(this, R.string.search_fail, Toast.LENGTH_SHORT).show();
				
			}
			
		// The submit case has no break and continues into this branch, which only breaks.
		default:
			break;
		}
	}


	/** 显示选择变速箱的对话框*/
	private Dialog showGearDialog(String name) {
		// Maps the label text to an index in R.array.gear: the auto text gives 0, the manual text
		// 1, and any other text, such as the "all" label, gives 2.
		int i = 2;
		if (name != null && getString(R.string.title_gear_auto).equals(name)) {
			i = 0;
		} else if (name != null && getString(R.string.title_gear_hand).equals(name)) {
			i = 1;
		} else {
			i = 2;
		}
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle(getString(R.string.title_gear_search_car));
		builer.setSingleChoiceItems(R.array.gear, i,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String type = getResources().getStringArray(R.array.gear)[which];
						mGearText.setText(type);
						// Index 2 is stored as the "-1" marker rather than the array text,
						// matching the default preselection above.
						if(which == 2){
							mSearchItem.setGear("-1");
						}else{
							mSearchItem.setGear(type);
						}
						dialog.dismiss();
					}
				});
		
		Dialog dialog = builer.create();
		dialog.show();
		dialog.setCancelable(true);
		return dialog;
	}

	/** 显示选择车规格的对话框*/
	private Dialog showCoachCountDialog(String name) {
		// Maps the label to an index in R.array.coach_count: "2" gives 0, "3" gives 1, the
		// business text 2, the SUV text 3, and anything else 4.
		int i = 4;
		if (name != null && "2".equals(name)) {
			i = 0;
		} else if (name != null && "3".equals(name)) {
			i = 1;
		} else if (name != null && getString(R.string.title_coachcount_business).equals(name)) {
			i = 2;
		} else if (name != null && getString(R.string.title_coachcount_suv).equals(name)) {
			i = 3;
		} else {
			i = 4;
		}
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle(getString(R.string.title_coach_count_search_car));
		builer.setSingleChoiceItems(R.array.coach_count, i,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String type = getResources().getStringArray(R.array.coach_count)[which];
						mCoachCountText.setText(type);
						// Index 4 is the choice stored as "-1", the same index preselected for
						// unmatched labels.
						if(which == 4){
							mSearchItem.setcoachCount("-1");
						}else{
							mSearchItem.setcoachCount(type);
						}
						
						dialog.dismiss();
					}
				});
		
		Dialog dialog = builer.create();
		dialog.setCancelable(true);
		dialog.show();
		return dialog;

	}
	/**
	 * Two sliders edit the price range and write each change into mSearchItem immediately; tempMin
	 * and tempMax snapshot the values so cancelling can restore them. The OK button keeps the
	 * edited values and only refreshes the label.
	 */
	public void showPriceDialog() {
		//初始化界面
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogView = factory.inflate(R.layout.search_store_price_progress,null);
		final SeekBar seekMinPrice = (SeekBar)dialogView.findViewById(R.id.seekBar_min_price);
		final SeekBar seekMaxPrice = (SeekBar)dialogView.findViewById(R.id.seekBar_max_price);
		final TextView minPriceOnDialog = (TextView)dialogView.findViewById(R.id.textView_price_min);
		final TextView maxPriceOnDialog = (TextView)dialogView.findViewById(R.id.textView_price_max);
		final int tempMin = mSearchItem.getMinPriceProgress();
		final int tempMax = mSearchItem.getMaxPriceProgress();
		//设置seek条显示
		if(mSearchItem.isClear() ||  (!mSearchItem.isClear() &&  mSearchItem.getMinPriceProgress() == 0)){
			minPriceOnDialog.setText(R.string.title_no_limit_zero);
		}else{
			// Set before this bar's listener is attached, so restoring the saved position does not
			// write back into the item.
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
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Keeps min no greater than max: dragging min to 70 while max is at 50 pushes max
				// to 70, and once the max listener is attached that also stores max as 70.
				if (progress > seekMaxPrice.getProgress()) {
					seekMaxPrice.setProgress(progress);
					
				}
				// Stored before the label is refreshed, so getMinPriceShow reflects the new
				// position.
				mSearchItem.setMinPriceProgress(progress);
				if (progress == 0) {
					minPriceOnDialog.setText(R.string.title_no_limit_zero);
				}else{
					minPriceOnDialog.setText(mSearchItem.getMinPriceShow());
				}
			}
		});
		// Same restore logic as the minimum, with 100 as the open upper end.
		if(mSearchItem.isClear() || (!mSearchItem.isClear() && mSearchItem.getMaxPriceProgress() == 100)){
			maxPriceOnDialog.setText(R.string.title_no_limit);
		}else{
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
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Mirror of the minimum slider: lowering max below min drags min down with it.
				if (progress < seekMinPrice.getProgress()) {
					seekMinPrice.setProgress(progress);
				}
				mSearchItem.setMaxPriceProgress(progress);
				if (progress == 100) {
					maxPriceOnDialog.setText(R.string.title_no_limit);
				}else{
					maxPriceOnDialog.setText(mSearchItem.getMaxPriceShow());
				}
			}
		});
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_choose_price_limits));
		builder.setView(dialogView);
		builder.setPositiveButton(R.string.title_set_time_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Full range shows "all"; equal ends, for example 40 and 40, are reset to 0 and
				// 100, so OK never keeps a zero-width range.
				if (mSearchItem.getMinPriceProgress() == 0 && mSearchItem.getMaxPriceProgress() == 100) {
					mPriceLimitText.setText(R.string.title_search_all);
				}else if(mSearchItem.getMinPriceProgress() == mSearchItem.getMaxPriceProgress()){
					mSearchItem.setMinPriceProgress(0);
					mSearchItem.setMaxPriceProgress(100);
					mPriceLimitText.setText(R.string.title_search_all);
				}else{
					String minPriceText = "";
					String maxPriceText = "";
					
					// Each open end is shown with its no-limit text instead of a value, joined by
					// the separator string.
					if(mSearchItem.getMinPriceProgress() == 0){
						minPriceText = getString(R.string.title_no_limit_zero);
					}else{
						minPriceText = mSearchItem.getMinPriceShow();
					}
					if(mSearchItem.getMaxPriceProgress() == 100){
						maxPriceText = getString(R.string.title_no_limit);
					}else{
						maxPriceText = mSearchItem.getMaxPriceShow();
					}
					mPriceLimitText.setText(minPriceText + getString(R.string.titlepart_line) + maxPriceText);
					
				}
				
				
			}
		});
		
		Dialog dialog = builder.create();
		dialog.setCancelable(true);
		// Back press or a touch outside cancels the dialog and restores the snapshot taken on
		// opening; the OK button dismisses without cancelling, so edits remain.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mSearchItem.setMinPriceProgress(tempMin);
				mSearchItem.setMaxPriceProgress(tempMax);
			}
		});
		dialog.show();
	}
	/**
	 * Same flow as the price dialog, applied to the delivery capacity progress values of the
	 * search item.
	 */
	public void showDeliverycapacityDialog() {
		//初始化界面
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogView = factory.inflate(R.layout.search_car_deliverycapacity_progress,null);
		final SeekBar seekMinDeliverycapacity = (SeekBar)dialogView.findViewById(R.id.seekBar_min_deliverycapacity);
		final SeekBar seekMaxDeliverycapacity = (SeekBar)dialogView.findViewById(R.id.seekBar_max_deliverycapacity);
		final TextView minDeliverycapacityOnDialog = (TextView)dialogView.findViewById(R.id.textView_deliverycapacity_min);
		final TextView maxDeliverycapacityOnDialog = (TextView)dialogView.findViewById(R.id.textView_deliverycapacity_max);
		final int tempMin = mSearchItem.getMinDeliverycapacityProgress();
		final int tempMax = mSearchItem.getMaxDeliverycapacityProgress();
		//设置seek条显示
		if(mSearchItem.isClear() ||  (!mSearchItem.isClear() &&  mSearchItem.getMinDeliverycapacityProgress() == 0)){
			minDeliverycapacityOnDialog.setText(R.string.title_no_limit_zero);
		}else{
			// Set before this bar's listener is attached, so the item is not rewritten on opening.
			seekMinDeliverycapacity.setProgress(mSearchItem.getMinDeliverycapacityProgress());
			minDeliverycapacityOnDialog.setText(mSearchItem.getMinDeliverycapacityShow());
		}
		seekMinDeliverycapacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Pushes the maximum up so the minimum never exceeds it.
				if (progress > seekMaxDeliverycapacity.getProgress()) {
					seekMaxDeliverycapacity.setProgress(progress);
					
				}
				mSearchItem.setMinDeliverycapacityProgress(progress);
				if (progress == 0) {
					minDeliverycapacityOnDialog.setText(R.string.title_no_limit_zero);
				}else{
					minDeliverycapacityOnDialog.setText(mSearchItem.getMinDeliverycapacityShow());
				}
			}
		});
		if(mSearchItem.isClear() || (!mSearchItem.isClear() && mSearchItem.getMaxDeliverycapacityProgress() == 100)){
			maxDeliverycapacityOnDialog.setText(R.string.title_no_limit);
		}else{
			seekMaxDeliverycapacity.setProgress(mSearchItem.getMaxDeliverycapacityProgress());
			maxDeliverycapacityOnDialog.setText(mSearchItem.getMaxDeliverycapacityShow());
		}
		seekMaxDeliverycapacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Pulls the minimum down so it never exceeds the maximum.
				if (progress < seekMinDeliverycapacity.getProgress()) {
					seekMinDeliverycapacity.setProgress(progress);
				}
				mSearchItem.setMaxDeliverycapacityProgress(progress);
				if (progress == 100) {
					maxDeliverycapacityOnDialog.setText(R.string.title_no_limit);
				}else{
					maxDeliverycapacityOnDialog.setText(mSearchItem.getMaxDeliverycapacityShow());
				}
			}
		});
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_deliverycapacity_search_car));
		builder.setView(dialogView);
		builder.setPositiveButton(R.string.title_set_time_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Full range shows "all"; equal ends are widened back to 0 and 100 and also shown
				// as "all".
				if (mSearchItem.getMinDeliverycapacityProgress() == 0 && 
						100 == mSearchItem.getMaxDeliverycapacityProgress()) {
					mDeliverycapacity.setText(getString(R.string.title_search_all));
				}else if(mSearchItem.getMinDeliverycapacityProgress() == mSearchItem.getMaxDeliverycapacityProgress()){
					mSearchItem.setMinDeliverycapacityProgress(0);
					mSearchItem.setMaxDeliverycapacityProgress(100);
					mDeliverycapacity.setText(R.string.title_search_all);
				}else{
					String minPriceText = "";
					String maxPriceText = "";
					
					if(mSearchItem.getMinDeliverycapacityProgress() == 0){
						minPriceText = getString(R.string.title_no_limit_zero);
					}else{
						minPriceText = mSearchItem.getMinDeliverycapacityShow();
					}
					if(100 == mSearchItem.getMaxDeliverycapacityProgress()){
						maxPriceText = getString(R.string.title_no_limit);
					}else{
						maxPriceText = mSearchItem.getMaxDeliverycapacityShow();
					}
					mDeliverycapacity.setText(minPriceText + getString(R.string.titlepart_line) + maxPriceText);
					
				}
				
				
			}
		});
		
		Dialog dialog = builder.create();
		dialog.setCancelable(true);
		// Restores the capacity values captured when the dialog opened, undoing slider moves made
		// before the cancel.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mSearchItem.setMinDeliverycapacityProgress(tempMin);
				mSearchItem.setMaxDeliverycapacityProgress(tempMax);
			}
		});
		dialog.show();
	}

	/** 显示选择座位的对话框*/
	private Dialog showSeatingDialog(String name) {

		// Maps the label to an index in R.array.seating: fewer than five seats gives 0, five seats
		// 1, more than five 2, and any other text 3.
		int i = 3;
		if (name != null && getString(R.string.value_less_than_5_seating).equals(name)) {
			i = 0;
		} else if (name != null && getString(R.string.value_5_seating).equals(name)) {
			i = 1;
		} else if (name != null && getString(R.string.value_more_than_5_seating).equals(name)) {
			i = 2;
		} else {
			i = 3;
		}
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle(getString(R.string.title_seating_search_car));
		builer.setSingleChoiceItems(R.array.seating, i,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String type = getResources().getStringArray(R.array.seating)[which];
						mSeating.setText(type);
						// Index 3 is stored as "-1", meaning seating is not restricted.
						if(which == 3){
							mSearchItem.setSeating("-1");
						}else{
							mSearchItem.setSeating(type);
						}
						dialog.dismiss();
					}
				});
		Dialog dialog = builer.create();
		dialog.show();
		dialog.setCancelable(true);
		return dialog;
	}
}
