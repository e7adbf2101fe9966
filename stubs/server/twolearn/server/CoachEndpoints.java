package twolearn.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import twolearn.server.StubServer.Endpoint;
import twolearn.server.StubServer.Reply;
import twolearn.server.StubServer.Request;

import static twolearn.server.StubServer.fail;
import static twolearn.server.StubServer.now;
import static twolearn.server.StubServer.ok;
import static twolearn.server.StubServer.pick;
import static twolearn.server.StubServer.str;

/**
 * 后台服务替身的驻村辅导（问答）部分。状态在 StubServer 的 data 里：questions，一行一个提问：ID（q1、q2 ...）、
 * ASKUSER（提问人 id）、ASKCONTENT、ANSWERUSER（辅导员 id）、ANSWERREGION（区域 AREAID，市级为 520100）、
 * ANSWERDEPT（部门 AREAID）、ASKTIME（yyyy-MM-dd HH:mm）、VIEWCOUNT（数字）、ISFINISH（"0"/"1"）、
 * ANSWERCONTENT、ANSWERTIME、ANSWERSUPPORT（"" 未评，"1" 满意，"2" 基本满意，"3" 不满意）。
 * 辅导员是 ZCTUTOR "0" 的用户（TUTORDEPT 是所在部门），领导是 ZCTUTOR "1"。
 */
class CoachEndpoints {

    private static final String[] LIST_FIELDS = {"ANSWERUSER", "ASKCONTENT", "ANSWERDEPT", "ANSWERREGION", "ASKTIME",
            "ID", "VIEWCOUNT", "ISFINISH"};

    /** 新的在前（ASKTIME 同格式，按文字比就是按时间比），同时间的编号大的在前。 */
    private static final Comparator<JsonObject> NEWEST = new Comparator<JsonObject>() {
        @Override
        public int compare(JsonObject a, JsonObject b) {
            int c = b.get("ASKTIME").getAsString().compareTo(a.get("ASKTIME").getAsString());
            return c != 0 ? c : Integer.compare(number(b), number(a));
        }
    };

    /** 看的人多的在前，一样多时新的在前。 */
    private static final Comparator<JsonObject> HOTTEST = new Comparator<JsonObject>() {
        @Override
        public int compare(JsonObject a, JsonObject b) {
            int c = Integer.compare(b.get("VIEWCOUNT").getAsInt(), a.get("VIEWCOUNT").getAsInt());
            return c != 0 ? c : NEWEST.compare(a, b);
        }
    };

    private final StubServer server;

    CoachEndpoints(StubServer server) {
        this.server = server;
    }

    // ---------------------------------------------------------------- 提问人：列表、详情、评价、撤销、提问

    @Endpoint("GET_NEW_ANSWER")
    Reply newest(Request r) {
        return list(questions(null, null), NEWEST, r);
    }

    @Endpoint("GET_HOT_ANSWER")
    Reply hottest(Request r) {
        return list(questions(null, null), HOTTEST, r);
    }

    @Endpoint("GET_MY_ANSWER")
    Reply mine(Request r) {
        return list(questions("ASKUSER", r.str("userid")), NEWEST, r);
    }

    /** 详情；辅导员看时带 answeruser，必须是这个问题的辅导员。 */
    @Endpoint("GET_ANSWER_DETAIL")
    Reply detail(Request r) {
        JsonObject q = question(r);
        if (q == null) {
            return fail(500, "问题不存在");
        }
        if (r.str("answeruser").length() > 0 && !r.str("answeruser").equals(str(q, "ANSWERUSER"))) {
            return fail(500, "不是这个问题的辅导员");
        }
        JsonObject asker = server.userById(str(q, "ASKUSER"));
        JsonObject rv = new JsonObject();
        rv.addProperty("ASKUSERIMAGE", str(asker, "IMAGEURL"));
        rv.addProperty("ASKUSER", str(asker, "USERNAME"));
        rv.addProperty("ASKTIME", str(q, "ASKTIME"));
        rv.addProperty("ASKCONTENT", str(q, "ASKCONTENT"));
        rv.addProperty("ASKUSERMOBILE", str(asker, "MOBILE"));
        rv.addProperty("ISFINISH", str(q, "ISFINISH"));
        rv.addProperty("ANSWERUSER", str(server.userById(str(q, "ANSWERUSER")), "USERNAME"));
        rv.addProperty("ANSWERTIME", str(q, "ANSWERTIME"));
        rv.addProperty("ANSWERCONTENT", str(q, "ANSWERCONTENT"));
        rv.addProperty("ANSWERSUPPORT", str(q, "ANSWERSUPPORT"));
        return ok(rv);
    }

