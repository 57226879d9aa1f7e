/*
 * The gateway stand-in's "my merchants" and sharing requests: the merchants that a merchant brought in
 * (its "myMerchants": level 1 name it as parent, level 2 name a level-1 merchant), their counts and
 * pages, the partner files ("friendFiles", each the page friendFile?id=... that its fileUrl names) and the
 * merchant's share link (user/merchantShare).
 */
package gateway;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import gateway.GatewayServer.GatewayException;
import gateway.GatewayServer.Request;

class Merchants {

	static void register(GatewayServer gateway) {
		Store store = gateway.store;
		gateway.onCmdcode("myMerchantCountHandler", request -> counts(store, request.merchant));
		gateway.onCmdcode("myMerchantHandler", request -> page(store, request));
		gateway.onCmdcode("appFriendFileListHandler", request -> store.list(request.merchant, "friendFiles"));
		gateway.onRaw("friendFile", "text/html;charset=UTF-8", request -> {
			for (Object merchant : store.merchants()) {
				for (Object file : store.list((JSONObject) merchant, "friendFiles")) {
					if (((JSONObject) file).getString("fileUrl").endsWith("/friendFile?id=" + request.form.get("id"))) {
						return Main.html(((JSONObject) file).getString("fileTitle"), "<p>" + ((JSONObject) file).getString("fileDescribe") + "</p>");
					}
				}
			}
			return null;
		});
		gateway.onPath("user/merchantShare", request -> share(store, request));
	}

	/** The merchant's level-1 (level "one") or level-2 (level "two") merchants. */
	static List<JSONObject> level(Store store, JSONObject merchant, String level) {
		JSONArray all = store.list(merchant, "myMerchants");
		List<String> firstLevel = new ArrayList<>();
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < all.size(); i++) {
			JSONObject m = all.getJSONObject(i);
			if (merchant.getString("spId").equals(m.getString("parentSpId"))) {
				firstLevel.add(m.getString("spId"));
				if ("one".equals(level)) {
					found.add(m);
				}
			}
		}
		for (int i = 0; "two".equals(level) && i < all.size(); i++) {
			if (firstLevel.contains(all.getJSONObject(i).getString("parentSpId"))) {
				found.add(all.getJSONObject(i));
			}
		}
		return found;
	}

	static Object counts(Store store, JSONObject merchant) {
		List<JSONObject> one = level(store, merchant, "one"), two = level(store, merchant, "two");
		JSONObject reply = new JSONObject(true);
		reply.put("myMerchantCount", String.valueOf(one.size() + two.size()));
		reply.put("oneMerchantCount", String.valueOf(one.size()));
		reply.put("oneNewMerchantCount", String.valueOf(registeredToday(one)));
		reply.put("twoMerchantCount", String.valueOf(two.size()));
		reply.put("twoNewMerchantCount", String.valueOf(registeredToday(two)));
		return reply;
	}

	static int registeredToday(List<JSONObject> merchants) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int count = 0;
		for (JSONObject m : merchants) {
			count += m.getString("createTime").startsWith(today) ? 1 : 0;
		}
		return count;
	}

	/** One page of a level, from record startRecord (0 first) with at most limitRecord records. */
	static Object page(Store store, Request request) throws GatewayException {
		String level = request.data.getString("queryTpye");
		if (!"one".equals(level) && !"two".equals(level)) {
			throw new GatewayException("1001", "查询类型错误");
		}
		List<JSONObject> merchants = level(store, request.merchant, level);
		int start = Integer.parseInt(request.form.getOrDefault("startRecord", "0"));
		int end = Math.min(merchants.size(), start + Integer.parseInt(request.form.getOrDefault("limitRecord", "10")));
		JSONArray page = new JSONArray();
		for (int i = Math.max(start, 0); i < end; i++) {
			JSONObject m = merchants.get(i), row = new JSONObject(true);
			row.put("spName", m.getString("spName"));
			row.put("createName", m.getString("spName"));
			row.put("mobile", m.getString("mobile"));
			row.put("authentication", m.getBooleanValue("authentication"));
			row.put("createTime", m.getString("createTime"));
			row.put("merchantType", m.getString("merchantType"));
			row.put("gparentSpId", "two".equals(level) ? request.merchant.getString("spId") : request.merchant.getString("parentSpId"));
			page.add(row);
		}
		return page;
	}

	/** The merchant's share (invite) link, answered beside respCode as urlShare. */
	static Object share(Store store, Request request) throws GatewayException {
		String spId = request.form.get("spId");
		JSONArray merchants = store.merchants();
		for (int i = 0; i < merchants.size(); i++) {
			if (merchants.getJSONObject(i).getString("spId").equals(spId)) {
				request.topLevel.put("urlShare", "https://www.app.example/share/register.html?recommendSpId=" + spId);
				request.topLevel.put("respDesc", "成功");
				return null;
			}
		}
		throw new GatewayException("1001", "商户不存在");
	}
}
