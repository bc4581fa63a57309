/*
 * Tests the member's account screens end to end. Each test logs in through AppTest, moves between
 * screens by drawer rows, toolbar menu items and form fields, and checks both the dialogs shown
 * and what later screens read back from the server. The private helpers wrap the steps the tests
 * repeat, and each waits for the screen's request to be answered before the test goes on, since
 * forms and lists fill from those replies. A new server is started before each test, so a password
 * or account changed in one test does not carry into another.
 */
package com.zalteno;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.zalteno.model.BankAccount;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The My Account jobs: edit the profile, change the passwords, add, list and cancel bank accounts. */
public class AccountJobsTest extends AppTest {

    /** Waits until the dialog shown last says the message, then closes it. */
    private static void assertDialog(String message) {
        // waitForDialog only reports a timeout, so on failure the message is compared directly to
        // show which message appeared instead.
        try {
            waitForDialog(message);
        } catch (AssertionError e) {
            assertEquals(message, dialogMessage());
        }
        // Dismissing it keeps alert() from returning this same dialog to the next check.
        alert().dismiss();
    }

    /** Opens Edit Profile from the drawer and waits until its request is answered. */
    private void openEditProfile() {
        click(main, R.id.editProfileRow);
        shown(main, "Edit Profile");
        // The loading dialog closing marks the profile reply as arrived, which is when the form
        // fields hold the member's data.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Fills the password form of the tab shown and saves it. */
    private void changePassword(String old, String now, String retype) {
        type(main, R.id.old_password, old);
        type(main, R.id.new_password, now);
        type(main, R.id.retype_password, retype);
        menu(main, R.id.save);
    }

    /** Opens Add Bank Account from the drawer and waits for its bank list. */
    private void openAddBankAccount() {
        click(main, R.id.addBankAccountRow);
        shown(main, "Add Bank Account");
        // The bank spinner fills from a reply; the wait ends only at exactly five entries, the
        // count these tests expect the server to send.
        waitFor(() -> ((Spinner) view(main, R.id.bank)).getAdapter().getCount() == 5);
    }

    /**
     * Province and branch are fixed; the bank is a spinner position rather than an ID, so what it
     * picks depends on the order of the server's bank list.
     */
    private void addBankAccount(int bank, String accountNo, String transactionPassword) {
        pick(main, R.id.bank, bank);
        type(main, R.id.account_number, accountNo);
        type(main, R.id.province, "Johor");
        type(main, R.id.branch, "Johor Bahru");
        type(main, R.id.transaction_password, transactionPassword);
        menu(main, R.id.submit);
    }

    /** The Bank Account Listing, once it shows this many rows. */
    private ListView bankAccounts(int count) {
        shown(main, "Bank Account Listing");
        return rows(R.id.list_item, count);
    }

    /**
     * The edited name and mobile number must survive reopening the form, the untouched date of
     * birth must stay, and the dashboard must show the new name.
     */
    @Test
    public void editProfileSavesTheNameAndPhoneShownOnTheDashboardAndWhenReopened() {
        logIn("ann", "ann123");
        openEditProfile();
        assertEquals("Ann Lee", text(main, R.id.full_name));
        assertEquals("01/01/1990", text(main, R.id.dob));
        type(main, R.id.full_name, "Ann Tan");
        type(main, R.id.mobile_number, "0198887777");
        type(main, R.id.transaction_password, "tx123");
        menu(main, R.id.save);
        assertDialog("Your profile has been updated.");

        openEditProfile();
        assertEquals("Ann Tan", text(main, R.id.full_name));
        assertEquals("0198887777", text(main, R.id.mobile_number));
        assertEquals("01/01/1990", text(main, R.id.dob));

        click(main, R.id.dashboardRow);
        Fragment dashboard = shown(main, "Dashboard");
        // The dashboard reads the name from its own request, so it is polled rather than read at
        // once.
        waitFor(() -> text(dashboard, R.id.userDisplayName).equals("Ann Tan"));
        openEditProfile();
        assertEquals("0198887777", text(main, R.id.mobile_number));
    }

    @Test
    public void editProfileRefusesAnEmptyNameAndAWrongTransactionPassword() {
        logIn("ann", "ann123");
        openEditProfile();
        // A name of a single space must be refused with the language text for code E00001.
        type(main, R.id.full_name, " ");
        menu(main, R.id.save);
        assertDialog(lang("E00001"));
        type(main, R.id.full_name, "Ann Tan");
        type(main, R.id.transaction_password, "wrong");
        menu(main, R.id.save);
        assertDialog("Invalid transaction password.");
    }

    /**
     * Changes both passwords, then proves that a bank account submit refuses the old transaction
     * password and takes the new one. After logout, the old login password must fail and the new
     * one log in.
     */
    @Test
    public void bothPasswordsChangeAndOnlyTheNewOnesAreAcceptedAfterwards() {
        logIn("ann", "ann123");
        click(main, R.id.changeLoginPasswordRow);
        shown(main, "Password Maintain");
        changePassword("ann123", "ann456", "ann456");
        assertDialog("Your password has been changed.");
        click(main, R.id.transaction_pass_tab);
        changePassword("tx123", "tx456", "tx456");
        assertDialog("Your transaction password has been changed.");

        openAddBankAccount();
        addBankAccount(3, "600000000001", "tx123");
        assertDialog("Invalid transaction password.");
        // The form keeps its other fields, so only the password is retyped before submitting
        // again.
        type(main, R.id.transaction_password, "tx456");
        menu(main, R.id.submit);
        bankAccounts(4);

        click(main, R.id.logoutRow);
        confirm();
        // Waits for the intent the logout starts; launch then builds a fresh login screen rather
        // than following that intent.
        waitFor(() -> shadowOf(main).getNextStartedActivity());
        launch();
        type(login, R.id.usernameInput, "ann");
        type(login, R.id.passwordInput, "ann123");
        click(login, R.id.loginBtn);
        assertDialog("Invalid username or password.");
        logIn("ann", "ann456");
    }

    /**
     * The mismatch is tried with the correct old password and the wrong old password with a
     * matching retype, so each dialog has one cause. On the transaction tab the login password is
     * refused, showing the two are kept apart.
     */
    @Test
    public void passwordChangeRefusesAWrongOldPasswordAndAMismatchedRetype() {
        logIn("ann", "ann123");
        click(main, R.id.changeLoginPasswordRow);
        shown(main, "Password Maintain");
        changePassword("ann123", "ann456", "ann789");
        assertDialog(lang("E00133"));
        changePassword("nope", "ann456", "ann456");
        assertDialog("Your old password is incorrect.");
        click(main, R.id.transaction_pass_tab);
        changePassword("ann123", "tx456", "tx456");
        assertDialog("Your old transaction password is incorrect.");
    }

    @Test
    public void anAddedBankAccountShowsInTheListing() {
        logIn("ann", "ann123");
        openAddBankAccount();
        // The form is prefilled from the member's profile before anything is typed.
        assertEquals("Ann Lee", text(main, R.id.full_name));
        assertEquals("ZN1001", text(main, R.id.member_id));
        assertEquals("Ann Lee", text(main, R.id.account_holder_name));
        addBankAccount(3, "600000000001", "tx123");
        // The member starts with three accounts, so the new one is the fourth row, at index 3; the
        // success dialog is read while the listing shows behind it.
        ListView rows = bankAccounts(4);
        assertEquals(lang("M00645"), dialogMessage());
        assertEquals("Union Commerce Bank", text(row(rows, 3), R.id.bank));
        assertEquals("600000000001", text(row(rows, 3), R.id.bank_account_number));
        assertEquals("Johor Bahru", text(row(rows, 3), R.id.branch));
        assertEquals(lang("M00638"), text(row(rows, 3), R.id.status));
    }

    @Test
    public void addBankAccountRefusesAnEmptyNumberAWrongPasswordAndASecondAccountAtABank() {
        logIn("ann", "ann123");
        openAddBankAccount();
        // An empty number, then a wrong password, then bank position 1, where the member already
        // holds an active account, are each refused in turn on the same form.
        addBankAccount(3, "", "tx123");
        assertDialog(lang("E00152"));
        addBankAccount(3, "600000000001", "wrong");
        assertDialog("Invalid transaction password.");
        addBankAccount(1, "600000000001", "tx123");
        assertDialog("You already have an active account with this bank.");
    }

    @Test
    public void aCancelledBankAccountIsListedInactive() {
        logIn("ann", "ann123");
        click(main, R.id.bankAccountListingRow);
        ListView rows = bankAccounts(3);
        assertEquals("514000000011", text(row(rows, 0), R.id.bank_account_number));
        assertEquals("First National Bank", text(row(rows, 0), R.id.bank));
        assertEquals(lang("M00639"), text(row(rows, 2), R.id.status));
        // The row's cancel button first asks for confirmation with the language text for M00644;
        // confirm presses its positive button.
        row(rows, 0).findViewById(R.id.cancelBtn).performClick();
        assertEquals(lang("M00644"), dialogMessage());
        confirm();
        // The listing reloads after the cancel reply, so each poll fetches the listing again and
        // reads the first item's model status until it is Inactive.
        waitFor(() -> "Inactive".equals(((BankAccount) bankAccounts(3).getAdapter().getItem(0)).getStatus()));
        ListView after = bankAccounts(3);
        assertEquals(lang("M00639"), text(row(after, 0), R.id.status));
        // The cancelled account shows the text for M00639 and no cancel button, while the next row
        // keeps the text for M00638.
        assertEquals(View.GONE, row(after, 0).findViewById(R.id.cancelBtnLayout).getVisibility());
        assertEquals(lang("M00638"), text(row(after, 1), R.id.status));
    }
}
