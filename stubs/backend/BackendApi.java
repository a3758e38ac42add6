// Stand-in for the app's backend server: the endpoints Http.post2 calls (users, sessions, posts,
// comments, likes, collections, follows, blocks, notifications, goods, orders, links, prompts, upload
// tokens), with all state in memory. BackendServer does the HTTP side and wraps what this returns in
// the {code, message, data, paginationVo} envelope.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

final class BackendApi {

    /** A refused call: becomes {code, message} with no data. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A list answer: data is the items, paginationVo {pageNo, totalCount}. */
    static final class Page {
        final JsonArray items = new JsonArray();
        int pageNo;
        int totalCount;
    }

    /** An uploaded file (upload host), served back at files/<key>. */
    static final class StoredFile {
        final byte[] bytes;
        final String contentType;

        StoredFile(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    static final int NO_USER = 401;
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    private static final class User {
        int id;
        String email;
        String phone;
        String salt;
        String passHash;
        String deviceId;
        String username;
        String profile;
        String headUrl;
        Res headBg;
        int sex;
        long coinCount;
        long created = System.currentTimeMillis();
        boolean member;
        int memberType = 200;
        String memberExpire;
        String inviteCode;
        Integer invitedBy;
        final Map<Integer, Long> follows = new LinkedHashMap<>();
        final Set<Integer> blocks = new LinkedHashSet<>();
        final Map<Integer, Long> collected = new LinkedHashMap<>();
    }

    private static final class Res {
        int id;
        String name;
        int fileType;
        int subType;
        float width;
        float height;
        String filepath;
        int userId;
        long fileByteSize;
        int guessWatchModel;
    }

    private static final class Post {
        int id;
        int userId;
        int type;
        int coinCount;
        int publicLevel;
        int clickCount;
        String title;
        String body;
        String description;
        String tagsStr;
        final List<String> tags = new ArrayList<>();
        List<Res> resources = new ArrayList<>();
        List<Res> downloads = new ArrayList<>();
        Res thumb;
        long created = System.currentTimeMillis();
        final Set<Integer> likes = new LinkedHashSet<>();
    }

    private static final class Comment {
        int id;
        int postId;
        int userId;
        Integer parentId;
        Integer replyId;
        String content;
        long created = System.currentTimeMillis();
        final Set<Integer> likes = new LinkedHashSet<>();
    }

    private static final class Noti {
        int id;
        int type;
        int toUserId;
        int fromUserId;
        Integer postId;
        Integer commentId;
        String title;
        String data;
        int readStatus;
        long created = System.currentTimeMillis();
    }

    private static final class Goods {
        int id;
        String name;
        String price;
        String decriptStr;
        String type;
        int coins;
        int memberType;
    }

    private static final class Order {
        String number;
        int userId;
        Goods goods;
        boolean paid; // nothing in this server pays: billing is a stand-in that answers unpaid
    }

    private static final class Code {
        String code;
        long expires;
    }

    private final PrintStream log;
    private final SecureRandom random = new SecureRandom();
    final Map<String, StoredFile> files = new ConcurrentHashMap<>();

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final List<Noti> notis = new ArrayList<>();
    private final Map<String, Integer> tags = new LinkedHashMap<>(); // lower-case name -> id
    private final Map<Integer, String> tagNames = new HashMap<>();
    private final List<Goods> goods = new ArrayList<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<String[]> bills = new ArrayList<>(); // userId, title, createTime, calculateType, price
    private final List<String[]> reports = new ArrayList<>();
    private int seq = 0;

    BackendApi(PrintStream log) {
        this.log = log;
        for (String t : Seed.TAGS) {
            tagId(t);
        }
        for (Object[] g : Seed.COIN_GOODS) {
            Goods x = new Goods();
            x.id = ++seq;
            x.name = (String) g[0];
            x.price = (String) g[1];
            x.decriptStr = (String) g[2];
            x.coins = (Integer) g[3];
            x.type = "100";
            goods.add(x);
        }
        for (Object[] g : Seed.MEMBER_GOODS) {
            Goods x = new Goods();
            x.id = ++seq;
            x.name = (String) g[0];
            x.price = (String) g[1];
            x.decriptStr = (String) g[2];
            x.memberType = (Integer) g[3];
            x.type = "200";
            goods.add(x);
        }
        User tester = newUser();
        tester.email = Seed.TESTER_EMAIL;
        tester.username = Seed.TESTER_NAME;
        setPassword(tester, Seed.TESTER_PASSWORD);
    }

    /** Runs one endpoint. Returns a JsonElement (data) or a Page; throws Fail for a refusal. */
    synchronized Object call(String path, Map<String, String> p, String base) {
        switch (path) {
            // ---------------- codes
            case "email/getVerificationCode.do":
                return sendCode(email(req(p, "email")));
            case "code/getVerification.do":
                return sendCode(phone(req(p, "phoneNumber")));
            // ---------------- user
            case "user/emailLogin.do": {
                User u = byEmail(email(req(p, "email")));
                if (u == null || u.passHash == null || !u.passHash.equals(hash(u.salt, req(p, "password")))) {
                    throw new Fail(1001, "wrong email or password");
                }
                return login(u);
            }
            case "user/emailRegister.do": {
                String email = email(req(p, "email"));
                String password = req(p, "password");
                if (byEmail(email) != null) {
                    throw new Fail(1002, "this email is already registered");
                }
                Integer inviter = inviter(p);
                checkCode(email, req(p, "code"));
                User u = guestOrNew(p);
                u.email = email;
                u.invitedBy = inviter;
                if (u.username == null || u.username.startsWith("Guest")) {
                    u.username = email.substring(0, email.indexOf('@'));
                }
                setPassword(u, password);
                return login(u);
            }
            case "user/resetPassword.do": {
                String email = email(req(p, "email"));
                String password = req(p, "password");
                User u = byEmail(email);
                if (u == null) {
                    throw new Fail(1003, "no account with this email");
                }
                checkCode(email, req(p, "code"));
                setPassword(u, password);
                return login(u);
            }
            case "user/phoneLogin.do": {
                String phone = phone(req(p, "phoneNumber"));
                User u = byPhone(phone);
                Integer inviter = u == null ? inviter(p) : null;
                checkCode(phone, req(p, "code"));
                if (u == null) {
                    u = guestOrNew(p);
                    u.phone = phone;
                    u.invitedBy = inviter;
                    if (u.username == null || u.username.startsWith("Guest")) {
                        u.username = "User" + phone.substring(Math.max(0, phone.length() - 4));
                    }
                }
                return login(u);
            }
            case "user/v1/visitorlogin.do": {
                String device = opt(p, "sessionkey");
                if (device == null) {
                    throw new Fail(1004, "device id is required");
                }
                User u = null;
                for (User x : users.values()) {
                    if (device.equals(x.deviceId)) {
                        u = x;
                    }
                }
                if (u == null) {
                    u = newUser();
                    u.deviceId = device;
                    u.username = "Guest" + u.id;
                }
                return login(u);
            }
            case "user/getUserInfoDetail.do":
            case "user/owndetailForPost.do": {
                User me = me(p);
                return userJson(me, me, opt(p, "sessionkey"));
            }
            case "user/delete.do":
                deleteUser(me(p));
                return new JsonObject();
            case "user/eidtorUserInfo.do":
                return editUser(me(p), p, base);
            case "user/otherdetailForPost.do":
                return userJson(user(reqInt(p, "otherUserId")), viewer(p), null);
            case "user/v1/follow.do": {
                User me = me(p);
                User other = user(reqInt(p, "followedUserId"));
                if (other == me) {
                    throw new Fail(1010, "you cannot follow yourself");
                }
                if (!me.follows.containsKey(other.id)) {
                    me.follows.put(other.id, System.currentTimeMillis());
                    notify(other.id, me.id, 140, null, null, me.username + " followed you", "");
                }
                return new JsonPrimitive(true);
            }
            case "user/v1/cancelfollow.do":
                me(p).follows.remove(reqInt(p, "followedUserId"));
                return new JsonPrimitive(true);
            case "user/v1/addBlackUser.do": {
                User me = me(p);
                User other = user(reqInt(p, "blackUserId"));
                if (other == me) {
                    throw new Fail(1011, "you cannot block yourself");
                }
                me.blocks.add(other.id);
                me.follows.remove(other.id);
                return new JsonPrimitive(true);
            }
            case "user/v1/followList.do": {
                User me = me(p);
                List<User> list = new ArrayList<>();
                List<Integer> ids = new ArrayList<>(me.follows.keySet());
                Collections.reverse(ids);
                for (Integer id : ids) {
                    if (users.containsKey(id)) {
                        list.add(users.get(id));
                    }
                }
                return userPage(list, me, p);
            }
            case "user/list3.do":
            case "user/recomendlist.do": {
                User viewer = viewer(p);
                String key = opt(p, "searchKey");
                if (key == null) {
                    key = opt(p, "keyword");
                }
                if (path.equals("user/list3.do") && key == null) {
                    throw new Fail(1012, "search text is required");
                }
                List<User> list = new ArrayList<>();
                for (User u : users.values()) {
                    if (viewer != null && (u == viewer || viewer.blocks.contains(u.id))) {
                        continue;
                    }
                    if (key != null && !u.username.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT))
                            && !String.valueOf(100000 + u.id).equals(key)) {
                        continue;
                    }
                    list.add(u);
                }
                if (path.equals("user/recomendlist.do")) {
                    Collections.sort(list, (a, b) -> fans(b) != fans(a) ? fans(b) - fans(a) : postCount(b) - postCount(a));
                }
                return userPage(list, viewer, p);
            }
            // ---------------- posts
            case "sharePost/add.do":
                return savePost(new Post(), me(p), p, base);
            case "sharePost/update.do":
                return savePost(ownPost(me(p), p), me(p), p, base);
            case "sharePost/delete.do":
                deletePost(ownPost(me(p), p));
                return new JsonPrimitive(true);
            case "sharePost/detail.do": {
                User viewer = viewer(p);
                Post post = post(reqInt(p, "sharePostId"));
                if (!visible(post, viewer, false)) {
                    throw new Fail(1020, "this post is only visible to the author's fans");
                }
                post.clickCount++;
                return postJson(post, viewer);
            }
            case "sharePost/list2.do":
            case "sharePost/list.do":
            case "sharePost/listOfOthers.do":
            case "sharePost/listOfFollow.do": {
                User viewer = path.equals("sharePost/listOfFollow.do") ? me(p) : viewer(p);
                String title = opt(p, "title");
                Integer author = optInt(p, "authorUserId");
                if (path.equals("sharePost/listOfOthers.do") && author == null) {
                    throw new Fail(1, "authorUserId is required");
                }
                List<Post> list = new ArrayList<>();
                for (Post post : posts.values()) {
                    if (!visible(post, viewer, true)
                            || (author != null && post.userId != author)
                            || (title != null && !post.title.toLowerCase(Locale.ROOT).contains(title.toLowerCase(Locale.ROOT)))
                            || (path.equals("sharePost/listOfFollow.do") && !viewer.follows.containsKey(post.userId))) {
                        continue;
                    }
                    list.add(post);
                }
                Collections.reverse(list);
                return postPage(list, viewer, p);
            }
            // ---------------- comments
            case "comment/v1/list.do": {
                User viewer = viewer(p);
                Integer parent = optInt(p, "commentId");
                List<Comment> list = new ArrayList<>();
                if (parent != null) {
                    Comment top = comment(parent);
                    list = replies(top.id);
                } else {
                    Post post = post(reqInt(p, "sharePostId"));
                    for (Comment c : comments.values()) {
                        if (c.postId == post.id && c.parentId == null) {
                            list.add(c);
                        }
                    }
                    Collections.reverse(list);
                }
                return paged(list, p, c -> commentJson(c, viewer, true));
            }
            case "comment/v1/add.do": {
                User me = me(p);
                Post post = post(reqInt(p, "sharePostId"));
                String content = req(p, "content").trim();
                if (content.isEmpty()) {
                    throw new Fail(1030, "the comment is empty");
                }
                Comment c = new Comment();
                c.postId = post.id;
                c.userId = me.id;
                c.content = content;
                Integer parentId = optInt(p, "parentId");
                Integer replyId = optInt(p, "replyId");
                Comment target = null;
                if (parentId != null) {
                    Comment parent = comment(parentId);
                    if (parent.postId != post.id || parent.parentId != null) {
                        throw new Fail(1031, "the comment replied to is not a top-level comment of this post");
                    }
                    target = parent;
                    if (replyId != null) {
                        target = comment(replyId);
                        if (target.parentId == null || !target.parentId.equals(parentId)) {
                            throw new Fail(1032, "the reply answered is not under this comment");
                        }
                    }
                    c.parentId = parentId;
                    c.replyId = replyId;
                }
                c.id = ++seq;
                comments.put(c.id, c);
                if (target == null) {
                    notify(post.userId, me.id, 110, post.id, c.id, me.username + " commented on your post", content);
                } else {
                    notify(target.userId, me.id, 120, post.id, c.id, me.username + " replied to your comment", content);
                }
                JsonObject o = commentJson(c, me, true);
                if (c.parentId == null) {
                    o.getAsJsonObject("paginationVo").addProperty("pageNo", 0);
                }
                return o;
            }
            // ---------------- likes and collections
            case "like/add.do":
            case "like/delete.do": {
                User me = me(p);
                boolean add = path.equals("like/add.do");
                Integer commentId = optInt(p, "commentId");
                if (commentId != null) {
                    Comment c = comment(commentId);
                    if (add && c.likes.add(me.id)) {
                        notify(c.userId, me.id, 130, c.postId, c.id, me.username + " liked your comment", c.content);
                    } else if (!add) {
                        c.likes.remove(me.id);
                    }
                } else {
                    Post post = post(reqInt(p, "sharePostId"));
                    if (add && post.likes.add(me.id)) {
                        notify(post.userId, me.id, 130, post.id, null, me.username + " liked your post", post.title);
                    } else if (!add) {
                        post.likes.remove(me.id);
                    }
                }
                return new JsonPrimitive(true);
            }
            case "collection/add2.do": {
                User me = me(p);
                Post post = post(reqInt(p, "sharePostId"));
                if (!me.collected.containsKey(post.id)) {
                    me.collected.put(post.id, System.currentTimeMillis());
                }
                return new JsonPrimitive(true);
            }
            case "collection/sharepostDelete.do":
                me(p).collected.remove(reqInt(p, "sharePostId"));
                return new JsonPrimitive(true);
            case "collection/postList.do": {
                User viewer = viewer(p);
                Integer owner = optInt(p, "authorUserId");
                User collector = owner != null ? user(owner) : me(p);
                List<Post> list = new ArrayList<>();
                List<Integer> ids = new ArrayList<>(collector.collected.keySet());
                Collections.reverse(ids);
                for (Integer id : ids) {
                    Post post = posts.get(id);
                    if (post != null && visible(post, viewer, true)) {
                        list.add(post);
                    }
                }
                return postPage(list, viewer, p);
            }
            // ---------------- notifications
            case "notification/unreadCountCategoryList.do": {
                User me = me(p);
                int[] counts = new int[3];
                for (Noti n : notis) {
                    int i = n.type == 110 || n.type == 120 ? 0 : n.type == 130 ? 1 : n.type == 140 ? 2 : -1;
                    if (i >= 0 && n.toUserId == me.id && n.readStatus != 1 && notiJson(n, me) != null) {
                        counts[i]++;
                    }
                }
                JsonArray a = new JsonArray();
                int[] types = {121, 130, 140};
                for (int i = 0; i < 3; i++) {
                    JsonObject o = new JsonObject();
                    o.addProperty("type", types[i]);
                    o.addProperty("unReadCount", counts[i]);
                    a.add(o);
                }
                return a;
            }
            case "notification/list2.do": {
                User me = me(p);
                Set<Integer> types = new HashSet<>();
                for (String t : req(p, "typeStr").split(";")) {
                    types.add(Integer.parseInt(t.trim()));
                }
                List<JsonObject> list = new ArrayList<>();
                for (int i = notis.size() - 1; i >= 0; i--) {
                    Noti n = notis.get(i);
                    JsonObject o = n.toUserId == me.id && types.contains(n.type) ? notiJson(n, me) : null;
                    if (o != null) {
                        list.add(o);
                    }
                }
                return paged(list, p, o -> o);
            }
            case "notification/updateReadStatus.do": {
                User me = me(p);
                int id = reqInt(p, "notiId");
                for (Noti n : notis) {
                    if (n.id == id && n.toUserId == me.id) {
                        n.readStatus = reqInt(p, "readStatus");
                        return new JsonPrimitive(true);
                    }
                }
                throw new Fail(1040, "notification not found");
            }
            // ---------------- other
            case "tag/posttaglist.do": {
                String name = opt(p, "name");
                List<JsonObject> list = new ArrayList<>();
                for (Map.Entry<String, Integer> e : tags.entrySet()) {
                    if (name == null || e.getKey().contains(name.toLowerCase(Locale.ROOT))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("id", e.getValue());
                        o.addProperty("name", tagNames.get(e.getValue()));
                        list.add(o);
                    }
                }
                return paged(list, p, o -> o);
            }
            case "report/info.do": {
                User me = me(p);
                String[] r = {String.valueOf(me.id), req(p, "type"), opt(p, "description"), time(System.currentTimeMillis())};
                reports.add(r);
                log.println("report #" + reports.size() + " from user " + me.id + ": type=" + r[1] + " description=" + r[2]);
                return new JsonPrimitive(true);
            }
            case "inviteCode/fetch.do": {
                User me = me(p);
                if (me.inviteCode == null) {
                    String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
                    do {
                        StringBuilder b = new StringBuilder();
                        for (int i = 0; i < 6; i++) {
                            b.append(alphabet.charAt(random.nextInt(alphabet.length())));
                        }
                        me.inviteCode = b.toString();
                    } while (byInviteCode(me.inviteCode) != me);
                }
                JsonObject o = new JsonObject();
                o.addProperty("code", me.inviteCode);
                return o;
            }
            case "goods/virtualCurrencyProductList.do":
            case "goods/virtualCurrencyProductList2.do": {
                String type = path.endsWith("2.do") ? opt(p, "type") : "100";
                List<JsonObject> list = new ArrayList<>();
                for (Goods g : goods) {
                    if (type == null || type.equals(g.type)) {
                        list.add(goodsJson(g));
                    }
                }
                return paged(list, p, o -> o);
            }
            case "order/requestCreateGoodsOrderForAndroid.do": {
                User me = me(p);
                int goodsId = reqInt(p, "goodsId");
                Goods g = null;
                for (Goods x : goods) {
                    if (x.id == goodsId) {
                        g = x;
                    }
                }
                if (g == null) {
                    throw new Fail(1050, "goods not found");
                }
                Order o = new Order();
                o.number = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + (++seq);
                o.userId = me.id;
                o.goods = g;
                orders.put(o.number, o);
                JsonObject j = new JsonObject();
                j.addProperty("orderNumber", o.number);
                j.addProperty("aliPayOrderId", "app_id=stand-in&method=alipay.trade.app.pay&out_trade_no=" + o.number
                        + "&total_amount=" + g.price + "&subject=" + urlEncode(g.name));
                j.addProperty("goodsId", g.id);
                j.addProperty("price", g.price);
                return j;
            }
            case "aliPay/verifyOrderForMembership.do": {
                Order o = orders.get(req(p, "serviceOrderId"));
                if (o == null || o.userId != reqInt(p, "userId")) {
                    throw new Fail(1051, "order not found");
                }
                if (!o.paid) {
                    throw new Fail(1052, "order not paid");
                }
                User u = user(o.userId);
                u.member = true;
                u.memberType = o.goods.memberType;
                Calendar cal = Calendar.getInstance();
                cal.add(o.goods.memberType == 25 ? Calendar.MONTH : Calendar.YEAR, o.goods.memberType == 11 ? 100 : 1);
                u.memberExpire = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US).format(cal.getTime());
                bills.add(new String[]{String.valueOf(u.id), o.goods.name, time(System.currentTimeMillis()), "2", o.goods.price});
                return userJson(u, u, null);
            }
            case "bill/billingRecorderlist.do": {
                User me = me(p);
                List<JsonObject> list = new ArrayList<>();
                for (int i = bills.size() - 1; i >= 0; i--) {
                    String[] b = bills.get(i);
                    if (b[0].equals(String.valueOf(me.id))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("title", b[1]);
                        o.addProperty("createTime", b[2]);
                        o.addProperty("calculateType", Integer.parseInt(b[3]));
                        o.addProperty("price", b[4]);
                        list.add(o);
                    }
                }
                return paged(list, p, o -> o);
            }
            case "weblink/all.do": {
                List<String[]> list = Arrays.asList(Seed.WEB_LINKS);
                Page page = page(list.size(), p);
                for (String[] l : slice(list, page, p)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("title", l[0]);
                    o.addProperty("url", l[1]);
                    page.items.add(o);
                }
                return page;
            }
            case "prompt/list.do": {
                Integer type = optInt(p, "type");
                Integer subType = optInt(p, "subType");
                List<Object[]> list = new ArrayList<>();
                for (Object[] pr : Seed.PROMPTS) {
                    if ((type == null || type.equals(pr[0])) && (subType == null || subType.equals(pr[1]))) {
                        list.add(pr);
                    }
                }
                Page page = page(list.size(), p);
                for (Object[] pr : slice(list, page, p)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("type", (Integer) pr[0]);
                    o.addProperty("subType", (Integer) pr[1]);
                    o.addProperty("data", (String) pr[2]);
                    o.addProperty("des", (String) pr[3]);
                    page.items.add(o);
                }
                return page;
            }
            case "upload/getToken.do": {
                me(p);
                JsonObject o = new JsonObject();
                o.addProperty("upToken", BackendServer.makeUpToken(3600));
                return o;
            }
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ users

