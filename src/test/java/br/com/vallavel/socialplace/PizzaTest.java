/*
 * Robolectric tests of the pizza builder that opens when a pizza size is tapped on the Pizzaria
 * Bella Napoli menu, run against TestBase's stub server and driven through CardapioTest's static
 * helpers. The local helpers read the builder's state: whether an option is marked, the total
 * price and every text in the window. The first test logs in, completes a one-flavour pizza and
 * checks that it reaches the cart. The second, without logging in, checks flavour limits and
 * prices on a two-flavour size and a one-flavour size.
 */
package br.com.vallavel.socialplace;

import static br.com.vallavel.socialplace.CardapioTest.abrir;
import static br.com.vallavel.socialplace.CardapioTest.achar;
import static br.com.vallavel.socialplace.CardapioTest.carrinho;
import static br.com.vallavel.socialplace.CardapioTest.clicar;
import static br.com.vallavel.socialplace.CardapioTest.dialogo;
import static br.com.vallavel.socialplace.CardapioTest.entrar;
import static br.com.vallavel.socialplace.CardapioTest.idle;
import static br.com.vallavel.socialplace.CardapioTest.tela;
import static br.com.vallavel.socialplace.CardapioTest.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;

/** Job 15: the pizza builder opened from a pizza size of the menu. */
@Config(qualifiers = "h2000dp")
public class PizzaTest extends TestBase
{
    static ActivityMain abrirTamanho(String tamanho) throws Exception
    {
        ActivityMain main = abrir("Pizzaria Bella Napoli", null, null);
        clicar(tela(main), tamanho);
        return main;
    }

    static boolean marcado(ActivityMain main, String item)
    {
        View v = achar(tela(main), item);
        // The selection icon is looked up in the parent of the view holding the option's text, so
        // each option row must keep both as siblings; a missing text or icon ends in a
        // NullPointerException.
        return ((View) v.getParent()).findViewById(R.id.iv_pizza_item_selecionado).getVisibility() == View.VISIBLE;
    }

    static String total(ActivityMain main)
    {
        // This is List.toString of the collected texts, so a single price text R$ 46,00 comes back
        // as "[R$ 46,00]", which is the form the assertions compare.
        return textos(main.findViewById(R.id.fragment_pizza_menu_item_total_price)).toString();
    }

    static List<String> textosTela(ActivityMain main)
    {
        // Searches the whole window, not just tela(main), so messages shown outside the builder's
        // area are found too.
        return textos(main.getWindow().getDecorView());
    }

    @Test
    public void montarPizzaDeUmSaborEAdicionarAoPedido() throws Exception
    {
        entrar("maria@exemplo.com", "123456");
        final ActivityMain main = abrirTamanho("Pizza Média");
        assertTrue(textos(tela(main)).containsAll(Arrays.asList("Massa", "Tradicional", "Borda", "Catupiry", "R$ 6,00", "Sabores", "Mussarela", "R$ 40,00")));
        assertTrue(marcado(main, "Catupiry"));
        tocar(main.findViewById(R.id.bt_fragment_pizza_adicionar));
        assertTrue(textosTela(main).contains("Escolha a massa"));
        clicar(tela(main), "Tradicional");
        clicar(tela(main), "Mussarela");
        assertTrue(marcado(main, "Tradicional") && marcado(main, "Mussarela"));
        // R$ 40,00 for Mussarela plus R$ 6,00 for the preselected Catupiry border gives R$ 46,00.
        assertEquals("[R$ 46,00]", total(main));
        tocar(main.findViewById(R.id.bt_fragment_pizza_adicionar));
        tocar(dialogo().findViewById(R.id.llChoseCaseDelivery));
        // Adding finishes asynchronously, so wait until the menu fragment is back in the
        // container, the cart bar shows and the menu lists the pizza.
        CardapioTest.aguardar(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentPlaceCardapio
                && main.findViewById(R.id.ll_carrinho).getVisibility() == View.VISIBLE && textos(tela(main)).contains("Pizza Média"));
        assertEquals(Arrays.asList("1 item", "R$ 46,00"), carrinho(main));
    }

    @Test
    public void saboresDoTamanhoSomamMetadesRecusamOTerceiroETrocamNoDeUmSabor() throws Exception
    {
        ActivityMain main = abrirTamanho("Pizza Grande");
        assertTrue(textos(tela(main)).containsAll(Arrays.asList("Mussarela", "R$ 54,00", "Calabresa", "R$ 58,00")));
        clicar(tela(main), "Integral");
        clicar(tela(main), "Mussarela");
        clicar(tela(main), "Calabresa");
        // Each flavour counts at half price: R$ 27,00 for Mussarela and R$ 29,00 for Calabresa.
        // Removing Mussarela below drops exactly R$ 27,00, from 65 to 38.
        assertEquals("[R$ 65,00]", total(main));
        clicar(tela(main), "Portuguesa");
        assertTrue(textosTela(main).contains("Remova um sabor para escolher outro."));
        assertTrue(!marcado(main, "Portuguesa") && marcado(main, "Calabresa"));
        clicar(tela(main), "Mussarela");
        assertEquals("[R$ 38,00]", total(main));
        idle(2000);
        tocar(main.findViewById(R.id.bt_fragment_pizza_adicionar));
        // With only one of the two flavours this size needs, adding is refused.
        assertTrue(textosTela(main).contains("Escolha 2 sabores"));
        // a one-flavour size swaps the flavour
        main.onBackPressed();
        idle(50);
        clicar(tela(main), "Pizza Média");
        clicar(tela(main), "Tradicional");
        clicar(tela(main), "Mussarela");
        clicar(tela(main), "Calabresa");
        assertTrue(!marcado(main, "Mussarela") && marcado(main, "Calabresa"));
        assertEquals("[R$ 48,00]", total(main));
    }
}
