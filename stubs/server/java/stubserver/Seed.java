// The replacement server for the app's backend, for tests and local runs: what only a back office and other people make.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.Model.Address;
import stubserver.Model.Banner;
import stubserver.Model.Channel;
import stubserver.Model.Comment;
import stubserver.Model.ConsultCategory;
import stubserver.Model.ConsultQuestion;
import stubserver.Model.Info;
import stubserver.Model.Order;
import stubserver.Model.Pattern;
import stubserver.Model.Product;
import stubserver.Model.Question;
import stubserver.Model.Spec;
import stubserver.Model.User;
import stubserver.Model.Withdraw;

/**
 * 启动时放进去的数据: 商品 (带价格档, 两个参数和库存), 别人的评论, 横幅, 搜索标签, 咨询, 联系方式, 问卷,
 * 以及演示账号 13800000000 / 123456 (早先进的货, 网店订单, 余额, 一个提现账户). 图片是生成的纯色图.
 */
final class Seed {

    private static final long DAY = 24 * 3600_000L;

    private Seed() {
    }

    static void into(Shop shop) {
        Product tee = product(shop, 0x3f7fbf, "纯棉圆领T恤", "T恤", "精梳棉, 四季可穿, 多色多码",
                Arrays.asList("1|3900", "10|3500", "50|2900"), "颜色", Arrays.asList("白色", "黑色", "灰色"),
                "尺码", Arrays.asList("M", "L", "XL"), 100);
        Product shoes = product(shop, 0x2f4f6f, "经典帆布鞋", "帆布鞋", "硫化工艺, 耐磨防滑",
                Arrays.asList("1|8900", "6|7900", "30|6900"), "颜色", Arrays.asList("白色", "藏青"),
                "尺码", Arrays.asList("38", "39", "40", "41", "42"), 40);
        Product cup = product(shop, 0xbf3f6f, "不锈钢保温杯", "保温杯", "12 小时保温, 一键开盖",
                Arrays.asList("2|4500", "20|3900"), "颜色", Arrays.asList("银色", "玫红"),
                "容量", Arrays.asList("350ml", "500ml"), 60);
        cup.preInfo = "本商品为预售, 付款后 7 天内入库";
        Product earphone = product(shop, 0x3f3f3f, "无线蓝牙耳机", "耳机", "蓝牙 5.0, 续航 20 小时",
                Arrays.asList("1|12900", "10|11500", "50|9900"), null, null, null, null, 300);
        // 雨伞 5 把一包: 进货数量是 5 的倍数
        product(shop, 0xcf8f2f, "折叠晴雨伞", "雨伞", "三折便携, 防晒涂层",
                Arrays.asList("5|2500", "50|1990"), null, null, null, null, 500).unit = 5;
        Product phoneCase = product(shop, 0x8fbf8f, "硅胶手机壳", "手机壳", "液态硅胶, 防摔",
                Arrays.asList("10|900", "100|700"), "颜色", Arrays.asList("透明", "黑色"),
                "尺寸", Arrays.asList("6.1寸", "6.7寸"), 80);
        phoneCase.isHidden = true;
        // 多于一页 (15 件) 的商品, 列表才能翻页
        String[] more = {"竹纤维毛巾", "棉麻抱枕", "硅藻土地垫", "木质衣架", "玻璃密封罐", "不锈钢饭盒", "棉线手套", "纯棉短袜",
                "亚麻桌布", "收纳挂袋", "晾衣夹"};
        for (int i = 0; i < more.length; i++) {
            product(shop, 0x5f8f5f + 0x0f0f0f * i, more[i], more[i], "家居日用", Collections.singletonList("10|" + (990 + 100 * i)),
                    null, null, null, null, 200);
        }
        // 注册时给新用户的默认头像
        shop.files.put("default_avatar_male.png", png(160, 160, 0x5f9fdf));
        // 别的买家对帆布鞋的好评, 中评和差评
        shop.files.put("avatar-buyer.png", png(160, 160, 0x7f9fbf));
        comment(shop, shoes, "李女士", 5, "鞋子很舒服, 码数标准", Collections.singletonList(shoes.detailImages.get(0)), 4 * DAY);
        comment(shop, shoes, "王先生", 4, "做工不错, 发货快", Collections.<String>emptyList(), 3 * DAY);
        comment(shop, shoes, "赵先生", 3, "一般, 鞋底有点硬", Collections.<String>emptyList(), 2 * DAY);
        comment(shop, shoes, "陈女士", 1, "穿了一周就开胶了", Collections.<String>emptyList(), DAY);

        for (int i = 1; i <= 3; i++) {
            Banner banner = new Banner();
            banner._id = shop.newId();
            shop.files.put("banner-" + i + ".png", png(640, 280, new int[]{0xbf5f3f, 0x3f9f7f, 0x5f5fbf}[i - 1]));
            shop.files.put("banner-" + i + ".html", ("<html><head><meta charset=\"utf-8\"></head><body><h1>"
                    + new String[]{"新品上架", "夏季特惠", "进货满减"}[i - 1] + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            banner.avatar = shop.fileUrl("banner-" + i + ".png");
            banner.link = shop.fileUrl("banner-" + i + ".html");
            shop.banners.add(banner);
        }
        for (String tag : Arrays.asList("T恤", "帆布鞋", "保温杯", "蓝牙耳机", "雨伞")) {
            shop.searchTags.add(Collections.singletonMap("name", tag));
        }
        consult(shop, "购买相关",
                "最少要买多少件?", "每件商品的起购数量就是价格表的第一档, 买得越多单价越低.",
                "付款后多久发货?", "付款后货进入您的库存, 您可以随时从库存发货给顾客, 一般 48 小时内发出.");
        consult(shop, "售后相关",
                "怎样申请退款?", "库存里还没发出的货, 可以在进货订单详情里申请退款.",
                "怎样退货?", "已发货的订单可在订单详情里申请退货, 审核通过后把货寄回并填写运单号.");
        shop.contact.put("phone", "400-800-1234");
        shop.contact.put("wechat", "store_service");
        shop.questions.add(new Question(shop.newId(), 0, 0, "您的店铺主要卖什么?", Arrays.asList("服装", "鞋包", "数码", "家居")));
        shop.questions.add(new Question(shop.newId(), 1, 1, "您通过哪些渠道卖货?", Arrays.asList("实体店", "网店", "朋友圈", "其他")));
        shop.questions.add(new Question(shop.newId(), 2, 0, "您每月的进货预算是?", Arrays.asList("5000 元以下", "5000-20000 元", "20000 元以上")));
        shop.questions.add(new Question(shop.newId(), 3, 2, "您希望我们增加哪些商品?", Collections.singletonList("请填写")));

        demo(shop, tee, earphone, phoneCase);
    }

    /** 演示账号: 早先进的货 (已付款进货单), 用这些货发的网店订单, 余额和一个支付宝提现账户 */
    private static void demo(Shop shop, Product tee, Product earphone, Product phoneCase) {
        long now = System.currentTimeMillis();
        User demo = shop.addUser("13800000000", "123456");
        demo.name = "演示账号";
        shop.files.put("avatar-demo.png", png(160, 160, 0xdf9f5f));
        demo.avatar = shop.fileUrl("avatar-demo.png");
        demo.balance = 125800;
        demo.collections.addAll(Arrays.asList(tee._id, phoneCase._id));
        Address home = address("张三", "13800000000", "北京市 市辖区 东城区 东华门街道 1 号");
        home._id = shop.newId();
        home.userId = demo._id;
        home.pCode = "11";
        home.cCode = "1101";
        home.dCode = "110101";
        demo.addresses.add(home);

        buy(shop, demo, phoneCase, now - 40 * DAY, 2, line(phoneCase, 0, 0, 10));
        buy(shop, demo, tee, now - 30 * DAY, 2, line(tee, 0, 1, 20), line(tee, 1, 2, 10));
        buy(shop, demo, earphone, now - 20 * DAY, 1, line(earphone, -1, -1, 15));

        Order shipped = shop.deliver(demo, tee, 3, Collections.singletonList(line(tee, 0, 1, 5)),
                address("李四", "13900000001", "上海市 市辖区 浦东新区 世纪大道 100 号"), "网店订单");
        shipped.customerId = shop.newId();
        shipped.timestamp = now - 3 * DAY;
        shop.ship(shipped, now - 2 * DAY);
        shipped.state = 200;
        Order waiting = shop.deliver(demo, earphone, 3, Collections.singletonList(line(earphone, -1, -1, 3)),
                address("王五", "13900000002", "广东省 广州市 天河区 体育西路 8 号"), "");
        waiting.customerId = shop.newId();
        waiting.timestamp = now - DAY;

        Channel alipay = new Channel();
        alipay._id = shop.newId();
        alipay.user = demo._id;
        alipay.name = "张三";
        alipay.account = "zhangsan@example.com";
        alipay.mode = 1;
        shop.files.put("alipay.png", png(96, 96, 0x1f7fdf));
        alipay.avatar = shop.fileUrl("alipay.png");
        shop.channels.add(alipay);
        Withdraw done = new Withdraw();
        done._id = shop.newId();
        done.money = 20000;
        done.state = 1;
        done.type = alipay.mode;
        done.channel = alipay;
        done.owner = demo;
        done.timestamp = now - 5 * DAY;
        shop.withdrawals.add(done);
    }

    private static Product product(Shop shop, int color, String name, String abbreviation, String brief, List<String> price,
                                   String type1, List<String> names1, String type2, List<String> names2, int stock) {
        Product p = new Product();
        p._id = shop.newId();
        p.name = name;
        p.abbreviation = abbreviation;
        p.brief = brief;
        p.price = price;
        p.originPrice = Integer.parseInt(price.get(0).split("\\|")[1]) * 1.5;
        int n = shop.products.size() + 1;
        shop.files.put("product-" + n + ".png", png(320, 320, color));
        shop.files.put("product-" + n + "-detail.png", png(640, 480, color ^ 0x202020));
        p.avatar = p.orderAvatar = shop.fileUrl("product-" + n + ".png");
        p.pagerImages = Arrays.asList(p.avatar, shop.fileUrl("product-" + n + "-detail.png"));
        p.detailImages = Collections.singletonList(shop.fileUrl("product-" + n + "-detail.png"));
        p.productTags = Arrays.asList("正品保证", "48 小时发货");
        p.services = Arrays.asList(new Info("发货", "付款后入库, 可随时发货"), new Info("售后", "7 天无理由退货"));
        p.info = Arrays.asList(new Info("品名", name), new Info("产地", "中国"));
        p.sales = 100 * n + 37;
        p.rank = n;
        if (type1 != null) {
            for (String value : names1) {
                p.pattern_1.add(new Pattern(shop.newId(), type1, value));
            }
            for (String value : names2) {
                p.pattern_2.add(new Pattern(shop.newId(), type2, value));
            }
            for (Pattern a : p.pattern_1) {
                for (Pattern b : p.pattern_2) {
                    Spec spec = new Spec();
                    spec._id = shop.newId();
                    spec.pattern_1 = a;
                    spec.pattern_2 = b;
                    spec.quantity = stock;
                    p.specification.add(spec);
                    p.count += stock;
                }
            }
        } else {
            p.count = stock;
        }
        shop.products.add(p);
        return p;
    }

    /** ago 毫秒前的一条评论, 并按它重算商品的评分和评论数 */
    private static void comment(Shop shop, Product product, String name, int score, String text, List<String> images, long ago) {
        Comment comment = new Comment();
        comment._id = shop.newId();
        comment.productId = product._id;
        comment.text = text;
        comment.images = images;
        comment.score = score;
        comment.timestamp = System.currentTimeMillis() - ago;
        comment.user = new LinkedHashMap<>();
        comment.user.put("_id", shop.newId());
        comment.user.put("name", name);
        comment.user.put("avatar", shop.fileUrl("avatar-buyer.png"));
        shop.comments.add(comment);
        product.score = (product.score * product.commentCount + score) / ++product.commentCount;
    }

    /** 商品的一种规格 (参数下标), 无参数商品用 -1 */
    private static Spec line(Product p, int pattern1, int pattern2, int quantity) {
        if (pattern1 < 0) {
            Spec line = new Spec();
            line.quantity = quantity;
            return line;
        }
        return p.spec(p.pattern_1.get(pattern1)._id + "|" + p.pattern_2.get(pattern2)._id).copy(quantity);
    }

    private static void buy(Shop shop, User user, Product product, long time, int payType, Spec... lines) {
        Order order = shop.purchase(user, product, new ArrayList<>(Arrays.asList(lines)), payType,
                (payType == 2 ? "WX" : "ALI") + shop.newId());
        order.timestamp = time;
        shop.markPaid(order);
    }

    private static Address address(String name, String phone, String fullAddress) {
        Address address = new Address();
        address.name = name;
        address.phone = phone;
        address.fullAddress = fullAddress;
        return address;
    }

    private static void consult(Shop shop, String name, String... questionsAndAnswers) {
        ConsultCategory category = new ConsultCategory();
        category._id = shop.newId();
        category.name = name;
        for (int i = 0; i < questionsAndAnswers.length; i += 2) {
            category.consults.add(new ConsultQuestion(shop.newId(), questionsAndAnswers[i], questionsAndAnswers[i + 1]));
        }
        shop.consult.add(category);
    }

    /** 纯色底上一个浅色圆的 PNG */
    private static byte[] png(int width, int height, int color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int light = color | 0x808080, r = Math.min(width, height) / 3;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int dx = x - width / 2, dy = y - height / 2;
                image.setRGB(x, y, dx * dx + dy * dy < r * r ? light : color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
