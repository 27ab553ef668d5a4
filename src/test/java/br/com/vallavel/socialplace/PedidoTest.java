/*
 * Robolectric tests of order tracking: the delivery timer card on the home screen, the timer
 * opened from order and promotion pushes, the order detail and products screens, and the in-app
 * promotion push. Tests that change an order start a StubServer on a free port, point the
 * socialplace.api.url property at it and post new fields to the order's status path, as the
 * establishment would. pedidoGuardado stores a logged-in user and a sent order before the home
 * screen opens, so the timer has something to show. The timer polls on a real-time Timer, so
 * aguardarConsulta sleeps in real time while advancing the main looper. After each test, encerrar
 * ends the main activity and stops the server when a test has set them.
 */
package br.com.vallavel.socialplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.activity.ActivityPedido;
import br.com.vallavel.socialplace.activity.ActivityProdutosDoPedido;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.models.delivery.DeliveryUser;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import stubserver.StubServer;

public class PedidoTest extends TestBase
{
    /**
     * Kept in a field so encerrar can end the activity after a failed assertion; tests that end it
     * themselves set it to null so the lifecycle calls are not repeated.
     */
    private ActivityController<ActivityMain> controle;
    /**
     * Only the tests that change orders start a server; in the rest it stays null and encerrar
     * skips it.
     */
    private StubServer proprio;

    @After
    public void encerrar()
    {
        if (controle != null)
        {
            // The activity goes through pause, stop and destroy in that order, as Robolectric
            // requires.
            controle.pause().stop().destroy();
        }
        if (proprio != null)
        {
            proprio.stop();
        }
    }

    private static void logar()
    {
        // The share_cupom value is what the refer-a-friend button later puts in the shared text.
        SocialPlaceApp.getGlobalContext().saveUser(SocialUtils.<User>jsonToObject("{'_id':'u1','username':'Maria Silva','email':'maria@exemplo.com','share_cupom':'MARIA10'}", User.class));
    }

    /** Usuário logado e pedido enviado guardados como o checkout deixaria. */
    private static void pedidoGuardado(String orderId, String placeJson)
    {
        logar();
        SocialPlaceApp app = SocialPlaceApp.getGlobalContext();
        DeliveryUser d = app.getDeliveryUser();
        // placeJson may be null, which leaves the stored order without its place.
        d.setPlaceModel(SocialUtils.<PlaceModel>jsonToObject(placeJson, PlaceModel.class));
        // Marking the order as requested and giving it an id is what makes the home screen show
        // the timer card for it.
        d.setRequested(true);
        d.setOrderId(orderId);
        app.saveDelivery(2);
    }

    /** Muda campos do pedido no servidor, como o estabelecimento faria. */
    private void mudarPedido(String orderId, String campos) throws Exception
    {
        // Needs proprio to be started first, since the URL takes its port; the path is
        // /orders/<id>/status.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + proprio.getPort() + "/orders/" + orderId + "/status").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream())
        {
            // The body is the JSON of fields to change, for example {"status":1} to accept the
            // order.
            out.write(campos.getBytes("UTF-8"));
        }
        // getResponseCode sends the request, and asserting 200 makes a rejected change fail here
        // rather than in a later wait.
        assertEquals(200, c.getResponseCode());
    }

    private ActivityMain abrirHome()
    {
        // The location is set before setup so the home screen has it from its first load.
        IniciarApp.darLocalizacao(-19.9380, -43.9350, "Savassi", "Belo Horizonte");
        controle = Robolectric.buildActivity(ActivityMain.class).setup();
        return controle.get();
    }

