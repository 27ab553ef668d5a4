package br.com.vallavel.socialplace.interfaces;

/** Recebe a localizacao encontrada. */
public interface OnLocationGivenCallback
{
    void onLocationGiven(double lat, double lng);
}
