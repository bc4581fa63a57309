/*
 * Drives the sponsor and placement diagrams, diagram registration, the bonus reports and the
 * Search screen through the app's own screens, starting each test by logging in. Each test reads
 * the seeded server data back through the visible fragments. Some tests first add rows to
 * server.db, or read it afterwards, to check that the screens and the stored data agree. The
 * private helpers cover the recurring steps: opening carol's empty placement slot, filling the
 * registration form, waiting for a report's rows and total, and searching the tree through the
 * Search menu.
 */
package com.zalteno;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import webservice.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The diagrams, the bonus reports and their Search screen, run from the login screen against the stand-in. */
public class DiagramJobsTest extends AppTest {

    @Test
    public void sponsorTreeShowsTheDownlinesAndOpensANodesSubtree() {
        logIn("ann", "ann123");
        click(main, R.id.sponsorDiagramRow);
        Fragment tree = shown(main, "Sponsor Diagram");
        // The tree loads asynchronously, so the test waits for the second slot before reading any
        // others. With ann as target, bob and carol fill the first two slots and the third shows
        // its empty-member marker.
        waitFor(() -> text(tree, R.id.downline2Username).equals("carol"));
        assertEquals("ann", text(tree, R.id.targetUsername));
        assertEquals("bob", text(tree, R.id.downline1Username));
        assertEquals(View.VISIBLE, tree.getView().findViewById(R.id.downline3NoMember).getVisibility());

        // Tapping a downline's info button makes that member the target, so bob's own downlines,
        // dave and eve, move into the slots.
        clickIn(tree, R.id.downline1Info);
        waitFor(() -> text(tree, R.id.targetUsername).equals("bob"));
        assertEquals("dave", text(tree, R.id.downline1Username));
        assertEquals("eve", text(tree, R.id.downline2Username));

        // The listing tab first holds four rows for ann's tree. Tapping the third row narrows the
        // listing to that member's subtree: three rows, the second of which is Frank Wu.
        clickIn(tree, R.id.listing_tab);
        ListView listing = tree.getView().findViewById(R.id.tree_listing);
        waitFor(() -> listing.getAdapter().getCount() == 4);
        tap(listing, 2);
        waitFor(() -> listing.getAdapter().getCount() == 3);
        assertEquals("Frank Wu", text(row(listing, 1), R.id.name));
    }

