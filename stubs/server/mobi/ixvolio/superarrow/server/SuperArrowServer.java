package mobi.ixvolio.superarrow.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mobi.ixvolio.superarrow.core.util.AccountProvider;
import mobi.ixvolio.superarrow.core.util.ServiceEndpoint;
import mobi.ixvolio.superarrow.core.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SuperArrow account and payment server: a plain HTTP server (JDK
 * com.sun.net.httpserver) on the address of ServiceEndpoint.SERVER, with users, receipts and
 * balances in memory. It answers every ServiceEndpoint URL in the JSON shapes that the SDK parses
 * (code, message, users[0], user, iap_items, vxu), always with HTTP status 200. It is not the real
 * server. Text messages with phone codes land in {@link #sms} instead of on a phone.
 */
public class SuperArrowServer {
    /** The last code sent to each phone number. */
    public final Map<String, String> sms = new ConcurrentHashMap<String, String>();

    private final HttpServer server;
    private final List<User> users = new ArrayList<User>();
    private final Set<String> purchaseTokens = new HashSet<String>();
    private final JSONArray iapItems = new JSONArray();
    private final Random random = new Random();

    private static class User {
        long id;
        String username;
        String passwordMd5;
        int provider;
        String deviceId;
        String token = UUID.randomUUID().toString();
        String name = "";
        String email = "";
        String phone = "";
        String pendingPhone;
        String birthday = "";
        String personalIdentity = "";
        int gender;
        boolean canUpdateUsername;
        long vxu;
        String advId;
        final Map<Integer, String> social = new HashMap<Integer, String>();

        JSONObject toJson(int isNew) throws JSONException {
            return new JSONObject().put("id", id).put("username", username).put("user_token", token)
                    .put("is_new", isNew).put("provider", provider).put("name", name).put("email", email)
                    .put("phone", phone).put("birthday", birthday).put("personal_identity", personalIdentity)
                    .put("gender", gender).put("can_update_username", canUpdateUsername)
                    .put("require_init_password", passwordMd5 == null).put("connect", new JSONArray(social.keySet()));
        }
    }

    private SuperArrowServer() throws IOException, JSONException {
        iapItems.put(item("vxu_100", "100 Vxu", "22.000 VND", 100));
        iapItems.put(item("vxu_500", "500 Vxu", "109.000 VND", 500));
        iapItems.put(item("vxu_1000", "1000 Vxu", "219.000 VND", 1000));
        URI address = URI.create(ServiceEndpoint.SERVER);
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] answer;
                try {
                    answer = answer(exchange).toString().getBytes("UTF-8");
                } catch (JSONException e) {
                    answer = ("{\"code\":400,\"message\":\"" + e.getMessage().replace('"', '\'') + "\"}").getBytes("UTF-8");
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
    }

    public static SuperArrowServer start() throws IOException, JSONException {
        return new SuperArrowServer();
    }

    public void stop() {
        server.stop(0);
    }

    private static JSONObject item(String storeId, String name, String price, int vxu) throws JSONException {
        return new JSONObject().put("store_id", storeId).put("name", name).put("price", price).put("vxu", vxu);
    }

    private static JSONObject result(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private synchronized JSONObject answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<String, String>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JSONObject body = readBody(exchange.getRequestBody());

        if (path.equals("/payment/balance")) {
            User user = byToken(query.get("user_token"));
            return user == null ? result(401, "Phiên đăng nhập không hợp lệ").put("vxu", 0) : result(200, "OK").put("vxu", user.vxu);
        }
        if (query.get("app_token") == null || query.get("app_token").isEmpty()) {
            return result(403, "Ứng dụng không hợp lệ");
        }
        if (path.equals("/sdk/config")) {
            return result(200, "OK").put("iap_items", iapItems);
        }
        if (path.equals("/user/signup")) {
            return signup(body);
        }
        if (path.equals("/user/signin")) {
            User user = body.has("user_token") ? byToken(body.getString("user_token")) : byUsername(body.optString("username"));
            if (user == null || (!body.has("user_token") && (user.passwordMd5 == null
                    || !user.passwordMd5.equals(body.optString("password"))))) {
                return result(401, "Sai tên đăng nhập hoặc mật khẩu");
            }
            return withUser(result(200, "Đăng nhập thành công"), user, 0);
        }
        if (path.equals("/user/password/forget")) {
            return byUsername(body.optString("username")) == null ? result(404, "Tài khoản không tồn tại")
                    : result(200, "Hướng dẫn lấy lại mật khẩu đã được gửi");
        }

        User user = byToken(query.get("user_token"));
        if (user == null) {
            return result(401, "Phiên đăng nhập không hợp lệ");
        }
        switch (path) {
            case "/user/profile":
                return result(200, "OK").put("user", user.toJson(0));
            case "/user/profile/update":
                user.name = body.optString("name", user.name);
                user.birthday = body.optString("birthday", user.birthday);
                user.personalIdentity = body.optString("personal_identity", user.personalIdentity);
                user.gender = body.optInt("gender", user.gender);
                user.email = body.optString("email", user.email);
                user.phone = body.optString("phone", user.phone);
                return result(200, "Cập nhật thành công");
            case "/user/email/update":
                if (!body.optString("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return result(400, "Email không hợp lệ");
                }
                user.email = body.getString("email");
                return result(200, "Cập nhật email thành công");
            case "/user/username/update":
                if (!user.canUpdateUsername) {
                    return result(403, "Không thể đổi tên đăng nhập");
                }
                if (body.optString("username").isEmpty() || byUsername(body.getString("username")) != null) {
                    return result(409, "Tên đăng nhập đã tồn tại");
                }
                user.username = body.getString("username");
                user.canUpdateUsername = false;
                return result(200, "Đổi tên đăng nhập thành công");
            case "/user/password/update":
                if (user.passwordMd5 == null || !user.passwordMd5.equals(body.optString("old_password"))) {
                    return result(400, "Mật khẩu cũ không đúng");
                }
                return setPassword(user, body.optString("new_password"));
            case "/user/password/init":
                if (user.passwordMd5 != null) {
                    return result(400, "Tài khoản đã có mật khẩu");
                }
                return setPassword(user, body.optString("password"));
            case "/user/password/verify":
                return user.passwordMd5 != null && user.passwordMd5.equals(Util.MD5(body.optString("password")))
                        ? result(200, "Mật khẩu đúng") : result(400, "Mật khẩu không đúng");
            case "/user/phone/update":
                if (!body.optString("phone").matches("\\+?[0-9]{9,15}")) {
                    return result(400, "Số điện thoại không hợp lệ");
                }
                user.pendingPhone = body.getString("phone");
                return sendCode(user);
            case "/user/phone/resend":
                return user.pendingPhone == null ? result(400, "Chưa có số điện thoại cần xác thực") : sendCode(user);
            case "/user/phone/verify":
                String phone = query.get("phone");
                if (phone == null || !phone.equals(user.pendingPhone) || !String.valueOf(query.get("code")).equals(sms.get(phone))) {
                    return result(400, "Mã xác thực không đúng");
                }
                user.phone = phone;
                user.pendingPhone = null;
                return result(200, "Xác thực số điện thoại thành công");
            case "/user/social/connect":
                int provider = body.optInt("provider");
                String socialId = body.optString("username");
                User owner = bySocial(provider, socialId);
                if (provider == AccountProvider.GUEST.getValue() || provider == AccountProvider.IXVOLIO.getValue() || socialId.isEmpty()) {
                    return result(400, "Tài khoản liên kết không hợp lệ");
                }
                if (owner != null && owner != user) {
                    return result(409, "Tài khoản đã được liên kết với người dùng khác");
                }
                user.social.put(provider, socialId);
                return result(200, "Liên kết tài khoản thành công");
            case "/user/social/disconnect":
                if (user.social.remove(body.optInt("provider")) == null) {
                    return result(400, "Tài khoản chưa được liên kết");
                }
                return result(200, "Huỷ liên kết thành công");
            case "/user/adv":
                user.advId = body.optString("adv_id");
                return result(200, "OK");
            case "/payment/iap":
                return pay(user, body.optString("receipt"));
            default:
                return result(404, "Không tìm thấy " + path);
        }
    }

    /**
     * Guests are kept per device and social accounts per social id, so signing up again gives the
     * same user with is_new 0. A username account needs a name that is free and a password.
     */
    private JSONObject signup(JSONObject body) throws JSONException {
        int provider = body.optInt("provider");
        String username = body.optString("username");
        String deviceId = body.optString("device_id");
        User user = null;
        if (provider == AccountProvider.GUEST.getValue()) {
            for (User u : users) {
                if (u.provider == provider && !deviceId.isEmpty() && deviceId.equals(u.deviceId)) {
                    user = u;
                }
            }
        } else if (provider == AccountProvider.FACEBOOK.getValue() || provider == AccountProvider.GOOGLE_PLUS.getValue()) {
            if (username.isEmpty()) {
                return result(400, "Thiếu tài khoản mạng xã hội");
            }
            user = bySocial(provider, username);
        } else if (provider == AccountProvider.IXVOLIO.getValue()) {
            if (username.isEmpty() || body.optString("password").isEmpty()) {
                return result(400, "Thiếu tên đăng nhập hoặc mật khẩu");
            }
            if (byUsername(username) != null) {
                return result(409, "Tên đăng nhập đã tồn tại");
            }
        } else {
            return result(400, "Không hỗ trợ kiểu tài khoản này");
        }
        if (user != null) {
            return withUser(result(200, "Đăng nhập thành công"), user, 0);
        }
        user = new User();
        user.id = users.size() + 1;
        user.provider = provider;
        user.deviceId = deviceId;
        if (provider == AccountProvider.IXVOLIO.getValue()) {
            user.username = username;
            user.passwordMd5 = body.getString("password");
        } else {
            user.username = provider == AccountProvider.GUEST.getValue() ? "dv_" + user.id : username;
            user.canUpdateUsername = true;
            if (provider != AccountProvider.GUEST.getValue()) {
                user.social.put(provider, username);
            }
        }
        users.add(user);
        return withUser(result(200, "Đăng ký thành công"), user, 1);
    }

    /**
     * Takes a receipt "key||purchase JSON||signature" once per purchase token, and credits the user
     * with the Vxu of the item that the purchase names.
     */
    private JSONObject pay(User user, String receipt) throws JSONException {
        String[] parts = receipt.split("\\|\\|");
        if (parts.length != 3) {
            return result(400, "Hoá đơn không hợp lệ");
        }
        JSONObject purchase = new JSONObject(parts[1]);
        String token = purchase.optString("purchaseToken");
        JSONObject item = null;
        for (int i = 0; i < iapItems.length(); i++) {
            if (iapItems.getJSONObject(i).getString("store_id").equals(purchase.optString("productId"))) {
                item = iapItems.getJSONObject(i);
            }
        }
        if (token.isEmpty() || item == null) {
            return result(400, "Hoá đơn không hợp lệ");
        }
        if (!purchaseTokens.add(token)) {
            return result(409, "Hoá đơn đã được xử lý");
        }
        user.vxu += item.getLong("vxu");
        return result(200, "Nạp thành công " + item.getString("name"));
    }

    private JSONObject setPassword(User user, String password) throws JSONException {
        if (password.isEmpty()) {
            return result(400, "Mật khẩu không hợp lệ");
        }
        user.passwordMd5 = Util.MD5(password);
        return result(200, "Đổi mật khẩu thành công");
    }

    private JSONObject sendCode(User user) throws JSONException {
        sms.put(user.pendingPhone, String.valueOf(100000 + random.nextInt(900000)));
        return result(200, "Mã xác thực đã được gửi đến " + user.pendingPhone);
    }

    private static JSONObject withUser(JSONObject result, User user, int isNew) throws JSONException {
        return result.put("users", new JSONArray().put(user.toJson(isNew)));
    }

    private User byToken(String token) {
        for (User u : users) {
            if (u.token.equals(token)) {
                return u;
            }
        }
        return null;
    }

    private User byUsername(String username) {
        for (User u : users) {
            if (u.username.equals(username)) {
                return u;
            }
        }
        return null;
    }

    private User bySocial(int provider, String socialId) {
        for (User u : users) {
            if (socialId.equals(u.social.get(provider))) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject readBody(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String text = body.toString("UTF-8").trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }
}
