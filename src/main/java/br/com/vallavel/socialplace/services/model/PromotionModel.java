/*
 * Holds one promotion of an establishment as read-only data: its id, image, integer promo value,
 * the place as a string, the full PlaceModel in restaurant_details and whether it was already
 * consumed.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/** Promocao (promo guide) de um estabelecimento. */
public class PromotionModel implements Serializable
{
    private String _id;
    private String image;
    private int promo_value;
    private String place;
    private PlaceModel restaurant_details;
    private boolean consumed;

    public String get_id() { return _id; }
    public String getImage() { return image; }
    public int getPromo_value() { return promo_value; }
    public String getPlace() { return place; }
    public PlaceModel getRestaurant_details() { return restaurant_details; }
    public boolean isConsumed() { return consumed; }
}
