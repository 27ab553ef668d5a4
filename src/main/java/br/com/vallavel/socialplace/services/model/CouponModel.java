package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/** Cupom de desconto aplicado a um pedido. */
public class CouponModel implements Serializable
{
    private double valor;

    public double getValor() { return valor; }
}
