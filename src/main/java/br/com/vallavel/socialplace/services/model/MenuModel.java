/*
 * One menu category that Gson reads from the menu array of a place's menu reply: its name, id,
 * photo and type text, optional subtypes and the products in it. Both lists are null when the JSON
 * lacks them.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;
import java.util.List;

import br.com.vallavel.socialplace.models.place.SpecificProduct;

/** Categoria do cardapio com seus produtos. */
public class MenuModel implements Serializable
{
    private String categoria;
    private String categoria_id;
    private String categoria_photo;
    private String type;
    private List<SubtypeModel> subtype;
    private List<SpecificProduct> products;

    public String getCategoria() { return categoria; }
    public String getCategoria_id() { return categoria_id; }
    public String getCategoria_photo() { return categoria_photo; }
    public String getType() { return type; }
    public List<SubtypeModel> getSubtype() { return subtype; }
    public List<SpecificProduct> getProducts() { return products; }
}