    @Endpoint("COMMIT_HITNUM")
    Reply hit(Request r) {
        JsonObject q = question(r);
        if (q == null) {
            return fail(500, "问题不存在");
        }
        synchronized (server) {
            q.addProperty("VIEWCOUNT", q.get("VIEWCOUNT").getAsInt() + 1);
        }
        return ok("success");
    }

    /** 评价：只有提问人，只对已回复、还没评过的问题，answersupport 是 1、2、3 之一。 */
    @Endpoint("COMMIT_EVALAUTE")
    Reply rate(Request r) {
        JsonObject q = question(r);
        String support = r.str("answersupport");
        if (q == null) {
            return fail(500, "问题不存在");
        }
        if (!r.str("askuser").equals(str(q, "ASKUSER"))) {
            return fail(500, "只能评价自己的提问");
        }
        if (!"1".equals(str(q, "ISFINISH")) || str(q, "ANSWERSUPPORT").length() > 0) {
            return fail(500, "问题未回复或已评价");
        }
        if (!support.equals("1") && !support.equals("2") && !support.equals("3")) {
            return fail(500, "评价无效");
        }
        synchronized (server) {
            q.addProperty("ANSWERSUPPORT", support);
        }
        return ok("success");
    }

    /** 撤销：只有提问人，只对未回复、提问不到 30 分钟的问题。 */
    @Endpoint("COMMIT_REVOKE")
    Reply revoke(Request r) {
        JsonObject q = question(r);
        if (q == null) {
            return fail(500, "问题不存在");
        }
        if (!r.str("askuser").equals(str(q, "ASKUSER"))) {
            return fail(500, "只能撤销自己的提问");
        }
        if (!"0".equals(str(q, "ISFINISH"))) {
            return fail(500, "问题已回复，不能撤销");
        }
        try {
            long asked = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(str(q, "ASKTIME")).getTime();
            if (System.currentTimeMillis() - asked >= 30 * 60 * 1000L) {
                return fail(500, "提问已超过 30 分钟，不能撤销");
            }
        } catch (ParseException e) {
            return fail(500, "提问时间无效");
        }
        synchronized (server) {
            server.list("questions").remove(q);
        }
        JsonObject rv = new JsonObject();
        rv.addProperty("MSG", "撤销成功");
        return ok(rv);
    }

    /** 提问：辅导员必须属于 answerdept，部门必须属于 answerregion（市级部门为 520100）。 */
    @Endpoint("QUESION_COMMIT")
    Reply ask(Request r) {
        String content = r.str("askcontent").trim();
        JsonObject tutor = server.userById(r.str("answeruser"));
        JsonObject dept = server.find("departments", "AREAID", r.str("answerdept"));
        if (server.userById(r.str("askuser")) == null || content.length() == 0) {
            return fail(500, "提交失败");
        }
        if (!isTutor(tutor) || !r.str("answerdept").equals(str(tutor, "TUTORDEPT"))
                || dept == null || !r.str("answerregion").equals(str(dept, "PARENTID"))) {
            return fail(500, "辅导员、部门与区域不符");
        }
        JsonObject q = new JsonObject();
        synchronized (server) {
            int max = 0;
            for (JsonElement e : server.list("questions")) {
                max = Math.max(max, number(e.getAsJsonObject()));
            }
            q.addProperty("ID", "q" + (max + 1));
            q.addProperty("ASKUSER", r.str("askuser"));
            q.addProperty("ASKCONTENT", content);
            q.addProperty("ANSWERUSER", r.str("answeruser"));
            q.addProperty("ANSWERREGION", r.str("answerregion"));
            q.addProperty("ANSWERDEPT", r.str("answerdept"));
            q.addProperty("ASKTIME", now());
            q.addProperty("VIEWCOUNT", 0);
            q.addProperty("ISFINISH", "0");
            q.addProperty("ANSWERCONTENT", "");
            q.addProperty("ANSWERTIME", "");
            q.addProperty("ANSWERSUPPORT", "");
            server.list("questions").add(q);
        }
        return ok("success");
    }

    // ---------------------------------------------------------------- 选部门、辅导员，项目库

    @Endpoint("GET_MUNICIPAL_LIST")
    Reply cityDepartments(Request r) {
        return ok(rows("departments", "PARENTID", "520100", "NAME", "AREAID"));
    }

    @Endpoint("GET_COUNTY_LIST")
    Reply counties(Request r) {
        return ok(rows("regions", "LEVELTYPE", "3", "NAME", "AREAID"));
    }

    @Endpoint("GET_COUNTY_DEPARTMENT")
    Reply countyDepartments(Request r) {
        return ok(rows("departments", "PARENTID", r.str("areaid"), "NAME", "AREAID"));
    }

