package twolearn.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import twolearn.server.StubServer.Endpoint;
import twolearn.server.StubServer.Reply;
import twolearn.server.StubServer.Request;

import static twolearn.server.StubServer.fail;
import static twolearn.server.StubServer.ok;
import static twolearn.server.StubServer.pick;

/**
 * 后台服务替身的首页部分：轮播图、五个网页栏目、支部成员、每日学习问答。
 * 状态在 StubServer 的 data 里：banners、columns、articles、users、quiz、quiz_answers。
 */
class HomeEndpoints {

    private static final String[] DETAIL_FIELDS = {"ACCOUNT", "ANSWERDAY", "ANSWERRETA", "AREANAME", "CHANNELID",
            "DEPTID", "EXTEND_CNJN", "EXTEND_DYSFG", "EXTEND_DYZRQ", "EXTEND_SGDZ", "EXTEND_WXD", "ID", "IMAGEURL",
            "MOBILE", "NATIONAL", "PARTYTIME", "PASSWORD", "PCDWZW", "POINTS", "POSITION", "STATUS", "USERNAME",
            "ZCAREA", "ZCISSJ", "ZCROLE", "ZCZW", "SEX"};

    private final StubServer server;

    HomeEndpoints(StubServer server) {
        this.server = server;
    }

    /** type 1 首页、2 驻村：ORDER、PIC、PICLINK；PICLINK 是本服务上的路径时给出完整地址。 */
    @Endpoint("MAIN_BANNER_URL")
    Reply banners(Request r) {
        JsonArray rv = new JsonArray();
        for (JsonElement e : server.list("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("TYPE").getAsInt() == r.num("type", 1)) {
                JsonObject row = pick(b, "ORDER", "PIC", "PICLINK");
                String link = b.get("PICLINK").getAsString();
                if (link.length() > 0 && !link.contains("://")) {
                    row.addProperty("PICLINK", server.host() + link);
                }
                rv.add(row);
            }
        }
        return ok(rv);
    }

    /** 一个栏目的网页：栏目名和它的文章；栏目由路径定（web_notice -> WEB_NOTICE）。 */
    @Endpoint(value = {"WEB_NOTICE", "WEB_DJZX", "WEB_ZXGZ", "WEB_DYJY", "WEB_ZCFG"}, prefix = true)
    Reply column(Request r) {
        String name = r.path.toUpperCase(Locale.ROOT);
        String title = server.data().getAsJsonObject("columns").get(name).getAsString();
        StringBuilder body = new StringBuilder("<h1>").append(title).append("</h1>");
        for (JsonElement e : server.list("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("COLUMN").getAsString().equals(name)) {
                body.append("<h3>").append(a.get("TITLE").getAsString()).append("</h3><p>")
                        .append(a.get("DATE").getAsString()).append("</p><p>")
                        .append(a.get("CONTENT").getAsString()).append("</p>");
            }
        }
        return StubServer.html(title, body.toString());
    }

