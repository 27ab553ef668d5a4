/*
 * Holds the global cart: the chosen delivery mode, whether the order was sent, the place and the
 * ordered items. listOrder starts empty and has no setter, so callers such as the cart bar read
 * and change this one list.
 */
package br.com.vallavel.socialplace.models.delivery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

/**
 * Carrinho/pedido atual. currentChoose: 0 nenhum, 2 delivery, 3 agendado, 4 comanda, 5 promo guide.
 * requested = pedido enviado aguardando status.
 */
public class DeliveryUser implements Serializable
{
    private int currentChoose;
    private boolean requested;
    private PlaceModel placeModel;
    private List<TableOrderedModel> listOrder = new ArrayList<>();
    private int pedidoId;
    private String orderId;

    /** Troca o item do mesmo produto (id e promocao iguais); pizzas sempre entram como novo item. */
    public void addOrUpdateItem(TableOrderedModel item)
    {
        // Only non-pizza items look for a match. A match needs equal, non-null order ids and the
        // same promotion flag, and the first match is replaced at its own index. Example: with A
        // holding order id "p1" and no promotion, adding B with "p1" and no promotion replaces A
        // at index 0, while C with "p1" as a promotion is added at the end.
        if (item.getPizzaModel_() == null) {
            for (int i = 0; i < listOrder.size(); i++) {
                TableOrderedModel t = listOrder.get(i);
                if (t.getPizzaModel_() == null && item.getOrder_id() != null && item.getOrder_id().equals(t.getOrder_id())
                        && item.isPromotion_item() == t.isPromotion_item()) {
                    listOrder.set(i, item);
                    return;
                }
            }
        }
        listOrder.add(item);
    }

    public int getCurrentChoose() { return currentChoose; }
    public void setCurrentChoose(int currentChoose) { this.currentChoose = currentChoose; }
    public boolean isRequested() { return requested; }
    public void setRequested(boolean requested) { this.requested = requested; }
    public PlaceModel getPlaceModel() { return placeModel; }
    public void setPlaceModel(PlaceModel placeModel) { this.placeModel = placeModel; }
    public List<TableOrderedModel> getListOrder() { return listOrder; }
    public int getPedidoId() { return pedidoId; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
}
