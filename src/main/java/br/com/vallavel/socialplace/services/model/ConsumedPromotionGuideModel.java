/*
 * One consumed promotion as returned by guides/<id> and mapped by Gson. It nests the promotion's
 * own details in promoguide_info and carries the comanda, the cancel reason and the elapsed text
 * as strings from the server.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/** Promocao consumida. status: 0 solicitada, 1 aceita, 3 cancelada, 4 recusada, 5 expirada. */
public class ConsumedPromotionGuideModel implements Serializable
{
    private String _id;
    private PromotionModel promoguide_info;
    private String comanda;
    private String reason_cancel;
    private int status;
    private String elapsed;

    public String get_id() { return _id; }
    public PromotionModel getPromoguide_info() { return promoguide_info; }
    public String getComanda() { return comanda; }
    public String getReason_cancel() { return reason_cancel; }
    public int getStatus() { return status; }
    public String getElapsed() { return elapsed; }
}
