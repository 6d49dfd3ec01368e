// The replacement server for the app's backend, for tests and local runs: sign-in, the user's own data and money.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import stubserver.Model.Address;
import stubserver.Model.Channel;
import stubserver.Model.Product;
import stubserver.Model.User;
import stubserver.Model.Withdraw;

/**
 * 短信验证码, 登录, 密码和资料, 地址, 收藏, 余额和提现, 问卷, 使用统计.
 */
final class Accounts {

    private final Shop shop;
    private final Random random = new Random();

    Accounts(Shop shop) {
        this.shop = shop;
    }

    // ---- 登录注册 ----

    Object smsLogin(Call call) {
        String phone = phone(call);
        if (shop.userByPhone(phone) == null) {
            throw Call.refuse(202, "该手机号还没有注册");
        }
        return sendSms(phone);
    }

    Object smsSignup(Call call) {
        String phone = phone(call);
        if (shop.userByPhone(phone) != null) {
            throw Call.refuse(201, "该手机号已经注册过了");
        }
        return sendSms(phone);
    }

    /** 验证码对了就登录; 注册时用户此刻才建立 */
    Object checkSms(Call call) {
        String phone = phone(call);
        if (!call.need("code").equals(shop.smsCodes.get(phone))) {
            throw Call.refuse(403, "验证码错误");
        }
        shop.smsCodes.remove(phone);
        User user = shop.userByPhone(phone);
        return user != null ? user : shop.addUser(phone, null);
    }

    Object passwordLogin(Call call) {
        User user = shop.userByPhone(phone(call));
        if (user == null) {
            throw Call.refuse(402, "该手机号还没有注册");
        }
        if (user.password == null) {
            throw Call.refuse(403, "该账号还没有设置密码, 请用验证码登录");
        }
        if (!user.password.equals(call.need("password"))) {
            throw Call.refuse(403, "密码错误");
        }
        return user;
    }

    /** 仅供测试: 读出最近发给该手机号的验证码 */
    Object smsCode(Call call) {
        String code = shop.smsCodes.get(call.need("phone"));
        if (code == null) {
            throw Call.refuse(404, "没有发给该手机号的验证码");
        }
        return Collections.singletonMap("code", code);
    }

    Object setPassword(Call call) {
        User user = call.user();
        String password = call.need("password");
        if (password.length() < 6) {
            throw Call.refuse(400, "密码至少 6 位");
        }
        user.password = password;
        return user;
    }

    Object setProfile(Call call) {
        User user = call.user();
        user.name = call.text("name", user.name);
        user.avatar = call.text("avatar", user.avatar);
        return user;
    }

    private String phone(Call call) {
        String phone = call.need("phone");
        if (!phone.matches("1\\d{10}")) {
            throw Call.refuse(400, "手机号格式不正确");
        }
        return phone;
    }

    private Object sendSms(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        shop.smsCodes.put(phone, code);
        // No text message goes out: the code is only kept in memory and printed to standard
        // output, where tests and local runs read it, or they fetch it through smsCode.
        System.out.println("[短信] 发给 " + phone + " 的验证码: " + code);
        return Collections.singletonMap("phone", phone);
    }

    // ---- 地址 ----

    Object addAddress(Call call) {
        User user = call.user();
        Address address = new Address();
        address._id = shop.newId();
        address.userId = user._id;
        user.addresses.add(fill(address, call));
        return address;
    }

    Object addresses(Call call) {
        return Call.list(call.page(call.user().addresses));
    }

    /** 只改传来的字段 */
    Object updateAddress(Call call) {
        return fill(address(call), call);
    }

    Object deleteAddress(Call call) {
        Address address = address(call);
        address.isDeleted = true;
        call.user().addresses.remove(address);
        return address;
    }

    private Address address(Call call) {
        String id = call.need("addressId");
        for (Address address : call.user().addresses) {
            if (address._id.equals(id)) {
                return address;
            }
        }
        throw Call.refuse(404, "地址不存在");
    }

    private static Address fill(Address address, Call call) {
        String name = call.text("name", address.name), phone = call.text("phone", address.phone);
        String fullAddress = call.text("fullAddress", address.fullAddress);
        if (name.trim().isEmpty() || phone.trim().isEmpty() || fullAddress.trim().isEmpty()) {
            throw Call.refuse(400, "请填写收货人, 手机号和详细地址");
        }
        address.name = name;
        address.phone = phone;
        address.fullAddress = fullAddress;
        address.pCode = call.text("pCode", address.pCode);
        address.cCode = call.text("cCode", address.cCode);
        address.dCode = call.text("dCode", address.dCode);
        return address;
    }

    // ---- 收藏 ----

