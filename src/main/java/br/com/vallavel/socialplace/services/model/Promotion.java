/*
 * Describes an in-app push as read-only data: a type string, up to two buttons each with its own
 * flag, text, action and link, and an image reference.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/** Conteudo de um push in-app. */
public class Promotion implements Serializable
{
    private String push_type;
    private PromotionButton button_1;
    private PromotionButton button_2;
    private String in_app_notification_image;

    public String getPush_type() { return push_type; }
    public PromotionButton getButton_1() { return button_1; }
    public PromotionButton getButton_2() { return button_2; }
    public String getIn_app_notification_image() { return in_app_notification_image; }
}
