/*
 * Robolectric tests that drive the wallet screens as a member would. Each test logs in as ann,
 * opens the first wallet on the dashboard through openCashWallet, fills a form and taps menu
 * items, then checks both the screen text and the rows held by server.db. The expected figures
 * rest on ann's Cash Wallet starting at 5000, as the refused-transfer test confirms. They also
 * rest on the charge rates and BTC price that the screens show before any input. Screens and lists
 * are read only after a waitFor, shown, rows or waitForDialog call.
 */
package com.zalteno;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import webservice.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet jobs: history, transfer, withdrawal and its listing, conversion, payment gateway and BTC purchases. */
public class WalletJobsTest extends AppTest {

    /** A 4x4 JPEG, as a gallery would hand back. */
    private static final String JPEG = "/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAxNDQ0Hyc5PTgyPC4zNDL/2wBDAQkJCQwLDBgNDRgyIRwhMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjL/wAARCAAEAAQDASIAAhEBAxEB/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/8QAHwEAAwEBAQEBAQEBAQAAAAAAAAECAwQFBgcICQoL/8QAtREAAgECBAQDBAcFBAQAAQJ3AAECAxEEBSExBhJBUQdhcRMiMoEIFEKRobHBCSMzUvAVYnLRChYkNOEl8RcYGRomJygpKjU2Nzg5OkNERUZHSElKU1RVVldYWVpjZGVmZ2hpanN0dXZ3eHl6goOEhYaHiImKkpOUlZaXmJmaoqOkpaanqKmqsrO0tba3uLm6wsPExcbHyMnK0tPU1dbX2Nna4uPk5ebn6Onq8vP09fb3+Pn6/9oADAMBAAIRAxEAPwDBooor7U8E/9k=";

    /** Logs in as ann, taps the Cash Wallet on the dashboard, then the wallet's action row. */
    private Fragment openCashWallet(int row, String screen) {
        // row is the layout id of an action on the Wallet Transition screen, and screen is the
        // name of the fragment it is expected to open, which is returned so tests can reach its
        // views.
        logIn("ann", "ann123");
        GridView wallets = (GridView) view(main, R.id.wallet_list);
        // Position 0 of the wallet grid is taken to be the Cash Wallet; no view is passed, only
        // the position and id.
        wallets.performItemClick(null, 0, 0);
        shown(main, "Wallet Transition");
        click(main, row);
        return shown(main, screen);
    }

    /** The member's balance in the wallet, as a number. */
    private double credits(long clientID, String creditType) {
        // The balance comes back as text, so it is parsed here to let assertions compare it with a
        // tolerance of 0.001.
        return Double.parseDouble(balance(clientID, creditType));
    }

    /** Opens Search from the listing's menu, fills the dates (d/M/yyyy) and picks the status, then searches. */
    private void search(String from, String to, int status) {
        menu(main, R.id.search);
        shown(main, "Search");
        ((TextView) view(main, R.id.dp_date_from)).setText(from);
        ((TextView) view(main, R.id.dp_date_to)).setText(to);
        // Status 0 leaves the spinner at its default, so a search filters by the dates alone.
        if (status > 0) {
            pick(main, R.id.spinner, status);
        }
        menu(main, R.id.search);
    }

    @Test
    public void historyListsTheWalletsTransactionsAndSearchesByDate() {
        openCashWallet(R.id.transaction_history_layout, "Wallet Transaction History");
        ListView list = rows(R.id.wallet_transaction_history, 4);
        assertEquals("Pin Purchase", text(row(list, 0), R.id.subject));
        assertEquals("-$ 200.00", text(row(list, 0), R.id.transaction_cost));
        assertEquals("carol", text(row(list, 2), R.id.tofrom));

        // Only the two transactions dated within 1 to 15 September 2023 remain, newest first.
        search("1/9/2023", "15/9/2023", 0);
        shown(main, "Wallet Transaction History");
        list = rows(R.id.wallet_transaction_history, 2);
        assertEquals("Transfer Out", text(row(list, 0), R.id.subject));
        assertEquals("Sponsor Bonus", text(row(list, 1), R.id.subject));
    }

