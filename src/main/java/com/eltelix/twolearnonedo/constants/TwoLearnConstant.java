/*
 * Builds every server address the app uses by appending a path to HOST, and defines the EventBus
 * command enums that screens post to ask others to refresh. Plain request URLs end without a
 * slash, the three Retrofit bases end with one, and the web-page URLs end in an open query string
 * so callers append parameters. HOST is read from the system property once, during class
 * initialization, so the property must be set before this class is first touched; later changes
 * have no effect.
 */
package com.eltelix.twolearnonedo.constants;

/**
 * 服务器地址、接口地址和 EventBus 命令。
 * 所有地址都以 HOST 开头；HOST 由系统属性 twolearn.host 设置，接口路径为常量名的小写。
 */
public class TwoLearnConstant {

    /** 服务器根地址（以 "/" 结尾），也是会议聊天中他人头像的前缀 */
    public static final String HOST = System.getProperty("twolearn.host", "http://127.0.0.1:8080/");

    /** 每个请求体中的 token */
    public static final String TOKEN = "twolearnonedo_android";

    /** 升级时下载的安装包文件名（保存在 sdcard/download 下） */
    public static final String APK_NAME = "twolearnonedo.apk";

    /** 文件、图片下载前缀，后接文件id */
    public static final String MEET_FILE_DOWNLOAD_URL = HOST + "meet_file_download_url/";

    /* ---------------- 登录、系统、首页 ---------------- */
    public static final String LOGIN = HOST + "login";
    /**
     * None of these addresses is a compile-time constant, because HOST comes from
     * System.getProperty; other classes read them at run time instead of inlining them, and every
     * URL follows whatever HOST was at initialization. Example: with HOST "h/", this one is
     * "h/login_update_channelid".
     */
    public static final String LOGIN_UPDATE_CHANNELID = HOST + "login_update_channelid";
    public static final String VERSON_CHECK = HOST + "verson_check";
    public static final String MAIN_BANNER_URL = HOST + "main_banner_url";

    /* ---------------- 文件上传 ---------------- */
    public static final String UPLOAD = HOST + "upload";
    /**
     * Crash reports use their own path next to the general UPLOAD address.
     */
    public static final String UPLOAD_CRASH = HOST + "upload_crash";

    /* ---------------- 个人信息、密码、支部 ---------------- */
    public static final String SUBMIT_USER_IMAGE = HOST + "submit_user_image";
    /**
     * One endpoint per editable profile field; each path is fixed text, so renaming a constant
     * changes nothing the server sees, while editing the string changes the request.
     */
    public static final String SUBMIT_USER_MOBILE = HOST + "submit_user_mobile";
    public static final String SUBMIT_USER_SLOGAN = HOST + "submit_user_slogan";
    public static final String SUBMIT_USER_SEX = HOST + "submit_user_sex";
    public static final String SUBMIT_USER_NATIONAL = HOST + "submit_user_national";
    public static final String SUBMIT_USER_BIRTHDAY = HOST + "submit_user_birthday";
    public static final String SUBMIT_USER_JOINDATE = HOST + "submit_user_joindate";
    public static final String SUBMIT_USER_WORKUNIT = HOST + "submit_user_workunit";
    public static final String SUBMIT_USER_PASSWORD = HOST + "submit_user_password";
    public static final String PERSON_LIST = HOST + "person_list";
    public static final String GET_USEER_DETAIL = HOST + "get_useer_detail";

    /* ---------------- 三会一课 ---------------- */
    public static final String GET_MEET = HOST + "get_meet";
    /**
     * Meeting calls use plain URLs; only MEET_FILE_DOWNLOAD_URL, above, expects an id appended
     * after its trailing slash.
     */
    public static final String ISHAVE_MEETING = HOST + "ishave_meeting";
    public static final String CREATE_MEET = HOST + "create_meet";
    public static final String GET_MEET_BYID = HOST + "get_meet_byid";
    public static final String GET_MEET_LOG = HOST + "get_meet_log";
    public static final String MEET_SEND = HOST + "meet_send";
    public static final String MEET_ADD_DURATION = HOST + "meet_add_duration";
    public static final String ONLINE_MEET_END = HOST + "online_meet_end";
    public static final String MEET_FILE_LIST = HOST + "meet_file_list";
    public static final String GET_JOINMEET_PERSON = HOST + "get_joinmeet_person";

    /* ---------------- 学习问答 ---------------- */
    public static final String GET_TOPIC = HOST + "get_topic";
    public static final String SUBMIT_TOPIC_ANSWER = HOST + "submit_topic_answer";

