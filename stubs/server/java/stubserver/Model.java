// The replacement server for the app's backend, for tests and local runs: the records it holds.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 服务器保存的记录. public 字段就是发给 app 的 JSON (Jackson 按字段输出), 其余字段只在服务器里用.
 * 字符串, 列表和对象都不为 null: app 读到 null 会出错. 时间一律是毫秒数.
 */
final class Model {

    private Model() {
    }

    static final class User {
        public String _id = "", token = "", phone = "", name = "", avatar = "";
        public int gender = 1;
        public List<String> collections = new ArrayList<>();   // 收藏的商品 id
        public List<Address> addresses = new ArrayList<>();    // 未删除的地址
        String password;                                         // 没设过密码时为 null
        int balance;                                             // 余额, 单位分
    }

    static final class Address {
        public String _id = "", userId = "", name = "", phone = "", fullAddress = "", pCode = "", cCode = "", dCode = "";
        public boolean isDeleted;
    }

    /** 商品参数的一个取值, 如 颜色:白色 */
    static final class Pattern {
        static final Pattern NONE = new Pattern("", "", "");
        public final String _id, type, name;

        Pattern(String _id, String type, String name) {
            this._id = _id;
            this.type = type;
            this.name = name;
        }
    }

    static final class Info {
        public final String key, value;

        Info(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /** 两个参数的一种组合和它的数量; 没有参数的商品用两个 NONE 的一行 */
    static final class Spec {
        public String _id = "";
        public Pattern pattern_1 = Pattern.NONE, pattern_2 = Pattern.NONE;
        public int quantity, maxQuantity;

        String key() {
            return pattern_1._id + "|" + pattern_2._id;
        }

        Spec copy(int quantity) {
            Spec copy = new Spec();
            copy._id = _id;
            copy.pattern_1 = pattern_1;
            copy.pattern_2 = pattern_2;
            copy.quantity = quantity;
            return copy;
        }
    }

    static final class Product {
        public String _id = "", name = "", abbreviation = "", avatar = "", orderAvatar = "", brief = "", preInfo = "";
        public List<String> pagerImages = new ArrayList<>(), detailImages = new ArrayList<>(), productTags = new ArrayList<>();
        public List<Info> services = new ArrayList<>(), info = new ArrayList<>();
        public List<Pattern> pattern_1 = new ArrayList<>(), pattern_2 = new ArrayList<>();
        public List<Spec> specification = new ArrayList<>();
        public List<String> price = new ArrayList<>();          // "起购数量|单价(分)", 数量从小到大
        public double score = 5, originPrice;
        public int rank, sales, count, commentCount, unit = 1, deliverUnit = 1, minimalDeliverCount, expressSplit = 10000;
        public boolean isHidden;

        boolean patterned() {
            return !pattern_1.isEmpty() || !pattern_2.isEmpty();
        }

        /** key 对应的规格, 没有时为 null */
        Spec spec(String key) {
            for (Spec spec : specification) {
                if (spec.key().equals(key)) {
                    return spec;
                }
            }
            return null;
        }

        /** 买 count 件时的单价 (分): 不到第一档按第一档, 否则取最后一个起购数量不超过 count 的档 */
        int unitPrice(int count) {
            int cents = Integer.parseInt(price.get(0).split("\\|")[1]);
            for (String tier : price) {
                String[] kv = tier.split("\\|");
                if (count >= Integer.parseInt(kv[0])) {
                    cents = Integer.parseInt(kv[1]);
                }
            }
            return cents;
        }
    }

    static final class Comment {
        public String _id = "", productId = "", text = "";
        public Map<String, String> user;                         // _id, name, avatar
        public List<String> images = new ArrayList<>();
        public int score;
        public long timestamp;
    }

    /** 一次退款或退货申请, 以及后台给它的处理意见 message */
    static final class Entry {
        public String reason = "", message = "", trackingNumber = "", expressCompany = "";
        public List<String> images = new ArrayList<>();
        public boolean isReceived, isReplacing;
        public double expressFee;
        public long timestamp = System.currentTimeMillis();
    }

    /**
     * type 1 进货单 (付款后货进库存), type 2 app 发货单, type 3 网店发货单. 进货单在 stock 里记着还剩在库存里的货,
     * 发货单在 takes 里记着货是从哪些进货单取的.
     */
    static final class Order {
        public String _id = "", userId = "", customerId = "", expressId = "", remark = "", outTradeNumber = "";
        public int count, remain, state, type, payType;         // payType 1 支付宝, 2 微信
        public long price, timestamp = System.currentTimeMillis();   // price: 整单金额, 单位分
        public boolean isPaid, isDelivered;
        public List<Spec> specification = new ArrayList<>();
        public Product product;
        public Address address = new Address();
        public Map<String, String> expressCompany = Map.of("key", "", "name", "");   // 发出后是承运的快递公司
        public List<Entry> refund = new ArrayList<>(), rejection = new ArrayList<>();
        List<Spec> lines = new ArrayList<>();                    // 买的或发的每种规格, 无参数商品也有一行
        List<Spec> stock = new ArrayList<>();
        List<Take> takes = new ArrayList<>();

        /** 按 stock 重算 remain; 货取完的已付款单 200 变 201, 又有货时变回 200 */
        void recount() {
            remain = 0;
            for (Spec line : stock) {
                remain += line.quantity;
            }
            if (state == 200 && remain == 0) {
                state = 201;
            } else if (state == 201 && remain > 0) {
                state = 200;
            }
        }
    }

    static final class Take {
        final Order from;
        final String key;
        final int count;

        Take(Order from, String key, int count) {
            this.from = from;
            this.key = key;
            this.count = count;
        }
    }

    /** 用户的一种商品的库存; remain 和 specification 每次发出前由进货单算出 */
    static final class Inventory {
        public String _id = "", user = "";
        public int remain;
        public boolean isDeleted;
        public Product product;
        public List<Spec> specification = new ArrayList<>();
    }

    static final class Channel {
        public String _id = "", user = "", name = "", account = "", avatar = "", bank = "";
        public int mode;                                         // 0 银行卡, 1 支付宝
        public boolean isDeleted;
    }

    static final class Withdraw {
        public String _id = "", refuseReason = "";
        public int money, state, type;                           // state 0 审核中, 1 已到账, 2 被拒绝
        public long timestamp = System.currentTimeMillis();
        public Channel channel;
        User owner;
    }

    static final class Question {
        public final String _id, title;
        public final int index, type;
        public final List<String> options;

        Question(String _id, int index, int type, String title, List<String> options) {
            this._id = _id;
            this.index = index;
            this.type = type;
            this.title = title;
            this.options = options;
        }
    }

    static final class Banner {
        public String _id = "", avatar = "", link = "";
        public boolean hide;
    }

    static final class ConsultCategory {
        public String _id = "", name = "";
        public List<ConsultQuestion> consults = new ArrayList<>();
    }

    static final class ConsultQuestion {
        public final String _id, question, answer;

        ConsultQuestion(String _id, String question, String answer) {
            this._id = _id;
            this.question = question;
            this.answer = answer;
        }
    }
}