    @Test
    public void transferMovesCreditsToTheReceiverAndShowsInTheHistory() {
        openCashWallet(R.id.transfer_credits_layout, "Wallet Transfer Credits");
        type(main, R.id.username, "bob");
        type(main, R.id.transfer_amount, "150");
        type(main, R.id.remark, "Dinner");
        type(main, R.id.transaction_password, "tx123");
        menu(main, R.id.next);
        shown(main, "Wallet Transfer Credits Confirmation");
        assertEquals("Bob Tan", text(main, R.id.receiver_name));
        assertEquals("ZN1002", text(main, R.id.receiver_member_id));
        menu(main, R.id.confirm);
        shown(main, "Wallet Transfer Credits Completion");
        assertEquals("$ 4,850.00", text(main, R.id.balance));
        // 5000 less the 150 sent gives 4850, and bob's 5150 means he received the full 150 with no
        // charge taken.
        assertEquals(4850, credits(1001, "cashCredit"), 0.001);
        assertEquals(5150, credits(1002, "cashCredit"), 0.001);

        click(main, R.id.back_to_dashboard);
        shown(main, "Dashboard");
        // The dashboard is taken only once its grid holds both wallets, so the click below does
        // not land on a grid that is still filling.
        GridView wallets = waitFor(() -> {
            GridView grid = (GridView) view(main, R.id.wallet_list);
            return grid.getAdapter().getCount() == 2 ? grid : null;
        });
        wallets.performItemClick(null, 0, 0);
        shown(main, "Wallet Transition");
        assertEquals("$ 4,850.00", text(main, R.id.balance));
        click(main, R.id.transaction_history_layout);
        shown(main, "Wallet Transaction History");
        // The history now has five rows, one more than the four in the first test, and the new
        // transfer is listed first.
        ListView list = rows(R.id.wallet_transaction_history, 5);
        assertEquals("Transfer Out", text(row(list, 0), R.id.subject));
        assertEquals("bob", text(row(list, 0), R.id.tofrom));
        assertEquals("Dinner", text(row(list, 0), R.id.remark));
    }

    @Test
    public void aTransferIsRefusedForAWrongReceiverOrPasswordAndAnEmptyReceiver() {
        openCashWallet(R.id.transfer_credits_layout, "Wallet Transfer Credits");
        type(main, R.id.transfer_amount, "150");
        type(main, R.id.transaction_password, "tx123");
        menu(main, R.id.next);
        // With no receiver typed, the refusal is the E00052 text from the app's language table.
        waitForDialog(lang("E00052"));

        type(main, R.id.username, "nobody");
        menu(main, R.id.next);
        waitForDialog("The receiver nobody does not exist.");

        type(main, R.id.username, "bob");
        type(main, R.id.transaction_password, "wrong");
        menu(main, R.id.next);
        waitForDialog("Invalid transaction password.");

        type(main, R.id.transaction_password, "tx123");
        // 9000 is more than the 5000 balance, so the receiver and password pass and only the
        // balance check refuses.
        type(main, R.id.transfer_amount, "9000");
        menu(main, R.id.next);
        waitForDialog("Insufficient balance in Cash Wallet.");
        // After all four refusals the form stays open and no credits have moved.
        assertEquals("Wallet Transfer Credits", application().getCurrentViewFragment());
        assertEquals(5000, credits(1001, "cashCredit"), 0.001);
    }

    @Test
    public void withdrawalToABankAccountTakesTheAmountAndCharges() {
        Fragment form = openCashWallet(R.id.withdrawal_layout, "Wallet Withdrawal");
        android.widget.Spinner bank = (android.widget.Spinner) form.getView().findViewById(R.id.bank);
        // The bank list and the charge rate must have arrived before a bank is picked or an amount
        // typed, or the later checks would read empty values.
        waitFor(() -> bank.getAdapter().getCount() == 3);
        waitFor(() -> text(main, R.id.admin_charges).equals("2.5%"));
        click(main, R.id.radio_bank);
        pick(main, R.id.bank, 2);
        // Picking the bank at position 2 fills in the member's account number for that bank.
        assertEquals("514000000012", text(main, R.id.account_number));
        type(main, R.id.withdrawal_amount, "100");
        // Once an amount is typed, the charge field changes from the rate to the amount: 100 ×
        // 2.5% = 2.5, leaving 97.5 to receive.
        assertEquals("2.5", text(main, R.id.admin_charges));
        assertEquals("97.5", text(main, R.id.received_amount));
        type(main, R.id.transaction_password, "tx123");
        menu(main, R.id.next);
        shown(main, "Wallet Withdrawal Confirmation");
        assertEquals(lang("B00002"), text(main, R.id.bank));
        menu(main, R.id.confirm);
        shown(main, "Wallet Withdrawal Completion");
        // The full 100 leaves the wallet (5000 → 4900), not only the 97.5 received.
        assertEquals("$ 4,900.00", text(main, R.id.balance));
        assertEquals("97.5", text(main, R.id.received_amount));
        Db db = server.db;
        // Db.insert appends, so the withdrawal just made is the last row of the table.
        java.util.Map<String, String> made = db.rows("withdrawal").get(db.rows("withdrawal").size() - 1);
        assertEquals("Waiting Approval", made.get("status"));
        assertEquals("514000000012", made.get("accountNo"));
    }

