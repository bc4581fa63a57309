/*
 * Drives registration end to end: public sign-up from the login screen, and registering a downline
 * member from the main screen, either by package paid from the wallets or by PIN. Helpers fill the
 * shared form fields, choose a placement from the service's current member rows, and work the
 * date-of-birth picker dialog. The refusal tests check the exact dialog text for each rule: a
 * missing or used PIN, a PIN that belongs to someone else, a username or placement that is taken
 * or missing, wallet minimums, the password, and the total.
 */
package com.zalteno;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The registration jobs: sign up from the login screen, register a downline member by package or by PIN. */
public class RegistrationJobsTest extends AppTest {

    @Test
    public void signUpFromTheLoginScreenCreatesAMemberWhoCanLogIn() {
        launch();
        click(login, R.id.registerNowBtn);
        shown(login, "Public Registration");
        // Position 1 with a leaf placement gives a free slot, since the leaf has no downline at
        // all.
        fillForm(login, "gina", "ann", leaf(), 1);
        pickPlace(login);
        click(login, R.id.dob);
        // DatePicker months start at 0, so month 4 is shown as May: 15/05/1990.
        pickDate(1990, 4, 15, AlertDialog.BUTTON_POSITIVE);
        assertEquals("15/05/1990", text(login, R.id.dob));
        type(login, R.id.pin_code, "PIN00137");
        menu(login, R.id.next);

        shown(login, "Public Registration Verification");
        // The verification screen resolves the sponsor username to its display name, and the PIN
        // to its package.
        assertEquals("Ann Lee", text(login, R.id.sponsor_name));
        assertEquals("Silver", text(login, R.id.package_name));
        menu(login, R.id.confirm);

        shown(login, "Public Registration Completion");
        assertEquals(memberID("gina"), text(login, R.id.member_id));
        click(login, R.id.loginBtn);
        shown(login, "Login");
        // The password follows fillForm's rule of username plus 123.
        logIn("gina", "gina123");
        assertEquals("Gina Ho", text(main, R.id.userDisplayName));
    }

    @Test
    public void registerADownlineMemberByPackagePaysFromTheWallets() {
        openRegistration();
        fillForm(main, "gina", "ann", leaf(), 2);
        pick(main, R.id.country, 2);
        menu(main, R.id.next);

        Fragment payment = shown(main, "Registration Payment");
        // The payment screen offers two wallets, the cash wallet and the register wallet, in that
        // order.
        assertEquals(2, ((ViewGroup) in(payment, R.id.credit_container)).getChildCount());
        pay("tx123", "100", "400");

        Fragment confirmation = shown(main, "Registration Confirmation");
        background();
        assertEquals("Cash Wallet:$ 100.00\nRegister Wallet:$ 400.00", text(confirmation, R.id.payment));
        menu(main, R.id.confirm);

        Fragment completion = shown(main, "Registration Completion");
        assertEquals(memberID("gina"), text(completion, R.id.member_id));
        assertEquals("Gold", text(completion, R.id.package_name));
        String balances = text(completion, R.id.balance);
        // The balances are 5,000.00 − 100.00 = 4,900.00 in cash and 2,600.00 in register after
        // 400.00 is paid; the message argument prints the whole text if the check fails.
        assertTrue(balances, balances.contains("Cash Wallet ($ 4,900.00)") && balances.contains("Register Wallet ($ 2,600.00)"));
    }

    @Test
    public void registerADownlineMemberByPinUsesThePin() {
        logIn("ann", "ann123");
        click(main, R.id.pinRegistrationRow);
        shown(main, "Pin Registration");
        fillForm(main, "gina", "ann", leaf(), 2);
        pick(main, R.id.country, 2);
        type(main, R.id.pin_code, "PIN00411");
        menu(main, R.id.next);

        Fragment confirmation = shown(main, "Public Registration Verification");
        assertEquals("Gold", text(confirmation, R.id.package_name));
        menu(main, R.id.confirm);

        Fragment completion = shown(main, "Public Registration Completion");
        assertEquals(memberID("gina"), text(completion, R.id.member_id));
        // Gina has no downline yet, so she serves as hugo's placement; the request fails only
        // because of the reused PIN.
        open("Pin Registration", null);
        fillForm(main, "hugo", "ann", "gina", 1);
        pick(main, R.id.country, 2);
        type(main, R.id.pin_code, "PIN00411");
        menu(main, R.id.next);
        // The same PIN cannot register a second member once it is used.
        assertEquals("The PIN code PIN00411 has been used.", dialogMessage());
    }

    @Test
    public void theDatePickerFillsAndClearsTheDateOfBirth() {
        openRegistration();
        click(main, R.id.dob);
        pickDate(2001, 2, 5, AlertDialog.BUTTON_POSITIVE);
        // Month 2 is March, giving 05/03/2001.
        assertEquals("05/03/2001", text(main, R.id.dob));

        open("Pin Registration", null);
        click(main, R.id.dob);
        pickDate(1985, 11, 31, AlertDialog.BUTTON_POSITIVE);
        assertEquals("31/12/1985", text(main, R.id.dob));
        click(main, R.id.dob);
        pickDate(1985, 11, 31, AlertDialog.BUTTON_NEUTRAL);
        // The neutral button clears the date instead of setting it.
        assertEquals("", text(main, R.id.dob));
    }