    /** 同一支部（deptid）的其他人。 */
    @Endpoint("PERSON_LIST")
    Reply branchMembers(Request r) {
        JsonArray rv = new JsonArray();
        for (JsonElement e : server.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("DEPTID").getAsString().equals(r.str("deptid")) && !u.get("ID").getAsString().equals(r.str("userid"))) {
                rv.add(pick(u, "ACCOUNT", "CHANNELID", "ID", "IMAGEURL", "MOBILE", "POSITION", "USERNAME"));
            }
        }
        return ok(rv);
    }

    @Endpoint("GET_USEER_DETAIL")
    Reply userDetail(Request r) {
        JsonObject u = server.userById(r.str("userid"));
        return u == null ? fail(500, "用户不存在") : ok(pick(u, DETAIL_FIELDS));
    }

    /** 今天的题目；isChoose 标出这个人已经交过的选项。 */
    @Endpoint("GET_TOPIC")
    Reply topic(Request r) {
        JsonObject quiz = server.data().getAsJsonObject("quiz");
        if (quiz == null) {
            return fail(500, "今日无学习问答");
        }
        Set<String> chosen = chosen(r.str("userid"), quiz.get("studyid").getAsString());
        JsonObject rv = new JsonParser().parse(quiz.toString()).getAsJsonObject();
        for (JsonElement q : rv.getAsJsonArray("studyList")) {
            for (JsonElement a : q.getAsJsonObject().getAsJsonArray("ansList")) {
                JsonObject ans = a.getAsJsonObject();
                ans.addProperty("isChoose", chosen.contains(ans.get("id").getAsString()) ? 1 : 0);
            }
        }
        return ok(rv);
    }

    /**
     * anwerids：[{questid, answerid}]，多选一个选项一条。一题选的正好是它的全部正确选项才算对；
     * 正确率（EXTEND_DTL，例如 "67%"）记到这个人的 ANSWERRETA，答过题的不同日子数记到 ANSWERDAY。
     */
    @Endpoint("SUBMIT_TOPIC_ANSWER")
    Reply submitTopic(Request r) {
        JsonObject u = server.userById(r.str("userid"));
        JsonObject quiz = server.data().getAsJsonObject("quiz");
        if (u == null || quiz == null || !quiz.get("studyid").getAsString().equals(r.str("studyid"))
                || !r.body.has("anwerids") || !r.body.get("anwerids").isJsonArray()) {
            return fail(500, "答案提交失败");
        }
        String userId = u.get("ID").getAsString();
        String studyId = quiz.get("studyid").getAsString();
        for (Iterator<JsonElement> it = server.list("quiz_answers").iterator(); it.hasNext(); ) {
            JsonObject row = it.next().getAsJsonObject();
            if (row.get("USERID").getAsString().equals(userId) && row.get("STUDYID").getAsString().equals(studyId)) {
                it.remove();
            }
        }
        for (JsonElement e : r.body.getAsJsonArray("anwerids")) {
            JsonObject row = new JsonObject();
            row.addProperty("USERID", userId);
            row.addProperty("STUDYID", studyId);
            row.addProperty("QUESTID", e.getAsJsonObject().get("questid").getAsString());
            row.addProperty("ANSWERID", e.getAsJsonObject().get("answerid").getAsString());
            row.addProperty("DAY", StubServer.now().substring(0, 10));
            server.list("quiz_answers").add(row);
        }
        Set<String> chosen = chosen(userId, studyId);
        JsonArray questions = quiz.getAsJsonArray("studyList");
        int right = 0;
        for (JsonElement q : questions) {
            List<String> rightIds = new ArrayList<String>();
            List<String> picked = new ArrayList<String>();
            for (JsonElement a : q.getAsJsonObject().getAsJsonArray("ansList")) {
                String id = a.getAsJsonObject().get("id").getAsString();
                if (a.getAsJsonObject().get("isRight").getAsInt() == 1) {
                    rightIds.add(id);
                }
                if (chosen.contains(id)) {
                    picked.add(id);
                }
            }
            if (picked.equals(rightIds)) {
                right++;
            }
        }
        String rate = Math.round(right * 100f / questions.size()) + "%";
        u.addProperty("ANSWERRETA", rate);
        Set<String> days = new HashSet<String>();
        for (JsonElement e : server.list("quiz_answers")) {
            if (e.getAsJsonObject().get("USERID").getAsString().equals(userId)) {
                days.add(e.getAsJsonObject().get("DAY").getAsString());
            }
        }
        u.addProperty("ANSWERDAY", String.valueOf(days.size()));
        JsonObject rv = new JsonObject();
        rv.addProperty("EXTEND_DTL", rate);
        return ok(rv);
    }

    private Set<String> chosen(String userId, String studyId) {
        Set<String> ids = new HashSet<String>();
        for (JsonElement e : server.list("quiz_answers")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("USERID").getAsString().equals(userId) && row.get("STUDYID").getAsString().equals(studyId)) {
                ids.add(row.get("ANSWERID").getAsString());
            }
        }
        return ids;
    }
}
