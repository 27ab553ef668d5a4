/*
 * Lets the user build one pizza of a given size from massa, borda and recheio lists, then adds it
 * to the shared delivery order. onCreate reads the place, menu, size and a partly filled my_pizza
 * from the arguments, and onCreateView fills the sticky-header RecyclerView. Each click handler
 * flips selection flags on the menu models, copies the picked item's name, id and price onto
 * my_pizza, and calls dataUpdated. dataUpdated rebuilds the recheio list for the size, rewrites
 * the recheio label, refreshes the total and re-runs verifyIfAllIsChecked. The add button runs the
 * same check with messages, then addItem walks login, opening, other-order and address checks
 * before saveTable stores the pizza.
 */
package br.com.vallavel.socialplace.fragment.mapa.place.pizza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityLogin;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterMenuPizzasBordas;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterMenuPizzasMassas;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterMenuPizzasRecheios;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewAdapterMenuPizzasGeralSectionedSticky;
import br.com.vallavel.socialplace.adapter.listadapter.StickHeaderItemDecoration;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentBaseEscolherTipoDoPedido;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.interfaces.CallbackOnEnderecoAtendeAdicionarItem;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarEndereco;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarOutrosPedidos;
import br.com.vallavel.socialplace.models.place.pizza.BordaModel;
import br.com.vallavel.socialplace.models.place.pizza.MassaModel;
import br.com.vallavel.socialplace.models.place.pizza.MenuPizzaModel;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;
import br.com.vallavel.socialplace.models.place.pizza.RecheioModel;
import br.com.vallavel.socialplace.models.place.pizza.TamanhoModel;
import br.com.vallavel.socialplace.services.model.MenuModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;
import br.com.vallavel.socialplace.utils.AddressUtil;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives massa, borda and recheio clicks. setData routes the adapter's own Callback into these
 * same methods.
 */
public class FragmentPizzaMenuItem extends FragmentBaseEscolherTipoDoPedido implements ListAdapterMenuPizzasMassas.Callback, ListAdapterMenuPizzasBordas.Callback, ListAdapterMenuPizzasRecheios.Callback{
    /**
     * Argument keys read in onCreate; MENU_PIZZA carries JSON text while the others carry
     * Serializable or primitive values.
     */
    public static final String MY_PIZZA = "my_pizza";
    public static final String CASE = "CASE";
    public static final String MENU_PIZZA = "menu_pizza";
    public static final String PLACE_MODEL = "place";
    public static final String TAMANHO_MODEL = "tamanho_model";
    public static final String TYPE_BORDA = "Borda";
    public static final String TYPE_MASSA = "Massa";
    public static final String IS_DOCE = "is_doce";
    /**
     * Passed to every getBordas, getMassas and getRecheios call, so it picks which lists of
     * menuPizzaModel this screen works on.
     */
    private boolean isPizzaDoce = false;

    TamanhoModel tamanhoModel;
    /**
     * The pizza under construction. It is mutated in place by every click, handed to the adapter
     * as the same object, and stored as-is by saveTable.
     */
    private PizzaModel.PizzaModel_ my_pizza;
    private LinearLayoutManager mRvLayoutManager;

    private RecyclerView rvMenuPizza;

    private RecyclerViewAdapterMenuPizzasGeralSectionedSticky adapterMenuPizzas;
    private PlaceModel place;
    private MenuModel menuModel;
    private MenuPizzaModel menuPizzaModel;
    private TextView tvFragmentPizzaTotalPrice;
    private LinearLayout llFragmentPizzaAdicionar, btFragmentPizzaAdicionar;
    private ImageView ivFragmentPizzaAdd;
    private View containerSnack;
    /**
     * Rebuilt by each dataUpdated call to hold the menu recheios that have a price for the
     * selected size. onClickRecheioItem positions index into this list.
     */
    private List<RecheioModel> recheioModels;


