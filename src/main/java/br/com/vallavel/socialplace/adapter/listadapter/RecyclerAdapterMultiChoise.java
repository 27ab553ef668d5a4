/*
 * Shows each EscolhaPopup as a row with its toString text and a SmoothCheckBox holding its checked
 * flag. Tapping the row or the box toggles the box, whose listener passes the new state to
 * onEscolha. Here onEscolha writes that state back to the model, and subclasses such as
 * RecyclerAdapterSingleChoise override it to apply other selection rules. The adapter holds the
 * caller's list and edits its items in place, so the caller reads the choices from its own list.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.component.SmoothCheckBox;
import br.com.vallavel.socialplace.interfaces.EscolhaPopup;

import java.util.List;

/**
 * Lista de opções com caixa de seleção; cada toque marca ou desmarca a opção na própria lista.
 */
public class RecyclerAdapterMultiChoise extends RecyclerView.Adapter<RecyclerAdapterMultiChoise.ViewHolder>
{

    /**
     * Protected so subclasses can walk every option; it is the caller's list object, not a copy.
     */
    protected List<? extends EscolhaPopup> escolhas;

    public RecyclerAdapterMultiChoise(List<? extends EscolhaPopup> escolhas)
    {
        this.escolhas = escolhas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_escolha, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position)
    {
        final EscolhaPopup escolha = escolhas.get(position);
        holder.tvEscolha.setText(escolha.toString());
        // Set before the new listener is attached, and SmoothCheckBox.setChecked never notifies,
        // so binding a recycled row does not fire the listener of the option it showed before.
        holder.cbEscolha.setChecked(escolha.isSpCheckBoxChecked());
        // Replaced on every bind so a recycled holder reports to the option it now shows.
        holder.cbEscolha.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked)
            {
                onEscolha(escolha, isChecked);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // toggle is used rather than setChecked because only toggle reaches the listener
                // and therefore onEscolha.
                holder.cbEscolha.toggle();
            }
        });
    }

    /**
     * Called after each toggle with the box's new state; the base version only updates the model,
     * since the box already draws that state.
     */
    protected void onEscolha(EscolhaPopup escolha, boolean checked)
    {
        escolha.setSpCheckBoxChecked(checked);
    }

    @Override
    public int getItemCount()
    {
        return escolhas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        SmoothCheckBox cbEscolha;
        TextView tvEscolha;

        ViewHolder(View view)
        {
            super(view);
            cbEscolha = view.findViewById(R.id.cb_escolha);
            tvEscolha = view.findViewById(R.id.tv_escolha);
        }
    }

}