    @Test
    public void aWithdrawalOverTheBalanceOrWithoutAmountIsRefused() {
        openCashWallet(R.id.withdrawal_layout, "Wallet Withdrawal");
        type(main, R.id.transaction_password, "tx123");
        menu(main, R.id.next);
        waitForDialog(lang("E00081"));

        type(main, R.id.withdrawal_amount, "6000");
        // The amount is 6000, over the 5000 balance, and a bitcoin address is typed so that only
        // the balance check refuses.
        type(main, R.id.bitcoin_address_input, "1BoatSLRHtKNngkdXEeobR76b53LETtpyT");
        menu(main, R.id.next);
        waitForDialog("Insufficient balance in Cash Wallet.");
        assertEquals("Wallet Withdrawal", application().getCurrentViewFragment());
    }

    @Test
    public void withdrawalListingSearchesByStatusAndCancelReturnsTheAmount() {
        // A copy of the first withdrawal is added under the register wallet. Removing its ID lets
        // Db.insert give it the next one. The listing below still expects three rows, so the copy
        // must not appear in the Cash Wallet's list.
        java.util.Map<String, String> register = new java.util.HashMap<>(server.db.rows("withdrawal").get(0));
        register.remove("ID");
        register.put("creditType", "registerCredit");
        server.db.insert("withdrawal", register);
        openCashWallet(R.id.withdrawal_listing_layout, "Wallet Withdrawal Listing");
        ListView list = rows(R.id.list_item, 3);
        View waiting = row(list, 0);
        assertEquals(lang("M00477"), text(waiting, R.id.status));
        // Only the waiting withdrawal offers a cancel button; the second row hides it.
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.cancelBtnLayout).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.cancelBtnLayout).getVisibility());

        waiting.findViewById(R.id.cancelBtn).performClick();
        // The wait ends when the reloaded list shows the first row with the cancelled status.
        waitFor(() -> list.getAdapter().getCount() > 1 && text(row(list, 0), R.id.status).equals(lang("M00481")));
        // The balance rises from 5000 to 5200, so the 200 of the cancelled withdrawal is given
        // back.
        assertEquals(5200, credits(1001, "cashCredit"), 0.001);
        // Cancelling keeps the row in the list with its new status, so the count, less footers, is
        // still 3.
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());

        // With empty dates and the status at position 1, the search is expected to leave only the
        // one approved withdrawal of 500.
        search("", "", 1);
        shown(main, "Wallet Withdrawal Listing");
        ListView approved = rows(R.id.list_item, 1);
        assertEquals("$ 500.00", text(row(approved, 0), R.id.amount_receivable));
    }

    @Test
    public void convertMovesTheAmountLessChargesToTheOtherWallet() {
        openCashWallet(R.id.convert_credits_layout, "Wallet Convert Credits");
        waitFor(() -> text(main, R.id.admin_charges).equals("2.0%"));
        // A lone decimal point counts as zero, not as an error.
        type(main, R.id.convert_amount, ".");
        assertEquals("0", text(main, R.id.received_amount));
        type(main, R.id.convert_amount, "100");
        // The 2.0% charge on 100 is 2, so 98 reaches the other wallet.
        assertEquals("98", text(main, R.id.received_amount));
        menu(main, R.id.next);
        shown(main, "Wallet Convert Credits Completion");
        assertEquals("Your credits have been converted from Cash Wallet.", text(main, R.id.message));
        assertEquals("$ 3,098.00", text(main, R.id.balance));
        // Cash falls by the full 100 (5000 → 4900), while the register wallet gains 98 (3000 →
        // 3098).
        assertEquals(4900, credits(1001, "cashCredit"), 0.001);
        assertEquals(3098, credits(1001, "registerCredit"), 0.001);
    }

    @Test
    public void paymentGatewayListsTheMembersTopUps() {
        openCashWallet(R.id.payment_gateway_layout, "Wallet Payment Gateway");
        ListView list = rows(R.id.list_item, 3);
        assertEquals("SGD", text(row(list, 0), R.id.currency));
        assertEquals("Pending", text(row(list, 0), R.id.status));
        assertEquals("$ 250.00", text(row(list, 1), R.id.amount));
    }

    @Test
    public void buyingCreditsWithBtcListsTheWaitingPurchaseWhichCanBeCancelled() {
        openCashWallet(R.id.purchase_credits_btc_layout, "Wallet Purchase Credits BTC");
        // The price has to be loaded before an amount is typed, since the BTC to pay is worked out
        // from it.
        waitFor(() -> text(main, R.id.btc_price).equals("4000.00"));
        type(main, R.id.purchase_amount, "200");
        menu(main, R.id.next);
        shown(main, "Wallet Purchase Credits BTC Confirmation");
        // 200 / 4000 = 0.05, shown to three decimals.
        assertEquals("0.050", text(main, R.id.payment_btc));
        menu(main, R.id.confirm);
        shown(main, "Wallet Purchase Credits BTC Listing");
        // The new purchase makes four rows where the listing test below finds three, and it comes
        // first.
        ListView list = rows(R.id.list_item, 4);
        View made = row(list, 0);
        assertEquals("$ 200.00", text(made, R.id.purchase_amount));
        assertEquals(lang("M00477"), text(made, R.id.status));

        made.findViewById(R.id.cancelBtn).performClick();
        waitFor(() -> list.getAdapter().getCount() > 1 && text(row(list, 0), R.id.status).equals(lang("M00481")));
        // The cancel is checked on the server too, by finding the purchase by its amount.
        assertEquals("Cancel", server.db.find("btcPurchase", "amount", "200.00").get("status"));
    }

    @Test
    public void aBtcPurchaseWithoutAmountOrBelowTheLimitIsRefused() {
        openCashWallet(R.id.purchase_credits_btc_layout, "Wallet Purchase Credits BTC");
        waitFor(() -> text(main, R.id.btc_price).equals("4000.00"));
        menu(main, R.id.next);
        waitForDialog(lang("E00081"));

        // 5 is allowed as far as the confirmation screen, and only the confirm step refuses it
        // against the 10.00 to 100000.00 range.
        type(main, R.id.purchase_amount, "5");
        menu(main, R.id.next);
        shown(main, "Wallet Purchase Credits BTC Confirmation");
        menu(main, R.id.confirm);
        waitForDialog("The amount for Cash Wallet must be between 10.00 and 100000.00.");
        // The refusal leaves the confirmation screen open.
        assertEquals("Wallet Purchase Credits BTC Confirmation", application().getCurrentViewFragment());
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedAndShown() throws Exception {
        File jpeg = new File(application().getCacheDir(), "proof.jpg");
        // The picture is written to the app's cache so that a file URI can be handed back as the
        // gallery's result.
        Files.write(jpeg.toPath(), Base64.getDecoder().decode(JPEG));
        grantStorage();

        openCashWallet(R.id.purchase_credits_btc_listing_layout, "Wallet Purchase Credits BTC Listing");
        ListView list = rows(R.id.list_item, 3);
        View waiting = list.getChildAt(0);
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.uploadBtn).getVisibility());
        waiting.findViewById(R.id.uploadBtn).performClick();
        // The upload button opens a dialog of choices, and item 1 is the one expected to start a
        // gallery pick.
        android.app.Dialog choices = waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog());
        ListView items = ((android.app.AlertDialog) choices).getListView();
        items.performItemClick(null, 1, 1);

        ShadowActivity.IntentForResult pick = waitFor(() -> shadowOf(main).getNextStartedActivityForResult());
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick is answered with RESULT_OK and the JPEG's URI, as a gallery would answer it.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        waitFor(() -> list.getAdapter().getCount() > 1 && row(list, 0).findViewById(R.id.viewBtn).getVisibility() == View.VISIBLE);
        // The uploaded name is stored on the purchase of 100.00, the one in the first row.
        assertEquals("proof.jpg", server.db.find("btcPurchase", "amount", "100.00").get("imageName"));

        row(list, 0).findViewById(R.id.viewBtn).performClick();
        Fragment picture = shown(main, "Wallet Purchase Credits BTC View Picture");
        ImageView image = (ImageView) picture.getView().findViewById(R.id.picture);
        // The wait ends once the picture has a drawable, and a width above zero shows the JPEG was
        // decoded.
        assertNotNull(waitFor(image::getDrawable));
        assertTrue(image.getDrawable().getIntrinsicWidth() > 0);
    }
}
