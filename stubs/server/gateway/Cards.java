/*
 * The gateway stand-in's real-name authentication, certification photos, bank cards and withdrawals.
 * Shared with other areas: accountCardHandler is Payments' (store.list(merchant, "bankCards"), fields
 * cardIndex, cardNoCipher (masked), bankCode, bankName, cardDc, status ...); accountCardUpdateHandler
 * unbinds from that list and realNameAuthHandler adds the settlement card to it. merchantProductHandler
 * and authenticationFrontBackQuota serve the merchants screens too. Payments' transHandler hands
 * productId 0209 (D0 withdrawal) to withdraw. Withdrawals lower merchant "balance" (long, cents, as
 * Bills keeps it) and are kept in store.list(merchant, "withdrawals") with the order fields of Bills;
 * Bills' orderQueryHandler reads them for productCode 0209. The bank list is the seed's top-level
 * "banks"; products with their limits are merchant "merchantProducts"; photo audit state is merchant
 * "dataAuditState" (and "auditRemark").
 */
package gateway;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import gateway.GatewayServer.GatewayException;
import gateway.GatewayServer.Request;

/**
 * Serves bank, identity, photo, card and withdrawal requests by registering handlers on the
 * gateway that read and change the merchant's JSON object and the Store lists it shares with other
 * handlers. realNameAuthHandler accepts a non-blank name, an ID number (18 characters whose
 * weighted checksum holds, or any 15 digits), a 15 to 21 digit card number that passes the Luhn
 * check and a bankCode from the banks list; it then writes these onto the merchant and appends a
 * masked bound card. Uploads mark the merchant AUDIT_WAIT once all four photo types are present.
 * withdraw, which register does not bind to a cmdcode, checks the fee terms, lowers the balance
 * under the store lock and puts a FINISHED record first in "withdrawals".
 */
class Cards {

	static final List<String> PHOTOS = List.of("idCardFront", "idCard", "bankCardFile", "handBankCard");
	private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

	static void register(GatewayServer gateway) {
		Store store = gateway.store;
		gateway.onCmdcode("bankHandler", request -> store.array("banks"));
		gateway.onCmdcode("realNameAuthHandler", request -> authenticate(store, request));
		gateway.onCmdcode("merchantProductHandler", request -> page(store.list(request.merchant, "merchantProducts"),
				Integer.parseInt(request.form.getOrDefault("startRecord", "1")) - 1, request.form.get("limitRecord")));
		gateway.onCmdcode("appUserCertiFicationHandler", request -> {
			JSONObject reply = new JSONObject(true);
			reply.put("authState", request.merchant.getString("dataAuditState"));
			reply.put("remark", request.merchant.getString("auditRemark") == null ? "" : request.merchant.getString("auditRemark"));
			return reply;
		});
		gateway.onCmdcode("authenticationFrontBackQuota", request -> {
			JSONObject reply = new JSONObject(true);
			reply.put("quotaFrontAmont", request.merchant.getLongValue("quotaFrontAmont"));
			reply.put("quotaBackAmont", request.merchant.getLongValue("quotaBackAmont"));
			return reply;
		});
		gateway.onCmdcode("uploadHandler", request -> upload(request));
		gateway.onCmdcode("accountCardUpdateHandler", request -> updateCard(store, request));
		gateway.onCmdcode("summitCashHandler", request -> fee(request.merchant, request.data.getLongValue("amount")));
	}

	static JSONArray page(JSONArray list, int start, String limit) {
		int end = limit == null ? list.size() : Math.min(list.size(), start + Integer.parseInt(limit));
		return new JSONArray(start >= end ? List.of() : list.subList(Math.max(0, start), end));
	}

	private static Object authenticate(Store store, Request request) throws GatewayException {
		JSONObject data = request.data, merchant = request.merchant;
		String name = data.getString("cardName"), cerId = data.getString("cerId"), cardNo = data.getString("cardNo");
		if (name == null || name.trim().isEmpty()) {
			throw new GatewayException("1011", "姓名不能为空");
		}
		if (!validId(cerId)) {
			throw new GatewayException("1012", "身份证号码有误");
		}
		if (cardNo == null || !cardNo.matches("\\d{15,21}") || !luhn(cardNo)) {
			throw new GatewayException("1013", "银行卡号有误");
		}
		JSONObject bank = null;
		JSONArray banks = store.array("banks");
		for (int i = 0; i < banks.size(); i++) {
			if (banks.getJSONObject(i).getString("bchNo").equals(data.getString("bankCode"))) {
				bank = banks.getJSONObject(i);
			}
		}
		if (bank == null) {
			throw new GatewayException("1014", "不支持该银行");
		}
		merchant.put("name", name);
		merchant.put("idcardNo", cerId.toUpperCase());
		merchant.put("address", data.getString("address"));
		JSONObject card = new JSONObject(true);
		card.put("cardNo", cardNo);
		card.put("bankCode", bank.getString("bchNo"));
		card.put("bankName", bank.getString("bchNm"));
		merchant.put("card", card);
		merchant.put("authentication", true);
		store.list(merchant, "bankCards").add(boundCard(merchant, "01", cardNo, card.getString("bankCode"), card.getString("bankName"),
				String.valueOf(System.currentTimeMillis())));
		JSONObject reply = new JSONObject(true);
		reply.put("cardName", name);
		reply.put("cerId", merchant.getString("idcardNo"));
		return reply;
	}

