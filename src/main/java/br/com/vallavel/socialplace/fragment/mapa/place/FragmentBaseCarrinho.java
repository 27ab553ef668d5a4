/*
 * Base for screens that show the activity's cart bar. Each resume recounts the global delivery
 * cart and fills or hides the bar, and each pause hides it so the next screen decides again. A
 * subclass sets carrinhoEnabledOnThisFragment to false to keep the bar hidden even when the cart
 * has items.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.view.View;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.models.delivery.DeliveryUser;
import br.com.vallavel.socialplace.services.model.AdditionalModel;
import br.com.vallavel.socialplace.services.model.MenuModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

/**
 * Base das telas que mostram a barra do carrinho (R.id.ll_carrinho da ActivityMain).
 */
public class FragmentBaseCarrinho extends FragmentBase
{

    // 0/1 não escolhido, 2 delivery, 3 agendamento, 4 comanda fácil, 5 promo local
    protected int currentCase;
    protected MenuModel menuModel;
    protected boolean usarAnimacaoCarrinho;
    protected boolean carrinhoEnabledOnThisFragment = true;

    @Override
    protected void setUpActionBar() {}

    @Override
    public void onResume()
    {
        super.onResume();
        showCarrinhoIfNeed();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // A próxima tela decide de novo se mostra a barra
        View barra = myGetActivity().findViewById(R.id.ll_carrinho);
        if (barra != null)
        {
            barra.setVisibility(View.GONE);
        }
    }

    /**
     * Sums the count and the money over the cart items. A pizza item counts its pizza model's
     * quantity and price. Any other item counts its own quantity times its price, plus each
     * checked additional's price times that same quantity. Example: an item at 10.00 with quantity
     * 2 and one checked additional at 3.00 adds 2 to the count and 26.00 to the total.
     */
    public void showCarrinhoIfNeed()
    {
        View barra = myGetActivity().findViewById(R.id.ll_carrinho);
        // The bar lives in the activity layout, so an activity without it leaves nothing to do.
        if (barra == null)
        {
            return;
        }
        int quantidade = 0;
        double total = 0;
        DeliveryUser deliveryUser = SocialPlaceApp.getGlobalContext().getDeliveryUser();
        if (deliveryUser != null && deliveryUser.getListOrder() != null)
        {
            for (TableOrderedModel item : deliveryUser.getListOrder())
            {
                if (item.getPizzaModel_() != null)
                {
                    quantidade += item.getPizzaModel_().getQuantity();
                    total += item.getPizzaModel_().getPrice() * item.getPizzaModel_().getQuantity();
                }
                else
                {
                    quantidade += item.getQuantity();
                    total += item.getPrice() * item.getQuantity();
                    if (item.getAdditionals() != null)
                    {
                        for (AdditionalModel adicional : item.getAdditionals())
                        {
                            if (adicional.isCheck())
                            {
                                total += adicional.getPrice() * item.getQuantity();
                            }
                        }
                    }
                }
            }
        }
        // An empty cart or a disabled screen hides the bar, and the sums above are worked out in
        // either case.
        if (!carrinhoEnabledOnThisFragment || quantidade == 0)
        {
            barra.setVisibility(View.GONE);
            return;
        }
        ((TextView) barra.findViewById(R.id.tv_carrinho_quantidade))
                .setText(myGetActivity().getResources().getQuantityString(R.plurals.carrinho_itens, quantidade, quantidade));
        ((TextView) barra.findViewById(R.id.tv_carrinho_total))
                .setText(HelpfullTools.getFormatedStringToCurrencyStandard(total));
        barra.setVisibility(View.VISIBLE);
    }
}
