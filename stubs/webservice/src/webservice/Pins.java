// Part of the web service stand-in: the Pins commands (buy, list and transfer PINs) and the invoices.
package webservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Pins {

    static void register(WebService ws) {
        Db db = ws.db;

        ws.on("getRegisterPackage", r -> {
            Reply reply = Reply.ok();
            for (Map<String, String> pack : db.where("package", "status", "Active")) {
                reply.data.child("package").addAll(pack);
            }
            return reply;
        });

        ws.on("memberPurchasePinVerification", r -> {
            List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
            String refusal = order(db, r, lines);
            if (refusal != null) {
                return Reply.refuse(refusal);
            }
            double total = Db.sum(lines, "totalPrice");
            if (!"2".equals(r.get("step"))) {
                Reply reply = Reply.ok();
                reply.data.rows("credit", Members.paymentWallets(db, r.clientID)).add("totalCost", Wallets.money(total));
                return reply;
            }
            refusal = Members.checkPayment(db, r, "transactionPassword", total);
            return refusal == null ? Reply.ok() : Reply.refuse(refusal);
        });

        ws.on("memberPurchasePinConfirmation", r -> {
            List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
            String refusal = order(db, r, lines);
            if (refusal == null) {
                refusal = Members.checkPayment(db, r, "transactionPassword", Db.sum(lines, "totalPrice"));
            }
            if (refusal != null) {
                return Reply.refuse(refusal);
            }
            Reply reply = Reply.ok();
            Reply.Node bought = reply.data.child("purchasePackage");
            for (Map<String, String> line : lines) {
                Map<String, String> pack = db.find("package", "ID", line.get("productID"));
                Reply.Node item = bought.child("item").add("packageID", pack.get("ID"))
                        .add("amount", line.get("quantity")).add("unitPrice", pack.get("price"))
                        .add("packageName", pack.get("name"));
                Reply.Node codes = item.child("pinCode");
                List<String> made = new ArrayList<String>();
                for (int i = 0; i < Integer.parseInt(line.get("quantity")); i++) {
                    Map<String, String> pin = db.insert("pin", Db.row("packageID", pack.get("ID"), "pinType", "normal", "clientID", r.clientID,
                            "buyerID", r.clientID, "status", "New", "createdOn", Members.now(), "buyOn", Members.now(),
                            "usedOn", 0, "price", pack.get("price"), "bonusValue", pack.get("bonusValue")));
                    pin.put("code", String.format("PIN%05d", Long.parseLong(pin.get("ID")) * 137));
                    codes.add("item", pin.get("code"));
                    made.add(pin.get("code"));
                }
                line.put("data", String.join(", ", made));
            }
            Members.pay(db, r, "Pin Purchase", lines);
            return reply;
        });

        ws.on("adminSearchPin", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> pin : db.rows("pin")) {
                Map<String, String> row = pinRow(db, pin, r.clientID);
                if (row != null && r.matches("pinCode", row.get("code")) && r.matches("package", pin.get("packageID"))
                        && r.matches("status", row.get("status")) && r.within("purchaseDate", row.get("buyOn"))
                        && r.within("placeDate", row.get("usedOn"))) {
                    rows.add(0, row);
                }
            }
            Reply reply = Reply.ok();
            reply.data.rows("pinData", Db.page(rows, r.get("pageNumber")));
            return reply;
        });

        ws.on("transferPin", r -> {
            List<Map<String, String>> pins = new ArrayList<Map<String, String>>();
            String refusal = transfer(db, r, pins);
            if (refusal != null) {
                return Reply.refuse(refusal);
            }
            Map<String, String> receiver = db.find("member", "username", r.get("receiverUsername").trim());
            Reply reply = Reply.ok();
            reply.data.child("receiverData").add("ID", receiver.get("ID")).add("username", receiver.get("username"))
                    .add("memberID", receiver.get("memberID")).add("name", receiver.get("name"))
                    .add("email", receiver.get("email")).add("phone", receiver.get("phone"));
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> pin : pins) {
                rows.add(pinRow(db, pin, r.clientID));
            }
            reply.data.rows("pinCode", rows);
            return reply;
        });

        ws.on("transferPinConfirmation", r -> {
            List<Map<String, String>> pins = new ArrayList<Map<String, String>>();
            String refusal = transfer(db, r, pins);
            if (refusal == null) {
                refusal = Members.checkTransactionPassword(db, r, "transactionPassword");
            }
            if (refusal != null) {
                return Reply.refuse(refusal);
            }
            String receiverID = db.find("member", "username", r.get("receiverUsername").trim()).get("ID");
            for (Map<String, String> pin : pins) {
                pin.put("clientID", receiverID);
                pin.put("fromID", String.valueOf(r.clientID));
            }
            return Reply.ok("The PINs were transferred.").flat();
        });

        ws.on("getInvoice", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> invoice : db.where("invoice", "clientID", r.clientID)) {
                if (r.matches("invoiceNo", invoice.get("invoiceNo")) && r.within("transactionDate", invoice.get("createdOn"))) {
                    rows.add(0, invoice);
                }
            }
            Reply reply = Reply.ok();
            reply.data.rows("invoices", Db.page(rows, r.get("pageNumber")));
            return reply;
        });

        ws.on("getInvoiceDetails", r -> {
            Map<String, String> invoice = db.find("invoice", "ID", r.get("invoiceID"));
            if (invoice == null || !invoice.get("clientID").equals(String.valueOf(r.clientID))) {
                return Reply.refuse("Invoice not found.");
            }
            Reply reply = Reply.ok();
            reply.data.rows("invoiceDetails", db.where("invoiceLine", "invoiceID", invoice.get("ID")))
                    .rows("invoiceData", Collections.singletonList(invoice))
                    .rows("invoicePayment", db.where("invoicePayment", "invoiceID", invoice.get("ID")));
            return reply;
        });
    }

    /**
     * Reads the purchasePackage[i][packageID|amount] rows into invoice lines priced from the
     * package table; the refusal when they order nothing or an unknown package, else null.
     */
    static String order(Db db, Request r, List<Map<String, String>> lines) {
        for (Map<String, String> row : r.rows("purchasePackage").values()) {
            Map<String, String> pack = db.find("package", "ID", row.get("packageID"));
            int quantity = row.get("amount") == null || row.get("amount").isEmpty() ? 0 : Integer.parseInt(row.get("amount"));
            if (pack == null || !"Active".equals(pack.get("status")) || quantity < 0) {
                return "Invalid package " + row.get("packageName") + ".";
            }
            if (quantity > 0) {
                double price = Double.parseDouble(pack.get("price"));
                lines.add(Db.row("productID", pack.get("ID"), "productDisplay", pack.get("display"), "quantity", quantity,
                        "unitPrice", Wallets.money(price), "totalPrice", Wallets.money(price * quantity), "data", ""));
            }
        }
        return lines.isEmpty() ? "Please select a package." : null;
    }

    /** Marks the new PIN of this code used, for the member placed with it; returns the code. */
    static String use(Db db, String code, Object placeID) {
        Map<String, String> pin = db.find("pin", "code", code);
        pin.put("status", "Used");
        pin.put("usedOn", String.valueOf(Members.now()));
        pin.put("placeID", String.valueOf(placeID));
        return pin.get("code");
    }

    /**
     * Finds the pinCode[i] PINs for a transfer to receiverUsername; the refusal when there are
     * none, the receiver doesn't exist or is the member, or a PIN isn't the member's new PIN.
     */
    static String transfer(Db db, Request r, List<Map<String, String>> pins) {
        Map<String, String> receiver = db.find("member", "username", r.get("receiverUsername").trim());
        if (r.get("receiverUsername").trim().isEmpty()) {
            return "Please enter the receiver username.";
        }
        if (receiver == null || !"Active".equals(receiver.get("status"))) {
            return "Receiver " + r.get("receiverUsername") + " does not exist.";
        }
        if (receiver.get("ID").equals(String.valueOf(r.clientID))) {
            return "You cannot transfer PINs to yourself.";
        }
        for (String code : r.list("pinCode")) {
            Map<String, String> pin = db.find("pin", "code", code);
            if (pin == null || !pin.get("clientID").equals(String.valueOf(r.clientID)) || !"New".equals(pin.get("status"))) {
                return "PIN " + code + " is not one of your new PINs.";
            }
            pins.add(pin);
        }
        return pins.isEmpty() ? "Please select the PINs to transfer." : null;
    }

    /**
     * A PIN as the member sees it: its package and the members who bought, used and hold it; a PIN
     * the member transferred away shows as Transferred to its receiver. Null for others' PINs.
     */
    static Map<String, String> pinRow(Db db, Map<String, String> pin, long clientID) {
        boolean sent = String.valueOf(clientID).equals(pin.get("fromID"));
        if (!sent && !pin.get("clientID").equals(String.valueOf(clientID))) {
            return null;
        }
        Map<String, String> pack = db.find("package", "ID", pin.get("packageID"));
        Map<String, String> row = Db.row("ID", pin.get("ID"), "code", pin.get("code"), "status", sent ? "Transferred" : pin.get("status"),
                "createdOn", pin.get("createdOn"), "buyerID", pin.get("buyerID"), "buyOn", pin.get("buyOn"),
                "usedOn", pin.get("usedOn"), "clientID", pin.get("clientID"), "price", pin.get("price"),
                "bonusValue", pin.get("bonusValue"), "packageDisplay", pack.get("display"), "packageName", pack.get("name"),
                "pinType", pin.get("pinType"));
        member(db, row, "buyerMember", pin.get("buyerID"));
        member(db, row, "placeMember", pin.get("placeID"));
        member(db, row, "receiverMember", sent ? pin.get("clientID") : null);
        member(db, row, "ownerMember", sent ? String.valueOf(clientID) : pin.get("clientID"));
        return row;
    }

    /** Adds prefix+ID (member ID) and prefix+Name (username) of the member, "" when there is none. */
    static void member(Db db, Map<String, String> row, String prefix, String id) {
        Map<String, String> member = id == null ? null : db.find("member", "ID", id);
        row.put(prefix + "ID", member == null ? "" : member.get("memberID"));
        row.put(prefix + "Name", member == null ? "" : member.get("username"));
    }
}