    /* ---------------- 驻村辅导 ---------------- */
    public static final String GET_COUNTY_DEPARTMENT = HOST + "get_county_department";
    /**
     * Coaching endpoints share HOST with the rest, so pointing twolearn.host at another server
     * moves all of them together.
     */
    public static final String GET_COUNTY_LIST = HOST + "get_county_list";
    public static final String GET_MUNICIPAL_LIST = HOST + "get_municipal_list";
    public static final String GET_TUTOR_LIST = HOST + "get_tutor_list";
    public static final String QUESION_COMMIT = HOST + "quesion_commit";
    public static final String GET_HOT_ANSWER = HOST + "get_hot_answer";
    public static final String GET_NEW_ANSWER = HOST + "get_new_answer";
    public static final String GET_MY_ANSWER = HOST + "get_my_answer";
    public static final String GET_ANSWER_DETAIL = HOST + "get_answer_detail";
    public static final String COMMIT_EVALAUTE = HOST + "commit_evalaute";
    public static final String COMMIT_HITNUM = HOST + "commit_hitnum";
    public static final String COMMIT_REVOKE = HOST + "commit_revoke";
    public static final String COMMIT_REANSWER = HOST + "commit_reanswer";
    public static final String GET_UPDATA_ANSWER = HOST + "get_updata_answer";
    public static final String GET_TUTOR_COUNT = HOST + "get_tutor_count";
    public static final String GET_TUTOR_NO_ANSWER_COUNT = HOST + "get_tutor_no_answer_count";
    public static final String GET_LEADER_TUTOR_COUNT = HOST + "get_leader_tutor_count";
    public static final String GET_UPDATA_LEADER = HOST + "get_updata_leader";

    /* ---------------- 驻村工作 ---------------- */
    public static final String SEARCH_USER_BY_ID = HOST + "search_user_by_id";
    public static final String GET_ZCJS_BY_USER_ID = HOST + "get_zcjs_by_user_id";
    public static final String EXTEND_WXD = HOST + "extend_wxd";
    public static final String CET_STATUSDETAIL_BYUSERID = HOST + "cet_statusdetail_byuserid";
    public static final String CET_STAYVLILLAGE_DAYS = HOST + "cet_stayvlillage_days";
    public static final String CET_STAYVLILLAGE_NOTICE = HOST + "cet_stayvlillage_notice";
    public static final String CET_STAYVLILLAGE_NOTICE_DETAIL = HOST + "cet_stayvlillage_notice_detail";
    public static final String CREAT_DOCUMENTARY = HOST + "creat_documentary";
    public static final String ZCGZ_EDITJS = HOST + "zcgz_editjs";
    public static final String ZCGZ_FINDJSTYPE = HOST + "zcgz_findjstype";
    public static final String ZCGZ_TEAMVALID = HOST + "zcgz_teamvalid";
    public static final String ZCGZ_SAVETEAM = HOST + "zcgz_saveteam";
    public static final String ZCGZ_EDITTEAM = HOST + "zcgz_editteam";
    public static final String GET_SITUATION_BY_USER_ID = HOST + "get_situation_by_user_id";
    public static final String GET_SITUATION_GROUP_BY_USER_ID = HOST + "get_situation_group_by_user_id";
    public static final String LOWER_LEVEL_PERSON_LIST = HOST + "lower_level_person_list";
    /**
     * The _PCLEADER variant is a separate path, not a parameter, so each list needs its own
     * constant.
     */
    public static final String LOWER_LEVEL_PERSON_LIST_PCLEADER = HOST + "lower_level_person_list_pcleader";
    public static final String SEARCH_PERSON_BY_AREA = HOST + "search_person_by_area";
    public static final String REGION_ZCXJ = HOST + "region_zcxj";
    public static final String REGION_ZCXZ = HOST + "region_zcxz";
    public static final String REGION_ZCC = HOST + "region_zcc";
    public static final String HUIMINTONG_LZQD = HOST + "huimintong_lzqd";

    /* ---------------- 互动分享、话题社区 ---------------- */
    public static final String GET_INTERACTION_ALL = HOST + "get_interaction_all";
    public static final String GET_INTERACTION_MINE = HOST + "get_interaction_mine";
    public static final String SEND_INTERACTION_CONTENT = HOST + "send_interaction_content";
    public static final String SEND_COMMENT_INTERACTION = HOST + "send_comment_interaction";
    public static final String SEND_PRAISE_INTERACTION = HOST + "send_praise_interaction";
    public static final String GET_TOPIC_ALL = HOST + "get_topic_all";
    public static final String GET_TOPIC_MINE = HOST + "get_topic_mine";
    public static final String SEND_PRAISE_TOPIC = HOST + "send_praise_topic";

