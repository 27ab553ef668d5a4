package br.com.vallavel.socialplace.adapter.listadapter;

// Only the click callback is used; the list lives in RecyclerViewAdapterMenuPizzasGeralSectionedSticky.
public class ListAdapterMenuPizzasMassas
{
    public interface Callback
    {
        void onClickMassaItem(int pos);
    }
}
