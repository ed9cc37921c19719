/*
 * Turns incoming app-scheme URIs into in-app actions: opening a comic's volume list, switching
 * tabs, launching screens, showing a toast, and linking or rewarding an external account.
 * handleUri first matches the URI against paths under one authority, then against the paths of a
 * second authority, and finally treats store links and URIs carrying a view flag as external
 * pages. Every account command follows one pattern: decode the id, then create a store user, log
 * in, ask before switching to a different account, or act at once when the logged-in id already
 * matches. Results that must outlive the current screen, such as a pending reward, a return URL or
 * a volume id, are written to Preferences, and the splash activity is started on a cleared task
 * whenever it has not initialized yet.
 */
package jp.co.raltato.comic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.DokuhaLoginActivity;
import jp.co.gartavia.comic.activities.HouseAdActivity;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.activities.NotifitySettingsActivity;
import jp.co.gartavia.comic.activities.PortalSplashLogoActivity;
import jp.co.gartavia.comic.activities.PurchaseItemActivity;
import jp.co.gartavia.comic.activities.PurchaseSubscriptionsActivity;
import jp.co.gartavia.comic.activities.UsePointActivity;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;
import jp.co.gartavia.comic.model.client.ErrorListeners;
import jp.co.gartavia.comic.model.client.StoreUserClient;

import org.json.JSONObject;

/**
 * Holds one Activity for its whole life, and every dialog, toast, intent and Preferences write
 * made here goes through it. The login, create and retry listener classes are all constructed with
 * this handler, so they receive the same handler and its activity. grantReward, grantSchemeReward
 * and showLoginSuccessDialog are package-visible rather than private, so code outside this class
 * in the package can reach them.
 */
public final class UriSchemeHandler {

    /**
     * Codes returned by UriMatcher.match for each registered path. UriMatcher.NO_MATCH is -1, so
     * these non-negative values can never be mistaken for a miss. Both matchers share this one
     * code space, which is why URI_ACTION_WAIT_CHARGE can be registered under each authority and
     * still be dispatched by its own case in each of the two switches.
     */
    private static final int URI_ACTION_COMIC = 0;
    private static final int URI_ACTION_ANTICIPATE = 1;
    private static final int URI_ACTION_MOVE_TAB = 2;
    private static final int URI_ACTION_MY_AD = 3;
    private static final int URI_ACTION_LOGIN = 4;
    private static final int URI_ACTION_REWARD = 5;
    private static final int URI_ACTION_OPEN_POINT_EXCHANGE = 6;
    private static final int URI_ACTION_OPEN_POINT = 7;
    private static final int URI_ACTION_OPEN_PURCHASE_INFO = 8;
    private static final int URI_ACTION_OPEN_USE_POINT = 9;
    private static final int URI_ACTION_OPEN_AMAZON_GIFT = 10;
    private static final int URI_ACTION_TOAST = 11;
    private static final int URI_ACTION_SUBSCRIPTION = 12;
    private static final int URI_ACTION_NOTIFITY_SETTING = 13;
    private static final int URI_ACTION_EX_REWARD = 14;
    private static final int URI_ACTION_EX_LOGIN = 15;
    private static final int URI_ACTION_WAIT_CHARGE = 16;
    private static final int URI_ACTION_MISSION_VIDEO = 17;
    private static final int URI_ACTION_MISSION_LAUNCH = 18;

    /**
     * One matcher per authority, both built in the constructor from string resources. handleUri
     * consults dokuhaMatcher first and dokuhaNewMatcher second, so a URI is only tested against
     * the second one when the first switch did not return.
     */
    private UriMatcher dokuhaMatcher;
    private UriMatcher dokuhaNewMatcher;
    /**
     * The screen every action runs against. startVolumeList casts it to MainActivity when its
     * class is exactly MainActivity, and several flows call finish on it.
     */
    Activity activity;

    /**
     * Set only when the activity implements UriCommandListener; for any other activity it stays
     * null.
     */
    UriCommandListener listener;

    public int requestCode = 9845;

