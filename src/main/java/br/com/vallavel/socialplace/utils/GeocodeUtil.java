/*
 * Builds UserAddress objects in two ways. One is reverse geocoding of coordinates through an
 * Android Geocoder set to Brazilian Portuguese. The other splits the formatted address string of a
 * Places Place into street, number, district, city, state and CEP. Both paths turn state names
 * into two-letter codes through uf and wrap coordinates with local. The Geocoder and its context
 * are static fields shared by every caller.
 */
package br.com.vallavel.socialplace.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.location.places.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import br.com.vallavel.socialplace.models.user.AddressLocation;
import br.com.vallavel.socialplace.models.user.UserAddress;

/**
 * Endereços a partir de coordenadas (Geocoder) e do endereço formatado de um Place.
 */
public class GeocodeUtil
{
    private static final String UFS = "Acre:AC;Alagoas:AL;Amapá:AP;Amazonas:AM;Bahia:BA;Ceará:CE;Distrito Federal:DF;Espírito Santo:ES;"
            + "Goiás:GO;Maranhão:MA;Mato Grosso:MT;Mato Grosso do Sul:MS;Minas Gerais:MG;Pará:PA;Paraíba:PB;Paraná:PR;Pernambuco:PE;"
            + "Piauí:PI;Rio de Janeiro:RJ;Rio Grande do Norte:RN;Rio Grande do Sul:RS;Rondônia:RO;Roraima:RR;Santa Catarina:SC;"
            + "São Paulo:SP;Sergipe:SE;Tocantins:TO";

    private static Geocoder geocoder;
    private static Context contextoGeocoder;

    // Um Geocoder por aplicação: os testes entregam os endereços a esta instância.
    public static Geocoder getGeocoder(Context ctx)
    {
        // A new Geocoder is made the first time and whenever the application context differs by
        // reference from the stored one.
        if (geocoder == null || contextoGeocoder != ctx.getApplicationContext())
        {
            contextoGeocoder = ctx.getApplicationContext();
            geocoder = new Geocoder(contextoGeocoder, new Locale("pt", "BR"));
        }
        return geocoder;
    }

    public static UserAddress getUserAddressByLocation(Context ctx, double lat, double lng)
    {
        List<UserAddress> enderecos = getUserAddressesByLocation(ctx, lat, lng, 1);
        // Null when the geocoder finds nothing or fails, since the list comes back empty in both
        // cases.
        return enderecos.isEmpty() ? null : enderecos.get(0);
    }

    public static List<UserAddress> getUserAddressesByLocation(Context ctx, double lat, double lng, int maxResults)
    {
        List<UserAddress> enderecos = new ArrayList<>();
        try
        {
            List<Address> lista = getGeocoder(ctx).getFromLocation(lat, lng, maxResults);
            if (lista != null)
            {
                for (Address a : lista)
                {
                    UserAddress u = new UserAddress();
                    // Only the first address line is used; a negative maximum index means the
                    // Address has no lines, so the full address stays null.
                    u.setAddress(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
                    u.setAddress_street(a.getThoroughfare());
                    u.setAddress_number(a.getSubThoroughfare());
                    u.setAddress_district(a.getSubLocality());
                    u.setAddress_city(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
                    u.setAddress_state(uf(a.getAdminArea()));
                    u.setAddress_cep(a.getPostalCode());
                    // The geocoder's own coordinates are preferred; the requested lat and lng fill
                    // in only where the Address lacks them.
                    u.setAddress_location(local(a.hasLatitude() ? a.getLatitude() : lat, a.hasLongitude() ? a.getLongitude() : lng));
                    enderecos.add(u);
                }
            }
        }
        catch (IOException e)
        {
            // An I/O failure from the geocoder gives the caller an empty list rather than an
            // exception.
            enderecos.clear();
        }
        return enderecos;
    }

    /**
     * Lê "Rua X, 123 - Bairro, Cidade - UF, 30130-010, Brasil" (número, bairro e CEP podem faltar).
     */
    public static UserAddress getAddressDetails(Place place)
    {
        if (place == null || place.getAddress() == null || place.getAddress().toString().trim().isEmpty())
        {
            return null;
        }
        UserAddress u = new UserAddress();
        u.setAddress(place.getAddress().toString());
        // Tracing the example: splitting on commas gives [Rua X, 123 - Bairro, Cidade - UF,
        // 30130-010, Brasil]. The country and then the CEP are removed from the end.
        List<String> partes = new ArrayList<>(Arrays.asList(place.getAddress().toString().split(",\\s*")));
        if (partes.get(partes.size() - 1).trim().matches("(?i)brasil|brazil"))
        {
            partes.remove(partes.size() - 1);
        }
        if (!partes.isEmpty() && partes.get(partes.size() - 1).trim().matches("\\d{5}-?\\d{3}"))
        {
            u.setAddress_cep(partes.remove(partes.size() - 1).trim());
        }
        // At least two parts must remain, so that a lone street part containing " - " is not read
        // as city and state. In the example, "Cidade - UF" becomes city Cidade and state UF.
        if (partes.size() > 1 && partes.get(partes.size() - 1).contains(" - "))
        {
            String[] cidade = partes.remove(partes.size() - 1).split(" - ");
            u.setAddress_city(cidade[0].trim());
            u.setAddress_state(uf(cidade[1].trim()));
        }
        // The remaining parts are joined again with ", " and split once on " - ". In the example,
        // "Rua X, 123 - Bairro" gives the street part "Rua X, 123" and the district "Bairro". The
        // street part then splits once more into street "Rua X" and number "123".
        String[] ruaEBairro = join(partes).split(" - ", 2);
        String[] ruaENumero = ruaEBairro[0].split(",\\s*", 2);
        u.setAddress_street(ruaENumero[0].trim());
        if (ruaENumero.length > 1)
        {
            u.setAddress_number(ruaENumero[1].trim());
        }
        if (ruaEBairro.length > 1)
        {
            u.setAddress_district(ruaEBairro[1].trim());
        }
        if (place.getLatLng() != null)
        {
            u.setAddress_location(local(place.getLatLng().latitude, place.getLatLng().longitude));
        }
        return u;
    }

    private static String join(List<String> partes)
    {
        StringBuilder s = new StringBuilder();
        for (String p : partes)
        {
            s.append(s.length() > 0 ? ", " : "").append(p.trim());
        }
        return s.toString();
    }

    private static AddressLocation local(double lat, double lng)
    {
        AddressLocation l = new AddressLocation();
        l.setLat(lat);
        l.setLng(lng);
        return l;
    }

    private static String uf(String estado)
    {
        for (String par : UFS.split(";"))
        {
            // Matches the full state name without regard to case, so "são paulo" gives SP. A name
            // not in the table, a value that is already a code, or null is returned unchanged.
            if (par.split(":")[0].equalsIgnoreCase(estado))
            {
                return par.split(":")[1];
            }
        }
        return estado;
    }
}
