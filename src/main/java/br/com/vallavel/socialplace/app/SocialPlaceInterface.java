package br.com.vallavel.socialplace.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;

/** Contratos entre as telas e a activity que as hospeda. */
public interface SocialPlaceInterface
{
    /** Implementado pela activity que hospeda os fragments. */
    interface FragmentsInterface
    {
        void requestSuicide();

        void requestFragment(Fragment fragment, Bundle args);

        FragmentPlaceCardapio getFragmentPlaceCardapioOpened();
    }
}