    /**
     * Reads both authority strings from the activity's resources, so the activity must already be
     * able to load resources when the handler is built. Paths are relative to the authority: '#'
     * matches one numeric segment and '*' matches any single segment. For example, a URI with the
     * first authority and path comic/42 yields URI_ACTION_COMIC, while comic/abc yields no match
     * and falls through every case.
     */
    public UriSchemeHandler(Activity activity) {
        this.activity = activity;

        String dokuhaAuthority = activity.getString(R.string.dokuha_authority);
        dokuhaMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        dokuhaMatcher.addURI(dokuhaAuthority, "comic/#", URI_ACTION_COMIC);
        dokuhaMatcher.addURI(dokuhaAuthority, "anticipate", URI_ACTION_ANTICIPATE);
        dokuhaMatcher.addURI(dokuhaAuthority, "move_tab/*", URI_ACTION_MOVE_TAB);
        dokuhaMatcher.addURI(dokuhaAuthority, "myad", URI_ACTION_MY_AD);
        dokuhaMatcher.addURI(dokuhaAuthority, "login/show", URI_ACTION_LOGIN);
        dokuhaMatcher.addURI(dokuhaAuthority, "reward", URI_ACTION_REWARD);
        dokuhaMatcher.addURI(dokuhaAuthority, "open/purchase", URI_ACTION_OPEN_POINT_EXCHANGE);
        dokuhaMatcher.addURI(dokuhaAuthority, "open/reward", URI_ACTION_OPEN_POINT);
        dokuhaMatcher.addURI(dokuhaAuthority, "open/PurchaseInfo", URI_ACTION_OPEN_PURCHASE_INFO);
        dokuhaMatcher.addURI(dokuhaAuthority, "open/UsePoint", URI_ACTION_OPEN_USE_POINT);
        dokuhaMatcher.addURI(dokuhaAuthority, "open/AmazonGift", URI_ACTION_OPEN_AMAZON_GIFT);
        dokuhaMatcher.addURI(dokuhaAuthority, "toast", URI_ACTION_TOAST);
        dokuhaMatcher.addURI(dokuhaAuthority, "subscription/1", URI_ACTION_SUBSCRIPTION);
        dokuhaMatcher.addURI(dokuhaAuthority, "notifity/setting", URI_ACTION_NOTIFITY_SETTING);
        dokuhaMatcher.addURI(dokuhaAuthority, "reward", URI_ACTION_EX_REWARD);
        dokuhaMatcher.addURI(dokuhaAuthority, "exLogin", URI_ACTION_EX_LOGIN);
        dokuhaMatcher.addURI(dokuhaAuthority, "charge", URI_ACTION_WAIT_CHARGE);

        String dokuhaNewAuthority = activity.getString(R.string.dokuha_new_authority);
        dokuhaNewMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // charge is registered under both authorities with the same code, so the wait-charge flow
        // runs whichever authority the link uses, each side with its own set of listener classes.
        dokuhaNewMatcher.addURI(dokuhaNewAuthority, "charge", URI_ACTION_WAIT_CHARGE);
        dokuhaNewMatcher.addURI(dokuhaNewAuthority, "mission-video", URI_ACTION_MISSION_VIDEO);
        dokuhaNewMatcher.addURI(dokuhaNewAuthority, "mission-launch", URI_ACTION_MISSION_LAUNCH);

        // The listener is taken from the activity rather than passed in, so a handler built for an
        // activity without the interface simply has no listener.
        if (activity instanceof UriCommandListener) {
            this.listener = (UriCommandListener)activity;
        }
    }

