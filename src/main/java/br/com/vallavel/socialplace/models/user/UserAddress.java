/*
 * Holds one user's postal address as plain string fields with a few boolean flags, and builds
 * display strings from those fields. Each formatting method starts from an empty string and
 * appends each non-empty part with its own separator in a fixed order, so missing parts are
 * skipped rather than shown as blanks. The static verificaCamposObrigatorios checks that district,
 * street, state and city are present. Only the setters change state, so the formatters can be
 * called in any order.
 */
package br.com.vallavel.socialplace.models.user;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance be written with Java object serialization, and every
 * non-transient field below becomes part of that serialized form.
 */
public class UserAddress implements Serializable {

    private String address_id;
    private String user_id;
    private String address_number;
    private String address;
    private String address_cmplt;
    private String address_state;
    private String address_street;
    private String address_city;
    private String address_district;
    private String address_cep;
    /**
     * Only exposed through its getter and setter; none of the formatters or the validator read it.
     */
    private AddressLocation address_location;
    /**
     * These booleans start false until set. address_default, address_current_selected and remove
     * are only stored and returned here, and no logic in this class depends on them.
     */
    private boolean address_default;
    /**
     * created and updated are kept as raw strings and are never parsed into dates here.
     */
    private String created;
    private String updated;
    private boolean address_current_selected;
    private boolean remove;

