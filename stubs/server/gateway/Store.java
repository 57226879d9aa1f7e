/*
 * The gateway stand-in's memory: what stubs/gateway-data.json seeds (merchants and what each holds) and
 * what the app sends, plus the live sessions (tokenId to merchant).
 */
package gateway;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Store {

	private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
	private JSONObject data;

	Store() {
		reset();
	}

	/** Back to the seed of stubs/gateway-data.json, with no session. */
	public synchronized void reset() {
		try {
			data = JSON.parseObject(new String(Files.readAllBytes(new File(GatewayServer.STUBS, "gateway-data.json").toPath()),
					StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("stubs/gateway-data.json", e);
		}
		sessions.clear();
	}

	public synchronized JSONArray merchants() {
		return data.getJSONArray("merchants");
	}

	/** A top-level list of the seed (reference data such as "banks"), empty when absent. */
	public synchronized JSONArray array(String name) {
		return data.containsKey(name) ? data.getJSONArray(name) : new JSONArray();
	}

	public synchronized JSONObject merchantByPhone(String phone) {
		for (int i = 0; i < merchants().size(); i++) {
			if (merchants().getJSONObject(i).getString("mobile").equals(phone)) {
				return merchants().getJSONObject(i);
			}
		}
		return null;
	}

	/** A list that the merchant holds under name (orders, profits ...), made empty when absent. */
	public synchronized JSONArray list(JSONObject merchant, String name) {
		JSONArray list = merchant.getJSONArray(name);
		if (list == null) {
			list = new JSONArray();
			merchant.put(name, list);
		}
		return list;
	}

	public String newSession(JSONObject merchant) {
		String tokenId = UUID.randomUUID().toString().replace("-", "");
		sessions.put(tokenId, merchant);
		return tokenId;
	}

	public JSONObject sessionMerchant(String tokenId) {
		return tokenId == null ? null : sessions.get(tokenId);
	}

	/** Ends every session, as a gateway restart or a timeout would. */
	public void expireSessions() {
		sessions.clear();
	}
}
