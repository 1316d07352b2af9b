/*
 * Holds one route point as latitude, longitude, a name and a time, converts it to and from an
 * osmdroid GeoPoint, and reports whether its name or coordinates are unset.
 */
package ru.zenrenix.www.misc;

import java.io.Serializable;

import org.osmdroid.util.GeoPoint;

public class RoutePoint implements Serializable {

	public double lon=0;
	public double lat=0;
	public String name="";
	public long time;
	
	public RoutePoint() { }
	
	public RoutePoint(double lat, double lon, String name) {
		
		this.lat = lat;
		this.lon = lon;
		this.name = name;
	}
	
	public RoutePoint(double lat, double lon, long time) {
		
		this.lat = lat;
		this.lon = lon;
		this.time = time;
		this.name = "";
	}
	
	public RoutePoint(GeoPoint geoPoint, String name) {
		
		this.lat = geoPoint.getLatitude();
		this.lon = geoPoint.getLongitude();
		this.name = name;
	}
	
	/**
	 * A point counts as empty when its name is blank or when either coordinate is unset.
	 */
	public boolean isEmpty() {
		
		return name.equals("") || isEmptyCoords();
	}
	
	public boolean isEmptyCoords() {
		
		// A zero in either coordinate counts as unset, so a point lying exactly on the equator or
		// the prime meridian is treated as having no coordinates.
		return lat==0 || lon==0;
	}
	
	public GeoPoint getGeoPoint() {
		
		return new GeoPoint(lat, lon);
	}
	
	@Override
	public boolean equals(Object obj) {
		
		// Equality uses the name and exact coordinates only; the time field is ignored.
		RoutePoint routePoint = (RoutePoint) obj;
	    return routePoint.name.equals(this.name) && routePoint.lat==this.lat && routePoint.lon==this.lon;
	}
}
