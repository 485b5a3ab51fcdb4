// Stand-in for the app's HTTPS backend (the web service at the string resource `url`), written for
// this project. It loads its data from a JSON file and keeps every change in memory only.
// Run from the project root:
//   java -cp target/server-lib/json.jar stubs/server/BackendServer.java [dataFile] [port]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    static final double NEAR_KM = 30;
    static final int CANCEL_FEE = 2000;
    static final String[] SLOTS = {"6-8", "8-10", "10-12", "12-14", "14-16", "16-18", "18-20", "20-22", "22-24"};
    static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    static final String[] DAYS = {"شنبه", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه"};
    static final String[] ROW_KEYS = {"ReqDetailSeq", "TarikhReq", "SaatReq", "KhedmatName", "KhedmatType", "ByPack", "ByFemale",
            "PriceType", "Price", "KhedmatTarefeh", "TaxiTarefeh", "FemaleTarefeh", "PackTarefeh", "KhedmatDuration",
            "PackName", "PackLavazem", "Status"};
    static final String[] PATIENT_KEYS = {"Mobile", "Name", "Family", "Gender", "GoroohKhoon", "ProfilePic", "HomeTel", "HomeAddress", "AboutBimar"};
    static final String[] INFO_KEYS = {"Name", "Family", "CodeMelli", "Gender", "TarikhTavalod", "Mobile", "HomeAddress", "HomeTel",
            "OfficeAddress", "OfficeTel", "BankName", "BankShomareKart", "BankShaba"};

    static JSONObject db;
    static String base;
    static LocalDate weekStart;
    static final Map<String, String> smsCodes = new HashMap<>();
    static final Map<String, byte[]> storage = new HashMap<>();

    public static void main(String[] args) throws Exception {
        String file = args.length > 0 ? args[0] : "stubs/server/data.json";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18443;
        base = "https://localhost:" + port;
        LocalDate today = LocalDate.now();
        weekStart = today.minusDays((today.getDayOfWeek().getValue() + 1) % 7);
        db = (JSONObject) relativeDates(new JSONObject(Files.readString(Path.of(file))));
        db.put("ended", new JSONArray());
        JSONObject files = db.getJSONObject("storage");
        for (String k : files.keySet()) storage.put(k, Base64.getMimeDecoder().decode(files.getString(k)));

        char[] pass = "belvotra".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server/keystore.p12")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", BackendServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("BackendServer listening on " + port);
    }

    /** Replaces "@N" and "@N HH:mm:ss" by the date N days after Saturday of the current week. */
    static Object relativeDates(Object v) {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (String k : new ArrayList<>(o.keySet())) o.put(k, relativeDates(o.get(k)));
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) a.put(i, relativeDates(a.get(i)));
        } else if (v instanceof String) {
            Matcher m = Pattern.compile("@(-?\\d+)(.*)").matcher((String) v);
            if (m.matches()) return weekStart.plusDays(Integer.parseInt(m.group(1))) + m.group(2);
        }
        return v;
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            System.out.println(ex.getRequestMethod() + " " + path);
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/storage/")) {
                byte[] data = storage.get(path.substring("/storage/".length()));
                if (data == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, "image/png", data);
                return;
            }
            if (path.equals("/signup.php")) {
                String answer;
                synchronized (db) {
                    answer = signup(form(text));
                }
                send(ex, 200, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject body = text.isBlank() ? new JSONObject() : new JSONObject(text);
            JSONObject answer;
            synchronized (db) {
                answer = dispatch(path, body);
            }
            if (answer == null) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", new byte[0]);
            } catch (Exception ignored) {
            }
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
        ex.close();
    }

    static Map<String, String> form(String text) {
        Map<String, String> m = new HashMap<>();
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static JSONObject dispatch(String path, JSONObject b) {
        switch (path) {
            case "/parastar/api/personal-login": return login(b);
            case "/parastar/api/resend-sms-forgotten": return resendSms(b);
            case "/parastar/api/confirm-register-by-sms-forgotten": return confirmSms(b);
            case "/khadamat/api/get-app-ver": return new JSONObject().put("AppVersion", db.getJSONObject("AppVersion"));
        }
        JSONObject me = helperBy("Token", b.optString("token"));
        if (me == null) return error("کاربر شناخته نشد، دوباره وارد شوید.");
        switch (path) {
            case "/khadamat/api/is-parastar":
                return new JSONObject().put("error", "false").put("result", new JSONObject().put("IsParastar", me.getBoolean("Approved") ? "Yes" : "No"));
            case "/message/api/register-madadkar-fcm":
                me.put("MadadkarFCM", b.optString("MadadkarFCM"));
                return new JSONObject().put("MadadkarFCM", b.optString("MadadkarFCM"));
            case "/parastar/api/madadkar-set-location":
                me.put("Lat", b.optDouble("Lat")).put("Lon", b.optDouble("Lon")).put("KhedmatType", b.optInt("KhedmatType"));
                return ok("موقعیت ثبت شد.");
            case "/parastar/api/get-moaref-code": return moarefCode(me);
            case "/request/api/get-mk-newreq": return newRequests(me, b);
            case "/request/api/get-mk-newreq-reqseq": return requestRows(me, b);
            case "/request/api/set-mk-newreq-accepted": return acceptRequest(me, b);
            case "/request/api/get-mk-acceptedreq": return myRows(me, "accepted");
            case "/request/api/get-mk-donereq": return myRows(me, "done");
            case "/request/api/get-mk-historyreq": return myRows(me, "history");
            case "/request/api/get-mk-req-details": return rowDetails(me, b);
            case "/request/api/set-mk-change-status": return changeStatus(me, b);
            case "/request/api/set-mk-accepted-cancel": return cancelRow(me, b);
            case "/request/api/get-mk-samanadsefid": return taxis(me, b);
            case "/request/api/set-mk-samanadsefid": return setTaxi(me, b);
            case "/request/api/get-mk-reportmali-all": return report(me, b);
            case "/madadjoo/api/get-etebar-madadjoo":
                JSONObject p = me.getJSONObject("profile");
                return new JSONObject().put("result", new JSONObject().put("Etebar", String.valueOf(me.getInt("Etebar")))
                        .put("Name", str(p, "Name")).put("Family", str(p, "Family")));
            case "/madadkar/api/get-mk-profilepic": return ok("").put("ProfilePic", str(me.getJSONObject("profile"), "ProfilePic"));
            case "/madadkar/api/get-mk-info": return info(me.getJSONObject("profile"));
            case "/madadkar/api/get-mk-info-temp": return info(me.isNull("pending") ? me.getJSONObject("profile") : me.getJSONObject("pending"));
            case "/madadkar/api/set-mk-profile": return setProfile(me, b);
            case "/madadjoo/api/get-invitation-info":
            case "/madadkar/api/get-mk-invitation-info": return invitation(me);
            case "/madadkar/api/set-mk-codemoaref": return setReferrer(me, b);
            case "/clinic/api/get-mk-listclinic": return clinics(me);
            case "/clinic/api/get-mk-drprg": return program(me, b);
            case "/clinic/api/set-mk-drprg": return setProgram(me, b);
            case "/clinic/api/get-mk-listmonshi":
            case "/clinic/api/set-mk-monshi":
            case "/clinic/api/del-mk-monshi": return secretaries(me, b, path);
        }
        return null;
    }

    // ---- answers ----

    static JSONObject error(String message) {
        return new JSONObject().put("error", "true").put("messages", message);
    }

    static JSONObject ok(String message) {
        return new JSONObject().put("error", "false").put("messages", message);
    }

    static JSONObject result(boolean success, String message) {
        return new JSONObject().put("error", success ? "false" : "true").put("result", new JSONObject().put("messages", message));
    }

    /** The value as text, or JSON null. */
    static Object str(JSONObject o, String key) {
        Object v = o.opt(key);
        return v == null || v == JSONObject.NULL ? JSONObject.NULL : String.valueOf(v);
    }

    // ---- helpers and login ----

    static JSONObject helperBy(String key, String value) {
        for (Object o : db.getJSONArray("helpers")) {
            JSONObject h = (JSONObject) o;
            Object v = key.equals("Token") || key.equals("UserId") ? h.opt(key) : h.getJSONObject("profile").opt(key);
            if (!value.isEmpty() && v != null && value.equals(String.valueOf(v))) return h;
        }
        return null;
    }

    static JSONObject helperByLogin(String codeMelli, String mobile) {
        JSONObject h = helperBy("CodeMelli", codeMelli);
        return h != null && mobile.equals(h.getJSONObject("profile").optString("Mobile")) ? h : null;
    }

    static JSONObject login(JSONObject b) {
        JSONObject h = helperByLogin(b.optString("CodeMelli"), b.optString("Mobile"));
        if (h == null || !h.getString("Password").equals(b.optString("password")))
            return result(false, "کد ملی، شماره موبایل یا رمز عبور اشتباه است.");
        JSONObject r = result(true, "ورود با موفقیت انجام شد.");
        r.getJSONObject("result").put("token", h.getString("Token"));
        return r;
    }

    static String newSmsCode(String codeMelli, String mobile) {
        int code = db.getInt("nextSmsCode");
        db.put("nextSmsCode", code + 1);
        smsCodes.put(codeMelli + "/" + mobile, String.valueOf(code));
        System.out.println("SMS code " + code + " for " + codeMelli + " / " + mobile);
        return String.valueOf(code);
    }

    static JSONObject resendSms(JSONObject b) {
        String codeMelli = b.optString("CodeMelli"), mobile = b.optString("Mobile");
        if (helperByLogin(codeMelli, mobile) == null) return result(false, "مددکاری با این کد ملی و شماره موبایل یافت نشد.");
        newSmsCode(codeMelli, mobile);
        return result(true, "کد تایید به شماره موبایل شما ارسال شد.");
    }

    static JSONObject confirmSms(JSONObject b) {
        String key = b.optString("CodeMelli") + "/" + b.optString("Mobile");
        JSONObject h = helperByLogin(b.optString("CodeMelli"), b.optString("Mobile"));
        if (!b.optString("securityHashClaim").equals(smsCodes.get(key))) return result(false, "کد وارد شده صحیح نیست.");
        if (h == null) return result(false, "مددکاری با این کد ملی و شماره موبایل یافت نشد.");
        smsCodes.remove(key);
        return result(true, "کد تایید شد.").put("token", h.getString("Token"));
    }

    static String signup(Map<String, String> f) {
        String codeMelli = f.getOrDefault("natinal_code", ""), mobile = f.getOrDefault("phone_number", "");
        if (helperByLogin(codeMelli, mobile) != null) return "0";
        if (helperBy("CodeMelli", codeMelli) != null) return "1";
        newSmsCode(codeMelli, mobile);
        return "2";
    }

    // ---- referral ----

    static int[] referred(JSONObject me) {
        int approved = 0, notApproved = 0, patients = 0;
        int id = me.getInt("UserId");
        for (Object o : db.getJSONArray("helpers")) {
            JSONObject h = (JSONObject) o;
            if (h.optInt("CodeMoaref") == id) {
                if (h.getBoolean("Approved")) approved++;
                else notApproved++;
            }
        }
        for (Object o : db.getJSONArray("patients"))
            if (((JSONObject) o).optInt("CodeMoaref") == id) patients++;
        return new int[]{approved, notApproved, patients};
    }

    static JSONObject moarefCode(JSONObject me) {
        int[] n = referred(me);
        JSONObject codes = new JSONObject().put("your_code_moaref", me.getInt("UserId")).put("subset_count_madadkar", n[0])
                .put("subset_count_madadkar_not_approved", n[1]).put("subset_count_madadjoo", n[2]);
        return new JSONObject().put("result", new JSONObject().put("CodeMoarefArray", codes));
    }

    static int ledgerSum(JSONObject me, String type) {
        int sum = 0;
        for (Object o : db.getJSONArray("ledger")) {
            JSONObject l = (JSONObject) o;
            if (l.getInt("UserId") != me.getInt("UserId") || !l.getString("type").equals(type)) continue;
            for (Object d : l.getJSONArray("DetailsObject")) sum += Integer.parseInt(((JSONObject) d).getString("Bedehkar"));
        }
        return sum;
    }

    static JSONObject invitation(JSONObject me) {
        int[] n = referred(me);
        return ok("").put("UserId", String.valueOf(me.getInt("UserId"))).put("Code_Moaref", str(me, "CodeMoaref"))
                .put("subset_count_madadkar", String.valueOf(n[0])).put("subset_count_madadkar_not_approved", String.valueOf(n[1]))
                .put("subset_count_madadjoo", String.valueOf(n[2]))
                .put("subset_padash_hagheozviat_madadkar", String.valueOf(me.getInt("PadashHaghOzviat")))
                .put("subset_padash_madadkar", String.valueOf(ledgerSum(me, "padash-amalkard-moarefi-mk")))
                .put("subset_padash_madadjoo", String.valueOf(ledgerSum(me, "padash-moarefi-mj")));
    }

    static JSONObject setReferrer(JSONObject me, JSONObject b) {
        if (!me.isNull("CodeMoaref")) return error("کد معرف شما قبلا ثبت شده است.");
        JSONObject r = helperBy("UserId", b.optString("CodeMoaref").trim());
        if (r == null || r == me) return error("کد معرف وارد شده معتبر نیست.");
        me.put("CodeMoaref", r.getInt("UserId"));
        return ok("کد معرف ثبت شد.");
    }

    // ---- profile ----

    static JSONObject info(JSONObject p) {
        JSONObject info = new JSONObject();
        for (String k : INFO_KEYS) info.put(k, str(p, k));
        return ok("").put("info", info).put("CityName", str(p, "CityName")).put("ServiceGroupName", str(p, "ServiceGroupName"))
                .put("madadkar_pic", p.isNull("ProfilePic") ? "Avator.png" : base + "/storage/" + p.getString("ProfilePic"));
    }

    static JSONObject setProfile(JSONObject me, JSONObject b) {
        JSONObject old = me.isNull("pending") ? me.getJSONObject("profile") : me.getJSONObject("pending");
        JSONObject p = new JSONObject();
        String[][] fields = {{"Name", "Name"}, {"Family", "Family"}, {"CodeMelli", "CodeMelli"}, {"CityName", "CityName"},
                {"TarikhTavalod", "TarikhTavalod"}, {"Mobile", "Mobile"}, {"HomeAddress", "HomeAddress"}, {"HomeTel", "HomeTel"},
                {"WorkAddress", "OfficeAddress"}, {"WorkTel", "OfficeTel"}, {"BankName", "BankName"}, {"ShomareKart", "BankShomareKart"},
                {"ShomareHesab", "BankShaba"}, {"ServiceGroupName", "ServiceGroupName"}, {"Gender", "Gender"}};
        for (String[] f : fields) p.put(f[1], b.has(f[0]) ? b.get(f[0]) : JSONObject.NULL);
        p.put("ProfilePic", str(old, "ProfilePic"));
        if (b.has("ProfilePic")) {
            String path = "pics/" + me.getInt("UserId") + "-edit.png";
            storage.put(path, Base64.getMimeDecoder().decode(b.getString("ProfilePic")));
            p.put("ProfilePic", path);
        }
        me.put("pending", p);
        return ok("اطلاعات شما ثبت شد و پس از تایید مدیریت اعمال خواهد شد.");
    }

    // ---- requests ----

    static List<JSONObject[]> allRows() {
        List<JSONObject[]> list = new ArrayList<>();
        for (Object q : db.getJSONArray("requests"))
            for (Object r : ((JSONObject) q).getJSONArray("rows")) list.add(new JSONObject[]{(JSONObject) q, (JSONObject) r});
        return list;
    }

    static JSONObject[] findRow(JSONObject b) {
        for (JSONObject[] qr : allRows())
            if (String.valueOf(qr[0].get("ReqSeq")).equals(b.optString("ReqSeq")) && String.valueOf(qr[1].get("ReqDetailSeq")).equals(b.optString("ReqDetailSeq")))
                return qr;
        return null;
    }

    static boolean isOpen(JSONObject row) {
        return row.getString("Status").equals("0") && row.isNull("Helper");
    }

    static boolean isMine(JSONObject me, JSONObject row) {
        return row.optInt("Helper") == me.getInt("UserId");
    }

    static JSONObject patient(JSONObject q) {
        for (Object o : db.getJSONArray("patients"))
            if (((JSONObject) o).getInt("MadadjooId") == q.getInt("MadadjooId")) return (JSONObject) o;
        return new JSONObject();
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double distance(JSONObject q, double lat, double lon) {
        if (Double.isNaN(lat) || Double.isNaN(lon)) return 0;
        return km(lat, lon, q.getDouble("BimarLat"), q.getDouble("BimarLon"));
    }

    static JSONObject rowOut(JSONObject q, JSONObject r, double lat, double lon) {
        JSONObject o = new JSONObject();
        o.put("ReqSeq", str(q, "ReqSeq")).put("TarikhDarkhast", str(q, "TarikhDarkhast")).put("BimarAddress", str(q, "BimarAddress"))
                .put("BimarLat", str(q, "BimarLat")).put("BimarLon", str(q, "BimarLon"))
                .put("distance", String.format(Locale.US, "%.1f", distance(q, lat, lon)));
        for (String k : ROW_KEYS) o.put(k, str(r, k));
        JSONObject p = patient(q);
        for (String k : PATIENT_KEYS) o.put(k, str(p, k));
        return o;
    }

    static JSONObject rowList(List<JSONObject> rows, String emptyMessage) {
        if (rows.isEmpty()) return error(emptyMessage);
        return ok("").put("ReqCount", String.valueOf(rows.size())).put("requests", new JSONArray(rows));
    }

    static boolean typeOn(int khedmatType, String rowType) {
        return khedmatType == 3 || String.valueOf(khedmatType).equals(rowType);
    }

    static JSONObject newRequests(JSONObject me, JSONObject b) {
        int type = b.optInt("KhedmatType");
        if (type == 0) return error("هیچ خدمتی فعال نیست.");
        double lat = b.optDouble("Lat"), lon = b.optDouble("Lon");
        List<JSONObject[]> found = new ArrayList<>();
        for (JSONObject[] qr : allRows())
            if (isOpen(qr[1]) && typeOn(type, qr[1].getString("KhedmatType")) && distance(qr[0], lat, lon) <= NEAR_KM) found.add(qr);
        found.sort((x, y) -> Double.compare(distance(x[0], lat, lon), distance(y[0], lat, lon)));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject[] qr : found) rows.add(rowOut(qr[0], qr[1], lat, lon));
        return rowList(rows, "درخواست جدیدی در نزدیکی شما وجود ندارد.");
    }

    static List<JSONObject[]> openRowsOf(JSONObject b) {
        List<JSONObject[]> found = new ArrayList<>();
        for (JSONObject[] qr : allRows())
            if (String.valueOf(qr[0].get("ReqSeq")).equals(b.optString("ReqSeq")) && isOpen(qr[1])) found.add(qr);
        return found;
    }

    static JSONObject requestRows(JSONObject me, JSONObject b) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject[] qr : openRowsOf(b)) rows.add(rowOut(qr[0], qr[1], b.optDouble("Lat"), b.optDouble("Lon")));
        return rowList(rows, "این درخواست دیگر در دسترس نیست.");
    }

    static JSONObject acceptRequest(JSONObject me, JSONObject b) {
        List<JSONObject[]> rows = openRowsOf(b);
        if (rows.isEmpty()) return error("این درخواست توسط مددکار دیگری پذیرفته شده است.");
        for (JSONObject[] qr : rows) qr[1].put("Status", "1").put("Helper", me.getInt("UserId"));
        return ok("درخواست برای شما ثبت شد.").put("ReqCount", String.valueOf(rows.size()));
    }

    static JSONObject myRows(JSONObject me, String which) {
        double lat = me.optDouble("Lat"), lon = me.optDouble("Lon");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject[] qr : allRows()) {
            if (!isMine(me, qr[1])) continue;
            int s = Integer.parseInt(qr[1].getString("Status"));
            if (which.equals("accepted") ? s >= 1 && s < 10 : which.equals("done") ? s == 10 : s >= 10)
                rows.add(rowOut(qr[0], qr[1], lat, lon));
        }
        if (which.equals("history")) {
            for (Object o : db.getJSONArray("ended")) {
                JSONObject e = (JSONObject) o;
                JSONObject[] qr = findRow(e);
                if (e.getInt("UserId") == me.getInt("UserId") && qr != null)
                    rows.add(rowOut(qr[0], qr[1], lat, lon).put("Status", e.getString("Status")));
            }
        }
        return rowList(rows, which.equals("accepted") ? "خدمت در دست اقدامی ندارید." : which.equals("done") ? "خدمت انجام شده ای ندارید." : "سابقه ای وجود ندارد.");
    }

    static JSONObject taxi(Object taxiSeq) {
        for (Object o : db.getJSONArray("taxis"))
            if (String.valueOf(((JSONObject) o).get("TaxiSeq")).equals(String.valueOf(taxiSeq))) return (JSONObject) o;
        return null;
    }

    static JSONObject rowDetails(JSONObject me, JSONObject b) {
        JSONObject[] qr = findRow(b);
        if (qr == null) return error("درخواست یافت نشد.");
        JSONObject out = rowOut(qr[0], qr[1], me.optDouble("Lat"), me.optDouble("Lon"));
        if (!isMine(me, qr[1]) && !isOpen(qr[1])) {
            JSONObject ended = null;
            for (Object o : db.getJSONArray("ended")) {
                JSONObject e = (JSONObject) o;
                JSONObject[] er = findRow(e);
                if (e.getInt("UserId") == me.getInt("UserId") && er != null && er[1] == qr[1]) ended = e;
            }
            if (ended == null) return error("این درخواست متعلق به شما نیست.");
            out.put("Status", ended.getString("Status"));
            qr = new JSONObject[]{qr[0], new JSONObject().put("TaxiSeq", 0)};
        }
        JSONObject t = taxi(qr[1].opt("TaxiSeq"));
        out.put("TaxiType", t == null ? "0" : "1").put("TaxiSeq", t == null ? "0" : str(t, "TaxiSeq")).put("TaxiName", t == null ? "" : str(t, "TaxiName"));
        return ok("").put("requests", new JSONArray().put(out));
    }

    static JSONObject changeStatus(JSONObject me, JSONObject b) {
        JSONObject[] qr = findRow(b);
        if (qr == null) return error("درخواست یافت نشد.");
        JSONObject row = qr[1];
        if (!isMine(me, row) && !isOpen(row)) return error("این درخواست توسط مددکار دیگری پذیرفته شده است.");
        String s = row.getString("Status");
        if (!s.equals(b.optString("Status"))) return error("وضعیت درخواست تغییر کرده است، دوباره باز کنید.");
        boolean consultation = row.getString("KhedmatType").equals("2");
        String next, message;
        switch (s) {
            case "0": next = "1"; message = "درخواست را تایید اولیه کردید. با مددجو تماس بگیرید."; break;
            case "1":
            case "5": next = consultation ? "6" : "2"; message = "درخواست تایید نهایی شد."; break;
            case "2": next = "3"; message = "حرکت شما به سمت مددجو ثبت شد."; break;
            case "3": next = "4"; message = "رسیدن شما به محل مددجو ثبت شد."; break;
            case "4":
            case "6": next = "10"; message = "انجام خدمت به پایان رسید."; break;
            default: return error("وضعیت این درخواست قابل تغییر نیست.");
        }
        if (s.equals("0")) row.put("Helper", me.getInt("UserId"));
        row.put("Status", next);
        return ok(message).put("newstatus", next);
    }

    static JSONObject cancelRow(JSONObject me, JSONObject b) {
        JSONObject[] qr = findRow(b);
        if (qr == null || !isMine(me, qr[1])) return error("این درخواست متعلق به شما نیست.");
        JSONObject row = qr[1];
        int s = Integer.parseInt(row.getString("Status"));
        if (s < 1 || s > 6) return error("این درخواست قابل کنسل کردن نیست.");
        boolean beforeFinal = s == 1 || s == 5;
        String message = "درخواست کنسل شد و به مددکاران دیگر واگذار می شود.";
        if (!beforeFinal) {
            me.put("Etebar", me.getInt("Etebar") - CANCEL_FEE);
            message += " مبلغ " + CANCEL_FEE + " تومان از اعتبار شما کسر شد.";
        }
        db.getJSONArray("ended").put(new JSONObject().put("UserId", me.getInt("UserId")).put("ReqSeq", String.valueOf(qr[0].get("ReqSeq")))
                .put("ReqDetailSeq", String.valueOf(row.get("ReqDetailSeq"))).put("Status", beforeFinal ? "12" : "13"));
        row.put("Status", "0").put("Helper", JSONObject.NULL).put("TaxiSeq", 0);
        return ok(message);
    }

    static JSONObject taxis(JSONObject me, JSONObject b) {
        JSONObject[] qr = findRow(b);
        if (qr == null || !isMine(me, qr[1])) return error("این درخواست متعلق به شما نیست.");
        double lat = qr[0].getDouble("BimarLat"), lon = qr[0].getDouble("BimarLon");
        List<JSONObject> list = new ArrayList<>();
        for (Object o : db.getJSONArray("taxis")) list.add((JSONObject) o);
        list.sort((x, y) -> Double.compare(km(lat, lon, x.getDouble("TaxiLat"), x.getDouble("TaxiLon")), km(lat, lon, y.getDouble("TaxiLat"), y.getDouble("TaxiLon"))));
        JSONArray out = new JSONArray();
        for (JSONObject t : list) {
            JSONObject o = new JSONObject();
            for (String k : new String[]{"TaxiSeq", "TaxiLat", "TaxiLon", "TaxiName", "TaxiTel", "TaxiAddress"}) o.put(k, str(t, k));
            out.put(o);
        }
        return ok("").put("requests", out);
    }

    static JSONObject setTaxi(JSONObject me, JSONObject b) {
        JSONObject[] qr = findRow(b);
        if (qr == null || !isMine(me, qr[1])) return error("این درخواست متعلق به شما نیست.");
        String seq = b.optString("TaxiSeq");
        if (seq.equals("0")) {
            qr[1].put("TaxiSeq", 0);
            return ok("سمند سفید حذف شد.");
        }
        JSONObject t = taxi(seq);
        if (t == null) return error("تاکسی انتخاب شده یافت نشد.");
        qr[1].put("TaxiSeq", t.get("TaxiSeq"));
        return ok("سمند سفید ثبت شد.");
    }

    // ---- financial report ----

    static int[] toJalali(int gy, int gm, int gd) {
        int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gdm[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        int jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return new int[]{jy, jm, jd};
    }

    static int[] toJalali(LocalDate d) {
        return toJalali(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
    }

    static String jalaliText(LocalDate d) {
        int[] j = toJalali(d);
        return String.format(Locale.US, "%04d/%02d/%02d", j[0], j[1], j[2]);
    }

    static JSONObject report(JSONObject me, JSONObject b) {
        List<String> types = new ArrayList<>();
        if (b.optString("chSharj").equals("true")) types.add("sharj");
        if (b.optString("chAmalkard").equals("true")) types.add("khadamat");
        if (b.optString("chPadash_mk").equals("true")) types.add("padash-amalkard-moarefi-mk");
        if (b.optString("chPadash_mj").equals("true")) types.add("padash-moarefi-mj");
        if (types.isEmpty()) return error("حداقل یک نوع گزارش را انتخاب کنید.");
        String from = b.optString("TarikhFrom"), to = b.optString("TarikhTo");
        JSONArray out = new JSONArray();
        for (Object o : db.getJSONArray("ledger")) {
            JSONObject l = (JSONObject) o;
            if (l.getInt("UserId") != me.getInt("UserId") || !types.contains(l.getString("type"))) continue;
            String day = jalaliText(LocalDate.parse(l.getString("Tarikh").substring(0, 10)));
            if (!from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0) continue;
            JSONObject r = new JSONObject();
            for (String k : new String[]{"Tarikh", "type", "ServerId", "ClientId", "HeaderObject", "DetailsObject"}) r.put(k, l.get(k));
            // Sent the way the app unwraps it: one quoted string of the comma-joined objects, ["{..},{..}"].
            String details = l.getJSONArray("DetailsObject").toString();
            r.put("DetailsObject", new JSONArray().put(details.substring(1, details.length() - 1)));
            out.put(r);
        }
        if (out.isEmpty()) return error("در این بازه گزارشی وجود ندارد.");
        return ok("").put("requests", out);
    }

    // ---- clinics ----

    static JSONObject clinic(JSONObject me, JSONObject b) {
        for (Object o : db.getJSONArray("clinics")) {
            JSONObject c = (JSONObject) o;
            if (String.valueOf(c.get("ClinicSeq")).equals(b.optString("ClinicSeq")) && c.getInt("ServiceGroup") == me.getInt("ServiceGroup")) return c;
        }
        return null;
    }

    static JSONObject clinics(JSONObject me) {
        JSONArray out = new JSONArray();
        for (Object o : db.getJSONArray("clinics")) {
            JSONObject c = (JSONObject) o;
            if (c.getInt("ServiceGroup") != me.getInt("ServiceGroup")) continue;
            JSONObject r = new JSONObject();
            for (String k : new String[]{"ClinicSeq", "ClinicName", "UserId", "Name", "Family", "drPrefix", "drPostfix", "CitySeq"}) r.put(k, str(c, k));
            out.put(r);
        }
        return ok("").put("ListClinic", out);
    }

    static List<JSONObject> reservations(JSONObject c) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject[] qr : allRows()) {
            JSONObject r = qr[1];
            if (r.getString("KhedmatType").equals("3") && r.getString("Status").equals("7") && String.valueOf(c.get("ClinicSeq")).equals(String.valueOf(r.opt("ClinicSeq"))))
                list.add(r);
        }
        return list;
    }

    static JSONObject program(JSONObject me, JSONObject b) {
        JSONObject c = clinic(me, b);
        if (c == null) return error("این کلینیک در گروه خدماتی شما نیست.");
        LocalDate start = weekStart.plusWeeks(b.optInt("whichWeek"));
        JSONArray dates = new JSONArray();
        List<String> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LocalDate d = start.plusDays(i);
            int[] j = toJalali(d);
            days.add(d.toString());
            dates.put(new JSONObject().put("Tarikh_Miladi", d.toString()).put("TarikhShamsiNumeric", jalaliText(d))
                    .put("TarikhShamsiShortFull", DAYS[i] + " " + j[2] + " " + MONTHS[j[1] - 1]).put("MonthName", MONTHS[j[1] - 1]).put("DayName", DAYS[i]));
        }
        JSONArray prg = new JSONArray();
        for (Object o : c.getJSONArray("Program")) {
            JSONObject p = (JSONObject) o;
            if (days.contains(p.getString("prgTarikh").substring(0, 10)))
                prg.put(new JSONObject().put("prgTarikh", p.getString("prgTarikh")).put("prgSaat", p.getString("prgSaat")).put("prgCount", str(p, "prgCount")));
        }
        JSONArray reserved = new JSONArray();
        for (JSONObject r : reservations(c))
            if (days.contains(r.getString("TarikhReq").substring(0, 10)))
                reserved.put(new JSONObject().put("TarikhReq", r.getString("TarikhReq")).put("SaatReq", r.getString("SaatReq")));
        JSONObject board = new JSONObject();
        for (String k : new String[]{"ClinicBoard", "ClinicAddress", "ClinicLat", "ClinicLon"}) board.put(k, str(c, k));
        return ok("").put("ClinicBoard", new JSONArray().put(board)).put("weekTarikh", dates).put("Program", prg).put("Reserved", reserved);
    }

    static JSONObject setProgram(JSONObject me, JSONObject b) {
        JSONObject c = clinic(me, b);
        if (c == null) return error("این کلینیک در گروه خدماتی شما نیست.");
        if (b.optString("ClinicBoard").trim().isEmpty()) return error("متن تابلوی کلینیک را وارد کنید.");
        c.put("ClinicBoard", b.getString("ClinicBoard")).put("ClinicAddress", b.optString("ClinicAddress"));
        if (b.has("ClinicLat")) c.put("ClinicLat", b.getString("ClinicLat")).put("ClinicLon", b.getString("ClinicLon"));
        JSONArray week = new JSONArray(b.getString("week")), dates = new JSONArray(b.getString("weekTarikh"));
        JSONArray prg = c.getJSONArray("Program");
        for (int i = 0; i < 7; i++) {
            String day = dates.getJSONArray(i).getString(0);
            if (!day.matches("\\d{4}-\\d{2}-\\d{2}")) continue;
            for (int j = 0; j < SLOTS.length; j++) {
                String v = week.getJSONArray(i).getString(j + 1);
                if (v.equals("-1")) continue;
                for (int k = prg.length() - 1; k >= 0; k--) {
                    JSONObject p = prg.getJSONObject(k);
                    if (p.getString("prgTarikh").startsWith(day) && p.getString("prgSaat").equals(SLOTS[j])) prg.remove(k);
                }
                if (v.equals("1")) {
                    prg.put(new JSONObject().put("prgTarikh", day).put("prgSaat", SLOTS[j]).put("prgCount", "1"));
                } else {
                    for (JSONObject r : reservations(c))
                        if (r.getString("TarikhReq").startsWith(day) && r.getString("SaatReq").equals(SLOTS[j])) r.put("Status", "21");
                }
            }
        }
        return ok("برنامه کلینیک ذخیره شد.");
    }

    static JSONObject secretaries(JSONObject me, JSONObject b, String path) {
        JSONObject c = clinic(me, b);
        if (c == null) return error("این کلینیک در گروه خدماتی شما نیست.");
        JSONArray list = c.getJSONArray("Monshi");
        String mobile = b.optString("MonshiMobile").trim();
        int at = -1;
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getString("MonshiMobile").equals(mobile)) at = i;
        if (path.endsWith("set-mk-monshi")) {
            if (mobile.isEmpty()) return error("شماره موبایل منشی را وارد کنید.");
            if (at >= 0) return error("این منشی قبلا ثبت شده است.");
            list.put(new JSONObject().put("MonshiNameFamily", b.optString("MonshiNameFamily")).put("MonshiMobile", mobile));
        } else if (path.endsWith("del-mk-monshi")) {
            if (at < 0) return error("منشی با این شماره یافت نشد.");
            list.remove(at);
        }
        JSONArray out = new JSONArray();
        for (Object o : list) {
            JSONObject m = (JSONObject) o;
            JSONObject h = helperBy("Mobile", m.getString("MonshiMobile"));
            out.put(new JSONObject().put("MonshiId", h == null ? JSONObject.NULL : String.valueOf(h.getInt("UserId")))
                    .put("MonshiNameFamily", m.getString("MonshiNameFamily")).put("MonshiMobile", m.getString("MonshiMobile")));
        }
        return ok(path.endsWith("get-mk-listmonshi") ? "" : "لیست منشی ها به روز شد.").put("ListMonshi", out);
    }
}
