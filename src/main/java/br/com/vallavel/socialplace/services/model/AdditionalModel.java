/*
 * One optional extra for a product, with id, name and price; check is its only mutable field and
 * stays false until set.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/** Adicional de um produto; check = escolhido. */
public class AdditionalModel implements Serializable
{
    private String _id;
    private String productname;
    private double price;
    private boolean check;

    public String get_id() { return _id; }
    public String getProductname() { return productname; }
    public double getPrice() { return price; }
    public boolean isCheck() { return check; }
    public void setCheck(boolean check) { this.check = check; }
}
