/**
 * Stand-in for the legacy Google Places autocomplete screen (play-services-places, no longer served): a text field
 * and a list built in code, searching stubs/data/enderecos.json (or the file named by the system property
 * "places.enderecos") by the typed words (all must match, accents and case ignored). A tap returns RESULT_OK with
 * the chosen place, read back by PlaceAutocomplete.getPlace.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaceAutocompleteActivity extends Activity
{
    private final List<JsonObject> enderecos = new ArrayList<>();
    private final List<JsonObject> achados = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try (Reader leitor = new InputStreamReader(Files.newInputStream(Paths.get(System.getProperty("places.enderecos", "stubs/data/enderecos.json"))), "UTF-8"))
        {
            for (JsonElement e : new JsonParser().parse(leitor).getAsJsonArray())
            {
                enderecos.add(e.getAsJsonObject());
            }
        }
        catch (Exception e)
        {
            setResult(PlaceAutocomplete.RESULT_ERROR, new Intent().putExtra(PlaceAutocomplete.EXTRA_STATUS, "Lista de endereços indisponível: " + e));
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText busca = new EditText(this);
        busca.setHint("Buscar endereço");
        busca.setSingleLine(true);
        ListView lista = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lista.setAdapter(adapter);
        layout.addView(busca, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(lista, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        busca.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                buscar(s.toString());
            }
        });
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                JsonObject e = achados.get(position);
                setResult(RESULT_OK, new Intent()
                        .putExtra(PlaceAutocomplete.EXTRA_ID, e.get("id").getAsString())
                        .putExtra(PlaceAutocomplete.EXTRA_NAME, e.get("name").getAsString())
                        .putExtra(PlaceAutocomplete.EXTRA_ADDRESS, e.get("address").getAsString())
                        .putExtra(PlaceAutocomplete.EXTRA_LAT, e.get("lat").getAsDouble())
                        .putExtra(PlaceAutocomplete.EXTRA_LNG, e.get("lng").getAsDouble()));
                finish();
            }
        });
        // Unlike the Google screen, which shows no predictions before anything is typed, an empty
        // query here splits into one empty word, which every entry contains, so the full list
        // shows at once.
        buscar("");
    }

    private void buscar(String texto)
    {
        achados.clear();
        List<String> linhas = new ArrayList<>();
        for (JsonObject e : enderecos)
        {
            String campos = normalizar(e.get("name").getAsString() + " " + e.get("address").getAsString());
            boolean ok = true;
            for (String palavra : normalizar(texto).split("\\s+"))
            {
                ok &= campos.contains(palavra);
            }
            if (ok)
            {
                achados.add(e);
                linhas.add(e.get("address").getAsString());
            }
        }
        adapter.clear();
        adapter.addAll(linhas);
    }

    private static String normalizar(String s)
    {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }
}
