/*
 * Shows the live status of one order: onCreate binds the views, then getBundle reads either a
 * serialized MyDeliveryModel or a bare order id from the intent, and verifyStatusDelivery fetches
 * the current order from UserService behind a progress dialog. On success updateUI fills the
 * status card through updateStatusCard, then the order info text, the paid badge, the product list
 * and the call button, and stores the fetched model in myDeliveryModel, which call and
 * productsCardOnClick later read. On failure only a toast is shown. Calling the place goes through
 * a confirmation dialog, and a granted permission request with code 101 repeats call.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.model.MyDeliveryModel;
import br.com.vallavel.socialplace.services.model.ProductsModel;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.MaterialDialog;

public class ActivityPedido extends ActivityBase {

    /**
     * Carries a whole serialized MyDeliveryModel; getBundle checks it before EXTRA_ORDER_ID, so
     * when both are present this one wins.
     */
    public static final String EXTRA_ORDER = "order";
    public static final String EXTRA_ORDER_ID = "order_id";
    /**
     * Read only together with EXTRA_ORDER_ID, since that path has no model to take the restaurant
     * phone from.
     */
    public static final String EXTRA_PLACE_PHONE = "place_phone";
    /**
     * Starts as the model from the intent, or null when opened by id, and is replaced by the
     * fetched model in updateUI; call, productsCardOnClick and verifyStatusDelivery all read it.
     */
    MyDeliveryModel myDeliveryModel;
    String orderId;

    ImageView statusImageViewTop, statusImageViewMid1, statusImageViewMid2, statusImageViewBottom;
    TextView statusTextViewTop, statusTextViewMid1, statusTextViewMid2, statusTextViewBottom;
    LinearLayout statusLayoutMid1, statusLayoutMid2, statusBottom, linearLayout;
    Button callPlaceButton;
    Toolbar toolbar;

    TextView establishmentName, paidTextView, infoTextView, productsTextView;

    /**
     * Keeps the known place phone across the asynchronous request, because the fetched model's
     * restaurant phone is overwritten with this value in onSucess.
     */
    String tempRestaurantPhone = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pedido);

        statusImageViewTop = (ImageView) findViewById(R.id.activity_pedido_statusImageViewTop);
        statusImageViewMid1 = (ImageView) findViewById(R.id.activity_pedido_statusImageViewMid1);
        statusImageViewMid2 = (ImageView) findViewById(R.id.activity_pedido_statusImageViewMid2);
        statusImageViewBottom = (ImageView) findViewById(R.id.activity_pedido_statusImageViewBottom);

        statusTextViewTop = (TextView) findViewById(R.id.activity_pedido_statusTextViewTop);
        statusTextViewMid1 = (TextView) findViewById(R.id.activity_pedido_statusTextViewMid1);
        statusTextViewMid2 = (TextView) findViewById(R.id.activity_pedido_statusTextViewMid2);
        statusTextViewBottom = (TextView) findViewById(R.id.activity_pedido_statusTextViewBottom);

        statusLayoutMid1 = (LinearLayout) findViewById(R.id.activity_pedido_statusLayoutMid1);
        statusLayoutMid2 = (LinearLayout) findViewById(R.id.activity_pedido_statusLayoutMid2);
        statusBottom = (LinearLayout) findViewById(R.id.activity_pedido_statusBottom);

        linearLayout = (LinearLayout) findViewById(R.id.activity_pedido_linearLayout);

        toolbar = (Toolbar) findViewById(R.id.activity_pedido_toolbar);

        establishmentName = (TextView) findViewById(R.id.nomeEstabelecimentoTextView);
        paidTextView = (TextView) findViewById(R.id.pagoTextView);
        infoTextView = (TextView) findViewById(R.id.infoTextView);
        productsTextView = (TextView) findViewById(R.id.produtosTextView);

        callPlaceButton = (Button) findViewById(R.id.callPlaceButton);

        // Runs after all views are bound, because the success callback's updateUI writes into
        // them; it may also finish the activity when the intent has no order.
        getBundle();

        // Enables the up arrow; onOptionsItemSelected closes the screen for it.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item closes the screen, not only the home arrow.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks the order source from the intent: a full model first, then an id with an optional
     * phone. In both cases the status is fetched again from the server.
     */
    private void getBundle() {
        if (getIntent().hasExtra(EXTRA_ORDER)) {
            myDeliveryModel = (MyDeliveryModel) getIntent().getSerializableExtra(EXTRA_ORDER);
            // Only the id is taken from the serialized copy; the displayed data always comes from
            // the fetch, so a stale status in the intent is never shown.
            orderId = myDeliveryModel.get_id();
            verifyStatusDelivery(orderId);
        } else if (getIntent().hasExtra(EXTRA_ORDER_ID)) {
            orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
            tempRestaurantPhone = getIntent().getStringExtra(EXTRA_PLACE_PHONE);
            verifyStatusDelivery(orderId);
        } else {
            // With neither extra there is nothing to load, so the screen closes without any
            // request.
            finish();
        }
    }

    /**
     * Passes whatever model is current under the "extra_order" key, a different key from
     * EXTRA_ORDER. When the screen was opened by id and the fetch has not succeeded yet, that
     * model is still null.
     */
    public void productsCardOnClick(View view) {
        Intent productsIntent = new Intent(this, ActivityProdutosDoPedido.class);

        productsIntent.putExtra("extra_order", myDeliveryModel);

        startActivity(productsIntent);
    }

    void verifyStatusDelivery(String orderId) {
        // The phone must be captured here, before the request, because the fetched model is given
        // this value in onSucess.
        if (myDeliveryModel != null && myDeliveryModel.getRestaurant_phone() != null) {
            tempRestaurantPhone = myDeliveryModel.getRestaurant_phone();
        }

        showProgressDialog(true, getString(R.string.loadingOrder));
        // The callback parameter shadows the field, so inside it myDeliveryModel is the server's
        // copy until updateUI stores it.
        UserService.verifyStatusDelivery(orderId, new UserService.OnGetDelivery() {
            @Override
            public void onSucess(MyDeliveryModel myDeliveryModel) {

                dismissProgressDialog();

                // The fetched model's restaurant phone is replaced even when tempRestaurantPhone
                // is null. In that case the call button depends only on getPhone.
                myDeliveryModel.setRestaurant_phone(tempRestaurantPhone);
                updateUI(myDeliveryModel);

            }

            @Override
            public void onError(String msgErro) {
                // The content layout is made visible only in updateUI, so after an error it stays
                // in its initial state from the layout, and the error is shown.
                dismissProgressDialog();
                Toast.makeText(ActivityPedido.this, msgErro, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Maps delivery type and status onto the status card, then builds the info text in a fixed
     * order: type line, payment line, total, observation. The payment, total and observation lines
     * are appended to whatever the type switch set, so the type switch has to run first.
     */
    private void updateUI(final MyDeliveryModel myDeliveryModel) {

        this.myDeliveryModel = myDeliveryModel;

        // The content layout is made visible only here, so it becomes visible only after a
        // successful fetch.
        linearLayout.setVisibility(View.VISIBLE);

        // The title uses the sequential number from getIdseq, not the _id used for the request.
        toolbar.setTitle("Pedido Nº" + myDeliveryModel.getIdseq());

        // delivery types: 1 = delivery, 2 = in house (Comanda Fácil), 3 = booking
        switch (myDeliveryModel.getDelivery_type()) {
            // Statuses 0 and 5 show a red end row. Statuses 1 to 4 show an estimated time row plus
            // the out-for-delivery and delivered rows, which turn green as the status rises.
            // Example: status 3 gives a green time row, a green out-for-delivery row and a gray
            // delivered row. Any other status leaves the card as the layout or an earlier call
            // left it.
            case 1: {
                infoTextView.setText("Pedido Delivery");

                switch (myDeliveryModel.getStatus()) {
                    case 0:
                        // Passing null for both middle rows hides them, so a refused order shows
                        // only the sent row and the red end row.
                        updateStatusCard(null, null, null, null, R.color.red_cancelado, getString(R.string.pedido_recusado));
                        break;
                    case 1:

                        // The estimate is the order's updated time plus its delivery_time in
                        // minutes, formatted by SocialUtils. Status 1 colors this row green, while
                        // status 2 below builds the same text but colors it gray.
                        updateStatusCard(R.color.green_aceito_bg, "Seu pedido deverá ser entregue em " +
                                        SocialUtils.addMinutesToDateAndGetFormated(myDeliveryModel.getUpdated(), myDeliveryModel.getDelivery_time()) +
                                        (myDeliveryModel == null ? ". Se necessário entre em contato com a loja."
                                                : " em " + myDeliveryModel.getAddress() + ". Se necessário entre em contato com a loja."),
                                R.color.gray, getString(R.string.saiu_para_entrega),
                                R.color.gray, getString(R.string.entregue));

                        break;
                    case 2:
                        updateStatusCard(R.color.gray, "Seu pedido deverá ser entregue em " +
                                        SocialUtils.addMinutesToDateAndGetFormated(myDeliveryModel.getUpdated(), myDeliveryModel.getDelivery_time()) +
                                        (myDeliveryModel == null ? ". Se necessário entre em contato com a loja."
                                                : " em " + myDeliveryModel.getAddress() + ". Se necessário entre em contato com a loja."),
                                R.color.gray, getString(R.string.saiu_para_entrega),
                                R.color.gray, getString(R.string.entregue));
                        break;
                    case 3:
                        updateStatusCard(R.color.green_aceito_bg, "Seu pedido deverá ser entregue em " +
                                        SocialUtils.addMinutesToDateAndGetFormated(myDeliveryModel.getUpdated(), myDeliveryModel.getDelivery_time()) +
                                        (myDeliveryModel == null ? ". Se necessário entre em contato com a loja."
                                                : " em " + myDeliveryModel.getAddress() + ". Se necessário entre em contato com a loja."),
                                R.color.green_aceito_bg, getString(R.string.saiu_para_entrega),
                                R.color.gray, getString(R.string.entregue));
                        break;
                    case 4:
                        updateStatusCard(R.color.green_aceito_bg, "Seu pedido deverá ser entregue em " +
                                        SocialUtils.addMinutesToDateAndGetFormated(myDeliveryModel.getUpdated(), myDeliveryModel.getDelivery_time()) +
                                        (myDeliveryModel == null ? ". Se necessário entre em contato com a loja."
                                                : " em " + myDeliveryModel.getAddress() + ". Se necessário entre em contato com a loja."),
                                R.color.green_aceito_bg, getString(R.string.saiu_para_entrega),
                                R.color.green_aceito_bg, getString(R.string.entregue));
                        break;
                    case 5:
                        updateStatusCard(null, null, null, null, R.color.red_cancelado, getString(R.string.pedido_cancelado));
                        break;
                }
            }
            break;

            // The comanda number and password are shown in the info text. This type never shows
            // the out-for-delivery row, since mid2 is always null here. Status 3 has no case, so
            // it leaves the card unchanged.
            case 2: {
                infoTextView.setText("Pedido Comanda Fácil\nComanda: " + myDeliveryModel.getComanda() + "\nSenha: " + myDeliveryModel.getSenha());

                switch (myDeliveryModel.getStatus()) {
                    case 0:
                        updateStatusCard(null, null, null, null, R.color.red_cancelado, getString(R.string.pedido_recusado));
                        break;
                    case 1:
                        // Only status 1 shows the acceptance time, formatted from the updated time
                        // alone. Statuses 2 and 4 show the fixed accepted string instead.
                        updateStatusCard(R.color.green_aceito_bg, "Seu pedido foi aceito em " +
                                SocialUtils.addMinutesToDateAndGetFormated2(myDeliveryModel.getUpdated()), null, null,
                                R.color.gray, getString(R.string.entregue));
                        break;
                    case 2:
                        updateStatusCard(R.color.gray, getString(R.string.pedido_aceito), null, null,
                                R.color.gray, getString(R.string.entregue));
                        break;
                    case 4:
                        updateStatusCard(R.color.green_aceito_bg, getString(R.string.pedido_aceito), null, null,
                                R.color.green_aceito_bg, getString(R.string.entregue));
                        break;
                    case 5:
                        updateStatusCard(null, null, null, null, R.color.red_cancelado, getString(R.string.pedido_cancelado));
                        break;
                }
            }
            break;

            // Bookings are split into pick-up and delivery. A booking with neither flag set
            // matches no branch and leaves the card unchanged. Statuses 1 and 2 build identical
            // cards; 3 turns the middle row green and 4 also the delivered row.
            case 3: {
                infoTextView.setText("Pedido Agendado");

                switch (myDeliveryModel.getStatus()) {
                    case 0:
                        updateStatusCard(null, null, null, null, R.color.red_cancelado, getString(R.string.pedido_recusado));
                        break;
                    case 1:
                        if (myDeliveryModel.isPickUpBooking()) {
                            updateStatusCard(R.color.green_aceito_bg, "Retirada agendada para "
                                            + myDeliveryModel.getDeliveryDate().getDay()
                                            + " das " + myDeliveryModel.getDeliveryTime().getTimeString()
                                            + " em " + myDeliveryModel.getAddress(),
                                    R.color.gray, getString(R.string.retirada_disponivel),
                                    R.color.gray, getString(R.string.entregue));
                        } else if (myDeliveryModel.isDeliveryBooking()) {
                            updateStatusCard(R.color.green_aceito_bg, "Entrega agendada para "
                                            + myDeliveryModel.getDeliveryDate().getDay()
                                            + " das " + myDeliveryModel.getDeliveryTime().getTimeString()
                                            + " em " + myDeliveryModel.getAddress(),
                                    R.color.gray, getString(R.string.saiu_para_entrega),
                                    R.color.gray, getString(R.string.entregue));
                        }
                        break;
                    case 2:
                        if (myDeliveryModel.isPickUpBooking()) {
                            updateStatusCard(R.color.green_aceito_bg, "Retirada agendada para "
                                            + myDeliveryModel.getDeliveryDate().getDay()
                                            + " das " + myDeliveryModel.getDeliveryTime().getTimeString()
                                            + " em " + myDeliveryModel.getAddress(),
                                    R.color.gray, getString(R.string.retirada_disponivel),
                                    R.color.gray, getString(R.string.entregue));
                        } else if (myDeliveryModel.isDeliveryBooking()) {
                            updateStatusCard(R.color.green_aceito_bg, "Entrega agendada para "
                                            + myDeliveryModel.getDeliveryDate().getDay()
                                            + " das " + myDeliveryModel.getDeliveryTime().getTimeString()
                                            + " em " + myDeliveryModel.getAddress(),
                                    R.color.gray, getString(R.string.saiu_para_entrega),
                                    R.color.gray, getString(R.string.entregue));
                        }
                        break;
                    case 3:
                        if (myDeliveryModel.isPickUpBooking()) {
                            updateStatusCard(R.color.green_aceito_bg, "Retirada agendada para "
                                            + myDeliveryModel.getDeliveryDate().getDay()
                                            + " das " + myDeliveryModel.getDeliveryTime().getTimeString()
                                            + " em " + myDeliveryModel.getAddress(),
                                    R.color.green_aceito_bg, getString(R.string.retirada_disponivel),
                                    R.color.gray, getString(R.string.entregue));
                        } else if (myDeliveryModel.isDeliveryBooking()) {
                            updateStatusCard(R.color.green_aceito_bg, "Entrega agendada para "
                                            + myDeliveryModel.getDeliveryDate().getDay()
                                            + " das " + myDeliveryModel.getDeliveryTime().getTimeString()
                                            + " em " + myDeliveryModel.getAddress(),
                                    R.color.green_aceito_bg, getString(R.string.saiu_para_entrega),
                                    R.color.gray, getString(R.string.entregue));
                        }
                        break;
                    case 4:
                        if (myDeliveryModel.isPickUpBooking()) {
                            updateStatusCard(R.color.green_aceito_bg, "Retirada agendada para "
                                            + myDeliveryModel.getDeliveryDate().getDay()
                                            + " das " + myDeliveryModel.getDeliveryTime().getTimeString()
                                            + " em " + myDeliveryModel.getAddress(),
                                    R.color.green_aceito_bg, getString(R.string.retirada_disponivel),
                                    R.color.green_aceito_bg, getString(R.string.entregue));
                        } else if (myDeliveryModel.isDeliveryBooking()) {
                            updateStatusCard(R.color.green_aceito_bg, "Entrega agendada para "
                                            + myDeliveryModel.getDeliveryDate().getDay()
                                            + " das " + myDeliveryModel.getDeliveryTime().getTimeString()
                                            + " em " + myDeliveryModel.getAddress(),
                                    R.color.green_aceito_bg, getString(R.string.saiu_para_entrega),
                                    R.color.green_aceito_bg, getString(R.string.entregue));
                        }
                        break;
                    case 5:
                        updateStatusCard(null, null, null, null, R.color.red_cancelado, getString(R.string.pedido_cancelado));
                        break;
                }
            }
            break;
        }

        // The fields below are filled for every delivery type, including types the switch does not
        // handle.
        establishmentName.setText(myDeliveryModel.getRestaurantname());

        // "Card" appends the card brand and "Money" appends the cash label. Any other payment type
        // appends nothing, so the total then directly follows the type line.
        switch (myDeliveryModel.getPayment_type()) {
            case "Card":
                infoTextView.setText(infoTextView.getText() + "\nCartão de crédito - " +
                        myDeliveryModel.getCard_brand());
                break;
            case "Money":
                infoTextView.setText(infoTextView.getText() + "\nDinheiro");
                break;
        }

        // The total is formatted by HelpfullTools and is always present, even when the payment
        // line is missing.
        infoTextView.setText(infoTextView.getText() + "\n"
                + HelpfullTools.getFormatedStringToCurrencyStandard(myDeliveryModel.getTotal_payable()));

        // The badge text, background and text color are switched together, so paid and unpaid
        // never mix styles.
        if (myDeliveryModel.isPayed()) {
            paidTextView.setText("  PAGO  ");
            paidTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_shape_green));

            paidTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green_aceito_bg));
        } else {
            paidTextView.setText("  A PAGAR  ");
            paidTextView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.round_shape_gray));

            paidTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.darker_gray));
        }

        // An empty, non-null observation still adds the "Obs:" line.
        if (myDeliveryModel.getObs() != null) {
            infoTextView.setText(infoTextView.getText() + "\n\nObs: " + myDeliveryModel.getObs());
        }

        // Every entry, pizza or product, is prefixed with ", ". Example: pizza Calabresa and
        // product Coke give ", Pizza: Calabresa, Coke", which becomes "Pizza: Calabresa, Coke"
        // after the cut. substring(2) needs at least one entry, so an order must carry at least
        // one pizza or product.
        String produtos = "";

        for (PizzaModel.PizzaModel_ pizzaModel_ : myDeliveryModel.getPizzas()) {
            produtos += ", Pizza: " + pizzaModel_.getRecheio();
        }

        for (ProductsModel productsModel : myDeliveryModel.getProducts()) {
            produtos += ", " + productsModel.getName();
        }

        // drop the leading ", "
        String formatedProdutos = produtos.substring(2, produtos.length());

        productsTextView.setText(formatedProdutos);

        // Uses the same priority as call: the restaurant phone first, then getPhone. The button is
        // hidden only when both are null, so call never runs from the button with an empty number.
        if (myDeliveryModel.getRestaurant_phone() != null) {
            callPlaceButton.setVisibility(View.VISIBLE);
        } else {
            if (myDeliveryModel.getPhone() != null) {
                callPlaceButton.setVisibility(View.VISIBLE);
            } else {
                callPlaceButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws the four-row status card. The top "sent" row is always green. Each later row is shown
     * only when its string is non-null, and its color is then unboxed for getColor, so a non-null
     * string needs a non-null color. Example: (null, null, null, null, red, cancelled) hides both
     * middle rows and shows a red end row.
     */
    private void updateStatusCard(Integer mid1ColorFilter, String mid1String, Integer mid2ColorFilter,
                                  String mid2String, Integer bottomColorFilter, String bottomString) {

        statusImageViewTop.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.green_aceito_bg));
        statusTextViewTop.setText(getString(R.string.pedido_enviado));

        if (mid1String != null) {
            statusLayoutMid1.setVisibility(View.VISIBLE);
            statusImageViewMid1.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                    mid1ColorFilter));
            statusTextViewMid1.setText(mid1String);
        } else {
            statusLayoutMid1.setVisibility(View.GONE);
        }

        if (mid2String != null) {
            statusLayoutMid2.setVisibility(View.VISIBLE);
            statusImageViewMid2.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                    mid2ColorFilter));
            statusTextViewMid2.setText(mid2String);
        } else {
            statusLayoutMid2.setVisibility(View.GONE);
        }

        if (bottomString != null) {
            statusBottom.setVisibility(View.VISIBLE);
            statusImageViewBottom.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                    bottomColorFilter));
            statusTextViewBottom.setText(bottomString);
        } else {
            statusBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Click handler with the View signature used for layout onClick bindings. It only forwards to
     * call, so the permission callback can reuse the same path.
     */
    public void callPlaceOnClick(View view) {
        call();
    }

    /**
     * Chooses the restaurant phone, else getPhone, else an empty string. It reads the stored
     * model, so it must run after updateUI or with a model from the intent.
     */
    private void call() {
        String phoneNumber = "";
        if (myDeliveryModel.getRestaurant_phone() != null) {
            phoneNumber = myDeliveryModel.getRestaurant_phone();
        } else if (myDeliveryModel.getPhone() != null) {
            phoneNumber = myDeliveryModel.getPhone();
        }

        // A final copy is needed because the anonymous callback below captures it.
        final String finalPhone = phoneNumber;
        new MaterialDialog.Builder(this)
                .content(R.string.msg_ligação)
                .positiveText(R.string.sim)
                .negativeText(R.string.nao)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The number is dialed only after the user confirms. Choosing no simply
                        // closes the dialog.
                        SocialUtils.call(ActivityPedido.this, finalPhone);
                    }

                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101 is handled. A grant reruns call, which shows the confirmation
        // dialog again rather than dialing directly; a denial or an empty result does nothing.
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call();
                }
                break;
        }
    }

}
