/*
 * Draws store locations on a Mapbar map, each as a vendor-specific bitmap with its vendor name,
 * plus a tip bubble with title and snippet for the tapped store. setData turns the adapter's
 * StoreItems into StoreOverlayItems and calls populate, after which the base class reads them back
 * through createItem and size. onTap(int) selects and focuses an item and notifies the listener.
 * draw then paints the bubble into mSelectRect, which onTap(GeoPoint, MapView) reuses to tell a
 * tap on the bubble from a tap elsewhere.
 */
package cn.jalvetix.carfinder.map;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.WindowManager;

import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.item.StoreItem;
import cn.jalvetix.carfinder.model.parser.adapter.StoreAdapter;
import cn.jalvetix.common.util.DisplayUtils;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class StoreOverlay extends ItemizedOverlay<StoreOverlayItem>{

    private StoreAdapter mAdapter;
    private List<StoreOverlayItem> mGeoList; 
    private BitmapDrawable mBookMarker;
    private BitmapDrawable mTicketMarker;
    private Drawable mAvailAbleOrder;
    private Rect mSelectRect;
    private BitmapDrawable mMarkerAvis;
    private BitmapDrawable mMarkerZhiZun;
    private boolean mSelected = false;
    private Drawable mTip;
    private Context mContext;
    
    /**
     * The given marker serves vendor "1" and is used for bounds; every other vendor uses the
     * avis_icon resource.
     */
    public StoreOverlay(Context context,BitmapDrawable marker)
    {
        super(marker); 
        mGeoList = new ArrayList<StoreOverlayItem>();
        mTip = context.getResources().getDrawable(R.drawable.tip_bg);
        mMarkerZhiZun = marker;
        mMarkerAvis=new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.avis_icon));
        mContext = context;
    }
    
    // 用来处理点击Overlay后的事件
    public interface OnClickOverlayListener {
        public void onClickItem(GeoPoint point, StoreItem theater, boolean sin);
    }
    
    private OnClickOverlayListener mListener;

    public void setOnClickItemListener(OnClickOverlayListener l) {
        mListener = l;
    }
    
    /**
     * Coordinates arrive as decimal strings, scaled to E6 and truncated, e.g. "31.2304" gives
     * 31230400. A parse failure skips the store and returns false.
     */
    private boolean add(StoreItem theater, int id) {
        try {
            double lon, lat;
            lon = Double.valueOf(theater.getLongitude());
            lat = Double.valueOf(theater.getLatitude());
            GeoPoint point =new GeoPoint((int)(lat*1e6),(int)(lon*1e6));

            StoreOverlayItem item = new StoreOverlayItem(point, theater);
            mGeoList.add(item);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setData(StoreAdapter data) {
        mGeoList.clear();
        mSelected = false;
        if (data != null) {
            mAdapter = data;
            int size = mAdapter.size();
            List<StoreItem> d = mAdapter.getList();
            // Skipped stores shift later entries, so positions in mGeoList need not equal adapter
            // positions.
            for (int i = 0; i < size; ++i)
                add(d.get(i), i);
            populate();
        }
    }
    
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow pass only sets marker bounds and draws nothing. super.draw is never called,
        // so every marker is painted by hand below.
        if (shadow) {
            boundCenterBottom(mMarkerZhiZun);
        } else {
            
            Projection projection = mapView.getProjection();

            final int size = size();
            for (int index = 0; index < size; index++) {
                StoreOverlayItem overLayItem = getItem(index);
                StoreItem item=overLayItem.getData();
                BitmapDrawable marker;
                // Vendor id "1" gets the constructor marker, and any other id gets the avis icon.
                if("1".equals(item.getVendorId())){
                    marker=mMarkerZhiZun;
                }else{
                    marker=mMarkerAvis;
                }
                // Stores whose latitude string is exactly "0" are left off the map.
                if(item.getLatitude().equals("0")){
                }else{
                    String num = item.getVendorName();
                    int price_color = Color.WHITE;
                    final Point point = projection.toPixels(overLayItem.getPoint(), null);
                    
                    boundCenterBottom(mMarkerZhiZun);
                    
                    Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paintText.setColor(price_color);
                    paintText.setTextSize(DisplayUtils.dp2pix(mContext, 16.0f));
                    paintText.setTextAlign(Align.CENTER);

                    int x = point.x + DisplayUtils.dp2pix(mContext, 12);
                    int y = point.y - DisplayUtils.dp2pix(mContext, 3);
                    
                    // The bitmap's top-left corner is placed 29dp left of and 23dp above the
                    // point, and the name is centred 12dp right of and 3dp above it.
                    canvas.drawBitmap(marker.getBitmap(), point.x-DisplayUtils.dp2pix(mContext, 29), point.y-DisplayUtils.dp2pix(mContext, 23), null);
                    canvas.drawText(num, x, y, paintText);
                }
            }
            // The bubble is drawn last so it lies over the markers. Focus can outlive deselection,
            // so mSelected decides.
            StoreOverlayItem overLayItem = getFocus();
            if (overLayItem != null && mSelected) {
                final Point point = projection.toPixels(overLayItem.getPoint(), null);
                drawFocusItem(overLayItem, point, canvas);
            }
        }
    }
    
    private void drawFocusItem(StoreOverlayItem overLayItem, Point point, Canvas canvas)
    {
        if (mSelectRect == null)
            mSelectRect = new Rect();
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int maxWidth = display.getWidth() - DisplayUtils.dp2pix(mContext, 40);
        final int padding = DisplayUtils.dp2pix(mContext, 8);

        int textSize = DisplayUtils.dp2pix(mContext, 20);

        int textSize_address = DisplayUtils.dp2pix(mContext, 10);

        int margin_right = DisplayUtils.dp2pix(mContext, 8);
        
        int tip_frame_bottom_height = DisplayUtils.dp2pix(mContext, 8);

        Paint paintText2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText2.setColor(Color.WHITE);
        paintText2.setTextSize(textSize);
        paintText2.setTextAlign(Align.LEFT);

        Paint paintText3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText3.setColor(Color.rgb(148, 206, 245));
        paintText3.setTextSize(textSize_address);
        paintText3.setTextAlign(Align.LEFT);
        
        // The title may use the screen width less 40dp and both paddings. breakText returns how
        // many characters fit and writes their measured width to charWidths[0].
        int textWidth = maxWidth - padding * 2;
        int textHeight = paintText2.getFontMetricsInt().descent-paintText2.getFontMetricsInt().ascent;
        int textHeight2 = paintText3.getFontMetricsInt().descent-paintText3.getFontMetricsInt().ascent;
        float[] charWidths = new float[1];
        int count = paintText2.breakText(overLayItem.getTitle(), true, textWidth, charWidths);
        int act = (int)charWidths[0];
        // The bubble is as wide as the fitted title plus padding and margin, and as tall as both
        // text lines plus padding on top and bottom.
        int actual_w = padding * 2 + act + margin_right;
        int actual_h = padding * 2;
        actual_h += textHeight+textHeight2;
        
        int focusItemY = DisplayUtils.dp2pix(mContext, 24);
        
        // Centred on the point but nudged right by a quarter of the marker width. Its bottom sits
        // 24dp above the point, and its top is raised by the extra tip_frame_bottom_height of 8dp.
        mSelectRect.left = point.x- actual_w/2 +mMarkerZhiZun.getIntrinsicWidth()/4;
        mSelectRect.right = mSelectRect.left + actual_w;
        mSelectRect.top = point.y - actual_h-tip_frame_bottom_height  - focusItemY;
        mSelectRect.bottom = point.y-focusItemY;
        String s=overLayItem.getTitle();
        // An overlong title keeps count-1 characters plus an ellipsis, e.g. count 12 keeps 11
        // characters.
        if( count<s.length() ){
            s = overLayItem.getTitle().substring(0,count-1);
            s += "...";
        }
        mTip.setBounds(mSelectRect);
        mTip.setAlpha(223);
        mTip.draw(canvas);

        int orignal_y=mSelectRect.top;
        int x=mSelectRect.left+padding;
        // (actual_h - textHeight - textHeight2)/2 equals padding, so the title baseline lies
        // padding below the top, less the ascent.
        int y=orignal_y+(actual_h-textHeight-textHeight2)/2-paintText2.getFontMetricsInt().ascent;
        canvas.drawText(s, x, y, paintText2);
        
        // The snippet is fitted to the bubble's inner width, which the title already fixed.
        count = paintText3.breakText(overLayItem.getSnippet(), true, mSelectRect.right - mSelectRect.left - padding * 2, charWidths);
        String address = overLayItem.getSnippet();
        if( count<address.length()) {
            address = overLayItem.getSnippet().substring(0,Math.max(count-1, 0));
            address += "...";
        }
        x=mSelectRect.left+padding;
        // Places the snippet directly under the title, since top + actual_h - padding -
        // textHeight2 equals top + padding + textHeight.
        y=(orignal_y+actual_h-padding-textHeight2)-paintText3.getFontMetricsInt().ascent;
        canvas.drawText(address, x, y, paintText3);
    }
    
    @Override
    protected StoreOverlayItem createItem(int i) {
        return mGeoList.get(i);
    }
    
    @Override
    public int size() {
        return mGeoList.size();
    }
    
    private int mLastFocus;
    
    @Override
    public boolean onTap(int i) {
        mSelected = true;
        setFocus(mGeoList.get(i));
        mLastFocus = i;

        if (mListener != null) {
            mListener.onClickItem(mGeoList.get(i).getPoint(), mGeoList.get(i).getData(), true);
        }
        return true;
    }
    
    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        
        boolean ret = true;
        if (mSelected) {
            Point point = mapView.getProjection().toPixels(p, null);
            Rect r = mSelectRect;
            // With a listener set, a tap inside the last drawn bubble goes to the listener with
            // false. Any other tap deselects and lets the base class check for a marker hit, which
            // may select another item.
            if (r.contains(point.x, point.y) && mListener != null) {
                mListener.onClickItem(p, getFocus().getData(), false);
                mSelected = false;
            } else {
                mSelected = false;
                ret = super.onTap(p, mapView);
            }
        } else {
            ret = super.onTap(p, mapView);
        }
        
        return ret;
    }
    
}
