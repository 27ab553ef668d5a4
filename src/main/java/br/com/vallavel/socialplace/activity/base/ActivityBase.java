/*
 * Base for the app's activities. It keeps at most one progress dialog and shows error and
 * confirmation dialogs. It also opens other activities with zero or one extra. showProgressDialog
 * always dismisses the tracked dialog before it may open a new one.
 */
package br.com.vallavel.socialplace.activity.base;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import br.com.vallavel.socialplace.R;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.Serializable;

public class ActivityBase extends AppCompatActivity
{

    /**
     * Null whenever no progress dialog is tracked.
     */
    private MaterialDialog progressDialog;

    public void showProgressDialog(boolean show, String msg)
    {
        // Sempre fecha o anterior, assim um novo show mostra o texto novo
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (show)
        {
            // Indeterminate and not cancelable, so only a later showProgressDialog(false, …) or
            // dismissProgressDialog closes it.
            progressDialog = new MaterialDialog.Builder(this)
                    .content(msg)
                    .progress(true, 0)
                    .cancelable(false)
                    .show();
        }
    }

    public void dismissProgressDialog()
    {
        showProgressDialog(false, null);
    }

    public void showDialogErro(String msg)
    {
        new MaterialDialog.Builder(this).title(R.string.titulo_erro).content(msg).positiveText("OK").show();
    }

    public void showDialogConfirmation(String msg)
    {
        new MaterialDialog.Builder(this).content(msg).positiveText("OK").show();
    }

    public void openActivity(Context from, Class<?> activityOpen)
    {
        from.startActivity(new Intent(from, activityOpen));
    }

    /**
     * Starts the activity from the given context rather than from this one, with one extra built
     * by criarIntent.
     */
    public void openActivity(Context from, Class<?> activityOpen, String key, Object param)
    {
        from.startActivity(criarIntent(from, activityOpen, key, param));
    }

    public void openActivityForResult(Class<?> activityOpen, int requestCode)
    {
        startActivityForResult(new Intent(this, activityOpen), requestCode);
    }

    public void openActivityForResult(Class<?> activityOpen, String key, Object param, int requestCode)
    {
        startActivityForResult(criarIntent(this, activityOpen, key, param), requestCode);
    }

    /**
     * Picks the putExtra overload from the runtime type. String, Integer and Boolean are tested
     * before Serializable because they are Serializable too. Any other type, and null, adds no
     * extra, so the target finds nothing under key.
     */
    private Intent criarIntent(Context from, Class<?> activityOpen, String key, Object param)
    {
        Intent intent = new Intent(from, activityOpen);
        if (param instanceof String)
        {
            intent.putExtra(key, (String) param);
        }
        else if (param instanceof Integer)
        {
            intent.putExtra(key, ((Integer) param).intValue());
        }
        else if (param instanceof Boolean)
        {
            intent.putExtra(key, ((Boolean) param).booleanValue());
        }
        else if (param instanceof Serializable)
        {
            intent.putExtra(key, (Serializable) param);
        }
        return intent;
    }
}
