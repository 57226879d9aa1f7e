/*
 * The gateway stand-in's collections: open products, QR-code orders (WeChat 0108, Alipay 0119, UnionPay QR
 * 0123), UnionPay quick pay (0103: SMS code, then pay), certification pay on a bound card (0111, finished
 * on the bank's page) and scan-to-collect of a payer's code (0113). No money moves: orders are recorded in
 * store.list(merchant, "orders") with the fields of Bills, and each paid one in store.list(merchant, "pushes")
 * (title: the product, amount: yuan), which Messages sends. transHandler of productId 0209 is Cards' withdrawal.
 * A payer pays a waiting order at the page "payer/pay?orderId=..." that its codeUrl names.
 */
package gateway;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import gateway.GatewayServer.GatewayException;
import gateway.GatewayServer.Request;

public class Payments {

	static final String PAY_PAGE = "https://pay.example/payment-gate-app-web/payer/pay?orderId=";
	private static final Map<String, String> PRODUCTS = Map.of("0108", "微信支付", "0119", "支付宝支付", "0123", "银联二维码",
			"0103", "银联积分", "0111", "银联快捷", "0113", "扫码收款");
	private static final SecureRandom random = new SecureRandom();

	static void register(GatewayServer gateway) {
		Store store = gateway.store;
		gateway.onCmdcode("queryProductHandler", request -> request.merchant.getJSONObject("products"));
		gateway.onCmdcode("queryProxyStatusHandler", request -> {
			if (!"NORMAL".equals(request.merchant.getString("proxyStatus"))) {
				throw new GatewayException("0026", "代理商状态审核中，交易将延迟结算");
			}
			return null;
		});
		gateway.onCmdcode("accountCardHandler", request -> store.list(request.merchant, "bankCards"));
		gateway.onCmdcode("transHandler", request -> "0209".equals(request.data.getString("productId"))
				? Cards.withdraw(store, request) : trans(store, request));
		gateway.onPath("payer/pay", request -> {
			JSONObject order = paid(store, request.form.get("orderId"));
			return reply(order, null);
		});
	}

	private static Object trans(Store store, Request request) throws GatewayException {
		JSONObject data = request.data, merchant = request.merchant;
		request.tokenId = request.form.get("tokenId");
		String transId = data.getString("transId"), productId = data.getString("productId");
		if (!PRODUCTS.containsKey(productId) || !"1".equals(merchant.getJSONObject("products").getString(productId)) && !"0113".equals(productId)) {
			throw new GatewayException("0027", "该产品未开通");
		}
		long amount = Long.parseLong(data.getString("transAmt"));
		if (amount <= 0) {
			throw new GatewayException("0005", "交易金额有误");
		}
		if ("10".equals(transId)) {
			JSONObject order = newOrder(store, merchant, productId, amount, data.getString("d0Flag"));
			JSONObject reply = reply(order, Base64.getEncoder().encodeToString((PAY_PAGE + order.getString("orderId")).getBytes(StandardCharsets.UTF_8)));
			reply.put("productId", productId);
			return reply;
		}
		if ("17".equals(transId)) {
			if (data.getString("barCode") == null || !data.getString("barCode").matches("\\d{16,24}")) {
				throw new GatewayException("0030", "付款码无效，请重新扫码");
			}
			JSONObject order = newOrder(store, merchant, productId, amount, data.getString("d0Flag"));
			order.put("barCode", data.getString("barCode"));
			return reply(paid(store, order.getString("orderId")), null);
		}
		JSONObject card = card(store, merchant, data);
		if ("15".equals(transId)) {
			JSONObject order = newOrder(store, merchant, productId, amount, data.getString("d0Flag"));
			order.put("cardNo", card.getString("cardNoCipher"));
			String code = String.format("%06d", random.nextInt(1000000));
			Account.smsCodes.put(merchant.getString("mobile"), code);
			// This stub prints the quick-pay code to standard output and sends no text message to
			// the merchant's phone, although the reply still says the code was sent.
			System.out.println("SMS to " + merchant.getString("mobile") + ": 您的快捷支付验证码是" + code);
			request.topLevel.put("respCode", "P000");
			request.topLevel.put("respMsg", "验证码已发送");
			return reply(order, null);
		}
		if ("06".equals(transId)) {
			JSONObject order = order(store, data.getString("orderId"));
			if (order == null || !"READY".equals(order.getString("orderState")) || order.getLongValue("amount") != amount
					|| !card.getString("cardNoCipher").equals(order.getString("cardNo"))) {
				throw new GatewayException("0031", "订单不存在或已失效，请重新获取验证码");
			}
			String sent = Account.smsCodes.get(merchant.getString("mobile"));
			if (sent == null || !sent.equals(data.getString("smsCode"))) {
				throw new GatewayException("0032", "验证码错误");
			}
			Account.smsCodes.remove(merchant.getString("mobile"));
			if (!data.containsKey("cardIndex") && data.getIntValue("isSaveCard") == 1) {
				store.list(merchant, "bankCards").add(card);
			}
			return reply(paid(store, order.getString("orderId")), null);
		}
		if ("01".equals(transId)) {
			JSONObject order = newOrder(store, merchant, productId, amount, data.getString("d0Flag"));
			order.put("cardNo", card.getString("cardNoCipher"));
			return reply(order, PAY_PAGE + order.getString("orderId"));
		}
		throw new GatewayException("0027", "不支持的交易");
	}

