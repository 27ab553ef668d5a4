/**
 * Stands in for the app's backend (not available): a small JSON server on the loopback, with the data of
 * stubs/data/dados.json (or the file named by the system property "stubserver.data"). Every answer is computed
 * from the request: distances, text search, tags, districts served, CEPs, users, orders and guides with elapsed time.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StubServer
{
    private static final double ALCANCE_METROS = 20000;

    private final HttpServer server;
    private final JsonObject dados;
    private final Map<String, Long> criados = new HashMap<>();
    private final Gson gson = new Gson();
    private int proximoId = 1;

    private StubServer(int porta) throws IOException
    {
        try (Reader leitor = new InputStreamReader(Files.newInputStream(Paths.get(System.getProperty("stubserver.data", "stubs/data/dados.json"))), "UTF-8"))
        {
            dados = new JsonParser().parse(leitor).getAsJsonObject();
        }
        long inicio = System.currentTimeMillis();
        for (String lista : new String[]{"orders", "guides"})
        {
            for (JsonElement e : dados.getAsJsonArray(lista))
            {
                JsonObject o = e.getAsJsonObject();
                long minutos = o.has("minutes_ago") ? o.remove("minutes_ago").getAsLong() : 0;
                criados.put(o.get("_id").getAsString(), inicio - minutos * 60000L);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        server.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange ex) throws IOException
            {
                atender(ex);
            }
        });
        server.start();
    }

    public static StubServer start(int porta)
    {
        try
        {
            return new StubServer(porta);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    public static void main(String[] args)
    {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer em http://127.0.0.1:" + s.getPort() + "/");
    }

    private synchronized void atender(HttpExchange ex) throws IOException
    {
        int codigo = 200;
        JsonElement resposta;
        try
        {
            String metodo = ex.getRequestMethod();
            String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            JsonObject corpo = corpo(ex.getRequestBody());
            String meio = p.length < 2 ? "" : p[1].matches("search|login") ? "/" + p[1] : "/*";
            String rota = metodo + " " + p[0] + meio + (p.length > 2 ? "/" + p[2] : "");
            String id = p.length > 1 ? p[1] : null;
            switch (rota)
            {
                case "POST places/search":
                    resposta = buscarPlaces(corpo);
                    break;
                case "GET places/*":
                    resposta = comDistancia(place(id), 0, 0, false);
                    break;
                case "GET places/*/menu":
                    place(id);
                    resposta = dados.getAsJsonObject("menus").has(id) ? comFavoritos(dados.getAsJsonObject("menus").getAsJsonObject(id).deepCopy(), query.get("user")) : objeto("menu", new JsonArray());
                    break;
                case "GET places/*/atende":
                    resposta = objeto("atende", contem(place(id).getAsJsonArray("bairros"), query.get("bairro")));
                    break;
                case "POST promotions/search":
                    resposta = objeto("promotions", promocoes(num(corpo, "lat"), num(corpo, "lng")));
                    break;
                case "GET users/*/favorites":
                    resposta = objeto("places", favoritos(usuario("_id", id), Double.parseDouble(query.getOrDefault("lat", "0")), Double.parseDouble(query.getOrDefault("lng", "0"))));
                    break;
                case "POST users/login":
                    resposta = login(corpo);
                    break;
                case "PUT users":
                    resposta = editarUsuario(corpo);
                    break;
                case "POST users/*/favorite_products":
                    resposta = favoritarProduto(usuario("_id", id), corpo);
                    break;
                case "GET cep/*":
                    JsonObject ceps = dados.getAsJsonObject("ceps");
                    String cep = id.replaceAll("\\D", "");
                    if (!ceps.has(cep))
                    {
                        throw new Erro(404, "CEP não encontrado.");
                    }
                    resposta = ceps.get(cep);
                    break;
                case "GET orders/*":
                    resposta = comTempo(item("orders", id, "Pedido não encontrado."));
                    break;
                case "GET guides/*":
                    resposta = comTempo(item("guides", id, "Guia não encontrada."));
                    break;
                case "POST orders/*/status":
                case "POST guides/*/status":
                    JsonObject o = item(p[0], id, "Não encontrado.");
                    for (Map.Entry<String, JsonElement> e : corpo.entrySet())
                    {
                        o.add(e.getKey(), e.getValue());
                    }
                    resposta = comTempo(o);
                    break;
                default:
                    throw new Erro(404, "Rota não encontrada.");
            }
        }
        catch (Erro e)
        {
            codigo = e.codigo;
            resposta = objeto("message", e.getMessage());
        }
        catch (RuntimeException e)
        {
            codigo = 400;
            resposta = objeto("message", "Requisição inválida: " + e);
        }
        byte[] bytes = gson.toJson(resposta).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(codigo, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // Places within reach of lat/lng, matching search and tags and offering any of the tipos; carousel items of the tags found in reach.
    private JsonObject buscarPlaces(JsonObject filtro)
    {
        List<JsonObject> perto = perto(num(filtro, "lat"), num(filtro, "lng"));
        List<String> tagsPerto = new ArrayList<>();
        for (JsonObject pl : perto)
        {
            for (JsonElement t : pl.getAsJsonArray("tags"))
            {
                tagsPerto.add(normalizar(t.getAsString()));
            }
        }
        String busca = texto(filtro, "search");
        List<JsonObject> achados = new ArrayList<>();
        for (JsonObject pl : perto)
        {
            String campos = normalizar(texto(pl, "restaurantname") + " " + texto(pl, "address") + " " + texto(pl, "district") + " " + pl.get("tags"));
            boolean ok = true;
            for (String palavra : normalizar(busca).split("\\s+"))
            {
                ok &= campos.contains(palavra);
            }
            for (JsonElement t : lista(filtro, "tags"))
            {
                ok &= contem(pl.getAsJsonArray("tags"), t.getAsString());
            }
            boolean algumTipo = lista(filtro, "tipos").size() == 0;
            for (JsonElement t : lista(filtro, "tipos"))
            {
                String tipo = t.getAsString();
                algumTipo |= tipo.equals("delivery") ? bool(pl, "delivery") : tipo.equals("comanda") ? bool(pl, "comanda_facil") : tipo.equals("agendamento") && bool(pl, "delivery_agenda");
            }
            ok &= algumTipo;
            if (ok)
            {
                achados.add(pl);
            }
        }
        if ("nome".equals(texto(filtro, "ordem")))
        {
            Collections.sort(achados, new Comparator<JsonObject>()
            {
                @Override
                public int compare(JsonObject a, JsonObject b)
                {
                    return normalizar(texto(a, "restaurantname")).compareTo(normalizar(texto(b, "restaurantname")));
                }
            });
        }
        List<JsonObject> carousel = new ArrayList<>();
        for (JsonElement c : dados.getAsJsonArray("carousel"))
        {
            if (tagsPerto.contains(normalizar(texto(c.getAsJsonObject(), "tag"))))
            {
                carousel.add(c.getAsJsonObject());
            }
        }
        Collections.sort(carousel, new Comparator<JsonObject>()
        {
            @Override
            public int compare(JsonObject a, JsonObject b)
            {
                return a.get("order").getAsInt() - b.get("order").getAsInt();
            }
        });
        JsonObject r = objeto("message", "ok");
        r.add("places", gson.toJsonTree(achados));
        r.add("carousel", gson.toJsonTree(carousel));
        return r;
    }

    private List<JsonObject> perto(double lat, double lng)
    {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : dados.getAsJsonArray("places"))
        {
            JsonObject pl = comDistancia(e.getAsJsonObject(), lat, lng, true);
            if (pl.get("calculated").getAsDouble() <= ALCANCE_METROS)
            {
                r.add(pl);
            }
        }
        ordenarPorDistancia(r);
        return r;
    }

    private JsonArray promocoes(double lat, double lng)
    {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : dados.getAsJsonArray("promotions"))
        {
            JsonObject promo = e.getAsJsonObject().deepCopy();
            JsonObject pl = comDistancia(place(texto(promo, "restaurant")), lat, lng, true);
            if (pl.get("calculated").getAsDouble() <= ALCANCE_METROS)
            {
                promo.add("restaurant_details", pl);
                r.add(promo);
            }
        }
        Collections.sort(r, new Comparator<JsonObject>()
        {
            @Override
            public int compare(JsonObject a, JsonObject b)
            {
                return Double.compare(a.getAsJsonObject("restaurant_details").get("calculated").getAsDouble(), b.getAsJsonObject("restaurant_details").get("calculated").getAsDouble());
            }
        });
        return gson.toJsonTree(r).getAsJsonArray();
    }

    private JsonArray favoritos(JsonObject usuario, double lat, double lng)
    {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement id : lista(usuario, "favorites"))
        {
            r.add(comDistancia(place(id.getAsString()), lat, lng, true));
        }
        ordenarPorDistancia(r);
        return gson.toJsonTree(r).getAsJsonArray();
    }

    private JsonObject login(JsonObject corpo)
    {
        JsonObject u = null;
        for (JsonElement e : dados.getAsJsonArray("users"))
        {
            JsonObject c = e.getAsJsonObject();
            if (texto(c, "email").equalsIgnoreCase(texto(corpo, "email").trim()) && texto(c, "senha").equals(texto(corpo, "senha")))
            {
                u = c;
            }
        }
        if (u == null)
        {
            throw new Erro(401, "E-mail ou senha incorretos.");
        }
        return semSenha(u);
    }

    // Replaces the user's data and address list; new addresses get an address_id.
    private JsonObject editarUsuario(JsonObject corpo)
    {
        JsonObject u = usuario("email", texto(corpo, "email"));
        for (String campo : new String[]{"username", "phone", "cpf"})
        {
            if (corpo.has(campo))
            {
                u.add(campo, corpo.get(campo));
            }
        }
        JsonArray enderecos = lista(corpo, "address_list");
        for (JsonElement e : enderecos)
        {
            JsonObject end = e.getAsJsonObject();
            if (texto(end, "address_id").isEmpty())
            {
                end.addProperty("address_id", "end" + System.currentTimeMillis() + (proximoId++));
            }
            end.add("user_id", u.get("_id"));
        }
        u.add("address_list", enderecos);
        return semSenha(u);
    }

    /**
     * Marks favorite on the menu's products that the user keeps among favorite_products, and puts those
     * products first in a "menu_favorito" category (none when the user has no favourite here).
     */
    private JsonObject comFavoritos(JsonObject menu, String userId)
    {
        if (userId != null)
        {
            JsonArray favoritos = usuario("_id", userId).getAsJsonArray("favorite_products");
            JsonArray meusFavoritos = new JsonArray();
            for (JsonElement categoria : menu.getAsJsonArray("menu"))
            {
                for (JsonElement produto : categoria.getAsJsonObject().getAsJsonArray("products"))
                {
                    boolean favorito = favoritos != null && favoritos.contains(produto.getAsJsonObject().get("_id"));
                    produto.getAsJsonObject().addProperty("favorite", favorito);
                    if (favorito)
                    {
                        meusFavoritos.add(produto.deepCopy());
                    }
                }
            }
            if (meusFavoritos.size() > 0)
            {
                JsonObject categoria = objeto("categoria_id", "menu_favorito");
                categoria.addProperty("categoria", "Meus Produtos Favoritos");
                categoria.addProperty("type", "Meus Produtos Favoritos");
                categoria.add("subtype", new JsonArray());
                categoria.add("products", meusFavoritos);
                JsonArray categorias = new JsonArray();
                categorias.add(categoria);
                categorias.addAll(menu.getAsJsonArray("menu"));
                menu.add("menu", categorias);
            }
        }
        return menu;
    }

    private JsonObject favoritarProduto(JsonObject usuario, JsonObject corpo)
    {
        if (!usuario.has("favorite_products"))
        {
            usuario.add("favorite_products", new JsonArray());
        }
        JsonArray produtos = usuario.getAsJsonArray("favorite_products");
        boolean favorito = bool(corpo, "favorito");
        produtos.remove(corpo.get("product_id"));
        if (favorito)
        {
            produtos.add(corpo.get("product_id"));
        }
        return objeto("favorito", favorito);
    }

    private JsonObject comTempo(JsonObject o)
    {
        JsonObject r = o.deepCopy();
        long s = Math.max(0, (System.currentTimeMillis() - criados.get(texto(o, "_id"))) / 1000);
        r.addProperty("elapsed", String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
        JsonObject info = r.has("promoguide_info") ? r.getAsJsonObject("promoguide_info") : null;
        if (info != null && info.has("restaurant"))
        {
            info.add("restaurant_details", place(texto(info, "restaurant")));
        }
        return r;
    }

    private JsonObject comDistancia(JsonObject place, double lat, double lng, boolean calcular)
    {
        JsonObject r = place.deepCopy();
        r.addProperty("calculated", calcular ? Math.round(haversine(lat, lng, num(place, "lat"), num(place, "lng"))) : 0);
        return r;
    }

    private static void ordenarPorDistancia(List<JsonObject> lista)
    {
        Collections.sort(lista, new Comparator<JsonObject>()
        {
            @Override
            public int compare(JsonObject a, JsonObject b)
            {
                return Double.compare(a.get("calculated").getAsDouble(), b.get("calculated").getAsDouble());
            }
        });
    }

    static double haversine(double lat1, double lng1, double lat2, double lng2)
    {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject place(String id)
    {
        return item("places", id, "Estabelecimento não encontrado.");
    }

    private JsonObject item(String lista, String id, String erro)
    {
        return procurar(lista, "_id", id, erro);
    }

    private JsonObject usuario(String campo, String valor)
    {
        return procurar("users", campo, valor, "Usuário não encontrado.");
    }

    private JsonObject procurar(String lista, String campo, String valor, String erro)
    {
        for (JsonElement e : dados.getAsJsonArray(lista))
        {
            if (texto(e.getAsJsonObject(), campo).equalsIgnoreCase(valor == null ? "" : valor))
            {
                return e.getAsJsonObject();
            }
        }
        throw new Erro(404, erro);
    }

    private static JsonObject semSenha(JsonObject u)
    {
        JsonObject r = u.deepCopy();
        r.remove("senha");
        return r;
    }

    private static boolean contem(JsonArray lista, String valor)
    {
        for (JsonElement e : lista)
        {
            if (normalizar(e.getAsString()).equals(normalizar(valor)))
            {
                return true;
            }
        }
        return false;
    }

    static String normalizar(String s)
    {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    private static JsonObject objeto(String chave, Object valor)
    {
        JsonObject o = new JsonObject();
        o.add(chave, valor instanceof JsonElement ? (JsonElement) valor : new Gson().toJsonTree(valor));
        return o;
    }

    private static String texto(JsonObject o, String campo)
    {
        JsonElement e = o.get(campo);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double num(JsonObject o, String campo)
    {
        JsonElement e = o.get(campo);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static boolean bool(JsonObject o, String campo)
    {
        JsonElement e = o.get(campo);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static JsonArray lista(JsonObject o, String campo)
    {
        JsonElement e = o.get(campo);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    private static Map<String, String> query(String raw) throws IOException
    {
        Map<String, String> r = new HashMap<>();
        if (raw != null)
        {
            for (String par : raw.split("&"))
            {
                int i = par.indexOf('=');
                if (i > 0)
                {
                    r.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
                }
            }
        }
        return r;
    }

    private static JsonObject corpo(InputStream in) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        int n;
        while ((n = in.read(bytes)) != -1)
        {
            buffer.write(bytes, 0, n);
        }
        JsonElement e = buffer.size() == 0 ? JsonNull.INSTANCE : new JsonParser().parse(buffer.toString("UTF-8"));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static class Erro extends RuntimeException
    {
        final int codigo;

        Erro(int codigo, String mensagem)
        {
            super(mensagem);
            this.codigo = codigo;
        }
    }
}
