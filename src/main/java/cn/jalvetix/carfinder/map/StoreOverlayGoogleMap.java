/*
 * Shows store locations as markers on a Google map, each labeled with its vendor name, and draws
 * an info tip above the store the user tapped. setData rebuilds the item list from a StoreAdapter
 * and calls populate, which reads the items back through size and createItem. draw paints each
 * item whose latitude is not "0", picking the icon by vendor id, and then paints the tip for the
 * focused item while mSelected is set. onTap(int) sets the focus and mSelected and reports the
 * tap. onTap(GeoPoint, MapView) tests a later tap against mSelectRect, which drawFocusItem fills
 * in, to report a tap on the tip.
 */
package cn.jalvetix.carfinder.map;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class StoreOverlayGoogleMap extends ItemizedOverlay<StoreOverlayItemGoogleMap> {
	private OnClickOverlayListener mListener;
	private StoreAdapter mAdapter;
	/**
	 * True from a marker tap until the next map tap or setData. It controls both drawing the tip
	 * and testing taps against mSelectRect.
	 */
	private boolean mSelected = false;

	/**
	 * Entries follow the adapter's order, but a store whose coordinates fail to parse is left out,
	 * so indexes here can differ from the adapter's.
	 */
	private List<StoreOverlayItemGoogleMap> mGeoList = new ArrayList<StoreOverlayItemGoogleMap>();
	@SuppressWarnings("unused")
	private Drawable mAvailAbleOrder;
	private BitmapDrawable mTicketMarker;
	private BitmapDrawable mBookMarker;
	private int mLastFocus;
    private Drawable mTip;
    private Context mContext;
    public interface OnClickOverlayListener {
    	public void onClickItem(GeoPoint p,StoreItem item,boolean isFocus);
    }
    /**
     * The marker passed to the constructor, drawn for vendor id "1" and used for bounds and tip
     * offset; mMarkerAvis, decoded from a resource, is drawn for every other vendor.
     */
    private BitmapDrawable mMarkerZhiZun;
    private BitmapDrawable mMarkerAvis;
    public void setOnClickItemListener(OnClickOverlayListener l) {
    	this.mListener = l;
    }
	public StoreOverlayGoogleMap(Context context, BitmapDrawable marker) {
		super(marker);
		this.mTip = context.getResources().getDrawable(R.drawable.tip_bg);
		mMarkerZhiZun = marker;
		mMarkerAvis = new BitmapDrawable(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.avis_icon));
		mContext = context;
	}
	

	/**
	 * GeoPoint takes integer microdegrees, so each coordinate is scaled by 1e6 and truncated, e.g.
	 * latitude "31.2304" becomes 31230400. A coordinate that does not parse throws, is logged, and
	 * the store is skipped with false.
	 */
	private boolean add(StoreItem theater,int id) {
		try {
			double lon = Double.valueOf(theater.getLongitude());
			double lat = Double.valueOf(theater.getLatitude());
			GeoPoint point = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
			StoreOverlayItemGoogleMap item = new StoreOverlayItemGoogleMap(point,theater);
			mGeoList.add(item);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * The list and selection are cleared first; with null data nothing is added, populate is not
	 * called and mAdapter keeps its previous value.
	 */
	public void setData(StoreAdapter data) {
		mGeoList.clear();
		mSelected = false;
		if (data != null) {
			this.mAdapter = data;
			final int size = mAdapter.size();
			List<StoreItem> d =  mAdapter.getList();
			for (int i = 0; i < size; i++) {
				add(d.get(i),i);
			}
			// populate must follow the adds, because the overlay reads its items through size and
			// createItem at this point.
			populate();
		}
	}

	/* (non-Javadoc)
	 * @see com.google.android.maps.ItemizedOverlay#draw(android.graphics.Canvas, com.google.android.maps.MapView, boolean)
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing. Markers and text are painted on the other pass by this
		// method itself rather than by super.draw.
		if (shadow) {
			super.boundCenterBottom(this.mMarkerZhiZun);
		} else {
			Projection projection = mapView.getProjection();
			
			final int size = size();
			for (int index = 0; index< size; index++) {
				final StoreOverlayItemGoogleMap overLayItem1 = getItem(index);
				final StoreItem item = overLayItem1.getData();
				BitmapDrawable d;
				if ("1".equals(item.getVendorId())) {
					d = mMarkerZhiZun;
				} else {
					d = mMarkerAvis;
				}
				// A latitude string of "0" marks a store without a position, and it is skipped.
				if (item.getLatitude().equals("0")) {
					continue;
				}
				String num = item.getVendorName();
				final int price_color = Color.WHITE;
				// Converts the stored microdegrees to screen pixels for the current pan and zoom.
				final Point point = projection.toPixels(
						overLayItem1.getPoint(), null);
				super.boundCenterBottom(this.mMarkerZhiZun);// 底中央对齐
				Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿
				paintText.setColor(price_color);
				paintText.setTextSize(DisplayUtils.dp2pix(mContext,16));
				// 水平方向居中对齐
				paintText.setTextAlign(Paint.Align.CENTER);

				// The label is centered 12dp right of and 3dp above the point, while the bitmap's
				// top-left goes 29dp left and 23dp up; these offsets are fixed in dp, not taken
				// from the bitmap size.
				final int price_x = point.x + DisplayUtils.dp2pix(mContext,12);
				final int price_y = (point.y) - DisplayUtils.dp2pix(mContext,3);

				canvas.drawBitmap(d.getBitmap(), point.x -  DisplayUtils.dp2pix(mContext,29), point.y -  DisplayUtils.dp2pix(mContext,23), null);
				canvas.drawText(num, price_x, price_y, paintText);
			
			} // --for

			// The tip is drawn after the loop so that it lies on top of every marker.
			StoreOverlayItemGoogleMap overLayItem = getFocus();
			if (overLayItem != null && this.mSelected) {
				Point point = projection.toPixels(overLayItem.getPoint(),
						null);
				drawFocusItem(overLayItem, point, canvas);
			}
		}// -- if (shadow)
	}// --draw

	private Rect mSelectRect;

	/**
	 * Sizes a tip from the measured title width and the heights of two text lines, stores the
	 * rectangle in mSelectRect for onTap, stretches mTip over it and draws the title and snippet,
	 * each cut to one line. For example, if 40dp is 120 px and padding is 24 px, a 1080 px screen
	 * gives maxWidth 1080 - 120 - 48 = 912.
	 */
	private void drawFocusItem(StoreOverlayItemGoogleMap overLayItem,
			Point point, Canvas canvas) {
		if (mSelectRect == null) {
			mSelectRect = new Rect();
		}

		// 因为宽度与屏幕相关,恒定左右各20dip
		final Display display = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		int maxWidth = display.getWidth() - DisplayUtils.dp2pix(mContext,40);
		final int padding = DisplayUtils.dp2pix(mContext,8);
		final int textSize = DisplayUtils.dp2pix(mContext,20);
		final int textSize_address = DisplayUtils.dp2pix(mContext,10);
		final int margin_right = DisplayUtils.dp2pix(mContext,8);
	

		final int tip_frame_bottom_height = DisplayUtils.dp2pix(mContext,8);

		Paint paintText2 = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿
		paintText2.setColor(Color.WHITE);
		paintText2.setTextSize(textSize);
		// 左对齐
		paintText2.setTextAlign(Paint.Align.LEFT);
		Paint paintText3 = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿
		paintText3.setColor(Color.rgb(148, 206, 245));
		paintText3.setTextSize(textSize_address);
		paintText3.setTextAlign(Paint.Align.LEFT);
		
		maxWidth -= padding * 2;

		// 计算文字高度
		final int ticket_h = paintText2.getFontMetricsInt().descent
				- paintText2.getFontMetricsInt().ascent;
		final int address_h = paintText3.getFontMetricsInt().descent
				- paintText3.getFontMetricsInt().ascent;

		// 计算ticket占用正常字符数
		float[] test = new float[1];
		// breakText returns how many title characters fit in maxWidth and writes their width into
		// test[0], so a short title gives a narrow tip.
		int n = paintText2.breakText(overLayItem.getTitle(), true,
				maxWidth, test);

		// 标题实际占用宽度
		final int max_w = (int) test[0];

		int actual_w = padding * 2 + max_w + margin_right;

		String desc = overLayItem.getTitle();
		String address = overLayItem.getSnippet();

		// 计算正文高度
		int actual_h = padding * 2;

		// (1)ticket
		actual_h += ticket_h;
		// (2)address
		actual_h += address_h;
		final int focusItemY = DisplayUtils.dp2pix(mContext,24);
		
		// Centers the tip on the point, then shifts it right by a quarter of the marker width. Its
		// bottom edge sits 24dp above the point, and its height is the content plus an 8dp frame
		// bottom.
		mSelectRect.left = point.x - actual_w / 2 + this.mMarkerZhiZun.getIntrinsicWidth()/4;
		mSelectRect.right = mSelectRect.left + actual_w ;
		
		mSelectRect.top = point.y - actual_h - tip_frame_bottom_height
				- focusItemY ;
		mSelectRect.bottom = point.y - focusItemY ;

		// 硬限制文字为一行
		if (n < desc.length()) {
			desc = overLayItem.getTitle().substring(0, n - 1);
			desc = desc + "...";
		}

		mTip.setBounds(mSelectRect);
		// An alpha of 223 out of 255 leaves the tip slightly see-through.
		mTip.setAlpha(223);

		mTip.draw(canvas);
		final int drawTextX = mSelectRect.left + padding;
		// Because actual_h is the two line heights plus two paddings, this works out to exactly
		// padding. Subtracting the negative ascent then moves from the line top down to the
		// baseline.
		final int align_tilte = (actual_h - ticket_h - address_h)/2;
		
		int y = mSelectRect.top +align_tilte - paintText2.getFontMetricsInt().ascent;
		canvas.drawText(desc, drawTextX, y, paintText2);
		// The inner width equals max_w + margin_right, the title width plus margin. Math.max keeps
		// substring from getting a negative end when n3 is 0.
		int n3 = paintText3.breakText(overLayItem.getSnippet(), true, 
				mSelectRect.right-mSelectRect.left-padding*2, test);
		if (n3 < address.length()) {
			address = overLayItem.getSnippet().substring(0, Math.max(n3 - 1, 0));
			address = address + "...";
		}
		int drawTextX2 = mSelectRect.left + padding;
		
		// Places the address line so that its top sits padding above the bottom of the content
		// area, which leaves the frame bottom empty.
		y = actual_h - address_h - padding + mSelectRect.top
				- paintText3.getFontMetricsInt().ascent;
		canvas.drawText(address, drawTextX2, y , paintText3);
	}

	/**
	 * Called by populate for each index below size(); it returns the item built in add.
	 */
	@Override
	protected StoreOverlayItemGoogleMap createItem(int i) {
		return mGeoList.get(i);
	}

	public int size() {
		return mGeoList.size();
	}

	/**
	 * The overlay calls this with the index of the hit marker. Setting mSelected makes the next
	 * draw show the tip, and returning true consumes the tap.
	 */
	public boolean onTap(int index) {

		mSelected = true;
		this.setFocus(mGeoList.get(index));
		this.mLastFocus = index;
		if (mListener != null) {
			mListener.onClickItem(mGeoList.get(index).getPoint(), mGeoList.get(index).getData(),true);
		}
		return true;

	}
	
	/**
	 * While a tip is shown, a tap inside mSelectRect reports the focused store with isFocus false
	 * and hides the tip. Any other tap, or any tap when there is no listener, hides the tip and
	 * passes to super, which may select a marker again through onTap(int).
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		boolean bool = false;
		if(mSelected){
			
        	Projection proj = mapView.getProjection();
        	Point point1 = proj.toPixels(p, null);

        	Rect r = mSelectRect;
        	if(r.contains(point1.x, point1.y) && mListener!=null){
        		StoreItem item = getFocus().getData();
        		mListener.onClickItem(p,item,false);
        		mSelected = false;
        		bool = true;
        	}else{
        		mSelected = false;
        		bool = super.onTap(p, mapView);
        	}
        	
        }else{
        	
        	bool = super.onTap(p, mapView);
        	
        }
		return bool;
	}

}
