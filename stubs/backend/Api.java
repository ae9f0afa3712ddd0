// Stand-in for the app's own server: the HTTP endpoints of NetInfo, computed from the state in Store.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;

import okhttp3.mockwebserver.MockResponse;

import static backend.Store.d;
import static backend.Store.i;
import static backend.Store.money;
import static backend.Store.now;
import static backend.Store.pick;
import static backend.Store.pub;
import static backend.Store.s;

/**
 * Order states: 0 unpaid (bookings: waiting for the lawyer), 1 paid / in progress, 2 finished,
 * 4 cancelled, 5 bank transfer announced by the customer (waiting for the money; a VIP order: 2).
 * pay_type: 1 WeChat, 2 Alipay, 3 quota (the person's quantity or the company's consult/file/meet/train
 * numbers, -1 = unlimited, usable while the VIP is active), 4 bank transfer. No wallet exists
 * here, so money orders stay unpaid until Backend.markPaid.
 */
final class Api {
    private static final int PAGE = 10;
    private final Backend backend;
    private final Store st;
    private final Map<String, Function<Backend.Req, MockResponse>> routes = new HashMap<>();
    /** Paths served without a token. */
    private final Set<String> open = new HashSet<>();

    Api(Backend backend) {
        this.backend = backend;
        this.st = backend.store;
        free("pub/style", r -> ok(obj("id", s(st.seed, "style"))));
        free("pub/version", r -> ok(st.seed.getAsJsonObject("version")));
        free("pub/sms/code", this::smsCode);
        free("pub/sms/check", r -> st.checkCode(r.p("mobile"), r.p("code"), true) ? ok("验证通过") : fail("验证码错误"));
        free("pub/reg", this::register);
        free("pub/login", this::login);
        free("pub/login/sms", this::loginSms);
        free("pub/login/oauth", r -> fail("暂不支持第三方登录"));
        free("pub/reset", this::reset);
        free("pub/check/user", this::checkUser);
        free("pub/email/code", this::emailCode);
        free("pub/co/reg", this::companyRegister);
        free("pub/media/upload", this::mediaUpload);
        free("pub/co/login/username", r -> companyLogin(st.findUser("username", or(r, "co_username", "username")), or(r, "co_pass", "password")));
        free("pub/co/login/email", r -> companyLogin(st.findUser("email", or(r, "co_email", "email")), or(r, "co_pass", "password")));
        free("pub/reset/email", this::resetEmail);
        free("pub/sliders", r -> ok(sliders()));
        free("pub/oss/token", r -> ok(stsToken()));
        free("posts/categories", this::categories);
        free("posts/list", this::postsList);
        free("posts/detail", r -> postPage(r.p("id")));
        free("posts/view", r -> ok(obj("id", r.p("id"), "pv", String.valueOf(st.views.merge(r.p("id"), 1, Integer::sum)))));
        free("posts/info", this::postsInfo);
        free("posts/sliders/detail", this::sliderPage);
        free("services/inline/lawyer/list", r -> ok(lawyers()));
        free("vip/list", r -> ok(plans("vip_plans")));
        free("company/vip", r -> ok(plans("company_vip_plans")));
        free("company/transfer/info", r -> ok(st.seed.getAsJsonObject("transfer")));
        free("chat/lawyer", r -> st.peer(r.p("lawyer_id")) == null ? fail("律师不存在") : ok(st.peer(r.p("lawyer_id"))));
        free("counter/setting", r -> ok(Calc.settings(st.seed)));
        free("counter/work", r -> calc(() -> Calc.work(st.seed, r)));
        free("counter/traffic", r -> calc(() -> Calc.traffic(st.seed, r)));
        free("counter/lawyer", r -> calc(() -> Calc.lawyer(st.seed, r)));
        free("counter/sue", r -> calc(() -> Calc.sue(st.seed, r)));
        free("counter/info", this::counterInfo);
        free("oss/img", r -> file(r.p("url")));

        on("pub/email/send", this::emailSend);
        on("user/info", this::userInfo);
        on("user/mobile", this::userMobile);
        on("user/password", this::userPassword);
        on("user/logout", r -> {
            st.tokens.remove(r.token);
            return ok("");
        });
        on("user/refresh", r -> ok(obj("token", r.token)));
        on("user/sms", r -> s(r.user, "mobile").isEmpty() ? fail("请先绑定手机号") : sent(st.newCode(s(r.user, "mobile"), "SMS")));
        on("user/destroy", this::destroy);
        on("user/feedback", this::feedback);
        on("user/orders", this::userOrders);
        on("user/orders/all", r -> ok(companyOrders(r, List.of(s(r.user, "id")), "1")));
        on("user/trades", this::trades);
        on("user/trades/invoice", this::tradesForInvoice);
        on("order/create", this::orderCreate);
        on("order/view", r -> withOrder(r, false, o -> ok(pub(o))));
        on("order/finish", this::orderFinish);
        on("order/comment", this::orderComment);
        on("order/delete", this::orderDelete);
        on("order/cancel", r -> withOrder(r, true, this::cancel));
        on("order/confirm", r -> withOrder(r, true, this::confirmTransfer));
        on("vip/order/create", this::vipOrderCreate);
        on("vip/order/cancel", r -> withOrder(r, true, this::cancel));
        on("vip/order/confirm", r -> withOrder(r, true, this::confirmTransfer));
        on("pay/wxpay", r -> withOrder(r, true, this::wxPay));
        on("pay/alipay", r -> withOrder(r, true, this::aliPay));
        on("pay/check", r -> withOrder(r, false, o -> isPaid(o) ? ok(s(o, "order_sn")) : fail("300", "订单未支付")));
        on("chat/list", this::chatList);
        on("chat/msg", r -> chatMsg(r, false));
        on("chat/msg/file", r -> chatMsg(r, true));
        on("chat/cs", r -> ok(st.peer(s(st.seed.getAsJsonObject("cs"), "id"))));
        on("chat/offline", this::offline);
        on("chat/system", this::systemList);
        on("chat/system/offline", this::systemOffline);
        on("company/info", this::companyInfo);
        on("company/info/update", r -> companyUpdate(r, "position", "address", "business", "contact_name", "contact_phone", "contact_email", "recommend_id"));
        on("company/info/exa", r -> companyReview(r, "exa_status", "exa_name", "exa_sn", "exa_owner_name", "exa_owner_sn"));
        on("company/auth", r -> companyReview(r, "auth_status", "name", "sn", "owner_name", "owner_sn", "contact_name", "contact_phone", "contact_email"));
        on("company/orders", r -> ok(companyOrders(r, List.of(s(r.user, "id")), "2")));
        on("company/orders/all", r -> main(r) == null ? fail("仅主账号可查看") : ok(companyOrders(r, accountsOf(main(r)), "2")));
        on("company/account/add", this::childAdd);
        on("company/account/del", this::childDelete);
        on("company/account/list", this::childList);
        on("company/account/edit", this::childEdit);
        on("company/inline/lawyer/create", r -> booking(r, "16"));
        on("company/inline/train/create", r -> booking(r, "17"));
        on("company/inline/cancel", r -> withOrder(r, true, this::cancel));
        on("company/vip/order/list", this::companyVipOrders);
        on("company/vip/order/view", r -> withOrder(r, false, o -> ok(pub(o))));
        on("invoice/list", this::invoiceList);
        // no title yet: a blank personal one, whose empty id InvoiceHeadUI sends as "create"
        on("invoice/head/info", r -> ok(st.invoiceHeads.getOrDefault(s(r.user, "id"), obj("id", "", "type", "0", "head_name", "",
                "head_type", "", "head_sn", "", "address", "", "phone", "", "bank", "", "account", ""))));
        on("invoice/head/create", this::invoiceHead);
        on("invoice/head/update", this::invoiceHead);
        on("invoice/create", this::invoiceCreate);
        on("invoice/view", this::invoiceView);
    }

