/*
 * One pizza crust option from the pizza menu: its id, name and price, plus a selected flag that
 * setSelected changes to mark the chosen crust.
 */
package br.com.vallavel.socialplace.models.place.pizza;

import java.io.Serializable;

/** Borda de pizza. */
public class BordaModel implements Serializable
{
    private String id;
    private String borda;
    private double price;
    private boolean selected;

    public String getId() { return id; }
    public String getBorda() { return borda; }
    public double getPrice() { return price; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
