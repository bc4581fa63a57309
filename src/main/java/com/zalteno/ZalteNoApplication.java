/*
 * Keeps one process-wide object holding the session, member profile and portfolio, wallet and
 * bonus figures, and screen and device details for other code to read. onCreate records the
 * instance for getInstance, opens the "zaltenoPreferences" store, reads the saved language and
 * keeps one editor for later writes, then captures screen metrics and device IDs and passes the
 * instance to the language parser. Most session and profile setters update memory and write the
 * same key to the store, while wallet, bonus, unit and restriction figures stay in memory only.
 * Only the language key is read back from the store here, so other saved keys are not reloaded
 * into the fields in a new process. clear resets in-memory session and wallet state and leaves the
 * store as it was.
 */
package com.zalteno;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.zalteno.model.Portfolio;
import com.zalteno.model.Profile;
import com.zalteno.util.LanguageParser;
import com.zalteno.util.NetworkConnection;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Process-wide state holder, created once per process, that keeps the session, profile and wallet
 * figures in memory and writes a subset of them to the "zaltenoPreferences" store. The FRAGMENT_
 * constants are the display names used to identify screens, such as the value passed to
 * setCurrentViewFragment.
 */
public class ZalteNoApplication extends MultiDexApplication {

    // Static constants
    // Application Fragment
    public static final String FRAGMENT_ABOUT                                    = "About";
    public static final String FRAGMENT_ADD_BANK_ACCOUNT                         = "Add Bank Account";
    public static final String FRAGMENT_BANK_ACCOUNT_LISTING                     = "Bank Account Listing";
    public static final String FRAGMENT_BULLETIN                                 = "Bulletin";
    public static final String FRAGMENT_BULLETIN_DETAILS                         = "Bulletin Details";
    public static final String FRAGMENT_CERTIFICATE                              = "Certificate";
    public static final String FRAGMENT_CURRENCY_EXCHANGE_RATE                   = "Currency Exchange Rate";
    public static final String FRAGMENT_DAILY_DIVIDEND                           = "Daily Dividend";
    public static final String FRAGMENT_DASHBOARD                                = "Dashboard";
    public static final String FRAGMENT_DIAGRAM_REGISTRATION                     = "Diagram Registration";
    public static final String FRAGMENT_DOWNLOADS                                = "Downloads";
    public static final String FRAGMENT_EDIT_PROFILE                             = "Edit Profile";
    public static final String FRAGMENT_GOLDMINE_BONUS                           = "Goldmine Bonus";
    public static final String FRAGMENT_INBOX                                    = "Inbox";
    public static final String FRAGMENT_INBOX_DETAILS                            = "Inbox Details";
    public static final String FRAGMENT_INVOICE                                  = "Invoice";
    public static final String FRAGMENT_INVOICE_DETAILS                          = "Invoice Details";
    public static final String FRAGMENT_LANGUAGE                                 = "Language";
    public static final String FRAGMENT_LOGIN                                    = "Login";
    public static final String FRAGMENT_NEWS                                     = "News";
    public static final String FRAGMENT_NEWS_DETAILS                             = "News Details";
    public static final String FRAGMENT_PACKAGE_PIN_PURCHASE                     = "Package Pin Purchase";
    public static final String FRAGMENT_PACKAGE_PIN_PURCHASE_COMPLETION          = "Package Pin Purchase Completion";
    public static final String FRAGMENT_PACKAGE_PIN_PURCHASE_CONFIRMATION        = "Package Pin Purchase Confirmation";
    public static final String FRAGMENT_PACKAGE_PIN_PURCHASE_PAYMENT             = "Package Pin Purchase Payment";
    public static final String FRAGMENT_PACKAGE_REDEMPTION                       = "Package Redemption";
    public static final String FRAGMENT_PACKAGE_REDEMPTION_COMPLETION            = "Package Redemption Completion";
    public static final String FRAGMENT_PACKAGE_REDEMPTION_CONFIRMATION          = "Package Redemption Confirmation";
    public static final String FRAGMENT_PACKAGE_REDEMPTION_LISTING               = "Package Redemption Listing";
    public static final String FRAGMENT_PACKAGE_SELECTION                        = "Package Selection";
    public static final String FRAGMENT_PASSWORD_MAINTAIN                        = "Password Maintain";
    public static final String FRAGMENT_PIN_LISTING                              = "Pin Listing";
    public static final String FRAGMENT_PIN_REGISTRATION                         = "Pin Registration";
    public static final String FRAGMENT_PIN_TRANSFER_COMPLETION                  = "Pin Transfer Completion";
    public static final String FRAGMENT_PIN_TRANSFER_CONFIRMATION                = "Pin Transfer Confirmation";
    public static final String FRAGMENT_PIN_TRANSFER_VERIFICATION                = "Pin Transfer Verification";
    public static final String FRAGMENT_PLACEMENT_BONUS                          = "Placement Bonus";
    public static final String FRAGMENT_PLACEMENT_DIAGRAM                        = "Placement Diagram";
    public static final String FRAGMENT_PORTFOLIO                                = "Portfolio";
    public static final String FRAGMENT_PUBLIC_REGISTRATION                      = "Public Registration";
    public static final String FRAGMENT_PUBLIC_REGISTRATION_COMPLETION           = "Public Registration Completion";
    public static final String FRAGMENT_PUBLIC_REGISTRATION_CONFIRMATION         = "Public Registration Verification";
    public static final String FRAGMENT_REENTRY                                  = "Reentry";
    public static final String FRAGMENT_REENTRY_BY_PACKAGE                       = "Reentry By Package";
    public static final String FRAGMENT_REENTRY_COMPLETION                       = "Reentry Completion";
    public static final String FRAGMENT_REENTRY_CONFIRMATION                     = "Reentry Confirmation";
    public static final String FRAGMENT_REENTRY_PAYMENT                          = "Reentry Payment";
    public static final String FRAGMENT_REGISTRATION                             = "Registration";
    public static final String FRAGMENT_REGISTRATION_COMPLETION                  = "Registration Completion";
    public static final String FRAGMENT_REGISTRATION_CONFIRMATION                = "Registration Confirmation";
    public static final String FRAGMENT_REGISTRATION_PAYMENT                     = "Registration Payment";
    public static final String FRAGMENT_SEARCH                                   = "Search";
    public static final String FRAGMENT_SPONSOR_BONUS                            = "Sponsor Bonus";
    public static final String FRAGMENT_SPONSOR_DIAGRAM                          = "Sponsor Diagram";
    public static final String FRAGMENT_SUPPORT                                  = "Support";
    public static final String FRAGMENT_TOPUP_UNITS                              = "Top Up Units";
    public static final String FRAGMENT_TOPUP_UNITS_COMPLETION                   = "Top Up Units Completion";
    public static final String FRAGMENT_TOPUP_UNITS_CONFIRMATION                 = "Top Up Units Confirmation";
    public static final String FRAGMENT_TOPUP_UNITS_PAYMENT                      = "Top Up Units Payment";
    public static final String FRAGMENT_VIEW_CERTIFICATE                         = "View Certificate";
    public static final String FRAGMENT_WALLET_CONVERT_CREDITS                   = "Wallet Convert Credits";
    public static final String FRAGMENT_WALLET_CONVERT_CREDITS_COMPLETION        = "Wallet Convert Credits Completion";
    public static final String FRAGMENT_WALLET_PAYMENT_GATEWAY                   = "Wallet Payment Gateway";
    public static final String FRAGMENT_WALLET_PURCHASE_CREDITS_BTC              = "Wallet Purchase Credits BTC";
    public static final String FRAGMENT_WALLET_PURCHASE_CREDITS_BTC_CONFIRMATION = "Wallet Purchase Credits BTC Confirmation";
    public static final String FRAGMENT_WALLET_PURCHASE_CREDITS_BTC_LISTING      = "Wallet Purchase Credits BTC Listing";
    public static final String FRAGMENT_WALLET_PURCHASE_CREDITS_BTC_VIEW_PICTURE = "Wallet Purchase Credits BTC View Picture";
    public static final String FRAGMENT_WALLET_TRANSACTION_HISTORY               = "Wallet Transaction History";
    public static final String FRAGMENT_WALLET_TRANSFER_CREDITS                  = "Wallet Transfer Credits";
    public static final String FRAGMENT_WALLET_TRANSFER_CREDITS_COMPLETION       = "Wallet Transfer Credits Completion";
    public static final String FRAGMENT_WALLET_TRANSFER_CREDITS_CONFIRMATION     = "Wallet Transfer Credits Confirmation";
    public static final String FRAGMENT_WALLET_TRANSITION                        = "Wallet Transition";
    public static final String FRAGMENT_WALLET_WITHDRAWAL                        = "Wallet Withdrawal";
    public static final String FRAGMENT_WALLET_WITHDRAWAL_COMPLETION             = "Wallet Withdrawal Completion";
    public static final String FRAGMENT_WALLET_WITHDRAWAL_CONFIRMATION           = "Wallet Withdrawal Confirmation";
    public static final String FRAGMENT_WALLET_WITHDRAWAL_LISTING                = "Wallet Withdrawal Listing";
    public static final String FRAGMENT_WATER_BUCKET_BONUS                       = "Water Bucket Bonus";

