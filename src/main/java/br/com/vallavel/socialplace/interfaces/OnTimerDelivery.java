/*
 * Status updates for an order or a promotion, one overload per payload type, plus a seconds count.
 */
package br.com.vallavel.socialplace.interfaces;

import br.com.vallavel.socialplace.services.model.ConsumedPromotionGuideModel;
import br.com.vallavel.socialplace.services.model.MyDeliveryModel;

/** Acompanhamento do status do pedido ou da promocao. */
public interface OnTimerDelivery
{
    void onStatus(int status, MyDeliveryModel delivery);

    void onStatus(int status, ConsumedPromotionGuideModel promotion);

    void onSeconds(int seconds);
}
