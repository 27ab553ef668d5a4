/*
 * Shows a place's menu as one list of category rows followed by pizza size rows, with a search box
 * that narrows the list. Each resume reads the place again, along with an optional one-time search
 * text, from the arguments, rebuilds the action bar with the place name and fetches the menu
 * again. The response is kept in fields. mostrarCategorias builds the rows from those fields and
 * the current search text, both after loading and on every search change. While a search is
 * active, only categories holding a matching product are listed and pizza sizes are left out. A
 * tap opens the category's product list with the search text, or the pizza builder for that size.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.pizza.FragmentPizzaMenuItem;
import br.com.vallavel.socialplace.interfaces.CallbackSearch;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.models.place.pizza.MenuPizzaModel;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;
import br.com.vallavel.socialplace.models.place.pizza.TamanhoModel;
import br.com.vallavel.socialplace.services.api.PlaceService;
import br.com.vallavel.socialplace.services.model.MenuModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.utils.SearchLocalUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A place's menu: its categories (and pizza sizes), with a search that keeps the categories holding
 * matches and passes the text on to the product list.
 */
public class FragmentPlaceCardapio extends FragmentBaseCarrinho
{
    /**
     * Read from the arguments in onResume, not in onCreateView.
     */
    private PlaceModel place;
    /**
     * Null until the first menu response arrives; mostrarCategorias does nothing before that.
     */
    private List<MenuModel> menu;
    private MenuPizzaModel menuPizza;
    private EditText edtPesquisa;
    private TextView tvMensagem;
    private RecyclerView rvCardapio;
    private SearchLocalUtils searchLocalUtils;

    public static FragmentPlaceCardapio newInstance(PlaceModel place)
    {
        return newInstance(place, null);
    }

    /**
     * search may be null, and onResume then leaves the search box as it is.
     */
    public static FragmentPlaceCardapio newInstance(PlaceModel place, String search)
    {
        FragmentPlaceCardapio f = new FragmentPlaceCardapio();
        Bundle b = new Bundle();
        b.putSerializable("placeID", place);
        b.putString("new_search", search);
        f.setArguments(b);
        return f;
    }

    @Override
    protected void setUpActionBar()
    {
        reloadActionBar();
        actionBar.setCustomView(R.layout.actionbar_back_icon_text);
        ((TextView) actionBar.getCustomView().findViewById(R.id.tv_text)).setText(place.getRestaurantname());
        actionBar.getCustomView().findViewById(R.id.ib_voltar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                myGetActivity().onBackPressed();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_place_cardapio, container, false);
        edtPesquisa = v.findViewById(R.id.edt_pesquisa_cardapio);
        tvMensagem = v.findViewById(R.id.tv_cardapio_mensagem);
        rvCardapio = v.findViewById(R.id.rv_cardapio);
        rvCardapio.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchLocalUtils = new SearchLocalUtils(myGetActivity(), edtPesquisa, (ImageButton) v.findViewById(R.id.btn_limpar_pesquisa_cardapio),
                new CallbackSearch()
                {
                    @Override
                    public void onSearchText(String text)
                    {
                        mostrarCategorias();
                    }

                    @Override
                    public void onClearText(String text)
                    {
                        mostrarCategorias();
                    }
                });
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The arguments may have been rewritten ("placeID", "new_search") before this instance was requested again.
        Bundle b = getArguments();
        // place must be set before setUpActionBar, which writes its name into the bar, and before
        // carregarMenu, which requests the menu by its id.
        place = (PlaceModel) b.getSerializable("placeID");
        String busca = b.getString("new_search");
        // Removed once read, so a later resume, such as coming back from a category, keeps the
        // user's current text instead of bringing back the requested search.
        b.remove("new_search");
        // If setting this text fires the search callback before the menu has loaded,
        // mostrarCategorias returns at once because menu is still null.
        if (busca != null)
            edtPesquisa.setText(busca);
        setUpActionBar();
        // The menu is requested again on every resume, so returning from a category fetches it
        // again.
        carregarMenu();
    }

    @Override
    public void onPause()
    {
        // Stops the search helper's work before the base class hides the cart bar.
        searchLocalUtils.onPauseStopSearch();
        super.onPause();
    }

    private void carregarMenu()
    {
        showProgressDialog(true, "Carregando cardápio...");
        PlaceService.getMenu(myGetActivity(), place.get_id(), new PlaceService.OnGetMenu()
        {
            @Override
            public void onSucess(List<MenuModel> menu, MenuPizzaModel menuPizza)
            {
                showProgressDialog(false, null);
                // Qualified with the outer class because the callback's parameters hide the fields
                // of the same name.
                FragmentPlaceCardapio.this.menu = menu;
                FragmentPlaceCardapio.this.menuPizza = menuPizza;
                mostrarCategorias();
            }

            @Override
            public void onError(String message)
            {
                showProgressDialog(false, null);
                tvMensagem.setVisibility(View.VISIBLE);
                tvMensagem.setText(message);
            }
        });
    }

