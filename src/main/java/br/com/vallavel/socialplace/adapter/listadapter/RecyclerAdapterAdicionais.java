/*
 * Binds each AdditionalModel in the list to a row whose root view is a CheckBox showing the
 * product name and the model's check flag. A tap does not store the box's new state: it hands the
 * position and model to the Callback, then rebinds that row so the box shows whatever flag the
 * callback left on the model. setCallback has to be called before the first tap.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.services.model.AdditionalModel;

import java.util.List;

/**
 * Rows of the additionals dialog: name and checked state; the callback decides the new state.
 */
public class RecyclerAdapterAdicionais extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<AdditionalModel> list;
    private Callback callback;

    public RecyclerAdapterAdicionais(List<AdditionalModel> list)
    {
        this.list = list;
    }

    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The inflated root is cast to CheckBox when binding, so cell_adicional must have a
        // CheckBox at its root; the empty anonymous subclass is needed because
        // RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_adicional, parent, false))
        {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        final AdditionalModel adicional = list.get(position);
        CheckBox cb = (CheckBox) holder.itemView;
        cb.setText(adicional.getProductname());
        cb.setChecked(adicional.isCheck());
        cb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The callback runs first so that the rebind below reads the model after it has
                // changed; the rebind also overrides the toggle the CheckBox applied to itself on
                // click.
                callback.onItemClicked(position, adicional);
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    public interface Callback
    {
        void onItemClicked(int position, AdditionalModel obj);
    }
}