    private User newUser() {
        User u = new User();
        u.id = ++seq;
        users.put(u.id, u);
        Noti n = new Noti(); // the platform message (typeStr "100") every new account starts with
        n.id = ++seq;
        n.type = 100;
        n.toUserId = u.id;
        n.fromUserId = u.id;
        n.title = "Welcome";
        n.data = "Welcome! Publish a post from a folder, follow people you like, and find your messages here.";
        notis.add(n);
        return u;
    }

    /** The guest account named by oldSessionKey (kept and upgraded), else a new account. */
    private User guestOrNew(Map<String, String> p) {
        String old = opt(p, "oldSessionKey");
        User guest = old == null ? null : users.get(sessions.get(old));
        if (guest != null && guest.email == null && guest.phone == null) {
            guest.deviceId = null; // the device gets a new guest account next time
            return guest;
        }
        return newUser();
    }

    private Integer inviter(Map<String, String> p) {
        String code = opt(p, "inviteCode");
        if (code == null) {
            return null;
        }
        User u = byInviteCode(code.trim().toUpperCase(Locale.ROOT));
        if (u == null) {
            throw new Fail(1005, "invite code not found");
        }
        return u.id;
    }

    private User byInviteCode(String code) {
        for (User u : users.values()) {
            if (code.equals(u.inviteCode)) {
                return u;
            }
        }
        return null;
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (email.equals(u.email)) {
                return u;
            }
        }
        return null;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private void setPassword(User u, String password) {
        if (password.isEmpty()) {
            throw new Fail(1006, "the password is empty");
        }
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        u.salt = Base64.getEncoder().encodeToString(salt);
        u.passHash = hash(u.salt, password);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return Base64.getEncoder().encodeToString(md.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject login(User u) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, u.id);
        log.println("session for user " + u.id + " (" + u.username + "): " + key);
        return userJson(u, u, key);
    }

