/*
 * The profile edit body that putEditUser serializes with Gson. The setters fill the fields to
 * send, and fields never set stay null, which Gson leaves out of the JSON; only the email can be
 * read back.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;
import java.util.List;

import br.com.vallavel.socialplace.models.user.UserAddress;

/** Dados enviados na edicao do cadastro. */
public class CadastroModel implements Serializable
{
    private String username;
    private String email;
    private String phone;
    private String cpf;
    private List<UserAddress> address_list;

    public String getEmail() { return email; }
    public void setUsername(String username) { this.username = username; }
    public void setEmail(String email) { this.email = email; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setCpf(String cpf) { this.cpf = cpf; }
    public void setAddress_list(List<UserAddress> address_list) { this.address_list = address_list; }
}
