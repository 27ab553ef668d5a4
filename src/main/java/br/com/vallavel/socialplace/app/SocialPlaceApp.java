/*
 * Publishes itself through a static field in onCreate so any code can reach it with
 * getGlobalContext. Objects are stored through ler and gravar, which convert to and from JSON with
 * SocialUtils, and boolean flags through getFlag and setFlag. The user, delivery and
 * promotion-guide objects are cached in fields after the first read, so callers change the
 * returned object and then call the matching save. The address, last location and comanda are read
 * from storage on every call. Writes use apply, which returns before the data reaches disk.
 */
package br.com.vallavel.socialplace.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import java.lang.reflect.Type;

import br.com.vallavel.socialplace.models.delivery.DeliveryUser;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.model.ConsumedPromotionGuideModel;
import br.com.vallavel.socialplace.services.model.LocationModel;
import br.com.vallavel.socialplace.utils.SocialUtils;

/**
 * Aplicacao. Guarda o estado do usuario (login, endereco de busca, carrinho, comanda, avisos ja vistos)
 * nas SharedPreferences "socialplace", objetos em JSON, para sobreviver a um reinicio.
 */
public class SocialPlaceApp extends Application
{
    private static final String PREFS = "socialplace";
    private static final String KEY_USER = "user";
    private static final String KEY_ADDRESS_SEARCH = "user_address_search";
    private static final String KEY_LAST_LOCATION = "last_location";
    private static final String KEY_DELIVERY = "delivery_user";
    private static final String KEY_COMANDA = "comanda";
    private static final String KEY_GUIDE = "consumed_promotion_guide";
    private static final String KEY_FIRST_TIME_POPUP = "first_time_popup_seen";
    private static final String KEY_NOVO_CADASTRO = "novo_cadastro";
    private static final String KEY_CATEGORIA_FIRST_TIME = "categoria_first_time";
    private static final String KEY_FILTER_FIRST_TIME = "filter_first_time";

    /**
     * Null until onCreate runs.
     */
    private static SocialPlaceApp instance;

    // Objetos em memoria: os chamadores alteram o objeto devolvido e depois pedem para salvar.
    private User user;
    private DeliveryUser deliveryUser;
    private ConsumedPromotionGuideModel consumedPromotionGuideModel;

