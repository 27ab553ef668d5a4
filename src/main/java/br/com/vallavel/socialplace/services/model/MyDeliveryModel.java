/*
 * An order and its status as returned by orders/<id> and mapped by Gson, covering delivery mode,
 * booking date and time, payment, pizzas, other products and coupons. Values such as total_payable
 * and status are used as the server sends them, and nothing here derives them from the item lists.
 * restaurant_phone is the only field that can be changed after loading.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;

/** Pedido enviado e seu status. delivery_type: 1 delivery, 2 comanda, 3 agendado. */
public class MyDeliveryModel implements Serializable
{
    private String _id;
    private int idseq;
    private int delivery_type;
    private int status;
    private String updated;
    /**
     * delivery_time is a plain int, separate from the deliveryTime object below, which holds a
     * booked time as text.
     */
    private int delivery_time;
    private String address;
    private String comanda;
    private String senha;
    private boolean pickUpBooking;
    private boolean deliveryBooking;
    private DeliveryDate deliveryDate;
    private DeliveryTime deliveryTime;
    private String restaurantname;
    /**
     * Starts as "" rather than null and keeps that value when the key is absent from the JSON,
     * since Gson builds the object through its no-argument constructor.
     */
    private String payment_type = "";
    private String card_brand;
    private double total_payable;
    private boolean payed;
    private String obs;
    /**
     * The three lists start empty for the same reason, so a reply without pizzas, products or
     * cupons still yields lists that can be iterated.
     */
    private List<PizzaModel.PizzaModel_> pizzas = new ArrayList<>();
    private List<ProductsModel> products = new ArrayList<>();
    private List<CouponModel> cupons = new ArrayList<>();
    private String phone;
    private String restaurant_phone;
    private String restaurant;
    private String reason_cancel;
    private String elapsed;

    public String get_id() { return _id; }
    public int getIdseq() { return idseq; }
    public int getDelivery_type() { return delivery_type; }
    public int getStatus() { return status; }
    public String getUpdated() { return updated; }
    public int getDelivery_time() { return delivery_time; }
    public String getAddress() { return address; }
    public String getComanda() { return comanda; }
    public String getSenha() { return senha; }
    public boolean isPickUpBooking() { return pickUpBooking; }
    public boolean isDeliveryBooking() { return deliveryBooking; }
    public DeliveryDate getDeliveryDate() { return deliveryDate; }
    public DeliveryTime getDeliveryTime() { return deliveryTime; }
    public String getRestaurantname() { return restaurantname; }
    public String getPayment_type() { return payment_type; }
    public String getCard_brand() { return card_brand; }
    public double getTotal_payable() { return total_payable; }
    public boolean isPayed() { return payed; }
    public String getObs() { return obs; }
    public List<PizzaModel.PizzaModel_> getPizzas() { return pizzas; }
    public List<ProductsModel> getProducts() { return products; }
    public List<CouponModel> getCupons() { return cupons; }
    public String getPhone() { return phone; }
    public String getRestaurant_phone() { return restaurant_phone; }
    public void setRestaurant_phone(String restaurant_phone) { this.restaurant_phone = restaurant_phone; }
    public String getRestaurant() { return restaurant; }
    public String getReason_cancel() { return reason_cancel; }
    public String getElapsed() { return elapsed; }

    /** Dia de um pedido agendado. */
    public static class DeliveryDate implements Serializable
    {
        /**
         * day and timeString are kept as the server's text, with no parsing here.
         */
        private String day;

        public String getDay() { return day; }
    }

    /** Horario de um pedido agendado. */
    public static class DeliveryTime implements Serializable
    {
        private String timeString;

        public String getTimeString() { return timeString; }
    }
}