    @Test
    public void placementTreeShowsTheLegsAsPlaced() {
        logIn("ann", "ann123");
        click(main, R.id.placementDiagramRow);
        Fragment tree = shown(main, "Placement Diagram");
        waitFor(() -> text(tree, R.id.downline2Username).equals("carol"));
        assertEquals("bob", text(tree, R.id.downline1Username));
        // endsWith accepts whatever label the app puts before the figure.
        assertTrue(text(tree, R.id.targetL).endsWith("1,500"));
        assertTrue(text(tree, R.id.targetCFL).endsWith("500"));

        // With carol opened, frank is in her first leg and her second leg shows the empty marker;
        // this is the slot the registration tests fill.
        clickIn(tree, R.id.downline2Info);
        waitFor(() -> text(tree, R.id.targetUsername).equals("carol"));
        assertEquals("frank", text(tree, R.id.downline1Username));
        assertEquals(View.VISIBLE, tree.getView().findViewById(R.id.downline2NoMember).getVisibility());

        clickIn(tree, R.id.vertical_tab);
        ExpandableListView vertical = tree.getView().findViewById(R.id.vertical_listing);
        waitFor(() -> vertical.getExpandableListAdapter().getGroupCount() == 1);
        vertical.expandGroup(0);
        assertEquals(2, vertical.getExpandableListAdapter().getChildrenCount(0));
        // In an ExpandableListView, flat position 0 is the expanded group's header and position 1
        // is its first child, so this clicks the first of the two children.
        vertical.performItemClick(null, 1, 0);
        // getGroupView builds a fresh header from the adapter, so the new target, bob, can be read
        // without finding the header among the list's children.
        waitFor(() -> text(vertical.getExpandableListAdapter().getGroupView(0, true, null, vertical),
                R.id.targetUsername).equals("bob"));
        assertEquals(2, vertical.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void registerByPackageFromAnEmptyPlacementSlotFillsTheSlot() {
        openCarolsEmptyPlacementSlot();
        // More than one country entry means the list has loaded, so the place pickers in fillForm
        // don't act on an empty spinner.
        waitFor(() -> ((android.widget.Spinner) view(main, R.id.country)).getCount() > 1);
        click(main, R.id.package_selection_layout);
        Fragment packages = shown(main, "Package Selection");
        ListView list = packages.getView().findViewById(R.id.package_selection_list);
        // Tapping the second package returns to the form with Gold chosen, while the placement
        // username stays at the slot's owner, carol.
        tap(list, 1);
        shown(main, "Diagram Registration");
        assertEquals("Gold", text(main, R.id.package_selection));
        assertEquals("carol", text(main, R.id.placement_username));
        fillForm("gina", "ann");
        menu(main, R.id.next);

        shown(main, "Registration Payment");
        // The two amounts split the payment; the PIN purchase tests show that such amounts must
        // add up to the total.
        pay("tx123", "100", "400");
        shown(main, "Registration Confirmation");
        menu(main, R.id.confirm);
        Fragment completion = shown(main, "Registration Completion");
        assertEquals(memberID("gina"), text(completion, R.id.member_id));

        // Reopening the diagram at ann and then at carol finds gina in the slot that was empty,
        // carrying the package chosen at registration.
        click(main, R.id.placementDiagramRow);
        Fragment again = shown(main, "Placement Diagram");
        waitFor(() -> text(again, R.id.downline2Username).equals("carol"));
        clickIn(again, R.id.downline2Info);
        waitFor(() -> text(again, R.id.downline2Username).equals("gina"));
        assertEquals("Gold", text(again, R.id.downline2Package));
    }

    @Test
    public void registerByPinFromAnEmptySponsorSlotAddsASponsoredMember() {
        logIn("ann", "ann123");
        click(main, R.id.sponsorDiagramRow);
        Fragment tree = shown(main, "Sponsor Diagram");
        waitFor(() -> text(tree, R.id.downline2Username).equals("carol"));
        // Ann's third sponsor slot is empty, so the form opens with ann fixed as sponsor and
        // leaves the placement username for fillForm to fill.
        clickIn(tree, R.id.downline3NoMember);
        shown(main, "Diagram Registration");
        assertEquals("ann", text(main, R.id.sponsor_username));
        fillForm("gina", "dave");
        pick(main, R.id.placement_position, 1);
        // The PIN decides the package, which the verification screen reads back as Silver.
        type(main, R.id.pin_code, "PIN00137");
        menu(main, R.id.next);
        shown(main, "Public Registration Verification");
        assertEquals("Silver", text(main, R.id.package_name));
        menu(main, R.id.confirm);
        Fragment completion = shown(main, "Public Registration Completion");
        assertEquals(memberID("gina"), text(completion, R.id.member_id));
        // The county picked by fillForm is stored on the new member's row and reads back as ID 1.
        assertEquals("1", server.db.find("member", "username", "gina").get("countyID"));

        click(main, R.id.sponsorDiagramRow);
        Fragment again = shown(main, "Sponsor Diagram");
        waitFor(() -> text(again, R.id.downline3Username).equals("gina"));
        assertEquals("Silver", text(again, R.id.downline3Package));
    }

    @Test
    public void diagramRegistrationRefusesAnEmptyNameOrAnUnknownSponsor() {
        openCarolsEmptyPlacementSlot();
        fillForm("gina", "ann");
        type(main, R.id.pin_code, "PIN00137");
        // The name is cleared after fillForm, so an empty name is the only cause of the refusal.
        type(main, R.id.full_name, "");
        menu(main, R.id.next);
        assertEquals(lang("E00059"), dialog());

        type(main, R.id.full_name, "Gina Ho");
        // With the name restored, only the unknown sponsor is wrong; this message is compared word
        // for word instead of through a language code.
        type(main, R.id.sponsor_username, "nobody");
        menu(main, R.id.next);
        assertEquals("The sponsor nobody does not exist.", dialogMessage());
    }

    @Test
    public void bonusReportsShowTheMembersRowsAndGrandTotals() {
        logIn("ann", "ann123");
        click(main, R.id.sponsorBonusRow);
        ListView rows = report("Sponsor Bonus", R.id.referal_program_list, 4, "$ 168.00");
        assertEquals("carol", text(row(rows, 0), R.id.from_username));
        click(main, R.id.placementBonusRow);
        report("Placement Bonus", R.id.development_program_list, 4, "$ 230.00");
        click(main, R.id.dailyDividendRow);
        rows = report("Daily Dividend", R.id.rebate_listing_list, 4, "$ 17.50");
        assertEquals("01/11/2023", text(row(rows, 0), R.id.date));
        // These two reports are opened by name through callFragment; no drawer row is clicked for
        // them.
        main.callFragment("Water Bucket Bonus", null);
        rows = report("Water Bucket Bonus", R.id.referal_program_list, 4, "$ 57.00");
        assertEquals("Gold", text(row(rows, 0), R.id.own_package));
        main.callFragment("Goldmine Bonus", null);
        rows = report("Goldmine Bonus", R.id.referal_program_list, 4, "$ 20.50");
        assertEquals("$ 100.00", text(row(rows, 0), R.id.from_amount));
    }

    @Test
    public void searchNarrowsAReportToTheDateRangeAndFindsATreeMember() {
        logIn("ann", "ann123");
        click(main, R.id.sponsorBonusRow);
        report("Sponsor Bonus", R.id.referal_program_list, 4, "$ 168.00");
        menu(main, R.id.search);
        Fragment search = shown(main, "Search");
        // The dates are written day first, since 31/10/2023 can only be read that way. setText
        // writes them straight into the fields.
        setText(search, R.id.dp_date_from, "1/10/2023");
        setText(search, R.id.dp_date_to, "31/10/2023");
        menu(main, R.id.search);
        // October alone leaves two of the four rows, and the grand total follows the range: 48.00
        // instead of 168.00.
        report("Sponsor Bonus", R.id.referal_program_list, 2, "$ 48.00");

        click(main, R.id.sponsorDiagramRow);
        Fragment tree = shown(main, "Sponsor Diagram");
        waitFor(() -> text(tree, R.id.targetUsername).equals("ann"));
        searchTree("eve");
        Fragment back = shown(main, "Sponsor Diagram");
        waitFor(() -> text(back, R.id.targetUsername).equals("eve"));
        // Eve was found and is now the target; her first slot is empty.
        assertEquals(View.VISIBLE, back.getView().findViewById(R.id.downline1NoMember).getVisibility());

        // The member found is the new target: the top button leads back to it from its downline.
        searchTree("bob");
        Fragment found = shown(main, "Sponsor Diagram");
        waitFor(() -> text(found, R.id.targetUsername).equals("bob"));
        clickIn(found, R.id.downline1Info);
        waitFor(() -> text(found, R.id.targetUsername).equals("dave"));
        clickIn(found, R.id.topButton);
        waitFor(() -> text(found, R.id.targetUsername).equals("bob"));
    }

    @Test
    public void aReportPagesByFiftyRowsAsTheListScrolls() {
        // Sixty extra dividend rows for client 1001, spaced one day apart, are added to the four
        // seeded rows, 64 in all.
        for (int i = 0; i < 60; i++) {
            server.db.insert("bonus", Db.row("type", "rebate", "clientID", 1001, "createdOn", 1690000000 + i * 86400,
                    "amount", "1.00", "percentage", "0.5"));
        }
        logIn("ann", "ann123");
        click(main, R.id.dailyDividendRow);
        // The first page shows 50 rows, but the total already covers all 64: 17.50 from the four
        // seeded rows plus 60 × 1.00 gives 77.50.
        ListView rows = report("Daily Dividend", R.id.rebate_listing_list, 50, "$ 77.50");
        scrollToEnd(rows);
        // Reaching the end loads the other 14 rows: 64 data rows plus the one extra entry the
        // adapter counts gives 65.
        waitFor(() -> rows.getAdapter().getCount() == 65);
    }

    @Test
    public void searchRefusesAnIncompleteOrReversedDateRange() {
        logIn("ann", "ann123");
        click(main, R.id.placementBonusRow);
        report("Placement Bonus", R.id.development_program_list, 4, "$ 230.00");
        menu(main, R.id.search);
        Fragment search = shown(main, "Search");
        setText(search, R.id.dp_date_from, "1/10/2023");
        menu(main, R.id.search);
        assertEquals("To Date cannot be empty.", dialog());
        // This to date falls a month before the from date, so the range is reversed.
        setText(search, R.id.dp_date_to, "1/9/2023");
        menu(main, R.id.search);
        assertEquals(lang("E00096"), dialogMessage());
    }

    @Test
    public void treeSearchRefusesAnUnknownMemberOrOneOutsideTheTree() {
        // As bob, carol lies outside his placement tree and zed doesn't exist. Each of those
        // searches ends in a dialog, and dave, who is inside the tree, becomes the target.
        logIn("bob", "bob123");
        click(main, R.id.placementDiagramRow);
        Fragment tree = shown(main, "Placement Diagram");
        waitFor(() -> text(tree, R.id.targetUsername).equals("bob"));
        searchTree("carol");
        assertEquals("Member carol is not in your placement tree.", dialog());
        searchTree("zed");
        assertEquals("Member zed does not exist.", dialog());
        searchTree("dave");
        Fragment back = shown(main, "Placement Diagram");
        waitFor(() -> text(back, R.id.targetUsername).equals("dave"));
    }

    /** Logs in as ann and opens Diagram Registration from the empty slot under carol in the placement tree. */
    private void openCarolsEmptyPlacementSlot() {
        logIn("ann", "ann123");
        click(main, R.id.placementDiagramRow);
        Fragment tree = shown(main, "Placement Diagram");
        // Carol must be in ann's second slot before her info button is tapped, because the tree
        // fills in asynchronously.
        waitFor(() -> text(tree, R.id.downline2Username).equals("carol"));
        clickIn(tree, R.id.downline2Info);
        waitFor(() -> text(tree, R.id.targetUsername).equals("carol"));
        clickIn(tree, R.id.downline2NoMember);
        shown(main, "Diagram Registration");
    }

    /** Fills the Diagram Registration form for a new member (password: username + 123), picking Malaysia and its first state, city and county. */
    private void fillForm(String username, String placement) {
        fillNewMember(main, username);
        // The second argument goes into whichever username the form leaves editable. From a
        // placement slot the placement is fixed, so the argument becomes the sponsor; from a
        // sponsor slot it becomes the placement.
        if (view(main, R.id.placement_username).isEnabled()) {
            type(main, R.id.placement_username, placement);
        } else {
            type(main, R.id.sponsor_username, placement);
        }
        pickPlace(main);
    }

    /** Waits for the report screen to show its rows and grand total; returns its list. */
    private ListView report(String type, int listId, int count, String total) {
        Fragment f = shown(main, type);
        ListView list = f.getView().findViewById(listId);
        // Waits for the row count and the total together, so neither is read from a half-loaded
        // screen. The adapter holds one entry beyond the data rows, so a count of 4 waits for 5.
        waitFor(() -> list.getAdapter().getCount() == count + 1 && text(f, R.id.grand_total_bonus).equals(total));
        return list;
    }

    private void searchTree(String username) {
        // The first search menu tap opens the Search screen; the second, after the username is
        // typed, submits it.
        menu(main, R.id.search);
        shown(main, "Search");
        type(main, R.id.edit_text, username);
        menu(main, R.id.search);
    }

    private static void setText(Fragment f, int id, String value) {
        ((TextView) f.getView().findViewById(id)).setText(value);
    }

    private static void clickIn(Fragment f, int id) {
        // The test idles after the click, so anything the click posts has run before the screen is
        // read.
        f.getView().findViewById(id).performClick();
        idle();
    }

    /** Scrolls to the list's last row, as a fling does, and lays the list out again. */
    private static void scrollToEnd(ListView list) {
        // The adapter count includes one entry after the data rows, so count - 2 is the last data
        // row; for example, 51 entries select row 49.
        list.setSelection(list.getAdapter().getCount() - 2);
        // Measuring at the list's own size with EXACTLY keeps its bounds while making it lay out
        // rows around the new selection, and the idle that follows lets the list react.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        idle();
    }
}
