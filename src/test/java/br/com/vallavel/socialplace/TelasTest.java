/*
 * Robolectric tests that start the home activity against TestBase's stub server and walk from it
 * into the filter, address, login, profile, favourites and promotions screens. Robolectric only
 * records activities that are started for result. abrir therefore builds the next recorded
 * activity from the app's own intent, and devolver waits for it to finish and hands its result
 * code and intent back to the opener. Tests keep the order click, abrir, interaction, devolver.
 * Clicks are followed by idling the main looper and waits go through aguardar, because the app
 * posts its answers to that looper.
 */
package br.com.vallavel.socialplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import br.com.vallavel.socialplace.activity.ActivityFiltro;
import br.com.vallavel.socialplace.activity.ActivityLogin;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPlaces;

/** Filtro, troca de endereço com login, perfil, favoritos e promoções, a partir da home. */
@Config(qualifiers = "w400dp-h2000dp")
public class TelasTest extends TestBase
{
    /**
     * Kept so the filter test can pause, stop, restart and resume the home around the return from
     * the filter screen.
     */
    private ActivityController<ActivityMain> controle;

    private ActivityMain iniciarHome() throws Exception
    {
        // Gives the app a location in Savassi, Belo Horizonte before the activity is built, which
        // is why the home's address line later reads "Savassi - Belo Horizonte".
        IniciarApp.darLocalizacao(-19.9380, -43.9350, "Savassi", "Belo Horizonte");
        controle = Robolectric.buildActivity(ActivityMain.class).setup();
        final ActivityMain main = controle.get();
        // The places arrive asynchronously; a non-empty list means the first load has been shown.
        aguardar(() -> !locais(main).isEmpty());
        return main;
    }

    /** Nomes dos locais visíveis na lista da home. */
    private static List<String> locais(Activity a)
    {
        List<String> nomes = new ArrayList<>();
        RecyclerView rv = a.findViewById(R.id.lv_fragment_chats);
        // A missing list, with another screen in front, yields an empty result instead of an
        // exception, so aguardar conditions keep polling.
        for (int i = 0; rv != null && i < rv.getChildCount(); i++)
        {
            TextView nome = rv.getChildAt(i).findViewById(R.id.tv_cell_meus_chats_nome);
            if (nome != null && nome.isShown())
            {
                nomes.add(nome.getText().toString());
            }
        }
        return nomes;
    }

