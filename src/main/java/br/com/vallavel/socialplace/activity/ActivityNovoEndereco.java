/*
 * Collects a new postal address from the user and saves it by sending the user's whole address
 * list back to the server. The form can be filled in three ways: a CEP lookup on the server, a
 * Places autocomplete pick geocoded into a UserAddress, or the device location reverse-geocoded
 * into nearby addresses. The CEP field carries a formatting mask and a watcher that starts the
 * lookup once nine characters are present. The shouldSearchUsingCEP flag is switched off while
 * some paths fill the field themselves, so that text written by code does not start a second
 * lookup. mLocationUserAddress keeps the last filled-in address so its coordinates travel with the
 * saved one. On success the activity returns RESULT_OK with the saved address as JSON under
 * "address_selected"; back navigation returns RESULT_CANCELED.
 */
package br.com.vallavel.socialplace.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.interfaces.OnLocationGivenCallback;
import br.com.vallavel.socialplace.models.user.AddressLocation;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.CadastroModel;
import br.com.vallavel.socialplace.services.model.LocationModel;
import br.com.vallavel.socialplace.utils.AddressUtil;
import br.com.vallavel.socialplace.utils.GeocodeUtil;
import br.com.vallavel.socialplace.utils.LocationTracker;
import br.com.vallavel.socialplace.utils.Mask;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnLocationGivenCallback so the LocationTracker created in onCreate can deliver its
 * coordinates to onLocationGiven.
 */
public class ActivityNovoEndereco extends ActivityBase implements OnLocationGivenCallback{

    /**
     * Request code that lets onActivityResult pick out the Places autocomplete result from the
     * results forwarded to LocationTracker.
     */
    private static final int REQUEST_AUTO_COMPLETE_ADDRESS = 345;
    EditText edtCep;
    EditText edtAddress;
    EditText edtNumero;
    EditText edtBairro;
    EditText edtCidade;
    EditText edtEstado;
    EditText edtComplemento;
    Button btnSalvar;
    View btnVoltar;
    View pbEndereco;
    View containerEndereco;
    View containerUsarLocalizacao;
    View containerBuscarAutoCompletarEndereco;

    /**
     * Created disabled. It is enabled only by the "use my location" container and disabled again
     * in onLocationGiven. onResume reconnects it only while it is enabled, and onStop always
     * disconnects it.
     */
    LocationTracker locationTracker;
    /**
     * Mask watcher built in initViews, once edtCep exists, and attached in setListeners ahead of
     * the lookup watcher.
     */
    TextWatcher textWatcherCep;

