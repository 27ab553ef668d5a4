package br.com.vallavel.socialplace.interfaces;

/** Texto digitado ou limpo na caixa de busca. */
public interface CallbackSearch
{
    void onSearchText(String text);

    void onClearText(String text);
}
