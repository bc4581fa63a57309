// Part of the web service stand-in: log in, the member's details, and what the other commands share
// (wallet balances and their history, the transaction password, payments and invoices).
package webservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Members {

    /** Seconds a session lasts. */
    static final long SESSION_SECONDS = 3600;

    static void register(WebService ws) {
        Db db = ws.db;

        ws.on("memberLogin", r -> {
            Map<String, String> member = db.find("member", "username", r.get("username"));
            if (member == null || !member.get("password").equals(r.get("password"))) {
                return Reply.refuse("Invalid username or password.");
            }
            if (!"Active".equals(member.get("status"))) {
                return Reply.refuse("This account is " + member.get("status") + ".");
            }
            Reply reply = Reply.ok();
            reply.data.add("ID", member.get("ID"))
                    .add("sessionID", ws.openSession(Long.parseLong(member.get("ID"))))
                    .add("sessionExpireTime", SESSION_SECONDS)
                    .add("name", member.get("name"))
                    .add("lastIP", member.get("lastIP"))
                    .add("lastActivity", now())
                    .add("lastLogin", member.get("lastLogin"))
                    .add("notificationCount", 0)
                    .add("userBlockedRightsList", "");
            member.put("lastLogin", String.valueOf(now()));
            member.put("lastIP", r.get("ip"));
            return reply;
        });

        ws.on("getMemberDetail", r -> {
            Map<String, String> member = member(db, r);
            Reply reply = Reply.ok();
            Reply.Node profile = reply.data.child("profile");
            Map<String, String> country = db.find("country", "ID", member.get("countryID"));
            profile.add("username", member.get("username")).add("memberID", member.get("memberID"))
                    .add("createdOn", member.get("createdOn")).add("phone", member.get("phone"))
                    .add("countryID", member.get("countryID")).add("country", country.get("name"))
                    .add("countryDisplay", country.get("display")).add("email", member.get("email"))
                    .add("dateOfBirth", member.get("dateOfBirth")).add("status", member.get("status"))
                    .add("state", place(db, "state", member.get("stateID")))
                    .add("city", place(db, "city", member.get("cityID")))
                    .add("county", place(db, "county", member.get("countyID")))
                    .add("stateID", member.get("stateID")).add("cityID", member.get("cityID"))
                    .add("countyID", member.get("countyID")).add("postcode", member.get("postcode"))
                    .add("address", member.get("address")).add("lastLogin", member.get("lastLogin"))
                    .add("lastIP", member.get("lastIP")).add("name", member.get("name"))
                    .add("nric", member.get("nric"));
            Map<String, String> pack = db.find("package", "ID", member.get("packageID"));
            reply.data.child("portfolio").add("package", pack == null ? "-" : pack.get("display"))
                    .add("sponsorBonusPercentage", pack == null ? "0" : pack.get("sponsorBonus"))
                    .add("pairingBonusPercentage", pack == null ? "0" : pack.get("pairingBonus"))
                    .add("rebateBonusPercentage", pack == null ? "0" : pack.get("rebateBonus"));
            Reply.Node wallets = reply.data.child("wallet");
            for (Map<String, String> wallet : wallets(db, r.clientID)) {
                wallets.child(wallet.get("name")).addAll(wallet);
            }
            Reply.Node extra = reply.data.child("extraInfo");
            for (String key : new String[] {"withholdingIncome", "incomeCeiling", "totalIncome", "ledgerBalance"}) {
                extra.child("item").add("balance", member.get(key));
            }
            reply.data.add("totalUnits", member.get("totalUnits")).add("unitPrice", Wallets.setting(db, "unitPrice"))
                    .add("unitTier", Wallets.setting(db, "unitTier")).add("candyRate", Wallets.setting(db, "candyRate"))
                    .add("totalBccGet", member.get("totalBccGet")).add("notificationCount", 0)
                    .add("vaultAddress", member.get("vaultAddress")).add("bitcoinCandyAddress", member.get("bitcoinCandyAddress"));
            List<Map<String, String>> news = new ArrayList<Map<String, String>>();
            for (Map<String, String> row : db.where("announcement", "status", "Active")) {
                news.add(Db.row("ID", row.get("ID"), "subject", row.get("subject"), "content", row.get("content"),
                        "createdOn", row.get("createdOn")));
            }
            reply.data.rows("newsInDashboard", news);
            return reply;
        });
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The member who sent the request. */
    static Map<String, String> member(Db db, Request r) {
        return db.find("member", "ID", r.clientID);
    }

    static String place(Db db, String table, String id) {
        Map<String, String> row = db.find(table, "ID", id);
        return row == null ? "-" : row.get("name");
    }

    /** The member's wallets: each wallet type's settings with the member's balance in it. */
    static List<Map<String, String>> wallets(Db db, long clientID) {
        List<Map<String, String>> wallets = new ArrayList<Map<String, String>>();
        for (Map<String, String> type : db.rows("walletType")) {
            Map<String, String> wallet = new java.util.LinkedHashMap<String, String>(type);
            wallet.remove("ID");
            wallet.put("creditType", type.get("name"));
            wallet.put("balance", Wallets.money(balance(db, clientID, type.get("name"))));
            wallets.add(wallet);
        }
        return wallets;
    }

    /** The wallets a payment can be made from (those with limits), with the member's balances. */
    static List<Map<String, String>> paymentWallets(Db db, long clientID) {
        List<Map<String, String>> wallets = new ArrayList<Map<String, String>>();
        for (Map<String, String> wallet : wallets(db, clientID)) {
            if (Double.parseDouble(wallet.get("maxCredit")) > 0) {
                wallet.put("creditDisplay", wallet.get("walletDisplay"));
                wallets.add(wallet);
            }
        }
        return wallets;
    }

    /** The member's balance in a wallet. */
    static double balance(Db db, long clientID, String creditType) {
        for (Map<String, String> row : db.where("balance", "clientID", clientID)) {
            if (row.get("creditType").equals(creditType)) {
                return Double.parseDouble(row.get("balance"));
            }
        }
        return 0;
    }

    /**
     * Adds the amount (negative to take) to the member's wallet and records it in the wallet's
     * transaction history under the subject, with the other member's username ("-" for none).
     */
    static void credit(Db db, long clientID, String creditType, double amount, String subject, String remark, String other) {
        Map<String, String> balance = null;
        for (Map<String, String> row : db.where("balance", "clientID", clientID)) {
            if (row.get("creditType").equals(creditType)) {
                balance = row;
            }
        }
        if (balance == null) {
            balance = db.insert("balance", Db.row("clientID", clientID, "creditType", creditType, "balance", "0"));
        }
        double after = Double.parseDouble(balance.get("balance")) + amount;
        balance.put("balance", Wallets.money(after));
        db.insert("transaction", Db.row("clientID", clientID, "creditType", creditType, "subject", subject,
                "remark", remark, "createdOn", now(), "debit", Wallets.money(Math.max(0, -amount)),
                "credit", Wallets.money(Math.max(0, amount)), "balance", Wallets.money(after), "refClientUsername", other));
    }

    /** The refusal when the field doesn't hold the member's transaction password, else null. */
    static String checkTransactionPassword(Db db, Request r, String field) {
        if (r.get(field).isEmpty()) {
            return "Please enter your transaction password.";
        }
        return r.get(field).equals(member(db, r).get("transactionPassword")) ? null : "Invalid transaction password.";
    }

    /**
     * The refusal when the field doesn't hold the member's transaction password or the
     * credit[i][creditType|amount] rows don't pay the total from the member's wallets (each amount
     * within the wallet's balance and its min/max limits), else null.
     */
    static String checkPayment(Db db, Request r, String field, double total) {
        String refusal = checkTransactionPassword(db, r, field);
        if (refusal != null) {
            return refusal;
        }
        double paid = 0;
        for (Map<String, String> row : r.rows("credit").values()) {
            double amount = Request.amount(row.get("amount"));
            if (amount == 0) {
                continue;
            }
            Map<String, String> type = db.find("walletType", "name", row.get("creditType"));
            if (type == null || amount < 0) {
                return "Invalid wallet " + row.get("creditType") + ".";
            }
            if (amount > balance(db, r.clientID, row.get("creditType"))) {
                return "Insufficient balance in " + type.get("walletDisplay") + ".";
            }
            if (amount < Double.parseDouble(type.get("minCredit")) || amount > Double.parseDouble(type.get("maxCredit"))) {
                return type.get("walletDisplay") + " pays between " + type.get("minCredit") + " and " + type.get("maxCredit") + ".";
            }
            paid += amount;
        }
        return Math.abs(paid - total) < 0.005 ? null : "The payment must add up to " + Wallets.money(total) + ".";
    }

    /** Takes the credit rows' amounts from the member's wallets and records an invoice; returns its ID. */
    static String pay(Db db, Request r, String subject, List<Map<String, String>> lines) {
        double total = Db.sum(lines, "totalPrice");
        Map<String, String> invoice = db.insert("invoice", Db.row("clientID", r.clientID,
                "invoiceNo", 100000 + db.rows("invoice").size() + 1, "totalAmount", Wallets.money(total), "createdOn", now()));
        for (Map<String, String> line : lines) {
            line.put("invoiceID", invoice.get("ID"));
            db.insert("invoiceLine", line);
        }
        for (Map<String, String> row : r.rows("credit").values()) {
            double amount = Request.amount(row.get("amount"));
            if (amount > 0) {
                credit(db, r.clientID, row.get("creditType"), -amount, subject, "Invoice " + invoice.get("invoiceNo"), "-");
                db.insert("invoicePayment", Db.row("invoiceID", invoice.get("ID"), "creditType", row.get("creditType"),
                        "walletDisplay", db.find("walletType", "name", row.get("creditType")).get("walletDisplay"),
                        "amount", Wallets.money(amount)));
            }
        }
        return invoice.get("ID");
    }
}
