/*
 * The logged-in user as the server returns it. Login and the profile edit turn the whole reply
 * JSON into this class, so field names such as _id, share_cupom and address_list must match the
 * JSON keys. Only the address list can be replaced afterwards.
 */
package br.com.vallavel.socialplace.models.user;

import java.io.Serializable;
import java.util.List;

import br.com.vallavel.socialplace.services.model.LocationModel;

/** Usuario logado. */
public class User implements Serializable
{
    private String _id;
    private String username;
    private String email;
    private String phone;
    private String cpf;
    private LocationModel location;
    private String share_cupom;
    private List<UserAddress> address_list;

    public String get_id() { return _id; }
    public String getUsername() { return username; }
    public String getEmail() { return email; }
    public String getPhone() { return phone; }
    public String getCpf() { return cpf; }
    public LocationModel getLocation() { return location; }
    public String getShare_cupom() { return share_cupom; }
    public List<UserAddress> getAddress_list() { return address_list; }
    public void setAddress_list(List<UserAddress> address_list) { this.address_list = address_list; }
}