    public static SocialPlaceApp getGlobalContext()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }

    private SharedPreferences prefs()
    {
        return getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    /**
     * A missing key returns null without parsing; the result is cast to whatever the caller
     * expects, so key and type must match what was stored.
     */
    private <T> T ler(String key, Type type)
    {
        String json = prefs().getString(key, null);
        return json == null ? null : SocialUtils.<T>jsonToObject(json, type);
    }

    /**
     * Null removes the key, so a later ler returns null rather than an empty object.
     */
    private void gravar(String key, Object o)
    {
        if (o == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, SocialUtils.objectToString(o)).apply();
        }
    }

    private boolean getFlag(String key, boolean padrao)
    {
        return prefs().getBoolean(key, padrao);
    }

    private void setFlag(String key, boolean value)
    {
        prefs().edit().putBoolean(key, value).apply();
    }

    // Usuario

    public User getUser_2()
    {
        // Cached after the first successful read; while nothing is stored, each call reads storage
        // again.
        if (user == null) {
            user = ler(KEY_USER, User.class);
        }
        return user;
    }

    /**
     * Updates the cache and storage together; passing null removes the stored user and so makes
     * isUserLoggedIn false.
     */
    public void saveUser(User user)
    {
        this.user = user;
        gravar(KEY_USER, user);
    }

    public void updateUser(User user)
    {
        saveUser(user);
    }

    public boolean isUserLoggedIn()
    {
        // Logged in just means a stored or cached user exists.
        return getUser_2() != null;
    }

    public boolean isDefaultApp()
    {
        return true;
    }

    // Endereco e localizacao

    public UserAddress getUserAddressSearch()
    {
        // Not cached: every call parses the stored JSON again, so edits to the returned object are
        // lost unless passed to saveUserAddressSearch.
        return ler(KEY_ADDRESS_SEARCH, UserAddress.class);
    }

    public void saveUserAddressSearch(UserAddress address)
    {
        gravar(KEY_ADDRESS_SEARCH, address);
    }

    public void cleanUserAddressSearch()
    {
        gravar(KEY_ADDRESS_SEARCH, null);
    }

    public void setLocationTrackerLastLocation(Location location)
    {
        // Only latitude and longitude are kept; location must not be null.
        LocationModel model = new LocationModel();
        model.setLat(location.getLatitude());
        model.setLng(location.getLongitude());
        gravar(KEY_LAST_LOCATION, model);
    }

    public LocationModel getLocationTrackerLastLocation()
    {
        return ler(KEY_LAST_LOCATION, LocationModel.class);
    }

    // Avisos de primeira vez

    public boolean hasSeenFirstTimePopup()
    {
        return getFlag(KEY_FIRST_TIME_POPUP, false);
    }

    public void saveFirstTimePopup(boolean seen)
    {
        setFlag(KEY_FIRST_TIME_POPUP, seen);
    }

    public boolean isNovoCadastro()
    {
        return getFlag(KEY_NOVO_CADASTRO, false);
    }

    public void saveNovoCadastro(boolean novoCadastro)
    {
        setFlag(KEY_NOVO_CADASTRO, novoCadastro);
    }

    public boolean isFirstTimeCategoriaOpened()
    {
        // These two first-time flags default to true until saved, unlike the popup and
        // registration flags, which default to false.
        return getFlag(KEY_CATEGORIA_FIRST_TIME, true);
    }

    public void saveFirstTimeCategoriaOpened(boolean firstTime)
    {
        setFlag(KEY_CATEGORIA_FIRST_TIME, firstTime);
    }

    public boolean isFilterFirstTime()
    {
        return getFlag(KEY_FILTER_FIRST_TIME, true);
    }

    public void saveFirstFilterOpened(boolean firstTime)
    {
        setFlag(KEY_FILTER_FIRST_TIME, firstTime);
    }

    public boolean isChooseCaseAutoSelectionDontShowAgain(int currentCase, boolean isPromoGuide)
    {
        // The key combines both arguments, e.g. case 2 with the promo guide gives
        // "choose_case_2_true", so each pair keeps its own flag.
        return getFlag("choose_case_" + currentCase + "_" + isPromoGuide, false);
    }

    public void saveChooseCaseAutoSelectionDontShowAgain(boolean value, int currentCase, boolean isPromoGuide)
    {
        setFlag("choose_case_" + currentCase + "_" + isPromoGuide, value);
    }

    // Carrinho / pedido

    public DeliveryUser getDeliveryUser()
    {
        // Never null: with nothing stored, a new empty DeliveryUser is cached but not written
        // until saveDelivery.
        if (deliveryUser == null) {
            deliveryUser = ler(KEY_DELIVERY, DeliveryUser.class);
            if (deliveryUser == null) {
                deliveryUser = new DeliveryUser();
            }
        }
        return deliveryUser;
    }

    public void saveDelivery()
    {
        gravar(KEY_DELIVERY, getDeliveryUser());
    }

    public void saveDelivery(int currentCase)
    {
        getDeliveryUser().setCurrentChoose(currentCase);
        saveDelivery();
    }

    /** Descarta carrinho, comanda e promocao consumida. */
    public void cleanDelivery()
    {
        // Cached objects are replaced, not just the keys removed, because the getters return the
        // cache without rereading storage; the user and address stay untouched.
        deliveryUser = new DeliveryUser();
        consumedPromotionGuideModel = new ConsumedPromotionGuideModel();
        gravar(KEY_DELIVERY, null);
        gravar(KEY_GUIDE, null);
        gravar(KEY_COMANDA, null);
    }

    public String getComanda()
    {
        // Stored as a plain string, not JSON, so it does not go through ler and gravar; null when
        // none is stored.
        return prefs().getString(KEY_COMANDA, null);
    }

    public void setComanda(String comanda)
    {
        // Passing null removes the key, as SharedPreferences.Editor.putString does for null.
        prefs().edit().putString(KEY_COMANDA, comanda).apply();
    }

    /** Nunca nulo: sem promocao guardada devolve um modelo vazio (get_id() nulo). */
    public ConsumedPromotionGuideModel getConsumedPromotionGuideModel()
    {
        // Same lazy load with an empty fallback as getDeliveryUser.
        if (consumedPromotionGuideModel == null) {
            consumedPromotionGuideModel = ler(KEY_GUIDE, ConsumedPromotionGuideModel.class);
            if (consumedPromotionGuideModel == null) {
                consumedPromotionGuideModel = new ConsumedPromotionGuideModel();
            }
        }
        return consumedPromotionGuideModel;
    }

    public void shareTextUrl(Activity ctx, String title, String text)
    {
        // A plain-text share through the system chooser; title serves both as the subject and as
        // the chooser's heading.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_TEXT, text);
        ctx.startActivity(Intent.createChooser(share, title));
    }
}
