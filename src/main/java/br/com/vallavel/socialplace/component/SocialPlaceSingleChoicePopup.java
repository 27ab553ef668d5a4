/*
 * Shows the same choice layout as the multi-choice popup, but backed by a
 * RecyclerAdapterSingleChoise, and with the select-all row always hidden. On OK it scans the items
 * in list order and passes the first one whose checked flag is set to OnChosed. If no item is
 * checked, the callback is not called at all.
 */
package br.com.vallavel.socialplace.component;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerAdapterSingleChoise;
import br.com.vallavel.socialplace.interfaces.EscolhaPopup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class SocialPlaceSingleChoicePopup
{

    /**
     * Receives a single element of the list passed to the constructor.
     */
    public interface OnChosed
    {
        void onChosed(EscolhaPopup escolha);
    }

    public SocialPlaceSingleChoicePopup(LayoutInflater li, Activity activity, String titulo,@Nullable String labelTodosEscolhas,
                                        final List<? extends EscolhaPopup> escolhas, final OnChosed onChosed)
    {
        final View view = li.inflate(R.layout.dialog_choises, null);

        final RecyclerView rvEscolhas = ((RecyclerView) view.findViewById(R.id.rv_escolhas));
        rvEscolhas.setLayoutManager(new LinearLayoutManager(activity));
        rvEscolhas.setAdapter(new RecyclerAdapterSingleChoise(escolhas));

        TextView tvEscolhaTodos = (TextView) view.findViewById(R.id.tv_escolha_todos);
        final SmoothCheckBox cbEscolhaTodos = (SmoothCheckBox) view.findViewById(R.id.cb_escolha_todos);
        final View containerTodos = view.findViewById(R.id.container_todos);

        // Select-all makes no sense for a single choice, so this row stays hidden whatever label
        // is given.
        containerTodos.setVisibility(View.GONE);

        new MaterialDialog.Builder(activity).title(titulo).customView(view, false).positiveText("OK").onPositive(new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
            {
                // The first checked item wins. If items 2 and 4 are both flagged, only item 2 is
                // delivered and the loop returns.
                for (EscolhaPopup escolha : escolhas)
                {
                    if (escolha.isSpCheckBoxChecked())
                    {
                        onChosed.onChosed(escolha);
                        return;
                    }
                }
            }
        }).show();
    }

}
