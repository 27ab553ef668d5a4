/*
 * Shows one category's products as horizontal pages that snap into place, starting at the tapped
 * index, each with its name, description, price and a favourite star. The product list comes in as
 * JSON in the arguments and is parsed when the view is created. A favourite tap goes through
 * SearchLocalUtils with the product object from that list. When the fragment is destroyed, the
 * whole list is serialized again and handed to the FragmentListOfProducts instance held by the
 * fragment manager as a request 801 result, so the list screen sees the changed favourites.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityLogin;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.interfaces.CallbackCarrinho;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.utils.SearchLocalUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The category's products as pages; on leaving, the list (favourites may have changed) goes back to
 * FragmentListOfProducts as its request 801 result.
 */
public class FragmentCarrosselProdutos extends FragmentBase
{
    private List<SpecificProduct> produtos;

    /**
     * Stores the starting page index and the product list JSON, the two values that onCreateView
     * reads back.
     */
    public static FragmentCarrosselProdutos newInstance(int atendeBairro, int index, int currentCase, String productsJson,
                                                        String menuModelJson, String placeModelJson)
    {
        FragmentCarrosselProdutos f = new FragmentCarrosselProdutos();
        Bundle b = new Bundle();
        b.putInt("index", index);
        b.putString("produtos", productsJson);
        f.setArguments(b);
        return f;
    }

    @Override
    protected void setUpActionBar()
    {
        reloadActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a List of
        // SpecificProduct rather than generic maps.
        produtos = new Gson().fromJson(getArguments().getString("produtos"), new TypeToken<List<SpecificProduct>>()
        {
        }.getType());
        RecyclerView rv = (RecyclerView) inflater.inflate(R.layout.fragment_carrossel_produtos, container, false);
        rv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // PagerSnapHelper makes each fling stop with one product in place, which gives
        // page-by-page swiping.
        new PagerSnapHelper().attachToRecyclerView(rv);
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>()
        {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_carrossel_produto, parent, false))
                {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
            {
                // position is final so the favourite callback below can refresh this same page.
                final SpecificProduct p = produtos.get(position);
                View v = holder.itemView;
                ((TextView) v.findViewById(R.id.tv_carrossel_nome)).setText(p.getProductname());
                ((TextView) v.findViewById(R.id.tv_carrossel_descricao)).setText(p.getDescription());
                ((TextView) v.findViewById(R.id.tv_carrossel_preco)).setText(HelpfullTools.getFormatedStringToCurrencyStandard(p.getPrice()));
                TextView tvFavorito = v.findViewById(R.id.tv_carrossel_favorito);
                tvFavorito.setText(p.isFavorite() ? "★" : "☆");
                tvFavorito.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A guest is sent to the login screen instead, and the product is left as
                        // it was.
                        if (!SocialPlaceApp.getGlobalContext().isUserLoggedIn())
                        {
                            startActivity(new Intent(myGetActivity(), ActivityLogin.class));
                            return;
                        }
                        SearchLocalUtils.onItemFavorite(p, new CallbackCarrinho()
                        {
                            @Override
                            public void onAction()
                            {
                                // Rebinds only this page, which redraws the star from the
                                // product's current favourite flag.
                                notifyItemChanged(position);
                            }
                        });
                    }
                });
            }

            @Override
            public int getItemCount()
            {
                return produtos.size();
            }
        });
        // Jumps straight to the product that was tapped in the list.
        rv.scrollToPosition(getArguments().getInt("index"));
        return rv;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // findFragmentByTag also searches the back stack, where the product list waits while this is shown.
        Fragment lista = getFragmentManager().findFragmentByTag(FragmentListOfProducts.class.getSimpleName());
        // The result is delivered by calling onActivityResult directly, with the whole list as
        // JSON under PRODUCT_LIST. If the list fragment is no longer in the manager, nothing is
        // passed back.
        if (lista != null)
            lista.onActivityResult(801, Activity.RESULT_OK, new Intent().putExtra("PRODUCT_LIST", new Gson().toJson(produtos)));
    }
}
