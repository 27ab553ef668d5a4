/*
 * Creates a place list with an empty adapter, picks a reference point, and asks PlaceService for
 * the user's favorite places near it while a progress dialog shows. On success the adapter
 * receives the places and carousel items, and an empty-state view appears when there are no
 * places. On error the dialog closes and the message is shown. Tapping a place asks the hosting
 * activity, through fragmentCallback, to open that place's menu fragment.
 */
package br.com.vallavel.socialplace.fragment.favoritos;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterPlaces;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewClickListener;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;
import br.com.vallavel.socialplace.models.place.Carousel;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.PlaceService;
import br.com.vallavel.socialplace.services.model.LocationModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Locais favoritos do usuário, com a distância até a localização em uso. Um toque abre o cardápio.
 */
public class FavoritosFragment extends FragmentBase
{

    public enum TP_FAVORITOS
    {
        LOCAIS, PRODUTOS
    }

    // Só a lista de locais existe; o tipo fica para quando houver a de produtos.
    public static FavoritosFragment newInstance(TP_FAVORITOS tipo)
    {
        FavoritosFragment fragment = new FavoritosFragment();
        fragment.showActionBar = false;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_favoritos, container, false);
        // Final so the request callback can show or hide it.
        final View tvVazio = view.findViewById(R.id.tv_favoritos_vazio);
        RecyclerView rvFavoritos = view.findViewById(R.id.rv_favoritos);
        rvFavoritos.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with an empty list so the screen appears before the request returns; the results
        // are added later through addAllList.
        final ListAdapterPlaces adapter = new ListAdapterPlaces(getActivity(), new ArrayList<PlaceModel>(), new RecyclerViewClickListener<PlaceModel>()
        {
            @Override
            public void onItemClick(PlaceModel item, int position)
            {
                fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(item), null);
            }
        }, null, null);
        rvFavoritos.setAdapter(adapter);

        // Endereço de busca se houver, senão a última posição do GPS.
        double lat = 0;
        double lng = 0;
        UserAddress endereco = SocialPlaceApp.getGlobalContext().getUserAddressSearch();
        LocationModel ultimaLocalizacao = SocialPlaceApp.getGlobalContext().getLocationTrackerLastLocation();
        // An address without a location falls through to the last GPS position.
        if (endereco != null && endereco.getAddress_location() != null)
        {
            lat = endereco.getAddress_location().getLat();
            lng = endereco.getAddress_location().getLng();
        }
        else if (ultimaLocalizacao != null)
        {
            lat = ultimaLocalizacao.getLat();
            lng = ultimaLocalizacao.getLng();
        }

        // Opened before the request and closed on both success and error.
        showProgressDialog(true, getString(R.string.favoritos_carregando));
        // Needs a logged-in user, since the user's id is read from getUser_2 here.
        PlaceService.getFavoritePlaces(myGetActivity(), SocialPlaceApp.getGlobalContext().getUser_2().get_id(), lat, lng, new PlaceService.OnGetListPlaces()
        {
            @Override
            public void onSucess(String message, List<PlaceModel> places, List<Carousel> carousel)
            {
                showProgressDialog(false, null);
                adapter.addAllList(places, carousel);
                // Decided from places alone; the carousel list does not affect the empty-state
                // view.
                tvVazio.setVisibility(places.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String message)
            {
                showProgressDialog(false, null);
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
