// Stand-in for the safety-training app's real backend (which can't be had): JDK-only HTTP server, seed data in seed.json.
// Run: java stubs/server/SafeServer.java [port, default 8086] [data file, default stubs/server/seed.json]
// UrlUtil: BASE = System.getProperty("safe.server", "http://localhost:8086/"), each constant = BASE + path:
//   Login api/Login          OUTLOGIN api/OUTLOGIN      Password api/Password        InitData api/InitData
//   Update api/Update        Info api/Info              SwitchList api/SwitchList    Switch api/Switch
//   ExamInfo api/ExamInfo    Exam api/Exam              MyCaream1 api/MyCaream1      DoSubmit api/DoSubmit
//   SafeList api/SafeList    PostVideoList api/PostVideoList   RuleVideoList api/RuleVideoList
//   CoursePlan api/CoursePlan   GetPeriod api/GetPeriod   UPDATE_CATCHPHOTO api/UPDATE_CATCHPHOTO
//   SaveLearn api/SaveLearn  TrainLogPage api/TrainLogPage   Detail api/Detail   PayInfo api/PayInfo
//   PayOrder api/PayOrder    NewsList api/NewsList
//   ID news/ (+ notice id)   Invisible page/invisible   Service page/service   Uri "" (BASE itself; serves files/...)
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class SafeServer implements HttpHandler {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<String> APIS = Arrays.asList("Login", "OUTLOGIN", "Password", "InitData", "Update",
            "Info", "SwitchList", "Switch", "ExamInfo", "Exam", "MyCaream1", "DoSubmit", "SafeList", "PostVideoList",
            "RuleVideoList", "CoursePlan", "GetPeriod", "UPDATE_CATCHPHOTO", "SaveLearn", "TrainLogPage", "Detail",
            "PayInfo", "PayOrder", "NewsList");
    private static final List<String> KINDS = Arrays.asList("SafeTrain", "PostTrain", "RuleTrain");
    private static final List<String> KIND_NAMES = Arrays.asList("安全培训", "岗前培训", "违章培训");

    private final Map<String, Object> seed;
    private final Map<String, Map<String, Object>> users = new HashMap<>();
    private final Map<String, Map<String, Object>> videos = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Integer> learned = new HashMap<>();
    private final Map<String, Integer> dayLearned = new HashMap<>();
    private final Map<String, List<Object>> logs = new HashMap<>();
    private final Map<String, Integer> examsUsed = new HashMap<>();
    private final Map<String, Map<String, Object>> openExams = new HashMap<>();
    private final Map<String, String> currentVideo = new HashMap<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final Random random = new Random();
    private int seq;
    private HttpServer server;
    private ExecutorService pool;

    private SafeServer(String seedPath) throws IOException {
        seed = obj(Json.parse(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)));
        for (Object o : list(seed.get("users"))) {
            Map<String, Object> user = obj(o);
            users.put(str(user, "Account"), user);
            files.put(str(user, "HeadIcon"), headIcon(str(user, "Account")));
        }
        for (Object o : list(seed.get("videos"))) {
            for (Object v : list(obj(o).get("Children"))) {
                Map<String, Object> video = obj(v);
                video.put("Kind", obj(o).get("Kind"));
                videos.put(str(video, "CourseCode"), video);
                files.put(str(video, "Url"), someBytes(str(video, "Url"), 32768));
            }
        }
        String apk = str(obj(seed.get("update")), "ApkUrl");
        files.put(apk, someBytes(apk, 16384));
    }

    public static SafeServer start(int port, String seedPath) throws IOException {
        SafeServer s = new SafeServer(seedPath);
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.server.createContext("/", s);
        s.pool = Executors.newCachedThreadPool();
        s.server.setExecutor(s.pool);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        String data = args.length > 1 ? args[1]
                : new File("stubs/server/seed.json").exists() ? "stubs/server/seed.json" : "seed.json";
        SafeServer s = start(port, data);
        System.out.println("SafeServer listening on http://127.0.0.1:" + s.port() + "/ (data: " + data + ")");
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
        if (path.startsWith("api/") && APIS.contains(path.substring(4))) {
            Map<String, Object> answer = api(path.substring(4), ex, body, base);
            send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, Object> page = null;
        if (path.startsWith("news/")) {
            page = notice(path.substring(5));
        } else if (path.startsWith("page/")) {
            page = obj(obj(seed.get("pages")).get(path.substring(5)));
        } else if (files.containsKey(path)) {
            send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4"
                    : "application/vnd.android.package-archive", files.get(path));
            return;
        }
        int code = page == null ? 404 : 200;
        if (page == null) {
            page = map("Title", "页面不存在", "Text", "您访问的内容不存在或已被删除。");
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>")
                .append(esc(str(page, "Title"))).append("</title></head><body><h2>").append(esc(str(page, "Title")))
                .append("</h2>");
        if (!str(page, "Time").isEmpty()) {
            html.append("<p style=\"color:#888\">").append(esc(str(page, "Time"))).append("</p>");
        }
        for (String line : str(page, "Text").split("\n")) {
            html.append("<p>").append(esc(line)).append("</p>");
        }
        send(ex, code, "text/html; charset=utf-8",
                html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> api(String name, HttpExchange ex, String body, String base) {
        Map<String, Object> p = params(body);
        if (name.equals("Login")) {
            Map<String, Object> user = users.get(str(p, "account"));
            if (user == null || !str(user, "Password").equals(str(p, "password"))) {
                return res(-1, "账号或密码错误", null);
            }
            return res(0, "登录成功", map("Token", newToken(str(user, "Account")), "UserNum", user.get("Num"),
                    "CertTypeName", str(category(str(user, "CertType")), "Value")));
        }
        String token = ex.getRequestHeaders().getFirst("token");
        String account = token == null ? null : tokens.get(token);
        if (account == null) {
            return res(-2, "登录已失效，请重新登录", null);
        }
        Map<String, Object> user = users.get(account);
        String cat = str(user, "CertType");
        Map<String, Object> exam = obj(obj(seed.get("exams")).get(cat));
        Map<String, Object> course = obj(obj(seed.get("courses")).get(cat));
        int used = examsUsed.containsKey(account + "|" + cat) ? examsUsed.get(account + "|" + cat) : 0;
        String today = LocalDate.now().toString();
        switch (name) {
            case "OUTLOGIN":
                tokens.remove(token);
                return res(0, "已退出登录", null);
            case "Password":
                if (!str(user, "Password").equals(str(p, "oldPwd"))) {
                    return res(-1, "原密码错误", null);
                }
                user.put("Password", str(p, "newPwd"));
                tokens.remove(token);
                return res(0, "密码修改成功，请重新登录", null);
            case "InitData":
                return res(0, "成功", obj(seed.get("questions")).get(cat));
            case "Update":
                Map<String, Object> update = obj(seed.get("update"));
                int installed = toInt(str(p, "osVersion"), 0);
                return res(0, "成功", map("ApkCode", update.get("ApkCode"),
                        "Status", num(update.get("ApkCode")) > installed ? 1 : 0,
                        "ApkUrl", base + str(update, "ApkUrl"), "Prompt", update.get("Prompt")));
            case "Info":
                int[] studied = new int[3];
                for (Map<String, Object> v : videos.values()) {
                    if (learned(account, str(v, "CourseCode")) > 0) {
                        studied[KINDS.indexOf(str(v, "Kind"))]++;
                    }
                }
                return res(0, "成功", map("UserName", user.get("UserName"), "OrganizeName",
                        organization(user).get("Name"), "HeadIcon", user.get("HeadIcon"), "SafeTrainNum", studied[0],
                        "PostTrainNum", studied[1], "RulesTrainNum", studied[2]));
            case "SwitchList":
                return res(0, "成功", seed.get("categories"));
            case "Switch":
                if (category(str(p, "certType")) == null) {
                    return res(-1, "该从业类别不存在", null);
                }
                user.put("CertType", str(p, "certType"));
                tokens.remove(token);
                return res(0, "切换成功", newToken(account));
            case "ExamInfo":
                Map<String, Object> info = new LinkedHashMap<>(exam);
                info.put("CertName", str(category(cat), "Value"));
                info.put("ExamNum", num(exam.get("JudgeNum")) + num(exam.get("RadioNum")) + num(exam.get("MultiNum")));
                return res(0, "成功", info);
            case "Exam":
                if (used >= num(exam.get("Attempts"))) {
                    return res(-1, "考试次数已用完", null);
                }
                examsUsed.put(account + "|" + cat, used + 1);
                String examId = "EX" + (++seq);
                openExams.put(account, map("ExamId", examId, "Cat", cat, "Begin", LocalDateTime.now().format(TIME)));
                return res(0, "成功", map("ExamId", examId, "ExamTL", exam.get("ExamTL"), "MinTL", exam.get("MinTL"),
                        "ImgNum", exam.get("ImgNum")));
            case "MyCaream1":
                return isImage(str(p, "Base64")) ? res(0, "上传成功", null) : res(-1, "照片无法识别，请重新拍照", null);
            case "DoSubmit":
                return submit(account, body);
            case "SafeList":
            case "PostVideoList":
            case "RuleVideoList":
                if (num(organization(user).get("Pays")) != 1 && !hasPaidOrder(account)) {
                    return res(-3, "请先购买课程", null);
                }
                String kind = KINDS.get(Arrays.asList("SafeList", "PostVideoList", "RuleVideoList").indexOf(name));
                return res(0, "成功", chapters(account, kind, str(p, "plan"), base));
            case "CoursePlan":
                List<String> plans = new ArrayList<>();
                for (Object o : list(seed.get("plans"))) {
                    plans.add(String.valueOf(o));
                }
                return res(0, "成功", String.join(",", plans));
            case "GetPeriod":
                Map<String, Object> video = videos.get(str(p, "vid"));
                if (video == null) {
                    return res(-1, "课件不存在", null);
                }
                currentVideo.put(account, str(p, "vid"));
                return res(0, "成功", map("VideoLearnLen", learned(account, str(p, "vid")),
                        "DayLearnLen", dayLen(account, today), "DayLimitLen", seed.get("dayLimit"),
                        "MinTimeLen", seed.get("minTimeLen"), "CheckMethod",
                        video.containsKey("CheckMethod") ? str(video, "CheckMethod") : str(seed, "checkMethod")));
            case "UPDATE_CATCHPHOTO":
                if (!isImage(str(p, "file1"))) {
                    return res(-1, "照片无法识别，请重新拍照", null);
                }
                Map<String, Object> current = videos.get(currentVideo.get(account));
                if (current == null) {
                    return res(-1, "请先选择课件", null);
                }
                int done = learned(account, str(current, "CourseCode"));
                int left = num(current.get("TotalTL")) - done;
                boolean check = !current.containsKey("MidCheck") || num(current.get("MidCheck")) != 0;
                return res(0, "签到成功", map("CheckPos", check && left > 1 ? done + 1 + random.nextInt(left - 1) : 0));
            case "SaveLearn":
                Map<String, Object> v = videos.get(str(p, "vid"));
                if (v == null) {
                    return res(-1, "课件不存在", null);
                }
                String key = account + "|" + str(p, "vid");
                int watched = Math.max(0, toInt(str(p, "learnLen"), 0));
                int added = Math.max(0, Math.min(watched, Math.min(num(v.get("TotalTL")) - learned(account,
                        str(p, "vid")), num(seed.get("dayLimit")) - dayLen(account, today))));
                if (added > 0) {
                    learned.put(key, learned(account, str(p, "vid")) + added);
                    dayLearned.put(account + "|" + today, dayLen(account, today) + added);
                    LocalDateTime now = LocalDateTime.now();
                    String model = ex.getRequestHeaders().getFirst("TerminalModel");
                    logsOf(account).add(0, map("StartTime", now.minusSeconds(added).format(TIME),
                            "EndTime", now.format(TIME), "TimeLen", added,
                            "IPAddr", ex.getRemoteAddress().getAddress().getHostAddress(),
                            "TerminalModel", model != null ? model : "Android",
                            "TrainType", KIND_NAMES.get(KINDS.indexOf(str(v, "Kind")))));
                }
                return res(0, "学时已保存", map("VideoLearnLen", learned(account, str(p, "vid")),
                        "DayLearnLen", dayLen(account, today)));
            case "TrainLogPage":
                List<Object> all = logsOf(account);
                int size = Math.max(1, toInt(str(p, "pageSize"), 20));
                int from = Math.min(all.size(), (Math.max(1, toInt(str(p, "curPage"), 1)) - 1) * size);
                return res(0, "成功", map("rows", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))),
                        "records", all.size()));
            case "Detail":
                return res(0, "成功", map("Fen", course.get("Fen"), "BillTile", course.get("BillTile"),
                        "CertType", str(category(cat), "Value"), "BillContent", course.get("BillContent")));
            case "PayInfo":
                boolean orgPays = num(organization(user).get("Pays")) == 1;
                return res(0, "成功", map("CanPay", orgPays ? 0 : 1, "Msg", orgPays ? "您所在企业已统一购买课程"
                        : hasPaidOrder(account) ? "您已购买课程，可学习全部课件" : "您尚未购买课程，购买后可学习全部课件"));
            case "PayOrder":
                return order(account, cat, p, num(course.get("Fen")));
            default: // NewsList
                return news(str(p, "type"));
        }
    }

    private Map<String, Object> submit(String account, String body) {
        List<Object> answers;
        try {
            byte[] key = Arrays.copyOf(System.getProperty("safe.aesKey", "YOUR_AES_KEY")
                    .getBytes(StandardCharsets.UTF_8), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(body.trim())),
                    StandardCharsets.UTF_8);
            answers = list(Json.parse(str(obj(Json.parse(plain)), "ResJson")));
        } catch (Exception e) {
            return res(-1, "提交数据无法解析", null);
        }
        Map<String, Object> open = openExams.remove(account);
        if (open == null) {
            return res(-1, "没有进行中的考试", null);
        }
        Map<String, Object> exam = obj(obj(seed.get("exams")).get(str(open, "Cat")));
        Map<String, Map<String, Object>> bank = new HashMap<>();
        for (Object o : list(obj(seed.get("questions")).get(str(open, "Cat")))) {
            bank.put(str(obj(o), "QID"), obj(o));
        }
        int score = 0;
        for (Object o : answers) {
            Map<String, Object> q = bank.get(field(obj(o), "QID"));
            if (q != null && letters(str(q, "Answer")).equals(letters(field(obj(o), "Answer")))) {
                score += num(exam.get(new String[]{"RadioScore", "MultiScore", "JudgeScore"}[num(q.get("QType")) - 1]));
            }
        }
        boolean pass = score >= num(exam.get("PassScore"));
        return res(0, pass ? "恭喜您，考试合格！得分" + score : "很遗憾，考试不合格，得分" + score,
                map("Score", score, "IsPass", pass ? 1 : 0, "BeginDT", open.get("Begin"),
                        "EndDT", LocalDateTime.now().format(TIME)));
    }

    private List<Object> chapters(String account, String kind, String plan, String base) {
        List<Object> out = new ArrayList<>();
        for (Object o : list(seed.get("videos"))) {
            Map<String, Object> c = obj(o);
            if (!kind.equals(str(c, "Kind")) || (!plan.isEmpty() && !plan.equals(str(c, "Plan")))) {
                continue;
            }
            List<Object> children = new ArrayList<>();
            int total = 0;
            for (Object v : list(c.get("Children"))) {
                Map<String, Object> video = obj(v);
                int len = num(video.get("TotalTL"));
                int learnt = learned(account, str(video, "CourseCode"));
                total += len;
                children.add(map("CourseCode", video.get("CourseCode"), "ChapterCode", c.get("ChapterCode"),
                        "Title", video.get("Title"), "TotalTL", len, "LearnTL", learnt, "Type", kind,
                        "IsLook", learnt >= len ? 1 : 0, "CourceType", "视频", "Url", base + str(video, "Url")));
            }
            out.add(map("ChapterCode", c.get("ChapterCode"), "Title", c.get("Title"), "Type", kind,
                    "ChapterCourseNum", children.size(), "ChapterTotalTL", total, "Children", children));
        }
        return out;
    }

    private Map<String, Object> order(String account, String cat, Map<String, Object> p, int fen) {
        int price = toInt(str(p, "price"), -1);
        int period = toInt(str(p, "payPeriod"), 0);
        if (price != fen) {
            return res(-1, "课程价格已变动，请重新进入页面", null);
        }
        if (period < 1 || toInt(str(p, "totalAmount"), -1) != price * period) {
            return res(-1, "订单金额有误", null);
        }
        String id = "SO" + LocalDate.now().toString().replace("-", "") + (1000 + ++seq);
        orders.add(map("OrderId", id, "Account", account, "CertType", cat, "Price", price, "PayPeriod", period,
                "TotalAmount", price * period, "TargetSys", str(p, "targetSys"), "DevType", str(p, "devType"),
                "Paid", false, "Time", LocalDateTime.now().format(TIME)));
        if ("YSF".equals(str(p, "devType"))) {
            return res(0, "下单成功", map("tn", "TN" + id));
        }
        return res(0, "下单成功", map("merOrderId", id, "totalAmount", price * period,
                "targetSys", str(p, "targetSys"), "devType", str(p, "devType")));
    }

    private Map<String, Object> news(String type) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object o : list(seed.get("notices"))) {
            if (type.isEmpty() || type.equals(str(obj(o), "Type"))) {
                found.add(obj(o));
            }
        }
        Collections.sort(found, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return str(b, "Time").compareTo(str(a, "Time"));
            }
        });
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> n : found) {
            rows.add(map("Id", n.get("Id"), "Title", n.get("Title"), "Time", n.get("Time"), "Type", n.get("Type")));
        }
        return res(0, "成功", rows);
    }

    private Map<String, Object> notice(String id) {
        for (Object o : list(seed.get("notices"))) {
            if (str(obj(o), "Id").equals(id)) {
                return obj(o);
            }
        }
        return null;
    }

    private Map<String, Object> category(String key) {
        for (Object o : list(seed.get("categories"))) {
            if (str(obj(o), "Key").equals(key)) {
                return obj(o);
            }
        }
        return null;
    }

    private Map<String, Object> organization(Map<String, Object> user) {
        for (Object o : list(seed.get("organizations"))) {
            if (str(obj(o), "Id").equals(str(user, "Org"))) {
                return obj(o);
            }
        }
        return new HashMap<>();
    }

    private boolean hasPaidOrder(String account) {
        for (Map<String, Object> o : orders) {
            if (account.equals(o.get("Account")) && Boolean.TRUE.equals(o.get("Paid"))) {
                return true;
            }
        }
        return false;
    }

    private String newToken(String account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    private int learned(String account, String vid) {
        Integer s = learned.get(account + "|" + vid);
        return s == null ? 0 : s;
    }

    private int dayLen(String account, String day) {
        Integer s = dayLearned.get(account + "|" + day);
        return s == null ? 0 : s;
    }

    private List<Object> logsOf(String account) {
        if (!logs.containsKey(account)) {
            logs.put(account, new ArrayList<>());
        }
        return logs.get(account);
    }

    private static boolean isImage(String base64) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64))) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] headIcon(String account) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Math.abs(account.hashCode()) % 0xFFFFFF).darker());
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(30, 14, 36, 36);
        g.fillOval(14, 56, 68, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] someBytes(String name, int size) {
        byte[] b = new byte[size];
        new Random(name.hashCode()).nextBytes(b);
        return b;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, Object> params(String body) {
        try {
            Object o = Json.parse(body);
            if (o instanceof Map) {
                return obj(o);
            }
        } catch (RuntimeException e) {
            // not a JSON object (GET, DoSubmit): no parameters
        }
        return new HashMap<>();
    }

    private static Map<String, Object> res(int result, String msg, Object data) {
        return map("result", result, "msg", msg, "data", data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    // the bean's key spelling depends on its serializer (QID / qID / Answer / answer)
    private static String field(Map<String, Object> m, String key) {
        for (Map.Entry<String, Object> e : m.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key)) {
                return String.valueOf(e.getValue());
            }
        }
        return "";
    }

    private static String letters(String answer) {
        char[] c = answer.toUpperCase().replaceAll("[^A-Z]", "").toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    private static int num(Object v) {
        return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v).trim());
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Minimal JSON: objects -> LinkedHashMap, arrays -> ArrayList, numbers -> Long/Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) {
                throw new IllegalArgumentException("JSON: extra text at " + j.i);
            }
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private char next() {
            ws();
            if (i >= s.length()) {
                throw new IllegalArgumentException("JSON: unexpected end");
            }
            return s.charAt(i++);
        }

        private Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (i < s.length() && s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    if (next() != '"') {
                        throw new IllegalArgumentException("JSON: key expected at " + i);
                    }
                    String k = string();
                    if (next() != ':') {
                        throw new IllegalArgumentException("JSON: ':' expected at " + i);
                    }
                    m.put(k, value());
                    c = next();
                } while (c == ',');
                if (c != '}') {
                    throw new IllegalArgumentException("JSON: '}' expected at " + i);
                }
                return m;
            }
            if (c == '[') {
                List<Object> a = new ArrayList<>();
                ws();
                if (i < s.length() && s.charAt(i) == ']') {
                    i++;
                    return a;
                }
                do {
                    a.add(value());
                    c = next();
                } while (c == ',');
                if (c != ']') {
                    throw new IllegalArgumentException("JSON: ']' expected at " + i);
                }
                return a;
            }
            if (c == '"') {
                return string();
            }
            i--;
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw new IllegalArgumentException("JSON: value expected at " + i);
            }
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c == '\\') {
                    c = s.charAt(i++);
                    switch (c) {
                        case 'n': c = '\n'; break;
                        case 't': c = '\t'; break;
                        case 'r': c = '\r'; break;
                        case 'b': c = '\b'; break;
                        case 'f': c = '\f'; break;
                        case 'u': c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; break;
                        default: break;
                    }
                }
                b.append(c);
            }
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        private static void write(Object o, StringBuilder b) {
            if (o == null || o instanceof Number || o instanceof Boolean) {
                b.append(o);
            } else if (o instanceof Map) {
                String sep = "{";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(sep);
                    sep = ",";
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append(sep.equals("{") ? "{}" : "}");
            } else if (o instanceof List) {
                String sep = "[";
                for (Object v : (List<?>) o) {
                    b.append(sep);
                    sep = ",";
                    write(v, b);
                }
                b.append(sep.equals("[") ? "[]" : "]");
            } else {
                b.append('"');
                for (char c : String.valueOf(o).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c == '\n') {
                        b.append("\\n");
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            }
        }
    }
}
