/*
 * Carries one product line of a sent order as read-only data: the name, the quantity, the price
 * and the list of additionals chosen for it.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;
import java.util.List;

/** Linha de produto de um pedido enviado. */
public class ProductsModel implements Serializable
{
    private String name;
    private int quantity;
    private double price;
    private List<AdditionalModel> additionals;

    public String getName() { return name; }
    public int getQuantity() { return quantity; }
    public double getPrice() { return price; }
    public List<AdditionalModel> getAdditionals() { return additionals; }
}
