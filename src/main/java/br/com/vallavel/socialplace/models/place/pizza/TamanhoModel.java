/*
 * One pizza size that Gson reads into MenuPizzaModel.tamanhos; its fields are private with getters
 * only, so their values come from the JSON.
 */
package br.com.vallavel.socialplace.models.place.pizza;

import java.io.Serializable;

/** Tamanho de pizza; recheios = quantos sabores ele permite. */
public class TamanhoModel implements Serializable
{
    private String id;
    private String tamanho;
    private int recheios;

    public TamanhoModel()
    {
    }

    public String getId() { return id; }
    public String getTamanho() { return tamanho; }
    public int getRecheios() { return recheios; }
}
