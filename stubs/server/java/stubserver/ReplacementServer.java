// The replacement server for the app's backend, for tests and local runs.
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * 内存里的 HTTP 服务器, 只监听 127.0.0.1, 代替 app 的后台. app 把请求地址的协议和主机换成 baseUrl(), 保留路径,
 * 这里按 (方法, 路径) 分派. 回复一律是 HTTP 200 的 {"code":200,"message":"…","data":{…}}, 出错时 code 为别的值.
 * 另外:
 * <ul>
 * <li>POST / 是七牛表单上传 (multipart: token, key, file), 回复七牛格式的 {"key","hash"} 和 X-Reqid 头;</li>
 * <li>GET /files/&lt;key&gt; 下载上传的文件和生成的图片;</li>
 * <li>/stub/* 只给测试或人工用: 读短信验证码, 代替后台处理订单和提现, 设公告.</li>
 * </ul>
 * 请求一个一个地处理 (HttpServer 默认的单线程), 所以数据不用加锁.
 */
public final class ReplacementServer {

    static final ObjectMapper JSON = new ObjectMapper();

    private interface Route {
        Object answer(Call call);
    }

    private final HttpServer http;
    private final Shop shop;
    private final Map<String, Route> routes = new HashMap<>();

    private ReplacementServer(HttpServer http) {
        this.http = http;
        shop = new Shop(baseUrl());
        Seed.into(shop);
        Accounts accounts = new Accounts(shop);
        Catalog catalog = new Catalog(shop);
        Orders orders = new Orders(shop);

        route("GET /v2/Authentication/Sms/Login", accounts::smsLogin);
        route("GET /v2/Authentication/Sms/Signup", accounts::smsSignup);
        route("GET /v2/Authentication/Sms", accounts::checkSms);
        route("POST /v2/Authentication/Password", accounts::passwordLogin);
        route("PUT /v2/User/Password", accounts::setPassword);
        route("PUT /v2/User/Data", accounts::setProfile);
        route("POST /v3/Analysis", accounts::analysis);
        route("POST /v2/Address", accounts::addAddress);
        route("GET /v2/Address", accounts::addresses);
        route("PUT /v2/Address", accounts::updateAddress);
        route("DELETE /v2/Address", accounts::deleteAddress);
        route("POST /v2/Collection", accounts::collect);
        route("GET /v2/Collection", accounts::collections);
        route("GET /v2/Balance", accounts::balance);
        route("POST /v2/Balance/Withdraw/Channel", accounts::addChannel);
        route("GET /v2/Balance/Withdraw/Channel", accounts::channels);
        route("DELETE /v2/Balance/Withdraw/Channel", accounts::deleteChannel);
        route("POST /v2/Balance/Withdraw", accounts::withdraw);
        route("GET /v2/Balance/Withdraw", accounts::withdrawals);
        route("GET /v2/Evaluate", accounts::questions);
        route("POST /v2/Evaluate/Result", accounts::answers);

        route("GET /v2/Product", catalog::products);
        route("GET /v2/Product/Search", catalog::search);
        route("GET /v2/Product/Search/Tag", catalog::searchTags);
        route("GET /v2/Product/Data", catalog::productData);
        route("POST /v2/Product/Prices", catalog::prices);
        route("POST /v2/access", catalog::access);
        route("GET /v2/Product/Comment", catalog::comments);
        route("GET /v2/Product/Comment/Count", catalog::commentCount);
        route("GET /v2/Product/Comment/Authentication", catalog::commentAuth);
        route("POST /v2/Product/Comment", catalog::addComment);
        route("GET /v2/Share/Banner", catalog::banners);
        route("GET /v2/Share/Consult", catalog::consult);
        route("GET /v2/Share/Consult/Answer", catalog::consultAnswer);
        route("GET /v2/Share/Contact", catalog::contact);
        route("GET /v2/Share/OnlineParams", catalog::onlineParams);
        route("GET /v2/Share/Express", catalog::express);

        route("POST /v2/Pay/Wechat", orders::wechat);
        route("POST /v2/pay/AliPay", orders::alipay);
        route("POST /v2/Pay/Notify", orders::payNotify);
        route("GET /v2/Order", orders::orders);
        route("GET /v2/Order/Data", orders::order);
        route("GET /v2/Order/Withdraw", orders::withdrawOrders);
        route("POST /v2/Order/Withdraw", orders::withdrawOrder);
        route("POST /v2/Order/Cancel", orders::cancelDelivery);
        route("GET /v2/Inventory", orders::inventories);
        route("GET /v2/Inventory/Product", orders::inventory);
        route("DELETE /v2/Inventory", orders::deleteInventory);
        route("GET /v2/Inventory/History", orders::history);
        route("POST /v2/Inventory/Deliver", orders::deliver);
        route("POST /v2/refund", orders::refund);
        route("POST /v2/refund/reason", orders::refundAgain);
        route("POST /v2/refund/cancel", orders::cancelRefund);
        route("POST /v2/rejection", orders::reject);
        route("POST /v2/rejection/reason", orders::rejectAgain);
        route("POST /v2/rejection/cancel", orders::cancelReject);
        route("POST /v2/rejection/express", orders::rejectExpress);

        route("GET /stub/sms", accounts::smsCode);
        route("POST /stub/admin/order", orders::review);
        route("POST /stub/admin/withdraw", accounts::reviewWithdraw);
        route("POST /stub/admin/notice", catalog::setNotice);

        http.createContext("/", this::handle);
        http.start();
    }