    /** O Timer do temporizador corre em tempo real: espera o próximo ciclo de 10 s andando o looper junto. */
    private static void aguardarConsulta(Callable<Boolean> condicao) throws Exception
    {
        // Up to 15 rounds of one real second plus one second of looper time cover a 10 s cycle
        // with room to spare; for example, a condition that first holds after 11 s stops the loop
        // at i = 11.
        for (int i = 0; i < 15 && !condicao.call(); i++)
        {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The final aguardar either confirms the condition or fails the test with its own timeout.
        aguardar(condicao);
    }

    private static String texto(android.app.Activity a, int id)
    {
        View v = a.findViewById(id);
        // Returns "" for a missing view, so waits on length() keep polling until the timer card
        // exists instead of throwing.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    private static boolean visivel(android.app.Activity a, int id)
    {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean cor(ImageView iv, int cor)
    {
        // Matches only when the icon was tinted with exactly that color in SRC_ATOP mode, by
        // comparing it with a freshly built filter.
        return new PorterDuffColorFilter(ContextCompat.getColor(iv.getContext(), cor), PorterDuff.Mode.SRC_ATOP).equals(iv.getColorFilter());
    }

    private static void confirmar()
    {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Deseja ligar para o estabelecimento?", d.getContentView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        // Idling runs whatever the positive button posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirma a ligação, concede CALL_PHONE (pedida com 101), confirma de novo e devolve o telefone discado. */
    private static String ligar(android.app.Activity a) throws Exception
    {
        confirmar();
        // The first confirmation requests CALL_PHONE instead of dialing, because the permission is
        // not yet granted.
        ShadowActivity.PermissionsRequest pedido = shadowOf(a).getLastRequestedPermission();
        assertEquals(101, pedido.requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, pedido.requestedPermissions[0]);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission result is delivered by hand, since Robolectric does not call back on its
        // own.
        a.onRequestPermissionsResult(101, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // After the grant, the same confirmation is needed again before the call intent is
        // started.
        confirmar();
        Intent discar = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, discar.getAction());
        // For a call URI the scheme-specific part is the phone number as dialed.
        return discar.getData().getSchemeSpecificPart();
    }

    private ActivityPedido abrirPedido(String orderId, String phone) throws Exception
    {
        // The phone extra may be null, in which case the screen falls back to the phone of the
        // order.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityPedido.class).putExtra("order_id", orderId).putExtra("place_phone", phone);
        final ActivityPedido a = Robolectric.buildActivity(ActivityPedido.class, i).setup().get();
        // Waits for the loading dialog to have appeared and closed, so the order is on screen
        // before the test reads it.
        aguardar(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    @Test
    public void temporizadorAguardandoDepoisAceito() throws Exception
    {
        proprio = StubServer.start(0);
        System.setProperty("socialplace.api.url", "http://127.0.0.1:" + proprio.getPort() + "/");
        pedidoGuardado("ped42", "{'_id':'bh1','restaurantname':'Pizzaria Bella Napoli','phone':'(31) 3222-1000'}");
        final ActivityMain main = abrirHome();
        final RecyclerView lista = main.findViewById(R.id.lv_fragment_chats);
        // The timer card is at adapter position 1, so the wait needs more than one item before
        // clicking it.
        aguardar(() -> lista.getAdapter().getItemCount() > 1);
        lista.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.container_dad_adapter_user).performClick();
        aguardar(() -> texto(main, R.id.txt_pedidoId).length() > 0);
        // The timer shows the numeric part of the id zero-padded to five digits: ped42 becomes
        // 00042.
        assertEquals("Pedido Nº 00042", texto(main, R.id.txt_pedidoId));
        assertEquals("Aguardando o estabelecimento aceitar seu pedido...", texto(main, R.id.txt_pedido_status));
        final ProgressBar progresso = main.findViewById(R.id.progressbar_pedido);
        assertTrue(progresso.isShown());
        // decorrido 1 min dos 5: a barra anda a partir de 20%
        aguardar(() -> progresso.getProgress() >= 20);
        assertFalse(visivel(main, R.id.view_temporizador_icone_status));
        assertFalse(visivel(main, R.id.container_ligar));

        // Status 1 is what turns the waiting text into the accepted one.
        mudarPedido("ped42", "{\"status\":1}");
        aguardarConsulta(() -> texto(main, R.id.txt_pedido_status).equals("Seu pedido foi aceito e está sendo preparado."));
        // Once accepted, the progress bar hides and the icon turns green.
        assertFalse(progresso.isShown());
        assertTrue(cor((ImageView) main.findViewById(R.id.view_temporizador_icone_status), R.color.green_aceito_bg));

        main.findViewById(R.id.btn_indique_amigo).performClick();
        Intent compartilhar = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, compartilhar.getAction());
        // The chooser wraps the share intent, whose text is the user's coupon.
        assertEquals("MARIA10", ((Intent) compartilhar.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.btn_acompanhar_pedido).performClick();
        ShadowActivity.IntentForResult acompanhar = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityPedido.class.getName(), acompanhar.intent.getComponent().getClassName());
        assertEquals("ped42", acompanhar.intent.getStringExtra("order_id"));
        assertEquals("(31) 3222-1000", acompanhar.intent.getStringExtra("place_phone"));
        // A canceled result from the order screen removes the timer card, so its id view is gone.
        shadowOf(main).receiveResult(acompanhar.intent, android.app.Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, main.findViewById(R.id.txt_pedidoId));
    }

    @Test
    public void pushDePedidoCanceladoLigaParaOLocal() throws Exception
    {
        proprio = StubServer.start(0);
        System.setProperty("socialplace.api.url", "http://127.0.0.1:" + proprio.getPort() + "/");
        // o pedido guardado não tem o local, e o local do pedido não carrega
        pedidoGuardado("ped43", null);
        // Gives the order a place that fails to load, so the screen has no phone to call.
        mudarPedido("ped43", "{\"restaurant\":\"bh9\"}");
        Intent push = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class).putExtra(FragmentTemporizadorDelivery.BUNDLE_PUSH_DELIVERY_ORDER_ID, "ped43");
        controle = Robolectric.buildActivity(ActivityMain.class, push).setup();
        final ActivityMain main = controle.get();
        aguardar(() -> texto(main, R.id.txt_pedidoId).length() > 0);
        assertEquals("Pedido Nº 00043", texto(main, R.id.txt_pedidoId));
        assertEquals("O estabelecimento não pôde aceitar seu pedido.", texto(main, R.id.txt_pedido_status));
        assertEquals("Motivo: Endereço fora da área de entrega.", texto(main, R.id.tv_razao_cancelamento));
        assertTrue(cor((ImageView) main.findViewById(R.id.view_temporizador_icone_status), R.color.red_cancelado));
        assertTrue(visivel(main, R.id.container_ligar));
        assertFalse(visivel(main, R.id.container_acompanhe_pedido));
        main.findViewById(R.id.btn_ligar).performClick();
        MaterialDialog erro = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Without the place's phone, the call button shows an error instead of dialing.
        assertEquals("Não foi possível fazer a ligação.", erro.getContentView().getText().toString());
        erro.getActionButton(DialogAction.POSITIVE).performClick();
        // o local volta a carregar numa próxima consulta e fica na tela
        mudarPedido("ped43", "{\"restaurant\":\"bh2\"}");
        aguardarConsulta(() -> texto(main, R.id.tv_ligar_pedido).length() > 0);
        assertEquals("Obrigado pelo seu pedido! Alguma dúvida? Ligue para Hamburgueria do Zé.", texto(main, R.id.tv_ligar_pedido));

        main.findViewById(R.id.btn_ligar).performClick();
        // The phone comes from the place bh2, now loaded by the later poll.
        assertEquals("(31) 3333-1500", ligar(main));
        // Ao sair da tela, o pedido cancelado deixa de ser o pedido guardado
        controle.pause();
        // Set to null so encerrar does not pause the activity a second time.
        controle = null;
        // Pausing alone is enough to clear the requested flag for a canceled order.
        assertFalse(SocialPlaceApp.getGlobalContext().getDeliveryUser().isRequested());
    }

    @Test
    public void pushDePromocaoSolicitada() throws Exception
    {
        logar();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class).putExtra(FragmentTemporizadorDelivery.BUNDLE_PUSH_PROMOGUIDE_ID, "guia1");
        // Enquanto o teste tem o monitor do servidor, as requisições esperam
        abrirComServidorParado(push);
        // Half a second lets the background requests start and block on the server monitor before
        // the test reads the screen.
        Thread.sleep(500);
        final ActivityMain main = controle.get();
        // Holding the monitor keeps pending responses from landing while the screen is checked and
        // left.
        synchronized (servidor)
        {
            aguardar(() -> texto(main, R.id.txt_pedido_status).length() > 0);
            assertEquals("Promoção solicitada.", texto(main, R.id.txt_pedidoId));
            assertEquals("Aguarde um instante enquanto solicitamos sua promoção.", texto(main, R.id.txt_pedido_status));
            assertEquals("Mesa/Comanda: 7", texto(main, R.id.tv_comanda));
            assertFalse(visivel(main, R.id.container_acompanhe_pedido));
            // O usuário sai do temporizador enquanto o local ainda carrega; a resposta chega depois
            sair();
        }
        // Once the monitor is released, the held responses finish in real time, and the idle runs
        // their callbacks against the destroyed screen; nothing is asserted, so the test passes as
        // long as nothing throws.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        // ... ou enquanto a consulta de status espera o servidor
        synchronized (servidor)
        {
            // putExtra on the same intent replaces the guide id with guia2.
            abrirComServidorParado(push.putExtra(FragmentTemporizadorDelivery.BUNDLE_PUSH_PROMOGUIDE_ID, "guia2"));
            sair();
        }
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Abre o temporizador e deixa sua primeira consulta de status pedida ao servidor. */
    private void abrirComServidorParado(Intent push) throws Exception
    {
        // The monitor is reentrant, so callers may already hold it; while it is held, the first
        // status request started during setup stays blocked.
        synchronized (servidor)
        {
            controle = Robolectric.buildActivity(ActivityMain.class, push).setup();
            // The short sleep gives the background thread time to send its request before the
            // looper is idled.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void sair()
    {
        controle.pause().stop().destroy();
        // Cleared so encerrar does not end the activity again.
        controle = null;
    }

    @Test
    public void pedidoDeliveryEProdutos() throws Exception
    {
        ActivityPedido a = abrirPedido("ped42", "(31) 3222-1000");
        // The screen title shows the id unpadded, unlike the timer's five digits.
        assertEquals("Pedido Nº42", ((Toolbar) a.findViewById(R.id.activity_pedido_toolbar)).getTitle().toString());
        assertEquals("Pizzaria Bella Napoli", texto(a, R.id.nomeEstabelecimentoTextView));
        // The info block lists the order type, payment, total and then the note after a blank
        // line.
        assertEquals("Pedido Delivery\nCartão de crédito - Visa\nR$ 103,90\n\nObs: Sem cebola, por favor.", texto(a, R.id.infoTextView));
        assertEquals("  A PAGAR  ", texto(a, R.id.pagoTextView));
        assertEquals("Pizza: Mussarela / Calabresa, Coca-Cola 2 litros, Petit Gâteau", texto(a, R.id.produtosTextView));
        assertEquals("Seu pedido deverá ser entregue em 12:45 em Rua Pernambuco, 1000 - Savassi, Belo Horizonte. Se necessário entre em contato com a loja.",
                texto(a, R.id.activity_pedido_statusTextViewMid1));
        assertTrue(cor((ImageView) a.findViewById(R.id.activity_pedido_statusImageViewMid1), R.color.gray));
        assertEquals("Saiu para entrega", texto(a, R.id.activity_pedido_statusTextViewMid2));
        assertEquals("Entregue", texto(a, R.id.activity_pedido_statusTextViewBottom));

        a.findViewById(R.id.callPlaceButton).performClick();
        assertEquals("(31) 3222-1000", ligar(a));

        ((View) a.findViewById(R.id.produtosTextView).getParent()).performClick();
        Intent produtos = shadowOf(a).getNextStartedActivity();
        ActivityProdutosDoPedido p = Robolectric.buildActivity(ActivityProdutosDoPedido.class, produtos).setup().get();
        RecyclerView rv = p.findViewById(R.id.rv_produtos);
        // A fixed measure and layout make the RecyclerView bind its rows before textos reads them.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        // Each product gives quantity, description with its options, and price, and the coupon row
        // comes last.
        assertEquals(Arrays.asList("1x", "Pizza: Mussarela / Calabresa\nTamanho: Grande\nMassa: Tradicional\nBorda: Catupiry", "R$ 62,00",
                "2x", "Coca-Cola 2 litros", "R$ 24,00", "1x", "Petit Gâteau\nAdicionais: Bola de sorvete extra", "R$ 22,90",
                "Cupom de desconto", "R$ 5,00"), textos(rv));
    }

    @Test
    public void cartaoDeStatusPorTipoEStatus() throws Exception
    {
        ActivityPedido recusado = abrirPedido("ped43", null);
        // A refused order hides both middle steps and shows only the red bottom step.
        assertFalse(visivel(recusado, R.id.activity_pedido_statusLayoutMid1));
        assertFalse(visivel(recusado, R.id.activity_pedido_statusLayoutMid2));
        assertEquals("Pedido recusado", texto(recusado, R.id.activity_pedido_statusTextViewBottom));
        assertTrue(cor((ImageView) recusado.findViewById(R.id.activity_pedido_statusImageViewBottom), R.color.red_cancelado));
        assertTrue(texto(recusado, R.id.infoTextView).startsWith("Pedido Delivery\nDinheiro\nR$ 34,50"));
        // sem o telefone do local, o do pedido, que também é o do local
        recusado.findViewById(R.id.callPlaceButton).performClick();
        assertEquals("(31) 3333-1500", ligar(recusado));

        ActivityPedido comanda = abrirPedido("ped44", null);
        // A Comanda Fácil order adds the comanda and password lines before the payment.
        assertEquals("Pedido Comanda Fácil\nComanda: 12\nSenha: 4821\nCartão de crédito - Mastercard\nR$ 50,00\n\nObs: Mesa perto da janela.", texto(comanda, R.id.infoTextView));
        assertEquals("Seu pedido foi aceito em 12:00", texto(comanda, R.id.activity_pedido_statusTextViewMid1));
        assertFalse(visivel(comanda, R.id.activity_pedido_statusLayoutMid2));
        assertEquals("  PAGO  ", texto(comanda, R.id.pagoTextView));

        ActivityPedido retirada = abrirPedido("ped45", null);
        // A pickup order shows the scheduled date and time in the first middle step instead of a
        // delivery time.
        assertEquals("Retirada agendada para 20/12/2026 das 19:30 em Rua Pernambuco, 1000 - Savassi, Belo Horizonte", texto(retirada, R.id.activity_pedido_statusTextViewMid1));
        assertEquals("Disponível para retirada", texto(retirada, R.id.activity_pedido_statusTextViewMid2));
        assertTrue(cor((ImageView) retirada.findViewById(R.id.activity_pedido_statusImageViewMid2), R.color.gray));

        ActivityPedido entregue = abrirPedido("ped47", null);
        // A delivered order shows both later steps in green.
        assertTrue(cor((ImageView) entregue.findViewById(R.id.activity_pedido_statusImageViewMid2), R.color.green_aceito_bg));
        assertTrue(cor((ImageView) entregue.findViewById(R.id.activity_pedido_statusImageViewBottom), R.color.green_aceito_bg));
        assertEquals("Burger Duplo Bacon", texto(entregue, R.id.produtosTextView));

        ActivityPedido inexistente = abrirPedido("ped99", null);
        // An unknown order id hides the main layout.
        assertFalse(visivel(inexistente, R.id.activity_pedido_linearLayout));
    }

    @Test
    public void pushInAppAbreOLink() throws Exception
    {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class).putExtra(ActivityMain.EXTRA_PUSH_PROMOTION,
                "{'push_type':'in_app','button_1':{'enabled':true,'text':'Ver promoção','action':'deep_link','link':'socialplace://promocao/promo1'},"
                        + "'button_2':{'text':'Agora não','action':'fechar'}}");
        controle = Robolectric.buildActivity(ActivityMain.class, push).setup();
        ActivityMain main = controle.get();
        // The promotion dialog is found by its fragment tag.
        Dialog d = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("push_promotion")).getDialog();
        assertTrue(d.isShowing());
        assertEquals("Ver promoção", ((TextView) d.findViewById(R.id.btn_push_one)).getText().toString());
        assertEquals("Agora não", ((TextView) d.findViewById(R.id.btn_push_two)).getText().toString());
        d.findViewById(R.id.btn_push_one).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The deep_link action opens the button's link with ACTION_VIEW and closes the dialog.
        assertEquals("socialplace://promocao/promo1", link.getDataString());
        assertFalse(d.isShowing());
    }
}