    private void mostrarCategorias()
    {
        if (menu == null)
            return;
        // Captured once per rebuild, so category clicks pass this value and not any text typed
        // later.
        final String busca = edtPesquisa.getText().toString().trim();
        final List<Object> linhas = new ArrayList<>();
        for (MenuModel m : menu)
            if (busca.isEmpty() || temProduto(m, busca))
                linhas.add(m);
        // Pizza sizes appear only with an empty search, since temProduto checks category products
        // only.
        if (busca.isEmpty() && menuPizza != null)
            linhas.addAll(menuPizza.getTamanhos());
        tvMensagem.setVisibility(linhas.isEmpty() ? View.VISIBLE : View.GONE);
        // The text is set every time but is only visible when there are no rows. With an empty
        // search it means the menu has nothing; otherwise it means no category matched.
        tvMensagem.setText(busca.isEmpty() ? "Cardápio vazio." : "Não encontramos nenhum resultado para " + busca);
        rvCardapio.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>()
        {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_cardapio_categoria, parent, false))
                {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
            {
                // A row is either a MenuModel category or a TamanhoModel size, and its class picks
                // both the label and the click target.
                final Object linha = linhas.get(position);
                ((TextView) holder.itemView).setText(linha instanceof MenuModel ? ((MenuModel) linha).getCategoria()
                        : "Pizza " + ((TamanhoModel) linha).getTamanho());
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (linha instanceof MenuModel)
                            abrirCategoria((MenuModel) linha, busca);
                        else
                            abrirPizza((TamanhoModel) linha);
                    }
                });
            }

            @Override
            public int getItemCount()
            {
                return linhas.size();
            }
        });
    }

    /**
     * True when a product of the category matches every word (name, description or type; accents and case ignored).
     */
    private boolean temProduto(MenuModel m, String busca)
    {
        for (SpecificProduct p : m.getProducts())
        {
            String texto = SearchLocalUtils.removeAccent((p.getProductname() + " " + p.getDescription() + " " + p.getType()).toLowerCase());
            boolean todas = true;
            // Each word must appear as a substring of the joined text. Example: with name "Pizza
            // Calabresa", description "Molho" and type "salgada", the text is "pizza calabresa
            // molho salgada". The search "calab MOLHO" gives "calab" and "molho", both are found,
            // and so the category qualifies. busca is already trimmed, so the split yields no
            // empty leading word.
            for (String palavra : busca.split("\\s+"))
                todas &= texto.contains(SearchLocalUtils.removeAccent(palavra.toLowerCase()));
            // The first matching product ends the scan.
            if (todas)
                return true;
        }
        return false;
    }

    private void abrirCategoria(MenuModel m, String busca)
    {
        Bundle b = new Bundle();
        b.putSerializable(FragmentListOfProducts.PLACE_MODEL, place);
        b.putSerializable(FragmentListOfProducts.MENU_MODEL, m);
        // The current delivery mode from the global cart goes along as CASE.
        b.putInt("CASE", SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose());
        b.putString(FragmentListOfProducts.SEARCH_TEXT, busca);
        // The category's products are passed as JSON as well as inside the serialized MenuModel.
        b.putString(FragmentListOfProducts.BUNDLE_LIST_PRODUCTS, new Gson().toJson(m.getProducts()));
        fragmentCallback.requestFragment(new FragmentListOfProducts(), b);
    }

    private void abrirPizza(TamanhoModel tamanho)
    {
        // A new pizza set to the tapped size's id, name and fillings, which the builder starts
        // from.
        PizzaModel.PizzaModel_ pizza = new PizzaModel.PizzaModel_();
        pizza.setTamanhoId(tamanho.getId());
        pizza.setTamanho(tamanho.getTamanho());
        pizza.setRecheios(tamanho.getRecheios());
        Bundle b = new Bundle();
        b.putSerializable(FragmentPizzaMenuItem.PLACE_MODEL, place);
        b.putInt(FragmentPizzaMenuItem.CASE, SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose());
        b.putSerializable("menu_model", new MenuModel());
        b.putString(FragmentPizzaMenuItem.MENU_PIZZA, new Gson().toJson(menuPizza));
        b.putSerializable(FragmentPizzaMenuItem.MY_PIZZA, pizza);
        // IS_DOCE is always false when opened from this screen.
        b.putBoolean(FragmentPizzaMenuItem.IS_DOCE, false);
        b.putSerializable(FragmentPizzaMenuItem.TAMANHO_MODEL, tamanho);
        fragmentCallback.requestFragment(FragmentPizzaMenuItem.newInstance(), b);
    }
}
