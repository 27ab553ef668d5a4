/*
 * Shows a dialog that lists EscolhaPopup items with a RecyclerAdapterMultiChoise, plus an optional
 * row that checks or unchecks every item at once. The items' own checked flags are the shared
 * state. The select-all checkbox writes all of them and refreshes the list, and OK passes the same
 * list back through OnChosed. Building the object is enough to show the dialog, so callers do not
 * need to keep the instance.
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
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerAdapterMultiChoise;
import br.com.vallavel.socialplace.interfaces.EscolhaPopup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class SocialPlaceMultiChoicePopup
{

    /**
     * Receives the whole list, checked or not, so the caller must filter by isSpCheckBoxChecked
     * itself.
     */
    public interface OnChosed
    {
        void onChosed(List<? extends EscolhaPopup> escolhas);
    }

    public SocialPlaceMultiChoicePopup(LayoutInflater li, final Activity activity, String titulo,@Nullable String labelTodosEscolhas,
                                       final List<? extends EscolhaPopup> escolhas, final OnChosed onChosed)
    {
        // Inflated without a parent because the dialog attaches it later as its custom view.
        final View view = li.inflate(R.layout.dialog_choises, null);

        final RecyclerView rvEscolhas = ((RecyclerView) view.findViewById(R.id.rv_escolhas));
        rvEscolhas.setLayoutManager(new LinearLayoutManager(activity));
        rvEscolhas.setAdapter(new RecyclerAdapterMultiChoise(escolhas));

        TextView tvEscolhaTodos = (TextView) view.findViewById(R.id.tv_escolha_todos);
        final SmoothCheckBox cbEscolhaTodos = (SmoothCheckBox) view.findViewById(R.id.cb_escolha_todos);
        final View containerTodos = view.findViewById(R.id.container_todos);

        // Hidden by default, and shown only when a select-all label is passed.
        containerTodos.setVisibility(View.GONE);

        if (labelTodosEscolhas != null)
        {
            containerTodos.setVisibility(View.VISIBLE);
            tvEscolhaTodos.setText(labelTodosEscolhas);
        }

        // Tapping the label toggles the checkbox, which in turn runs the listener below.
        tvEscolhaTodos.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                cbEscolhaTodos.toggle();
            }
        });

        cbEscolhaTodos.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked)
            {
                // Overwrites every item's flag, including ones the user set one by one.
                // notifyDataSetChanged then makes the visible rows redraw with the new state.
                for (EscolhaPopup escolha : escolhas)
                {
                    escolha.setSpCheckBoxChecked(isChecked);
                }
                rvEscolhas.getAdapter().notifyDataSetChanged();
            }
        });

        // The false flag keeps MaterialDialogs from wrapping the view in a scroll view, since the
        // RecyclerView scrolls itself. The callback runs only on OK.
        new MaterialDialog.Builder(activity).title(titulo).customView(view, false).positiveText("OK").onPositive(new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
            {
                onChosed.onChosed(escolhas);
            }
        }).show();
    }

}
