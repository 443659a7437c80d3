/*
 * Shows car models from a CarModelAdapter as list rows, each with a text summary, price and offer
 * lines, and a banner picture. Pictures are read from a cache directory file named after the URL.
 * On a miss, a GetIconTask downloads, scales and saves the picture, then calls
 * notifyDataSetChanged so the next getView finds it in the cache. mTaskList holds the running
 * tasks, limits them to MAX_VIEW_SIZE, and each task removes itself when done. Tasks cast the
 * context to CarModelListActivity, so the adapter must be built with that activity.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.activity.CarModelListActivity;
import cn.jalvetix.carfinder.model.item.CarItem;
import cn.jalvetix.carfinder.model.parser.adapter.CarModelAdapter;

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

public class CarListAdapter extends BaseAdapter {
	
	private static final String tag = CarListAdapter.class.getSimpleName();
	
	private Context mContext;
	private CarModelAdapter mAdapter;
	/**
	 * These are tasks started by showCarPicture and not yet finished. onPostExecute removes each
	 * one, whether it succeeded or not.
	 */
	private List<GetIconTask>  mTaskList;
	private Queue<Bitmap>  mBitmapList;
	/**
	 * This is the most downloads allowed to run at once.
	 */
	private final static int MAX_VIEW_SIZE=6;
	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT,
			FrameLayout.LayoutParams.FILL_PARENT);
	
	public CarListAdapter(Context context, CarModelAdapter adapter) {
		mContext = context;
		mAdapter = adapter;
		mBitmapList= new LinkedList<Bitmap>();
		mTaskList=new LinkedList<GetIconTask>();
	}
	
	public void setData(CarModelAdapter adapter) {
		mAdapter = adapter;
	}
	
	@Override
	public int getCount() {
		return (mAdapter != null ? mAdapter.size() : 0);
	}

	@Override
	public CarItem getItem(int position) {
		return (mAdapter != null ? mAdapter.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows whose comparison price is Float.MAX_VALUE cannot be clicked. This reads mAdapter
		// directly, so it needs a non-null source.
		CarItem item = mAdapter.get(position);
		return item.getPriceForCompare() != Float.MAX_VALUE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.car_item, null);
		}
		CarItem item = getItem(position);
		
		TextView car_name = (TextView)view.findViewById(R.id.car_name);
		car_name.setText(item.getName());
		TextView car_desc = (TextView)view.findViewById(R.id.car_desc);
		car_desc.setText(item.getSeating()+mContext.getString(R.string.title_seating) + item.getDiliveryCapacity() + item.getGear()+mContext.getString(R.string.title_car_attribute_divider)+item.getCoachCount()+mContext.getString(R.string.title_coach));
		
		TextView car_price = (TextView)view.findViewById(R.id.car_price);
		// A price line appears only when both bounds exist. Otherwise the row is drawn disabled
		// with a grey background. Clickability in the list is still decided separately by
		// isEnabled.
		if (null != item.getMinPrice() && null != item.getMaxPrice()) {
			car_price.setText(mContext.getString(R.string.title_price_limits)+item.getMinPrice() + "-" + item.getMaxPrice());
			car_price.setVisibility(View.VISIBLE);
			view.setEnabled(true);
			view.findViewById(R.id.car_text_layout).setBackgroundResource(R.drawable.car_list_selector);
		} else {
			car_price.setVisibility(View.GONE);
			view.setEnabled(false);
			view.findViewById(R.id.car_text_layout).setBackgroundResource(R.color.car_list_unenabled);
		}
		
		// The same variable is reused for the offer line and then the refund line.
		car_price = (TextView)view.findViewById(R.id.car_offer);
		if (null != item.getOfferNum()) {
			car_price.setText(item.getOfferNum() + mContext.getString(R.string.titlepart_offer_num));
			car_price.setVisibility(View.VISIBLE);
		} else {
			car_price.setVisibility(View.GONE);
		}
		
		car_price = (TextView)view.findViewById(R.id.car_refund);
		// The refund line is always hidden in this list.
		car_price.setVisibility(View.GONE);

		ImageView carImg=(ImageView)view.findViewById(R.id.car_picture);
		// The placeholder is set first so a recycled row does not keep the previous car's picture.
		// showCarPicture replaces it only on a cache hit.
		carImg.setImageResource(R.drawable.car_back);
		LinearLayout layout =(LinearLayout)view.findViewById(R.id.car_text_layout);
		showCarPicture( layout,carImg,item.getImg());
		
		return view;
	}
	/**
	 * Returns true only when the cache holds a file for url and it was read without error. A cache
	 * hit that decodes to null still returns true and leaves the placeholder. A miss returns false
	 * whether or not a download started.
	 */
	private boolean showCarPicture(LinearLayout layout,ImageView view,String url){
		String dir = mContext.getCacheDir().getAbsolutePath();
		File rootFileDir = new File(dir);
		if (rootFileDir.exists() && rootFileDir.isDirectory()) {
			// cache file name is the URL with path-unsafe characters stripped
			String filename = url.replace("/", "")
					.replace(":", "")
					.replace(",", "")
					.replace("\\", "")
					.replace("?", "")
					.replace("|", "")
					.replace("\"", "")
					.replace(">", "")
					.replace("<", "");
			
			String[] mPngList = rootFileDir.list();  
			 
			for (int i = 0; i < mPngList.length; i++) {
				if (mPngList[i].equals(filename)) {
					try {
						InputStream is = new BufferedInputStream(
								new FileInputStream(new File(dir+"/"+filename)));
						
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						// The stream is closed after decoding. Any exception while reading makes
						// the method return false.
						is.close();
						if (null != bitmap && !bitmap.isRecycled()) {
							view.setImageBitmap(bitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
					return true;
				}
				
			}
		}
		try{
			// A download starts only with more than 10 MB free in the cache directory and fewer than
			// MAX_VIEW_SIZE tasks running. Otherwise the placeholder stays.
			if (10 < freeSpaceOnSd() && mTaskList.size()<MAX_VIEW_SIZE) {
				// The task takes no execute arguments, because doInBackground reads the URL from
				// its own field.
				GetIconTask getIcon=new GetIconTask(view, url);
				getIcon.execute();
				mTaskList.add(getIcon);
			}
		} catch(Exception e) {
				e.printStackTrace();
			}
		return false;
   }
	private void saveBmpToSd(Bitmap bm, String url) {
		if( null == bm || null==url){
			return ;
		}
		// With under 10 MB free, nothing is saved, and the picture will be downloaded again on a
		// later bind.
		if(10 > freeSpaceOnSd()){
			return;
		}
		String filename = url.replace("/", "")
				.replace(":", "")
				.replace(",", "")
				.replace("\\", "")
				.replace("?", "")
				.replace("|", "")
				.replace("\"", "")
				.replace(">", "")
				.replace("<", "");
		
		String dir = mContext.getCacheDir().getAbsolutePath();
		File file = new File(dir+"/"+filename);
		// An existing cache file is kept as it is, so the first successful save for a URL wins.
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
				// An I/O failure partway through removes the partly written file.
				file.delete();
			}
		}
	}
	/**
	 * Free megabytes in the cache directory, truncated. For example, 2048 available blocks of 4096
	 * bytes give 8.
	 */
	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(mContext.getCacheDir().getPath());
		// The multiplication is done in doubles because blocks times block size can exceed int.
		// For example, 1,000,000 blocks of 4096 bytes is 4,096,000,000.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / 1024 / 1024;
		return (int) sdFreeMB;
	}
	/**
	 * Fetches and caches one picture off the main thread. It does not set the picture on a view
	 * itself. It saves the scaled bitmap, and the redraw it triggers makes getView read the
	 * picture back from the cache.
	 */
	public class GetIconTask extends AsyncTask<ImageView, String, Bitmap> {
		
		 ImageView mIcon;
		 String mUrl;
		 /**
		  * Checked before downloading and again before the redraw. It starts as true.
		  */
		 boolean mIsRun = true;
		public GetIconTask(ImageView img,String url){
			 mIcon=img;
			 mUrl=url;
		}
    	@Override
		protected void onPreExecute(){
			
		}
    	@Override
		protected void onCancelled(){
			
		}
		@Override
		protected Bitmap doInBackground(ImageView... params) {
			 Log.d("GetIconTask", "doInBackground():mUrl="+mUrl);
			Bitmap resizeBitmap = null;
			try {
				if (mIsRun) {
											
					URL url = new URL(mUrl);
					
					InputStream is = url.openConnection().getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					Bitmap bitmap = BitmapFactory.decodeStream(bis);
					bis.close();
				
				
					// The context must be a CarModelListActivity. With any other context the
					// ClassCastException is caught below and the task returns null, so no picture
					// appears.
					DisplayMetrics dm = new DisplayMetrics();  
					((CarModelListActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);  
				    int screenWidth = dm.widthPixels;   
				    // The height keeps a 640:200 ratio to the screen width. For example, a width
				    // of 1080 gives 1080*200/640 = 337 after integer division.
				    int scaledHeight = screenWidth*200/640;
				    if (null != bitmap) {
				        resizeBitmap = Bitmap.createScaledBitmap(
				        		bitmap, screenWidth, scaledHeight, true);
				        // The already scaled bitmap is saved, so a later cache hit is shown
				        // without rescaling.
				        saveBmpToSd(resizeBitmap, mUrl);
				    }
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null on any failure, which onPostExecute treats as nothing to redraw.
			return resizeBitmap;
		}
		
	    @Override
		protected void onPostExecute(Bitmap result) {
			if (mIsRun && null != result) {
				// Success triggers a redraw. getView then calls showCarPicture again, which now
				// finds the saved file.
				notifyDataSetChanged();
			}
			// Runs on every completion, freeing one of the MAX_VIEW_SIZE slots.
			mTaskList.remove(this);	
		}
	}
}
