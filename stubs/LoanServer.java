/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver that keeps its users, codes and applications in memory and answers the
 * form POSTs the app sends with {"code": "0" = success, "msg": ...}. SMS and voice codes are
 * printed on this console instead of being sent to the phone.
 *
 * Run: java stubs/LoanServer.java [port]   (default 8080, AppConfig's default address)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class LoanServer {

    static class User {
        final String id;
        final String phone;
        String pwd;
        final Map<String, String> idcard = new HashMap<>();
        boolean applied;

        User(String id, String phone, String pwd) {
            this.id = id;
            this.phone = phone;
            this.pwd = pwd;
        }
    }

    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    /** The last code sent, by phone and type ("1" register, "2" password reset). */
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("LoanServer listening on http://localhost:" + server.getAddress().getPort());
    }

    /** Starts a server on the port (0 for a free one); getAddress().getPort() tells which. */
    public static HttpServer start(int port) throws IOException {
        LoanServer loan = new LoanServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/app/", loan::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String reply;
        synchronized (this) {
            reply = answer(exchange.getRequestURI().getPath(), form);
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.isEmpty() ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String path, Map<String, String> form) {
        String phone = form.getOrDefault("phone", "");
        User user = usersById.get(form.getOrDefault("userId", ""));
        switch (path) {
            case "/app/sendMsg":
                return sendCode(phone, form.get("type"), "短信");
            case "/app/sendYYMsg":
                return sendCode(phone, form.get("type"), "语音");
            case "/app/regist":
                if (usersByPhone.containsKey(phone)) {
                    return reply("1", "该手机号已注册");
                }
                if (!takeCode(phone, "1", form.get("code"))) {
                    return reply("1", "验证码错误");
                }
                if (form.getOrDefault("pwd", "").length() < 6) {
                    return reply("1", "密码长度不能少于6位");
                }
                User created = new User(String.valueOf(nextId++), phone, form.get("pwd"));
                usersByPhone.put(phone, created);
                usersById.put(created.id, created);
                return reply("0", "注册成功");
            case "/app/login": {
                User found = usersByPhone.get(phone);
                if (found == null || !found.pwd.equals(form.get("pwd"))) {
                    return reply("1", "手机号或密码错误");
                }
                return "{\"code\":\"0\",\"msg\":\"登录成功\",\"userId\":\"" + found.id + "\"}";
            }
            case "/app/forgetPwd": {
                User found = usersByPhone.get(phone);
                String pwd = form.getOrDefault("pwd", "");
                if (found == null) {
                    return reply("1", "该手机号未注册");
                }
                if (!pwd.equals(form.get("rePwd"))) {
                    return reply("1", "两次输入的密码不一致");
                }
                if (pwd.length() < 6) {
                    return reply("1", "密码长度不能少于6位");
                }
                if (!takeCode(phone, "2", form.get("code"))) {
                    return reply("1", "验证码错误");
                }
                found.pwd = pwd;
                return reply("0", "密码修改成功");
            }
            case "/app/tianxing/txSave":
                if (user == null) {
                    return reply("1", "用户不存在");
                }
                if (form.getOrDefault("name", "").isEmpty()) {
                    return reply("1", "姓名不能为空");
                }
                if (!form.getOrDefault("idCard", "").matches("\\d{17}[\\dX]")) {
                    return reply("1", "身份证号码格式错误");
                }
                user.idcard.putAll(form);
                return reply("0", "身份信息已保存");
            case "/app/bank/addBankAll":
            case "/app/ele/addEleAll":
                if (user == null || !user.phone.equals(phone)) {
                    return reply("1", "未查询到认证结果");
                }
                return reply("0", "认证成功");
            case "/app/operator/addOperatorAll":
                if (user == null || !user.phone.equals(phone)) {
                    return reply("1", "手机号与注册手机号不一致");
                }
                if (!form.getOrDefault("pwd", "").matches("\\d{6}")) {
                    return reply("1", "服务密码错误");
                }
                return reply("0", "运营商验证成功");
            case "/app/lendApply":
                if (user == null) {
                    return reply("2", "用户不存在");
                }
                return user.applied ? reply("1", "审核中") : reply("0", "可以申请");
            case "/app/submitApply":
                if (user == null) {
                    return reply("1", "用户不存在");
                }
                user.applied = true;
                return reply("0", "申请已提交");
            default:
                return "";
        }
    }

    private String sendCode(String phone, String type, String channel) {
        if (!phone.matches("\\d{11}")) {
            return reply("1", "请输入正确的手机号");
        }
        if (!"1".equals(type) && !"2".equals(type)) {
            return reply("1", "类型错误");
        }
        if (usersByPhone.containsKey(phone) == "1".equals(type)) {
            return reply("1", "1".equals(type) ? "该手机号已注册" : "该手机号未注册");
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone + ":" + type, code);
        System.out.println("[" + channel + "] " + phone + " 验证码: " + code);
        return reply("0", "验证码已发送");
    }

    /** True when the code is the last one sent to the phone for the type; it is then used up. */
    private boolean takeCode(String phone, String type, String code) {
        String key = phone + ":" + type;
        if (code == null || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private static String reply(String code, String msg) {
        return "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
