// The replacement server for the app's backend, for tests and local runs: products, comments and shared content.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import stubserver.Model.Comment;
import stubserver.Model.ConsultCategory;
import stubserver.Model.ConsultQuestion;
import stubserver.Model.Order;
import stubserver.Model.Product;
import stubserver.Model.User;

/**
 * 商品列表, 搜索, 详情, 价格, 加入进货单前的检查, 评论, 以及横幅, 咨询, 联系方式, 在线参数, 物流.
 */
final class Catalog {

    /** 物流的几步和它们在寄出后多少小时出现 */
    private static final String[] TRACK = {"快件已揽收", "快件已到达转运中心", "快件正在派送中", "快件已签收"};
    private static final int[] TRACK_HOURS = {0, 6, 24, 30};

    private final Shop shop;

    Catalog(Shop shop) {
        this.shop = shop;
    }

    // ---- 商品 ----

    /** 上架的商品; 商品里只发 _id (app 会把文字 productId 换成 _id) */
    Object products(Call call) {
        return Call.list(call.page(shown(null)));
    }

    /** regex 匹配名称, 简称, 简介或标签, 不分大小写; 不是合法正则时按普通文字找 */
    Object search(Call call) {
        String regex = call.text("regex", "");
        java.util.regex.Pattern pattern;
        try {
            pattern = java.util.regex.Pattern.compile(regex, java.util.regex.Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e) {
            pattern = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(regex), java.util.regex.Pattern.CASE_INSENSITIVE);
        }
        return Call.list(call.page(shown(pattern)));
    }

    Object searchTags(Call call) {
        call.tokenIfAny();
        return Call.list(shop.searchTags);
    }

    Object productData(Call call) {
        Product product = shop.product(call.need("productId"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("product", product);
        data.put("info", info(product));
        return data;
    }

    /** {商品id: 价格档} */
    Object prices(Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String id : call.texts("productIds")) {
            for (Product product : shop.products) {
                if (product._id.equals(id)) {
                    data.put(id, product.price);
                }
            }
        }
        return data;
    }

    /** 加入进货单前的检查: 下架或超过库存时拒绝 */
    Object access(Call call) {
        call.user();
        Product product = shop.product(call.need("productId"));
        int count = call.number("count", 0);
        if (product.isHidden) {
            throw Call.refuse(403, "该商品已下架");
        }
        if (count < 1) {
            throw Call.refuse(400, "请选择购买数量");
        }
        if (count > product.count) {
            throw Call.refuse(403, "库存不足, 目前只有 %d 件", product.count);
        }
        return Collections.singletonMap("count", product.count);
    }

    private List<Product> shown(java.util.regex.Pattern pattern) {
        List<Product> list = new ArrayList<>();
        for (Product p : shop.products) {
            if (!p.isHidden && (pattern == null || pattern.matcher(p.name + "\n" + p.abbreviation + "\n" + p.brief + "\n"
                    + String.join("\n", p.productTags)).find())) {
                list.add(p);
            }
        }
        return list;
    }

    private static Map<String, Object> info(Product product) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("score", product.score);
        info.put("commentScore", product.score);
        info.put("commentCount", product.commentCount);
        return info;
    }

    // ---- 评论 ----

    /** type 0 全部, 1 好评 (4-5 分), 2 中评 (3 分), 3 差评 (0-2 分); 新的在前 */
    Object comments(Call call) {
        Product product = shop.product(call.need("productId"));
        int type = call.number("type", 0);
        List<Comment> list = new ArrayList<>();
        for (Comment comment : shop.comments) {
            if (comment.productId.equals(product._id) && (type == 0 || type == kind(comment))) {
                list.add(0, comment);
            }
        }
        return Call.list(call.page(list));
    }

    Object commentCount(Call call) {
        Product product = shop.product(call.need("productId"));
        Map<String, Integer> count = new LinkedHashMap<>();
        for (int kind = 1; kind <= 3; kind++) {
            count.put(String.valueOf(kind), 0);
        }
        for (Comment comment : shop.comments) {
            if (comment.productId.equals(product._id)) {
                count.merge(String.valueOf(kind(comment)), 1, Integer::sum);
            }
        }
        return count;
    }