	/** The bound card that cardIndex names, or the new card that the request types in. */
	private static JSONObject card(Store store, JSONObject merchant, JSONObject data) throws GatewayException {
		JSONArray cards = store.list(merchant, "bankCards");
		if (data.containsKey("cardIndex")) {
			for (int i = 0; i < cards.size(); i++) {
				if (cards.getJSONObject(i).getString("cardIndex").equals(data.getString("cardIndex"))) {
					return cards.getJSONObject(i);
				}
			}
			throw new GatewayException("0033", "银行卡不存在");
		}
		String cardNo = data.getString("cardNo"), expDate = data.getString("expDate");
		if (cardNo == null || !cardNo.matches("\\d{14,19}") || expDate == null || !expDate.matches("\\d{4}")
				|| data.getString("cvv") == null || !data.getString("cvv").matches("\\d{3}")) {
			throw new GatewayException("0033", "银行卡信息有误");
		}
		int index = 0;
		for (int i = 0; i < cards.size(); i++) {
			index = Math.max(index, cards.getJSONObject(i).getIntValue("cardIndex"));
		}
		JSONObject card = Cards.boundCard(merchant, "02", cardNo, "UNIONPAY", "银联信用卡", String.valueOf(index + 1));
		card.put("validDate", expDate);
		return card;
	}

	private static JSONObject newOrder(Store store, JSONObject merchant, String productId, long amount, String d0Flag) {
		JSONObject order = new JSONObject(true);
		order.put("orderId", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", random.nextInt(1000000)));
		order.put("spOrderId", order.getString("orderId"));
		order.put("amount", amount);
		order.put("createTime", System.currentTimeMillis());
		order.put("orderState", "READY");
		order.put("productId", productId);
		order.put("productName", PRODUCTS.get(productId));
		order.put("transType", "SALES");
		order.put("d0Flag", d0Flag);
		store.list(merchant, "orders").add(order);
		return order;
	}

	private static JSONObject reply(JSONObject order, String codeUrl) {
		JSONObject reply = new JSONObject(true);
		reply.put("orderId", order.getString("orderId"));
		reply.put("orderDate", new SimpleDateFormat("yyyyMMdd").format(new Date(order.getLongValue("createTime"))));
		reply.put("transAmt", order.getLongValue("amount"));
		reply.put("orderState", order.getString("orderState"));
		if (codeUrl != null) {
			reply.put("codeUrl", codeUrl);
		}
		return reply;
	}

	/** The order of that id, whichever merchant holds it. */
	static JSONObject order(Store store, String orderId) {
		for (int m = 0; m < store.merchants().size(); m++) {
			JSONArray orders = store.list(store.merchants().getJSONObject(m), "orders");
			for (int i = 0; i < orders.size(); i++) {
				if (orders.getJSONObject(i).getString("orderId").equals(orderId)) {
					return orders.getJSONObject(i);
				}
			}
		}
		return null;
	}

	/** Marks a waiting order paid, as its payer does, and records the "paid" push for its merchant. */
	static JSONObject paid(Store store, String orderId) throws GatewayException {
		JSONObject order = order(store, orderId);
		if (order == null || !"READY".equals(order.getString("orderState"))) {
			throw new GatewayException("0031", "订单不存在或已支付");
		}
		order.put("orderState", "PAIED");
		for (int m = 0; m < store.merchants().size(); m++) {
			JSONObject merchant = store.merchants().getJSONObject(m);
			if (store.list(merchant, "orders").contains(order)) {
				JSONObject push = new JSONObject(true);
				push.put("type", "orderPaid");
				String yuan = BigDecimal.valueOf(order.getLongValue("amount"), 2).toPlainString();
				push.put("title", order.getString("productName"));
				push.put("content", "收款" + yuan + "元");
				push.put("orderId", orderId);
				push.put("amount", yuan);
				push.put("time", System.currentTimeMillis());
				store.list(merchant, "pushes").add(push);
			}
		}
		return order;
	}
}
