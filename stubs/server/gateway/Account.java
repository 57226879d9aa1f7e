/*
 * The gateway stand-in's password, registration and logout requests: SMS codes (kept per phone and
 * printed to the log as an SMS gateway would send them), forgotten password, registration, password
 * change and the mpos account-name change.
 */
package gateway;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

import gateway.GatewayServer.GatewayException;
import gateway.GatewayServer.Request;

public class Account {

	/** The last SMS code sent to each phone. */
	public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
	private static final SecureRandom random = new SecureRandom();

	static void register(GatewayServer gateway) {
		Store store = gateway.store;
		gateway.onPath("user/phoneNumberQueryHandler", request -> {
			registered(store, request.form.get("phoneNo"));
			return null;
		});
		gateway.onPath("public/getVerificationCode", request -> {
			String phone = request.form.get("mobile");
			if (phone == null || phone.isEmpty()) {
				throw new GatewayException("0003", "手机号不能为空");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(phone, code);
			System.out.println("SMS to " + phone + ": 您的验证码是" + code);
			return null;
		});
		gateway.onPath("user/forgetPassWord", request -> {
			JSONObject merchant = registered(store, request.form.get("phoneNo"));
			merchant.put("password", checkedPassword(request));
			return null;
		});
		gateway.onPath("user/register", request -> {
			String phone = request.form.get("phoneNo");
			if (store.merchantByPhone(phone) != null) {
				throw new GatewayException("0018", "该手机号已注册");
			}
			String password = checkedPassword(request);
			JSONObject merchant = new JSONObject(true);
			String id = String.valueOf(1001 + store.merchants().size());
			merchant.put("id", id);
			merchant.put("mobile", phone);
			merchant.put("password", password);
			merchant.put("spId", "SP" + id);
			merchant.put("authentication", false);
			store.merchants().add(merchant);
			return null;
		});
		gateway.onCmdcode("resetPasswordHandler", request -> {
			if (!request.merchant.getString("password").equals(request.data.getString("oldPassword"))) {
				throw new GatewayException("1002", "原密码错误");
			}
			request.merchant.put("password", request.data.getString("rpassword"));
			return null;
		});
		gateway.paths.put("/mpos/api/transmgr/transfunctionregister", request -> {
			JSONObject merchant = store.merchantByPhone(request.form.get("phoneNo"));
			if (merchant == null || !merchant.getString("password").equals(request.form.get("passWord"))) {
				throw new GatewayException("0010", "账号或密码不正确");
			}
			merchant.put("accountName", request.form.get("accountName"));
			request.topLevel.put("respDesc", "账户名称已改为" + request.form.get("accountName"));
			return null;
		});
	}

	private static JSONObject registered(Store store, String phone) throws GatewayException {
		JSONObject merchant = store.merchantByPhone(phone);
		if (merchant == null) {
			throw new GatewayException("0017", "手机号不存在，请注册");
		}
		return merchant;
	}

	/** The password of a form that carries the phone's SMS code (used up here) and the password twice. */
	private static String checkedPassword(Request request) throws GatewayException {
		String phone = request.form.get("phoneNo");
		String code = smsCodes.get(phone);
		if (code == null || !code.equals(request.form.get("verification"))) {
			throw new GatewayException("0016", "验证码错误");
		}
		String password = request.form.get("password");
		if (password == null || password.isEmpty() || !password.equals(request.form.get("passwordTwo"))) {
			throw new GatewayException("0015", "两次输入的密码不一致");
		}
		smsCodes.remove(phone);
		return password;
	}
}