    /**
     * Dispatches one URI and returns true when it counts as handled. Cases that return true stop
     * at once; cases that break fall through to the second matcher and then to the store-link and
     * view-flag checks, so for those the result is true only if one of the later checks also
     * applies. Network work runs through the clients with callbacks, so true means a command was
     * started, not that a login or reward has finished.
     */
    public boolean handleUri(final Uri uri) {
        Logger2.d("onCommand:" + uri);
        UriMatcher matcher = this.dokuhaMatcher;
        final Activity activity = this.activity;

        switch (matcher.match(uri)) {
            case URI_ACTION_COMIC:
                // Account linking runs only when an id is present. Without it the code goes
                // straight to the timestamp check and then the volume list, so a bare comic link
                // still opens the comic.
                if (uri.getQueryParameter("id") != null) {
                    String user_id = uri.getQueryParameter("id");
                    // getQueryParameter decodes '+' as a space, so spaces are turned back into '+'
                    // before the raw value reaches HashUtil.decode. For example a query of id=ab+c
                    // arrives here as 'ab c' and is restored to 'ab+c'.
                    if (user_id.contains(" ")) {
                        user_id = user_id.replace(" ", "+");
                        Logger2.d("onCommand replace id:" + user_id);
                    }
                    user_id = HashUtil.decode(user_id);
                    final String password = uri.getQueryParameter("pass");
                    // user may be null when no account is stored; it is dereferenced only in
                    // branches reached after isLoggedIn has returned true.
                    ExDokuhaUser user = ExDokuhaUser.load(activity);
                    final StoreUser storeUser = StoreUser.load(activity);
                    Logger2.d("onCommand user:" + user);
                    // Three outcomes when a store user exists: not logged in, so log in with the
                    // decoded id, password and store account id; logged in under another id, so
                    // ask before switching; logged in under this same id, so call exLogin2 only
                    // while the stored exLogin flag is still false.
                    if (storeUser != null) {
                        if (!ExDokuhaUser.isLoggedIn(this.activity)){
                            UserClient client = new UserClient();
                            // ComicLinkLoginListener gets the client and the decoded id but not
                            // the password or any return URL, unlike the listeners of the reward
                            // and charge links.
                            UserClient.login2(
                                    activity,
                                    user_id,
                                    "",
                                    password,
                                    false,
                                    storeUser.accountId,
                                    new ComicLinkLoginListener(this, client, user_id),
                                    new Response.ErrorListener() {
                                        // Login failures are only logged. Because the login call
                                        // returns before its reply arrives, the code below still
                                        // goes on to the timestamp check and the volume list
                                        // either way.
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Logger2.d("onCommand dokuha_user login onErrorResponse:" + error);
                                        }
                                    }
                            );
                        }else if (!user.id.toString().equals(user_id)) {
                            Logger2.d("onCommand !user.getId().toString().equals(user_id)");
                            Logger2.d("onCommand not id user.getId():" + user.id + " user_id:" + user_id);
                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(activity.getString(R.string.ex_account_error));
                            // OK passes the decoded id, password and store user to
                            // DokuhaAccountErrorRetryClickListener together with this handler;
                            // Cancel only dismisses and leaves the current account in place.
                            builder.setPositiveButton(android.R.string.ok, new DokuhaAccountErrorRetryClickListener(this, user_id, password, storeUser));
                            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // The message view exists only after show() has created the dialog, so
                            // centering its text has to follow show(); the same order is used by
                            // every dialog in this class.
                            AlertDialog dialog = builder.show();
                            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                            textView.setGravity(Gravity.CENTER);
                        }else if (ExDokuhaUser.isLoggedIn(activity) && user.id.toString().equals(user_id)) {
                            UserClient client = new UserClient();
                            // The flag is reloaded from storage rather than read from user. Once
                            // it is true, exLogin2 is skipped, so opening the same link again
                            // makes no request at all.
                            boolean exLogin = ExDokuhaUser.load(activity).exLogin;
                            if (!exLogin) {
                                UserClient.exLogin2(activity, user_id,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String s) {
                                                try {
                                                    JSONObject jsonObject = null;
                                                    jsonObject = new JSONObject(s);
                                                    // An app_login_flag of 1 means true and any other
                                                    // number false. A missing key or unparsable reply
                                                    // throws into the empty catch, leaving the stored
                                                    // flag unchanged and nothing logged.
                                                    boolean exLogin = jsonObject.getInt("app_login_flag") == 1;
                                                    ExDokuhaUser user = ExDokuhaUser.load(activity);
                                                    user.exLogin = exLogin;
                                                    user.save3();
                                                } catch (Throwable e) {
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                Logger2.d("onCommand dokuha_user exLogin onErrorResponse:" + error);
                                            }
                                        });
                            }
                        }
                    } else {
                        // With no store user yet, one is created first;
                        // DokuhaUserLoginTaskListener receives this handler with the decoded id
                        // and password, and a creation failure shows a toast built by
                        // ErrorListeners.
                        StoreUserClient client = new StoreUserClient();
                        client.createUser2(activity, new DokuhaUserLoginTaskListener(this, user_id, password), ErrorListeners.errorListenerWithToast(activity, ""));
                    }
                }
                if (uri.getQueryParameter("t") != null) {
                    // Only the first t value is read. Its decoded text must be a decimal number,
                    // or parseLong throws out of handleUri and no volume list is opened.
                    long timestamp = Long.parseLong(HashUtil.decode(uri.getQueryParameters("t").get(0)));
                    // Both values are whole seconds since the epoch. With t decoding to 1000 and
                    // the clock at 90000, the gap of 89000 is at least 86400, so the link is
                    // rejected; a t later than the current time is never rejected by this test.
                    long timestamp2 = System.currentTimeMillis() / 1000;
                    // links older than one day are rejected
                    if (timestamp2 >= timestamp && timestamp2 - timestamp >= 86400) {
                        // A rejected link records the one-time error flag in Preferences and
                        // returns true without opening the volume list; the splash screen is
                        // started on a cleared task only when it has not initialized.
                        new Preferences(activity).putBoolean(R.string.pref_key_web_scheme_onetime_error, true);
                        if (!PortalSplashLogoActivity.initialized) {
                            Intent intent = new Intent(activity, PortalSplashLogoActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(intent);
                        }
                        return true;
                    }
                }
                // The path segments of comic/42 are [comic, 42], so index 1 holds the id, and the
                // '#' in the registered pattern guarantees it is made of digits.
                long comicId = Long.parseLong(uri.getPathSegments().get(1));
                startVolumeList(comicId);
                return true;
            case URI_ACTION_ANTICIPATE:
                // Builds the move-tab URI for the anticipate tab id and re-sends it as
                // ACTION_VIEW, so it comes back in through whatever handles move-tab links instead
                // of being acted on here.
                String param = ComicContentManager.getMoveTabUri(activity, activity.getString(R.string.tab_id_anticipate));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param));
                activity.startActivity(intent);
                return true;
            case URI_ACTION_MOVE_TAB:
                // The matched URI itself is re-sent as ACTION_VIEW; this handler does not switch
                // the tab on its own.
                intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
                return true;
            case URI_ACTION_MY_AD:
                // startHouseAd does nothing when the url parameter is missing or empty, yet this
                // case still returns true.
                startHouseAd(uri);
                return true;
            case URI_ACTION_LOGIN:
                intent = new Intent(activity, DokuhaLoginActivity.class);
                activity.startActivity(intent);
                return true;
            case URI_ACTION_REWARD:
                return true;
            case URI_ACTION_OPEN_POINT_EXCHANGE:
                intent = new Intent(activity, PurchaseItemActivity.class);
                activity.startActivity(intent);
                return true;
            case URI_ACTION_OPEN_POINT:
                return true;
            case URI_ACTION_OPEN_PURCHASE_INFO:
                return true;
            case URI_ACTION_OPEN_USE_POINT:
                UsePointActivity.start(activity);
                return true;
            case URI_ACTION_OPEN_AMAZON_GIFT:
                return true;
            case URI_ACTION_TOAST:
                String message = uri.getQueryParameter("message");
                // The guard only checks that the activity and its resources exist; the message
                // text is passed to Toast exactly as read, including when it is absent.
                if (activity != null && activity.getResources() != null) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
                return true;
            case URI_ACTION_SUBSCRIPTION:
                // This case and the next one break instead of returning, so after launching their
                // screen the method still tests the second matcher and the trailing checks, and
                // returns false unless one of those applies.
                PurchaseSubscriptionsActivity.launch(activity);
                break;
            case URI_ACTION_NOTIFITY_SETTING:
                intent = new Intent(activity, NotifitySettingsActivity.class);
                activity.startActivity(intent);
                break;
            case URI_ACTION_EX_REWARD:
                // Same account pattern as the comic link, but a matching logged-in user is
                // rewarded at once, and the optional url parameter is carried through every one of
                // the paths.
                if (uri.getQueryParameter("id") != null) {
                    String user_id = uri.getQueryParameter("id");
                    if (user_id.contains(" ")) {
                        user_id = user_id.replace(" ", "+");
                    }
                    user_id = HashUtil.decode(user_id);
                    final String password = uri.getQueryParameter("pass");
                    // return_url may be null; each path below passes it on or stores it unchanged.
                    final String return_url = uri.getQueryParameter("url");
                    Logger2.d("onCommand return_url:" + return_url);
                    ExDokuhaUser user = ExDokuhaUser.load(activity);
                    final StoreUser storeUser = StoreUser.load(activity);
                    if (storeUser != null) {
                        if (!ExDokuhaUser.isLoggedIn(this.activity)){
                            UserClient client = new UserClient();
                            // UserLoginListener is given the return URL as well as the client and
                            // decoded id.
                            UserClient.login2(
                                    activity,
                                    user_id,
                                    "",
                                    password,
                                    false,
                                    storeUser.accountId,
                                    new UserLoginListener(this, client, user_id, return_url),
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Logger2.d("onCommand dokuha_user login onErrorResponse:" + error);
                                        }
                                    }
                            );
                        } else if (!user.id.toString().equals(user_id)) {
                            Logger2.d("onCommand !user.getId().toString().equals(user_id)");
                            Logger2.d("onCommand not id user.getId():" + user.id + " user_id:" + user_id);
                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(R.string.delete_volume_title);
                            builder.setMessage(activity.getString(R.string.ex_account_error));
                            // OK hands the id, password, store user and return URL to
                            // ExRewardRetryLoginClickListener along with this handler.
                            builder.setPositiveButton(android.R.string.ok, new ExRewardRetryLoginClickListener(this, user_id, password, storeUser, return_url));
                            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.show();
                            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                            textView.setGravity(Gravity.CENTER);
                        } else {
                            // The return URL is written before the reward type and before
                            // grantReward sets its flag, so all three values are in Preferences
                            // before the splash screen can be started. A null URL writes nothing
                            // and leaves any earlier stored value in place.
                            Preferences pref = new Preferences(activity);
                            if (return_url != null) {
                                pref.putString(R.string.pref_key_web_scheme_return_url, return_url);
                            }
                            // The reward type is a fixed string per command: pointAdd here,
                            // waitCharge for both charge links and bingo for both mission links.
                            pref.putString(R.string.pref_key_web_scheme_reward_type, "pointAdd");
                            grantReward();
                        }
                    } else {
                        StoreUserClient storeUserClient = new StoreUserClient();
                        // No store user yet: one is created first, and
                        // UserCreateWithReturnListener receives the id, password and return URL to
                        // continue from there.
                        storeUserClient.createUser2(activity, new UserCreateWithReturnListener(this, user_id, password, return_url), ErrorListeners.errorListenerWithToast(activity, ""));
                    }
                    Logger2.d("onCommand user:" + user);
                }
                break;

            // Links the external account and ends in showLoginSuccessDialog rather than in a
            // reward. user_id and password are final because the retry dialog's anonymous listener
            // captures them.
            case URI_ACTION_EX_LOGIN:
                if (uri.getQueryParameter("id") != null) {
                    String id = uri.getQueryParameter("id");
                    if (id.contains(" ")) {
                        id = id.replace(" ", "+");
                    }
                    final String user_id = HashUtil.decode(id);
                    Logger2.d("onCommand URI_SCHEME_EX_LOGIN user_id:" + user_id);
                    final String password = uri.getQueryParameter("pass");
                    final String return_url = uri.getQueryParameter("url");
                    Logger2.d("onCommand URI_SCHEME_EX_LOGIN return_url:" + return_url);
                    ExDokuhaUser user = ExDokuhaUser.load(activity);
                    final StoreUser storeUser = StoreUser.load(activity);
                    if (storeUser != null) {
                        Logger2.d("onCommand URI_SCHEME_EX_LOGIN storeUser != null");
                        // A user whose exLogin flag is already set gets the success dialog
                        // immediately and handleUri returns true, skipping every network call and
                        // the later checks.
                        boolean exLogin = user != null && user.exLogin;
                        if (exLogin) {
                            showLoginSuccessDialog(return_url);
                            return true;
                        }
                        if (!ExDokuhaUser.isLoggedIn(this.activity)) {
                            Logger2.d("onCommand URI_SCHEME_EX_LOGIN !isLoggedIn");
                            UserClient client = new UserClient();
                            UserClient.login2(
                                    activity,
                                    user_id,
                                    "",
                                    password,
                                    false,
                                    storeUser.accountId,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String s) {
                                            JSONObject o = null;
                                            try {
                                                o = new JSONObject(s);
                                                // JSONObject.get throws when dokuhaUser is absent,
                                                // so such a reply ends in the empty catch and no
                                                // dialog appears. A JSON null is read by getString
                                                // as the text null, which the next test rejects so
                                                // only a real object is saved.
                                                boolean dokuhaUser = o.get("dokuhaUser") != null;
                                                if (dokuhaUser && !o.getString("dokuhaUser").equals("null")) {
                                                    Logger2.e("dataImport o.get(dokuhaUser) != null " + o.getString("dokuhaUser"));
                                                    JSONObject jsonObject = o.getJSONObject("dokuhaUser");
                                                    // A new ExDokuhaUser is built here from the reply,
                                                    // whereas the retry path below updates the one
                                                    // loaded from storage.
                                                    ExDokuhaUser user = new ExDokuhaUser(activity);
                                                    user.id = jsonObject.getLong("dokuha_user_id");
                                                    user.email = jsonObject.getString("mail_address");
                                                    user.exLogin = jsonObject.getInt("app_login_flag") == 1;
                                                    user.save3();
                                                }
                                                // The store user is refreshed from the reply's
                                                // storeUser object on every successful login, and
                                                // only after both saves is the success dialog shown;
                                                // any exception on the way skips the dialog
                                                // silently.
                                                StoreUser storeUser = StoreUser.load(activity);
                                                storeUser.loadFromJson(o.getJSONObject("storeUser"));
                                                storeUser.save4();
                                                showLoginSuccessDialog(return_url);
                                            } catch (Throwable e) {
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        // Login errors in this branch are ignored entirely, with
                                        // no log and no message to the user.
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                        }
                                    });
                        } else if (!user.id.toString().equals(user_id)) {
                            Logger2.d("onCommand URI_SCHEME_EX_LOGIN user.getId():" + user.id + " user_id:" + user_id);
                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(activity.getString(R.string.ex_account_error));
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UserClient client = new UserClient();
                                    UserClient.login2(
                                            activity,
                                            user_id,
                                            "",
                                            password,
                                            false,
                                            storeUser.accountId,
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String s) {
                                                    JSONObject o = null;
                                                    Logger2.d("onCommand URI_SCHEME_EX_LOGIN login");
                                                    try {
                                                        o = new JSONObject(s);
                                                        boolean dokuhaUser = o.get("dokuhaUser") != null;
                                                        if (dokuhaUser && !o.getString("dokuhaUser").equals("null")) {
                                                            Logger2.e("dataImport o.get(dokuhaUser) != null " + o.getString("dokuhaUser"));
                                                            JSONObject jsonObject = o.getJSONObject("dokuhaUser");
                                                            ExDokuhaUser user = ExDokuhaUser.load(activity);
                                                            user.id = jsonObject.getLong("dokuha_user_id");
                                                            user.email = jsonObject.getString("mail_address");
                                                            user.exLogin = jsonObject.getInt("app_login_flag") == 1;
                                                            user.save3();
                                                        }
                                                        StoreUser storeUser = StoreUser.load(activity);
                                                        storeUser.loadFromJson(o.getJSONObject("storeUser"));
                                                        storeUser.save4();
                                                        showLoginSuccessDialog(return_url);
                                                    } catch (Throwable e) {
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                }
                                            });
                                }
                            });
                            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.show();
                            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                            textView.setGravity(Gravity.CENTER);
                        } else if (ExDokuhaUser.isLoggedIn(activity) && user.id.toString().equals(user_id)) {
                            Logger2.d("onCommand URI_SCHEME_EX_LOGIN user.getId():" + user.id + " user_id:" + user_id);
                            UserClient client = new UserClient();
                            // Reuses the outer exLogin variable for the stored flag. The success
                            // dialog is shown only after exLogin2 replies and the new flag has
                            // been saved, so an error reply shows nothing.
                            exLogin = ExDokuhaUser.load(activity).exLogin;
                            if (!exLogin) {
                                UserClient.exLogin2(activity, user_id,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String s) {
                                                JSONObject jsonObject = null;
                                                Logger2.d("onCommand URI_SCHEME_EX_LOGIN exLogin");
                                                try {
                                                    jsonObject = new JSONObject(s);
                                                    boolean exLogin = jsonObject.getInt("app_login_flag") == 1;
                                                    ExDokuhaUser user = ExDokuhaUser.load(activity);
                                                    user.exLogin = exLogin;
                                                    user.save3();
                                                    showLoginSuccessDialog(return_url);
                                                } catch (Throwable e) {
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                            }
                                        });
                            }
                        }
                    } else {
                        Logger2.d("onCommand URI_SCHEME_EX_LOGIN storeUser == null");
                        StoreUserClient storeUserClient = new StoreUserClient();
                        // No store user yet: one is created first, and
                        // ExLoginLinkUserCreateListener receives the id, password and return URL.
                        storeUserClient.createUser2(activity, new ExLoginLinkUserCreateListener(this, user_id, password, return_url), ErrorListeners.errorListenerWithToast(activity, ""));
                    }
                }
                break;
            // Same account pattern as the reward link, also carrying comic_master_id; a matching
            // logged-in user has waitCharge recorded and grantReward called.
            case URI_ACTION_WAIT_CHARGE:
                if (uri.getQueryParameter("id") != null) {
                    String user_id = uri.getQueryParameter("id");
                    if (user_id.contains(" ")) {
                        user_id = user_id.replace(" ", "+");
                    }
                    user_id = HashUtil.decode(user_id);
                    final String password = uri.getQueryParameter("pass");
                    final String return_url = uri.getQueryParameter("url");
                    Logger2.d("onCommand return_url:" + return_url);
                    // comicMasterId stays text until it is stored; Long.valueOf below throws out
                    // of handleUri if it is present but not a decimal number.
                    final String comicMasterId = uri.getQueryParameter("comic_master_id");
                    Logger2.d("onCommand comicMasterId:" + comicMasterId);
                    ExDokuhaUser user = ExDokuhaUser.load(activity);
                    final StoreUser storeUser = StoreUser.load(activity);
                    if (storeUser != null) {
                        if (!ExDokuhaUser.isLoggedIn(this.activity)){
                            UserClient client = new UserClient();
                            UserClient.login2(
                                    activity,
                                    user_id,
                                    "",
                                    password,
                                    false,
                                    storeUser.accountId,
                                    new WaitChargeLoginListener(this, client, user_id, return_url, comicMasterId),
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Logger2.d("onCommand dokuha_user login onErrorResponse:" + error);
                                        }
                                    }
                            );
                        } else if (!user.id.toString().equals(user_id)) {
                            Logger2.d("onCommand !user.getId().toString().equals(user_id)");
                            Logger2.d("onCommand not id user.getId():" + user.id + " user_id:" + user_id);
                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(R.string.delete_volume_title);
                            builder.setMessage(activity.getString(R.string.ex_account_error));
                            // The retry listener carries comicMasterId as well, so every path of
                            // this command keeps the same four inputs.
                            builder.setPositiveButton(
                                    android.R.string.ok,
                                    new WaitChargeRetryLoginClickListener(this, user_id, password, storeUser, return_url, comicMasterId)
                            );
                            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.show();
                            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                            textView.setGravity(Gravity.CENTER);
                        } else {
                            Preferences pref = new Preferences(activity);
                            if (return_url != null) {
                                pref.putString(R.string.pref_key_web_scheme_return_url, return_url);
                            }
                            if (comicMasterId != null) {
                                // For comic_master_id=123 the key
                                // pref_key_wait_reward_comic_master_id holds 123; when the
                                // parameter is absent the key keeps any earlier value.
                                pref.putLong(R.string.pref_key_wait_reward_comic_master_id, Long.valueOf(comicMasterId));
                            }
                            pref.putString(R.string.pref_key_web_scheme_reward_type, "waitCharge");
                            grantReward();
                        }
                    } else {
                        StoreUserClient storeUserClient = new StoreUserClient();
                        storeUserClient.createUser2(
                                activity,
                                new WaitChargeUserCreateListener(this, user_id, password, return_url, comicMasterId),
                                ErrorListeners.errorListenerWithToast(activity, "")
                        );
                    }
                    Logger2.d("onCommand user:" + user);
                }
                break;
            default:
                break;
        }
        // commands of the new authority are checked as well
        matcher = this.dokuhaNewMatcher;
        // Reached only when the first switch did not return, which includes a URI that matched
        // nothing there as well as the cases that break.
        switch (matcher.match(uri)) {
            // mission-video runs the same account pattern with MissionVideoLoginListener on first
            // login and stores the reward type bingo for a matching logged-in user.
            case URI_ACTION_MISSION_VIDEO:
                if (uri.getQueryParameter("id") != null) {
                    String user_id = uri.getQueryParameter("id");
                    if (user_id.contains(" ")) {
                        user_id = user_id.replace(" ", "+");
                    }
                    user_id = HashUtil.decode(user_id);
                    final String password = uri.getQueryParameter("pass");
                    final String return_url = uri.getQueryParameter("url");
                    Logger2.d("onCommand return_url:" + return_url);
                    ExDokuhaUser user = ExDokuhaUser.load(activity);
                    final StoreUser storeUser = StoreUser.load(activity);
                    if (storeUser != null) {
                        if (!ExDokuhaUser.isLoggedIn(this.activity)){
                            UserClient client = new UserClient();
                            UserClient.login2(
                                    activity,
                                    user_id,
                                    "",
                                    password,
                                    false,
                                    storeUser.accountId,
                                    new MissionVideoLoginListener(this, client, user_id, return_url),
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Logger2.d("onCommand dokuha_user login onErrorResponse:" + error);
                                        }
                                    }
                            );
                        } else if (!user.id.toString().equals(user_id)) {
                            Logger2.d("onCommand !user.getId().toString().equals(user_id)");
                            Logger2.d("onCommand not id user.getId():" + user.id + " user_id:" + user_id);
                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(R.string.delete_volume_title);
                            builder.setMessage(activity.getString(R.string.ex_account_error));
                            // The retry goes through DokuhaRetryLoginClickListener, which is given
                            // the return URL as well as the id, password and store user.
                            builder.setPositiveButton(android.R.string.ok, new DokuhaRetryLoginClickListener(this, user_id, password, storeUser, return_url));
                            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.show();
                            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                            textView.setGravity(Gravity.CENTER);
                        } else {
                            Preferences pref = new Preferences(activity);
                            if (return_url != null) {
                                pref.putString(R.string.pref_key_web_scheme_return_url, return_url);
                            }
                            pref.putString(R.string.pref_key_web_scheme_reward_type, "bingo");
                            grantReward();
                        }
                    } else {
                        StoreUserClient storeUserClient = new StoreUserClient();
                        storeUserClient.createUser2(
                                activity,
                                new DokuhaUserCreateWithRewardListener(this, user_id, password, return_url),
                                ErrorListeners.errorListenerWithToast(activity, "")
                        );
                    }
                }
                break;
            // The charge path under this authority repeats the first authority's wait-charge flow
            // step for step, but with the New-prefixed listener classes.
            case URI_ACTION_WAIT_CHARGE:
                if (uri.getQueryParameter("id") != null) {
                    String user_id = uri.getQueryParameter("id");
                    if (user_id.contains(" ")) {
                        user_id = user_id.replace(" ", "+");
                    }
                    user_id = HashUtil.decode(user_id);
                    final String password = uri.getQueryParameter("pass");
                    final String return_url = uri.getQueryParameter("url");
                    Logger2.d("onCommand return_url:" + return_url);
                    final String comicMasterId = uri.getQueryParameter("comic_master_id");
                    Logger2.d("onCommand comicMasterId:" + comicMasterId);
                    ExDokuhaUser user = ExDokuhaUser.load(activity);
                    final StoreUser storeUser = StoreUser.load(activity);
                    if (storeUser != null) {
                        if (!ExDokuhaUser.isLoggedIn(this.activity)){
                            UserClient client = new UserClient();
                            UserClient.login2(
                                    activity,
                                    user_id,
                                    "",
                                    password,
                                    false,
                                    storeUser.accountId,
                                    new NewWaitChargeLoginListener(this, client, user_id, return_url, comicMasterId),
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Logger2.d("onCommand dokuha_user login onErrorResponse:" + error);
                                        }
                                    }
                            );
                        } else if (!user.id.toString().equals(user_id)) {
                            Logger2.d("onCommand !user.getId().toString().equals(user_id)");
                            Logger2.d("onCommand not id user.getId():" + user.id + " user_id:" + user_id);
                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(R.string.delete_volume_title);
                            builder.setMessage(activity.getString(R.string.ex_account_error));
                            builder.setPositiveButton(
                                    android.R.string.ok,
                                    new NewWaitChargeRetryLoginClickListener(this, user_id, password, storeUser, return_url, comicMasterId)
                            );
                            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.show();
                            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                            textView.setGravity(Gravity.CENTER);
                        } else {
                            Preferences pref = new Preferences(activity);
                            if (return_url != null) {
                                pref.putString(R.string.pref_key_web_scheme_return_url, return_url);
                            }
                            if (comicMasterId != null) {
                                pref.putLong(R.string.pref_key_wait_reward_comic_master_id, Long.valueOf(comicMasterId));
                            }
                            pref.putString(R.string.pref_key_web_scheme_reward_type, "waitCharge");
                            grantReward();
                        }
                    } else {
                        StoreUserClient storeUserClient = new StoreUserClient();
                        storeUserClient.createUser2(
                                activity,
                                new NewWaitChargeUserCreateListener(this, user_id, password, return_url, comicMasterId),
                                ErrorListeners.errorListenerWithToast(activity, "")
                        );
                    }
                    Logger2.d("onCommand user:" + user);
                }
                break;
            // mission-launch is handled like mission-video, but none of DokuhaLoginListener,
            // MissionLaunchRetryLoginClickListener or DokuhaUserCreateListener is given the return
            // URL, although a matching logged-in user still has it stored.
            case URI_ACTION_MISSION_LAUNCH:
                if (uri.getQueryParameter("id") != null) {
                    String user_id = uri.getQueryParameter("id");
                    if (user_id.contains(" ")) {
                        user_id = user_id.replace(" ", "+");
                    }
                    user_id = HashUtil.decode(user_id);
                    final String password = uri.getQueryParameter("pass");
                    final String return_url = uri.getQueryParameter("url");
                    Logger2.d("onCommand return_url:" + return_url);
                    ExDokuhaUser user = ExDokuhaUser.load(activity);
                    final StoreUser storeUser = StoreUser.load(activity);
                    if (storeUser != null) {
                        if (!ExDokuhaUser.isLoggedIn(this.activity)){
                            UserClient client = new UserClient();
                            UserClient.login2(
                                    activity,
                                    user_id,
                                    "",
                                    password,
                                    false,
                                    storeUser.accountId,
                                    new DokuhaLoginListener(this, client, user_id),
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Logger2.d("onCommand dokuha_user login onErrorResponse:" + error);
                                        }
                                    }
                            );
                        } else if (!user.id.toString().equals(user_id)) {
                            Logger2.d("onCommand !user.getId().toString().equals(user_id)");
                            Logger2.d("onCommand not id user.getId():" + user.id + " user_id:" + user_id);
                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(R.string.delete_volume_title);
                            builder.setMessage(activity.getString(R.string.ex_account_error));
                            builder.setPositiveButton(android.R.string.ok, new MissionLaunchRetryLoginClickListener(this, user_id, password, storeUser));
                            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.show();
                            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                            textView.setGravity(Gravity.CENTER);
                        } else {
                            Preferences pref = new Preferences(activity);
                            if (return_url != null) {
                                pref.putString(R.string.pref_key_web_scheme_return_url, return_url);
                            }
                            pref.putString(R.string.pref_key_web_scheme_reward_type, "bingo");
                            grantReward();
                        }
                    } else {
                        StoreUserClient storeUserClient = new StoreUserClient();
                        storeUserClient.createUser2(
                                activity,
                                new DokuhaUserCreateListener(this, user_id, password),
                                ErrorListeners.errorListenerWithToast(activity, "")
                        );
                    }
                }
                break;
            default:
                break;
        }
        // After both matchers, the full URI text decides two fallbacks: store links are opened
        // outside the app, and a dokuha_action_view=true flag opens the URI, minus that flag, in a
        // browser. Anything else returns false so the caller can handle it.
        String url = uri.toString();
        if (isMarketUrl(url)) {
            openExternalUrl(url);
            return true;
        }
        // For a link ending ?id=3&dokuha_action_view=true, the viewed URI keeps only ?id=3; any
        // value other than the exact text true does not trigger this branch.
        if (hasQueryFlag(url, "dokuha_action_view")) {
            Uri viewUri = stripQueryParameter(uri, "dokuha_action_view");
            openBrowserWithWarning(viewUri);
            return true;
        }
        return false;
    }

    /**
     * Launches HouseAdActivity with the url parameter and, when they are non-empty, title and
     * pstore as extras. A missing or empty url makes it return without starting anything.
     */
    private void startHouseAd(Uri uri) {
        String url = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, HouseAdActivity.class);
        intent.putExtra(HouseAdActivity.EXTRA_URL, url);
        String title = uri.getQueryParameter("title");
        String param = uri.getQueryParameter("pstore");
        if (!TextUtils.isEmpty(title)) {
            Logger2.d("startHouseAd title:" + title);
            intent.putExtra(HouseAdActivity.EXTRA_TITLE, title);
        }
        if (!TextUtils.isEmpty(param)) {
            Logger2.d("startHouseAd param:" + param);
            intent.putExtra(HouseAdActivity.EXTRA_PSTORE, param);
        }
        activity.startActivity(intent);
    }

    /**
     * Stores the comic id under pref_key_web_view_open_volume in both branches, so the request
     * survives an activity change; ids of zero or below are ignored entirely and nothing is
     * stored.
     */
    private void startVolumeList(long mComicId) {
        Logger2.d("- startVolumeListFragment(long)");
        Logger2.d("  startVolimeList Comic ID : " + mComicId);

        if (0 < mComicId) {
            // The class comparison is exact, so a subclass of MainActivity also takes this branch,
            // storing the id and finishing instead of opening the list.
            if (activity.getClass() != MainActivity.class) {
                Logger2.d("- mActivity.getClass() != MainActivity.class");
                new Preferences(activity).putInt(
                        R.string.pref_key_web_view_open_volume, (int) mComicId);
                activity.finish();
            } else {
                Logger2.d("- mActivity.getClass() == MainActivity.class");
                // the volume to open is stored; the splash screen is shown first if not yet initialized
                new Preferences(activity).putInt(
                        R.string.pref_key_web_view_open_volume, (int) mComicId);

                // Before initialization the splash screen is started on a cleared task and the
                // stored id is left for later; only an already initialized MainActivity opens the
                // list directly.
                if (!PortalSplashLogoActivity.initialized) {
                    Intent intent = new Intent(activity, PortalSplashLogoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    return;
                }
                ((MainActivity) activity).CreateVolumeList(mComicId);
            }
        }
    }

    /**
     * Sets the reward flag in Preferences; no reward is granted in this method itself. The splash
     * screen is started on a cleared task only when it has not initialized, so in a running app
     * the flag simply waits in Preferences.
     */
    void grantReward() {
        new Preferences(activity).putBoolean(R.string.pref_key_web_scheme_reward, true);
        if (!PortalSplashLogoActivity.initialized) {
            Intent intent = new Intent(activity, PortalSplashLogoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }

    // like grantReward, but also notifies MainActivity of the scheme reward
    static void grantSchemeReward(UriSchemeHandler handler) {
        // Static and taking the handler explicitly; unlike grantReward,
        // MainActivity.SetSchemeReward is called on every path, after the splash check.
        new Preferences(handler.activity).putBoolean(R.string.pref_key_web_scheme_reward, true);
        if (!PortalSplashLogoActivity.initialized) {
            Intent intent = new Intent(handler.activity, PortalSplashLogoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            handler.activity.startActivity(intent);
        }
        MainActivity.SetSchemeReward();
    }

    /**
     * True for the market scheme, or for http and https with the exact authority play.google.com.
     * The authority test is case-sensitive and includes any port or user part, so an authority
     * with a port number does not match.
     */
    private static boolean isMarketUrl(final String url) {
        if (url == null || url.length() == 0) {
            return false;
        }

        Uri uri = Uri.parse(url);
        final String scheme = uri.getScheme();
        if (scheme.equals("market")) {
            Logger2.d("  is market scheme");
            return true;
        }
        if (scheme.equals("http") || scheme.equals("https")) {
            final String authority = uri.getAuthority();
            if (authority.equals("play.google.com")) {
                return true;
            }
        }

        return false;
    }

    /**
     * ACTION_VIEW leaves the choice of store or browser to the system. When no app can open the
     * URI the exception is only logged, and the caller still returns true.
     */
    private void openExternalUrl(String url) {
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.logException(e);
        }
    }


    /**
     * Parses the text again and accepts only the exact lowercase value true, so TRUE, 1 or a
     * missing parameter all give false; null or empty text gives false before parsing.
     */
    private static boolean hasQueryFlag(String url, final String flag) {
        if (url == null || url.length() == 0) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String value = uri.getQueryParameter(flag);
        if ("true".equals(value)) {
            return true;
        }
        return false;
    }

    /**
     * With dokuha_browser_warning=true the flag is removed and the view intent is wrapped in a
     * chooser titled with browser_warning, so the user must pick the app; otherwise the URI opens
     * directly. A missing handler is logged at info level and nothing else happens.
     */
    private void openBrowserWithWarning(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent;
        try {
            if (hasQueryFlag(uri.toString(), "dokuha_browser_warning")) {
                Uri uri2 = stripQueryParameter(uri, "dokuha_browser_warning");
                intent = new Intent(Intent.ACTION_VIEW, uri2);
                intent = Intent.createChooser(intent, activity.getString(R.string.browser_warning));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.i(e.toString());
        }
    }

    /**
     * Rebuilds the query from scratch, keeping every other parameter name with its first value
     * only; buildUpon keeps scheme, authority, path and fragment. Example: a=1&a=2&k=x&b=3 with
     * key k becomes a=1&b=3.
     */
    private static Uri stripQueryParameter(final Uri uri, final String key) {
        Uri.Builder builder = uri.buildUpon();
        builder.clearQuery();
        for (String param : uri.getQueryParameterNames()) {
            if (!key.equals(param)) {
                String value = uri.getQueryParameter(param);
                builder.appendQueryParameter(param, value);
            }
        }
        Uri ret = builder.build();
        return ret;
    }

    /**
     * OK opens return_url with ACTION_VIEW when it is non-empty and otherwise finishes the
     * activity, so null and empty URLs behave the same; Cancel only dismisses and leaves the
     * activity open.
     */
    final void showLoginSuccessDialog(final String return_url) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.ex_login_success));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (return_url != null && !return_url.equals("")) {
                    Logger2.e("return_url startActivity");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(return_url));
                    activity.startActivity(intent);
                } else {
                    Logger2.e("return_url finish");
                    activity.finish();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.show();
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
    }

    /**
     * An activity implementing this is picked up as the handler's listener in the constructor;
     * onCommand takes a URI and returns a boolean.
     */
    public interface UriCommandListener {
        public boolean onCommand(Uri uri);
    }

}