    /* ---------------- 考勤 ---------------- */
    public static final String CREATE_NEW_LEAVE = HOST + "create_new_leave";
    public static final String GET_LEAVE_DAYS = HOST + "get_leave_days";
    public static final String GET_LEVAE_DETAIL = HOST + "get_levae_detail";
    public static final String GET_APPROVAL_MANAGE = HOST + "get_approval_manage";
    public static final String SET_APPROVAL_STATUE = HOST + "set_approval_statue";
    public static final String GET_WAIT_APPROVAL_MANAGE = HOST + "get_wait_approval_manage";
    public static final String GET_NO_PS_LEAVEBYUSERID_PERSON = HOST + "get_no_ps_leavebyuserid_person";
    public static final String GET_ALREADY_PS_LEAVE_BYUSERID_PERSON = HOST + "get_already_ps_leave_byuserid_person";
    public static final String GET_ALREADY_PS_LEAVE_BYUSERID = HOST + "get_already_ps_leave_byuserid";

    /* ---------------- 每日工作记实 ---------------- */
    public static final String GET_DIARYLOG_LIST = HOST + "get_diarylog_list";
    public static final String GET_DIARYLOG_DETAIL = HOST + "get_diarylog_detail";
    public static final String GET_WORKTASK_LIST = HOST + "get_worktask_list";
    public static final String GET_WORKTASK_DETAIL = HOST + "get_worktask_detail";
    public static final String GET_RESPONSIBILITY = HOST + "get_responsibility";
    public static final String GET_SUMMARIZE_LIST = HOST + "get_summarize_list";
    public static final String GET_SUMMARIZE_DETAIL = HOST + "get_summarize_detail";
    public static final String SUBMIT_SUMMARIZE = HOST + "submit_summarize";
    /**
     * The constant name mixes case, but the path is all lowercase and so still follows the
     * lowercase-path pattern.
     */
    public static final String SUBMIT_SUMMARIZE_Edit = HOST + "submit_summarize_edit";
    // 填写、补录或修改日志（LogWriteActivity）
    public static final String SUBMIT_DIARYLOG = HOST + "submit_diarylog";

    /* ---------------- Retrofit 根地址（必须以 "/" 结尾） ---------------- */
    public static final String WORK_DAILY_BASE = HOST + "work_daily_base/";
    /**
     * Relative paths resolve against this base, so the trailing slash keeps stayvillage_base as a
     * directory: with HOST "h/", a relative "x" becomes "h/stayvillage_base/x", while without the
     * slash it would become "h/x".
     */
    public static final String STAYVILLAGE_BASE = HOST + "stayvillage_base/";
    public static final String TOPIC_BASE = HOST + "topic_base/";

    /* ---------------- 网页（WebView 打开） ---------------- */
    /** 以下五个网页登录后在末尾拼接用户id */
    public static final String WEB_NOTICE = HOST + "web_notice?userId=";
    /**
     * The user id is appended raw after "userId=", so it must already be URL-safe; e.g. id 42
     * gives HOST + "web_djzx?userId=42".
     */
    public static final String WEB_DJZX = HOST + "web_djzx?userId=";
    public static final String WEB_ZXGZ = HOST + "web_zxgz?userId=";
    public static final String WEB_DYJY = HOST + "web_dyjy?userId=";
    public static final String WEB_ZCFG = HOST + "web_zcfg?userId=";
    /** 调用处拼接 "?deptId=...&userId=..." */
    public static final String GET_QUESTION_LIB = HOST + "get_question_lib";
    /** 调用处拼接 "?userId=..." */
    public static final String STAYVILLAGE_DYNAMIC_URL = HOST + "stayvillage_dynamic_url";
    /**
     * No "?" is included, so whatever the caller appends must supply its own separator before any
     * parameter.
     */
    public static final String STAYVILLAGE_ZCFILE_URL = HOST + "stayvillage_zcfile_url";
    /** 调用处拼接 "userid=...&username=...&gpsx=&gpsy=" */
    public static final String HUIMINTONG_WEB_URL = HOST + "huimintong_web_url?";

    /** EventBus 刷新命令 */
    public enum COMMANDS {
        /** 推送通道id变化，需要上传 */
        UPDATE_CHANNELID,
        /** 收到新的推送消息 */
        UPDATE_MESSAGE,
        /** 会议列表刷新 */
        UPDATE_MEET_LIST,
        /** 会议状态变化（结束） */
        UPDATE_MEET_STATUE,
        /** 工作日志列表刷新 */
        UPDATE_DAILYWORK_LOGLIST,
        /** 工作总结列表刷新 */
        UPDATE_DAILYWORK_SUMMARIZELIST,
        /** 互动分享、话题刷新 */
        UPDATE_INTERACTION,
        /** 个人信息刷新 */
        UPDATE_MEINFO
    }

    /** 驻村辅导的 EventBus 刷新命令 */
    public enum STAYVILLAGECOACH {
        /** 问题列表刷新 */
        UPDATE_ANSWER,
        /** 辅导员统计和列表刷新 */
        UPDATE_TUTOR
    }

}
