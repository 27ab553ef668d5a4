package br.com.vallavel.socialplace;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Starts the stub server once and points the app at it; helpers to wait for the app's background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase
{
    protected static StubServer servidor;

    @Before
    public void iniciarServidor()
    {
        if (servidor == null)
        {
            servidor = StubServer.start(0);
        }
        System.setProperty("socialplace.api.url", "http://127.0.0.1:" + servidor.getPort() + "/");
    }

    /** Runs the main looper until the condition holds (background requests post their answers to it). */
    public static void aguardar(Callable<Boolean> condicao) throws Exception
    {
        long fim = System.currentTimeMillis() + 10000;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.call())
            {
                return;
            }
            assertTrue("tempo esgotado", System.currentTimeMillis() < fim);
            Thread.sleep(20);
        }
    }

    /** Texts of the visible TextViews under a view, in order. */
    public static List<String> textos(View v)
    {
        List<String> lista = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE)
        {
            return lista;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
        {
            lista.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                lista.addAll(textos(((ViewGroup) v).getChildAt(i)));
            }
        }
        return lista;
    }
}
