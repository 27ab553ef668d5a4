/*
 * Shows a promotion as a transparent, titleless dialog. The promotion must be given through
 * setPromotion before the fragment is shown. initView builds content only for the in_app push
 * type, and leaves the dialog without a view otherwise. Each button runs proccessButton, which
 * opens deep-link actions through an ACTION_VIEW intent, and then closes the dialog.
 */
package br.com.vallavel.socialplace.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.services.model.Promotion;
import br.com.vallavel.socialplace.services.model.PromotionButton;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;

/**
 * Classe responsável por exibir a InApp push
 **/
public class FragmentDialogSocialPlacePush extends DialogFragment
{
    /**
     * Kept only in this field, not in the fragment's arguments or saved state.
     */
    private Promotion promotion;


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(initView());
        AlertDialog alertDialog = builder.create();
        // Must be requested before the dialog is shown, which is why it comes right after
        // create().
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both the decor and the window backgrounds are cleared, so only the layout's own
        // background shows.
        alertDialog.getWindow().getDecorView().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return alertDialog;
    }

    /**
     * Cria a view do push in app
     * @return View
     */
    private View initView()
    {
        // Stays null when the promotion is missing or of another type, giving the dialog no custom
        // view.
        View viewDialog = null;

        // The match ignores case, so "IN_APP" also counts.
        if(this.promotion != null && this.promotion.getPush_type()!= null && this.promotion.getPush_type().equalsIgnoreCase("in_app"))
        {
            viewDialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_push_in_app, null);

            Button btnOne = (Button)viewDialog.findViewById(R.id.btn_push_one);
            Button btnTwo = (Button)viewDialog.findViewById(R.id.btn_push_two);

            ImageView ivPush = (ImageView)viewDialog.findViewById(R.id.iv_push);

            // Button 2 and the image are handled only inside this block, so both depend on button
            // 1 existing and being enabled. With button 1 disabled, neither button nor the image
            // is set up, even if button 2 has text.
            if (this.promotion.getButton_1() != null && this.promotion.getButton_1().isEnabled())
            {
                if(!TextUtils.isEmpty(this.promotion.getButton_1().getText()))
                {
                    btnOne.setVisibility(View.VISIBLE);
                    btnOne.setText(this.promotion.getButton_1().getText());
                    btnOne.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The action runs before dismiss, while the fragment is still attached
                            // to start an activity.
                            proccessButton(promotion.getButton_1());
                            dismiss();
                        }
                    });
                }

                // Unlike button 1, this checks only for text, not isEnabled.
                if(this.promotion.getButton_2() != null && !TextUtils.isEmpty(this.promotion.getButton_2().getText()))
                {
                    btnTwo.setVisibility(View.VISIBLE);
                    btnTwo.setText(this.promotion.getButton_2().getText());
                    btnTwo.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            proccessButton(promotion.getButton_2());
                            dismiss();
                        }
                    });
                }

                if(!TextUtils.isEmpty(this.promotion.getIn_app_notification_image()))
                {
                    // The image path is appended to a fixed base address. Loading through the
                    // application context ties the Glide request to the app's lifecycle rather
                    // than the fragment's.
                    Glide.with(SocialPlaceApp.getGlobalContext()).load("https://api.example:443/"+this.promotion.getIn_app_notification_image()).into(ivPush);
                }
            }
        }
        return viewDialog;
    }

    private void proccessButton(PromotionButton promotionButton)
    {
        // Only the exact, case-sensitive action "deep_link" does anything. Other actions are
        // ignored, but the click still closes the dialog.
        if(!TextUtils.isEmpty(promotionButton.getAction()) && promotionButton.getAction().equals("deep_link"))
        {
            if(!TextUtils.isEmpty(promotionButton.getLink()))
            {
                try
                {
                    // Any failure, such as no app handling the link, is logged to Crashlytics
                    // instead of crashing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promotionButton.getLink()));
                    startActivity(intent);
                }
                catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }

        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    /**
     * Call before showing the dialog, since onCreateDialog reads this value.
     */
    public void setPromotion(Promotion promotion)
    {
        this.promotion = promotion;
    }
}
