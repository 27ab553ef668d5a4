/*
 * Receives a tapped item and its position, plus an ImageView.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.widget.ImageView;

public interface RecyclerViewPromotionsClickListener<T>
{
    void onItemClick(T item, int position, ImageView sharedView);
}
