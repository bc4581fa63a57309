// Part of the web service stand-in: log in, the member's details, and the account commands.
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
            reply.data.add("totalUnits", member.get("totalUnits")).add("unitPrice", db.find("setting", "name", "unitPrice").get("value"))
                    .add("unitTier", db.find("setting", "name", "unitTier").get("value"))
                    .add("candyRate", db.find("setting", "name", "candyRate").get("value"))
                    .add("totalBccGet", member.get("totalBccGet")).add("notificationCount", 0);
            List<Map<String, String>> news = new ArrayList<Map<String, String>>();
            for (Map<String, String> row : db.where("announcement", "status", "Active")) {
                news.add(Db.row("ID", row.get("ID"), "subject", row.get("subject"), "content", row.get("content"),
                        "createdOn", row.get("createdOn")));
            }
            if (news.isEmpty()) {
                reply.data.add("newsInDashboard", "");
            } else {
                reply.data.rows("newsInDashboard", news);
            }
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

    /** The member's balance in a wallet. */
    static double balance(Db db, long clientID, String creditType) {
        for (Map<String, String> row : db.where("balance", "clientID", clientID)) {
            if (row.get("creditType").equals(creditType)) {
                return Double.parseDouble(row.get("balance"));
            }
        }
        return 0;
    }

    /** Adds the amount (negative to take) to the member's wallet. */
    static void credit(Db db, long clientID, String creditType, double amount) {
        for (Map<String, String> row : db.where("balance", "clientID", clientID)) {
            if (row.get("creditType").equals(creditType)) {
                row.put("balance", Wallets.money(Double.parseDouble(row.get("balance")) + amount));
                return;
            }
        }
        db.insert("balance", Db.row("clientID", clientID, "creditType", creditType, "balance", Wallets.money(amount)));
    }
}