    private void free(String path, Function<Backend.Req, MockResponse> f) {
        routes.put(path, f);
        open.add(path);
    }

    private void on(String path, Function<Backend.Req, MockResponse> f) {
        routes.put(path, f);
    }

    MockResponse serve(Backend.Req r) {
        String path = r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
        if (path.startsWith("services/detail/")) return serviceDetail(path.substring(16));
        if (path.startsWith("services/list/")) return ok(services(path.substring(14)));
        Function<Backend.Req, MockResponse> f = routes.get(path);
        if (f == null) return r.method.equals("GET") ? file(path) : fail("404", "接口不存在");
        if (!open.contains(path) && r.user == null) return Backend.reply("400", null, "账号已过期");
        return f.apply(r);
    }

    // ---- replies ----

    private static MockResponse ok(JsonElement result) {
        return Backend.reply("200", result, "success");
    }

    private static MockResponse ok(String result) {
        return ok(new JsonPrimitive(result));
    }

    private static MockResponse fail(String msg) {
        return fail("500", msg);
    }

    private static MockResponse fail(String code, String msg) {
        return Backend.reply(code, null, msg);
    }

    private static MockResponse sent(String code) {
        return ok("验证码已发送");
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k + 1 < kv.length; k += 2) o.addProperty(kv[k], kv[k + 1]);
        return o;
    }

    private static String or(Backend.Req r, String a, String b) {
        return r.p(a).isEmpty() ? r.p(b) : r.p(a);
    }

    private static JsonArray page(List<JsonObject> all, Backend.Req r) {
        int p = Math.max(1, i(obj("p", r.p("page")), "p"));
        return Store.array(all.subList(Math.min(all.size(), (p - 1) * PAGE), Math.min(all.size(), p * PAGE)));
    }

    private static JsonObject data(JsonArray a) {
        JsonObject o = new JsonObject();
        o.add("data", a);
        return o;
    }

    private MockResponse calc(java.util.function.Supplier<JsonObject> f) {
        try {
            return ok(f.get());
        } catch (IllegalArgumentException e) {
            return fail(e.getMessage());
        }
    }

    private MockResponse file(String key) {
        byte[] b = backend.objectByKey(key.startsWith("/") ? key.substring(1) : key);
        if (b == null) return Backend.html(404, "未找到", "文件不存在");
        return new MockResponse().setHeader("Content-Type", backend.typeOf(key)).setBody(new okio.Buffer().write(b));
    }

    // ---- accounts ----

    private static boolean mobileOk(String m) {
        return m.matches("1\\d{10}");
    }

    private static boolean passwordOk(String p) {
        return p.length() >= 8 && p.length() <= 20;
    }

    private MockResponse smsCode(Backend.Req r) {
        if (!mobileOk(r.p("mobile"))) return fail("请输入正确的手机号");
        return sent(st.newCode(r.p("mobile"), "SMS"));
    }

    private MockResponse emailCode(Backend.Req r) {
        if (!r.p("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("请输入正确的邮箱");
        return sent(st.newCode(r.p("email"), "E-mail"));
    }

    private JsonObject person(String mobile) {
        for (JsonObject u : st.users.values()) if (s(u, "_kind").equals("person") && s(u, "mobile").equals(mobile) && !mobile.isEmpty()) return u;
        return null;
    }

    private MockResponse register(Backend.Req r) {
        if (!mobileOk(r.p("mobile"))) return fail("请输入正确的手机号");
        if (person(r.p("mobile")) != null) return fail("该手机号已注册");
        if (!passwordOk(r.p("password"))) return fail("密码长度为8-20位");
        String ref = r.p("recommend_id");
        if (!ref.isEmpty() && !st.users.containsKey(ref)) return fail("推荐人不存在");
        if (!st.checkCode(r.p("mobile"), r.p("code"), false)) return fail("验证码错误");
        JsonObject u = st.newUser("person");
        u.addProperty("mobile", r.p("mobile"));
        u.addProperty("nickname", "用户" + r.p("mobile").substring(7));
        u.addProperty("recommend_id", ref);
        u.addProperty("_password", r.p("password"));
        return ok(obj("id", s(u, "id")));
    }

    private MockResponse loginReply(JsonObject user) {
        backend.chat.kick(s(user, "id"));
        String[] t = st.login(user);
        JsonObject o = obj("token", t[3]);
        o.add("crypt", obj("key", t[1], "iv", t[2]));
        return ok(o);
    }

    private MockResponse login(Backend.Req r) {
        JsonObject u = person(r.p("mobile"));
        if (u == null || !s(u, "_password").equals(r.p("password"))) return fail("手机号或密码错误");
        return loginReply(u);
    }

    private MockResponse loginSms(Backend.Req r) {
        JsonObject u = person(r.p("mobile"));
        if (u == null) return fail("该手机号未注册");
        if (!st.checkCode(r.p("mobile"), r.p("code"), false)) return fail("验证码错误");
        return loginReply(u);
    }

    private MockResponse reset(Backend.Req r) {
        JsonObject u = person(r.p("mobile"));
        if (u == null) return fail("该手机号未注册");
        if (!passwordOk(r.p("password"))) return fail("密码长度为8-20位");
        if (!st.checkCode(r.p("mobile"), r.p("code"), false)) return fail("验证码错误");
        u.addProperty("_password", r.p("password"));
        return ok("密码已重置");
    }

    /** "200" = the name or address is taken, "100" = free. */
    private MockResponse checkUser(Backend.Req r) {
        String field = switch (r.p("key")) {
            case "co_username", "username" -> "username";
            case "co_email", "email" -> "email";
            case "mobile" -> "mobile";
            default -> null;
        };
        if (field == null) return fail("参数错误");
        return st.findUser(field, r.p("val")) != null ? Backend.reply("200", null, "已存在") : Backend.reply("100", null, "可以使用");
    }

    /** The registration's licence photo (multipart file "images") goes to the file store; the reply body is the bare key, the screen's pic_up. */
    private MockResponse mediaUpload(Backend.Req r) {
        byte[] b = r.files.get("images");
        if (b == null || b.length == 0) return fail("请选择图片");
        String key = "uploads/licence/" + st.nextId() + (b[0] == (byte) 0x89 ? ".png" : ".jpg");
        String object = st.seed.getAsJsonArray("buckets").get(0).getAsString() + "/" + key;
        st.objects.put(object, b);
        st.types.put(object, b[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
        return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(key);
    }

    private MockResponse companyRegister(Backend.Req r) {
        String name = r.p("co_username"), email = r.p("co_email"), pass = r.p("co_pass");
        if (name.length() < 6) return fail("账号名至少6位");
        if (st.findUser("username", name) != null) return fail("账号名已存在");
        if (st.findUser("email", email) != null) return fail("邮箱已存在");
        if (r.p("co_name").isEmpty()) return fail("请填写企业名称");
        if (pass.length() < 6) return fail("密码至少6位");
        if (!st.checkCode(email, r.p("co_email_code"), false)) return fail("邮箱验证码错误");
        JsonObject u = st.newCompany(name, email, pass, r.p("co_name"));
        u.addProperty("mobile", r.p("co_manager"));
        JsonObject c = st.companyOf(u);
        for (String k : new String[]{"co_org_code", "co_bar_name", "co_legal", "co_manager", "co_man", "co_man_mob", "pic_up"}) c.addProperty(k, r.p(k));
        c.addProperty("contact_name", r.p("co_man"));
        c.addProperty("contact_phone", r.p("co_man_mob"));
        c.addProperty("contact_email", email);
        c.addProperty("auth_status", "1");
        return ok(obj("uid", s(u, "id")));
    }

    private MockResponse companyLogin(JsonObject u, String password) {
        if (u == null || st.companyOf(u) == null || !s(u, "_password").equals(password)) return fail("账号或密码错误");
        return loginReply(u);
    }

    private MockResponse resetEmail(Backend.Req r) {
        JsonObject u = st.findUser("email", r.p("email"));
        if (u == null || st.companyOf(u) == null) return fail("该邮箱未注册");
        if (r.p("password").length() < 6) return fail("密码至少6位");
        if (!st.checkCode(r.p("email"), r.p("code"), false)) return fail("验证码错误");
        u.addProperty("_password", r.p("password"));
        return ok("密码已重置");
    }

    private JsonObject userView(JsonObject u) {
        JsonObject o = pub(u);
        o.addProperty("vip", Store.activeVip(u));
        return o;
    }

    private MockResponse userInfo(Backend.Req r) {
        JsonObject u = r.user;
        if (r.method.equals("POST")) {
            String ref = r.p("recommend_id");
            if (!ref.isEmpty()) {
                if (!s(u, "recommend_id").isEmpty()) return fail("推荐人只能填写一次");
                if (!st.users.containsKey(ref) || ref.equals(s(u, "id"))) return fail("推荐人不存在");
                u.addProperty("recommend_id", ref);
            }
            if (r.params.containsKey("sex") && !r.p("sex").matches("[012]")) return fail("性别错误");
            if (!r.p("email").isEmpty() && !r.p("email").contains("@")) return fail("请输入正确的邮箱");
            for (String k : new String[]{"nickname", "email", "avatar", "sex", "address"}) if (r.params.containsKey(k)) u.addProperty(k, r.p(k));
        }
        return ok(userView(u));
    }

    private MockResponse userMobile(Backend.Req r) {
        JsonObject u = r.user;
        String mobile = r.p("mobile");
        if (!mobileOk(mobile)) return fail("请输入正确的手机号");
        JsonObject other = person(mobile);
        if (other != null && other != u) return fail("该手机号已被使用");
        String old = s(u, "mobile");
        if (!old.isEmpty() && !st.checkCode(old, r.p("old_code"), false)) return fail("原手机验证码错误");
        if (!r.p("password").isEmpty() && !passwordOk(r.p("password"))) return fail("密码长度为8-20位");
        if (!st.checkCode(mobile, r.p("code"), false)) return fail("验证码错误");
        u.addProperty("mobile", mobile);
        if (!r.p("password").isEmpty()) u.addProperty("_password", r.p("password"));
        return ok(userView(u));
    }

    private MockResponse userPassword(Backend.Req r) {
        if (!passwordOk(r.p("password"))) return fail("密码长度为8-20位");
        if (!st.checkCode(s(r.user, "mobile"), r.p("code"), false)) return fail("验证码错误");
        r.user.addProperty("_password", r.p("password"));
        return ok("密码已修改");
    }

    private MockResponse destroy(Backend.Req r) {
        String uid = s(r.user, "id");
        List<String> gone = s(r.user, "_kind").equals("main") ? accountsOf(uid) : List.of(uid);
        for (String id : gone) {
            st.users.remove(id);
            backend.chat.kick(id);
            st.tokens.values().removeIf(t -> t[0].equals(id));
        }
        st.companies.remove(uid);
        return ok("账号已注销");
    }

    private MockResponse feedback(Backend.Req r) {
        if (r.p("content").isEmpty()) return fail("请填写反馈内容");
        JsonObject f = new JsonObject();
        for (String k : new String[]{"content", "type", "images", "mobile"}) f.addProperty(k, r.p(k));
        f.addProperty("uid", s(r.user, "id"));
        f.addProperty("created_at", String.valueOf(now()));
        st.feedback.add(f);
        return ok("感谢您的反馈");
    }

    private MockResponse emailSend(Backend.Req r) {
        JsonObject holder = st.companyOf(r.user) != null ? st.companyOf(r.user) : r.user;
        if (Store.activeVip(holder).equals("0")) return fail("请开通会员");
        if (!r.p("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("请输入正确的邮箱");
        JsonObject post = post(r.p("id"));
        if (post == null || !inTree(s(post, "cid"), "11") && !inTree(s(post, "cid"), "22")) return fail("模板不存在");
        JsonObject mail = obj("to", r.p("email"), "subject", s(post, "title"), "body", s(post, "content"), "created_at", String.valueOf(now()));
        st.mails.add(mail);
        System.out.println("E-mail to " + r.p("email") + ": " + s(post, "title"));
        return ok("发送成功");
    }

    // ---- catalogue ----

    private JsonArray plans(String list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray(list)) a.add(e);
        return a;
    }

    private JsonObject serviceView(JsonObject svc) {
        JsonObject o = pick(svc, "id", "title", "sub_title", "price", "image");
        o.addProperty("description", s(svc, "sub_title"));
        o.addProperty("information", s(svc, "title") + "：" + s(svc, "sub_title"));
        o.addProperty("content", "<p>" + s(svc, "title") + "</p><p>" + s(svc, "sub_title") + "</p>");
        if (s(svc, "price").isEmpty()) o.addProperty("price", "0.00");
        return o;
    }

    private MockResponse serviceDetail(String id) {
        JsonObject svc = st.service(id);
        return svc == null ? fail("服务不存在") : ok(serviceView(svc));
    }

    private JsonArray services(String pid) {
        JsonArray a = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("services")) if (s(e.getAsJsonObject(), "pid").equals(pid)) a.add(serviceView(e.getAsJsonObject()));
        return a;
    }

    private JsonArray lawyers() {
        JsonArray a = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("lawyers")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            int meets = 0, stars = 0, rated = 0;
            for (JsonObject o : st.orders.values()) {
                if (!s(o, "id").equals(s(l, "id"))) continue;
                if (s(o, "product_id").equals("16") && !s(o, "order_status").equals("4")) meets++;
                if (!s(o, "comment_star").isEmpty()) {
                    stars += i(o, "comment_star");
                    rated++;
                }
            }
            l.addProperty("subscribe_count", String.valueOf(meets));
            l.addProperty("order_star_all", String.valueOf(stars));
            l.addProperty("order_star_num", String.valueOf(rated));
            a.add(l);
        }
        return a;
    }

    private JsonArray sliders() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.seed.getAsJsonArray("sliders")) list.add(pick(e.getAsJsonObject(), "id", "title", "image", "information", "sort"));
        list.sort(Comparator.comparingInt(o -> i(o, "sort")));
        return Store.array(list);
    }

    private MockResponse sliderPage(Backend.Req r) {
        for (JsonElement e : st.seed.getAsJsonArray("sliders")) {
            JsonObject o = e.getAsJsonObject();
            if (s(o, "id").equals(r.p("id"))) return Backend.html(200, s(o, "title"), s(o, "content"));
        }
        return Backend.html(404, "未找到", "内容不存在");
    }

    private JsonObject post(String id) {
        for (JsonElement e : st.seed.getAsJsonArray("posts")) if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** Whether category cid is root or lies under it. */
    private boolean inTree(String cid, String root) {
        for (int guard = 0; guard < 10 && !cid.isEmpty() && !cid.equals("0"); guard++) {
            if (cid.equals(root)) return true;
            String parent = "0";
            for (JsonElement e : st.seed.getAsJsonArray("categories")) {
                if (s(e.getAsJsonObject(), "id").equals(cid)) parent = s(e.getAsJsonObject(), "pid");
            }
            cid = parent;
        }
        return false;
    }

    private MockResponse categories(Backend.Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("categories")) {
            if (s(e.getAsJsonObject(), "pid").equals(r.p("pid"))) a.add(pick(e.getAsJsonObject(), "id", "title"));
        }
        return ok(a);
    }

    /** cid with child 1 takes the whole subtree, child 0 the category alone; recommend 1 filters. */
    private MockResponse postsList(Backend.Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.seed.getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject();
            String cid = s(p, "cid");
            boolean match = r.p("cid").isEmpty() || (r.p("child").equals("1") ? inTree(cid, r.p("cid")) : cid.equals(r.p("cid")));
            if (!match || r.p("recommend").equals("1") && !s(p, "recommend").equals("1")) continue;
            JsonObject o = pick(p, "id", "title", "sub_title", "thumb");
            o.addProperty("pv", String.valueOf(st.views.getOrDefault(s(p, "id"), 0)));
            list.add(o);
        }
        list.sort(Comparator.comparingInt(o -> -i(o, "id")));
        return ok(data(page(list, r)));
    }

    private MockResponse postPage(String id) {
        JsonObject p = post(id);
        if (p == null) return Backend.html(404, "未找到", "文章不存在");
        st.views.merge(id, 1, Integer::sum);
        return Backend.html(200, s(p, "title"), s(p, "content"));
    }

    /** A page by symbol; a JSON content (vip, vipqy) is written as escaped text inside the content div. */
    private MockResponse postsInfo(Backend.Req r) {
        JsonObject pages = st.seed.getAsJsonObject("pages");
        JsonObject page = pages.has(r.p("symbol")) ? pages.getAsJsonObject(r.p("symbol")) : null;
        if (page == null) return Backend.html(404, "未找到", "页面不存在");
        JsonElement c = page.get("content");
        String content = c.isJsonPrimitive() ? c.getAsString() : c.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return Backend.html(200, s(page, "title"), content);
    }

    private MockResponse counterInfo(Backend.Req r) {
        for (JsonElement e : st.seed.getAsJsonObject("counter").getAsJsonArray("docs")) {
            JsonObject doc = e.getAsJsonObject();
            if (s(doc, "id").equals(r.p("id")) || r.p("id").isEmpty() && s(doc, "type").equals(r.p("type"))) {
                return Backend.html(200, s(doc, "title"), s(doc, "content"));
            }
        }
        return Backend.html(404, "未找到", "文件不存在");
    }

    private JsonObject stsToken() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject o = new JsonObject();
        // These STS fields are random text, not credentials issued by a real STS service.
        o.addProperty("AccessKeyId", "STS." + st.randomText(20));
        o.addProperty("AccessKeySecret", st.randomText(30));
        o.addProperty("SecurityToken", st.randomText(60));
        o.addProperty("Expiration", f.format(new java.util.Date(System.currentTimeMillis() + 3600_000L)));
        return o;
    }

    // ---- orders ----

    /** The main account uid of the caller's company, or null when the caller is not a main account. */
    private String main(Backend.Req r) {
        return s(r.user, "_kind").equals("main") ? s(r.user, "id") : null;
    }

    private List<String> accountsOf(String mainUid) {
        List<String> ids = new ArrayList<>();
        for (JsonObject u : st.users.values()) if (s(u, "_company").equals(mainUid)) ids.add(s(u, "id"));
        return ids;
    }

    /** Owner, the owner's company main account, or the order's lawyer may see an order. */
    private boolean mayRead(JsonObject user, JsonObject o) {
        String uid = s(user, "id");
        if (uid.equals(s(o, "uid")) || uid.equals(s(o, "id"))) return true;
        JsonObject owner = st.users.get(s(o, "uid"));
        return s(user, "_kind").equals("main") && owner != null && s(owner, "_company").equals(uid);
    }

    private MockResponse withOrder(Backend.Req r, boolean change, Function<JsonObject, MockResponse> f) {
        JsonObject o = st.orders.get(r.p("order_sn"));
        if (o == null || !mayRead(r.user, o)) return fail("订单不存在");
        if (change && s(o, "id").equals(s(r.user, "id"))) return fail("无权操作该订单");
        return f.apply(o);
    }

    private JsonObject newOrder(JsonObject user, String kind, String productId, String title, double price, double amount) {
        JsonObject o = new JsonObject();
        String sn = st.nextSn();
        o.addProperty("_no", st.nextId());
        o.addProperty("_kind", kind);
        o.addProperty("id", "");
        o.addProperty("uid", s(user, "id"));
        o.addProperty("co_username", s(user, "username"));
        o.addProperty("name", "");
        o.addProperty("avatar", "");
        o.addProperty("order_sn", sn);
        o.addProperty("order_status", "0");
        o.addProperty("product_id", productId);
        o.addProperty("product_title", title);
        o.addProperty("description", "");
        o.addProperty("price", money(price));
        o.addProperty("amount", money(amount));
        o.addProperty("images", "");
        o.addProperty("attribute", "{}");
        o.addProperty("pay_type", "");
        o.addProperty("paid_type", "");
        o.addProperty("pay_code", String.format("%06d", st.random.nextInt(1000000)));
        o.addProperty("pay_tips", "对公转账时请在备注中填写付款码");
        o.addProperty("created_at", String.valueOf(now()));
        for (String k : new String[]{"comment_at", "comment_content", "comment_star", "paid_at"}) o.addProperty(k, "");
        o.addProperty("is_deleted", "0");
        st.orders.put(sn, o);
        return o;
    }

    private void payType(JsonObject o, String type) {
        o.addProperty("pay_type", type);
        o.addProperty("paid_type", type);
    }

    /** The service price after the caller's VIP discount. */
    private double discounted(JsonObject user, double price) {
        JsonObject company = st.companyOf(user);
        String vip = Store.activeVip(company != null ? company : user);
        JsonObject plan = vip.equals("0") ? null : st.plan(company != null ? "company_vip_plans" : "vip_plans", vip);
        return plan == null ? price : price * d(s(plan, "vip_discount"));
    }

    /** Takes one use of the service's quota; an error text when none is left. */
    private String useQuota(JsonObject user, JsonObject svc, int delta) {
        String quota = s(svc, "quota");
        JsonObject company = st.companyOf(user);
        if (quota.equals("person") && company == null) {
            int left = i(user, "quantity");
            if (delta > 0 && left <= 0) return "请先开通会员或购买问题";
            user.addProperty("quantity", String.valueOf(left - delta));
            return null;
        }
        if (quota.isEmpty() || quota.equals("person") || company == null) return "该服务不支持次数支付";
        if (Store.activeVip(company).equals("0")) return "请先开通企业会员";
        int left = i(company, quota);
        if (left == -1) return null;
        if (delta > 0 && left <= 0) return "服务次数不足，请购买或升级会员";
        company.addProperty(quota, String.valueOf(left - delta));
        return null;
    }

    private MockResponse orderCreate(Backend.Req r) {
        JsonObject svc = st.service(r.p("pid"));
        if (svc == null || s(svc, "price").isEmpty()) return fail("服务不存在");
        if (r.p("problem").isEmpty()) return fail("请描述您的问题");
        String payType = r.p("pay_type");
        if (!payType.matches("[1-4]")) return fail("请选择支付方式");
        if (payType.equals("4") && st.companyOf(r.user) == null) return fail("仅企业可对公转账");
        if (payType.equals("3")) {
            String err = useQuota(r.user, svc, 1);
            if (err != null) return fail(err);
        }
        double price = d(s(svc, "price"));
        // Company VIP levels 1 and 2 pay the full price of 律师函 (12), as the app prices it.
        boolean full = s(svc, "id").equals("12") && Store.activeVip(st.companyOf(r.user)).matches("[12]");
        JsonObject o = newOrder(r.user, "service", s(svc, "id"), s(svc, "title"), price, payType.equals("3") ? 0 : full ? price : discounted(r.user, price));
        o.addProperty("description", r.p("problem"));
        o.addProperty("images", r.p("images"));
        o.addProperty("attribute", r.p("attribute").isEmpty() ? "{}" : r.p("attribute"));
        o.addProperty("order_type", r.p("order_type"));
        payType(o, payType);
        if (!payType.equals("3")) return ok(s(o, "order_sn"));
        start(o);
        return ok(conversation(o));
    }

    /** ChatList.DataBean: the order as a conversation with its lawyer. */
    private static JsonObject conversation(JsonObject o) {
        return pick(o, "id", "order_sn", "amount", "avatar", "created_at", "description", "name", "product_title");
    }

    /** A paid service order gets its lawyer and becomes a conversation. */
    private void start(JsonObject o) {
        o.addProperty("order_status", "1");
        o.addProperty("paid_at", String.valueOf(now()));
        JsonObject lawyer = st.peer(st.assignLawyer());
        o.addProperty("id", s(lawyer, "id"));
        o.addProperty("name", s(lawyer, "name"));
        o.addProperty("avatar", s(lawyer, "avatar"));
        backend.chat.systemMessage(s(o, "uid"), "订单已支付", "您的订单" + s(o, "order_sn") + "已支付，" + s(lawyer, "name") + "将为您服务", s(o, "order_sn"));
        backend.chat.orderNotice(o, "订单已开始，律师将尽快回复");
    }

    private static boolean isPaid(JsonObject o) {
        String status = s(o, "order_status");
        return !s(o, "paid_at").isEmpty() && !status.equals("4");
    }

    /** The payment service reports the money in (Backend.markPaid). */
    void paid(JsonObject o) {
        String status = s(o, "order_status");
        if (!status.equals("0") && !status.equals(transferred(o))) return;
        o.addProperty("_paid_money", true);
        if (s(o, "_kind").equals("vip")) {
            o.addProperty("order_status", "1");
            o.addProperty("paid_at", String.valueOf(now()));
            applyVip(o);
        } else if (s(o, "_kind").equals("service")) {
            start(o);
        }
    }

    private MockResponse cancel(JsonObject o) {
        String status = s(o, "order_status");
        if (!status.equals("0") || !s(o, "paid_at").isEmpty()) return fail("该订单不能取消");
        o.addProperty("order_status", "4");
        if (s(o, "_kind").equals("booking")) {
            useQuota(st.users.get(s(o, "uid")), st.service(s(o, "product_id")), -1);
            backend.chat.systemMessage(s(o, "uid"), "预约已取消", s(o, "product_title") + "预约已取消", s(o, "order_sn"));
        }
        return ok("订单已取消");
    }

    /** The status of an order whose bank transfer is announced: 2 for a VIP order, else 5. */
    private static String transferred(JsonObject o) {
        return s(o, "_kind").equals("vip") ? "2" : "5";
    }

    /** The customer says the bank transfer is made; the order waits for the money. */
    private MockResponse confirmTransfer(JsonObject o) {
        if (!s(o, "order_status").equals("0") || s(o, "_kind").equals("booking")) return fail("该订单不能确认付款");
        if (st.companyOf(st.users.get(s(o, "uid"))) == null) return fail("仅企业可对公转账");
        payType(o, "4");
        o.addProperty("order_status", transferred(o));
        return ok("付款确认成功");
    }

    private MockResponse orderFinish(Backend.Req r) {
        return withOrder(r, true, o -> {
            if (!s(o, "order_status").equals("1") || !s(o, "_kind").equals("service")) return fail("该订单不能结束");
            o.addProperty("order_status", "2");
            o.addProperty("finished_at", String.valueOf(now()));
            backend.chat.orderNotice(o, "本次服务已结束");
            backend.chat.systemMessage(s(o, "uid"), "服务已结束", "订单" + s(o, "order_sn") + "已结束，欢迎评价", s(o, "order_sn"));
            return ok("服务已结束");
        });
    }

    private MockResponse orderComment(Backend.Req r) {
        return withOrder(r, true, o -> {
            int star = i(obj("s", r.p("comment_star")), "s");
            if (star < 1 || star > 5) return fail("请选择评分");
            if (!s(o, "comment_at").isEmpty()) return fail("已评价");
            if (!s(o, "order_status").equals("1") && !s(o, "order_status").equals("2")) return fail("该订单不能评价");
            o.addProperty("comment_star", String.valueOf(star));
            o.addProperty("comment_content", r.p("comment_content"));
            o.addProperty("comment_at", String.valueOf(now()));
            return ok("评价成功");
        });
    }

    /** is_deleted 1 hides the order from the child account's list, 2 from every list. */
    private MockResponse orderDelete(Backend.Req r) {
        return withOrder(r, true, o -> {
            String status = s(o, "order_status");
            if (status.equals("1") || status.equals("5")) return fail("进行中的订单不能删除");
            if (!r.p("is_deleted").matches("[12]")) return fail("参数错误");
            o.addProperty("is_deleted", r.p("is_deleted"));
            return ok("删除成功");
        });
    }

    private MockResponse userOrders(Backend.Req r) {
        String status = r.p("status").isEmpty() ? "1" : r.p("status");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : newestFirst()) {
            if (s(o, "uid").equals(s(r.user, "id")) && s(o, "_kind").equals("service") && s(o, "order_status").equals(status)) {
                list.add(pick(o, "order_sn", "avatar", "description", "product_title", "created_at", "amount", "order_status"));
            }
        }
        return ok(data(page(list, r)));
    }

    /** CompanyOrders of the given accounts; orders with is_deleted >= hideFrom are left out. */
    private JsonObject companyOrders(Backend.Req r, List<String> uids, String hideFrom) {
        String status = r.params.containsKey("order_status") ? r.p("order_status") : r.p("status");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : newestFirst()) {
            if (!uids.contains(s(o, "uid")) || s(o, "_kind").equals("vip") || i(o, "is_deleted") >= i(obj("h", hideFrom), "h")) continue;
            if (!status.isEmpty() && !s(o, "order_status").equals(status)) continue;
            if (!r.p("product_id").isEmpty() && !s(o, "product_id").equals(r.p("product_id"))) continue;
            list.add(pick(o, "uid", "order_sn", "order_status", "product_id", "product_title", "description", "avatar", "co_username", "created_at", "comment_at", "amount"));
        }
        return data(page(list, r));
    }

    private List<JsonObject> newestFirst() {
        List<JsonObject> list = new ArrayList<>(st.orders.values());
        java.util.Collections.reverse(list);
        return list;
    }

    /** Spending: orders paid with money. amount = list price, discount = what was paid. */
    private MockResponse trades(Backend.Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : newestFirst()) {
            if (!s(o, "uid").equals(s(r.user, "id")) || !o.has("_paid_money")) continue;
            list.add(obj("title", s(o, "product_title"), "amount", s(o, "price"), "discount", s(o, "amount"), "created_at", s(o, "paid_at"), "order_sn", s(o, "order_sn")));
        }
        return ok(data(page(list, r)));
    }

    private MockResponse tradesForInvoice(Backend.Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject o : newestFirst()) {
            if (s(o, "uid").equals(s(r.user, "id")) && o.has("_paid_money") && !o.has("_invoiced")) {
                a.add(obj("id", s(o, "_no"), "title", s(o, "product_title"), "order_sn", s(o, "order_sn"), "created_at", s(o, "paid_at"), "discount", s(o, "amount")));
            }
        }
        return ok(a);
    }

    private MockResponse booking(Backend.Req r, String pid) {
        JsonObject company = st.companyOf(r.user);
        if (company == null) return fail("仅企业可预约");
        if (!r.p("pid").isEmpty() && !r.p("pid").equals(pid)) return fail("服务不存在");
        JsonObject attr;
        try {
            attr = JsonParser.parseString(r.p("attribute")).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("请填写预约信息");
        }
        LocalDate date;
        try {
            // The date as the booking screens show and send it, e.g. "2026年12月21日".
            date = LocalDate.parse(s(attr, "date"), java.time.format.DateTimeFormatter.ofPattern("y年M月d日"));
        } catch (RuntimeException e) {
            return fail("请选择日期");
        }
        String vip = Store.activeVip(company);
        String lawyer;
        if (pid.equals("16")) {
            lawyer = s(attr, "choose_lawyer");
            if (st.peer(lawyer) == null || lawyer.equals(s(st.seed.getAsJsonObject("cs"), "id"))) return fail("请选择律师");
            if (date.isBefore(LocalDate.now().plusDays(vip.equals("1") ? 3 : 2))) return fail("预约日期过早");
        } else {
            if (date.isBefore(LocalDate.now().plusDays(10))) return fail("培训需提前10天预约");
            if (date.getDayOfWeek() == DayOfWeek.SATURDAY || date.getDayOfWeek() == DayOfWeek.SUNDAY) return fail("培训仅限工作日");
            lawyer = st.assignLawyer();
        }
        JsonObject svc = st.service(pid);
        String err = useQuota(r.user, svc, 1);
        if (err != null) return fail(err);
        JsonObject o = newOrder(r.user, "booking", pid, s(svc, "title"), d(s(svc, "price")), 0);
        JsonObject l = st.peer(lawyer);
        o.addProperty("id", lawyer);
        o.addProperty("name", s(l, "name"));
        o.addProperty("avatar", s(l, "avatar"));
        o.addProperty("description", r.p("problem"));
        o.addProperty("attribute", attr.toString());
        o.addProperty("order_type", "2");
        payType(o, "3");
        backend.chat.systemMessage(s(r.user, "id"), "预约已提交", s(svc, "title") + "预约已提交，日期 " + date, s(o, "order_sn"));
        return ok(s(o, "order_sn"));
    }

    // ---- VIP and payment ----

    private MockResponse vipOrderCreate(Backend.Req r) {
        String payType = r.p("pay_type");
        JsonObject company = st.companyOf(r.user);
        if (company != null && !s(r.user, "_kind").equals("main")) return fail("子账号不能购买会员");
        if (!payType.matches(company != null ? "[124]" : "[12]")) return fail("请选择支付方式");
        String vip = r.p("vip");
        JsonObject o;
        if (vip.isEmpty() || vip.equals("0")) {
            if (company != null) return fail("企业账号请开通企业会员");
            JsonObject pack = st.service("1");
            double price = d(s(pack, "price"));
            o = newOrder(r.user, "vip", "1", s(pack, "title"), price, discounted(r.user, price));
            o.addProperty("vip_id", "0");
        } else {
            JsonObject plan = st.plan(company != null ? "company_vip_plans" : "vip_plans", vip);
            if (plan == null) return fail("会员等级不存在");
            String current = Store.activeVip(company != null ? company : r.user);
            if (Integer.parseInt(vip) < Integer.parseInt(current)) return fail("只能续费或升级到更高等级");
            double price = d(s(plan, "price")), pay = d(s(plan, "discount_price"));
            o = newOrder(r.user, "vip", "vip", s(plan, "vip_name"), price, pay > 0 ? pay : price);
            o.addProperty("vip_id", vip);
        }
        payType(o, payType);
        return ok(s(o, "order_sn"));
    }

    /** A paid VIP order: the level and expiry move on, questions and quotas are added. */
    private void applyVip(JsonObject o) {
        JsonObject user = st.users.get(s(o, "uid"));
        if (user == null) return;
        if (s(o, "vip_id").equals("0")) {
            user.addProperty("quantity", String.valueOf(i(user, "quantity") + i(st.service("1"), "quantity")));
            return;
        }
        JsonObject company = st.companyOf(user);
        JsonObject holder = company != null ? company : user;
        JsonObject plan = st.plan(company != null ? "company_vip_plans" : "vip_plans", s(o, "vip_id"));
        long from = Store.activeVip(holder).equals("0") ? now() : Long.parseLong(s(holder, "vip_expired"));
        holder.addProperty("vip", s(o, "vip_id"));
        holder.addProperty("vip_expired", String.valueOf(java.time.Instant.ofEpochSecond(from).atZone(java.time.ZoneId.systemDefault()).plusMonths(i(plan, "vip_expire")).toEpochSecond()));
        if (company == null) {
            user.addProperty("quantity", String.valueOf(i(user, "quantity") + i(plan, "questions")));
        } else {
            for (String k : new String[]{"consult_number", "file_number", "meet_number", "train_number"}) {
                int have = i(company, k), add = i(plan, k);
                company.addProperty(k, String.valueOf(have == -1 || add == -1 ? -1 : have + add));
            }
        }
        backend.chat.systemMessage(s(user, "id"), "会员已开通", s(plan, "vip_name") + "已开通", s(o, "order_sn"));
    }

    private MockResponse wxPay(JsonObject o) {
        if (!s(o, "order_status").equals("0")) return fail("订单状态不能支付");
        payType(o, "1");
        JsonObject pay = st.seed.getAsJsonObject("pay");
        String nonce = st.randomText(32);
        String time = String.valueOf(now());
        // The prepay id is derived here from an MD5 of order_sn and time, whereas in WeChat Pay it
        // is returned by the unified-order call.
        String prepay = "wx" + md5(s(o, "order_sn") + time).substring(0, 30);
        String text = "appid=" + s(pay, "wx_appid") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + s(pay, "mch_id")
                + "&prepayid=" + prepay + "&timestamp=" + time + "&key=" + s(pay, "wx_key");
        return ok(obj("appid", s(pay, "wx_appid"), "mch_id", s(pay, "mch_id"), "prepay_id", prepay, "nonce_str", nonce,
                "timestamp", time, "sign", md5(text).toUpperCase(java.util.Locale.ROOT)));
    }

    /** The order string the Alipay client SDK takes (payV2). */
    private MockResponse aliPay(JsonObject o) {
        if (!s(o, "order_status").equals("0")) return fail("订单状态不能支付");
        payType(o, "2");
        JsonObject biz = obj("out_trade_no", s(o, "order_sn"), "total_amount", s(o, "amount"), "subject", s(o, "product_title"), "product_code", "QUICK_MSECURITY_PAY");
        String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        String text = "app_id=" + s(st.seed.getAsJsonObject("pay"), "alipay_app_id") + "&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + ts + "&version=1.0";
        StringBuilder b = new StringBuilder();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            b.append(pair, 0, eq + 1).append(java.net.URLEncoder.encode(pair.substring(eq + 1), StandardCharsets.UTF_8)).append('&');
        }
        // The sign is Base64 of the MD5 hex of the unencoded text, not the SHA256withRSA signature
        // that Alipay's sign_type RSA2 stands for.
        String sign = java.util.Base64.getEncoder().encodeToString(md5(text).getBytes(StandardCharsets.UTF_8));
        return ok(b.append("sign=").append(java.net.URLEncoder.encode(sign, StandardCharsets.UTF_8)).toString());
    }

    private static String md5(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private MockResponse companyVipOrders(Backend.Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject o : newestFirst()) {
            if (s(o, "uid").equals(s(r.user, "id")) && s(o, "_kind").equals("vip")) {
                a.add(pick(o, "vip_id", "paid_type", "order_sn", "order_status", "created_at", "amount", "pay_code", "pay_tips", "product_title"));
            }
        }
        return ok(a);
    }

    // ---- chat ----

    private MockResponse chatList(Backend.Req r) {
        String status = r.p("status").isEmpty() ? "1" : r.p("status");
        String uid = s(r.user, "id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : newestFirst()) {
            if ((s(o, "uid").equals(uid) || s(o, "id").equals(uid)) && s(o, "_kind").equals("service") && s(o, "order_status").equals(status)) {
                list.add(conversation(o));
            }
        }
        return ok(data(page(list, r)));
    }

    /** The order's chat, newest first; sn "" is the caller's customer-service chat. */
    private MockResponse chatMsg(Backend.Req r, boolean filesOnly) {
        String sn = r.p("order_sn"), uid = s(r.user, "id");
        if (!sn.isEmpty() && (st.orders.get(sn) == null || !mayRead(r.user, st.orders.get(sn)))) return fail("订单不存在");
        JsonArray a = new JsonArray();
        for (int k = st.messages.size() - 1; k >= 0; k--) {
            JsonObject m = st.messages.get(k);
            if (!s(m, "sn").equals(sn)) continue;
            if (sn.isEmpty() && !s(m, "from_id").equals(uid) && !s(m, "to_id").equals(uid)) continue;
            if (filesOnly && !s(m, "type").equals("4")) continue;
            a.add(m);
        }
        return ok(a);
    }

    private MockResponse offline(Backend.Req r) {
        JsonArray a = new JsonArray();
        st.pending.getOrDefault(s(r.user, "id"), new java.util.LinkedHashMap<>()).values().forEach(a::add);
        return ok(a);
    }

    private MockResponse systemList(Backend.Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (int k = st.system.size() - 1; k >= 0; k--) {
            JsonObject m = st.system.get(k);
            if (s(m, "_uid").equals(s(r.user, "id"))) list.add(pub(m));
        }
        return ok(data(page(list, r)));
    }

    private MockResponse systemOffline(Backend.Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject m : st.system) {
            if (s(m, "_uid").equals(s(r.user, "id")) && !m.get("_delivered").getAsBoolean()) {
                m.addProperty("_delivered", true);
                a.add(pub(m));
            }
        }
        return ok(a);
    }

    // ---- company ----

    private MockResponse companyInfo(Backend.Req r) {
        JsonObject c = st.companyOf(r.user);
        if (c == null) return fail("非企业账号");
        JsonObject o = c.deepCopy();
        o.addProperty("vip", Store.activeVip(c));
        if (Store.activeVip(c).equals("0")) {
            for (String k : new String[]{"consult_number", "file_number", "meet_number", "train_number"}) o.addProperty(k, "0");
        }
        return ok(o);
    }

    private MockResponse companyUpdate(Backend.Req r, String... keys) {
        JsonObject c = st.companyOf(r.user);
        if (c == null || main(r) == null) return fail("仅主账号可修改");
        if (!r.p("recommend_id").isEmpty() && !s(c, "recommend_id").isEmpty()) return fail("推荐人只能填写一次");
        for (String k : keys) if (r.params.containsKey(k)) c.addProperty(k, r.p(k));
        return companyInfo(r);
    }

    /** Certification and changes that wait for review: every field is needed; status 1 = under review. */
    private MockResponse companyReview(Backend.Req r, String statusKey, String... keys) {
        JsonObject c = st.companyOf(r.user);
        if (c == null || main(r) == null) return fail("仅主账号可提交");
        for (String k : keys) if (r.p(k).isEmpty()) return fail("请填写完整信息");
        String prefix = statusKey.equals("auth_status") ? "auth_" : "";
        for (String k : keys) c.addProperty(prefix + k, r.p(k));
        c.addProperty(statusKey, "1");
        return ok("已提交审核");
    }

    private static JsonObject childView(JsonObject u) {
        JsonObject o = pick(u, "avatar", "co_mobile", "co_name", "co_email");
        o.addProperty("uid", s(u, "id"));
        o.addProperty("co_username", s(u, "username"));
        return o;
    }

    private MockResponse childList(Backend.Req r) {
        JsonObject c = st.companyOf(r.user);
        if (c == null) return fail("非企业账号");
        JsonArray a = new JsonArray();
        a.add(childView(st.users.get(s(c, "uid")))); // the main account first: the list labels its rows by position
        for (String id : accountsOf(s(c, "uid"))) if (s(st.users.get(id), "_kind").equals("child")) a.add(childView(st.users.get(id)));
        return ok(a);
    }

    private MockResponse childAdd(Backend.Req r) {
        JsonObject c = st.companyOf(r.user);
        if (c == null || main(r) == null) return fail("请联系主账号添加");
        String vip = Store.activeVip(c);
        if (vip.equals("0")) return fail("请先开通企业会员");
        int children = accountsOf(main(r)).size() - 1;
        if (children >= i(st.plan("company_vip_plans", vip), "child_number")) return fail("子账号数量已达上限");
        if (r.p("username").length() < 6) return fail("账号名至少6位");
        if (st.findUser("username", r.p("username")) != null) return fail("账号名已存在");
        if (r.p("password").length() < 6) return fail("密码至少6位");
        JsonObject u = st.newUser("child");
        u.addProperty("username", r.p("username"));
        u.addProperty("nickname", r.p("username"));
        u.addProperty("_password", r.p("password"));
        u.addProperty("_company", main(r));
        for (String k : new String[]{"co_mobile", "co_name", "co_email"}) u.addProperty(k, r.p(k));
        return ok(childView(u));
    }

    private JsonObject child(Backend.Req r) {
        JsonObject u = st.users.get(r.p("uid"));
        boolean own = u != null && s(u, "_kind").equals("child") && (s(u, "_company").equals(main(r)) || u == r.user);
        return own ? u : null;
    }

    private MockResponse childDelete(Backend.Req r) {
        JsonObject u = child(r);
        if (u == null || main(r) == null) return fail("子账号不存在");
        st.users.remove(s(u, "id"));
        backend.chat.kick(s(u, "id"));
        st.tokens.values().removeIf(t -> t[0].equals(s(u, "id")));
        return ok("已移除");
    }

    private MockResponse childEdit(Backend.Req r) {
        JsonObject u = child(r);
        if (u == null) return fail("子账号不存在");
        if (!r.p("password").isEmpty()) {
            if (r.p("password").length() < 6) return fail("密码至少6位");
            u.addProperty("_password", r.p("password"));
        }
        for (String k : new String[]{"co_mobile", "co_name", "co_email"}) if (r.params.containsKey(k)) u.addProperty(k, r.p(k));
        if (!r.p("avatar").isEmpty()) { // the picture's bytes in Base64: kept in the file store, linked as the avatar
            String key = "uploads/avatar/" + s(u, "id") + "-" + now() + ".jpg", object = st.seed.getAsJsonArray("buckets").get(0).getAsString() + "/" + key;
            st.objects.put(object, java.util.Base64.getMimeDecoder().decode(r.p("avatar")));
            st.types.put(object, "image/jpeg");
            u.addProperty("avatar", key);
        }
        return ok(childView(u));
    }

    // ---- invoices ----

    private MockResponse invoiceHead(Backend.Req r) {
        if (r.p("head_name").isEmpty()) return fail("请填写发票抬头");
        if (r.p("type").equals("1") && r.p("head_sn").isEmpty()) return fail("请填写税号");
        String uid = s(r.user, "id");
        JsonObject h = st.invoiceHeads.computeIfAbsent(uid, k -> obj("id", st.nextId()));
        for (String k : new String[]{"type", "head_name", "head_type", "head_sn", "address", "phone", "bank", "account"}) h.addProperty(k, r.p(k));
        return ok(h);
    }

    private MockResponse invoiceCreate(Backend.Req r) {
        if (r.p("head_name").isEmpty()) return fail("请填写发票抬头");
        List<JsonObject> picked = new ArrayList<>();
        for (String no : r.p("order_ids").split("-")) {
            JsonObject found = null;
            for (JsonObject o : st.orders.values()) {
                if (s(o, "_no").equals(no) && s(o, "uid").equals(s(r.user, "id")) && o.has("_paid_money") && !o.has("_invoiced")) found = o;
            }
            if (found == null) return fail("订单不可开票");
            picked.add(found);
        }
        double sum = 0;
        for (JsonObject o : picked) sum += d(s(o, "amount"));
        JsonObject inv = obj("id", st.nextId(), "uid", s(r.user, "id"), "amount", money(sum), "created_at", String.valueOf(now()), "status", "0", "order_ids", r.p("order_ids"));
        for (String k : new String[]{"head_name", "head_type", "head_sn", "type", "head_info_type", "bank", "address", "account", "phone"}) inv.addProperty(k, r.p(k));
        picked.forEach(o -> o.addProperty("_invoiced", inv.get("id").getAsString()));
        st.invoices.add(inv);
        return ok(inv);
    }

    private MockResponse invoiceList(Backend.Req r) {
        JsonArray a = new JsonArray();
        for (int k = st.invoices.size() - 1; k >= 0; k--) if (s(st.invoices.get(k), "uid").equals(s(r.user, "id"))) a.add(st.invoices.get(k));
        return ok(a);
    }

    private MockResponse invoiceView(Backend.Req r) {
        for (JsonObject inv : st.invoices) if (s(inv, "id").equals(r.p("id")) && s(inv, "uid").equals(s(r.user, "id"))) return ok(inv);
        return fail("发票不存在");
    }
}
