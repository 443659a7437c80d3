/* Stand-in for the Mapbar map SDK: Web-Mercator pixels of the MapView's centre, zoom and size. */
package com.mapbar.android.maps;

import android.graphics.Point;

public class Projection {
	private final double centerX;
	private final double centerY;
	private final double worldSize;
	private final int width;
	private final int height;

	Projection(GeoPoint center, int zoom, int width, int height) {
		worldSize = 256.0 * Math.pow(2, zoom);
		centerX = worldX(center.getLongitudeE6());
		centerY = worldY(center.getLatitudeE6());
		this.width = width;
		this.height = height;
	}

	private double worldX(int lonE6) {
		return (lonE6 / 1E6 + 180) / 360 * worldSize;
	}

	private double worldY(int latE6) {
		double sin = Math.sin(Math.toRadians(latE6 / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(worldX(in.getLongitudeE6()) - centerX + width / 2.0);
		out.y = (int) Math.round(worldY(in.getLatitudeE6()) - centerY + height / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double wx = x - width / 2.0 + centerX;
		double wy = y - height / 2.0 + centerY;
		double lon = wx / worldSize * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}
}
