/*
 * Serves the meeting endpoints by reading and changing two JSON row lists kept in the shared
 * StubServer: "meetings" and "meeting_logs". Each handler reads its parameters from the Request,
 * finds rows by ID or filters them, and builds the reply with ok, fail, pick or page. Meeting
 * times are "yyyy-MM-dd HH:mm" text, which sorts by time; they are parsed to Date only to test
 * whether a meeting has ended and to push an end time later. CREATE_MEET is refused while the
 * originator still has a meeting whose end lies ahead, and ending early resets ENDTIME to now.
 * PEOPLE and FILES are comma lists that are resolved to users and file names, and ids that no
 * longer resolve are dropped.
 */
package twolearn.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import twolearn.server.StubServer.Endpoint;
import twolearn.server.StubServer.Reply;
import twolearn.server.StubServer.Request;

import static twolearn.server.StubServer.fail;
import static twolearn.server.StubServer.ok;
import static twolearn.server.StubServer.pick;

/**
 * 后台服务替身的三会一课部分：会议列表、发起、详情、结束、延时、聊天、参会人员、材料。
 * 状态在 StubServer 的 data 里：meetings（PEOPLE、FILES 是逗号分隔的用户 id、文件 id）、meeting_logs。
 */
class MeetEndpoints {

    private static final String MINUTE = "yyyy-MM-dd HH:mm";

    private final StubServer server;

    MeetEndpoints(StubServer server) {
        this.server = server;
    }

