/*
 * One pizza flavour with its id, its name, a selected flag for marking the choice and a list of
 * prices. Each PrecoModel in that list gives the full-pizza and half-pizza price for the size
 * named by its tamanhoId.
 */
package br.com.vallavel.socialplace.models.place.pizza;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Sabor de pizza com seus precos por tamanho. */
public class RecheioModel implements Serializable
{
    private String id;
    private String recheio;
    /**
     * Starts empty, so a newly constructed flavour has no prices rather than a null list.
     */
    private List<PrecoModel> precos = new ArrayList<>();
    private boolean selected;

    public String getId() { return id; }
    public String getRecheio() { return recheio; }
    public List<PrecoModel> getPrecos() { return precos; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }

    /** Preco do sabor num tamanho: inteiro e meia pizza. */
    public static class PrecoModel implements Serializable
    {
        private String tamanhoId;
        private double preco;
        private double precoMetade;

        public String getTamanhoId() { return tamanhoId; }
        public double getPreco() { return preco; }
        public double getPrecoMetade() { return precoMetade; }
    }
}
