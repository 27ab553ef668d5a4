package br.com.vallavel.socialplace.interfaces;

/** Resultado da verificacao de pedidos em andamento. */
public interface CallbackVerificarOutrosPedidos
{
    void onNovoItemPodeSerAdicionado(int position);

    void onAbrirTemporizador();
}
