/*
 * Fires after a cart or favourite change, with no arguments.
 */
package br.com.vallavel.socialplace.interfaces;

/** Carrinho alterado. */
public interface CallbackCarrinho
{
    void onAction();
}
