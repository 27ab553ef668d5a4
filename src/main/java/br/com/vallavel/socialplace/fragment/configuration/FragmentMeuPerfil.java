/*
 * Fills the profile screen once in onCreateView from the user cached in SocialPlaceApp; the text
 * is not refreshed afterwards. It needs a logged-in user, because getUser_2 must return a user
 * here.
 */
package br.com.vallavel.socialplace.fragment.configuration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;

/**
 * Dados do usuário logado: nome, e-mail, telefone e endereço padrão.
 */
public class FragmentMeuPerfil extends FragmentBase
{

    public static FragmentMeuPerfil newInstance()
    {
        FragmentMeuPerfil fragment = new FragmentMeuPerfil();
        fragment.showActionBar = false;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_meu_perfil, container, false);
        User user = SocialPlaceApp.getGlobalContext().getUser_2();
        ((TextView) view.findViewById(R.id.tv_perfil_nome)).setText(user.getUsername());
        ((TextView) view.findViewById(R.id.tv_perfil_email)).setText(user.getEmail());
        ((TextView) view.findViewById(R.id.tv_perfil_telefone)).setText(user.getPhone());

        // O endereço marcado como padrão, ou o primeiro da lista.
        UserAddress enderecoPadrao = null;
        // A null or empty address list leaves the address text blank.
        if (user.getAddress_list() != null && !user.getAddress_list().isEmpty())
        {
            // Starts from the first entry and the loop keeps the last one flagged as default: for
            // [A, B(default), C(default)] the result is C; with none flagged it stays A.
            enderecoPadrao = user.getAddress_list().get(0);
            for (UserAddress endereco : user.getAddress_list())
            {
                if (endereco.isAddress_default())
                {
                    enderecoPadrao = endereco;
                }
            }
        }
        ((TextView) view.findViewById(R.id.tv_perfil_endereco)).setText(enderecoPadrao != null ? enderecoPadrao.getEnderecoCompleto() : "");
        return view;
    }

    @Override
    protected void setUpActionBar() {}

}
