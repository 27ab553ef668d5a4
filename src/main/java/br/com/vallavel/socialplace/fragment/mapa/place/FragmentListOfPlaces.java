/*
 * Shows a scrollable list of places fetched from PlaceService around the coordinates held in a
 * FilterModel. Those coordinates come either from a saved search address kept in the
 * SocialPlaceApp global context or from GPS through LocationTracker, whose onLocationGiven
 * callback fills the model and starts a load. loadOrFindPlaces reuses the current list while the
 * shared timestamp is under sixty seconds old and otherwise calls findPlaces. findPlaces passes
 * the server result through loadPlaces into the adapter, and showViewErro then switches between
 * the list and a message panel with a context-specific button. Search text, carousel tag
 * selections and results from the filter and address screens all change the FilterModel before a
 * forced reload.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityFiltro;
import br.com.vallavel.socialplace.activity.ActivityLogin;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterPlaces;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewClickListener;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewClickListenerCarouselFilter;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfil;
import br.com.vallavel.socialplace.fragment.favoritos.FavoritosFragment;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.interfaces.CallbackSearch;
import br.com.vallavel.socialplace.interfaces.OnLocationGivenCallback;
import br.com.vallavel.socialplace.models.place.Carousel;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.PlaceService;
import br.com.vallavel.socialplace.services.model.FilterModel;
import br.com.vallavel.socialplace.services.model.LocationModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.utils.GeocodeUtil;
import br.com.vallavel.socialplace.utils.LocationTracker;
import br.com.vallavel.socialplace.utils.SearchLocalUtils;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.reflect.TypeToken;
import com.polyak.iconswitch.IconSwitch;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Serves both as the row click listener given to the adapter and as the location callback given to
 * LocationTracker, so place taps and GPS fixes both arrive in this instance.
 */
public class FragmentListOfPlaces extends FragmentBaseCarrinho implements RecyclerViewClickListener<PlaceModel>, OnLocationGivenCallback {

    /**
     * Request codes for the login screen. onActivityResult matches each one, and only on RESULT_OK
     * reruns the action the login interrupted: profile, favourites or address change.
     */
    public static final int REQUEST_LOGIN_PERFIL = 601;
    public static final int REQUEST_LOGIN_FAVORITOS = 602;
    public static final int REQUEST_LOGIN_TROCAR_ENDERECO = 603;
    /**
     * Static, so every instance of this fragment shares the time of the last successful load. Zero
     * means nothing has loaded yet and forces a fetch; onActivityResult and findPlaces set it to
     * the current time.
     */
    public static long updateRestaurantsTimeStamp = 0;
    /**
     * Freshness window in seconds. loadOrFindPlaces multiplies it by 1000L, so 60 becomes 60000
     * milliseconds.
     */
    private static final int SEGUNDOS_ENTRE_FINDPLACES = 60;
    private CoordinatorLayout fragment_place_cardapio_coordinator_layout;
    private LinearLayout layoutMyLocation;
    private TextView tvMyLocationAddress;
    private View vContainerListProgressPlaces;
    private View progress;
    private RecyclerView lv_places;
    LinearLayoutManager layoutManager;
    private EditText edtSearchPlaces;
    /**
     * Holds the last non-empty result, or the list passed in under BUNDLE_JSON_LIST_PLACES.
     * loadOrFindPlaces redraws it while the timestamp is fresh, and the adapter receives this
     * reference at construction.
     */
    private List<PlaceModel> listOfPlaces = new ArrayList<>();
    private List<PlaceModel> listOfPlacesSearch = new ArrayList<>();
    /**
     * Carousel entries from the server, kept sorted by order. Their selected flags become the tags
     * sent by findPlaces, and loadPlaces carries selections over to a newly received list by
     * matching ids.
     */
    private List<Carousel> carouselList = new ArrayList<>();
    private ListAdapterPlaces listAdapter;
    private ImageView icFiltro;
    ImageView iv_iconOfCenter, icFavActionBar;
    View ibEu;
    private ImageButton btnPesquisarLimpar;
    TextView tvPlaces, tvPromotions, tv_iconOfCenter;
    private View viewMensagemErro;
    private Button btnTentarDenovo;
    private TextView tvErroMsg;
    /**
     * Search text sent with each request, where an empty string means no text search. loadPlaces
     * combines it with filtroAplicado to choose between the empty-region message and the
     * empty-search message.
     */
    private String termSearch = "";
    /**
     * Set when the filter screen returns OK or when any carousel is selected at fetch time, and
     * cleared only by limparBusca. While set, an empty result shows the empty-search message with
     * a clear button instead of the region message.
     */
    private boolean filtroAplicado = false;
    LocationTracker locationTracker;
    /**
     * Carries coordinates, tags and search term for the request. findPlaces treats a latitude or
     * longitude of exactly 0 as an unknown location.
     */
    private FilterModel filterModel;
    private SearchLocalUtils searchLocalUtils;
    SwipeRefreshLayout swipeRefresh;
    IconSwitch iconSwitch;
    /**
     * Makes a non-forced findPlaces return early while a request is in flight. Both the success
     * and the error callbacks reset it.
     */
    boolean encontrandoPlaces = false;
    /**
     * Status codes for showViewErro. Each one decides whether the list container or the message
     * panel is visible and what the retry button does.
     */
    public static final int STATUS_LOCALIZACAO_INDEFINIDA = 1;
    public static final int STATUS_LISTA_VAZIA_PARA_REGIAO = 2;
    public static final int STATUS_OK = 4;
    public static final int STATUS_BUSCA_VAZIA = 3;
    public static final int STATUS_ERRO_CONEXAO = 5;
    private static final int STATUS_CARREGANDO = 6;
    /**
     * Key for a JSON array of PlaceModel. It is used both as a fragment argument and as a result
     * extra from the filter screen, and is parsed with a Gson TypeToken in both places.
     */
    public static final String BUNDLE_JSON_LIST_PLACES = "bundle_json_list_places";
    /**
     * When true, every onResume rebuilds the filter model from scratch and zeroes the shared
     * timestamp so the list is fetched again.
     */
    private boolean forceReloadOnResume = false;

