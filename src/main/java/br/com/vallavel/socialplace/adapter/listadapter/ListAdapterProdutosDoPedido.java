/*
 * Lists the items of one delivery order in two sections: pizzas first, then other products. A
 * sectioned adapter from a library drives the layout, and each section has an empty header and a
 * footer. The constructor keeps references to the MyDeliveryModel lists without copying them. Each
 * row shows the quantity, a description and the line total (price × quantity) formatted by
 * HelpfullTools, and the product section's footer shows the summed coupon value when the order has
 * coupons.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;
import br.com.vallavel.socialplace.services.model.AdditionalModel;
import br.com.vallavel.socialplace.services.model.CouponModel;
import br.com.vallavel.socialplace.services.model.MyDeliveryModel;
import br.com.vallavel.socialplace.services.model.ProductsModel;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;

import java.util.List;

public class ListAdapterProdutosDoPedido extends SectionedRecyclerViewAdapter {

    private List<ProductsModel> productsList;
    private List<PizzaModel.PizzaModel_> pizzasList;
    private MyDeliveryModel myDeliveryModel;

    /**
     * Section indices used by getItemCount and both bind methods; pizzas come before products.
     */
    private final int SECTION_PIZZA = 0;
    private final int SECTION_PRODUCT = 1;

    public ListAdapterProdutosDoPedido(MyDeliveryModel myDeliveryModel) {
        this.myDeliveryModel = myDeliveryModel;
        this.productsList = myDeliveryModel.getProducts();
        this.pizzasList = myDeliveryModel.getPizzas();
    }

    @Override
    public int getSectionCount() {
        // Both sections always exist; an empty one just has zero items.
        return 2;
    }

    @Override
    public int getItemCount(int section) {
        // Both lists are read with size() directly, so the model must supply non-null pizza and
        // product lists.
        switch (section) {
            case SECTION_PIZZA:
                return pizzasList.size();
            case SECTION_PRODUCT:
                return productsList.size();
        }
        return 0;
    }

    @Override
    public void onBindHeaderViewHolder(SectionedViewHolder holder, int section, boolean expanded) {
//        Não possui header
    }

    @Override
    public void onBindViewHolder(SectionedViewHolder holder, int section, int relativePosition, int absolutePosition) {
        // Every item row is a ProdutoViewHolder, since onCreateViewHolder builds one for the item
        // type and for any unknown type.
        ProdutoViewHolder itemHolder = (ProdutoViewHolder) holder;

        switch (section) {
            case SECTION_PIZZA:
                PizzaModel.PizzaModel_ pizza = pizzasList.get(relativePosition);
                String quantity = pizza.getQuantity() + "x";
                itemHolder.quantityTextView.setText(quantity);
                // Filling, size, crust and border go on four separate lines of the name text.
                String pizzaName = "Pizza: " + pizza.getRecheio() + "\n" +
                        "Tamanho: " + pizza.getTamanho() + "\n" +
                        "Massa: " + pizza.getMassa() + "\n" +
                        "Borda: " + pizza.getBorda();

                itemHolder.nameTextView.setText(pizzaName);

                // Shows the line total, not the unit price: price 30.0 with quantity 2 is
                // formatted from 60.0.
                itemHolder.priceTextView.setText(HelpfullTools.getFormatedStringToCurrencyStandard(pizza.getPrice() * pizza.getQuantity()));
                break;

            case SECTION_PRODUCT:
                ProductsModel product = productsList.get(relativePosition);
                quantity = product.getQuantity() + "x";
                itemHolder.quantityTextView.setText(quantity);
                String name = product.getName();
                // Additionals are joined with ", " and the trailing separator is cut off, so Bacon
                // and Cheese give "Adicionais: Bacon, Cheese" on a new line. A null or empty list
                // leaves the name alone.
                if (product.getAdditionals() != null && product.getAdditionals().size() > 0) {
                    String additionals = new String();
                    for (AdditionalModel additional : product.getAdditionals()) {
                        additionals += additional.getProductname() + ", ";
                    }
                    if (additionals.endsWith(", ")) {
                        additionals = additionals.substring(0, additionals.length() - 2);
                    }
                    name = name.concat("\n").concat("Adicionais: ").concat(additionals);
                }
                itemHolder.nameTextView.setText(name);
                itemHolder.priceTextView.setText(HelpfullTools.getFormatedStringToCurrencyStandard(product.getPrice() * product.getQuantity()));
                break;
        }
    }

    @Override
    public void onBindFooterViewHolder(SectionedViewHolder holder, int section) {
        // The pizza footer always hides the coupon block. The product footer adds up every coupon
        // value (5.0 and 2.5 show 7.5), and getCupons must not be null.
        FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        switch (section) {
            case SECTION_PIZZA:
                footerViewHolder.couponLayout.setVisibility(View.GONE);
                break;

            case SECTION_PRODUCT:
                if (myDeliveryModel.getCupons().size() > 0) {
                    footerViewHolder.couponLayout.setVisibility(View.VISIBLE);
                    double couponTotal = 0;
                    for (CouponModel cupon : myDeliveryModel.getCupons()) {
                        couponTotal += cupon.getValor();
                    }
                    footerViewHolder.couponTextView.setText(HelpfullTools.getFormatedStringToCurrencyStandard(couponTotal));
                } else {
                    footerViewHolder.couponLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // The view type constants come from SectionedRecyclerViewAdapter; a header gets a bare
        // View, so nothing is drawn for it.
        switch(viewType) {

            case VIEW_TYPE_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_produtos_do_pedido, parent, false);
                return new ProdutoViewHolder(view);
            case VIEW_TYPE_HEADER:
                //                  Não possui header
                return new NoViewHolder(new View(parent.getContext()));

            case VIEW_TYPE_FOOTER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_footer_produtos_do_pedido, parent, false);
                return new FooterViewHolder(view);

            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_produtos_do_pedido, parent, false);
                return new ProdutoViewHolder(view);
        }
    }

    // Item ViewHolder
    static class ProdutoViewHolder extends SectionedViewHolder {

        TextView quantityTextView;
        TextView nameTextView;
        TextView priceTextView;

        ProdutoViewHolder(View itemView) {
            super(itemView);
            quantityTextView = itemView.findViewById(R.id.quantityTextView);
            nameTextView = itemView.findViewById(R.id.nameTextView);
            priceTextView = itemView.findViewById(R.id.priceTextView);
        }
    }

    // Footer ViewHolder
    static class FooterViewHolder extends SectionedViewHolder {

        ConstraintLayout couponLayout;
        TextView couponTextView;

        FooterViewHolder(View itemView) {
            super(itemView);
            couponLayout = itemView.findViewById(R.id.couponLayout);
            couponTextView = itemView.findViewById(R.id.couponTextView);
        }
    }

    // Empty Header ViewHolder
    static class NoViewHolder extends SectionedViewHolder {
        /**
         * Holder for the empty header view; it has no fields to bind.
         */
        NoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
