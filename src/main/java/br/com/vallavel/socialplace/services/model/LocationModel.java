/*
 * A latitude and longitude pair, used as the User's location; both start at 0.0 and have setters.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/** Latitude e longitude. */
public class LocationModel implements Serializable
{
    private double lat;
    private double lng;

    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLng() { return lng; }
    public void setLng(double lng) { this.lng = lng; }
}
