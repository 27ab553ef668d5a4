package br.com.vallavel.socialplace.adapter.listadapter;

// Only the click callback is used; the list lives in RecyclerViewAdapterMenuPizzasGeralSectionedSticky.
public class ListAdapterMenuPizzasRecheios
{
    public interface Callback
    {
        void onClickRecheioItem(int pos);
    }
}