    /** Espera a home terminar de carregar: toques na linha do endereço são ignorados enquanto o progresso aparece. */
    private static void semProgresso(final Activity main) throws Exception
    {
        aguardar(() ->
        {
            // idleFor moves the looper clock forward 100 ms on each poll so delayed posts get to
            // run; a plain idle would leave them pending.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return main.findViewById(R.id.fragment_list_places_progress).getAlpha() == 0;
        });
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tela que a activity acabou de abrir para resultado, criada pelo intent que o app montou. */
    static <T extends Activity> T abrir(Activity de, Class<T> tipo)
    {
        // Takes the opener's next pending start-for-result. If the app started none, reading
        // .intent fails with a NullPointerException.
        return Robolectric.buildActivity(tipo, shadowOf(de).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Espera a tela aberta terminar e entrega o resultado a quem a abriu. */
    static void devolver(Activity de, final Activity aberta) throws Exception
    {
        aguardar(aberta::isFinishing);
        // Robolectric matches the opened activity's intent to the request code it was started
        // with, so onActivityResult sees the same code the app used.
        shadowOf(de).receiveResult(aberta.getIntent(), shadowOf(aberta).getResultCode(), shadowOf(aberta).getResultIntent());
        // Lets work posted from onActivityResult run before the caller checks the screen.
        idle();
    }

    private static ActivityLogin preencherLogin(ActivityLogin login, String email, String senha)
    {
        ((TextView) login.findViewById(R.id.et_email)).setText(email);
        ((TextView) login.findViewById(R.id.et_senha)).setText(senha);
        // Only clicks; waiting for the answer is up to the caller, through devolver or aguardar.
        login.findViewById(R.id.btn_entrar).performClick();
        return login;
    }

    private static void entrar(Activity main) throws Exception
    {
        // Expects the previous click to have started ActivityLogin for result; after this the
        // opener has received the login result.
        devolver(main, preencherLogin(abrir(main, ActivityLogin.class), "maria@exemplo.com", "123456"));
    }

    private static MaterialDialog dialogo()
    {
        // The most recent dialog, cast to MaterialDialog; a dialog of another type makes the cast
        // fail.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void tocarEscolha(String texto)
    {
        RecyclerView rv = (RecyclerView) dialogo().findViewById(R.id.rv_escolhas);
        for (int i = 0; i < rv.getChildCount(); i++)
        {
            // textos yields whole texts, so "Nome" matches only a row showing exactly that text.
            // Every matching row is clicked, and only rows currently laid out are searched.
            if (textos(rv.getChildAt(i)).contains(texto))
            {
                rv.getChildAt(i).performClick();
            }
        }
        idle();
    }

    /** Marcações das opções do popup aberto, na ordem. */
    private static List<Boolean> marcadas()
    {
        List<Boolean> r = new ArrayList<>();
        RecyclerView rv = (RecyclerView) dialogo().findViewById(R.id.rv_escolhas);
        for (int i = 0; i < rv.getChildCount(); i++)
        {
            r.add(((br.com.vallavel.socialplace.component.SmoothCheckBox) rv.getChildAt(i).findViewById(R.id.cb_escolha)).isChecked());
        }
        return r;
    }

    private static void ok()
    {
        dialogo().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private static void clicar(Activity a, int id)
    {
        a.findViewById(id).performClick();
        idle();
    }

    @Test
    public void filtroDevolveListaFiltradaEOrdenada() throws Exception
    {
        ActivityMain main = iniciarHome();
        // The unfiltered home order for the fixed Savassi location.
        assertEquals(Arrays.asList("Pizzaria Bella Napoli", "Café São Jorge", "Bar do Mineiro", "Hamburgueria do Zé", "Churrascaria Gaúcha"), locais(main));
        clicar(main, R.id.ic_filtro);
        ActivityFiltro filtro = abrir(main, ActivityFiltro.class);
        clicar(filtro, R.id.container_filtro_tipos);
        tocarEscolha("Comanda Fácil");
        tocarEscolha("Agendamento");
        ok();
        clicar(filtro, R.id.container_filtro_ordem);
        tocarEscolha("Nome");
        ok();
        assertEquals("Comanda Fácil, Agendamento", ((TextView) filtro.findViewById(R.id.tv_filtro_tipos)).getText().toString());
        assertEquals("Nome", ((TextView) filtro.findViewById(R.id.tv_filtro_ordem)).getText().toString());
        clicar(filtro, R.id.btn_aplicar);
        // the home stays behind the filter screen for over a minute
        controle.pause().stop();
        // The timestamp is shifted back by 61 000 ms while the home is stopped, so restart and
        // resume see the list's last refresh as 61 s older.
        FragmentListOfPlaces.updateRestaurantsTimeStamp -= 61000;
        controle.restart();
        // The result is handed over after restart and before resume, matching Android's order of
        // onActivityResult before onResume.
        devolver(main, filtro);
        controle.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        semProgresso(main);
        // places offering any of the chosen types; Hamburgueria do Zé offers delivery only
        assertEquals(Arrays.asList("Bar do Mineiro", "Café São Jorge", "Churrascaria Gaúcha", "Pizzaria Bella Napoli"), locais(main));
    }

    @Test
    public void popupsSelecionarTodosEEscolhaUnica() throws Exception
    {
        // The filter screen is built directly from a bundle_filter JSON holding only coordinates,
        // so this test runs without the home.
        ActivityFiltro filtro = Robolectric.buildActivity(ActivityFiltro.class, new android.content.Intent().putExtra("bundle_filter", "{\"lat\":-19.93,\"lng\":-43.93}")).setup().get();
        TextView tipos = filtro.findViewById(R.id.tv_filtro_tipos);
        clicar(filtro, R.id.container_filtro_tipos);
        dialogo().findViewById(R.id.tv_escolha_todos).performClick();
        idle();
        assertEquals(Arrays.asList(true, true, true), marcadas());
        // Unchecking the second option leaves Delivery and Agendamento, the first and third
        // options, which the label then lists in option order.
        tocarEscolha("Comanda Fácil");
        assertEquals(Arrays.asList(true, false, true), marcadas());
        ok();
        assertEquals("Delivery, Agendamento", tipos.getText().toString());
        clicar(filtro, R.id.container_filtro_tipos);
        dialogo().findViewById(R.id.tv_escolha_todos).performClick();
        dialogo().findViewById(R.id.tv_escolha_todos).performClick();
        idle();
        assertEquals(Arrays.asList(false, false, false), marcadas());
        ok();
        assertEquals("Todos", tipos.getText().toString());

        clicar(filtro, R.id.container_filtro_ordem);
        // The order popup is single choice: it has no select-all row, the first option starts
        // checked, and tapping the checked option again keeps it checked.
        assertFalse(dialogo().findViewById(R.id.container_todos).isShown());
        assertEquals(Arrays.asList(true, false), marcadas());
        tocarEscolha("Nome");
        assertEquals(Arrays.asList(false, true), marcadas());
        tocarEscolha("Nome");
        assertEquals(Arrays.asList(false, true), marcadas());
        ok();
        assertEquals("Nome", ((TextView) filtro.findViewById(R.id.tv_filtro_ordem)).getText().toString());
    }

    @Test
    public void trocarEnderecoPedeLoginEReabreAHome() throws Exception
    {
        final ActivityMain main = iniciarHome();
        TextView linha = main.findViewById(R.id.tv_my_location_address);
        assertEquals("Savassi - Belo Horizonte", linha.getText().toString());
        semProgresso(main);
        clicar(main, R.id.layout_my_location);
        // The user is not logged in yet, so the tap first opens the login screen; the address list
        // opens only after the login result comes back.
        entrar(main);
        ActivityMeusEnderecos enderecos = abrir(main, ActivityMeusEnderecos.class);
        ListView lista = enderecos.findViewById(R.id.lv_enderecos);
        assertEquals(Arrays.asList("Usar minha localização", "Rua Pernambuco 1000 - Savassi, Belo Horizonte - MG, Apto 301 - 30140-071",
                "Rua Augusta 1200 - Consolação, São Paulo - SP - 01305-000"), textos(lista));
        // Position 2 is the São Paulo address; choosing it replaces the Belo Horizonte places with
        // the ones near Rua Augusta.
        lista.performItemClick(lista.getChildAt(2), 2, 2);
        devolver(main, enderecos);
        aguardar(() -> locais(main).contains("Sushi Augusta"));
        assertEquals(Arrays.asList("Sushi Augusta", "Cantina do Bixiga"), locais(main));
        // The address line keeps street, neighbourhood and city, and drops state and postal code.
        assertEquals("Rua Augusta 1200 - Consolação, São Paulo", linha.getText().toString());
    }

    @Test
    public void usarMinhaLocalizacaoVoltaAoGps() throws Exception
    {
        ActivityMain main = iniciarHome();
        clicar(main, R.id.iv_places_eu);
        // The profile tap asks for login; after it, the home shows the user's saved address
        // instead of the GPS one.
        entrar(main);
        main.onBackPressed();
        semProgresso(main);
        assertEquals("Rua Pernambuco 1000 - Savassi, Belo Horizonte", ((TextView) main.findViewById(R.id.tv_my_location_address)).getText().toString());
        clicar(main, R.id.layout_my_location);
        ActivityMeusEnderecos enderecos = abrir(main, ActivityMeusEnderecos.class);
        ListView lista = enderecos.findViewById(R.id.lv_enderecos);
        // Position 0 is "Usar minha localização", which clears the searched address and brings
        // back the five places around the fixed location.
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        devolver(main, enderecos);
        assertNull(SocialPlaceApp.getGlobalContext().getUserAddressSearch());
        final ActivityMain m = main;
        aguardar(() -> locais(m).size() == 5);
        assertEquals("Savassi - Belo Horizonte", ((TextView) main.findViewById(R.id.tv_my_location_address)).getText().toString());
    }

    @Test
    public void perfilEFavoritosPedemLogin() throws Exception
    {
        final ActivityMain main = iniciarHome();
        clicar(main, R.id.iv_actionbar_mapa_locais_iconOfLeft);
        entrar(main);
        // The favourites list is filled by a request, so wait until it exists and shows text.
        aguardar(() -> main.findViewById(R.id.rv_favoritos) != null && textos(main.findViewById(R.id.rv_favoritos)).size() > 0);
        List<String> favoritos = textos(main.findViewById(R.id.rv_favoritos));
        assertEquals("Pizzaria Bella Napoli", favoritos.get(0));
        assertTrue(favoritos.containsAll(Arrays.asList("Bar do Mineiro", "1.2 km")));
        main.onBackPressed();
        idle();
        clicar(main, R.id.iv_places_eu);
        // subList(1, 5) skips the first text under the container and compares the next four: name,
        // e-mail, phone and address.
        assertEquals(Arrays.asList("Maria Silva", "maria@exemplo.com", "(31) 99876-5432",
                "Rua Pernambuco 1000 - Savassi, Belo Horizonte - MG, Apto 301 - 30140-071"), textos(main.findViewById(R.id.container)).subList(1, 5));
    }

    @Test
    public void promocoesPelaChaveAbremOCardapio() throws Exception
    {
        final ActivityMain main = iniciarHome();
        clicar(main, R.id.icon_switch);
        // Advances the clock one second so delayed work posted after the switch runs before the
        // wait for the three promotion cards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        aguardar(() -> main.findViewById(R.id.rv_promocoes) != null && ((RecyclerView) main.findViewById(R.id.rv_promocoes)).getChildCount() == 3);
        RecyclerView rv = main.findViewById(R.id.rv_promocoes);
        assertEquals(Arrays.asList("15%", "Pizzaria Bella Napoli", "Savassi", "ABERTO", "0.1 km"), textos(rv.getChildAt(0)));
        assertEquals(Arrays.asList("10%", "CONSUMIDO", "Café São Jorge", "Funcionários", "FECHADO", "0.6 km"), textos(rv.getChildAt(1)));
        rv.getChildAt(2).findViewById(R.id.container_dad_adapter_user).performClick();
        idle();
        // The third card opens Bar do Mineiro's menu; equals requires the window to show exactly
        // these texts, in this order.
        aguardar(() -> textos(main.getWindow().getDecorView()).equals(Arrays.asList("Petiscos", "Bebidas", "Bar do Mineiro")));
        main.onBackPressed();
        idle();
        // The home returns with the action bar hidden, and switching back brings the five-place
        // list again.
        assertFalse(ActivityMain.actionBar.isShowing());
        clicar(main, R.id.icon_switch);
        aguardar(() -> locais(main).size() == 5);
    }

    @Test
    public void loginNomeiaCampoVazioEMostraRecusaDoServidor() throws Exception
    {
        // An empty e-mail is refused locally, so one idle is enough for the message. The wrong
        // password below needs the server's answer, hence aguardar.
        ActivityLogin login = preencherLogin(Robolectric.buildActivity(ActivityLogin.class).setup().get(), "", "123456");
        idle();
        assertTrue(textos(dialogo().getView()).contains("Informe o e-mail."));
        preencherLogin(login, "maria@exemplo.com", "errada");
        aguardar(() -> textos(dialogo().getView()).contains("E-mail ou senha incorretos."));
        assertFalse(login.isFinishing());
        assertNull(SocialPlaceApp.getGlobalContext().getUser_2());
    }
}
