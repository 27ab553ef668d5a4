package br.com.vallavel.socialplace.interfaces;

/** Adicionais escolhidos para o item da posicao. */
public interface CallbackAdicional
{
    void onAdicional(int position);
}