    private JsonPrimitive sendCode(String target) {
        Code c = new Code();
        c.code = String.valueOf(100000 + random.nextInt(900000));
        c.expires = System.currentTimeMillis() + CODE_LIFETIME_MS;
        codes.put(target, c); // a newer code replaces the older one
        log.println("verification code for " + target + ": " + c.code);
        return new JsonPrimitive(true);
    }

    private void checkCode(String target, String code) {
        Code c = codes.get(target);
        if (c == null || !c.code.equals(code.trim())) {
            throw new Fail(1007, "wrong verification code");
        }
        if (System.currentTimeMillis() > c.expires) {
            codes.remove(target);
            throw new Fail(1008, "the verification code has expired, please ask for a new one");
        }
        codes.remove(target);
    }

    private static String email(String s) {
        s = s.trim().toLowerCase(Locale.ROOT);
        if (s.indexOf('@') <= 0 || s.indexOf('@') == s.length() - 1) {
            throw new Fail(1009, "invalid email address");
        }
        return s;
    }

    private static String phone(String s) {
        s = s.trim().replace(" ", "");
        if (!s.matches("\\+?[0-9]{5,15}")) {
            throw new Fail(1009, "invalid phone number");
        }
        return s;
    }

    private User me(Map<String, String> p) {
        User u = viewer(p);
        if (u == null) {
            throw new Fail(NO_USER, "please log in first");
        }
        return u;
    }

