/*
 * Fills a list view with car rows taken from a ReplaceDriveCarModelAdapter, writing model, charge
 * and other-charge name/value pairs into text views and adding a car picture. A picture is first
 * looked up in the app cache directory under a file name made by stripping several characters from
 * its URL. On a miss, a GetIconTask downloads it, saves it there as a PNG and calls
 * notifyDataSetChanged, so the next getView pass finds the file. A short history of requested URLs
 * and the list of running tasks keep scrolling from starting duplicate or unbounded downloads.
 */
package cn.jalvetix.carfinder.model.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.StatFs;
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
import cn.jalvetix.carfinder.model.item.ReplaceDriveCarModelItem;
import cn.jalvetix.carfinder.model.parser.adapter.ReplaceDriveCarModelAdapter;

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

public class ReplaceDriveCarListAdapter extends BaseAdapter {
	/**
	 * Caps the running download tasks at 6; showCarPicture starts none while mTaskList already
	 * holds this many.
	 */
	private static final int MAX_VIEW_SIZE = 6;
	/**
	 * A task is added right after execute and removed in its onPostExecute, so the size counts
	 * downloads still in flight.
	 */
	private List<GetIconTask> mTaskList; 
	private final static String tag = "ReplaceDriveCarListAdapter";
	
	private ReplaceDriveCarModelAdapter mAdapter;
	private Context mContext;
	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
	
	
	
	public ReplaceDriveCarListAdapter(Context context, ReplaceDriveCarModelAdapter adapter) {
		mContext = context;
		mAdapter = adapter;
		mTaskList = new LinkedList<GetIconTask>();
	}
	
	/**
	 * Only swaps the source and does not call notifyDataSetChanged, so the caller has to refresh
	 * the list.
	 */
	public void setData(ReplaceDriveCarModelAdapter adapter) {
		mAdapter = adapter;
	}
	
	@Override
	public int getCount() {
		// With no source set the list is empty, so getItem and getView are not reached.
		return (mAdapter != null) ? mAdapter.size() : 0;
	}
	