    Object commentAuth(Call call) {
        User user = call.user();
        return Collections.singletonMap("auth", bought(user, shop.product(call.need("productId"))));
    }

    /** 买过的人才能评论; 评论后重算商品的评分和评论数, 回复商品的评分信息 */
    Object addComment(Call call) {
        User user = call.user();
        Product product = shop.product(call.need("productId"));
        int score = call.number("score", -1);
        if (!bought(user, product)) {
            throw Call.refuse(403, "购买过该商品后才能评价");
        }
        if (score < 0 || score > 5) {
            throw Call.refuse(400, "请给商品打分");
        }
        Comment comment = new Comment();
        comment._id = shop.newId();
        comment.productId = product._id;
        comment.text = call.text("text", "");
        comment.images = call.texts("images");
        comment.score = score;
        comment.timestamp = System.currentTimeMillis();
        Map<String, String> author = new LinkedHashMap<>();
        author.put("_id", user._id);
        author.put("name", user.name);
        author.put("avatar", user.avatar);
        comment.user = author;
        shop.comments.add(comment);
        int sum = 0;
        product.commentCount = 0;
        for (Comment c : shop.comments) {
            if (c.productId.equals(product._id)) {
                sum += c.score;
                product.commentCount++;
            }
        }
        product.score = Math.round(10.0 * sum / product.commentCount) / 10.0;
        return info(product);
    }

    private static int kind(Comment comment) {
        return comment.score >= 4 ? 1 : comment.score == 3 ? 2 : 3;
    }

    private boolean bought(User user, Product product) {
        for (Order order : shop.orders) {
            if (order.type == 1 && order.isPaid && order.product == product && order.userId.equals(user._id)) {
                return true;
            }
        }
        return false;
    }

    // ---- 共享内容 ----

    Object banners(Call call) {
        return Call.list(shop.banners);
    }

    Object consult(Call call) {
        call.tokenIfAny();
        return Call.list(shop.consult);
    }

    Object consultAnswer(Call call) {
        call.tokenIfAny();
        String id = call.need("questionId");
        for (ConsultCategory category : shop.consult) {
            for (ConsultQuestion question : category.consults) {
                if (question._id.equals(id)) {
                    return question;
                }
            }
        }
        throw Call.refuse(404, "问题不存在");
    }

    Object contact(Call call) {
        return shop.contact;
    }

    /** hide false (首次启动显示引导页), 七牛上传地址和凭证, 后台设的公告 (默认无), 无更新 */
    Object onlineParams(Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        Map<String, Object> qiniu = new LinkedHashMap<>(), notice = new LinkedHashMap<>(), update = new LinkedHashMap<>();
        qiniu.put("url", shop.base + Shop.FILES.substring(0, Shop.FILES.length() - 1));
        qiniu.put("token", shop.uploadToken);
        notice.put("mode", shop.notice.getOrDefault("mode", 0));
        notice.put("info", shop.notice.getOrDefault("info", ""));
        update.put("mode", 0);
        update.put("version", "");
        data.put("hide", false);
        data.put("qntoken", qiniu);
        data.put("notice", notice);
        data.put("update", update);
        return data;
    }

    /** 后台设公告: mode 0 不显示, 1 显示 info (2 只对 update.version 版本显示) */
    Object setNotice(Call call) {
        shop.notice.put("mode", call.number("mode", 0));
        shop.notice.put("info", call.text("info", ""));
        return shop.notice;
    }

    /** 运单的物流: 按寄出后经过的时间给出已走到的几步, 新的在前 */
    Object express(Call call) {
        call.user();
        Long sent = shop.shipments.get(call.need("number"));
        if (sent == null) {
            throw Call.refuse(404, "没有查到该运单的物流信息");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < TRACK.length; i++) {
            long time = sent + TRACK_HOURS[i] * 3600_000L;
            if (time <= System.currentTimeMillis()) {
                Map<String, String> step = new LinkedHashMap<>();
                step.put("status", TRACK[i]);
                step.put("time", format.format(new Date(time)));
                list.add(0, step);
            }
        }
        return Call.list(list);
    }
}
