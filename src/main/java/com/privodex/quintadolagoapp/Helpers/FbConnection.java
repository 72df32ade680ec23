/*
 * Wraps Facebook SDK login and link sharing behind two listener interfaces. The constructor
 * creates one CallbackManager and registers this object as the login callback on the LoginManager
 * singleton. The host activity must forward its activity results to onResult, which lets the
 * manager dispatch to onSuccess, onCancel or onError, or to a share dialog's callback. On login
 * success a Graph "me" request fetches name and email asynchronously, and onCompleted passes them
 * to ILoginEvents with the current token's user id and token string. Because onCancel, onError,
 * onCompleted and logout call loginEvents without a null check, its listener must be set before
 * any of them runs.
 */
package com.privodex.quintadolagoapp.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FbConnection implements FacebookCallback<LoginResult>, GraphRequest.GraphJSONObjectCallback {
    private Context context;
    private static final String TAG = "FbConnection";
    /**
     * Read permissions asked for at login; email is needed for the "email" field that onCompleted
     * reads.
     */
    private List<String> permissions = new ArrayList<>(Arrays.asList("public_profile", "email"));
    /**
     * Shared by the login flow and every share dialog, so the single onResult call routes results
     * to whichever flow is waiting.
     */
    private CallbackManager callbackManager;
    private ILoginEvents loginEvents;
    private IShareListener iShareListener;

    public interface ILoginEvents {
        void onSuccess(String name, String email, String id, String token);

        void onLoginFailed();

        void onDisconnected();
    }

    public interface IShareListener {
        void onFacebookShareSuccessfull();
    }

    public FbConnection(Context context) {
        this.context = context;
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, this);

    }

    public void setIShareListener(IShareListener iShareListener){
        this.iShareListener = iShareListener;
    }

    public void setILoginEventsListener(ILoginEvents loginEvents) {
        this.loginEvents = loginEvents;
    }

    public void share(String title, String description, String img, String urlToShare){
        // The context given to the constructor must be an Activity here, or the cast throws
        // ClassCastException.
        ShareDialog shareDialog = new ShareDialog((Activity) context);
        // A new dialog and callback are created on each call, both registered with the shared
        // callbackManager; only a successful share reaches the listener, while cancel and error
        // are just logged.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG, "success");
                if (iShareListener != null) {
                    iShareListener.onFacebookShareSuccessfull();
                }
            }

            @Override
            public void onCancel() {

                Log.d(TAG, "cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "onError");

            }
        });

        // When the dialog cannot show link content nothing is shown and no callback fires.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(description)
                    .setContentUrl(Uri.parse(urlToShare));
            // img must be non-null; an empty string leaves the image unset, any other value is
            // parsed as a Uri.
            if (!img.isEmpty()) {
                linkContent.setImageUrl(Uri.parse(img));
            }
            shareDialog.show(linkContent.build());
        }
    }

    /**
     * Invocar o login
     */
    public void login(Activity activity) {
        // Exceptions thrown while starting login are printed and swallowed, so the caller gets no
        // listener callback for them.
        try {
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Desligar
     */
    public void logout() {
        LoginManager manager = LoginManager.getInstance();

        // The SDK session is cleared before listeners hear of it, so hasSession already returns
        // false inside onDisconnected.
        manager.logOut();

        loginEvents.onDisconnected();
    }

    /**
     * Verificar a sessão
     */
    public static boolean hasSession() {
        // Reads the SDK's cached current token, so it needs no network call and no instance.
        return AccessToken.getCurrentAccessToken() != null;
    }

    public void onResult(int requestCode, int resultCode, Intent data) {

        // Without this forwarding, neither the login callbacks nor any share callback is ever
        // invoked.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // Start - FacebookCallback methods
    @Override
    public void onSuccess(LoginResult loginResult) {
        // This object is the Graph callback, so the response arrives in onCompleted.
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), this
        );

        Bundle parameters = new Bundle();
        // Limits the profile response to the two fields onCompleted reads.
        parameters.putString("fields", "email, name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        // A cancelled login is reported as a failure, as is a failed one in onError.
        loginEvents.onLoginFailed();
    }

    @Override
    public void onError(FacebookException error) {
        error.printStackTrace();
        loginEvents.onLoginFailed();
    }
    // END - FacebookCallback methods

    // Start - GraphRequest.GraphJSONObjectCallback
    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        // A null object, as when the Graph request fails, is reported as a login failure.
        if (object == null) {
            loginEvents.onLoginFailed();
            return;
        }
        Log.d(TAG, object.toString());
        String name = null, email = "";
        // getString throws JSONException for a missing key; the exception is printed and flow
        // falls through to onSuccess with the values set so far, so a missing email gives a real
        // name and an email of "", and a missing name gives null and "".
        try {
            name = object.getString("name");
            email = object.getString("email");
            if (email == null || name == null) {
                loginEvents.onLoginFailed();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // User id and token come from the SDK's current token, which it sets when login succeeds.
        this.loginEvents.onSuccess(name, email, AccessToken.getCurrentAccessToken().getUserId(), AccessToken.getCurrentAccessToken().getToken());
    }
    // End - GraphRequest.GraphJSONObjectCallback
}
