/*
 * Drives the portfolio jobs end to end through the app's screens and checks both what each screen
 * shows and what the service's rows in server.db hold afterwards. Every test starts from ann's
 * login; shared helpers reach the portfolio through the Bitcoin Cash wallet, or walk re-entry by
 * package up to its payment screen. Expected figures are tied to ann's data: seven portfolio
 * entries, three redemptions, 5000.00 in cash credit and 1000 units, so changing that data means
 * changing the numbers asserted here.
 */
package com.zalteno;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalteno.fragment.DashboardFragment;
import com.zalteno.fragment.ReentryByPackageFragment;

import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The portfolio jobs: portfolio, package redemption and its listing, re-entry, top up units, certificates, exchange rates. */
public class PortfolioJobsTest extends AppTest {

    /** Logs in as ann and waits for the dashboard's details, so that their reply goes to the dashboard. */
    private void logInAsAnn() {
        logIn("ann", "ann123");
        // The wallet items stay empty until the details reply has been applied, so a non-empty
        // list marks that it has arrived.
        waitFor(() -> !((DashboardFragment) shown(main, "Dashboard")).bitcoinwalletItems.isEmpty());
    }

    /** Dashboard's Bitcoin Cash tile → its Wallet Transition → the Bitcoin Cash Portfolio row: the portfolio with ann's 7 entries. */
    private ListView bitcoinCashPortfolio() {
        logInAsAnn();
        click(main, R.id.bitcoin_layout);
        shown(main, "Wallet Transition");
        // The manage-portfolio row has to be visible on Wallet Transition before it is clicked;
        // the assertion makes a hidden row fail here rather than at the click.
        assertEquals(View.VISIBLE, view(main, R.id.manage_portfolio_layout).getVisibility());
        click(main, R.id.manage_portfolio_layout);
        shown(main, "Portfolio");
        // Reached this way, the Portfolio screen shows its bottom button row, which the redemption
        // tests depend on.
        return rows(R.id.portfolio_list, 7);
    }

    /** Opens Re-entry by Package once its package list has come. */
    private void openReEntryByPackage() {
        ReentryByPackageFragment form = (ReentryByPackageFragment) open("Reentry By Package", null);
        // The form's processing flag stays set while the package list is loading; choosing a
        // package before it clears would find no rows.
        waitFor(() -> !form.isProcessing);
    }

    /** Picks the package at the position in Package Selection, then Next: the payment screen. */
    private void reEntryPackage(int position) {
        click(main, R.id.package_selection_layout);
        shown(main, "Package Selection");
        // Package Selection must show three packages, so position 0 to 2 is the valid range for
        // the position parameter.
        ListView list = rows(R.id.package_selection_list, 3);
        tap(list, position);
        shown(main, "Reentry By Package");
        menu(main, R.id.next);
        shown(main, "Reentry Payment");
    }

    @Test
    public void thePortfolioListsMyEntriesNewestFirstAndSearchesByEntryDate() {
        logInAsAnn();
        click(main, R.id.portfolioRow);
        shown(main, "Portfolio");
        // Opened from the drawer, the portfolio lists all seven entries, with Platinum (1,000.00)
        // first and Gold next.
        ListView list = rows(R.id.portfolio_list, 7);
        assertEquals("Platinum", text(row(list, 0), R.id.packageName));
        assertEquals("1,000.00", text(row(list, 0), R.id.portfolioAmount));
        assertEquals("Gold", text(row(list, 1), R.id.packageName));
        // Opened from the drawer, the bottom button row stays hidden; the same list opened through
        // the Bitcoin Cash wallet shows it (see the redemption test).
        assertEquals(View.GONE, view(main, R.id.bottom_button_row).getVisibility());
        menu(main, R.id.search);
        shown(main, "Search");
        main.onBackPressed();
        shown(main, "Portfolio");
        // Backing out of Search must leave the button row hidden.
        assertEquals(View.GONE, view(main, R.id.bottom_button_row).getVisibility());

        menu(main, R.id.search);
        shown(main, "Search");
        ((TextView) view(main, R.id.dp_date_from)).setText("1/8/2023");
        ((TextView) view(main, R.id.dp_date_to)).setText("30/9/2023");
        menu(main, R.id.search);
        shown(main, "Portfolio");
        // The entry-date range cuts the seven entries down to two, and Gold is the second of them.
        list = rows(R.id.portfolio_list, 2);
        assertEquals("Gold", text(row(list, 1), R.id.packageName));
    }