    private User viewer(Map<String, String> p) {
        String key = opt(p, "sessionkey");
        if (key == null) {
            key = opt(p, "sessionKey");
        }
        Integer id = key == null ? null : sessions.get(key);
        return id == null ? null : users.get(id);
    }

    private User user(int id) {
        User u = users.get(id);
        if (u == null) {
            throw new Fail(1013, "user not found");
        }
        return u;
    }

    private JsonObject editUser(User me, Map<String, String> p, String base) {
        String name = opt(p, "username");
        if (name != null) {
            if (name.trim().isEmpty()) {
                throw new Fail(1014, "the name is empty");
            }
            me.username = name.trim();
        }
        Integer sex = optInt(p, "sex");
        if (sex != null) {
            if (sex < 0 || sex > 2) {
                throw new Fail(1015, "sex must be 1 (man) or 2 (woman)");
            }
            me.sex = sex;
        }
        if (p.containsKey("profile")) {
            me.profile = p.get("profile");
        }
        String head = opt(p, "jsonHeadResouce");
        if (head != null) {
            Res r = resFrom(parseObject(head), me.id, base);
            me.headUrl = r.filepath;
        }
        String bg = opt(p, "jsonHeadBgResouce");
        if (bg != null) {
            Res r = resFrom(parseObject(bg), me.id, base);
            if (r != null && me.headBg != null) {
                r.id = me.headBg.id;
            }
            me.headBg = r;
        }
        return userJson(me, me, opt(p, "sessionkey"));
    }

