/*
 * Drives PIN purchase, the PIN listing with its search, paging and transfer, and the invoices
 * through the app on a phone-sized screen. Long lists show only some rows there, so tests scroll
 * before reading a row. The helpers wait until a list has both the expected row count and laid-out
 * children, then reach rows by position relative to the first visible row. Tests check the screens
 * first and then server.db: new PIN codes, balances, invoice numbers and who holds a PIN after a
 * transfer.
 */
package com.zalteno;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import webservice.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Buying, listing and transferring PINs, and the invoices, as the app joins them (on a phone-sized screen). */
@Config(qualifiers = "w360dp-h640dp")
public class PinJobsTest extends AppTest {

    /** The list once it shows this many rows (the footer not counted) and has laid out its first ones as children. */
    private ListView laidOutRows(int id, int count) {
        return waitFor(() -> {
            ListView list = (ListView) view(main, id);
            // The footer is left out of the count. A child count above 0 means rows are laid out,
            // so getChildAt can be used; returning null keeps waitFor waiting.
            return list.getAdapter().getCount() - list.getFooterViewsCount() == count
                    && list.getChildCount() > 0 ? list : null;
        });
    }

    /** The list's own row at this position, scrolled into view. */
    private static View scrolledRow(ListView list, int position) {
        list.setSelection(position);
        // Child indexes count from the first visible row: position 8 with row 5 first visible is
        // child 3.
        return waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** Ticks the checkbox of the PIN at this position, which the listing shows for new PINs. */
    private static void check(ListView list, int position) {
        View checkbox = scrolledRow(list, position).findViewById(R.id.checkbox);
        // Asserting visibility first makes a hidden checkbox fail the test instead of being
        // clicked unseen.
        assertEquals(View.VISIBLE, checkbox.getVisibility());
        checkbox.performClick();
    }

    /** From the drawer: Package Pin Purchase, a quantity per package, Next: the payment screen. */
    private void toPayment(String... quantities) {
        click(main, R.id.packagePinPurchaseRow);
        shown(main, "Package Pin Purchase");
        ListView list = laidOutRows(R.id.package_pin_purchase_list, 3);
        // All three package rows must be children, because the quantities go into the first rows
        // in order and the rows after them stay blank.
        waitFor(() -> list.getChildCount() == 3);
        for (int i = 0; i < quantities.length; i++) {
            ((EditText) list.getChildAt(i).findViewById(R.id.quantity)).setText(quantities[i]);
        }
        menu(main, R.id.next);
        shown(main, "Package Pin Purchase Payment");
    }

    /** From the drawer: the PIN listing once it shows this many PINs. */
    private ListView pinListing(int count) {
        click(main, R.id.pinListingRow);
        shown(main, "Pin Listing");
        return laidOutRows(R.id.pin_list, count);
    }

    @Test
    public void buyingPinsOfTwoPackagesShowsTheirNewCodesAndRecordsTheInvoice() {
        server.db.find("package", "ID", "1").put("bonusValue", "80");
        logIn("ann", "ann123");
        toPayment("2", "1");
        assertEquals("$ 700.00", text(main, R.id.grand_total));
        // 600 + 100 matches the 700.00 total: two PINs at 100.00 each plus one PIN at 500.00.
        pay("tx123", "600", "100");
        shown(main, "Package Pin Purchase Confirmation");
        background();
        ViewGroup packages = (ViewGroup) view(main, R.id.package_pin_purchase_confirmation_layout);
        assertEquals("200.00", text(packages.getChildAt(0), R.id.total_price));
        menu(main, R.id.confirm);
        shown(main, "Package Pin Purchase Completion");
        assertEquals("$ 700.00", text(main, R.id.grand_total));
        packages = (ViewGroup) view(main, R.id.package_pin_purchase_confirmation_layout);
        assertEquals("200.00", text(packages.getChildAt(0), R.id.total_price));
        List<Map<String, String>> pins = server.db.rows("pin");
        int n = pins.size();
        // The three newest pin rows come from this purchase: the first two belong to the first
        // package and the last to the second.
        assertEquals(pins.get(n - 3).get("code") + ", " + pins.get(n - 2).get("code"), text(packages.getChildAt(0), R.id.pin_code));
        assertEquals(pins.get(n - 1).get("code"), text(packages.getChildAt(1), R.id.pin_code));
        // The cash wallet drops by the 600 paid, from 5000.00 to 4400.00.
        assertEquals("4400.00", balance(1001, "cashCredit"));
        assertEquals("2900.00", balance(1001, "registerCredit"));

        click(main, R.id.invoiceRow);
        shown(main, "Invoice");
        // The invoice list grows from three to four, with the new invoice first.
        View newest = laidOutRows(R.id.list_item, 4).getChildAt(0);
        List<Map<String, String>> invoices = server.db.rows("invoice");
        assertEquals(invoices.get(invoices.size() - 1).get("invoiceNo"), text(newest, R.id.invoiceNo));
        assertEquals("700.00", text(newest, R.id.total_price));
    }

    @Test
    public void aPackageScrolledIntoViewIsBoughtWithItsQuantity() {
        // Six more packages, IDs 4 to 9, make nine, more than the phone-sized list shows at once.
        for (int i = 4; i < 10; i++) {
            server.db.insert("package", Db.row("ID", i, "name", "extra-" + i, "display", "Extra " + i, "code", "E" + i,
                    "status", "Active", "priority", i, "price", "100", "bonusValue", "100"));
        }
        logIn("ann", "ann123");
        click(main, R.id.packagePinPurchaseRow);
        shown(main, "Package Pin Purchase");
        ListView list = laidOutRows(R.id.package_pin_purchase_list, 9);
        ((EditText) scrolledRow(list, 8).findViewById(R.id.quantity)).setText("1");
        menu(main, R.id.next);
        shown(main, "Package Pin Purchase Payment");
        assertEquals("$ 100.00", text(main, R.id.grand_total));
    }

    @Test
    public void thePinListingShowsMyPinsAndItsSearchFilters() {
        logIn("ann", "ann123");
        ListView list = pinListing(6);
        assertEquals("PIN00822", text(list.getChildAt(0), R.id.pincode));
        assertEquals("Platinum", text(list.getChildAt(0), R.id.package_display));
        assertEquals("ann", text(list.getChildAt(0), R.id.holder_username));

        menu(main, R.id.search);
        shown(main, "Search");
        waitFor(() -> ((android.widget.Spinner) view(main, R.id.spinner)).getAdapter().getCount() == 4);
        // Choosing the third entry in the package filter cuts the listing from six PINs to two.
        pick(main, R.id.spinner, 2);
        menu(main, R.id.search);
        shown(main, "Pin Listing");
        list = laidOutRows(R.id.pin_list, 2);
        assertEquals("Gold", text(scrolledRow(list, 1), R.id.package_display));
    }

    @Test
    public void thePinListingLoadsTheNextPageWhenScrolledToItsEnd() {
        for (int i = 0; i < 50; i++) {
            // Fifty used PINs for ann join her six, 56 in all, so the first page holds 50.
            server.db.insert("pin", Db.row("code", "EXTRA" + i, "packageID", 1, "clientID", 1001, "buyerID", 1001,
                    "status", "Used", "createdOn", 1690000000 + i, "buyOn", 1690000000 + i, "usedOn", 1690000000 + i,
                    "price", 100, "bonusValue", 100));
        }
        logIn("ann", "ann123");
        ListView list = pinListing(50);
        // Nothing is checked yet, so the bottom buttons stay hidden.
        assertEquals(View.GONE, view(main, R.id.bottom_button_row).getVisibility());
        list.setSelection(49);
        waitFor(() -> {
            // Scrolls half a screen per retry until the second page arrives: 56 rows plus the
            // footer in the adapter.
            list.scrollListBy(list.getHeight() / 2);
            return list.getAdapter().getCount() - 1 == 56;
        });
        assertEquals(View.VISIBLE, view(main, R.id.bottom_button_row).getVisibility());
    }

    @Test
    public void checkedPinsAreTransferredToTheReceiver() {
        logIn("ann", "ann123");
        ListView list = pinListing(6);
        // Checking the first two PINs shows the bottom buttons. The transfer then carries their
        // codes in listing order.
        check(list, 0);
        check(list, 1);
        assertEquals(View.VISIBLE, view(main, R.id.bottom_button_row).getVisibility());
        click(main, R.id.transfer);
        shown(main, "Pin Transfer Verification");
        assertEquals("PIN00822, PIN00685", text(main, R.id.pincode));
        type(main, R.id.receiver_username, "bob");
        menu(main, R.id.next);
        shown(main, "Pin Transfer Confirmation");
        assertEquals("Bob Tan", text(main, R.id.full_name));
        // The cost shown covers both PINs together.
        assertEquals("2,000.00", text(main, R.id.total_cost));
        type(main, R.id.transaction_password, "tx123");
        menu(main, R.id.confirm);
        shown(main, "Pin Transfer Completion");
        assertEquals("PIN00822, PIN00685", text(main, R.id.pincode));

        click(main, R.id.new_pin_transfer);
        shown(main, "Pin Listing");
        list = laidOutRows(R.id.pin_list, 6);
        assertEquals(lang("M01130"), text(list.getChildAt(0), R.id.status));
        assertEquals("bob", text(list.getChildAt(0), R.id.holder_username));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.checkbox).getVisibility());
        // PIN00685 now belongs to client 1002, bob, where ann is 1001.
        assertEquals("1002", server.db.find("pin", "code", "PIN00685").get("clientID"));
    }

    @Test
    public void anInvoiceShowsItsLinesPinCodesAndPayments() {
        // Adds four lines to invoice 2, holding PIN09000 to PIN09003, after its one seeded line:
        // five lines in all.
        for (int i = 0; i < 4; i++) {
            server.db.insert("invoiceLine", Db.row("invoiceID", 2, "productID", 1, "productDisplay", "Silver", "quantity", 1,
                    "unitPrice", "100.00", "totalPrice", "100.00", "data", "PIN0900" + i));
        }
        logIn("ann", "ann123");
        click(main, R.id.invoiceRow);
        shown(main, "Invoice");
        ListView list = laidOutRows(R.id.list_item, 3);
        // The row is scrolled into view before the second invoice is opened.
        list.performItemClick(scrolledRow(list, 1), 1, 1);
        shown(main, "Invoice Details");
        waitFor(() -> text(main, R.id.invoiceNo).equals("100002"));
        assertEquals("1,000.00", text(main, R.id.total_price));
        assertEquals("Gold", text(main, R.id.pin_code1));
        assertEquals("PIN00411, PIN00548", text(main, R.id.pin_code1_list));
        // Slot 1 is the seeded Gold line and slots 2 to 5 hold the inserted lines in order, so
        // slot 4 is the third one, PIN09002.
        assertEquals("PIN09002", text(main, R.id.pin_code4_list));
        ListView lines = laidOutRows(R.id.invoice_details_list, 5);
        assertEquals("2", text(lines.getChildAt(0), R.id.unit));
        ListView payments = laidOutRows(R.id.invoice_payment_list, 2);
        assertEquals("Cash Wallet:", text(scrolledRow(payments, 0), R.id.price));
    }

    @Test
    public void theInvoiceSearchFindsAnInvoiceByItsNumber() {
        logIn("ann", "ann123");
        click(main, R.id.invoiceRow);
        shown(main, "Invoice");
        laidOutRows(R.id.list_item, 3);
        menu(main, R.id.search);
        shown(main, "Search");
        type(main, R.id.edit_text, "100001");
        menu(main, R.id.search);
        shown(main, "Invoice");
        // Searching by number leaves the single invoice 100001, for 200.00.
        assertEquals("200.00", text(laidOutRows(R.id.list_item, 1).getChildAt(0), R.id.total_price));
    }

    @Test
    public void aPurchaseIsRefusedWithoutQuantityOrWithAWrongPasswordOrPayment() {
        logIn("ann", "ann123");
        click(main, R.id.packagePinPurchaseRow);
        shown(main, "Package Pin Purchase");
        laidOutRows(R.id.package_pin_purchase_list, 3);
        // Next with no quantity is refused before any payment screen appears.
        menu(main, R.id.next);
        assertEquals(lang("M00788"), dialog());

        toPayment("1");
        pay("wrong", "50", "50");
        assertEquals("Invalid transaction password.", dialog());
        pay("tx123", "50", "40");
        assertEquals("The payment must add up to 100.00.", dialog());
        // A lone dot as the cash amount is refused. After the three refusals the cash balance is
        // still 5000.00 and the payment screen is still resumed.
        pay("tx123", ".", "100");
        assertEquals("The amount for Cash Wallet must be at least 10.00.", dialog());
        assertEquals("5000.00", balance(1001, "cashCredit"));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Package Pin Purchase Payment").isResumed());
    }

    @Test
    public void aTransferIsRefusedForAnUnknownReceiverOrWithoutTheRightPassword() {
        logIn("ann", "ann123");
        ListView list = pinListing(6);
        // The third PIN in the listing is PIN00548, which at the end must still belong to ann.
        check(list, 2);
        click(main, R.id.transfer);
        shown(main, "Pin Transfer Verification");
        type(main, R.id.receiver_username, "nobody");
        menu(main, R.id.next);
        assertEquals("Receiver nobody does not exist.", dialog());

        type(main, R.id.receiver_username, "carol");
        menu(main, R.id.next);
        shown(main, "Pin Transfer Confirmation");
        // Confirming without a transaction password is refused with a language-table message; a
        // wrong password is refused with the service's message.
        menu(main, R.id.confirm);
        assertEquals(lang("E00005"), dialog());
        type(main, R.id.transaction_password, "wrong");
        menu(main, R.id.confirm);
        assertEquals("Invalid transaction password.", dialog());
        Map<String, String> pin = server.db.find("pin", "code", "PIN00548");
        assertEquals("1001", pin.get("clientID"));
    }
}