	/** A card bound to the merchant, as accountCardHandler lists it: cardDc 01 debit, 02 credit; the number masked. */
	static JSONObject boundCard(JSONObject merchant, String cardDc, String cardNo, String bankCode, String bankName, String cardIndex) {
		JSONObject card = new JSONObject(true);
		card.put("createTime", System.currentTimeMillis());
		card.put("accountId", merchant.getString("id"));
		card.put("cardIdcardNo", merchant.getString("idcardNo"));
		card.put("cardDc", cardDc);
		card.put("cardMobile", merchant.getString("mobile"));
		card.put("cardName", merchant.getString("name"));
		card.put("status", "VALID");
		card.put("bankCode", bankCode);
		card.put("bankName", bankName);
		card.put("cardIndex", cardIndex);
		card.put("cardNoCipher", cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4));
		return card;
	}

	static boolean validId(String id) {
		if (id == null || !id.matches("\\d{17}[\\dXx]")) {
			return id != null && id.matches("\\d{15}");
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	static boolean luhn(String cardNo) {
		int sum = 0;
		for (int i = 0; i < cardNo.length(); i++) {
			int digit = cardNo.charAt(cardNo.length() - 1 - i) - '0';
			sum += i % 2 == 0 ? digit : digit * 2 - (digit > 4 ? 9 : 0);
		}
		return sum % 10 == 0;
	}

	private static Object upload(Request request) throws GatewayException {
		String type = request.data.getString("fileType"), file = request.data.getString("file");
		if (!PHOTOS.contains(type)) {
			throw new GatewayException("1021", "照片类型有误");
		}
		byte[] image;
		try {
			image = Base64.getMimeDecoder().decode(file == null ? "" : file);
		} catch (IllegalArgumentException e) {
			image = new byte[0];
		}
		if (image.length == 0) {
			throw new GatewayException("1022", "照片不能为空");
		}
		JSONObject photos = request.merchant.getJSONObject("photos");
		if (photos == null) {
			photos = new JSONObject(true);
			request.merchant.put("photos", photos);
		}
		JSONObject photo = new JSONObject(true);
		photo.put("size", image.length);
		photo.put("file", file);
		photo.put("uploadTime", System.currentTimeMillis());
		photo.put("auditState", "AUDIT_WAIT");
		photos.put(type, photo);
		if (photos.keySet().containsAll(PHOTOS)) {
			request.merchant.put("dataAuditState", "AUDIT_WAIT");
			request.merchant.put("auditRemark", "");
		}
		JSONObject reply = new JSONObject(true);
		reply.put("fileType", type);
		reply.put("auditState", photo.getString("auditState"));
		return reply;
	}

	private static Object updateCard(Store store, Request request) throws GatewayException {
		JSONArray cards = store.list(request.merchant, "bankCards");
		for (int i = 0; i < cards.size(); i++) {
			JSONObject card = cards.getJSONObject(i);
			if (card.getString("cardIndex").equals(request.data.getString("cardIndex"))) {
				card.put("status", request.data.getString("status"));
				if ("INVALID".equals(card.getString("status"))) {
					cards.remove(i);
				}
				request.tokenId = request.form.get("tokenId");
				return card;
			}
		}
		throw new GatewayException("0033", "银行卡不存在");
	}

	/** The fee of a D0 withdrawal of amount cents, by the merchant's "withdrawal" terms. */
	private static JSONObject fee(JSONObject merchant, long amount) {
		JSONObject terms = merchant.getJSONObject("withdrawal");
		double rate = terms.getDoubleValue("feeRate");
		long minFee = terms.getLongValue("minFee"), limit = terms.getLongValue("limitAmount");
		JSONObject reply = new JSONObject(true);
		reply.put("fee", Math.max(minFee, Math.round(amount * rate)));
		reply.put("limit_amount", limit);
		reply.put("desc", String.format("D0提现手续费率%s%%，每笔最低%.2f元，单笔最低提现%.2f元", rate * 100, minFee / 100.0, limit / 100.0));
		return reply;
	}

	static Object withdraw(Store store, Request request) throws GatewayException {
		JSONObject merchant = request.merchant;
		request.tokenId = request.form.get("tokenId");
		long amount = Long.parseLong(request.data.getString("transAmt"));
		JSONObject fee = fee(merchant, amount);
		if (amount < fee.getLongValue("limit_amount") || amount <= fee.getLongValue("fee")) {
			throw new GatewayException("0005", "提现金额低于最低提现金额");
		}
		synchronized (store) {
			if (amount > merchant.getLongValue("balance")) {
				throw new GatewayException("0006", "可提现余额不足");
			}
			merchant.put("balance", merchant.getLongValue("balance") - amount);
		}
		JSONObject record = new JSONObject(true);
		record.put("orderId", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
		record.put("spOrderId", record.getString("orderId"));
		record.put("amount", amount);
		record.put("fee", fee.getLongValue("fee"));
		record.put("createTime", System.currentTimeMillis());
		record.put("orderState", "FINISHED");
		record.put("productId", "0209");
		record.put("productName", "D0提现");
		record.put("transType", "WITHDRAW");
		record.put("bankCode", merchant.getJSONObject("card").getString("bankCode"));
		store.list(merchant, "withdrawals").add(0, record);
		JSONObject reply = new JSONObject(true);
		reply.put("orderId", record.getString("orderId"));
		reply.put("transAmt", amount);
		return reply;
	}
}
