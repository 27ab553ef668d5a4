/*
 * A mutable pair of subcategory id and display name. Both fields have setters as well as getters,
 * so entries can be built in code as well as read.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/** Subcategoria de uma categoria do cardapio ("0" = todas). */
public class SubtypeModel implements Serializable
{
    private String subtype_id;
    private String subtype;

    public String getSubtype_id() { return subtype_id; }
    public void setSubtype_id(String subtype_id) { this.subtype_id = subtype_id; }
    public String getSubtype() { return subtype; }
    public void setSubtype(String subtype) { this.subtype = subtype; }
}
