// Stand-in for the freight app's API server, which can't be had: serves the paths that the shipper
// app calls, on 127.0.0.1 port 80 (http) and 443 (https), whatever the host name, keeping its data
// in memory from its start. JDK only. Run: java stubs/server/StubServer.java KEYSTORE PASSWORD
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final String FILES_URL = "http://api.freight-app.example/files/";
    static final String[] STATE_TITLES = {"", "待确认", "待接单", "待确认司机", "待装车", "待确认装车", "运输中", "待确认收货", "已完成", "已取消"};
    static final String[] UNITS = {"元/吨", "元/方", "元/车"};
    static final String[] IMAGE_SLOTS = {"boss_id_card", "business_license_card", "country_tax_card", "local_tax_card", "organization_card", "account_permit_card"};
    static final int PAGE_SIZE = 20;

    /** A request's fields, and the files of a multipart one. */
    static class Request {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String get(String name) {
            String value = fields.get(name);
            return value == null ? "" : value.trim();
        }
    }

    /** An answer that is not 200. */
    static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One order: its JSON fields, whose user it is and what happened to it. */
    static class Order {
        final Map<String, Object> json = new LinkedHashMap<>();
        final List<Map<String, Object>> events = new ArrayList<>();
        String userId;

        int state() {
            return (Integer) json.get("task_state");
        }

        String groupId() {
            return (String) json.get("group_id");
        }

        void setState(int state, String action) {
            json.put("task_state", state);
            json.put("task_state_title", STATE_TITLES[state]);
            events.add(map("action", action, "time", System.currentTimeMillis() / 1000));
        }
    }

    static final List<Map<String, Object>> accounts = new ArrayList<>();
    static final Map<String, Map<String, Object>> companies = new HashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static final List<Order> orders = new ArrayList<>();
    static int nextFile = 1;
    static int nextGroup = 1;

    public static void main(String[] args) throws Exception {
        accounts.add(map("user_id", "1", "mobile", "13800000000", "password", "123456", "real_name", "张三", "avatar", FILES_URL + "avatar_1.png"));
        accounts.add(map("user_id", "2", "mobile", "13900000000", "password", "654321", "real_name", "李四", "avatar", ""));
        files.put("avatar_1.png", image(new Color(0x2E7D32), 96, 96, "png"));

        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, args[1].toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, args[1].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
        }
        System.out.println("stub server on 127.0.0.1:80 and :443");
    }

    static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body;
            String type = "application/json; charset=utf-8";
            int status = 200;
            if (path.startsWith("files/")) {
                synchronized (StubServer.class) {
                    body = files.get(path.substring("files/".length()));
                }
                if (body == null) {
                    status = 404;
                    body = "no such file".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                } else {
                    type = path.endsWith(".png") ? "image/png" : "image/jpeg";
                }
            } else {
                String answer;
                try {
                    Request request = parse(exchange);
                    // The answer may hold the live orders, so it is written out before another request changes them.
                    synchronized (StubServer.class) {
                        answer = json(route(path, request));
                    }
                } catch (Failure failure) {
                    status = failure.status;
                    answer = json(map("error_msg", failure.getMessage()));
                }
                body = answer.getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    static Object route(String path, Request request) throws Failure {
        switch (path) {
            case "freight/dic/province":
                return Arrays.asList(
                        map("province_name", "广东省", "cities", Arrays.asList(map("city_name", "广州市"), map("city_name", "深圳市"))),
                        map("province_name", "浙江省", "cities", Arrays.asList(map("city_name", "杭州市"))),
                        map("province_name", "上海市"));
            case "freight/dic/truck_model":
                return Arrays.asList("平板车", "高栏车", "厢式车", "冷藏车");
            case "shipper/login":
                return login(request);
            case "shipper/company_auth":
                return company(request.get("user_id"));
            case "shipper/upload_company_auth":
                return uploadCompany(request);
            case "shipper/pub_task":
                return publish(request);
            case "shipper/batch_process_task":
                return batchProcess(request);
            case "shipper/task_index":
                return taskIndex(request);
            case "shipper/task_group":
                List<Object> group = new ArrayList<>();
                for (Order order : orders) {
                    if (!order.groupId().equals("") && order.groupId().equals(request.get("group_id"))) {
                        group.add(order.json);
                    }
                }
                return page(group, request);
            case "shipper/task_detail": {
                Order order = find(request.get("task_id"), null, 404);
                return map("task", order.json, "events", order.events);
            }
            case "driver/process_task":
                return driverProcess(request);
            default:
                throw new Failure(404, "没有这个接口：" + path);
        }
    }

    static Object login(Request request) throws Failure {
        for (Map<String, Object> account : accounts) {
            if (account.get("mobile").equals(request.get("mobile")) && account.get("password").equals(request.get("password"))) {
                return map("user_id", account.get("user_id"), "real_name", account.get("real_name"),
                        "mobile", account.get("mobile"), "avatar", account.get("avatar"));
            }
        }
        throw new Failure(401, "手机号或密码错误");
    }

    static Map<String, Object> company(String userId) {
        return companies.computeIfAbsent(userId, id -> {
            Map<String, Object> company = map("auth_state", 1, "tel", "", "address", "");
            for (String slot : IMAGE_SLOTS) {
                company.put(slot, "");
            }
            return company;
        });
    }

    static Object uploadCompany(Request request) throws Failure {
        if (request.get("tel").equals("")) {
            throw new Failure(400, "请填写联系电话");
        }
        if (request.get("address").equals("")) {
            throw new Failure(400, "请填写公司地址");
        }
        Map<String, Object> company = company(request.get("user_id"));
        company.put("tel", request.get("tel"));
        company.put("address", request.get("address"));
        for (String slot : IMAGE_SLOTS) {
            byte[] file = request.files.get(slot);
            if (file != null) {
                String name = "company_" + (nextFile++) + ".jpg";
                files.put(name, file);
                company.put(slot, FILES_URL + name);
            }
        }
        company.put("auth_state", 2);
        return map("auth_state", 2);
    }

    static BigDecimal number(Request request, String name, String label, boolean positive) throws Failure {
        try {
            BigDecimal value = new BigDecimal(request.get(name));
            if (positive ? value.signum() > 0 : value.signum() >= 0) {
                return value;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new Failure(400, label + "（" + name + "）必须是" + (positive ? "大于0" : "不小于0") + "的数字");
    }

    static String plain(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    static Object publish(Request request) throws Failure {
        if (request.get("goods").equals("")) {
            throw new Failure(400, "货物名称（goods）不能为空");
        }
        BigDecimal weight = number(request, "weight", "重量", true);
        BigDecimal price = number(request, "price", "单价", false);
        int unit = Math.max(0, Math.min(2, parseInt(request.get("charge_unit"))));
        boolean split = parseInt(request.get("split")) != 0;
        BigDecimal splitWeight = split ? number(request, "split_weight", "拆分重量", true) : weight;
        BigDecimal size = BigDecimal.ZERO;
        if (unit == 1) {
            size = number(request, "size", "体积", false);
        }

        List<BigDecimal> weights = new ArrayList<>();
        BigDecimal rest = weight;
        while (rest.compareTo(splitWeight) > 0) {
            weights.add(splitWeight);
            rest = rest.subtract(splitWeight);
        }
        weights.add(rest);
        String groupId = split ? String.valueOf(nextGroup++) : "";

        List<Object> made = new ArrayList<>();
        for (BigDecimal orderWeight : weights) {
            Order order = new Order();
            int id = orders.size() + 1;
            order.userId = request.get("user_id");
            order.json.put("task_id", String.valueOf(id));
            order.json.put("order_number", String.format("FO%08d", id));
            order.json.put("group_id", groupId);
            for (String end : new String[]{"from", "to"}) {
                order.json.put(end + "_addr", request.get(end + "_province") + " " + request.get(end + "_city") + " " + request.get(end + "_addr"));
                order.json.put(end + "_lat", parseDouble(request.get(end + "_lat")));
                order.json.put(end + "_lon", parseDouble(request.get(end + "_lon")));
            }
            order.json.put("goods", request.get("goods"));
            order.json.put("weight", plain(orderWeight));
            order.json.put("size", request.get("size"));
            order.json.put("price_per_unit", plain(price) + UNITS[unit]);
            BigDecimal amount = unit == 0 ? orderWeight : unit == 1 ? size : BigDecimal.ONE;
            order.json.put("price", plain(price.multiply(amount)));
            for (String field : new String[]{"load_time", "load_pay", "unload_time", "unload_pay"}) {
                order.json.put(field, request.get(field));
            }
            order.json.put("driver_name", "");
            order.json.put("driver_mobile", "");
            order.json.put("driver_avatar", "");
            order.setState(1, "发布订单");
            orders.add(order);
            made.add(order.json);
        }
        return made;
    }

    static Order find(String taskId, String userId, int status) throws Failure {
        for (Order order : orders) {
            if (order.json.get("task_id").equals(taskId) && (userId == null || order.userId.equals(userId))) {
                return order;
            }
        }
        throw new Failure(status, "订单不存在：" + taskId);
    }

    /** The shipper's actions: action id, the state it leaves, its name. Each goes to the state of its id. */
    static final Object[][] SHIPPER_ACTIONS = {{2, 1, "确认订单"}, {9, 2, "取消订单"}, {4, 3, "确认司机"}, {6, 5, "确认装车"}, {8, 7, "确认收货"}};

    static Object batchProcess(Request request) throws Failure {
        int actionId = parseInt(request.get("action_id"));
        Object[] action = null;
        for (Object[] candidate : SHIPPER_ACTIONS) {
            if ((Integer) candidate[0] == actionId) {
                action = candidate;
            }
        }
        if (action == null) {
            throw new Failure(400, "未知操作：" + actionId);
        }
        List<Order> chosen = new ArrayList<>();
        for (String taskId : request.get("task_ids").split(",")) {
            if (taskId.trim().equals("") || taskId.trim().equals("0")) {
                continue;
            }
            Order order = find(taskId.trim(), request.get("user_id"), 400);
            if (order.state() != (Integer) action[1]) {
                throw new Failure(400, "订单" + taskId.trim() + "当前状态为" + STATE_TITLES[order.state()] + "，不能" + action[2]);
            }
            chosen.add(order);
        }
        List<Object> changed = new ArrayList<>();
        for (Order order : chosen) {
            order.setState(actionId, (String) action[2]);
            changed.add(order.json);
        }
        return changed;
    }

    static Object driverProcess(Request request) throws Failure {
        Order order = find(request.get("task_id"), null, 400);
        switch (order.state()) {
            case 2:
                order.json.put("driver_name", request.get("driver_name"));
                order.json.put("driver_mobile", request.get("driver_mobile"));
                order.setState(3, "司机接单");
                break;
            case 4:
                order.setState(5, "司机装车");
                break;
            case 6:
                order.setState(7, "司机到达");
                break;
            default:
                throw new Failure(400, "订单当前状态为" + STATE_TITLES[order.state()] + "，司机不能操作");
        }
        return order.json;
    }

    static boolean fits(int state, int filter) {
        return filter == 0 || (filter < 0 ? state <= 7 : state >= 8);
    }

    static Object taskIndex(Request request) throws Failure {
        int filter = parseInt(request.get("state"));
        List<Object> rows = new ArrayList<>();
        List<String> groupsSeen = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (!order.userId.equals(request.get("user_id"))) {
                continue;
            }
            if (order.groupId().equals("")) {
                if (fits(order.state(), filter)) {
                    rows.add(order.json);
                }
                continue;
            }
            if (groupsSeen.contains(order.groupId())) {
                continue;
            }
            groupsSeen.add(order.groupId());
            int total = 0, working = 0, finished = 0;
            for (Order member : orders) {
                if (member.groupId().equals(order.groupId())) {
                    total++;
                    working += member.state() >= 3 && member.state() <= 7 ? 1 : 0;
                    finished += member.state() >= 8 ? 1 : 0;
                }
            }
            boolean show = filter == 0 || (filter < 0 ? finished < total : finished == total);
            if (show) {
                Map<String, Object> json = first(order.groupId()).json;
                rows.add(map("type", "group", "group_id", order.groupId(), "order_number", json.get("order_number"),
                        "from_addr", json.get("from_addr"), "to_addr", json.get("to_addr"), "goods", json.get("goods"),
                        "total_tasks", total, "working_tasks", working, "finished_tasks", finished));
            }
        }
        return page(rows, request);
    }

    /** The group's first order, whose number and addresses stand for the group. */
    static Order first(String groupId) {
        for (Order order : orders) {
            if (order.groupId().equals(groupId)) {
                return order;
            }
        }
        return null;
    }

    static Object page(List<Object> rows, Request request) {
        int page = Math.max(1, parseInt(request.get("page_num")));
        int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
        return rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
    }

    static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static byte[] image(Color color, int width, int height, String format) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    // ---- requests: query string, url-encoded form or multipart form ----

    static Request parse(HttpExchange exchange) throws Exception {
        Request request = new Request();
        decodeForm(exchange.getRequestURI().getRawQuery(), request);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            decodeMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), request);
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8), request);
        }
        return request;
    }

    static void decodeForm(String form, Request request) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            request.fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static void decodeMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                if (!name.find()) {
                    // a part without a name is no field
                } else if (headers.contains("filename=")) {
                    request.files.put(name.group(1), content);
                } else {
                    request.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- answers ----

    static String json(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(":").append(json(entry.getValue()));
            }
            return out.append("}").toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append("]").toString();
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append("\"").toString();
    }
}
