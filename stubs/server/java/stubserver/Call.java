// The replacement server for the app's backend, for tests and local runs: one request as a handler sees it.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Model.User;

/**
 * GET/DELETE 的 query 参数或 POST/PUT 的 JSON body, 由 text/number 等统一读取. 处理不了时抛 refuse(code, 提示).
 */
final class Call {

    final ObjectNode body;
    private final Map<String, String> query = new HashMap<>();
    private final Shop shop;

    Call(Shop shop, String rawQuery, byte[] body) {
        this.shop = shop;
        try {
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            JsonNode json = body.length == 0 ? ReplacementServer.JSON.createObjectNode() : ReplacementServer.JSON.readTree(body);
            if (!json.isObject()) {
                throw refuse(400, "请求格式错误");
            }
            this.body = (ObjectNode) json;
        } catch (IOException | IllegalArgumentException e) {
            throw refuse(400, "请求格式错误");
        }
    }

    /** 参数的文字, 没有时为 null */
    String text(String name) {
        if (query.containsKey(name)) {
            return query.get(name);
        }
        JsonNode value = body.get(name);
        return value == null || value.isNull() ? null : value.asText();
    }

    String text(String name, String absent) {
        String value = text(name);
        return value == null ? absent : value;
    }

    /** 必填参数 */
    String need(String name) {
        String value = text(name);
        if (value == null || value.trim().isEmpty()) {
            throw refuse(400, "缺少参数 %s", name);
        }
        return value.trim();
    }

    int number(String name, int absent) {
        String value = text(name);
        try {
            return value == null ? absent : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw refuse(400, "参数 %s 不是数字", name);
        }
    }

    boolean flag(String name) {
        return "true".equals(text(name));
    }

    /** body 里的字符串数组, 没有时为空列表 */
    List<String> texts(String name) {
        List<String> list = new ArrayList<>();
        for (JsonNode item : body.path(name)) {
            list.add(item.asText());
        }
        return list;
    }

    /** 带 token 的请求: token 缺失或无效时 401 */
    User user() {
        User user = shop.userByToken(text("token"));
        if (user == null) {
            throw refuse(401, "登录已失效, 请重新登录");
        }
        return user;
    }

    /** 登录前也能看的内容: 不带 token 可以, 带了无效的 token 时 401 */
    void tokenIfAny() {
        if (!text("token", "").isEmpty()) {
            user();
        }
    }

    /** limit 和 skip 分页; limit 不大于 0 时不分页 */
    <T> List<T> page(List<T> all) {
        int limit = number("limit", 0), skip = Math.max(0, number("skip", 0));
        if (skip >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(skip, limit <= 0 ? all.size() : Math.min(all.size(), skip + limit)));
    }

    static Map<String, Object> list(List<?> list) {
        return Collections.singletonMap("list", list);
    }

    static Refusal refuse(int code, String message, Object... args) {
        return new Refusal(code, args.length == 0 ? message : String.format(message, args));
    }

    /** 业务上的拒绝: 回复 {"code":code,"message":提示,"data":{}} */
    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