    // Singleton instance of application
    private static ZalteNoApplication singleton;

    // data store system
    private SharedPreferences.Editor editor;

    /**
     * Loaded from the store in onCreate, with "english" when no value has been saved yet; clear
     * does not reset it, so the chosen language survives a clear.
     */
    private String language;

    /**
     * Resolved through getClass at construction, so it is already set when onCreate logs before
     * calling super, and a subclass would log under its own simple name.
     */
    private String tag = getClass().getSimpleName();

    /**
     * Held in memory only and not reset by clear; it starts empty until a screen name is set.
     */
    private String currentViewFragment = "";
    private float screenDensity = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private long clientID = 0;
    private String sessionID = "";
    private long sessionExpireTime = 0;
    private long sessionTimeout = 0;
    private String androidID = "";
    private String userAgent = "";
    private String memberID = "";
    private String username = "";
    private String name = "";
    private String status = "";
    private String clientPackageName = "";
    private String dateOfBirth = "";
    /**
     * setLastActivity writes to the profile and the store rather than to this field, so this field
     * changes only when clear resets it.
     */
    private long lastActivity = 0;
    private long lastLogin = 0;
    private String lastIP = "";
    private int notificationCount = 0;
    /**
     * Not written to the store by its setter, so it is lost when the process ends and clear sets
     * it back to 0.
     */
    private int accountRestrictions = 0;
    /**
     * These unit and bonus figures are plain in-memory values with no store writes; callers must
     * set them again in a new process.
     */
    private double totalUnits = 0;
    private String unitTier = "";
    private double unitPrice = 0;
    private double sponsorBonus = 0;
    private double placementBonus = 0;
    private double dailyDividend = 0;
    private double waterBucketBonus = 0;
    private double goldmineBonus = 0;
    private int goldmineBonusLevel = 0;

