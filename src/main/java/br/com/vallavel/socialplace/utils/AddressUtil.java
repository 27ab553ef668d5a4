/*
 * Resolves which delivery address to use and asks UserService whether an establishment serves that
 * address's district. It turns the numeric result into callbacks or a dialog that offers to change
 * the address. enderecoEmUso reads the shared app state on every call, so a search address chosen
 * later takes effect on the next check. The last method saves the user through the global context
 * and hands back the newest address.
 */
package br.com.vallavel.socialplace.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarEndereco;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.model.PlaceModel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class AddressUtil
{
    /**
     * The address in use: the one chosen for the search, else the user's first address; null when none.
     */
    private static UserAddress enderecoEmUso()
    {
        UserAddress endereco = SocialPlaceApp.getGlobalContext().getUserAddressSearch();
        User user = SocialPlaceApp.getGlobalContext().getUser_2();
        // The list is checked for null and for being empty before get(0), so a user without
        // addresses yields null rather than an exception.
        if (endereco == null && user != null && user.getAddress_list() != null && !user.getAddress_list().isEmpty())
            endereco = user.getAddress_list().get(0);
        return endereco;
    }

    public static void verificaAtendimentoBairro(Context ctx, String placeId, UserService.OnVerificaAtendimentoBairro cb)
    {
        UserAddress endereco = enderecoEmUso();
        // With no address the callback gets 0 right away and no request is sent; the dialog flow
        // below reads 0 as a failed check.
        if (endereco == null)
        {
            cb.onResult(0);
            return;
        }
        UserService.verificaAtendimentoBairro(placeId, endereco.getAddress_district(), cb);
    }

    public static void verificaAtendimentoComOpcoesDeEndereco(final Activity activity, PlaceModel place, final CallbackVerificarEndereco cb)
    {
        final UserAddress endereco = enderecoEmUso();
        // Checked here as well as inside verificaAtendimentoBairro, so that a missing address
        // leads to the first-time address flow instead of the error message that 0 would trigger.
        if (endereco == null)
        {
            cb.onChangeAddressFirstTime();
            return;
        }
        verificaAtendimentoBairro(activity, place.get_id(), new UserService.OnVerificaAtendimentoBairro()
        {
            @Override
            public void onResult(int result)
            {
                // 1 means the district is served and 0 means the check failed. Any other value,
                // for example 2 or -1, is taken as outside the delivery area and opens a dialog
                // that cannot be dismissed without choosing one of its two buttons.
                if (result == 1)
                    cb.onSucess();
                else if (result == 0)
                    cb.onError("Não foi possível verificar a área de atendimento.");
                else
                    new MaterialDialog.Builder(activity)
                            .title("Endereço fora da área de entrega")
                            .content("Este estabelecimento não entrega em " + endereco.getCidadeEBairro() + ". Deseja trocar o endereço?")
                            .cancelable(false)
                            .positiveText("Trocar endereço")
                            .negativeText("Cancelar")
                            .onPositive(new MaterialDialog.SingleButtonCallback()
                            {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                                {
                                    cb.onChangeAddress();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback()
                            {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                                {
                                    cb.onCanceled();
                                }
                            })
                            .show();
            }
        });
    }

    /**
     * Saves the user (with its address list) and returns the last address of the list, or null.
     */
    public static UserAddress updateUserAddressListBdAndReturnLastAddressAdded(User user)
    {
        // The user is saved before the list is read. The last element is returned as the newest,
        // which holds only when new addresses are appended to the end of the list.
        SocialPlaceApp.getGlobalContext().updateUser(user);
        List<UserAddress> lista = user.getAddress_list();
        return lista == null || lista.isEmpty() ? null : lista.get(lista.size() - 1);
    }
}
