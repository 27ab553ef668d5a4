/*
 * Shows a vertical list of promotions, each with an image, discount percentage, service-type icon,
 * restaurant name, district, open status, distance and a consumed marker. Here there is no header
 * row: listPosition returns the position unchanged and getItemCount equals the list size, so
 * adapter position and list index match. getItemViewType still gives TYPE_HEADER for position 0,
 * but onCreateViewHolder ignores the type and every row is a ViewHolderPromotion. Clicks pass the
 * promotion, its position and its image view to the listener. The list is a private copy filled
 * and emptied through addAllList and cleanList.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.PromotionModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterPromotions extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private Context context;
    private List<PromotionModel> lista;
    private RecyclerViewPromotionsClickListener<PromotionModel> recyclerViewClickListener;
    RecyclerView.SmoothScroller smoothScroller;

    public ListAdapterPromotions(Context mContext, List<PromotionModel> lista, RecyclerViewPromotionsClickListener<PromotionModel> recyclerViewClickListener) {
        this.context = mContext;
        // Copies the caller's list; a null argument makes the ArrayList constructor throw, so
        // lista starts non-null.
        this.lista = new ArrayList<>(lista);
        this.recyclerViewClickListener = recyclerViewClickListener;
        smoothScroller = new LinearSmoothScroller(this.context) {
            @Override protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
    }


    /**
     * Position and list index are the same here, so position 0 is the first promotion.
     */
    public Object getItem(int position) {
        return lista.get(listPosition(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One layout serves every view type.
        return new ViewHolderPromotion(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_home_promotions,
                parent, false));
    }

    @Override
    public int getItemCount() {
        // No extra row: an empty list gives zero rows.
        return lista.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @SuppressLint("DefaultLocale")
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolderPromotion) {

            ViewHolderPromotion viewHolder = (ViewHolderPromotion) holder;
            final PromotionModel model = lista.get(listPosition(position));

            if (model != null) {

                // The top spacer goes on the first row and the bottom spacer on the last: with 5
                // promotions, position 4 equals size − 1. With a single promotion the first branch
                // wins, so only the top spacer shows.
                if(position == 0) {
                    viewHolder.vEspacoCima.setVisibility(View.VISIBLE);
                    viewHolder.vEspacoBaixo.setVisibility(View.GONE);
                } else if(position == lista.size()-1) {
                    viewHolder.vEspacoCima.setVisibility(View.GONE);
                    viewHolder.vEspacoBaixo.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.vEspacoCima.setVisibility(View.GONE);
                    viewHolder.vEspacoBaixo.setVisibility(View.GONE);
                }

                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener gets the adapter position as is, together with the image
                        // view of this row.
                        recyclerViewClickListener.onItemClick(lista.get(listPosition(position)),
                                (position), viewHolder.iv_photo);
                    }
                });

                // Gives each image a name unique to its position, e.g. "mytransition3" for
                // position 3.
                String transitionName = "mytransition" + String.valueOf(position);
                ViewCompat.setTransitionName(viewHolder.iv_photo, transitionName);


                // Unlike the places list there is no placeholder; only the disk cache strategy is
                // set.
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                Glide.with(context)
                        .load("https://api.venue-app.example:443/" + model.getImage())
                        .apply(options)
                        .into(viewHolder.iv_photo);

                // promo_value is shown as given, followed by a percent sign.
                viewHolder.tv_porcentagem.setText(model.getPromo_value() + "%");

                // Only the value "balcao" gets the comanda icon; any other place value gets the
                // delivery icon. getPlace must not be null, since equals is called on it. Either
                // icon is tinted white.
                if (!model.getPlace().equals("balcao")) {
                    viewHolder.iv_tipo_atendimento.setImageResource(R.drawable.ic_new_delivery);
                } else {
                    viewHolder.iv_tipo_atendimento.setImageResource(R.drawable.ic_new_comanda_facil);
                }
                viewHolder.iv_tipo_atendimento.setColorFilter(context.getResources().getColor(R.color.white));

                // Restaurant details must be present; name, district, open status and distance all
                // read from them.
                viewHolder.tv_nome_empresa.setText(model.getRestaurant_details().getRestaurantname());
                viewHolder.tv_endereco.setText(model.getRestaurant_details().getDistrict());

                // Open places show "ABERTO" in green and all others "FECHADO" in red, using the
                // same open check as the places list.
                if (PlaceModel.verifyIsOpenForDeliveryOrAgendaOrComanda(model.getRestaurant_details())) {
                    viewHolder.tv_status_aberto.setTextColor(context.getResources().getColor(R.color.green_aceito_bg_tx_new));
                    viewHolder.tv_status_aberto.setText("ABERTO");
                } else {
                    viewHolder.tv_status_aberto.setTextColor(context.getResources().getColor(R.color.red_cancelado_tx_new));
                    viewHolder.tv_status_aberto.setText("FECHADO");
                }

                // The distance row shows only for a positive distance, in km with one decimal: 850
                // gives "0.9 km". Zero or less hides the row.
                if (model.getRestaurant_details().getCalculated() > 0.0) {
                    double dist = model.getRestaurant_details().getCalculated();
                    viewHolder.tv_distancia.setText(String.format("%.1f km", (dist / 1000.0d)));
                    viewHolder.container_distancia.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.container_distancia.setVisibility(View.GONE);
                }

                // The consumed overlay is shown or hidden on every bind, so recycled rows do not
                // keep an earlier state.
                if (model.isConsumed()) {
                    viewHolder.rl_consumido.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.rl_consumido.setVisibility(View.GONE);
                }
            }
        }

    }

    class ViewHolderPromotion extends RecyclerView.ViewHolder {

        public View container;

        public LinearLayout llStatusPromocao;
        public ImageView iv_photo;
        public TextView tv_porcentagem;
        public ImageView iv_tipo_atendimento;
        public TextView tv_nome_empresa;
        public TextView tv_endereco;
        public TextView tv_status_aberto;
        public TextView tv_distancia;
        public RelativeLayout rl_consumido;
        public View vEspacoCima;
        public View vEspacoBaixo;

        public View container_distancia;

        public ViewHolderPromotion(View view) {
            super(view);
            container = view.findViewById(R.id.container_dad_adapter_user);

            iv_photo = view.findViewById(R.id.ivPicturePromotion);
            llStatusPromocao = view.findViewById(R.id.llStatusPromocao);
            tv_porcentagem = view.findViewById(R.id.tvPorcentagem);
            iv_tipo_atendimento = view.findViewById(R.id.ivTipoAtendimento);
            tv_nome_empresa = view.findViewById(R.id.tvNomeEmpresa);
            tv_endereco = view.findViewById(R.id.tvEndereco);
            tv_status_aberto = view.findViewById(R.id.tvStatusAberto);
            tv_distancia = view.findViewById(R.id.tvDistancia);
            rl_consumido = view.findViewById(R.id.rlConsumido);
            vEspacoCima = view.findViewById(R.id.espaco_sobra_primeiro);
            vEspacoBaixo = view.findViewById(R.id.view_espaco_de_sobra);

            container_distancia = view.findViewById(R.id.container_distancia);
        }
    }

    /**
     * Empties the list and redraws, which leaves zero rows.
     */
    public void cleanList() {
        if (lista != null) {
            lista.clear();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Appends to the current promotions; a null list is ignored.
     */
    public void addAllList(List<PromotionModel> list) {
        if (list != null && lista != null) {
            lista.addAll(list);
            this.notifyDataSetChanged();
        }
    }


    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Returns the position unchanged, since this list has no header row.
     */
    private int listPosition(int pos) {
        return pos;
    }
}