    public LanguageParser languageParser = new LanguageParser();

    /**
     * clear swaps in new Profile and Portfolio objects, so code that kept a reference to the old
     * ones keeps reading the previous member's data.
     */
    public Profile profile = new Profile();
    public Portfolio portfolio = new Portfolio();

    /**
     * Unlike profile and portfolio, clear empties these lists in place, so references held
     * elsewhere stay attached to the live lists.
     */
    public ArrayList<String> userBlockedRightsList = new ArrayList<>();
    public ArrayList<String> overallUserBlockedRightsList = new ArrayList<>();

    public int pagingLimit = 50;

    public boolean loadLanguageFromServer = false;

    // Singleton instance of application
    public ZalteNoApplication getInstance() {
        // Returns the instance stored by onCreate; before onCreate has run it returns null.
        return singleton;
    }

    // Do while the application is first created
    @Override
    public void onCreate() {

        // Debug log
        getCurrentMemory();
        // Runs before super.onCreate; getCurrentMemory works here because the base context is
        // attached before onCreate is called, and tag is set at construction.
        Log.d(tag,"onCreate()");

        // Super method
        super.onCreate();

        // Singleton
        singleton = this;

        // Application preferences data store system
        SharedPreferences zaltenoPreferences = getSharedPreferences("zaltenoPreferences", MODE_PRIVATE);
        // The editor is created once and shared by every persisting setter, so calling one of them
        // before onCreate has run would throw a NullPointerException.
        language = zaltenoPreferences.getString("language", "english");
        editor = zaltenoPreferences.edit();

        // Network connection
        NetworkConnection.initializeInstance(getApplicationContext());

        // Screen info
        this.screenDensity = getApplicationContext().getResources().getDisplayMetrics().density;
        // Screen figures are captured once at startup in physical pixels; nothing in this class
        // refreshes them on rotation. With density 2.0, a width of 1080 pixels is 540 dp.
        this.screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;

        // Android device and OS info
        this.androidID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // System.getProperty returns null when the property is not set, so getUserAgent can return
        // null.
        this.userAgent = System.getProperty("http.agent");

        // Language parse
        languageParser.setLanguageCollection(this);
    }