    @Test
    public void redeemingTwoCheckedPackagesRecordsARedemptionWaitingForApproval() {
        ListView list = bitcoinCashPortfolio();
        assertEquals(View.VISIBLE, view(main, R.id.bottom_button_row).getVisibility());
        // performItemClick on rows 0 and 1 checks those two entries for redemption; the position
        // is passed as both position and id.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        click(main, R.id.package_redemption);
        shown(main, "Package Redemption");
        // The redemption amount adds the two checked entries: Platinum's 1,000.00 plus 500.00
        // gives $ 1,500.00.
        assertEquals("$ 1,500.00", text(main, R.id.redemption_amount));
        assertEquals("Malaysia", text(main, R.id.country));
        // The form lists only the two checked entries.
        assertEquals(2, ((ViewGroup) view(main, R.id.portfolio_list)).getChildCount());
        // The bank spinner fills from a service reply, so the test waits for its three entries
        // before picking one.
        waitFor(() -> ((android.widget.Spinner) view(main, R.id.bank)).getCount() == 3);
        pick(main, R.id.bank, 2);
        // Picking bank position 2 fills in that payee's account number.
        assertEquals("514000000012", text(main, R.id.account_number));
        type(main, R.id.transaction_password, "tx123");
        menu(main, R.id.next);
        shown(main, "Package Redemption Confirmation");
        // The receivable is 1,350.00, which is 150.00 below the 1,500.00 redeemed.
        assertEquals("$ 1,350.00", text(main, R.id.total_receivable_amount));
        menu(main, R.id.confirm);
        shown(main, "Package Redemption Completion");
        assertEquals("$ 1,350.00", text(main, R.id.total_receivable_amount));
        // The redeemed portfolio row with ID 3 is now marked as waiting for approval.
        assertEquals("Waiting Approval", server.db.find("portfolio", "ID", 3).get("status"));

        open("Package Redemption Listing", null);
        // The listing holds three redemptions at first (see the listing test); the new one makes
        // four and appears at row 0, so the newest comes first.
        View newest = row(rows(R.id.list_item, 4), 0);
        assertEquals("$ 1,350.00", text(newest, R.id.amount_receivable));
        assertEquals("$ 1,500.00", text(newest, R.id.redemption_amount));
        assertEquals("$ 5,670.00", text(newest, R.id.actual_amount));
        assertEquals("514000000012", text(newest, R.id.account_number));
        assertEquals(lang("M00448"), text(newest, R.id.status));
    }

    @Test
    public void redemptionIsRefusedWithoutAPackageABankOrTheRightTransactionPassword() {
        ListView list = bitcoinCashPortfolio();
        click(main, R.id.package_redemption);
        // With no entry checked, the redemption button only opens a refusal dialog.
        assertEquals(lang("M01223"), dialog());
        list.performItemClick(null, 2, 2);
        click(main, R.id.package_redemption);
        shown(main, "Package Redemption");
        waitFor(() -> ((android.widget.Spinner) view(main, R.id.bank)).getCount() == 3);
        type(main, R.id.transaction_password, "tx123");
        menu(main, R.id.next);
        // Having no bank picked is refused before the transaction password is checked.
        assertEquals(lang("M00626"), dialog());
        pick(main, R.id.bank, 1);
        type(main, R.id.transaction_password, "wrong");
        menu(main, R.id.next);
        assertEquals("Invalid transaction password.", dialog());
        // The refused attempts add no redemption rows: client 1001 still has its three.
        assertEquals(3, server.db.where("redemption", "clientID", 1001).size());

        // With every payee of client 1001 set to Inactive, the reopened form again gives the same
        // refusal as having no bank.
        server.db.where("payee", "clientID", 1001).forEach(payee -> payee.put("status", "Inactive"));
        main.onBackPressed();
        shown(main, "Portfolio");
        click(main, R.id.package_redemption);
        shown(main, "Package Redemption");
        type(main, R.id.transaction_password, "tx123");
        menu(main, R.id.next);
        assertEquals(lang("M00626"), dialog());
    }

