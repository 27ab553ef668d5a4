/*
 * Sends user requests through ApiRequest: login, postal-code lookup, order and promotion-guide
 * status, neighbourhood coverage and product favouriting. Most methods map the whole reply object
 * onto a model with ApiRequest's Gson, while verificaAtendimentoBairro and favoritarProduto each
 * read a single field. Each callback runs on the main thread, except the encoding-failure path of
 * verificaAtendimentoBairro, which answers at once on the calling thread.
 */
package br.com.vallavel.socialplace.services.api;

import android.content.Context;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.model.ConsumedPromotionGuideModel;
import br.com.vallavel.socialplace.services.model.MyDeliveryModel;

/**
 * Login, CEP, pedidos, guias de promoção, atendimento por bairro e produtos favoritos.
 */
public class UserService
{
    public interface OnLogin
    {
        void onSucess(User user);

        void onError(String message);
    }

    public interface OnFindEndereco
    {
        void onSucess(UserAddress address);

        void onError(String textError);
    }

    public interface OnGetDelivery
    {
        void onSucess(MyDeliveryModel delivery);

        void onError(String message);
    }

    public interface OnGetGuide
    {
        void onSucess(ConsumedPromotionGuideModel guide);

        void onError(String message);
    }

    /**
     * result is 0 when the check could not be made, 1 when the place serves the neighbourhood and
     * 2 when it does not.
     */
    public interface OnVerificaAtendimentoBairro
    {
        void onResult(int result);
    }

    public interface OnFavoritar
    {
        void onSucess(boolean favorito);

        void onError(String message);
    }

    public static void login(Context ctx, String email, String senha, final OnLogin cb)
    {
        // The credentials go as the JSON body {"email", "senha"}, and the whole reply, not a
        // nested key, becomes the User.
        JsonObject corpo = new JsonObject();
        corpo.addProperty("email", email);
        corpo.addProperty("senha", senha);
        ApiRequest.executar("POST", "users/login", corpo, new ApiRequest.Resposta()
        {
            @Override
            public void onSucess(JsonObject json)
            {
                cb.onSucess(ApiRequest.gson.fromJson(json, User.class));
            }

            @Override
            public void onError(String message)
            {
                cb.onError(message);
            }
        });
    }

    public static void findEndereco(String cep, final OnFindEndereco cb)
    {
        // The cep is appended as given, and the reply object is mapped directly onto a
        // UserAddress.
        ApiRequest.get("cep/" + cep, new ApiRequest.Resposta()
        {
            @Override
            public void onSucess(JsonObject json)
            {
                cb.onSucess(ApiRequest.gson.fromJson(json, UserAddress.class));
            }

            @Override
            public void onError(String message)
            {
                cb.onError(message);
            }
        });
    }

    /**
     * Asks for an order's status by its id; the reply maps onto MyDeliveryModel, whose list fields
     * stay empty when the keys are absent.
     */
    public static void verifyStatusDelivery(String orderId, final OnGetDelivery cb)
    {
        ApiRequest.get("orders/" + orderId, new ApiRequest.Resposta()
        {
            @Override
            public void onSucess(JsonObject json)
            {
                cb.onSucess(ApiRequest.gson.fromJson(json, MyDeliveryModel.class));
            }

            @Override
            public void onError(String message)
            {
                cb.onError(message);
            }
        });
    }

    public static void verifyStatusGuide(String guideId, final OnGetGuide cb)
    {
        ApiRequest.get("guides/" + guideId, new ApiRequest.Resposta()
        {
            @Override
            public void onSucess(JsonObject json)
            {
                cb.onSucess(ApiRequest.gson.fromJson(json, ConsumedPromotionGuideModel.class));
            }

            @Override
            public void onError(String message)
            {
                cb.onError(message);
            }
        });
    }

    public static void verificaAtendimentoBairro(String placeId, String bairro, final OnVerificaAtendimentoBairro cb)
    {
        String rota;
        try
        {
            // The neighbourhood is URL-encoded because it is free text, e.g. "Vila Nova" becomes
            // "Vila+Nova"; a null bairro is sent as an empty value.
            rota = "places/" + placeId + "/atende?bairro=" + URLEncoder.encode(bairro == null ? "" : bairro, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; if it does, 0 is reported synchronously.
            cb.onResult(0);
            return;
        }
        ApiRequest.get(rota, new ApiRequest.Resposta()
        {
            @Override
            public void onSucess(JsonObject json)
            {
                // A missing atende key counts as not served (2), while any request or server error
                // gives 0 through onError below.
                cb.onResult(json.has("atende") && json.get("atende").getAsBoolean() ? 1 : 2);
            }

            @Override
            public void onError(String message)
            {
                cb.onResult(0);
            }
        });
    }

    /**
     * The request states the wanted favourite flag, and the callback receives the flag the server
     * returns in its favorito field.
     */
    public static void favoritarProduto(String userId, String productId, boolean favorito, final OnFavoritar cb)
    {
        JsonObject corpo = new JsonObject();
        corpo.addProperty("product_id", productId);
        corpo.addProperty("favorito", favorito);
        ApiRequest.executar("POST", "users/" + userId + "/favorite_products", corpo, new ApiRequest.Resposta()
        {
            @Override
            public void onSucess(JsonObject json)
            {
                cb.onSucess(json.get("favorito").getAsBoolean());
            }

            @Override
            public void onError(String message)
            {
                cb.onError(message);
            }
        });
    }
}
