/*
 * Lays out Carousel items as text chips whose selected state mirrors each item's flag. A tap flips
 * that item's flag, redraws its chip, then passes the item, its position and the adapter's current
 * list to the filter listener. The adapter keeps its own list: addAllList copies the given items
 * into a new list and cleanList swaps in an empty one, so a list already handed to the listener is
 * never cleared by this adapter.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.models.place.Carousel;

import java.util.ArrayList;
import java.util.List;

/**
 * Chips de filtro do carrossel; um toque alterna a seleção do item.
 */
public class RecyclerViewAdapterCarousel extends RecyclerView.Adapter<RecyclerViewAdapterCarousel.ViewHolder>
{

    private Context context;
    private List<Carousel> lista = new ArrayList<>();
    private RecyclerViewClickListenerCarouselFilter<Carousel> cb;

    public RecyclerViewAdapterCarousel(Context context, List<Carousel> lista, RecyclerViewClickListenerCarouselFilter<Carousel> cb)
    {
        this.context = context;
        this.cb = cb;
        addAllList(lista);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_carousel_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        Carousel item = lista.get(position);
        holder.tvNome.setText(item.getName());
        // The view's selected state always follows the model, so a recycled chip does not keep the
        // previous item's look.
        holder.tvNome.setSelected(item.isSelected());
        holder.tvNome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reads the holder's position at tap time rather than the one captured at bind, so
                // the right item is used after rows move.
                int index = holder.getAdapterPosition();
                Carousel clicado = lista.get(index);
                // The flag changes before notifyItemChanged so the rebind draws it, and the
                // listener sees the already-toggled value: an unselected item arrives selected,
                // and a second tap sends it back cleared.
                clicado.setSelected(!clicado.isSelected());
                notifyItemChanged(index);
                cb.onItemClick(clicado, index, lista);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return lista.size();
    }

    public void cleanList()
    {
        // Nova lista em vez de clear(): o fragment pode guardar a lista antiga (recebida no clique)
        lista = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void addAllList(List<Carousel> list)
    {
        lista = new ArrayList<>();
        // A null argument leaves the adapter empty.
        if (list != null)
        {
            lista.addAll(list);
        }
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView tvNome;

        ViewHolder(View view)
        {
            super(view);
            tvNome = view.findViewById(R.id.tv_carousel_nome);
        }
    }
}