    public boolean isAddress_current_selected() {
        return address_current_selected;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public void setAddress_current_selected(boolean address_current_selected) {
        this.address_current_selected = address_current_selected;
    }

    public boolean isAddress_default() {
        return address_default;
    }

    public void setAddress_default(boolean address_default) {
        this.address_default = address_default;
    }

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAddress_number() {
        return address_number;
    }

    public void setAddress_number(String address_number) {
        this.address_number = address_number;
    }

    public String getAddress() {

        return address;
    }

    public void setAddress(String address) {

        this.address = address;
    }

    public String getAddress_cmplt() {
        return address_cmplt;
    }

    public void setAddress_cmplt(String address_cmplt) {
        this.address_cmplt = address_cmplt;
    }

    public String getAddress_state() {
        return address_state;
    }

    public void setAddress_state(String address_state) {
        this.address_state = address_state;
    }

    public String getAddress_street() {
        return address_street;
    }

    public void setAddress_street(String address_street) {
        this.address_street = address_street;
    }

    public String getAddress_city() {

        return address_city;
    }

    public void setAddress_city(String address_city) {

        this.address_city = address_city;
    }

    public String getAddress_district() {
        return address_district;
    }

    public void setAddress_district(String address_district) {
        this.address_district = address_district;
    }

    public String getAddress_cep() {

        return address_cep;
    }

    public void setAddress_cep(String address_cep) {
        this.address_cep = address_cep;
    }

    public AddressLocation getAddress_location() {
        return address_location;
    }

    public void setAddress_location(AddressLocation address_location) {
        this.address_location = address_location;
    }

    public boolean isRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    /**
     * Joins street, number, district and city. For street "Rua A", number "10", district "Centro"
     * and city "Recife" the result is "Rua A 10 - Centro, Recife". State, address_cmplt and CEP
     * are left out.
     */
    public String getEnderecoReduzidoFormatado() {
        String address = "";

        // TextUtils.isEmpty is true for both null and "", so a null part is skipped instead of
        // being appended as "null". A string of spaces still counts as present.
        if (!TextUtils.isEmpty(getAddress_street()))
            address = address + getAddress_street();

        // Each separator belongs to the part that follows it, so a missing street leaves a leading
        // separator: number "10" with city "Recife" alone gives " 10, Recife". If every part is
        // empty the result is "".
        if (!TextUtils.isEmpty(getAddress_number()))
            address = address + " " + getAddress_number();

        if (!TextUtils.isEmpty(getAddress_district()))
            address = address + " - " + getAddress_district();

        if (!TextUtils.isEmpty(getAddress_city()))
            address = address + ", " + getAddress_city();

        return address;
    }

    /**
     * Same as getEnderecoReduzidoFormatado but without the number, e.g. "Rua A - Centro, Recife".
     */
    public String getEnderecoReduzidoSemNumero() {
        String address = "";

        if (!TextUtils.isEmpty(getAddress_street()))
            address = address + getAddress_street();

        if (!TextUtils.isEmpty(getAddress_district()))
            address = address + " - " + getAddress_district();

        if (!TextUtils.isEmpty(getAddress_city()))
            address = address + ", " + getAddress_city();

        return address;
    }

    /**
     * Uses only street and district, e.g. "Rua A - Centro". With just a district the result is " -
     * Centro".
     */
    public String getEnderecoMaisReduzido() {
        String address = "";

        if (!TextUtils.isEmpty(getAddress_street()))
            address = address + getAddress_street();

        if (!TextUtils.isEmpty(getAddress_district()))
            address = address + " - " + getAddress_district();

        return address;
    }

    /**
     * Puts the district first and then the city after " - ", e.g. "Centro - Recife".
     */
    public String getCidadeEBairro() {
        String address = "";

        if (!TextUtils.isEmpty(getAddress_district()))
            address = address + getAddress_district();

        if (!TextUtils.isEmpty(getAddress_city()))
            address = address + " - " + getAddress_city();

        return address;
    }

    /**
     * The widest form: after the city come state, then address_cmplt, then CEP, e.g. "Rua A 10 -
     * Centro, Recife - PE, Apto 2 - 50000-000".
     */
    public String getEnderecoCompleto() {
        String address = "";

        if (!TextUtils.isEmpty(getAddress_street()))
            address = address + getAddress_street();

        if (!TextUtils.isEmpty(getAddress_number()))
            address = address + " " + getAddress_number();

        if (!TextUtils.isEmpty(getAddress_district()))
            address = address + " - " + getAddress_district();

        if (!TextUtils.isEmpty(getAddress_city()))
            address = address + ", " + getAddress_city();

        if (!TextUtils.isEmpty(getAddress_state()))
            address = address + " - " + getAddress_state();

        // address_cmplt is appended after the state rather than next to the number, so it ends the
        // string when CEP is empty.
        if (!TextUtils.isEmpty(getAddress_cmplt()))
            address = address + ", " + getAddress_cmplt();

        if (!TextUtils.isEmpty(getAddress_cep()))
            address = address + " - " + getAddress_cep();

        return address;
    }

    /**
     * Identical to getEnderecoCompleto except for the final CEP step, so a change to the order or
     * separators in one should be matched in the other.
     */
    public String getEnderecoCompletoSemCEP() {
        String address = "";

        if (!TextUtils.isEmpty(getAddress_street()))
            address = address + getAddress_street();

        if (!TextUtils.isEmpty(getAddress_number()))
            address = address + " " + getAddress_number();

        if (!TextUtils.isEmpty(getAddress_district()))
            address = address + " - " + getAddress_district();

        if (!TextUtils.isEmpty(getAddress_city()))
            address = address + ", " + getAddress_city();

        if (!TextUtils.isEmpty(getAddress_state()))
            address = address + " - " + getAddress_state();

        if (!TextUtils.isEmpty(getAddress_cmplt()))
            address = address + ", " + getAddress_cmplt();

        return address;
    }

    /**
     * Returns false for a null address or when any of district, street, state or city is null or
     * empty. Number, address_cmplt, CEP and location are not required. It uses explicit null
     * checks plus isEmpty rather than TextUtils, which gives the same result for null and "".
     */
    public static boolean verificaCamposObrigatorios(UserAddress address) {

        boolean isValid = true;

        if (address != null) {
            // The else-if chain stops at the first missing field. Every failing branch sets the
            // same false value, so the check order never changes the result.
            if (address.getAddress_district() == null || address.getAddress_district().isEmpty())
                isValid = false;

            else if (address.getAddress_street() == null || address.getAddress_street().isEmpty())
                isValid = false;

            else if (address.getAddress_state() == null || address.getAddress_state().isEmpty())
                isValid = false;

            else if (address.getAddress_city() == null || address.getAddress_city().isEmpty())
                isValid = false;

        } else
            isValid = false;

        // isValid starts true, so an address that passes all four checks returns true even if its
        // other fields are null.
        return isValid;
    }
}
