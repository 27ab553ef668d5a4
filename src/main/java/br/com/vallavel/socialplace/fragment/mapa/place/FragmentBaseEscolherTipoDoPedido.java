/*
 * Works out which order type the user is placing at a place and reports the result through
 * OnCaseChoosedListener. The types are delivery (2), scheduled booking (3) and on-site tab (4).
 * chooseCase first checks whether the global delivery state holds items from another place; if the
 * user agrees, it clears that state. chooseCaseDeliveryComandaBooking then does one of three
 * things: reuses a stored choice, auto-selects the only type the place offers (after an optional
 * first-time popup), or shows a picker. The fields place, isPromoGuide and coordinatorLayout are
 * set by chooseCase or verificarOutrosPedidos and read later by dialog callbacks, so one of those
 * entry points must run before the private helpers. The settled type goes into currentCase, and
 * most paths also save it to the global application context.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarOutrosPedidos;
import br.com.vallavel.socialplace.services.model.PlaceModel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

public class FragmentBaseEscolherTipoDoPedido extends FragmentBaseCarrinho {


    /**
     * Target view for showSnack; when it is null, messages fall back to a toast.
     */
    private CoordinatorLayout coordinatorLayout;
    /**
     * Place being ordered from, assigned by chooseCase or verificarOutrosPedidos and then read by
     * every case helper and dialog callback.
     */
    private PlaceModel place;
    /**
     * Switches popup titles and descriptions between promotion and order wording, and is part of
     * the key under which the "don't show again" preference is stored.
     */
    protected boolean isPromoGuide;



    /**
     * Stores the three arguments for the later callbacks, then proceeds directly or first asks
     * whether to discard an order pending at another place. Only "Sim" continues the flow; "Não"
     * just closes the dialog and the listener is not called.
     */
    protected void chooseCase(PlaceModel place, boolean isPromoGuide, CoordinatorLayout coordinatorLayout, OnCaseChoosedListener mListener) {
        this.isPromoGuide = isPromoGuide;
        this.place = place;
        this.coordinatorLayout = coordinatorLayout;
        if (haveOrderInOtherPlace()) {
            MaterialDialog dialog = new MaterialDialog.Builder(myGetActivity())
                    .content(myGetActivity().getResources().getString(R.string.msg_erro_existe_pedido))
                    .positiveText("Sim")
                    .negativeText("Não")

                    .callback(new MaterialDialog.ButtonCallback() {

                        @Override
                        public void onPositive(MaterialDialog dialog) {


                            super.onPositive(dialog);
                            // Clearing the global delivery state and resetting currentCase to 1
                            // makes the following switch show the type selection again, instead of
                            // reusing the other place's choice; showCarrinhoIfNeed then runs
                            // against the emptied state.
                            SocialPlaceApp.getGlobalContext().cleanDelivery();
                            currentCase = 1;
                            showCarrinhoIfNeed();

                            chooseCaseDeliveryComandaBooking(mListener);

                        }
                    })

                    .show();
        } else {

            chooseCaseDeliveryComandaBooking(mListener);

        }
    }

    /**
     * Settles the order type in currentCase and calls mListener.onCaseChoosed; several paths wait
     * on further dialogs and call the listener only from their callbacks. A null place ends the
     * flow through fragmentCallback.requestSuicide without calling the listener.
     */
    private void chooseCaseDeliveryComandaBooking(OnCaseChoosedListener mListener) {

        if(place == null){
            fragmentCallback.requestSuicide();
            return;
        }

        // A stored choice is reused only when it is non-zero, not yet requested, and belongs to
        // this same place. For example, a stored choice of 2 for place id "A" restores delivery
        // when "A" is opened again, but is ignored when opening "B".
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() != 0
                && !SocialPlaceApp.getGlobalContext().getDeliveryUser().isRequested()
                && SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel() != null
                && place.get_id().equals(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id())) {
            currentCase = SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose();
        }

        // 0 e 1: tipo ainda não escolhido; 2: delivery; 3: agendamento; 4: comanda fácil
        switch (currentCase) {
            case 0:
            case 1:

                // A place with exactly one of delivery, tab and booking enabled gets that type
                // without a picker. Here only delivery is enabled, so case 2 is chosen once the
                // first-time popup is done or skipped.
                if(place.isDelivery() && (!place.isComanda_facil()&&!place.isDelivery_agenda())) {

                    verificaPopupPrimeiraVezSelecaoAutomatica(2, new OnPopupFirstTimeDone() {
                        @Override
                        public void onPopupFirstTimeDone() {
                            // The choice is saved to the global context before the listener is
                            // notified.
                            currentCase = 2;
                            SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                            mListener.onCaseChoosed();
                        }
                    });



                } else if(place.isComanda_facil() && (!place.isDelivery()&&!place.isDelivery_agenda())) {

                    // Tab-only place: case 4 is confirmed once a tab number is known.
                    verificaPopupPrimeiraVezSelecaoAutomatica(4, new OnPopupFirstTimeDone() {
                        @Override
                        public void onPopupFirstTimeDone() {
                            // A null or empty stored tab means no number yet, so the number dialog
                            // decides the outcome instead of this callback.
                            if (SocialPlaceApp.getGlobalContext().getComanda()==null || SocialPlaceApp.getGlobalContext().getComanda().isEmpty()){
                                showDialogComandaFacil(mListener);
                            }else{
                                currentCase = 4;
                                SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                                mListener.onCaseChoosed();
                            }
                        }
                    });

                } else if(place.isDelivery_agenda() && (!place.isDelivery()&&!place.isComanda_facil())) {

                    // Booking-only place: case 3 is selected and saved.
                    verificaPopupPrimeiraVezSelecaoAutomatica(3, new OnPopupFirstTimeDone() {
                        @Override
                        public void onPopupFirstTimeDone() {
                            currentCase = 3;
                            SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                            mListener.onCaseChoosed();
                        }
                    });

                } else {
                    // Any other combination (two or three types enabled, or none) shows a picker.
                    // Every row starts hidden and each enabled flag reveals its own row, so with
                    // no type enabled the picker shows only its title.
                    View viewDialog = myGetActivity().getLayoutInflater().inflate(R.layout.dialog_choose_case_delivery_comanda, null);

                    View deliveryContainerView = viewDialog.findViewById(R.id.llChoseCaseDelivery);
                    View comandaContainerView = viewDialog.findViewById(R.id.llChoseCaseComanda);
                    View bookingView = viewDialog.findViewById(R.id.llChoseCaseBooking);

                    TextView tv_choose_case_title_popup= viewDialog.findViewById(R.id.tv_choose_case_title_popup);

                    if(isPromoGuide){
                        tv_choose_case_title_popup.setText("Qual é o tipo da promoção?");
                    }else{
                        tv_choose_case_title_popup.setText("Qual é o tipo do pedido?");
                    }

                    deliveryContainerView.setVisibility(View.GONE);
                    comandaContainerView.setVisibility(View.GONE);
                    bookingView.setVisibility(View.GONE);

                    // Built before the rows are wired so that each row's click listener can
                    // dismiss it.
                    final Dialog dialogChooseCase = new MaterialDialog.Builder(myGetActivity())
                            .customView(viewDialog, false)
                            .build();

                    if(place.isDelivery_agenda() == true) {
                        TextView tv_popup_promoguide_booking_title = viewDialog.findViewById(R.id.tv_popup_promoguide_booking_title);
                        TextView tv_popup_promoguide_booking_desc = viewDialog.findViewById(R.id.tv_popup_promoguide_booking_desc);

                        tv_popup_promoguide_booking_title.setText(Html.fromHtml(getCaseTitle(3,isPromoGuide)));
                        tv_popup_promoguide_booking_desc.setText(Html.fromHtml(getCaseDescription(3,isPromoGuide)));

                        bookingView.setVisibility(View.VISIBLE);
                        bookingView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                currentCase = 3;
                                mListener.onCaseChoosed();
                                dialogChooseCase.dismiss();
                            }
                        });
                    }

                    if(place.isDelivery() == true) {

                        TextView tv_popup_promoguide_delivery_title = viewDialog.findViewById(R.id.tv_popup_promoguide_delivery_title);
                        TextView tv_popup_promoguide_delivery_description = viewDialog.findViewById(R.id.tv_popup_promoguide_delivery_description);

                        tv_popup_promoguide_delivery_title.setText(Html.fromHtml(getCaseTitle(2,isPromoGuide)));
                        tv_popup_promoguide_delivery_description.setText(Html.fromHtml(getCaseDescription(2,isPromoGuide)));

                        deliveryContainerView.setVisibility(View.VISIBLE);
                        deliveryContainerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Se estiver fechado
                                if(!place.isAberto() && place.isDelivery_agenda() == true) {
                                    new MaterialDialog.Builder(FragmentBaseEscolherTipoDoPedido.this.myGetActivity())
                                            .title("Delivery Indisponível Agora")
                                            .content("O local encontra-se indisponível para pedidos delivery no momento. Você quer agendar a entrega do seu pedido?")
                                            .positiveText("Sim")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    currentCase = 3;
                                                    mListener.onCaseChoosed();
                                                    dismissChooseCase(dialogChooseCase);
                                                }

                                            })
                                            .negativeText("Não")
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dismissChooseCase(dialogChooseCase);
                                                }
                                            })
                                            .show();

                                }else{
                                    // Place open or without booking support: delivery is selected.
                                    currentCase = 2;
                                    mListener.onCaseChoosed();
                                    dismissChooseCase(dialogChooseCase);
                                }

                            }
                        });

                    }

                    if(place.isComanda_facil() == true) {
                        TextView tv_popup_promoguide_comanda_title = viewDialog.findViewById(R.id.tv_popup_promoguide_comanda_title);
                        TextView tv_popup_promoguide_comanda_desc = viewDialog.findViewById(R.id.tv_popup_promoguide_comanda_desc);

                        tv_popup_promoguide_comanda_title.setText(Html.fromHtml(getCaseTitle(4, isPromoGuide)));
                        tv_popup_promoguide_comanda_desc.setText(Html.fromHtml(getCaseDescription(4, isPromoGuide)));

                        comandaContainerView.setVisibility(View.VISIBLE);
                        comandaContainerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The tab row asks whether the user already has a table or tab,
                                // and that dialog decides the case; the picker closes at once.
                                perguntarSeTemComanda(mListener);

                                dismissChooseCase(dialogChooseCase);
                            }
                        });
                    }


                    dialogChooseCase.show();
                }
                break;

            // Cases 2 and 3 were already settled, either restored above or set earlier, so the
            // listener is called straight away.
            case 2:
                mListener.onCaseChoosed();
                break;
            case 3:
                mListener.onCaseChoosed();
                break;
            case 4:
                // Case 4 still needs a tab number. A stored one lets the flow continue; otherwise
                // the number dialog is shown.
                if (SocialPlaceApp.getGlobalContext().getComanda()==null || SocialPlaceApp.getGlobalContext().getComanda().isEmpty()){
                    showDialogComandaFacil(mListener);
                }else{
                    mListener.onCaseChoosed();
                }

                break;
        }
    }

    /**
     * Dismisses only while the dialog is still showing. Any exception from dismiss is printed and
     * logged to Crashlytics instead of propagating out of the click handler.
     */
    private void dismissChooseCase(Dialog dialogChooseCase) {
        if(dialogChooseCase!=null && dialogChooseCase.isShowing()) {
            try {
                dialogChooseCase.dismiss();
            }catch (Exception e){
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }


    protected int atendeBairro;

    /**
     * Callback fired once the order type is settled; the chosen value is read from currentCase,
     * not passed as an argument.
     */
    public interface OnCaseChoosedListener {
        void onCaseChoosed();
    }


    /**
     * Shows an explanatory popup for an auto-selected case and calls mPopupCallback when the user
     * taps continue. If "don't show again" was saved earlier for this case and guide mode, the
     * callback runs immediately and no popup appears. Closing the popup by back press or outside
     * touch does not call the callback.
     */
    protected void verificaPopupPrimeiraVezSelecaoAutomatica(final int mCurrentCase, final OnPopupFirstTimeDone mPopupCallback) {

        if (SocialPlaceApp.getGlobalContext().isChooseCaseAutoSelectionDontShowAgain(mCurrentCase,isPromoGuide)) {
            mPopupCallback.onPopupFirstTimeDone();
            return;
        }

        // The flag is a shared field, so it is reset for each popup; otherwise a tick left from an
        // earlier popup would be saved for this case.
        checkBoxDontShowAgainPopupFirstTime = false;

        View viewInfoPromoDelivery = myGetActivity().getLayoutInflater().inflate(R.layout.dialog_info_promoguide_dont_show_again, null);

        ImageView iv_popup_promoguide = (ImageView) viewInfoPromoDelivery.findViewById(R.id.iv_popup_promoguide);
        TextView tv_popup_promoguide = (TextView) viewInfoPromoDelivery.findViewById(R.id.tv_popup_promoguide);
        TextView tv_popup_promoguide_title = (TextView) viewInfoPromoDelivery.findViewById(R.id.tv_popup_promoguide_title);

        AppCompatCheckBox cb_dsa = (AppCompatCheckBox) viewInfoPromoDelivery.findViewById(R.id.cb_dsa);

        View btnContinuar = viewInfoPromoDelivery.findViewById(R.id.btn_continuar);

        cb_dsa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBoxDontShowAgainPopupFirstTime = isChecked;
            }
        });

        String caseTitle = getCaseTitle(mCurrentCase,isPromoGuide);
        String descriptionHtml = getCaseDescription(mCurrentCase,isPromoGuide);

        tv_popup_promoguide_title.setText((Html.fromHtml(caseTitle)));
        tv_popup_promoguide.setText((Html.fromHtml(descriptionHtml)));
        // Picks an icon per case; cases 4 and 5 share the tab icon, and any other value keeps the
        // layout's default image.
        if(mCurrentCase==2) {
            iv_popup_promoguide.setImageResource(R.drawable.ic_new_delivery);
        }
        if((mCurrentCase==4) || (mCurrentCase==5)) {
            iv_popup_promoguide.setImageResource(R.drawable.ic_new_comanda_facil);
        }
        if(mCurrentCase==3){
            iv_popup_promoguide.setImageResource(R.drawable.baseline_access_time_black_48);
        }

        // The dismiss listener runs on every way the popup can close, including back press,
        // outside touch and the continue button.
        final Dialog mDialog = new MaterialDialog.Builder(myGetActivity())
                .customView(viewInfoPromoDelivery, false)

                .cancelable(true)
                .canceledOnTouchOutside(true)
                .autoDismiss(true)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Only a ticked box is written. An unticked box saves nothing, so it never
                        // clears an earlier "don't show again".
                        if (checkBoxDontShowAgainPopupFirstTime) {
                            SocialPlaceApp.getGlobalContext().saveChooseCaseAutoSelectionDontShowAgain(checkBoxDontShowAgainPopupFirstTime,mCurrentCase,isPromoGuide);
                        }
                    }
                })
                .show();

        // Errors from dismiss are swallowed so that the callback still runs and the order flow
        // continues.
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                mPopupCallback.onPopupFirstTimeDone();

            }
        });

    }


    /**
     * Signals that the first-time popup has finished, or was skipped because of the saved
     * preference.
     */
    public interface OnPopupFirstTimeDone {
        void onPopupFirstTimeDone();
    }

    /**
     * Checkbox state for the popup currently shown, written by the checkbox listener and read by
     * the dismiss listener.
     */
    boolean checkBoxDontShowAgainPopupFirstTime = false;


    /**
     * True when the global delivery state has a place, at least one order item, and a place id
     * different from the current one. For example, two items stored for "A" while opening "B"
     * gives true; an empty or null list gives false whatever the stored place.
     */
    private boolean haveOrderInOtherPlace() {
        return SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel() != null
                && SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder() != null
                && SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder().size() > 0
                && !SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id().equals(place.get_id());
    }




    /**
     * "Sim" opens the tab number dialog, which then decides the outcome. "Não" selects case 4
     * right away with the same stored values as the no-tab button in showDialogComandaFacil.
     */
    private void perguntarSeTemComanda(final OnCaseChoosedListener mListener) {
        new MaterialDialog.Builder(myGetActivity())
                .content("Você está em alguma mesa ou tem alguma comanda?")
                .positiveText("Sim")
                .negativeText("Não")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        showDialogComandaFacil(mListener);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        currentCase = 4;
                        SocialPlaceApp.getGlobalContext().setComanda("0");
                        SocialPlaceApp.getGlobalContext().saveDelivery();
                        mListener.onCaseChoosed();
                    }
                })
                .show();
    }


    /**
     * Collects a tab number and settles case 4. Either button calls the listener: the no-tab
     * button stores "0", and the confirm button stores the typed text.
     */
    private void showDialogComandaFacil(final OnCaseChoosedListener mListener) {
        final MaterialDialog mDialogComandaFacil = new MaterialDialog.Builder(myGetActivity())
                .customView(R.layout.custom_comanda_facil,false)
                .show();
        View mView = mDialogComandaFacil.getCustomView();
        EditText ed_quantidade_comanda_facil = mView.findViewById(R.id.ed_comanda_facil);
        // Forces the soft keyboard visible when the field gains focus; the focus request just
        // below makes this happen as the dialog opens.
        ed_quantidade_comanda_facil.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mDialogComandaFacil.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        ed_quantidade_comanda_facil.setFocusable(true);
        ed_quantidade_comanda_facil.requestFocus();

        final EditText comanda = ed_quantidade_comanda_facil;
        final Button btSemComanda = (Button) mView.findViewById(R.id.bt_sem_informde_comanda_facil);
        final Button btConfirmaComanda = (Button) mView.findViewById(R.id.bt_confirme_comanda_facil);
        final ImageView ivInfo = (ImageView) mView.findViewById(R.id.iv_comanda_facil_info);

        TextView tv_nome_comanda= mView.findViewById(R.id.nome_comanda);
        String caseTitle = getCaseTitle(4,isPromoGuide);
        tv_nome_comanda.setText(Html.fromHtml(caseTitle));


        //region Dialog Informativo
        ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(myGetActivity(), getString(R.string.qual_eh_minha_comanda), Toast.LENGTH_SHORT).show();
            }
        });
        //endregion
        btSemComanda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same stored values as answering "Não" in perguntarSeTemComanda: case 4, tab "0",
                // saveDelivery called without an argument.
                mDialogComandaFacil.dismiss();
                currentCase = 4;
                SocialPlaceApp.getGlobalContext().setComanda("0");
                SocialPlaceApp.getGlobalContext().saveDelivery();
                mListener.onCaseChoosed();

            }
        });
        btConfirmaComanda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field keeps the dialog open and shows a message. Any non-empty text is
                // accepted, because TextUtils.isEmpty only checks for zero length, so the value is
                // stored exactly as typed.
                if (!TextUtils.isEmpty(comanda.getText().toString())) {
                    mDialogComandaFacil.dismiss();
                    currentCase = 4;
                    SocialPlaceApp.getGlobalContext().setComanda(comanda.getText().toString());
                    SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                    mListener.onCaseChoosed();
                } else {
                    showSnack("Informe o número da Comanda");


                }
            }
        });


    }

    /**
     * Tries a snackbar on coordinatorLayout. If that view is null, or building or showing the
     * snackbar throws, a long toast shows the same message instead.
     */
    private void showSnack(String msg) {
        boolean snacked = false;
        if (coordinatorLayout != null) {
            try {
                Snackbar snack = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_SHORT);
                View snackLayout = snack.getView();
                snackLayout.setBackgroundResource(R.color.blue_default_dark);
                snack.show();
                snacked = true;
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        if(!snacked){
            Toast.makeText(myGetActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Check run before adding the item at position. A stored choice of 5 sends control to
     * onAbrirTemporizador. If a different place is stored, the user is asked to discard it: "Sim"
     * clears the state and then allows the item, and "Não" calls neither callback. Unlike
     * haveOrderInOtherPlace, this ignores whether the stored order list is empty.
     */
    public void verificarOutrosPedidos(final int position, PlaceModel place, final CallbackVerificarOutrosPedidos callbackVerificarOutrosPedidos) {
        this.place = place;
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose()==5) {
            callbackVerificarOutrosPedidos.onAbrirTemporizador();
            return;
        }
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel() != null && !this.place.get_id().equals(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id())) {

            MaterialDialog dialog = new MaterialDialog.Builder(myGetActivity())
                    .content(myGetActivity().getResources().getString(R.string.msg_erro_existe_pedido))
                    .positiveText("Sim")
                    .negativeText("Não")
                    .callback(new MaterialDialog.ButtonCallback() {



                        @Override
                        public void onPositive(MaterialDialog dialog) {

                            super.onPositive(dialog);
                            // Same reset as in chooseCase, so the next type selection starts from
                            // scratch.
                            SocialPlaceApp.getGlobalContext().cleanDelivery();
                            currentCase = 1;
                            showCarrinhoIfNeed();
                            callbackVerificarOutrosPedidos.onNovoItemPodeSerAdicionado(position);
                        }
                    }).show();


        } else {
            callbackVerificarOutrosPedidos.onNovoItemPodeSerAdicionado(position);
        }
    }

    /**
     * Builds a singular or plural unit word from the limit. For example, 1 gives "Quantidade
     * máxima 1 unidade" and 3 gives "Quantidade máxima 3 unidades"; zero and negative values stay
     * singular. Exceptions are logged rather than thrown.
     */
    public static void makeToastQntLimit(Context context, int quantidadeMaxima) {
        try {
            String qnt = " unidade";
            if(quantidadeMaxima > 1){
                qnt += "s";
            }

            String msg = "Quantidade máxima " + String.valueOf(quantidadeMaxima ) + qnt;

            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


    /**
     * Returns HTML: "Promoção " or "Pedido " followed by the bold type name, e.g. (2, false) gives
     * "Pedido <b>Delivery</b>". Booking (3) has no prefix, 4 and 5 share "Local", and any other
     * case returns an empty string.
     */
    private String getCaseTitle(int mCurrentCase, boolean isPromoGuide) {

        String promoTitle = "";

        if(isPromoGuide) {
            promoTitle = "Promoção ";
        }else{
            promoTitle = "Pedido ";
        }

        String title = "";

        if(mCurrentCase == 2 ) {
            title = promoTitle + "<b>Delivery</b>";
        }else if ((mCurrentCase == 4) || (mCurrentCase == 5)) {
            title = promoTitle + "<b>Local</b>";
        }else if(mCurrentCase == 3) {
            title = "<b>Agendamento</b>";
        }

        return title;
    }

    /**
     * Returns HTML text chosen by case and guide mode, with 4 and 5 sharing a text; any other case
     * returns an empty string, which the callers render as empty text.
     */
    private String getCaseDescription(int mCurrentCase, boolean isPromoGuide) {
        String description = "";
        if(mCurrentCase == 2) {
            if(isPromoGuide) {
                description = "Voucher para consumir a promoção delivery nos dias e horários informados. <b>Receba em casa</b>.";
            }else{
                description = "Receba em casa.";
            }
        }else if ((mCurrentCase == 4) || (mCurrentCase == 5)) {
            if(isPromoGuide) {
                description = "Voucher para consumir a promoção no estabelecimento físico nos dias e horários informados. <b>Não é delivery</b>.";
            }else{
                description = "Consumir no estabelecimento físico. <b>Não é delivery</b>.";
            }
        }else if(mCurrentCase == 3) {
            if(isPromoGuide) {
                description = "Voucher para agendar a promoção para entrega ou retirada nos dias e horários informados. <b>Receba em casa</b>.";
            }else{
                description = "Agendamento de entrega. <b>Receba em casa ou retire</b> no dia e horário informados.";
            }
        }
        return description;
    }


}
