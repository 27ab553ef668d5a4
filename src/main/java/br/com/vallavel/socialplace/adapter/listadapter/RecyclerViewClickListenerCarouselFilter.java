/*
 * Receives a tapped item, its index and the adapter's whole list.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import java.util.List;

public interface RecyclerViewClickListenerCarouselFilter<T>
{
    void onItemClick(T item, int index, List<T> list);
}
