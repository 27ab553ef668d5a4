/*
 * Flattens the massas, bordas and recheios into one mData list of Object, inserting a String title
 * before each group and recording the index of each title. Rows are told apart only by whether the
 * entry is a String, both for view types and for StickHeaderItemDecoration through
 * StickyHeaderInterface. Item rows show name, price and a selection mark read from the model's
 * flag. A tap maps the absolute position back to an index within its group using the recorded
 * header indexes, reports it to the Callback, then redraws every row.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.models.place.pizza.BordaModel;
import br.com.vallavel.socialplace.models.place.pizza.MassaModel;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;
import br.com.vallavel.socialplace.models.place.pizza.RecheioModel;
import br.com.vallavel.socialplace.models.place.pizza.TamanhoModel;
import br.com.vallavel.socialplace.services.model.MenuModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One list with the sections Massa, Borda and Sabores: each section is a header row (a String)
 * followed by its items. Taps report the index within the section.
 */
public class RecyclerViewAdapterMenuPizzasGeralSectionedSticky extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickHeaderItemDecoration.StickyHeaderInterface
{
    public interface Callback
    {
        void onClickRecheioItem(int position);
        void onClickBordasItem(int position);
        void onClickMassaItem(int position);
        void onVoltar(int pos);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Size whose price is picked out of each recheio's price list.
     */
    private TamanhoModel tamanho;
    private Callback cb;
    private List<Object> mData = new ArrayList<>();
    /**
     * Set once in the constructor; they stay valid only while mData keeps the exact order built
     * there.
     */
    private int headerMassaPosition, headerBordaPosition, headerRecheioPosition;

    public RecyclerViewAdapterMenuPizzasGeralSectionedSticky(Context ctx, TamanhoModel tamanho, List<RecheioModel> recheios, List<BordaModel> bordas, List<MassaModel> massas, PizzaModel.PizzaModel_ myPizza, MenuModel menuModel, Callback cb)
    {
        this.tamanho = tamanho;
        this.cb = cb;
        // Each index is read before its title is added, so it equals the title's position. With 2
        // massas, 3 bordas and 4 recheios: Massa at 0, massas 1-2, Borda at 3, bordas 4-6, Sabores
        // at 7, recheios 8-11, 12 rows in all.
        headerMassaPosition = mData.size();
        mData.add("Massa");
        mData.addAll(massas);
        headerBordaPosition = mData.size();
        mData.add("Borda");
        mData.addAll(bordas);
        headerRecheioPosition = mData.size();
        mData.add("Sabores");
        mData.addAll(recheios);
    }

    public int getHeaderMassaPosition()
    {
        return headerMassaPosition;
    }

    public int getHeaderBordaPosition()
    {
        return headerBordaPosition;
    }

    public int getHeaderRecheioPosition()
    {
        return headerRecheioPosition;
    }

    /**
     * Returns the live list; inserting or removing entries through it would break the header
     * positions and the tap mapping.
     */
    public List<Object> getMData()
    {
        return mData;
    }

    @Override
    public int getItemCount()
    {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every String counts as a header, so an item model can never be a String.
        return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Header holders get no click listener, so only item rows report taps.
        if (viewType == TYPE_HEADER)
            return new ViewHolderHeader(inflater.inflate(R.layout.cell_pizza_header, parent, false));
        final ViewHolderItem holder = new ViewHolderItem(inflater.inflate(R.layout.cell_pizza_item, parent, false));
        // Attached once per holder at creation and reads the position at tap time, so it serves
        // every item the holder is later bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int pos = holder.getAdapterPosition();
                // The holder has no adapter position while its row is being removed or not yet
                // laid out.
                if (pos == RecyclerView.NO_POSITION)
                    return;
                // Sections are tested from the last one back. Using the example above, a tap at 9
                // gives onClickRecheioItem(9 - 7 - 1 = 1), at 5 gives onClickBordasItem(1), and at
                // 2 gives onClickMassaItem(1).
                if (pos > headerRecheioPosition)
                    cb.onClickRecheioItem(pos - headerRecheioPosition - 1);
                else if (pos > headerBordaPosition)
                    cb.onClickBordasItem(pos - headerBordaPosition - 1);
                else
                    cb.onClickMassaItem(pos - headerMassaPosition - 1);
                // the fragment changes the selection flags on the models
                notifyDataSetChanged();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof ViewHolderHeader)
        {
            // Uses the same binding as the pinned copy so both show the same title.
            bindHeader(holder.itemView, position);
            return;
        }
        ViewHolderItem h = (ViewHolderItem) holder;
        Object item = mData.get(position);
        boolean selecionado;
        // Chosen by model class; the final branch casts anything else to RecheioModel, so mData
        // may hold only these three types plus the title Strings.
        if (item instanceof MassaModel)
        {
            MassaModel m = (MassaModel) item;
            h.tvNome.setText(m.getMassa());
            h.tvPreco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(m.getPrice()));
            selecionado = m.isSelected();
        }
        else if (item instanceof BordaModel)
        {
            BordaModel b = (BordaModel) item;
            h.tvNome.setText(b.getBorda());
            h.tvPreco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(b.getPrice()));
            selecionado = b.isSelected();
        }
        else
        {
            RecheioModel r = (RecheioModel) item;
            h.tvNome.setText(r.getRecheio());
            // Cleared first so a recycled row shows no stale price when no entry matches the size;
            // if several entries match, the last one wins.
            h.tvPreco.setText("");
            for (RecheioModel.PrecoModel p : r.getPrecos())
            {
                if (p.getTamanhoId().equals(tamanho.getId()))
                    h.tvPreco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(p.getPreco()));
            }
            selecionado = r.isSelected();
        }
        h.itemView.setSelected(selecionado);
        // INVISIBLE rather than GONE keeps the icon's space, so the row's layout does not shift
        // when selection changes.
        h.ivSelecionado.setVisibility(selecionado ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean isHeader(int position)
    {
        return mData.get(position) instanceof String;
    }

    @Override
    public int getHeaderLayout()
    {
        // The pinned header uses the same layout as in-list headers, so bindHeader finds
        // tv_pizza_header in either view.
        return R.layout.cell_pizza_header;
    }

    @Override
    public void bindHeader(View header, int position)
    {
        ((TextView) header.findViewById(R.id.tv_pizza_header)).setText((String) mData.get(position));
    }

    static class ViewHolderHeader extends RecyclerView.ViewHolder
    {
        ViewHolderHeader(View itemView)
        {
            super(itemView);
        }
    }

    static class ViewHolderItem extends RecyclerView.ViewHolder
    {
        TextView tvNome, tvPreco;
        ImageView ivSelecionado;

        ViewHolderItem(View itemView)
        {
            super(itemView);
            tvNome = itemView.findViewById(R.id.tv_pizza_item_nome);
            tvPreco = itemView.findViewById(R.id.tv_pizza_item_preco);
            ivSelecionado = itemView.findViewById(R.id.iv_pizza_item_selecionado);
        }
    }
}
