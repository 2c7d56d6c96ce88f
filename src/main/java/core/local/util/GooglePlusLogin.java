/*
 * Signs the user in with Google+ and reports the profile to the native side. login either sends
 * the cached profile or marks loginRequested and tries resolveConnectionError, which reconnects or
 * starts the failure's resolution activity. The host must forward that activity's result to
 * handleActivityResult, which reconnects; onConnected then fetches the profile. The resolving flag
 * stops new failures from replacing connectionResult while a resolution is in progress, and
 * loginRequested decides whether outcomes are reported.
 */
package core.local.util;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import core.global.util.NativeHelper;

import org.json.JSONObject;

/**
 * Google+ sign-in wrapper; init must run before connect or login. The profile is sent under code
 * 1014 only when login was requested, and it is cached for later calls; a requested login that
 * fails sends {"ec":1} instead.
 */
public class GooglePlusLogin implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private Activity activity;
    private GoogleApiClient apiClient;
    /**
     * loginRequested gates reporting and is cleared after a connection or a cancelled resolution;
     * resolving is true only while a resolution activity is outstanding.
     */
    private boolean loginRequested, resolving;
    /**
     * The most recent connection failure, stored so that a later login can start its resolution.
     */
    private ConnectionResult connectionResult;
    private String cachedUserJson;

    void init(Activity activity){
        this.activity = activity;
        apiClient = new GoogleApiClient.Builder(activity)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Plus.API)
            .addScope(Plus.SCOPE_PLUS_LOGIN)
            .build();
    }

    /**
     * The resolution activity reports back to handleActivityResult with request code 1101. If it
     * cannot be started, a plain connect is retried. With no failure recorded it reconnects, so
     * that the connection's outcome answers the login.
     */
    private void resolveConnectionError() {
        // With no failure stored yet, the reconnect's outcome, either onConnected or
        // onConnectionFailed, answers the pending login.
        if (connectionResult == null) {
            disconnect();
            connect();
        } else if (connectionResult.hasResolution()) {
            try {
                resolving = true;
                connectionResult.startResolutionForResult(activity, 1101);
            } catch (IntentSender.SendIntentException e) {
                resolving = false;
                apiClient.connect();
            }
        }
    }

    void connect() { apiClient.connect(); }
    void disconnect() {
        if(apiClient.isConnected()){
            apiClient.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        try{
            if (!result.hasResolution()) {
                GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), activity, 0).show();
                return;
            }

            if (!resolving) {
                connectionResult = result;

                if (loginRequested) {
                    resolveConnectionError();
                }
            }
        }catch(Throwable e){
            if(loginRequested){
                NativeHelper.putData(ActionDispatcher.ERROR_CODE_1014, "{\"ec\":1}");
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // fetchProfile runs before loginRequested is cleared because it checks that flag to decide
        // whether to send the profile.
        fetchProfile();
        loginRequested = false;
    }

    private void fetchProfile() {
        try{
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(apiClient);
            // Appending "" turns a null value into the text "null" rather than failing.
            String personName = currentPerson.getDisplayName()+"";
            // A gender value of 0 maps to "male"; every other value maps to "female".
            String gender = (currentPerson.getGender()==0?"male":"female");
            String personPhotoUrl = currentPerson.getImage().getUrl()+"";
            String personId = currentPerson.getId()+"";
            String email = Plus.AccountApi.getAccountName(apiClient)+"";
            JSONObject obj = new JSONObject();
            obj.put("fullname",personName);
            obj.put("avatar",personPhotoUrl);
            obj.put("email",email);
            obj.put("gender",gender);
            obj.put("id",personId);
            cachedUserJson = obj.toString();
            if(loginRequested){
                NativeHelper.putData(ActionDispatcher.ERROR_CODE_1014, cachedUserJson);
            }
        }catch(Exception e){
            e.printStackTrace();
            if(loginRequested){
                NativeHelper.putData(ActionDispatcher.ERROR_CODE_1014, "{\"ec\":1}");
            }
        }
    }

    public void login() {
        System.out.println("call login G+");
        // A cached profile is sent without touching the connection; while a connection attempt is
        // running, the call is ignored.
        if(cachedUserJson!=null){
            NativeHelper.putData(ActionDispatcher.ERROR_CODE_1014, cachedUserJson);
        }else if (!apiClient.isConnecting()) {
            loginRequested = true;
            resolveConnectionError();
        }
    }

    public void logout() {
        // Has effect only while connected; the reconnect afterwards starts without the cleared
        // default account, and the cache is emptied so the next login fetches again.
        if (apiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(apiClient);
            apiClient.disconnect();
            apiClient.connect();
            cachedUserJson = null;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        apiClient.connect();
    }

    public void handleActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode == 1101) {
            // A cancelled resolution clears the login request, but the client still reconnects, so
            // its outcome is no longer reported.
            if (responseCode != Activity.RESULT_OK) {
                loginRequested = false;
            }

            resolving = false;

            if (!apiClient.isConnecting()) {
                apiClient.connect();
            }
        }
    }
}
