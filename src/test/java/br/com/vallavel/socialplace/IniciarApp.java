package br.com.vallavel.socialplace;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.utils.GeocodeUtil;

/**
 * The start command (README): launches the launcher activity with a location fix in Belo Horizonte and prints what
 * the home screen shows. Not part of the test suite (run with -Dtest=IniciarApp).
 */
@Config(qualifiers = "h2000dp") // a tall screen, so every place of the list is laid out and printed
public class IniciarApp extends TestBase
{
    /** Grants the location, gives the geocoder an address and the location manager a fix. */
    public static void darLocalizacao(double lat, double lng, String bairro, String cidade)
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Address endereco = new Address(new Locale("pt", "BR"));
        endereco.setThoroughfare("Rua Antônio de Albuquerque");
        endereco.setSubThoroughfare("100");
        endereco.setSubLocality(bairro);
        endereco.setLocality(cidade);
        endereco.setAdminArea("Minas Gerais");
        endereco.setLatitude(lat);
        endereco.setLongitude(lng);
        shadowOf(GeocodeUtil.getGeocoder(app)).setFromLocation(Collections.singletonList(endereco));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void iniciar() throws Exception
    {
        darLocalizacao(-19.9380, -43.9350, "Savassi", "Belo Horizonte");
        final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        aguardar(() -> ((RecyclerView) main.findViewById(R.id.lv_fragment_chats)).getAdapter().getItemCount() > 1);
        System.out.println("---- SocialPlace: tela inicial ----");
        for (String texto : textos(main.getWindow().getDecorView()))
        {
            System.out.println(texto);
        }
    }
}