    private void deleteUser(User u) {
        users.remove(u.id);
        sessions.values().removeIf(id -> id == u.id);
        for (Post post : new ArrayList<>(posts.values())) {
            post.likes.remove(u.id);
            if (post.userId == u.id) {
                deletePost(post);
            }
        }
        for (Comment c : new ArrayList<>(comments.values())) {
            c.likes.remove(u.id);
            if (c.userId == u.id && comments.containsKey(c.id)) {
                deleteComment(c);
            }
        }
        for (User x : users.values()) {
            x.follows.remove(u.id);
            x.blocks.remove(u.id);
        }
        notis.removeIf(n -> n.toUserId == u.id || n.fromUserId == u.id);
        log.println("user " + u.id + " deleted");
    }

    private int fans(User u) {
        int n = 0;
        for (User x : users.values()) {
            if (x.follows.containsKey(u.id)) {
                n++;
            }
        }
        return n;
    }

    private int postCount(User u) {
        int n = 0;
        for (Post post : posts.values()) {
            if (post.userId == u.id) {
                n++;
            }
        }
        return n;
    }

    private JsonObject userJson(User u, User viewer, String sessionKey) {
        boolean own = viewer == u;
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("sex", u.sex);
        if (u.headUrl != null) {
            o.addProperty("headUrl", u.headUrl);
        }
        if (own && u.email != null) {
            o.addProperty("email", u.email);
        }
        if (own && u.phone != null) {
            o.addProperty("phone", u.phone);
        }
        int liked = 0;
        for (Post post : posts.values()) {
            if (post.userId == u.id) {
                liked += post.likes.size();
            }
        }
        o.addProperty("coinCount", u.coinCount);
        o.addProperty("followCount", u.follows.size());
        o.addProperty("fansCount", fans(u));
        o.addProperty("allPostLikedCount", liked);
        o.addProperty("isFollowed", viewer != null && viewer.follows.containsKey(u.id));
        o.addProperty("username", u.username);
        o.addProperty("createTime", time(u.created));
        if (u.headBg != null) {
            o.add("headBgResource", resJson(u.headBg));
        }
        JsonObject ext = new JsonObject();
        ext.addProperty("id", u.id);
        ext.addProperty("plartformCode", String.valueOf(100000 + u.id));
        ext.addProperty("isMemebership", u.member);
        if (u.memberExpire != null) {
            ext.addProperty("membershipExpirationTime", u.memberExpire);
        }
        ext.addProperty("memershipType", u.memberType);
        if (own && sessionKey != null) {
            ext.addProperty("sessionKey", sessionKey);
        }
        if (u.profile != null) {
            ext.addProperty("profile", u.profile);
        }
        o.add("userExt", ext);
        return o;
    }

