/*
 * Every server address is built from BASE, which is read once from the system property
 * "safe.server" with a local default. API endpoints sit under BASE plus "api/". The news and page
 * addresses and the file prefix sit directly under BASE.
 */
package com.zalvatra.safe.util;

public class UrlUtil {
    /**
     * Read once, when the class is first used. Setting the property later changes none of the
     * constants below.
     */
    public static final String BASE = System.getProperty("safe.server", "http://localhost:8086/");
    /**
     * The parts are joined with no separator, so BASE has to end with "/". For example, Login
     * becomes BASE, then "api/", then "Login".
     */
    private static final String API = BASE + "api/";

    /**
     * Compared with a response's "result" field; Tab2Fragment sends the user to log in when it
     * matches.
     */
    public static final int INVALID_TOKEN = -2;

    public static final String Login = API + "Login";
    public static final String OUTLOGIN = API + "OUTLOGIN";
    public static final String Password = API + "Password";
    public static final String InitData = API + "InitData";
    public static final String Update = API + "Update";
    public static final String Info = API + "Info";
    public static final String SwitchList = API + "SwitchList";
    public static final String Switch = API + "Switch";
    public static final String ExamInfo = API + "ExamInfo";
    public static final String Exam = API + "Exam";
    public static final String MyCaream1 = API + "MyCaream1";
    public static final String DoSubmit = API + "DoSubmit";
    public static final String SafeList = API + "SafeList";
    public static final String PostVideoList = API + "PostVideoList";
    public static final String RuleVideoList = API + "RuleVideoList";
    public static final String CoursePlan = API + "CoursePlan";
    public static final String GetPeriod = API + "GetPeriod";
    public static final String UPDATE_CATCHPHOTO = API + "UPDATE_CATCHPHOTO";
    public static final String SaveLearn = API + "SaveLearn";
    public static final String TrainLogPage = API + "TrainLogPage";
    public static final String Detail = API + "Detail";
    public static final String PayInfo = API + "PayInfo";
    public static final String PayOrder = API + "PayOrder";
    public static final String NewsList = API + "NewsList";
    // 通知详情页，后接通知 id
    public static final String ID = BASE + "news/";
    public static final String Invisible = BASE + "page/invisible";
    public static final String Service = BASE + "page/service";
    // 服务器文件地址前缀，后接文件路径
    public static final String Uri = BASE;
}
