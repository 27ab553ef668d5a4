/*
 * Robolectric tests that drive the menu flow of a place against the stub server: open the home
 * with a location fix, tap a place, pick a category, then search, filter through the drawer, fill
 * the cart, answer the order-type and comanda dialogs, and use the product carousel and
 * favourites. The static helpers find views by their exact visible text, climb to the nearest
 * clickable ancestor, and advance the main looper by fixed virtual steps so that posted work runs.
 * State carries between steps through the SocialPlaceApp singleton (first-time flags, delivery
 * user, comanda) and through the system property socialplace.api.url, which some tests point at an
 * unreachable port or at their own StubServer.
 */
package br.com.vallavel.socialplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.vallavel.socialplace.activity.ActivityLogin;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentCarrosselProdutos;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPlaces;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;
import stubserver.StubServer;

/** Jobs 9-14: a place's menu, product list, search, drawer filter, cart and product carousel. */
@Config(qualifiers = "h2000dp")
public class CardapioTest extends TestBase
{
    /**
     * Provides a location fix and builds ActivityMain through its whole lifecycle. It returns only
     * once the home list shows the first place's name, so callers always start from a loaded list.
     */
    static ActivityMain iniciar() throws Exception
    {
        IniciarApp.darLocalizacao(-19.9380, -43.9350, "Savassi", "Belo Horizonte");
        final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        aguardar(() -> textos(tela(main)).contains("Pizzaria Bella Napoli"));
        return main;
    }

    /** Home, then the place's menu and, when given, one of its categories (flags as a returning user has them). */
    static ActivityMain abrir(String local, String categoria, final String produto) throws Exception
    {
        // Both flags are saved before the activity is built, so that the category and filter
        // screens read them when they open.
        SocialPlaceApp.getGlobalContext().saveFirstTimeCategoriaOpened(false);
        SocialPlaceApp.getGlobalContext().saveFirstFilterOpened(false);
        final ActivityMain main = iniciar();
        clicar(tela(main), local);
        // The menu counts as ready only when the container holds FragmentPlaceCardapio and the
        // category RecyclerView has an adapter. Checking the fragment alone could return before
        // any categories are bound.
        aguardar(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentPlaceCardapio
                && ((RecyclerView) main.findViewById(R.id.rv_cardapio)).getAdapter() != null);
        // A null category stops at the menu, and produto is then unused. Otherwise the method
        // waits until that product's name shows in the category.
        if (categoria != null)
        {
            clicar(tela(main), categoria);
            aguardar(() -> textos(tela(main)).contains(produto));
        }
        return main;
    }

    /**
     * The container holds the current fragment, so text searches started from it skip the action
     * bar and any dialogs.
     */
    static View tela(ActivityMain main)
    {
        return main.findViewById(R.id.container);
    }

    static void entrar(String email, String senha) throws Exception
    {
        final ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        entrar(login, email, senha);
    }

    /**
     * Succeeds once the login activity is finishing, which is taken as the login having completed.
     */
    static void entrar(final ActivityLogin login, String email, String senha) throws Exception
    {
        ((TextView) login.findViewById(R.id.et_email)).setText(email);
        ((TextView) login.findViewById(R.id.et_senha)).setText(senha);
        login.findViewById(R.id.btn_entrar).performClick();
        aguardar(() -> login.isFinishing());
    }

    /**
     * The first view showing the exact text is taken, and its parents are climbed to the first one
     * with an OnClickListener, because rows usually handle the click on their container rather
     * than on the TextView. assertNotNull uses the text as its failure message. After the click,
     * 50 ms of looper time run the click's posted work.
     */
    static void clicar(View raiz, String texto)
    {
        View v = achar(raiz, texto);
        assertNotNull(texto, v);
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        v.performClick();
        idle(50);
    }

    /**
     * Depth-first and pre-order: a parent is tested before its children, and the first match in
     * child order wins. The match is the whole text, case-sensitive.
     */
    static View achar(View v, String texto)
    {
        if (v instanceof TextView && texto.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                View a = achar(((ViewGroup) v).getChildAt(i), texto);
                if (a != null)
                    return a;
            }
        return null;
    }

