/*
 * Checks how the app joins login, logout, session expiry and language changes to the service and
 * to the application's stored state. Each test drives the login or main activity, then compares
 * what is on screen with the values the application object holds (session ID, client ID, device
 * ID, language, units). Changing the language recreates the activity, so those checks wait until
 * the controller returns a new activity instance before reading its labels.
 */
package com.zalteno;

import android.app.Activity;
import android.content.Intent;

import com.zalteno.activity.LoginActivity;

import org.junit.Test;

import webservice.Db;
import webservice.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in and out, session expiry and the change of language, as the app joins them. */
public class StartJobsTest extends AppTest {

    @Test
    public void logInOpensTheDashboardFilledFromTheService() {
        // Units are set to a fractional value first, so the dashboard must parse decimals and not
        // just whole numbers.
        server.db.find("member", "ID", 1001).put("totalUnits", "1000.50");
        logIn("ann", "ann123");
        assertEquals("Ann Lee", text(main, R.id.userDisplayName));
        assertEquals("Gold", text(main, R.id.package_display));
        android.widget.GridView wallets = (android.widget.GridView) view(main, R.id.wallet_list);
        assertEquals(2, wallets.getAdapter().getCount());
        // The units reach the application object unrounded: 1000.50 becomes 1000.5.
        assertEquals(1000.5, application().getTotalUnits(), 0);
    }

    @Test
    public void aWrongPasswordShowsTheServiceMessageAndAnEmptyFieldIsRefused() {
        launch();
        click(login, R.id.loginBtn);
        // An empty login is refused on the device, before any request is sent.
        assertEquals(lang("E00094"), dialogMessage());
        type(login, R.id.usernameInput, "ann");
        type(login, R.id.passwordInput, "wrong");
        click(login, R.id.loginBtn);
        // The reply comes asynchronously; the lambda yields null until the dialog shows the
        // service's message.
        assertEquals("Invalid username or password.", waitFor(() ->
                "Invalid username or password.".equals(dialogMessage()) ? dialogMessage() : null));
        // A failed login opens no next activity.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logOutReturnsToTheLoginScreen() {
        logIn("ann", "ann123");
        click(main, R.id.logoutRow);
        confirm();
        Intent next = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logout clears the session ID but keeps the stored device ID.
        assertEquals("", application().getSessionID());
        assertEquals("0123456789abcdef", application().getAndroidID());
    }

    @Test
    public void withoutTheServiceTheLoginScreenStillOpensWithTheConnectionMessage() {
        server.stop();
        launch();
        assertEquals(lang("E00093"), dialogMessage());
    }

    @Test
    public void anExpiredSessionShowsTheDialogAndReturnsToLogin() throws Exception {
        logIn("ann", "ann123");
        // ann logs in on a second device, which ends this device's session.
        server.answer(new Request(Db.row("command", "memberLogin", "username", "ann", "password", "ann123")));
        // Any request will do to trigger the check; opening the dashboard sends one.
        click(main, R.id.dashboardRow);
        assertEquals("Your account has been logged on another device.", dialogMessage());
        confirm();
        Intent next = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Returning to login resets the client ID to 0.
        assertEquals(0L, application().getClientID());
    }

    @Test
    public void theLanguageScreenAndTheLoginSpinnerChangeTheLabels() {
        logIn("ann", "ann123");
        String english = text(main, R.id.languageLabel);
        click(main, R.id.languageRow);
        android.widget.ListView list = (android.widget.ListView) shown(main, "Language").getView().findViewById(R.id.list_view);
        // Row 1 of the language list selects chineseSimplified, which recreates the main activity.
        list.performItemClick(null, 1, 1);
        // Waits until the controller holds an activity other than the old one; reading labels
        // sooner would read the stale screen.
        Activity recreated = waitFor(() -> mainController.get() != main ? mainController.get() : null);
        assertEquals("chineseSimplified", application().getLanguage());
        assertNotEquals(english, text(recreated, R.id.languageLabel));
        assertEquals(lang("M00404"), text(recreated, R.id.languageLabel));

        launch();
        // Language spinner position 3 on the login screen selects korean and recreates the login
        // activity too.
        pick(login, R.id.language, 3);
        assertEquals("korean", application().getLanguage());
        Activity again = waitFor(() -> loginController.get() != login ? loginController.get() : null);
        assertEquals(lang("M00001"), text(again, R.id.tv_username));
    }

    @Test
    public void eachVisibleDrawerRowOpensItsScreen() {
        logIn("ann", "ann123");
        // rows and screens are parallel arrays of twenty entries each; an entry added to one must
        // be added to the other at the same index.
        int[] rows = {R.id.editProfileRow, R.id.changeLoginPasswordRow, R.id.addBankAccountRow,
                R.id.bankAccountListingRow, R.id.registrationRow, R.id.pinRegistrationRow, R.id.packagePinPurchaseRow,
                R.id.pinListingRow, R.id.invoiceRow, R.id.sponsorDiagramRow, R.id.placementDiagramRow,
                R.id.sponsorBonusRow, R.id.placementBonusRow, R.id.dailyDividendRow, R.id.portfolioRow,
                R.id.supportRow, R.id.inboxRow, R.id.languageRow, R.id.aboutRow, R.id.dashboardRow};
        String[] screens = {"Edit Profile", "Password Maintain", "Add Bank Account", "Bank Account Listing",
                "Registration", "Pin Registration", "Package Pin Purchase", "Pin Listing", "Invoice",
                "Sponsor Diagram", "Placement Diagram", "Sponsor Bonus", "Placement Bonus", "Daily Dividend",
                "Portfolio", "Support", "Inbox", "Language", "About", "Dashboard"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(android.view.View.VISIBLE, view(main, rows[i]).getVisibility());
            click(main, rows[i]);
            shown(main, screens[i]);
            // Besides the fragment being shown, the application records its name as the current
            // view fragment.
            assertEquals(screens[i], application().getCurrentViewFragment());
        }
    }
}
