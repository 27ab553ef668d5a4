/*
 * Shows the products of one menu category for a place as a sectioned list, with local text search,
 * a side drawer for subtype filtering and ordering, and cart actions on each row. The product list
 * arrives as JSON in the fragment arguments and is kept whole in listOfProducts, while search and
 * filter results go into listOfProductsFiltered. The flags isSearch and isFiltering pick which of
 * the two lists backs the adapter, dialogs, carousel and cart calls, so positions from the adapter
 * index into that list. Adding an item first checks login, whether the place is open, other
 * orders, the order case and, for cases 2 and 3, whether the delivery address is served. Tapping a
 * product opens a carousel fragment with the active list serialized to JSON.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityLogin;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.adapter.listadapter.FiltroAdapter;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterSpecificProduct;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerAdapterAdicionais;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewSpecificProductClickListener;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.interfaces.CallbackAdicional;
import br.com.vallavel.socialplace.interfaces.CallbackCarrinho;
import br.com.vallavel.socialplace.interfaces.CallbackOnEnderecoAtendeAdicionarItem;
import br.com.vallavel.socialplace.interfaces.CallbackSearch;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarEndereco;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarOutrosPedidos;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.model.AdditionalModel;
import br.com.vallavel.socialplace.services.model.MenuModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;
import br.com.vallavel.socialplace.utils.AddressUtil;
import br.com.vallavel.socialplace.utils.SearchLocalUtils;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentListOfProducts extends
        FragmentBaseEscolherTipoDoPedido implements RecyclerViewSpecificProductClickListener<SpecificProduct> {

    /**
     * Passed to every ListAdapterSpecificProduct built here, so the product list never shows
     * headers for empty sections, while the filter adapter is told to show them.
     */
    private static final boolean SHOULD_SHOW_EMPTY_SECTIONS = false;

    /**
     * Argument keys read in onCreate; BUNDLE_LIST_PRODUCTS holds the category's products as a JSON
     * array of SpecificProduct.
     */
    public static final String PLACE_MODEL = "place_model";
    public static final String MENU_MODEL = "menu_model";
    public static final String SEARCH_TEXT = "search_text";
    public static final String TABLE = "table_model";
    public static final String BUNDLE_VERIFICACAO_BAIRRO_ATENDIMENTO = "verificacao_bairro";
    public static final String BUNDLE_LIST_PRODUCTS = "bundle_list_products";

    private RecyclerView rv_specificProduct;
    private RecyclerView filtroRecyclerView;
    private PlaceModel placeModel;
    private String searchText;
    private ImageButton btnLimparPesquisa;
    private ListAdapterSpecificProduct listAdapter;
    /**
     * Starts as an adapter with no context and an empty list so that sort() and
     * filterSubcategory() can read selectedOrder and selectedSubtype even when the menu has no
     * subtypes and initAndSetViews never replaces it.
     */
    private FiltroAdapter filtroAdapter = new FiltroAdapter(null, new ArrayList<>());
    /**
     * Full product list for the category; it is replaced by the carousel's result in
     * onActivityResult and sorted in place by sort() when no search or filter is active.
     */
    private List<SpecificProduct> listOfProducts = new ArrayList<>();
    /**
     * Search and subtype results; it is used instead of listOfProducts whenever isSearch or
     * isFiltering is true, including for position lookups in the dialogs and cart callbacks.
     */
    private List<SpecificProduct> listOfProductsFiltered = new ArrayList<>();
    private LinearLayout llEmpty;
    private TextView msgEmpty;
    private EditText edtSearch;
    /**
     * True while the search box holds text that produced results; together with isFiltering it
     * decides which list is active.
     */
    private boolean isSearch = false;
    private Button btnEmpty;
    private SearchLocalUtils searchLocalUtils;
    /**
     * Neighbourhood service state for the place: 0 is not yet checked or reset after cancelling or
     * changing address, 1 is set after a successful check, and 0 or 2 make cases 2 and 3 re-run
     * the address check before adding an item.
     */
    private int atendeBairro = 0;
    private NavigationView navigationItem;
    private DrawerLayout drawer;
    private ImageButton filtrosButton;
    View btnVoltar;
    ImageView ivActionBar;
    TextView tv_actionBarMessage;
    private Bitmap bitmapCat;
    /**
     * Request code compared in onActivityResult to take the updated product list back from the
     * carousel.
     */
    private static final int REQUEST_CARROSSEL = 801;
    /**
     * True while a subtype other than the one with id "0" is selected in the filter drawer.
     */
    private boolean isFiltering = false;
    /**
     * Raw JSON of the product list as received in the arguments.
     */
    String json;

    /**
     * Reads the arguments into fields, including menuModel and currentCase from the base class,
     * then logs an "open_category" analytics event with the category name.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure here, such as missing arguments, a null menuModel or JSON that cannot be
        // parsed, makes the fragment ask its host to remove it instead of showing a broken list.
        try {
            Bundle args = getArguments();
            placeModel = (PlaceModel) args.getSerializable(PLACE_MODEL);
            menuModel = (MenuModel) args.getSerializable(MENU_MODEL);
            currentCase = args.getInt("CASE");
            searchText = args.getString(SEARCH_TEXT, "");

            json = args.getString(BUNDLE_LIST_PRODUCTS);
            // TypeToken keeps the generic element type so the JSON array is turned into
            // SpecificProduct objects and not into generic maps.
            Type type = new TypeToken<List<SpecificProduct>>() {
            }.getType();
            listOfProducts = (List<SpecificProduct>) SocialUtils.jsonToObject(json, type);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, menuModel.getCategoria());
            FirebaseAnalytics.getInstance(myGetActivity()).logEvent("open_category", params);
        } catch (Exception e) {
            fragmentCallback.requestSuicide();
        }
    }

    /**
     * Replaces the action bar with the product list layout and keeps references to its title, back
     * button, icon and filter button; onViewCreated calls it directly and again through
     * initAndSetViews.
     */
    @Override
    protected void setUpActionBar(){
        reloadActionBar();
        actionBar.setCustomView(R.layout.actionbar_list_products);
        tv_actionBarMessage = (TextView) actionBar.getCustomView()
                .findViewById(R.id.tv_actionbar_cadastro);
        btnVoltar = actionBar.getCustomView()
                .findViewById(R.id.ib_voltar);
        ivActionBar = (ImageView) actionBar.getCustomView()
                .findViewById(R.id.iv_actionbar_icon);
        filtrosButton = actionBar.getCustomView().findViewById(R.id.filtrosButton);
        filtrosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilterDrawer();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first category opened ever, the carousel is shown at the first product; otherwise
        // the filter drawer is opened once on the first visit, and each flag is cleared so neither
        // happens again.
        if (listOfProducts != null
                && !listOfProducts.isEmpty()
                && SocialPlaceApp.getGlobalContext().isFirstTimeCategoriaOpened()) {
            SocialPlaceApp.getGlobalContext().saveFirstTimeCategoriaOpened(false);
            openCarrossel(listOfProducts, 0);
        } else if (SocialPlaceApp.getGlobalContext().isFilterFirstTime()){
            toggleFilterDrawer();
            SocialPlaceApp.getGlobalContext().saveFirstFilterOpened(false);
        }
    }

    /**
     * Starts an asynchronous neighbourhood check for the place and stores its result in
     * atendeBairro when it arrives, so an add tapped before the reply still sees 0 and runs the
     * full address check.
     */
    private void verificaAtendimentoBairro() {
        // Case 4 needs no delivery address check, so the state stays 0 and is not read for that
        // case.
        if (currentCase == 4)
            return;

        // Without a place id there is nothing to check, so the user is sent back to the place
        // list.
        if (placeModel.get_id() == null) {
            fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
            return;
        }
        AddressUtil.verificaAtendimentoBairro(myGetActivity(), placeModel.get_id(), new UserService.OnVerificaAtendimentoBairro() {
            @Override
            public void onResult(int result) {
                atendeBairro = result;
            }
        });
    }

    /**
     * Wires the views after onCreateView and onViewCreated: the filter drawer when the menu has
     * subtypes, the empty-result button, the search hint, the back button, and then either the
     * favourites list or the category photo load that finishes setup in onLoadMiniaturaCategoria.
     */
    void initAndSetViews() {
        setUpActionBar();
        // Menus with subtypes get a working filter drawer; the others lose the navigation view and
        // the filter button is hidden.
        if (menuModel.getSubtype() != null){
            drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(@NonNull View drawerView) {

                }

                @Override
                public void onDrawerClosed(@NonNull View drawerView) {
                    // Closing the drawer is the moment the filter choice is applied: it resets the
                    // filtered list to a full copy and lets search() apply the text query, the
                    // subtype and the order again.
                    isFiltering = !filtroAdapter.selectedSubtype.getSubtype_id().equals("0");
                    listOfProductsFiltered = new ArrayList<>(listOfProducts);
                    search();
                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            });
            // Replaces the placeholder adapter created with the field so the drawer lists this
            // menu's subtypes; one column makes the grid act as a vertical list.
            filtroAdapter = new FiltroAdapter(getContext(), menuModel.getSubtype());
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
            filtroAdapter.setLayoutManager(layoutManager);
            filtroAdapter.shouldShowHeadersForEmptySections(true);
            filtroRecyclerView.setAdapter(filtroAdapter);
            filtroRecyclerView.setLayoutManager(layoutManager);
            // The drawer is unlocked only here, so it can be swiped open only when there are
            // subtypes to choose.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            // With the navigation view removed, toggleFilterDrawer finds no right-hand drawer, and
            // its catch block logs the resulting exception.
            drawer.removeView(navigationItem);
            filtrosButton.setVisibility(View.INVISIBLE);
        }

        // onCreateView normally consumes searchText and sets it to null first, so this block runs
        // only if the text is still set at this point.
        if (searchText != null && !searchText.isEmpty()) {
            edtSearch.setText(searchText);
            searchText = null;
            isSearch = true;
            String currentCatName = "";
            if (menuModel != null && menuModel.getCategoria() != null)
                    currentCatName = menuModel.getCategoria();

            String msg = "Não encontramos nenhum resultado para " + searchText
                    + " na categoria " + currentCatName;
            msgEmpty.setText(msg);
        }

        // The empty-result button repeats the current query over the place's whole menu by going
        // back to the menu fragment.
        btnEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String search = edtSearch.getText().toString();
                boolean crashed = false;

                FragmentPlaceCardapio fragmentPlaceCardapioOpened = fragmentCallback
                        .getFragmentPlaceCardapioOpened();
                // An open menu fragment is reused with its own arguments updated with the place
                // and the new query; if that throws, or no such fragment is open, a new one is
                // created with the same values.
                if (fragmentPlaceCardapioOpened != null) {
                    try {
                        Bundle b = fragmentPlaceCardapioOpened.getArguments();
                        b.putSerializable("placeID", placeModel);
                        b.putString("new_search", search);
                        fragmentCallback.requestFragment(fragmentPlaceCardapioOpened, b);
                    } catch (Exception e) {
                        crashed = true;
                        Crashlytics.logException(e);
                    }
                    if (crashed) {
                        fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(placeModel,
                                search), null);
                    }
                } else {
                    fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(placeModel,
                            search), null);
                }
            }
        });

        // The hint names the menu type when present, for example a type of "Pizzas" gives the
        // buscar_um_item_em string, a space and "Pizzas".
        if (menuModel != null && menuModel.getType() != null) {
            edtSearch.setHint(getResources().getString(
                    R.string.buscar_um_item_em)
                    + " "
                    + menuModel.getType());
        } else {
            edtSearch.setHint(getResources().getString(
                    R.string.hint_search_an_item));
        }
        if (btnVoltar != null) {
            btnVoltar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myGetActivity().onBackPressed();
                }
            });
        }

        // The favourites pseudo-category uses a local icon and binds the full list at once, with
        // no network load for the action bar image.
        if (menuModel != null && menuModel.getCategoria_id().equalsIgnoreCase("menu_favorito")) {
            tv_actionBarMessage.setText("Meus Produtos Favoritos");
            ivActionBar.setImageResource(R.drawable.navbar_favoritos_on);

            // The same drawable is kept as a bitmap because each ListAdapterSpecificProduct is
            // given bitmapCat.
            bitmapCat = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.navbar_favoritos_on)).getBitmap();

            listAdapter = null;

            listAdapter = new ListAdapterSpecificProduct(
                    myGetActivity(), this, listOfProducts, bitmapCat
            );
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            rv_specificProduct.setLayoutManager(layoutManager);
            listAdapter.shouldShowHeadersForEmptySections(SHOULD_SHOW_EMPTY_SECTIONS);
            rv_specificProduct.setAdapter(listAdapter);
            rv_specificProduct.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
            // Favourites start with search off, so taps and cart actions index into
            // listOfProducts.
            isSearch = false;
        } else {
            if (tv_actionBarMessage != null) {
                if (menuModel != null && menuModel.getType() != null)
                    tv_actionBarMessage.setText(menuModel.getType());
            }
            // A normal category needs its photo to continue: the rest of the setup, including the
            // search helper and the list, runs from the load listener.
            if (ivActionBar != null && menuModel != null && menuModel.getCategoria_photo() != null
                    && !menuModel.getCategoria_photo().isEmpty()) {
                RequestOptions options = new RequestOptions()
                        .priority(Priority.IMMEDIATE);

                // The photo path from the menu is appended to a fixed server base address, and
                // IMMEDIATE priority asks Glide to load it before other pending requests.
                Glide.with(myGetActivity())
                        .asBitmap()
                        .load("https://api.shop.example:443/"+menuModel.getCategoria_photo())
                        .apply(options)
                        .listener(new RequestListener<Bitmap>() {
                            // On failure the setup still continues with no thumbnail, so the list
                            // is shown with bitmapCat unchanged; returning false lets Glide handle
                            // the failed target itself.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                onLoadMiniaturaCategoria(null);
                                return false;
                            }

                            // Returning true tells Glide the result was consumed, so the image is
                            // set on the view by onLoadMiniaturaCategoria and not by Glide.
                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                onLoadMiniaturaCategoria(resource);
                                return true;
                            }
                        })
                        .into(ivActionBar);
            } else {
                // A category with no photo path closes this fragment.
                fragmentCallback.requestSuicide();
            }
        }
    }

    /**
     * Finishes view setup after the category photo load, with a null bitmap when the load failed:
     * stores the thumbnail, attaches the search helper to the search box, then shows either the
     * search results, the full list or the empty message.
     */
    private void onLoadMiniaturaCategoria(Bitmap bitmapCat) {

        if (bitmapCat != null) {
            this.bitmapCat = bitmapCat;
            ivActionBar.setImageBitmap(this.bitmapCat);
        }

        // SearchLocalUtils drives the search box and clear button and calls back here; both typing
        // and clearing re-run search(), which shows the full list again when the box is empty.
        searchLocalUtils = new SearchLocalUtils(myGetActivity(), edtSearch,
                btnLimparPesquisa, new CallbackSearch() {
            @Override
            public void onSearchText(String textToSearch) {
                search();
            }

            @Override
            public void onClearText(String textToSearch) {
                // Clearing also drops focus and hides the keyboard before the full list is
                // restored.
                edtSearch.clearFocus();
                SocialUtils.hideKeyboard(myGetActivity(), edtSearch);
                search();
            }
        });

        // When a search text came in through the arguments, isSearch is already true, so the list
        // starts filtered by that text and not unfiltered.
        if (listOfProducts.size() > 0) {
            if (isSearch) {
                search();
            } else {
                listAdapter = new ListAdapterSpecificProduct(
                        myGetActivity(), this, listOfProducts, bitmapCat
                );
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                rv_specificProduct.setLayoutManager(layoutManager);
                listAdapter.shouldShowHeadersForEmptySections(SHOULD_SHOW_EMPTY_SECTIONS);
                rv_specificProduct.setAdapter(listAdapter);
                llEmpty.setVisibility(View.GONE);
            }
        } else {
            // With no products the empty layout is shown, using whatever text is in the search box
            // in its message.
            llEmpty.setVisibility(View.VISIBLE);
            String currentCatName = "";
            if (menuModel != null && menuModel.getCategoria() != null) {
                currentCatName = menuModel.getCategoria();
            }

            String msg = "Não encontramos nenhum resultado para " + edtSearch.getText()
                    + " na categoria " + currentCatName;
            msgEmpty.setText(msg);
        }
    }

    /**
     * The search helper is asked to stop its pending search before the fragment pauses; it is null
     * when setup did not reach onLoadMiniaturaCategoria, as in the favourites path.
     */
    @Override
    public void onPause() {
        if (searchLocalUtils != null)
            searchLocalUtils.onPauseStopSearch();
        super.onPause();
    }

    /**
     * Inflates the layout, binds the views, and applies an initial search text from the arguments
     * before initAndSetViews runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_of_products, container,
                false);
        rv_specificProduct = (RecyclerView) v.findViewById(R.id.lv_fragment_chats);
        filtroRecyclerView = v.findViewById(R.id.filtro_recyclerView);
        btnLimparPesquisa = (ImageButton) v.findViewById(R.id.btn_ok_pesquisa);
        msgEmpty = (TextView) v
                .findViewById(R.id.tv_fragment_meus_chats_noresult);
        llEmpty = (LinearLayout) v.findViewById(R.id.ll_busca_vazia);
        btnEmpty = (Button) v.findViewById(R.id.btn_buscar_outra_categoria);
        edtSearch = (EditText) v.findViewById(R.id.edt_pesquisa);
        // The drawer layout is the root for the filter panel; nav_view is its right-hand drawer
        // holding the subtype list.
        drawer = v.findViewById(R.id.drawer_layout);
        navigationItem = v.findViewById(R.id.nav_view);

        // The incoming search text is copied into the box and then set to null so the same block
        // in initAndSetViews does not repeat it, and isSearch makes the first display run
        // search().
        if (searchText != null && !searchText.isEmpty()) {
            String currentCatName = "";
            if (menuModel != null && menuModel.getCategoria() != null) {
                currentCatName = menuModel.getCategoria();
            }
            String msg = "Não encontramos nenhum resultado para " + searchText
                    + " na categoria " + currentCatName;
            msgEmpty.setText(msg);
            edtSearch.setText(searchText);
            searchText = null;
            isSearch = true;
        }

        if (menuModel != null && menuModel.getType() != null) {
            edtSearch.setHint(getResources().getString(
                    R.string.buscar_um_item_em)
                    + " "
                    + menuModel.getType());
        } else {
            edtSearch.setHint(getResources().getString(
                    R.string.hint_search_an_item));
        }

        return v;
    }

    /**
     * Requires a delivery user before anything else, then starts the neighbourhood check and
     * builds the views.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpActionBar();
        isFiltering = false;
        // Without a delivery user the place list is requested and the rest of the setup is
        // skipped.
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser() == null) {
            fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
            return;
        }
        if (currentCase != 4) {
            verificaAtendimentoBairro();
        }
        initAndSetViews();
    }


    /**
     * Filters listOfProducts by the words in the search box, keeping a product only when every
     * word matches its description, name or type, then applies the subtype filter and the chosen
     * order.
     */
    public void search() {
        // TextUtils.isEmpty does not trim, so a box holding only spaces still counts as a query.
        if (!TextUtils.isEmpty(edtSearch.getText().toString())) {
            String query = edtSearch.getText().toString();
            // so pesquisamos se tiver algo no edittext
            listOfProductsFiltered.clear();
            // Splitting on single spaces gives one token per word; doubled spaces give an empty
            // token, and an empty token is contained in every string.
            String t[] = new String[0];
            try {
                t = query.split(" ");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A query made only of spaces splits into an empty array, so the whole query becomes
            // the single token.
            if (t.length == 0) {
                t = new String[1];
                t[0] = query;
            }
            // Each token scans the whole list, so a product is added once for every token it
            // matches, and this repeat count is what the next step relies on.
            for (int x = 0; x < t.length; x++) {
                // como estamos usando o t[] ao invés do query, é aqui que
                // colocaremos os testes com os acentos!!
                for (SpecificProduct sp : listOfProducts) {
                    // Matching is case-insensitive and accent-insensitive on both sides through
                    // lower-casing and removeAccent; any of the three fields is enough for one
                    // token.
                    if (SearchLocalUtils
                            .removeAccent(sp.getDescription().toLowerCase())
                            .contains(
                                    SearchLocalUtils.removeAccent(t[x]
                                            .toLowerCase()))
                            || SearchLocalUtils
                            .removeAccent(sp.getProductname()
                                    .toLowerCase())
                            .contains(
                                    SearchLocalUtils.removeAccent(t[x]
                                            .toLowerCase()))
                            || SearchLocalUtils
                            .removeAccent(sp.getType().toLowerCase())
                            .contains(
                                    SearchLocalUtils.removeAccent(t[x]
                                            .toLowerCase())))
                        listOfProductsFiltered.add(sp);
                }
            }

            // so deixamos repetir o item quando for palavras diferentes e nao o
            // mesmo item. Para saber, comparamos o id pedido da
            // listOfProductsFiltered com ele mesmo, eliminando a quantidade de
            // palavras que tenham sido digitadas
            List<SpecificProduct> copiaLista = new ArrayList<SpecificProduct>();
            // Counts how often each product, identified by id plus promotion flag, appears in the
            // matches; it is kept only when the count equals the number of tokens.
            int contador;
            for (SpecificProduct sp : listOfProductsFiltered) {
                contador = 0;
                for (SpecificProduct sph : listOfProductsFiltered) {
                    if (sp.get_id().equalsIgnoreCase(sph.get_id())
                            && sp.isPromotion_item() == sph
                            .isPromotion_item())
                        contador++;
                }
                // Example: for "pizza grande" a product matching both words appears twice and 2
                // equals t.length, so it stays; one matching only "pizza" appears once and is
                // dropped.
                if (contador == t.length) {
                    if (!copiaLista.contains(sp))
                        copiaLista.add(sp);
                }
            }
            // copiaLista keeps the first-seen order of the matches with one entry per product.
            listOfProductsFiltered = copiaLista;

            // Any result turns search mode on and binds the results, then filterSubcategory
            // narrows them by the selected subtype when filtering is on.
            if (listOfProductsFiltered.size() > 0) {
                isSearch = true;
                listAdapter = null;
                listAdapter = new ListAdapterSpecificProduct(
                        myGetActivity(),this, listOfProductsFiltered, bitmapCat
                );
                listAdapter.shouldShowHeadersForEmptySections(SHOULD_SHOW_EMPTY_SECTIONS);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                rv_specificProduct.setLayoutManager(layoutManager);
                rv_specificProduct.setAdapter(listAdapter);
                rv_specificProduct.setVisibility(View.VISIBLE);
                llEmpty.setVisibility(View.GONE);
                filterSubcategory();
            } else {
                // No match hides the list and shows the empty message with the typed text and the
                // category name.
                rv_specificProduct.setVisibility(View.GONE);
                llEmpty.setVisibility(View.VISIBLE);
                String currentCatName = "";
                if (menuModel != null && menuModel.getCategoria() != null) {
                    currentCatName = menuModel.getCategoria();
                }
                String currentSearchText = "";
                if (edtSearch != null) {
                    currentSearchText = edtSearch.getText().toString();
                }
                String msg = "Não encontramos nenhum resultado para "
                        + (currentSearchText == null ? "" : currentSearchText)
                        + " na categoria " + currentCatName;
                if (msgEmpty != null)
                    msgEmpty.setText(msg);
            }
        } else {
            // se nao tiver nada, mantemos a lista original
            listAdapter = null;
            listAdapter = new ListAdapterSpecificProduct(
                    myGetActivity(), this, listOfProducts, bitmapCat
            );
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            rv_specificProduct.setLayoutManager(layoutManager);
            listAdapter.shouldShowHeadersForEmptySections(SHOULD_SHOW_EMPTY_SECTIONS);
            rv_specificProduct.setAdapter(listAdapter);
            rv_specificProduct.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
            isSearch = false;
            filterSubcategory();
        }
        // Ordering runs last in both branches, so every search or filter change also reapplies the
        // order chosen in the drawer.
        sort();
    }

    /**
     * Sorts the active list in place by the order label selected in the filter adapter and binds a
     * new adapter over it; an unknown label leaves the list and adapter as they were.
     */
    public void sort() {
        // Name orders compare getProductname_search ignoring case; the Z-A comparator swaps the
        // operands instead of negating the result.
        final Comparator<SpecificProduct> sortProductsByNameAsc = new Comparator<SpecificProduct>() {
            @Override
            public int compare(SpecificProduct o1,
                               SpecificProduct o2) {
                return o1
                        .getProductname_search()
                        .compareToIgnoreCase(
                                o2.getProductname_search());
            }
        };

        final Comparator<SpecificProduct> sortProductsByNameDesc = new Comparator<SpecificProduct>() {
            @Override
            public int compare(SpecificProduct o1,
                               SpecificProduct o2) {
                return o2
                        .getProductname_search()
                        .compareToIgnoreCase(
                                o1.getProductname_search());
            }
        };

        // Price comparators compare the raw values and return 0 on equal prices; Collections.sort
        // is stable, so equal prices keep their previous relative order.
        final Comparator<SpecificProduct> sortProductsByPriceDesc = new Comparator<SpecificProduct>() {
            @Override
            public int compare(SpecificProduct o1,
                               SpecificProduct o2) {
                if (o1.getPrice() < o2.getPrice()) {
                    return 1;
                }
                if (o1.getPrice() > o2.getPrice()) {
                    return -1;
                }
                return 0;
            }
        };
        final Comparator<SpecificProduct> sortProductsByPriceAsc = new Comparator<SpecificProduct>() {
            @Override
            public int compare(SpecificProduct o1,
                               SpecificProduct o2) {
                if (o1.getPrice() < o2.getPrice()) {
                    return -1;
                }
                if (o1.getPrice() > o2.getPrice()) {
                    return 1;
                }
                return 0;
            }
        };

        // The cases match the exact order labels held in selectedOrder, so a change to those
        // labels needs the same change here.
        switch (filtroAdapter.selectedOrder) {
            case "Nome A-Z":
                // The filtered list is sorted when a search or filter is active, otherwise the
                // full list is sorted, which changes its order for later unfiltered displays.
                if (isSearch || isFiltering) {
                    Collections.sort(listOfProductsFiltered,
                            sortProductsByNameAsc);

                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), FragmentListOfProducts.this, listOfProductsFiltered, bitmapCat);
                } else {
                    Collections.sort(listOfProducts,
                            sortProductsByNameAsc);
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), FragmentListOfProducts.this, listOfProducts, bitmapCat);
                }
                break;
            case "Nome Z-A":
                if (isSearch || isFiltering) {
                    Collections.sort(listOfProductsFiltered,
                            sortProductsByNameDesc);
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), FragmentListOfProducts.this, listOfProductsFiltered, bitmapCat);
                } else {
                    Collections.sort(listOfProducts,
                            sortProductsByNameDesc);
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), FragmentListOfProducts.this, listOfProducts, bitmapCat);
                }
                break;
            case "Maior preço":
                if (isSearch || isFiltering) {
                    Collections.sort(listOfProductsFiltered,
                            sortProductsByPriceDesc);
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), FragmentListOfProducts.this, listOfProductsFiltered, bitmapCat);
                } else {
                    Collections.sort(listOfProducts,
                            sortProductsByPriceDesc);
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), FragmentListOfProducts.this, listOfProducts, bitmapCat);
                }
                break;
            case "Menor preço":
                if (isSearch || isFiltering) {
                    Collections.sort(listOfProductsFiltered,
                            sortProductsByPriceAsc);
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), FragmentListOfProducts.this, listOfProductsFiltered, bitmapCat);
                } else {
                    Collections.sort(listOfProducts,
                            sortProductsByPriceAsc);
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), FragmentListOfProducts.this, listOfProducts, bitmapCat);
                }
                break;
        }
        // The adapter is rebound and then notified so the rows reflect the new order.
        rv_specificProduct.setAdapter(listAdapter);
        refreshRecyclerView();
    }

    /**
     * Applies the selected subtype to the active list and binds the matching adapter; the search
     * results are narrowed further when both search and filter are on.
     */
    private void filterSubcategory(){
        // With no subtype selected the filtered list becomes a full copy and the current adapter
        // is rebound unchanged.
        if (filtroAdapter.selectedSubtype != null) {
            // Search plus filter narrows the existing search results, while filter alone starts
            // from the full list; subtype ids are compared with equals.
            if (isFiltering && isSearch) {
                List<SpecificProduct> list = new ArrayList<>();
                for (SpecificProduct s: listOfProductsFiltered) {
                    if (s.getSubtype_id().equals(filtroAdapter.selectedSubtype.getSubtype_id())) {
                        list.add(s);
                    }
                }
                listOfProductsFiltered = new ArrayList<>(list);
                listAdapter = new ListAdapterSpecificProduct(myGetActivity(), FragmentListOfProducts.this, listOfProductsFiltered, bitmapCat);
            } else if (isFiltering) {
                List<SpecificProduct> list = new ArrayList<>();
                for (SpecificProduct s: listOfProducts) {
                    if (s.getSubtype_id().equals(filtroAdapter.selectedSubtype.getSubtype_id())) {
                        list.add(s);
                    }
                }
                listOfProductsFiltered = new ArrayList<>(list);
                listAdapter = new ListAdapterSpecificProduct(myGetActivity(), FragmentListOfProducts.this, listOfProductsFiltered, bitmapCat);
            } else if (isSearch) {
                // Search without a filter shows the search results as they are.
                listAdapter = new ListAdapterSpecificProduct(myGetActivity(), FragmentListOfProducts.this, listOfProductsFiltered, bitmapCat);
            } else {
                listAdapter = new ListAdapterSpecificProduct(myGetActivity(), FragmentListOfProducts.this, listOfProducts, bitmapCat);
            }
        } else {
            listOfProductsFiltered = new ArrayList<>(listOfProducts);
        }
        // The adapter chosen above is set on the list and notified.
        rv_specificProduct.setAdapter(listAdapter);
        refreshRecyclerView();
    }

    /**
     * Shows the extras dialog for the product at the given position in the active list, starting
     * from the extras already chosen for it in the cart when there are any, and reports back
     * through the callback when OK is pressed.
     */
    private void showDialogAdicionais(final int position, boolean smartWay,
                                      final CallbackAdicional callbackAdicional) {
        SpecificProduct specificProduct = null;
        List<AdditionalModel> list = null;
        // The position comes from the adapter, so the list must be the one it was built from, the
        // same choice made in onItemClick.
        if (!isSearch && !isFiltering) {
            specificProduct = listOfProducts.get(position);
            list = listOfProducts.get(position).getAdditionals();
        } else {
            specificProduct = listOfProductsFiltered.get(position);
            list = listOfProductsFiltered.get(position).getAdditionals();
        }

        // smartWay clears every check on the product's extras before the cart selections are
        // applied.
        if (smartWay) {
            if (list != null && !list.isEmpty()) {
                for (AdditionalModel a : list) {
                    a.setCheck(false);
                }
            }
        }

        // here we need to set the previous selections of adicionais
        List<TableOrderedModel> mTableModel = SocialPlaceApp
                .getGlobalContext().getDeliveryUser().getListOrder();
        // A cart entry for this product, matched by id and promotion flag, supplies its own extras
        // list, so the dialog edits the cart's choices and not the catalogue's copy.
        if (mTableModel != null && !mTableModel.isEmpty()) {
            List<AdditionalModel> ad = null;
            boolean equals = false;

            for (TableOrderedModel t : mTableModel) {
                if (specificProduct != null
                        && specificProduct.get_id().equalsIgnoreCase(
                        t.getOrder_id())
                        && specificProduct.isPromotion_item() == t
                        .isPromotion_item()) {
                    equals = true;
                    ad = t.getAdditionals();
                    break;
                }
            }

            if (equals) {
                if (ad != null) {
                    list = ad;
                }
            }
        }

        // Taps toggle isCheck directly on the shown models, so choices are kept even before OK is
        // pressed.
        RecyclerAdapterAdicionais adicionaisAdapter = new RecyclerAdapterAdicionais(list);
        adicionaisAdapter
                .setCallback(new RecyclerAdapterAdicionais.Callback() {
                    @Override
                    public void onItemClicked(int position, AdditionalModel obj) {
                        if (!obj.isCheck()) {
                            obj.setCheck(true);
                        } else {
                            obj.setCheck(false);
                        }
                    }
                });

        // The dialog cannot be dismissed by tapping outside or back; OK is the only way out.
        new MaterialDialog.Builder(myGetActivity())
                .title("Adicionais")
                .titleColorRes(R.color.blue_default)
                .titleGravity(GravityEnum.CENTER)
                .cancelable(false)
                .adapter(adicionaisAdapter, null)
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The callback runs only for cases 2, 3 and 4; other cases close the
                        // dialog without saving.
                        switch (currentCase) {
                            case 2:
                            case 3:
                            case 4:
                                callbackAdicional.onAdicional(position);
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Notifies whatever adapter is bound so row quantities and states are redrawn after a cart
     * change.
     */
    private void refreshRecyclerView(){
        if (rv_specificProduct != null && rv_specificProduct.getAdapter() != null) {
            rv_specificProduct.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Opens the carousel on the tapped product, found in the active list by indexOf.
     */
    @Override
    public void onItemClick(SpecificProduct produto, int position) {
        List<SpecificProduct> list;
        if (!isSearch && !isFiltering) {
            list = listOfProducts;
        } else {
            list = listOfProductsFiltered;
        }
        openCarrossel(list, list.indexOf(produto));
    }

    /**
     * Serializes the list and opens the product carousel at the given index, passing the
     * neighbourhood state, the case, the menu and the place as JSON.
     */
    private void openCarrossel(List<SpecificProduct> list, int index) {
        Type type = new TypeToken<List<SpecificProduct>>() {

        }.getType();
        // The list is serialized before the keyboard call so the receiver sends the list as it was
        // at the tap.
        final String json = new Gson().toJson(list, type);
        try {
            InputMethodManager imm = (InputMethodManager) myGetActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            // the carousel is opened once the keyboard is hidden, or right away if it was not shown
            boolean hidinKeyboard =  imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0, new ResultReceiver(new Handler()) {
                                                                  @Override
                                                                  protected void onReceiveResult(int resultCode, Bundle resultData) {
                                                                      fragmentCallback.requestFragment(FragmentCarrosselProdutos.newInstance(atendeBairro, index, currentCase, json, new Gson().toJson(menuModel), new Gson().toJson(placeModel)), null);
                                                                  }
                                                              }
            );
            // hideSoftInputFromWindow returns false when no keyboard was shown, and then no result
            // is expected from the receiver.
            if (!hidinKeyboard) {
                fragmentCallback.requestFragment(FragmentCarrosselProdutos.newInstance(atendeBairro, index, currentCase, json, new Gson().toJson(menuModel), new Gson().toJson(placeModel)), null);
            }
        } catch (Exception e) {
            // Errors while opening the carousel are only logged, leaving the user on this list.
            Crashlytics.logException(e);
        }
    }

    /**
     * Adds one unit of the product at the given position to the cart after the chain of checks; a
     * user who is not logged in is sent to the login screen.
     */
    @Override
    public void onItemAdded(SpecificProduct obj, final int position) {
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            // A place closed for delivery, scheduling and table orders gets an error dialog and
            // nothing is added.
            if (!PlaceModel
                    .verifyIsOpenForDeliveryOrAgendaOrComanda(placeModel)) {
                showDialogErro(getResources().getString(
                        R.string.estabelecimento_indisponivel_momento,
                        getResources().getString(R.string.app_name)));
                return;
            }

            // verificarOutrosPedidos may send the user to the delivery timer instead of allowing
            // the new item.
            verificarOutrosPedidos(position, placeModel, new CallbackVerificarOutrosPedidos() {
                @Override
                public void onNovoItemPodeSerAdicionado(final int position) {
                    chooseCase(placeModel, false, null, new OnCaseChoosedListener() {
                        @Override
                        public void onCaseChoosed() {
                            // This callback runs onCaseChoosed again once the address is confirmed
                            // as served, and by then atendeBairro is 1, so the address check is
                            // skipped.
                            CallbackOnEnderecoAtendeAdicionarItem callback = new CallbackOnEnderecoAtendeAdicionarItem() {
                                @Override
                                public void onEnderecoAtendeAdicionarItem() {
                                    onCaseChoosed();
                                }
                            };
                            // Example: in case 2 with atendeBairro 0, the address check runs and
                            // returns; its success sets atendeBairro to 1 and re-enters here,
                            // which now reaches the add below.
                            if (currentCase == 2 || currentCase == 3) {
                                if (atendeBairro == 0) {
                                    // nao foi até agora
                                    verificaAtendimentoComOpcoesDeEndereco(callback);
                                    return;
                                } else if (atendeBairro == 2) {
                                    // nao atendia
                                    verificaAtendimentoComOpcoesDeEndereco(callback);
                                    return;
                                }
                            }

                            // Chosen when the add runs, so a search or filter change during the
                            // address check changes which list the position indexes.
                            List<SpecificProduct> list;
                            if (!isSearch && !isFiltering) {
                                list = listOfProducts;
                            } else {
                                list = listOfProductsFiltered;
                            }
                            SpecificProduct specificProduct = list.get(position);
                            // addOrIncreaseItemTable updates the cart and calls back so the rows
                            // and the cart view are refreshed.
                            SearchLocalUtils.addOrIncreaseItemTable(myGetActivity(), placeModel,
                                    specificProduct, list, position, currentCase, null, new CallbackCarrinho() {
                                        @Override
                                        public void onAction() {
                                            refreshRecyclerView();
                                            showCarrinhoIfNeed();
                                        }
                                    });
                        }
                    });
                }

                // Opens the delivery timer screen when verificarOutrosPedidos asks for it instead
                // of adding the item.
                @Override
                public void onAbrirTemporizador() {
                    fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(), null);
                }
            });
        } else {
            startActivity(new Intent(myGetActivity(), ActivityLogin.class));
        }
    }

    /**
     * Removes one unit of the product from the cart, then refreshes the list and the cart view.
     */
    @Override
    public void onItemRemoved(SpecificProduct obj, int position) {
        SearchLocalUtils.removeItemTable(obj, currentCase, new CallbackCarrinho() {
            @Override
            public void onAction() {
                refreshRecyclerView();
                showCarrinhoIfNeed();
            }
        });
    }

    @Override
    public void onMyRecyclerViewError(SpecificProduct obj, int position) {

    }

    /**
     * Opens the extras dialog for the row with no reset; on OK the delivery state for the current
     * case is saved and the rows and cart are refreshed.
     */
    @Override
    public void onAdicional(SpecificProduct obj, int position) {
        showDialogAdicionais(position, false, new CallbackAdicional() {
            @Override
            public void onAdicional(int posicao) {
                SocialPlaceApp.getGlobalContext().saveDelivery(
                        currentCase);
                refreshRecyclerView();
                showCarrinhoIfNeed();
            }
        });
    }

    /**
     * Toggles the product as favourite for a logged-in user and redraws the sections; others are
     * sent to login.
     */
    @Override
    public void onFavorite(SpecificProduct obj, int position) {
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            SearchLocalUtils.onItemFavorite(obj, new CallbackCarrinho() {
                @Override
                public void onAction() {
                    notifySectionChanged();
                }
            });
        } else {
            startActivity(new Intent(myGetActivity(), ActivityLogin.class));
        }
    }

    /**
     * Rebuilds the adapter's sections before notifying, since a favourite change can move rows
     * between sections.
     */
    private void notifySectionChanged() {
        if (rv_specificProduct != null && rv_specificProduct.getAdapter() != null) {
            ((ListAdapterSpecificProduct) rv_specificProduct.getAdapter()).sectionChanged();
            ((ListAdapterSpecificProduct) rv_specificProduct.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Long press asks for a quantity: 0 removes every unit of the product from the cart, and a
     * positive value goes through the same checks as onItemAdded before that quantity is added.
     */
    @Override
    public void onItemAddedLongClick(final SpecificProduct obj, final int position) {
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            if (!PlaceModel
                    .verifyIsOpenForDeliveryOrAgendaOrComanda(placeModel)) {
                showDialogErro(getResources().getString(
                        R.string.estabelecimento_indisponivel_momento,
                        getResources().getString(R.string.app_name)));
                return;
            }
            // The popup reports the chosen quantity through OnQuantidadeEscolhida; negative values
            // fall through both branches and do nothing.
            SearchLocalUtils.longClickPopup(obj, menuModel, myGetActivity(), myGetActivity().getLayoutInflater(), new SearchLocalUtils.PopupQuantCallback() {
                @Override
                public void OnQuantidadeEscolhida(final int quantidade) {
                    if (quantidade == 0) {
                        try {
                            // Errors from removing all units are printed and logged and do not
                            // stop the fragment.
                            SearchLocalUtils.removeAllItemTable(obj, currentCase, new CallbackCarrinho() {
                                @Override
                                public void onAction() {
                                    refreshRecyclerView();
                                    showCarrinhoIfNeed();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    } else if (quantidade > 0) {
                        verificarOutrosPedidos(position, placeModel, new CallbackVerificarOutrosPedidos() {
                            @Override
                            public void onNovoItemPodeSerAdicionado(final int position) {
                                chooseCase(placeModel, false, null, new OnCaseChoosedListener() {
                                    @Override
                                    public void onCaseChoosed() {
                                        // As in onItemAdded, a successful address check re-enters
                                        // onCaseChoosed with atendeBairro set to 1 so the add
                                        // proceeds.
                                        CallbackOnEnderecoAtendeAdicionarItem callback = new CallbackOnEnderecoAtendeAdicionarItem() {
                                            @Override
                                            public void onEnderecoAtendeAdicionarItem() {
                                                onCaseChoosed();
                                            }
                                        };
                                        if (currentCase == 2 || currentCase == 3) {
                                            if (atendeBairro == 0) {
                                                // nao foi até agora
                                                verificaAtendimentoComOpcoesDeEndereco(callback);
                                                return;
                                            } else if (atendeBairro == 2) {
                                                // nao atendia
                                                verificaAtendimentoComOpcoesDeEndereco(callback);
                                                return;
                                            }
                                        }

                                        List<SpecificProduct> list;
                                        if (!isSearch && !isFiltering) {
                                            list = listOfProducts;
                                        } else {
                                            list = listOfProductsFiltered;
                                        }

                                        SpecificProduct specificProduct = list.get(position);
                                        // Adds the chosen quantity in one call instead of
                                        // repeating single adds.
                                        SearchLocalUtils.addOrIncreaseItemTableQuant(myGetActivity(), placeModel,
                                                specificProduct, quantidade, list, position, currentCase, null, new CallbackCarrinho() {
                                                    @Override
                                                    public void onAction() {
                                                        refreshRecyclerView();
                                                        showCarrinhoIfNeed();
                                                    }
                                                });
                                    }
                                });
                            }

                            @Override
                            public void onAbrirTemporizador() {
                                fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(), null);
                            }
                        });

                    }
                }
            });
        } else {
            startActivity(new Intent(myGetActivity(), ActivityLogin.class));
        }
    }

    /**
     * Removes every unit of the product from the cart, then refreshes the rows and the cart view.
     */
    @Override
    public void onItemRemovedLongClick(SpecificProduct obj, int position) {
        SearchLocalUtils.removeAllItemTable(obj, currentCase, new CallbackCarrinho() {
            @Override
            public void onAction() {
                refreshRecyclerView();
                showCarrinhoIfNeed();
            }
        });
    }

    /**
     * Takes back the product list from the carousel, and re-runs the address check after the
     * address screen returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The carousel returns its product list as JSON under "PRODUCT_LIST"; an empty or missing
        // extra leaves the lists alone.
        if (requestCode == REQUEST_CARROSSEL && resultCode == Activity.RESULT_OK) {
            final String productListJson = data.getStringExtra("PRODUCT_LIST");
            if (productListJson != null && !productListJson.isEmpty()) {
                // With search or filter active, the returned list replaces the filtered list and
                // favourite flags are copied to matching products in the full list, matched by id
                // and promotion flag.
                if (isSearch || isFiltering) {
                    listOfProductsFiltered = (List<SpecificProduct>) SocialUtils
                            .jsonToObject(productListJson, new TypeToken<List<SpecificProduct>>() {
                            }.getType());
                    for (SpecificProduct s:listOfProducts) {
                        for (SpecificProduct sf:listOfProductsFiltered) {
                            if (s.get_id().equals(sf.get_id()) && s.isPromotion_item() == sf.isPromotion_item()) {
                                s.setFavorite(sf.isFavorite());
                            }
                        }
                    }

                    // The bound adapter is given the new list through sectionChanged and notified,
                    // instead of building a new adapter.
                    if(rv_specificProduct != null && rv_specificProduct.getAdapter() != null){
                        ((ListAdapterSpecificProduct) rv_specificProduct.getAdapter()).sectionChanged(listOfProductsFiltered);
                        rv_specificProduct.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    // Without search or filter the returned list replaces listOfProducts.
                    listOfProducts = (List<SpecificProduct>) SocialUtils
                            .jsonToObject(productListJson, new TypeToken<List<SpecificProduct>>() {
                            }.getType());
                    if(rv_specificProduct != null && rv_specificProduct.getAdapter() != null){
                        ((ListAdapterSpecificProduct) rv_specificProduct.getAdapter()).sectionChanged(listOfProducts);
                        rv_specificProduct.getAdapter().notifyDataSetChanged();
                    }
                }
            }

            // precisamos também atualizar o carrinho para caso ele ainda seja
            // visivel para o usuario...
            showCarrinhoIfNeed();
        } else if (requestCode == 748
                && resultCode == Activity.RESULT_OK) {
            // After the address screen returns OK the check runs again with no callback, so only
            // atendeBairro is updated and the user taps add again.
            verificaAtendimentoComOpcoesDeEndereco(null);
        }
    }

    /**
     * Shows a progress dialog while AddressUtil checks whether the place serves a delivery
     * address, then updates atendeBairro and, on success, calls the given callback so the pending
     * add can continue.
     */
    void verificaAtendimentoComOpcoesDeEndereco(final CallbackOnEnderecoAtendeAdicionarItem callbackOnEnderecoAtendeAdicionarItem) {
        showProgressDialog(true, "Verificando área de atendimento...");
        AddressUtil.verificaAtendimentoComOpcoesDeEndereco(myGetActivity(), placeModel, new CallbackVerificarEndereco() {

            // Success marks the neighbourhood as served and resumes the pending add when a
            // callback was given.
            @Override
            public void onSucess() {
                showProgressDialog(false, null);
                atendeBairro = 1;
                if (callbackOnEnderecoAtendeAdicionarItem != null) {
                    callbackOnEnderecoAtendeAdicionarItem.onEnderecoAtendeAdicionarItem();
                }
            }

            // Choosing another address resets the state and opens the address list with request
            // code 748, which onActivityResult handles.
            @Override
            public void onChangeAddress() {
                showProgressDialog(false, null);
                atendeBairro = 0;

                Intent intent = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
                startActivityForResult(intent, 748);
            }

            // Same as onChangeAddress, but the extra asks the address screen to go straight to
            // registering one.
            @Override
            public void onChangeAddressFirstTime() {
                showProgressDialog(false, null);
                atendeBairro = 0;
                Intent intent = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
                intent.putExtra("ir_para_cadastro", true);
                startActivityForResult(intent, 748);
            }

            // Cancelling resets the state, so the next add runs the check again.
            @Override
            public void onCanceled() {
                showProgressDialog(false, null);
                atendeBairro = 0;
            }

            // An error hides the progress dialog and closes this fragment.
            @Override
            public void onError(String msg) {
                showProgressDialog(false, null);
                fragmentCallback.requestSuicide();
            }
        });
    }

    /**
     * Opens or closes the right-hand filter drawer; closing it triggers the listener that applies
     * the filter.
     */
    public void toggleFilterDrawer() {
        // When the navigation view was removed there is no right-hand drawer and openDrawer
        // throws, so the exception is logged instead of crashing.
        try {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Back closes an open filter drawer and reports the event as consumed; otherwise it returns
     * false to let the normal back handling run.
     */
    @Override
    public boolean onBackPressedFragment() {
        if (drawer != null && drawer.isDrawerOpen(Gravity.RIGHT)) {
            toggleFilterDrawer();
            return true;
        }
        return false;
    }

}