    /** 本支部（deptid）的会议，按会议类型和线上/线下（为空时不限）筛选，开始时间新的在前，按页给出。 */
    @Endpoint("GET_MEET")
    Reply meetings(Request r) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : server.list("meetings")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("DEPTID").getAsString().equals(r.str("deptid"))
                    && (r.str("meetingtype").length() == 0 || m.get("MEETINGTYPE").getAsString().equals(r.str("meetingtype")))
                    && (r.str("type").length() == 0 || m.get("TYPE").getAsString().equals(r.str("type")))) {
                found.add(m);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("BEGINTIME").getAsString().compareTo(a.get("BEGINTIME").getAsString());
            }
        });
        return ok(StubServer.page(found, r, "ADDRESS", "BEGINTIME", "ENDTIME", "ID", "MEETINGTYPE", "THEME", "TYPE",
                "OFFLINEIMAGE"));
    }

    /** 这个人发起的会议里有没有还没结束的。 */
    @Endpoint("ISHAVE_MEETING")
    Reply hasMeeting(Request r) throws ParseException {
        JsonObject rv = new JsonObject();
        rv.addProperty("result", unfinished(r.str("userid")));
        return ok(rv);
    }

    /** 发起线上会议，返回新会议的 id；标题、参会人员不能为空，还有没结束的会议时不能再发起。 */
    @Endpoint("CREATE_MEET")
    Reply create(Request r) throws ParseException {
        JsonObject u = server.userById(r.str("userid"));
        if (u == null || r.dec("theme").trim().length() == 0 || r.str("meetingpeople").length() == 0
                || unfinished(r.str("userid"))) {
            return fail(500, "会议发起失败");
        }
        format().parse(r.str("begintime"));
        format().parse(r.str("endtime"));
        JsonObject m = new JsonObject();
        String id = "m" + (server.list("meetings").size() + 1);
        m.addProperty("ID", id);
        m.addProperty("THEME", r.dec("theme"));
        m.addProperty("MEETINGTYPE", r.str("meetingtype"));
        m.addProperty("MEETINGCATEGORY", r.str("meetingcategory"));
        m.addProperty("TYPE", "1");
        m.addProperty("ADDRESS", "");
        m.addProperty("BEGINTIME", r.str("begintime"));
        m.addProperty("ENDTIME", r.str("endtime"));
        m.addProperty("ORIGINATORID", u.get("ID").getAsString());
        m.addProperty("DEPTID", u.get("DEPTID").getAsString());
        m.addProperty("PEOPLE", r.str("meetingpeople"));
        m.addProperty("FILES", r.str("meetingcl"));
        m.addProperty("OFFLINEIMAGE", "");
        server.list("meetings").add(m);
        return ok(id);
    }

    @Endpoint("GET_MEET_BYID")
    Reply meeting(Request r) {
        JsonObject m = server.find("meetings", "ID", r.str("meetingid"));
        return m == null ? fail(500, "会议获取失败")
                : ok(pick(m, "ADDRESS", "BEGINTIME", "ENDTIME", "MEETINGTYPE", "THEME", "TYPE", "ORIGINATORID"));
    }

    /** 只有发起人能提前结束：结束时间改成现在。 */
    @Endpoint("ONLINE_MEET_END")
    Reply end(Request r) {
        JsonObject m = server.find("meetings", "ID", r.str("meetingid"));
        boolean ended = m != null && m.get("ORIGINATORID").getAsString().equals(r.str("userid"));
        if (ended) {
            m.addProperty("ENDTIME", format().format(new Date()));
        }
        JsonObject rv = new JsonObject();
        rv.addProperty("result", ended);
        return ok(rv);
    }

    /** 结束时间往后延 hours（1-4）小时。 */
    @Endpoint("MEET_ADD_DURATION")
    Reply addDuration(Request r) throws ParseException {
        JsonObject m = server.find("meetings", "ID", r.str("meetingid"));
        int hours = r.num("hours", 0);
        if (m == null || hours < 1 || hours > 4) {
            return fail(500, "会议延时失败");
        }
        Calendar end = Calendar.getInstance();
        end.setTime(format().parse(m.get("ENDTIME").getAsString()));
        end.add(Calendar.HOUR_OF_DAY, hours);
        m.addProperty("ENDTIME", format().format(end.getTime()));
        return ok("success");
    }

    /** 会议的聊天记录，先发的在前。 */
    @Endpoint("GET_MEET_LOG")
    Reply log(Request r) {
        JsonArray rv = new JsonArray();
        for (JsonElement e : server.list("meeting_logs")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("MEETINGID").getAsString().equals(r.str("meetingid"))) {
                rv.add(pick(row, "USERID", "USERNAME", "MESSAGE", "IMAGE", "SENDTIME"));
            }
        }
        return ok(rv);
    }

    @Endpoint("MEET_SEND")
    Reply send(Request r) {
        if (server.find("meetings", "ID", r.str("meetingid")) == null || r.dec("message").trim().length() == 0) {
            return fail(500, "发送失败");
        }
        JsonObject row = new JsonObject();
        row.addProperty("MEETINGID", r.str("meetingid"));
        row.addProperty("USERID", r.str("userid"));
        row.addProperty("USERNAME", r.dec("username"));
        row.addProperty("MESSAGE", r.dec("message"));
        row.addProperty("IMAGE", r.str("image"));
        row.addProperty("SENDTIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        server.list("meeting_logs").add(row);
        return ok("success");
    }

    /** 发起时选的参会人员。 */
    @Endpoint("GET_JOINMEET_PERSON")
    Reply people(Request r) {
        JsonObject m = server.find("meetings", "ID", r.str("meetingid"));
        if (m == null) {
            return fail(500, "参会人员获取失败");
        }
        JsonArray rv = new JsonArray();
        for (String id : ids(m, "PEOPLE")) {
            JsonObject u = server.userById(id);
            if (u != null) {
                rv.add(pick(u, "ID", "ACCOUNT", "MOBILE", "POSITION", "USERNAME"));
            }
        }
        return ok(rv);
    }

    /** 会议材料：上传时得到的文件 id 和文件名。 */
    @Endpoint("MEET_FILE_LIST")
    Reply files(Request r) {
        JsonObject m = server.find("meetings", "ID", r.str("meetingid"));
        if (m == null) {
            return fail(500, "会议材料获取失败");
        }
        JsonArray rv = new JsonArray();
        for (String id : ids(m, "FILES")) {
            if (server.fileName(id) != null) {
                JsonObject f = new JsonObject();
                f.addProperty("FILEID", id);
                f.addProperty("FILENAME", server.fileName(id));
                rv.add(f);
            }
        }
        return ok(rv);
    }

    private boolean unfinished(String userId) throws ParseException {
        Date now = new Date();
        for (JsonElement e : server.list("meetings")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("ORIGINATORID").getAsString().equals(userId) && format().parse(m.get("ENDTIME").getAsString()).after(now)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> ids(JsonObject row, String key) {
        List<String> ids = new ArrayList<String>();
        for (String id : row.get(key).getAsString().split(",")) {
            if (id.trim().length() > 0) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat(MINUTE);
    }
}
