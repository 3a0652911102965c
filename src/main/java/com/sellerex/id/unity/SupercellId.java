/*
 * Connects Unity game code to the com.sellerex.id SDK singleton in both directions. Calls from the
 * game are posted to the UI thread of UnityPlayer.currentActivity and return at once. Callbacks
 * from the SDK reach this object as its delegate. Some are passed to the registered
 * SupercellIdListener and the rest are only logged. getInstance creates the one instance and runs
 * init, which blocks until the SDK is set up and then registers lifecycle callbacks. The online
 * flag and game account token are shared by those callbacks and the token setter, and both change
 * only through the synchronized two-argument setOnline.
 */
package com.sellerex.id.unity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.sellerex.id.IdAccount;
import com.sellerex.id.IdConfiguration;
import com.sellerex.id.IdConnectedGame;
import com.sellerex.id.IdFriend;
import com.sellerex.id.IdIngameFriend;
import com.sellerex.id.IdPresence;
import com.sellerex.id.IdShopClaimInProgress;
import com.sellerex.id.IdShopDonation;
import com.sellerex.id.IdShopProduct;
import com.sellerex.id.SupercellIdDelegate;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;

public final class SupercellId implements SupercellIdDelegate {
    private static final String TAG = "SupercellId";
    private static final int SCID_MAX_NUM_ACCOUNTS = 50;

    /**
     * Assigned only after init() has returned, so a non-null value has already gone through SDK
     * setup.
     */
    private static SupercellId instance;

    /**
     * May be null. Every delegate method checks it first: void callbacks are then dropped, and
     * queries return false, null or an empty array.
     */
    private SupercellIdListener listener;
    /**
     * Last value given to setGameAccountToken. The SDK is only told it is online while this is
     * non-null and non-empty.
     */
    private String gameAccountToken = null;
    /**
     * The state most recently queued for the SDK's setOnline, updated before the UI thread runs
     * that call.
     */
    private boolean online = false;

    private SupercellId() {
    }

    /**
     * Creates the instance on first use and runs init before storing it, so the first call waits
     * for SDK setup.
     */
    public final static SupercellId getInstance() {
        if (instance == null) {
            SupercellId inst = new SupercellId();
            inst.init();
            instance = inst;
        }
        return instance;
    }

