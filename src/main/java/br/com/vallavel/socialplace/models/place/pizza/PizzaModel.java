/*
 * Holds PizzaModel_, one pizza line of an order: the chosen size, dough, crust and flavours, each
 * with its ids and prices. MyDeliveryModel keeps a list of these, which Gson reads from an order
 * response, and the setters allow one to be filled in field by field.
 */
package br.com.vallavel.socialplace.models.place.pizza;

import java.io.Serializable;
import java.util.List;

/** So agrupa a pizza montada (PizzaModel_). */
public class PizzaModel implements Serializable
{
    /** Pizza montada: tamanho, massa, borda e recheios (recheios = quantos sabores o tamanho permite). */
    public static class PizzaModel_ implements Serializable
    {
        /**
         * The number of identical pizzas on this line; getPrice does not multiply by it, so massa
         * 4.0, borda 6.0 and recheio 35.0 give a unit price of 45.0 whatever the quantity.
         */
        private int quantity;
        private String orderId;
        private String tamanho;
        private String tamanhoId;
        /**
         * The count of flavours as an int, unlike recheio (the flavour text) and recheioId (one id
         * per chosen flavour).
         */
        private int recheios;
        private String massa;
        private String massaId;
        /**
         * massaPrice, bordaPrice and recheioPrice are the only inputs to getPrice; any of them
         * left unset stays 0.0 and adds nothing.
         */
        private double massaPrice;
        private String borda;
        private String bordaId;
        private double bordaPrice;
        private String recheio;
        /**
         * A list because one pizza can combine several flavours, while recheioPrice stays a single
         * amount covering all of them.
         */
        private List<String> recheioId;
        private double recheioPrice;

        /** Preco unitario: massa + borda + recheio. */
        public double getPrice() { return massaPrice + bordaPrice + recheioPrice; }

        public int getQuantity() { return quantity; }
        public void setQuantity(int quantity) { this.quantity = quantity; }
        public String getOrderId() { return orderId; }
        public void setOrderId(String orderId) { this.orderId = orderId; }
        public String getTamanho() { return tamanho; }
        public void setTamanho(String tamanho) { this.tamanho = tamanho; }
        public String getTamanhoId() { return tamanhoId; }
        public void setTamanhoId(String tamanhoId) { this.tamanhoId = tamanhoId; }
        public int getRecheios() { return recheios; }
        public void setRecheios(int recheios) { this.recheios = recheios; }
        public String getMassa() { return massa; }
        public void setMassa(String massa) { this.massa = massa; }
        public String getMassaId() { return massaId; }
        public void setMassaId(String massaId) { this.massaId = massaId; }
        public double getMassaPrice() { return massaPrice; }
        public void setMassaPrice(double massaPrice) { this.massaPrice = massaPrice; }
        public String getBorda() { return borda; }
        public void setBorda(String borda) { this.borda = borda; }
        public void setBordaId(String bordaId) { this.bordaId = bordaId; }
        public double getBordaPrice() { return bordaPrice; }
        public void setBordaPrice(double bordaPrice) { this.bordaPrice = bordaPrice; }
        public String getRecheio() { return recheio; }
        public void setRecheio(String recheio) { this.recheio = recheio; }
        public List<String> getRecheioId() { return recheioId; }
        public void setRecheioId(List<String> recheioId) { this.recheioId = recheioId; }
        public double getRecheioPrice() { return recheioPrice; }
        public void setRecheioPrice(double recheioPrice) { this.recheioPrice = recheioPrice; }
    }
}
