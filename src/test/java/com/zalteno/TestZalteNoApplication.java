package com.zalteno;

import android.provider.Settings;

/**
 * The app as Robolectric starts it in tests (Robolectric uses a Test-named subclass when one exists):
 * a real device has an ANDROID_ID, which the app sends with every request; Robolectric's has none.
 */
public class TestZalteNoApplication extends ZalteNoApplication {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        super.onCreate();
    }
}
