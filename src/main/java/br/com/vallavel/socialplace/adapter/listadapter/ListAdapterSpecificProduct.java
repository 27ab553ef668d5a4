/*
 * Shows one category's products as a single-section list headed by the category icon; each row has
 * name, description, price, quantity in the order and action buttons. At construction and on every
 * sectionChanged, quantities are copied into each product from the local order through
 * SearchLocalUtils. A caller that changes the order calls sectionChanged to refresh the counts.
 * Taps and long taps reach the listener with the product and its list index.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;
import br.com.vallavel.socialplace.utils.SearchLocalUtils;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;

import java.util.List;

/**
 * One section: the category icon as header, then a row per product with its quantity in the order.
 * Positions given to the listener are indexes in the list.
 */
public class ListAdapterSpecificProduct extends SectionedRecyclerViewAdapter<SectionedViewHolder>
{
    /**
     * Receives every row event, including bind failures through onMyRecyclerViewError.
     */
    private RecyclerViewSpecificProductClickListener<SpecificProduct> listener;
    private List<SpecificProduct> list;
    /**
     * Optional; null hides the header.
     */
    private Bitmap iconeCategoria;

    public ListAdapterSpecificProduct(Context ctx, RecyclerViewSpecificProductClickListener<SpecificProduct> listener,
                                      List<SpecificProduct> list, Bitmap iconeCategoria)
    {
        this.listener = listener;
        this.list = list;
        this.iconeCategoria = iconeCategoria;
        lerQuantidades();
    }

    /**
     * Overwrites the quantity of each product in list with that of its matching order item, or 0
     * when there is none, so a product taken out of the order does not keep an old count.
     */
    private void lerQuantidades()
    {
        for (SpecificProduct p : list)
        {
            TableOrderedModel item = SearchLocalUtils.buscarItem(p);
            p.setQuantity(item == null ? 0 : item.getQuantity());
        }
    }

    public void sectionChanged()
    {
        lerQuantidades();
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and re-reads the quantities; the new list is held by reference and its
     * products are updated in place.
     */
    public void sectionChanged(List<SpecificProduct> list)
    {
        this.list = list;
        sectionChanged();
    }

    @Override
    public int getSectionCount()
    {
        return 1;
    }

    @Override
    public int getItemCount(int section)
    {
        return list.size();
    }

    @Override
    public void onBindHeaderViewHolder(SectionedViewHolder holder, int section, boolean expanded)
    {
        // A null icon hides the header, and setImageBitmap(null) also clears any image left in a
        // reused view.
        holder.itemView.setVisibility(iconeCategoria == null ? View.GONE : View.VISIBLE);
        ((ImageView) holder.itemView).setImageBitmap(iconeCategoria);
    }

    @Override
    public void onBindFooterViewHolder(SectionedViewHolder holder, int section)
    {
    }

    /**
     * With a single section, relativePosition is the index into list, which is the position handed
     * to the listener.
     */
    @Override
    public void onBindViewHolder(SectionedViewHolder holder, int section, final int relativePosition, int absolutePosition)
    {
        final SpecificProduct p = list.get(relativePosition);
        ProdutoViewHolder h = (ProdutoViewHolder) holder;
        try
        {
            h.tvNome.setText(p.getProductname());
            h.tvDescricao.setText(p.getDescription());
            h.tvPreco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(p.getPrice()));
            h.tvQuantidade.setText(String.valueOf(p.getQuantity()));
            // At quantity 0 both the count and the remove button are gone.
            h.tvQuantidade.setVisibility(p.getQuantity() > 0 ? View.VISIBLE : View.GONE);
            h.btnRemover.setVisibility(p.getQuantity() > 0 ? View.VISIBLE : View.GONE);
            // The additions button appears only when the product has at least one additional.
            h.btnAdicionais.setVisibility(p.getAdditionals() != null && !p.getAdditionals().isEmpty() ? View.VISIBLE : View.GONE);
            h.btnFavorito.setText(p.isFavorite() ? "★" : "☆");

            // One listener dispatches by view id; an id outside the switch, such as the row
            // itself, counts as a plain item click.
            View.OnClickListener clique = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    switch (v.getId())
                    {
                        case R.id.btn_produto_adicionar:
                            listener.onItemAdded(p, relativePosition);
                            break;
                        case R.id.btn_produto_remover:
                            listener.onItemRemoved(p, relativePosition);
                            break;
                        case R.id.btn_produto_adicionais:
                            listener.onAdicional(p, relativePosition);
                            break;
                        case R.id.btn_produto_favorito:
                            listener.onFavorite(p, relativePosition);
                            break;
                        default:
                            listener.onItemClick(p, relativePosition);
                    }
                }
            };
            // Long clicks are set only on the add and remove buttons, so the else branch always
            // means remove; returning true consumes the press.
            View.OnLongClickListener cliqueLongo = new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    if (v.getId() == R.id.btn_produto_adicionar)
                        listener.onItemAddedLongClick(p, relativePosition);
                    else
                        listener.onItemRemovedLongClick(p, relativePosition);
                    return true;
                }
            };
            h.itemView.setOnClickListener(clique);
            h.btnAdicionar.setOnClickListener(clique);
            h.btnRemover.setOnClickListener(clique);
            h.btnAdicionais.setOnClickListener(clique);
            h.btnFavorito.setOnClickListener(clique);
            h.btnAdicionar.setOnLongClickListener(cliqueLongo);
            h.btnRemover.setOnLongClickListener(cliqueLongo);
        }
        catch (Exception e)
        {
            // Any exception while binding stops the binding at that point and is reported for this
            // product instead of propagating.
            listener.onMyRecyclerViewError(p, relativePosition);
        }
    }

    @Override
    public SectionedViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The header type gets a plain holder around the icon layout; every other type gets a
        // ProdutoViewHolder, which onBindViewHolder casts to.
        if (viewType == VIEW_TYPE_HEADER)
            return new SectionedViewHolder(inflater.inflate(R.layout.cell_produto_header, parent, false))
            {
            };
        return new ProdutoViewHolder(inflater.inflate(R.layout.cell_produto, parent, false));
    }

    /**
     * Looks up each of the row's views once when the row is inflated, so binding only sets their
     * values.
     */
    static class ProdutoViewHolder extends SectionedViewHolder
    {
        TextView tvNome, tvDescricao, tvPreco, tvQuantidade, btnAdicionar, btnRemover, btnAdicionais, btnFavorito;

        ProdutoViewHolder(View v)
        {
            super(v);
            tvNome = v.findViewById(R.id.tv_produto_nome);
            tvDescricao = v.findViewById(R.id.tv_produto_descricao);
            tvPreco = v.findViewById(R.id.tv_produto_preco);
            tvQuantidade = v.findViewById(R.id.tv_produto_quantidade);
            btnAdicionar = v.findViewById(R.id.btn_produto_adicionar);
            btnRemover = v.findViewById(R.id.btn_produto_remover);
            btnAdicionais = v.findViewById(R.id.btn_produto_adicionais);
            btnFavorito = v.findViewById(R.id.btn_produto_favorito);
        }
    }
}
