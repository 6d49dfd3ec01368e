// The replacement server for the app's backend, for tests and local runs: purchases, orders, inventory, refunds and returns.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Model.Address;
import stubserver.Model.Entry;
import stubserver.Model.Inventory;
import stubserver.Model.Order;
import stubserver.Model.Product;
import stubserver.Model.Spec;
import stubserver.Model.User;

/**
 * 订单状态: 进货单 (type 1) 100 待付款, 200 已付款, 201 货已发完, 400 退款审核中, 401 退款被拒, 402 已退款;
 * 发货单 (type 2/3) 100 待发货, 101 已取消, 200 已发货, 300 退货审核中, 301 退货被拒, 302 退货通过待寄回,
 * 303 已寄回, 501 仓库验货未通过, 502 验货通过.
 */
final class Orders {

    /** 在退款或退货流程里的状态 */
    private static final List<Integer> WITHDRAW_STATES = Arrays.asList(300, 301, 302, 303, 400, 401, 402, 501, 502);

    private final Shop shop;

    Orders(Shop shop) {
        this.shop = shop;
    }

    // ---- 付款 ----

    /** 微信: 每件商品一张未付款进货单, 回复调起支付要的字段; prepayid 就是这笔交易的单号. 带 out_tra_no 时重付那笔交易 */
    Object wechat(Call call) {
        User user = call.user();
        String again = call.text("out_tra_no");
        List<Order> bought = again != null ? unpaid(user, again) : purchase(call, user, 2, "WX");
        String trade = bought.get(0).outTradeNumber, nonce = shop.newId();
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("prepayid", trade);
        data.put("noncestr", nonce);
        data.put("timestamp", time);
        data.put("package", "Sign=WXPay");
        // The sign is an uppercase MD5 of noncestr, prepayid and timestamp alone, with no merchant
        // key. WeChat Pay's app payment sign is different: it covers appid, partnerid, package,
        // noncestr, prepayid and timestamp, plus the merchant key. Here prepayid is this server's
        // own trade number, not one that WeChat issued.
        data.put("sign", md5("noncestr=" + nonce + "&prepayid=" + trade + "&timestamp=" + time));
        data.put("total_fee", total(bought));
        return data;
    }

    /** 支付宝: 同样建单, 回复订单串和单号 out_trade_no */
    Object alipay(Call call) {
        List<Order> bought = purchase(call, call.user(), 1, "ALI");
        String trade = bought.get(0).outTradeNumber;
        long total = total(bought);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("out_trade_no", trade);
        // This order string holds only out_trade_no, subject, total_amount and an MD5 of the trade
        // number followed by the total in cents. Alipay's app order string instead carries app_id,
        // method and biz_content and is signed with the merchant's RSA key. A total of 1234 cents
        // shows here as total_amount=12.34.
        data.put("orderInfo", "out_trade_no=" + trade + "&subject=进货订单&total_amount="
                + String.format("%d.%02d", total / 100, total % 100) + "&sign=" + md5(trade + total));
        data.put("total_fee", total);
        return data;
    }

