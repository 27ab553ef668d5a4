/*
 * Lets the user pick service types and a sort order for the place list, then fetches the list with
 * that filter and returns it to the caller. onCreate decodes the incoming filter JSON and builds
 * the type and order choice lists with their starting checked state. It also wires the rows to
 * popups that work on those same EscolhaModel objects, and atualizarTextos re-reads the checked
 * flags into the two summary labels. aplicar copies the checked values back into filterModel and
 * calls PlaceService with it; on success the places go back as JSON in the result intent.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.component.SocialPlaceMultiChoicePopup;
import br.com.vallavel.socialplace.component.SocialPlaceSingleChoicePopup;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPlaces;
import br.com.vallavel.socialplace.interfaces.EscolhaPopup;
import br.com.vallavel.socialplace.models.EscolhaModel;
import br.com.vallavel.socialplace.models.place.Carousel;
import br.com.vallavel.socialplace.services.api.PlaceService;
import br.com.vallavel.socialplace.services.model.FilterModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.utils.SocialUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Filtro da lista de locais: tipos de atendimento e ordem. "Aplicar" busca a lista com o filtro e a
 * devolve em JSON para a home.
 */
public class ActivityFiltro extends ActivityBase
{

    /**
     * Decoded from the "bundle_filter" extra; aplicar overwrites only its types and order before
     * the search, so every other field is sent as it arrived.
     */
    private FilterModel filterModel;
    private List<EscolhaModel> tipos = new ArrayList<>();
    private List<EscolhaModel> ordens = new ArrayList<>();
    private TextView tvTipos;
    private TextView tvOrdem;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtro);

        filterModel = SocialUtils.jsonToObject(getIntent().getStringExtra("bundle_filter"), FilterModel.class);
        // A null type list is treated as empty, so in that case no type starts checked.
        List<String> tiposAtuais = filterModel.getTipos() != null ? filterModel.getTipos() : new ArrayList<String>();
        // Any order other than "nome", including null, pre-selects distance, so exactly one of the
        // two order choices starts checked.
        boolean porNome = "nome".equals(filterModel.getOrdem());
        // Each choice holds a display label and the value sent to the server; a type starts
        // checked only when its value is already in the incoming filter.
        tipos.add(new EscolhaModel(getString(R.string.filtro_delivery), "delivery", tiposAtuais.contains("delivery")));
        tipos.add(new EscolhaModel(getString(R.string.filtro_comanda), "comanda", tiposAtuais.contains("comanda")));
        tipos.add(new EscolhaModel(getString(R.string.filtro_agendamento), "agendamento", tiposAtuais.contains("agendamento")));
        ordens.add(new EscolhaModel(getString(R.string.filtro_distancia), "distancia", !porNome));
        ordens.add(new EscolhaModel(getString(R.string.filtro_nome), "nome", porNome));

        tvTipos = findViewById(R.id.tv_filtro_tipos);
        tvOrdem = findViewById(R.id.tv_filtro_ordem);
        // Fills both labels before any popup opens, so they show the incoming filter.
        atualizarTextos();

        findViewById(R.id.container_filtro_tipos).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The popup gets the tipos list itself; the callback ignores the list it is handed
                // and refreshes the labels from the checked flags in tipos.
                new SocialPlaceMultiChoicePopup(getLayoutInflater(), ActivityFiltro.this, getString(R.string.filtro_tipos),
                        getString(R.string.filtro_todos), tipos, new SocialPlaceMultiChoicePopup.OnChosed()
                {
                    @Override
                    public void onChosed(List<? extends EscolhaPopup> escolhas)
                    {
                        atualizarTextos();
                    }
                });
            }
        });

        findViewById(R.id.container_filtro_ordem).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same pattern for the order, with no "all" option passed (null).
                new SocialPlaceSingleChoicePopup(getLayoutInflater(), ActivityFiltro.this, getString(R.string.filtro_ordem), null,
                        ordens, new SocialPlaceSingleChoicePopup.OnChosed()
                {
                    @Override
                    public void onChosed(EscolhaPopup escolha)
                    {
                        atualizarTextos();
                    }
                });
            }
        });

        findViewById(R.id.btn_aplicar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                aplicar();
            }
        });
    }

    /**
     * Rebuilds both labels from the checked flags. With no type checked the label shows the "all"
     * string; with delivery and agendamento checked it shows their two toString() values joined by
     * ", ". For the order, the last checked entry wins, and if none is checked the label keeps its
     * previous text.
     */
    private void atualizarTextos()
    {
        List<String> marcados = new ArrayList<>();
        for (EscolhaModel tipo : tipos)
        {
            if (tipo.isSpCheckBoxChecked())
            {
                marcados.add(tipo.toString());
            }
        }
        tvTipos.setText(marcados.isEmpty() ? getString(R.string.filtro_todos) : TextUtils.join(", ", marcados));
        for (EscolhaModel ordem : ordens)
        {
            if (ordem.isSpCheckBoxChecked())
            {
                tvOrdem.setText(ordem.toString());
            }
        }
    }

    /**
     * Turns the current choices into the filter. No type checked gives an empty list rather than
     * null; with no order checked the incoming order stays unchanged.
     */
    private void aplicar()
    {
        List<String> tiposEscolhidos = new ArrayList<>();
        for (EscolhaModel tipo : tipos)
        {
            if (tipo.isSpCheckBoxChecked())
            {
                tiposEscolhidos.add(tipo.getValor());
            }
        }
        filterModel.setTipos(tiposEscolhidos);
        for (EscolhaModel ordem : ordens)
        {
            if (ordem.isSpCheckBoxChecked())
            {
                filterModel.setOrdem(ordem.getValor());
            }
        }

        // The progress dialog cannot be cancelled, so the user waits for one of the two callbacks
        // below.
        showProgressDialog(true, getString(R.string.filtro_buscando));
        PlaceService.getListOfPlacesByLocation(this, filterModel, new PlaceService.OnGetListPlaces()
        {
            @Override
            public void onSucess(String message, List<PlaceModel> places, List<Carousel> carousel)
            {
                showProgressDialog(false, null);
                Intent intent = new Intent();
                // Only the places list goes back to the caller, under the key FragmentListOfPlaces
                // reads; the carousel list is dropped.
                intent.putExtra(FragmentListOfPlaces.BUNDLE_JSON_LIST_PLACES, SocialUtils.objectToString(places));
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(String message)
            {
                showProgressDialog(false, null);
                // On error the activity stays open with its choices intact, so Aplicar can be
                // tried again.
                showDialogErro(message);
            }
        });
    }

}
