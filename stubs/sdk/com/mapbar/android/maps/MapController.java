/* Stand-in for the Mapbar map SDK: moves and zooms its MapView; null points are ignored. */
package com.mapbar.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			mapView.center = point;
			mapView.invalidate();
		}
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoom) {
		mapView.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoom));
		mapView.invalidate();
		return mapView.zoom;
	}

	/** Takes the largest zoom whose view still covers both spans. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while (zoom > MapView.MIN_ZOOM) {
			Projection p = new Projection(mapView.center, zoom, 0, 0);
			int lat = mapView.center.getLatitudeE6();
			int lon = mapView.center.getLongitudeE6();
			GeoPoint corner = new GeoPoint((int) Math.max(-80E6, Math.min(80E6, lat + Math.abs((long) latSpanE6) / 2)),
					(int) Math.min(179E6, lon + Math.abs((long) lonSpanE6) / 2));
			android.graphics.Point pt = p.toPixels(corner, null);
			if (Math.abs(pt.x) * 2 <= mapView.viewWidth() && Math.abs(pt.y) * 2 <= mapView.viewHeight()) {
				break;
			}
			zoom--;
		}
		setZoom(zoom);
	}
}
