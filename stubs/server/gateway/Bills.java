/*
 * The gateway stand-in's bills: sales orders, profit share, balance and utility bills of a merchant.
 * Orders live in store.list(merchant, "orders"), one JSON object each, with these fields:
 *   orderId, spOrderId (String), amount (long, cents), createTime (long, ms), orderState (code: PAIED,
 *   FINISHED, FAILED or READY; replies show it as text), productId ("0108", "0119", "0336" ...),
 *   productName, transType ("SALES"); orderQueryHandler adds spCode/spName from the merchant.
 *   Utility payments (productId 0336) also hold name, chargeUnit, feeTypeDes, payNo, statusNote, cardInfo.
 * Profit records: store.list(merchant, "profits") {spOrderId, transAmount, bonusCost (cents), modifyTime
 * (ms), productName, productCode, orderState, transType}; balance: merchant "balance" (long, cents).
 * Seeded entries may give "monthsAgo" and "day" instead of a time: they are dated from today.
 * Utility catalogue and bills owed: merchant "utilities" {cities, payees, bills}; the cards that pay them
 * are the merchant's bound ones, store.list(merchant, "bankCards"). A payment's receipt is the page
 * utilities/receipt?orderId=...
 */
package gateway;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import gateway.GatewayServer.GatewayException;
import gateway.GatewayServer.Request;

class Bills {

	private static final String[][] STATES = {{"PAIED", "已支付"}, {"FINISHED", "已完成"}, {"FAILED", "支付失败"}, {"READY", "待支付"}};

	static void register(GatewayServer gateway) {
		Store store = gateway.store;
		gateway.onCmdcode("monthOrderTotalHandler", request -> {
			JSONObject filter = new JSONObject(request.data);
			if (empty(filter.getString("transType"))) {
				filter.put("transType", "SALES");
			}
			JSONObject reply = new JSONObject();
			reply.put("monthAmount", sum(orders(store, request.merchant, filter), "amount"));
			return reply;
		});
		gateway.onCmdcode("orderQueryHandler", request -> {
			JSONArray page = new JSONArray();
			for (JSONObject order : page(orders(store, request.merchant, request.data), request)) {
				JSONObject row = mine(order, request.merchant);
				row.put("orderState", stateText(order.getString("orderState")));
				page.add(row);
			}
			return page;
		});
		gateway.onCmdcode("monthProfitHandler", request -> {
			JSONObject filter = new JSONObject(request.data);
			if (empty(first(filter.getString("transDateStart"), filter.getString("createDateStart")))) {
				// No dates sent (MyFragment): the month of the name, this one.
				filter.put("transDateStart", new SimpleDateFormat("yyyy-MM-01").format(new Date()));
			}
			JSONObject reply = new JSONObject();
			reply.put("monthBonusCost", sum(dated(store, request.merchant, "profits", "modifyTime", filter), "bonusCost"));
			return reply;
		});
		gateway.onCmdcode("balanceQueryHandler", request -> {
			// The app takes the reply's tokenId as its session from now on: the same session goes on.
			request.tokenId = request.form.get("tokenId");
			JSONObject reply = new JSONObject();
			reply.put("balanceAmount", request.merchant.getLongValue("balance"));
			return reply;
		});
		gateway.onCmdcode("profitHandler", request -> {
			JSONArray page = new JSONArray();
			for (JSONObject profit : page(dated(store, request.merchant, "profits", "modifyTime", new JSONObject()), request)) {
				JSONObject row = mine(profit, request.merchant);
				row.put("modifyTime", format(profit.getLongValue("modifyTime")));
				row.put("orderState", stateText(profit.getString("orderState")));
				page.add(row);
			}
			return page;
		});
		gateway.onCmdcode("utilitiesQueryHandler", request -> utilitiesQuery(request));
		gateway.onCmdcode("utilitiesServiceHandler", request -> utilitiesService(store, request));
		gateway.onCmdcode("utilitiesPayHandler", request -> utilitiesPay(store, request));
		gateway.onRaw("utilities/receipt", "text/html;charset=UTF-8", request -> receipt(store, request.form.get("orderId")));
	}

	/** The receipt page of a utility payment, which utilitiesPayHandler's codeUrl names. */
	static byte[] receipt(Store store, String orderId) {
		for (Object merchant : store.merchants()) {
			JSONObject order = Main.find(store.list((JSONObject) merchant, "orders"), "orderId", orderId);
			if (order != null && order.containsKey("payNo")) {
				return Main.html("缴费凭证", "<p>" + order.getString("statusNote") + "</p><p>收费单位：" + order.getString("chargeUnit")
						+ "</p><p>缴费项目：" + order.getString("feeTypeDes") + "</p><p>用户编号：" + order.getString("payNo")
						+ "</p><p>支付金额：￥" + Main.yuan(order.getLongValue("amount")) + "</p><p>" + format(order.getLongValue("createTime")) + "</p>");
			}
		}
		return null;
	}

