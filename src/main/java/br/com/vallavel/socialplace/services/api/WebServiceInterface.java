/*
 * Sends a profile edit and reads one place, both through ApiRequest, with callbacks on the main
 * thread. putEditUser PUTs the Gson-serialized CadastroModel to users and maps the reply onto
 * User. getReadRestaurant GETs places/<id> and maps the reply onto PlaceModel.
 */
package br.com.vallavel.socialplace.services.api;

import android.content.Context;

import com.google.gson.JsonObject;

import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.model.CadastroModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;

/**
 * Edição do cadastro do usuário e leitura de um estabelecimento.
 */
public class WebServiceInterface
{
    public interface OnPutEditUser
    {
        void onError(String erroMessage);

        void onSuccess(User user);
    }

    public interface OnGetReadRestaurant
    {
        void onSuccess(PlaceModel place);

        void onError(String erroMensagem);
    }

    public static void putEditUser(Context ctx, CadastroModel model, final OnPutEditUser cb)
    {
        // Only the fields set on the model are sent, because Gson's default settings leave null
        // fields out of the body.
        ApiRequest.executar("PUT", "users", model, new ApiRequest.Resposta()
        {
            @Override
            public void onSucess(JsonObject json)
            {
                cb.onSuccess(ApiRequest.gson.fromJson(json, User.class));
            }

            @Override
            public void onError(String message)
            {
                cb.onError(message);
            }
        });
    }

    public static void getReadRestaurant(Context ctx, String placeId, final OnGetReadRestaurant cb)
    {
        // placeId is joined into the route as given, so it must already be URL-safe.
        ApiRequest.get("places/" + placeId, new ApiRequest.Resposta()
        {
            @Override
            public void onSucess(JsonObject json)
            {
                cb.onSuccess(ApiRequest.gson.fromJson(json, PlaceModel.class));
            }

            @Override
            public void onError(String message)
            {
                cb.onError(message);
            }
        });
    }
}
