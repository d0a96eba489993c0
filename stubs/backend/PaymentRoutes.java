/*
 * Stand-in backend (not the real servers): property fees and payments and the mobile-data
 * recharge vendor. Bills live in "bills", one row per fee item of a room (the room is the id part
 * of an OPENID entry "id,label"); PayState 1 = paid. Orders made here stay unpaid: nothing in this
 * stand-in confirms a payment.
 */
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PaymentRoutes {

    private PaymentRoutes() {
    }

    static void register() {
        Backend.route("api/get_ownerFeeList.ashx", PaymentRoutes::ownerFeeList);
        Backend.route("api/get_ownerfee.ashx", PaymentRoutes::ownerFee);
        Backend.route("api/get_payHistory.ashx", PaymentRoutes::payHistory);
        Backend.route("api/get_prePayType.ashx", req -> Backend.ok(State.table("prepay_types")));
        Backend.route("api/post_addPrepay.ashx", PaymentRoutes::addPrepay);
        Backend.route("api/post_addEletricOrder.ashx", PaymentRoutes::addElectricOrder);
        Backend.route("api/post_standbyInterface.ashx", PaymentRoutes::standby);
        Backend.route("api/cmbpay/CmbPayAliPay.ashx", PaymentRoutes::cmbPayAliPay);
        Backend.route("api/VcRecharge/Get", PaymentRoutes::rechargeProducts);
        Backend.route("api/VcRecharge/subOrder", PaymentRoutes::rechargeOrder);
    }

    /** ukey, idx (room), query 0 all / 1 unpaid / 2 paid, sdt..edt (yyyyMM): [{Amount, list}]. */
    static Object ownerFeeList(Request req) {
        JsonObject user = State.find("users", "uid", req.param("ukey"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        String[] room = room(user, req.intParam("idx", 0));
        if (room == null) {
            return Backend.fail("请先绑定房间");
        }
        int query = req.intParam("query", 0);
        String sdt = req.param("sdt", "200001");
        String edt = req.param("edt", "209912");
        List<JsonObject> list = new ArrayList<>();
        BigDecimal amount = BigDecimal.ZERO;
        boolean anyBill = false;
        for (JsonObject bill : State.where("bills", "room", room[0])) {
            boolean summary = State.str(bill, "TypeId").contains("0000000");
            String month = State.str(bill, "month");
            boolean paid = State.str(bill, "PayState").equals("1");
            if (!summary && (month.compareTo(sdt) < 0 || month.compareTo(edt) > 0
                    || query == 1 && paid || query == 2 && !paid)) {
                continue;
            }
            anyBill |= !summary;
            if (!summary && !paid && State.str(bill, "Mark3").isEmpty()) {
                amount = amount.add(bill.get("Money").getAsBigDecimal());
            }
            JsonObject item = bill.deepCopy();
            item.addProperty("Id", State.str(bill, "id"));
            item.addProperty("PayOpt", State.str(bill, "id"));
            item.addProperty("RoomNum", room[1]);
            item.addProperty("Yzxm", State.str(user, "name"));
            item.addProperty("Yzzh", State.str(user, "uid"));
            item.addProperty("logDtStr", month.substring(0, 4) + "-" + month.substring(4));
            list.add(item);
        }
        if (!anyBill) {
            return Backend.ok(room[1], new ArrayList<Object>());
        }
        JsonObject fees = new JsonObject();
        fees.addProperty("Amount", amount.setScale(2, RoundingMode.HALF_UP));
        fees.add("list", Backend.GSON.toJsonTree(list));
        return Backend.ok(room[1], fees);
    }

    /** ukey, typeid, startindex..endindex: the user's bills of one fee type. */
    static Object ownerFee(Request req) {
        JsonObject user = State.find("users", "uid", req.param("ukey"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        String typeId = req.param("typeid", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject bill : userBills(user, -1)) {
            if (typeId.isEmpty() || typeId.equals(State.str(bill, "TypeId"))) {
                JsonObject o = new JsonObject();
                o.addProperty("Title", State.str(bill, "Title"));
                o.addProperty("Fee", State.str(bill, "Money"));
                o.addProperty("logDt_STR", State.str(bill, "Opt1"));
                o.addProperty("logDt_STR2", State.str(bill, "Opt2"));
                list.add(o);
            }
        }
        int from = Math.min(req.intParam("startindex", 0), list.size());
        int to = Math.min(Math.max(req.intParam("endindex", list.size()), from), list.size());
        return Backend.ok(list.subList(from, to));
    }

    /** ukey, [idx]: the paid bills of the user's rooms (or of room idx), by year, newest first. */
    static Object payHistory(Request req) {
        JsonObject user = State.find("users", "uid", req.param("ukey"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        Map<Integer, List<JsonObject>> years = new LinkedHashMap<>();
        for (JsonObject bill : userBills(user, req.intParam("idx", -1))) {
            String time = State.str(bill, "PayDtStr");
            if (!State.str(bill, "PayState").equals("1") || time.length() < 4) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("title", State.str(bill, "TypeName") + "&nbsp;" + State.str(bill, "Title"));
            o.addProperty("summary", "缴费金额：" + State.str(bill, "Money") + "元");
            o.addProperty("payname", State.str(bill, "payname"));
            o.addProperty("iselectir", State.str(bill, "TypeName").contains("电费"));
            o.addProperty("time", time);
            years.computeIfAbsent(Integer.parseInt(time.substring(0, 4)), y -> new ArrayList<>()).add(o);
        }
        List<JsonObject> list = new ArrayList<>();
        years.keySet().stream().sorted((a, b) -> b - a).forEach(year -> {
            JsonObject o = new JsonObject();
            o.addProperty("year", year);
            o.add("datalist", Backend.GSON.toJsonTree(years.get(year)));
            list.add(o);
        });
        return Backend.ok(list);
    }

    /** ukey, _v (cents), _m (memo), _t (prepay type): a new prepay order, its number as Value. */
    static Object addPrepay(Request req) {
        if (State.find("prepay_types", "typeid", req.param("_t")) == null) {
            return Backend.fail("预缴类型不存在");
        }
        return addOrder(req, "prepay");
    }

    /** ukey, _v (cents), _m (memo): a new electricity prepay order. */
    static Object addElectricOrder(Request req) {
        return addOrder(req, "electric");
    }

    private static Object addOrder(Request req, String type) {
        JsonObject user = State.find("users", "uid", req.param("ukey"));
        int cents = req.intParam("_v", 0);
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        if (cents <= 0) {
            return Backend.fail("金额有误");
        }
        JsonObject order = newOrder(type, State.str(user, "uid"), cents);
        order.addProperty("memo", req.param("_m", ""));
        order.addProperty("typeid", req.param("_t", ""));
        JsonObject value = new JsonObject();
        value.addProperty("Value", State.str(order, "orderNo"));
        return Backend.ok("下单成功", value);
    }

    /** ukey, xmid: where to bind rooms again (a top-level url). */
    static Object standby(Request req) {
        String uid = req.param("ukey", "");
        if (State.find("users", "uid", uid) == null) {
            return Backend.fail("用户不存在");
        }
        JsonObject o = Backend.ok("请重新绑定房间", new ArrayList<Object>());
        o.addProperty("url", "http://service.example:8088/Api/Extention/bind-qianxu.aspx?ukey=" + uid);
        return o;
    }

    /** ukey, Amount (yuan), OrderId "<room entry>/<seconds>": the raw Alipay order string. */
    static Object cmbPayAliPay(Request req) {
        JsonObject user = State.find("users", "uid", req.param("ukey"));
        BigDecimal yuan;
        try {
            yuan = new BigDecimal(req.param("Amount", "0"));
        } catch (NumberFormatException e) {
            yuan = BigDecimal.ZERO;
        }
        if (user == null || yuan.signum() <= 0) {
            return Backend.fail(user == null ? "用户不存在" : "金额有误");
        }
        JsonObject order = newOrder("fee", State.str(user, "uid"), yuan.movePointRight(2).intValue());
        order.addProperty("OrderId", req.param("OrderId", ""));
        return alipayOrder(order, "物业缴费");
    }

    /** mob (11 digits), keyword (operator): the data packages on sale. */
    static Object rechargeProducts(Request req) {
        String mob = req.param("mob", "");
        if (!mob.matches("\\d{11}")) {
            return Backend.fail("手机号码有误");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : State.table("recharge_products")) {
            if (State.str(p, "operator").equals(req.param("keyword"))) {
                list.add(p);
            }
        }
        return list.isEmpty() ? Backend.fail("该号码暂无可充值的流量包") : Backend.ok(list);
    }

    /** mob, proid, paytype alipay / wx / cmb: an unpaid order and what the payer needs. */
    static Object rechargeOrder(Request req) {
        String mob = req.param("mob", "");
        JsonObject product = State.find("recharge_products", "proId", req.param("proid"));
        if (!mob.matches("\\d{11}") || product == null) {
            return Backend.fail(product == null ? "流量包不存在" : "手机号码有误");
        }
        String payType = req.param("paytype", "");
        JsonObject order = newOrder("recharge", mob, product.get("proPrice").getAsBigDecimal().movePointRight(2).intValue());
        order.addProperty("proid", State.str(product, "proId"));
        order.addProperty("paytype", payType);
        String orderNo = State.str(order, "orderNo");
        JsonObject o = new JsonObject();
        if (payType.equals("alipay")) {
            o.addProperty("parameter", alipayOrder(order, State.str(product, "proName")));
        } else if (payType.equals("wx")) {
            String nonce = md5(orderNo + State.now()).substring(0, 16);
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            o.addProperty("Appid", "YOUR_WX_APP_ID");
            o.addProperty("mch_id", "YOUR_WX_MCH_ID");
            o.addProperty("prepay_id", "wx" + orderNo);
            o.addProperty("Package", "Sign=WXPay");
            o.addProperty("Noncestr", nonce);
            o.addProperty("Timestamp", timestamp);
            // The sign is an MD5 of the prepay id, nonce and timestamp alone, not the WeChat Pay
            // app-pay signature over the sorted appid, noncestr, package, partnerid, prepayid and
            // timestamp fields plus the merchant key, so WeChat Pay would reject it.
            o.addProperty("Sign", md5("wx" + orderNo + nonce + timestamp).toUpperCase());
        } else if (payType.equals("cmb")) {
            o.addProperty("parameter", "http://service.example:8088/api/cmbpay/CmbPay.aspx?order=" + orderNo + "&tenno=");
        } else {
            return Backend.fail("不支持的支付方式");
        }
        return Backend.ok(o);
    }

    /** The room entry at idx of the user's OPENID as {id, label}; null when there is none. */
    private static String[] room(JsonObject user, int idx) {
        String openid = State.str(user, "OPENID");
        String[] rooms = openid.split("\\|");
        if (openid.isEmpty() || idx < 0 || idx >= rooms.length) {
            return null;
        }
        int comma = rooms[idx].indexOf(',');
        return new String[] {rooms[idx].substring(0, Math.max(comma, 0)), rooms[idx].substring(comma + 1)};
    }

    /** The bills of the user's room idx, or of all the user's rooms when idx is -1. */
    private static List<JsonObject> userBills(JsonObject user, int idx) {
        List<JsonObject> bills = new ArrayList<>();
        int count = State.str(user, "OPENID").split("\\|").length;
        for (int i = 0; i < count; i++) {
            String[] room = room(user, i);
            if (room != null && (idx == -1 || idx == i)) {
                bills.addAll(State.where("bills", "room", room[0]));
            }
        }
        return bills;
    }

    private static JsonObject newOrder(String type, String payer, int cents) {
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", new SimpleDateFormat("yyyyMMdd").format(new Date()) + State.nextId());
        order.addProperty("type", type);
        order.addProperty("payer", payer);
        order.addProperty("amount", cents);
        order.addProperty("status", "unpaid");
        order.addProperty("created", State.now());
        State.table("orders").add(order);
        return order;
    }

    /** An Alipay app-pay order string for the order, "&" HTML-escaped as the server sends it. */
    private static String alipayOrder(JsonObject order, String subject) {
        String total = BigDecimal.valueOf(order.get("amount").getAsInt()).movePointLeft(2).toPlainString();
        // The string names sign_type=RSA2 but carries no sign parameter, unlike a real Alipay
        // app-pay order string, whose RSA2 signature Alipay checks before it takes payment.
        return "app_id=YOUR_ALIPAY_APP_ID&amp;biz_content={\"out_trade_no\":\"" + State.str(order, "orderNo")
                + "\",\"total_amount\":\"" + total + "\",\"subject\":\"" + subject
                + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}&amp;charset=utf-8&amp;method=alipay.trade.app.pay"
                + "&amp;sign_type=RSA2&amp;timestamp=" + State.now() + "&amp;version=1.0";
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