    /** areaid 是部门的 AREAID。 */
    @Endpoint("GET_TUTOR_LIST")
    Reply tutors(Request r) {
        JsonArray rv = new JsonArray();
        for (JsonObject u : tutors()) {
            if (str(u, "TUTORDEPT").equals(r.str("areaid"))) {
                rv.add(pick(u, "POSITION", "CONFINES", "ID", "USERNAME", "MOBILE"));
            }
        }
        return ok(rv);
    }

    /** 网页（GET ?deptId=&userId=）：部门名和这个部门已回复的问答。 */
    @Endpoint("GET_QUESTION_LIB")
    Reply library(Request r) {
        JsonObject dept = server.find("departments", "AREAID", r.str("deptId"));
        if (dept == null) {
            return StubServer.html("项目库", "<p>没有这个部门</p>");
        }
        StringBuilder body = new StringBuilder("<h1>").append(str(dept, "NAME")).append("</h1>");
        List<JsonObject> answered = questions("ANSWERDEPT", r.str("deptId"));
        Collections.sort(answered, NEWEST);
        for (JsonObject q : answered) {
            if ("1".equals(str(q, "ISFINISH"))) {
                body.append("<h3>问：").append(str(q, "ASKCONTENT")).append("</h3><p>答：")
                        .append(str(q, "ANSWERCONTENT")).append("</p>");
            }
        }
        return StubServer.html("项目库", body.toString());
    }

    // ---------------------------------------------------------------- 辅导员：统计、列表、回复、修改

    /** 回复率和满意率。 */
    @Endpoint("GET_TUTOR_COUNT")
    Reply tutorStats(Request r) {
        if (!isTutor(server.userById(r.str("userid")))) {
            return fail(500, "不是辅导员");
        }
        int[] s = stats(r.str("userid"));
        JsonObject rv = new JsonObject();
        rv.addProperty("HFL", rate(s[1], s[0]));
        rv.addProperty("MYL", rate(s[3], s[2]));
        return ok(rv);
    }