    @Test
    public void theRedemptionListingCancelsAWaitingRedemptionAndFiltersByStatus() {
        logInAsAnn();
        open("Package Redemption Listing", null);
        ListView list = rows(R.id.list_item, 3);
        // Only the first row shows the cancel button; a redemption that is no longer waiting shows
        // none.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.cancelBtnLayout).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.cancelBtnLayout).getVisibility());
        row(list, 0).findViewById(R.id.cancelBtn).performClick();
        // Cancelling is answered asynchronously, so the test waits until row 0 shows the cancelled
        // status text.
        waitFor(() -> text(row(rows(R.id.list_item, 3), 0), R.id.status).equals(lang("M00452")));
        // Cancelling clears the status of the related portfolio row (ID 5) to an empty string.
        assertEquals("", server.db.find("portfolio", "ID", 5).get("status"));

        menu(main, R.id.search);
        shown(main, "Search");
        // Status filter position 2 leaves a single redemption in the listing.
        pick(main, R.id.spinner, 2);
        menu(main, R.id.search);
        shown(main, "Package Redemption Listing");
        list = rows(R.id.list_item, 1);
        assertEquals(lang("M00451"), text(row(list, 0), R.id.status));
    }

    @Test
    public void reEntryByPinUsesThePinAndAddsAPortfolioEntry() {
        logInAsAnn();
        open("Reentry", null);
        type(main, R.id.pincode, "PIN00411");
        menu(main, R.id.next);
        shown(main, "Reentry Confirmation");
        assertEquals("Gold", text(main, R.id.package_name));
        assertEquals("PIN00411", text(main, R.id.pincode));
        menu(main, R.id.confirm);
        shown(main, "Reentry Completion");
        assertEquals("Gold", text(main, R.id.package_name));
        // Confirming marks the PIN as Used, so it cannot be spent again.
        assertEquals("Used", server.db.find("pin", "code", "PIN00411").get("status"));

        click(main, R.id.portfolioRow);
        shown(main, "Portfolio");
        // The portfolio grows from seven entries to eight, and the new Gold entry is listed first.
        assertEquals("Gold", text(row(rows(R.id.portfolio_list, 8), 0), R.id.packageName));
    }

    @Test
    public void reEntryByPackagePaysFromTheWalletsAndAddsAPortfolioEntry() {
        logInAsAnn();
        openReEntryByPackage();
        reEntryPackage(1);
        // Package position 1 costs $ 500, which the two wallet amounts below must add up to.
        assertEquals("$ 500", text(main, R.id.grand_total));
        pay("tx123", "300", "200");
        shown(main, "Reentry Confirmation");
        background();
        // The confirmation shows the split: 300.00 from the cash wallet and 200.00 from the
        // register wallet.
        assertEquals("Cash Wallet:$ 300.00\nRegister Wallet:$ 200.00", text(main, R.id.payment));
        menu(main, R.id.confirm);
        shown(main, "Reentry Completion");
        assertEquals("Gold", text(main, R.id.package_name));
        // The balances fall by the amounts paid: cash 5000.00 − 300.00 = 4700.00, register 2800.00
        // after 200.00 is taken.
        assertEquals("4700.00", balance(1001, "cashCredit"));
        assertEquals("2800.00", balance(1001, "registerCredit"));
        assertEquals(8, server.db.where("portfolio", "clientID", 1001).size());
        main.onBackPressed();
        shown(main, "Dashboard");
    }

    @Test
    public void reEntryIsRefusedWithoutAPackageForAWrongTransactionPasswordAndForAMissingOrForeignPin() {
        logInAsAnn();
        openReEntryByPackage();
        menu(main, R.id.next);
        // Pressing Next before a package is chosen is refused.
        assertEquals(lang("M00788"), dialog());
        reEntryPackage(0);
        pay("wrong", "50", "50");
        assertEquals("Invalid transaction password.", dialog());
        // The wrong password leaves cash credit at its starting 5000.00.
        assertEquals("5000.00", balance(1001, "cashCredit"));

        open("Reentry", null);
        menu(main, R.id.next);
        assertEquals("Please enter a PIN code.", dialog());
        type(main, R.id.pincode, "PIN00959");
        menu(main, R.id.next);
        // A PIN code that is not in the service's data is rejected by name.
        assertEquals("The PIN code PIN00959 is not valid.", dialog());
    }