    // Log the current memory usage
    public void getCurrentMemory() {

        // Debug log
        Log.d(tag,"getCurrentMemory()");

        // Get the app's available memory
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // ACTIVITY_SERVICE yields the ActivityManager, which fills mi with system-wide memory
        // figures rather than figures for this process only.
        ActivityManager activityManager = (ActivityManager)  getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // availMem is a byte count despite the variable name, which is why the log line below
        // labels it in bytes.
        long availableMegs = mi.availMem;

        // Get the Runtime stats
        Runtime info = Runtime.getRuntime();
        long total = info.totalMemory();
        // Allocated memory below is totalMemory minus freeMemory: with a 20,000,000-byte heap and
        // 5,000,000 bytes free it logs 15,000,000.
        long free = info.freeMemory();
        long mmax = info.maxMemory();

        // The pattern groups digits by three, so 123456789 formats as "123,456,789".
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        Log.i(tag, "Available memory: " + String.valueOf(formatter.format(availableMegs)) + " bytes");
        Log.i(tag, "Allocated memory: " + String.valueOf(formatter.format((total - free))) + " bytes");
        Log.i(tag, "Max memory: " + String.valueOf(formatter.format(mmax)) + " bytes");
    }

    // Do while trying to access system resources is running low
    @Override
    public void onLowMemory() {

        // Debug log
        Log.e(tag,"onLowMemory()");

        // Logs at error level before handing control to the platform's own low-memory handling;
        // nothing is freed here.
        super.onLowMemory();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs at attach time, before onCreate, so classes in the secondary dex files can be
        // loaded once onCreate starts.
        MultiDex.install(this);
    }

    // Current View Fragment
    public String getCurrentViewFragment() {
        return currentViewFragment;
    }
    /**
     * Accepts any string, including null; the FRAGMENT_ constants are the names meant to go here,
     * and the value is kept in memory only.
     */
    public void setCurrentViewFragment(final String currentViewFragment) {
        this.currentViewFragment = currentViewFragment;
    }

    // Screen Density
    public float getScreenDensity() {
        // Returns 0 until onCreate has read the display metrics.
        return screenDensity;
    }

    // Screen Width
    public int getScreenWidth() {
        return screenWidth;
    }

    // Screen Height
    public int getScreenHeight() {
        return screenHeight;
    }

    // Client ID
    public long getClientID() { return clientID; }
    /**
     * Each persisting setter first updates memory, then calls apply, which queues the write, and
     * then commit, which writes synchronously on the calling thread, so the setter waits on
     * storage before returning.
     */
    public void setClientID(final long clientID) {
        this.clientID = clientID;
        this.editor.putLong("clientID", clientID);
        this.editor.apply();
        this.editor.commit();
    }

    // Session ID
    public String getSessionID() {
        return sessionID;
    }
    /**
     * The session ID goes to the store under "sessionID" but is not read back here, so a new
     * process starts with an empty session in memory.
     */
    public void setSessionID(final String sessionID) {
        this.sessionID = sessionID;
        this.editor.putString("sessionID", sessionID);
        this.editor.apply();
        this.editor.commit();
    }

