/*
 * Lists promotions near the location in use and opens a place's menu when one is tapped. The
 * location is the saved search address when it has coordinates, otherwise the last tracked
 * position. A progress dialog covers the request and is closed on both success and error. The icon
 * switch starts on its right side, and flipping it removes this screen through the fragment
 * callback. The screen has no action bar of its own.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterPromotions;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewPromotionsClickListener;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.PlaceService;
import br.com.vallavel.socialplace.services.model.FilterModel;
import br.com.vallavel.socialplace.services.model.LocationModel;
import br.com.vallavel.socialplace.services.model.PromotionModel;

import com.polyak.iconswitch.IconSwitch;

import java.util.List;

/**
 * Promoções dos locais perto da localização em uso. A chave volta para a lista de locais e um
 * toque abre o cardápio do local da promoção.
 */
public class FragmentListOfPromotions extends FragmentBase
{

    public static FragmentListOfPromotions newInstance()
    {
        FragmentListOfPromotions fragment = new FragmentListOfPromotions();
        fragment.showActionBar = false;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_list_of_promotions, container, false);
        final View tvVazio = view.findViewById(R.id.tv_promocoes_vazio);
        final RecyclerView rvPromocoes = view.findViewById(R.id.rv_promocoes);
        rvPromocoes.setLayoutManager(new LinearLayoutManager(getActivity()));

        IconSwitch iconSwitch = view.findViewById(R.id.icon_switch);
        // Starts on the right; a change to either side fires the listener below.
        iconSwitch.setChecked(IconSwitch.Checked.RIGHT);
        iconSwitch.setCheckedChangeListener(new IconSwitch.CheckedChangeListener()
        {
            @Override
            public void onCheckChanged(IconSwitch.Checked current)
            {
                // A home abriu esta tela por cima de si; voltar a mostra de novo.
                fragmentCallback.requestSuicide();
            }
        });

        // Mesma localização da home: o endereço de busca se houver, senão a última posição do GPS.
        FilterModel filtro = new FilterModel();
        UserAddress endereco = SocialPlaceApp.getGlobalContext().getUserAddressSearch();
        LocationModel ultimaLocalizacao = SocialPlaceApp.getGlobalContext().getLocationTrackerLastLocation();
        // The address wins only when it carries a location; an address without coordinates falls
        // through to the GPS position. If neither exists, the filter keeps whatever coordinates a
        // new FilterModel has.
        if (endereco != null && endereco.getAddress_location() != null)
        {
            filtro.setLat(endereco.getAddress_location().getLat());
            filtro.setLng(endereco.getAddress_location().getLng());
        }
        else if (ultimaLocalizacao != null)
        {
            filtro.setLat(ultimaLocalizacao.getLat());
            filtro.setLng(ultimaLocalizacao.getLng());
        }

        showProgressDialog(true, getString(R.string.promocoes_carregando));
        PlaceService.getListOfPromotions(myGetActivity(), filtro, new PlaceService.OnGetListPromotions()
        {
            @Override
            public void onSucess(List<PromotionModel> promotions)
            {
                showProgressDialog(false, null);
                // An empty result shows the empty-state text, and the adapter is still set with
                // the empty list.
                tvVazio.setVisibility(promotions.isEmpty() ? View.VISIBLE : View.GONE);
                rvPromocoes.setAdapter(new ListAdapterPromotions(myGetActivity(), promotions, new RecyclerViewPromotionsClickListener<PromotionModel>()
                {
                    @Override
                    public void onItemClick(PromotionModel item, int position, ImageView sharedView)
                    {
                        // The promotion's restaurant details serve as the PlaceModel for
                        // FragmentPlaceCardapio, which then loads that place's menu. No search
                        // text is passed.
                        fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(item.getRestaurant_details()), null);
                    }
                }));
            }

            @Override
            public void onError(String message)
            {
                showProgressDialog(false, null);
                // On failure no adapter is set and only the error dialog is shown.
                showDialogErro(message);
            }
        });
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // O cardápio aberto daqui mostra a sua barra; ao voltar, esta tela a esconde de novo.
        reloadActionBar();
    }

    @Override
    protected void setUpActionBar() {}

}
