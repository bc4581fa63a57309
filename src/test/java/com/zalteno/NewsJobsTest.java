/*
 * Drives news, support tickets, the inbox, document downloads and About through the app's screens
 * after logging in as ann. List items are read back as model objects, and saved files and server
 * rows are checked as well. Some tests first add rows to server.db so that paging reflects them.
 * The storage tests grant or request the write permission before a file is expected on disk.
 */
package com.zalteno;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.zalteno.model.Bulletin;
import com.zalteno.model.Download;
import com.zalteno.model.Inbox;
import com.zalteno.model.InboxMessage;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import webservice.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading news, support tickets, downloading documents and About, as the app joins them. */
public class NewsJobsTest extends AppTest {

    private ListView list(int id) {
        return (ListView) view(main, id);
    }

    /** The reply field under the thread (the thread's rows also hold a "message" view). */
    private android.widget.EditText replyField() {
        // Searching from the send button's parent finds the reply field next to it, rather than a
        // message view inside a thread row.
        return (android.widget.EditText) ((android.view.View) view(main, R.id.send).getParent()).findViewById(R.id.message);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void readNewsFromTheDashboardAndItsSeeMoreAndSaveTheAttachment() throws Exception {
        logIn("ann", "ann123");
        ListView dashboardNews = rows(R.id.bulletin_list, 2);
        assertEquals("Bonus plan 2024", ((Bulletin) dashboardNews.getAdapter().getItem(0)).getSubject());
        tap(dashboardNews, 0);
        shown(main, "News Details");
        waitFor(() -> text(main, R.id.subject).equals("Bonus plan 2024"));

        main.onBackPressed();
        shown(main, "Dashboard");
        // Waits for the dashboard's two news rows to return after going back.
        rows(R.id.bulletin_list, 2);
        // The dashboard's news section is hidden by the app; its "see more" listener opens the Bulletin.
        click(main, R.id.seemoreNewsContainer);
        shown(main, "Bulletin");
        ListView bulletin = rows(R.id.list_item, 3);
        assertEquals("System maintenance", ((Bulletin) bulletin.getAdapter().getItem(2)).getSubject());
        tap(bulletin, 1);
        shown(main, "News Details");
        waitFor(() -> text(main, R.id.subject).equals("Annual members' meeting"));
        assertTrue(text(main, R.id.content).startsWith("Join us on 15 December"));

        grantStorage();
        // Storage is granted before saving. The attachment item is missing from the toolbar menu
        // until the details have loaded, hence the wait.
        assertTrue(waitFor(() -> ((android.support.v7.widget.Toolbar) view(main, R.id.toolbar)).getMenu()
                .findItem(R.id.attachment) != null));
        menu(main, R.id.attachment);
        assertEquals("File saved: meeting-agenda.txt", dialogMessage());
        assertEquals("Annual meeting agenda\n1. Welcome\n2. Results 2023\n", read(saved("meeting-agenda.txt")));
    }

    @Test
    public void openASupportTicketThatTheInboxThenShows() {
        logIn("ann", "ann123");
        click(main, R.id.supportRow);
        shown(main, "Support");
        android.widget.Spinner subject = (android.widget.Spinner) view(main, R.id.subject);
        // Four subject entries mean the subjects have loaded. The second entry gives the ticket
        // its Withdrawal subject.
        waitFor(() -> subject.getAdapter().getCount() == 4);
        pick(main, R.id.subject, 1);
        type(main, R.id.message, "Please raise my withdrawal limit.");
        menu(main, R.id.send);
        assertEquals(lang("M00258"), dialogMessage());
        confirm();
        shown(main, "Inbox");
        // The inbox grows from three tickets to four, newest first.
        Inbox newest = (Inbox) rows(R.id.list_item, 4).getAdapter().getItem(0);
        assertEquals("Withdrawal", newest.getSubject());
        assertEquals("Please raise my withdrawal limit.", newest.inboxMessage.getMessage());
        assertEquals("Open", newest.getStatus());
    }

    @Test
    public void aReplyShowsInTheThreadAndAgainWhenItReloads() {
        logIn("ann", "ann123");
        click(main, R.id.inboxRow);
        shown(main, "Inbox");
        tap(rows(R.id.list_item, 3), 0);
        shown(main, "Inbox Details");
        rows(R.id.ticket_details_list, 1);
        // The thread starts with one message; after sending, the reply is the second message and
        // the field is cleared.
        replyField().setText("It is still pending today.");
        click(main, R.id.send);
        ListView thread = rows(R.id.ticket_details_list, 2);
        assertEquals("It is still pending today.", ((InboxMessage) thread.getAdapter().getItem(1)).getMessage());
        assertEquals("", replyField().getText().toString());

        main.onBackPressed();
        shown(main, "Inbox");
        // Back in the inbox, the ticket's latest message is the reply. Reopening the ticket shows
        // the reply with the sender's name, so it came back from the server.
        Inbox ticket = (Inbox) rows(R.id.list_item, 3).getAdapter().getItem(0);
        assertEquals("It is still pending today.", ticket.inboxMessage.getMessage());
        tap(list(R.id.list_item), 0);
        shown(main, "Inbox Details");
        thread = rows(R.id.ticket_details_list, 2);
        assertEquals("Ann Lee", ((InboxMessage) thread.getAdapter().getItem(1)).getName());
        assertEquals("It is still pending today.", ((InboxMessage) thread.getAdapter().getItem(1)).getMessage());
    }

    @Test
    public void downloadADocumentOnceTheMemberAcceptsTheStoragePermission() throws Exception {
        logIn("ann", "ann123");
        open("Downloads", null);
        ListView documents = rows(R.id.list_item, 3);
        assertEquals("Terms and conditions", ((Download) documents.getAdapter().getItem(1)).getSubject());
        // Waits until the second row is laid out as a child, so its download button can be found.
        android.view.View download = waitFor(() -> documents.getChildAt(1)).findViewById(R.id.downloadBtn);
        assertTrue(download.isShown());
        download.performClick();
        // The last requested permission is null until the app asks for one, hence the null check
        // before reading its first permission.
        waitFor(() -> Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(shadowOf(main).getLastRequestedPermission() == null
                ? null : shadowOf(main).getLastRequestedPermission().requestedPermissions[0]));
        assertFalse(saved("terms.txt").exists());

        grantStorage();
        // Delivers the grant to the activity as if the member had accepted it, which lets the
        // download go ahead.
        main.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("File saved: terms.txt", dialogMessage());
        assertEquals("Terms and conditions of membership.\n", read(saved("terms.txt")));
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        logIn("ann", "ann123");
        click(main, R.id.aboutRow);
        shown(main, "About");
        assertEquals("ZalteNo", text(main, R.id.app_name));
        // The version label is the M01298 text followed by the version number.
        assertEquals(lang("M01298") + ": 1.0.0", text(main, R.id.app_version));
    }

    @Test
    public void anEmptyMessageIsRefusedByTheAppForATicketAndByTheServiceForAReply() {
        logIn("ann", "ann123");
        click(main, R.id.supportRow);
        shown(main, "Support");
        waitFor(() -> ((android.widget.Spinner) view(main, R.id.subject)).getAdapter().getCount() == 4);
        // Text made only of spaces is refused by the app with a language-table message. Later, an
        // empty reply goes to the service, which answers in plain English and leaves the thread
        // with its one message.
        type(main, R.id.message, "   ");
        menu(main, R.id.send);
        assertEquals(lang("E00119"), dialogMessage());
        confirm();

        click(main, R.id.inboxRow);
        shown(main, "Inbox");
        tap(rows(R.id.list_item, 3), 0);
        shown(main, "Inbox Details");
        rows(R.id.ticket_details_list, 1);
        click(main, R.id.send);
        assertEquals("Please enter your message.", dialogMessage());
        assertEquals(1, list(R.id.ticket_details_list).getAdapter().getCount());
    }

    @Test
    public void theInboxLoadsTheNextPageWhenScrolledToItsEnd() {
        // Fifty extra tickets, each with one message and newer than the three seeded tickets, make
        // 53 in all.
        for (int i = 0; i < 50; i++) {
            server.db.insert("ticketMessage", Db.row("ticketID", server.db.insert("ticket", Db.row("clientID", 1001,
                    "subject", "Other", "status", "Open", "createdOn", 1699000000 + i)).get("ID"),
                    "senderID", 1001, "name", "Ann Lee", "msg", "Question " + i, "createdOn", 1699000000 + i));
        }
        logIn("ann", "ann123");
        click(main, R.id.inboxRow);
        shown(main, "Inbox");
        ListView inbox = rows(R.id.list_item, 50);
        // Selecting the last row of the first page of 50 loads the rest. The older Withdrawal
        // ticket then lands at position 50.
        inbox.setSelection(49);
        rows(R.id.list_item, 53);
        assertEquals("Withdrawal", ((Inbox) inbox.getAdapter().getItem(50)).getSubject());
    }
}
