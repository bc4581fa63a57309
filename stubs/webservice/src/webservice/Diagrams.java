// Part of the web service stand-in: the sponsor and placement trees (from each member's sponsorID,
// uplineID and position) and the member's bonus reports (rows of the bonus table, by type).
package webservice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Diagrams {

    /** Downlines a page in the sponsor tree's horizontal view. */
    static final int HORIZONTAL_PAGE = 5;

    static void register(WebService ws) {
        Db db = ws.db;

        ws.on("getSponsorTree", r -> tree(db, r, "sponsorID", db.find("member", "ID", r.get("targetID"))));
        ws.on("getSponsorTreeByUsername", r -> tree(db, r, "sponsorID", byUsername(db, r)));
        ws.on("getPlacementTree", r -> tree(db, r, "uplineID", db.find("member", "ID", r.get("targetID"))));
        ws.on("getPlacementTreeByUsername", r -> tree(db, r, "uplineID", byUsername(db, r)));

        report(ws, "getMemberSponsorBonusReport", "sponsor", "grandTotalSponsorBonus");
        report(ws, "getMemberPairingBonusReport", "pairing", "grandTotalPairingBonus");
        report(ws, "getMemberRebateBonusReport", "rebate", "grandTotalRebateBonus");
        report(ws, "getMemberWaterBucketBonusReport", "waterBucket", "grandTotalWaterBucketBonus");
        report(ws, "getMemberGoldmineBonusReport", "goldmine", "grandTotalGoldmineBonus");
    }

    static Map<String, String> byUsername(Db db, Request r) {
        return db.find("member", "username", r.get("targetUsername").trim());
    }

    /** The target and its direct downlines by the link (sponsorID or uplineID), if the target is in the member's tree. */
    static Reply tree(Db db, Request r, String link, Map<String, String> target) {
        if (r.fields.containsKey("targetUsername") && r.get("targetUsername").trim().isEmpty()) {
            return Reply.refuse("Please enter a username.");
        }
        if (target == null) {
            return Reply.refuse("Member " + r.get("targetUsername", r.get("targetID")) + " does not exist.");
        }
        if (!inTree(db, link, target, r.clientID)) {
            return Reply.refuse("Member " + target.get("username") + " is not in your "
                    + (link.equals("sponsorID") ? "sponsor" : "placement") + " tree.");
        }
        List<Map<String, String>> downlines = new ArrayList<Map<String, String>>();
        for (Map<String, String> member : db.where("member", link, target.get("ID"))) {
            downlines.add(node(db, member, 1));
        }
        if (link.equals("sponsorID") && r.get("viewType").equals("Horizontal")) {
            int page = r.get("pageNumber").isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.get("pageNumber")));
            int from = Math.min(downlines.size(), (page - 1) * HORIZONTAL_PAGE);
            downlines = new ArrayList<Map<String, String>>(downlines.subList(from, Math.min(downlines.size(), from + HORIZONTAL_PAGE)));
        }
        Reply reply = Reply.ok();
        reply.data.child("target").addAll(node(db, target, 0));
        if (!downlines.isEmpty()) {
            reply.data.rows("downline", downlines);
        }
        return reply;
    }

    /** Whether the member is the client or below the client by the link. */
    static boolean inTree(Db db, String link, Map<String, String> member, long clientID) {
        while (member != null) {
            if (member.get("ID").equals(String.valueOf(clientID))) {
                return true;
            }
            member = db.find("member", "ID", member.get(link));
        }
        return false;
    }

    static Map<String, String> node(Db db, Map<String, String> member, int depth) {
        Map<String, String> pack = db.find("package", "ID", member.get("packageID"));
        long left = leg(db, member.get("ID"), "1");
        long right = leg(db, member.get("ID"), "2");
        return Db.row("ID", member.get("ID"), "username", member.get("username"), "name", member.get("name"),
                "memberID", member.get("memberID"), "createdOn", member.get("createdOn"),
                "package", pack == null ? "" : pack.get("display"), "position", member.get("position"), "depth", depth,
                "placementTotal_1", left, "placementTotal_2", right,
                "placementCFTotal_1", left - Math.min(left, right), "placementCFTotal_2", right - Math.min(left, right));
    }

    /** The bonus value of the packages placed in the member's leg (position 1 left, 2 right). */
    static long leg(Db db, String uplineID, String position) {
        long total = 0;
        for (Map<String, String> member : db.where("member", "uplineID", uplineID)) {
            if (position.equals(member.get("position"))) {
                Map<String, String> pack = db.find("package", "ID", member.get("packageID"));
                total += (pack == null ? 0 : (long) Double.parseDouble(pack.get("bonusValue")))
                        + leg(db, member.get("ID"), "1") + leg(db, member.get("ID"), "2");
            }
        }
        return total;
    }

    /** A report of the member's bonus rows of the type, newest first, within the Search screen's date range. */
    static void report(WebService ws, String command, String type, String totalKey) {
        Db db = ws.db;
        ws.on(command, r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            double total = 0;
            for (Map<String, String> bonus : db.where("bonus", "clientID", r.clientID)) {
                if (bonus.get("type").equals(type) && r.within("dateRange", bonus.get("createdOn"))) {
                    rows.add(row(db, bonus));
                    total += Double.parseDouble(bonus.get("amount"));
                }
            }
            Reply reply = Reply.ok();
            reply.data.rows("bonus", Db.page(Db.newestFirst(rows), r.get("pageNumber"))).add(totalKey, Wallets.money(total));
            return reply;
        });
    }

    /** A bonus row with the member's and the paying member's names and packages. */
    static Map<String, String> row(Db db, Map<String, String> bonus) {
        Map<String, String> row = new java.util.LinkedHashMap<String, String>(bonus);
        row.remove("type");
        Map<String, String> member = db.find("member", "ID", bonus.get("clientID"));
        Map<String, String> pack = db.find("package", "ID", member.get("packageID"));
        row.put("username", member.get("username"));
        row.put("name", member.get("name"));
        row.put("packageID", member.get("packageID"));
        row.put("packageDisplay", pack == null ? "-" : pack.get("display"));
        row.put("bonusDate", new SimpleDateFormat("yyyy-MM-dd").format(Long.parseLong(bonus.get("createdOn")) * 1000));
        Map<String, String> from = bonus.containsKey("fromID") ? db.find("member", "ID", bonus.get("fromID")) : null;
        if (from != null) {
            Map<String, String> fromPack = db.find("package", "ID", from.get("packageID"));
            row.put("fromUsername", from.get("username"));
            row.put("fromName", from.get("name"));
            row.put("fromPackageID", from.get("packageID"));
            row.put("fromPackageDisplay", fromPack == null ? "-" : fromPack.get("display"));
        }
        return row;
    }
}
