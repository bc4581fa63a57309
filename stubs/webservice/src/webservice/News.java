// Part of the web service stand-in: the News commands (announcements, support tickets, documents).
package webservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class News {

    static void register(WebService ws) {
        Db db = ws.db;

        ws.on("getMemberAnnouncement", r -> announcements(db, r));
        ws.on("getAnnouncementList", r -> announcements(db, r));

        ws.on("getAnnouncementDetails", r -> {
            Map<String, String> news = db.find("announcement", "ID", r.get("ID"));
            if (news == null || !"Active".equals(news.get("status"))) {
                return Reply.refuse("The announcement was not found.");
            }
            Reply reply = Reply.ok();
            reply.data.child("announcement").child("item").add("ID", news.get("ID"))
                    .add("subject", news.get("subject")).add("content", news.get("content"))
                    .add("createdOn", news.get("createdOn")).add("imageData", news.get("imageData"))
                    .add("attachmentID", news.get("attachmentID")).add("attachmentName", news.get("attachmentName"));
            return reply;
        });

        ws.on("announcementDownload", r -> {
            Map<String, String> news = db.find("announcement", "attachmentID", r.get("attachmentID"));
            return Reply.raw(news == null || r.get("attachmentID").equals("0") ? "" : news.get("attachmentData"));
        });

        ws.on("getTicketSubjectList", r -> {
            List<Map<String, String>> subjects = new ArrayList<Map<String, String>>();
            for (Map<String, String> row : db.rows("ticketSubject")) {
                subjects.add(Db.row("name", row.get("name"), "display", row.get("display")));
            }
            Reply reply = Reply.ok();
            reply.data.rows("ticketList", subjects);
            return reply;
        });

        ws.on("createTicket", r -> {
            if (db.find("ticketSubject", "display", r.get("subject")) == null) {
                return Reply.refuse("Please choose a subject.");
            }
            if (r.get("msg").trim().isEmpty()) {
                return Reply.refuse("Please enter your message.");
            }
            Map<String, String> ticket = db.insert("ticket", Db.row("clientID", r.clientID, "subject", r.get("subject"),
                    "status", "Open", "createdOn", Members.now()));
            message(db, ticket, r.clientID, Members.member(db, r).get("name"), r.get("msg"));
            return Reply.ok();
        });

        ws.on("getTicketList", r -> {
            List<Map<String, String>> tickets = new ArrayList<Map<String, String>>();
            for (Map<String, String> ticket : db.where("ticket", "clientID", r.clientID)) {
                List<Map<String, String>> messages = db.where("ticketMessage", "ticketID", ticket.get("ID"));
                tickets.add(Db.row("ID", ticket.get("ID"), "subject", ticket.get("subject"),
                        "msg", messages.get(messages.size() - 1).get("msg"), "status", ticket.get("status"),
                        "createdOn", ticket.get("createdOn"), "name", Members.member(db, r).get("name")));
            }
            Collections.reverse(tickets);
            Reply reply = Reply.ok();
            reply.data.rows("tickets", Db.page(tickets, r.get("pageNumber")));
            return reply;
        });

        ws.on("getTicketDetails", r -> {
            Map<String, String> ticket = ticket(db, r);
            if (ticket == null) {
                return Reply.refuse("The ticket was not found.");
            }
            List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
            for (Map<String, String> row : db.where("ticketMessage", "ticketID", ticket.get("ID"))) {
                messages.add(Db.row("ID", row.get("ID"), "msg", row.get("msg"), "name", row.get("name"),
                        "senderID", row.get("senderID"), "createdOn", row.get("createdOn")));
            }
            Reply reply = Reply.ok();
            reply.data.rows("ticketMsg", messages);
            reply.data.child("ticketDetails").add("ID", ticket.get("ID")).add("subject", ticket.get("subject"))
                    .add("status", ticket.get("status")).add("createdOn", ticket.get("createdOn"))
                    .add("name", Members.member(db, r).get("name"));
            return reply;
        });

        ws.on("sendTicket", r -> {
            Map<String, String> ticket = ticket(db, r);
            if (ticket == null) {
                return Reply.refuse("The ticket was not found.");
            }
            if ("Closed".equals(ticket.get("status"))) {
                return Reply.refuse("This ticket is closed.");
            }
            if (r.get("msg").trim().isEmpty()) {
                return Reply.refuse("Please enter your message.");
            }
            Map<String, String> message = message(db, ticket, r.clientID, Members.member(db, r).get("name"), r.get("msg"));
            Reply reply = Reply.ok();
            reply.data.child("reply").add("ID", message.get("ID")).add("msg", message.get("msg"))
                    .add("name", message.get("name")).add("senderID", message.get("senderID"))
                    .add("createdOn", message.get("createdOn"));
            return reply;
        });

        ws.on("getDocument", r -> {
            List<Map<String, String>> documents = new ArrayList<Map<String, String>>();
            for (Map<String, String> row : db.rows("document")) {
                if (r.matches("type", row.get("type"))) {
                    documents.add(Db.row("ID", row.get("ID"), "subject", row.get("subject"), "content", row.get("content"),
                            "attachmentID", row.get("attachmentID"), "attachmentName", row.get("attachmentName")));
                }
            }
            Reply reply = Reply.ok();
            reply.data.rows("document", Db.page(documents, r.get("pageNumber")));
            return reply;
        });

        ws.on("documentDownload", r -> {
            Map<String, String> document = db.find("document", "attachmentID", r.get("attachmentID"));
            return Reply.raw(document == null ? "" : document.get("data"));
        });
    }

    /** A page of the active announcements, in the table's order (newest first). */
    static Reply announcements(Db db, Request r) {
        List<Map<String, String>> news = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : db.where("announcement", "status", "Active")) {
            news.add(Db.row("ID", row.get("ID"), "subject", row.get("subject"), "content", row.get("content"),
                    "createdOn", row.get("createdOn")));
        }
        Reply reply = Reply.ok();
        reply.data.rows("announcement", Db.page(news, r.get("pageNumber")));
        return reply;
    }

    /** The member's ticket the request names, or null. */
    static Map<String, String> ticket(Db db, Request r) {
        Map<String, String> ticket = db.find("ticket", "ID", r.get("ticketID"));
        return ticket == null || !ticket.get("clientID").equals(String.valueOf(r.clientID)) ? null : ticket;
    }

    /** Records a message in the ticket's thread and returns it. */
    static Map<String, String> message(Db db, Map<String, String> ticket, long senderID, String name, String msg) {
        return db.insert("ticketMessage", Db.row("ticketID", ticket.get("ID"), "senderID", senderID, "name", name,
                "msg", msg, "createdOn", Members.now()));
    }
}
