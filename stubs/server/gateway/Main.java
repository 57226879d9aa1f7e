/*
 * The gateway stand-in's main screens: the mall page of a merchant (wapshopUrlHandler names it), the
 * H5 pages of the seed's "h5Pages" (service pages, FAQ), the newest client version ("appVersions")
 * for clientUpdateHandler and its APK download. Pages are plain HTML.
 */
package gateway;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Main {

	static final String MALL = "wapshop/index", APK = "download/app.apk";

	static void register(GatewayServer gateway) {
		Store store = gateway.store;
		gateway.onCmdcode("wapshopUrlHandler", request -> new JSONObject().fluentPut("url",
				"https://www.app.example/payment-gate-app-web/" + MALL + "?spId=" + request.merchant.getString("spId")));
		gateway.onRaw(MALL, "text/html;charset=UTF-8", request -> mall(store, request.form.get("spId")));
		gateway.onRaw("wapshop/goods", "text/html;charset=UTF-8", request -> {
			JSONObject goods = find(store.array("mallGoods"), "id", request.form.get("id"));
			return goods == null ? null : html(goods.getString("name"), "<p>￥" + yuan(goods.getLongValue("price")) + "</p>");
		});
		for (Object page : store.array("h5Pages")) {
			String path = ((JSONObject) page).getString("path");
			gateway.onRaw(path, "text/html;charset=UTF-8", request -> {
				JSONObject found = find(store.array("h5Pages"), "path", path);
				return found == null ? null : html(found.getString("title"), "<p>" + found.getString("body") + "</p>");
			});
		}
		gateway.onCmdcode("clientUpdateHandler", request -> {
			JSONObject newest = newest(store, request.data.getString("p"));
			return newest == null ? new JSONObject() : new JSONObject().fluentPut("version", newest.getString("version"))
					.fluentPut("urls", "https://gateway.example/payment-gate-app-web/" + APK + "?p=" + newest.getString("p")
							+ "&version=" + newest.getString("version"))
					.fluentPut("isForce", newest.getString("isForce")).fluentPut("desc", newest.getString("desc"));
		});
		gateway.onRaw(APK, "application/vnd.android.package-archive", request -> {
			for (Object o : store.array("appVersions")) {
				JSONObject v = (JSONObject) o;
				if (v.getString("p").equals(request.form.get("p")) && v.getString("version").equals(request.form.get("version"))) {
					return apk(v);
				}
			}
			return null;
		});
	}

	static byte[] mall(Store store, String spId) {
		JSONObject merchant = null;
		for (Object m : store.merchants()) {
			if (((JSONObject) m).getString("spId").equals(spId)) {
				merchant = (JSONObject) m;
			}
		}
		if (merchant == null) {
			return null;
		}
		StringBuilder list = new StringBuilder("<ul>");
		for (Object o : store.array("mallGoods")) {
			JSONObject goods = (JSONObject) o;
			list.append("<li><a href=\"goods?id=").append(goods.getString("id")).append("\">").append(goods.getString("name"))
					.append("</a> ￥").append(yuan(goods.getLongValue("price"))).append("</li>");
		}
		return html(merchant.getString("name") + "的商城", list.append("</ul>").toString());
	}

	/** The newest version of platform p, comparing the dotted numbers part by part. */
	static JSONObject newest(Store store, String p) {
		JSONObject newest = null;
		for (Object o : store.array("appVersions")) {
			JSONObject v = (JSONObject) o;
			if (v.getString("p").equals(p) && (newest == null || compare(v.getString("version"), newest.getString("version")) > 0)) {
				newest = v;
			}
		}
		return newest;
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** A package of the version: a zip whose entry names the version and its notes. */
	static byte[] apk(JSONObject version) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// This stub's package is a zip that holds only version.json, with no manifest or code,
			// so Android cannot install it, unlike a real APK download.
			zip.putNextEntry(new ZipEntry("version.json"));
			zip.write(version.toJSONString().getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	static JSONObject find(JSONArray list, String key, String value) {
		for (Object o : list) {
			if (((JSONObject) o).getString(key).equals(value)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	static String yuan(long cents) {
		return String.format("%d.%02d", cents / 100, cents % 100);
	}

	static byte[] html(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}
}
