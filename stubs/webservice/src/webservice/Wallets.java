// Part of the web service stand-in: the wallet commands.
package webservice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Wallets {

    static void register(WebService ws) {
        Db db = ws.db;

        ws.on("clientBalance", r -> {
            Reply reply = Reply.ok();
            Map<Integer, Map<String, String>> types = r.rows("creditTypeAry");
            if (!types.isEmpty()) {
                String creditType = types.values().iterator().next().get("creditType");
                reply.data.child("balance").add("creditType", creditType);
                reply.data.child("credit").add("creditType", creditType)
                        .add("balance", money(Members.balance(db, r.clientID, creditType)));
            }
            if (r.get("getBank").equals("1")) {
                reply.data.rows("bank", bankAccounts(db, r.clientID));
            }
            if (r.get("getBTCPrice").equals("1")) {
                reply.data.add("btcPrice", setting(db, "btcPrice"));
            }
            return reply;
        });

        ws.on("getAdminCharges", r -> {
            Reply reply = Reply.ok().flat();
            reply.data.add("adminChargePercent", setting(db, r.get("functionType") + "ChargePercent"));
            if (r.get("functionType").equals("convert")) {
                reply.data.add("latestBitcoinRate", rate(db, r.get("creditType")));
            }
            return reply;
        });

        ws.on("getWithdrawalAttachment", r -> {
            Reply reply = Reply.ok().flat();
            for (Map<String, String> row : db.where("attachment", "clientID", r.clientID)) {
                if (row.get("type").equals(r.get("type"))
                        && (r.get("status").isEmpty() || row.get("status").equals(r.get("status")))) {
                    reply.data.add("status", row.get("status")).add("info", row.get("info"));
                    return reply;
                }
            }
            reply.data.add("status", "");
            return reply;
        });

        ws.on("clientWalletTransaction", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> row : Db.newestFirst(db.where("transaction", "clientID", r.clientID))) {
                if (row.get("creditType").equals(r.get("creditType"))
                        && Request.within(row.get("createdOn"), r.get("startTs"), r.get("endTs"))) {
                    rows.add(Db.row("ID", row.get("ID"), "subject", row.get("subject"), "remark", row.get("remark"),
                            "createdOn", row.get("createdOn"), "debit", row.get("debit"), "credit", row.get("credit"),
                            "balance", row.get("balance"), "refClientUsername", or(row.get("refClientUsername"), "-"),
                            "updateBy", or(row.get("updateBy"), Members.member(db, r).get("username"))));
                }
            }
            Reply reply = Reply.ok();
            reply.data.rows("transaction", Db.page(rows, r.get("pageNumber")));
            return reply;
        });

        ws.on("transferCredit", r -> {
            Map<String, String> target = db.find("member", "username", r.get("targetUsername").trim());
            if (target == null) {
                return Reply.refuse("The receiver " + r.get("targetUsername") + " does not exist.");
            }
            if (target.get("ID").equals(String.valueOf(r.clientID))) {
                return Reply.refuse("You cannot transfer credits to yourself.");
            }
            String refusal = checkAmount(db, r, r.get("creditType"), r.get("transferAmount"));
            if (refusal == null) {
                refusal = Members.checkTransactionPassword(db, r, "transactionPassword");
            }
            if (refusal != null) {
                return Reply.refuse(refusal);
            }
            if (r.get("transferType").equals("confirmation")) {
                double amount = amount(r.get("transferAmount"));
                Members.credit(db, r.clientID, r.get("creditType"), -amount, "Transfer Out", r.get("transferRemark"),
                        target.get("username"));
                Members.credit(db, Long.parseLong(target.get("ID")), r.get("creditType"), amount, "Transfer In",
                        r.get("transferRemark"), Members.member(db, r).get("username"));
            }
            Reply reply = Reply.ok();
            reply.data.child("credit").add("creditType", r.get("creditType"))
                    .add("balance", money(Members.balance(db, r.clientID, r.get("creditType"))));
            reply.data.child("targetData").add("ID", target.get("ID")).add("memberID", target.get("memberID"))
                    .add("name", target.get("name")).add("username", target.get("username"));
            return reply;
        });

        ws.on("adminSearchCountry", r -> {
            Reply reply = Reply.ok();
            for (Map<String, String> account : bankAccounts(db, r.clientID)) {
                if (account.get("countryID").equals(r.get("country"))) {
                    reply.data.child("item").addAll(account);
                }
            }
            return reply;
        });

        ws.on("adminWithdrawalVerification", r -> withdrawal(db, r, false));
        ws.on("adminWithdrawalConfirmation", r -> withdrawal(db, r, true));

        ws.on("getMemberWithdrawalListing", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> row : Db.newestFirst(db.where("withdrawal", "clientID", r.clientID))) {
                if (r.matches("creditType", row.get("creditType")) && r.matches("status", row.get("status"))
                        && r.within("withdrawalDate", row.get("createdOn"))) {
                    rows.add(row);
                }
            }
            Reply reply = Reply.ok();
            reply.data.rows("withdrawal", Db.page(rows, r.get("pageNumber")));
            return reply;
        });

        ws.on("memberCancelWithdrawal", r -> {
            for (String id : r.list("IDAry")) {
                Map<String, String> row = db.find("withdrawal", "ID", id);
                if (row == null || !row.get("clientID").equals(String.valueOf(r.clientID))) {
                    return Reply.refuse("No such withdrawal.").flat();
                }
                if (!row.get("status").equals("Waiting Approval")) {
                    return Reply.refuse("Only a withdrawal waiting for approval can be cancelled.").flat();
                }
                row.put("status", r.get("status"));
                Members.credit(db, r.clientID, row.get("creditType"), Double.parseDouble(row.get("amount")), "Withdrawal Cancelled",
                        "Withdrawal " + id, "-");
            }
            return Reply.ok().flat();
        });

        ws.on("convertCredit", r -> {
            Map<String, String> from = db.find("walletType", "name", r.get("convertFrom"));
            if (from == null || from.get("convertTo").isEmpty() || !from.get("convertTo").equals(r.get("convertTo"))) {
                return Reply.refuse("These credits cannot be converted to " + r.get("convertTo") + ".");
            }
            String refusal = checkAmount(db, r, r.get("convertFrom"), r.get("convertAmount"));
            if (refusal != null) {
                return Reply.refuse(refusal);
            }
            double amount = amount(r.get("convertAmount"));
            double charges = charges(db, "convert", amount);
            double received = cents((amount - charges) * rate(db, r.get("convertFrom")));
            Map<String, String> to = db.find("walletType", "name", r.get("convertTo"));
            Members.credit(db, r.clientID, r.get("convertFrom"), -amount, "Convert Out", "To " + to.get("walletDisplay"), "-");
            Members.credit(db, r.clientID, r.get("convertTo"), received, "Convert In", "From " + from.get("walletDisplay"), "-");
            List<Map<String, String>> wallets = new ArrayList<Map<String, String>>();
            for (Map<String, String> type : java.util.Arrays.asList(from, to)) {
                wallets.add(Db.row("creditType", type.get("name"), "walletDisplay", type.get("walletDisplay"),
                        "balance", money(Members.balance(db, r.clientID, type.get("name")))));
            }
            Reply reply = Reply.ok();
            reply.data.rows("credit", wallets);
            return reply;
        });

        ws.on("getPaymentGatewayListing", r -> {
            Reply reply = Reply.ok();
            reply.data.rows("paymentGatewayList", Db.newestFirst(db.where("paymentGateway", "clientID", r.clientID)));
            return reply;
        });

        ws.on("purchaseCreditBTC", r -> {
            Map<String, String> type = db.find("walletType", "name", r.get("creditType"));
            double amount = amount(r.get("amount"));
            if (type == null || !"1".equals(type.get("isTopUpByBTC"))) {
                return Reply.refuse("This wallet cannot be topped up with BTC.").flat();
            }
            if (amount <= 0) {
                return Reply.refuse("Please enter a valid amount.").flat();
            }
            String limits = limits(type, amount);
            if (limits != null) {
                return Reply.refuse(limits).flat();
            }
            double price = Double.parseDouble(setting(db, "btcPrice"));
            db.insert("btcPurchase", Db.row("clientID", r.clientID, "creditType", r.get("creditType"), "amount", money(amount),
                    "btcPrice", money(price), "paymentBTC", String.format(Locale.US, "%.3f", amount / price),
                    "status", "Waiting Approval", "remark", "", "createdOn", Members.now(), "imageID", 0, "imageName", ""));
            return Reply.ok().flat();
        });

        ws.on("purchaseCreditBTCListing", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> row : Db.newestFirst(db.where("btcPurchase", "clientID", r.clientID))) {
                if (row.get("creditType").equals(r.get("creditType")) && r.matches("status", row.get("status"))
                        && r.within("purchaseDate", row.get("createdOn"))) {
                    rows.add(row);
                }
            }
            Reply reply = Reply.ok();
            reply.data.rows("purchaseCreditBTC", Db.page(rows, r.get("pageNumber")));
            return reply;
        });

        ws.on("adminUpdatePurchaseCreditBTC", r -> {
            for (String id : r.list("IDAry")) {
                Map<String, String> row = purchase(db, r, id);
                if (row == null || !r.get("status").equals("Cancel")) {
                    return Reply.refuse("Only a purchase waiting for approval can be cancelled.").flat();
                }
                row.put("status", "Cancel");
            }
            return Reply.ok().flat();
        });

        ws.on("uploadPurchaseCreditBTCPicture", r -> {
            Map<String, String> row = purchase(db, r, r.get("purchaseCreditBTCID"));
            if (row == null) {
                return Reply.refuse("Only a purchase waiting for approval takes a picture.").flat();
            }
            if (!r.get("image[imageData]").contains(";base64,")) {
                return Reply.refuse("Please choose a picture.").flat();
            }
            Map<String, String> picture = db.insert("btcPicture", Db.row("imageName", r.get("image[imageName]"),
                    "imageType", r.get("image[imageType]"), "imageData", r.get("image[imageData]")));
            row.put("imageID", picture.get("ID"));
            row.put("imageName", picture.get("imageName"));
            return Reply.ok().flat();
        });

        ws.on("purchaseCreditBTCPictureDownload", r -> {
            for (Map<String, String> row : db.where("btcPurchase", "imageID", r.get("imageID"))) {
                if (row.get("clientID").equals(String.valueOf(r.clientID))) {
                    return Reply.raw(db.find("btcPicture", "ID", r.get("imageID")).get("imageData"));
                }
            }
            return Reply.raw("");
        });
    }

    /** Checks and (when confirming) records a withdrawal to a bank account, a bitcoin or a bitcoin cash address. */
    static Reply withdrawal(Db db, Request r, boolean confirm) {
        String creditType = r.get("creditType");
        String refusal = checkAmount(db, r, creditType, r.get("amount"));
        Map<String, String> account = null;
        if (refusal == null && r.fields.containsKey("bankID")) {
            account = account(db, r);
            refusal = account == null ? "Please choose one of your bank accounts." : null;
        } else if (refusal == null) {
            String address = r.get("bitcoinAddress", r.get("bitcoinCashAddress")).trim();
            refusal = address.isEmpty() ? "Please enter the bitcoin address to withdraw to." : null;
        }
        if (refusal == null) {
            refusal = Members.checkTransactionPassword(db, r, "transactionPassword");
        }
        if (refusal != null) {
            return Reply.refuse(refusal);
        }
        Map<String, String> member = Members.member(db, r);
        if (confirm) {
            double amount = amount(r.get("amount"));
            double charges = charges(db, "withdrawal", amount);
            String address = r.get("bitcoinAddress", r.get("bitcoinCashAddress"));
            Map<String, String> row = db.insert("withdrawal", Db.row("clientID", r.clientID, "creditType", creditType,
                    "amount", money(amount), "charges", money(cents(charges)), "receivableAmount", money(cents(amount - charges)),
                    "currencyRate", "1.00", "convertedAmount", money(cents(amount - charges)), "status", "Waiting Approval",
                    "createdOn", Members.now(), "bankName", account == null ? "-" : account.get("bankName"),
                    "accountNo", account == null ? "-" : account.get("accountNo"),
                    "accountHolder", account == null ? "-" : account.get("accountHolder"),
                    "province", account == null ? "-" : account.get("province"),
                    "branch", account == null ? "-" : account.get("branch"), "bitcoinAddress", account == null ? address : "-"));
            Members.credit(db, r.clientID, creditType, -amount, "Withdrawal", "Withdrawal " + row.get("ID"), "-");
        }
        Reply reply = Reply.ok();
        reply.data.child("credit").add("creditType", creditType)
                .add("balance", money(Members.balance(db, r.clientID, creditType)));
        reply.data.add("memberID", member.get("memberID")).add("name", member.get("name"))
                .add("username", member.get("username"))
                .add("country", db.find("country", "ID", member.get("countryID")).get("display"));
        return reply;
    }

    /** The refusal when the amount is not a positive number within the wallet's balance and limits, else null. */
    static String checkAmount(Db db, Request r, String creditType, String text) {
        Map<String, String> type = db.find("walletType", "name", creditType);
        double amount = amount(text);
        if (type == null) {
            return "Invalid wallet " + creditType + ".";
        }
        if (amount <= 0) {
            return "Please enter a valid amount.";
        }
        if (amount > Members.balance(db, r.clientID, creditType)) {
            return "Insufficient balance in " + type.get("walletDisplay") + ".";
        }
        return limits(type, amount);
    }

    /** The refusal when the amount is outside the wallet's min/max (a max of 0 means no limits), else null. */
    static String limits(Map<String, String> type, double amount) {
        double min = Double.parseDouble(type.get("minCredit"));
        double max = Double.parseDouble(type.get("maxCredit"));
        if (max > 0 && (amount < min || amount > max)) {
            return "The amount for " + type.get("walletDisplay") + " must be between " + money(min) + " and " + money(max) + ".";
        }
        return null;
    }

    /** The amount typed ("" is 0), or -1 when it is not a number. */
    static double amount(String text) {
        try {
            return Request.amount(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The admin charges on an amount at the function's rate, worked out as the app does; under 0.01 is waived. */
    static double charges(Db db, String function, double amount) {
        double charges = amount * (Double.parseDouble(setting(db, function + "ChargePercent")) / 100);
        return charges < 0.01 ? 0 : charges;
    }

    /** An amount to the cent as the app's "##.##" shows it: rounded half-even. */
    static double cents(double amount) {
        return new BigDecimal(amount).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
    }

    /** The member's BTC purchase still waiting for approval, or null. */
    static Map<String, String> purchase(Db db, Request r, String id) {
        Map<String, String> row = db.find("btcPurchase", "ID", id);
        return row != null && row.get("clientID").equals(String.valueOf(r.clientID))
                && row.get("status").equals("Waiting Approval") ? row : null;
    }

    static String or(String value, String otherwise) {
        return value == null || value.isEmpty() ? otherwise : value;
    }

    /** The member's active payee accounts, with their bank's details, as the app's BankAccount rows. */
    static List<Map<String, String>> bankAccounts(Db db, long clientID) {
        List<Map<String, String>> accounts = new ArrayList<Map<String, String>>();
        for (Map<String, String> payee : db.where("payee", "clientID", clientID)) {
            Map<String, String> bank = db.find("bank", "ID", payee.get("bankID"));
            if ("Active".equals(payee.get("status")) && bank != null) {
                accounts.add(Db.row("ID", payee.get("ID"), "bankID", bank.get("ID"), "bankName", bank.get("name"),
                        "languageCode", bank.get("languageCode"), "countryID", bank.get("countryID"),
                        "accountNo", payee.get("accountNo"), "accountHolder", payee.get("accountHolder"),
                        "province", payee.get("province"), "branch", payee.get("branch"),
                        "swiftCode", payee.get("swiftCode"), "status", payee.get("status")));
            }
        }
        return accounts;
    }

    /** The member's bank account the request names (bankID and bankAccountNo), or null. */
    static Map<String, String> account(Db db, Request r) {
        for (Map<String, String> account : bankAccounts(db, r.clientID)) {
            if (account.get("bankID").equals(r.get("bankID")) && account.get("accountNo").equals(r.get("bankAccountNo"))) {
                return account;
            }
        }
        return null;
    }

    static String setting(Db db, String name) {
        Map<String, String> row = db.find("setting", "name", name);
        return row == null ? "" : row.get("value");
    }

    /** The rate a wallet's credits convert at: the bitcoin rate for the bitcoin wallets, else 1. */
    static double rate(Db db, String creditType) {
        return creditType.startsWith("bitcoin") ? Double.parseDouble(setting(db, "latestBitcoinRate")) : 1;
    }

    /** An amount as the app reads it: two decimals, no thousands separators. */
    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
