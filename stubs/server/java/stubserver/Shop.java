// The replacement server for the app's backend, for tests and local runs: the state it holds.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.Model.Address;
import stubserver.Model.Banner;
import stubserver.Model.Channel;
import stubserver.Model.Comment;
import stubserver.Model.ConsultCategory;
import stubserver.Model.Inventory;
import stubserver.Model.Order;
import stubserver.Model.Product;
import stubserver.Model.Question;
import stubserver.Model.Spec;
import stubserver.Model.Take;
import stubserver.Model.User;
import stubserver.Model.Withdraw;

/**
 * 服务器的全部数据 (只在内存里), 以及几个接口共用的库存记账: 用户的库存就是他已付款进货单里还剩的货.
 */
final class Shop {

    /** 上传文件的下载地址前缀 (七牛的 qiniu_url) */
    static final String FILES = "/files/";

    final String base;
    /** 七牛上传凭证 AK:签名:base64url(上传策略); 客户端只检查格式和策略里的 scope, deadline */
    final String uploadToken;
    final Map<String, byte[]> files = new HashMap<>();
    final List<User> users = new ArrayList<>();
    final Map<String, String> smsCodes = new HashMap<>();          // 手机号 → 验证码
    final List<Product> products = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();                  // 按创建先后
    final List<Inventory> inventories = new ArrayList<>();
    final List<Channel> channels = new ArrayList<>();
    final List<Withdraw> withdrawals = new ArrayList<>();
    final List<Question> questions = new ArrayList<>();
    final List<JsonNode> evaluations = new ArrayList<>(), analyses = new ArrayList<>();
    final List<Banner> banners = new ArrayList<>();
    final List<Map<String, String>> searchTags = new ArrayList<>();
    final List<ConsultCategory> consult = new ArrayList<>();
    final Map<String, String> contact = new LinkedHashMap<>();
    final Map<String, Long> shipments = new HashMap<>();           // 运单号 → 寄出时间
    final Map<String, Object> notice = new LinkedHashMap<>();      // OnlineParams 的公告 {mode, info}
    private long seq;

    Shop(String base) {
        this.base = base;
        Base64.Encoder b64 = Base64.getUrlEncoder();
        String policy = "{\"scope\":\"stub\",\"deadline\":4102444800}";
        // The middle part of the token is just a fixed base64url string, whereas Qiniu puts an
        // HMAC-SHA1 signature of the encoded policy there, made with the account's secret key, so
        // a real Qiniu server would not accept this token.
        uploadToken = "stubak:" + b64.encodeToString("stub".getBytes(StandardCharsets.UTF_8)) + ":"
                + b64.encodeToString(policy.getBytes(StandardCharsets.UTF_8));
    }