    /**
     * Read by the CEP watcher. Code that writes a complete address into the form sets it to false
     * first, so the new CEP text does not send a server lookup that would overwrite the fields
     * just written.
     */
    private boolean shouldSearchUsingCEP = true;
    /**
     * List sent to the server. It is built in addAddress and read by createCadastroModel, so
     * createCadastroModel only has the new address when called after addAddress has filled this
     * list.
     */
    private List<UserAddress> listUserAddress;
    /**
     * Last address that came from the CEP lookup, the autocomplete pick or the location search. It
     * is the only source of coordinates for the saved address. It stays null when every field was
     * typed by hand, and the address is then saved with coordinates 0,0.
     */
    UserAddress mLocationUserAddress;
    /**
     * Reverse-geocoded candidates for the current location; only the first entry is used to fill
     * the form.
     */
    private List<UserAddress> locationsNear;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novo_endereco);
        // Created with this activity as the callback and disabled on the next line, so no location
        // is requested until the user asks for it.
        locationTracker = new LocationTracker(this, false, true, this);
        LocationTracker.setEnabled(locationTracker, false);

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // initViews must run before setListeners, because setListeners uses every view field.
        initViews();
        setListeners();
    }

     private void initViews() {
        edtCep = (EditText) findViewById(R.id.et_cep);
         // Pattern of nine characters, so a complete masked CEP such as 12345-678 has length 9,
         // which is the threshold the lookup watcher tests.
         textWatcherCep = Mask.insert("#####-###", edtCep);
        edtAddress = (EditText) findViewById(R.id.et_address);
        edtNumero = (EditText) findViewById(R.id.et_numero);
        edtBairro = (EditText) findViewById(R.id.et_bairro);
        edtCidade = (EditText) findViewById(R.id.et_cidade);
        edtEstado = (EditText) findViewById(R.id.et_uf);
        edtComplemento = (EditText) findViewById(R.id.et_complemento);
        btnSalvar = (Button) findViewById(R.id.btn_salvar);
        containerEndereco = findViewById(R.id.ll_container_endereco);
        pbEndereco = findViewById(R.id.pb_container_endereco);
        containerUsarLocalizacao = findViewById(R.id.container_usar_minha_localizacao);
        containerBuscarAutoCompletarEndereco = findViewById(R.id.container_search_address);
        btnVoltar = findViewById(R.id.btn_voltar_sms);

    }

    private void setListeners() {
        // The fields are cleared before any watcher is attached, so these empty writes cannot
        // trigger a lookup.
        edtCep.setText("");
        edtAddress.setText("");
        edtBairro.setText("");
        edtCidade.setText("");
        edtEstado.setText("");
        edtComplemento.setText("");
        edtNumero.setText("");



        // The mask watcher is added first and the lookup watcher second, so both receive every
        // change to edtCep.
        edtCep.addTextChangedListener(textWatcherCep);

        edtCep.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(shouldSearchUsingCEP) {
                    // Only a full masked CEP starts a lookup. For example, 12345-67 has length 8
                    // and is ignored, while 12345-678 has length 9 and calls findEndereco.
                    if (!TextUtils.isEmpty(s.toString()) && s.toString().length() >= 9) {
                        findEndereco();
                    }
                }
            }
        });

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAddress();
            }
        });

        // The spinner fades out from 200 to 600 ms and the form fades in from 600 to 1000 ms, so
        // the two never show at the same time.
        pbEndereco.animate().alpha(0f).setDuration(400).setStartDelay(200).start();
        containerEndereco.animate().alpha(1f).setDuration(400).setStartDelay(600).start();

        containerUsarLocalizacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enables the tracker before connecting, which also lets onResume reconnect if the
                // screen is paused before a fix arrives.
                LocationTracker.setEnabled(locationTracker, true);
                LocationTracker.connect(locationTracker);

            }
        });

        containerBuscarAutoCompletarEndereco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Limits suggestions to addresses in the country with code "BR".
                    AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                            .setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS)
                            .setCountry("BR")
                            .build();

                    // Southwest and northeast corners of a rectangle. It only biases the ranking
                    // of suggestions, so places outside it can still be returned.
                    LatLng min = new LatLng(-23.297955, -51.337368);
                    LatLng max = new LatLng(-14.564989, -41.260214);
                    LatLngBounds bias = new LatLngBounds(min, max);

                    Intent autocompleteIntent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setFilter(typeFilter)
                            .setBoundsBias(bias)
                            .build(ActivityNovoEndereco.this);
                    // The chosen place comes back in onActivityResult under
                    // REQUEST_AUTO_COMPLETE_ADDRESS.
                    startActivityForResult(autocompleteIntent, REQUEST_AUTO_COMPLETE_ADDRESS);
                } catch (GooglePlayServicesRepairableException e) {
                } catch (GooglePlayServicesNotAvailableException e) {
                }
            }
        });

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation only when address, district, CEP, city and state are all
                // filled; otherwise it leaves at once. Number and complement do not count for this
                // check.
                if (validateFieldsAddressVoltar()) {
                    new MaterialDialog.Builder(ActivityNovoEndereco.this)
                            .content("Ao voltar as alterações serão perdidas. Deseja voltar sem salvar?")
                            .positiveText("Sim")
                            .negativeText("Não")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            })
                            .show();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });

    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so the user sees one
     * message at a time. Complement is required. CEP is optional: an empty CEP passes, while one
     * with 1 to 8 characters, such as 12345-67, is rejected.
     */
    private boolean validateFieldsAddress() {

        if (TextUtils.isEmpty(edtAddress.getText().toString())) {
            showFieldInvalid(edtAddress, "Por favor preencha o endereço.");
            return false;
        }

        if (TextUtils.isEmpty(edtBairro.getText().toString())) {
            showFieldInvalid(edtBairro, "Por favor, preencha o bairro");
            return false;
        }

        if (TextUtils.isEmpty(edtCidade.getText().toString())) {
            showFieldInvalid(edtCidade, "Por favor, preencha a cidade");
            return false;
        }
        if (TextUtils.isEmpty(edtEstado.getText().toString())) {
            showFieldInvalid(edtEstado, "Por favor, preencha o estado (UF)");
            return false;
        }
        if (TextUtils.isEmpty(edtNumero.getText().toString())) {
            showFieldInvalid(edtNumero, "Por favor, preencha o número do endereço.");
            return false;
        }
        if (TextUtils.isEmpty(edtComplemento.getText().toString())) {
            showFieldInvalid(edtComplemento, "Por favor, escreva um complemento ou ponto de referência.");
            return false;
        }

        if(edtCep.getText().toString().length() < 9 && edtCep.getText().toString().length() > 0 )
        {
            showFieldInvalid(edtCep, "CEP inválido.");
            return false;
        }



        return true;

    }

    /**
     * Shows the message, moves focus to the field and opens the keyboard on it 1000 ms later. The
     * Handler posts to the looper of the calling thread, which is the UI thread for the click that
     * starts validation.
     */
    private void showFieldInvalid(final EditText field, String message){
        Toast.makeText(ActivityNovoEndereco.this, message, Toast.LENGTH_LONG).show();
        field.requestFocus();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SocialUtils.showSoftKeyboard(ActivityNovoEndereco.this, field);
            }
        }, 1000);
    }
    /**
     * True only when all five fields hold text. Each later check runs only while the earlier ones
     * passed.
     */
    private boolean validateFieldsAddressVoltar() {

        boolean hasAddress = !TextUtils.isEmpty(edtAddress.getText().toString());
        if (hasAddress) {
            hasAddress = !TextUtils.isEmpty(edtBairro.getText().toString());
        }
        if (hasAddress) {
            hasAddress = !TextUtils.isEmpty(edtCep.getText().toString());
        }
        if (hasAddress) {
            hasAddress = !TextUtils.isEmpty(edtCidade.getText().toString());
        }
        if (hasAddress) {
            hasAddress = !TextUtils.isEmpty(edtEstado.getText().toString());
        }

        return hasAddress;
    }

    /**
     * Sends the CEP without its mask. On success it fills street, district, state, city and
     * complement, and leaves the number as it is. A null result leaves the form unchanged.
     */
    private void findEndereco() {
        showProgressDialog(true, "Buscando CEP...");

        UserService.findEndereco(Mask.unmask(edtCep.getText().toString()), new UserService.OnFindEndereco() {
            @Override
            public void onSucess(UserAddress userAddress) {
                showProgressDialog(false, null);

                if (userAddress != null) {

                    // Kept so addAddress can copy this address's coordinates into the one being
                    // saved.
                    mLocationUserAddress = userAddress;

                    edtAddress.setText(userAddress.getAddress_street());
                    edtBairro.setText(userAddress.getAddress_district());
                    edtEstado.setText(userAddress.getAddress_state());
                    edtCidade.setText(userAddress.getAddress_city());
                    edtComplemento.setText(userAddress.getAddress_cmplt());

                }
            }

            @Override
            public void onError(String textError) {
                showProgressDialog(false, null);
                Toast.makeText(ActivityNovoEndereco.this, textError, Toast.LENGTH_LONG).show();
                // Clearing the CEP runs the watchers again, but an empty text has length 0, so no
                // new lookup starts.
                edtCep.setText("");
            }
        });
    }

    private void addAddress() {
        // Builds the new list from a copy of the user's addresses. The new address is appended as
        // the only default, and the whole list is sent to the server.
        if (validateFieldsAddress()) {

            // A copy of the global user's list, so a failed save leaves the user as it was. The
            // user is replaced by the server's answer on success.
            listUserAddress = SocialUtils.jsonToObject(SocialUtils.objectToString(SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list()), new TypeToken<List<UserAddress>>(){}.getType());

            // Covers a user who has no address list, so the new address becomes the first entry.
            if (listUserAddress == null) {
                listUserAddress = new ArrayList<>();
            }

            /**
             * seta todos como false
             */
            for (UserAddress userAddress : listUserAddress)
                userAddress.setAddress_default(false);


            /**
             * cria um endereco e seta como default
             */
            UserAddress userAddress = new UserAddress();

            // Address and street both take the text of edtAddress.
            userAddress.setAddress(edtAddress.getText().toString());
            userAddress.setAddress_number(edtNumero.getText().toString());
            userAddress.setAddress_street(edtAddress.getText().toString());
            userAddress.setAddress_district(edtBairro.getText().toString());
            // The CEP is stored with its mask, for example 12345-678, while findEndereco sends it
            // unmasked.
            userAddress.setAddress_cep(edtCep.getText().toString());
            userAddress.setAddress_city(edtCidade.getText().toString());
            userAddress.setAddress_state(edtEstado.getText().toString());
            userAddress.setAddress_cmplt(edtComplemento.getText().toString());
            userAddress.setAddress_default(true);

            AddressLocation addressLocation = new AddressLocation();
            /**
             * seta as coordenadas locacion (caso tenha)
             */
            if(mLocationUserAddress != null && mLocationUserAddress.getAddress_location() != null
                    && mLocationUserAddress.getAddress_location().getLat() != 0d && mLocationUserAddress.getAddress_location().getLng() != 0d) {
                addressLocation.setLat(mLocationUserAddress.getAddress_location().getLat());
                addressLocation.setLng(mLocationUserAddress.getAddress_location().getLng());
            }
            else{
                addressLocation.setLat(0d);
                addressLocation.setLng(0d);
            }

            userAddress.setAddress_location(addressLocation);


            /**
             * adiciona o endereço recem criado ao adress_list
             */
            listUserAddress.add(userAddress);

            showProgressDialog(true, "Cadastrando endereço...");

            // createCadastroModel reads listUserAddress, so this call has to come after the list
            // is complete.
            WebServiceInterface.putEditUser(ActivityNovoEndereco.this,
                    createCadastroModel(), new WebServiceInterface.OnPutEditUser() {
                @Override
                public void onError(String erroMessage) {
                    showProgressDialog(false, null);
                    showDialogErro(erroMessage);
                }

                @Override
                public void onSuccess(User user) {
                    showProgressDialog(false, null);
                    // The global user is replaced by the server's answer before the address
                    // database is updated from it.
                    SocialPlaceApp.getGlobalContext().updateUser(user);

                    /**
                     * Atualiza o BD de enderecos
                     * return do ultimo endereço salvo
                     */
                    UserAddress userAddressLastCheck = AddressUtil.updateUserAddressListBdAndReturnLastAddressAdded(user);

                    // City for analytics. The address saved by the server is preferred and its
                    // city is sent unchanged. The local address is the fallback, normalized first:
                    // " Rio Branco" becomes "riobranco".
                    if(userAddressLastCheck != null && userAddressLastCheck.getAddress_city() != null && !userAddressLastCheck.getAddress_city().isEmpty()){

                        FirebaseAnalytics.getInstance(ActivityNovoEndereco.this).setUserProperty("city", userAddressLastCheck.getAddress_city());
                    }
                    else if(userAddress != null && userAddress.getAddress_city() != null && !userAddress.getAddress_city().isEmpty()){

                        try {
                            FirebaseAnalytics.getInstance(ActivityNovoEndereco.this).setUserProperty("city", userAddress.getAddress_city().trim().toLowerCase().replace(" ", ""));
                        } catch (Exception ex) {
                            Crashlytics.logException(ex);
                        }

                    }

                    // A null result counts as failure: a toast is shown and the screen stays open
                    // so the user can retry. Otherwise the saved address goes back to the caller
                    // as JSON.
                    if (userAddressLastCheck == null) {
                        Toast.makeText(ActivityNovoEndereco.this,
                                "Falha ao atualizar os dados :(" + "\n" + "Por favor tente novamente mais tarde", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("address_selected", SocialUtils.objectToString(userAddressLastCheck));
                        ActivityNovoEndereco.this.setResult(RESULT_OK, intent);
                        ActivityNovoEndereco.this.finish();
                    }
                }
            });
        }
    }

    /**
     * Payload made of the global user's identity fields and the list built in addAddress. The CPF
     * is unmasked when present.
     */
    private CadastroModel createCadastroModel() {
        User user = SocialPlaceApp.getGlobalContext().getUser_2();
        CadastroModel cadastroModel = new CadastroModel();
        cadastroModel.setUsername(user.getUsername());
        cadastroModel.setEmail(user.getEmail());
        cadastroModel.setPhone(user.getPhone());
        if (user.getCpf() != null)
            cadastroModel.setCpf(Mask.unmask(user.getCpf()));
        cadastroModel.setAddress_list(listUserAddress);
        return cadastroModel;
    }


    /**
     * The hardware back key leaves without the unsaved-changes dialog that btnVoltar shows.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reaches LocationTracker first, so whatever the tracker started itself is
        // handled whatever the request code.
        LocationTracker.onActivityResult(locationTracker, requestCode, resultCode, data);
        if (requestCode == REQUEST_AUTO_COMPLETE_ADDRESS) {
            if (resultCode == Activity.RESULT_OK) {
                showProgressDialog(true, "Carregando informações...");
                // Turns the picked place into a UserAddress. A null result shows the
                // incorrect-address dialog.
                final UserAddress addressbyPlace = GeocodeUtil.getAddressDetails(PlaceAutocomplete.getPlace(this, data));
                if(addressbyPlace == null){
                    SocialUtils.showOkDialog(this, R.string.endereco_incorreto, R.string.endereco_incorreto_descricao);
                }
                else if(!UserAddress.verificaCamposObrigatorios(addressbyPlace)) {
                    if (addressbyPlace.getAddress_location() != null) {
                        final UserAddress addressbyLocation = GeocodeUtil.getUserAddressByLocation(this, addressbyPlace.getAddress_location().getLat(), addressbyPlace.getAddress_location().getLng());
                        UserAddress addressByLocationResultFinal = completeFields(addressbyLocation, addressbyPlace);

                        if (UserAddress.verificaCamposObrigatorios(addressByLocationResultFinal)) {
                            setDataWithUserAddress(addressByLocationResultFinal);
                        } else {
                            new MaterialDialog.Builder(this).
                                    title("Ops...").
                                    content("Não foi possível carregar o endereço, por favor, digite o CEP ou use a localização.").
                                    positiveText("OK").autoDismiss(true).show();
                        }

                    } else {
                        showProgressDialog(false, null);
                        new MaterialDialog.Builder(this).
                                title("Ops...").
                                content("Não foi possível carregar o endereço, por favor, digite o CEP ou use a localização.").
                                positiveText("OK").autoDismiss(true).show();
                    }
                }
                else{
                    setDataWithUserAddress(addressbyPlace);
                }
                // Hides the progress dialog after every branch above.
                showProgressDialog(false, null);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                Log.i("SPLACE", status.getStatusMessage());

            }
        }
    }

    /**
     * Fills gaps in the place address with values from the location address, changing
     * addressbyPlace itself and returning it. A field is replaced when it is null, or when it is
     * empty and the location value is not null. Example: place street "" and location street "Rua
     * A" gives "Rua A". Only street, district, state and city are merged. If either input is null,
     * addressbyPlace is returned as it is.
     */
    private UserAddress completeFields(UserAddress addressbyLocation, UserAddress addressbyPlace) {

        if(addressbyPlace == null || addressbyLocation == null)
            return addressbyPlace;

        if(addressbyPlace.getAddress_street() == null || (addressbyPlace.getAddress_street().isEmpty() && addressbyLocation.getAddress_street() != null)){
            addressbyPlace.setAddress_street(addressbyLocation.getAddress_street());
        }
        if(addressbyPlace.getAddress_district() == null || (addressbyPlace.getAddress_district().isEmpty() && addressbyLocation.getAddress_district() != null)){
            addressbyPlace.setAddress_district(addressbyLocation.getAddress_district());
        }
        if(addressbyPlace.getAddress_state() == null || (addressbyPlace.getAddress_state().isEmpty() && addressbyLocation.getAddress_state() != null)){
            addressbyPlace.setAddress_state(addressbyLocation.getAddress_state());
        }
        if(addressbyPlace.getAddress_city() == null || (addressbyPlace.getAddress_city().isEmpty() && addressbyLocation.getAddress_city() != null)){
            addressbyPlace.setAddress_city(addressbyLocation.getAddress_city());
        }

        return addressbyPlace;
    }

    /**
     * Lookups are off while fields are written, so the new CEP cannot start a server search that
     * would overwrite the place data; they are turned back on at the end. The CEP is always
     * replaced or emptied. Other null fields keep their current text, and number and complement
     * are not touched.
     */
    public void setDataWithUserAddress(UserAddress userAddress) {
        if(userAddress != null) {
            shouldSearchUsingCEP = false;

            mLocationUserAddress = userAddress;

            if(userAddress.getAddress_cep() != null) {
                edtCep.setText("");
                edtCep.setText(userAddress.getAddress_cep());
            }
            else{
                edtCep.setText("");
            }
            if(userAddress.getAddress_street() != null) {
                edtAddress.setText(userAddress.getAddress_street());
            }
            if(userAddress.getAddress_city() != null) {
                edtCidade.setText(userAddress.getAddress_city());
            }
            if(userAddress.getAddress_state() != null) {
                edtEstado.setText(userAddress.getAddress_state());
            }
            if(userAddress.getAddress_district() != null) {
                edtBairro.setText(userAddress.getAddress_district());
            }

            shouldSearchUsingCEP = true;
        }
    }

    /**
     * The tracker is stopped at the first fix. A fix with both coordinates non-zero is stored
     * globally, and the stored value is read back 1000 ms later.
     */
    @Override
    public void onLocationGiven(double lat, double lng) {
        LocationTracker.setEnabled(locationTracker, false);
        LocationTracker.disconnect(locationTracker);
        Location location = new Location("");
        if (lat != 0d && lng != 0d) {
            location.setLatitude(lat);
            location.setLongitude(lng);
            SocialPlaceApp.getGlobalContext()
                    .setLocationTrackerLastLocation(location);


        }
        showProgressDialog(false, null);
        // Hides any open progress dialog and shows one with the "Buscando..." message.
        showProgressDialog(true, "Buscando...");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LocationModel locationModel = SocialPlaceApp.getGlobalContext().getLocationTrackerLastLocation();

                // Falls back to the location stored on the user when there is no tracked location
                // or either coordinate is 0.
                if (locationModel == null || locationModel.getLng() == 0 || locationModel.getLat() == 0) {
                    locationModel = SocialPlaceApp.getGlobalContext().getUser_2().getLocation();
                }

                if (locationModel != null && locationModel.getLng() != 0 && locationModel.getLat() != 0) {
                    double lat = locationModel.getLat();
                    double lng = locationModel.getLng();

                    locationsNear = GeocodeUtil.getUserAddressesByLocation(ActivityNovoEndereco.this, lat, lng, 10);

                    if (locationsNear != null && !locationsNear.isEmpty()) {

                        UserAddress addressNear = locationsNear.get(0);

                        // Lookups are blocked only for a complete address. For an incomplete one
                        // the flag stays true, so writing a full nine-character CEP below starts
                        // findEndereco, which can fill the remaining fields.
                        if(UserAddress.verificaCamposObrigatorios(addressNear)){
                            shouldSearchUsingCEP = false;
                        }


                        // Clears every field, number and complement included, so nothing typed
                        // earlier mixes with the new address.
                        edtCep.setText("");
                        edtAddress.setText("");
                        edtBairro.setText("");
                        edtCidade.setText("");
                        edtEstado.setText("");
                        edtComplemento.setText("");
                        edtNumero.setText("");

                        // The first entry may itself be null, and the cleared form is then left
                        // empty.
                        if (addressNear != null) {
                            mLocationUserAddress = addressNear;
                            edtCep.setText(addressNear.getAddress_cep());
                            edtAddress.setText(addressNear.getAddress_street());
                            edtBairro.setText(addressNear.getAddress_district());
                            edtCidade.setText(addressNear.getAddress_city());
                            edtEstado.setText(addressNear.getAddress_state());
                        }

                        shouldSearchUsingCEP = true;
                    }

                } else {
                    // Shown when neither the tracker nor the user's stored location gives non-zero
                    // coordinates.
                    showDialogErro("Não conseguimos buscar por localização. " +
                            "Verifique o GPS. Você também pode digitar o CEP ou pesquisar o endereço.");
                }

                showProgressDialog(false, null);
            }
        }, 1000);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the tracker whenever the screen is no longer visible.
        LocationTracker.disconnect(locationTracker);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects only while the tracker is enabled, that is, between a tap on "use my
        // location" and the fix that disables it.
        if (locationTracker.isEnabled()) {
            LocationTracker.connect(locationTracker);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes permission results to the tracker, which may be waiting on a location permission
        // it requested.
        LocationTracker.onRequestResult(locationTracker, requestCode, permissions, grantResults);
    }

}
