/*
 * Shows one map point as a marker, optionally with a red caption, and on tap a tip bubble holding
 * the reverse-geocoded street name. setData replaces the point and calls populate, so
 * ItemizedOverlay rebuilds its items through createItem and size. It then starts an AsyncTask
 * whose result draw later reads through drawFocusItem. Taps flip mIsSelected, which decides
 * whether the bubble is drawn. When made changable, onTouchEvent turns a held single-finger press
 * into a message carrying the pressed GeoPoint, sent on the Handler from setOnLongPressHandler,
 * which must be set before such touches arrive.
 */
package cn.jalvetix.carfinder.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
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

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IndicatorOverlayGoogleMap extends ItemizedOverlay<OverlayItem> {

    private List<OverlayItem> mGeoList;
    private Drawable mMarker;
    private boolean mNeedShadow = true;
    private String mDestDesc = null;
    private Drawable mTip = null;
    private boolean mIsSelected = false;
    private Context mContext;
    private boolean mChangable;
    private String mIconDesc = null;
    
    /**
     * Hold time in milliseconds for a long press; TIME_LEN starts from it and is the delay handed
     * to postDelayed.
     */
    final int STD_TIME = 500;
    /**
     * Bit flags set by onTouchEvent: bit 0 when a finger lifts more than STD_TIME after the last
     * press, bit 1 when it moved past LIMIT_DISTANCE. A quick lift resets it to 0.
     */
    int mTouchState = 0;
    long mLastPressedTime;
    GeoPoint mLastPressed;
    Timer mTimer;
    MoveToPoint mTask;
    long TIME_LEN = STD_TIME;
    /**
     * Pixel slack on each axis, measured from mLastPoint, before a move cancels the pending long
     * press.
     */
    final int LIMIT_DISTANCE = 20;
    Point mLastPoint;
    private Handler mOnPress;
    private String mLocationDescForReplaceDrive;
    
    /**
     * Posted to mOnPress as a Runnable. restore is true while no run is pending, so repeated downs
     * do not post it twice.
     */
    class MoveToPoint extends TimerTask {
        
        public boolean restore = true;
        
        public MoveToPoint() {
            
        }
        
        public void run() {
            // Sends what 0 with the GeoPoint saved at ACTION_DOWN as obj.
            mOnPress.sendMessage(mOnPress.obtainMessage(0, mLastPressed));
        }
    }
    
    public IndicatorOverlayGoogleMap(Drawable marker) {
        super(marker);
        mGeoList = new ArrayList<OverlayItem>();
        mMarker = marker;
        mChangable = false;
        mTimer = new Timer();
        mTask = new MoveToPoint();
    }
    
    /**
     * Only this constructor sets mContext and mTip, which the geocode prefix, the caption sizes
     * and the tip bubble depend on.
     */
    public IndicatorOverlayGoogleMap(Drawable marker, Context context) {
        super(marker);
        mGeoList = new ArrayList<OverlayItem>();
        mMarker = marker;
        mChangable = false;
        mTimer = new Timer();
        mTask = new MoveToPoint();
        mTip = context.getResources().getDrawable(R.drawable.tip_bg);
        mContext = context;
    }
    
    public void setOnLongPressHandler(Handler h) {
        mOnPress = h;
    }
    
    public void setNeedShadow(boolean needShadow) {
        mNeedShadow = needShadow;
    }
    
    public void showIconDesc(String desc) {
        mIconDesc = desc;
    }
    
    public void setChangable(boolean change) {
        mChangable = change;
    }
    
    public void setOnIndicatorChangedListener(OnIndicatorChangedListener l) {
        mListener = l;
    }
    
    /**
     * Replaces the list with this single point, and null clears it, and reverse-geocodes it in the
     * background. populate() must run before items are read. mDestDesc gets a "near" prefix in
     * onPostExecute, while mLocationDescForReplaceDrive keeps the bare street name. Both stay
     * empty if the geocode fails or finds no address.
     */
    public void setData(GeoPoint point) {
        mGeoList.clear();
        mDestDesc = null;
        mLocationDescForReplaceDrive = null;
        if (point != null) {
            mGeoList.add(new OverlayItem(point, "", ""));
        }
        populate();
        // Nothing to geocode when the point was cleared.
        if (mGeoList.isEmpty()) {
            return;
        }
        // The task captures this item, so it geocodes the point that was set by this call.
        final OverlayItem overLayItem = mGeoList.get(0);
        AsyncTask<OverlayItem, Integer, String> asyTask = new AsyncTask<OverlayItem, Integer, String>() {
            @Override
            protected String doInBackground(OverlayItem... params) {
                try {
                    GeoCoding gc = new GeoCoding();
                    // Converts E6 integers back to degrees, e.g. 39904200 becomes 39.9042.
                    double lat = overLayItem.getPoint().getLatitudeE6() / 1e6;
                    double lon = overLayItem.getPoint().getLongitudeE6() / 1e6;
                    List<Address> addressList = gc.getFromLatLon(lat, lon);
                    if (addressList != null && addressList.size() > 0) {
                        Address a = addressList.get(0);
                        // Runs on the background thread. Only the first address is used, and both
                        // fields get the same thoroughfare, which may itself be null.
                        mDestDesc = a.getThoroughfare();
                        mLocationDescForReplaceDrive = a.getThoroughfare();
                    }
                } catch (IOException e) {
                    // An IOException leaves both fields null, as setData cleared them.
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Without a context the description keeps no prefix.
                if (mDestDesc != null && mContext != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(mContext.getString(R.string.titlepart_near)).append(mDestDesc);
                    mDestDesc = sb.toString();
                }
                super.onPostExecute(result);
            }
        };
        asyTask.execute(overLayItem);
    }
    private OnIndicatorChangedListener mListener;
    
    public interface OnIndicatorChangedListener {
        public void OnIndicatorChanged(GeoPoint point);
        public boolean OnTap(GeoPoint point, MapView mapView) ;
    }
    
    /**
     * Returns the bare street name, not the "near"-prefixed mDestDesc shown in the bubble.
     */
    public String getDestDesc() {
        return mLocationDescForReplaceDrive;
    }
    
    /**
     * Runs once for the shadow pass and once for the normal pass, so the caption is drawn in both.
     * It sits 42dp right of and 15dp above item 0, and is drawn only while that item exists.
     */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if(mIconDesc!=null && size() > 0)
        {
            Projection projection = mapView.getProjection();
            OverlayItem overLayItem = getItem(0);
            final Point point = projection.toPixels(overLayItem.getPoint(), null);
    
            int x = point.x + DisplayUtils.dp2pix(mContext, 42);
            int y = point.y - DisplayUtils.dp2pix(mContext, 15);
    
            Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintText.setColor(Color.RED);
            paintText.setTextSize(DisplayUtils.dp2pix(mContext, 14.0f));
            paintText.setTextAlign(Align.CENTER);
            canvas.drawText(mIconDesc, x, y, paintText);
        }
        // The shadow pass draws the marker shadow only when mNeedShadow. The normal pass anchors
        // the marker at its bottom centre when there is a shadow, otherwise at its centre.
        if (shadow) {
            if (mNeedShadow) {
                boundCenterBottom(mMarker);
                super.draw(canvas, mapView, shadow);
            }
        } else {
            if (mNeedShadow) {
                boundCenterBottom(mMarker);
            } else {
                boundCenter(mMarker);
            }
            super.draw(canvas, mapView, shadow);
        }

        // Runs in both passes, so while selected the bubble is drawn twice per frame.
        if (mIsSelected) {
            drawFocusItem(mapView, canvas);
        }
    }

    /**
     * Returns early until the geocode has filled mDestDesc. mContext is set only together with
     * mTip, so this check also keeps mTip non-null.
     */
    private void drawFocusItem(MapView mapView, Canvas canvas) {
        if (mDestDesc == null || mContext == null)
            return;

        int textSize = DisplayUtils.dp2pix(mContext, 15.0f);

        Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(Color.WHITE);
        paintText.setTextSize(textSize);
        paintText.setTextAlign(Align.LEFT);

        Projection projection = mapView.getProjection();
        OverlayItem overLayItem = mGeoList.get(0);
        Point point = projection.toPixels(overLayItem.getPoint(), null);

        Rect tipRect = new Rect();

        final int margin_right = DisplayUtils.dp2pix(mContext, 15);
        // Width is estimated at 15dp per character plus half a character, e.g. 6 characters give
        // (int)(6.5*15)=97dp, centred on the point.
        final int textWidth = DisplayUtils.dp2pix(mContext, (int) ((mDestDesc.length() + 0.5) * 15));
        final int textHeight = DisplayUtils.dp2pix(mContext, 15);

        tipRect.left = point.x - textWidth / 2;
        tipRect.right = point.x + textWidth / 2;
        // The bubble floats 1.2 tip heights above the point and is 2.5 text heights tall.
        tipRect.top = point.y
                - (int) (mTip.getIntrinsicHeight() * 1.2)
                - (int) (textHeight * 2.5);
        tipRect.bottom = point.y - (int) (mTip.getIntrinsicHeight() * 1.2);

        mTip.setBounds(tipRect);
        mTip.setAlpha(223);
        mTip.draw(canvas);

        // The baseline sits one text height above the bubble bottom, indented by half the margin.
        canvas.drawText(mDestDesc, tipRect.left + margin_right / 2,
                tipRect.bottom - textHeight,
                paintText);
    }


    @Override
    protected OverlayItem createItem(int i) {
        return mGeoList.get(i);
    }

    public int size() {
        return mGeoList.size();
    }
    
    @Override
    protected boolean onTap(int i) {
        // ItemizedOverlay calls this for a hit item from onTap(GeoPoint, MapView) after that
        // method has cleared the flag, so a tap on the marker selects it and a tap elsewhere
        // deselects it.
        mIsSelected = true;
        return true;
    }
    
    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        if (mIsSelected) {
            mIsSelected = false;
        }
        return super.onTap(p, mapView);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {

        // When not changable, the base handler's result is returned. Only if it throws does
        // control fall through to the long-press logic below.
        if (!mChangable)
            try {
                return super.onTouchEvent(event, mapView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        boolean handled = false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN: {
                // A second finger cancels the pending press. Setting the time to -STD_TIME makes
                // any later lift count as long, e.g. t - (-500) > 500.
                if (event.getPointerCount() > 1) {
                    mLastPressedTime = -STD_TIME;
                    mTask.restore = true;
                    mOnPress.removeCallbacks(mTask);
                } else {
                    mLastPressedTime = System.currentTimeMillis();
                    // The press point is saved in pixels for the move check and as a GeoPoint for
                    // the message.
                    if (mTask.restore) {
                        mTask.restore = false;
                        mOnPress.postDelayed(mTask, TIME_LEN);
                        Projection pro = mapView.getProjection();
                        if (mLastPoint == null)
                            mLastPoint = new Point();
                        mLastPoint.x = (int) event.getX();
                        mLastPoint.y = (int) event.getY();
                        mLastPressed = pro.fromPixels((int) event.getX(),
                                (int) event.getY());
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                long t = System.currentTimeMillis();
                // E.g. a lift 600ms after the press sets bit 0, while one after 300ms clears all
                // bits.
                if (t - mLastPressedTime > STD_TIME) {
                    mTouchState = mTouchState | (byte) (1 << 0);
                } else {
                    mTouchState = 0;
                }
                mTask.restore = true;
                mOnPress.removeCallbacks(mTask);
                mLastPoint = null;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Movement over 20px on either axis ends the long-press candidate and records bit
                // 1.
                if (mLastPoint != null
                        && (Math.abs(mLastPoint.x - (int) event.getX()) > LIMIT_DISTANCE
                                || Math.abs(mLastPoint.y - (int) event.getY()) > LIMIT_DISTANCE)) {
                    mTouchState = mTouchState | (byte) (1 << 1);
                    mTask.restore = true;
                    mOnPress.removeCallbacks(mTask);
                    mLastPoint = null;

                }
                break;
            }
            default:
                break;
        }
        // The changable path always returns false, leaving the event unconsumed.
        return handled;
    }
}
