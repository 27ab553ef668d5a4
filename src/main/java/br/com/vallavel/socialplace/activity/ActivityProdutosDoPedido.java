/*
 * Shows the items of one order in a vertical list with the adapter's footers enabled and an up
 * button in the toolbar. The order arrives as the MyDeliveryModel put under "extra_order", and
 * selecting any options item, up included, finishes the activity.
 */
package br.com.vallavel.socialplace.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterProdutosDoPedido;
import br.com.vallavel.socialplace.services.model.MyDeliveryModel;

/**
 * Lista os itens de um pedido (extra "extra_order", MyDeliveryModel).
 */
public class ActivityProdutosDoPedido extends ActivityBase
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produtos_do_pedido);

        Toolbar toolbar = findViewById(R.id.toolbar_produtos);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.titulo_produtos_do_pedido);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The order must have been put into the intent as a Serializable under "extra_order".
        MyDeliveryModel pedido = (MyDeliveryModel) getIntent().getSerializableExtra("extra_order");
        ListAdapterProdutosDoPedido adapter = new ListAdapterProdutosDoPedido(pedido);
        adapter.shouldShowFooters(true);

        RecyclerView rvProdutos = findViewById(R.id.rv_produtos);
        rvProdutos.setLayoutManager(new LinearLayoutManager(this));
        rvProdutos.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // No item id is checked, so every options item closes the screen.
        finish();
        return true;
    }
}
