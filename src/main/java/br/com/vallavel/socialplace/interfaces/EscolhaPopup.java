package br.com.vallavel.socialplace.interfaces;

/** Item que pode ser marcado nos popups de escolha. */
public interface EscolhaPopup
{
    boolean isSpCheckBoxChecked();

    void setSpCheckBoxChecked(boolean checked);
}