    Object collect(Call call) {
        User user = call.user();
        Product product = shop.product(call.need("productId"));
        user.collections.remove(product._id);
        if (call.flag("favor")) {
            user.collections.add(product._id);
        }
        return Collections.singletonMap("collections", user.collections);
    }

    /** 后收藏的在前 */
    Object collections(Call call) {
        List<Product> list = new ArrayList<>();
        for (String id : call.user().collections) {
            list.add(0, shop.product(id));
        }
        return Call.list(call.page(list));
    }

    // ---- 余额和提现 ----

    Object balance(Call call) {
        return Collections.singletonMap("remain", call.user().balance);
    }

    Object addChannel(Call call) {
        User user = call.user();
        Channel channel = new Channel();
        channel._id = shop.newId();
        channel.user = user._id;
        channel.name = call.need("name");
        channel.account = call.need("account");
        channel.avatar = call.text("avatar", "");
        channel.mode = call.number("mode", 0);
        channel.bank = call.text("bank", "");
        shop.channels.add(channel);
        return channel;
    }

    Object channels(Call call) {
        User user = call.user();
        List<Channel> list = new ArrayList<>();
        for (Channel channel : shop.channels) {
            if (channel.user.equals(user._id) && !channel.isDeleted) {
                list.add(channel);
            }
        }
        return Call.list(call.page(list));
    }

    Object deleteChannel(Call call) {
        Channel channel = channel(call.user(), call.need("channelId"));
        channel.isDeleted = true;
        return channel;
    }

    /** 提现: 钱从余额扣下, 记录进入审核 (state 0) */
    Object withdraw(Call call) {
        User user = call.user();
        int money = call.number("money", 0);
        Channel channel = channel(user, call.need("channelId"));
        if (money <= 0) {
            throw Call.refuse(400, "提现金额必须大于 0");
        }
        if (money > user.balance) {
            throw Call.refuse(403, "余额不足");
        }
        user.balance -= money;
        Withdraw withdraw = new Withdraw();
        withdraw._id = shop.newId();
        withdraw.money = money;
        withdraw.type = channel.mode;
        withdraw.channel = channel;
        withdraw.owner = user;
        shop.withdrawals.add(withdraw);
        return withdraw;
    }

    /** 新的在前 */
    Object withdrawals(Call call) {
        User user = call.user();
        List<Withdraw> list = new ArrayList<>();
        for (Withdraw withdraw : shop.withdrawals) {
            if (withdraw.owner == user) {
                list.add(0, withdraw);
            }
        }
        return Call.list(call.page(list));
    }

    /** 后台审核提现: state 1 到账, 2 拒绝 (钱退回余额, message 为拒绝理由) */
    Object reviewWithdraw(Call call) {
        String id = call.need("id");
        int state = call.number("state", -1);
        for (Withdraw withdraw : shop.withdrawals) {
            if (withdraw._id.equals(id)) {
                if (withdraw.state != 0) {
                    throw Call.refuse(403, "该提现已经审核过了");
                }
                if (state != 1 && state != 2) {
                    throw Call.refuse(400, "state 只能是 1 (到账) 或 2 (拒绝)");
                }
                withdraw.state = state;
                if (state == 2) {
                    withdraw.refuseReason = call.text("message", "审核未通过");
                    withdraw.owner.balance += withdraw.money;
                }
                return withdraw;
            }
        }
        throw Call.refuse(404, "提现记录不存在");
    }

    private Channel channel(User user, String id) {
        for (Channel channel : shop.channels) {
            if (channel._id.equals(id) && channel.user.equals(user._id) && !channel.isDeleted) {
                return channel;
            }
        }
        throw Call.refuse(404, "提现账户不存在");
    }

    // ---- 问卷和统计 ----

    Object questions(Call call) {
        call.user();
        return Call.list(shop.questions);
    }

    /** 保存问卷答案 results:[{questionId, answers:[…]}] */
    Object answers(Call call) {
        User user = call.user();
        for (JsonNode result : call.body.path("results")) {
            String id = result.path("questionId").asText();
            if (shop.questions.stream().noneMatch(q -> q._id.equals(id))) {
                throw Call.refuse(400, "问题不存在: %s", id);
            }
        }
        call.body.remove("token");
        call.body.put("userId", user._id).put("timestamp", System.currentTimeMillis());
        shop.evaluations.add(call.body);
        return Collections.singletonMap("count", call.body.path("results").size());
    }

    /** 使用统计 {userId, data}, 不带 token */
    Object analysis(Call call) {
        call.body.put("timestamp", System.currentTimeMillis());
        shop.analyses.add(call.body);
        return Collections.singletonMap("count", shop.analyses.size());
    }
}
