/*
 * Stand-in backend (not the real servers): the shopping mall and the ad lists: areas, categories
 * and goods, favourites, the cart, delivery addresses, orders with their state changes,
 * evaluations and refunds, the service phone and the Alipay order string. Every call names its
 * user by ukey. Lists page by endindex, a 1-based start row (0 counts as 1).
 * Order status: 1 待付款, 2 待发货, 3 待收货, 4 待评价, 5 已完成, 6 已取消, 7 退款中.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class MallRoutes {

    private static final int PAGE = 10;

    private MallRoutes() {
    }

    static void register() {
        Backend.route("api/get_Ads.ashx", MallRoutes::ads);
        Backend.route("Api/mall/get_area.ashx", MallRoutes::areas);
        Backend.route("api/mall/get_Category.ashx", req -> Backend.ok(State.table("mall_categories")));
        Backend.route("api/mall/get_Goods.ashx", MallRoutes::goods);
        Backend.route("api/mall/get_GoodDetails.ashx", MallRoutes::goodDetails);
        Backend.route("api/mall/get_Favorites.ashx", MallRoutes::favorites);
        Backend.route("api/mall/post_FavoritesAdd.ashx", MallRoutes::addFavorite);
        Backend.route("api/mall/post_FavoritesDelete.ashx", MallRoutes::deleteFavorite);
        Backend.route("api/mall/post_cartAdd.ashx", MallRoutes::addToCart);
        Backend.route("api/mall/get_cartList.ashx", MallRoutes::cart);
        Backend.route("api/mall/post_cartUpdate.ashx", MallRoutes::updateCart);
        Backend.route("api/mall/post_cartDelete.ashx", MallRoutes::deleteFromCart);
        Backend.route("api/mall/get_myAddress.ashx", MallRoutes::addresses);
        Backend.route("api/mall/get_defaultAddress.ashx", MallRoutes::defaultAddress);
        Backend.route("api/mall/post_addAddress.ashx", MallRoutes::addAddress);
        Backend.route("api/mall/post_editAddress.ashx", MallRoutes::editAddress);
        Backend.route("api/mall/post_setdefaultAddress.ashx", MallRoutes::setDefaultAddress);
        Backend.route("api/mall/post_deleteAddress.ashx", MallRoutes::deleteAddress);
        Backend.route("api/mall/post_ordersubmit.ashx", MallRoutes::submitOrder);
        Backend.route("api/mall/get_myorders.ashx", MallRoutes::orders);
        Backend.route("api/mall/post_changeOrderSta.ashx", MallRoutes::changeOrder);
        Backend.route("api/mall/post_OrderEvaluate.ashx", MallRoutes::evaluate);
        Backend.route("api/mall/post_OrderRefund.ashx", MallRoutes::refund);
        Backend.route("api/mall/get_mallInfo.ashx", req -> Backend.ok(State.table("mall_info")));
        Backend.route("api/mall/post_AliPay.ashx", MallRoutes::aliPay);
    }

    /** type: the ads of that place (3 = the mall). */
    static Object ads(Request req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject ad : State.where("ads", "type", req.param("type", ""))) {
            JsonObject o = new JsonObject();
            for (String key : new String[] {"picurl", "title", "url"}) {
                o.addProperty(key, State.str(ad, key));
            }
            list.add(o);
        }
        return Backend.ok(list);
    }

    /** No pid: the provinces; pid: that province's cities. */
    static Object areas(Request req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject area : State.where("mall_areas", "parent", req.param("pid", "0"))) {
            JsonObject o = new JsonObject();
            o.add("id", area.get("id"));
            o.addProperty("title", State.str(area, "title"));
            list.add(o);
        }
        return Backend.ok(list);
    }

    /**
     * rec: goods carrying that flag (2 hot, 4 new, 8 recommended); cate: one category; pid/cid:
     * goods sold in that province and city (area 0 sells everywhere). Paged when endindex is sent.
     */
    static Object goods(Request req) {
        int rec = req.intParam("rec", 0);
        int cate = req.intParam("cate", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject good : State.table("mall_goods")) {
            if ((rec == 0 || (number(good, "rec") & rec) != 0)
                    && (cate == 0 || number(good, "cate") == cate)
                    && inArea(good, "pid", req.param("pid")) && inArea(good, "cid", req.param("cid"))) {
                list.add(goodView(good, req.param("ukey")));
            }
        }
        return Backend.ok(req.param("endindex") == null ? list : page(list, req));
    }

    static Object goodDetails(Request req) {
        JsonObject good = State.find("mall_goods", "id", req.param("id"));
        return good == null ? Backend.fail("商品不存在") : Backend.ok(goodView(good, req.param("ukey")));
    }

    static Object favorites(Request req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject fav : State.where("mall_favorites", "uid", req.param("ukey"))) {
            JsonObject good = State.find("mall_goods", "id", State.str(fav, "productid"));
            if (good != null) {
                JsonObject o = new JsonObject();
                o.addProperty("FavoId", State.str(fav, "id"));
                o.add("good", capitalGood(good));
                list.add(o);
            }
        }
        return Backend.ok(page(list, req));
    }

    /** pid: the product to favour, once per user. */
    static Object addFavorite(Request req) {
        JsonObject user = user(req);
        JsonObject good = State.find("mall_goods", "id", req.param("pid"));
        if (user == null || good == null) {
            return Backend.fail(user == null ? "用户不存在" : "商品不存在");
        }
        if (favorite(req.param("ukey"), req.param("pid")) != null) {
            return Backend.fail("您已收藏过该商品");
        }
        JsonObject fav = new JsonObject();
        fav.addProperty("id", State.nextId());
        fav.addProperty("uid", req.param("ukey"));
        fav.add("productid", good.get("id"));
        State.table("mall_favorites").add(fav);
        return Backend.ok("收藏成功", new ArrayList<Object>());
    }

    /** fid (the favourite) or pid (the product). */
    static Object deleteFavorite(Request req) {
        JsonObject fav = req.param("fid") != null
                ? own("mall_favorites", req.param("fid"), req) : favorite(req.param("ukey"), req.param("pid"));
        if (fav == null) {
            return Backend.fail("收藏不存在");
        }
        State.table("mall_favorites").remove(fav);
        return Backend.ok("取消成功", new ArrayList<Object>());
    }

    /** id: the product; a product already in the cart gets one more. */
    static Object addToCart(Request req) {
        JsonObject good = State.find("mall_goods", "id", req.param("id"));
        if (user(req) == null || good == null) {
            return Backend.fail("商品不存在");
        }
        if (!good.get("onselling").getAsBoolean()) {
            return Backend.fail("此商品已下架...");
        }
        JsonObject row = State.find("mall_carts", "uid", req.param("ukey"), "productid", req.param("id"));
        int num = row == null ? 1 : number(row, "num") + 1;
        if (num > number(good, "number")) {
            return Backend.fail("库存不足");
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("id", State.nextId());
            row.addProperty("uid", req.param("ukey"));
            row.add("productid", good.get("id"));
            row.addProperty("expired", false);
            State.table("mall_carts").add(row);
        }
        row.addProperty("num", num);
        return Backend.ok("加入购物车成功", new ArrayList<Object>());
    }

    static Object cart(Request req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : State.where("mall_carts", "uid", req.param("ukey"))) {
            JsonObject good = State.find("mall_goods", "id", State.str(row, "productid"));
            JsonObject o = new JsonObject();
            o.addProperty("CartId", State.str(row, "id"));
            o.addProperty("ProductId", number(row, "productid"));
            o.addProperty("Num", number(row, "num"));
            o.addProperty("totalPrice", Math.round(number(row, "num") * good.get("price").getAsDouble() * 100) / 100.0);
            o.addProperty("expired", row.get("expired").getAsBoolean());
            o.add("good", capitalGood(good));
            list.add(o);
        }
        return Backend.ok(page(list, req));
    }

    /** cid: the cart row; Num: the new quantity, 1 to the stock. */
    static Object updateCart(Request req) {
        JsonObject row = own("mall_carts", req.param("cid"), req);
        if (row == null) {
            return Backend.fail("购物车中没有该商品");
        }
        int num = req.intParam("Num", 0);
        if (num < 1 || num > number(State.find("mall_goods", "id", State.str(row, "productid")), "number")) {
            return Backend.fail(num < 1 ? "商品数量不能再减少了" : "已达到最大库存");
        }
        row.addProperty("num", num);
        return Backend.ok("修改成功", new ArrayList<Object>());
    }

    static Object deleteFromCart(Request req) {
        JsonObject row = own("mall_carts", req.param("cid"), req);
        if (row == null) {
            return Backend.fail("购物车中没有该商品");
        }
        State.table("mall_carts").remove(row);
        return Backend.ok("删除成功", new ArrayList<Object>());
    }

    static Object addresses(Request req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject address : State.where("mall_addresses", "uid", req.param("ukey"))) {
            list.add(addressView(address));
        }
        return Backend.ok(page(list, req));
    }

    static Object defaultAddress(Request req) {
        for (JsonObject address : State.where("mall_addresses", "uid", req.param("ukey"))) {
            if (number(address, "moren") == 1) {
                return Backend.ok(addressView(address));
            }
        }
        return Backend.fail("没有默认收货地址");
    }

    /** obj: the address as JSON; the user's first address becomes the default. */
    static Object addAddress(Request req) {
        if (user(req) == null) {
            return Backend.fail("用户不存在");
        }
        JsonObject address = new JsonObject();
        address.addProperty("id", State.nextId());
        address.addProperty("uid", req.param("ukey"));
        String error = fill(address, req.param("obj", ""));
        if (error != null) {
            return Backend.fail(error);
        }
        boolean first = State.where("mall_addresses", "uid", req.param("ukey")).isEmpty();
        State.table("mall_addresses").add(address);
        if (first || number(address, "moren") == 1) {
            makeDefault(address);
        }
        return Backend.ok("添加成功", new ArrayList<Object>());
    }

    /** id: the address; obj: its new fields (its id and default mark are kept). */
    static Object editAddress(Request req) {
        JsonObject address = own("mall_addresses", req.param("id"), req);
        if (address == null) {
            return Backend.fail("地址不存在");
        }
        JsonObject changed = address.deepCopy();
        String error = fill(changed, req.param("obj", ""));
        if (error != null) {
            return Backend.fail(error);
        }
        for (String key : changed.keySet()) {
            if (!key.equals("id") && !key.equals("uid") && !key.equals("moren")) {
                address.add(key, changed.get(key));
            }
        }
        return Backend.ok("修改成功", new ArrayList<Object>());
    }

    static Object setDefaultAddress(Request req) {
        JsonObject address = own("mall_addresses", req.param("id"), req);
        if (address == null) {
            return Backend.fail("地址不存在");
        }
        makeDefault(address);
        return Backend.ok("设置成功", new ArrayList<Object>());
    }

    static Object deleteAddress(Request req) {
        JsonObject address = own("mall_addresses", req.param("id"), req);
        if (address == null) {
            return Backend.fail("地址不存在");
        }
        State.table("mall_addresses").remove(address);
        return Backend.ok("删除成功", new ArrayList<Object>());
    }

    /**
     * obj: {plist:[{productid, buycount}], opt: the address id, mark: the buyer's message}; act
     * "cart" also takes the bought goods out of the cart. The goods leave the stock; carriage is
     * the highest of the goods'.
     */
    static Object submitOrder(Request req) {
        JsonObject obj;
        try {
            obj = JsonParser.parseString(req.param("obj", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Backend.fail("订单信息有误");
        }
        JsonObject address = own("mall_addresses", State.str(obj, "opt"), req);
        JsonArray plist = obj.has("plist") && obj.get("plist").isJsonArray() ? obj.getAsJsonArray("plist") : new JsonArray();
        if (address == null || plist.size() == 0) {
            return Backend.fail(address == null ? "请填写收货地址..." : "请选择商品");
        }
        JsonArray items = new JsonArray();
        double total = 0;
        double carriage = 0;
        for (JsonElement e : plist) {
            JsonObject line = e.getAsJsonObject();
            JsonObject good = State.find("mall_goods", "id", State.str(line, "productid"));
            int count = number(line, "buycount");
            if (good == null || !good.get("onselling").getAsBoolean()) {
                return Backend.fail("此商品已下架...");
            }
            if (count < 1 || count > number(good, "number")) {
                return Backend.fail(State.str(good, "title") + "库存不足");
            }
            JsonObject item = new JsonObject();
            item.add("productid", good.get("id"));
            item.addProperty("demons", State.str(good, "title"));
            item.addProperty("pic", State.str(good, "img").replaceFirst("^[a-z]+://[^/]+/", ""));
            item.addProperty("tf_price", good.get("price").getAsDouble());
            item.addProperty("sf_price", good.get("pricem").getAsDouble());
            item.addProperty("buycount", count);
            items.add(item);
            total += count * good.get("price").getAsDouble();
            carriage = Math.max(carriage, good.get("carriage").getAsDouble());
        }
        for (JsonElement e : items) {
            JsonObject good = State.find("mall_goods", "id", State.str(e.getAsJsonObject(), "productid"));
            good.addProperty("number", number(good, "number") - number(e.getAsJsonObject(), "buycount"));
            if ("cart".equals(req.param("act"))) {
                for (JsonObject row : State.where("mall_carts", "uid", req.param("ukey"))) {
                    if (State.str(row, "productid").equals(State.str(good, "id"))) {
                        State.table("mall_carts").remove(row);
                    }
                }
            }
        }
        JsonObject order = new JsonObject();
        int id = State.nextId();
        order.addProperty("id", id);
        order.addProperty("ordernum", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + id);
        order.addProperty("uid", req.param("ukey"));
        order.addProperty("status", 1);
        order.addProperty("subdt", time());
        order.addProperty("totalprice", Math.round(total * 100) / 100.0);
        order.addProperty("carriage", carriage);
        order.addProperty("address", State.str(address, "sname") + State.str(address, "ssname")
                + State.str(address, "xname") + State.str(address, "address"));
        order.addProperty("contact", State.str(address, "name"));
        order.addProperty("tel", State.str(address, "phone"));
        order.addProperty("mark", State.str(obj, "mark"));
        order.add("items", items);
        State.table("mall_orders").add(order);
        JsonObject result = new JsonObject();
        result.addProperty("orderId", String.valueOf(id));
        return Backend.ok("提交成功", result);
    }

    /** sta: 0 all, else that status; newest first. */
    static Object orders(Request req) {
        int sta = req.intParam("sta", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject order : State.where("mall_orders", "uid", req.param("ukey"))) {
            if (sta == 0 || number(order, "status") == sta) {
                list.add(orderView(order));
            }
        }
        Collections.reverse(list);
        return Backend.ok(page(list, req));
    }

    /** act 1: confirm receipt (待收货); 2: cancel (待付款, the goods return to stock); 3: urge sending (待发货). */
    static Object changeOrder(Request req) {
        JsonObject order = own("mall_orders", req.param("id"), req);
        int act = req.intParam("act", 0);
        int[] from = {0, 3, 1, 2};
        if (order == null || act < 1 || act > 3) {
            return Backend.fail("订单不存在");
        }
        if (number(order, "status") != from[act]) {
            return Backend.fail("订单状态已改变，请刷新");
        }
        if (act == 3) {
            order.addProperty("urged", number(order, "urged") + 1);
            return Backend.ok("已提醒卖家尽快发货", new ArrayList<Object>());
        }
        if (act == 2) {
            for (JsonElement e : order.getAsJsonArray("items")) {
                JsonObject good = State.find("mall_goods", "id", State.str(e.getAsJsonObject(), "productid"));
                if (good != null) {
                    good.addProperty("number", number(good, "number") + number(e.getAsJsonObject(), "buycount"));
                }
            }
        }
        order.addProperty("status", act == 1 ? 4 : 6);
        return Backend.ok(act == 1 ? "确认收货成功" : "订单已取消", new ArrayList<Object>());
    }

    /** An order waiting for its evaluation: stars 1 to 5, a text, one of its products. Completes it. */
    static Object evaluate(Request req) {
        JsonObject order = own("mall_orders", req.param("OrderID"), req);
        if (order == null || number(order, "status") != 4) {
            return Backend.fail(order == null ? "订单不存在" : "该订单不能评价");
        }
        boolean product = false;
        for (JsonElement e : order.getAsJsonArray("items")) {
            product |= State.str(e.getAsJsonObject(), "productid").equals(req.param("ProductId"));
        }
        if (!product) {
            return Backend.fail("评价的商品不在该订单中");
        }
        JsonObject evaluation = new JsonObject();
        for (String star : new String[] {"DetStar", "LogisticsStar", "ServiceStar"}) {
            int value = req.intParam(star, 0);
            if (value < 1 || value > 5) {
                return Backend.fail("请为每一项打分");
            }
            evaluation.addProperty(star, value);
        }
        if (req.param("Contents", "").trim().isEmpty()) {
            return Backend.fail("请输入您的评价内容");
        }
        evaluation.addProperty("id", State.nextId());
        evaluation.addProperty("uid", req.param("ukey"));
        evaluation.add("orderid", order.get("id"));
        evaluation.addProperty("productid", req.intParam("ProductId", 0));
        evaluation.addProperty("contents", req.param("Contents"));
        evaluation.addProperty("time", time());
        State.table("mall_evaluations").add(evaluation);
        order.addProperty("status", 5);
        order.addProperty("complatedt", time());
        return Backend.ok("评价成功", idOf(evaluation));
    }

    /** A paid order (not yet refunding): the reason and an amount up to what was paid. Refunding follows. */
    static Object refund(Request req) {
        JsonObject order = own("mall_orders", req.param("OrderID"), req);
        int status = order == null ? 0 : number(order, "status");
        if (status < 2 || status > 5) {
            return Backend.fail(order == null ? "订单不存在" : "该订单不能申请退款");
        }
        double amount;
        try {
            amount = Double.parseDouble(req.param("amount", ""));
        } catch (NumberFormatException e) {
            return Backend.fail("退款金额有误");
        }
        if (req.param("Contents", "").trim().isEmpty() || amount <= 0
                || amount > order.get("totalprice").getAsDouble() + order.get("carriage").getAsDouble() + 0.001) {
            return Backend.fail(amount > 0 ? "退款金额有误" : "请输入退款原因");
        }
        JsonObject refund = new JsonObject();
        refund.addProperty("id", State.nextId());
        refund.addProperty("uid", req.param("ukey"));
        refund.add("orderid", order.get("id"));
        refund.addProperty("contents", req.param("Contents"));
        refund.addProperty("amount", amount);
        refund.addProperty("time", time());
        State.table("mall_refunds").add(refund);
        order.addProperty("status", 7);
        return Backend.ok("申请已提交", idOf(refund));
    }

    /**
     * The Alipay order string (HTML-escaped "&amp;", as the client expects) for an unpaid order,
     * when Amount is what it costs.
     */
    static Object aliPay(Request req) {
        JsonObject order = own("mall_orders", req.param("OrderId"), req);
        if (order == null || number(order, "status") != 1) {
            return Backend.fail(order == null ? "订单不存在" : "订单已支付或已取消");
        }
        String due = String.format(Locale.ROOT, "%.2f",
                order.get("totalprice").getAsDouble() + order.get("carriage").getAsDouble());
        if (!due.equals(req.param("Amount"))) {
            return Backend.fail("支付金额有误");
        }
        return "out_trade_no=" + State.str(order, "ordernum") + "&amp;subject=商城订单&amp;total_amount=" + due;
    }

    private static JsonObject user(Request req) {
        return State.find("users", "uid", req.param("ukey"));
    }

    /** The row of that id in the table, when it belongs to the request's user. */
    private static JsonObject own(String table, String id, Request req) {
        JsonObject row = State.find(table, "id", id);
        return row != null && State.str(row, "uid").equals(req.param("ukey")) ? row : null;
    }

    private static JsonObject favorite(String uid, String productid) {
        return State.find("mall_favorites", "uid", uid, "productid", productid);
    }

    private static int number(JsonObject row, String field) {
        JsonElement v = row.get(field);
        return v == null || v.isJsonNull() ? 0 : v.getAsInt();
    }

    /** Area 0 (or no filter asked) matches. */
    private static boolean inArea(JsonObject good, String field, String wanted) {
        return wanted == null || wanted.isEmpty() || wanted.equals("0") || number(good, field) == 0
                || State.str(good, field).equals(wanted);
    }

    private static List<JsonObject> page(List<JsonObject> list, Request req) {
        int start = Math.max(req.intParam("endindex", 1), 1) - 1;
        return start >= list.size() ? new ArrayList<JsonObject>() : list.subList(start, Math.min(list.size(), start + PAGE));
    }

    /** The goods fields in lower case, prices as decimals, and whether the user favours it. */
    private static JsonObject goodView(JsonObject good, String uid) {
        JsonObject o = good.deepCopy();
        for (String key : new String[] {"price", "pricem", "carriage"}) {
            o.addProperty(key, good.get(key).getAsDouble());
        }
        // the dashboard reads procej as a number (HomeGoodBean); an empty one is 0
        o.addProperty("procej", State.str(good, "procej").isEmpty() ? 0.0 : good.get("procej").getAsDouble());
        o.addProperty("favorited", favorite(uid, State.str(good, "id")) != null);
        return o;
    }

    /** The goods fields as the cart and favourites lists name them. */
    private static JsonObject capitalGood(JsonObject good) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", number(good, "id"));
        o.addProperty("Title", State.str(good, "title"));
        o.addProperty("Rmarks", State.str(good, "rmarks"));
        o.addProperty("Price", good.get("price").getAsDouble());
        o.addProperty("PriceM", good.get("pricem").getAsDouble());
        o.addProperty("Img", State.str(good, "img"));
        o.addProperty("Number", number(good, "number"));
        o.addProperty("carriage", good.get("carriage").getAsDouble());
        o.addProperty("ProceJ", State.str(good, "procej"));
        o.addProperty("cUrl", State.str(good, "curl"));
        o.addProperty("ProCode", State.str(good, "procode"));
        o.addProperty("Cate", number(good, "cate"));
        o.addProperty("OnSelling", good.get("onselling").getAsBoolean());
        return o;
    }

    private static JsonObject addressView(JsonObject address) {
        JsonObject o = address.deepCopy();
        o.remove("uid");
        o.addProperty("userid", State.str(address, "uid"));
        return o;
    }

    /** Copies the address fields of the JSON obj into address; the error when a field is missing. */
    private static String fill(JsonObject address, String obj) {
        JsonObject given;
        try {
            given = JsonParser.parseString(obj).getAsJsonObject();
        } catch (RuntimeException e) {
            return "地址信息有误";
        }
        for (String key : new String[] {"name", "phone", "telephone", "address", "sname", "ssname", "xname", "zipcode"}) {
            address.addProperty(key, State.str(given, key));
        }
        address.addProperty("moren", number(given, "moren"));
        if (State.str(address, "name").isEmpty() || State.str(address, "phone").isEmpty() || State.str(address, "address").isEmpty()) {
            return "请填写收货人、手机号码和详细地址";
        }
        return null;
    }

    private static void makeDefault(JsonObject address) {
        for (JsonObject each : State.where("mall_addresses", "uid", State.str(address, "uid"))) {
            each.addProperty("moren", each == address ? 1 : 0);
        }
    }

    private static JsonObject orderView(JsonObject order) {
        JsonObject o = new JsonObject();
        int count = 0;
        for (JsonElement e : order.getAsJsonArray("items")) {
            count += number(e.getAsJsonObject(), "buycount");
        }
        o.addProperty("orderid", State.str(order, "id"));
        o.addProperty("ordernum", State.str(order, "ordernum"));
        o.addProperty("pcount", count);
        o.addProperty("totalprice", order.get("totalprice").getAsDouble());
        o.addProperty("carriage", order.get("carriage").getAsDouble());
        o.addProperty("status", number(order, "status"));
        o.addProperty("payopt", State.str(order, "payopt"));
        o.addProperty("subdtstr", State.str(order, "subdt"));
        o.addProperty("paydtstr", State.str(order, "paydt"));
        o.addProperty("senddtstr", State.str(order, "senddt"));
        o.addProperty("complatedtstr", State.str(order, "complatedt"));
        for (String key : new String[] {"address", "contact", "tel"}) {
            o.addProperty(key, State.str(order, key));
        }
        JsonArray plist = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("items")) {
            // prices as stored: a whole number goes out as one (30), as the mall's server sends it
            plist.add(e.getAsJsonObject().deepCopy());
        }
        o.add("plist", plist);
        return o;
    }

    private static JsonObject idOf(JsonObject row) {
        JsonObject o = new JsonObject();
        o.addProperty("id", State.str(row, "id"));
        return o;
    }

    /** Times as the order screens show them: no spaces (the mall strips them from replies). */
    private static String time() {
        return new SimpleDateFormat("yyyy年MM月dd日HH:mm", Locale.CHINA).format(new Date());
    }
}
