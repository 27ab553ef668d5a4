/*
 * Runs JSON HTTP requests for the service classes on one background thread and hands each outcome
 * to a Resposta on the Android main thread. executar joins getBaseUrl with a route, sends an
 * optional body serialized by the shared Gson and reads the reply. The result is either a
 * JsonObject for onSucess or a message for onError; get is executar with GET and no body.
 */
package br.com.vallavel.socialplace.services.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Pedido HTTP com JSON, usado pelos serviços: corre numa thread de fundo e entrega o resultado na thread principal.
 */
public class ApiRequest
{
    static final String ERRO_CONEXAO = "Não foi possível conectar ao servidor. Verifique sua conexão.";
    static final Gson gson = new Gson();

    /**
     * Tied to the main looper, so every callback posted through it runs on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    // Uma requisição por vez: as respostas chegam na ordem em que foram pedidas
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable r)
        {
            // All requests share this thread, so one held up by its timeouts (10 s to connect, 20
            // s to read) delays every request queued behind it.
            Thread t = new Thread(r, "api-request");
            // A daemon thread does not keep the JVM from exiting while a request is pending.
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Exactly one of these runs per request, on the main thread; onSucess always gets a non-null
     * object, which is empty when the reply body was empty.
     */
    interface Resposta
    {
        void onSucess(JsonObject json);

        void onError(String message);
    }

    public static String getBaseUrl()
    {
        return System.getProperty("socialplace.api.url", "http://localhost:8080/");
    }

    static void get(String rota, Resposta resposta)
    {
        executar("GET", rota, null, resposta);
    }

    static void executar(final String metodo, final String rota, final Object corpo, final Resposta resposta)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                JsonObject json = null;
                String erro;
                try
                {
                    HttpURLConnection con = (HttpURLConnection) new URL(getBaseUrl() + rota).openConnection();
                    con.setConnectTimeout(10000);
                    con.setReadTimeout(20000);
                    con.setRequestMethod(metodo);
                    con.setRequestProperty("Accept", "application/json");
                    if (corpo != null)
                    {
                        con.setDoOutput(true);
                        con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = con.getOutputStream();
                        out.write(gson.toJson(corpo).getBytes("UTF-8"));
                        out.close();
                    }
                    int codigo = con.getResponseCode();
                    // From status 400 upward the reply body is in the error stream, which may be
                    // null; ler then returns "".
                    String texto = ler(codigo >= 400 ? con.getErrorStream() : con.getInputStream());
                    con.disconnect();
                    // An empty body becomes an empty object so that both branches can inspect it;
                    // text that cannot be parsed throws a RuntimeException, caught below.
                    JsonElement elemento = texto.isEmpty() ? new JsonObject() : new JsonParser().parse(texto);
                    if (codigo >= 400)
                    {
                        JsonElement message = elemento.isJsonObject() ? elemento.getAsJsonObject().get("message") : null;
                        // When the body has no message field, a 404 for instance gives "Erro no
                        // servidor (404).".
                        erro = message != null && !message.isJsonNull() ? message.getAsString() : "Erro no servidor (" + codigo + ").";
                    }
                    else
                    {
                        // A body that is a JSON array or primitive throws here and is reported as
                        // "Resposta inválida do servidor.".
                        json = elemento.getAsJsonObject();
                        erro = null;
                    }
                }
                catch (IOException e)
                {
                    erro = ERRO_CONEXAO;
                }
                catch (RuntimeException e)
                {
                    erro = "Resposta inválida do servidor.";
                }
                final JsonObject resultado = json;
                final String mensagem = erro;
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mensagem == null)
                        {
                            resposta.onSucess(resultado);
                        }
                        else
                        {
                            resposta.onError(mensagem);
                        }
                    }
                });
            }
        });
    }

    private static String ler(InputStream in) throws IOException
    {
        if (in == null)
        {
            return "";
        }
        // Bytes are collected first and decoded as UTF-8 once at the end, so a multi-byte
        // character split across two 4096-byte reads is not corrupted.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        int n;
        while ((n = in.read(bytes)) != -1)
        {
            buffer.write(bytes, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
}