    private Page userPage(List<User> list, User viewer, Map<String, String> p) {
        return paged(list, p, u -> userJson(u, viewer, null));
    }

    // ------------------------------------------------------------------ posts

    private Post post(int id) {
        Post post = posts.get(id);
        if (post == null) {
            throw new Fail(1021, "post not found");
        }
        return post;
    }

    private Post ownPost(User me, Map<String, String> p) {
        Post post = post(reqInt(p, "sharePostId"));
        if (post.userId != me.id) {
            throw new Fail(1022, "only the author can change this post");
        }
        return post;
    }

    /** Hidden: posts of users the viewer blocked (in lists), fans-only posts to non-fans. */
    private boolean visible(Post post, User viewer, boolean inList) {
        if (inList && viewer != null && viewer.blocks.contains(post.userId)) {
            return false;
        }
        return post.publicLevel != 10 || (viewer != null
                && (viewer.id == post.userId || viewer.follows.containsKey(post.userId)));
    }

    private JsonObject savePost(Post post, User me, Map<String, String> p, String base) {
        String title = req(p, "title").trim();
        if (title.isEmpty()) {
            throw new Fail(1023, "the title is empty");
        }
        List<Res> resources = new ArrayList<>();
        List<Res> downloads = new ArrayList<>();
        Res thumb = null;
        JsonElement items;
        try {
            items = JsonParser.parseString(req(p, "jsonResourceUrls"));
        } catch (RuntimeException e) {
            throw new Fail(1024, "jsonResourceUrls is not JSON");
        }
        if (!items.isJsonArray()) {
            throw new Fail(1024, "jsonResourceUrls is not a JSON array");
        }
        for (JsonElement e : items.getAsJsonArray()) {
            Res r = e.isJsonObject() ? resFrom(e.getAsJsonObject(), me.id, base) : null;
            if (r == null) {
                continue; // an item whose upload failed has no url
            }
            if (r.subType == 3) {
                thumb = r;
            } else if (r.subType == 40 || r.subType == 41) {
                downloads.add(r);
            } else {
                resources.add(r);
            }
        }
        if (post.id == 0) {
            post.id = ++seq;
            post.userId = me.id;
            post.coinCount = Math.max(0, optInt(p, "coinCount") == null ? 0 : optInt(p, "coinCount"));
            post.publicLevel = optInt(p, "publicLevel") == null ? 0 : optInt(p, "publicLevel");
            posts.put(post.id, post);
        }
        post.type = optInt(p, "type") == null ? 6 : optInt(p, "type");
        post.title = title;
        post.body = opt(p, "body") == null ? "" : p.get("body");
        post.description = opt(p, "description");
        post.tags.clear();
        String tagsStr = opt(p, "tags");
        if (tagsStr != null) {
            for (String t : tagsStr.split("#")) {
                t = t.trim();
                if (!t.isEmpty() && !post.tags.contains(t)) {
                    post.tags.add(t);
                    tagId(t);
                }
            }
        }
        StringBuilder all = new StringBuilder();
        for (String t : post.tags) {
            all.append(all.length() == 0 ? "#" : " #").append(t);
        }
        post.tagsStr = all.toString();
        if (!resources.isEmpty() || thumb != null || post.resources.isEmpty()) {
            post.resources = resources;
            post.thumb = thumb;
        }
        if (!downloads.isEmpty()) {
            post.downloads = downloads;
        }
        log.println("post " + post.id + " saved by user " + me.id + ": \"" + post.title + "\", "
                + post.resources.size() + " resources, " + post.downloads.size() + " downloads");
        return postJson(post, me);
    }

