/*
 * Shows the live state of a delivery order or a promotion-guide request, and keeps it current by
 * polling. On resume, for a logged-in user, startTimers launches two java.util.Timer loops that
 * post onto Handlers. One runs every second: it counts secondsRemaining down and fills the
 * progress bar across a 300-second window. The other runs every 10 seconds: it picks an order or
 * guide id, first from the fragment arguments and then from the app-global delivery state, and
 * polls UserService. Each poll result goes through callbackTimer to onStatusDelivery or
 * onStatusPromotion, which lock onto the first id seen, record its type and status, fetch the
 * place if needed and redraw the views. onPause stops both loops and may clear the global delivery
 * state, depending on the last recorded type and status.
 */
package br.com.vallavel.socialplace.fragment.mapa.place.delivery;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityLogin;
import br.com.vallavel.socialplace.activity.ActivityPedido;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.interfaces.OnTimerDelivery;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.ConsumedPromotionGuideModel;
import br.com.vallavel.socialplace.services.model.MyDeliveryModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentTemporizadorDelivery extends FragmentBase implements View.OnClickListener {
    /**
     * Request code for opening ActivityPedido; onActivityResult reacts to this code with any
     * result code by asking fragmentCallback to remove this fragment.
     */
    private static final int REQUEST_ACOMPANHAR_PEDIDO = 468;
    /**
     * orderOrPromotionCurrentType holds this value until the first status is accepted, so neither
     * cancel rule in onPause applies before then.
     */
    private static final int CURRENT_TYPE_UNDEFINED = 0;
    private static final int CURRENT_TYPE_ORDER = 1;
    private static final int CURRENT_TYPE_PROMOTION = 2;
    private TextView tvLigar;
    private Button btnAcompanharPedido;
    private Button btnLigar;
    private Button btnIndique;
    private TextView txtPedidoId;
    private ImageView ivStatusIcone;
    TextView tvPedidoStatus;
    private View viewIndiqueEGanhe;
    ProgressBar progressBar;
    private LinearLayout llComanda, llRazaoCancelamento;
    private TextView tvComanda, tvRazaoCancelamento;

    private View vContainerMaster;
    View containerAcompanharPedido;
    View containerLigar;
    private int pedidoId;
    private PlaceModel place;



    /**
     * Length of the countdown window in seconds; onStatusSeconds measures progress against it, and
     * each poll subtracts the server's elapsed time from it.
     */
    public static final int SECONDS_COUNTDOWN = 300;
    /**
     * Counted down once per second by updateContadorProgress, overwritten by each successful poll
     * from the server's elapsed time, and reset to SECONDS_COUNTDOWN by stopTimers.
     */
    private int secondsRemaining = SECONDS_COUNTDOWN;
    private TimerTask taskContadorProgress, taskStatusOrderOrGuide;
    private Timer timerContadorProgress, timerStatusOrderOrGuide;
    private Handler handleContadorProgress, handlerStatusOrderOrGuide;
    Runnable runnableContadorProgress, runnableStatusOrderOrGuide;
    /**
     * Polling period in seconds; startTimers multiplies it by 1000 because Timer periods are in
     * milliseconds, giving 10000 ms.
     */
    private int SECONDS_BETWEEN_VERIFY_ORDER_STATUS = 10;
    private String placeId;
    // A status that arrives after the screen was left is dropped.
    private OnTimerDelivery callbackTimer = new OnTimerDelivery() {
        @Override
        public void onStatus(int status, MyDeliveryModel delivery) {
            if (isAdded()) onStatusDelivery(status, delivery);
        }
        @Override
        public void onStatus(int status, ConsumedPromotionGuideModel promotion) {
            if (isAdded()) onStatusPromotion(status, promotion);
        }

        // Ticks are forwarded without the isAdded check that the status callbacks use;
        // onStatusSeconds posts the work to the activity's UI thread.
        @Override
        public void onSeconds(int seconds) {
            onStatusSeconds(seconds);
        }
    };
    /**
     * Id of the order or promotion this screen follows, set from the first accepted status that
     * has a non-empty id. After that, a status whose id is non-null and different is ignored. The
     * Acompanhar button and the local cancel in onPause both read it.
     */
    private String orderOrPromotionIdOnStatus;
    /**
     * Place id taken from the last accepted status; it feeds recoverPlace and is passed to
     * clickAcompanharPedido.
     */
    private String placeIdOnStatus;
    private int orderOrPromotionCurrentType = CURRENT_TYPE_UNDEFINED;
    /**
     * Last accepted status code, with -1 meaning none yet; onPause reads it together with the type
     * to decide whether to clear the global delivery state.
     */
    private int orderOrPromotionCurrentStatus = -1;
    /**
     * Phone of the loaded place; each incoming model gets this phone written into it before the
     * view update is posted.
     */
    String restaurantPhoneTemp = null;
    ConsumedPromotionGuideModel consumed;
    /**
     * Static, so it outlives this instance: atualizarTela falls back to it when the global
     * pedidoId is 0, and otherwise overwrites it with the current value.
     */
    private static int guardaPedidoId;
    /**
     * orderId and promoguideId come from the arguments in onViewCreated and take priority over the
     * global state in statusOrderOrGuide.
     */
    String orderId = null;
    String promoguideId;
    String placeIdAvaliar = null;
    /**
     * Static flag set on the first waiting or requested status through checkPopup; nothing in this
     * class sets it back to false.
     */
    public static boolean abriuPopupPrimeiravez;
    /**
     * Argument keys; onViewCreated reads the three BUNDLE_PUSH_ keys, each only when present.
     */
    public static final String BUNLDE_ID_ORDER = "bundle_id_order";
    public static final String BUNDLE_PUSH_DELIVERY_ORDER_ID = "bundle_push_delivery_order_id";
    public static final String BUNDLE_PUSH_PROMOGUIDE_ID = "bundle_push_PROMOGUIDE_id";
    public static final String BUNDLE_PUSH_PLACE_ID_AVALIAR = "bundle_push_place_avaliar";

    /**
     * Returns an instance without arguments, so polling uses only the global delivery state unless
     * the caller sets arguments with the BUNDLE_PUSH_ keys.
     */
    public static FragmentTemporizadorDelivery newInstance(){
        FragmentTemporizadorDelivery fragment = new FragmentTemporizadorDelivery();
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews also runs atualizarTela, so the buttons and call text are wired before
        // onViewCreated reads the arguments.
        View view = inflater.inflate(R.layout.fragment_temporizador, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated runs before onResume starts the timers, so orderId and promoguideId are
        // already set when the first poll fires. A key that is absent leaves its field null, and
        // statusOrderOrGuide then falls back to the global state.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getString(BUNDLE_PUSH_DELIVERY_ORDER_ID) != null) {
                orderId = bundle.getString(BUNDLE_PUSH_DELIVERY_ORDER_ID);
            }
            if (bundle.getString(BUNDLE_PUSH_PLACE_ID_AVALIAR) != null) {
                placeIdAvaliar = bundle.getString(BUNDLE_PUSH_PLACE_ID_AVALIAR);
            }
            if (bundle.getString(BUNDLE_PUSH_PROMOGUIDE_ID) != null) {
                promoguideId = bundle.getString(BUNDLE_PUSH_PROMOGUIDE_ID);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is rebuilt on every resume as well as in initViews.
        setUpActionBar();

        // Without a logged-in user, the login screen opens, the host activity finishes and no
        // timers start.
        if (!SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            startActivity(new Intent(myGetActivity(), ActivityLogin.class));
            myGetActivity().finish();
        } else {
            startTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // For an order, the global state is cleared when the last status is known and is not 2
        // (waiting). For example, status 4 clears it, while status 2 or -1 keeps it so the order
        // can be followed again. cancelarPedidoSeForMesmoOrderId also requires the locked id to
        // match the global one.
        if (orderOrPromotionCurrentType==CURRENT_TYPE_ORDER
                && orderOrPromotionCurrentStatus!=2
                && orderOrPromotionCurrentStatus!=-1)
            cancelarPedidoSeForMesmoOrderId();

        // For a promotion, the global state is cleared unless the last status is 0 (requested).
        if (orderOrPromotionCurrentType==CURRENT_TYPE_PROMOTION
                && orderOrPromotionCurrentStatus!=0)
            cancelarPedidoSeForMesmoOrderId();

        // Runs after the checks so a poll already queued on the handler is removed too; this also
        // resets the countdown to 300.
        stopTimers();
    }

    /**
     * Turns the seconds left into a percentage of the 300-second window and sets it on the
     * progress bar on the UI thread; the null check covers ticks that arrive before the views
     * exist.
     */
    private void onStatusSeconds(final int seconds) {
        myGetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    // Seconds passed is the distance from 300. For example, 240 left gives 60
                    // passed, and 0 left gives 300 passed.
                    int secondsPassed = Math.abs(seconds - SECONDS_COUNTDOWN);
                    // Integer division truncates: 60 passed gives 20, 300 gives 100, and 1 passed
                    // gives 0.
                    int progresso = (secondsPassed * 100) / SECONDS_COUNTDOWN;
                    progressBar.setProgress(progresso);
                }
            }
        });
    }

    /**
     * Receives each promotion-guide poll result; it keeps the first id, fills the place and
     * redraws using the promotion status codes.
     */
    private void onStatusPromotion(final int status, final ConsumedPromotionGuideModel consumedPromotionGuideModel) {
        if (restaurantPhoneTemp != null) {
            consumedPromotionGuideModel.getPromoguide_info().getRestaurant_details().setPhone(restaurantPhoneTemp);
        }

        myGetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //A cada responsta de servidor comparar a order atual com a response
                //Se nao tiver, pegar agora
                //Se tiver comparar o id
                if (orderOrPromotionIdOnStatus != null && !orderOrPromotionIdOnStatus.equals("") &&
                        consumedPromotionGuideModel.get_id() != null &&
                        !consumedPromotionGuideModel.get_id().equals(orderOrPromotionIdOnStatus))
                    return;

                // Reached when no id is locked yet, or when the response id is null or matches the
                // locked one.
                orderOrPromotionCurrentType = CURRENT_TYPE_PROMOTION;
                orderOrPromotionCurrentStatus = status;
                //preenche o place guardado
                if (consumedPromotionGuideModel.getPromoguide_info().getRestaurant_details() != null) {
                    if (!consumedPromotionGuideModel.getPromoguide_info().getRestaurant_details().get_id().isEmpty())
                        placeIdOnStatus = consumedPromotionGuideModel.getPromoguide_info().getRestaurant_details().get_id();
                }
                // Only a non-empty id locks the screen, so an empty id leaves the next response
                // free to set it.
                if (consumedPromotionGuideModel.get_id() != null)
                    if (!consumedPromotionGuideModel.get_id().isEmpty())
                        orderOrPromotionIdOnStatus = consumedPromotionGuideModel.get_id();

                // The place is requested only while none is loaded. recoverPlace stores even a
                // null result, so an accepted status every 10 seconds can keep requesting it until
                // a place arrives.
                if (place == null)
                    if (placeIdOnStatus != null && !placeIdOnStatus.isEmpty()) {
                        placeId = placeIdOnStatus;
                        recoverPlace(placeId);
                    }
                // The switch below replaces this text for statuses 0, 1, 3, 4 and 5; status 2 or
                // any other code leaves it showing.
                txtPedidoId.setText(Html.fromHtml("Desconto solicitado."));
                // The Mesa/Comanda row is shown only when the model has a non-empty value and is
                // hidden again when a later status lacks one.
                if (!TextUtils.isEmpty(consumedPromotionGuideModel.getComanda())) {
                    tvComanda.setText("Mesa/Comanda: " + consumedPromotionGuideModel.getComanda());
                    llComanda.setVisibility(View.VISIBLE);
                } else {
                    tvComanda.setText("Mesa/Comanda: ");
                    llComanda.setVisibility(View.GONE);
                }
                // The cancel-reason row follows the same show and hide rule, prefixing the reason
                // with "Motivo: ".
                if (!TextUtils.isEmpty(consumedPromotionGuideModel.getReason_cancel())) {
                    String reason = TextUtils.isEmpty(consumedPromotionGuideModel.getReason_cancel()) ? "" : "Motivo: "+consumedPromotionGuideModel.getReason_cancel();
                    tvRazaoCancelamento.setText(reason);
                    llRazaoCancelamento.setVisibility(View.VISIBLE);
                } else {
                    tvRazaoCancelamento.setText("");
                    llRazaoCancelamento.setVisibility(View.GONE);
                }

                // Promotion codes differ from order codes: 0 requested, 1 accepted, 3 cancelled, 4
                // refused by the place. Code 5 shows the same message as 3 and also clears the
                // global state. Any other code leaves the status views as they were.
                switch (status) {
                    //0 - Solicitado
                    case 0:
                        checkPopup();
                        txtPedidoId.setText("Promoção solicitada.");
                        progressBar.setVisibility(View.VISIBLE);
                        ivStatusIcone.setVisibility(View.GONE);
                        tvPedidoStatus.setText("Aguarde um instante enquanto solicitamos sua promoção.");
                        containerLigar.setVisibility(View.GONE);
                        containerAcompanharPedido.setVisibility(View.GONE);
                        break;
                    //1 - Aceito
                    case 1:
                        txtPedidoId.setText("Parabéns, promoção confirmada.");
                        progressBar.setVisibility(View.GONE);
                        ivStatusIcone.setVisibility(View.VISIBLE);
                        ivStatusIcone.setImageResource(R.drawable.ic_check_black_36dp);
                        ivStatusIcone.setColorFilter(getResources().getColor(R.color.green_aceito_bg));
                        tvPedidoStatus.setText(R.string.temporizador_aceito);
                        containerLigar.setVisibility(View.GONE);
                        containerAcompanharPedido.setVisibility(View.GONE);
                        break;
                    //3 - Cancelado
                    case 3:
                        txtPedidoId.setText("Promoção não confirmada.");
                        progressBar.setVisibility(View.GONE);
                        ivStatusIcone.setVisibility(View.VISIBLE);
                        ivStatusIcone.setImageResource(R.drawable.ic_warning_black_36dp);
                        ivStatusIcone.setColorFilter(getResources().getColor(R.color.red_cancelado));
                        tvPedidoStatus.setText(R.string.temporizador_esgotado_negado);

                        containerLigar.setVisibility(View.GONE);
                        containerAcompanharPedido.setVisibility(View.GONE);
                        break;
                    //4 - Recusado pelo estabelecimento
                    case 4:
                        txtPedidoId.setText("Promoção não confirmada.");
                        progressBar.setVisibility(View.GONE);
                        ivStatusIcone.setVisibility(View.VISIBLE);
                        ivStatusIcone.setImageResource(R.drawable.ic_warning_black_36dp);
                        ivStatusIcone.setColorFilter(getResources().getColor(R.color.red_cancelado));
                        tvPedidoStatus.setText("A solicitação foi recusada pelo estabelecimento.");

                        containerLigar.setVisibility(View.GONE);
                        containerAcompanharPedido.setVisibility(View.GONE);
                        break;
                    case 5:
                        txtPedidoId.setText("Promoção não confirmada.");
                        progressBar.setVisibility(View.GONE);
                        ivStatusIcone.setVisibility(View.VISIBLE);
                        ivStatusIcone.setImageResource(R.drawable.ic_warning_black_36dp);
                        ivStatusIcone.setColorFilter(getResources().getColor(R.color.red_cancelado));
                        tvPedidoStatus.setText(R.string.temporizador_esgotado_negado);
                        containerLigar.setVisibility(View.GONE);
                        containerAcompanharPedido.setVisibility(View.GONE);
                        // Only code 5 clears the global delivery state here, so later polls stop
                        // finding this promotion in the global state; an id from the arguments is
                        // still polled.
                        SocialPlaceApp.getGlobalContext().cleanDelivery();
                        break;
                }
                // The main container is made visible after every accepted status, whether or not
                // the switch matched a case.
                vContainerMaster.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Receives each order poll result; it follows the same locking and place rules as
     * onStatusPromotion but uses the order status codes.
     */
    private void onStatusDelivery(final int status, final MyDeliveryModel myDelivery) {
        if (restaurantPhoneTemp != null) {
            myDelivery.setRestaurant_phone(restaurantPhoneTemp);
        }

        myGetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //A cada responsta de servidor comparar a order atual com a response
                //Se nao tiver, pegar agora
                //Se tiver comparar o id
                if (orderOrPromotionIdOnStatus != null && !orderOrPromotionIdOnStatus.equals("") &&
                        myDelivery.get_id() != null &&
                        !myDelivery.get_id().equals(orderOrPromotionIdOnStatus))
                    return;

                // From here on, onPause treats the screen as following an order.
                orderOrPromotionCurrentType = CURRENT_TYPE_ORDER;
                orderOrPromotionCurrentStatus = status;
                //preenche o place guardado
                if (myDelivery.getRestaurant() != null)
                    if (!myDelivery.getRestaurant().isEmpty())
                        placeIdOnStatus = myDelivery.getRestaurant();
                if (myDelivery.get_id() != null)
                    if (!myDelivery.get_id().isEmpty())
                        orderOrPromotionIdOnStatus = myDelivery.get_id();

                // recoverPlace gets placeIdOnStatus, which equals placeId after the assignment
                // above.
                if (place == null)
                    if (placeIdOnStatus != null && !placeIdOnStatus.isEmpty()) {
                        placeId = placeIdOnStatus;
                        recoverPlace(placeIdOnStatus);
                    }

                // The sequence number is zero-padded to five digits: 42 becomes "00042", while
                // 123456 stays "123456", since padding never cuts digits.
                txtPedidoId.setText(Html.fromHtml("Pedido Nº <b>" + (String.format("%05d", myDelivery.getIdseq())) + "</b>"));
                if (!TextUtils.isEmpty(myDelivery.getComanda())) {
                    tvComanda.setText("Mesa/Comanda: "+myDelivery.getComanda());
                    llComanda.setVisibility(View.VISIBLE);
                } else {
                    tvComanda.setText("Mesa/Comanda: ");
                    llComanda.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(myDelivery.getReason_cancel())) {
                    String reason = TextUtils.isEmpty(myDelivery.getReason_cancel()) ? "" : "Motivo: "+myDelivery.getReason_cancel();
                    tvRazaoCancelamento.setText(reason);
                    llRazaoCancelamento.setVisibility(View.VISIBLE);
                } else {
                    tvRazaoCancelamento.setText("");
                    llRazaoCancelamento.setVisibility(View.GONE);
                }

                // Order codes: 0 cancelled is the only status that shows the call container and
                // hides Acompanhar. 1 accepted, 3 out for delivery and 4 delivered show a green
                // check. 2 waiting keeps the progress bar and calls checkPopup. 5 shows a warning
                // with the time-out text. Unknown codes change nothing.
                switch (status) {
                    //0 - Cancelado
                    case 0:
                        progressBar.setVisibility(View.GONE);
                        ivStatusIcone.setVisibility(View.VISIBLE);
                        ivStatusIcone.setImageResource(R.drawable.ic_warning_black_36dp);
                        ivStatusIcone.setColorFilter(getResources().getColor(R.color.red_cancelado));
                        tvPedidoStatus.setText(R.string.temporizador_esgotado_negado);
                        containerLigar.setVisibility(View.VISIBLE);
                        containerAcompanharPedido.setVisibility(View.GONE);
                        break;
                    //1 - Aceito
                    case 1:
                        progressBar.setVisibility(View.GONE);
                        ivStatusIcone.setVisibility(View.VISIBLE);
                        ivStatusIcone.setImageResource(R.drawable.ic_check_black_36dp);
                        ivStatusIcone.setColorFilter(getResources().getColor(R.color.green_aceito_bg));
                        tvPedidoStatus.setText(R.string.temporizador_aceito);
                        containerLigar.setVisibility(View.GONE);
                        containerAcompanharPedido.setVisibility(View.VISIBLE);
                        break;
                    //2 - Aguardando
                    case 2:
                        checkPopup();
                        progressBar.setVisibility(View.VISIBLE);
                        ivStatusIcone.setVisibility(View.GONE);
                        tvPedidoStatus.setText(R.string.temporizador_aguardando);
                        containerLigar.setVisibility(View.GONE);
                        containerAcompanharPedido.setVisibility(View.VISIBLE);
                        break;
                    //3 - Saiu para Entrega
                    case 3:
                        progressBar.setVisibility(View.GONE);
                        ivStatusIcone.setVisibility(View.VISIBLE);
                        ivStatusIcone.setImageResource(R.drawable.ic_check_black_36dp);
                        ivStatusIcone.setColorFilter(getResources().getColor(R.color.green_aceito_bg));
                        tvPedidoStatus.setText(R.string.temporizador_saiu_para_entrega);
                        containerLigar.setVisibility(View.GONE);
                        containerAcompanharPedido.setVisibility(View.VISIBLE);
                        break;
                    //4 - Entregue
                    case 4:
                        progressBar.setVisibility(View.GONE);
                        ivStatusIcone.setVisibility(View.VISIBLE);
                        ivStatusIcone.setImageResource(R.drawable.ic_check_black_36dp);
                        ivStatusIcone.setColorFilter(getResources().getColor(R.color.green_aceito_bg));
                        tvPedidoStatus.setText(R.string.temporizador_entregue);
                        containerLigar.setVisibility(View.GONE);
                        containerAcompanharPedido.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        progressBar.setVisibility(View.GONE);
                        ivStatusIcone.setVisibility(View.VISIBLE);
                        ivStatusIcone.setImageResource(R.drawable.ic_warning_black_36dp);
                        ivStatusIcone.setColorFilter(getResources().getColor(R.color.red_cancelado));
                        tvPedidoStatus.setText(R.string.tempo_esgotado);
                        containerLigar.setVisibility(View.GONE);
                        containerAcompanharPedido.setVisibility(View.VISIBLE);
                        break;
                }
                vContainerMaster.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Loads the order number and place from the global delivery state, fills the phone and the
     * "thank you" text, and wires the buttons and back key. It runs from initViews and again after
     * recoverPlace loads a place that has a phone.
     */
    private void atualizarTela() {
        pedidoId = SocialPlaceApp.getGlobalContext().getDeliveryUser().getPedidoId();
        // A place already loaded, such as the one recoverPlace fetched, is kept.
        if (place == null) place = SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel();
        // Taking the phone here lets later status models carry it through restaurantPhoneTemp.
        if (place!=null && place.getPhone()!=null) {
            restaurantPhoneTemp = place.getPhone();
        }
        if (place!=null && place.getRestaurantname()!=null) {
            tvLigar.setText(
                    getResources().getString(
                            R.string.obrigado_pelo_pedido_nome, place.getRestaurantname()
                    )
            );
        }
        // For example, a global pedidoId of 0 with guardaPedidoId 57 gives 57, while a global 12
        // stores 12 for later. With both at 0 the value stays 0.
        if (pedidoId == 0 && guardaPedidoId != 0){
            pedidoId = guardaPedidoId;
        } else {
            guardaPedidoId = pedidoId;
        }

        // Setting the listeners again on each call replaces the earlier ones, so a refresh does
        // not stack handlers.
        btnAcompanharPedido.setOnClickListener(this);
        btnLigar.setOnClickListener(this);
        btnIndique.setOnClickListener(this);

        // The container must be focusable in touch mode and hold focus for the key listener to
        // receive the back key. onKey returns false on purpose, leaving the event unconsumed.
        vContainerMaster.setFocusableInTouchMode(true);
        vContainerMaster.requestFocus();
        vContainerMaster.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        myGetActivity().onBackPressed();
                    }
                }
                return false;
            }
        });

    }

    /**
     * Clears the global delivery state only when the locked id equals the global order id or the
     * global promotion id. A null locked id, or an id that matches neither, leaves the state
     * alone.
     */
    private void cancelarPedidoSeForMesmoOrderId() {
        if (orderOrPromotionIdOnStatus != null) {
            if (orderOrPromotionIdOnStatus.equals(SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId())
                    || orderOrPromotionIdOnStatus.equals(SocialPlaceApp.getGlobalContext().getConsumedPromotionGuideModel().get_id())
                    ) {// e é o mesmo pedido que está sendo acompanhado, faz o cancelar local
                SocialPlaceApp.getGlobalContext().cleanDelivery();
            }
        }
    }

    /**
     * Looks up every view, then hides the comanda and cancel-reason rows and blanks their texts
     * until a status fills them. The Indique e Ganhe view is made visible only when isDefaultApp
     * is true.
     */
    private void initViews(View view) {
        //ActionBar
        setUpActionBar();
        llComanda                = (LinearLayout) view.findViewById(R.id.ll_comanda);
        tvComanda                = (TextView)     view.findViewById(R.id.tv_comanda);
        llRazaoCancelamento      = (LinearLayout) view.findViewById(R.id.ll_razao_cancelamento);
        tvRazaoCancelamento      = (TextView)     view.findViewById(R.id.tv_razao_cancelamento);
        llComanda.setVisibility(View.GONE);
        llRazaoCancelamento.setVisibility(View.GONE);
        tvComanda.setText("");
        tvRazaoCancelamento.setText("");
        txtPedidoId = (TextView) view.findViewById(R.id.txt_pedidoId);

        containerAcompanharPedido = view.findViewById(R.id.container_acompanhe_pedido);
        containerLigar = view.findViewById(R.id.container_ligar);

        ivStatusIcone = (ImageView) view.findViewById(R.id.view_temporizador_icone_status);
        tvPedidoStatus = (TextView) view.findViewById(R.id.txt_pedido_status);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar_pedido);

        tvLigar = (TextView) view.findViewById(R.id.tv_ligar_pedido);

        vContainerMaster = view.findViewById(R.id.temporizador_container_master);

        btnAcompanharPedido = (Button) view.findViewById(R.id.btn_acompanhar_pedido);
        btnLigar = (Button) view.findViewById(R.id.btn_ligar);
        btnIndique = (Button) view.findViewById(R.id.btn_indique_amigo);

        viewIndiqueEGanhe = view.findViewById(R.id.view_indique_e_ganhe);
        if (SocialPlaceApp.getGlobalContext().isDefaultApp()){
            viewIndiqueEGanhe.setVisibility(View.VISIBLE);
        }
        // The buttons work from the start, with or without a loaded place.
        atualizarTela();
    }

    /**
     * Rebuilds the custom action bar. reloadActionBar must run first so actionBar is current. The
     * title stays empty, the back button calls onBackPressed, the fav and right icons are hidden
     * and the shop icon is shown.
     */
    @Override
    protected void setUpActionBar() {
        reloadActionBar();
        actionBar.setCustomView(R.layout.actionbar_cadastro);
        TextView titulo = (TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro);
        titulo.setText("");
        ImageButton btnVoltar = (ImageButton) actionBar.getCustomView().findViewById(R.id.ib_voltar);
        btnVoltar.setVisibility(View.VISIBLE);
        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myGetActivity().onBackPressed();
            }
        });
        actionBar.getCustomView().findViewById(R.id.icone_fav).setVisibility(View.GONE);
        actionBar.getCustomView().findViewById(R.id.iv_actionbar_cadastro_rightIcon).setVisibility(View.GONE);
        actionBar.getCustomView().findViewById(R.id.icone_shop).setVisibility(View.VISIBLE);
    }

    /**
     * Only flips the static flag on its first call; later calls do nothing.
     */
    private void checkPopup() {
        if (!abriuPopupPrimeiravez) {
            abriuPopupPrimeiravez = true;
        }

    }

    /**
     * Acompanhar uses the locked id and place id, so before the first accepted status it has no id
     * to open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_acompanhar_pedido:
                clickAcompanharPedido(orderOrPromotionIdOnStatus, placeIdOnStatus);
                break;
            case R.id.btn_ligar:
                fazerLigacao();
                break;
            case R.id.btn_indique_amigo:

                // Sharing happens only when isDefaultApp is true and the user has a non-empty
                // share coupon; otherwise the tap does nothing.
                if (SocialPlaceApp.getGlobalContext().isDefaultApp()) {
                    String share_cupom = SocialPlaceApp.getGlobalContext().getUser_2().getShare_cupom();
                    if (share_cupom==null || share_cupom.isEmpty())
                        return;
                    SocialPlaceApp.getGlobalContext().shareTextUrl(myGetActivity(), "SocialPlace", share_cupom);
                }
                break;
        }
    }

    /**
     * With a known phone, asks for confirmation and then dials through SocialUtils.call.
     */
    private void fazerLigacao() {
        if (place!=null && place.getPhone()!=null && !place.getPhone().isEmpty()) {
            new MaterialDialog.Builder(myGetActivity())
                    .content(R.string.msg_ligação)
                    .positiveText(R.string.sim)
                    .negativeText(R.string.nao)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            SocialUtils.call(myGetActivity(), (place.getPhone()));
                        }
                    })
                    .show();
        }
        else {
            // Without a phone, shows the error message. Either button starts recoverPlace when a
            // place id is known, so a later tap can find the phone once atualizarTela has
            // refreshed the place.
            new MaterialDialog.Builder(myGetActivity())
                    .content(R.string.msg_ligação_erro)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.nao)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (placeId!=null && !placeId.isEmpty())
                                recoverPlace(placeId);
                        }
                    })
                    .show();
        }
    }

    /**
     * With a null order id, no activity is started. The detail-notification flag is always set,
     * and the phone is added when the place has one.
     */
    private void clickAcompanharPedido(String orderId, String placeId) {
        Intent intent = new Intent(myGetActivity(), ActivityPedido.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an ActivityPedido already in the back stack and drops the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bundle_detalhe_notification", true);
        if (orderId != null) {
            intent.putExtra("order_id", orderId);
            if (place!=null && place.getPhone()!=null) {
                intent.putExtra("place_phone", place.getPhone());
            }
            startActivityForResult(intent, REQUEST_ACOMPANHAR_PEDIDO);
        }
    }


    /**
     * Whatever the result code, returning from the followed order removes this screen through
     * fragmentCallback.requestSuicide.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACOMPANHAR_PEDIDO) {
            fragmentCallback.requestSuicide();
        }
    }

    /**
     * The fetched place is stored even when it is null. The screen is refreshed only when the
     * place has a phone and the screen is still open. Errors are ignored and the previous place
     * stays in use.
     */
    private void recoverPlace(String idPlace){
        WebServiceInterface.getReadRestaurant(myGetActivity(), idPlace, new WebServiceInterface.OnGetReadRestaurant() {
            @Override
            public void onSuccess(PlaceModel place) {
                FragmentTemporizadorDelivery.this.place = place;
                if (place!=null && place.getPhone()!=null && isAdded()){
                    restaurantPhoneTemp = place.getPhone();
                    atualizarTela();
                }
            }

            @Override
            public void onError(String erroMensagem) {

            }

        });
    }

    /**
     * Polls one order; a null or empty id returns at once without a request. On success the status
     * goes through callbackTimer, and the countdown is resynced from the server's elapsed time.
     */
    public void verifyStatusDelivery(String orderId){
        if (orderId == null || orderId.isEmpty())
            return;

        UserService.verifyStatusDelivery(orderId, new UserService.OnGetDelivery(){
            @Override
            public void onSucess(MyDeliveryModel delivery) {
                int status = delivery.getStatus();
                if (callbackTimer!=null && delivery!=null) {
                    callbackTimer.onStatus(status, delivery);
                } else {
                    // Reached only without a callback or model; the global state is then cleared
                    // unless the order is still waiting (status 2).
                    if (status != 2)
                        SocialPlaceApp.getGlobalContext().cleanDelivery();
                }
                try {
                    // elapsed is read as HH:mm:ss and turned into seconds: "00:01:30" gives 90 and
                    // leaves 210 remaining, while "00:06:00" gives 360 and -60, which shows as a
                    // full bar. A value that fails to parse keeps the previous countdown.
                    Date date = new SimpleDateFormat("HH:mm:ss").parse(delivery.getElapsed());
                    int seconds = date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds();
                    secondsRemaining = SECONDS_COUNTDOWN - seconds;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String messageError) {
                // Failures are only logged; the next poll 10 seconds later tries again.
                Log.i("SPLACE", "Erro ignorado ao verificar status do delivery verifyStatusDelivery()");
            }
        });
    }

    /**
     * Runs once per second on the handler. A value of 0 or more is reported and then decremented:
     * 300 reports 300, which is 0%, and becomes 299. Once below zero, 0 is reported on every tick,
     * which keeps the bar full.
     */
    private void updateContadorProgress() {

        if (secondsRemaining >= 0) {
            if (callbackTimer != null) {
                callbackTimer.onSeconds(secondsRemaining);
            }
            secondsRemaining--;
            System.out.println("TIME: "+secondsRemaining);

        }
        else {
            callbackTimer.onSeconds(0);
        }
    }

    /**
     * Source priority: the order id from the arguments, then the guide id from the arguments, then
     * the global order id, then the global promotion id. With none of them, the tick makes no
     * request.
     */
    private void statusOrderOrGuide(){
        //Verificar status do pedido/guide
        if (!TextUtils.isEmpty(orderId)) {
            verifyStatusDelivery(orderId);
        } else if (!TextUtils.isEmpty(promoguideId)) {
            verifyStatusGuide(promoguideId);
        } else if (SocialPlaceApp.getGlobalContext().getDeliveryUser()!=null
                && !TextUtils.isEmpty(SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId())) {
            verifyStatusDelivery(SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId());
        } else if (SocialPlaceApp.getGlobalContext().getConsumedPromotionGuideModel()!=null
                && !TextUtils.isEmpty(SocialPlaceApp.getGlobalContext().getConsumedPromotionGuideModel().get_id())) {
            verifyStatusGuide(SocialPlaceApp.getGlobalContext().getConsumedPromotionGuideModel().get_id());
        }
    }

    /**
     * Polls one promotion guide. A null result or a null callback skips both the status update and
     * the countdown resync, and errors are ignored.
     */
    private void verifyStatusGuide(String guideId) {
        UserService.verifyStatusGuide(guideId, new UserService.OnGetGuide(){
            @Override
            public void onSucess(ConsumedPromotionGuideModel consumed) {
                if (consumed!=null && callbackTimer != null) {
                    callbackTimer.onStatus(consumed.getStatus(), consumed);
                    try {
                        // Same elapsed-to-seconds conversion as for orders: "00:02:00" leaves 180
                        // seconds.
                        Date date = new SimpleDateFormat("HH:mm:ss").parse(consumed.getElapsed());
                        int seconds = date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds();
                        secondsRemaining = SECONDS_COUNTDOWN - seconds;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String messageError) {
                //Do nothing
            }
        });
    }

    /**
     * Calls stopTimers first so a repeated resume does not stack timers; this also restarts the
     * countdown at 300. Each Timer thread only posts a Runnable, so the work runs on the Handler's
     * thread.
     */
    public void startTimers(){
        stopTimers();

        // *****************************************
        // Timer do contador progress
        // *****************************************
        runnableContadorProgress = new Runnable() {
            public void run() {
                updateContadorProgress();
            }
        };

        timerContadorProgress = new Timer();
        // The no-argument Handler binds to the Looper of the thread calling startTimers, which is
        // the main thread when onResume calls it.
        handleContadorProgress = new Handler();

        taskContadorProgress = new TimerTask() {
            @Override
            public void run() {
                handleContadorProgress.post(runnableContadorProgress);
            }
        };

        //Executa a cada segundo
        timerContadorProgress.schedule(taskContadorProgress, 0, 1000);

        // *****************************************
        // Timer do status order or guide
        // *****************************************
        runnableStatusOrderOrGuide = new Runnable() {
            public void run() {
                statusOrderOrGuide();
            }
        };

        timerStatusOrderOrGuide = new Timer();
        handlerStatusOrderOrGuide = new Handler();

        taskStatusOrderOrGuide = new TimerTask() {
            @Override
            public void run() {
                handlerStatusOrderOrGuide.post(runnableStatusOrderOrGuide);
            }
        };

        //Executa a cada SECONDS_BETWEEN_VERIFY_ORDER_STATUS segundos
        timerStatusOrderOrGuide.schedule(taskStatusOrderOrGuide, 0, SECONDS_BETWEEN_VERIFY_ORDER_STATUS *1000);

    }

    /**
     * Removes queued posts before cancelling, so a tick or poll already handed to a Handler does
     * not run after a pause. Each field is checked for null first, so this can run before any
     * start, and the fields are nulled so a second call does nothing to them.
     */
    public void stopTimers(){
        if (handleContadorProgress != null)
            if (runnableContadorProgress != null)
                handleContadorProgress.removeCallbacks(runnableContadorProgress);

        if (handlerStatusOrderOrGuide != null)
            if (runnableStatusOrderOrGuide != null)
                handlerStatusOrderOrGuide.removeCallbacks(runnableStatusOrderOrGuide);

        if (taskContadorProgress != null) {
            taskContadorProgress.cancel();
            taskContadorProgress = null;
        }
        if (timerContadorProgress != null) {
            timerContadorProgress.cancel();
            // purge drops the cancelled tasks from the Timer's queue before the reference is
            // released.
            timerContadorProgress.purge();
            timerContadorProgress = null;
        }

        if (taskStatusOrderOrGuide != null) {
            taskStatusOrderOrGuide.cancel();
            taskStatusOrderOrGuide = null;
        }
        if (timerStatusOrderOrGuide != null) {
            timerStatusOrderOrGuide.cancel();
            timerStatusOrderOrGuide.purge();
            timerStatusOrderOrGuide = null;
        }
        // Resetting here means a resumed screen starts from 300 until the next poll resyncs it.
        secondsRemaining = SECONDS_COUNTDOWN;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 101, a first result of PERMISSION_GRANTED runs fazerLigacao again; a
        // denial or an empty result does nothing.
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    fazerLigacao();
                break;
        }
    }
}
