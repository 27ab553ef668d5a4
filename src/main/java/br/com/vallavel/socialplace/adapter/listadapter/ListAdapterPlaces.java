/*
 * Shows a vertical list of places under one header row that holds a horizontal carousel of
 * filters. Position 0 is always that header, and every later adapter position maps to list index
 * position − 1 through listPosition, so getItemCount reports one more than the list size. The
 * carousel's adapter is built once, on the first bind of the header, and kept in carouselAdapter
 * so that cleanList and addAllList can pass later data changes to it. Place rows fill text, badges
 * and a Glide-loaded photo, and report clicks to the listener with the place and its list index.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.models.place.Carousel;
import br.com.vallavel.socialplace.services.model.PlaceModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterPlaces extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes from getItemViewType, checked by onCreateViewHolder; TYPE_HEADER marks the
     * carousel row at position 0.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private Context context;
    private List<PlaceModel> lista;
    private RecyclerViewClickListener<PlaceModel> recyclerViewClickListener;
    private RecyclerViewClickListenerCarouselFilter<Carousel> callback;
    private List<Carousel> carouselList;
    /**
     * Stays null until the header row is first bound, and is reused after that.
     */
    private RecyclerViewAdapterCarousel carouselAdapter;
    /**
     * One scroller instance, set up in the constructor and reused for every carousel scroll
     * started in onBindViewHolder.
     */
    RecyclerView.SmoothScroller smoothScroller;
    public ListAdapterPlaces(Context mContext, List<PlaceModel> lista, RecyclerViewClickListener<PlaceModel> recyclerViewClickListener, List<Carousel> carouselList, RecyclerViewClickListenerCarouselFilter<Carousel> callback) {
        this.context = mContext;
        // Works on a copy of the caller's list, so addAllList and cleanList change only this
        // adapter's list; a null argument makes the ArrayList constructor throw, so lista starts
        // non-null.
        this.lista = new ArrayList<>(lista);
        this.recyclerViewClickListener = recyclerViewClickListener;
        this.carouselList = carouselList;
        this.callback = callback;
        // Overrides only the vertical snap preference, returning SNAP_TO_START.
        smoothScroller = new LinearSmoothScroller(this.context) {
            @Override protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
    }


    /**
     * Takes an adapter position, not a list index: position 3 reads lista.get(2), and the header
     * position 0 has no item behind it.
     */
    public Object getItem(int position) {
        return lista.get(listPosition(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new ViewHolderCarousel(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_carousel_section,
                    parent, false));
        }
        return new ViewHolderPlace(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_home_places,
                parent, false));
    }

    @Override
    public int getItemCount() {
        // The extra row is the header: 5 places give 6 rows, and a null list still gives the
        // header alone.
        return lista != null ? lista.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Any holder that is not a place row is the carousel header, handled in the else branch.
        if (holder instanceof ViewHolderPlace) {

            ViewHolderPlace viewHolder = (ViewHolderPlace) holder;
            final PlaceModel model = lista.get(listPosition(position));


            // Recycled holders keep the divider visibility from their last bind, so it is hidden
            // for the first place and set back to visible for every later one.
            if (listPosition(position) == 0)
                viewHolder.meu_divider.setVisibility(View.INVISIBLE);

            if (listPosition(position) > 0 && viewHolder.meu_divider.getVisibility() != View.VISIBLE) {
                viewHolder.meu_divider.setVisibility(View.VISIBLE);
            }

            // The bottom spacer shows only on the last place: with 4 places, adapter position 4
            // maps to index 3, which equals size − 1.
            if (lista != null && listPosition(position) == lista.size() - 1) {
                viewHolder.espacoSobra.setVisibility(View.VISIBLE);
            } else {
                if (viewHolder.espacoSobra.getVisibility() == View.VISIBLE)
                    viewHolder.espacoSobra.setVisibility(View.GONE);
            }

            if (model != null) {

                // The calculated distance is divided by 1000 and shown with one decimal, so 2350
                // becomes "2.4 km"; String.format uses the default locale, so the decimal
                // separator follows the device.
                double dist = model.getCalculated();
                viewHolder.tv_aberto.setText(String.format("%.1f km", (dist / 1000.0d)));

                // A null name or address shows as an empty text.
                viewHolder.tv_nome.setText(model != null && model.getRestaurantname() != null ? model.getRestaurantname() : "");
                viewHolder.tv_mensagem.setText(model != null && model.getAddress() != null ? model.getAddress() : "");
                viewHolder.tv_info.setText(model.getBusiness_hours());

                // The listener is replaced on each bind and reports the place and its list index,
                // not the adapter position.
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recyclerViewClickListener.onItemClick(lista.get(listPosition(position)),
                                listPosition(position));
                    }
                });

                // The selected state of bolinha follows the open check in
                // PlaceModel.verifyIsOpenForDeliveryOrAgendaOrComanda.
                if (PlaceModel.verifyIsOpenForDeliveryOrAgendaOrComanda(model)) {
                    viewHolder.bolinha.setSelected(true);
                } else {
                    viewHolder.bolinha.setSelected(false);
                }

                // Either of the two comanda flags is enough to show the small comanda icon.
                if (model.isComanda_facil() || model.isComandaFacil()) {
                    viewHolder.icComandaSmall.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.icComandaSmall.setVisibility(View.GONE);
                }


                if (model.isDelivery()) {
                    viewHolder.icDeliverySmall.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.icDeliverySmall.setVisibility(View.GONE);
                }


                // TextUtils.isEmpty also covers null, so a place without a photo gets the static
                // ic_local image. Otherwise the photo path is appended to a fixed base address and
                // loaded with ic_local as placeholder, no animation, and disk caching of both
                // source and decoded images.
                if (TextUtils.isEmpty(model.getPhoto())) {
                    viewHolder.iv_photo.setImageResource(R.drawable.ic_local);
                } else {

                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.ic_local)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);

                    Glide.with(context)
                            .load("https://api.venue-app.example:443/" + model.getPhoto())
                            .apply(options)
                            .into(viewHolder.iv_photo);
                }


                // The cashback label is shown only when temCashback holds; otherwise its container
                // is hidden.
                if(temCashback(model)){
                    viewHolder.containerCashback.setVisibility(View.VISIBLE);
                    viewHolder.tvCashback.setText(model.getCashback_text());
                }else{
                    viewHolder.containerCashback.setVisibility(View.GONE);
                }
            }
        } else {
            ViewHolderCarousel viewHolder = (ViewHolderCarousel) holder;
            // Set-up runs only while carouselAdapter is null, so later binds of the header leave
            // the inner list alone, and new data reaches it only through cleanList and addAllList.
            if (carouselAdapter == null) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                viewHolder.rvCarousel.setLayoutManager(linearLayoutManager);
                carouselAdapter = new RecyclerViewAdapterCarousel(context, carouselList, callback);
                viewHolder.rvCarousel.setAdapter(carouselAdapter);

                // For each selected filter, scrolls the carousel to its index plus one, so a
                // selected filter at index 2 gives target 3. Any exception here is logged to
                // Crashlytics and the bind goes on.
                try {
                    if (carouselList != null && !carouselList.isEmpty()) {
                        for (Carousel filter : carouselList) {
                            if (filter.isSelected()) {
                                int targetPosition = carouselList.indexOf(filter);
                                if (carouselList.indexOf(filter) < carouselList.size()) {
                                    targetPosition += 1;
                                }
                                smoothScroller.setTargetPosition(targetPosition);
                                viewHolder.rvCarousel.getLayoutManager().startSmoothScroll(smoothScroller);
                            }
                        }
                    }
                }catch (Exception e){
                    Crashlytics.logException(e);
                }
            }
        }
    }

    class ViewHolderPlace extends RecyclerView.ViewHolder {

        public ImageView iv_photo;
        public TextView tv_nome;
        public TextView tv_mensagem;
        public TextView tv_aberto;
        public TextView tv_info;
        public ImageView bolinha;
        public View container;
        public View meu_divider;
        public ImageView icComandaSmall;
        public ImageView icDeliverySmall;
        public View espacoSobra;
        public View containerCashback;
        public TextView tvCashback;

        public ViewHolderPlace(View view) {
            super(view);
            iv_photo = view.findViewById(R.id.circleIV_cell_meus_chats_esquerda);
            tv_nome = view.findViewById(R.id.tv_cell_meus_chats_nome);
            tv_mensagem = view.findViewById(R.id.tv_cell_meus_chats_mensagem);
            tv_aberto = view.findViewById(R.id.tv_cell_meus_chats_time);
            tv_info = view.findViewById(R.id.tv_info);
            bolinha = view.findViewById(R.id.bolinha);
            container = view.findViewById(R.id.container_dad_adapter_user);
            meu_divider = view.findViewById(R.id.meu_divider);
            icComandaSmall = view.findViewById(R.id.ic_small_comanda);
            icDeliverySmall = view.findViewById(R.id.ic_small_delivery);
            espacoSobra = view.findViewById(R.id.view_espaco_de_sobra);
            containerCashback = view.findViewById(R.id.container_cashback);
            tvCashback = view.findViewById(R.id.tv_cashback);
        }
    }

    class ViewHolderCarousel extends RecyclerView.ViewHolder {
        public RecyclerView rvCarousel;
        public ViewHolderCarousel(View view) {
            super(view);
            rvCarousel = view.findViewById(R.id.rv_carousel);
        }
    }

    /**
     * Only a percentage strictly above zero counts; 0 or a negative value hides the cashback
     * block.
     */
    private boolean temCashback(PlaceModel placeModel){
        return (placeModel.getCashback_perc() > 0) ;
    }

    /**
     * Empties the places and the carousel data, but the header row remains, since getItemCount
     * then returns 1.
     */
    public void cleanList() {
        if (lista != null) {
            lista.clear();
            this.notifyDataSetChanged();
        }
        if (carouselAdapter != null) {
            carouselAdapter.cleanList();
        }
    }

    /**
     * Appends places, ignoring a null list, and replaces the carousel list. If the carousel
     * adapter exists it gets the new list; if not, the list is used when the header is first
     * bound.
     */
    public void addAllList(List<PlaceModel> list, List<Carousel> carouselList) {
        if (list != null && lista != null) {
            lista.addAll(list);
            this.notifyDataSetChanged();
        }
        this.carouselList = carouselList;
        if (carouselAdapter != null) {
            carouselAdapter.addAllList(carouselList);
        }
    }


    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Shifts by one for the header, so adapter position 1 is list index 0.
     */
    private int listPosition(int pos) {
        return pos - 1;
    }
}
