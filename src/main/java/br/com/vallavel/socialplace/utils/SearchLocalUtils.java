/*
 * Instances connect a search EditText to a CallbackSearch in three ways: a delayed search on the
 * main thread as the user types, an immediate search on the keyboard's search action, and a clear
 * button. The static methods edit the shared delivery order held by the global context. They find
 * a product's line, set or lower its quantity, keep the SpecificProduct quantity in step, save the
 * order for the given case and then call the cart callback. Favoriting goes through UserService
 * and changes the product only on success.
 */
package br.com.vallavel.socialplace.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentBaseEscolherTipoDoPedido;
import br.com.vallavel.socialplace.interfaces.CallbackCarrinho;
import br.com.vallavel.socialplace.interfaces.CallbackSearch;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.model.MenuModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.Normalizer;
import java.util.List;

/**
 * Search box helper (instances) and cart helpers (static) of the menu screens.
 */
public class SearchLocalUtils
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last scheduled search, kept so that onPauseStopSearch can cancel it before a new one is
     * posted.
     */
    private Runnable pesquisaPendente;

    public SearchLocalUtils(Activity activity, final EditText edt, ImageButton btnLimpar, final CallbackSearch cb)
    {
        edt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Each change restarts the pause, so the search runs 500 ms after the last key.
                onPauseStopSearch();
                pesquisaPendente = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Reads the field when the delay ends rather than capturing the text at
                        // the moment of the change, so the latest text is searched.
                        cb.onSearchText(edt.getText().toString());
                    }
                };
                handler.postDelayed(pesquisaPendente, 500);
            }
        });
        edt.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId != EditorInfo.IME_ACTION_SEARCH)
                    return false;
                // The pending delayed search is cancelled first, so the same text is not searched
                // twice.
                onPauseStopSearch();
                cb.onSearchText(edt.getText().toString());
                return true;
            }
        });
        btnLimpar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // setText fires the text watcher, which posts a search; cancelling it right after
                // means only onClearText is called.
                edt.setText("");
                onPauseStopSearch();
                cb.onClearText("");
            }
        });
    }

    public void onPauseStopSearch()
    {
        // Before anything is posted pesquisaPendente is null, and removing a null Runnable does
        // nothing.
        handler.removeCallbacks(pesquisaPendente);
    }

    public static String removeAccent(String s)
    {
        // Splits accented letters into a base letter plus combining marks and strips the marks, so
        // "Açaí" gives "Acai".
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * The order line of the product, matched by product id and promotion flag; null when absent.
     */
    public static TableOrderedModel buscarItem(SpecificProduct p)
    {
        // A null list means the order has no lines, and the result is then null.
        List<TableOrderedModel> lista = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
        if (lista != null)
            for (TableOrderedModel t : lista)
                if (p.get_id().equals(t.getOrder_id()) && p.isPromotion_item() == t.isPromotion_item())
                    return t;
        return null;
    }

    public static void addOrIncreaseItemTable(FragmentActivity a, PlaceModel place, SpecificProduct p, List<SpecificProduct> list,
                                              int position, int currentCase, Object extra, CallbackCarrinho cb)
    {
        // Adds one to the quantity stored on the SpecificProduct, which definirQuantidade keeps
        // equal to the order line, so a product at 2 goes to 3.
        definirQuantidade(a, place, p, p.getQuantity() + 1, currentCase, cb);
    }

    /**
     * The quantity chosen in the long-press popup becomes the product's quantity in the order.
     */
    public static void addOrIncreaseItemTableQuant(FragmentActivity a, PlaceModel place, SpecificProduct p, int quantidade,
                                                   List<SpecificProduct> list, int position, int currentCase, Object extra, CallbackCarrinho cb)
    {
        definirQuantidade(a, place, p, quantidade, currentCase, cb);
    }

    private static void definirQuantidade(Context ctx, PlaceModel place, SpecificProduct p, int quantidade, int currentCase, CallbackCarrinho cb)
    {
        // A max_quantity of 0 or less means no limit. Otherwise going over it shows a toast and
        // changes nothing; with a maximum of 5, a sixth unit is refused.
        if (p.getMax_quantity() > 0 && quantidade > p.getMax_quantity())
        {
            FragmentBaseEscolherTipoDoPedido.makeToastQntLimit(ctx, p.getMax_quantity());
            return;
        }
        TableOrderedModel item = buscarItem(p);
        if (item == null)
        {
            item = new TableOrderedModel();
            item.setOrder_id(p.get_id());
            item.setProductname(p.getProductname());
            item.setPrice(p.getPrice());
            item.setPromotion_item(p.isPromotion_item());
            item.setAdditionals(p.getAdditionals());
            SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(item);
        }
        item.setQuantity(quantidade);
        p.setQuantity(quantidade);
        // The establishment is stored with the order on every change, and the order is saved under
        // currentCase before the callback runs.
        SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(place);
        SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
        cb.onAction();
    }

    public static void removeItemTable(SpecificProduct p, int currentCase, CallbackCarrinho cb)
    {
        retirar(p, false, currentCase, cb);
    }

    public static void removeAllItemTable(SpecificProduct p, int currentCase, CallbackCarrinho cb)
    {
        retirar(p, true, currentCase, cb);
    }

    private static void retirar(SpecificProduct p, boolean tudo, int currentCase, CallbackCarrinho cb)
    {
        TableOrderedModel item = buscarItem(p);
        // When the product has no line, nothing is saved and the callback is not called.
        if (item == null)
            return;
        // A line at 3 goes to 2 on a single removal and to 0 when all are removed. At 0 or below
        // the line leaves the order list, and Math.max keeps the product from showing a negative
        // number.
        int quantidade = tudo ? 0 : item.getQuantity() - 1;
        item.setQuantity(quantidade);
        if (quantidade <= 0)
            SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder().remove(item);
        p.setQuantity(Math.max(quantidade, 0));
        SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
        cb.onAction();
    }

    public static void onItemFavorite(final SpecificProduct p, final CallbackCarrinho cb)
    {
        // Sends the negation of the current flag, so each call toggles it; the local flag takes
        // only the value passed to onSucess.
        UserService.favoritarProduto(SocialPlaceApp.getGlobalContext().getUser_2().get_id(), p.get_id(), !p.isFavorite(),
                new UserService.OnFavoritar()
                {
                    @Override
                    public void onSucess(boolean favorito)
                    {
                        p.setFavorite(favorito);
                        cb.onAction();
                    }

                    @Override
                    public void onError(String message)
                    {
                        // On error the product keeps its flag and the cart callback is not called.
                        Toast.makeText(SocialPlaceApp.getGlobalContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public static void longClickPopup(SpecificProduct p, MenuModel menu, FragmentActivity a, LayoutInflater li, final PopupQuantCallback cb)
    {
        new MaterialDialog.Builder(a)
                .title(p.getProductname())
                .content("Quantidade no pedido")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .inputRange(1, 3)
                .input("Quantidade", String.valueOf(p.getQuantity()), new MaterialDialog.InputCallback()
                {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input)
                    {
                        cb.OnQuantidadeEscolhida(Integer.parseInt(input.toString()));
                    }
                })
                .positiveText("OK")
                .negativeText("Cancelar")
                .show();
    }

    /**
     * The value it receives is a total quantity, as addOrIncreaseItemTableQuant expects, not an
     * amount to add.
     */
    public interface PopupQuantCallback
    {
        void OnQuantidadeEscolhida(int quantidade);
    }
}
