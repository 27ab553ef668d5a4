/*
 * Signs the user in with e-mail and password. entrar checks both fields locally and calls
 * UserService.login. On success it stores the returned user in the app-wide context and finishes
 * with RESULT_OK; a failure leaves the screen open with an error dialog.
 */
package br.com.vallavel.socialplace.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.UserService;

/**
 * Login por e-mail e senha. Com sucesso guarda o usuário e devolve RESULT_OK.
 */
public class ActivityLogin extends ActivityBase
{

    private EditText etEmail;
    private EditText etSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etEmail = findViewById(R.id.et_email);
        etSenha = findViewById(R.id.et_senha);
        findViewById(R.id.btn_entrar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                entrar();
            }
        });
    }

    private void entrar()
    {
        // The e-mail is trimmed but the password is not, so spaces in a password are sent exactly
        // as typed.
        String email = etEmail.getText().toString().trim();
        String senha = etSenha.getText().toString();
        // These checks stop before any network call; the e-mail is checked first, so with both
        // fields empty only the e-mail message appears.
        if (email.isEmpty())
        {
            showDialogErro(getString(R.string.login_informe_email));
            return;
        }
        if (senha.isEmpty())
        {
            showDialogErro(getString(R.string.login_informe_senha));
            return;
        }

        showProgressDialog(true, getString(R.string.login_entrando));
        UserService.login(this, email, senha, new UserService.OnLogin()
        {
            @Override
            public void onSucess(User user)
            {
                showProgressDialog(false, null);
                // The user is stored before setResult and finish, so it is already saved when the
                // caller handles RESULT_OK.
                SocialPlaceApp.getGlobalContext().saveUser(user);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String message)
            {
                showProgressDialog(false, null);
                showDialogErro(message);
            }
        });
    }

}
