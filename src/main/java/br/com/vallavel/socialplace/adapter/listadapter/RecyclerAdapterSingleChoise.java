package br.com.vallavel.socialplace.adapter.listadapter;

import br.com.vallavel.socialplace.interfaces.EscolhaPopup;

import java.util.List;

/**
 * Como a lista de múltipla escolha, mas o toque marca só a opção tocada e desmarca as outras.
 */
public class RecyclerAdapterSingleChoise extends RecyclerAdapterMultiChoise
{

    public RecyclerAdapterSingleChoise(List<? extends EscolhaPopup> escolhas)
    {
        super(escolhas);
    }

    @Override
    protected void onEscolha(EscolhaPopup escolha, boolean checked)
    {
        for (EscolhaPopup outra : escolhas)
        {
            outra.setSpCheckBoxChecked(outra == escolha);
        }
        notifyDataSetChanged();
    }

}
