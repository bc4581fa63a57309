// Part of the web service stand-in: the wallet commands.
package webservice;

import java.util.Locale;

public class Wallets {

    static void register(WebService ws) {
    }

    /** An amount as the app reads it: two decimals, no thousands separators. */
    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
