/*
 * Base game activity that runs Facebook login, friend lookup, game requests and link sharing for
 * its subclass. Each public call stores a pending action and its target, then ensureLoggedIn
 * either starts a login or, when an access token already exists, runs dispatchAction at once. A
 * successful login also runs dispatchAction, so the stored action resumes after login. Results go
 * back through the abstract hooks, or through NativeHelper code 1036 for sent game requests.
 * initFacebook must run before any action and before activity results arrive, because it creates
 * the callbackManager that every handler is registered on.
 */
package core.local.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import core.global.util.NativeHelper;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FacebookLogin extends Cocos2dxActivity {
    /**
     * Static, so the profile outlives a single activity instance; only logout clears it, and
     * fetchUserInfo reuses it while it is non-empty.
     */
    private static JSONObject userInfo;
    /**
     * Written by share and read only when ACTION_SHARE_FULL is dispatched.
     */
    private String shareUrl, shareTitle,shareImageUrl,shareDescription;

    /**
     * Result hooks for the subclass; onInvitableFriendsLoaded receives null when the Graph request
     * fails or its JSON cannot be reshaped.
     */
    public abstract void onInvitableFriendsLoaded(JSONArray result);
    public abstract void onShareResult(boolean success);
    public abstract void onLoginResult(boolean success);
    public abstract void onInviteResult(String toIds);
    /**
     * Read by initFacebook before the SDK is initialised.
     */
    public abstract String getAppId();
    public abstract String getAppName();

    /* INTERFACE */

    public JSONObject getUserInfo(){
        // Null until a login has fetched the profile, and null again after logout.
        return userInfo;
    }

    public void login() {
        // With a token already present no dialog opens and fetchUserInfo answers directly, from
        // the cache if it is filled.
        startAction(ActionType.ACTION_LOGIN);
    }

    public void logout() {
        // Clears the SDK token as well as the cached profile, so the next action logs in again and
        // fetches the profile anew.
        LoginManager.getInstance().logOut();
        userInfo = null;
    }

    public void loadInvitableFriends() {
        // The friend list arrives through onInvitableFriendsLoaded.
        startAction(ActionType.ACTION_INVITEABLE);
    }

    public void invite(String toId) {
        // Sends the fixed invite message to toId; recipients come back through onInviteResult as a
        // comma-joined string.
        startAction(ActionType.ACTION_INVITE, toId);
    }

    public void share(String url, String shareTitle, String shareDescription, String shareImageUrl){
        // Stores every share field before starting the action, because dispatchAction may run
        // immediately inside startAction when a token exists.
        this.actionTarget = url;
        this.shareUrl = new String(url);
        this.shareTitle = shareTitle;
        this.shareDescription = shareDescription;
        this.shareImageUrl = shareImageUrl;
        startAction(ActionType.ACTION_SHARE_FULL);
    }

    public void sendGameRequest(String receiverId,String message){
        // Recipients come back as a JSON array under code 1036, not through an abstract hook.
        startAction(ActionType.ACTION_SEND_GAME_REQUEST,receiverId,message);
    }

    /* ACTION */

    private enum ActionType {
        /**
         * With this value ensureLoggedIn does nothing and dispatchAction takes its default branch.
         */
        ACTION_NONE,
        ACTION_LOGIN,
        ACTION_INVITE,
        ACTION_INVITEABLE,
        ACTION_SHARE,
        ACTION_SHARE_FULL,
        ACTION_SEND_GAME_REQUEST,
    }

    /**
     * Overwritten by each startAction; actionMessage is set only by the three-argument form, so
     * otherwise it keeps its previous value.
     */
    private String actionTarget = null,actionMessage = null;
    /**
     * A single slot: a new call made before a login finishes replaces the earlier action, and only
     * the newest one is dispatched.
     */
    private ActionType pendingAction = ActionType.ACTION_NONE;
    /**
     * Split on commas into the read-permission list passed to the login.
     */
    private String permissions = "public_profile,email,user_friends";

    /**
     * Sets the pending state before ensureLoggedIn because that method, and dispatchAction after
     * it, read these fields.
     */
    private void startAction(ActionType action, String target) {
        pendingAction = action;
        actionTarget = target;
        ensureLoggedIn();
    }

    private void startAction(ActionType action, String target, String message) {
        pendingAction = action;
        actionTarget = target;
        actionMessage = message;
        ensureLoggedIn();
    }

    private void startAction(ActionType action) {
        // A null target overwrites any actionTarget set just before this call.
        startAction(action, null);
    }

    /* COMMON */

    private CallbackManager callbackManager;
    /**
     * Shared by both request actions; gameRequestAction records which result handler is currently
     * registered on it.
     */
    private GameRequestDialog gameRequestDialog;
    private ActionType gameRequestAction;
    /**
     * Created by whichever share action runs first and reused afterwards; both share actions
     * register handlers that behave the same.
     */
    private ShareDialog shareDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results must reach callbackManager so the login, game request and share callbacks
        // registered on it fire. callbackManager is created in initFacebook, which must have run
        // first.
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    protected void initFacebook(Bundle savedInstanceState) {
        // Sets the app id and name before sdkInitialize so the SDK starts with this app's
        // identity.
        AppConfig.initialize(this);

        FacebookSdk.setApplicationId(getAppId());
        FacebookSdk.setApplicationName(getAppName());
        FacebookSdk.sdkInitialize(getApplicationContext());
        LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);

        // Every login, request and share callback is registered on this one manager, which
        // onActivityResult feeds.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    public void onSuccess(LoginResult loginResult) {
                        onLoginSuccess(loginResult);
                    }
                    public void onCancel() {
                        // Cancelling or failing the login reports false but leaves pendingAction
                        // set, so a later successful login would still dispatch it.
                        onLoginResult(false);
                    }
                    public void onError(FacebookException exception) {
                        onLoginResult(false);
                    }

                    private void onLoginSuccess(LoginResult loginResult) {
                        // Resumes whatever action was pending; for ACTION_LOGIN this goes on to
                        // fetch the profile.
                        dispatchAction();
                    }

                });
    }

    /**
     * Does nothing when no action is pending. The login opens an activity whose result returns
     * through onActivityResult to the callback registered in initFacebook.
     */
    private void ensureLoggedIn() {
        if(pendingAction!=ActionType.ACTION_NONE) {
            if(AccessToken.getCurrentAccessToken()==null) {
                // The default string becomes the list ["public_profile","email","user_friends"].
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(permissions.split(",")));
            } else {
                dispatchAction();
            }
        }
    }

    void fetchUserInfo() {
        // A cached profile answers at once; an empty JSONObject counts as not cached and triggers
        // a new "me" request.
        if(userInfo!=null && userInfo.length()>0) {
            onLoginResult(true);
        } else {
            Bundle params = new Bundle();
            // Asks only for these fields; the returned object becomes userInfo exactly as the
            // Graph API sends it.
            params.putString("fields", "id,name,email,gender");
            graphRequest("me", params, new GraphCallback(){
                @Override
                public void onSuccess(JSONObject result) {
                    userInfo = result;
                    onLoginResult(true);
                }
                public void onFailure() {
                    onLoginResult(false);
                }
            });
        }
    }

    private void graphRequest(String graphPath, Bundle params, final GraphCallback callback) {
        // Needs a current access token, because it is dereferenced here; callers reach this only
        // after login or with a token present. The token is also added to the query parameters.
        params.putString("access_token", AccessToken.getCurrentAccessToken().getToken());
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                graphPath,
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        // An exception thrown by either callback is caught and printed, so a
                        // failing onSuccess does not fall through to onFailure.
                        try {
                            if (response.getError() != null) {
                                callback.onFailure();
                            } else {
                                callback.onSuccess(response.getJSONObject());
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Lets graphRequest hand back either the response JSON or a single failure signal, with no
     * error details.
     */
    private interface GraphCallback{
        void onSuccess(JSONObject result);
        void onFailure();
    }

    /**
     * Handles the pending action once a token exists. Each handled case resets pendingAction when
     * it ends, which happens as soon as the dialog or request starts, not when its result arrives.
     * The default branch returns without a reset.
     */
    void dispatchAction() {
        System.out.println("After login");
        switch(pendingAction) {
            case ACTION_LOGIN:
                fetchUserInfo();
                break;
            case ACTION_INVITE:
                // The invite always uses the fixed message "Play with me!", unlike
                // ACTION_SEND_GAME_REQUEST, which uses actionMessage.
                GameRequestContent gameRequestContent = new GameRequestContent.Builder()
                        .setMessage("Play with me!")
                        .setTo(actionTarget)
                        .build();
                // The dialog is shared by both request actions; it is made again, with this
                // action's result handler, when the other action made it last.
                if(gameRequestAction!=ActionType.ACTION_INVITE) {
                    gameRequestDialog = new GameRequestDialog(this);
                    gameRequestAction = ActionType.ACTION_INVITE;
                    gameRequestDialog.registerCallback(
                            callbackManager,
                            new FacebookCallback<GameRequestDialog.Result>() {
                                public void onSuccess(GameRequestDialog.Result result) {
                                    onGameRequestSuccess(result);
                                }
                                // Cancel and error report nothing, so onInviteResult is called
                                // only for a request that succeeds.
                                public void onCancel() {
                                }
                                public void onError(FacebookException exception) {
                                }

                                private void onGameRequestSuccess(GameRequestDialog.Result result) {
                                    String requestId = result.getRequestId();
                                    // Reports only when a request id came back; for example,
                                    // recipients ["1","2"] reach onInviteResult as "1,2".
                                    if(requestId!=null) {
                                        String toIds = TextUtils.join(",",result.getRequestRecipients());
                                        onInviteResult(toIds);
                                    }
                                }
                            }
                    );
                }
                gameRequestDialog.show(gameRequestContent);
                break;
            case ACTION_SEND_GAME_REQUEST:
                GameRequestContent gameRequest = new GameRequestContent.Builder()
                        .setMessage(actionMessage)
                        .setTo(actionTarget)
                        .build();
                if(gameRequestAction!=ActionType.ACTION_SEND_GAME_REQUEST) {
                    gameRequestDialog = new GameRequestDialog(this);
                    gameRequestAction = ActionType.ACTION_SEND_GAME_REQUEST;
                    gameRequestDialog.registerCallback(
                            callbackManager,
                            new FacebookCallback<GameRequestDialog.Result>() {
                                public void onSuccess(GameRequestDialog.Result result) {
                                    onGameRequestSuccess(result);
                                }
                                public void onCancel() {
                                }
                                public void onError(FacebookException exception) {
                                }

                                private void onGameRequestSuccess(GameRequestDialog.Result result) {
                                    List<String> recipients = result.getRequestRecipients();
                                    // Recipients ["1","2"] are sent as the JSON text ["1","2"]
                                    // under code 1036; null recipients send nothing.
                                    if(recipients!=null){
                                        JSONArray array = new JSONArray();
                                        for(String receiver:recipients){
                                            array.put(receiver);
                                        }
                                        NativeHelper.putData(ActionDispatcher.ERROR_CODE_1036,array.toString());
                                    }
                                }
                            }
                    );
                }
                gameRequestDialog.show(gameRequest);
                break;
            case ACTION_INVITEABLE:
                Bundle params = new Bundle();
                // Asks for up to 1000 friends in one page; further pages are not requested.
                params.putInt("limit", 1000);
                params.putString("fields", "id,name,picture");
                graphRequest("me/invitable_friends", params, new GraphCallback(){
                    public void onSuccess(JSONObject result) {
                        try {
                            // Flattens each user; for example,
                            // {"id":"a","name":"n","picture":{"data":{"url":"u"}}} becomes
                            // {"id":"a","name":"n","image":"u"}. If any user lacks these keys, the
                            // JSONException leads to onFailure, which delivers null.
                            JSONArray users = result.getJSONArray("data");
                            for(int i=0;i<users.length();++i){
                                JSONObject user = users.getJSONObject(i);
                                user.put("image",user.getJSONObject("picture").getJSONObject("data").getString("url"));
                                user.remove("picture");
                            }
                            onInvitableFriendsLoaded(users);
                        }catch(JSONException e){
                            onFailure();
                        }
                    }
                    public void onFailure() {
                        onInvitableFriendsLoaded(null);
                    }
                });
                break;

            case ACTION_SHARE:
                if(shareDialog==null) {
                    shareDialog = new ShareDialog(this);
                    shareDialog.registerCallback(
                            callbackManager,
                            new FacebookCallback<Sharer.Result>() {
                                public void onSuccess(Sharer.Result result) {
                                    onShareSuccess(result);
                                }
                                public void onCancel() {
                                    onShareResult(false);
                                }
                                public void onError(FacebookException exception) {
                                    onShareResult(false);
                                }

                                private void onShareSuccess(Sharer.Result result) {
                                    onShareResult(true);
                                }
                            });
                }
                // Shares only the URL stored in actionTarget.
                shareDialog.show(new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(actionTarget))
                        .build());
                break;
            case ACTION_SHARE_FULL:
                if(shareDialog==null) {
                    shareDialog = new ShareDialog(this);
                    shareDialog.registerCallback(
                            callbackManager,
                            new FacebookCallback<Sharer.Result>() {
                                public void onSuccess(Sharer.Result result) {
                                    onShareSuccess(result);
                                }
                                public void onCancel() {
                                    onShareResult(false);
                                }
                                public void onError(FacebookException exception) {
                                    onShareResult(false);
                                }

                                private void onShareSuccess(Sharer.Result result) {
                                    onShareResult(true);
                                }
                            });
                }
                // Uri.parse throws on null, so share must be given a non-null url and image url.
                shareDialog.show(new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(shareUrl))
                        .setContentTitle(shareTitle)
                        .setImageUrl(Uri.parse(shareImageUrl))
                        .setContentDescription(shareDescription)
                        .build());
                break;
            default:
                System.out.println("Facebook no action");
                return;
        }
        // Clears the pending action so that a later login with no new action does not repeat this
        // one.
        pendingAction = ActionType.ACTION_NONE;
    }
}
