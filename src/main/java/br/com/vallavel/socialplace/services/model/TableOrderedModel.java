/*
 * Mutable cart line kept in the delivery order list. SearchLocalUtils finds a line by order_id
 * plus promotion_item and fills it from a SpecificProduct when it is first added. After that it
 * only changes the quantity, and it drops the line from the list once the quantity reaches zero.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;
import java.util.List;

import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;

/** Item do carrinho: um produto (order_id = id do produto) ou uma pizza. */
public class TableOrderedModel implements Serializable
{
    private String order_id;
    private String productname;
    private double price;
    private int quantity;
    /**
     * Part of the line's identity: the same product in and out of a promotion gives two separate
     * lines, because buscarItem compares this flag with the product's flag.
     */
    private boolean promotion_item;
    private List<AdditionalModel> additionals;
    private PizzaModel.PizzaModel_ pizzaModel_;

    public String getOrder_id() { return order_id; }
    public void setOrder_id(String order_id) { this.order_id = order_id; }
    public String getProductname() { return productname; }
    public void setProductname(String productname) { this.productname = productname; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public boolean isPromotion_item() { return promotion_item; }
    public void setPromotion_item(boolean promotion_item) { this.promotion_item = promotion_item; }
    public List<AdditionalModel> getAdditionals() { return additionals; }
    public void setAdditionals(List<AdditionalModel> additionals) { this.additionals = additionals; }
    public PizzaModel.PizzaModel_ getPizzaModel_() { return pizzaModel_; }
    public void setPizzaModel_(PizzaModel.PizzaModel_ pizzaModel_) { this.pizzaModel_ = pizzaModel_; }
}