    /** The add / remove / additionals button in the row of a product. */
    static View botao(ActivityMain main, String produto, int id)
    {
        // The loop climbs from the product's name until the parent is the RecyclerView, which
        // yields that product's row. The id is then looked up only inside that row, so each
        // product gets its own button and not the first one on screen. The product must be shown
        // inside a RecyclerView.
        View v = achar(tela(main), produto);
        while (!(v.getParent() instanceof RecyclerView))
            v = (View) v.getParent();
        return v.findViewById(id);
    }

    static void tocar(View v)
    {
        // Clicks the given view directly, with no lookup by text, then runs 50 ms of posted work.
        v.performClick();
        idle(50);
    }

    static void idle(int ms)
    {
        // Advances the main looper's virtual clock by ms and runs every task that falls due up to
        // that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Draws frames so that draw-driven animations (the drawer) run to their end. */
    static void desenhar(ActivityMain main)
    {
        View decor = main.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out. The 60 passes of 16 ms add up to 960 ms of virtual time, with a full draw after
        // each pass.
        Canvas c = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++)
        {
            idle(16);
            decor.draw(c);
        }
    }

    static Dialog dialogo()
    {
        // This is the latest dialog created, even one already dismissed, which is why some tests
        // check isShowing on it.
        return ShadowDialog.getLatestDialog();
    }

    static List<String> textosDialogo()
    {
        return textos(dialogo().getWindow().getDecorView());
    }

    static void botaoDialogo(DialogAction acao)
    {
        // The cast assumes the latest dialog is a MaterialDialog.
        tocar(((MaterialDialog) dialogo()).getActionButton(acao));
    }

    static List<String> carrinho(ActivityMain main)
    {
        return textos(main.findViewById(R.id.ll_carrinho));
    }

    static void buscar(ActivityMain main, String texto)
    {
        EditText e = main.findViewById(R.id.edt_pesquisa);
        e.setText(texto);
        // Fires the keyboard's search action directly, instead of relying on a text watcher.
        e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(50);
    }

    static List<String> nomes(ActivityMain main)
    {
        // retainAll keeps the list's own top-to-bottom order and drops prices, descriptions and
        // every other text, so only product names remain. A product missing from the fixed list
        // vanishes from the result, so a new product name has to be added there before it can be
        // asserted.
        List<String> t = textos(main.findViewById(R.id.lv_fragment_chats));
        t.retainAll(Arrays.asList("Coca-Cola 2 litros", "Guaraná Antarctica lata", "Suco de laranja natural", "X-Burger", "X-Salada", "Burger Duplo Bacon", "Petit Gâteau", "Pudim de leite"));
        return t;
    }

