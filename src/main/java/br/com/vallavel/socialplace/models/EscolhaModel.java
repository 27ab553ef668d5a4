package br.com.vallavel.socialplace.models;

import br.com.vallavel.socialplace.interfaces.EscolhaPopup;

/**
 * Uma opção dos popups de escolha: o texto mostrado, o valor enviado ao servidor e se está marcada.
 */
public class EscolhaModel implements EscolhaPopup
{

    private String texto;
    private String valor;
    private boolean spCheckBoxChecked;

    public EscolhaModel(String texto, String valor, boolean spCheckBoxChecked)
    {
        this.texto = texto;
        this.valor = valor;
        this.spCheckBoxChecked = spCheckBoxChecked;
    }

    public String getValor()
    {
        return valor;
    }

    @Override
    public boolean isSpCheckBoxChecked()
    {
        return spCheckBoxChecked;
    }

    @Override
    public void setSpCheckBoxChecked(boolean checked)
    {
        spCheckBoxChecked = checked;
    }

    // Os adapters mostram o texto da opção por meio de toString.
    @Override
    public String toString()
    {
        return texto;
    }

}
