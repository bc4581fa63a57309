// Part of the web service stand-in: the Portfolios commands (portfolio, package redemption, re-entry,
// top up units, certificates and currency exchange rates).
package webservice;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers WebService handlers that read and change the shared Db tables portfolio, redemption,
 * pin, package and currency, and answer each request with a Reply built from those rows or with a
 * refusal message. Redemption, re-entry and top-up handlers run the static checks first, and
 * change rows only when every check returns null. A redemption marks its portfolios Waiting
 * Approval; cancelling it clears their status again. certificateDownload builds a one-page PDF by
 * hand and returns it Base64-encoded.
 */
public class Portfolios {

    /** Seconds a new portfolio entry lasts. */
    static final long TERM_SECONDS = 2 * 365 * 86400L;

    static void register(WebService ws) {
        Db db = ws.db;

        ws.on("adminSearchPortfolio", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> portfolio : Db.newestFirst(db.where("portfolio", "clientID", r.clientID))) {
                if (r.get("isCertificate").equals("1") && portfolio.get("certificateNo").isEmpty()
                        || !r.within("entryDate", portfolio.get("createdOn"))) {
                    continue;
                }
                Map<String, String> pack = db.find("package", "ID", portfolio.get("packageID"));
                rows.add(Db.row("ID", portfolio.get("ID"), "packageID", pack.get("ID"), "packageDisplay", pack.get("display"),
                        "packagePrice", portfolio.get("packagePrice"), "bonusValue", portfolio.get("bonusValue"),
                        "createdOn", portfolio.get("createdOn"), "endDate", portfolio.get("endDate"),
                        "portfolioStatus", portfolio.get("portfolioStatus"), "status", portfolio.get("status"),
                        "subject", portfolio.get("subject"), "registerMethod", portfolio.get("registerMethod"),
                        "referenceNo", portfolio.get("referenceNo"), "certificateNo", portfolio.get("certificateNo"),
                        "bitCoinRate", portfolio.get("bitCoinRate"), "deductMaxCap", portfolio.get("deductMaxCap"),
                        "bitCoinCashReceived", portfolio.get("bitCoinCashReceived"),
                        "bitCoinCandyReceived", portfolio.get("bitCoinCandyReceived"),
                        "packageTotalBitcoinCash", portfolio.get("packageTotalBitcoinCash")));
            }
            Reply reply = Reply.ok();
            reply.data.rows("portfolio", Db.page(rows, r.get("pageNumber")));
            return reply;
        });

        ws.on("redeemPackages", r -> {
            List<Map<String, String>> portfolios = new ArrayList<Map<String, String>>();
            String refusal = redeemable(db, r, portfolios);
            if (refusal != null) {
                return Reply.refuse(refusal);
            }
            List<Map<String, String>> preview = new ArrayList<Map<String, String>>();
            for (Map<String, String> portfolio : portfolios) {
                double value = Double.parseDouble(portfolio.get("bonusValue"));
                preview.add(Db.row("ID", portfolio.get("ID"),
                        "packageDisplay", db.find("package", "ID", portfolio.get("packageID")).get("display"),
                        "packagePrice", portfolio.get("packagePrice"), "registerMethod", portfolio.get("registerMethod"),
                        "createdOn", portfolio.get("createdOn"), "currentBonusValue", Wallets.money(value),
                        "adminFee", Wallets.money(value - receivable(db, value)),
                        "receivableAmount", Wallets.money(receivable(db, value))));
            }
            Reply reply = Reply.ok();
            reply.data.rows("transactionPreview", preview).add("grandTotalBV", Wallets.money(Db.sum(portfolios, "bonusValue")));
            return reply;
        });

        ws.on("getMemberWithdrawPackageConfirmation", r -> {
            String refusal = redemptionDetails(db, r);
            return refusal == null ? Reply.ok() : Reply.refuse(refusal);
        });

        ws.on("memberWithdrawPackage", r -> {
            List<Map<String, String>> portfolios = new ArrayList<Map<String, String>>();
            String refusal = redeemable(db, r, portfolios);
            if (refusal == null) {
                refusal = redemptionDetails(db, r);
            }
            if (refusal == null && Math.floor(Db.sum(portfolios, "bonusValue")) != r.number("amount")) {
                refusal = "The redemption amount does not match the packages chosen.";
            }
            if (refusal != null) {
                return Reply.refuse(refusal);
            }
            double amount = Db.sum(portfolios, "bonusValue");
            Map<String, String> account = Wallets.account(db, r);
            Map<String, String> member = Members.member(db, r);
            Map<String, String> currency = db.find("currency", "countryID", member.get("countryID"));
            double rate = currency == null ? 1 : Double.parseDouble(currency.get("exchangeRate"));
            List<String> ids = new ArrayList<String>();
            for (Map<String, String> portfolio : portfolios) {
                portfolio.put("status", "Waiting Approval");
                ids.add(portfolio.get("ID"));
            }
            db.insert("redemption", Db.row("clientID", r.clientID, "portfolioIDs", String.join(",", ids),
                    "creditType", r.get("creditType"), "createdOn", Members.now(), "amount", Wallets.money(amount),
                    "adminFee", Wallets.money(amount - receivable(db, amount)),
                    "receivableAmount", Wallets.money(receivable(db, amount)), "currencyRate", Wallets.money(rate),
                    "actualAmount", Wallets.money(receivable(db, amount) * rate),
                    "countryName", db.find("country", "ID", member.get("countryID")).get("display"),
                    "accountHolder", account.get("accountHolder"), "bankName", account.get("bankName"),
                    "province", account.get("province"), "branch", account.get("branch"),
                    "accountNo", account.get("accountNo"), "status", "Waiting Approval", "remark", ""));
            Reply reply = Reply.ok();
            reply.data.child("credit").add("creditType", r.get("creditType"))
                    .add("balance", Wallets.money(Members.balance(db, r.clientID, r.get("creditType"))));
            return reply;
        });

        ws.on("getMemberPackageWithdrawList", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> redemption : Db.newestFirst(db.where("redemption", "clientID", r.clientID))) {
                if (r.within("withdrawalDate", redemption.get("createdOn")) && r.matches("status", redemption.get("status"))) {
                    Map<String, String> row = Db.row();
                    row.putAll(redemption);
                    row.remove("clientID");
                    row.remove("portfolioIDs");
                    rows.add(row);
                }
            }
            Reply reply = Reply.ok();
            reply.data.rows("redemption", Db.page(rows, r.get("pageNumber")));
            return reply;
        });

        ws.on("memberCancelPackageWithdrawal", r -> {
            List<Map<String, String>> cancelled = new ArrayList<Map<String, String>>();
            for (String id : r.list("IDAry")) {
                Map<String, String> redemption = db.find("redemption", "ID", id);
                if (redemption == null || !redemption.get("clientID").equals(String.valueOf(r.clientID))) {
                    return Reply.refuse("No such redemption.");
                }
                if (!redemption.get("status").equals("Waiting Approval")) {
                    return Reply.refuse("Only a redemption waiting for approval can be cancelled.");
                }
                cancelled.add(redemption);
            }
            if (cancelled.isEmpty() || !r.get("status").equals("Cancel")) {
                return Reply.refuse("Please choose a redemption to cancel.");
            }
            for (Map<String, String> redemption : cancelled) {
                redemption.put("status", "Cancel");
                redemption.put("remark", "Cancelled by member");
                for (String portfolioID : redemption.get("portfolioIDs").split(",")) {
                    db.find("portfolio", "ID", portfolioID).put("status", "");
                }
            }
            return Reply.ok().flat();
        });

        ws.on("memberReEntryVerification", r -> {
            Map<String, String> pack = reEntryPackage(db, r);
            if (pack == null) {
                return Reply.refuse(r.get("reEntryMethod").equals("pin") ? pinRefusal(db, r) : "Please select a package.");
            }
            if (r.get("step").equals("2")) {
                String refusal = Members.checkPayment(db, r, "transactionPassword", Double.parseDouble(pack.get("price")));
                return refusal == null ? Reply.ok() : Reply.refuse(refusal);
            }
            Reply reply = Reply.ok();
            reply.data.child("packageData").addAll(pack);
            if (r.get("reEntryMethod").equals("package")) {
                reply.data.rows("credit", Members.paymentWallets(db, r.clientID));
            }
            return reply;
        });

        ws.on("memberReEntryConfirmation", r -> {
            Map<String, String> pack = reEntryPackage(db, r);
            boolean pin = r.get("reEntryMethod").equals("pin");
            if (pack == null) {
                return Reply.refuse(pin ? pinRefusal(db, r) : "Please select a package.");
            }
            String reference;
            if (pin) {
                reference = Pins.use(db, r.get("pinCode").trim(), r.clientID);
            } else {
                String refusal = Members.checkPayment(db, r, "transactionPassword", Double.parseDouble(pack.get("price")));
                if (refusal != null) {
                    return Reply.refuse(refusal);
                }
                List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
                lines.add(Db.row("productDisplay", pack.get("display"), "quantity", 1, "unitPrice", pack.get("price"),
                        "totalPrice", pack.get("price"), "data", "Re-entry"));
                reference = db.find("invoice", "ID", Members.pay(db, r, "Re-entry", lines)).get("invoiceNo");
            }
            add(db, r.clientID, pack, "Re-entry", pin ? "pin" : "package", reference);
            return Reply.ok();
        });

        ws.on("memberTopUpUnitVerification", r -> {
            String refusal = units(db, r);
            if (refusal == null && r.get("step").equals("2")) {
                refusal = Members.checkPayment(db, r, "transactionPassword", unitsPrice(db, r));
            }
            if (refusal != null) {
                return Reply.refuse(refusal);
            }
            Reply reply = Reply.ok();
            if (!r.get("step").equals("2")) {
                reply.data.rows("credit", Members.paymentWallets(db, r.clientID)).add("topUpUnit", r.get("topUpUnit").trim());
            }
            return reply;
        });

        ws.on("memberTopUpUnitConfirmation", r -> {
            String refusal = units(db, r);
            if (refusal == null) {
                refusal = Members.checkPayment(db, r, "transactionPassword", unitsPrice(db, r));
            }
            if (refusal != null) {
                return Reply.refuse(refusal);
            }
            long units = Long.parseLong(r.get("topUpUnit").trim());
            List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
            lines.add(Db.row("productDisplay", "Units", "quantity", units, "unitPrice", Wallets.setting(db, "unitPrice"),
                    "totalPrice", Wallets.money(unitsPrice(db, r)), "data", "Top Up Units"));
            Members.pay(db, r, "Top Up Units", lines);
            Map<String, String> member = Members.member(db, r);
            member.put("totalUnits", String.valueOf(Long.parseLong(member.get("totalUnits")) + units));
            Reply reply = Reply.ok();
            reply.data.rows("credit", Members.paymentWallets(db, r.clientID));
            return reply;
        });

        ws.on("certificateDownload", r -> {
            Map<String, String> portfolio = db.find("portfolio", "certificateNo", r.get("certificateNo"));
            if (portfolio == null || r.get("certificateNo").isEmpty()
                    || !portfolio.get("clientID").equals(String.valueOf(r.clientID))) {
                return Reply.refuse("No such certificate.");
            }
            return Reply.raw(Base64.getEncoder().encodeToString(certificate(db, portfolio)));
        });

        ws.on("getCurrencyExchangeRate", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> currency : db.rows("currency")) {
                rows.add(Db.row("currencyCode", currency.get("currencyCode"), "exchangeRate", currency.get("exchangeRate"),
                        "buyRate", currency.get("buyRate"), "countryDisplay", currency.get("countryDisplay")));
            }
            Reply reply = Reply.ok();
            reply.data.rows("exchangeRate", rows);
            return reply;
        });
    }

    /**
     * Adds a portfolio entry of the package for the member, paid by the reference (PIN code or
     * invoice number), with its certificate number.
     */
    static void add(Db db, Object clientID, Map<String, String> pack, String subject, String method, String reference) {
        Map<String, String> portfolio = db.insert("portfolio", Db.row("clientID", clientID, "packageID", pack.get("ID"),
                "packagePrice", pack.get("price"), "bonusValue", pack.get("bonusValue"), "createdOn", Members.now(),
                "endDate", Members.now() + TERM_SECONDS, "portfolioStatus", "Active", "status", "",
                "subject", subject, "registerMethod", method, "referenceNo", reference,
                "bitCoinRate", "-", "deductMaxCap", "0", "bitCoinCashReceived", "0", "bitCoinCandyReceived", "0",
                "packageTotalBitcoinCash", "0"));
        portfolio.put("certificateNo", "C" + clientID + "-" + portfolio.get("ID"));
    }

    /** The refusal when the packageIDAry portfolios can't be redeemed, else null; fills the list with them. */
    static String redeemable(Db db, Request r, List<Map<String, String>> portfolios) {
        if (db.find("walletType", "name", r.get("creditType")) == null) {
            return "Invalid wallet " + r.get("creditType") + ".";
        }
        for (String id : r.list("packageIDAry")) {
            Map<String, String> portfolio = db.find("portfolio", "ID", id);
            if (portfolio == null || !portfolio.get("clientID").equals(String.valueOf(r.clientID))) {
                return "No such portfolio " + id + ".";
            }
            if (!portfolio.get("portfolioStatus").equals("Active") || Double.parseDouble(portfolio.get("bonusValue")) <= 0
                    || java.util.Arrays.asList("Waiting Approval", "Pending", "Approved").contains(portfolio.get("status"))) {
                return "The portfolio " + id + " cannot be redeemed.";
            }
            portfolios.add(portfolio);
        }
        return portfolios.isEmpty() ? "Please select at least one package to redeem." : null;
    }

    /** What a redemption of the value pays out after the redemption charge. */
    static double receivable(Db db, double value) {
        return value * (100 - Double.parseDouble(Wallets.setting(db, "redemptionChargePercent"))) / 100;
    }

    /** The refusal for a redemption's wallet, amount, bank account or transaction password, else null. */
    static String redemptionDetails(Db db, Request r) {
        if (db.find("walletType", "name", r.get("creditType")) == null) {
            return "Invalid wallet " + r.get("creditType") + ".";
        }
        if (!r.get("amount").matches("[0-9.,]+") || r.number("amount") <= 0) {
            return "Invalid redemption amount.";
        }
        if (Wallets.account(db, r) == null) {
            return "Please select one of your bank accounts.";
        }
        return Members.checkTransactionPassword(db, r, "transactionPassword");
    }

    /** The package a re-entry buys: the member's unused PIN's, or the chosen one; null when neither is valid. */
    static Map<String, String> reEntryPackage(Db db, Request r) {
        if (r.get("reEntryMethod").equals("pin")) {
            return pinRefusal(db, r) == null ? db.find("package", "ID", db.find("pin", "code", r.get("pinCode").trim()).get("packageID")) : null;
        }
        Map<String, String> pack = db.find("package", "ID", r.get("packageID"));
        return pack != null && "Active".equals(pack.get("status")) ? pack : null;
    }

    /** The refusal for the pinCode of a re-entry, else null. */
    static String pinRefusal(Db db, Request r) {
        String code = r.get("pinCode").trim();
        Map<String, String> pin = db.find("pin", "code", code);
        if (code.isEmpty()) {
            return "Please enter a PIN code.";
        }
        if (pin == null || !pin.get("clientID").equals(String.valueOf(r.clientID))) {
            return "The PIN code " + code + " is not valid.";
        }
        return pin.get("status").equals("New") ? null : "The PIN code " + code + " has been used.";
    }

    /** The refusal for the topUpUnit and totalPrice of a top up, else null. */
    static String units(Db db, Request r) {
        if (!r.get("topUpUnit").trim().matches("[0-9]{1,9}") || Long.parseLong(r.get("topUpUnit").trim()) == 0) {
            return "Please enter a whole number of units.";
        }
        if (Math.abs(r.number("totalPrice") - unitsPrice(db, r)) >= 0.005) {
            return "The total price of " + r.get("topUpUnit").trim() + " units is " + Wallets.money(unitsPrice(db, r)) + ".";
        }
        return null;
    }

    static double unitsPrice(Db db, Request r) {
        return Long.parseLong(r.get("topUpUnit").trim()) * Double.parseDouble(Wallets.setting(db, "unitPrice"));
    }

    /** A one-page PDF certificate for the portfolio entry. */
    static byte[] certificate(Db db, Map<String, String> portfolio) {
        Map<String, String> member = db.find("member", "ID", portfolio.get("clientID"));
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String[] lines = {"Certificate " + portfolio.get("certificateNo"),
                "This certifies that " + member.get("name") + ", member " + member.get("memberID") + ",",
                "holds the " + db.find("package", "ID", portfolio.get("packageID")).get("display") + " package",
                "since " + day.format(new Date(Long.parseLong(portfolio.get("createdOn")) * 1000)) + "."};
        StringBuilder text = new StringBuilder("BT /F1 16 Tf 60 330 Td 22 TL");
        for (String line : lines) {
            text.append(" (").append(line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 420] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
