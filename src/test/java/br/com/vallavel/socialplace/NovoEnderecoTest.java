/*
 * Robolectric tests of the new-address form, reached the way the app reaches it: a user is saved
 * as logged in, the address list screen is built, and its new-address button starts the form.
 * Helpers read the seven form fields, type into them, wait for the CEP lookup, press save and read
 * the latest toast or dialog texts. The place search goes through the autocomplete activity, and
 * its result is handed back to the form with TelasTest.devolver. When the form finishes, its
 * result is handed back to the list screen the same way, and the test reads the result code and
 * intent from there.
 */
package br.com.vallavel.socialplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.activity.ActivityNovoEndereco;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.utils.SocialUtils;
import stubserver.StubServer;

/** Novo endereço aberto por "Meus endereços": CEP, localização, busca, salvar e voltar. */
public class NovoEnderecoTest extends TestBase
{
    /**
     * The list screen is both where the form starts and where its result is handed back when it
     * finishes.
     */
    private ActivityMeusEnderecos enderecos;
    private ActivityNovoEndereco tela;

    /**
     * Builds the user from JSON with the given email before any screen opens; the save-error test
     * passes a different email and then expects the server's user-not-found message.
     */
    private void abrir(String email)
    {
        SocialPlaceApp.getGlobalContext().saveUser(SocialUtils.<User>jsonToObject("{\"_id\":\"u1\",\"username\":\"Maria Silva\",\"email\":\"" + email + "\"}", User.class));
        enderecos = Robolectric.buildActivity(ActivityMeusEnderecos.class).setup().get();
        enderecos.findViewById(R.id.btn_novo_endereco).performClick();
        tela = TelasTest.abrir(enderecos, ActivityNovoEndereco.class);
    }

    /** CEP, endereço, número, bairro, cidade, UF e complemento, como a tela mostra. */
    private List<String> campos()
    {
        List<String> r = new ArrayList<>();
        // The id order fixes the positions in the expected lists: index 0 is the CEP, 2 the number
        // and 6 the complement, so reordering it breaks every comparison with campos().
        for (int id : new int[]{R.id.et_cep, R.id.et_address, R.id.et_numero, R.id.et_bairro, R.id.et_cidade, R.id.et_uf, R.id.et_complemento})
        {
            r.add(((EditText) tela.findViewById(id)).getText().toString());
        }
        return r;
    }

