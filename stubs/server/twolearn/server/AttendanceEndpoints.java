package twolearn.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import twolearn.server.StubServer.Endpoint;
import twolearn.server.StubServer.Reply;
import twolearn.server.StubServer.Request;

import static twolearn.server.StubServer.fail;
import static twolearn.server.StubServer.ok;
import static twolearn.server.StubServer.pick;
import static twolearn.server.StubServer.role;

/**
 * 后台服务替身的考勤部分：请假、出差申请和逐级审批。申请存在 data 的 leaves 里。
 * 审批按驻村角色一级一级往上：第 k 级由角色 k+1 审批（1 组长，2 分队长，3 副队长，4 队长），
 * 申请人从自己那一级往上走 LEAVETYPE 级（1 三天以内，2 四到七天，3 七天以上）。每一级找地区（ZCAREA）管得着
 * 申请地区、角色不低于这一级的人里角色最低的，同一个人连着的几级只审一次；一个审批人也没有时申请不成功。
 * OPINION：0 审批中，中间一级同意后是那一级的号，最后一级同意后是 5，拒绝或本人撤销是 -1。
 */
class AttendanceEndpoints {

    private static final String[] ROW = {"KQID", "USERNAME", "OPINION", "STARTTIME", "ENDTIME", "TYPE", "LEAVETYPE"};
    private static final List<String> TYPES = Arrays.asList("1", "2", "3", "4", "5", "6");
    /** 能审批的角色：组长到市级（区域负责人不管考勤）。 */
    private static final int TOP_ROLE = 8;

    private final StubServer server;

    AttendanceEndpoints(StubServer server) {
        this.server = server;
    }

    /** 请假时长：起止日期都算在内，3 天以内为 1，4-7 天为 2，更长为 3。 */
    @Endpoint("GET_LEAVE_DAYS")
    Reply leaveDays(Request r) {
        int days = days(r.str("starttime"), r.str("endtime"));
        if (days < 1) {
            return fail(500, "结束日期不能早于开始日期");
        }
        JsonObject rv = new JsonObject();
        rv.addProperty("LEAVETYPE", leaveType(days));
        return ok(rv);
    }

    /** 存下申请并排好审批人；日期、类型、事由不对或找不到审批人时 STATUS 为 "0"。 */
    @Endpoint("CREATE_NEW_LEAVE")
    Reply create(Request r) {
        JsonObject u = server.userById(r.str("userid"));
        int days = days(r.str("starttime"), r.str("endtime"));
        JsonObject rv = new JsonObject();
        rv.addProperty("STATUS", "0");
        if (u == null || days < 1 || !TYPES.contains(r.str("type")) || r.dec("remarks").trim().length() == 0) {
            return ok(rv);
        }
        String leaveType = leaveType(days);
        int start = role(u) <= 1 ? 0 : role(u) - 1;
        JsonArray chain = new JsonArray();
        JsonArray levels = new JsonArray();
        for (int level = start + 1; level <= start + Integer.parseInt(leaveType); level++) {
            JsonObject approver = approver(r.str("region"), level + 1, u);
            if (approver == null) {
                continue;
            }
            if (chain.size() > 0 && chain.get(chain.size() - 1).getAsString().equals(approver.get("ID").getAsString())) {
                levels.set(levels.size() - 1, new JsonPrimitive(level));
            } else {
                chain.add(approver.get("ID"));
                levels.add(level);
            }
        }
        if (chain.size() == 0) {
            return ok(rv);
        }
        JsonObject leave = new JsonObject();
        leave.addProperty("KQID", String.valueOf(server.list("leaves").size() + 1));
        leave.add("USERID", u.get("ID"));
        leave.addProperty("USERNAME", r.dec("username"));
        leave.addProperty("REMARKS", r.dec("remarks"));
        leave.addProperty("STARTTIME", r.str("starttime"));
        leave.addProperty("ENDTIME", r.str("endtime"));
        leave.addProperty("TYPE", r.str("type"));
        leave.addProperty("LEAVETYPE", leaveType);
        leave.addProperty("LEAVEDAY", days);
        leave.addProperty("AREANAME", u.get("AREANAME").getAsString());
        leave.addProperty("PICTURE", r.str("pictureid"));
        leave.addProperty("OPINION", "0");
        leave.add("CHAIN", chain);
        leave.add("LEVELS", levels);
        leave.addProperty("STEP", 0);
        leave.add("DEALS", new JsonArray());
        server.list("leaves").add(leave);
        rv.addProperty("STATUS", "1");
        return ok(rv);
    }

    /** 等这个人审批的申请（审批到他这一级的）。 */
    @Endpoint("GET_WAIT_APPROVAL_MANAGE")
    Reply waiting(Request r) {
        JsonArray rv = new JsonArray();
        for (JsonObject leave : leaves()) {
            if (!done(leave) && next(leave).equals(r.str("dealid"))) {
                rv.add(pick(leave, ROW));
            }
        }
        return ok(rv);
    }

