// Part of the web service stand-in: the Registration commands (sign up, a downline member by package or by PIN).
package webservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers WebService handlers that list active countries, active packages and the places under a
 * country, state or city, and that sign up a member in two calls. verify runs check, and on a
 * package step 2 also the payment, then returns the sponsor, placement and package details.
 * confirm repeats those checks and calls createMember, which adds a Registration portfolio through
 * Portfolios.add. That portfolio is paid either by a PIN, which is then used, or by an invoice
 * from Members.pay.
 */
public class Registration {

    static void register(WebService ws) {
        Db db = ws.db;

        ws.on("getRegistrationData", r -> {
            Reply reply = Reply.ok();
            List<Map<String, String>> countries = db.where("country", "status", "Active");
            if (!countries.isEmpty()) {
                reply.data.rows("country", countries);
            }
            List<Map<String, String>> packages = db.where("package", "status", "Active");
            if (!packages.isEmpty()) {
                reply.data.rows("package", packages);
            }
            return reply;
        });

        ws.on("getCountryState", r -> places(db, "state", "countryID", r.get("countryID")));
        ws.on("getStateCity", r -> places(db, "city", "stateID", r.get("stateID")));
        ws.on("getCityCounty", r -> places(db, "county", "cityID", r.get("cityID")));

        // Sign up from the login screen, and a Diagram Registration by PIN: registerMethod pin.
        ws.on("memberRegistrationVerification", r -> verify(db, r, false));
        ws.on("memberRegistrationConfirmation", r -> confirm(db, r));
        // Registration (package, step 1 and 2), Pin Registration (pin) and Diagram Registration (package).
        ws.on("memberRegistrationMemberVerification", r -> verify(db, r, r.get("step").equals("2")));
        ws.on("memberRegistrationMemberConfirmation", r -> confirm(db, r));
    }

    /** The states of a country, the cities of a state or the counties of a city. */
    static Reply places(Db db, String table, String parent, String id) {
        Reply reply = Reply.ok();
        reply.data.rows(table, db.where(table, parent, id));
        return reply;
    }

    /** Checks the request; on step 2 of a package registration also the transaction password and the payment. */
    static Reply verify(Db db, Request r, boolean payment) {
        String refusal = check(db, r);
        if (refusal == null && payment) {
            refusal = Members.checkPayment(db, r, "userTransactionPassword", Double.parseDouble(pack(db, r).get("price")));
        }
        if (refusal != null) {
            return Reply.refuse(refusal);
        }
        Map<String, String> sponsor = db.find("member", "username", r.get("sponsorUsername"));
        Map<String, String> placement = db.find("member", "username", r.get("placementUsername"));
        Map<String, String> pack = pack(db, r);
        Reply reply = Reply.ok();
        reply.data.add("sponsorMemberID", sponsor.get("memberID")).add("sponsorName", sponsor.get("name"))
                .add("placementMemberID", placement.get("memberID")).add("placementName", placement.get("name"))
                .add("package", pack.get("display")).add("bonusAmount", pack.get("bonusValue"))
                .add("notificationCount", 0);
        if (!isPin(r) && !payment) {
            reply.data.rows("credit", Members.paymentWallets(db, r.clientID));
        }
        return reply;
    }

    /** Checks everything again, creates the member and takes the PIN or the payment. */
    static Reply confirm(Db db, Request r) {
        String refusal = check(db, r);
        if (refusal == null && !isPin(r)) {
            refusal = Members.checkPayment(db, r, "userTransactionPassword", Double.parseDouble(pack(db, r).get("price")));
        }
        if (refusal != null) {
            return Reply.refuse(refusal);
        }
        Map<String, String> pack = pack(db, r);
        Reply reply = Reply.ok();
        if (isPin(r)) {
            Map<String, String> member = createMember(db, r, pack, r.get("pinCode").trim());
            Pins.use(db, r.get("pinCode").trim(), member.get("ID"));
            reply.data.add("package", pack.get("display")).add("memberID", member.get("memberID")).add("type", "pin");
        } else {
            List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
            lines.add(Db.row("productDisplay", pack.get("display"), "quantity", 1, "unitPrice", pack.get("price"),
                    "totalPrice", pack.get("price"), "data", r.get("username").trim()));
            String invoiceID = Members.pay(db, r, "Registration", lines);
            Map<String, String> member = createMember(db, r, pack, db.find("invoice", "ID", invoiceID).get("invoiceNo"));
            reply.data.rows("credit", Members.paymentWallets(db, r.clientID)).add("invoiceID", invoiceID)
                    .add("memberID", member.get("memberID"));
        }
        reply.data.add("notificationCount", 0);
        return reply;
    }