    public static FragmentPizzaMenuItem newInstance(){
        return new FragmentPizzaMenuItem();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the base class's carrinho flag for this screen.
        carrinhoEnabledOnThisFragment = false;
        // A missing bundle, a failed cast or a JSON parse error all land in the catch, which calls
        // requestSuicide on the fragment callback.
        try {
            Bundle b = getArguments();
            this.place = (PlaceModel) b.getSerializable(PLACE_MODEL);
           
            this.currentCase = b.getInt(CASE);
            this.menuModel = (MenuModel) b.getSerializable("menu_model");
            // Defaults to an empty string when the key is absent, so jsonToObject always receives
            // a String.
            this.menuPizzaModel = SocialUtils.jsonToObject(b.getString(MENU_PIZZA,""), MenuPizzaModel.class);
            this.my_pizza = (PizzaModel.PizzaModel_) b.getSerializable(MY_PIZZA);
            this.isPizzaDoce = b.getBoolean(IS_DOCE);
            this.tamanhoModel = (TamanhoModel) b.getSerializable(TAMANHO_MODEL);
        }catch (Exception e){
            this.fragmentCallback.requestSuicide();
        }
    }

    @Override
    protected void setUpActionBar() {
        reloadActionBar();
        actionBar.setCustomView(R.layout.actionbar_back_icon_text);
        ((TextView)actionBar.getCustomView().findViewById(R.id.tv_text)).setText(this.tamanhoModel.getTamanho());
        ImageButton backButton = (ImageButton)actionBar.getCustomView()
                .findViewById(R.id.ib_voltar);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myGetActivity().onBackPressed();
            }
        });
        ImageView iv = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_actionbar_icon);
        iv.setImageResource(R.drawable._pizza);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fragment_pizza_menu_item,parent,false);
        // Each absent list is replaced by an empty one before initView and setData, so the loops
        // in dataUpdated and the adapter do not start from null.
        if(this.menuPizzaModel.getBordas(this.isPizzaDoce) == null)
            this.menuPizzaModel.setBordas(new ArrayList<BordaModel>());
        if(this.menuPizzaModel.getMassas(this.isPizzaDoce) == null)
            this.menuPizzaModel.setMassas(new ArrayList<MassaModel>());
        if(this.menuPizzaModel.getRecheios(this.isPizzaDoce) == null)
            this.menuPizzaModel.setRecheios(new ArrayList<RecheioModel>());
        initView(rootView);

        // Runs after initView because setData attaches the adapter to rvMenuPizza and sets the
        // icon on ivFragmentPizzaAdd, both found there.
        setData();
        return rootView;
    }
    private void initView(View rootView) {
        setUpActionBar();
        this.rvMenuPizza = (RecyclerView)rootView.findViewById(R.id.rv_fragment_pizza_menu);
        this.llFragmentPizzaAdicionar = (LinearLayout) rootView.findViewById(R.id.ll_fragment_pizza_adicionar);
        this.ivFragmentPizzaAdd = (ImageView) rootView.findViewById(R.id.iv_fragment_pizza_add);
        this.btFragmentPizzaAdicionar = (LinearLayout) rootView.findViewById(R.id.bt_fragment_pizza_adicionar);
        this.tvFragmentPizzaTotalPrice = (TextView) rootView.findViewById(R.id.fragment_pizza_menu_item_total_price);
        // The button starts dimmed. The first complete selection, seen by verifyIfAllIsChecked,
        // brightens it.
        enableAdicionarButton(false);

        btFragmentPizzaAdicionar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passing true makes a missing section show a snackbar. Only a complete pizza
                // reaches addItem.
                if(verifyIfAllIsChecked(true)){
                    addItem();
                }
            }
        });
        this.containerSnack = rootView.findViewById(R.id.container_snack);
    }
    private void setData(){
        // isOnCreate true builds recheioModels and auto-selects single bordas or massas before the
        // adapter exists. It skips the price text and validation. For example, a menu with exactly
        // one borda arrives already chosen on my_pizza.
        dataUpdated(true);
        // The adapter gets the same list and model objects the click handlers mutate, along with
        // my_pizza. onVoltar closes this fragment through requestSuicide.
        this.adapterMenuPizzas = new RecyclerViewAdapterMenuPizzasGeralSectionedSticky(myGetActivity(), this.tamanhoModel,this.recheioModels, this.menuPizzaModel.getBordas(this.isPizzaDoce), this.menuPizzaModel.getMassas(this.isPizzaDoce),my_pizza, this.menuModel, new RecyclerViewAdapterMenuPizzasGeralSectionedSticky.Callback() {
            @Override
            public void onClickRecheioItem(int position) {
                FragmentPizzaMenuItem.this.onClickRecheioItem(position);
            }

            @Override
            public void onClickBordasItem(int position) {
                FragmentPizzaMenuItem.this.onClickBordasItem(position);
            }

            @Override
            public void onClickMassaItem(int position) {
                FragmentPizzaMenuItem.this.onClickMassaItem(position);
            }

            @Override
            public void onVoltar(int pos) {
                fragmentCallback.requestSuicide();
            }
        });
        // The layout manager overrides smoothScrollToPosition, which rolarPara uses, so
        // programmatic jumps between sections use a custom scroller.
        this.mRvLayoutManager = new LinearLayoutManager(myGetActivity(), LinearLayoutManager.VERTICAL, false) { // Config para scroll
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(myGetActivity()) {
                    private static final float SPEED = 40f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // The result is milliseconds per pixel. At 480 dpi, 40 / 480 ≈ 0.083 ms
                        // per pixel, so a 1200 px scroll takes about 100 ms.
                        return SPEED / displayMetrics.densityDpi;
                    }

                    @Override
                    protected int getVerticalSnapPreference() {
                        // SNAP_TO_START brings the target row to the top, so a section header
                        // requested by rolarPara ends up first on screen.
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };

        rvMenuPizza.setAdapter(this.adapterMenuPizzas);
        rvMenuPizza.setLayoutManager(this.mRvLayoutManager);
        // The sticky header decoration asks the adapter for header positions.
        rvMenuPizza.addItemDecoration(new StickHeaderItemDecoration(adapterMenuPizzas));

        // The add button icon follows currentCase; values other than 2, 3 and 4 keep the layout's
        // default image.
        if(currentCase == 2){
            ivFragmentPizzaAdd.setImageResource(R.drawable.ic_new_delivery);
        }else if(currentCase == 4){
            ivFragmentPizzaAdd.setImageResource(R.drawable.ic_new_comanda_facil);
        }else if(currentCase == 3){
            ivFragmentPizzaAdd.setImageResource(R.drawable.baseline_access_time_black_48);
        }

    }

    @Override
    public void onClickMassaItem(int pos) {
        // Tapping the massa that is already selected changes nothing. Otherwise the loop makes the
        // tapped massa the only selected one.
        if(this.menuPizzaModel.getMassas(this.isPizzaDoce).get(pos).isSelected()) {
            return;
        } else {
            for(int i = 0; i< this.menuPizzaModel.getMassas(this.isPizzaDoce).size(); i++){
                if(i == pos)
                    this.menuPizzaModel.getMassas(this.isPizzaDoce).get(i).setSelected(true);
                else
                    this.menuPizzaModel.getMassas(this.isPizzaDoce).get(i).setSelected(false);
            }
        }
        // The name, id and price are copied onto my_pizza because the total and
        // verifyIfAllIsChecked read them from there, not from the list.
        MassaModel m = this.menuPizzaModel.getMassas(this.isPizzaDoce).get(pos);
        my_pizza.setMassa(m.getMassa());
        my_pizza.setMassaId(m.getId());
        my_pizza.setMassaPrice(m.getPrice());
        // Refreshes the total and the button state.
        dataUpdated(false);
    }

    @Override
    public void onClickBordasItem(int pos) {
        // Same single-choice rule as massas: a repeat tap returns early, and any other tap clears
        // every other borda flag.
        if(this.menuPizzaModel.getBordas(this.isPizzaDoce).get(pos).isSelected()) {
            return;
        } else {
            for(int i = 0; i< this.menuPizzaModel.getBordas(this.isPizzaDoce).size(); i++){
                if(i == pos)
                    this.menuPizzaModel.getBordas(this.isPizzaDoce).get(i).setSelected(true);
                else
                    this.menuPizzaModel.getBordas(this.isPizzaDoce).get(i).setSelected(false);
            }
        }


        // The borda's name, id and price feed the total and the borda check in
        // verifyIfAllIsChecked.
        BordaModel m = this.menuPizzaModel.getBordas(this.isPizzaDoce).get(pos);


        my_pizza.setBorda(m.getBorda());
        my_pizza.setBordaId(m.getId());
        my_pizza.setBordaPrice(m.getPrice());


        dataUpdated(false);
    }

    @Override
    public void onClickRecheioItem(int pos) {
        // A tap on a selected recheio deselects it and removes the first matching id from
        // my_pizza, compared case-insensitively.
        if(this.recheioModels.get(pos).isSelected()) {
            this.recheioModels.get(pos).setSelected(false);

            if(this.my_pizza.getRecheioId() != null && !this.my_pizza.getRecheioId().isEmpty()){
                for(int i = 0; i< this.my_pizza.getRecheioId().size(); i++){
                    if(this.my_pizza.getRecheioId().get(i).equalsIgnoreCase(this.recheioModels.get(pos).getId())){
                        this.my_pizza.getRecheioId().remove(i);
                        break;
                    }
                }
            }
        } else {
            // todos os sabores permitidos já foram escolhidos
            if(this.my_pizza.getRecheioId() != null && this.my_pizza.getRecheioId().size() == this.my_pizza.getRecheios()){
                // Runs only when the number of chosen ids already equals the allowed count. With 2
                // allowed, the user must remove one first. With any other count, every selection
                // is cleared, so with 1 allowed a new tap replaces the old flavor.
                if(this.my_pizza.getRecheios() == 2){
                    showSnack("Remova um sabor para escolher outro.");
                    return;
                }else {
                    // Clears every flag in recheioModels and removes each matching id, leaving the
                    // id list empty before the tapped id is added.
                    for (RecheioModel r:this.recheioModels) {
                        r.setSelected(false);
                        if(this.my_pizza.getRecheioId() != null && !this.my_pizza.getRecheioId().isEmpty()) {
                            for (int i = 0; i < this.my_pizza.getRecheioId().size(); i++) {
                                if (this.my_pizza.getRecheioId().get(i).equalsIgnoreCase(r.getId())) {
                                    this.my_pizza.getRecheioId().remove(i);
                                    break;
                                }
                            }
                        }

                    }

                }
            }
            this.recheioModels.get(pos).setSelected(true);
            // The id list is created on the first pick, so later code can add to it directly.
            if(this.my_pizza.getRecheioId() == null){
                List<String> strings = new ArrayList<String>();
                strings.add(this.recheioModels.get(pos).getId());
                my_pizza.setRecheioId(strings);

            }else{
                this.my_pizza.getRecheioId().add(this.recheioModels.get(pos).getId());
            }
        }

        RecheioModel m = this.recheioModels.get(pos);
        // With two flavors the price is rebuilt from zero as the sum of precoMetade for the
        // pizza's size. Only ids whose menu recheio is still selected count. Halves priced 20.0
        // and 25.0 give a recheioPrice of 45.0.
        if(my_pizza.getRecheios() == 2){
            this.my_pizza.setRecheioPrice(0d);
            if(this.menuPizzaModel.getRecheios(this.isPizzaDoce) != null){
                for(String recheioIds: this.my_pizza.getRecheioId()){
                    for(RecheioModel recheio: this.menuPizzaModel.getRecheios(this.isPizzaDoce)){
                        if(recheioIds.equals(recheio.getId()) && recheio.isSelected()){
                            for(RecheioModel.PrecoModel precoModel:recheio.getPrecos()){
                                if(precoModel.getTamanhoId().equals(my_pizza.getTamanhoId()) && recheioIds.equals(recheio.getId())){
                                    this.my_pizza.setRecheioPrice(this.my_pizza.getRecheioPrice() + precoModel.getPrecoMetade());
                                    // Takes only the first PrecoModel matching the size for each
                                    // recheio. The outer break then moves on to the next id.
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            }

        }else{
            // For any other count, recheioPrice becomes the full preco of the recheio at pos for
            // this size. If several PrecoModels match, the last one wins.
            for(RecheioModel.PrecoModel precoModel:m.getPrecos()){
                if(precoModel.getTamanhoId().equals(my_pizza.getTamanhoId())){
                    my_pizza.setRecheioPrice(precoModel.getPreco());
                }
            }
        }


        // Refreshes the recheio label, the total and the button state.
        dataUpdated(false);
    }

    private void dataUpdated(boolean isOnCreate) {
        // A TamanhoModel from getTamanhos whose id equals my_pizza's tamanhoId replaces this
        // default; the last match wins.
        TamanhoModel tamanhoSelecionado = new TamanhoModel();

        for(TamanhoModel t: this.menuPizzaModel.getTamanhos()){
            if(t.getId().equals(my_pizza.getTamanhoId()))
                tamanhoSelecionado = t;
        }
        // Set only when a chosen id matches a menu recheio, which decides below whether the label
        // is rewritten.
        boolean recheio_found = false;



        // A list with a single option is selected and copied onto my_pizza on every call, so that
        // section never needs a tap.
        if(this.menuPizzaModel.getBordas(isPizzaDoce) != null && this.menuPizzaModel.getBordas(isPizzaDoce).size() == 1) {
            BordaModel bordaModel = this.menuPizzaModel.getBordas(isPizzaDoce).get(0);
            bordaModel.setSelected(true);

            my_pizza.setBorda(bordaModel.getBorda());
            my_pizza.setBordaId(bordaModel.getId());
            my_pizza.setBordaPrice(bordaModel.getPrice());
        }
        if(this.menuPizzaModel.getMassas(isPizzaDoce) != null && this.menuPizzaModel.getMassas(isPizzaDoce).size() == 1) {
            MassaModel massaModel = this.menuPizzaModel.getMassas(isPizzaDoce).get(0);
            massaModel.setSelected(true);

            my_pizza.setMassa(massaModel.getMassa());
            my_pizza.setMassaId(massaModel.getId());
            my_pizza.setMassaPrice(massaModel.getPrice());
        }

        // Recheios com preço para o tamanho selecionado

        this.recheioModels = new ArrayList<>();

        // Keeps each recheio that has at least one PrecoModel for the selected size. The contains
        // check stops a recheio with several matching prices from being added twice, and menu
        // order is kept.
        for(RecheioModel r: this.menuPizzaModel.getRecheios(isPizzaDoce)) {

            for(RecheioModel.PrecoModel precoModel:r.getPrecos()){
                if(precoModel.getTamanhoId().equals(tamanhoSelecionado.getId()) && !recheioModels.contains(r)){
                    recheioModels.add(r);
                }
            }
        }

        // Builds the label in the order ids were chosen: ids for A and B give "A / B / ", and
        // cutting at the last " / " leaves "A / B". No ids or an empty menu sets the label to
        // null. Ids with no menu match leave it unchanged.
        if(!(this.my_pizza.getRecheioId() == null || this.my_pizza.getRecheioId().isEmpty() || this.menuPizzaModel.getRecheios(isPizzaDoce) == null || this.menuPizzaModel.getRecheios(isPizzaDoce).isEmpty())){
            String rec = "";
            for(String recheio_id: this.my_pizza.getRecheioId()){
                for(RecheioModel r: this.menuPizzaModel.getRecheios(isPizzaDoce)) {
                    if(r.getId().equals(recheio_id)){
                        rec = rec + r.getRecheio() + " / ";
                        recheio_found = true;
                    }

                }
            }
            if(recheio_found) {
                String recheio = rec.substring(0, rec.lastIndexOf(" / "));
                my_pizza.setRecheio(recheio);
            }
        }else{
            my_pizza.setRecheio(null);
        }


        // After a click, the total is massa + borda + recheio price, for example 5.0 + 3.0 + 45.0
        // = 53.0. Validation runs without messages only to set the button and scroll.
        if(!isOnCreate) {
            tvFragmentPizzaTotalPrice.setText(HelpfullTools.getFormatedStringToCurrencyStandard(my_pizza.getMassaPrice() + my_pizza.getBordaPrice() + my_pizza.getRecheioPrice()));
            this.verifyIfAllIsChecked(false);
        }
    }
    /**
     * b only chooses the look: orange background at full opacity, or white at 0.2 opacity, over
     * 150 ms. The button stays clickable either way, so a press while incomplete still reaches
     * verifyIfAllIsChecked and its snackbar.
     */
    private void enableAdicionarButton(boolean b){
        btFragmentPizzaAdicionar.setClickable(true);
        btFragmentPizzaAdicionar.setEnabled(true);
        btFragmentPizzaAdicionar.setFocusable(true);
        if(b) {
            llFragmentPizzaAdicionar.setBackgroundResource(R.color.orange_default_white);
            btFragmentPizzaAdicionar.animate().alpha(1f).setDuration(150).start();
        }
        else {
            llFragmentPizzaAdicionar.setBackgroundResource(R.color.white);
            btFragmentPizzaAdicionar.animate().alpha(0.2f).setDuration(150).start();
        }

    }

    /**
     * Checks massa, then borda, then recheio count, and stops at the first gap, scrolling to that
     * section's header. The recheio check fails whenever the count differs from getRecheios().
     * With 1 of 2 chosen it says "Escolha 2 sabores" and does not scroll, since the list is not
     * empty. When complete, it enables the button and scrolls to the position equal to the
     * adapter's data size.
     */
    private boolean verifyIfAllIsChecked(boolean shouldNotify) {
        if(this.my_pizza.getMassaId() == null || this.my_pizza.getMassa().isEmpty()){
            if(shouldNotify)
                showSnack("Escolha a massa");
            enableAdicionarButton(false);
            rolarPara(this.adapterMenuPizzas.getHeaderMassaPosition());
            return false;
        }else{
            if(this.my_pizza.getBorda() == null || this.my_pizza.getBorda().isEmpty()){
                if(shouldNotify)
                    showSnack("Escolha a borda");
                enableAdicionarButton(false);
                rolarPara(this.adapterMenuPizzas.getHeaderBordaPosition());
                return false;
            }else{
                if(this.my_pizza.getRecheioId() == null || this.my_pizza.getRecheioId().isEmpty() || this.my_pizza.getRecheioId().size() != this.my_pizza.getRecheios()){
                    if(this.my_pizza.getRecheioId() == null || this.my_pizza.getRecheioId().isEmpty()) {
                        rolarPara(this.adapterMenuPizzas.getHeaderRecheioPosition());
                    }
                    if(shouldNotify)
                        showSnack("Escolha "+this.my_pizza.getRecheios() + (this.my_pizza.getRecheios() >= 2 ? " sabores" : " sabor"));
                    enableAdicionarButton(false);
                    return false;
                }else{
                    enableAdicionarButton(true);
                    rolarPara(this.adapterMenuPizzas.getMData().size());
                    return true;
                }
            }
        }
    }

    /**
     * The scroll is posted with a 300 ms delay on a new Handler. Any exception the scroll throws
     * is ignored.
     */
    private void rolarPara(final int pos) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    rvMenuPizza.smoothScrollToPosition(pos);
                }catch (Exception e){

                }
            }
        }, 300);
    }
    /**
     * Shows a red snackbar inside containerSnack. A Toast is used while that view has not been
     * found yet.
     */
    private void showSnack(String message) {
        if(containerSnack != null){
            Snackbar snack = Snackbar.make(containerSnack, message, Snackbar.LENGTH_SHORT);
            View view = snack.getView();
            view.setBackgroundResource(R.color.red_cancelado);
            snack.show();
        }else
            Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();

    }
    /**
     * Not logged in opens ActivityLogin, and a closed place shows an error dialog. Otherwise
     * verificarOutrosPedidos decides between adding the item, via chooseCase, or opening the
     * delivery timer fragment.
     */
    private void addItem() {
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            if (PlaceModel.verifyIsOpenForDeliveryOrAgendaOrComanda(place)) {
                verificarOutrosPedidos(0, place, new CallbackVerificarOutrosPedidos() {
                    @Override
                    public void onNovoItemPodeSerAdicionado(int novoItem) {
                        chooseCase(place, false, null, new OnCaseChoosedListener() {
                            @Override
                            public void onCaseChoosed() {
                                // For cases 2 and 3 with atendeBairro at 0 or 2, the address check
                                // runs first. On success it sets atendeBairro to 1 and this
                                // callback calls onCaseChoosed again, which then passes on to
                                // saveTable.
                                CallbackOnEnderecoAtendeAdicionarItem callbackOnEnderecoAtendeAdicionarItem = new CallbackOnEnderecoAtendeAdicionarItem() {
                                    @Override
                                    public void onEnderecoAtendeAdicionarItem() {
                                        onCaseChoosed();
                                    }
                                };
                                if (currentCase == 2 || currentCase == 3) {
                                    if(atendeBairro == 0) {
                                        verificaAtendimentoComOpcoesDeEndereco(callbackOnEnderecoAtendeAdicionarItem);
                                        return;
                                    }
                                    if(atendeBairro == 2) {
                                        verificaAtendimentoComOpcoesDeEndereco(callbackOnEnderecoAtendeAdicionarItem);
                                        return;
                                    }
                                }
                                // The pizza is stored before the cardápio fragment is requested
                                // for the same place.
                                saveTable();
                                fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(place), null);
                            }
                        });
                    }

                    @Override
                    public void onAbrirTemporizador() {
                        fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(), null);

                        // Abrir temporizador
                    }
                });
            } else {
                showDialogErro(getResources().getString(R.string.estabelecimento_indisponivel_momento, getResources().getString(R.string.app_name)));
            }
        } else {
            startActivity(new Intent(myGetActivity(), ActivityLogin.class));
        }
    }
    /**
     * Fixes quantity at 1 and uses the massa id as the order id. It then wraps my_pizza in a
     * TableOrderedModel, adds or updates it in the global delivery user with the place, and saves
     * with currentCase.
     */
    private void saveTable(){
        TableOrderedModel tableOrderedModel = new TableOrderedModel();
        this.my_pizza.setQuantity(1);
        this.my_pizza.setOrderId(this.my_pizza.getMassaId());
        tableOrderedModel.setPizzaModel_(this.my_pizza);
        SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(tableOrderedModel);
        SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(this.place);
        SocialPlaceApp.getGlobalContext().saveDelivery(this.currentCase);
    }

    /**
     * Acts only for cases 2, 3 and 4. An order with items for this same place opens its cardápio.
     * An order for another place asks first, and "Sim" clears it before opening. No place or no
     * items shows a notice instead.
     */
    protected void voltarMenuPrincipal() {
        switch (this.currentCase) {
            case 2:
            case 3:
            case 4:
                if(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel() != null){
                    if(SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder().size() > 0){
                        if(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id().equals(this.place.get_id())){
                            fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(this.place), null);
                        }else{

                            new MaterialDialog.Builder(myGetActivity())
                                    .content(myGetActivity().getResources().getString(R.string.msg_erro_existe_pedido))
                                    .positiveText("Sim").negativeText("Não").callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    SocialPlaceApp.getGlobalContext().cleanDelivery();
                                    fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(FragmentPizzaMenuItem.this.place), null);
                                }
                            }).show();
                        }
                    }else{
                        new MaterialDialog.Builder(myGetActivity())
                                .content("Não existe itens na sua conta.")
                                .positiveText("OK").show();
                    }
                }else{
                    new MaterialDialog.Builder(myGetActivity())
                            .content("Não existe itens na sua conta.")
                            .positiveText("OK").show();
                }

                break;
        }
    }
    /**
     * A progress dialog stays up while AddressUtil checks the place, and every outcome hides it.
     * Success sets atendeBairro to 1 and calls the callback if one was given. Either
     * address-change outcome opens ActivityMeusEnderecos with request code 748, adding
     * ir_para_cadastro the first time. Cancel resets atendeBairro to 0, and an error closes the
     * fragment.
     */
    void verificaAtendimentoComOpcoesDeEndereco(final CallbackOnEnderecoAtendeAdicionarItem callbackOnEnderecoAtendeAdicionarItem) {

        showProgressDialog(true, "Verificando área de atendimento...");
        AddressUtil.verificaAtendimentoComOpcoesDeEndereco(myGetActivity(), place, new CallbackVerificarEndereco() {

            @Override
            public void onSucess() {
                showProgressDialog(false, null);
                atendeBairro = 1;
                if(callbackOnEnderecoAtendeAdicionarItem != null)
                    callbackOnEnderecoAtendeAdicionarItem.onEnderecoAtendeAdicionarItem();
            }

            @Override
            public void onChangeAddress() {
                showProgressDialog(false, null);
                atendeBairro = 0;
                Intent intent = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
                startActivityForResult(intent, 748);
            }

            @Override
            public void onChangeAddressFirstTime() {
                showProgressDialog(false, null);
                atendeBairro = 0;
                Intent intent = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
                intent.putExtra("ir_para_cadastro", true);
                startActivityForResult(intent, 748);
            }

            @Override
            public void onCanceled() {
                showProgressDialog(false, null);
                atendeBairro = 0;
            }

            @Override
            public void onError(String message) {
                showProgressDialog(false, null);
                fragmentCallback.requestSuicide();
            }
        });
    }

    /**
     * Only a RESULT_OK return for request 748 re-checks the address. The callback is null there,
     * so a passing address only sets atendeBairro to 1, and the user presses add again to save.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 748:
                if(resultCode == Activity.RESULT_OK){
                    verificaAtendimentoComOpcoesDeEndereco(null);
                }
                break;
        }
    }
}