    @Test
    public void toppingUpUnitsPaysAndRaisesTheDashboardUnits() {
        logInAsAnn();
        open("Top Up Units", null);
        type(main, R.id.amount, "100");
        // The total updates as the amount is typed: 100 units give 125.00, which is 1.25 a unit.
        assertEquals("125.00", text(main, R.id.total));
        menu(main, R.id.next);
        shown(main, "Top Up Units Payment");
        assertEquals("$ 125.00", text(main, R.id.grand_total));
        pay("tx123", "125");
        shown(main, "Top Up Units Confirmation");
        background();
        assertEquals("$ 125.00", text(main, R.id.total_price));
        shadowOf(main).clickMenuItem(R.id.next);
        menu(main, R.id.next);
        shown(main, "Top Up Units Completion");
        assertEquals("$ 125.00", text(main, R.id.total_price));
        // Paying 125 from cash takes the cash credit from 5000.00 to 4875.00.
        assertEquals("4875.00", balance(1001, "cashCredit"));

        click(main, R.id.dashboardRow);
        // Going back to the dashboard reloads the details, and the units rise from 1000 to 1100.
        waitFor(() -> application().getTotalUnits() == 1100);
    }

    @Test
    public void topUpUnitsRefusesAnEmptyOrPartUnitAmountAndAWrongTransactionPassword() {
        logInAsAnn();
        open("Top Up Units", null);
        menu(main, R.id.next);
        // An empty amount is refused before any payment screen is shown.
        assertEquals(lang("E00138"), dialog());
        type(main, R.id.amount, "1.5");
        menu(main, R.id.next);
        // A fractional amount such as 1.5 is refused; a whole number such as 8 goes through to
        // payment.
        assertEquals("Please enter a whole number of units.", dialog());
        type(main, R.id.amount, "8");
        menu(main, R.id.next);
        shown(main, "Top Up Units Payment");
        pay("wrong", "10");
        assertEquals("Invalid transaction password.", dialog());
        // After the refused payment the member's totalUnits is still 1000.
        assertEquals("1000", server.db.find("member", "ID", 1001).get("totalUnits"));
    }

    @Test
    public void aCertificateShowsAsAPdfAndSavesToDocuments() throws Exception {
        logInAsAnn();
        open("Certificate", null);
        ListView list = rows(R.id.list_item, 7);
        assertEquals("Platinum", text(row(list, 0), R.id.portfolioPackage));
        row(list, 0).findViewById(R.id.viewCertificateBtn).performClick();
        Fragment screen = shown(main, "View Certificate");
        // PDFView keeps the rendered bytes in a private field, which reflection opens so the test
        // can read the document.
        Field bytes = PDFView.class.getDeclaredField("documentBytes");
        bytes.setAccessible(true);
        PDFView pdf = (PDFView) screen.getView().findViewById(R.id.pdfView);
        // The lambda yields null until the bytes are set, then decodes them as US-ASCII so the PDF
        // header and text can be searched.
        String shown = waitFor(() -> bytes.get(pdf) == null ? null : new String((byte[]) bytes.get(pdf), StandardCharsets.US_ASCII));
        assertTrue(shown.startsWith("%PDF-") && shown.contains("Certificate C1001-3") && shown.contains("Ann Lee, member ZN1001,"));

        grantStorage();
        menu(main, R.id.save);
        // The save message comes from its language text with the %%filename%% placeholder replaced
        // by the saved name.
        assertEquals(lang("M01305").replace("%%filename%%", "Certificate_C1001-3.pdf"), dialog());
        // The saved file must hold exactly the bytes the viewer showed.
        assertEquals(shown, new String(Files.readAllBytes(saved("Certificate_C1001-3.pdf").toPath()), StandardCharsets.US_ASCII));
    }

    @Test
    public void theExchangeRatesListEveryCurrency() {
        logInAsAnn();
        open("Currency Exchange Rate", null);
        // Four currencies are listed, with MYR first showing its rate, buy rate and country.
        ListView list = rows(R.id.exchange_rate_list, 4);
        assertEquals("MYR", text(row(list, 0), R.id.currency_code));
        assertEquals("4.2", text(row(list, 0), R.id.exchange_rate));
        assertEquals("4.35", text(row(list, 0), R.id.buy_rate));
        assertEquals("Malaysia", text(row(list, 0), R.id.country));
    }
}