    /**
     * Registers nothing when there is no current Unity activity. In that case only
     * setGameAccountToken and logOutScid ever change the online state.
     */
    private void initActivityLifecycleListener() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) return;

        final SupercellId self = this;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity startedActivity) {
                // Compares identity with the current Unity activity at callback time, so starting
                // or stopping other activities of the same application leaves the online state
                // alone.
                if (startedActivity == UnityPlayer.currentActivity) {
                    self.setOnline(true);
                }
            }

            @Override
            public void onActivityStopped(Activity stoppedActivity) {
                if (stoppedActivity == UnityPlayer.currentActivity) {
                    self.setOnline(false);
                }
            }
        });
    }

    /**
     * Needs a non-null UnityPlayer.currentActivity. The semaphore starts with zero permits, so
     * acquire waits until the UI-thread runnable has called setupWithDelegate. Called on the UI
     * thread itself, runOnUiThread runs the runnable at once, so acquire gets the permit straight
     * away.
     */
    public final void init() {
        final Activity activity = UnityPlayer.currentActivity;
        final Semaphore lock = new Semaphore(0);

        final SupercellId self = this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Log.i("SupercellId","SupercellId.init in java");
                // Passes this object as the delegate, so every SDK callback arrives at the
                // override methods below.
                com.sellerex.id.SupercellId.INSTANCE.setupWithDelegate(activity, self, null);
                lock.release();
            }
        });

        try {
            // If the wait is interrupted, the stack trace is printed and init goes on without
            // knowing whether setup has finished.
            lock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Registered only after setup, so lifecycle-driven setOnline calls reach an SDK that is
        // already configured.
        initActivityLifecycleListener();
    }

    /**
     * Like the other forwarding methods here, this returns before the SDK call runs, so the caller
     * gets no result or error from it.
     */
    public final void accountAlreadyBound() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Log.i("SupercellId","SupercellId.accountAlreadyBound()");
                com.sellerex.id.SupercellId.INSTANCE.accountAlreadyBound();
            }
        });
    }

    public final void accountBindingFailed() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Log.i("SupercellId","SupercellId.accountBindingFailed()");
                com.sellerex.id.SupercellId.INSTANCE.accountBindingFailed();
            }
        });
    }

    public final void accountBound(final String gameAccountId, final String gameAccountToken, final String gameAccountToken2, final boolean suppressProgress) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Only the account id and suppressProgress are logged; both tokens are passed on
                // without being written to the log.
                Log.i("SupercellId","SupercellId.accountBound(" + gameAccountId + ", " + suppressProgress + ")");
                com.sellerex.id.SupercellId.INSTANCE.accountBound(gameAccountId, gameAccountToken, gameAccountToken2, suppressProgress);
            }
        });
    }

    /**
     * Does nothing without a listener. A null byte array becomes an empty one, so the listener
     * always gets non-null data.
     */
    @Override
    public void avatarImageData(byte[] avatarImageData, int dataSize, int width, int height, String avatarString) {
        if (listener != null) {
            if (avatarImageData == null) {
                avatarImageData = new byte[0];
            }
            AvatarImageData data = new AvatarImageData(avatarImageData, width, height, avatarString);
            listener.avatarImageData(data);
        }
    }

    @Override
    public void backgroundTimeout() {
        Log.d(SupercellId.class.getSimpleName(), "backgroundTimeout");
    }

    @Override
    public void bindAccount(@NotNull String accountEmail, @NotNull String gameAccountType, String gameAccountId, boolean suppressProgress) {
        // A null gameAccountId is passed on as an empty string.
        if (listener != null)
            listener.bindAccount(accountEmail, gameAccountType, gameAccountId != null ? gameAccountId : "", suppressProgress);
    }

    @Override
    public boolean consumeLink(@NotNull String link) {
        // Always reports the link as not consumed.
        return false; // true if consumed
    }

    @Override
    public void claimShopItemResult(@NotNull String productId, String claimResultJson, String error) {
        String fmt = "Shop claim result " + productId + " " + claimResultJson + " " + error;
        Log.d("App", fmt);
    }

    public final void clearAssetsFromDisk() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Log.i("SupercellId","SupercellId.clearAssetsFromDisk()");
                com.sellerex.id.SupercellId.INSTANCE.clearAssetsFromDisk();
            }
        });
    }

    public final void clearAssetsFromMemoryCache() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Log.i("SupercellId","SupercellId.clearAssetsFromMemoryCache()");
                com.sellerex.id.SupercellId.INSTANCE.clearAssetsFromMemoryCache();
            }
        });
    }

    public final void clearCaches() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Log.i("SupercellId","SupercellId.clearCaches()");
                com.sellerex.id.SupercellId.INSTANCE.clearCaches();
            }
        });
    }

    public final void clearTutorialComplete() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Log.i("SupercellId","SupercellId.clearTutorialComplete()");
                com.sellerex.id.SupercellId.INSTANCE.clearTutorialComplete();
            }
        });
    }

    /**
     * Calls closeAllWindows, so every open SDK window closes, not just one.
     */
    public final void closeWindow() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Log.i("SupercellId","SupercellId.closeWindow()");
                com.sellerex.id.SupercellId.INSTANCE.closeAllWindows();
            }
        });
    }

    @Override
    public void completeClaimShopItemResult(@NotNull String productId, String completeResultJson) {
        String fmt = "Shop confirm claim result " + productId + " " + completeResultJson;
        Log.d("App", fmt);
    }

    /**
     * Joins the entries with ", " and no separator after the last, so three games give "a, b, c"
     * and an empty array gives "".
     */
    @Override
    public void connectedGames(IdConnectedGame[] connectedGames) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < connectedGames.length; i++) {
            str.append(connectedGames[i]);
            if (i != connectedGames.length - 1) {
                str.append(", ");
            }
        }
        Log.d(SupercellId.class.getSimpleName(), "connectedGames: " + str);
    }

    @Override
    public void connectedGamesFailed() {
        Log.d(SupercellId.class.getSimpleName(), "connectedGamesFailed");
    }

    public void donationReceivedNotification(@NotNull IdShopDonation idShopDonation) {
        String str = "Shop donation received notification " + idShopDonation;
        Log.d("App", str);
    }

    @Override
    public void friends(IdFriend[] friends) {
        if (listener != null)
            listener.friends(friends);
    }

    @Override
    public void friendsChanged(IdFriend[] friends) {
        if (listener != null)
            listener.friendsChanged(friends);
    }

    /**
     * Unlike the setters, this queries the SDK directly on the calling thread.
     */
    public final int getAccountsCount() {
        return com.sellerex.id.SupercellId.INSTANCE.getAccounts().length;
    }

    @Override
    public IdConfiguration getConfig() {
        if (listener != null)
            return listener.getConfig();
        return null;
    }

    public final IdAccount getCurrentAccount() {
        return com.sellerex.id.SupercellId.INSTANCE.getCurrentAccount();
    }

    /**
     * Never returns null: an empty array is returned when there is no listener or the listener
     * returns null.
     */
    @Override
    public IdIngameFriend[] getIngameFriends() {
        if (listener != null) {
            IdIngameFriend[] ingameFriends = listener.getIngameFriends();
            if (ingameFriends != null)
                return ingameFriends;
        }
        return new IdIngameFriend[0];
    }

    public final String getVersionString() {
        return com.sellerex.id.SupercellId.INSTANCE.getVersionString();
    }

    @Override
    public void inviteToPlayFailed(String[] pSelectedFriends, String[] pFriendsAlreadyInvited) {
        Log.d(SupercellId.class.getSimpleName(), "inviteToPlayFailed");
    }

    @Override
    public void inviteToPlayRejected(String player, String reason) {
        Log.d(SupercellId.class.getSimpleName(), "inviteToPlayRejected");
    }

    @Override
    public void invitedToPlay(String[] pInviterIds, String[] pInvitedNames) {
        Log.d(SupercellId.class.getSimpleName(), "invitedToPlay");
    }

    @Override
    public boolean isIngameFriendsEnabled() {
        // False whenever no listener is set; the next two queries behave the same way.
        return listener != null && listener.isIngameFriendsEnabled();
    }

    @Override
    public boolean isPersonalisedOffersEnabled() {
        return listener != null && listener.isPersonalisedOffersEnabled();
    }

    @Override
    public boolean isSelfHelpPortalAvailable() {
        return listener != null && listener.isSelfHelpPortalAvailable();
    }

    @Override
    public void loadAccount(String gameAccountId, @NotNull String token, boolean suppressProgress) {
        // The null-to-empty replacement happens even when no listener is there to receive it.
        String id = gameAccountId != null ? gameAccountId : "";
        if (listener != null) {
            listener.loadAccount(id, token, suppressProgress);
        }
    }

    @Override
    public void logOut() {
        if (listener != null)
            listener.logOut();
    }

    /**
     * Marks the session offline before posting the logout. Both runnables go through runOnUiThread
     * in that order, so a pending setOnline(false) reaches the SDK before logout.
     */
    public final void logOutScid() {
        setOnline(false);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Log.i("SupercellId","SupercellId.logout()");
                com.sellerex.id.SupercellId.INSTANCE.logout();
            }
        });
    }

    public final void loginFailed(final String value) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Log.i("SupercellId","SupercellId.loginFailed(" + value + ")");
                com.sellerex.id.SupercellId.INSTANCE.loginFailed(value);
            }
        });
    }

    @Override
    public void openSelfHelpPortal() {
        if (listener != null)
            listener.openSelfHelpPortal();
    }

    /**
     * Captures the activity once, so the same activity supplies the UI thread and is passed to
     * present.
     */
    public final void openWindow(final String name, final String value) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Log.i("SupercellId","SupercellId.openWindow(" + name + ", " + value + ")");
                com.sellerex.id.SupercellId.INSTANCE.present(activity, name, value);
            }
        });
    }

    public final void preload() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("SupercellId","SupercellId.preload");
                com.sellerex.id.SupercellId.INSTANCE.preload();
            }
        });
    }

    /**
     * Returns whatever activity Unity holds at call time, which may be null.
     */
    @Override
    public Activity presentingActivity() {
        return UnityPlayer.currentActivity;
    }

    @Override
    public void profileInfoFailed() {
        if (listener != null)
            listener.profileInfoFailed();
    }

    @Override
    public void purchasesReceivedNotification(IdShopProduct[] receivedProducts) {
        // Arrays.asList is used so the products print as a list, not as an array identity.
        String fmt = "Shop purchases received notification " + Arrays.asList(receivedProducts);
        Log.d("App", fmt);
    }

    public final void reportProfileImage(final String a, final String b) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Log.i("SupercellId","SupercellId.reportProfileImage");
                com.sellerex.id.SupercellId.INSTANCE.reportProfileImage(a, b);
            }
        });
    }

    public final void reportProfileName(final String a, final String b) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Log.i("SupercellId","SupercellId.reportProfileName");
                com.sellerex.id.SupercellId.INSTANCE.reportProfileName(a, b);
            }
        });
    }

    public final void requestImageDataForAvatarString(final String avatarString) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Log.i("SupercellId","SupercellId.requestImageDataForAvatarString");
                com.sellerex.id.SupercellId.INSTANCE.requestImageDataForAvatarString(avatarString);
            }
        });
    }

    public final void requestProfileInfo() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("SupercellId","SupercellId.requestProfileInfo");
                com.sellerex.id.SupercellId.INSTANCE.requestProfileInfo();
            }
        });
    }

    @Override
    public void resetPresences(IdPresence[] reset) {
        Log.d(SupercellId.class.getSimpleName(), "resetPresences");
    }

    public void respondToDonationResult(@NotNull String pId, String pResultJson) {
        String fmt = "Shop respond to donation result " + pId + " " + pResultJson;
        Log.d("App", fmt);
    }

    /**
     * flag is true when a non-null token differs from the stored one, including the first time a
     * token is set. A new token forces the SDK call even if already online. For example, with
     * "abc" stored, "abc" again gives flag false and changes nothing while online. "xyz" gives
     * flag true and sends setOnline(true) again. null stores null and goes offline. This path asks
     * for online whether or not the activity is started.
     */
    public final synchronized void setGameAccountToken(final String token) {
        boolean flag = token != null && !token.equals(gameAccountToken);
        gameAccountToken = token;
        boolean on = token != null && token.length() > 0;
        setOnline(on, flag);
    }

    /**
     * Not synchronized. The listener can be replaced or cleared at any time, and later callbacks
     * see the new value.
     */
    public final void setListener(SupercellIdListener newListener) {
        listener = newListener;
    }

    @Override
    public void setNotificationBadge(boolean visible, int value) {
        if (listener != null) {
            listener.setNotificationBadge(visible, value);
        }
    }

    public final void setNotificationsAllowed(final boolean allowed) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Log.i("SupercellId","SupercellId.setNotificationsAllowed(" + allowed + ")");
                // Passes the activity captured above, not whatever is current when the runnable
                // runs.
                com.sellerex.id.SupercellId.INSTANCE.setNotificationsAllowed(activity, allowed);
            }
        });
    }

    @Override
    public void setProfile(String name, String imageString, int badge) {
        String fmt = "Profile name=" + name + " avatarImage=" + imageString + " supportTier=" + badge;
        Log.d("App", fmt);
    }

    @Override
    public void setShopItems(IdShopProduct[] products, IdShopDonation[] donations, IdShopClaimInProgress[] pClaimed) {
        String fPt = "Shop inventory " + Arrays.asList(products)
                + " donations " + Arrays.asList(donations)
                + " claims " + Arrays.asList(pClaimed);
        Log.d("App", fPt);
    }

    @Override
    public void updatePresences(IdPresence[] updated) {
        Log.d(SupercellId.class.getSimpleName(), "updatePresences");
    }

    @Override
    public void windowDidDismiss() {
        if (listener != null)
            listener.windowDidDismiss();
    }

    /**
     * Holds the same monitor as setGameAccountToken. The first check skips the call when the
     * requested state equals the current one and b is false. The requested state is then narrowed
     * to env, which also needs a non-empty token. Example: online false, flag true, token null
     * gives env false, so it returns with nothing queued. With token "t", env is true, so online
     * becomes true and setOnline(true) is posted. b true with online already true posts true
     * again.
     */
    private final synchronized void setOnline(boolean flag, boolean b) {
        boolean changed = online != flag || b;
        if (!changed) return;

        String token = gameAccountToken;
        boolean env = (flag && token != null && token.length() > 0);
        boolean e = (online != env || b);
        if (!e) return;

        // Set before the UI thread runs the SDK call, so online shows the requested state, not a
        // confirmed one.
        online = env;
        final boolean shouldBeOnline = env;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Log.i("SupercellId","SupercellId.setOnlime(" + shouldBeOnline + ")");
                com.sellerex.id.SupercellId.INSTANCE.setOnline(shouldBeOnline);
            }
        });
    }

    private void setOnline(boolean value) {
        // Never forces a resend; only a change of state reaches the SDK.
        setOnline(value, false);
    }

    /**
     * The receiving side for the callbacks this class passes on. Answers from getConfig,
     * getIngameFriends and the boolean queries go straight back to the SDK, except that a null
     * friends array is replaced with an empty one.
     */
    public interface SupercellIdListener {
        /**
         * gameAccountId is never null here; the caller substitutes an empty string.
         */
        void bindAccount(String email, String gameAccountType, String gameAccountId, boolean suppressProgress);
        void loadAccount(String gameAccountId, String gameAccountToken, boolean suppressProgress);
        void logOut();
        /**
         * data.getData() is never null when delivered through this class.
         */
        void avatarImageData(AvatarImageData data);
        void friends(IdFriend[] friends);
        void friendsChanged(IdFriend[] friends);
        IdIngameFriend[] getIngameFriends();
        IdConfiguration getConfig();
        void openSelfHelpPortal();
        boolean isSelfHelpPortalAvailable();
        boolean isPersonalisedOffersEnabled();
        void profileInfoFailed();
        void windowDidDismiss();
        void setNotificationBadge(boolean visible, int badge);
        boolean isIngameFriendsEnabled();
    }
}
