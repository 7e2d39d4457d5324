// Stand-in for the app's backend (not rebuilt: the real one also commands the bikes' trackers): the data it holds in memory, read from stubs/backend/seed.json.
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 后台数据：用户、设备（遥测、轨迹、报警）、系统消息、价格、订单。
 * 种子文件里的时间是“多少秒以前”（ago）或“多少天以后”（expireDays），读入时换成当前的秒数，
 * 所以轨迹总在最近几天里。
 */
public class Store {

    public static class User {
        public String uid, username, password, nickname, surname, sex, birthday;
        public String province, city, area, phone, email, wx, header;
        public String contactphone, idnumber, address, gpsaddress;
        public String openid_wx, openid_qq;
        /** 登录发的 speed_token 与发出的时间（秒）；退出登录后为 null */
        public String token;
        public long tokenTime;
    }

    public static class Device {
        public String deviceid, password, name, plate, owner, thumb;
        /** 出厂日期 yyyy-MM-dd（连接回复的 date） */
        public String made;
        public int gid;
        public boolean online, locked, charging;
        /** 电量 %、温度 ℃、里程 km、速度 km/h、电流 mA（绝对值）、电压 mV、满电续航 km */
        public double electricity, temp, mileage, speed, current, voltage, range;
        /** 电芯数、设计容量 mAh、满充容量 mAh、循环次数 */
        public int cells, design, full, cycles;
        /** 报警设置（setalarm 的 result），第 n 项由 style [n+1, 状态] 设置 */
        public int[] settings;
        public long expireDays, expiretime;
        public String need_deposit, is_deposit, deposit;
        /** [纬度, 经度, 时间秒]，按时间排序 */
        public List<double[]> positions;
        public List<Alarm> alarms;
    }

    public static class Alarm {
        public String id, result;
        public long ago, time;
        public boolean read;
    }

    public static class Notice {
        public String id, title, description, url, thumb;
        public long ago, time;
    }

    public static class Price {
        public String attr_id, id, name;
        public double price, group_price;
        public int year;
    }

    public static class Order {
        public String orderid, uid, deviceid, paytype, total_price, text;
        public long ago, time;
        public boolean paid;
    }

    public static class Group {
        public int gid;
        public String provider, provider_code, tel, telabout, url, logo, startup_img, startup_img_en;
    }

    public static class App {
        public int bbh;
        public String versionName, updatetime, apk;
    }

    public List<User> users;
    public List<Device> devices;
    public List<Group> groups;
    public List<Notice> notices;
    public List<Price> prices;
    public List<Order> orders;
    public App app;
    /** 意见反馈、日志上传、APP 错误反馈 */
    public final transient List<Map<String, String>> feedback = new ArrayList<>();
    /** 手机号 → 最近发出的短信验证码 */
    public final transient Map<String, String> smsCodes = new HashMap<>();

    /** 当前时间（秒）。Instant 不经 Robolectric 的假时钟，和 app 里的日历一致 */
    public static long now() {
        return Instant.now().getEpochSecond();
    }

    public static Store load(Path seed) throws IOException {
        Store s = new Gson().fromJson(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8), Store.class);
        long now = now();
        if (s.users == null) s.users = new ArrayList<>();
        if (s.devices == null) s.devices = new ArrayList<>();
        if (s.groups == null) s.groups = new ArrayList<>();
        if (s.notices == null) s.notices = new ArrayList<>();
        if (s.prices == null) s.prices = new ArrayList<>();
        if (s.orders == null) s.orders = new ArrayList<>();
        if (s.app == null) s.app = new App();
        for (Device d : s.devices) {
            if (d.positions == null) d.positions = new ArrayList<>();
            if (d.alarms == null) d.alarms = new ArrayList<>();
            if (d.settings == null) d.settings = new int[8];
            for (double[] p : d.positions) p[2] = now - p[2];
            d.positions.sort(Comparator.comparingDouble(p -> p[2]));
            for (Alarm a : d.alarms) a.time = now - a.ago;
            d.expiretime = now + d.expireDays * 86400;
        }
        for (Notice n : s.notices) n.time = now - n.ago;
        for (Order o : s.orders) o.time = now - o.ago;
        return s;
    }

    public User user(String uid) {
        for (User u : users) if (u.uid.equals(uid)) return u;
        return null;
    }

    public User userByName(String username) {
        for (User u : users) if (u.username.equals(username)) return u;
        return null;
    }

    /** type 为 wx 或 qq */
    public User userByOpenid(String type, String openid) {
        if (openid == null || openid.isEmpty()) return null;
        for (User u : users) {
            if (openid.equals("wx".equals(type) ? u.openid_wx : "qq".equals(type) ? u.openid_qq : null)) return u;
        }
        return null;
    }

    public Device device(String did) {
        for (Device d : devices) if (d.deviceid.equals(did)) return d;
        return null;
    }

    public List<Device> devicesOf(String uid) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices) if (uid != null && uid.equals(d.owner)) list.add(d);
        return list;
    }

    public Group group(int gid) {
        for (Group g : groups) if (g.gid == gid) return g;
        return null;
    }

    public String newUid() {
        int max = 0;
        for (User u : users) {
            try {
                max = Math.max(max, Integer.parseInt(u.uid));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    public String newAlarmId() {
        int max = 0;
        for (Device d : devices) for (Alarm a : d.alarms) max = Math.max(max, Integer.parseInt(a.id));
        return String.valueOf(max + 1);
    }

    /** 出厂日期的秒数（本地时区零点） */
    public static long madeSeconds(Device d) {
        if (d.made == null || d.made.isEmpty()) return 0;
        return LocalDate.parse(d.made).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }
}
