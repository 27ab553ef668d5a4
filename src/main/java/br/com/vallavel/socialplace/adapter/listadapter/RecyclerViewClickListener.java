/*
 * Receives a tapped row's item and its adapter position.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

public interface RecyclerViewClickListener<T>
{
    void onItemClick(T item, int position);
}
