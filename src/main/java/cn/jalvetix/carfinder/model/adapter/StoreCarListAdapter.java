/*
 * Fills a list view with car rows from a CarModelAdapter, pairing each with the PriceAdapter entry
 * at the same position for refund and other-price texts. Pictures are read from the app cache
 * directory by a file name stripped from the URL. On a miss, a GetIconTask downloads the picture,
 * scales it to the screen width, shows it on the row's image view, saves it to the cache and
 * refreshes the list. Unlike the history-based variant, requests here are limited only by the
 * number of running tasks. setPriceData must be called before rows are drawn.
 */
package cn.jalvetix.carfinder.model.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.activity.CarModelListActivity;
import cn.jalvetix.carfinder.model.item.CarItem;
import cn.jalvetix.carfinder.model.item.PriceItem;
import cn.jalvetix.carfinder.model.parser.adapter.CarModelAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.PriceAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class StoreCarListAdapter extends BaseAdapter {
	
	private final String tag = "StoreCarListAdapter";
	private CarModelAdapter mAdapter;
	private PriceAdapter mPriceAdapter;
	private Context mContext;
	private Queue<Bitmap> mBitmapList;
	/**
	 * Holds download tasks from start until their onPostExecute removes them; its size is checked
	 * against MAX_VIEW_SIZE.
	 */
	private List<GetIconTask> mTaskList; 
	private static final int MAX_VIEW_SIZE = 6;
	
	public StoreCarListAdapter(Context context, CarModelAdapter adapter)
	{
		mContext = context;
		mAdapter = adapter;
		mBitmapList = new LinkedList<Bitmap>();
		mTaskList = new LinkedList<GetIconTask>();
	}
	
	public void setData(CarModelAdapter adapter)
	{
		mAdapter = adapter;
	}
	
	/**
	 * getView reads this adapter without a null check, so it must be set, with at least as many
	 * entries as the car list, before the list is shown.
	 */
	public void setPriceData(PriceAdapter priceAdapter)
	{
		mPriceAdapter = priceAdapter;
	}	
	
	public PriceAdapter getPriceData()
	{
		return mPriceAdapter;
	}	
	
	public int getCount() 
	{
		return (mAdapter != null) ? mAdapter.size() : 0;
	}
	
	public CarItem getItem(int position) 
	{
		return (mAdapter != null) ? mAdapter.get(position) : null;
	}
	
	public long getItemId(int position) 
	{
		// Every row reports id 0.
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		
		if (view == null) 
		{
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.store_car_item, null);
		}
		
		CarItem item = getItem(position);
		PriceItem priceItem = mPriceAdapter.get(position);
	
		View carView = view.findViewById(R.id.car_item);
		TextView textView = (TextView)carView.findViewById(R.id.car_name);
		textView.setText(item.getName());
		
		textView = (TextView)carView.findViewById(R.id.car_desc);
		// Builds one line from seating count and label, delivery capacity and gear, a divider, and
		// coach count with its label.
		textView.setText(item.getSeating() + mContext.getString(R.string.title_seating) +
				item.getDiliveryCapacity() + item.getGear() +
				mContext.getString(R.string.title_car_attribute_divider) +
				item.getCoachCount() + mContext.getString(R.string.title_coach));
				
		textView = (TextView)carView.findViewById(R.id.car_price);
		textView.setText(mContext.getString(R.string.title_price_limits) +
				item.getMinPrice() + "-" + item.getMaxPrice());
		
		textView = (TextView)carView.findViewById(R.id.car_offer);
		// The offer text is always hidden in these rows.
		textView.setVisibility(View.GONE);
		
		textView = (TextView)carView.findViewById(R.id.car_refund);
		textView.setText(mContext.getString(R.string.title_refund) + priceItem.getRefund());
		
		
		ImageView carImg = (ImageView)carView.findViewById(R.id.car_picture);
		// The placeholder is set first so a recycled view does not keep another row's car while
		// this picture loads.
		carImg.setImageResource(R.drawable.car_back);
		
		// loading car picture
		showCarPicture(carImg, item.getImg());
		 
		 
		 // Reads entries 0 to 2 of getOtherPrice, so each price item needs at least three
		 // other-price entries.
		 textView = (TextView)view.findViewById(R.id.preauth_text);
		 textView.setText(priceItem.getOtherPrice().get(0).getName() + ":" +
				 priceItem.getOtherPrice().get(0).getValue());
		 
		 textView = (TextView)view.findViewById(R.id.mileage_text);
		 textView.setText(priceItem.getOtherPrice().get(1).getName() + ":" +
				 priceItem.getOtherPrice().get(1).getValue());
		 
		 textView = (TextView)view.findViewById(R.id.insurance_text);
		 textView.setText(priceItem.getOtherPrice().get(2).getName() + ":" +
				 priceItem.getOtherPrice().get(2).getValue()); 
		
		return view;
	}
	
	/**
	 * Returns true when a cached file with the derived name was found and read, and false on a
	 * miss or read error. Characters such as "/", ":" and "?" are removed from the URL to form the
	 * file name.
	 */
	private boolean showCarPicture(ImageView view, String url) {
		Bitmap bitmap = null;
		
		//Load from cache file dir
		String dir = mContext.getCacheDir().getAbsolutePath();

		File rootFileDir = new File(dir);

		if (rootFileDir.exists() && rootFileDir.isDirectory()) {
			
			String filename = url.replace("/", "");
			filename = filename.replace(":", "");
			filename = filename.replace(",","");
			filename = filename.replace("\\", "");
			filename = filename.replace("?", "");
			filename = filename.replace("|", "");
			filename = filename.replace("\"", "");
			filename = filename.replace(">", "");
			filename = filename.replace("<", "");

			//Load pic from cache file dir
			String[] mPngList = rootFileDir.list();
			for (int i = 0; i < mPngList.length; i++)
			{
				if (mPngList[i].equals(filename)) {
					try {
						InputStream is = new BufferedInputStream(new FileInputStream(new File(dir + "/" + filename)));
						bitmap = BitmapFactory.decodeStream(is);
						is.close();

						// A null or recycled bitmap leaves the placeholder in place, although the
						// cache hit still returns true.
						if (bitmap != null && !bitmap.isRecycled()) {
							view.setImageBitmap(bitmap);
						}
						
						return true;
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}
			}
		}
		
		// No car image file cached, try to download it.
		try {
			// No record of earlier requests is kept, so each cache miss starts another download
			// while fewer than six tasks run, and the same URL can be fetched more than once.
			if (10 < freeSpaceOnSd() && mTaskList.size() < MAX_VIEW_SIZE) {
				GetIconTask getIcon = new GetIconTask(view, url);
				getIcon.execute();
				mTaskList.add(getIcon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Downloads, scales and caches one picture, returning the scaled bitmap, or null when the
	 * fetch or decode fails.
	 */
	public class GetIconTask extends AsyncTask<ImageView, String, Bitmap> {
		ImageView mIcon;
		String mUrl;
		boolean mIsRun = true;
		
		public GetIconTask(ImageView img, String url){
			mIcon = img;
			mUrl = url;
		}

		@Override
		protected Bitmap doInBackground(ImageView... params) {
			 
			Log.d("GetIconTask", "doInBackground():mUrl=" + mUrl);
			
			Bitmap resizeBitmap = null;
			try {				
				if (mIsRun) {
					URL url = new URL(mUrl);
					InputStream is = url.openConnection().getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					Bitmap bitmap = BitmapFactory.decodeStream(bis);
					bis.close();

					// resize the bitmap
					DisplayMetrics dm = new DisplayMetrics();
				    ((CarModelListActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
				    int screenWidth = dm.widthPixels;
				    // The height keeps a 200:640 ratio to screen width with integer division; for
				    // example, 1080 px wide gives 337.
				    int scaledHeight = screenWidth * 200 / 640;

				    if (bitmap == null) {
						return resizeBitmap;
					}
				    
				    // Scaled to fixed width and height regardless of the original proportions.
				    resizeBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, scaledHeight, true);
				    
				    // save the image file as a png to the cache dir
				    saveBmpToSd(resizeBitmap, mUrl);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}  
			return resizeBitmap;
		}
		@Override
	    protected void onPostExecute(Bitmap result) {
			// mIcon may since be showing another row; the refresh that follows rebinds visible
			// rows from the cache.
			if(result != null){
				mIcon.setImageBitmap(result);
			}
			notifyDataSetChanged();
			// Frees a slot under MAX_VIEW_SIZE.
			mTaskList.remove(this);
	    }
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onCancelled() {
		}
	 }
	
	/**
	 * Writes the PNG under the same stripped name showCarPicture looks for, and leaves any
	 * existing file untouched.
	 */
	private void saveBmpToSd(Bitmap bm, String url){
		if (bm == null || url == null) {
			return;
		}
		
		int freeSize = 10;	//require at least 10 MB free
		
		if (freeSize <= freeSpaceOnSd()){
			String filename = url.replace("/", "");
			filename = filename.replace(":", "");
			filename = filename.replace(",", "");
			filename = filename.replace("\\", "");
			filename = filename.replace("?", "");
			filename = filename.replace("|", "");
			filename = filename.replace("\"", "");
			filename = filename.replace(">", "");
			filename = filename.replace("<", "");
			
			String dir = mContext.getCacheDir().getAbsolutePath();
			
			File file = new File(dir + "/" + filename);
			if (!file.exists()) {
				try {
					file.createNewFile();
					OutputStream outStream = new FileOutputStream(file); 
					try {
						// A failed write leaves no broken file that would pass for a cached picture.
						if (!bm.compress(Bitmap.CompressFormat.PNG, 100, outStream)) {
							file.delete();
						}
						outStream.flush();
					} finally {
						outStream.close();
					}
				} catch (IOException e) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Both callers compare this value with 10 MB before downloading or saving.
	 */
	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(mContext.getCacheDir().getPath());
		// Bytes available in the cache directory converted to whole MB. For example, 5000 blocks of
		// 4096 bytes gives 19.
		double sdFreeMB = ((double)stat.getAvailableBlocks()*(double)stat.getBlockSize())/1024/1024;
		
		return (int)(sdFreeMB);
	}

}
