/*
 * One button of an in-app push as read-only data: an enabled flag, its label text, an action
 * string and a link.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/** Botao de um push in-app. */
public class PromotionButton implements Serializable
{
    private boolean enabled;
    private String text;
    private String action;
    private String link;

    public boolean isEnabled() { return enabled; }
    public String getText() { return text; }
    public String getAction() { return action; }
    public String getLink() { return link; }
}