    /** 这个辅导员的未回复（isfinish 0）或已回复（1）问题，新的在前。 */
    @Endpoint("GET_TUTOR_NO_ANSWER_COUNT")
    Reply tutorQuestions(Request r) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        List<JsonObject> mine = questions("ANSWERUSER", r.str("userid"));
        Collections.sort(mine, NEWEST);
        for (JsonObject q : mine) {
            if (str(q, "ISFINISH").equals(r.str("isfinish"))) {
                JsonObject asker = server.userById(str(q, "ASKUSER"));
                JsonObject row = pick(q, "ASKCONTENT", "ASKTIME", "ID", "ISFINISH");
                row.addProperty("ASKUSERIMAGE", str(asker, "IMAGEURL"));
                row.addProperty("ASKUSER", str(asker, "USERNAME"));
                rows.add(row);
            }
        }
        return ok(StubServer.page(rows, r, "ASKUSERIMAGE", "ASKUSER", "ASKCONTENT", "ASKTIME", "ID", "ISFINISH"));
    }

    /** 第一次回复：只有这个问题的辅导员，只对未回复的问题。 */
    @Endpoint("GET_UPDATA_ANSWER")
    Reply answer(Request r) {
        JsonObject q = question(r);
        if (!canAnswer(q, r) || !"0".equals(str(q, "ISFINISH"))) {
            return fail(500, "回复失败");
        }
        synchronized (server) {
            q.addProperty("ANSWERCONTENT", r.str("answercontent").trim());
            q.addProperty("ANSWERTIME", now());
            q.addProperty("ISFINISH", "1");
        }
        return ok("success");
    }

    /** 修改回复：只有这个问题的辅导员，只对已回复的问题；评价不动。 */
    @Endpoint("COMMIT_REANSWER")
    Reply reanswer(Request r) {
        JsonObject q = question(r);
        if (!canAnswer(q, r) || !"1".equals(str(q, "ISFINISH"))) {
            return fail(500, "修改失败");
        }
        synchronized (server) {
            q.addProperty("ANSWERCONTENT", r.str("answercontent").trim());
            q.addProperty("ANSWERTIME", now());
        }
        JsonObject rv = new JsonObject();
        rv.addProperty("MSG", "修改成功");
        return ok(rv);
    }

    // ---------------------------------------------------------------- 领导：总数和每个辅导员

    /** 全部问题（都是问辅导员的）的总数、已回复数、回复率、满意率。 */
    @Endpoint("GET_UPDATA_LEADER")
    Reply leaderStats(Request r) {
        if (!isLeader(r)) {
            return fail(500, "不是领导");
        }
        int[] s = stats(null);
        JsonObject rv = new JsonObject();
        rv.addProperty("QUESTCOUNT", String.valueOf(s[0]));
        rv.addProperty("HFCOUNT", String.valueOf(s[1]));
        rv.addProperty("HFL", rate(s[1], s[0]));
        rv.addProperty("MYL", rate(s[3], s[2]));
        return ok(rv);
    }

    /** 每个辅导员一行（按数据里的顺序），不分页。 */
    @Endpoint("GET_LEADER_TUTOR_COUNT")
    Reply leaderTutors(Request r) {
        if (!isLeader(r)) {
            return fail(500, "不是领导");
        }
        JsonArray rv = new JsonArray();
        for (JsonObject u : tutors()) {
            int[] s = stats(str(u, "ID"));
            JsonObject row = pick(u, "IMAGEURL", "MOBILE", "POSITION");
            row.addProperty("QUESTCOUNT", String.valueOf(s[0]));
            row.addProperty("USERNAME", str(u, "USERNAME"));
            row.addProperty("WHFCOUNT", String.valueOf(s[0] - s[1]));
            row.addProperty("DTL", rate(s[1], s[0]));
            row.addProperty("ID", str(u, "ID"));
            rv.add(row);
        }
        return ok(rv);
    }

    // ---------------------------------------------------------------- 工具

    /**
     * 百分比（不带 %）：part * 100 / whole，整数除法（向下取整），whole 为 0 时是 "0"。
     * 回复率 = 已回复 / 提问数，满意率 = 评了 1 或 2 的 / 评过的。
     */
    static String rate(int part, int whole) {
        return whole == 0 ? "0" : String.valueOf(part * 100 / whole);
    }

    /** 一个辅导员（tutor 为 null 时全部）的 {提问数, 已回复, 已评价, 满意或基本满意}。 */
    private int[] stats(String tutor) {
        int[] s = new int[4];
        for (JsonObject q : questions("ANSWERUSER", tutor)) {
            String support = str(q, "ANSWERSUPPORT");
            s[0]++;
            s[1] += "1".equals(str(q, "ISFINISH")) ? 1 : 0;
            s[2] += support.length() > 0 ? 1 : 0;
            s[3] += support.equals("1") || support.equals("2") ? 1 : 0;
        }
        return s;
    }

    /** 按 comparator 排好，一页列表行：辅导员名、部门名、区域名，VIEWCOUNT 为整数文字。 */
    private Reply list(List<JsonObject> questions, Comparator<JsonObject> order, Request r) {
        Collections.sort(questions, order);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject q : questions) {
            JsonObject row = pick(q, "ASKCONTENT", "ASKTIME", "ID", "ISFINISH");
            row.addProperty("ANSWERUSER", str(server.userById(str(q, "ANSWERUSER")), "USERNAME"));
            row.addProperty("ANSWERDEPT", str(server.find("departments", "AREAID", str(q, "ANSWERDEPT")), "NAME"));
            row.addProperty("ANSWERREGION", str(server.find("regions", "AREAID", str(q, "ANSWERREGION")), "NAME"));
            row.addProperty("VIEWCOUNT", String.valueOf(q.get("VIEWCOUNT").getAsInt()));
            rows.add(row);
        }
        return ok(StubServer.page(rows, r, LIST_FIELDS));
    }

    /** 问题里 key 等于 value 的（key 为 null 或 value 为 null 时全部），数据里的顺序。 */
    private List<JsonObject> questions(String key, String value) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        synchronized (server) {
            for (JsonElement e : server.list("questions")) {
                JsonObject q = e.getAsJsonObject();
                if (key == null || value == null || str(q, key).equals(value)) {
                    found.add(q);
                }
            }
        }
        return found;
    }

    /** 集合 name 里 key 等于 value 的行，每行只给 keys。 */
    private JsonArray rows(String name, String key, String value, String... keys) {
        JsonArray rv = new JsonArray();
        for (JsonElement e : server.list(name)) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                rv.add(pick(e.getAsJsonObject(), keys));
            }
        }
        return rv;
    }

    private List<JsonObject> tutors() {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : server.list("users")) {
            if (isTutor(e.getAsJsonObject())) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    private JsonObject question(Request r) {
        return server.find("questions", "ID", r.str("askid"));
    }

    private static boolean isTutor(JsonObject u) {
        return u != null && "0".equals(str(u, "ZCTUTOR"));
    }

    private boolean isLeader(Request r) {
        return "1".equals(str(server.userById(r.str("userid")), "ZCTUTOR"));
    }

    /** 回复和修改共用：问题存在，answeruser 是它的辅导员，内容去掉空白后不空。 */
    private static boolean canAnswer(JsonObject q, Request r) {
        return q != null && r.str("answeruser").equals(str(q, "ANSWERUSER"))
                && r.str("answercontent").trim().length() > 0;
    }

    /** "q12" -> 12。 */
    private static int number(JsonObject q) {
        try {
            return Integer.parseInt(str(q, "ID").substring(1));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