    @Test
    public void signUpIsRefusedForAMissingPinATakenUsernameOrATakenPlace() {
        launch();
        click(login, R.id.registerNowBtn);
        shown(login, "Public Registration");
        fillForm(login, "gina", "ann", leaf(), 1);
        pick(login, R.id.country, 2);
        menu(login, R.id.next);
        // The PIN is checked first, ahead of username and placement.
        assertEquals("Please enter the PIN code.", dialog());

        type(login, R.id.pin_code, "PIN00137");
        type(login, R.id.username, "bob");
        menu(login, R.id.next);
        assertEquals("The username bob is already taken.", dialog());

        type(login, R.id.username, "gina");
        type(login, R.id.placement_username, "bob");
        menu(login, R.id.next);
        // Bob's slot at position 1 is taken; the refusal names it as the left position.
        assertEquals("The left position under bob is taken.", dialog());

        type(login, R.id.placement_username, "nobody");
        menu(login, R.id.next);
        // A placement username with no member behind it is refused by name.
        assertEquals("The placement nobody does not exist.", dialog());
    }

    @Test
    public void thePaymentIsRefusedOutsideTheLimitsWithAWrongPasswordOrShortOfThePrice() {
        openRegistration();
        fillForm(main, "gina", "ann", leaf(), 2);
        pick(main, R.id.country, 2);
        menu(main, R.id.next);
        Fragment payment = shown(main, "Registration Payment");
        ViewGroup wallets = (ViewGroup) in(payment, R.id.credit_container);
        // Each wallet row in the container has its own amount field; child 0 is cash and child 1
        // is register.
        EditText cash = wallets.getChildAt(0).findViewById(R.id.amount);
        EditText register = wallets.getChildAt(1).findViewById(R.id.amount);

        cash.setText("5");
        register.setText("495");
        type(main, R.id.transaction_password, "tx123");
        menu(main, R.id.next);
        // Cash 5 is below the wallet's 10.00 minimum, even though 5 + 495 makes up the 500.00
        // price.
        assertEquals("The amount for Cash Wallet must be at least 10.00.", dialog());

        cash.setText("100");
        register.setText("400");
        type(main, R.id.transaction_password, "wrong");
        menu(main, R.id.next);
        assertEquals("Invalid transaction password.", dialog());

        register.setText("300");
        type(main, R.id.transaction_password, "tx123");
        menu(main, R.id.next);
        // 100 + 300 = 400 falls short of the Gold price of 500.00.
        assertEquals("The payment must add up to 500.00.", dialog());
    }

    @Test
    public void pinRegistrationRefusesAnotherMembersPin() {
        logIn("ann", "ann123");
        open("Pin Registration", null);
        fillForm(main, "gina", "ann", leaf(), 2);
        pick(main, R.id.country, 2);
        type(main, R.id.pin_code, "PIN01233");
        menu(main, R.id.next);
        // A PIN that exists but belongs to another member is refused with a message of its own.
        assertEquals("The PIN code PIN01233 is not yours.", dialogMessage());
    }

    /** Logs in as ann, opens Registration from the drawer and picks the Gold package. */
    private void openRegistration() {
        logIn("ann", "ann123");
        click(main, R.id.registrationRow);
        shown(main, "Registration");
        // The country spinner has only its first entry until the service's country list arrives.
        waitFor(() -> ((Spinner) view(main, R.id.country)).getCount() > 1);
        click(main, R.id.package_selection_layout);
        Fragment packages = shown(main, "Package Selection");
        ListView list = (ListView) in(packages, R.id.package_selection_list);
        assertEquals(3, list.getCount());
        // Position 1 in the three-package list is Gold.
        tap(list, 1);
        shown(main, "Registration");
        assertEquals("Gold", text(main, R.id.package_selection));
    }

    /** Fills the registration form's fields for a new member (password: username + 123). */
    private static void fillForm(Activity a, String username, String sponsor, String placement, int position) {
        // Position picks the placement side by spinner index.
        fillNewMember(a, username);
        type(a, R.id.sponsor_username, sponsor);
        type(a, R.id.placement_username, placement);
        pick(a, R.id.placement_position, position);
    }

    /** Sets the date in the date picker dialog shown and presses the button. */
    private static void pickDate(int year, int month, int day, int button) {
        // Polls for the newest dialog until it is a showing AlertDialog that holds the date
        // picker, so a dialog still opening is not caught too early.
        AlertDialog dialog = waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() && d.findViewById(R.id.datePicker) != null ? (AlertDialog) d : null;
        });
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(year, month, day);
        dialog.getButton(button).performClick();
        idle();
    }

    /** A member with both placement positions free (the newest such), as placement for a new member. */
    private String leaf() {
        // Walks the member rows from last to first and returns the first member that no other
        // member names as its upline.
        java.util.List<java.util.Map<String, String>> members = server.db.rows("member");
        for (int i = members.size() - 1; i >= 0; i--) {
            if (server.db.where("member", "uplineID", members.get(i).get("ID")).isEmpty()) {
                return members.get(i).get("username");
            }
        }
        // Reached only when every member already has someone placed under them.
        throw new AssertionError("no free place");
    }

    private static View in(Fragment fragment, int id) {
        // Looks only inside the fragment's own view, which is null until that view has been
        // created.
        return fragment.getView().findViewById(id);
    }
}
