/*
 * Hosts the app's fragments in one container and routes system callbacks to whichever fragment is
 * shown. On a fresh start it puts the place list in the container and opens any screen the
 * launching push extras ask for. Fragments then navigate through requestFragment and
 * requestSuicide. Activity results, permission results and back presses go to the fragment
 * currently in R.id.container.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceInterface;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.fragment.FragmentDialogSocialPlacePush;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPlaces;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.services.model.Promotion;
import br.com.vallavel.socialplace.utils.SocialUtils;

/**
 * Activity inicial: hospeda os fragments em R.id.container e a barra do carrinho.
 */
public class ActivityMain extends ActivityBase implements SocialPlaceInterface.FragmentsInterface
{

    public static final String EXTRA_PUSH_PROMOTION = "push_promotion";

    /**
     * Static and reassigned in every onCreate, so it refers to the action bar of the last created
     * instance.
     */
    public static ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Only on a fresh start: after recreation the fragment manager restores the container, and
        // the push extras are not processed a second time.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, FragmentListOfPlaces.newInstance(), FragmentListOfPlaces.class.getSimpleName())
                    .commit();
            abrirPush(getIntent().getExtras());
        }
    }

    /**
     * A delivery-order, promo-guide or place-rating id opens the timer fragment with the whole
     * extras bundle as its arguments. A promotion extra also shows a dialog, so one push can
     * trigger both.
     */
    private void abrirPush(Bundle extras)
    {
        if (extras == null)
        {
            return;
        }
        if (extras.getString(FragmentTemporizadorDelivery.BUNDLE_PUSH_DELIVERY_ORDER_ID) != null
                || extras.getString(FragmentTemporizadorDelivery.BUNDLE_PUSH_PROMOGUIDE_ID) != null
                || extras.getString(FragmentTemporizadorDelivery.BUNDLE_PUSH_PLACE_ID_AVALIAR) != null)
        {
            requestFragment(FragmentTemporizadorDelivery.newInstance(), extras);
        }
        if (extras.getString(EXTRA_PUSH_PROMOTION) != null)
        {
            FragmentDialogSocialPlacePush dialog = new FragmentDialogSocialPlacePush();
            dialog.setPromotion((Promotion) SocialUtils.jsonToObject(extras.getString(EXTRA_PUSH_PROMOTION), Promotion.class));
            dialog.show(getSupportFragmentManager(), "push_promotion");
        }
    }

    /**
     * Merges args into the fragment's arguments: it sets them when the fragment has none, and
     * otherwise copies them into the existing bundle unless it is that same bundle. Each
     * transaction is named in the back stack by the fragment's hash code, so a fragment that is
     * already attached is brought back by popping to its entry instead of being stacked again.
     */
    @Override
    public void requestFragment(Fragment fragment, Bundle args)
    {
        if (args != null)
        {
            if (fragment.getArguments() == null)
            {
                fragment.setArguments(args);
            }
            else if (fragment.getArguments() != args)
            {
                fragment.getArguments().putAll(args);
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        String nome = String.valueOf(fragment.hashCode());
        // Um fragment que ainda está na pilha volta a ser exibido em vez de ser adicionado de novo
        if (fragment.getFragmentManager() != null && fm.popBackStackImmediate(nome, 0))
        {
            return;
        }
        // If the pop found no entry with that name, a fresh replace runs. commitAllowingStateLoss
        // lets it run even after state has been saved, at the cost of the transaction possibly not
        // surviving a restore.
        fm.beginTransaction()
                .replace(R.id.container, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(nome)
                .commitAllowingStateLoss();
    }

    /**
     * Closes the current screen: it pops one fragment when the back stack has entries, and
     * otherwise finishes, so closing the root place list ends the activity.
     */
    @Override
    public void requestSuicide()
    {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            getSupportFragmentManager().popBackStack();
        }
        else
        {
            finish();
        }
    }

    /**
     * Looks the fragment up by its class simple name, the tag requestFragment uses; returns null
     * when none is in the manager.
     */
    @Override
    public FragmentPlaceCardapio getFragmentPlaceCardapioOpened()
    {
        return (FragmentPlaceCardapio) getSupportFragmentManager().findFragmentByTag(FragmentPlaceCardapio.class.getSimpleName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Pedidos feitos pela activity (ActivityBase.openActivityForResult) seguem para o fragment exibido;
        // os feitos pelo próprio fragment (código com índice nos bits altos) o super já entregou.
        Fragment atual = getSupportFragmentManager().findFragmentById(R.id.container);
        // For example, a code of 749 shifted right by 16 gives 0 and is forwarded, while a
        // fragment-issued code carries its index in the upper bits and is skipped.
        if ((requestCode >> 16) == 0 && atual != null)
        {
            atual.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permissões pedidas pela activity (LocationTracker, SocialUtils.call) seguem para o fragment exibido.
        Fragment atual = getSupportFragmentManager().findFragmentById(R.id.container);
        // Uses the same upper-16-bit rule as onActivityResult.
        if ((requestCode >> 16) == 0 && atual != null)
        {
            atual.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed()
    {
        Fragment atual = getSupportFragmentManager().findFragmentById(R.id.container);
        // The shown fragment handles the press first; when onBackPressedFragment returns true the
        // press is consumed, and otherwise the default pops the back stack or finishes.
        if (atual instanceof FragmentBase && ((FragmentBase) atual).onBackPressedFragment())
        {
            return;
        }
        super.onBackPressed();
    }
}
