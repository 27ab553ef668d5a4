/*
 * A serializable menu product, parsed with Gson by the carousel and passed between screens.
 * favorite and quantity are the only fields with setters.
 */
package br.com.vallavel.socialplace.models.place;

import java.io.Serializable;
import java.util.List;

import br.com.vallavel.socialplace.services.model.AdditionalModel;

/** Produto do cardapio. quantity = quantidade no pedido; max_quantity 0 = sem limite. */
public class SpecificProduct implements Serializable
{
    private String _id;
    private String productname;
    /**
     * Kept alongside productname; the menu search in FragmentPlaceCardapio matches on name,
     * description and type, not on this field.
     */
    private String productname_search;
    private String description;
    private String type;
    private double price;
    private String subtype_id;
    private boolean promotion_item;
    private List<AdditionalModel> additionals;
    /**
     * Decides between the carousel's filled and empty star; the page redraws from it after a
     * favourite toggle.
     */
    private boolean favorite;
    private int quantity;
    private String photo;
    private int max_quantity;

    public String get_id() { return _id; }
    public String getProductname() { return productname; }
    public String getProductname_search() { return productname_search; }
    public String getDescription() { return description; }
    public String getType() { return type; }
    public double getPrice() { return price; }
    public String getSubtype_id() { return subtype_id; }
    public boolean isPromotion_item() { return promotion_item; }
    public List<AdditionalModel> getAdditionals() { return additionals; }
    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public String getPhoto() { return photo; }
    public int getMax_quantity() { return max_quantity; }
}
