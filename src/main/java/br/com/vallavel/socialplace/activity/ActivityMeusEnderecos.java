/*
 * Lists the logged-in user's saved addresses and returns the chosen one. Addresses appear in the
 * order of the user's address_list, after a "use my location" row when the "usar_localizacao"
 * extra is true. Picking an address saves it as the search address and returns its JSON; the
 * location row clears the search address instead. A newly registered address from
 * ActivityNovoEndereco returns through the same path.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.utils.SocialUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Endereços do usuário logado. O escolhido passa a ser o endereço de busca e volta em
 * "address_selected" como JSON; "Usar minha localização" limpa o endereço de busca e volta sem endereço.
 */
public class ActivityMeusEnderecos extends ActivityBase
{

    /**
     * Used only to recognise the new-address result in onActivityResult.
     */
    private static final int REQUEST_NOVO_ENDERECO = 749;

    private List<UserAddress> enderecos;
    private boolean usarLocalizacao;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meus_enderecos);

        usarLocalizacao = getIntent().getBooleanExtra("usar_localizacao", false);
        // A null list is treated as empty, leaving at most the location row.
        enderecos = SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list();
        if (enderecos == null)
        {
            enderecos = new ArrayList<>();
        }

        List<String> textos = new ArrayList<>();
        if (usarLocalizacao)
        {
            textos.add(getString(R.string.enderecos_usar_localizacao));
        }
        for (UserAddress endereco : enderecos)
        {
            textos.add(endereco.getEnderecoCompleto());
        }

        ListView lvEnderecos = findViewById(R.id.lv_enderecos);
        lvEnderecos.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, textos));
        lvEnderecos.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // With the location row present every address is shifted down one row: position 2
                // maps to enderecos index 1.
                if (usarLocalizacao && position == 0)
                {
                    SocialPlaceApp.getGlobalContext().cleanUserAddressSearch();
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                // The address is turned into JSON here and decoded again in devolverEndereco, so
                // the saved search address and the returned extra come from the same string.
                devolverEndereco(SocialUtils.objectToString(enderecos.get(usarLocalizacao ? position - 1 : position)));
            }
        });

        findViewById(R.id.btn_novo_endereco).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                abrirNovoEndereco();
            }
        });

        // "ir_para_cadastro" opens the form straight away, while this activity stays underneath to
        // receive its result.
        if (getIntent().getBooleanExtra("ir_para_cadastro", false))
        {
            abrirNovoEndereco();
        }
    }

    private void abrirNovoEndereco()
    {
        startActivityForResult(new Intent(this, ActivityNovoEndereco.class), REQUEST_NOVO_ENDERECO);
    }

    /**
     * Saves the decoded address as the search address, then finishes with the same JSON under
     * "address_selected".
     */
    private void devolverEndereco(String enderecoJson)
    {
        SocialPlaceApp.getGlobalContext().saveUserAddressSearch(SocialUtils.jsonToObject(enderecoJson, UserAddress.class));
        Intent intent = new Intent();
        intent.putExtra("address_selected", enderecoJson);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled form leaves this list open; on RESULT_OK the new address's JSON is passed
        // straight on and this screen closes too.
        if (requestCode == REQUEST_NOVO_ENDERECO && resultCode == RESULT_OK)
        {
            devolverEndereco(data.getStringExtra("address_selected"));
        }
    }

}
