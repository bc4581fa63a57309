package com.zalteno;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The diagrams, the bonus reports and their Search screen, run from the login screen against the stand-in. */
public class DiagramJobsTest extends AppTest {

    @Test
    public void sponsorTreeShowsTheDownlinesAndOpensANodesSubtree() {
        logIn("ann", "ann123");
        click(main, R.id.sponsorDiagramRow);
        Fragment tree = shown(main, "Sponsor Diagram");
        waitFor(() -> textIn(tree, R.id.downline2Username).equals("carol"));
        assertEquals("ann", textIn(tree, R.id.targetUsername));
        assertEquals("bob", textIn(tree, R.id.downline1Username));
        assertEquals(View.VISIBLE, tree.getView().findViewById(R.id.downline3NoMember).getVisibility());

        clickIn(tree, R.id.downline1Info);
        waitFor(() -> textIn(tree, R.id.targetUsername).equals("bob"));
        assertEquals("dave", textIn(tree, R.id.downline1Username));
        assertEquals("eve", textIn(tree, R.id.downline2Username));

        clickIn(tree, R.id.listing_tab);
        ListView listing = tree.getView().findViewById(R.id.tree_listing);
        waitFor(() -> listing.getAdapter().getCount() == 4);
        tapRow(listing, 2);
        waitFor(() -> listing.getAdapter().getCount() == 3);
        assertEquals("Frank Wu", textIn(listing.getAdapter().getView(1, null, listing), R.id.name));
    }

    @Test
    public void searchFindsAMemberOfTheTree() {
        logIn("ann", "ann123");
        click(main, R.id.sponsorDiagramRow);
        Fragment tree = shown(main, "Sponsor Diagram");
        waitFor(() -> textIn(tree, R.id.targetUsername).equals("ann"));
        menu(main, R.id.search);
        shown(main, "Search");
        type(main, R.id.edit_text, "eve");
        menu(main, R.id.search);
        Fragment back = shown(main, "Sponsor Diagram");
        for (int i = 0; i < 50; i++) { idle(); try { Thread.sleep(50); } catch (InterruptedException e) { } System.out.println("TARGET " + textIn(back, R.id.targetUsername)); }
        assertEquals("eve", textIn(back, R.id.targetUsername));
    }

    private static String textIn(Fragment f, int id) {
        return textIn(f.getView(), id);
    }

    private static String textIn(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void clickIn(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        idle();
    }

    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
