/*
 * Backs a two-section list. Section 0 lists the subcategories after a synthetic "Todas" entry with
 * id "0", and section 1 lists four fixed sort orders. Tapping an item stores it in selectedSubtype
 * or selectedOrder and rebinds every row, so the selected rows show bold in blue. Callers read the
 * two public fields to get the chosen filter.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.services.model.SubtypeModel;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer filter: section 0 the subcategories (first "Todas", id "0"), section 1 the orders. A tap selects.
 */
public class FiltroAdapter extends SectionedRecyclerViewAdapter<SectionedViewHolder>
{
    /**
     * Each label is both the text shown and the value stored in selectedOrder.
     */
    private static final String[] ORDENS = {"Nome A-Z", "Nome Z-A", "Maior preço", "Menor preço"};
    private Context context;
    private List<SubtypeModel> subtipos = new ArrayList<>();
    /**
     * Becomes the "Todas" entry in the constructor, so it starts selected; rows match it by
     * reference in onBindViewHolder.
     */
    public SubtypeModel selectedSubtype = new SubtypeModel();
    public String selectedOrder = ORDENS[0];

    public FiltroAdapter(Context context, List<SubtypeModel> subtypes)
    {
        this.context = context;
        selectedSubtype.setSubtype_id("0");
        selectedSubtype.setSubtype("Todas");
        subtipos.add(selectedSubtype);
        // The given subtypes follow "Todas" in this adapter's own list, so index 0 of section 0 is
        // always "Todas".
        subtipos.addAll(subtypes);
    }

    @Override
    public int getSectionCount()
    {
        return 2;
    }

    @Override
    public int getItemCount(int section)
    {
        return section == 0 ? subtipos.size() : ORDENS.length;
    }

    @Override
    public void onBindHeaderViewHolder(SectionedViewHolder holder, int section, boolean expanded)
    {
        ((TextView) holder.itemView).setText(section == 0 ? "Subcategorias" : "Ordenar por");
    }

    @Override
    public void onBindFooterViewHolder(SectionedViewHolder holder, int section)
    {
    }

    @Override
    public void onBindViewHolder(SectionedViewHolder holder, final int section, final int relativePosition, int absolutePosition)
    {
        TextView tv = (TextView) holder.itemView;
        // Subtypes count as selected only when they are the same object held in subtipos, so an
        // equal copy assigned from outside highlights no row; orders compare by equals.
        boolean selecionado = section == 0 ? subtipos.get(relativePosition) == selectedSubtype : ORDENS[relativePosition].equals(selectedOrder);
        tv.setText(section == 0 ? subtipos.get(relativePosition).getSubtype() : ORDENS[relativePosition]);
        tv.setTypeface(null, selecionado ? Typeface.BOLD : Typeface.NORMAL);
        tv.setTextColor(ContextCompat.getColor(context, selecionado ? R.color.blue_default : android.R.color.darker_gray));
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (section == 0)
                    selectedSubtype = subtipos.get(relativePosition);
                else
                    selectedOrder = ORDENS[relativePosition];
                // Rebinds everything so the previously selected row loses its bold and color.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public SectionedViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Headers get their own layout; every other view type uses the item layout.
        int layout = viewType == VIEW_TYPE_HEADER ? R.layout.cell_filtro_header : R.layout.cell_filtro_item;
        return new SectionedViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false))
        {
        };
    }
}
