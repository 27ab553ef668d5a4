/*
 * Lets a product list report each row action (tap, add, remove, add-ons, favorite, long presses on
 * add and remove, and onMyRecyclerViewError), always with the item and its position.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

public interface RecyclerViewSpecificProductClickListener<T>
{
    void onItemClick(T obj, int position);

    void onItemAdded(T obj, int position);

    void onItemRemoved(T obj, int position);

    void onMyRecyclerViewError(T obj, int position);

    void onAdicional(T obj, int position);

    void onFavorite(T obj, int position);

    void onItemAddedLongClick(T obj, int position);

    void onItemRemovedLongClick(T obj, int position);
}