    String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++seq);
    }

    String fileUrl(String key) {
        return base + FILES + key;
    }

    User addUser(String phone, String password) {
        User user = new User();
        user._id = newId();
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.phone = phone;
        user.password = password;
        users.add(user);
        return user;
    }

    User userByPhone(String phone) {
        for (User user : users) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    User userByToken(String token) {
        for (User user : users) {
            if (user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    Product product(String id) {
        for (Product product : products) {
            if (product._id.equals(id)) {
                return product;
            }
        }
        throw Call.refuse(404, "商品不存在");
    }

    /** 用户的订单; user 为 null 时 (后台) 任何人的订单 */
    Order order(User user, String id) {
        for (Order order : orders) {
            if (order._id.equals(id) && (user == null || order.userId.equals(user._id))) {
                return order;
            }
        }
        throw Call.refuse(404, "订单不存在");
    }

    /** 商品自己还能卖的量, 按规格 key; 无参数商品只有 "|" 一项 */
    static Map<String, Integer> stockOf(Product product) {
        Map<String, Integer> stock = new LinkedHashMap<>();
        if (!product.patterned()) {
            stock.put("|", product.count);
        }
        for (Spec spec : product.specification) {
            stock.put(spec.key(), spec.quantity);
        }
        return stock;
    }

    /** 用户这件商品的已付款进货单, 先买的在前 (发货按这个顺序取货) */
    List<Order> stockOrders(String userId, Product product) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders) {
            if (order.type == 1 && order.isPaid && order.product == product && order.userId.equals(userId)) {
                list.add(order);
            }
        }
        return list;
    }

    /** 用户库存里这件商品按规格 key 还有多少 */
    Map<String, Integer> available(String userId, Product product) {
        Map<String, Integer> stock = new LinkedHashMap<>();
        for (Order order : stockOrders(userId, product)) {
            for (Spec line : order.stock) {
                stock.merge(line.key(), line.quantity, Integer::sum);
            }
        }
        return stock;
    }

    Inventory inventory(String userId, Product product) {
        for (Inventory inventory : inventories) {
            if (inventory.user.equals(userId) && inventory.product == product) {
                return inventory;
            }
        }
        return null;
    }

    /** 由进货单重算库存的 remain 和各规格数量 (只列还有货的规格) */
    Inventory refresh(Inventory inventory) {
        Map<String, Integer> stock = available(inventory.user, inventory.product);
        inventory.remain = 0;
        for (int count : stock.values()) {
            inventory.remain += count;
        }
        inventory.specification = new ArrayList<>();
        for (Spec spec : inventory.product.specification) {
            int count = stock.getOrDefault(spec.key(), 0);
            if (count > 0) {
                inventory.specification.add(spec.copy(count));
            }
        }
        return inventory;
    }

    /** 新的未付款进货单; 调用方已核对过规格和库存 */
    Order purchase(User user, Product product, List<Spec> lines, int payType, String tradeNo) {
        Order order = newOrder(user, product, 1, lines);
        order.price = (long) order.count * product.unitPrice(order.count);
        order.payType = payType;
        order.outTradeNumber = tradeNo;
        orders.add(order);
        return order;
    }

    /** 付款到账: 货从商品的库存进入用户的库存 */
    void markPaid(Order order) {
        Product product = order.product;
        order.isPaid = true;
        order.state = 200;
        for (Spec line : order.lines) {
            order.stock.add(line.copy(line.quantity));
            Spec spec = product.spec(line.key());
            if (spec != null) {
                spec.quantity = Math.max(0, spec.quantity - line.quantity);
            }
        }
        product.count = Math.max(0, product.count - order.count);
        product.sales += order.count;
        order.recount();
        Inventory inventory = inventory(order.userId, product);
        if (inventory == null) {
            inventory = new Inventory();
            inventory._id = newId();
            inventory.user = order.userId;
            inventory.product = product;
            inventories.add(inventory);
        }
        inventory.isDeleted = false;
    }

    /** 从用户库存发货 (type 2 app, type 3 网店), 状态 100 待发货; 调用方已核对过库存 */
    Order deliver(User user, Product product, int type, List<Spec> lines, Address to, String remark) {
        Order order = newOrder(user, product, type, lines);
        order.state = 100;
        order.address = to;
        order.remark = remark;
        for (Spec line : lines) {
            int left = line.quantity;
            for (Order from : stockOrders(user._id, product)) {
                for (Spec have : from.stock) {
                    int n = have.key().equals(line.key()) ? Math.min(left, have.quantity) : 0;
                    if (n > 0) {
                        have.quantity -= n;
                        left -= n;
                        order.takes.add(new Take(from, have.key(), n));
                        order.price += n * from.price / from.count;
                        from.recount();
                    }
                }
            }
        }
        orders.add(order);
        return order;
    }

    /** 发货单取走的货还回原来的进货单 (取消发货, 退货入库) */
    void giveBack(Order delivery) {
        for (Take take : delivery.takes) {
            for (Spec have : take.from.stock) {
                if (have.key().equals(take.key)) {
                    have.quantity += take.count;
                    take.from.recount();
                    break;
                }
            }
        }
        delivery.takes.clear();
    }

    /** 发出快递: 生成运单号, 物流从现在开始 */
    void ship(Order order, long time) {
        order.isDelivered = true;
        if (order.expressId.isEmpty()) {
            order.expressId = String.format("SF%010d", ++seq);
        }
        order.expressCompany = Map.of("key", "shunfeng", "name", "顺丰速运");
        shipments.put(order.expressId, time);
    }

    private Order newOrder(User user, Product product, int type, List<Spec> lines) {
        Order order = new Order();
        order._id = newId();
        order.userId = user._id;
        order.type = type;
        order.product = product;
        order.lines = lines;
        order.specification = product.patterned() ? lines : new ArrayList<Spec>();
        for (Spec line : lines) {
            order.count += line.quantity;
        }
        return order;
    }
}