	@Override
	public ReplaceDriveCarModelItem getItem(int position) {
		return (mAdapter != null) ? mAdapter.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.replace_drive_car_item, null);
		}
		
		ReplaceDriveCarModelItem item = getItem(position);
		if (item != null) 
		{
			List<ReplaceDriveCarModelItem.NameValue> modelInfoList = item.getModelInfoList();
			List<ReplaceDriveCarModelItem.NameValue> chargeList = item.getChargeList();
			List<ReplaceDriveCarModelItem.NameValue> otherChargeList = item.getOtherChargeList();
			
			// The reads below need at least 2 entries in modelInfoList and chargeList and 4 in
			// otherChargeList; with fewer the row keeps what the recycled view last showed.
			if (modelInfoList != null && modelInfoList.size() > 1 && chargeList != null && chargeList.size() > 1 &&
					otherChargeList != null && otherChargeList.size() > 3)
			{
				TextView textView = (TextView)view.findViewById(R.id.replace_drive_car_item_car_type);
				textView.setText(modelInfoList.get(0).value);
				textView = (TextView)view.findViewById(R.id.replace_drive_car_item_car_name);
				textView.setText(modelInfoList.get(1).value.trim());
				textView = (TextView)view.findViewById(R.id.replace_drive_car_item_car_price);
				textView.setText(chargeList.get(0).value);
				textView = (TextView)view.findViewById(R.id.replace_drive_car_item_car_refund);
				// The refund text joins name and value with no separator, unlike the ":" used for
				// the other-charge rows below.
				textView.setText(chargeList.get(1).name + chargeList.get(1).value);
				textView = (TextView)view.findViewById(R.id.replace_drive_car_item_delay_time_fee);
				textView.setText(otherChargeList.get(0).name + ":" + otherChargeList.get(0).value);
				textView = (TextView)view.findViewById(R.id.replace_drive_car_item_outpace_fee);
				textView.setText(otherChargeList.get(1).name + ":" + otherChargeList.get(1).value);
				textView = (TextView)view.findViewById(R.id.replace_drive_car_item_road_bridge_fee);
				textView.setText(otherChargeList.get(2).name + ":" + otherChargeList.get(2).value);
				textView = (TextView)view.findViewById(R.id.replace_drive_car_item_time_limit);
				textView.setText(otherChargeList.get(3).name + ":" + otherChargeList.get(3).value);
				
				ImageView carImg = (ImageView)view.findViewById(R.id.replace_drive_car_item_car_picture);
				// Resetting to the placeholder first keeps a recycled view from showing the
				// previous row's car while this one's picture is loaded or fetched.
				carImg.setImageResource(R.drawable.car_back);
				LinearLayout layout = (LinearLayout)view.findViewById(R.id.replace_drive_car_item_car_text_layout);
				if (item.getModelImgUrl() != null) {
					showCarPicture(layout, carImg, item.getModelImgUrl());
				} 
			}
		}
				 
		return view;
	}	
	
	public void clearNetPicRequestHistory() {
		if (mNetImgHistory != null) {
			mNetImgHistory.clear();
		}
	}
	
	private boolean showCarPicture(LinearLayout layout, ImageView view, String url) {
		Bitmap bitmap = null;
		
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

						if (bitmap != null) {
							view.setImageBitmap(bitmap);
						}
						
						// A cached file that does not decode still returns here, so the
						// placeholder stays and no new download is tried for it.
						return true;
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}
			}
		}

		//Load from net, and save pic to cache file dir
		if (mNetImgHistory == null) {
			mNetImgHistory = new LinkedList<String>();
		}
		
		try {
			// Requires more than 10 MB free and fewer than MAX_VIEW_SIZE running tasks; otherwise
			// nothing is requested now, and a later getView call for the row tries again.
			if (10 < freeSpaceOnSd() && mTaskList.size() < MAX_VIEW_SIZE) {
				boolean isContain = false;
				for(String tmp : mNetImgHistory) {
					if (tmp != null && tmp.equals(url)) {
						isContain = true;
						break;
					}
				}
				
				// A URL in the history is not requested again, even if its earlier download
				// failed, until it drops out of the history or clearNetPicRequestHistory empties
				// it.
				if (!isContain) {
					// Keeps at most nine URLs: once nine are held, the oldest is dropped before
					// the new one is appended.
					if (mNetImgHistory.size() > 8) {
						mNetImgHistory.remove(0);
					}
					
					mNetImgHistory.add(url);
					GetIconTask getIcon = new GetIconTask(view, url);
					getIcon.execute();
					mTaskList.add(getIcon);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	private List<String> mNetImgHistory = null;
	/**
	 * Downloads mUrl off the main thread and saves the decoded picture to the cache, but always
	 * returns null and never sets mIcon. The picture reaches the screen only through the refresh
	 * in onPostExecute, which makes getView read the saved file.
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
					
					if (bitmap != null) {
						// Only a picture that decoded is saved; a failed fetch leaves no file, so
						// the row keeps its placeholder.
						saveBmpToSd(bitmap, mUrl);
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}  
			return resizeBitmap;
		}
		@Override
	    protected void onPostExecute(Bitmap result) {
			// Runs on the main thread after the download. The refresh rebinds visible rows so they
			// pick up the newly cached file.
			notifyDataSetChanged();
			// Frees a slot under MAX_VIEW_SIZE for later downloads.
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
	 * Writes the picture as a PNG under the same stripped file name showCarPicture looks for. An
	 * existing file is left untouched, so the first saved copy for a name is kept.
	 */
	private void saveBmpToSd(Bitmap bm, String url){
		if (bm == null || url == null) {
			return;
		}
		
		int freeSize = 10;	//require at least 10 MB free
		
		// The check here is at least 10 MB, while showCarPicture needs more than 10 before
		// starting a download.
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
	 * Whole megabytes available on the file system holding the cache directory, truncated. For
	 * example, 3000 blocks of 4096 bytes is 12,288,000 bytes, about 11.7 MB, which gives 11 and
	 * passes both callers' checks.
	 */
	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(mContext.getCacheDir().getPath());
		double sdFreeMB = ((double)stat.getAvailableBlocks()*(double)stat.getBlockSize())/1024/1024;
		
		return (int)(sdFreeMB);
	}
}
