/*
 * Holds one establishment as sent by the server and exposes it through getters; the phone is the
 * only field that has a setter. The static check reads four of the boolean flags.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/** Estabelecimento como vem do servidor. */
public class PlaceModel implements Serializable
{
    private String _id;
    private String restaurantname;
    private String address;
    private String district;
    private String business_hours;
    private double calculated;
    private String photo;
    private String cashback_text;
    private double cashback_perc;
    /**
     * Only comanda_facil takes part in verifyIsOpenForDeliveryOrAgendaOrComanda; comandaFacil is
     * read only through isComandaFacil.
     */
    private boolean comanda_facil;
    private boolean comandaFacil;
    private boolean delivery;
    private boolean delivery_agenda;
    private boolean aberto;
    private String phone;

    /** Aberto e com ao menos um dos servicos: delivery, agendamento ou comanda facil. */
    public static boolean verifyIsOpenForDeliveryOrAgendaOrComanda(PlaceModel p)
    {
        // For example, aberto true with only delivery_agenda true gives true, while a closed place
        // gives false whatever its services are. p must not be null, because its getters are
        // called directly.
        return p.isAberto() && (p.isDelivery() || p.isDelivery_agenda() || p.isComanda_facil());
    }

    public String get_id() { return _id; }
    public String getRestaurantname() { return restaurantname; }
    public String getAddress() { return address; }
    public String getDistrict() { return district; }
    public String getBusiness_hours() { return business_hours; }
    public double getCalculated() { return calculated; }
    public String getPhoto() { return photo; }
    public String getCashback_text() { return cashback_text; }
    public double getCashback_perc() { return cashback_perc; }
    public boolean isComanda_facil() { return comanda_facil; }
    public boolean isComandaFacil() { return comandaFacil; }
    public boolean isDelivery() { return delivery; }
    public boolean isDelivery_agenda() { return delivery_agenda; }
    public boolean isAberto() { return aberto; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
}
