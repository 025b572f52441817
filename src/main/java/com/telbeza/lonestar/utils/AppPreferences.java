/*
 * Reads and writes the app's settings as typed keys in one private SharedPreferences file, looked
 * up through the application context on each call. Each public getter or setter passes a fixed key
 * and a default to the private helpers. Writes use apply(), which updates memory at once and disk
 * in the background. Objects such as the download entity and the search history go through one
 * shared Gson instance as JSON strings. History and favourites are kept as raw JSON text, which
 * DeviceUtils parses and rewrites.
 */
package com.telbeza.lonestar.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.telbeza.lonestar.StandaloneApplication;
import com.telbeza.lonestar.models.DownloadEntity;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Static facade over the app's one preferences file. Several getters read the same key under
 * different names: the user id (default "anonymous"), the signed-in flag and the entitled edition.
 */
public class AppPreferences {

    /**
     * One Gson instance serves every JSON read and write in this class.
     */
    private static final Gson gson = new Gson();

    private static SharedPreferences prefs() {
        // No instance is cached: each access asks the application context again, so
        // StandaloneApplication must have its context ready before any preference is touched.
        return StandaloneApplication.getAppContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    private static String getString(String key, String def) { return prefs().getString(key, def); }
    private static boolean getBoolean(String key, boolean def) { return prefs().getBoolean(key, def); }
    private static int getInt(String key, int def) { return prefs().getInt(key, def); }
    /**
     * apply() makes the new value visible to the next read at once, while the disk write happens
     * later, so a crash right afterwards can lose it.
     */
    private static void put(String key, String value) { prefs().edit().putString(key, value).apply(); }
    private static void put(String key, boolean value) { prefs().edit().putBoolean(key, value).apply(); }
    private static void put(String key, int value) { prefs().edit().putInt(key, value).apply(); }

    // Identity: one user-id key behind every id getter
    public static String getUserId() { return getString("user_id", "anonymous"); }
    /**
     * These aliases read the "user_id" key, so they all return "anonymous" until setUserId runs.
     */
    public static String getCustomerId() { return getUserId(); }
    public static String getAccountId() { return getUserId(); }
    public static String getSkyscapeCustomerId() { return getUserId(); }
    public static String getLinkedUserId() { return getUserId(); }
    public static String getUserType() { return getUserId(); }
    public static void setUserId(String userId) { put("user_id", userId); }
    public static String getEmail() { return getString("email", ""); }
    public static void setEmail(String email) { put("email", email); }
    public static String getUserToken() { return getString("user_token", ""); }
    public static void setUserToken(String token) { put("user_token", token); }
    public static boolean isSignedIn() { return getBoolean("signed_in", false); }
    public static void setSignedIn(boolean signedIn) { put("signed_in", signedIn); }
    /**
     * The account-linked flag and the signed-in flag are one key, so setting either one changes
     * both answers.
     */
    public static boolean isAccountLinked() { return isSignedIn(); }
    public static void setAccountLinked(boolean linked) { setSignedIn(linked); }
    public static boolean isUserRegistered() { return getBoolean("registered", false); }
    public static void setUserRegistered(boolean registered) { put("registered", registered); }
    /**
     * The registration code and user are written here, and no getter in this class reads them
     * back.
     */
    public static void setRegistrationCode(String code) { put("registration_code", code); }
    public static void setRegistrationUser(String user) { put("registration_user", user); }
    public static boolean isMixpanelAliased() { return getBoolean("mixpanel_aliased", false); }
    public static void setMixpanelAliased(boolean aliased) { put("mixpanel_aliased", aliased); }

    // Launch, EULA and splash
    public static boolean isFirstLaunch() { return getBoolean("first_launch", false); }
    public static boolean getTrialFlag() { return getBoolean("trial_flag", false); }
    public static boolean isEulaAccepted() { return getBoolean("eula_accepted", false); }
    public static void setEulaAccepted(boolean accepted) { put("eula_accepted", accepted); }
    public static boolean isSplashDisabled() { return getBoolean("splash_disabled", false); }
    public static void setSplashDisabled(boolean disabled) { put("splash_disabled", disabled); }

    // Download and backup
    public static DownloadEntity getDownloadEntity() {
        // With nothing saved, getString returns null, and Gson turns a null string into a null
        // entity, so callers must handle null.
        return gson.fromJson(getString("download_entity", null), DownloadEntity.class);
    }
    /**
     * Saving null stores the JSON text "null", which reads back as null through getDownloadEntity.
     */
    public static void saveDownloadEntity(DownloadEntity entity) { put("download_entity", gson.toJson(entity)); }
    public static boolean isDownloadPromptShown() { return getBoolean("download_prompt_shown", false); }
    public static boolean isRestoreInProgress() { return getBoolean("restore_in_progress", false); }
    public static void setRestoreInProgress(boolean inProgress) { put("restore_in_progress", inProgress); }
    public static boolean isBackupInProgress() { return getBoolean("backup_in_progress", false); }
    public static void setBackupInProgress(boolean inProgress) { put("backup_in_progress", inProgress); }

    // Entitlement and purchase. The subscription status is the purchased flag the home screen stores.
    public static Boolean getSubscriptionStatus() { return getBoolean("product_purchased", false); }
    public static Boolean getEbooksStatus() { return getBoolean("ebooks_status", false); }
    public static Boolean getShowssStatus() { return getBoolean("showss_status", false); }
    public static void setProductPurchased(boolean purchased) { put("product_purchased", purchased); }
    public static String getProductId() { return getString("product_id", null); }
    public static void setProductId(String productId) { put("product_id", productId); }
    public static void setProductKey(String productKey) { put("product_key", productKey); }
    /**
     * Reads the "primary_entitlement" key that setPrimaryEntitlement writes; this is null until
     * that setter runs.
     */
    public static String getCurrentEdition() { return getString("primary_entitlement", null); }
    public static void setPrimaryEntitlement(String edition) { put("primary_entitlement", edition); }
    public static void setSecondaryEntitlement(String edition) { put("secondary_entitlement", edition); }
    public static void setPurchasedProductId(String productId) { put("purchased_product_id", productId); }
    public static void setPurchasedProductKey(String productKey) { put("purchased_product_key", productKey); }
    public static void setActivated(boolean activated) { put("activated", activated); }
    public static boolean isPurchaseAttempted() { return getBoolean("purchase_attempted", false); }
    public static void setPurchaseAttempted(boolean attempted) { put("purchase_attempted", attempted); }

    // Voucher and serial activation
    public static boolean isVoucherRedeemed() { return getBoolean("voucher_redeemed", false); }
    public static boolean isVoucherActivated() { return getBoolean("voucher_activated", false); }
    public static void setVoucherActivated(boolean activated) { put("voucher_activated", activated); }
    public static boolean isSerialActivated() { return getBoolean("serial_activated", false); }
    public static void setSerialActivated(boolean activated) { put("serial_activated", activated); }
    /**
     * Writes the same "voucher_days" key that getDaysRemaining reads.
     */
    public static void setVoucherDays(int days) { put("voucher_days", days); }

    // Rating and usage
    public static boolean shouldShowRatingPrompt() { return getBoolean("show_rating_prompt", false); }
    public static void setShowRatingPrompt(boolean show) { put("show_rating_prompt", show); }
    /**
     * Long values skip the typed helpers; 0 means no prompt has been recorded yet.
     */
    public static long getLastRatingPromptTime() { return prefs().getLong("last_rating_prompt_time", 0L); }
    public static void setLastRatingPromptTime(long time) { prefs().edit().putLong("last_rating_prompt_time", time).apply(); }
    public static boolean hasRatedApp() { return getBoolean("rated_app", false); }
    public static void setRatedApp(boolean rated) { put("rated_app", rated); }
    /**
     * Reads, then writes: a stored count of 3 becomes 4, and the first call with nothing stored
     * writes 1.
     */
    public static void incrementAppUsage() { put("session_open_count", getSessionOpenCount() + 1); }
    public static int getSessionOpenCount() { return getInt("session_open_count", 0); }

    // Sync
    public static void setProfileSynced(boolean synced) { put("profile_synced", synced); }
    public static void setLastSyncTime(String time) { put("last_sync_time", time); }

    // Content and UI
    public static int getSelectedIndexPosition() { return getInt("selected_index_position", -1); }
    public static void setSelectedIndexPosition(int position) { put("selected_index_position", position); }
    public static void setIndicesLoaded(boolean loaded) { put("indices_loaded", loaded); }
    public static int getFreeTopicCount() { return getInt("free_topic_count", 0); }
    public static void setFreeTopicCount(int count) { put("free_topic_count", count); }
    public static int getDaysRemaining() { return getInt("voucher_days", 0); }
    /**
     * 0 is returned until a font size has been saved.
     */
    public static int getFontSize() { return getInt("font_size", 0); }
    public static void setFontSize(int size) { put("font_size", size); }
    public static Set<String> getSearchHistory() {
        // The default "[]" yields an empty set; the LinkedHashSet keeps the stored order and drops
        // repeated strings.
        return new LinkedHashSet<>(Arrays.asList(gson.fromJson(getString("search_history", "[]"), String[].class)));
    }
    /**
     * Gson writes the set in its iteration order, so passing a LinkedHashSet keeps the order on
     * the next read.
     */
    public static void setSearchHistory(Set<String> history) { put("search_history", gson.toJson(history)); }

    // History and favourites: JSON arrays of HistoryItem (see DeviceUtils)
    public static String getHistory() { return getString("history", "[]"); }
    public static void setHistory(String json) { put("history", json); }
    public static String getFavourites() { return getString("favourites", "[]"); }
    public static void setFavourites(String json) { put("favourites", json); }
}