    /** 在 127.0.0.1 的 port 端口启动; port 为 0 时用一个空闲端口 */
    public static ReplacementServer start(int port) {
        try {
            return new ReplacementServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** 端口取 args[0], 默认 8765; 一直运行到进程被结束 */
    public static void main(String[] args) {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("替代服务器已启动: " + server.baseUrl() + " (演示账号 13800000000 / 123456)");
    }

    private void route(String methodAndPath, Route route) {
        routes.put(methodAndPath, route);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
            byte[] body = read(exchange.getRequestBody());
            if (method.equals("POST") && path.equals("/")) {
                upload(exchange, body);
            } else if (method.equals("GET") && path.startsWith(Shop.FILES)) {
                byte[] file = shop.files.get(path.substring(Shop.FILES.length()));
                if (file == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(file));
                    type = type != null ? type : URLConnection.guessContentTypeFromName(path);
                    send(exchange, 200, type != null ? type : "application/octet-stream", file);
                }
            } else {
                ObjectNode reply = JSON.createObjectNode();
                Route route = routes.get(method + " " + path);
                try {
                    if (route == null) {
                        throw Call.refuse(404, "没有这个接口: %s %s", method, path);
                    }
                    Object data = route.answer(new Call(shop, exchange.getRequestURI().getRawQuery(), body));
                    reply.put("code", 200).put("message", "成功");
                    reply.set("data", data == null ? JSON.createObjectNode() : JSON.valueToTree(data));
                } catch (Call.Refusal refusal) {
                    reply.put("code", refusal.code).put("message", refusal.getMessage());
                    reply.set("data", JSON.createObjectNode());
                }
                send(exchange, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(reply));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** 七牛表单上传: 凭证要是 OnlineParams 发出的那个; 没有 key 时用文件的 hash 做 key */
    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        Map<String, byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        byte[] token = parts.get("token"), key = parts.get("key"), file = parts.get("file");
        ObjectNode reply = JSON.createObjectNode();
        int status = 200;
        // Only a byte-for-byte match with the single token in shop.uploadToken is accepted here;
        // Qiniu's real upload endpoint instead checks the token's signature and its upload policy,
        // such as the deadline and the allowed scope.
        if (token == null || !shop.uploadToken.equals(new String(token, StandardCharsets.UTF_8))) {
            status = 401;
            reply.put("error", "bad token");
        } else if (file == null) {
            status = 400;
            reply.put("error", "file not specified");
        } else {
            String hash;
            try {
                // This hash is the URL-safe Base64 of a plain SHA-1 digest, 27 characters for 20
                // bytes. Qiniu's real etag is computed differently: for files up to 4 MB it is the
                // URL-safe Base64 of a 0x16 prefix byte followed by the SHA-1, and larger files
                // are hashed in 4 MB blocks. Hashes from this stub will therefore not match
                // Qiniu's for the same file.
                hash = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-1").digest(file));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            String name = key != null ? new String(key, StandardCharsets.UTF_8) : hash;
            shop.files.put(name, file);
            reply.put("key", name).put("hash", hash);
        }
        exchange.getResponseHeaders().set("X-Reqid", shop.newId());
        send(exchange, status, "application/json", JSON.writeValueAsBytes(reply));
    }

    /** multipart/form-data 的各部分, 按 name; 按 ISO-8859-1 切分, 字节不变 */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher boundary = java.util.regex.Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return parts;
        }
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(java.util.regex.Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = java.util.regex.Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (name.find()) {
                String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                parts.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
