// Part of the web service stand-in: the account commands (profile, passwords, payee bank accounts).
package webservice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Accounts {

    static void register(WebService ws) {
        Db db = ws.db;

        ws.on("memberEditProfile", r -> {
            String refusal = Members.checkTransactionPassword(db, r, "transactionPassword");
            if (refusal != null) {
                return Reply.refuse(refusal);
            }
            if (r.get("fullname").trim().isEmpty() || r.get("phone").trim().isEmpty()) {
                return Reply.refuse("Please enter your full name and mobile number.");
            }
            Map<String, String> member = Members.member(db, r);
            member.put("name", r.get("fullname").trim());
            member.put("nric", r.get("nric"));
            member.put("dateOfBirth", r.get("dateOfBirth"));
            member.put("address", r.get("address"));
            member.put("postcode", r.get("postcode"));
            member.put("phone", r.get("phone"));
            member.put("email", r.get("email"));
            return Reply.ok("Your profile has been updated.");
        });

        ws.on("memberChangePassword", r -> {
            Map<String, String> edit = r.rows("editData").firstEntry().getValue();
            String field = "profile".equals(edit.get("changeField")) ? "password"
                    : "transaction".equals(edit.get("changeField")) ? "transactionPassword" : null;
            String name = "password".equals(field) ? "password" : "transaction password";
            Map<String, String> member = Members.member(db, r);
            if (field == null) {
                return Reply.refuse("Invalid change field.");
            }
            if (!member.get(field).equals(edit.get("valueBefore"))) {
                return Reply.refuse("Your old " + name + " is incorrect.");
            }
            if (edit.get("changeValue").trim().isEmpty()) {
                return Reply.refuse("Please enter a new " + name + ".");
            }
            member.put(field, edit.get("changeValue"));
            return Reply.ok("Your " + name + " has been changed.");
        });

        ws.on("memberAddPayee", r -> {
            Map<String, String> member = Members.member(db, r);
            if (r.get("step").equals("1")) {
                Reply reply = Reply.ok();
                reply.data.child("clientData").child("item")
                        .add("createdOn", new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(member.get("createdOn")) * 1000)))
                        .add("username", member.get("username")).add("name", member.get("name"))
                        .add("memberID", member.get("memberID"));
                List<Map<String, String>> banks = db.where("bank", "countryID", member.get("countryID"));
                banks.removeIf(bank -> !"Active".equals(bank.get("status")));
                reply.data.rows("bankData", banks);
                return reply;
            }
            String refusal = Members.checkTransactionPassword(db, r, "transactionPassword");
            if (refusal != null) {
                return Reply.refuse(refusal);
            }
            Map<String, String> bank = db.find("bank", "ID", r.get("bankID"));
            if (bank == null || !"Active".equals(bank.get("status"))) {
                return Reply.refuse("Please select a bank.");
            }
            for (String field : new String[] {"accountName", "accountNo", "province", "branch"}) {
                if (r.get(field).trim().isEmpty()) {
                    return Reply.refuse("Please fill in the account holder, account number, province and branch.");
                }
            }
            // A member keeps one active account per bank: inactivePayee names the account by its bank.
            for (Map<String, String> payee : db.where("payee", "clientID", r.clientID)) {
                if (payee.get("bankID").equals(bank.get("ID")) && "Active".equals(payee.get("status"))) {
                    return Reply.refuse("You already have an active account with this bank.");
                }
            }
            db.insert("payee", Db.row("clientID", r.clientID, "bankID", bank.get("ID"), "accountNo", r.get("accountNo"),
                    "accountHolder", r.get("accountName"), "province", r.get("province"), "branch", r.get("branch"),
                    "swiftCode", bank.get("swiftCode"), "status", "Active", "createdOn", Members.now()));
            return Reply.ok("Your bank account has been added.");
        });

        ws.on("getPayeeAccountListing", r -> {
            Reply reply = Reply.ok();
            for (Map<String, String> payee : Db.page(db.where("payee", "clientID", r.clientID), r.get("pageNumber"))) {
                Map<String, String> bank = db.find("bank", "ID", payee.get("bankID"));
                reply.data.child("item").addAll(payee).add("bankName", bankName(ws, r, bank))
                        .add("languageCode", bank.get("languageCode")).add("countryID", bank.get("countryID"));
            }
            return reply;
        });

        ws.on("inactivePayee", r -> {
            for (Map<String, String> payee : db.where("payee", "clientID", r.clientID)) {
                if (payee.get("bankID").equals(r.get("bankID")) && "Active".equals(payee.get("status"))) {
                    payee.put("status", "Inactive");
                    return Reply.ok("Your bank account has been cancelled.").flat();
                }
            }
            return Reply.refuse("No active bank account with this bank.");
        });
    }

    /** The bank's name in the request's language, from the app's language table (its code names it). */
    static String bankName(WebService ws, Request r, Map<String, String> bank) throws Exception {
        String table = new String(Files.readAllBytes(new File(ws.root, "src/main/assets/languages.xml").toPath()),
                StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<" + bank.get("languageCode") + ">.*?<" + r.get("language", "english") + ">([^<]*)<",
                Pattern.DOTALL).matcher(table);
        return m.find() ? m.group(1) : bank.get("name");
    }
}
