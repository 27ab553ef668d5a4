/*
 * Wraps LocationManager for one Activity. conectar checks the fine-location permission, registers
 * one listener on whichever of the GPS and network providers exist, and posts the last known fix.
 * entregar passes fixes to the callback while the tracker is enabled and, in single-shot mode,
 * unregisters on delivery. The static helpers accept a null tracker, so callers can forward
 * lifecycle and permission events without checks. A granted permission result makes
 * onRequestResult connect again.
 */
package br.com.vallavel.socialplace.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import br.com.vallavel.socialplace.interfaces.OnLocationGivenCallback;

/**
 * Localização pelo LocationManager (GPS e rede). As formas estáticas aceitam um rastreador nulo.
 */
public class LocationTracker
{
    /**
     * Request code passed to requestPermissions and matched in onRequestResult; any other code is
     * ignored there.
     */
    public static final int REQUEST_PERMISSAO_LOCALIZACAO = 9001;

    private final Activity activity;
    private final boolean continuo;
    private final boolean pedirPermissao;
    private final OnLocationGivenCallback callback;
    private final LocationManager locationManager;
    /**
     * Starts true. While it is false, fixes still arrive from the providers but are not passed to
     * the callback.
     */
    private boolean enabled = true;

    private final LocationListener listener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            entregar(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onProviderDisabled(String provider)
        {
        }
    };

    // continuo: segue recebendo posições após a primeira; pedirPermissao: pede a permissão quando falta.
    public LocationTracker(Activity activity, boolean continuo, boolean pedirPermissao, OnLocationGivenCallback callback)
    {
        this.activity = activity;
        this.continuo = continuo;
        this.pedirPermissao = pedirPermissao;
        this.callback = callback;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    private void conectar()
    {
        // Without permission nothing is registered; the request, when one is made, completes in
        // onRequestResult, which calls conectar again.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            if (pedirPermissao)
            {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSAO_LOCALIZACAO);
            }
            return;
        }
        // Any earlier registration of the listener is dropped before the providers are registered
        // again.
        locationManager.removeUpdates(listener);
        Location ultima = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
        {
            // Only providers the device has are registered. A minimum time and distance of 0 ask
            // for every update, and updates are delivered on the main looper.
            if (locationManager.getAllProviders().contains(provider))
            {
                locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                // GPS is tried first, so its last fix wins; the network fix is used only when GPS
                // has none.
                if (ultima == null)
                {
                    ultima = locationManager.getLastKnownLocation(provider);
                }
            }
        }
        if (ultima != null)
        {
            // Entregue depois, como uma posição nova, para não chegar antes de a tela existir
            final Location posicao = ultima;
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    entregar(posicao);
                }
            });
        }
    }

    private void entregar(Location location)
    {
        // A null callback or a disabled tracker drops the fix. In that case the updates are also
        // left registered, even in single-shot mode.
        if (enabled && callback != null)
        {
            if (!continuo)
            {
                locationManager.removeUpdates(listener);
            }
            callback.onLocationGiven(location.getLatitude(), location.getLongitude());
        }
    }

    public static void setEnabled(LocationTracker t, boolean enabled)
    {
        if (t != null)
        {
            t.enabled = enabled;
        }
    }

    public static boolean isEnabled(LocationTracker t)
    {
        return t != null && t.enabled;
    }

    public static void connect(LocationTracker t)
    {
        if (t != null)
        {
            t.conectar();
        }
    }

    public static void disconnect(LocationTracker t)
    {
        if (t != null)
        {
            // Unregisters the listener without changing enabled, so a later connect resumes
            // delivery.
            t.locationManager.removeUpdates(t.listener);
        }
    }

    // O rastreador não abre outras telas: resultados de outros pedidos são ignorados.
    public static void onActivityResult(LocationTracker t, int requestCode, int resultCode, Intent data)
    {
    }

    public static void onRequestResult(LocationTracker t, int requestCode, String[] permissions, int[] grantResults)
    {
        // Connects only when the first result for this request code is granted; an empty result
        // array, which a cancelled request can give, does nothing.
        if (t != null && requestCode == REQUEST_PERMISSAO_LOCALIZACAO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            t.conectar();
        }
    }
}
