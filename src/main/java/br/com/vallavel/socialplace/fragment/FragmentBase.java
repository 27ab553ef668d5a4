/*
 * Base class for the app's fragments. At attach it keeps the host as both a FragmentActivity and a
 * FragmentsInterface callback. On create it matches a shared ActionBar's visibility to
 * showActionBar and marks the fragment as shown, until onDestroyView clears the mark. The helper
 * methods pass dialogs and navigation on to ActivityBase and discard any exception, so a call does
 * nothing when the host is missing or of another type.
 */
package br.com.vallavel.socialplace.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;

import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceInterface;

import com.afollestad.materialdialogs.MaterialDialog;

public abstract class FragmentBase extends Fragment
{

    protected FragmentActivity mActivity;
    protected SocialPlaceInterface.FragmentsInterface fragmentCallback;
    /**
     * True from onCreate until onDestroyView.
     */
    public boolean isShowFragment = false;
    protected ActionBar actionBar;
    /**
     * Read only by reloadActionBar, so set it before onCreate, or call reloadActionBar again after
     * changing it.
     */
    public boolean showActionBar = true;

    /**
     * Not called in this class; each subclass decides when to configure its bar.
     */
    protected abstract void setUpActionBar();

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host must implement FragmentsInterface, or this cast throws ClassCastException
        // outside any catch. The activity reference is not cleared anywhere in this class.
        fragmentCallback = (SocialPlaceInterface.FragmentsInterface) activity;
        mActivity = (FragmentActivity) activity;
    }

    public FragmentActivity myGetActivity()
    {
        return mActivity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        reloadActionBar();
        isShowFragment = true;
    }

    @SuppressLint("RestrictedApi")
    protected void reloadActionBar()
    {

        // Looked up once from the static ActivityMain.actionBar and cached. If that is still null,
        // nothing happens and the next call tries again.
        if (actionBar == null)
        {
            actionBar = ActivityMain.actionBar;
        }

        if (actionBar != null)
        {

            // Disables the restricted show/hide animation, hence the lint suppression, so the bar
            // changes at once when fragments switch.
            actionBar.setShowHideAnimationEnabled(false);

            // Each branch acts only when the current state differs from the wanted one.
            if (showActionBar && !actionBar.isShowing())
            {
                actionBar.show();
            }

            if (!showActionBar && actionBar.isShowing())
            {
                actionBar.hide();
            }

        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        isShowFragment = false;
    }

    /**
     * Throws ClassCastException if the host is not an ActivityBase. The helpers below catch it.
     */
    public ActivityBase getBaseActivity()
    {
        return (ActivityBase) myGetActivity();
    }

    public void showProgressDialog(boolean show, String msg)
    {
        try
        {
            getBaseActivity().showProgressDialog(show, msg);
        }
        catch (Exception e){}
    }

    public void openActivity(Class<?> activityOpen, String key, Object param)
    {
        try
        {
            getBaseActivity().openActivity(myGetActivity(), activityOpen, key, param);
        }
        catch (Exception e){}
    }

    public void showDialogConfirmation(String msg)
    {
        try
        {
            // A null or empty message shows nothing.
            if (msg != null && !msg.isEmpty())
            {
                getBaseActivity().showDialogConfirmation(msg);
            }
        }
        catch (Exception e){}
    }

    public void openActivity(Class<?> activityOpen)
    {
        try
        {
            getBaseActivity().openActivity(myGetActivity(), activityOpen);
        }
        catch (Exception e){}
    }

    public void openActivityForResult(Class<?> activityOpen, int requestCode)
    {
        try
        {
            getBaseActivity().openActivityForResult(activityOpen, requestCode);
        }
        catch (Exception e){}
    }

    public void openActivityForResult(Class<?> activityOpen, String key, Object param, int requestCode)
    {
        try
        {
            getBaseActivity().openActivityForResult(activityOpen, key, param, requestCode);
        }
        catch (Exception e) {}
    }

    protected void showDialogErro(String msg)
    {
        try
        {
            if (msg != null && !msg.isEmpty())
            {
                // Uses getActivity(), which is null once detached; the resulting exception is
                // caught and no dialog appears.
                new MaterialDialog.Builder(getActivity()).title("Ops").content(msg).positiveText("OK").show();
            }
        }
        catch (Exception e){}
    }

    /**
     * Empty hook for subclasses to fill in.
     */
    protected void showDialogNoInternet() {}

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean onBackPressedFragment()
    {
        return false;
    }

}
