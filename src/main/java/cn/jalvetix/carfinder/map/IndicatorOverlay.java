/*
 * Shows one map marker (mGeoList holds at most one item) and looks up the street name for it in
 * the background. draw adds an optional red caption, anchors the marker bottom-centered or
 * centered depending on mNeedShadow, and while the item is selected draws a tip bubble with the
 * street name. Taps set and clear the selection. When changes are allowed, onTouchEvent watches
 * for a long press: it posts MoveToPoint on the supplied handler after 500 ms, which sends message
 * 0 with the pressed GeoPoint. Lifting the finger, dragging more than 20 px or adding a second
 * finger cancels it.
 */
package cn.jalvetix.carfinder.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;

import cn.jalvetix.carfinder.R;
import cn.jalvetix.common.util.DisplayUtils;
import cn.jalvetix.common.util.google.openAPI.GeoCoding;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;
import com.mapbar.android.maps.Projection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IndicatorOverlay extends ItemizedOverlay<OverlayItem> {
	public interface OnIndicatorChangedListener {
		public boolean OnTap(GeoPoint point, MapView mapView);
		public void OnIndicatorChanged(GeoPoint point);
	}

	/**
	 * True anchors the marker at its bottom center and draws the shadow pass; false centers it and
	 * skips the shadow.
	 */
	private boolean mNeedShadow = true;

	private OnIndicatorChangedListener mListener;
	/**
	 * Holds the "near"-prefixed text shown in the tip, while mLocationDescForReplaceDrive keeps
	 * the bare street name returned by getDestDesc.
	 */
	private String mDestDesc = null;
	private String mLocationDescForReplaceDrive;
	/**
	 * Loaded only by the context constructor, the same one that sets mContext, so drawFocusItem's
	 * mContext check also covers this drawable.
	 */
	private Drawable mTip = null;

	private boolean mIsSelected = false;
	/**
	 * When non-null, drawn in red beside the marker; passing null to showIconDesc hides it again.
	 */
	private String mIconDesc = null;

	private Context mContext = null;
	/**
	 * Geo position of the last press, sent as the message object when the long press fires.
	 */
	GeoPoint mLastPressed;
	private Handler mOnPress;

	public IndicatorOverlay(Drawable marker)
	{
		super(marker);
		mMarker = marker;
		mChangable = false;
		mTimer = new Timer();
		// A single task is reused for every press, and its restore flag records whether it is
		// currently free to be posted.
		mTask = new MoveToPoint();
	}

	public IndicatorOverlay(Drawable marker,Context context)
	{
		super(marker);
		mMarker = marker;
		mChangable = false;
		mTimer = new Timer();
		mTask = new MoveToPoint();
		mTip = context.getResources().getDrawable(R.drawable.tip_bg);
		mContext = context;
	}

	public void setOnLongPressHandler(Handler h)
	{
		mOnPress = h;
	}

	public void setNeedShadow(boolean needShadow)
	{
		mNeedShadow = needShadow;
	}
	
	public void showIconDesc(String desc){
		mIconDesc = desc;
	}

	/**
	 * Only when true does onTouchEvent run the long-press detection; otherwise events go straight
	 * to the base class.
	 */
	public void setChangable(boolean change)
	{
		mChangable = change;
	}

	public void setOnIndicatorChangedListener(OnIndicatorChangedListener l)
	{
		mListener = l;
	}

	/**
	 * Replaces the single item, and null clears it. populate() must follow any change to mGeoList
	 * so the base class re-reads size() and createItem(). Geocoding runs off the UI thread. If it
	 * fails or finds no address, the descriptions stay empty.
	 */
	public void setData(GeoPoint p)
	{
		// Clearing before the optional add keeps the list at zero or one item.
		mGeoList.clear();
		mDestDesc = null;
		mLocationDescForReplaceDrive = null;
		if(p != null){
			
			mGeoList.add(new OverlayItem(p, "", ""));
		}
		populate();
		
		new AsyncTask<Void, Integer, String>(){
			
			@Override
			protected String doInBackground(Void... params) {
				// Nothing to geocode when the point was cleared
				if (mGeoList.isEmpty()) {
					return null;
				}
				try{
					GeoCoding gc = new GeoCoding();
					OverlayItem overLayItem = mGeoList.get(0);
					// E6 values are microdegrees, so 39904200 becomes 39.9042 degrees.
					double lat = overLayItem.getPoint().getLatitudeE6()/1e6;
					double lon = overLayItem.getPoint().getLongitudeE6()/1e6;
					
					List<Address> addressList = gc.getFromLatLon(lat,lon);
					
					if(addressList != null && addressList.size() > 0){
						Address a = addressList.get(0);

						// Only the first address is used, and only its street field.
						mDestDesc = a.getThoroughfare();
						mLocationDescForReplaceDrive = a.getThoroughfare();

						// A null street leaves mDestDesc null, so no tip is drawn; without a context
						// it has no prefix. mLocationDescForReplaceDrive keeps the name without it.
						if (mDestDesc == null || mContext == null) {
						} else {
						    mDestDesc =  mContext.getString(R.string.titlepart_near)+ mDestDesc ;
						}
					}
				}catch(IOException e){
					e.printStackTrace();
				}
				return null;
			}
			
		}.execute((Void)null);
	}
	
	/**
	 * Returns the street without the prefix; null until the background lookup finishes, or if it
	 * found nothing.
	 */
	public  String getDestDesc(){
		return mLocationDescForReplaceDrive;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		// The caption is centered 42 dp to the right of and 15 dp above the projected point.
		if(mIconDesc != null && size() > 0){
			Projection projection = mapView.getProjection();
			OverlayItem overLayItem = getItem(0);
			Point selDesPoint =projection.toPixels(overLayItem.getPoint(), null);
			int offx,offy;
			offx = selDesPoint.x + DisplayUtils.dp2pix(mContext, 42);
			offy = selDesPoint.y - DisplayUtils.dp2pix(mContext, 15);
			Paint paintText=new Paint(Paint.ANTI_ALIAS_FLAG);
			paintText.setColor(Color.RED);
			paintText.setTextSize(DisplayUtils.dp2pix(mContext, 14));
			paintText.setTextAlign(Paint.Align.CENTER);
			
			canvas.drawText(mIconDesc, offx, offy, paintText);
		}

		// Bounds are set again on each pass because boundCenter and boundCenterBottom change where
		// the marker drawable sits.
		if (shadow) {
			if (mNeedShadow)
			{
				boundCenterBottom(mMarker);
				super.draw(canvas, mapView, shadow);
			}
		} else {
			if (mNeedShadow)
				boundCenterBottom(mMarker);
			else
				boundCenter(mMarker);
			super.draw(canvas, mapView, shadow);
		}

		// Drawn after the marker so the tip bubble sits on top of it.
		if (mIsSelected) {
			drawFocusItem(mapView, canvas);
		}
	}

	private void drawFocusItem(MapView mapView, Canvas canvas){
		if (mDestDesc == null || mContext == null) {
			return;
		}
		
		int textSize = DisplayUtils.dp2pix(mContext, 15);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);
		p.setTextSize(textSize);
		p.setTextAlign(Paint.Align.LEFT);
		
		// 获取底部图片的边框;
		Projection projection = mapView.getProjection();
		OverlayItem overLayItem = mGeoList.get(0);
		Point selDesPoint =projection.toPixels(overLayItem.getPoint(), null);
		Rect tipRect = new Rect();
		
		int paddingX;
		int tipWidth =  0;
		int tipHeight = 0;
		int paddingY = DisplayUtils.dp2pix(mContext, 15);
		
		paddingX = textSize;
		// Width is estimated at 15 dp per character plus half a character, so a 4-character text
		// gives 67 dp before conversion.
		tipWidth = DisplayUtils.dp2pix(mContext, (int) (15.0 * (mDestDesc.length() + 0.5)));

		tipHeight = textSize;
		
		// The bubble is centered on the point, and its bottom sits 1.2 times the tip's own height
		// above it, with a height of 2.5 text sizes.
		tipRect.left = selDesPoint.x - (tipWidth / 2);
		tipRect.right = selDesPoint.x + (tipWidth / 2);
		tipRect.top = selDesPoint.y - (int) (mTip.getIntrinsicHeight() * 1.2) - tipHeight*5/2;
		tipRect.bottom = selDesPoint.y- (int) (mTip.getIntrinsicHeight() * 1.2);
		
		mTip.setBounds(tipRect);
		// Alpha 223 out of 255 leaves the bubble slightly see-through.
		mTip.setAlpha(223);
		mTip.draw(canvas);
		// Text starts half a text size in from the left edge, with its baseline 15 dp above the
		// bubble's bottom.
		canvas.drawText(mDestDesc, tipRect.left + paddingX/2, tipRect.bottom-paddingY, p);
	}


	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}

	@Override
	protected boolean onTap(int i) {
		// Reached when the base class finds a tap on the item; because onTap(GeoPoint, MapView)
		// clears the flag first, a tap anywhere else leaves it deselected.
		mIsSelected = true;
		return true;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView)
	{
		if (mIsSelected) {
			mIsSelected = false;
		}
		return super.onTap(p, mapView);
	}
	/**
	 * Long-press threshold in milliseconds, used both as the post delay and in the release check.
	 */
	final int STD_TIME = 500;

	class MoveToPoint extends TimerTask{
		public boolean restore = true;
		public void run(){
			// Message what 0 carries mLastPressed; setOnLongPressHandler must be called before
			// touches arrive while changes are allowed.
			mOnPress.sendMessage(mOnPress.obtainMessage(0, mLastPressed));
		}
	}
	MoveToPoint mTask;

	int mTouchState = 0;

	Point mLastPoint;
	long mLastPressedTime;

	long TIME_LEN = STD_TIME;
	final int LIMIT_DISTANCE = 20;

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView)
	{
		if (!mChangable)
		{
			return super.onTouchEvent(event, mapView);
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN:
		{
			// A second finger cancels the pending press; setting the time to -500 makes the next
			// release count as long, since now minus -500 exceeds 500.
			if (event.getPointerCount() > 1) {
				mLastPressedTime = -TIME_LEN;
				mTask.restore = true;
				mOnPress.removeCallbacks(mTask);
				break;
			}
			mLastPressedTime = System.currentTimeMillis();
			// Posts only when no task is pending, and records where the press began in both pixels
			// and map coordinates.
			if (mTask.restore)
			{
				mTask.restore = false;
				mOnPress.postDelayed(mTask, TIME_LEN);
				Projection pro = mapView.getProjection();
				if (mLastPoint == null)
				{
					mLastPoint = new Point();
				}
				mLastPoint.x = (int) event.getX();
				mLastPoint.y = (int) event.getY();
				mLastPressed = pro.fromPixels((int)event.getX(), (int)event.getY());
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			long t= System.currentTimeMillis();
			// Bit 1 marks a hold longer than 500 ms, for example a 700 ms press; a quicker release
			// resets the whole state to 0.
			if (t - mLastPressedTime > STD_TIME)
				mTouchState|=1;
			else
				mTouchState = 0;
			mTask.restore = true;
			mOnPress.removeCallbacks(mTask);
			mLastPoint = null;
			break;
		}
	case MotionEvent.ACTION_MOVE:
		// Moving more than 20 px on either axis cancels the long press and sets bit 2 in
		// mTouchState.
		if (mLastPoint != null && (Math.abs(mLastPoint.x - (int)event.getX()) > LIMIT_DISTANCE || Math.abs(mLastPoint.y - (int)event.getY()) > LIMIT_DISTANCE))
		{
			mTouchState|=2;
			mTask.restore = true;
			mOnPress.removeCallbacks(mTask);
			mLastPoint = null;
		}
		break;
		}
		// Returning false lets the map keep handling the same event, so panning still works.
		return false;
	}

	/**
	 * The item list behind size() and createItem(); setData keeps it to at most one entry.
	 */
	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	private Drawable mMarker;
	private boolean mChangable;

	Timer mTimer;
}
