/*
 * Fetches places, promotions and a place's menu through ApiRequest. Each method pairs a route with
 * a Resposta that turns keys of the reply object into model lists with ApiRequest's Gson and
 * passes them to the caller's callback. Callbacks run on the main thread, and server or connection
 * failures arrive as onError with ApiRequest's message.
 */
package br.com.vallavel.socialplace.services.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.place.Carousel;
import br.com.vallavel.socialplace.models.place.pizza.MenuPizzaModel;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.model.FilterModel;
import br.com.vallavel.socialplace.services.model.MenuModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.PromotionModel;

/**
 * Estabelecimentos, promoções, favoritos e cardápio vindos do servidor.
 */
public class PlaceService
{
    public interface OnGetListPlaces
    {
        void onSucess(String message, List<PlaceModel> places, List<Carousel> carousel);

        void onError(String message);
    }

    public interface OnGetListPromotions
    {
        void onSucess(List<PromotionModel> promotions);

        void onError(String message);
    }

    public interface OnGetMenu
    {
        void onSucess(List<MenuModel> menu, MenuPizzaModel menuPizza);

        void onError(String message);
    }

    /**
     * Posts the filter serialized as the JSON body; Gson's default settings leave null fields out
     * of it.
     */
    public static void getListOfPlacesByLocation(Context ctx, FilterModel filter, final OnGetListPlaces cb)
    {
        ApiRequest.executar("POST", "places/search", filter, respostaPlaces(cb));
    }

    /**
     * lat and lng are appended with Java's default double formatting, e.g. -23.5 and -46.6 give
     * "?lat=-23.5&lng=-46.6".
     */
    public static void getFavoritePlaces(Context ctx, String userId, double lat, double lng, final OnGetListPlaces cb)
    {
        ApiRequest.get("users/" + userId + "/favorites?lat=" + lat + "&lng=" + lng, respostaPlaces(cb));
    }

    /**
     * Shared by the search and the favorites request, since both replies carry the same keys: an
     * optional message, places and carousel. A missing places or carousel key reaches the callback
     * as a null list, not an empty one.
     */
    private static ApiRequest.Resposta respostaPlaces(final OnGetListPlaces cb)
    {
        return new ApiRequest.Resposta()
        {
            @Override
            public void onSucess(JsonObject json)
            {
                String message = json.has("message") ? json.get("message").getAsString() : null;
                List<PlaceModel> places = ApiRequest.gson.fromJson(json.get("places"), new TypeToken<List<PlaceModel>>() {}.getType());
                List<Carousel> carousel = ApiRequest.gson.fromJson(json.get("carousel"), new TypeToken<List<Carousel>>() {}.getType());
                cb.onSucess(message, places, carousel);
            }

            @Override
            public void onError(String message)
            {
                cb.onError(message);
            }
        };
    }

    /**
     * Sends the same filter body as the place search, but to promotions/search; only the
     * promotions key of the reply is used.
     */
    public static void getListOfPromotions(Context ctx, FilterModel filter, final OnGetListPromotions cb)
    {
        ApiRequest.executar("POST", "promotions/search", filter, new ApiRequest.Resposta()
        {
            @Override
            public void onSucess(JsonObject json)
            {
                List<PromotionModel> promotions = ApiRequest.gson.fromJson(json.get("promotions"), new TypeToken<List<PromotionModel>>() {}.getType());
                cb.onSucess(promotions);
            }

            @Override
            public void onError(String message)
            {
                cb.onError(message);
            }
        });
    }

    /**
     * The logged-in user, if any, is added as a query parameter, e.g. "places/p1/menu?user=u1";
     * with no user the route is just "places/p1/menu".
     */
    public static void getMenu(Context ctx, String placeId, final OnGetMenu cb)
    {
        User user = SocialPlaceApp.getGlobalContext().getUser_2();
        ApiRequest.get("places/" + placeId + "/menu" + (user != null ? "?user=" + user.get_id() : ""), new ApiRequest.Resposta()
        {
            @Override
            public void onSucess(JsonObject json)
            {
                List<MenuModel> menu = ApiRequest.gson.fromJson(json.get("menu"), new TypeToken<List<MenuModel>>() {}.getType());
                // Read as a single object, not a list; a reply without menu_pizza passes null to
                // onSucess.
                MenuPizzaModel menuPizza = ApiRequest.gson.fromJson(json.get("menu_pizza"), MenuPizzaModel.class);
                cb.onSucess(menu, menuPizza);
            }

            @Override
            public void onError(String message)
            {
                cb.onError(message);
            }
        });
    }
}
