/*
 * Robolectric tests of the places home as the app starts: with and without a location fix or
 * permission, in a region with no places, with the server down, and with the search,
 * pull-to-refresh and tag-carousel filters. Each test builds ActivityMain through iniciar, which
 * stores it in the main field that every helper reads. The helpers collect texts from the list's
 * attached rows by view id, find carousel chips by their text, or read every text in the window.
 * Fixes come from IniciarApp.darLocalizacao, and the expected names and distances are the stub
 * server's answers for those coordinates.
 */
package br.com.vallavel.socialplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import br.com.vallavel.socialplace.activity.ActivityLogin;
import br.com.vallavel.socialplace.activity.ActivityMain;
import stubserver.StubServer;

/** Jobs 1-4: the places home from the app's start. A tall screen so every row of the list is laid out. */
@Config(qualifiers = "h2000dp")
public class InicioTest extends TestBase
{
    /**
     * Set by iniciar, so iniciar must run before any helper. A second call replaces it, and the
     * helpers then read the new activity.
     */
    private ActivityMain main;

    private ActivityMain iniciar()
    {
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        return main;
    }

    private RecyclerView lista()
    {
        return main.findViewById(R.id.lv_fragment_chats);
    }

    /** The text of view id in each visible row of the list, top to bottom. */
    private List<String> coluna(int id)
    {
        // Only attached children are read, which is why a tall screen is needed to see every row.
        // A child without that view, such as a header, is skipped.
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lista().getChildCount(); i++)
        {
            TextView t = lista().getChildAt(i).findViewById(id);
            if (t != null)
            {
                r.add(t.getText().toString());
            }
        }
        return r;
    }

    private View linha(String nome)
    {
        // The offset of 1 assumes exactly one leading child without a name view. The second name,
        // at index 1, is therefore child 2. An absent name gives indexOf -1, which maps to child
        // 0.
        return lista().getChildAt(1 + coluna(R.id.tv_cell_meus_chats_nome).indexOf(nome));
    }

    private View chip(String nome)
    {
        RecyclerView carrossel = main.findViewById(R.id.rv_carousel);
        for (int i = 0; i < carrossel.getChildCount(); i++)
        {
            // Each chip is itself a TextView. When no chip has the text, null is returned.
            if (((TextView) carrossel.getChildAt(i)).getText().toString().equals(nome))
            {
                return carrossel.getChildAt(i);
            }
        }
        return null;
    }

    private List<String> tela()
    {
        return textos(main.getWindow().getDecorView());
    }

    private Button botao()
    {
        return main.findViewById(R.id.btn_fragment_list_places_tentar_denovo);
    }

    private void aguardarNomes(final String... nomes) throws Exception
    {
        // Waits until the list is visible and its names equal the given ones, exactly and in
        // order.
        aguardar(() -> lista().isShown() && coluna(R.id.tv_cell_meus_chats_nome).equals(Arrays.asList(nomes)));
    }

    private void aguardarTexto(final String texto) throws Exception
    {
        aguardar(() -> tela().contains(texto));
    }

    private void emSavassi() throws Exception
    {
        IniciarApp.darLocalizacao(-19.9380, -43.9350, "Savassi", "Belo Horizonte");
        iniciar();
        aguardarNomes("Pizzaria Bella Napoli", "Café São Jorge", "Bar do Mineiro", "Hamburgueria do Zé", "Churrascaria Gaúcha");
    }

    @Test
    public void inicioSemLocalizacaoOfereceSelecionarEndereco() throws Exception
    {
        iniciar();
        // Runs the posted start-up work, with no fix given, before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tela().contains("Ainda não conseguimos identificar sua localização."));
        assertEquals("Selecionar endereço.", botao().getText().toString());
        assertTrue(botao().isShown());
        assertTrue(!lista().isShown());
        botao().performClick();
        // With no location, the button starts ActivityLogin for a result.
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void locaisPertoDaLocalizacaoDoMaisPertoAoMaisLonge() throws Exception
    {
        emSavassi();
        // The distances rise in the same order as the names, from nearest to farthest.
        assertEquals(Arrays.asList("0.1 km", "0.6 km", "1.2 km", "1.5 km", "12.4 km"), coluna(R.id.tv_cell_meus_chats_time));
        assertEquals("Savassi - Belo Horizonte", ((TextView) main.findViewById(R.id.tv_my_location_address)).getText().toString());
        List<String> tela = tela();
        assertTrue(tela.containsAll(Arrays.asList("Pizza", "Bares", "Comida Mineira", "Rua Pernambuco, 1000 - Savassi",
                "Ter a Dom: 18h às 23h30", "5% de volta", "10% de volta")));
        // Places from other cities are not listed.
        assertTrue(!tela.contains("Japonesa") && !tela.contains("Restaurante da Lagoa"));
        assertTrue(linha("Pizzaria Bella Napoli").findViewById(R.id.bolinha).isSelected());
        assertTrue(!linha("Café São Jorge").findViewById(R.id.bolinha).isSelected());
        // Each row shows an icon only for the services that place offers, and hides the cashback
        // block when the place has none.
        assertEquals(View.GONE, linha("Bar do Mineiro").findViewById(R.id.ic_small_delivery).getVisibility());
        assertEquals(View.VISIBLE, linha("Bar do Mineiro").findViewById(R.id.ic_small_comanda).getVisibility());
        assertEquals(View.GONE, linha("Hamburgueria do Zé").findViewById(R.id.ic_small_comanda).getVisibility());
        assertEquals(View.GONE, linha("Hamburgueria do Zé").findViewById(R.id.container_cashback).getVisibility());
    }

    @Test
    public void buscaSemResultadoELimparBusca() throws Exception
    {
        emSavassi();
        EditText busca = main.findViewById(R.id.edt_pesquisa);
        busca.setText("sushi");
        // Submitting through the search action applies the search at once.
        busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        aguardarTexto("Nenhum estabelecimento encontrado para busca.");
        assertEquals("Limpar busca", botao().getText().toString());
        assertTrue(!lista().isShown());

        // The same button now reads as a clear action. It empties the field and restores the full
        // list.
        botao().performClick();
        aguardarNomes("Pizzaria Bella Napoli", "Café São Jorge", "Bar do Mineiro", "Hamburgueria do Zé", "Churrascaria Gaúcha");
        assertEquals("", busca.getText().toString());

        busca.setText("mineiro");
        // Typing alone, with no search action, still filters once the 500 ms have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        aguardarNomes("Bar do Mineiro");
    }

    @Test
    public void puxarParaAtualizarRecarregaALista() throws Exception
    {
        emSavassi();
        EditText busca = main.findViewById(R.id.edt_pesquisa);
        busca.setText("cafe");
        busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        aguardarNomes("Café São Jorge");

        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        long t = SystemClock.uptimeMillis();
        // A synthetic drag, all stamped with the same time: down at y 10, moves in 30 px steps
        // down to 600, then up. That is far enough to trigger the refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30)
        {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(swipe.isRefreshing());
        // The spinner's animation end (which calls the listener) needs a real draw pass; call the listener it would call
        Field ouvinte = SwipeRefreshLayout.class.getDeclaredField("mListener");
        ouvinte.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) ouvinte.get(swipe)).onRefresh();
        aguardarNomes("Pizzaria Bella Napoli", "Café São Jorge", "Bar do Mineiro", "Hamburgueria do Zé", "Churrascaria Gaúcha");
        // The refresh clears the search as well as reloading the list.
        assertEquals("", busca.getText().toString());
        aguardar(() -> !swipe.isRefreshing());
    }

    @Test
    public void carrosselFiltraPelaTag() throws Exception
    {
        emSavassi();
        chip("Bares").performClick();
        aguardarNomes("Bar do Mineiro");
        aguardar(() -> chip("Bares").isSelected());
        assertTrue(!chip("Pizza").isSelected());

        // A second tap on the selected chip clears the tag filter and restores all the places.
        chip("Bares").performClick();
        aguardarNomes("Pizzaria Bella Napoli", "Café São Jorge", "Bar do Mineiro", "Hamburgueria do Zé", "Churrascaria Gaúcha");
        assertTrue(!chip("Bares").isSelected());
    }

    @Test
    public void servidorForaDoArETentarNovamente() throws Exception
    {
        // A server is started on a free port only to learn a port number. Once it stops, nothing
        // listens there, so the first load fails. Restarting on the same port lets the retry
        // succeed.
        StubServer fora = StubServer.start(0);
        int porta = fora.getPort();
        fora.stop();
        System.setProperty("socialplace.api.url", "http://127.0.0.1:" + porta + "/");
        IniciarApp.darLocalizacao(-19.9380, -43.9350, "Savassi", "Belo Horizonte");
        iniciar();
        aguardarTexto("Ocorreu um problema de conexão. Verifique sua conexão e tente novamente em alguns instantes.");
        assertEquals("Tentar novamente", botao().getText().toString());

        StubServer volta = StubServer.start(porta);
        try
        {
            botao().performClick();
            aguardarNomes("Pizzaria Bella Napoli", "Café São Jorge", "Bar do Mineiro", "Hamburgueria do Zé", "Churrascaria Gaúcha");
        }
        finally
        {
            volta.stop();
        }
    }

    @Test
    public void permissaoDeLocalizacaoRecusadaEDepoisConcedida() throws Exception
    {
        iniciar();
        // The app asks for the location permission on start, and its request code is reused for
        // both answers below.
        ShadowActivity.PermissionsRequest pedido = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, pedido.requestedPermissions[0]);

        // A denial leaves the screen on the no-location message.
        main.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tela().contains("Ainda não conseguimos identificar sua localização."));

        // The fix is simulated before the permission is granted, so that the grant finds a
        // location.
        IniciarApp.darLocalizacao(-23.5540, -46.6520, "Consolação", "São Paulo");
        main.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        aguardarNomes("Sushi Augusta", "Cantina do Bixiga");
        assertEquals("Consolação - São Paulo", ((TextView) main.findViewById(R.id.tv_my_location_address)).getText().toString());
    }

    @Test
    public void regiaoSemLocaisOfereceAlterarEndereco() throws Exception
    {
        IniciarApp.darLocalizacao(-15.7940, -47.8820, "Asa Sul", "Brasília");
        iniciar();
        aguardarTexto("Desculpe, estamos cadastrando estabelecimentos em sua região. Indique um estabelecimento para o SocialPlace! Entre em contato em Configurações > Fale Conosco.");
        assertEquals("Alterar endereço de entrega", botao().getText().toString());
        assertTrue(!lista().isShown());
    }

    @Test
    public void ultimaLocalizacaoValeAoReabrirSemPermissao() throws Exception
    {
        IniciarApp.darLocalizacao(-23.5540, -46.6520, "Consolação", "São Paulo");
        iniciar();
        aguardarNomes("Sushi Augusta", "Cantina do Bixiga");
        main.finish();

        // With the permission denied, the second activity can only show the location from the
        // earlier run, as both assertions below check.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        iniciar();
        aguardarNomes("Sushi Augusta", "Cantina do Bixiga");
        assertEquals("Consolação - São Paulo", ((TextView) main.findViewById(R.id.tv_my_location_address)).getText().toString());
    }
}