    private void escrever(int id, String texto)
    {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    private void cep(String cep) throws Exception
    {
        // Setting the text alone starts the lookup; no button is pressed.
        escrever(R.id.et_cep, cep);
        // The wait ends once the latest dialog is no longer showing, so the lookup's result is on
        // screen before the caller reads the fields.
        aguardar(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private String salvar()
    {
        // Validation messages arrive as toasts; when the save passes validation, the returned text
        // is just an older toast, which is why the later callers ignore it.
        tela.findViewById(R.id.btn_salvar).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static List<String> dialogo()
    {
        // Index 0 is the content text of the back confirmation and index 1 the text of the search
        // warning, as the assertions below use them.
        return textos(((MaterialDialog) ShadowDialog.getLatestDialog()).getView());
    }

    /** Busca o texto na tela de endereços (stand-in do Places), escolhe o primeiro e devolve o resultado. */
    private void buscar(String texto) throws Exception
    {
        tela.findViewById(R.id.container_search_address).performClick();
        // The search activity is taken from the intent started by the click above.
        PlaceAutocompleteActivity busca = TelasTest.abrir(tela, PlaceAutocompleteActivity.class);
        // The search layout is the first child of the content view: its child 0 is the query field
        // and child 1 the result list.
        ViewGroup layout = (ViewGroup) ((ViewGroup) busca.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(texto);
        // Idling the main looper lets the typed query fill the list; without it getChildAt(0)
        // finds no row to click.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lista = (ListView) layout.getChildAt(1);
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        TelasTest.devolver(tela, busca);
    }

    @Test
    public void cepPreencheOuMostraOErroEApaga() throws Exception
    {
        abrir("maria@exemplo.com");
        cep("30130010");
        // The digits 30130010 come back masked as 30130-010, while number and complement stay
        // empty.
        assertEquals(Arrays.asList("30130-010", "Avenida Afonso Pena", "", "Centro", "Belo Horizonte", "MG", ""), campos());
        cep("99999999");
        // An unknown CEP shows a toast and also clears the CEP field.
        assertEquals("CEP não encontrado.", ShadowToast.getTextOfLatestToast());
        assertEquals("", campos().get(0));
    }

    @Test
    public void minhaLocalizacaoPreenche() throws Exception
    {
        abrir("maria@exemplo.com");
        // The fake location has to be in place before the click reads it, and two seconds of
        // looper time let the fill complete.
        IniciarApp.darLocalizacao(-19.9380, -43.9350, "Savassi", "Belo Horizonte");
        tela.findViewById(R.id.container_usar_minha_localizacao).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Filling from the location leaves the CEP empty but still sets the street, neighbourhood,
        // city and UF.
        assertEquals(Arrays.asList("", "Rua Antônio de Albuquerque", "", "Savassi", "Belo Horizonte", "MG", ""), campos());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void buscaDeEnderecoPreenche() throws Exception
    {
        abrir("maria@exemplo.com");
        buscar("pernambuco savassi");
        assertEquals(Arrays.asList("30140-071", "Rua Pernambuco", "", "Savassi", "Belo Horizonte", "MG", ""), campos());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void buscaSemBairroCompletaPelaLocalizacaoOuAvisa() throws Exception
    {
        abrir("maria@exemplo.com");
        buscar("contorno");
        // Without a neighbourhood in the result and without a location, no field is filled and a
        // warning dialog explains why.
        assertEquals(Arrays.asList("", "", "", "", "", "", ""), campos());
        assertEquals("Não foi possível carregar o endereço, por favor, digite o CEP ou use a localização.", dialogo().get(1));
        ShadowDialog.getLatestDialog().dismiss();
        // With a location given, the same search keeps the street from the result and takes the
        // neighbourhood from the location.
        IniciarApp.darLocalizacao(-19.9300, -43.9400, "Lourdes", "Belo Horizonte");
        buscar("contorno");
        assertEquals(Arrays.asList("", "Avenida do Contorno", "", "Lourdes", "Belo Horizonte", "MG", ""), campos());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void salvarNomeiaOCampoVazioESalvaNoUsuario() throws Exception
    {
        // Port 0 lets the stub server pick a free port, which the API URL property then points at;
        // the finally block stops it even when an assertion fails.
        StubServer proprio = StubServer.start(0);
        System.setProperty("socialplace.api.url", "http://127.0.0.1:" + proprio.getPort() + "/");
        try
        {
            abrir("maria@exemplo.com");
            // The checks stop at the first gap, in a fixed order: address, then number, then
            // complement.
            assertEquals("Por favor preencha o endereço.", salvar());
            cep("30130010");
            assertEquals("Por favor, preencha o número do endereço.", salvar());
            // The empty number field also takes focus, so the user can type right away.
            assertTrue(tela.findViewById(R.id.et_numero).isFocused());
            escrever(R.id.et_numero, "1500");
            assertEquals("Por favor, escreva um complemento ou ponto de referência.", salvar());
            // the current location replaces the CEP's address, and its coordinates go with it
            IniciarApp.darLocalizacao(-19.9380, -43.9350, "Savassi", "Belo Horizonte");
            tela.findViewById(R.id.container_usar_minha_localizacao).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            escrever(R.id.et_numero, "100");
            escrever(R.id.et_complemento, "Sala 2");
            salvar();
            TelasTest.devolver(enderecos, tela);
            assertEquals(Activity.RESULT_OK, shadowOf(enderecos).getResultCode());
            UserAddress novo = SocialUtils.jsonToObject(shadowOf(enderecos).getResultIntent().getStringExtra("address_selected"), UserAddress.class);
            assertNotNull(novo.getAddress_id());
            // The full address is street and number, then "- neighbourhood, city - UF", then the
            // complement after a comma.
            assertEquals("Rua Antônio de Albuquerque 100 - Savassi, Belo Horizonte - MG, Sala 2", novo.getEnderecoCompleto());
            // The latitude is the one given with the location above, compared within 1e-6.
            assertEquals(-19.9380, novo.getAddress_location().getLat(), 1e-6);
            List<UserAddress> salvos = SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list();
            // The new address is appended as the last entry of the user's list.
            assertEquals(novo.getAddress_id(), salvos.get(salvos.size() - 1).getAddress_id());
        }
        finally
        {
            proprio.stop();
        }
    }

    @Test
    public void salvarMostraOErroDoServidorEFica() throws Exception
    {
        abrir("ninguem@exemplo.com");
        // The list is kept in a local so the same default entry can be checked after the failed
        // save.
        List<UserAddress> salvos = new ArrayList<>(Arrays.asList(SocialUtils.<UserAddress>jsonToObject("{'address_id':'a1','address_default':true}", UserAddress.class)));
        SocialPlaceApp.getGlobalContext().getUser_2().setAddress_list(salvos);
        cep("30140071");
        escrever(R.id.et_numero, "10");
        escrever(R.id.et_complemento, "Casa");
        salvar();
        // For this email the server's error comes back in a dialog, and the form stays open.
        aguardar(() -> dialogo().contains("Usuário não encontrado."));
        assertFalse(tela.isFinishing());
        // the user's addresses stay as they were, for the next try
        assertEquals(1, SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list().size());
        assertTrue(salvos.get(0).isAddress_default());
    }

    @Test
    public void voltarComFormularioPreenchidoPergunta() throws Exception
    {
        abrir("maria@exemplo.com");
        cep("30130010");
        tela.findViewById(R.id.btn_voltar_sms).performClick();
        // Idling lets the back click show its confirmation before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ao voltar as alterações serão perdidas. Deseja voltar sem salvar?", dialogo().get(0));
        assertFalse(tela.isFinishing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming closes the form with RESULT_CANCELED while the list screen stays open.
        TelasTest.devolver(enderecos, tela);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tela).getResultCode());
        assertFalse(enderecos.isFinishing());
    }
}