    private void deletePost(Post post) {
        posts.remove(post.id);
        comments.values().removeIf(c -> c.postId == post.id);
        for (User u : users.values()) {
            u.collected.remove(post.id);
        }
        notis.removeIf(n -> n.postId != null && n.postId == post.id);
    }

    private void deleteComment(Comment c) {
        comments.values().removeIf(x -> x.id == c.id || (x.parentId != null && x.parentId == c.id));
    }

    private int tagId(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        Integer id = tags.get(key);
        if (id == null) {
            id = ++seq;
            tags.put(key, id);
            tagNames.put(id, name);
        }
        return id;
    }

    private Res resFrom(JsonObject it, int userId, String base) {
        String url = str(it, "url");
        if (url == null || url.isEmpty()) {
            return null;
        }
        Res r = new Res();
        r.id = ++seq;
        r.userId = userId;
        r.name = str(it, "name");
        r.fileType = it.has("fileType") ? it.get("fileType").getAsInt() : 0;
        r.subType = it.has("subType") ? it.get("subType").getAsInt() : 0;
        r.width = it.has("width") ? it.get("width").getAsFloat() : 0;
        r.height = it.has("height") ? it.get("height").getAsFloat() : 0;
        r.guessWatchModel = it.has("guessWatchModel") ? it.get("guessWatchModel").getAsInt() : 0;
        r.fileByteSize = it.has("fileByteSize") ? it.get("fileByteSize").getAsLong() : 0;
        boolean absolute = url.startsWith("http://") || url.startsWith("https://");
        r.filepath = absolute ? url : base + "files/" + urlEncode(url).replace("+", "%20");
        StoredFile f = absolute ? null : files.get(url);
        if (r.fileByteSize == 0 && f != null) {
            r.fileByteSize = f.bytes.length;
        }
        return r;
    }

    private static JsonObject resJson(Res r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        if (r.name != null) {
            o.addProperty("name", r.name);
        }
        o.addProperty("fileType", r.fileType);
        o.addProperty("subType", r.subType);
        o.addProperty("width", r.width);
        o.addProperty("height", r.height);
        o.addProperty("filepath", r.filepath);
        o.addProperty("userId", r.userId);
        o.addProperty("fileByteSize", r.fileByteSize);
        o.addProperty("guessWatchModel", r.guessWatchModel);
        return o;
    }

    private JsonObject postJson(Post post, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", post.id);
        o.addProperty("title", post.title);
        o.addProperty("type", post.type);
        if (post.description != null) {
            o.addProperty("description", post.description);
        }
        o.addProperty("body", post.body);
        JsonArray tagVos = new JsonArray();
        for (String t : post.tags) {
            JsonObject tv = new JsonObject();
            tv.addProperty("id", tagId(t));
            tv.addProperty("name", t);
            tagVos.add(tv);
        }
        o.add("postTagVos", tagVos);
        o.addProperty("allTagsStr", post.tagsStr);
        JsonArray res = new JsonArray();
        for (Res r : post.resources) {
            res.add(resJson(r));
        }
        o.add("resources", res);
        if (post.thumb != null) {
            o.add("thumResource", resJson(post.thumb));
        }
        JsonArray dl = new JsonArray();
        for (Res r : post.downloads) {
            dl.add(resJson(r));
        }
        o.add("downlaodResources", dl);
        int commentCount = 0;
        for (Comment c : comments.values()) {
            if (c.postId == post.id) {
                commentCount++;
            }
        }
        int collected = 0;
        for (User u : users.values()) {
            if (u.collected.containsKey(post.id)) {
                collected++;
            }
        }
        o.addProperty("clickCount", post.clickCount);
        o.addProperty("likeCount", post.likes.size());
        o.addProperty("collectedCount", collected);
        o.addProperty("commentCount", commentCount);
        o.addProperty("coinCount", post.coinCount);
        o.addProperty("publicLevel", post.publicLevel);
        o.addProperty("createTime", time(post.created));
        o.add("userVo", userJson(users.get(post.userId), viewer, null));
        o.addProperty("isLiked", viewer != null && post.likes.contains(viewer.id));
        o.addProperty("isColleted", viewer != null && viewer.collected.containsKey(post.id));
        o.addProperty("status", 1);
        o.addProperty("recommendStarLevel", 0);
        o.addProperty("freePreviewDuration", 0);
        return o;
    }

    private Page postPage(List<Post> list, User viewer, Map<String, String> p) {
        return paged(list, p, post -> postJson(post, viewer));
    }

    // ------------------------------------------------------------------ comments and notifications

    private Comment comment(int id) {
        Comment c = comments.get(id);
        if (c == null) {
            throw new Fail(1033, "comment not found");
        }
        return c;
    }

