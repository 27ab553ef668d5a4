package br.com.vallavel.socialplace.interfaces;

/** Resultado da verificacao do endereco de entrega. */
public interface CallbackVerificarEndereco
{
    void onSucess();

    void onChangeAddress();

    void onChangeAddressFirstTime();

    void onCanceled();

    void onError(String msg);
}
