/*
 * A latitude and longitude pair with a setter for each; an instance made by the empty constructor
 * starts at 0.0, 0.0 until they are set.
 */
package br.com.vallavel.socialplace.models.user;

import java.io.Serializable;

/** Coordenadas de um endereco. */
public class AddressLocation implements Serializable
{
    private double lat;
    private double lng;

    public AddressLocation()
    {
    }

    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLng() { return lng; }
    public void setLng(double lng) { this.lng = lng; }
}