    private List<Comment> replies(int parentId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.parentId != null && c.parentId == parentId) {
                list.add(c);
            }
        }
        return list;
    }

    private JsonObject commentJson(Comment c, User viewer, boolean withReplies) {
        User author = users.get(c.userId);
        Post post = posts.get(c.postId);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("sharePostId", c.postId);
        if (c.parentId != null) {
            o.addProperty("parentId", c.parentId);
        }
        if (c.replyId != null) {
            o.addProperty("replyId", c.replyId);
        }
        o.addProperty("subType", c.parentId == null ? 1 : 2);
        o.addProperty("userId", c.userId);
        o.addProperty("userName", author.username);
        if (author.headUrl != null) {
            o.addProperty("userHeadUrl", author.headUrl);
        }
        o.addProperty("content", c.content);
        o.addProperty("likeCount", c.likes.size());
        o.addProperty("isLiked", viewer != null && c.likes.contains(viewer.id));
        o.addProperty("isPostAuthor", post != null && post.userId == c.userId);
        o.addProperty("createTime", time(c.created));
        if (c.parentId != null) {
            Comment answered = comments.get(c.replyId != null ? c.replyId : c.parentId);
            User to = answered == null ? null : users.get(answered.userId);
            if (to != null) {
                o.addProperty("replayAuthorname", to.username);
            }
        } else if (withReplies) {
            List<Comment> replies = replies(c.id);
            JsonArray sub = new JsonArray();
            // A preview of the first replies: the "more" button then loads pages of 6 (page 1 replaces the preview).
            for (Comment r : replies.subList(0, Math.min(2, replies.size()))) {
                sub.add(commentJson(r, viewer, false));
            }
            o.add("subList", sub);
            JsonObject pv = new JsonObject();
            pv.addProperty("pageNo", 1);
            pv.addProperty("totalCount", replies.size());
            o.add("paginationVo", pv);
        }
        return o;
    }

    private void notify(int to, int from, int type, Integer postId, Integer commentId, String title, String data) {
        if (to == from) {
            return;
        }
        Noti n = new Noti();
        n.id = ++seq;
        n.type = type;
        n.toUserId = to;
        n.fromUserId = from;
        n.postId = postId;
        n.commentId = commentId;
        n.title = title;
        n.data = data;
        notis.add(n);
    }

    /** A notification as list2.do gives it (times as epoch-ms strings), or null when its subject is gone. */
    private JsonObject notiJson(Noti n, User me) {
        User from = users.get(n.fromUserId);
        Post post = n.postId == null ? null : posts.get(n.postId);
        Comment comment = n.commentId == null ? null : comments.get(n.commentId);
        if (from == null || (n.postId != null && post == null) || (n.commentId != null && comment == null)) {
            return null;
        }
        String epoch = String.valueOf(n.created);
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("type", n.type);
        o.addProperty("title", n.title);
        o.addProperty("data", n.data);
        o.addProperty("readStatus", n.readStatus);
        o.addProperty("createTime", epoch);
        if (post != null) {
            Res cover = post.thumb != null ? post.thumb : post.resources.isEmpty() ? null : post.resources.get(0);
            if (cover != null) {
                o.addProperty("thumPicPath", cover.filepath);
            }
        }
        if (n.type == 110 || n.type == 120) {
            JsonObject cv = commentJson(comment, me, false);
            cv.addProperty("createTime", epoch);
            cv.add("sharePostVo", postJson(post, me));
            o.add("commentVo", cv);
        } else if (n.type == 130) {
            JsonObject lv = new JsonObject();
            lv.add("userVo", userJson(from, me, null));
            lv.addProperty("createTime", epoch);
            lv.add("sharePostVo", postJson(post, me));
            o.add("likeVo", lv);
        } else if (n.type == 140) {
            JsonObject fv = userJson(from, me, null);
            fv.addProperty("createTime", epoch);
            o.add("fllowUserVo", fv);
        }
        return o;
    }

    private static JsonObject goodsJson(Goods g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("name", g.name);
        o.addProperty("price", g.price);
        o.addProperty("decriptStr", g.decriptStr);
        o.addProperty("type", g.type);
        if (g.coins > 0) {
            o.addProperty("coinCount", g.coins);
        }
        if (g.memberType > 0) {
            o.addProperty("memershipType", g.memberType);
        }
        return o;
    }

    // ------------------------------------------------------------------ helpers

    /** pageNumber starts at 1 (every caller's first page). */
    private static Page page(int total, Map<String, String> p) {
        Page page = new Page();
        Integer n = optInt(p, "pageNumber");
        page.pageNo = n == null || n < 1 ? 1 : n;
        page.totalCount = total;
        return page;
    }

    /** The page the request asks for, each item of it turned into JSON. */
    private static <T> Page paged(List<T> list, Map<String, String> p, Function<T, JsonElement> toJson) {
        Page page = page(list.size(), p);
        for (T item : slice(list, page, p)) {
            page.items.add(toJson.apply(item));
        }
        return page;
    }

    private static <T> List<T> slice(List<T> list, Page page, Map<String, String> p) {
        Integer size = optInt(p, "pageSize");
        int s = size == null || size < 1 ? 20 : Math.min(size, 100);
        int from = (page.pageNo - 1) * s;
        return from >= list.size() ? Collections.<T>emptyList() : list.subList(from, Math.min(list.size(), from + s));
    }

    /** A parameter, or null when missing, empty or the text "null" (what the app sends for no value). */
    static String opt(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    private static String req(Map<String, String> p, String key) {
        String v = opt(p, key);
        if (v == null) {
            throw new Fail(1, key + " is required");
        }
        return v;
    }

    private static Integer optInt(Map<String, String> p, String key) {
        String v = opt(p, key);
        if (v == null) {
            return null;
        }
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(1, key + " is not a number");
        }
    }

    private static int reqInt(Map<String, String> p, String key) {
        req(p, key);
        return optInt(p, key);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject parseObject(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(1, "not a JSON object: " + json);
        }
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