    static boolean isPin(Request r) {
        return r.get("registerMethod").equals("pin");
    }

    /** The package the registration buys: the PIN's, or the chosen one. */
    static Map<String, String> pack(Db db, Request r) {
        if (isPin(r)) {
            Map<String, String> pin = db.find("pin", "code", r.get("pinCode").trim());
            return db.find("package", "ID", pin.get("packageID"));
        }
        return db.find("package", "ID", r.get("packageID"));
    }

    /** The refusal for what the service would not accept in the new member's details, else null. */
    static String check(Db db, Request r) {
        String username = r.get("username").trim();
        if (r.get("fullname").trim().isEmpty()) {
            return "Please enter the full name.";
        }
        if (username.isEmpty()) {
            return "Please enter a username.";
        }
        if (db.find("member", "username", username) != null) {
            return "The username " + username + " is already taken.";
        }
        if (r.get("password").length() < 6 || r.get("password").length() > 20) {
            return "The password must have 6 to 20 characters.";
        }
        if (!r.get("password").equals(r.get("confirmPassword"))) {
            return "The passwords do not match.";
        }
        if (r.get("transactionPassword").length() < 6 || r.get("transactionPassword").length() > 20) {
            return "The transaction password must have 6 to 20 characters.";
        }
        if (!r.get("transactionPassword").equals(r.get("confirmTransactionPassword"))) {
            return "The transaction passwords do not match.";
        }
        if (db.find("country", "ID", r.get("countryID")) == null) {
            return "Please select a country.";
        }
        if (db.find("member", "username", r.get("sponsorUsername")) == null) {
            return "The sponsor " + r.get("sponsorUsername") + " does not exist.";
        }
        Map<String, String> placement = db.find("member", "username", r.get("placementUsername"));
        if (placement == null) {
            return "The placement " + r.get("placementUsername") + " does not exist.";
        }
        String position = r.get("placementPosition");
        if (!position.equals("1") && !position.equals("2")) {
            return "Please select the placement position.";
        }
        for (Map<String, String> downline : db.where("member", "uplineID", placement.get("ID"))) {
            if (downline.get("position").equals(position)) {
                return "The " + (position.equals("1") ? "left" : "right") + " position under "
                        + placement.get("username") + " is taken.";
            }
        }
        if (isPin(r)) {
            Map<String, String> pin = db.find("pin", "code", r.get("pinCode").trim());
            if (pin == null) {
                return "The PIN code " + r.get("pinCode") + " is not valid.";
            }
            if (!pin.get("status").equals("New")) {
                return "The PIN code " + r.get("pinCode") + " has been used.";
            }
            if (r.clientID != 0 && !pin.get("clientID").equals(String.valueOf(r.clientID))) {
                return "The PIN code " + r.get("pinCode") + " is not yours.";
            }
        } else if (db.find("package", "ID", r.get("packageID")) == null) {
            return "Please select a package.";
        }
        return null;
    }

    /**
     * Creates the member the request describes (sponsor, placement under the placement member on
     * position 1 left / 2 right) with the package as a portfolio paid by the reference (PIN code or
     * invoice number); the member can then log in. Returns the member's row.
     */
    static Map<String, String> createMember(Db db, Request r, Map<String, String> pack, String reference) {
        Map<String, String> sponsor = db.find("member", "username", r.get("sponsorUsername"));
        Map<String, String> placement = db.find("member", "username", r.get("placementUsername"));
        Map<String, String> member = db.insert("member", Db.row("username", r.get("username").trim(),
                "password", r.get("password"), "transactionPassword", r.get("transactionPassword"),
                "name", r.get("fullname").trim(), "createdOn", Members.now(), "phone", r.get("phone"),
                "email", r.get("email"), "countryID", r.get("countryID"), "stateID", r.get("stateID", "0"),
                "cityID", r.get("cityID", "0"), "countyID", r.get("countyID", "0"),
                "dateOfBirth", r.get("dateOfBirth"), "status", "Active", "address", r.get("address"),
                "postcode", r.get("postcode"), "nric", r.get("nric"), "sponsorID", sponsor.get("ID"),
                "uplineID", placement.get("ID"), "position", r.get("placementPosition"), "packageID", pack.get("ID"),
                "lastLogin", 0, "lastIP", "", "totalUnits", 0, "totalBccGet", "0.00", "withholdingIncome", "0.00",
                "incomeCeiling", "0.00", "totalIncome", "0.00", "ledgerBalance", "0.00"));
        member.put("memberID", "ZN" + member.get("ID"));
        Portfolios.add(db, member.get("ID"), pack, "Registration", r.get("registerMethod"), reference);
        return member;
    }
}