    // Session Expire Time
    public long getSessionExpireTime() {
        return sessionExpireTime;
    }
    /**
     * Stored as the caller passes it; no unit or range is checked here.
     */
    public void setSessionExpireTime(final long sessionExpireTime) {
        this.sessionExpireTime = sessionExpireTime;
        this.editor.putLong("sessionExpireTime", sessionExpireTime);
        this.editor.apply();
        this.editor.commit();
    }

    // Session timeout
    public long getSessionTimeout() {
        return sessionTimeout;
    }
    /**
     * Stored as given with no range check, in memory and under "sessionTimeout".
     */
    public void setSessionTimeout(final long sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
        this.editor.putLong("sessionTimeout", sessionTimeout);
        this.editor.apply();
        this.editor.commit();
    }

    // Android ID
    public String getAndroidID() {
        // Set in onCreate and again in clear, from the device's ANDROID_ID setting.
        return androidID;
    }

    // User Agent
    public String getUserAgent() {
        return userAgent;
    }

    // Member ID
    public void setMemberID(final String memberID) {
        // The profile is updated only for a non-null, non-empty ID, but the store write always
        // happens, so null or "" is still written under "memberID".
        if(memberID != null && !memberID.equals(""))
            profile.setMemberID(memberID);
        this.editor.putString("memberID", memberID);
        this.editor.apply();
        this.editor.commit();
    }

    // Username
    public void setUsername(final String username) {
        // Unlike setMemberID, an empty username still reaches the profile; only null is kept off
        // it, while the store write always happens.
        if(username != null)
            profile.setUsername(username);
        this.editor.putString("username", username);
        this.editor.apply();
        this.editor.commit();
    }

    // Name
    public void setName(final String name) {
        // Name, date of birth and last activity are kept on the profile object, not on this
        // class's fields; status is kept on both.
        profile.setName(name);
        // No null check here: the value reaches both the profile and the store as passed.
        this.editor.putString("name", name);
        this.editor.apply();
        this.editor.commit();
    }

    // Client package name
    public void setClientPackageName(final String clientPackageName) {
        // The package name is kept in this class's field and in the store, not on the profile.
        this.clientPackageName = clientPackageName;
        this.editor.putString("clientPackageName", clientPackageName);
        this.editor.apply();
        this.editor.commit();
    }

    // Status
    public String getStatus() {
        return status;
    }
    /**
     * Status is written to three places in this order: this field, the profile and the store, so
     * getStatus and the profile agree after each call.
     */
    public void setStatus(final String status) {
        this.status = status;
        profile.setStatus(status);
        this.editor.putString("status", status);
        this.editor.apply();
        this.editor.commit();
    }

    // Date of birth
    public void setDateOfBirth(final String dateOfBirth) {
        // Date of birth goes to the profile and the store with no format check.
        profile.setDateOfBirth(dateOfBirth);
        this.editor.putString("dateOfBirth", dateOfBirth);
        this.editor.apply();
        this.editor.commit();
    }

    // Last activity
    public void setLastActivity(final long lastActivity) {
        // Last activity goes to the profile and the store; the field of the same name here is left
        // unchanged.
        profile.setLastActivity(lastActivity);
        this.editor.putLong("lastActivity", lastActivity);
        this.editor.apply();
        this.editor.commit();
    }

    // Last login
    public long getLastLogin() {
        return lastLogin;
    }
    /**
     * Unlike setLastActivity, last login is kept in this class's field and in the store.
     */
    public void setLastLogin(final long lastLogin) {
        this.lastLogin = lastLogin;
        this.editor.putLong("lastLogin", lastLogin);
        this.editor.apply();
        this.editor.commit();
    }

    // Last IP Address
    public String getLastIP() { return lastIP; }
    /**
     * Stored as given, in memory and under "lastIP", with no format check.
     */
    public void setLastIP(final String lastIP) {
        this.lastIP = lastIP;
        this.editor.putString("lastIP", lastIP);
        this.editor.apply();
        this.editor.commit();
    }