    /** 这个人审批过的别人的申请，按页给出。 */
    @Endpoint("GET_ALREADY_PS_LEAVE_BYUSERID")
    Reply dealt(Request r) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject leave : leaves()) {
            if (!own(leave, r.str("userid")) && dealtBy(leave, r.str("userid"))) {
                found.add(leave);
            }
        }
        return ok(StubServer.page(found, r, ROW));
    }

    /** 本人还在审批中的申请。 */
    @Endpoint("GET_NO_PS_LEAVEBYUSERID_PERSON")
    Reply ownPending(Request r) {
        return ownList(r, false);
    }

    /** 本人已同意、已拒绝或已撤销的申请。 */
    @Endpoint("GET_ALREADY_PS_LEAVE_BYUSERID_PERSON")
    Reply ownDone(Request r) {
        return ownList(r, true);
    }

    @Endpoint("GET_LEVAE_DETAIL")
    Reply detail(Request r) {
        JsonObject leave = leave(r);
        if (leave == null) {
            return fail(500, "申请不存在");
        }
        JsonObject rv = pick(leave, "KQID", "REMARKS", "STARTTIME", "ENDTIME", "TYPE", "AREANAME", "LEAVEDAY",
                "USERNAME", "PICTURE");
        rv.add("IMAGEURL", server.userById(leave.get("USERID").getAsString()).get("IMAGEURL"));
        JsonObject next = done(leave) ? null : server.userById(next(leave));
        rv.addProperty("NEXTDEALNAME", next == null ? "" : next.get("USERNAME").getAsString());
        return ok(rv);
    }

    /** 审批记录：谁、何时、同意（1）还是拒绝（0）。 */
    @Endpoint("GET_APPROVAL_MANAGE")
    Reply deals(Request r) {
        JsonObject leave = leave(r);
        if (leave == null) {
            return fail(500, "申请不存在");
        }
        JsonArray rv = new JsonArray();
        for (JsonElement e : leave.getAsJsonArray("DEALS")) {
            JsonObject deal = pick(e.getAsJsonObject(), "PROCESSINGTIME", "ISPS", "DEALNAME", "DEALID");
            deal.add("IMAGEURL", server.userById(deal.get("DEALID").getAsString()).get("IMAGEURL"));
            rv.add(deal);
        }
        return ok(rv);
    }

    /** 当前一级的审批人同意（status 1）或拒绝（0）；申请人本人 status 0 是撤销。 */
    @Endpoint("SET_APPROVAL_STATUE")
    Reply decide(Request r) {
        JsonObject leave = leave(r);
        String dealer = r.str("dealid");
        boolean agree = "1".equals(r.str("status"));
        if (leave == null || done(leave)) {
            return fail(500, "该申请已处理");
        }
        boolean cancel = !agree && own(leave, dealer);
        if (!cancel && !next(leave).equals(dealer)) {
            return fail(500, "无权审批该申请");
        }
        String opinion = "-1";
        if (agree) {
            int step = leave.get("STEP").getAsInt() + 1;
            leave.addProperty("STEP", step);
            JsonArray levels = leave.getAsJsonArray("LEVELS");
            opinion = step == levels.size() ? "5" : levels.get(step - 1).getAsString();
        }
        leave.addProperty("OPINION", opinion);
        JsonObject deal = new JsonObject();
        deal.addProperty("DEALID", dealer);
        deal.addProperty("DEALNAME", r.dec("dealname"));
        deal.addProperty("ISPS", agree ? "1" : "0");
        deal.addProperty("PROCESSINGTIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        leave.getAsJsonArray("DEALS").add(deal);
        return ok("success");
    }

    private Reply ownList(Request r, boolean done) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject leave : leaves()) {
            if (own(leave, r.str("userid")) && done(leave) == done) {
                found.add(leave);
            }
        }
        return ok(StubServer.page(found, r, ROW));
    }

    private JsonObject leave(Request r) {
        return server.find("leaves", "KQID", r.str("kqid"));
    }

    /** 全部申请，新的在前。 */
    private List<JsonObject> leaves() {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : server.list("leaves")) {
            rows.add(0, e.getAsJsonObject());
        }
        return rows;
    }

    /**
     * 管得着这个地区（ZCAREA 是地区编号的开头）、角色在 role 到市级之间的人里角色最低的一个，不算申请人自己。
     */
    private JsonObject approver(String region, int role, JsonObject applicant) {
        JsonObject best = null;
        for (JsonElement e : server.list("users")) {
            JsonObject u = e.getAsJsonObject();
            String area = u.get("ZCAREA").getAsString();
            if (u != applicant && role(u) >= role && role(u) <= TOP_ROLE && area.length() > 0
                    && region.startsWith(area) && (best == null || role(u) < role(best))) {
                best = u;
            }
        }
        return best;
    }

    private static String next(JsonObject leave) {
        JsonArray chain = leave.getAsJsonArray("CHAIN");
        int step = leave.get("STEP").getAsInt();
        return step < chain.size() ? chain.get(step).getAsString() : "";
    }

    private static boolean done(JsonObject leave) {
        String opinion = leave.get("OPINION").getAsString();
        return opinion.equals("5") || opinion.equals("-1");
    }

    private static boolean own(JsonObject leave, String userId) {
        return leave.get("USERID").getAsString().equals(userId);
    }

    private static boolean dealtBy(JsonObject leave, String userId) {
        for (JsonElement e : leave.getAsJsonArray("DEALS")) {
            if (e.getAsJsonObject().get("DEALID").getAsString().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private static String leaveType(int days) {
        return days <= 3 ? "1" : days <= 7 ? "2" : "3";
    }

    /** 起止日期（yyyy-MM-dd）之间的天数，两头都算；日期不对时为 0。 */
    private static int days(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            long diff = format.parse(end).getTime() - format.parse(start).getTime();
            return diff < 0 ? 0 : (int) Math.round(diff / 86400000.0) + 1;
        } catch (ParseException e) {
            return 0;
        }
    }
}
