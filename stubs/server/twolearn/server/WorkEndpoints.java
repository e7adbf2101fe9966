package twolearn.server;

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
 * 后台服务替身的每日工作记实部分：日志、工作任务、职能职责、岗位介绍、总结。都按 uid（用户的 GBUID）找人。
 * 状态在 StubServer 的 data 里：diary_logs、work_tasks、summaries，职能职责是用户的 RESPONSIBILITY。
 * 日志在写的当天可以修改；总结在今年和去年的可以修改（与填写页可选的年份一样）。
 */
class WorkEndpoints {

    private final StubServer server;

    WorkEndpoints(StubServer server) {
        this.server = server;
    }

    /** 这个人的日志，日期新的在前（同一天后写的在前），按页给出。 */
    @Endpoint("GET_DIARYLOG_LIST")
    Reply logs(Request r) {
        List<JsonObject> found = mine("diary_logs", r);
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return (b.get("WhichDay").getAsString() + b.get("AddTime").getAsString())
                        .compareTo(a.get("WhichDay").getAsString() + a.get("AddTime").getAsString());
            }
        });
        return ok(StubServer.page(found, r, "LogId", "SpecificWorkContent", "PlannedWorkContent", "WorkHours",
                "AddTime", "WhichDay"));
    }

    @Endpoint("GET_DIARYLOG_DETAIL")
    Reply log(Request r) {
        JsonObject log = server.find("diary_logs", "LogId", r.str("diaryLogId"));
        if (log == null) {
            return fail(500, "日志不存在");
        }
        JsonObject rv = pick(log, "WorkHours", "SpecificWorkContent", "PlannedWorkContent", "WhichDay");
        rv.addProperty("IsCanEdit", editable(log));
        return ok(rv);
    }

    /** 写日志（带 whichDay，不能晚于今天）或改自己当天写的日志（带 diaryLogId）；用时 0-24 小时，内容不能为空。 */
    @Endpoint("SUBMIT_DIARYLOG")
    Reply submitLog(Request r) throws ParseException {
        JsonObject u = owner(r);
        double hours;
        try {
            hours = Double.parseDouble(r.str("workHours"));
        } catch (NumberFormatException e) {
            hours = -1;
        }
        if (u == null || hours <= 0 || hours > 24 || r.str("specificWorkContent").trim().length() == 0) {
            return fail(500, "请填写0到24小时的用时和工作内容");
        }
        JsonObject log;
        if (r.str("diaryLogId").length() > 0) {
            log = server.find("diary_logs", "LogId", r.str("diaryLogId"));
            if (log == null || !log.get("UID").getAsString().equals(r.str("uid")) || !editable(log)) {
                return fail(500, "该日志不能修改");
            }
        } else {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            day.setLenient(false);
            if (day.parse(r.str("whichDay")).after(new Date())) {
                return fail(500, "不能填写以后的日志");
            }
            log = new JsonObject();
            log.addProperty("LogId", "log" + (server.list("diary_logs").size() + 1));
            log.addProperty("UID", r.str("uid"));
            log.addProperty("WhichDay", r.str("whichDay"));
            log.addProperty("PlannedWorkContent", "");
            log.addProperty("AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            server.list("diary_logs").add(log);
        }
        log.addProperty("WorkHours", r.str("workHours"));
        log.addProperty("SpecificWorkContent", r.str("specificWorkContent"));
        return ok(log.get("LogId").getAsString());
    }

    /** 派给这个人的工作任务，开始时间新的在前，按页给出。 */
    @Endpoint("GET_WORKTASK_LIST")
    Reply tasks(Request r) {
        List<JsonObject> found = mine("work_tasks", r);
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("StartTime").getAsString().compareTo(a.get("StartTime").getAsString());
            }
        });
        return ok(StubServer.page(found, r, "TaskId", "TaskTitle", "TaskContent", "StartTime", "EndTime"));
    }

    @Endpoint("GET_WORKTASK_DETAIL")
    Reply task(Request r) {
        JsonObject task = server.find("work_tasks", "TaskId", r.str("taskId"));
        return task == null ? fail(500, "任务不存在") : ok(pick(task, "TaskTitle", "StartTime", "EndTime", "TaskContent"));
    }

    @Endpoint("GET_RESPONSIBILITY")
    Reply responsibility(Request r) {
        JsonObject rv = person(r);
        if (rv != null) {
            rv.add("Responsibility", pick(owner(r), "RESPONSIBILITY").get("RESPONSIBILITY"));
        }
        return rv == null ? fail(500, "用户不存在") : ok(rv);
    }

    /** 岗位介绍（Retrofit）：找不到人时 returnValue 不是对象，应用按出错处理。 */
    @Endpoint("GetSelfIntroductionByUId")
    Reply selfIntroduction(Request r) {
        JsonObject rv = person(r);
        return rv == null ? fail(500, "用户不存在") : ok(rv);
    }

    /** uid 对应的人的姓名和职务（UserName、Position），找不到时为 null。 */
    private JsonObject person(Request r) {
        JsonObject u = owner(r);
        if (u == null) {
            return null;
        }
        JsonObject rv = new JsonObject();
        rv.add("UserName", u.get("USERNAME"));
        rv.add("Position", u.get("POSITION"));
        return rv;
    }

    /** 这个人某类型（1 年度、2 季度、3 月度）某年的总结，后写的在前，按页给出。 */
    @Endpoint("GET_SUMMARIZE_LIST")
    Reply summaries(Request r) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject s : mine("summaries", r)) {
            if (s.get("SummaryTypeId").getAsString().equals(r.str("summaryTypeId"))
                    && s.get("WhichYear").getAsString().equals(r.str("whichYear"))) {
                found.add(s);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("AddTime").getAsString().compareTo(a.get("AddTime").getAsString());
            }
        });
        return ok(StubServer.page(found, r, "SummaryId", "SummaryContent"));
    }

    @Endpoint("GET_SUMMARIZE_DETAIL")
    Reply summary(Request r) {
        JsonObject s = server.find("summaries", "SummaryId", r.str("summaryId"));
        if (s == null) {
            return fail(500, "总结不存在");
        }
        JsonObject rv = pick(s, "SummaryTypeId", "WhichYear", "SummaryContent", "QuarterOrMonthVal");
        rv.addProperty("IsCanEdit", summaryEditable(s.get("WhichYear").getAsString()));
        return ok(rv);
    }

    /** 新写总结：同一人同一时段（类型、年、季度或月）只能有一份。 */
    @Endpoint("SUBMIT_SUMMARIZE")
    Reply submitSummary(Request r) {
        String refused = checkSummary(r);
        if (refused != null) {
            return fail(500, refused);
        }
        for (JsonObject s : mine("summaries", r)) {
            if (s.get("SummaryTypeId").getAsString().equals(r.str("summaryTypeId"))
                    && s.get("WhichYear").getAsString().equals(r.str("whichYear"))
                    && s.get("QuarterOrMonthVal").getAsInt() == period(r)) {
                return fail(500, "该时段的总结已经写过了");
            }
        }
        JsonObject s = new JsonObject();
        s.addProperty("SummaryId", "sum" + (server.list("summaries").size() + 1));
        s.addProperty("UID", r.str("uid"));
        server.list("summaries").add(s);
        return ok(storeSummary(s, r));
    }

    /** 改自己的总结（今年或去年的）。 */
    @Endpoint("SUBMIT_SUMMARIZE_Edit")
    Reply editSummary(Request r) {
        String refused = checkSummary(r);
        JsonObject s = server.find("summaries", "SummaryId", r.str("summaryId"));
        if (refused == null && (s == null || !s.get("UID").getAsString().equals(r.str("uid"))
                || !summaryEditable(s.get("WhichYear").getAsString()))) {
            refused = "该总结不能修改";
        }
        return refused != null ? fail(500, refused) : ok(storeSummary(s, r));
    }

    /** 总结各项是否合用（详情页按类型取季度 1-4、月份 1-12），不合用时给出提示。 */
    private String checkSummary(Request r) {
        int type = r.num("summaryTypeId", 0);
        int period = period(r);
        if (owner(r) == null || type < 1 || type > 3 || !summaryEditable(r.str("whichYear"))
                || (type == 2 && (period < 1 || period > 4)) || (type == 3 && (period < 1 || period > 12))
                || r.str("summaryContent").trim().length() == 0) {
            return "总结的类型、年份、季度或月份、内容不正确";
        }
        return null;
    }

    private String storeSummary(JsonObject s, Request r) {
        s.addProperty("SummaryTypeId", r.num("summaryTypeId", 0));
        s.addProperty("WhichYear", r.str("whichYear"));
        s.addProperty("QuarterOrMonthVal", period(r));
        s.addProperty("SummaryContent", r.str("summaryContent"));
        s.addProperty("AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return s.get("SummaryId").getAsString();
    }

    /** 年度总结没有季度或月份，记 0。 */
    private static int period(Request r) {
        return "1".equals(r.str("summaryTypeId")) ? 0 : r.num("quarterOrMonthVal", 0);
    }

    private static boolean summaryEditable(String year) {
        int now = Calendar.getInstance().get(Calendar.YEAR);
        return year.equals(String.valueOf(now)) || year.equals(String.valueOf(now - 1));
    }

    private static boolean editable(JsonObject log) {
        return log.get("AddTime").getAsString().startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    /** uid（GBUID）对应的用户；uid 为空时没有。 */
    private JsonObject owner(Request r) {
        return r.str("uid").length() == 0 ? null : server.find("users", "GBUID", r.str("uid"));
    }

    /** 集合里 UID 是这个人的行。 */
    private List<JsonObject> mine(String name, Request r) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : server.list(name)) {
            if (e.getAsJsonObject().get("UID").getAsString().equals(r.str("uid"))) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }
}
