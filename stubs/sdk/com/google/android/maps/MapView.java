/*
 * Stand-in for the Google Maps library's MapView. The map renderer is not rebuilt: a plain background
 * under the overlays, which are drawn and hit for real from the centre, zoom and size it holds.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 18;
	private static final int DEFAULT_WIDTH = 480;
	private static final int DEFAULT_HEIGHT = 800;
	private static final int TAP_SLOP = 20;

	GeoPoint center = new GeoPoint(39915000, 116404000);
	int zoom = 12;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private float downX;
	private float downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xD8));
		setClickable(true);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return new Projection(center, zoom, viewWidth(), viewHeight());
	}

	int viewWidth() {
		return getWidth() > 0 ? getWidth() : DEFAULT_WIDTH;
	}

	int viewHeight() {
		return getHeight() > 0 ? getHeight() : DEFAULT_HEIGHT;
	}

	/**
	 * These four setters do nothing here; Google's MapView switches on satellite tiles, Street
	 * View, traffic and its zoom buttons.
	 */
	public void setSatellite(boolean on) {
	}

	public void setStreetView(boolean on) {
	}

	public void setTraffic(boolean on) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true);
		}
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	/**
	 * Drags never pan the map in this stub, unlike Google's MapView; only overlays and taps act on
	 * touches.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		List<Overlay> list = new ArrayList<Overlay>(overlays);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& Math.abs(event.getX() - downX) < TAP_SLOP && Math.abs(event.getY() - downY) < TAP_SLOP) {
			GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).onTap(p, this)) {
					break;
				}
			}
			invalidate();
		}
		return true;
	}
}
