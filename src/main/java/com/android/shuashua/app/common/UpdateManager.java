/*
 * Asks a server whether a newer app build exists, then offers, downloads and installs it.
 * clientUpdateHandler sends an encrypted POST on a worker thread and fills in the version,
 * download URL, force flag and description. checkUpdate later reads the static isUpdateApp flag to
 * show the notice dialog. Choosing update opens a progress dialog and starts downloadApkThread,
 * which streams the APK to external storage and posts progress and completion to mHandler.
 * mHandler then updates the bar and launches the installer. clientUpdateHandler must finish before
 * checkUpdate can offer anything.
 */
package com.android.shuashua.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.MainActivity;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;
import com.android.shuashua.app.util.StringUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpdateManager {
	private static final String TAG = "UpdateManager";
	private ProgressBar mProgress;
	private TextView precentProgressText;
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	/**
	 * Set from the server's urls field and read by downloadApkThread; because it is static, every
	 * instance shares the last value.
	 */
	public static String updateUrl;
	private Dialog mDownloadDialog;
	private String AppSavePath;
	/**
	 * Percentage from 0 to 100, written by the download thread and shown by mHandler.
	 */
	private int progress;
	/**
	 * When true, the download loop stops after writing the current chunk and sends no
	 * DOWNLOAD_FINISH, so no install starts.
	 */
	private boolean cancelUpdate = false;
	private static boolean isShowLog = false;
	private static String update_information = "请下载更新最新的APP";

	/**
	 * Leaves updateManagerContext null, while checkUpdate, clientUpdateHandler and the dialogs can
	 * read it, so those need the Context constructor.
	 */
	public UpdateManager() {};

	public UpdateManager(Context context) {
		this.updateManagerContext = context;
	}

	/**
	 * Because it is static, an update found by one instance is visible to checkUpdate on any
	 * other; it becomes true only after a 0000 response.
	 */
	public static boolean isUpdateApp = false;
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs UpdateManager;
	 * building it on the UI thread lets the download thread reach the progress views through
	 * messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				precentProgressText.setText(String.valueOf(progress) + "%");
				break;
			case DOWNLOAD_FINISH:
				installApk();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only tag 2 shows the no-update toast; other tags stay silent. updateMessage and isForce are
	 * instance fields, so on an instance that never ran clientUpdateHandler the dialog shows only
	 * the fixed text and offers the later button.
	 */
	public void checkUpdate(int tag) {
		Log.e(TAG, "checkUpdate(), tag == " + tag);
		Log.e(TAG, "checkUpdate(), isUpdateApp == " + isUpdateApp);
		if (isUpdateApp) {
			showNoticeDialog(updateMessage);
		} else if (2 == tag) {
			Toast.makeText(updateManagerContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();	
		}

	}

	private String currentVersion = "";
	private String loadVersion = "";
	private String isForce = "";
	private String updateMessage = "";

	public void clientUpdateHandler(final int tag, final Activity activity) {
		// The current version comes from a string resource, not the package versionCode, and is
		// compared as text.
		currentVersion = updateManagerContext.getResources().getString(R.string.version_number);
		Log.e(TAG, "updateAPP(). currentVersion == " +currentVersion);
		update_information = "请下载更新最新的APP";

		// Network I/O runs on a new thread, and results come back only through fields and
		// MainActivity.UiHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					String uri  = "https://gateway.example/payment-gate-app-web/appgateway/appReq";

					HttpPost httpPost = new HttpPost(uri);

					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();

						// The command payload is JSON, AES-encrypted with CodingUtil.aesKey; that
						// key is sent RSA-encrypted with ApiSender.publicKey so the server can
						// decrypt data.
						JSONObject data = new JSONObject();
						data.put("p", "updateAndroid");
						data.put("appOemId", "100004");

						String encryptedDatas = "";
						try {
							encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
							nvps.add(new BasicNameValuePair("data", encryptedDatas));
							// 用服务器的公钥加密AES密钥
							String encAeskey = RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding");
							nvps.add(new BasicNameValuePair("aesKey", encAeskey));

						} catch (Exception e) {
							// If either encryption step fails, the error is only printed and the
							// request still goes out without data or aesKey.
							e.printStackTrace();
						}
						nvps.add(new BasicNameValuePair("cmdcode", "clientUpdateHandler"));
						nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
						nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
						nvps.add(new BasicNameValuePair("version", "1.0"));
						nvps.add(new BasicNameValuePair("terType", "Android"));
						nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));

						httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

						HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
						int code = httpResponse.getStatusLine().getStatusCode();
						Log.e(TAG, "clientUpdateHandler(), code == " + code);
						// Non-200 responses change no flags and send no message to MainActivity.
						if (code == HttpStatus.SC_OK)
						{
							String recivedData  = EntityUtils.toString(httpResponse.getEntity());
							Log.e(TAG, "clientUpdateHandler(), receivedData == " + recivedData);
							JSONObject jsonObj = new JSONObject(recivedData);
							String respCode = jsonObj.getString("respCode");
							String respMsg = jsonObj.getString("respMsg");
							Log.e(TAG, "clientUpdateHandler(), respCode == " + respCode);
							Log.e(TAG, "clientUpdateHandler(), respMsg == " + respMsg);

							// 0000 carries an encrypted data object; 0001 starts
							// PosApplication.loginThread with the saved user name and password
							// instead; any other code only posts UpdateAppToast1.
							if ("0000".equals(respCode))
							{
								String encryptedData = jsonObj.getString("data");

								if (isShowLog)
									Log.e(TAG, "clientUpdateHandler(), encryptedData == " + encryptedData);
								// The response is decrypted with the same AES key that encrypted
								// the request.
								String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
								Log.e(TAG, "clientUpdateHandler(), getData == " + getData);
								JSONObject dataJSONObject = new JSONObject(getData);

								// 新版本的版本号
								if(!dataJSONObject.isNull("version")) {
									loadVersion = dataJSONObject.getString("version");
								}
								Log.e(TAG, "clientUpdateHandler(), loadVersion == " + loadVersion);
								if(!dataJSONObject.isNull("urls")) {
									updateUrl = dataJSONObject.getString("urls");
								}
								if (isShowLog)
									Log.e(TAG, "clientUpdateHandler(), updateUrl == " + updateUrl);
								if(!dataJSONObject.isNull("isForce")) {
									isForce = dataJSONObject.getString("isForce");
								}
								if (isShowLog)
									Log.e(TAG, "clientUpdateHandler(), isForce == " + isForce);
								if(!dataJSONObject.isNull("desc")) {
									updateMessage = dataJSONObject.getString("desc");
								}
								if (isShowLog)
									Log.e(TAG, "clientUpdateHandler(), updateMessage == " + updateMessage);

								if (loadVersion != null) {

									// Any textual difference counts as an update: with current
									// 1.2, a server value of 1.10 or 1.1 both set isUpdateApp, and
									// an empty version clears it.
									if ( !"".equals(loadVersion) && !currentVersion.equals(loadVersion))
									{
										isUpdateApp = true;
										PosApplication.isQueryVersionInformation = true;
									}
									else
									{
										isUpdateApp = false;
										PosApplication.isQueryVersionInformation = false;
									}
								} else {
									isUpdateApp = false;
								}
								Log.e(TAG, "clientUpdateHandler(). isUpdateApp == " +isUpdateApp);

								MainActivity.UiHandler.sendEmptyMessageDelayed(MainActivity.UpdateAppToast1, 2000);

							}
							else if ("0001".equals(respCode))
							{
								Log.e(TAG, "clientUpdateHandler(), respCode is 0001");
								// Only the login thread is started here; this method does not
								// repeat the update query.
								PosApplication.loginThread(
										PosApplication.userName,
										PosApplication.password,
										PosApplication.loginHandler,
										false,
										activity,
										activity);
							}
							else
							{
								MainActivity.UiHandler.sendEmptyMessageDelayed(MainActivity.UpdateAppToast1, 2000);
							}

						}
					} catch (ClientProtocolException e) {
						Log.e(TAG, "clientUpdateHandler(), ClientProtocolException e == " + e);
					} catch (IOException e) {
						Log.e(TAG, "clientUpdateHandler(), IOException e == " + e);
					} catch (Exception e) {
						Log.e(TAG, "clientUpdateHandler(), Exception e == " + e);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				return;
			}
		}).start();


	}

	/**
	 * Returns the manifest versionCode, or 0 when the package lookup fails; none of the update
	 * fields are touched.
	 */
	public int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo nPackageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionCode = nPackageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public void showNoticeDialog(String updateMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(updateManagerContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(update_information + "\n" + updateMessage);
		// The negative button is the update action and leads straight into the download.
		builder.setNegativeButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});

		Log.e(TAG, "clientUpdateHandler(), isForce == " + isForce);
		// An isForce of empty or 0 adds a later button; any other value, such as 1 or 2, drops it
		// and makes the dialog non-cancelable.
		if ("".equals(isForce) || "0".equals(isForce)) {
			builder.setPositiveButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		else{
			builder.setCancelable(false);
		}
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * Stores the progress views in fields before the download starts, because mHandler writes to
	 * them on every DOWNLOAD message.
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(updateManagerContext);
		builder.setTitle(R.string.soft_updating);
		final LayoutInflater inflater = LayoutInflater.from(updateManagerContext);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		precentProgressText = (TextView) v.findViewById(R.id.precent_progress);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);

		// Only 1 blocks cancelling here: with isForce 2 the notice dialog is forced, but this
		// dialog can still be dismissed.
		if (!StringUtil.isEmpty(isForce) && "1".equals(isForce))
		{
			builder.setCancelable(false);
		}
		mDownloadDialog = builder.create();
		mDownloadDialog.show();

		downloadApk();
	}

	private void downloadApk() {
		new downloadApkThread().start();
	}

	/**
	 * A null-safe close that logs an IOException, so a failure on one stream does not skip closing
	 * the next.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Streams updateUrl into downloadMposApp/yizhanggui.apk under external storage, the same path
	 * installApk reads.
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// Without mounted external storage nothing is downloaded and the dialog is just
				// dismissed.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					AppSavePath = sdpath + "downloadMposApp";
					URL url = new URL(updateUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						conn.connect();
						// This is -1 when the server sends no length; progress then keeps its last
						// value.
						int length = conn.getContentLength();
						is = conn.getInputStream();

						File file = new File(AppSavePath);
						if (!file.exists()) {
							file.mkdir();
						}
						File apkFile = new File(AppSavePath, "yizhanggui.apk");
						fos = new FileOutputStream(apkFile);
						int count = 0;
						byte[] buf = new byte[1024];
						while (true) {
							int numread = is.read(buf);
							// End of stream triggers the install message; a read error throws
							// instead and skips it.
							if (numread <= 0) {
								mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
								break;
							}
							count += numread;
							if (length > 0) {
								// Example: 512000 of 1024000 bytes gives 0.5 * 100 = 50; the float
								// cast keeps integer division from yielding 0 until the end.
								progress = (int) (((float) count / length) * 100);
							}
							mHandler.sendEmptyMessage(DOWNLOAD);
							fos.write(buf, 0, numread);
							if (cancelUpdate) {
								break;
							}
						}
					} finally {
						closeQuietly(fos);
						closeQuietly(is);
						conn.disconnect();
					}
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Reached whether the download finished, was cancelled, was skipped or hit a caught
			// URL or I/O error, so the progress dialog closes.
			mDownloadDialog.dismiss();
		}

	}

	/**
	 * Runs on mHandler's thread after DOWNLOAD_FINISH and returns silently if the file is missing.
	 */
	private void installApk() {
		File apkfile = new File(AppSavePath, "yizhanggui.apk");
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        updateManagerContext.startActivity(i);
	}

	private Context updateManagerContext;
}
