package br.com.vallavel.socialplace.adapter.listadapter;

// Only the click callback is used; the list lives in RecyclerViewAdapterMenuPizzasGeralSectionedSticky.
public class ListAdapterMenuPizzasBordas
{
    public interface Callback
    {
        void onClickBordasItem(int pos);
    }
}
