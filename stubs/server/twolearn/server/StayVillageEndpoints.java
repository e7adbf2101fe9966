/*
 * Serves the village-residency endpoints over the shared StubServer lists records, users, regions,
 * leaves, notices, record_types and policy_files. Records and work-group data share the records
 * list: add numbers each new row one past the highest "js" number and appends it, and only the
 * record's own USERID may edit it. A day counts as a residency day when a record's ZCJSDATE starts
 * with it, so days() feeds the personal page, the yearly counts and the seven-day catch-up list.
 * Area scoping goes through under(), which walks PARENTID links in regions and then falls back to
 * an id-prefix match. team() fills in all 21 TEAM_KEYS and writes "0" for any key that is missing.
 */
package twolearn.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import twolearn.server.StubServer.Endpoint;
import twolearn.server.StubServer.Reply;
import twolearn.server.StubServer.Request;

import static twolearn.server.StubServer.fail;
import static twolearn.server.StubServer.now;
import static twolearn.server.StubServer.ok;
import static twolearn.server.StubServer.pick;
import static twolearn.server.StubServer.role;
import static twolearn.server.StubServer.str;

/**
 * 后台服务替身的驻村部分：个人页、工作记实、工作组数据、通知、驻村天数、下级人员查询、区域和三个网页。
 * 状态在 StubServer 的 data 里：records，一行一条记实：ID（js1、js2 ...）、USERID、ZCTITLE、ZCGZJS、
 * ZCREGION（区域 AREAID）、ZCXCZP（逗号分开的文件 id）、TYPE（record_types 的 ID）、TIMETYPE（"0" 新建，
 * "1" 补录）、DATATYPE（"1" 记实，"2" 工作组数据，数字在 TEAM 里）、ZCJSDATE（yyyy-MM-dd HH:mm）；
 * notices（TITLE、TIME、CONTENT 为 HTML）；record_types（ID、TYPENAME）。
 * 有记实的日子算驻村的日子；考勤状态看 leaves 里审批完（OPINION 5）且包含今天的申请。
 */
class StayVillageEndpoints {

    /** 工作组数据的 21 项。 */
    private static final String[] TEAM_KEYS = {"pxgb", "zth", "mdz", "xtzj", "jjkn", "xtxm", "bhs", "mdjj",
            "zfrs_pkh", "zfrs_dbh", "zfrs_lset", "zfrs_kclr", "zfrs_dcry", "zfrs_jls", "zfzd_sfh", "zfzd_cqh",
            "zfzd_xmsf", "zfzd_qt", "zfnc_yzdh", "zfnc_cydf", "zfnc_qt"};
    /** 人员列表一行，应用逐个 getString。 */
    private static final String[] PERSON = {"ID", "USERNAME", "AREANAME", "ZCISSJ", "IMAGEURL", "ZCROLE"};

    /** 新的在前（ZCJSDATE 同格式，按文字比就是按时间比），同时间的编号大的在前。 */
    private static final Comparator<JsonObject> NEWEST = new Comparator<JsonObject>() {
        @Override
        public int compare(JsonObject a, JsonObject b) {
            int c = str(b, "ZCJSDATE").compareTo(str(a, "ZCJSDATE"));
            return c != 0 ? c : Integer.compare(number(b), number(a));
        }
    };

    private final StubServer server;

    StayVillageEndpoints(StubServer server) {
        this.server = server;
    }

    // ---------------------------------------------------------------- 个人页

