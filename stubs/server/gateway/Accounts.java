/*
 * The gateway stand-in's account requests: loginHandler checks the phone and password against the
 * merchants it holds, opens a session and tells the merchant's devices of it (Messages.loginElsewhere).
 */
package gateway;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSONObject;

import gateway.GatewayServer.GatewayException;
import gateway.GatewayServer.Request;

class Accounts {

	/** The key with which the gateway enciphers card numbers (cardNoCipher), as the app's DESUtil reads them. */
	private static final String CARD_KEY = "SsPayDes";

	static void register(GatewayServer gateway) {
		gateway.onCmdcode("loginHandler", request -> login(gateway.store, request));
	}

	static Object login(Store store, Request request) throws GatewayException {
		JSONObject merchant = store.merchantByPhone(request.data.getString("phoneNo"));
		if (merchant == null) {
			throw new GatewayException("1001", "该手机号未注册");
		}
		if (!merchant.getString("password").equals(request.data.getString("password"))) {
			throw new GatewayException("1002", "密码错误");
		}
		request.tokenId = store.newSession(merchant);
		JSONObject card = merchant.getJSONObject("card");
		JSONObject reply = new JSONObject(true);
		reply.put("id", merchant.getString("id"));
		reply.put("mobile", merchant.getString("mobile"));
		reply.put("spId", merchant.getString("spId"));
		reply.put("merchantType", merchant.getString("merchantType"));
		reply.put("authentication", merchant.getBooleanValue("authentication"));
		reply.put("dataAuditState", merchant.getString("dataAuditState"));
		reply.put("appEnv", merchant.getString("appEnv"));
		reply.put("pushAccount", merchant.getString("mobile"));
		reply.put("loginTime", System.currentTimeMillis());
		reply.put("isTestAccount", "0");
		if (card != null) {
			reply.put("bankCode", card.getString("bankCode"));
			reply.put("bankName", card.getString("bankName"));
		}
		JSONObject info = new JSONObject(true);
		info.put("name", merchant.getString("name"));
		info.put("idcardNo", merchant.getString("idcardNo"));
		if (card != null) {
			JSONObject cardInfo = new JSONObject(true);
			cardInfo.put("cardIdcardNo", merchant.getString("idcardNo"));
			cardInfo.put("cardNoCipher", encipherCardNo(card.getString("cardNo")));
			cardInfo.put("cardName", merchant.getString("name"));
			cardInfo.put("bankName", card.getString("bankName"));
			cardInfo.put("extField", card.getString("bankCode"));
			info.put("cardInfo", cardInfo);
		}
		reply.put("merchantInfoDTO", info);
		Messages.loginElsewhere(store, merchant, request.tokenId, reply.getLongValue("loginTime"), request.form.get("driverId"));
		return reply;
	}

	static String encipherCardNo(String cardNo) throws GatewayException {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CARD_KEY.getBytes(StandardCharsets.US_ASCII), "DES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(cardNo.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new GatewayException("9999", e.toString());
		}
	}
}