    public static FragmentListOfPlaces newInstance() {
        FragmentListOfPlaces fragment = new FragmentListOfPlaces();
        // showActionBar is inherited; both factories clear it so the fragment uses its own header
        // views instead.
        fragment.showActionBar = false;
        return fragment;
    }

    public static FragmentListOfPlaces newInstance(boolean forceReloadOnResume) {
        FragmentListOfPlaces fragment = new FragmentListOfPlaces();
        fragment.forceReloadOnResume = forceReloadOnResume;
        fragment.showActionBar = false;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usarAnimacaoCarrinho = true;
        // configFilterModel runs before the arguments are read, so a "bundle_filter" argument
        // replaces the location-derived model entirely, coordinates included.
        configFilterModel();

        // Without arguments the model built by configFilterModel is all the fragment has.
        if (getArguments() == null || getArguments().isEmpty()) return;
        if (getArguments().get(BUNDLE_JSON_LIST_PLACES) != null) {
            Type listType = new TypeToken<List<PlaceModel>>(){}.getType();
            // A list passed in becomes listOfPlaces. When the shared timestamp is fresh,
            // loadOrFindPlaces shows it without a network request.
            listOfPlaces = SocialUtils.jsonToObject(getArguments().getString(BUNDLE_JSON_LIST_PLACES), listType);
        }
        if (getArguments().get("bundle_filter") != null) {
            filterModel = SocialUtils.jsonToObject(getArguments().getString("bundle_filter"), FilterModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_of_places, container, false);
        initViews(view);
        // Called after initViews because loadPlaces, showProgress and showViewErro all use the
        // views that initViews binds.
        loadOrFindPlaces();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showCarrinhoIfNeed();
    }

    @Override
    public void onResume() {
        super.onResume();
        showActionBar = false;
        reloadActionBar();
        showFirstTimePopupIfNeeded();
        // Zeroing the timestamp makes the first loadOrFindPlaces fetch. The unconditional call
        // that follows sees the timestamp still at 0 and calls findPlaces(false), which returns
        // early because encontrandoPlaces is already true. Without a forced reload, that call just
        // redraws the cached list while it is fresh.
        if(forceReloadOnResume) {
            configFilterModel();
            updateRestaurantsTimeStamp = 0;
            loadOrFindPlaces();
        }
        loadOrFindPlaces();
    }

    @Override
    public void onPause() {
        // Stops any pending local search before the fragment pauses.
        if(searchLocalUtils != null) searchLocalUtils.onPauseStopSearch();
        super.onPause();
        try {
            // Cancels a pending switch to the promotions list, so toggling just before leaving
            // cannot replace the fragment after it has paused.
            mHandler.removeCallbacks(mRunnable);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Location updates stop here and restart only when configFilterModelByGps creates and
        // connects a new tracker.
        LocationTracker.disconnect(locationTracker);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result so the tracker can carry on once location access is
        // granted.
        LocationTracker.onRequestResult(locationTracker, requestCode, permissions, grantResults);
    }

    @Override
    public void onLocationGiven(double lat, double lng) {
        // Only the default app variant reacts to GPS fixes.
        if (!SocialPlaceApp.getGlobalContext().isDefaultApp()) return;
        // A fix is ignored if either coordinate is exactly 0, or if tracking was disabled because
        // a saved address is in use.
        if (lat != 0.0 && lng != 0.0 && LocationTracker.isEnabled(locationTracker)) {
            Location loc = new Location("");
            loc.setLatitude(lat);
            loc.setLongitude(lng);

            // Stored globally so that configFilterModelByGps in a later instance can seed the
            // model before its own first fix arrives.
            SocialPlaceApp.getGlobalContext().setLocationTrackerLastLocation(loc);

            // A saved search address takes precedence over GPS, so a fix only drives the list when
            // no address is saved.
            if (SocialPlaceApp.getGlobalContext().getUserAddressSearch() == null) {
                showViewErro(STATUS_CARREGANDO);

                if (filterModel == null) {
                    filterModel = new FilterModel();
                }
                filterModel.setLat(lat);
                filterModel.setLng(lng);
                setAddressTextByGeocodingFilterModel(filterModel);
                // When a non-empty list was loaded less than sixty seconds ago, this redraws it
                // instead of fetching for the new coordinates.
                loadOrFindPlaces();
            }
        }
    }

    private void loadOrFindPlaces() {
        // now starts at 0, so if reading the clock throws, needUpdate becomes true and a fetch
        // happens.
        long now = 0;
        try {
            now = System.currentTimeMillis();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // Example: a load at 1,000,000 ms checked at 1,045,000 gives 45,000, which is not above
        // 60,000, so nothing is fetched. Checked at 1,061,000 it gives 61,000, so a fetch runs.
        boolean needUpdate = updateRestaurantsTimeStamp == 0 || now == 0  || now - updateRestaurantsTimeStamp > SEGUNDOS_ENTRE_FINDPLACES * 1000L;
        // Even with a fresh timestamp, an empty or null list is fetched instead of redrawn.
        if(!needUpdate && listOfPlaces != null && !listOfPlaces.isEmpty()) {
            showProgress(false);
            loadPlaces(listOfPlaces, carouselList);
        } else {
            // Not forced, so it does not start a second request while one is still running.
            findPlaces(false);
        }
    }

    private void configFilterModel() {
        // Always starts from a new model, which drops previous tags and search text. Latitude and
        // longitude stay 0 until one of the two sources fills them.
        filterModel = new FilterModel();

        // A saved address counts only when it has a location whose latitude and longitude are both
        // non-zero.
        if(isValidUserAddressSearch()) {
            configFilterModelWithUserAddressSearch();
        } else {
            configFilterModelByGps();
        }
    }

    private void configFilterModelByGps() {
        // The previous tracker is disconnected before the field is replaced, because once replaced
        // onStop could no longer reach it.
        LocationTracker.disconnect(locationTracker);
        locationTracker = new LocationTracker(myGetActivity(), true, true, this);
        LocationTracker.setEnabled(locationTracker, true);
        LocationTracker.connect(locationTracker);

        // Seeding from the last known fix lets findPlaces run before the first new fix arrives.
        // Without it the coordinates stay 0 and findPlaces shows STATUS_LOCALIZACAO_INDEFINIDA
        // until onLocationGiven fires.
        LocationModel lastLocation = SocialPlaceApp.getGlobalContext().getLocationTrackerLastLocation();
        if (lastLocation != null && lastLocation.getLat() != 0.0 && lastLocation.getLng() != 0.0) {
            filterModel.setLat(lastLocation.getLat());
            filterModel.setLng(lastLocation.getLng());
        }
    }

    private void configFilterModelWithUserAddressSearch() {
        // Disabling the tracker makes onLocationGiven ignore fixes while the saved address is in
        // use.
        LocationTracker.setEnabled(locationTracker, false);
        LocationTracker.disconnect(locationTracker);
        // The saved address is used only if its id matches, ignoring case, one of the logged-in
        // user's addresses.
        if(verificaAddressSearchUserAddresses()) {
            filterModel.setLat(SocialPlaceApp.getGlobalContext().getUserAddressSearch().getAddress_location().getLat());
            filterModel.setLng(SocialPlaceApp.getGlobalContext().getUserAddressSearch().getAddress_location().getLng());
        } else {
            // Otherwise the saved address is cleared and configFilterModel runs again to pick a
            // location source.
            SocialPlaceApp.getGlobalContext().cleanUserAddressSearch();
            configFilterModel();
        }
    }

    private void initViews(View view) {

        // Cleared on every view rebuild so that a recreated view does not send a term the empty
        // text field no longer shows.
        termSearch = "";

        showActionBar = false;
        reloadActionBar();
        setUpActionBar();

        tvMyLocationAddress = (TextView) view.findViewById(R.id.tv_my_location_address);
        // Runs before the list loads, using whichever model onCreate left in place, so the header
        // shows a location early.
        setAddressText();

        fragment_place_cardapio_coordinator_layout = (CoordinatorLayout) view.findViewById(R.id.fragment_place_cardaio_coordinator_layout);

        icFiltro = (ImageView) view.findViewById(R.id.ic_filtro);
        icFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current model as JSON to the filter screen under request code 167. The
                // filtered list it returns is handled in onActivityResult.
                openActivityForResult(ActivityFiltro.class, "bundle_filter", SocialUtils.objectToString(filterModel), 167);
            }
        });

        layoutMyLocation = (LinearLayout) view.findViewById(R.id.layout_my_location);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.blue_default);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh first resets search text, filters and carousel selections, then
                // forces a fetch.
                limparBusca();
                findPlaces(true);
            }
        });

        layoutMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address picker stays closed while the progress overlay has any opacity,
                // which is how this listener detects a load in progress. It also checks for null
                // because the listener is attached before progress is bound.
                if (progress == null || progress.getAlpha() != 0) return;
                openChangeLocation();
            }
        });
        progress = view.findViewById(R.id.fragment_list_places_progress);
        viewMensagemErro = view.findViewById(R.id.tv_fragment_list_places_no_results);
        btnTentarDenovo = (Button) view.findViewById(R.id.btn_fragment_list_places_tentar_denovo);
        tvErroMsg = (TextView) view.findViewById(R.id.tv_fragment_list_places_erro);
        vContainerListProgressPlaces = view.findViewById(R.id.container_list_progress_places);

        lv_places = (RecyclerView) view.findViewById(R.id.lv_fragment_chats);
        edtSearchPlaces = (EditText) view.findViewById(R.id.edt_pesquisa);
        btnPesquisarLimpar = (ImageButton) view.findViewById(R.id.btn_ok_pesquisa);
        edtSearchPlaces.setHint(getResources().getString(R.string.hint_search_places));

        // Search stays disabled until loadPlaces finishes its first pass, success or empty result.
        edtSearchPlaces.setEnabled(false);
        edtSearchPlaces.clearFocus();

        // SearchLocalUtils drives the text field and button. Submitting runs a forced fetch with
        // the typed text, and clearing resets the search.
        searchLocalUtils = new SearchLocalUtils(myGetActivity(), edtSearchPlaces, btnPesquisarLimpar, new CallbackSearch() {
            @Override
            public void onSearchText(String searchText) {
                buscarRestaurantes();
            }

            @Override
            public void onClearText(String searchText) {
                limparBusca();
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        lv_places.setLayoutManager(layoutManager);
        // The adapter starts with the same list objects as the fields. Later loads replace its
        // contents through cleanList and addAllList.
        listAdapter = new ListAdapterPlaces(getActivity(), listOfPlaces, this, carouselList, carouselFilterListener);
        lv_places.setAdapter(listAdapter);

        ibEu = view.findViewById(R.id.iv_places_eu);
        icFavActionBar = (ImageView) view.findViewById(R.id.iv_actionbar_mapa_locais_iconOfLeft);
        iconSwitch = (IconSwitch) view.findViewById(R.id.icon_switch);

        tvPlaces = (TextView) view.findViewById(R.id.tv_places);
        tvPromotions = (TextView) view.findViewById(R.id.tv_promo_guide);

        iv_iconOfCenter = (ImageView) view.findViewById(R.id.iv_actionbar_mapa_locais_iconOfCenter);
        tv_iconOfCenter = (TextView) view.findViewById(R.id.tv_actionbar_mapa_locais_iconOfCenter);

        ibEu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPerfil();
            }
        });
        // The favourites shortcut is shown and wired only in the default app variant.
        if (SocialPlaceApp.getGlobalContext().isDefaultApp()) {
            icFavActionBar.setVisibility(View.VISIBLE);
            icFavActionBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFavoritos();
                }
            });
        } else {
            icFavActionBar.setVisibility(View.INVISIBLE);
        }
        iv_iconOfCenter.setImageResource(R.drawable.ic_action_bar_promotion);
        tv_iconOfCenter.setText("PROMOÇÕES");
        tv_iconOfCenter.setTextColor(this.getResources().getColor(R.color.blue_default));
        iconSwitch.setChecked(IconSwitch.Checked.LEFT);
        iconSwitch.setCheckedChangeListener(new IconSwitch.CheckedChangeListener() {
            @Override
            public void onCheckChanged(IconSwitch.Checked current) {

                // Any change of the switch schedules mRunnable after 500 ms, which opens the
                // promotions list; onPause removes it if the fragment pauses first.
                mHandler.postDelayed(mRunnable, 500);
            }
        });

        // Places gets the bold font and full colour while promotions gets the regular font and
        // faded colour, marking places as the current tab.
        CalligraphyUtils.applyFontToTextView(tvPlaces, TypefaceUtils.load(myGetActivity().getAssets(), myGetActivity().getResources().getString(R.string.font_bold)));
        tvPlaces.setTextColor(this.getResources().getColor(R.color.blue_default));
        tvPlaces.setBackgroundResource(R.color.transparent);


        CalligraphyUtils.applyFontToTextView(tvPromotions, TypefaceUtils.load(myGetActivity().getAssets(), myGetActivity().getResources().getString(R.string.font_regular)));
        tvPromotions.setTextColor(this.getResources().getColor(R.color.blue_default_transparent));
        tvPromotions.setBackgroundResource(R.color.transparent);
        tvPromotions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the promotions label toggles the switch, which starts the same delayed
                // navigation.
                iconSwitch.toggle();
            }
        });
    }

    private void openPerfil() {
        // A logged-out user goes to login first. onActivityResult calls this method again after a
        // successful login.
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            fragmentCallback.requestFragment(FragmentMeuPerfil.newInstance(), null);
        } else {
            startActivityForResult(new Intent(myGetActivity(), ActivityLogin.class), REQUEST_LOGIN_PERFIL);
        }
    }

    private void showSnack(String msg) {
        Snackbar snackbar = Snackbar.make(fragment_place_cardapio_coordinator_layout, msg, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundResource(R.color.blue_default_dark);
        snackbar.show();
    }

    private boolean verificaAddressSearchUserAddresses() {
        // Only reached after isValidUserAddressSearch succeeded, so the saved search address is
        // non-null here. Returns false when logged out or when no id matches.
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            List<UserAddress> addressList = SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list();
            if (addressList != null) {
                for (UserAddress address : addressList) {
                    if (address.getAddress_id().equalsIgnoreCase(SocialPlaceApp.getGlobalContext().getUserAddressSearch().getAddress_id())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void setAddressText() {
        // GPS text is used only when no address is saved and the model has a coordinate. If
        // neither source applies, the label keeps its text.
        if(usandoGps()) {
            setAddressTextByGeocodingFilterModel(filterModel);
        } else if (usandoEndereco()) {
            setAddressTextByUserAddress(SocialPlaceApp.getGlobalContext().getUserAddressSearch());
        }
    }

    private boolean usandoEndereco() {
        return SocialPlaceApp.getGlobalContext().getUserAddressSearch() != null;
    }

    private boolean usandoGps() {
        // Uses ||, so a model with only one non-zero coordinate counts as GPS here, while
        // findPlaces needs both to be non-zero.
        return SocialPlaceApp.getGlobalContext().getUserAddressSearch() == null && (filterModel != null && (filterModel.getLat() != 0 || filterModel.getLng() != 0));
    }

    private void setAddressTextByGeocodingFilterModel(FilterModel filterModel) {
        // Reverse-geocodes the model's coordinates through GeocodeUtil. The label is left as it is
        // when no address, or no city and district text, comes back.
        UserAddress address = GeocodeUtil.getUserAddressByLocation(myGetActivity(), filterModel.getLat(), filterModel.getLng());
            if(address != null && address.getCidadeEBairro() != null) {
                tvMyLocationAddress.setText(address.getCidadeEBairro());
            }
    }

    private void setAddressTextByUserAddress(UserAddress address) {
         if(address != null) {
             tvMyLocationAddress.setText(address.getEnderecoReduzidoFormatado());
         }
    }

    private void buscarRestaurantes() {
        termSearch = edtSearchPlaces.getText().toString();
        // Forced so that a submitted search runs even while another request is in flight.
        findPlaces(true);
    }

    private void limparBusca() {
        SocialUtils.hideKeyboard(myGetActivity(), edtSearchPlaces);
        edtSearchPlaces.clearFocus();
        termSearch = "";
        edtSearchPlaces.setText("");
        filtroAplicado = false;
        // Only the coordinates survive the reset; tags and search text are dropped along with the
        // old model.
        double lat = filterModel.getLat();
        double lng = filterModel.getLng();
        filterModel = new FilterModel();
        filterModel.setLat(lat);
        filterModel.setLng(lng);
        // With every carousel deselected, the next findPlaces sends an empty tag list.
        for (Carousel c : carouselList) {
            c.setSelected(false);
        }
        // Refills the adapter with the last loaded list so the screen has content while the forced
        // fetch runs. This is skipped before initViews has created the adapter.
        if (listAdapter != null) {
            listAdapter.cleanList();
            listAdapter.addAllList(listOfPlaces, carouselList);
            findPlaces(true);
        }
    }

    private boolean configFilterModelByDefaultAddress() {
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            List<UserAddress> addressList = SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list();
            if (addressList != null && !addressList.isEmpty()) {
                // The first address is the fallback, and the loop keeps the last one flagged as
                // default. For example, [A, B(default), C(default)] selects C.
                UserAddress defaultAddress = addressList.get(0);
                for (UserAddress u : addressList) {
                    if (u.isAddress_default()) {
                        defaultAddress = u;
                    }
                }
                // The chosen address is saved and applied only when its location has non-zero
                // latitude and longitude.
                if(isValidUserAddress(defaultAddress)) {
                    SocialPlaceApp.getGlobalContext().saveUserAddressSearch(defaultAddress);
                    filterModel.setLat(defaultAddress.getAddress_location().getLat());
                    filterModel.setLng(defaultAddress.getAddress_location().getLng());
                }
            }
            // Returns true for any logged-in user, even when the list is empty or no valid address
            // was applied.
            return true;
        }
        return false;
    }

    private void openChangeLocation() {
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            Intent intent = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
            intent.putExtra("request_from", 1);
            intent.putExtra("usar_localizacao", true);
            // The result comes back under request code 748 in onActivityResult.
            startActivityForResult(intent, 748);
        } else {
            startActivityForResult(new Intent(myGetActivity(), ActivityLogin.class), REQUEST_LOGIN_TROCAR_ENDERECO);
        }
    }

    @Override
    public void onItemClick(PlaceModel item, int position) {
        // When a delivery is already requested, the delivery timer screen opens instead of the
        // selected place's menu.
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().isRequested()) {
            fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(), null);
        } else {
            fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(item), null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to the tracker first, whatever the request code, so location-related results
        // still reach it.
        LocationTracker.onActivityResult(locationTracker, requestCode, resultCode, data);
        // The filter screen returns an already filtered list, which is shown directly instead of
        // starting a new query.
        if (requestCode == 167 && resultCode == Activity.RESULT_OK) {
            filtroAplicado = true;
            Type listType = new TypeToken<List<PlaceModel>>() {}.getType();
            // When either coordinate is 0, the returned list is discarded and the unknown-location
            // message is shown.
            if (filterModel.getLat() != 0 && filterModel.getLng() != 0) {
                String listOfPlacesJson = data.getStringExtra(BUNDLE_JSON_LIST_PLACES);
                listOfPlaces = SocialUtils.jsonToObject(listOfPlacesJson, listType);
                // The filtered list counts as a fresh load, so onResume shows it instead of
                // asking the server again with the unfiltered model.
                updateRestaurantsTimeStamp = System.currentTimeMillis();
                if(listAdapter != null) listAdapter.cleanList();
                if (listOfPlaces.size() > 0) {
                    showViewErro(STATUS_OK);
                    listAdapter.addAllList(listOfPlaces, carouselList);
                } else {
                    showViewErro(STATUS_BUSCA_VAZIA);
                }
            } else {
                showViewErro(STATUS_LOCALIZACAO_INDEFINIDA);
            }
        } else if(requestCode == 748){
            // A valid selected address becomes the saved search address, updates the model and
            // header, and forces a fetch. An address without a non-zero location is ignored.
            if (data != null && data.hasExtra("address_selected")) {
                UserAddress address = SocialUtils.jsonToObject(data.getStringExtra("address_selected"), UserAddress.class);
                if(isValidUserAddress(address)) {
                    SocialPlaceApp.getGlobalContext().saveUserAddressSearch(address);
                    filterModel.setLat(address.getAddress_location().getLat());
                    filterModel.setLng(address.getAddress_location().getLng());
                    setAddressTextByUserAddress(address);
                    findPlaces(true);
                }
            } else {
                // Returning without a selection replaces this screen with a new instance, which
                // rebuilds its model in onCreate.
                fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
            }
        } else if (requestCode == REQUEST_LOGIN_TROCAR_ENDERECO && resultCode == Activity.RESULT_OK) {
            // After login the user's default address is applied before the interrupted action is
            // retried.
            configFilterModelAfterLogin();
            openChangeLocation();
        } else if (requestCode == REQUEST_LOGIN_FAVORITOS && resultCode == Activity.RESULT_OK) {
            configFilterModelAfterLogin();
            openFavoritos();
        } else if (requestCode == REQUEST_LOGIN_PERFIL && resultCode == Activity.RESULT_OK) {
            configFilterModelAfterLogin();
            openPerfil();
        }
    }

    private void configFilterModelAfterLogin() {
        configFilterModelByDefaultAddress();
    }

    private void openFavoritos() {
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            fragmentCallback.requestFragment(FavoritosFragment.newInstance(FavoritosFragment.TP_FAVORITOS.LOCAIS), null);
        } else {
            startActivityForResult(new Intent(myGetActivity(), ActivityLogin.class), REQUEST_LOGIN_FAVORITOS);
        }
    }

    private void findPlaces(final boolean forcaAtualizar) {
        // Forced calls skip this guard, so two requests can be outstanding at once; whichever
        // finishes last decides what is shown.
        if (encontrandoPlaces && !forcaAtualizar) {
            return;
        }
        // If either coordinate is 0, no request is sent and the message offers address selection.
        // The progress overlay is not shown.
        if (filterModel.getLat() == 0 || filterModel.getLng() == 0) {
            showViewErro(STATUS_LOCALIZACAO_INDEFINIDA);
            return;
        }
        showProgress(true);
        encontrandoPlaces = true;
        List<String> tagList = new ArrayList<>();
        // Tags are replaced only when carousels exist. A selected carousel sets filtroAplicado,
        // but nothing here clears it.
        if (carouselList != null && !carouselList.isEmpty()) {
            for (Carousel o : carouselList) {
                if (o.isSelected()) {
                    filtroAplicado = true;
                    tagList.add(o.getTag());
                }
            }
            filterModel.setTags(tagList);
        }
        // The search term is sent on every request, as an empty string when there is none.
        filterModel.setSearch(termSearch);

        PlaceService.getListOfPlacesByLocation(myGetActivity(), filterModel, new PlaceService.OnGetListPlaces() {
            @Override
            public void onSucess(String message, List<PlaceModel> listOfPlaces, List<Carousel> listOfCarousel) {
                try {
                    // The timestamp is updated only on success, so after an error the next
                    // loadOrFindPlaces fetches again.
                    updateRestaurantsTimeStamp = System.currentTimeMillis();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                showProgress(false);
                swipeRefresh.setRefreshing(false);
                encontrandoPlaces = false;
                // The callback's lists shadow the field; loadPlaces stores the places list only if
                // it is non-empty.
                loadPlaces(listOfPlaces, listOfCarousel);
            }

            @Override
            public void onError(String message) {
                showProgress(false);
                swipeRefresh.setRefreshing(false);
                encontrandoPlaces = false;
                showViewErro(STATUS_ERRO_CONEXAO);
            }
        });
    }

    private void loadPlaces(List<PlaceModel> listOfPlaces, List<Carousel> listOfCarousel) {
        // The header is refreshed because the coordinates may have changed since the view was
        // built.
        setAddressText();

        // An empty or null carousel response keeps the current carousel list and its selections.
        if(listOfCarousel != null && listOfCarousel.size() > 0) {
            //copiar a seleção dos carrosseis anteriores
            if(carouselList!=null && !carouselList.isEmpty()) {
                for(Carousel old : carouselList) {
                    for(Carousel n : listOfCarousel) {
                        if(n.get_id().equals(old.get_id())) {
                            n.setSelected(old.isSelected());
                        }
                    }
                }
            }
            carouselList = listOfCarousel;
            // Sorts ascending by order. For orders 3 and 1 the subtraction gives 2, so the entry
            // with order 1 comes first.
            Collections.sort(carouselList, new Comparator<Carousel>() {
                @Override
                public int compare(Carousel o1, Carousel o2) {
                    return o1.getOrder() - o2.getOrder();
                }
            });
        }
        // An empty result leaves listOfPlaces unchanged, so the cached list survives. For example,
        // a search for a term with no matches shows STATUS_BUSCA_VAZIA, while an empty response
        // with no term and no filter shows the region message.
        if (listOfPlaces == null || listOfPlaces.size() <= 0) {
            if ((termSearch == null || termSearch.isEmpty() || "".equalsIgnoreCase(termSearch)) && !filtroAplicado) {
                showViewErro(STATUS_LISTA_VAZIA_PARA_REGIAO);
            } else {
                showViewErro(STATUS_BUSCA_VAZIA);
            }
        } else {
            this.listOfPlaces = listOfPlaces;
            listOfPlacesSearch = new ArrayList<>();
            listOfPlacesSearch.addAll(listOfPlaces);
            // Clears the adapter before adding, so rows from the previous load are not shown
            // alongside the new ones.
            if (listAdapter != null && listAdapter.getItemCount() > 0) {
                listAdapter.cleanList();
                listAdapter.addAllList(listOfPlaces, this.carouselList);
            } else {
                if (listAdapter != null) {
                    listAdapter.addAllList(listOfPlaces, this.carouselList);
                } else {
                    // Without an adapter, the screen is replaced by a new instance instead of
                    // being filled.
                    fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
                }
            }
            showViewErro(STATUS_OK);
        }

        // Search is enabled after any completed load, including an empty one.
        edtSearchPlaces.setEnabled(true);
    }

    private void showProgress(boolean on) {
        if (on) {
            // Fades the overlay to 60% opacity when loading and to 0 when done. The location
            // header's click listener treats any opacity other than exactly 0 as loading,
            // including partway through the fade-out.
            progress.animate().alpha(0.6f).setStartDelay(0).setDuration(200).start();
        } else {
            progress.animate().alpha(0.0f).setDuration(200).setStartDelay(50).start();
        }
    }

    private void showViewErro(int tipoErro) {
        // Every message case rebinds the retry button's listener, so its action always matches the
        // latest status. An unknown code leaves all views as they were.
        switch (tipoErro) {
            case STATUS_CARREGANDO:
                vContainerListProgressPlaces.setVisibility(View.VISIBLE);
                viewMensagemErro.setVisibility(View.GONE);
                vContainerListProgressPlaces.setVisibility(View.VISIBLE);
                break;
            case STATUS_OK:
                vContainerListProgressPlaces.setVisibility(View.VISIBLE);
                viewMensagemErro.setVisibility(View.GONE);
                break;
            case STATUS_LOCALIZACAO_INDEFINIDA:
                vContainerListProgressPlaces.setVisibility(View.GONE);
                viewMensagemErro.setVisibility(View.VISIBLE);
                tvErroMsg.setText("Ainda não conseguimos identificar sua localização.");
                btnTentarDenovo.setText("Selecionar endereço.");
                btnTentarDenovo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openChangeLocation();
                    }
                });
                btnTentarDenovo.setVisibility(View.VISIBLE);
                break;
            case STATUS_BUSCA_VAZIA:
                vContainerListProgressPlaces.setVisibility(View.GONE);
                viewMensagemErro.setVisibility(View.VISIBLE);
                tvErroMsg.setText("Nenhum estabelecimento encontrado para busca.");
                btnTentarDenovo.setText("Limpar busca");
                btnTentarDenovo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        limparBusca();
                    }
                });
                btnTentarDenovo.setVisibility(View.VISIBLE);
                break;
            case STATUS_ERRO_CONEXAO:
                vContainerListProgressPlaces.setVisibility(View.GONE);
                viewMensagemErro.setVisibility(View.VISIBLE);
                tvErroMsg.setText("Ocorreu um problema de conexão. Verifique sua conexão e tente novamente em alguns instantes.");
                btnTentarDenovo.setText("Tentar novamente");
                btnTentarDenovo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry shows the list container again and forces a fetch, bypassing the
                        // in-flight guard.
                        showViewErro(STATUS_CARREGANDO);
                        findPlaces(true);
                    }
                });
                btnTentarDenovo.setVisibility(View.VISIBLE);
                break;
            case STATUS_LISTA_VAZIA_PARA_REGIAO:
                vContainerListProgressPlaces.setVisibility(View.GONE);
                viewMensagemErro.setVisibility(View.VISIBLE);
                tvErroMsg.setText("Desculpe, estamos cadastrando estabelecimentos em sua região. Indique um estabelecimento para o SocialPlace! Entre em contato em Configurações > Fale Conosco.");
                btnTentarDenovo.setText("Alterar endereço de entrega");
                btnTentarDenovo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openChangeLocation();
                    }
                });
                btnTentarDenovo.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void showFirstTimePopupIfNeeded() {
        try {
            // Only updates flags. The first time a newly registered, logged-in user reaches this
            // screen, it marks the popup as seen and clears the new-registration flag, so this
            // happens once. Exceptions are logged, not rethrown.
            if (!SocialPlaceApp.getGlobalContext().hasSeenFirstTimePopup() && SocialPlaceApp.getGlobalContext().isNovoCadastro() && SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
                SocialPlaceApp.getGlobalContext().saveFirstTimePopup(true);
                SocialPlaceApp.getGlobalContext().saveNovoCadastro(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private boolean isValidUserAddressSearch() {
        return isValidUserAddress(SocialPlaceApp.getGlobalContext().getUserAddressSearch());
    }

    private boolean isValidUserAddress(UserAddress address) {
        // A latitude or longitude of exactly 0 makes the address invalid, matching the check
        // findPlaces applies to the model.
        return address != null && address.getAddress_location()!=null && (address.getAddress_location().getLat() != 0 && address.getAddress_location().getLng() != 0);
    }

    @Override
    public void setUpActionBar() { }

    /**
     * mRunnable replaces this screen with the promotions list. It is posted by the switch listener
     * and removed in onPause.
     */
    Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable(){
        @Override
        public void run() {
            fragmentCallback.requestFragment(FragmentListOfPromotions.newInstance(), null);
        }
    };

    private void onCarrouselClick(Carousel carousel, int index){
    }

    /**
     * Adopts the adapter's carousel list so that findPlaces reads the same selection flags the
     * user just changed, then forces a fetch.
     */
    private RecyclerViewClickListenerCarouselFilter<Carousel> carouselFilterListener = new RecyclerViewClickListenerCarouselFilter<Carousel>() {
        @Override
        public void onItemClick(Carousel carousel, int index, List<Carousel> carouselList) {
            FragmentListOfPlaces.this.carouselList = carouselList;
            onCarrouselClick(carousel, index);
            findPlaces(true);
        }
    };
}
