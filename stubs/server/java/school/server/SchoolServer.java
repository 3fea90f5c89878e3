/*
 * Stand-in for the school's web server, which can't be had. It answers the paths the app calls
 * (R.string.website_base_url + path, every call a Volley JsonObjectRequest POST with a JSON body,
 * some with query parameters) from its own data file stubs/server/school.json, read afresh from the
 * working directory at each start. What the app sends (tokens, feedback, students added and
 * removed) is kept in memory while it runs. The record screens get layout JSON as the app's
 * CLASSES/Dynamic inflaters read it; images it names are one placeholder PNG under /img/.
 * Listens on 127.0.0.1 only. Run: java -cp <test class path> school.server.SchoolServer [port]
 */
package school.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SchoolServer {
    static final Path DIR = Path.of("stubs", "server");
    static final String[] DAYS = {"الاثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة", "السبت", "الأحد"};
    static final String[] PERIODS = {"الأولى", "الثانية", "الثالثة", "الرابعة", "الخامسة", "السادسة", "السابعة", "الثامنة"};
    static final String RED = "#D32F2F", GREEN = "#2E7D32", GREY = "#757575";

    private final HttpServer http;
    private final JSONObject data;
    private final byte[] png;
    // user id -> linked students as "bran_id:stu_id", in the order they were linked
    private final Map<String, List<String>> links = new HashMap<>();
    // android id -> the user, token and flags the device sent last
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final JSONArray feedback = new JSONArray();
    private String base;

    private SchoolServer(int port) throws IOException, JSONException {
        data = new JSONObject(Files.readString(DIR.resolve("school.json")));
        png = Files.readAllBytes(DIR.resolve("placeholder.png"));
        JSONArray l = data.getJSONArray("links");
        for (int i = 0; i < l.length(); i++) {
            JSONObject o = l.getJSONObject(i);
            links.computeIfAbsent(o.getString("user_id"), k -> new ArrayList<>()).add(o.getString("bran_id") + ":" + o.getString("stu_id"));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static SchoolServer start(int port) throws IOException {
        try {
            return new SchoolServer(port);
        } catch (JSONException e) {
            throw new IOException("stubs/server/school.json: " + e.getMessage(), e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("School server stand-in listening on http://127.0.0.1:" + port + "/ (Ctrl+C to stop)");
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (path.startsWith("/img/") && path.endsWith(".png") && imageNames().contains(path.substring(5, path.length() - 4))) {
                send(ex, 200, "image/png", png);
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject b = raw.isEmpty() ? new JSONObject() : new JSONObject(raw);
            Object reply = answer(path.substring(1), q, b);
            if (reply == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String path, Map<String, String> q, JSONObject b) throws JSONException {
        switch (path) {
            case "json/login_check.php": return login(b);
            case "json/logout.php": devices.remove(b.optString("android_id")); return o("result", "OK");
            case "json/news_list.php": return newsList(q.get("key"));
            case "json/news_detail.php": return newsDetail(q.get("id"));
            case "json/get_main_slider.php": return slider();
            case "json/app_content.php": return content(q.get("code"));
            case "json/users_feedback.php": return feedback(b);
            case "json/stu_list.php": return stuList(b.optString("user_id"));
            case "stm/stu_add.php": return stuAdd(b);
            case "stm/stu_delete.php": return stuDelete(b);
            case "json/stu_evaluation_general.php": return evaluationGeneral(q);
            case "json/abs_book.php": return absBook(q);
            case "json/account_book.php": return accountBook(q);
            case "json/stu_violations.php": return violations(q);
            case "json/stu_evaluation.php": return evaluation(q);
            case "json/grade_month.php": return gradeMonth(q);
            case "json/grade_sem.php": return gradeSem(q);
            case "json/homework.php": return homework(q);
            case "json/lesson_table.php": return lessonTable(q);
            case "json/test_table.php": return testTable(q);
            case "json/par_abs_book.php": return parAbsBook(q.get("user_id"));
            case "json/par_acc_book.php": return parAccBook(q.get("user_id"));
            case "json/par_grade_month.php": return parGradeMonth(q);
            case "json/par_grade_sem.php": return parGradeSem(q);
            case "fcm/get_new_messages.php": return newMessages(b);
            case "fcm/refresh_token.php": return refreshToken(b);
            default: return null;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    // ------------------------------------------------------------------ accounts, news, content, messages

    private JSONObject login(JSONObject b) throws JSONException {
        JSONObject user = find(data.getJSONArray("users"), "user_id", b.optString("user_id"));
        if (user == null) return o("result", "ERROR", "message", "رقم المستخدم غير مسجل لدى المدرسة");
        if (!user.getString("password").equals(b.optString("user_pwd"))) return o("result", "ERROR", "message", "كلمة المرور غير صحيحة");
        String token = b.optString("token_id");
        devices.put(b.optString("android_id"), o("user_id", user.getString("user_id"), "token_id", token, "can_pull", b.optString("can_pull")));
        return o("result", "OK", "message", token.isEmpty() ? "token_not_updated" : "token_updated");
    }

    private JSONObject refreshToken(JSONObject b) throws JSONException {
        devices.put(b.optString("ANDROID_ID"), o("user_id", b.optString("USER_ID"), "token_id", b.optString("TOKEN_ID"),
                "type", b.optString("TYPE"), "can_pull", b.optString("CAN_PULL")));
        return o("result", "ok");
    }

    private JSONObject feedback(JSONObject b) throws JSONException {
        String bran = b.optString("bran_id");
        if (b.optString("message").trim().isEmpty()) return o("result", "ERROR", "message", "نص الرسالة فارغ");
        if (!bran.equals("0") && find(data.getJSONArray("branches"), "bran_id", bran) == null)
            return o("result", "ERROR", "message", "الفرع المحدد غير موجود");
        feedback.put(o("user_id", b.optString("user_id"), "android_id", b.optString("android_id"), "token_id", b.optString("token_id"),
                "bran_id", bran, "user_name", b.optString("user_name"), "message", b.optString("message")));
        return o("result", "OK");
    }

    private JSONObject newsItem(JSONObject n) throws JSONException {
        String img = base + "img/" + n.getString("img") + ".png";
        return o("N_ID", n.getString("n_id"), "TITLE", n.getString("title"), "N_TIME", n.getString("time"), "INTRO", n.getString("intro"),
                "CONTENT", n.getString("content"), "S_IMG", img, "B_IMG", img);
    }

    private JSONObject newsList(String key) throws JSONException {
        List<JSONObject> news = list(data.getJSONArray("news"));
        news.sort((x, y) -> y.optString("time").compareTo(x.optString("time")));
        JSONArray r = new JSONArray();
        for (JSONObject n : news) if (!"last10".equals(key) || r.length() < 10) r.put(newsItem(n));
        return o("result", r);
    }

    private JSONObject newsDetail(String id) throws JSONException {
        JSONObject n = find(data.getJSONArray("news"), "n_id", id);
        if (n == null) return o("result", "ERROR", "message", "الخبر غير موجود");
        JSONObject item = newsItem(n);
        return o("TITLE", item.get("TITLE"), "CONTENT", item.get("CONTENT"), "B_IMG", item.get("B_IMG"));
    }

    private JSONObject slider() throws JSONException {
        StringBuilder s = new StringBuilder();
        for (JSONObject i : list(data.getJSONArray("slider")))
            s.append(s.length() > 0 ? "," : "").append(base).append("img/").append(i.getString("img")).append(".png#").append(i.getString("sig"));
        return o("result", "OK", "data", s.toString());
    }

    private JSONObject content(String code) throws JSONException {
        JSONObject c = data.getJSONObject("content");
        if (code == null || !c.has(code)) return o("result", "ERROR", "message", "لا يوجد محتوى بهذا الرمز");
        return o("content", c.getString(code));
    }

    private JSONObject newMessages(JSONObject b) throws JSONException {
        String user = b.optString("user_id");
        String lastId = b.optString("last_message_id");
        long last = lastId.isEmpty() ? 0 : Long.parseLong(lastId);
        List<JSONObject> ms = list(data.getJSONArray("messages"));
        ms.sort((x, y) -> Long.compare(x.optLong("m_id"), y.optLong("m_id")));
        JSONArray r = new JSONArray();
        for (JSONObject m : ms) {
            String to = m.getString("receiver");
            if (m.getLong("m_id") > last && (to.equals(user) || to.equals("-1")))
                r.put(o("M_ID", m.getString("m_id"), "M_RECEIVER_ID", to, "M_SENDER_ID", m.getString("sender_id"), "M_TOKEN_ID", "0",
                        "M_SENDER_NAME", m.getString("sender_name"), "M_STU_ID", m.getString("stu_id"), "M_TEXT", m.getString("text"),
                        "M_TIMESTAMP", String.valueOf(OffsetDateTime.parse(m.getString("time")).toInstant().toEpochMilli())));
        }
        return o("result", "OK", "data", r.length() > 0 ? r : "");
    }

    // ------------------------------------------------------------------ students

    private JSONObject student(String bran, String stu) throws JSONException {
        for (JSONObject s : list(data.getJSONArray("students")))
            if (s.getString("bran_id").equals(bran) && s.getString("stu_id").equals(stu)) return s;
        return null;
    }

    private JSONObject classOf(String bran, String dep, String level, String cls, String div) throws JSONException {
        for (JSONObject c : list(data.getJSONArray("classes")))
            if (c.getString("bran_id").equals(bran) && c.getString("dep_id").equals(dep) && c.getString("level_id").equals(level)
                    && c.getString("class_id").equals(cls) && c.getString("div_id").equals(div)) return c;
        return null;
    }

    private JSONObject classOf(JSONObject s) throws JSONException {
        return classOf(s.getString("bran_id"), s.getString("dep_id"), s.getString("level_id"), s.getString("class_id"), s.getString("div_id"));
    }

    private String branchName(String bran) throws JSONException {
        JSONObject b = find(data.getJSONArray("branches"), "bran_id", bran);
        return b == null ? "" : b.getString("name");
    }

    private JSONObject stuData(JSONObject s) throws JSONException {
        JSONObject c = classOf(s);
        String bran = branchName(s.getString("bran_id"));
        return o("BRAN_ID", s.getString("bran_id"), "BRAN_NAME", bran, "STU_ID", s.getString("stu_id"), "STU_NAME", s.getString("name"),
                "DEP_ID", s.getString("dep_id"), "DEP_NAME", c.getString("dep_name"), "LEVEL_ID", s.getString("level_id"),
                "LEVEL_NAME", c.getString("level_name"), "CLASS_ID", s.getString("class_id"), "CLASS_NAME", c.getString("class_name"),
                "DIV_ID", s.getString("div_id"), "DIV_NAME", c.getString("div_name"), "GENDER", s.getString("gender"),
                "BRAN_DEP", bran + " - " + c.getString("dep_name"), "CLASS_DIV", c.getString("class_name") + " / " + c.getString("div_name"),
                "IMG_URL", base + "img/" + s.getString("img") + ".png#" + s.getString("stu_id"));
    }

    private List<JSONObject> studentsOf(String user) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        for (String k : links.getOrDefault(user, List.of())) r.add(student(k.split(":")[0], k.split(":")[1]));
        return r;
    }

    private JSONObject stuList(String user) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject s : studentsOf(user)) r.put(stuData(s));
        return o("result", r);
    }

    private JSONObject stuAdd(JSONObject b) throws JSONException {
        String user = b.optString("user_id"), bran = b.optString("bran_id"), stu = b.optString("stu_id");
        JSONObject s = student(bran, stu);
        if (s == null) return o("result", "ERROR", "message", "لا يوجد طالب بهذا الرقم في الفرع المحدد");
        if (!s.getString("password").equals(b.optString("stu_pwd"))) return o("result", "ERROR", "message", "كلمة مرور الطالب غير صحيحة");
        List<String> l = links.computeIfAbsent(user, k -> new ArrayList<>());
        if (l.contains(bran + ":" + stu)) return o("result", "ERROR", "message", "الطالب مضاف مسبقاً إلى حسابك");
        l.add(bran + ":" + stu);
        return o("result", "OK", "stu_data", stuData(s));
    }

    private JSONObject stuDelete(JSONObject b) throws JSONException {
        List<String> l = links.get(b.optString("user_id"));
        if (l == null || !l.remove(b.optString("bran_id") + ":" + b.optString("stu_id")))
            return o("result", "ERROR", "message", "الطالب غير مرتبط بحسابك");
        return o("result", "OK");
    }

    private JSONObject evaluationGeneral(Map<String, String> q) throws JSONException {
        JSONObject s = student(q.get("bran_id"), q.get("stu_id"));
        if (s == null || !s.has("general_evaluation")) return o("result", o("text", "لا يوجد تقييم", "color", GREY));
        return o("result", s.getJSONObject("general_evaluation"));
    }

    // ------------------------------------------------------------------ student record layouts

    /** The student's record screen, or a layout saying the student does not exist. */
    private JSONObject studentPage(Map<String, String> q, String title, Page page) throws JSONException {
        JSONObject s = student(q.get("bran_id"), q.get("stu_id"));
        if (s == null) return notice(title, "لا يوجد طالب بهذا الرقم في هذا الفرع");
        JSONObject c = classOf(s);
        JSONArray nodes = a(card(s.getString("name"), a(text(branchName(s.getString("bran_id")) + " - " + c.getString("class_name") + " / " + c.getString("div_name"), GREY, false))));
        page.fill(s, nodes);
        return o("Nodes", nodes);
    }

    interface Page {
        void fill(JSONObject student, JSONArray nodes) throws JSONException;
    }

    private JSONObject absBook(Map<String, String> q) throws JSONException {
        return studentPage(q, "سجل الغياب", (s, nodes) -> {
            List<JSONObject> abs = byDate(s.getJSONArray("absences"));
            int excused = 0;
            JSONArray rows = new JSONArray();
            for (JSONObject x : abs) {
                if (x.getBoolean("excused")) excused++;
                rows.put(row(String.valueOf(rows.length() + 1), x.getString("date"), dayName(x.getString("date")),
                        x.getBoolean("excused") ? cell("بعذر", "#EF6C00") : cell("بدون عذر", RED), x.getString("note")));
            }
            if (abs.isEmpty()) { nodes.put(card("سجل الغياب", a(text("لا يوجد غياب مسجل", GREEN, true)))); return; }
            nodes.put(card("سجل الغياب", a(text("عدد أيام الغياب: " + abs.size() + " (بعذر: " + excused + "، بدون عذر: " + (abs.size() - excused) + ")", null, true),
                    table(new String[]{"م", "التاريخ", "اليوم", "الحالة", "ملاحظات"}, new int[]{1, 3, 2, 2, 3}, rows))));
        });
    }

    private JSONObject accountBook(Map<String, String> q) throws JSONException {
        return studentPage(q, "كشف الحساب", (s, nodes) -> {
            List<JSONObject> ps = byDate(s.getJSONArray("payments"));
            if (ps.isEmpty()) { nodes.put(card("كشف الحساب", a(text("لا توجد حركات في حساب الطالب", GREY, true)))); return; }
            long debit = 0, credit = 0;
            JSONArray rows = new JSONArray();
            for (JSONObject p : ps) {
                debit += p.getLong("debit");
                credit += p.getLong("credit");
                rows.put(row(p.getString("date"), p.getString("item"), money(p.getLong("debit")), money(p.getLong("credit")), money(debit - credit)));
            }
            nodes.put(card("كشف الحساب", a(table(new String[]{"التاريخ", "البيان", "مدين", "دائن", "الرصيد"}, new int[]{3, 4, 2, 2, 2}, rows),
                    text("إجمالي الرسوم: " + money(debit) + " ريال", null, false),
                    text("إجمالي الدائن: " + money(credit) + " ريال", null, false),
                    text("المتبقي: " + money(debit - credit) + " ريال", debit > credit ? RED : GREEN, true))));
        });
    }

    private JSONObject violations(Map<String, String> q) throws JSONException {
        return studentPage(q, "المخالفات والإجراءات", (s, nodes) -> {
            List<JSONObject> vs = byDate(s.getJSONArray("violations"));
            if (vs.isEmpty()) { nodes.put(card("المخالفات والإجراءات", a(text("لا توجد مخالفات مسجلة", GREEN, true)))); return; }
            JSONArray rows = new JSONArray();
            for (JSONObject v : vs) rows.put(row(String.valueOf(rows.length() + 1), v.getString("date"), v.getString("text"), v.getString("action")));
            nodes.put(card("المخالفات والإجراءات", a(text("عدد المخالفات: " + vs.size(), null, true),
                    table(new String[]{"م", "التاريخ", "المخالفة", "الإجراء المتخذ"}, new int[]{1, 3, 4, 4}, rows))));
        });
    }

    private JSONObject evaluation(Map<String, String> q) throws JSONException {
        LocalDate d = date(q.get("date"));
        if (d == null) return notice("تقييم الطالب", "التاريخ غير صحيح");
        String title = "التقييم ليوم " + dayName(d.toString()) + " " + d;
        return studentPage(q, "تقييم الطالب", (s, nodes) -> {
            JSONArray rows = new JSONArray();
            for (JSONObject e : list(s.getJSONArray("evaluations")))
                if (LocalDate.parse(e.getString("date")).equals(d))
                    rows.put(row(e.getString("subject"), cell(e.getString("rating"), ratingColor(e.getString("rating"))), e.getString("note")));
            nodes.put(rows.length() == 0 ? card(title, a(text("لا يوجد تقييم للطالب في هذا التاريخ", GREY, true)))
                    : card(title, a(table(new String[]{"المادة", "التقييم", "ملاحظات"}, new int[]{3, 2, 4}, rows))));
        });
    }

    private JSONObject gradeMonth(Map<String, String> q) throws JSONException {
        String title = "التحصيل الشهري - " + semName(q.get("sem_id")) + " - " + monthName(q.get("month_id"));
        int max = data.getInt("month_max");
        return studentPage(q, title, (s, nodes) -> {
            List<JSONObject> gs = monthGrades(s, q.get("sem_id"), q.get("month_id"));
            if (gs.isEmpty()) { nodes.put(card(title, a(text("لا توجد درجات لهذا الشهر", GREY, true)))); return; }
            JSONArray rows = new JSONArray();
            int total = 0;
            for (JSONObject g : gs) {
                int m = g.getInt("mark");
                total += m;
                rows.put(row(g.getString("subject"), String.valueOf(max), cell(String.valueOf(m), m * 2 < max ? RED : null), rating(100.0 * m / max)));
            }
            nodes.put(card(title, a(table(new String[]{"المادة", "العظمى", "الدرجة", "التقدير"}, new int[]{4, 2, 2, 3}, rows),
                    summary(total, max * gs.size()))));
        });
    }

    private JSONObject gradeSem(Map<String, String> q) throws JSONException {
        String title = "التحصيل الفصلي - " + semName(q.get("sem_id"));
        int wMax = data.getJSONObject("sem_max").getInt("work"), eMax = data.getJSONObject("sem_max").getInt("exam");
        return studentPage(q, title, (s, nodes) -> {
            List<JSONObject> gs = semGrades(s, q.get("sem_id"));
            if (gs.isEmpty()) { nodes.put(card(title, a(text("لا توجد درجات لهذا الفصل", GREY, true)))); return; }
            JSONArray rows = new JSONArray();
            int total = 0;
            for (JSONObject g : gs) {
                int t = g.getInt("work") + g.getInt("exam");
                total += t;
                rows.put(row(g.getString("subject"), g.getString("work"), g.getString("exam"), cell(String.valueOf(t), t * 2 < wMax + eMax ? RED : null),
                        rating(100.0 * t / (wMax + eMax))));
            }
            nodes.put(card(title, a(table(new String[]{"المادة", "أعمال الفصل (" + wMax + ")", "الاختبار (" + eMax + ")", "المجموع (" + (wMax + eMax) + ")", "التقدير"},
                    new int[]{4, 3, 3, 3, 3}, rows), summary(total, (wMax + eMax) * gs.size()))));
        });
    }

    // ------------------------------------------------------------------ class layouts

    private JSONObject classPage(Map<String, String> q, String title, ClassPage page) throws JSONException {
        JSONObject c = classOf(q.get("bran_id"), q.get("dep_id"), q.get("level_id"), q.get("class_id"), q.get("div_id"));
        if (c == null) return notice(title, "لا توجد بيانات لهذا الصف");
        return o("Nodes", a(page.card(c, title + " - " + c.getString("class_name") + " / " + c.getString("div_name"))));
    }

    interface ClassPage {
        JSONObject card(JSONObject cls, String title) throws JSONException;
    }

    private JSONObject homework(Map<String, String> q) throws JSONException {
        LocalDate d = date(q.get("date"));
        if (d == null) return notice("الواجبات اليومية", "التاريخ غير صحيح");
        return classPage(q, "الواجبات", (c, title) -> {
            JSONArray rows = new JSONArray();
            for (JSONObject h : list(c.getJSONArray("homework")))
                if (LocalDate.parse(h.getString("date")).equals(d)) rows.put(row(h.getString("subject"), h.getString("text")));
            JSONObject day = text("يوم " + dayName(d.toString()) + " " + d, GREY, false);
            return rows.length() == 0 ? card(title, a(day, text("لا توجد واجبات في هذا اليوم", GREY, true)))
                    : card(title, a(day, table(new String[]{"المادة", "الواجب"}, new int[]{2, 5}, rows)));
        });
    }

    private JSONObject lessonTable(Map<String, String> q) throws JSONException {
        return classPage(q, "جدول الحصص", (c, title) -> {
            JSONObject lessons = c.getJSONObject("lessons");
            int n = 0;
            for (String day : keys(lessons)) n = Math.max(n, lessons.getJSONArray(day).length());
            String[] heads = new String[n + 1];
            int[] weights = new int[n + 1];
            heads[0] = "اليوم";
            weights[0] = 2;
            for (int i = 1; i <= n; i++) { heads[i] = PERIODS[i - 1]; weights[i] = 2; }
            JSONArray rows = new JSONArray();
            for (String day : keys(lessons)) {
                JSONArray l = lessons.getJSONArray(day);
                Object[] cells = new Object[n + 1];
                cells[0] = cell(day, null);
                for (int i = 1; i <= n; i++) cells[i] = i <= l.length() ? l.getString(i - 1) : "-";
                rows.put(row(cells));
            }
            JSONObject t = table(heads, weights, rows);
            t.put("layout_width", (110 * (n + 1)) + "dp");
            // a HorizontalScrollView measures its child unbounded: the wrap_content row lets the table keep its own width for its weighted cells
            JSONObject wrap = o("Type", "LinearLayout", "layout_width", "wrap_content", "layout_height", "wrap_content", "Nodes", a(t));
            return card(title, a(o("Type", "HorizontalScrollView", "layout_width", "match_parent", "layout_height", "wrap_content", "Nodes", a(wrap))));
        });
    }

    private JSONObject testTable(Map<String, String> q) throws JSONException {
        return classPage(q, "جدول الاختبارات", (c, title) -> {
            List<JSONObject> ts = byDate(c.getJSONArray("tests"));
            if (ts.isEmpty()) return card(title, a(text("لا توجد اختبارات مقررة", GREY, true)));
            JSONArray rows = new JSONArray();
            for (JSONObject t : ts) rows.put(row(t.getString("date"), dayName(t.getString("date")), t.getString("subject"), t.getString("time")));
            return card(title, a(table(new String[]{"التاريخ", "اليوم", "المادة", "الوقت"}, new int[]{3, 2, 3, 3}, rows)));
        });
    }

    // ------------------------------------------------------------------ parent layouts (all the parent's students)

    private JSONObject parentPage(String user, String title, String[] heads, int[] weights, ParentRow r, Tail tail) throws JSONException {
        List<JSONObject> ss = studentsOf(user);
        if (ss.isEmpty()) return notice(title, "لا يوجد طلاب مرتبطون بهذا الحساب");
        JSONArray rows = new JSONArray();
        for (JSONObject s : ss) rows.put(r.row(s));
        JSONArray kids = a(table(heads, weights, rows));
        if (tail != null) tail.add(rows, kids);
        return o("Nodes", a(card(title, kids)));
    }

    interface ParentRow {
        JSONObject row(JSONObject student) throws JSONException;
    }

    interface Tail {
        void add(JSONArray rows, JSONArray nodes) throws JSONException;
    }

    private JSONObject parAbsBook(String user) throws JSONException {
        return parentPage(user, "الغياب التراكمي", new String[]{"الطالب", "الصف", "أيام الغياب", "بعذر", "بدون عذر"}, new int[]{4, 3, 2, 2, 2}, s -> {
            JSONArray abs = s.getJSONArray("absences");
            int excused = 0;
            for (int i = 0; i < abs.length(); i++) if (abs.getJSONObject(i).getBoolean("excused")) excused++;
            return row(s.getString("name"), classOf(s).getString("class_name"), String.valueOf(abs.length()), String.valueOf(excused),
                    cell(String.valueOf(abs.length() - excused), abs.length() > excused ? RED : null));
        }, null);
    }

    private JSONObject parAccBook(String user) throws JSONException {
        long[] sum = new long[2];
        return parentPage(user, "كشف حساب ولي الأمر", new String[]{"الطالب", "الرسوم", "الدائن", "المتبقي"}, new int[]{4, 3, 3, 3}, s -> {
            long debit = 0, credit = 0;
            for (JSONObject p : list(s.getJSONArray("payments"))) { debit += p.getLong("debit"); credit += p.getLong("credit"); }
            sum[0] += debit;
            sum[1] += credit;
            return row(s.getString("name"), money(debit), money(credit), cell(money(debit - credit), debit > credit ? RED : null));
        }, (rows, nodes) -> {
            String color = sum[0] > sum[1] ? RED : GREEN;
            rows.put(row(cell("الإجمالي", null), cell(money(sum[0]), null), cell(money(sum[1]), null), cell(money(sum[0] - sum[1]), color)));
            nodes.put(text("إجمالي المتبقي على جميع الطلاب: " + money(sum[0] - sum[1]) + " ريال", color, true));
        });
    }

    private JSONObject parGradeMonth(Map<String, String> q) throws JSONException {
        int max = data.getInt("month_max");
        return parentPage(q.get("user_id"), "ملخص التحصيل الشهري - " + semName(q.get("sem_id")) + " - " + monthName(q.get("month_id")),
                new String[]{"الطالب", "المجموع", "النسبة", "التقدير"}, new int[]{4, 2, 2, 3}, s -> {
                    List<JSONObject> gs = monthGrades(s, q.get("sem_id"), q.get("month_id"));
                    int total = 0;
                    for (JSONObject g : gs) total += g.getInt("mark");
                    return gradeRow(s, total, max * gs.size());
                }, null);
    }

    private JSONObject parGradeSem(Map<String, String> q) throws JSONException {
        int max = data.getJSONObject("sem_max").getInt("work") + data.getJSONObject("sem_max").getInt("exam");
        return parentPage(q.get("user_id"), "ملخص التحصيل الفصلي - " + semName(q.get("sem_id")),
                new String[]{"الطالب", "المجموع", "النسبة", "التقدير"}, new int[]{4, 2, 2, 3}, s -> {
                    List<JSONObject> gs = semGrades(s, q.get("sem_id"));
                    int total = 0;
                    for (JSONObject g : gs) total += g.getInt("work") + g.getInt("exam");
                    return gradeRow(s, total, max * gs.size());
                }, null);
    }

    private JSONObject gradeRow(JSONObject s, int total, int max) throws JSONException {
        if (max == 0) return row(s.getString("name"), cell("لا توجد درجات", GREY), "-", "-");
        double pct = 100.0 * total / max;
        return row(s.getString("name"), total + " / " + max, cell(percent(pct), pct < 50 ? RED : null), rating(pct));
    }

    // ------------------------------------------------------------------ record helpers

    private List<JSONObject> monthGrades(JSONObject s, String sem, String month) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject g : list(s.getJSONArray("grades")))
            if (g.getString("sem").equals(sem) && g.getString("month").equals(month)) r.add(g);
        return r;
    }

    private List<JSONObject> semGrades(JSONObject s, String sem) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject g : list(s.getJSONArray("sem_grades"))) if (g.getString("sem").equals(sem)) r.add(g);
        return r;
    }

    private String semName(String sem) {
        return "2".equals(sem) ? "الفصل الثاني" : "1".equals(sem) ? "الفصل الأول" : "الفصل " + sem;
    }

    private String monthName(String month) throws JSONException {
        JSONArray ms = data.getJSONArray("months");
        try {
            return ms.getString(Integer.parseInt(month) - 1);
        } catch (RuntimeException | JSONException e) {
            return "الشهر " + month;
        }
    }

    private JSONObject summary(int total, int max) throws JSONException {
        double pct = 100.0 * total / max;
        return text("المجموع: " + total + " من " + max + " - النسبة: " + percent(pct) + " - التقدير: " + rating(pct), pct < 50 ? RED : GREEN, true);
    }

    static String rating(double pct) {
        return pct >= 90 ? "ممتاز" : pct >= 80 ? "جيد جداً" : pct >= 65 ? "جيد" : pct >= 50 ? "مقبول" : "ضعيف";
    }

    static String ratingColor(String rating) {
        return rating.equals("ممتاز") ? GREEN : rating.equals("ضعيف") || rating.equals("مقبول") ? RED : null;
    }

    static String percent(double pct) {
        return String.format(Locale.US, "%.1f%%", pct);
    }

    static String money(long v) {
        return String.format(Locale.US, "%,d", v);
    }

    static String dayName(String isoDate) {
        return DAYS[LocalDate.parse(isoDate).getDayOfWeek().getValue() - 1];
    }

    /** "Y-M-D" as the app sends it (no zero padding), or null. */
    static LocalDate date(String s) {
        try {
            String[] p = s.split("-");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static List<JSONObject> byDate(JSONArray arr) throws JSONException {
        List<JSONObject> r = list(arr);
        r.sort((x, y) -> x.optString("date").compareTo(y.optString("date")));
        return r;
    }

    private List<String> imageNames() throws JSONException {
        List<String> r = new ArrayList<>();
        for (String k : new String[]{"news", "slider", "students"})
            for (JSONObject x : list(data.getJSONArray(k))) r.add(x.getString("img"));
        return r;
    }

    // ------------------------------------------------------------------ layout JSON (CLASSES/Dynamic)

    private static JSONObject notice(String title, String message) throws JSONException {
        return o("Nodes", a(card(title, a(text(message, GREY, true)))));
    }

    private static JSONObject card(String title, JSONArray children) throws JSONException {
        JSONArray kids = a(o("Type", "TextView", "text", title, "textColor", "#1565C0", "textSize", "18sp", "textStyle", "bold",
                "gravity", "center", "layout_width", "match_parent", "layout_height", "wrap_content", "padding", "4"));
        for (int i = 0; i < children.length(); i++) kids.put(children.get(i));
        return o("Type", "CardView", "layout_width", "match_parent", "layout_height", "wrap_content", "layout_margin", "8",
                "cardCornerRadius", "6dp", "cardElevation", "2dp", "cardUseCompatPadding", "true", "background", "#FFFFFF",
                "Nodes", a(o("Type", "LinearLayout", "orientation", "vertical", "layout_width", "match_parent",
                        "layout_height", "wrap_content", "padding", "8", "Nodes", kids)));
    }

    private static JSONObject text(String text, String color, boolean bold) throws JSONException {
        JSONObject t = o("Type", "TextView", "text", text, "textSize", "15sp", "textStyle", bold ? "bold" : "normal",
                "layout_width", "match_parent", "layout_height", "wrap_content", "padding", "4");
        if (color != null) t.put("textColor", color);
        return t;
    }

    /** The screen's table, tagged "TBL" so that AC_SYS__MASTER widens it in landscape. */
    private static JSONObject table(String[] heads, int[] weights, JSONArray rows) throws JSONException {
        JSONArray cols = new JSONArray();
        for (int i = 0; i < heads.length; i++) cols.put(o("weight", weights[i], "text", heads[i], "textStyle", "bold"));
        return o("Type", "Table", "tag", "TBL", "layout_width", "match_parent", "layout_height", "wrap_content",
                "TABLE_FORMAT", o("BG_COLOR", "#BDBDBD", "BORDER_WIDTH", 1, "H_BG_COLOR", "#1565C0", "H_TXT_COLOR", "#FFFFFF",
                        "R_O_BG_COLOR", "#FFFFFF", "R_E_BG_COLOR", "#F5F5F5", "R_TXT_COLOR", "#212121", "H_MIN_HEIGHT", 40,
                        "R_MIN_HEIGHT", 36, "H_TXT_SIZE", 14, "R_TXT_SIZE", 13, "CELL_GRAVITY", "center",
                        "H_CELL_PADDING", "4", "R_CELL_PADDING", "4"),
                "COL_FORMAT", cols, "TABLE_DATA", rows);
    }

    private static JSONObject row(Object... cells) throws JSONException {
        JSONObject r = new JSONObject();
        for (int i = 0; i < cells.length; i++) r.put("F" + i, cells[i]);
        return r;
    }

    private static Object cell(String text, String color) throws JSONException {
        if (color == null) return o("text", text, "textStyle", "bold");
        return o("text", text, "textColor", color, "textStyle", "bold");
    }

    // ------------------------------------------------------------------ JSON helpers

    static JSONObject o(Object... kv) throws JSONException {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    static JSONArray a(Object... items) {
        JSONArray j = new JSONArray();
        for (Object x : items) j.put(x);
        return j;
    }

    static List<JSONObject> list(JSONArray arr) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) r.add(arr.getJSONObject(i));
        return r;
    }

    static List<String> keys(JSONObject j) {
        List<String> r = new ArrayList<>();
        j.keys().forEachRemaining(r::add);
        return r;
    }

    static JSONObject find(JSONArray arr, String key, String value) throws JSONException {
        for (JSONObject x : list(arr)) if (x.getString(key).equals(value)) return x;
        return null;
    }
}
