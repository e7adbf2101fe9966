package twolearn.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台服务的替身（stand-in of the app's backend server）：com.sun.net.httpserver.HttpServer 监听 127.0.0.1，
 * JSON 用 Gson，状态全在内存，启动时从 stubs/server/data.json 读入种子数据。
 * <p>
 * 每个接口是一个标了 {@link Endpoint}（TwoLearnConstant 常量名）的方法，参数是 {@link Request}，返回 {@link Reply}；
 * 路径见 {@link #PATHS}。其他类里的接口方法用 {@link #register(Object)} 加进来。
 * 应答信封：{"code":200,"error":"","returnValue":...}。
 */
public class StubServer {

    /** 标记一个接口方法。value 是 PATHS 里的名字（可以几个）；prefix 为 true 时路径后面还接着 id 或参数（余下部分在 Request.rest）。 */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Endpoint {
        String[] value();

        boolean prefix() default false;
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 接口表：TwoLearnConstant 常量名 -> 路径，URL = HOST + 路径。
     * 规则：路径 = 常量名小写（LOGIN -> "login"）。例外：下载前缀和 Retrofit 基址以 "/" 结尾；
     * Retrofit 方法 = 基址 + @POST 名；网页地址带上应用在后面拼接的查询串开头（服务端按前缀匹配，不带也行）。
     */
    public static final Map<String, String> PATHS = new LinkedHashMap<String, String>();

    static {
        String[] json = {
                // 登录、系统、首页
                "LOGIN", "LOGIN_UPDATE_CHANNELID", "VERSON_CHECK", "MAIN_BANNER_URL",
                // 文件（原始字节上传）
                "UPLOAD", "UPLOAD_CRASH",
                // 个人信息、密码、支部
                "SUBMIT_USER_IMAGE", "SUBMIT_USER_MOBILE", "SUBMIT_USER_SLOGAN", "SUBMIT_USER_SEX",
                "SUBMIT_USER_NATIONAL", "SUBMIT_USER_BIRTHDAY", "SUBMIT_USER_JOINDATE", "SUBMIT_USER_WORKUNIT",
                "SUBMIT_USER_PASSWORD", "PERSON_LIST", "GET_USEER_DETAIL",
                // 三会一课
                "GET_MEET", "ISHAVE_MEETING", "CREATE_MEET", "GET_MEET_BYID", "MEET_ADD_DURATION", "ONLINE_MEET_END",
                "GET_MEET_LOG", "MEET_SEND", "MEET_FILE_LIST", "GET_JOINMEET_PERSON",
                // 学习问答
                "GET_TOPIC", "SUBMIT_TOPIC_ANSWER",
                // 驻村辅导
                "GET_NEW_ANSWER", "GET_HOT_ANSWER", "GET_MY_ANSWER", "GET_ANSWER_DETAIL", "COMMIT_HITNUM",
                "COMMIT_EVALAUTE", "COMMIT_REVOKE", "QUESION_COMMIT", "GET_MUNICIPAL_LIST", "GET_COUNTY_LIST",
                "GET_COUNTY_DEPARTMENT", "GET_TUTOR_LIST", "GET_TUTOR_COUNT", "GET_TUTOR_NO_ANSWER_COUNT",
                "GET_UPDATA_ANSWER", "COMMIT_REANSWER", "GET_UPDATA_LEADER", "GET_LEADER_TUTOR_COUNT",
                // 驻村：个人页、记实、工作组数据
                "SEARCH_USER_BY_ID", "GET_ZCJS_BY_USER_ID", "EXTEND_WXD", "CET_STATUSDETAIL_BYUSERID",
                "GET_SITUATION_BY_USER_ID", "GET_SITUATION_GROUP_BY_USER_ID", "ZCGZ_TEAMVALID", "ZCGZ_FINDJSTYPE",
                "CREAT_DOCUMENTARY", "ZCGZ_EDITJS", "ZCGZ_SAVETEAM", "ZCGZ_EDITTEAM", "HUIMINTONG_LZQD",
                "CET_STAYVLILLAGE_NOTICE", "CET_STAYVLILLAGE_NOTICE_DETAIL", "CET_STAYVLILLAGE_DAYS",
                // 驻村：下级查询、区域
                "LOWER_LEVEL_PERSON_LIST", "LOWER_LEVEL_PERSON_LIST_PCLEADER", "SEARCH_PERSON_BY_AREA",
                "REGION_ZCXJ", "REGION_ZCXZ", "REGION_ZCC",
                // 互动分享、话题社区
                "GET_INTERACTION_ALL", "GET_INTERACTION_MINE", "SEND_INTERACTION_CONTENT", "SEND_COMMENT_INTERACTION",
                "SEND_PRAISE_INTERACTION", "GET_TOPIC_ALL", "GET_TOPIC_MINE", "SEND_PRAISE_TOPIC",
                // 考勤
                "GET_LEAVE_DAYS", "CREATE_NEW_LEAVE", "GET_WAIT_APPROVAL_MANAGE", "GET_NO_PS_LEAVEBYUSERID_PERSON",
                "GET_ALREADY_PS_LEAVE_BYUSERID_PERSON", "GET_LEVAE_DETAIL", "GET_APPROVAL_MANAGE",
                "SET_APPROVAL_STATUE", "GET_ALREADY_PS_LEAVE_BYUSERID",
                // 每日工作记实
                "GET_DIARYLOG_LIST", "GET_DIARYLOG_DETAIL", "GET_WORKTASK_LIST", "GET_WORKTASK_DETAIL",
                "GET_RESPONSIBILITY", "GET_SUMMARIZE_LIST", "GET_SUMMARIZE_DETAIL", "SUBMIT_SUMMARIZE",
                "SUBMIT_SUMMARIZE_Edit", "SUBMIT_DIARYLOG"};
        for (String name : json) {
            PATHS.put(name, name.toLowerCase(Locale.ROOT));
        }
        // 文件下载前缀：后面接文件 id
        PATHS.put("MEET_FILE_DOWNLOAD_URL", "meet_file_download_url/");
        // Retrofit 基址与方法
        PATHS.put("WORK_DAILY_BASE", "work_daily_base/");
        PATHS.put("STAYVILLAGE_BASE", "stayvillage_base/");
        PATHS.put("TOPIC_BASE", "topic_base/");
        PATHS.put("GetSelfIntroductionByUId", "work_daily_base/GetSelfIntroductionByUId");
        PATHS.put("getbltime", "stayvillage_base/getbltime");
        // 网页（GET，答 HTML）：应用直接在后面接 userId 或查询串
        PATHS.put("WEB_NOTICE", "web_notice?userId=");
        PATHS.put("WEB_DJZX", "web_djzx?userId=");
        PATHS.put("WEB_ZXGZ", "web_zxgz?userId=");
        PATHS.put("WEB_DYJY", "web_dyjy?userId=");
        PATHS.put("WEB_ZCFG", "web_zcfg?userId=");
        PATHS.put("GET_QUESTION_LIB", "get_question_lib");
        PATHS.put("STAYVILLAGE_DYNAMIC_URL", "stayvillage_dynamic_url");
        PATHS.put("STAYVILLAGE_ZCFILE_URL", "stayvillage_zcfile_url");
        PATHS.put("HUIMINTONG_WEB_URL", "huimintong_web_url?");
    }

    /** LOGIN 应答的字段，UserBean(JSONObject) 逐个读取。 */
    public static final String[] LOGIN_FIELDS = {"ID", "ACCOUNT", "USERNAME", "PASSWORD", "DEPTID", "IMAGEURL",
            "MOBILE", "NATIONAL", "SEX", "WORKUNIT", "PARTYTIME", "POINTS", "POSITION", "ZCAREA", "AREANAME", "ZCROLE",
            "EXTEND_SGDZ", "EXTEND_CNJN", "EXTEND_DYSFG", "EXTEND_DYZRQ", "ANSWERRETA", "ANSWERDAY", "EXTEND_WXD",
            "BIRTHDAY", "FULLEDUCATION", "SCHOOLEDUCATION", "ZCTUTOR", "GBUID", "SPECIALPOSITION", "ZCPCDWMANAGER"};

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** 路径 -> 接口方法（精确匹配）与前缀接口。 */
    private final Map<String, Route> exact = new LinkedHashMap<String, Route>();
    private final Map<String, Route> prefixes = new LinkedHashMap<String, Route>();

    /** 全部状态：种子数据加上之后的写入（users、regions、departments、banners、quiz ...）。 */
    private final JsonObject data;
    /** 上传的和种子里的文件：id -> 文件。 */
    private final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
    private int nextFileId = 1001;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    private final HttpServer server;
    private final ExecutorService executor;
    private boolean log;

    /** 读入数据文件并在 127.0.0.1:port 上启动（port 为 0 时取空闲端口）。 */
    public StubServer(int port, File dataFile) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(dataFile), UTF8);
        try {
            data = new JsonParser().parse(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        JsonElement seedFiles = data.remove("files");
        if (seedFiles != null) {
            for (JsonElement e : seedFiles.getAsJsonArray()) {
                JsonObject f = e.getAsJsonObject();
                files.put(f.get("id").getAsString(), new StoredFile(f.get("name").getAsString(),
                        Base64.getDecoder().decode(f.get("base64").getAsString())));
            }
        }
        register(this);
        register(new HomeEndpoints(this));
        register(new MeetEndpoints(this));
        register(new WorkEndpoints(this));
        register(new AttendanceEndpoints(this));
        register(new InteractionEndpoints(this));
        register(new CoachEndpoints(this));
        register(new StayVillageEndpoints(this));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    /** 用默认数据文件启动：系统属性 twolearn.server.data，否则 &lt;basedir 或当前目录&gt;/stubs/server/data.json。 */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, defaultDataFile());
    }

    public static File defaultDataFile() {
        String file = System.getProperty("twolearn.server.data");
        if (file != null) {
            return new File(file);
        }
        return new File(System.getProperty("basedir", System.getProperty("user.dir")), "stubs/server/data.json");
    }

    /** 单独运行：java twolearn.server.StubServer [port=8080] [data file]，一直运行到进程结束。 */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stub = new StubServer(port, args.length > 1 ? new File(args[1]) : defaultDataFile());
        stub.log = true;
        System.out.println("stand-in server: " + stub.host());
        synchronized (StubServer.class) {
            StubServer.class.wait();
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** 作为 twolearn.host 的值，例如 http://127.0.0.1:8080/ */
    public String host() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** 某个常量的完整 URL（与 TwoLearnConstant 的值相同）。 */
    public String url(String constant) {
        return host() + path(constant);
    }

    public static String path(String constant) {
        String p = PATHS.get(constant);
        if (p == null) {
            throw new IllegalArgumentException("no endpoint named " + constant);
        }
        return p;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** 把 handlers 里所有标了 @Endpoint 的方法（Reply name(Request r)）加到路由表。 */
    public void register(Object handlers) {
        for (Method m : handlers.getClass().getDeclaredMethods()) {
            Endpoint ep = m.getAnnotation(Endpoint.class);
            if (ep == null) {
                continue;
            }
            m.setAccessible(true);
            for (String name : ep.value()) {
                String p = path(name);
                if (ep.prefix()) {
                    int q = p.indexOf('?');
                    prefixes.put(q >= 0 ? p.substring(0, q) : p, new Route(handlers, m));
                } else {
                    exact.put(p, new Route(handlers, m));
                }
            }
        }
    }

    // ---------------------------------------------------------------- 给测试看的状态

    /** 收到的全部请求（按到达顺序的副本）。 */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    /** 发到某个常量的请求。 */
    public List<Request> requests(String constant) {
        String p = path(constant);
        boolean prefix = p.endsWith("/") || p.indexOf('?') >= 0;
        p = p.indexOf('?') >= 0 ? p.substring(0, p.indexOf('?')) : p;
        List<Request> found = new ArrayList<Request>();
        for (Request r : requests()) {
            if (r.path.equals(p) || (prefix && r.path.startsWith(p))) {
                found.add(r);
            }
        }
        return found;
    }

    /** 整个状态（直接是活的对象，改前请先 synchronized (server)）。 */
    public synchronized JsonObject data() {
        return data;
    }

    /** 状态里的一个集合，没有就建一个空的。 */
    public synchronized JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    public synchronized JsonObject user(String account) {
        return find("users", "ACCOUNT", account);
    }

    public synchronized JsonObject userById(String id) {
        return find("users", "ID", id);
    }

    /** 集合 name 里 key 等于 value 的第一行，没有时为 null。 */
    public synchronized JsonObject find(String name, String key, String value) {
        for (JsonElement e : list(name)) {
            JsonObject row = e.getAsJsonObject();
            if (row.has(key) && !row.get(key).isJsonNull() && row.get(key).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    public synchronized List<String> fileIds() {
        return new ArrayList<String>(files.keySet());
    }

    public synchronized String fileName(String id) {
        StoredFile f = files.get(id);
        return f == null ? null : f.name;
    }

    public synchronized byte[] fileBytes(String id) {
        StoredFile f = files.get(id);
        return f == null ? null : f.bytes;
    }

    /** 存一个文件，返回新的文件 id。 */
    public synchronized String addFile(String name, byte[] bytes) {
        String id = "f" + (nextFileId++);
        files.put(id, new StoredFile(name, bytes));
        return id;
    }

    // ---------------------------------------------------------------- 接口：登录

    @Endpoint("LOGIN")
    Reply login(Request r) {
        JsonObject u = user(r.str("account"));
        if (u == null || !u.get("PASSWORD").getAsString().equals(r.str("password"))) {
            return fail(500, "用户名或密码错误");
        }
        if (r.str("channelId").length() > 0) {
            u.addProperty("CHANNELID", r.str("channelId"));
        }
        return ok(pick(u, LOGIN_FIELDS));
    }

    @Endpoint("LOGIN_UPDATE_CHANNELID")
    Reply updateChannelId(Request r) {
        JsonObject u = userById(r.str("userid"));
        if (u == null) {
            return fail(500, "用户不存在");
        }
        u.addProperty("CHANNELID", r.str("channelId"));
        return ok("success");
    }

    /** 版本检查：data.version 的 VERCODE、DESCRIPTION，URL 是 FILEID 文件的下载地址。 */
    @Endpoint("VERSON_CHECK")
    Reply versionCheck(Request r) {
        JsonObject v = data.getAsJsonObject("version");
        JsonObject rv = pick(v, "VERCODE", "DESCRIPTION");
        rv.addProperty("URL", url("MEET_FILE_DOWNLOAD_URL") + v.get("FILEID").getAsString());
        return ok(rv);
    }

    // ---------------------------------------------------------------- 接口：我的（个人信息、密码）

    /** 旧密码对了才改。 */
    @Endpoint("SUBMIT_USER_PASSWORD")
    Reply submitPassword(Request r) {
        JsonObject u = userById(r.str("userid"));
        if (u == null || !u.get("PASSWORD").getAsString().equals(r.str("password"))) {
            return fail(500, "原密码错误");
        }
        u.addProperty("PASSWORD", r.str("newpassword"));
        return ok("success");
    }

    @Endpoint("SUBMIT_USER_IMAGE")
    Reply submitImage(Request r) {
        return setUserField(r, "IMAGEURL", r.str("imageid"));
    }

    @Endpoint("SUBMIT_USER_MOBILE")
    Reply submitMobile(Request r) {
        return setUserField(r, "MOBILE", r.str("mobile"));
    }

    @Endpoint("SUBMIT_USER_SEX")
    Reply submitSex(Request r) {
        return setUserField(r, "SEX", r.str("info"));
    }

    @Endpoint("SUBMIT_USER_NATIONAL")
    Reply submitNational(Request r) {
        return setUserField(r, "NATIONAL", r.dec("info"));
    }

    @Endpoint("SUBMIT_USER_BIRTHDAY")
    Reply submitBirthday(Request r) {
        return setUserField(r, "BIRTHDAY", r.dec("info"));
    }

    @Endpoint("SUBMIT_USER_JOINDATE")
    Reply submitJoinDate(Request r) {
        return setUserField(r, "PARTYTIME", r.dec("info"));
    }

    @Endpoint("SUBMIT_USER_WORKUNIT")
    Reply submitWorkUnit(Request r) {
        return setUserField(r, "WORKUNIT", r.str("info"));
    }

    /** 四项承诺一次只填一项，其余为 ""：只改填了的。 */
    @Endpoint("SUBMIT_USER_SLOGAN")
    Reply submitSlogan(Request r) {
        JsonObject u = userById(r.str("userid"));
        if (u == null) {
            return fail(500, "用户不存在");
        }
        for (String key : new String[]{"extend_sgdz", "extend_cnjn", "extend_dysfg", "extend_dyzrq"}) {
            if (r.str(key).length() > 0) {
                u.addProperty(key.toUpperCase(), r.dec(key));
            }
        }
        return ok("success");
    }

    private Reply setUserField(Request r, String field, String value) {
        JsonObject u = userById(r.str("userid"));
        if (u == null) {
            return fail(500, "用户不存在");
        }
        u.addProperty(field, value);
        return ok("success");
    }

    // ---------------------------------------------------------------- 接口：文件

    /** 请求体就是文件字节，文件名在 URL 编码过的 filename 头里。 */
    @Endpoint("UPLOAD")
    Reply upload(Request r) {
        JsonObject rv = new JsonObject();
        rv.addProperty("fileid", addFile(decode(r.header("filename")), r.raw));
        return ok(rv);
    }

    /** 崩溃日志，和普通文件一样存起来。 */
    @Endpoint("UPLOAD_CRASH")
    Reply uploadCrash(Request r) {
        return upload(r);
    }

    /** MEET_FILE_DOWNLOAD_URL + id：把文件原样发回，带 Content-Length；支持 "Range: bytes=N-"（断点续传）。 */
    @Endpoint(value = "MEET_FILE_DOWNLOAD_URL", prefix = true)
    Reply download(Request r) {
        return serveFile(r.rest, r);
    }

    private Reply serveFile(String id, Request r) {
        StoredFile f = files.get(id);
        if (f == null) {
            return Reply.status(404, "no file " + id);
        }
        String type = URLConnection.guessContentTypeFromName(f.name);
        Reply reply = new Reply(200, type == null ? "application/octet-stream" : type, f.bytes);
        String range = r.header("Range");
        if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
            String[] ends = range.substring(6).split("-", -1);
            int start = ends[0].length() > 0 ? Integer.parseInt(ends[0].trim()) : 0;
            int end = ends[1].length() > 0 ? Math.min(Integer.parseInt(ends[1].trim()), f.bytes.length - 1)
                    : f.bytes.length - 1;
            if (start > end) {
                reply = Reply.status(416, "bad range");
                reply.headers.put("Content-Range", "bytes */" + f.bytes.length);
                return reply;
            }
            byte[] part = new byte[end - start + 1];
            System.arraycopy(f.bytes, start, part, 0, part.length);
            reply = new Reply(206, reply.type, part);
            reply.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + f.bytes.length);
        }
        reply.headers.put("Accept-Ranges", "bytes");
        return reply;
    }

    // ---------------------------------------------------------------- 应答与工具

    /** 成功：{"code":200,"error":"","returnValue":rv}。rv 可以是 JsonElement、String、Number、Map、List ... */
    public static Reply ok(Object returnValue) {
        return envelope(200, "", returnValue);
    }

    /** 失败：code 不是 200，error 是提示，returnValue 是 ""（应用按 code 判断）。 */
    public static Reply fail(int code, String error) {
        return envelope(code, error, "");
    }

    private static Reply envelope(int code, String error, Object returnValue) {
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("error", error);
        env.add("returnValue", returnValue instanceof JsonElement ? (JsonElement) returnValue
                : GSON.toJsonTree(returnValue));
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(UTF8));
    }

    /** 网页应答。 */
    public static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(UTF8));
    }

    /** 按请求的 pageno、pagesize（考勤列表发的是 pasesize；默认 1、10）取 rows 的一页，每行只给 keys。 */
    public static JsonArray page(List<JsonObject> rows, Request r, String... keys) {
        int size = r.num("pagesize", r.num("pasesize", 10));
        int from = (r.num("pageno", 1) - 1) * size;
        JsonArray rv = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, rows.size()); i++) {
            rv.add(pick(rows.get(i), keys));
        }
        return rv;
    }

    /** 复制 row 里的 keys，缺的或 null 的给 ""（org.json 的 getString 读 null 会得到 "null"）。 */
    public static JsonObject pick(JsonObject row, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) {
            JsonElement v = row.get(k);
            if (v == null || v.isJsonNull()) {
                out.addProperty(k, "");
            } else {
                out.add(k, v);
            }
        }
        return out;
    }

    /** row 里 key 的文字；row 为 null、缺少或 null 时为 ""。 */
    public static String str(JsonObject row, String key) {
        JsonElement v = row == null ? null : row.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** 用户的 ZCROLE 数字，没有角色时为 0。 */
    public static int role(JsonObject user) {
        try {
            return Integer.parseInt(str(user, "ZCROLE"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 现在，格式 yyyy-MM-dd HH:mm（应用按这个格式解析时间）。 */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** URLEncoder 编码过的文字解回来（应用标了 enc 的字段和 filename 头）；不是编码文字时原样返回。 */
    public static String decode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request r = new Request(exchange);
            requests.add(r);
            if (log) {
                System.out.println(r);
            }
            synchronized (this) {
                reply = route(r);
            }
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            cause.printStackTrace();
            reply = Reply.status(500, "stand-in server error: " + cause);
        }
        reply.send(exchange);
    }

    private Reply route(Request r) throws Exception {
        Route route = exact.get(r.path);
        String matched = r.path;
        if (route == null) {
            matched = null;
            for (Map.Entry<String, Route> e : prefixes.entrySet()) {
                if (r.path.startsWith(e.getKey()) && (matched == null || e.getKey().length() > matched.length())) {
                    matched = e.getKey();
                    route = e.getValue();
                }
            }
        }
        if (route == null) {
            // HOST + 文件 id（会议聊天里别人的头像）
            if (files.containsKey(r.path)) {
                return serveFile(r.path, r);
            }
            return Reply.status(404, "404 not found: /" + r.path);
        }
        r.rest = r.path.substring(matched.length());
        return (Reply) route.method.invoke(route.target, r);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void putForm(JsonObject into, String form) {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.addProperty(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            } else if (pair.length() > 0) {
                into.addProperty(decode(pair), "");
            }
        }
    }

    // ---------------------------------------------------------------- 类型

    /** 一个收到的请求：path 不带开头的 "/" 和查询串；body 是解析后的 JSON 体（表单体、查询参数也并进来）。 */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Headers headers;
        public final JsonObject body;
        /** 原始请求体（上传时就是文件字节）。 */
        public final byte[] raw;
        /** 前缀接口：匹配的前缀后面剩下的部分（例如文件 id）。 */
        public String rest = "";

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String p = exchange.getRequestURI().getRawPath();
            path = decode(p.startsWith("/") ? p.substring(1) : p);
            String q = exchange.getRequestURI().getRawQuery();
            query = q == null ? "" : q;
            headers = exchange.getRequestHeaders();
            raw = readAll(exchange.getRequestBody());
            body = new JsonObject();
            String type = headers.getFirst("Content-Type");
            String text = new String(raw, UTF8).trim();
            if (type != null && type.contains("x-www-form-urlencoded")) {
                putForm(body, text);
            } else if (text.startsWith("{") && (type == null || !type.startsWith("multipart"))) {
                for (Map.Entry<String, JsonElement> e : new JsonParser().parse(text).getAsJsonObject().entrySet()) {
                    body.add(e.getKey(), e.getValue());
                }
            }
            putForm(body, query);
        }

        /** 字段的文字；缺少或 null 时为 ""。 */
        public String str(String key) {
            JsonElement v = body.get(key);
            if (v == null || v.isJsonNull()) {
                return "";
            }
            return v.isJsonPrimitive() ? v.getAsString() : v.toString();
        }

        /** 标了 enc 的字段：URL 解码后的文字。 */
        public String dec(String key) {
            return decode(str(key));
        }

        public int num(String key, int defaultValue) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        @Override
        public String toString() {
            return method + " /" + path + " " + (raw.length > 0 && body.entrySet().isEmpty()
                    ? "(" + raw.length + " bytes)" : body.toString());
        }
    }

    /** 一个应答：状态码、类型、字节、附加的头。 */
    public static class Reply {
        final int status;
        final String type;
        final byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        public static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(UTF8));
        }

        void send(HttpExchange exchange) throws IOException {
            Headers h = exchange.getResponseHeaders();
            h.set("Content-Type", type);
            for (Map.Entry<String, String> e : headers.entrySet()) {
                h.set(e.getKey(), e.getValue());
            }
            if ("HEAD".equals(exchange.getRequestMethod())) {
                h.set("Content-Length", String.valueOf(bytes.length));
                exchange.sendResponseHeaders(status, -1);
            } else {
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
            exchange.close();
        }
    }

    private static class Route {
        final Object target;
        final Method method;

        Route(Object target, Method method) {
            this.target = target;
            this.method = method;
        }
    }

    private static class StoredFile {
        final String name;
        final byte[] bytes;

        StoredFile(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }
}