    // Notification Count
    public int getNotificationCount() {
        return notificationCount;
    }
    /**
     * Any int is accepted, including negatives; it is saved under "notificationCount".
     */
    public void setNotificationCount(final int notificationCount) {
        this.notificationCount = notificationCount;
        this.editor.putInt("notificationCount", notificationCount);
        this.editor.apply();
        this.editor.commit();
    }

    // Account Restrictions
    public int getAccountRestrictions() {
        return accountRestrictions;
    }
    /**
     * No store write here, unlike the session setters above.
     */
    public void setAccountRestrictions(final int accountRestrictions) {
        this.accountRestrictions = accountRestrictions;
    }

    // Total bonus
    public double getSponsorBonus() { return sponsorBonus; }
    /**
     * These bonus setters keep their values in memory only; clear resets all bonus amounts to 0
     * except goldmineBonusLevel.
     */
    public void setSponsorBonus(final double sponsorBonus) { this.sponsorBonus = sponsorBonus; }
    public double getPlacementBonus() { return placementBonus; }
    public void setPlacementBonus(final double placementBonus) { this.placementBonus = placementBonus; }
    public double getDailyDividend() { return dailyDividend; }
    public void setDailyDividend(final double dailyDividend) { this.dailyDividend = dailyDividend; }
    public double getWaterBucketBonus() {
        return waterBucketBonus;
    }
    public void setWaterBucketBonus(final double waterBucketBonus) {
        this.waterBucketBonus = waterBucketBonus;
    }
    public double getGoldmineBonus() {
        return goldmineBonus;
    }
    public void setGoldmineBonus(final double goldmineBonus) {
        this.goldmineBonus = goldmineBonus;
    }
    public int getGoldmineBonusLevel() { return goldmineBonusLevel; }
    public void setGoldmineBonusLevel(final int goldmineBonusLevel) { this.goldmineBonusLevel = goldmineBonusLevel; }

    // Total units
    public double getTotalUnits() {
        return totalUnits;
    }
    /**
     * In memory only; clear sets it back to 0.
     */
    public void setTotalUnits(final double totalUnits) {
        this.totalUnits = totalUnits;
    }

    // Unit tier
    public String getUnitTier() {
        return unitTier;
    }
    /**
     * In memory only; clear sets it back to "".
     */
    public void setUnitTier(final String unitTier) {
        this.unitTier = unitTier;
    }

    // Unit price
    public double getUnitPrice() {
        return unitPrice;
    }
    /**
     * In memory only, with no range check; clear sets it back to 0.
     */
    public void setUnitPrice(final double unitPrice) {
        this.unitPrice = unitPrice;
    }

    // Language
    public String getLanguage() {
        return language;
    }
    public void setLanguage(final String language) {
        // Updates the field, then the parser, then the store, so the next onCreate loads this
        // language.
        this.language = language;
        languageParser.setLanguage(language);
        this.editor.putString("language", language);
        this.editor.apply();
        this.editor.commit();
    }

    /**
     * Resets session, profile and wallet state in memory only; the store, language, screen
     * metrics, currentViewFragment, pagingLimit and goldmineBonusLevel keep their values.
     */
    public void clear(){
        clientID = 0;
        sessionID = "";
        sessionExpireTime = 0;
        sessionTimeout = 0;
        // Device ID and user agent are read again from the device, as in onCreate, so they stay
        // available after a clear.
        androidID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        userAgent = System.getProperty("http.agent");
        memberID = "";
        username = "";
        name = "";
        status = "";
        clientPackageName = "";
        dateOfBirth = "";
        lastActivity = 0;
        lastLogin = 0;
        lastIP = "";
        notificationCount = 0;
        accountRestrictions = 0;
        totalUnits = 0;
        unitTier = "";
        unitPrice = 0;
        sponsorBonus = 0;
        placementBonus = 0;
        dailyDividend = 0;
        waterBucketBonus = 0;
        goldmineBonus = 0;
        // New objects replace the old ones, whereas the two lists below are emptied in place.
        profile = new Profile();
        portfolio = new Portfolio();
        userBlockedRightsList.clear();
        overallUserBlockedRightsList.clear();
    }

}