    /** KQLX：1 在岗，2 出差，3 请假；MONTHJS：本月有记实的天数。 */
    @Endpoint("SEARCH_USER_BY_ID")
    Reply user(Request r) {
        JsonObject u = server.userById(r.str("userid"));
        if (u == null) {
            return fail(500, "用户不存在");
        }
        JsonObject rv = pick(u, "MOBILE", "USERNAME", "SEX", "ZCZW", "PCDW", "IMAGEURL", "PCDWZW");
        rv.addProperty("WXD", str(u, "EXTEND_WXD"));
        JsonObject leave = leave(r.str("userid"));
        rv.addProperty("KQLX", leave == null ? "1" : "4".equals(str(leave, "TYPE")) ? "2" : "3");
        rv.addProperty("MONTHJS", String.valueOf(days(r.str("userid"), format("yyyy-MM", new Date())).size()));
        return ok(rv);
    }

    /** 这个人的记实和工作组数据，新的在前，按页给出。 */
    @Endpoint("GET_ZCJS_BY_USER_ID")
    Reply recordList(Request r) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        List<JsonObject> mine = records(r.str("userid"));
        Collections.sort(mine, NEWEST);
        for (JsonObject js : mine) {
            JsonObject row = pick(js, "ZCTITLE", "ZCXCZP", "ZCJSDATE", "ID", "DATATYPE", "TIMETYPE");
            row.addProperty("DZ", str(server.find("regions", "AREAID", str(js, "ZCREGION")), "NAME"));
            rows.add(row);
        }
        return ok(StubServer.page(rows, r, "ZCTITLE", "DZ", "ZCXCZP", "ZCJSDATE", "ID", "DATATYPE", "TIMETYPE"));
    }

    /** 改寄语（URL 编码）。 */
    @Endpoint("EXTEND_WXD")
    Reply tips(Request r) {
        JsonObject u = server.userById(r.str("userid"));
        if (u == null) {
            return fail(500, "用户不存在");
        }
        synchronized (server) {
            u.addProperty("EXTEND_WXD", r.dec("extend_wxd"));
        }
        return ok("success");
    }

    /** 出差或请假的详情：今天所在的那份审批完的申请。 */
    @Endpoint("CET_STATUSDETAIL_BYUSERID")
    Reply status(Request r) {
        JsonObject leave = leave(r.str("userid"));
        return leave == null ? fail(500, "当前在岗") : ok(pick(leave, "TYPE", "STARTTIME", "ENDTIME", "REMARKS"));
    }

    // ---------------------------------------------------------------- 记实：详情、新建、修改

    /** 一条记实；ZCEDIT 为 "1" 时是看的人自己的，可以修改。 */
    @Endpoint("GET_SITUATION_BY_USER_ID")
    Reply record(Request r) {
        JsonObject js = server.find("records", "ID", r.str("jsid"));
        if (js == null) {
            return fail(500, "记实不存在");
        }
        JsonObject rv = pick(js, "ID", "TYPE", "ZCTITLE", "ZCGZJS", "ZCXCZP");
        rv.addProperty("ZCEDIT", owner(js, r) ? "1" : "0");
        rv.addProperty("TYPENAME", str(server.find("record_types", "ID", str(js, "TYPE")), "TYPENAME"));
        return ok(rv);
    }

    /** 一条工作组数据：键都是小写。 */
    @Endpoint("GET_SITUATION_GROUP_BY_USER_ID")
    Reply teamRecord(Request r) {
        JsonObject js = server.find("records", "ID", r.str("jsid"));
        if (js == null) {
            return fail(500, "记实不存在");
        }
        JsonObject rv = new JsonObject();
        rv.addProperty("id", str(js, "ID"));
        rv.addProperty("title", str(js, "ZCTITLE"));
        JsonObject team = js.has("TEAM") ? js.getAsJsonObject("TEAM") : new JsonObject();
        for (String k : TEAM_KEYS) {
            rv.addProperty(k, team.has(k) ? str(team, k) : "0");
        }
        rv.addProperty("zcedit", owner(js, r) ? "1" : "0");
        return ok(rv);
    }

    /** 组长（ZCROLE 2、3、4）可以填工作组数据。 */
    @Endpoint("ZCGZ_TEAMVALID")
    Reply teamValid(Request r) {
        String role = str(server.userById(r.str("userid")), "ZCROLE");
        JsonObject rv = new JsonObject();
        rv.addProperty("result", role.equals("2") || role.equals("3") || role.equals("4"));
        return ok(rv);
    }

    @Endpoint("ZCGZ_FINDJSTYPE")
    Reply types(Request r) {
        return ok(server.list("record_types"));
    }

    /** 补录（timetype 1）的日期是 bltime 那天 9 点，否则是现在。 */
    @Endpoint("CREAT_DOCUMENTARY")
    Reply create(Request r) {
        if (server.userById(r.str("userid")) == null) {
            return fail(500, "用户不存在");
        }
        String day = r.str("bltime");
        JsonObject js = add(r, "1", "1".equals(r.str("timetype")) && day.length() == 10 ? day + " 09:00" : now());
        js.addProperty("ZCTITLE", r.dec("zctitle"));
        js.addProperty("ZCGZJS", r.dec("zcgzjs"));
        js.addProperty("ZCXCZP", r.str("zcxczp"));
        js.addProperty("TYPE", r.str("type"));
        return jsid(js);
    }

    /** 只有记实的主人能改。 */
    @Endpoint("ZCGZ_EDITJS")
    Reply edit(Request r) {
        JsonObject js = server.find("records", "ID", r.str("jsid"));
        if (js == null || !owner(js, r)) {
            return fail(500, "不能修改该记实");
        }
        synchronized (server) {
            js.addProperty("TYPE", r.str("type"));
            js.addProperty("ZCTITLE", r.dec("zctitle"));
            js.addProperty("ZCGZJS", r.dec("zcgzjs"));
            js.addProperty("ZCXCZP", r.str("zcxczp"));
        }
        return jsid(js);
    }

    /** 工作组数据：标题不编码，team 是 21 项数字的对象（也收 JSON 文字）。 */
    @Endpoint("ZCGZ_SAVETEAM")
    Reply saveTeam(Request r) {
        if (server.userById(r.str("userid")) == null) {
            return fail(500, "用户不存在");
        }
        JsonObject js = add(r, "2", now());
        js.addProperty("ZCTITLE", r.str("zctitle"));
        js.addProperty("ZCGZJS", "");
        js.addProperty("ZCXCZP", "");
        js.addProperty("TYPE", "");
        js.add("TEAM", team(r));
        return jsid(js);
    }

    @Endpoint("ZCGZ_EDITTEAM")
    Reply editTeam(Request r) {
        JsonObject js = server.find("records", "ID", r.str("jsid"));
        if (js == null || !owner(js, r)) {
            return fail(500, "不能修改该工作组数据");
        }
        synchronized (server) {
            js.addProperty("ZCTITLE", r.str("zctitle"));
            js.add("TEAM", team(r));
        }
        return jsid(js);
    }

    // ---------------------------------------------------------------- 上榜、通知、驻村天数

    /** 自上榜以来：地区在 areaid 之下的人上传的记实。 */
    @Endpoint("HUIMINTONG_LZQD")
    Reply listing(Request r) {
        Set<String> people = new TreeSet<String>();
        String since = "";
        int count = 0;
        synchronized (server) {
            for (JsonElement e : server.list("records")) {
                JsonObject js = e.getAsJsonObject();
                if (under(str(server.userById(str(js, "USERID")), "ZCAREA"), r.str("areaid"))) {
                    count++;
                    people.add(str(js, "USERID"));
                    String day = str(js, "ZCJSDATE").substring(0, 10);
                    since = since.length() == 0 || day.compareTo(since) < 0 ? day : since;
                }
            }
        }
        JsonObject rv = new JsonObject();
        rv.addProperty("CONTENT", count == 0 ? "<p>本地区还没有工作记实。</p>"
                : "<p>自<font color=\"#e84c3d\">" + since + "</font>以来，本地区 <b>" + people.size()
                + "</b> 名驻村干部共上传工作记实 <b>" + count + "</b> 条。</p>");
        rv.addProperty("TIME", now());
        return ok(rv);
    }

    /** 通知，新的在前，按页给出。 */
    @Endpoint("CET_STAYVLILLAGE_NOTICE")
    Reply notices(Request r) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : server.list("notices")) {
            rows.add(e.getAsJsonObject());
        }
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "TIME").compareTo(str(a, "TIME"));
            }
        });
        return ok(StubServer.page(rows, r, "TITLE", "TIME", "CONTENT", "ID"));
    }

    @Endpoint("CET_STAYVLILLAGE_NOTICE_DETAIL")
    Reply notice(Request r) {
        JsonObject n = server.find("notices", "ID", r.str("noticeid"));
        return n == null ? fail(500, "通知不存在") : ok(pick(n, "TITLE", "TIME", "CONTENT"));
    }

    /** 某年每月有记实的天数（都是文字）；CURRENTMONTH 是今年本月的，别的年份为 0。 */
    @Endpoint("CET_STAYVLILLAGE_DAYS")
    Reply stayDays(Request r) {
        String year = r.str("year");
        int total = 0;
        JsonArray months = new JsonArray();
        for (int m = 1; m <= 12; m++) {
            int count = days(r.str("userid"), String.format("%s-%02d", year, m)).size();
            total += count;
            JsonObject month = new JsonObject();
            month.addProperty("MONTH", String.valueOf(m));
            month.addProperty("COUNT", String.valueOf(count));
            months.add(month);
        }
        JsonObject rv = new JsonObject();
        rv.addProperty("TOTAL", String.valueOf(total));
        rv.addProperty("CURRENTMONTH", year.equals(format("yyyy", new Date()))
                ? String.valueOf(days(r.str("userid"), format("yyyy-MM", new Date())).size()) : "0");
        rv.add("MONTHS", months);
        return ok(rv);
    }

    /** 补录可选的日子（Retrofit）：最近 7 天（不含今天）里没有记实的，新的在前。 */
    @Endpoint("getbltime")
    Reply missedDays(Request r) {
        Set<String> done = days(r.str("userid"), "");
        JsonArray rv = new JsonArray();
        Calendar day = Calendar.getInstance();
        for (int i = 1; i <= 7; i++) {
            day.add(Calendar.DAY_OF_MONTH, -1);
            String d = format("yyyy-MM-dd", day.getTime());
            if (!done.contains(d)) {
                JsonObject row = new JsonObject();
                row.addProperty("TIME", d);
                rv.add(row);
            }
        }
        return ok(rv);
    }

    // ---------------------------------------------------------------- 下级人员、区域

    /** 地区在 areaid 之下、角色比 zcrole 低的人（组长看到本村的组员），按页给出。 */
    @Endpoint("LOWER_LEVEL_PERSON_LIST")
    Reply lowerLevel(Request r) {
        int role = r.num("zcrole", 0);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject u : users(r.str("areaid"))) {
            if (role(u) >= 1 && role(u) < role) {
                found.add(u);
            }
        }
        return ok(StubServer.page(found, r, PERSON));
    }

    /** 派出单位领导：和他同一派出单位（PCDW）的驻村干部（ZCROLE 1-4）。 */
    @Endpoint("LOWER_LEVEL_PERSON_LIST_PCLEADER")
    Reply sameUnit(Request r) {
        JsonObject leader = server.userById(r.str("userid"));
        JsonArray rv = new JsonArray();
        for (JsonObject u : users("")) {
            if (leader != null && u != leader && role(u) >= 1 && role(u) <= 4
                    && str(u, "PCDW").equals(str(leader, "PCDW"))) {
                rv.add(pick(u, PERSON));
            }
        }
        return ok(rv);
    }

    /** 地区在 areaid 之下、村名或姓名含 areaname（URL 编码，空的都算）的人。 */
    @Endpoint("SEARCH_PERSON_BY_AREA")
    Reply searchByArea(Request r) {
        String name = r.dec("areaname").trim();
        JsonArray rv = new JsonArray();
        for (JsonObject u : users(r.str("areaid"))) {
            if (str(u, "AREANAME").contains(name) || str(u, "USERNAME").contains(name)) {
                rv.add(pick(u, PERSON));
            }
        }
        return ok(rv);
    }

    /** 这个人地区之下的区县（区县级的人就是他自己的区县）。 */
    @Endpoint("REGION_ZCXJ")
    Reply counties(Request r) {
        String area = str(server.userById(r.str("userid")), "ZCAREA");
        JsonArray rv = new JsonArray();
        for (JsonElement e : server.list("regions")) {
            JsonObject region = e.getAsJsonObject();
            if (area.length() > 0 && "3".equals(str(region, "LEVELTYPE")) && under(str(region, "AREAID"), area)) {
                rv.add(pick(region, "AREAID", "LEVELTYPE", "NAME"));
            }
        }
        return ok(rv);
    }

    /** 区县下的乡镇，乡镇下的村：PARENTID 是 areaid 的区域。 */
    @Endpoint({"REGION_ZCXZ", "REGION_ZCC"})
    Reply children(Request r) {
        JsonArray rv = new JsonArray();
        for (JsonElement e : server.list("regions")) {
            if (str(e.getAsJsonObject(), "PARENTID").equals(r.str("areaid"))) {
                rv.add(pick(e.getAsJsonObject(), "AREAID", "LEVELTYPE", "NAME"));
            }
        }
        return ok(rv);
    }

    // ---------------------------------------------------------------- 网页

    /** 工作动态：最新的 10 条记实。 */
    @Endpoint("STAYVILLAGE_DYNAMIC_URL")
    Reply dynamic(Request r) {
        List<JsonObject> all = records(null);
        Collections.sort(all, NEWEST);
        StringBuilder body = new StringBuilder("<h1>工作动态</h1>");
        for (JsonObject js : all.subList(0, Math.min(10, all.size()))) {
            body.append("<h3>").append(str(js, "ZCTITLE")).append("</h3><p>")
                    .append(str(server.userById(str(js, "USERID")), "USERNAME")).append(" ")
                    .append(str(server.find("regions", "AREAID", str(js, "ZCREGION")), "NAME")).append(" ")
                    .append(str(js, "ZCJSDATE")).append("</p>");
        }
        return StubServer.html("工作动态", body.toString());
    }

    /** 政策文件：数据里 policy_files 的标题。 */
    @Endpoint("STAYVILLAGE_ZCFILE_URL")
    Reply policyFiles(Request r) {
        StringBuilder body = new StringBuilder("<h1>政策文件</h1><ul>");
        for (JsonElement e : server.list("policy_files")) {
            body.append("<li>").append(e.getAsString()).append("</li>");
        }
        return StubServer.html("政策文件", body.append("</ul>").toString());
    }

    /** 惠民通：?userid=ACCOUNT&amp;username=...，找得到账号时用它的姓名。 */
    @Endpoint(value = "HUIMINTONG_WEB_URL", prefix = true)
    Reply huimintong(Request r) {
        JsonObject u = server.user(r.str("userid"));
        String name = u == null ? r.str("username") : str(u, "USERNAME");
        return StubServer.html("惠民通", "<h1>惠民通</h1><p>" + name + "，您好！这里可以查询惠民政策和办事指南。</p>");
    }

    // ---------------------------------------------------------------- 工具

    /** 新记实的共同部分（编号、主人、地区、时间类型、数据类型、日期），已加进 records。 */
    private JsonObject add(Request r, String dataType, String date) {
        JsonObject js = new JsonObject();
        synchronized (server) {
            int max = 0;
            for (JsonElement e : server.list("records")) {
                max = Math.max(max, number(e.getAsJsonObject()));
            }
            js.addProperty("ID", "js" + (max + 1));
            js.addProperty("USERID", r.str("userid"));
            js.addProperty("ZCREGION", r.str("zcregion"));
            js.addProperty("TIMETYPE", r.str("timetype"));
            js.addProperty("DATATYPE", dataType);
            js.addProperty("ZCJSDATE", date);
            server.list("records").add(js);
        }
        return js;
    }

    private static Reply jsid(JsonObject js) {
        JsonObject rv = new JsonObject();
        rv.addProperty("JSID", str(js, "ID"));
        return ok(rv);
    }

    /** 请求里的 team（对象或 JSON 文字），只留 21 项，都存成文字。 */
    private static JsonObject team(Request r) {
        JsonElement t = r.body.get("team");
        if (t != null && t.isJsonPrimitive()) {
            t = new JsonParser().parse(t.getAsString());
        }
        JsonObject in = t != null && t.isJsonObject() ? t.getAsJsonObject() : new JsonObject();
        JsonObject team = new JsonObject();
        for (String k : TEAM_KEYS) {
            team.addProperty(k, in.has(k) ? str(in, k) : "0");
        }
        return team;
    }

    /** 这个人（userId 为 null 时所有人）的记实，数据里的顺序。 */
    private List<JsonObject> records(String userId) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        synchronized (server) {
            for (JsonElement e : server.list("records")) {
                if (userId == null || str(e.getAsJsonObject(), "USERID").equals(userId)) {
                    found.add(e.getAsJsonObject());
                }
            }
        }
        return found;
    }

    /** 这个人有记实的日子（yyyy-MM-dd），只要以 prefix 开头的。 */
    private Set<String> days(String userId, String prefix) {
        Set<String> days = new TreeSet<String>();
        for (JsonObject js : records(userId)) {
            String day = str(js, "ZCJSDATE").substring(0, 10);
            if (day.startsWith(prefix)) {
                days.add(day);
            }
        }
        return days;
    }

    /** 这个人审批完（OPINION 5）、起止日期包含今天的请假或出差申请，没有时为 null。 */
    private JsonObject leave(String userId) {
        String today = format("yyyy-MM-dd", new Date());
        synchronized (server) {
            for (JsonElement e : server.list("leaves")) {
                JsonObject leave = e.getAsJsonObject();
                if (str(leave, "USERID").equals(userId) && "5".equals(str(leave, "OPINION"))
                        && str(leave, "STARTTIME").compareTo(today) <= 0 && str(leave, "ENDTIME").compareTo(today) >= 0) {
                    return leave;
                }
            }
        }
        return null;
    }

    /** 地区在 area 之下（含 area 本身）的用户，数据里的顺序。 */
    private List<JsonObject> users(String area) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        synchronized (server) {
            for (JsonElement e : server.list("users")) {
                if (under(str(e.getAsJsonObject(), "ZCAREA"), area)) {
                    found.add(e.getAsJsonObject());
                }
            }
        }
        return found;
    }

    /**
     * 区域 id 在 area 之下（含 area 本身）：沿 regions 的 PARENTID 往上能走到 area，或者 id 以 area 开头
     * （市的编号 520100 不是区县编号 520102 的开头，所以要走上级）。id 为空时不算。
     */
    private boolean under(String id, String area) {
        for (JsonObject region = server.find("regions", "AREAID", id); region != null;
                region = server.find("regions", "AREAID", str(region, "PARENTID"))) {
            if (str(region, "AREAID").equals(area)) {
                return true;
            }
        }
        return id.length() > 0 && id.startsWith(area);
    }

    private static boolean owner(JsonObject js, Request r) {
        return str(js, "USERID").equals(r.str("userid"));
    }

    /** "js12" -> 12。 */
    private static int number(JsonObject js) {
        try {
            return Integer.parseInt(str(js, "ID").substring(2));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