	/** The merchant's orders that match the request's range, state, product and type, newest first. */
	static List<JSONObject> orders(Store store, JSONObject merchant, JSONObject filter) {
		String state = filter.getString("orderState"), product = filter.getString("productCode"), type = filter.getString("transType");
		// D0 withdrawals (product 0209) are kept apart by Cards, in "withdrawals".
		List<JSONObject> orders = dated(store, merchant, "0209".equals(product) ? "withdrawals" : "orders", "createTime", filter);
		orders.removeIf(order -> !empty(state) && !state.equals(order.getString("orderState"))
				|| !empty(product) && !product.equals(order.getString("productId"))
				|| !empty(type) && !type.equals(order.getString("transType")));
		return orders;
	}

	/** Entries of a list whose time lies in the filter's date range (transDate* or createDate*), newest first. */
	private static List<JSONObject> dated(Store store, JSONObject merchant, String list, String timeField, JSONObject filter) {
		String start = first(filter.getString("transDateStart"), filter.getString("createDateStart"));
		String end = first(filter.getString("transDateEnd"), filter.getString("createDateEnd"));
		List<JSONObject> found = new ArrayList<>();
		synchronized (store) {
			for (Object entry : store.list(merchant, list)) {
				JSONObject item = (JSONObject) entry;
				datedSeed(item, timeField);
				String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(item.getLongValue(timeField)));
				if ((empty(start) || day.compareTo(start) >= 0) && (empty(end) || day.compareTo(end) <= 0)) {
					found.add(item);
				}
			}
		}
		found.sort((a, b) -> Long.compare(b.getLongValue(timeField), a.getLongValue(timeField)));
		return found;
	}

	/** A seeded entry dated "monthsAgo" months back on "day" gets its time in ms. */
	private static void datedSeed(JSONObject item, String timeField) {
		if (item.containsKey(timeField) || !item.containsKey("monthsAgo")) {
			return;
		}
		Calendar time = Calendar.getInstance();
		time.set(Calendar.DAY_OF_MONTH, 1);
		time.add(Calendar.MONTH, -item.getIntValue("monthsAgo"));
		time.set(Calendar.DAY_OF_MONTH, Math.min(item.getIntValue("day"), time.getActualMaximum(Calendar.DAY_OF_MONTH)));
		time.set(Calendar.HOUR_OF_DAY, 10);
		time.set(Calendar.MINUTE, item.getIntValue("day"));
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		item.put(timeField, time.getTimeInMillis());
		item.remove("monthsAgo");
		item.remove("day");
	}

	/** One page of the form's startRecord and limitRecord. */
	private static List<JSONObject> page(List<JSONObject> all, Request request) {
		int start = Integer.parseInt(first(request.form.get("startRecord"), "0"));
		int limit = Integer.parseInt(first(request.form.get("limitRecord"), "10"));
		return all.subList(Math.min(start, all.size()), Math.min(start + limit, all.size()));
	}

	private static JSONObject mine(JSONObject entry, JSONObject merchant) {
		JSONObject row = new JSONObject(true);
		row.putAll(entry);
		row.put("spCode", merchant.getString("spId"));
		row.put("spName", merchant.getString("name"));
		return row;
	}

	private static long sum(List<JSONObject> entries, String field) {
		long sum = 0;
		for (JSONObject entry : entries) {
			sum += entry.getLongValue(field);
		}
		return sum;
	}

	static String stateText(String code) {
		for (String[] state : STATES) {
			if (state[0].equals(code)) {
				return state[1];
			}
		}
		return code;
	}

	private static Object utilitiesQuery(Request request) {
		JSONObject utilities = utilities(request.merchant);
		if ("1".equals(request.data.getString("queryAllCity"))) {
			return utilities.getJSONArray("cities");
		}
		String city = request.data.getString("cityCode"), area = request.data.getString("billArea");
		return select(utilities.getJSONArray("payees"), payee -> payee.getString("billType").equals(request.data.getString("billType"))
				&& (empty(city) ? payee.getString("billArea").equals(area) : payee.getString("cityCode").equals(city)));
	}

	private static Object utilitiesService(Store store, Request request) throws GatewayException {
		JSONObject utilities = utilities(request.merchant);
		String type = request.data.getString("msgType");
		if ("Query".equals(type)) {
			JSONArray bills = select(utilities.getJSONArray("bills"), bill -> bill.getString("cityCode").equals(request.data.getString("cityCode"))
					&& bill.getString("serviceType").equals(request.data.getString("serviceType"))
					&& bill.getString("payNo").equals(request.data.getString("payNo")));
			if (bills.isEmpty()) {
				throw new GatewayException("2001", "未查询到该用户编号的待缴账单");
			}
			JSONObject info = new JSONObject(true);
			info.put("cardInfoList", cards(store, request.merchant));
			info.put("billList", bills);
			return info;
		}
		if ("OrderQuery".equals(type)) {
			JSONObject filter = new JSONObject();
			filter.put("productCode", "0336");
			JSONArray records = new JSONArray();
			for (JSONObject order : orders(store, request.merchant, filter)) {
				JSONObject record = new JSONObject(true);
				for (String field : new String[] {"name", "chargeUnit", "feeTypeDes", "payNo", "amount", "orderId", "statusNote", "cardInfo"}) {
					record.put(field, order.get(field));
				}
				record.put("payTime", format(order.getLongValue("createTime")));
				records.add(record);
			}
			return records;
		}
		throw new GatewayException("9998", "不支持的业务类型：" + type);
	}

	/** Pays the bill that jsonInfo names with the chosen card: records a paid 0336 order and settles the bill. */
	private static Object utilitiesPay(Store store, Request request) throws GatewayException {
		JSONObject utilities = utilities(request.merchant);
		JSONObject bill = JSON.parseObject(request.data.getString("jsonInfo"));
		long amount = request.data.getLongValue("transAmt");
		JSONArray cards = select(cards(store, request.merchant), card -> card.getString("cardIndex").equals(request.data.getString("cardIndex")));
		JSONArray owed = select(utilities.getJSONArray("bills"), owing -> owing.getString("id").equals(bill.getString("loopID"))
				&& owing.getString("payNo").equals(bill.getString("payNo")));
		JSONArray payees = select(utilities.getJSONArray("payees"), payee -> payee.getString("serviceType").equals(bill.getString("serviceType")));
		if (cards.isEmpty()) {
			throw new GatewayException("2002", "请选择已绑定的银行卡");
		}
		if (owed.isEmpty()) {
			throw new GatewayException("2003", "该账单不存在或已缴清");
		}
		if (amount <= 0) {
			throw new GatewayException("2004", "缴费金额有误");
		}
		JSONObject order = new JSONObject(true);
		order.put("orderId", "U" + System.currentTimeMillis());
		order.put("spOrderId", owed.getJSONObject(0).getString("centerSerialNo"));
		order.put("amount", amount);
		order.put("createTime", System.currentTimeMillis());
		order.put("orderState", "PAIED");
		order.put("productId", request.data.getString("productId"));
		order.put("productName", "生活缴费");
		order.put("transType", "SALES");
		order.put("name", request.merchant.getString("name"));
		order.put("chargeUnit", bill.getString("chargeUnit"));
		order.put("feeTypeDes", payees.isEmpty() ? "" : payees.getJSONObject(0).getString("feeTypeDes"));
		order.put("payNo", bill.getString("payNo"));
		order.put("statusNote", "缴费成功");
		order.put("cardInfo", cards.getJSONObject(0));
		synchronized (store) {
			store.list(request.merchant, "orders").add(order);
			utilities.getJSONArray("bills").remove(owed.getJSONObject(0));
		}
		JSONObject reply = new JSONObject();
		reply.put("codeUrl", "https://gateway.example/payment-gate-app-web/utilities/receipt?orderId=" + order.getString("orderId"));
		return reply;
	}

	/** The merchant's bound cards as the app's BankCard: bankName, bankCode, cardIndex, cardNoTail. */
	private static JSONArray cards(Store store, JSONObject merchant) {
		JSONArray cards = new JSONArray();
		for (Object entry : store.list(merchant, "bankCards")) {
			JSONObject bound = (JSONObject) entry, card = new JSONObject(true);
			String number = bound.getString("cardNoCipher");
			card.put("bankName", bound.getString("bankName"));
			card.put("bankCode", bound.getString("bankCode"));
			card.put("cardIndex", bound.getString("cardIndex"));
			card.put("cardNoTail", number.substring(Math.max(0, number.length() - 4)));
			cards.add(card);
		}
		return cards;
	}

	private static JSONObject utilities(JSONObject merchant) {
		JSONObject utilities = merchant.getJSONObject("utilities");
		return utilities == null ? JSON.parseObject("{\"cities\":[],\"payees\":[],\"bills\":[]}") : utilities;
	}

	private static JSONArray select(JSONArray list, Predicate<JSONObject> test) {
		JSONArray found = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			if (test.test(list.getJSONObject(i))) {
				found.add(list.getJSONObject(i));
			}
		}
		return found;
	}

	private static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	private static String first(String value, String otherwise) {
		return empty(value) ? otherwise : value;
	}

	private static boolean empty(String value) {
		return value == null || value.isEmpty();
	}
}