    /** 支付结果通知 {trade_no}: 这笔交易的订单付款到账, 货进用户库存. 重复通知不重复入库 */
    Object payNotify(Call call) {
        String trade = call.need("trade_no");
        int count = 0;
        for (Order order : shop.orders) {
            if (order.type == 1 && order.outTradeNumber.equals(trade)) {
                if (!order.isPaid) {
                    shop.markPaid(order);
                }
                count++;
            }
        }
        if (count == 0) {
            throw Call.refuse(404, "没有这笔交易");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("trade_no", trade);
        data.put("count", count);
        return data;
    }

    /** 先核对全部 buyInfo:[{productId, count, specification}], 都可以时才建单 */
    private List<Order> purchase(Call call, User user, int payType, String prefix) {
        JsonNode items = call.body.path("buyInfo");
        if (items.size() == 0) {
            throw Call.refuse(400, "请选择要购买的商品");
        }
        List<Product> products = new ArrayList<>();
        List<List<Spec>> lines = new ArrayList<>();
        for (JsonNode item : items) {
            Product product = shop.product(item.path("productId").asText());
            if (product.isHidden) {
                throw Call.refuse(403, "%s 已下架", product.name);
            }
            products.add(product);
            lines.add(lines(product, item.path("specification"), item.path("count").asInt(), Shop.stockOf(product)));
        }
        String trade = prefix + shop.newId();
        List<Order> bought = new ArrayList<>();
        for (int i = 0; i < products.size(); i++) {
            bought.add(shop.purchase(user, products.get(i), lines.get(i), payType, trade));
        }
        return bought;
    }

    private List<Order> unpaid(User user, String trade) {
        List<Order> list = new ArrayList<>();
        for (Order order : shop.orders) {
            if (order.type == 1 && order.userId.equals(user._id) && order.outTradeNumber.equals(trade)) {
                if (order.isPaid) {
                    throw Call.refuse(403, "该订单已经付过款了");
                }
                list.add(order);
            }
        }
        if (list.isEmpty()) {
            throw Call.refuse(404, "订单不存在");
        }
        return list;
    }

    /**
     * 请求里的规格 [{pattern_1, pattern_2, quantity}] 对到商品的规格上, 数量之和要等于 count, 每种不超过 stock.
     * 无参数的商品只有一行, 数量就是 count.
     */
    private static List<Spec> lines(Product product, JsonNode specs, int count, Map<String, Integer> stock) {
        List<Spec> lines = new ArrayList<>();
        if (!product.patterned()) {
            Spec line = new Spec();
            line.quantity = count;
            lines.add(line);
        }
        int sum = 0;
        for (JsonNode item : product.patterned() ? specs : ReplacementServer.JSON.createArrayNode()) {
            Spec spec = product.spec(item.path("pattern_1").asText() + "|" + item.path("pattern_2").asText());
            int quantity = item.path("quantity").asInt();
            if (spec == null) {
                throw Call.refuse(400, "%s 没有所选的规格", product.name);
            }
            if (quantity > 0) {
                lines.add(spec.copy(quantity));
                sum += quantity;
            }
        }
        if (count < 1 || product.patterned() && sum != count) {
            throw Call.refuse(400, "%s 的数量不对, 请重新选择", product.name);
        }
        for (Spec line : lines) {
            int left = stock.getOrDefault(line.key(), 0);
            if (line.quantity > left) {
                throw Call.refuse(403, "%s %s库存不足, 只剩 %d 件", product.name,
                        line.pattern_1.name + line.pattern_2.name, left);
            }
            stock.put(line.key(), left - line.quantity);
        }
        return lines;
    }

    private static long total(List<Order> orders) {
        long total = 0;
        for (Order order : orders) {
            total += order.price;
        }
        return total;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- 订单 ----

    /** 全部或某一类 (type), 新的在前; 未付款的进货单不列出 */
    Object orders(Call call) {
        User user = call.user();
        int type = call.number("type", 0);
        List<Order> list = new ArrayList<>();
        for (Order order : shop.orders) {
            if (order.userId.equals(user._id) && (type == 0 || order.type == type) && (order.type != 1 || order.isPaid)) {
                list.add(0, order);
            }
        }
        return Call.list(call.page(list));
    }

    Object order(Call call) {
        return shop.order(call.user(), call.need("orderId"));
    }

    /** 退款或退货中的订单 */
    Object withdrawOrders(Call call) {
        User user = call.user();
        List<Order> list = new ArrayList<>();
        for (Order order : shop.orders) {
            if (order.userId.equals(user._id) && WITHDRAW_STATES.contains(order.state)) {
                list.add(0, order);
            }
        }
        return Call.list(call.page(list));
    }

    /** 取消还没发出的发货单, 货回到库存 */
    Object cancelDelivery(Call call) {
        Order order = shop.order(call.user(), call.need("orderId"));
        if (order.type == 1) {
            throw Call.refuse(405, "进货订单不能取消发货");
        }
        if (order.state != 100) {
            throw Call.refuse(403, "订单已发货, 不能取消");
        }
        shop.giveBack(order);
        order.state = 101;
        return Collections.singletonMap("message", "取消发货成功");
    }

    // ---- 库存和发货 ----

    Object inventories(Call call) {
        User user = call.user();
        List<Inventory> list = new ArrayList<>();
        for (Inventory inventory : shop.inventories) {
            if (inventory.user.equals(user._id) && !inventory.isDeleted) {
                list.add(shop.refresh(inventory));
            }
        }
        return Call.list(call.page(list));
    }

    Object inventory(Call call) {
        Inventory inventory = shop.inventory(call.user()._id, shop.product(call.need("productId")));
        if (inventory == null || inventory.isDeleted) {
            throw Call.refuse(404, "您还没有该商品的库存");
        }
        return shop.refresh(inventory);
    }

    /** 删除一条没有货了的库存 */
    Object deleteInventory(Call call) {
        User user = call.user();
        String id = call.need("inventoryId");
        for (Inventory inventory : shop.inventories) {
            if (inventory._id.equals(id) && inventory.user.equals(user._id) && !inventory.isDeleted) {
                if (shop.refresh(inventory).remain > 0) {
                    throw Call.refuse(403, "库存里还有货, 不能删除");
                }
                inventory.isDeleted = true;
                return inventory;
            }
        }
        throw Call.refuse(404, "库存不存在");
    }

    /** 这件商品的进出记录: 已付款的进货单和没有取消的发货单, 新的在前 */
    Object history(Call call) {
        User user = call.user();
        Product product = shop.product(call.need("productId"));
        List<Order> list = new ArrayList<>();
        for (Order order : shop.orders) {
            if (order.userId.equals(user._id) && order.product == product && (order.type == 1 ? order.isPaid : order.state != 101)) {
                list.add(0, order);
            }
        }
        return Call.list(call.page(list));
    }

    /** orders:[{productId, count, address, specification}] 每条变成一张待发货的发货单; 先全部核对库存 */
    Object deliver(Call call) {
        User user = call.user();
        JsonNode items = call.body.path("orders");
        if (items.size() == 0) {
            throw Call.refuse(400, "请选择要发货的商品");
        }
        Map<Product, Map<String, Integer>> stock = new HashMap<>();
        List<Product> products = new ArrayList<>();
        List<List<Spec>> lines = new ArrayList<>();
        List<Address> addresses = new ArrayList<>();
        for (JsonNode item : items) {
            Product product = shop.product(item.path("productId").asText());
            Map<String, Integer> left = stock.computeIfAbsent(product, p -> shop.available(user._id, p));
            lines.add(lines(product, item.path("specification"), item.path("count").asInt(), left));
            products.add(product);
            Address address = new Address();
            address.name = item.path("address").path("name").asText();
            address.phone = item.path("address").path("phone").asText();
            address.fullAddress = item.path("address").path("fullAddress").asText();
            if (address.name.isEmpty() || address.phone.isEmpty() || address.fullAddress.isEmpty()) {
                throw Call.refuse(400, "请填写完整的收货地址");
            }
            addresses.add(address);
        }
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < products.size(); i++) {
            ids.add(shop.deliver(user, products.get(i), 2, lines.get(i), addresses.get(i), call.text("remark", ""))._id);
        }
        return Collections.singletonMap("orders", ids);
    }

    // ---- 退款 (进货单) ----

    Object refund(Call call) {
        Order order = withdrawable(call, 1);
        if (order.state != 200) {
            throw Call.refuse(403, "该订单现在不能申请退款");
        }
        return apply(call, order, order.refund, 400, "退款申请已提交, 请等待审核");
    }

    Object refundAgain(Call call) {
        Order order = withdrawable(call, 1);
        if (order.state != 401) {
            throw Call.refuse(403, "该订单现在不能重新申请退款");
        }
        return apply(call, order, order.refund, 400, "退款申请已重新提交, 请等待审核");
    }

    Object cancelRefund(Call call) {
        Order order = withdrawable(call, 1);
        if (order.state != 400 && order.state != 401) {
            throw Call.refuse(403, "该订单没有在退款");
        }
        order.state = 200;
        order.recount();
        return Collections.singletonMap("message", "取消退款成功");
    }

    // ---- 退货 (发货单) ----

    /** 已发货的单申请退货或换货 (isReplacing), 进入审核 */
    Object reject(Call call) {
        Order order = withdrawable(call, 2);
        if (order.state != 200) {
            throw Call.refuse(403, "该订单现在不能申请退货");
        }
        Map<String, Object> reply = apply(call, order, order.rejection, 300, "退货申请已提交, 请等待审核");
        Entry entry = last(order.rejection);
        entry.isReceived = call.flag("isReceived");
        entry.isReplacing = call.flag("isReplacing");
        entry.expressFee = call.body.path("expressFee").asDouble();
        return reply;
    }

    Object rejectAgain(Call call) {
        Order order = withdrawable(call, 2);
        if (order.state != 301) {
            throw Call.refuse(403, "该订单现在不能重新申请退货");
        }
        Entry before = last(order.rejection);
        Map<String, Object> reply = apply(call, order, order.rejection, 300, "退货申请已重新提交, 请等待审核");
        Entry entry = last(order.rejection);
        entry.isReceived = before.isReceived;
        entry.isReplacing = before.isReplacing;
        entry.expressFee = before.expressFee;
        return reply;
    }

    Object cancelReject(Call call) {
        Order order = withdrawable(call, 2);
        if (order.state != 300 && order.state != 301) {
            throw Call.refuse(403, "该订单没有在退货");
        }
        order.state = 200;
        return Collections.singletonMap("message", "取消退货成功");
    }

    /** 退货通过后寄回: 记下运单号, 物流从现在开始 */
    Object rejectExpress(Call call) {
        Order order = withdrawable(call, 2);
        if (order.state != 302) {
            throw Call.refuse(403, "退货申请还没有通过");
        }
        Entry entry = last(order.rejection);
        entry.trackingNumber = call.need("trackingNumber");
        entry.expressCompany = call.text("expressCompany", "");
        shop.shipments.put(entry.trackingNumber, System.currentTimeMillis());
        order.state = 303;
        return Collections.singletonMap("message", "已提交退货运单号");
    }

    /** 不带 body 的旧接口: 还没发货的发货单直接取消; 进货单 405, 已发货 403 */
    Object withdrawOrder(Call call) {
        return cancelDelivery(call);
    }

    /** 自己的订单, type 1 时须是进货单, 否则须是发货单 */
    private Order withdrawable(Call call, int type) {
        Order order = shop.order(call.user(), call.need("orderId"));
        if ((order.type == 1) != (type == 1)) {
            throw Call.refuse(405, type == 1 ? "只有进货订单可以退款" : "进货订单不能退货");
        }
        return order;
    }

    private static Map<String, Object> apply(Call call, Order order, List<Entry> entries, int state, String message) {
        Entry entry = new Entry();
        entry.reason = call.need("reason");
        entry.images = call.texts("images");
        entry.message = message;
        entries.add(entry);
        order.state = state;
        return Collections.singletonMap("message", message);
    }

    private static Entry last(List<Entry> entries) {
        if (entries.isEmpty()) {
            entries.add(new Entry());
        }
        return entries.get(entries.size() - 1);
    }

    // ---- 后台 ----

    /**
     * 后台处理订单 {orderId, state, message}: 发货单 200 发出快递; 进货单 402 同意退款 (剩下的货出库存);
     * 发货单 502 验货通过 (退货时货回到库存). 退款和退货的状态把 message 记在最后一次申请上.
     */
    Object review(Call call) {
        Order order = shop.order(null, call.need("orderId"));
        int state = call.number("state", -1);
        String message = call.text("message", "");
        if (state < 100) {
            throw Call.refuse(400, "缺少参数 state");
        }
        if (order.type != 1 && state == 200 && order.state == 100) {
            shop.ship(order, System.currentTimeMillis());
        }
        if (order.type == 1 && state == 402 && order.state != 402) {
            for (Spec line : order.stock) {
                line.quantity = 0;
            }
            order.recount();
        }
        if (order.type != 1 && state == 502 && order.state != 502 && !last(order.rejection).isReplacing) {
            shop.giveBack(order);
        }
        if (order.type == 1 && state >= 400 && !message.isEmpty()) {
            last(order.refund).message = message;
        } else if (order.type != 1 && state > 300 && !message.isEmpty()) {
            last(order.rejection).message = message;
        }
        order.state = state;
        return order;
    }
}
