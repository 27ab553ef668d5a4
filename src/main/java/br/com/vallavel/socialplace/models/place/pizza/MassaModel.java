/*
 * One pizza dough option from the pizza menu, with id, name and price; selected is the only field
 * with a setter, and it marks the chosen dough.
 */
package br.com.vallavel.socialplace.models.place.pizza;

import java.io.Serializable;

/** Massa de pizza. */
public class MassaModel implements Serializable
{
    private String id;
    private String massa;
    private double price;
    private boolean selected;

    public String getId() { return id; }
    public String getMassa() { return massa; }
    public double getPrice() { return price; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
