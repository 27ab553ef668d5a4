/*
 * The pizza menu as Gson reads it from the menu_pizza key of a place's menu response. It holds
 * dough, crust and filling lists for savoury and sweet pizzas, plus the available sizes, and each
 * list getter uses its boolean argument to pick the sweet or the savoury list.
 */
package br.com.vallavel.socialplace.models.place.pizza;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Cardapio de pizzas: listas salgadas e doces (sufixo _doce) e tamanhos. Os setters gravam as duas listas. */
public class MenuPizzaModel implements Serializable
{
    private List<MassaModel> massas;
    private List<BordaModel> bordas;
    private List<RecheioModel> recheios;
    private List<MassaModel> massas_doce;
    private List<BordaModel> bordas_doce;
    private List<RecheioModel> recheios_doce;
    private List<TamanhoModel> tamanhos = new ArrayList<>();

    /**
     * true returns massas_doce and false returns massas; once setMassas has run, both calls return
     * the same list object.
     */
    public List<MassaModel> getMassas(boolean isDoce) { return isDoce ? massas_doce : massas; }
    public void setMassas(List<MassaModel> massas) { this.massas = massas; this.massas_doce = massas; }
    public List<BordaModel> getBordas(boolean isDoce) { return isDoce ? bordas_doce : bordas; }
    public void setBordas(List<BordaModel> bordas) { this.bordas = bordas; this.bordas_doce = bordas; }
    public List<RecheioModel> getRecheios(boolean isDoce) { return isDoce ? recheios_doce : recheios; }
    public void setRecheios(List<RecheioModel> recheios) { this.recheios = recheios; this.recheios_doce = recheios; }
    public List<TamanhoModel> getTamanhos() { return tamanhos; }
}
