/*
 * A serializable filter entry for the place list's carousel; selected is the only field with a
 * setter.
 */
package br.com.vallavel.socialplace.models.place;

import java.io.Serializable;

/** Filtro do carrossel da lista de locais. */
public class Carousel implements Serializable
{
    private String _id;
    private String tag;
    private String name;
    private int order;
    private boolean selected;

    public String get_id() { return _id; }
    public String getTag() { return tag; }
    public String getName() { return name; }
    public int getOrder() { return order; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