    @Test
    public void tocarNumLocalAbreSeuCardapioEUmaCategoriaSeusProdutos() throws Exception
    {
        ActivityMain main = abrir("Pizzaria Bella Napoli", null, null);
        // The categories come back in the server's order, and the action bar title is set to the
        // place's name.
        assertEquals(Arrays.asList("Bebidas", "Sobremesas", "Pizza Média", "Pizza Grande"), textos(main.findViewById(R.id.rv_cardapio)));
        assertEquals("Pizzaria Bella Napoli", ((TextView) ActivityMain.actionBar.getCustomView().findViewById(R.id.tv_text)).getText().toString());
        clicar(tela(main), "Bebidas");
        aguardar(() -> textos(tela(main)).contains("Suco de laranja natural"));
        assertTrue(textos(tela(main)).containsAll(Arrays.asList("Coca-Cola 2 litros", "Refrigerante de cola, garrafa de 2 L", "R$ 12,00", "Guaraná Antarctica lata")));
        // with an order already sent, a place opens the order timer instead
        main.onBackPressed();
        // Two back presses go from the category to the menu and then to the home list.
        main.onBackPressed();
        idle(50);
        // Marks an order as already sent on the shared delivery user, which is what makes the next
        // tap on a place open the timer instead of the menu.
        SocialPlaceApp.getGlobalContext().getDeliveryUser().setRequested(true);
        clicar(tela(main), "Hamburgueria do Zé");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentTemporizadorDelivery);
    }

    @Test
    public void buscaNoCardapioAbreACategoriaJaBuscada() throws Exception
    {
        final ActivityMain main = abrir("Pizzaria Bella Napoli", null, null);
        ((EditText) main.findViewById(R.id.edt_pesquisa_cardapio)).setText("COCA");
        // The 600 ms give the menu's filter time to run after the text change, leaving only the
        // categories that hold a matching product.
        idle(600);
        assertEquals(Arrays.asList("Bebidas"), textos(main.findViewById(R.id.rv_cardapio)));
        clicar(tela(main), "Bebidas");
        aguardar(() -> textos(tela(main)).contains("Coca-Cola 2 litros"));
        // The menu's search term is carried into the category screen's own search field, which is
        // why only the matching product is listed.
        assertEquals("COCA", ((EditText) main.findViewById(R.id.edt_pesquisa)).getText().toString());
        assertEquals(Arrays.asList("Coca-Cola 2 litros"), nomes(main));
        // a category without subcategories opens already searched too
        main.onBackPressed();
        // Waits until the menu's search field exists again before typing into it.
        aguardar(() -> main.findViewById(R.id.edt_pesquisa_cardapio) != null);
        ((EditText) main.findViewById(R.id.edt_pesquisa_cardapio)).setText("PUDIM");
        idle(600);
        clicar(tela(main), "Sobremesas");
        aguardar(() -> textos(tela(main)).contains("Pudim de leite"));
        assertEquals(Arrays.asList("Pudim de leite"), nomes(main));
    }

    @Test
    public void buscaNaCategoriaExigeTodasAsPalavrasESemResultadoOfereceOutraCategoria() throws Exception
    {
        final ActivityMain main = abrir("Hamburgueria do Zé", "Hambúrgueres", "X-Salada");
        // The two words differ in case from the product's text and must both match, so a single
        // product remains.
        buscar(main, "PAO tomate");
        assertEquals(Arrays.asList("X-Salada"), nomes(main));
        buscar(main, "xyz");
        assertTrue(textos(tela(main)).containsAll(Arrays.asList("Não encontramos nenhum resultado para xyz na categoria Hambúrgueres",
                "Buscar em outra categoria")));
        // The offer goes back to the menu with the term copied into its search field. The 600 ms
        // let that filter run, and it finds nothing either.
        clicar(tela(main), "Buscar em outra categoria");
        idle(600);
        assertEquals("xyz", ((EditText) main.findViewById(R.id.edt_pesquisa_cardapio)).getText().toString());
        assertTrue(textos(tela(main)).contains("Não encontramos nenhum resultado para xyz"));
    }

    @Test
    public void gavetaFiltraPorSubcategoriaEOrdena() throws Exception
    {
        final ActivityMain main = abrir("Pizzaria Bella Napoli", "Bebidas", "Suco de laranja natural");
        // The filter button opens the drawer, and desenhar runs its opening animation so the
        // drawer's rows are laid out and can be clicked.
        tocar(ActivityMain.actionBar.getCustomView().findViewById(R.id.filtrosButton));
        desenhar(main);
        // Sorting by highest price orders the products by descending price. Back closes the
        // drawer, and a second desenhar finishes the closing animation.
        clicar(main.findViewById(R.id.filtro_recyclerView), "Maior preço");
        main.onBackPressed();
        desenhar(main);
        assertEquals(Arrays.asList("Coca-Cola 2 litros", "Suco de laranja natural", "Guaraná Antarctica lata"), nomes(main));
        tocar(ActivityMain.actionBar.getCustomView().findViewById(R.id.filtrosButton));
        desenhar(main);
        // The subcategory filter keeps the earlier price order and drops the products outside that
        // subcategory.
        clicar(main.findViewById(R.id.filtro_recyclerView), "Refrigerantes");
        main.onBackPressed();
        desenhar(main);
        assertEquals(Arrays.asList("Coca-Cola 2 litros", "Guaraná Antarctica lata"), nomes(main));
    }

    @Test
    public void adicionarProdutoPedeLoginTipoDoPedidoUmaVezEMostraOCarrinho() throws Exception
    {
        final ActivityMain main = abrir("Hamburgueria do Zé", "Hambúrgueres", "X-Salada");
        // With no user logged in, adding only starts ActivityLogin, and the cart stays hidden.
        tocar(botao(main, "X-Salada", R.id.btn_produto_adicionar));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        // The login activity is built from the intent that was just started, and it finishes once
        // the login succeeds.
        entrar(Robolectric.buildActivity(ActivityLogin.class, login).setup().get(), "maria@exemplo.com", "123456");
        tocar(botao(main, "X-Salada", R.id.btn_produto_adicionar));
        // The second tap, now logged in, first asks for the order type.
        assertTrue(textosDialogo().containsAll(Arrays.asList("Pedido Delivery", "Receba em casa.", "Continuar")));
        tocar(dialogo().findViewById(R.id.btn_continuar));
        aguardar(() -> main.findViewById(R.id.ll_carrinho).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("1 item", "R$ 22,50"), carrinho(main));
        tocar(botao(main, "X-Salada", R.id.btn_produto_adicionar));
        // Once the order type is chosen, a further add shows no dialog. dialogo() then returns the
        // earlier, dismissed one, and the cart doubles from 22,50 to 45,00.
        assertFalse(dialogo().isShowing());
        assertEquals(Arrays.asList("2 itens", "R$ 45,00"), carrinho(main));
        assertEquals("2", ((TextView) botao(main, "X-Salada", R.id.tv_produto_quantidade)).getText().toString());
        tocar(botao(main, "X-Salada", R.id.btn_produto_remover));
        assertEquals(Arrays.asList("1 item", "R$ 22,50"), carrinho(main));
        tocar(botao(main, "X-Salada", R.id.btn_produto_remover));
        // Removing the last unit hides the cart bar entirely.
        assertEquals(View.GONE, main.findViewById(R.id.ll_carrinho).getVisibility());
    }

    @Test
    public void comandaPedeNumeroAdicionaisFicamNoPedidoEQuantidadePorToqueLongo() throws Exception
    {
        // The login happens before the home is built, so the first add goes straight to the
        // order-type dialog.
        entrar("maria@exemplo.com", "123456");
        final ActivityMain main = abrir("Pizzaria Bella Napoli", "Sobremesas", "Petit Gâteau");
        tocar(botao(main, "Petit Gâteau", R.id.btn_produto_adicionar));
        assertTrue(textosDialogo().containsAll(Arrays.asList("Qual é o tipo do pedido?", "Pedido Delivery", "Pedido Local", "Agendamento")));
        tocar(dialogo().findViewById(R.id.llChoseCaseComanda));
        assertTrue(textosDialogo().contains("Você está em alguma mesa ou tem alguma comanda?"));
        botaoDialogo(DialogAction.POSITIVE);
        Dialog comanda = dialogo();
        tocar(comanda.findViewById(R.id.bt_confirme_comanda_facil));
        // An empty number only shows a toast and adds nothing. Once "12" is given, it is stored on
        // the app singleton and the item goes in.
        assertEquals("Informe o número da Comanda", ShadowToast.getTextOfLatestToast());
        ((EditText) comanda.findViewById(R.id.ed_comanda_facil)).setText("12");
        tocar(comanda.findViewById(R.id.bt_confirme_comanda_facil));
        assertEquals("12", SocialPlaceApp.getGlobalContext().getComanda());
        assertEquals(Arrays.asList("1 item", "R$ 18,90"), carrinho(main));

        tocar(botao(main, "Petit Gâteau", R.id.btn_produto_adicionais));
        assertTrue(textosDialogo().containsAll(Arrays.asList("Adicionais", "Bola de sorvete extra", "Calda de chocolate")));
        clicar(dialogo().getWindow().getDecorView(), "Calda de chocolate");
        botaoDialogo(DialogAction.POSITIVE);
        // Item 0 is the only order line so far. Its additionals keep the dialog's order, so only
        // the second one, the one clicked, is checked.
        TableOrderedModel item = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder().get(0);
        assertFalse(item.getAdditionals().get(0).isCheck());
        assertTrue(item.getAdditionals().get(1).isCheck());
        // The checked additional raises the line from 18,90 to 21,40, which is 2,50 more.
        assertEquals(Arrays.asList("1 item", "R$ 21,40"), carrinho(main));

        // A long press opens a quantity input instead of adding one unit. The tap on "3" takes the
        // cart from 1 to 4 items and from 21,40 to 45,10, so each of the three units costs 7,90.
        assertTrue(botao(main, "Pudim de leite", R.id.btn_produto_adicionar).performLongClick());
        idle(50);
        ((MaterialDialog) dialogo()).getInputEditText().setText("3");
        botaoDialogo(DialogAction.POSITIVE);
        assertEquals(Arrays.asList("4 itens", "R$ 45,10"), carrinho(main));
        // above the product's maximum (5) nothing changes
        assertTrue(botao(main, "Pudim de leite", R.id.btn_produto_adicionar).performLongClick());
        idle(50);
        ((MaterialDialog) dialogo()).getInputEditText().setText("6");
        botaoDialogo(DialogAction.POSITIVE);
        assertEquals("Quantidade máxima 5 unidades", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("4 itens", "R$ 45,10"), carrinho(main));
    }

    @Test
    public void itemDeOutroLocalPerguntaAntesDeDescartarOPedido() throws Exception
    {
        entrar("maria@exemplo.com", "123456");
        final ActivityMain main = abrir("Hamburgueria do Zé", "Bebidas", "Refrigerante lata");
        tocar(botao(main, "Refrigerante lata", R.id.btn_produto_adicionar));
        // The popup's checkbox is ticked before continuing, so this place's popup is skipped on
        // later adds.
        tocar(dialogo().findViewById(R.id.cb_dsa));
        tocar(dialogo().findViewById(R.id.btn_continuar));
        aguardar(() -> main.findViewById(R.id.ll_carrinho).getVisibility() == View.VISIBLE);
        main.onBackPressed();
        main.onBackPressed();
        idle(50);
        clicar(tela(main), "Bar do Mineiro");
        aguardar(() -> textos(tela(main)).contains("Petiscos"));
        clicar(tela(main), "Petiscos");
        aguardar(() -> textos(tela(main)).contains("Pão de queijo"));
        tocar(botao(main, "Pão de queijo", R.id.btn_produto_adicionar));
        String pergunta = "Você já tem um pedido em outro estabelecimento. Deseja descartá-lo e começar um novo?";
        assertTrue(textosDialogo().contains(pergunta));
        // Declining the discard question keeps the first place's cart, 6,00, untouched.
        botaoDialogo(DialogAction.NEGATIVE);
        assertEquals(Arrays.asList("1 item", "R$ 6,00"), carrinho(main));
        tocar(botao(main, "Pão de queijo", R.id.btn_produto_adicionar));
        // Accepting discards the first order, and the flow goes on with the new place's own popup.
        botaoDialogo(DialogAction.POSITIVE);
        // a comanda-only place: its popup, then the comanda number
        assertTrue(textosDialogo().contains("Pedido Local"));
        tocar(dialogo().findViewById(R.id.btn_continuar));
        // Continuing without a comanda number still adds the item, so the cart now holds only the
        // new place's 14,00.
        tocar(dialogo().findViewById(R.id.bt_sem_informde_comanda_facil));
        assertEquals(Arrays.asList("1 item", "R$ 14,00"), carrinho(main));
        // back at the delivery place, "don't show again" was ticked: no popup this time
        main.onBackPressed();
        main.onBackPressed();
        idle(50);
        clicar(tela(main), "Hamburgueria do Zé");
        aguardar(() -> textos(tela(main)).contains("Bebidas"));
        clicar(tela(main), "Bebidas");
        aguardar(() -> textos(tela(main)).contains("Refrigerante lata"));
        tocar(botao(main, "Refrigerante lata", R.id.btn_produto_adicionar));
        // With the popup skipped, the first dialog is the discard question again, and accepting it
        // replaces the other place's cart with this item at 6,00.
        botaoDialogo(DialogAction.POSITIVE);
        aguardar(() -> carrinho(main).equals(Arrays.asList("1 item", "R$ 6,00")));
    }

    @Test
    public void recusasLocalFechadoEnderecoNaoAtendidoEServidorForaDoAr() throws Exception
    {
        entrar("maria@exemplo.com", "123456");
        final ActivityMain main = abrir("Café São Jorge", "Cafés", "Cappuccino");
        tocar(botao(main, "Cappuccino", R.id.btn_produto_adicionar));
        // This place refuses orders and shows that message in a dialog, and the item is not added.
        assertTrue(textosDialogo().contains("Este estabelecimento não está recebendo pedidos pelo SocialPlace no momento."));
        main.onBackPressed();
        main.onBackPressed();
        idle(50);
        // The current server address is saved here so it can be restored after the failure case.
        String servidor = System.getProperty("socialplace.api.url");
        // Nothing listens on port 1 of the loopback address, so the menu request fails with a
        // connection error and the menu shows its message.
        System.setProperty("socialplace.api.url", "http://127.0.0.1:1/");
        clicar(tela(main), "Pizzaria Bella Napoli");
        aguardar(() -> main.findViewById(R.id.tv_cardapio_mensagem) != null
                && textos(tela(main)).contains("Não foi possível conectar ao servidor. Verifique sua conexão."));
        // in São Paulo the address in use is still the user's first, in Savassi: change it and the item goes in
        System.setProperty("socialplace.api.url", servidor);
        IniciarApp.darLocalizacao(-23.5530, -46.6560, "Consolação", "São Paulo");
        // the app restarted there: no list of a minute ago, and the last fix kept is this one
        FragmentListOfPlaces.updateRestaurantsTimeStamp = 0;
        // The app's last known location is set to the fix just simulated, so the new activity
        // starts from there.
        SocialPlaceApp.getGlobalContext().setLocationTrackerLastLocation(((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER));
        final ActivityMain sp = Robolectric.buildActivity(ActivityMain.class).setup().get();
        aguardar(() -> textos(tela(sp)).contains("Sushi Augusta"));
        clicar(tela(sp), "Sushi Augusta");
        aguardar(() -> textos(tela(sp)).contains("Japonesa"));
        clicar(tela(sp), "Japonesa");
        aguardar(() -> textos(tela(sp)).contains("Temaki de salmão"));
        tocar(botao(sp, "Temaki de salmão", R.id.btn_produto_adicionar));
        // Choosing delivery checks the address in use, which is still the first one and lies
        // outside this place's area.
        tocar(dialogo().findViewById(R.id.llChoseCaseDelivery));
        aguardar(() -> textosDialogo().contains("Endereço fora da área de entrega"));
        assertTrue(textosDialogo().contains("Este estabelecimento não entrega em Savassi - Belo Horizonte. Deseja trocar o endereço?"));
        botaoDialogo(DialogAction.POSITIVE);
        ActivityMeusEnderecos enderecos = TelasTest.abrir(sp, ActivityMeusEnderecos.class);
        ListView lista = enderecos.findViewById(R.id.lv_enderecos);
        // Selects the second saved address, at position 1. TelasTest then hands the result back to
        // the main activity.
        lista.performItemClick(lista.getChildAt(1), 1, 1);
        TelasTest.devolver(sp, enderecos);
        aguardar(() -> !dialogo().isShowing());
        // Changing the address only closes the dialog and adds nothing. The next tap is what puts
        // the item in at 29,90.
        assertEquals(View.GONE, sp.findViewById(R.id.ll_carrinho).getVisibility());
        tocar(botao(sp, "Temaki de salmão", R.id.btn_produto_adicionar));
        aguardar(() -> carrinho(sp).equals(Arrays.asList("1 item", "R$ 29,90")));
    }

    @Test
    public void tocarNumProdutoAbreOCarrosselEOFavoritoVoltaParaALista() throws Exception
    {
        // Port 0 takes a free port, and the property then points the app at this server for the
        // rest of the test.
        StubServer proprio = StubServer.start(0);
        try
        {
            System.setProperty("socialplace.api.url", "http://127.0.0.1:" + proprio.getPort() + "/");
            entrar("maria@exemplo.com", "123456");
            final ActivityMain main = abrir("Pizzaria Bella Napoli", "Bebidas", "Suco de laranja natural");
            // Tapping a product's name, rather than its buttons, opens the carousel for that
            // product.
            clicar(tela(main), "Guaraná Antarctica lata");
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentCarrosselProdutos);
            assertTrue(textos(tela(main)).containsAll(Arrays.asList("Guaraná Antarctica lata", "Refrigerante de guaraná, lata de 350 ml", "R$ 5,50", "☆")));
            // The empty star marks a product as a favourite. The wait lasts until the filled star
            // comes back from the server.
            clicar(tela(main), "☆");
            aguardar(() -> textos(tela(main)).contains("★"));
            main.onBackPressed();
            idle(50);
            aguardar(() -> textos(tela(main)).contains("Suco de laranja natural"));
            // The row in the list shows the same favourite state as the carousel.
            assertEquals("★", ((TextView) botao(main, "Guaraná Antarctica lata", R.id.btn_produto_favorito)).getText().toString());
            // back on the menu, it is loaded again: the user's favourites come first, and each category marks them
            main.onBackPressed();
            aguardar(() -> textos(main.findViewById(R.id.rv_cardapio)).contains("Meus Produtos Favoritos"));
            assertEquals(Arrays.asList("Meus Produtos Favoritos", "Bebidas", "Sobremesas", "Pizza Média", "Pizza Grande"), textos(main.findViewById(R.id.rv_cardapio)));
            clicar(tela(main), "Bebidas");
            aguardar(() -> textos(tela(main)).contains("Suco de laranja natural"));
            assertEquals("★", ((TextView) botao(main, "Guaraná Antarctica lata", R.id.btn_produto_favorito)).getText().toString());
            // This product is filled too, although it was not starred in this test.
            assertEquals("★", ((TextView) botao(main, "Coca-Cola 2 litros", R.id.btn_produto_favorito)).getText().toString());
            assertEquals("☆", ((TextView) botao(main, "Suco de laranja natural", R.id.btn_produto_favorito)).getText().toString());
            main.onBackPressed();
            aguardar(() -> !dialogo().isShowing());
            clicar(tela(main), "Meus Produtos Favoritos");
            aguardar(() -> nomes(main).equals(Arrays.asList("Coca-Cola 2 litros", "Guaraná Antarctica lata")));
            assertEquals("Meus Produtos Favoritos", ((TextView) ActivityMain.actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro)).getText().toString());
            // Unstarring inside the favourites list takes effect once the menu is loaded again,
            // which the reopen below shows.
            tocar(botao(main, "Coca-Cola 2 litros", R.id.btn_produto_favorito));
            aguardar(() -> "☆".equals(((TextView) botao(main, "Coca-Cola 2 litros", R.id.btn_produto_favorito)).getText().toString()));
            main.onBackPressed();
            aguardar(() -> !dialogo().isShowing());
            clicar(tela(main), "Meus Produtos Favoritos");
            aguardar(() -> nomes(main).equals(Arrays.asList("Guaraná Antarctica lata")));
        }
        finally
        {
            // Stopping in finally frees the port even when an assertion fails.
            proprio.stop();
        }
    }
}
