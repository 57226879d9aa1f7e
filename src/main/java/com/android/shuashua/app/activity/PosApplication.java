/*
 * Holds the app's process-wide state and shared helpers. onCreate sets up the push, location,
 * web-view and xUtils libraries, the preferences, database, network checker and a main-thread
 * Handler. Most other state lives in static fields and static methods that any screen can reach.
 * Logging in works like this: loginThread starts a worker that calls login, which posts an
 * AES-encrypted form, decrypts the reply with the same per-request key and copies the returned
 * profile into the static fields. The dialog helpers show one shared progress dialog on an
 * activity's UI thread and use UiHandler to dismiss it ten seconds later, so the statics that
 * onCreate assigns are usable only after it has run.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.shuashua.app.R;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.api.LoginApi;
import com.android.shuashua.app.common.NetManager;
import com.android.shuashua.app.common.SocketHeartThread;
import com.android.shuashua.app.db.DatabaseHelper;
import com.android.shuashua.app.service.LocationService;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.DESUtil;
import com.android.shuashua.app.util.RSAUtil;
import com.android.shuashua.app.util.StringUtil;
import com.tencent.smtt.sdk.QbSdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xutils.x;

/**
 * 自定义Application,用于放置被许多Activity和Service共享的全局变量
 */
public class PosApplication extends Application {
    private static final String TAG = "PosApplication";

    /**
     * Runs once per process before any activity, and the order of steps matters. mainPrefers must
     * exist before getPOSNo or getPOSBatchNO is used, applicationContext before getStr, and df
     * before either format method. UiHandler is created last and must exist before any dialog
     * helper or login call posts to it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate()");

        // xUtils is initialized with the application before anything else, so every later step can
        // use its helpers.
        x.Ext.init(this);
        //初始化jpush
        //极光推送SDK调试模式
        JPushInterface.setDebugMode(false);
        // Debug mode is switched off before JPush is initialized, so the setting applies from the
        // first push registration.
        JPushInterface.init(this);
        /***
         * 初始化定位sdk
         */
        locationService = new LocationService(getApplicationContext());

        // Opens the private preferences file shared by the whole app. mainEditor is the one editor
        // that getPOSNo and getPOSBatchNO commit through, so edits made through it by different
        // callers are batched together until the next commit.
        mainPrefers = getSharedPreferences(PosApplication.SharedPreferences, Context.MODE_PRIVATE);
        mainEditor = mainPrefers.edit();    //获取编辑器

        applicationContext = getApplicationContext();

        // The pattern "0.00" always prints exactly two decimals, so 3 becomes "3.00" and 12.5
        // becomes "12.50"; both format methods dereference this field, so calling them before this
        // assignment throws NullPointerException.
        df = new DecimalFormat("0.00");

        isSignature = false;

        // Builds one reusable Intent carrying the NEW_MESSAGE_ACTION action string, kept in a
        // static field.
        messageIntent = new Intent(NEW_MESSAGE_ACTION);

        //注册BroadcastReceier来查看蓝牙是否开启还是关闭的
        IntentFilter intentFilter = new IntentFilter();
        // Only adapter on/off transitions are listened for, and the receiver only logs them. It is
        // registered on the application and is not unregistered in onTerminate, so it stays
        // registered for the life of the process.
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, intentFilter);
        // DatabaseHelper, NetManager and LocationService are all built on the application context,
        // so none of them holds a reference to an activity.
        dbh = new DatabaseHelper(getApplicationContext());

        netManager = new NetManager(getApplicationContext());

        // Connectivity is sampled once at startup; nothing in this class refreshes
        // isNetworkConnected when the network changes later.
        isNetworkConnected = netManager.isNetworkConnected();
        Log.i(TAG, "onCreate(). netManager.isNetworkConnected() == " + netManager.isNetworkConnected());
        Log.i(TAG, "onCreate(). netManager.isMobileConnected() == " + netManager.isMobileConnected());
        Log.i(TAG, "onCreate(). netManager.isWifiConnected() == " + netManager.isWifiConnected());
        // When neither mobile data nor Wi-Fi is connected, only the toast text is prepared here.
        // Nothing is shown until some code sends ToastShow to UiHandler.
        if ((!netManager.isMobileConnected()) && (!netManager.isWifiConnected())) {
            ToastString = "网络链接不可用！";
        }
        // Sets the default merchant avatar, decoded from a drawable resource. drawableToBitamp
        // casts to BitmapDrawable, so the resource must be a bitmap image.
        headPortraitBitmap = drawableToBitamp(getResources().getDrawable(R.drawable.merchant_photo));
        //初始化tencent X5内核
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean x5CoreLoaded) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.d("app", " onViewInitFinished is " + x5CoreLoaded);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // X5 initialization finishes asynchronously and reports through cb, whose callbacks only
        // log the result.
        QbSdk.initX5Environment(getApplicationContext(), cb);


        // The no-argument Handler constructor binds to the looper of the calling thread. onCreate
        // runs on the main thread, so every message sent here, including those posted from login's
        // worker thread, is handled on the UI thread where toasts and dialogs may be touched.
        UiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Shows whatever ToastString holds when the message is handled, so senders
                    // must assign ToastString before sending ToastShow.
                    case ToastShow:
                        Toast.makeText(getApplicationContext(), ToastString, Toast.LENGTH_SHORT).show();
                        break;
                    // The message is dropped silently unless isLoginExceptionToastShow is true at
                    // handling time.
                    case loginExceptionToastShow:
                        if (isLoginExceptionToastShow) {
                            Log.e(TAG, "case PosApplication.loginExceptionToastShow:");
                            Toast.makeText(getApplicationContext(), "与服务器连接出现异常！", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case DialogToastDismiss:
                        // Dismisses the shared progress dialog through the activity that a
                        // dialogToast call recorded most recently.
                        dialogToastDismiss(activity);
                        break;
                }
            }
        };

        Log.e(TAG, "onCreate(). getApplicationContext() == " + getApplicationContext());
    }

    /**
     * Looks up a string resource through the static applicationContext, so code with no Context
     * can call it, but only after onCreate has assigned that field.
     */
    public static String getStr(int i) {
        return applicationContext.getResources().getString(i);
    }

    /**
     * Android calls onTerminate only in emulated process environments and not on real devices, so
     * no cleanup should depend on this method.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.i(TAG, "onTerminate()");
    }

    /**
     * SDCard是否存在
     *
     * @return 是否存在
     */
    public boolean ifSDCardExit() {
        // 检查是否存在SDCard
        String state = Environment.getExternalStorageState();
        // Returns true only for MEDIA_MOUNTED, meaning mounted with read and write access. A
        // read-only mount and removed or unmounted storage all return false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Returns a brand-new DefaultHttpClient on every call, with the "https" scheme on port 443
     * registered to the library's default SSL socket factory. Clients are not cached, so each
     * login and each getHttpResponseInstance call gets its own connection manager.
     */
    public static HttpClient getNewHttpClient() {

        DefaultHttpClient httpclient = null;

        try {

            httpclient = new DefaultHttpClient();

            X509TrustManager xtm = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };

            SSLContext ctx = null;
            try {
                ctx = SSLContext.getInstance("TLS");
                ctx.init(null, new TrustManager[]{xtm}, null);
            } catch (NoSuchAlgorithmException e) {
            } catch (KeyManagementException e) {
            }
            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
            socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            httpclient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", socketFactory, 443));

        } catch (Exception e) {

            // If anything in the setup above throws, the caller still gets a plain client without
            // the custom https registration, so this method never returns null.
            httpclient = new DefaultHttpClient();
        }
        return httpclient;
    }

    /**
     * Reads the adapter's current state instead of the intent's state extra, so it logs whatever
     * state the adapter reports at the moment the broadcast is handled.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                switch (mBluetoothAdapter.getState()) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.i(TAG, "onReceive(), Bluetooth has closed 蓝牙已关闭");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.i(TAG, "onReceive(),case BluetoothAdapter.STATE_ON: 蓝牙已打开");
                        break;

                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.i(TAG, "onReceive(),case BluetoothAdapter.STATE_TURNING_ON:蓝牙正在打开...");
                        break;

                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.i(TAG, "onReceive(),Bluetooth is closing 蓝牙正在关闭...");
                        break;
                }
            }
        }
    };

    /**
     * Parses the text with Double.valueOf before formatting, so "7.5" gives "7.50". Null input
     * throws NullPointerException and non-numeric text throws NumberFormatException; neither is
     * caught here.
     */
    public static String format(String amount) {

        return df.format(Double.valueOf(amount));
    }

    /**
     * Formats with the same two-decimal pattern. DecimalFormat rounds half-even by default, so
     * 0.125, which a double holds exactly, becomes "0.12" rather than "0.13".
     */
    public static String format(double value) {

        return df.format(value);
    }

    /**
     * 显示提示对话框
     *
     * @param message
     */
    public static void dialogToast(final Activity ac, final String message) {
        Log.e(TAG, "dialogToast()...ac == " + ac);

        // A null activity means nothing is shown. The dialog is built and shown inside
        // runOnUiThread, so this can be called from worker threads.
        if (ac != null) {
            ac.runOnUiThread(new Runnable() {
                public void run() {
                    Dialog alertDialog = new AlertDialog.Builder(ac).setTitle("提示")
                            .setMessage(message)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Pressing OK first tries to start a launcher login activity
                                    // in another package, named by an explicit component. If that
                                    // package is not installed, the ActivityNotFoundException
                                    // falls back to this app's LoginActivity. The calling activity
                                    // is finished in both cases.
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    ComponentName cn = new ComponentName("com.android.yilian.mpos", "com.android.yilian.mpos.activity.LoginActivity");
                                    intent.setComponent(cn);
                                    try {
                                        ac.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        ac.startActivity(new Intent(ac, LoginActivity.class));
                                    }
                                    ac.finish();
                                }
                            }).create();
                    if (ac != null && alertDialog != null)
                        alertDialog.show();
                }
            });
        }
    }

    /**
     * 显示DialogToast
     *
     * @param a       Activity
     * @param title   String
     * @param message String
     */
    public static void dialogToast(final Activity a, final String title, final String message) {
        // Keeps one ProgressDialog in the static dialog field. The previous dialog is dismissed
        // only if it is still showing and its window is attached, so one whose window is already
        // gone is left alone. A new dialog then replaces it. activity is recorded so the delayed
        // DialogToastDismiss message knows which activity's UI thread to use.
        if (a != null) {
            activity = a;
            if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow())
                dialog.dismiss();
            dialog = new ProgressDialog(a);
            a.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        dialog.setTitle(title);
                        dialog.setMessage(message);
                        dialog.setCancelable(true);
                        if (!dialog.isShowing())
                            dialog.show();

                        // Schedules an automatic dismissal 10000 ms (ten seconds) after showing.
                        // It runs through dialogToastDismiss with whatever activity is recorded
                        // when the message fires.
                        UiHandler.sendEmptyMessageDelayed(DialogToastDismiss, 10000);

                    } catch (WindowManager.BadTokenException e) {
                        System.out.println(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * 显示DialogToast
     *
     * @param a Activity
     */
    public static void dialogToast(Activity a) {
        // Uses the same single-dialog flow as the titled variant, but the content is the inflated
        // alertdialog layout. Because the view is inflated from a before the null check below, a
        // must be a real activity.
        View dialogView = LayoutInflater.from(a).inflate(R.layout.alertdialog, null);
        if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow())
            dialog.dismiss();
        dialog = new ProgressDialog(a);
        activity = a;
        if (a != null) {
            a.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        dialog.setView(dialogView);
                        dialog.setCancelable(true);
                        if (!dialog.isShowing())
                            dialog.show();

                        // Uses the same ten-second auto-dismiss as the titled variant.
                        UiHandler.sendEmptyMessageDelayed(DialogToastDismiss, 10000);

                    } catch (WindowManager.BadTokenException e) {
                        System.out.println(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * 取消DialogToast
     *
     * @param a Activity
     */
    public static void dialogToastDismiss(Activity a) {
        // Records a as the current activity, then on its UI thread clears LoginActivity.isLogging
        // and dismisses the shared dialog if it is showing. With a null activity nothing runs, so
        // the flag is cleared only when an activity is passed.
        activity = a;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        LoginActivity.isLogging = false;
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    } catch (WindowManager.BadTokenException e) {
                        System.out.println(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * 时间戳转时间
     *
     * @param time
     * @return
     */
    public static String timeFormatToHourMinuteSecond(long time) {
        // Each call builds its own SimpleDateFormat, and instances of that class must not be
        // shared across threads. format(Object) takes the long as epoch milliseconds and renders
        // it in the device's default time zone, so 0 prints as "1970-01-01 08:00:00" in a UTC+8
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(time);
    }

    /**
     * 时间戳转日期
     *
     * @param time
     * @return
     */
    public static String timeFormatToDate(long time, String dateType) {
        // dateType may be any SimpleDateFormat pattern, such as "yyyyMMdd"; an invalid pattern
        // makes the constructor throw IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(dateType);
        return sdf.format(time);
    }

    /**
     * 时间戳转日期
     *
     * @param time
     * @return
     */
    public static String timeFormatToDate2(long time) {
        // Prints month and day only, as in "03/07"; year and time are dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        return sdf.format(time);
    }

    /**
     * 时间戳转时分秒
     *
     * @param time
     * @return
     */
    public static String timeFormat(long time) {
        // Prints the time of day only, in the default time zone. The date is discarded, so
        // timestamps from different days can print the same text.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

        return sdf.format(time); //把传入的时间转化为当前时区内的时间并以特定格式显示，由format的语法决定：
    }

    /**
     * 时间戳转日
     *
     * @param time
     * @return
     */
    public static String timeFormatToDay(long time) {
        // Prints the day of the month as two digits, such as "05".
        SimpleDateFormat sdf = new SimpleDateFormat("dd");

        return sdf.format(time); //把传入的时间转化为当前时区内的时间并以特定格式显示，由format的语法决定：
    }

    /**
     * 获取订单号
     *
     * @return int （1 - 999999）
     */
    public static int getPOSNo() {
        // Reads the next order number, which is 1 if none is stored, and wraps anything above
        // 999999 back to 1. It then stores count + 1, commits synchronously and returns count.
        // Example: a stored 999999 is returned and 1000000 is saved; the next call reads 1000000,
        // wraps it to 1, returns 1 and saves 2. While only this method writes POSNoKey, results
        // stay within 1 to 999999.
        int count = mainPrefers.getInt(POSNoKey, 1);
        if (count > 999999) {
            count = 1;
        }
        // The increment is committed on every call, so it survives a process restart.
        mainEditor.putInt(POSNoKey, count + 1);
        mainEditor.commit();
        return count;
    }

    /**
     * 获取批次号
     *
     * @return int （1 - 999999）
     */
    public static int getPOSBatchNO() {
        // Reads the stored batch number with the same default of 1 and the same wrap above 999999
        // as getPOSNo. No new value is written, so repeated calls return the same number until
        // batchNOKey is changed.
        int count = mainPrefers.getInt(batchNOKey, 1);
        if (count > 999999) {
            count = 1;
        }
        mainEditor.commit();
        return count;
    }

    /**
     * 图片转成string
     *
     * @param bitm
     * @return
     */
    public static String bitmapToString(Bitmap bitm) {
        // Compresses the bitmap as JPEG at quality 78 into memory, then Base64-encodes the bytes.
        // Base64.DEFAULT output contains line breaks every 76 characters. A null bitmap returns
        // null.
        String pictureString = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bitm != null && baos != null) {
            bitm.compress(Bitmap.CompressFormat.JPEG, 78, baos);
            pictureString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }
        return pictureString;
    }

    /**
     * 字符串转成Bitmap
     *
     * @param string
     * @return
     */
    public static Bitmap stringToBitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        // Any exception while decoding, including from a null or malformed Base64 string, is
        // printed and null is returned. BitmapFactory also returns null when the bytes are not a
        // decodable image, so callers must handle null either way.
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns the drawable's own backing bitmap rather than drawing into a new one. The cast
     * throws ClassCastException for any drawable that is not a BitmapDrawable, such as a shape or
     * vector drawable.
     */
    private Bitmap drawableToBitamp(Drawable drawable) {
        Bitmap bitmap;
        BitmapDrawable bd = (BitmapDrawable) drawable;
        bitmap = bd.getBitmap();
        return bitmap;
    }

    /**
     * Names the preferences file that onCreate opens into mainPrefers; POSNoKey and batchNOKey
     * below are the keys of the two counters stored in it.
     */
    public static final String SharedPreferences = "yizhanggui_sharedPreferences";
    public static final String POSNoKey = "POSNoKey";
    public static final String batchNOKey = "batchNOKey";

    public static final String download_picture_key = "download_picture_key";

    public static Map<String, String> IP_Address;

    public static final String NEW_MESSAGE_ACTION = "ReceiverNewMessage";
    public static final String ACTION_BLE_STATE_CHANGED = "android.bluetooth.adapter.action.STATE_CHANGED";

    public static SharedPreferences mainPrefers;
    public static SharedPreferences.Editor mainEditor;
    public static SharedPreferences merchantInformationPrefers;
    public static SharedPreferences.Editor merchantInformationEditor;
    public static boolean isQueryVersionInformation = false;    //是否查询版本信息

    public static boolean isSignature;

    public static final int ToastShow = 1;
    public static final int DialogToastDismiss = 2;

    /**
     * The static key buffer stays null here. login declares a local byte array with the same name
     * as randomKey, so its per-request key is never stored in this field.
     */
    public static boolean isLoadKeys = false;       //是否已下载了密钥
    public static byte[] randomKey = null;  //AESKEY

    public static String[] productsName = null;
    public static String[] openProductsName = null;
    public static Map<Object, Object> productsNameMap;
    //数据字典
    public static Map<Object, Object> typeDictionaryData;

    public static String[] tradeTypes = null;       //交易类型(流水状态)
    public static String[] tradeStatus = null;      //交易状态
    /**
     * Holds the session token, which login fills when respCode is "0000". loginThread resets it to
     * an empty string before each new attempt.
     */
    public static String tokenId = "";              //登录变量

    /**
     * Holds the text UiHandler shows for ToastShow, so it must be set before that message is sent.
     */
    public static String ToastString = "";

    public static String spId = "";
    public static String userName = "";             //用户名
    public static String userId = "";             //用户Id
    public static String merchantName = "";         //商户名称
    public static String merchantType = "";             //商户类型
    public static String phoneNumber = "";          //注册的手机号码
    public static String password = "";             //密码

    public static String loginHandler = "loginHandler";    //handler

    public static String sn = "";
    public static String clearingParty = "";        //清算方
    public static String merNo = "";                //商户编号
    public static String accountId = "";            //账户Id
    public static String merchantsState = "";       //商户状态
    public static String merchantsAddress = "";     //商户地址
    public static String area = "";                 //区域
    public static String capitalAccount = "";       //资金账户
    public static String settlementType = "";       //结算类型
    public static String settlementMinimumAmount = ""; //最低结算金额
    public static String legalPerson = "";          //法人
    public static String merchantsActivationDate = ""; // 商户激活日期
    public static String merchantsExpiryDate = "";  //商户到期日期
    public static String terminalNo = "";           //终端编号
    public static String deviceType = "";           //设备类型
    public static String enabled = "";              //是否启用
    public static String serverIpAddress = "203.0.113.10";
    public static String remark = "";               //银行卡后三位
    public static String merRate = "";              //费率信息数组
    public static String merMaxAmount = "";         //封顶信息数组
    public static Map<String, String> merRateMap;   //费率
    public static Map<String, String> merMaxAmountMap;//封顶
    public static Map<String, String> terType;
    public static String reasonMessage = "";        //代理商退款密码校验失败原因

    public static String transactionFee = "";       //交易费率（手续费）

    public static String roleId = "";

    public static String serverPort = "6013";

    public static String IdCradNo = "";

    public static String notificationMessage = "";

    /**
     * Instance field, so it is reached through the Application object rather than statically;
     * onCreate creates it from the application context.
     */
    public LocationService locationService;

    public static String productId = "";

    public static String isRefund = "";
    public static String headPortrait = "";
    public static String industry = "";
    public static String szImei = "";

    public static String name = "";
    public static String bchNm = "";
    public static String bchNo = "";
    public static String cardNoCipher = "";
    public static String cardName = "";
    public static String bankName = "";
    public static String bankCode = "";
    public static boolean isPrintSecondLeague = true;

    public static String uploadPictureAuditState = "";
    public static boolean isUploadPictureAudit = false;

    public static final String URI = "https://pay-gateway.example/payment-gate-app-web/";
    public static final String URI_IP = "https://pay-gateway.example/payment-gate-app-web/appgateway/appReq";

    public static int tradeType = -1;
    public static int printerConcentration = 800;

    /**
     * ServerHost is a non-static inner class, so each instance needs an enclosing PosApplication
     * and is created as app.new ServerHost(). serverHost keeps them in one process-wide list.
     */
    public class ServerHost {
        public String serverIpAddress = "";
        public String serverPort = "";
    }

    public static ArrayList<ServerHost> serverHost = new ArrayList<ServerHost>();

    public static final String TradeOrderActivityClassName = "com.android.shuashua.app.activity.TradeOrderActivity";
    public static final String TradeSuccessActivityClassName = "com.android.shuashua.app.activity.TradeSuccessActivity";

    public static final String TradeFailActivityClassName = "com.android.shuashua.app.activity.TradeFailActivity";

    public static final String PACKAGE_NAME = "com.android.shuashua.app";

    public static Intent messageIntent;

    public static Context applicationContext;

    /**
     * Holds the last activity handed to a dialog helper. DialogToastDismiss acts through it, and
     * the static field keeps a strong reference to that activity until it is replaced.
     */
    public static Activity activity;

    public static LoginApi apiRegin;

    public static DatabaseHelper dbh;

    public static NetManager netManager;

    public static boolean isNetworkConnected;

    public static Bitmap headPortraitBitmap;

    /**
     * The single shared progress dialog. Each dialogToast call replaces it, and dialogToastDismiss
     * closes whichever one is current.
     */
    private static ProgressDialog dialog;

    public static SocketHeartThread heartThread = null;

    public static long loginTime = 0L;

    /**
     * Three process-wide message lists that every screen shares; they start empty, not null.
     */
    public static ArrayList<PosMessage> messageList = new ArrayList<PosMessage>();   //消息记录
    public static ArrayList<PosMessage> contentList = new ArrayList<PosMessage>();   //消息记录
    public static ArrayList<PosMessage> timeList = new ArrayList<PosMessage>();   //消息记录

    /**
     * Plain message record. Every field starts as an empty string, so readers see null only if a
     * caller assigns it.
     */
    public static class PosMessage {
        public String startTime = "";
        public String endTime = "";
        public String enabled = "";
        public String date = "";
        public String content = "";
        public String title = "";
        public String statusMessage = "";
        public String tradeNo = "";
        public String dataTag = "";

    }

    public static String shareUrl = "";

    /**
     * 用户信息
     *
     */
    public static class UserInformation {
        public String realName = "";
        public String userName = "";
        public String phoneNo = "";
        public String password = "";
        public String email = "";
        public String merNo = "";
        public String terName = "";
        public String terNo = "";
        public String serNo = "";
        public String bluetoothName = "";
        public String accountName = "";
        public String accountNo = "";
        public String accountAddress = "";
        /**
         * A nested list of the same type, so one user record can carry its terminals as further
         * UserInformation entries; it starts empty, not null.
         */
        public ArrayList<UserInformation> terminalList = new ArrayList<UserInformation>(); //终端信息
    }

    /**
     * 银行信息
     *
     */
    public static class BankCardInformation {
        public String accountId = "";
        public String bankName = "";
        public String bankCardNumber = "";
        public String bankCardType = "";
        public String bankIcon = "";
        public String cardDc = "";
        public String cardIdcardNo = "";
        public String cardMobile = "";
        public String cardName = "";
        public String createDate = "";
        public String status = "";
        public String cardIndex = "";
        public String expirationDate = "";
        public String bankCode = "";
        public String amount = "";
        public String productId = "";
        public String productName = "";
        public String tradeTypeName = "";
        public String productCode = "";
        public String cvv = "";
    }

    /**
     * 商户信息
     *
     */
    public static class MerchantInformation {
        public String oneNewMerchantCount = "";         //新注册的二级商户数
        public String merchantCounts = "";             //总的二级商户数
        public String todayIncreaseCounts = "";        //今日增加的二级商户数
        public String merchantName = "";               //新注册的二级商户名字
        public String phoneNo = "";                   //新注册的二级商户手机号
        public String registrationTime = "";          // 新注册的二级商户注册时间
        public String isAuthenticated = "";          // 新注册的二级商户是否认证（0审核中，1已认证，2未通过，3未上传，）
        public String gparentSpId = "";             //权限商户id
        public String merchantType = "";        //账户等级
        public String productName = "";         //产品名称
        public String productCode = "";         //产品代码
        public String jsonRates = "";           //JSON字符串 产品费率
        public String proudctRemark = "";       //产品备注
        public String minSingleTranAmount = "";    //最低单笔密码额度
        /**
         * These two limits default to "0" rather than an empty string like the other fields, so
         * they still read as a number when unset.
         */
        public String maxSingleTranAmountAuthFront = "0";      //最高单笔认证前额度
        public String maxSingleTranAmountAuthBack = "0";       //最高单笔认证后额度

    }

    public static String isTestAccount = "0";

    /**
     * 交易信息
     *
     */
    public static class TradeListInfo {
        public String orderId = "";
        public String productCode = "";
        public String productId = "";
        public String productName = "";
        public String createTime = "";
        public String todayTime = "";
        public String yesterdayTime = "";
        public String orderState = "";
        public String spOrderId = "";
        public String refundState = "";     //是否能退款，0不能退款，1可以退款

        //流水
        public String consume = "";
        public String auditStatus = "";
        public String remark = "";
        public String merName = "";             //商户名称
        public String merNo = "";               //商户编号
        public String terNo = "";               //终端编号

        public String tradeType = "";           //交易类型(流水状态)
        public String tradeTypeName = "";       //交易类型名称
        public String cardType = "";
        public String cardNo = "";
        public String tradeNo = "";
        public String relNo = "";
        public String tradeAmount = "";
        public String tradeDate = "";
        public String totalNumber = "";         //交易总笔数

        public String settleDate = "";         //结算日期
        public String batchNo = "";             //批次号
        public String posNo = "";               //POS流水号
        public String fee = "";                 //手续费
        public String autoCode = "";            //授权码
        public String isCanVoid = "";           //是否可以撤销 0：可以 1 ：不可以

        public String bankTerNo = "";           //POS终端编号
        public String bankRefNo = "";           //POS商户号
        public String bankPosNo = "";           //POS流水号
        public String bankBatchNo = "";         //POS批次号


        public String storesName = "";          //门店名称
        public String orderRefund = "";         //已退款金额元

        /**
         * From here the card limit fields, the trade period, the collection-record fields and
         * tradeCounts have no initializer and start null, while every other field in this class
         * starts as an empty string.
         */
        public String hasUseCDayTransAmountLimit;           //已用贷记卡日累计交易金额
        public String hasUseCMonthTransAmountLimit;         //已用贷记卡月累计交易金额
        public String hasUseDDayTransAmountLimit;           //已用借记卡日累计交易金额
        public String hasUseDMonthTransAmountLimit;         //已用借记卡月累计交易金额
        public String cDayTransAmountLimit;    //贷记卡日累计交易限额
        public String cMonthTransAmountLimit;              //贷记卡月累计交易限额
        public String dDayTransAmountLimit;    //借记卡日累计交易限额
        public String dMonthTransAmountLimit;              //借记卡月累计交易限额
        public String cSingleTradeAmountLimit;    //贷记卡单笔交易限额
        public String dSingleTransAmountLimit;              //借记卡单笔交易限额
        public String tradePeriodOfTime;                    //交易时段

        public String fenrunAmount = "";
        public String fenrunTime = "";
        //收款记录
        public String accountName;                          //账户名称
        public String accountNo;                            //账号
        public String accountAddress;                       //开户地址
        public String settleAmount;                         //结算金额
        public String cardName;                             //银行卡姓名
        public String bankName;                             //银行名称
        //交易统计
        public String tradeCounts;                  //总笔数

    }

    /**
     * 结算信息
     *
     */
    public static class SettlementDetails {
        public String tradeStatus = "";
        public String merName = "";             //商户名称
        public String merNo = "";               //商户编号
        public String terNo = "";               //终端编号

        public String tradeType = "";           //交易类型
        public String tradeTypeName = "";       //交易类型名称
        public String productName = "";         //产品名称
        public String cardType = "";
        public String cardNo;
        public String tradeNo = "";
        public String relNo = "";
        public String tradeAmount = "";
        public String totalAmount = "";         //总金额
        public String tradeFee = "";            //手续费
        public String settlementTotalAmount = "";  //结算总金额
        public String createTime = "";
        public String settleDate = "";          //结算日期
        public String batchNo = "";             //批次号
        public String posNo = "";               //POS流水号
        /**
         * The settled and pending amounts default to "0.00", the same shape that format()
         * produces. cardNo and the account, name and bank fields have no initializer and start
         * null.
         */
        public String settlementAmount = "0.00"; //已结算金额
        public String noSettlementAmount = "0.00";   //待结算金额

        public String settlementFee = "";       //结算手续费
        public String accountName;              //账户名称
        public String accountNo;                //账号
        public String accountAddress;           //开户地址
        public String cardName;                 //银行卡名称
        public String bankName;                 //银行名称
        public String status = "";              //结算状态
        public String settlementStatus = "";     //结算状态

        public String autoCode = "";
        public String isCanVoid = "";           //是否可以撤销 0：可以 1 ：不可以
        public String spOrderId = "";           //微信支付可用（ 微信订单号）

    }

    public static class TerminalInformation {        //补充终端号
        public String merNo = "";
        public String terNo = "";
        public String serNo = "";
        public String terName = "";
        public String bluetoothName = "";
        public String accountName = "";
        public String accountNo = "";
        public String accountBank = "";
        public String devicesType = "";
    }

    public static boolean isCloseSocket = false;
    public static boolean isSocketClosed = false;
    public static boolean isNewMessage = false;
    public static boolean isLogin = false;
    private static DecimalFormat df;

    /**
     * Message code for UiHandler, distinct from ToastShow and DialogToastDismiss (1 and 2), so the
     * switch can tell them apart.
     */
    public static final int loginExceptionToastShow = 11;
    public static boolean isLoginExceptionToastShow = false;
    public static Handler UiHandler;

    public static boolean isDoSendingMessage = false;

    public static Socket socket;

    /**
     * 结算卡信息
     *
     */
    public static class settleCardInformation {
        /**
         * cardNo, cardDc, cardMobile and bankName start null; every other field starts as an empty
         * string.
         */
        public String cardNo;
        public String cardDc;
        public String cardMobile;
        public String bankName;
        public String cardName = "";
        public String cardIndex = "";
        public String idCardNo = "";
        public String cardType = "";
        public String cardNoshacipher = "";
        public String bankNo = "";
        public String isCompany = "";
    }

    public static boolean isAuthentication = false;

    //结算信息transferOfRecords
    public static class SettlementInformation1 {
        public String createTime = "";
        public String totalAmount = "";//交易金额
        public String settleStatus = "";//结算状态
        public String merName = "";//商户名称
        public String merNo = "";//商户编号
        public String terNo = "";//终端编号
        public String tradeType = "";//交易类型编号
        public String tradeTypeName = "";//交易类型名称
        public String cardType = "";//卡类型  [CREDIT  ]:信用卡[DEBIT]:借记卡
        /**
         * cardNo, the account fields, settlementTotalAmount, cardName and bankName start null,
         * while the remaining fields start empty.
         */
        public String cardNo;//银行卡号
        public String tradeNo = "";//交易流水号
        public String relNo = "";//交易参考号
        public String settlementAmount = "";//结算金额
        public String tradeDate = "";//交易时间
        public String settleDate = "";//结算日期[YYYYMMDD]
        public String batchNo = "";//批次号
        public String posNo = "";//流水号
        public String accountName;//账户名称
        public String accountNo;//账号
        public String settlementTotalAmount;//结算总金额
        public String settlementFee = "";//手续费
        public String accountAddress;//开户地址
        public String cardName;//姓名（银行卡）
        public String bankName;//开户行名称
        public String autoCode = "";    //授权码


    }

    /**
     * 公共方法，弹出底部对话框，确认后跳转至登录界面
     *
     * @param title
     * @param typeText 按钮文字
     * @param activity
     */
    public static void showAlertDialog(
            final String title,
            final String typeText,
            final Activity activity) {

        // Builds a bottom-anchored dialog from logout_tip_layout whose confirm button shows
        // typeText. Confirming ends the session locally: it clears isLogin, opens LoginActivity,
        // and finishes both the recorded main menu activity, when there is one, and the given
        // activity.
        View dialogView = LayoutInflater.from(activity).inflate(
                R.layout.logout_tip_layout, null);

        final Dialog alertDialog = new AlertDialog.Builder(activity).setView(dialogView).create();

        TextView positiveButton = (TextView) dialogView.findViewById(R.id.confirm_btn_id);
        positiveButton.setText(typeText);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Log.e(TAG, "showLogoutAlertDialog(). ApiSender.closeSocket(true)");
                isLogin = false;
                //跳转至登陆界面
                activity.startActivity(new Intent(activity, LoginActivity.class));
                if (MainMenuActivity.mainMenuActivity != null)
                    MainMenuActivity.mainMenuActivity.finish();
                activity.finish();
            }
        });
        Window dialogWindow = alertDialog.getWindow();
        // Gravity and the animation style are applied to the window before show(), so the dialog
        // first appears at the bottom with that style.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.mystyle); // 添加动画
        alertDialog.show();
    }

    /**
     * Clears tokenId and the shared AES key and initializes ApiSender with the context. It then
     * runs login on a new background thread and returns true at once. The true means only that the
     * attempt was started; the real outcome shows up through login's side effects: activity
     * switches, toasts and the static fields. Exceptions thrown by login are caught and printed on
     * that thread.
     */
    public static boolean loginThread(final String phoneNo, final String pw, final String cmdCode, final boolean isStartMainActivity, final Activity ac, Context context) {
        if (isShowLog)
            Log.e(TAG, "loginThread(). 重新登录...phoneNo == " + phoneNo);
        if (isShowLog)
            Log.e(TAG, "loginThread(). 重新登录...pw == " + pw);
        if (isShowLog)
            Log.e(TAG, "loginThread(). 重新登录...cmdCode == " + cmdCode);
        Log.e(TAG, "loginThread(). 重新登录...isStartMainActivity == " + isStartMainActivity);
        Log.e(TAG, "loginThread(). 重新登录...ac == " + ac);
        Log.e(TAG, "loginThread(). 重新登录...context == " + context);
        // tokenId is emptied before the worker starts, so anything that reads it sees an empty
        // token until login stores a new one.
        tokenId = null;
        tokenId = "";
        CodingUtil.aesKey = "";

        // Runs on the calling thread before the worker starts. login reads ApiSender.secureRandom
        // and ApiSender.publicKey.
        ApiSender.init(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    login(phoneNo, pw, cmdCode, isStartMainActivity, ac);
                    Log.e(TAG, "重新登录...... login(phoneNo, pw, cmdCode);");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        return true;
    }


    /**
     * 登录
     *
     * @param phoneNo 手机号
     * @param pw      密码
     */
    public static boolean login(String phoneNo, String pw, String cmdCode, boolean isStartMainActivity, Activity ac) {
        // Runs synchronously and blocks on network I/O, so it must run off the main thread, as
        // loginThread arranges. It returns false only for a ClientProtocolException, an exception
        // other than IOException, or respCode "0001". A non-200 status, any other failing respCode
        // and an IOException all return true, so the result does not mean the login succeeded.
        if (isShowLog)
            Log.e(TAG, "login(). phoneNo == " + phoneNo);

        String uri = URI_IP;
        HttpPost httpPost = getHttpPostInstance(uri);

        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            JSONObject data = new JSONObject();
            data.put("phoneNo", phoneNo);
            data.put("password", pw);
            data.put("appOemId", "100004");

            // Draws a fresh 8-byte key for each request and turns it into a 16-character hex
            // string. That string is the AES key for the payload, and it is also sent as aesKey
            // after RSA encryption with ApiSender.publicKey. It is stored in the static
            // CodingUtil.aesKey because the reply is decrypted with it further down, so a change
            // to that field before the reply arrives would break decryption.
            byte[] randomKey = new byte[8];
            ApiSender.secureRandom.nextBytes(randomKey);
            CodingUtil.aesKey = CodingUtil.bytesToHexString(randomKey);

            // If AES encryption or the RSA step throws, the error is printed and the request is
            // still sent. It then carries whichever fields were added before the failure, plus
            // cmdcode.
            try {
                String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
                nvps.add(new BasicNameValuePair("data", encryptedDatas));
                nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));

            } catch (Exception e) {
                e.printStackTrace();
            }
            nvps.add(new BasicNameValuePair("cmdcode", cmdCode));
            // The form is URL-encoded as UTF-8 with up to three fields: data, aesKey and cmdcode.
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

            /**
             * 打印输出状态码
             */
            HttpResponse httpResponse = getNewHttpClient().execute(httpPost);
            // Only status 200 is parsed. Any other status skips all parsing and reaches return
            // true without switching activity.
            int code = httpResponse.getStatusLine().getStatusCode();
            Log.e(TAG, "login(), code == " + code);

            /** 200表示连接成功  */
            if (code == 200) {
                /** 通过EntityUtils的toString方法得到的receivedData就是服务器返回的数据
                 * */

                String receivedData = EntityUtils.toString(httpResponse.getEntity());
                if (isShowLog)
                    Log.e(TAG, "login(), receivedData == " + receivedData);


                // respCode and respMsg are read with getString, so a reply missing either key
                // throws JSONException. The generic handler catches it and login returns false.
                JSONObject jsonObj = new JSONObject(receivedData);
                String respCode = jsonObj.getString("respCode");
                String respMsg = jsonObj.getString("respMsg");
                Log.e(TAG, "login(), respCode == " + respCode);
                /**
                 * 获取tokenId
                 */
                if ("0000".equals(respCode)) {
                    // "0000" is the only code treated as success. The token is stored before the
                    // payload is decrypted, so it stays set even if decryption below throws.
                    tokenId = jsonObj.getString("tokenId");
                    if (isShowLog)
                        Log.e(TAG, "login(), PosApplication.tokenId == " + tokenId);
                }

                if ("0000".equals(respCode)) {   //登录成功
                    Log.e(TAG, "login(). 登录成功 ！");

                    // A success reply without a data field leaves the profile fields as they were
                    // and does not navigate.
                    if (!jsonObj.isNull("data")) {
                        String encryptedData = jsonObj.getString("data");

                        // The payload is decrypted with the key generated for this same request,
                        // held in CodingUtil.aesKey.
                        String getData = AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey);
                        if (isShowLog)
                            Log.e(TAG, "login(), getData == " + getData);

                        JSONObject dataJSONObject = new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
                        // Push tags and alias are set only when the caller is the launch screen's
                        // stored activity instance, compared by reference.
                        if (ac == LaunchActivity.launchActivity) {
                            if (!dataJSONObject.isNull("appEnv")) {
                                Set<String> tagSet = new LinkedHashSet<String>();
                                tagSet.add(dataJSONObject.getString("appEnv"));
                                JPushInterface.setTags(ac, 1, tagSet);
                            }

                            if (!dataJSONObject.isNull("pushAccount"))
                                JPushInterface.setAlias(ac, 1, dataJSONObject.getString("pushAccount"));
                        }

                        // Each field is copied only when present and non-null, so values left from
                        // an earlier login stay in place for any key the server omits.
                        if (!dataJSONObject.isNull("loginTime"))
                            loginTime = dataJSONObject.getLong("loginTime");
                        if (isShowLog)
                            Log.e(TAG, "login(), PosApplication.tokenId == " + tokenId);
                        if (!dataJSONObject.isNull("authentication"))
                            isAuthentication = dataJSONObject.getBoolean("authentication");

                        if (!dataJSONObject.isNull("isTestAccount"))
                            isTestAccount = dataJSONObject.getString("isTestAccount");

                        if (!dataJSONObject.isNull("createName")) {
                            String createName = dataJSONObject.getString("createName");
                            if (isShowLog)
                                Log.e(TAG, "login(), createName == " + createName);
                        }

                        if (!dataJSONObject.isNull("createTime")) {
                            String createTime = dataJSONObject.getString("createTime");
                            if (isShowLog)
                                Log.e(TAG, "login(), createTime == " + createTime);
                        }

                        // The mobile value fills both phoneNumber and userName.
                        if (!dataJSONObject.isNull("mobile")) {
                            phoneNumber = dataJSONObject.getString("mobile");
                            userName = dataJSONObject.getString("mobile");
                        }
                        if (isShowLog)
                            Log.e(TAG, "login(), PosApplication.phoneNumber == " + phoneNumber);

                        if (!dataJSONObject.isNull("spId")) {
                            spId = dataJSONObject.getString("spId");
                        }
                        // bankCode and bankName set here are overwritten later when
                        // merchantInfoDTO.cardInfo carries extField or bankName, so the card's
                        // values take precedence.
                        if (!dataJSONObject.isNull("bankCode")) {
                            bankCode = dataJSONObject.getString("bankCode");
                            if (isShowLog)
                                Log.e(TAG, "login(), PosApplication.bankCode1 == " + bankCode);
                        }
                        if (!dataJSONObject.isNull("bankName")) {
                            bankName = dataJSONObject.getString("bankName");

                        }
                        if (isShowLog)
                            Log.e(TAG, "login(), PosApplication.bankName 11== " + bankName);
                        if (!dataJSONObject.isNull("dataAuditState")) {
                            uploadPictureAuditState = dataJSONObject.getString("dataAuditState");

                        }
                        if (!dataJSONObject.isNull("id")) {
                            userId = dataJSONObject.getString("id");
                            if (isShowLog)
                                Log.e(TAG, "login(), PosApplication.userId 111== " + userId);
                        }
                        if (!dataJSONObject.isNull("merchantType")) {
                            merchantType = dataJSONObject.getString("merchantType");

                        }
                        if (!dataJSONObject.isNull("merchantInfoDTO")) {
                            String merchantInfo = dataJSONObject.getString("merchantInfoDTO");
                            if (isShowLog)
                                Log.e(TAG, "login(), merchantInfo == " + merchantInfo);

                            JSONObject merchantInfoJSONObject = dataJSONObject.getJSONObject("merchantInfoDTO");
                            if (!merchantInfoJSONObject.isNull("name")) {
                                name = merchantInfoJSONObject.getString("name");

                                if (isShowLog)
                                    Log.e(TAG, "login(), PosApplication.name == " + name);
                            }

                            // IdCradNo is set from the merchant's idcardNo here, but
                            // cardInfo.cardIdcardNo, read afterwards, replaces it whenever
                            // present.
                            if (!merchantInfoJSONObject.isNull("idcardNo")) {
                                IdCradNo = merchantInfoJSONObject.getString("idcardNo");

                                if (isShowLog)
                                    Log.e(TAG, "login(), PosApplication.IdCradNo 1 == " + IdCradNo);
                            }
                            // getJSONObject throws JSONException when cardInfo exists but is not
                            // an object. That aborts the rest of the parsing and makes login
                            // return false.
                            if (!merchantInfoJSONObject.isNull("cardInfo") && (merchantInfoJSONObject.getJSONObject("cardInfo")) != null) {
                                String cardInfor = merchantInfoJSONObject.getString("cardInfo");
                                if (isShowLog)
                                    Log.e(TAG, "login(), cardInfor == " + cardInfor);
                                JSONObject cardInfoJSONObject = merchantInfoJSONObject.getJSONObject("cardInfo");

                                if (!cardInfoJSONObject.isNull("cardIdcardNo")) {
                                    IdCradNo = cardInfoJSONObject.getString("cardIdcardNo");

                                    if (isShowLog)
                                        Log.e(TAG, "login(), PosApplication.IdCradNo 1 == " + IdCradNo);
                                }
                                if (!cardInfoJSONObject.isNull("cardNoCipher")) {
                                    cardNoCipher = cardInfoJSONObject.getString("cardNoCipher");

                                    if (isShowLog)
                                        Log.e(TAG, "login(), PosApplication.cardNoCipher == " + cardNoCipher);
                                }
                                if (!cardInfoJSONObject.isNull("cardName"))
                                    cardName = cardInfoJSONObject.getString("cardName");
                                if (!cardInfoJSONObject.isNull("bankName"))
                                    bankName = cardInfoJSONObject.getString("bankName");
                                if (isShowLog)
                                    Log.e(TAG, "login(), PosApplication.bankName == " + bankName);
                                if (!cardInfoJSONObject.isNull("extField")) {
                                    bankCode = cardInfoJSONObject.getString("extField");
                                    if (isShowLog)
                                        Log.e(TAG, "login(), PosApplication.bankCode. == " + bankCode);
                                }

                            }
                        }

                        if (isShowLog)
                            Log.e(TAG, "login(), PosApplication.phoneNumber == " + phoneNumber);
                        Log.e(TAG, "login(), PosApplication.isAuthentication == " + isAuthentication);
                        Log.e(TAG, "login(), PosApplication.uploadPictureAuditState == " + uploadPictureAuditState);
                        if (isShowLog)
                            Log.e(TAG, "login(), PosApplication.spId == " + spId);

                        // Only on success with isStartMainActivity and a non-null ac: the login
                        // flag, account and password are committed through
                        // LaunchActivity.firstEditor, MainActivity is opened, and ac is finished
                        // so Back does not return to it.
                        if (isStartMainActivity && ac != null) {
                            //登陆成功后，保存登陆状态

                            LaunchActivity.firstEditor.putBoolean(LaunchActivity.LoginKey, true);
                            LaunchActivity.firstEditor.putString(LaunchActivity.UserAccountKey, phoneNumber);
                            LaunchActivity.firstEditor.putString(LaunchActivity.UserPasswordKey, pw);
                            LaunchActivity.firstEditor.commit(); //提交修改
                            //跳转至主界面
                            ac.startActivity(new Intent(ac, MainActivity.class));
                            ac.finish();
                        }
                    }
                } else {
                    // Every non-success code sends the user to LoginActivity and finishes ac. Only
                    // "0001" also returns false; the other codes fall through to return true.
                    if ("0001".equals(respCode)) {
                        Log.e(TAG, "login(), respCode is 0001, 登录失败");
                        Log.e(TAG, "login(), ToastString == " + ToastString);
                        Log.e(TAG, "login(), respCode is 9999, respMsg == " + respMsg);
                        ac.startActivity(new Intent(ac, LoginActivity.class));
                        ac.finish();
                        return false;
                    } else if ("0021".equals(respCode)) {

                        Log.e(TAG, "login(), respCode is 0021, 登录失败");
                        Log.e(TAG, "login(), ToastString == " + ToastString);
                        Log.e(TAG, "login(), respCode is 9999, respMsg == " + respMsg);
                        ac.startActivity(new Intent(ac, LoginActivity.class));
                        ac.finish();
                    } else if ("9999".equals(respCode)) {

                        Log.e(TAG, "login(), respCode is 9999, respMsg == " + respMsg);
                        ac.startActivity(new Intent(ac, LoginActivity.class));
                        ac.finish();
                    } else {
                        Log.e(TAG, "login(), respCode is " + respCode);
                        Log.e(TAG, "login(), respMsg is " + respMsg);
                        ac.startActivity(new Intent(ac, LoginActivity.class));
                        ac.finish();
                    }

                }
            }
        } catch (ClientProtocolException e) {

            Log.e(TAG, "login(),ClientProtocolException e == " + e);
            return false;

        } catch (IOException e) {

            // On a network failure, the unavailable-network text goes into ToastString and is
            // shown through UiHandler on the main thread. If a main screen was to be opened, the
            // account and password are still saved and the user is sent to LoginActivity. This
            // path returns true.
            Log.e(TAG, "login(),IOException e == " + e);

            PosApplication.ToastString = PosApplication.applicationContext.getResources().getString(R.string.network_connection_is_unavailabl);
            UiHandler.sendEmptyMessage(ToastShow);

            if (isStartMainActivity && ac != null) {
                if (isShowLog)
                    Log.e(TAG, "login(), PosApplication.phoneNumber == " + phoneNumber);
                if (isShowLog)
                    Log.e(TAG, "login(), pw == " + pw);
                //保存账号和密码

                LaunchActivity.firstEditor.putString(LaunchActivity.UserAccountKey, phoneNumber);
                LaunchActivity.firstEditor.putString(LaunchActivity.UserPasswordKey, pw);
                LaunchActivity.firstEditor.commit(); //提交修改
                //跳转至登录界面
                ac.startActivity(new Intent(ac, LoginActivity.class));
                ac.finish();
            }
        } catch (Exception e) {
            Log.e(TAG, "login(),Exception e == " + e);
            return false;

        }
        return true;
    }

    /**
     * Process-wide slots that each getHttpPostInstance and getHttpResponseInstance call
     * overwrites, including the call inside login. login works with its own local variables of the
     * same names.
     */
    private static HttpPost httpPost;
    private static HttpResponse httpResponse;


    /**
     * 获取商家信息的结算卡号
     *
     * @param cardNo
     * @return
     */
    public static String decryptCardNo(String cardNo) {
        // Decrypts the value with DESUtil.decryptC, then keeps only the first 6 and last 4
        // characters around six asterisks, so "1234567890123456" becomes "123456******3456". An
        // empty result, or one shorter than 14 characters, gives an empty string.
        String card = DESUtil.decryptC(cardNo);
        if (StringUtil.isEmpty(card) || 14 > card.length()) {
            card = "";
        } else {
            String head = card.substring(0, 6);
            String tail = card.substring(card.length() - 4);
            card = head + "******" + tail;
        }
        return card;
    }

    /**
     * 银行卡号加密处理
     *
     * @param cardNo
     * @return
     */
    public static String cardNoSubstring(String cardNo) {
        // Returns a fixed "**** **** " prefix followed by the last four characters, so
        // "1234567890123456" becomes "**** **** 3456". Input that StringUtil.isEmpty reports as
        // empty, or that is shorter than 14 characters, becomes an empty string.
        if (StringUtil.isEmpty(cardNo) || 14 > cardNo.length()) {
            cardNo = "";
        } else {
            String head = cardNo.substring(0, 6);
            String tail = cardNo.substring(cardNo.length() - 4);
            cardNo = "**** **** " + tail;
        }
        return cardNo;
    }

    /**
     * 手机号加密处理
     *
     * @param cardNo
     * @return
     */
    public static String phoneNoSubstring(String cardNo) {
        // Masks only a value of exactly 11 characters, keeping the first 3 and last 4, so
        // "12345678901" becomes "123******8901". Any other length, and empty input, is returned
        // unchanged.
        if (StringUtil.isEmpty(cardNo) || 11 != cardNo.length()) {
        } else {
            String head = cardNo.substring(0, 3);
            String tail = cardNo.substring(cardNo.length() - 4);
            cardNo = head + "******" + tail;
        }
        return cardNo;
    }

    /**
     * 身份证号加密处理
     *
     * @param cardNo
     * @return
     */
    public static String idCardNoSubstring(String cardNo) {
        // A value of 14 or more characters keeps its first 6 and last 3, so "123456789012345678"
        // becomes "123456******678". Shorter or empty input is returned unchanged, whereas
        // cardNoSubstring blanks it.
        if (StringUtil.isEmpty(cardNo) || 14 > cardNo.length()) {
        } else {
            String head = cardNo.substring(0, 6);
            String tail = cardNo.substring(cardNo.length() - 3);
            cardNo = head + "******" + tail;
        }
        return cardNo;
    }

    public String getNLDPath() {
        return NLDPath;
    }

    public void setNLDPath(String nLDPath) {
        NLDPath = nLDPath;
    }

    public String getNLDPathString() {
        return NLDPathString;
    }

    public void setNLDPathString(String nLDPathString) {
        NLDPathString = nLDPathString;
    }

    /**
     * Instance fields on the Application object, read and written only through the accessors
     * above. NLDPath starts as an empty string and NLDPathString starts null.
     */
    private String NLDPath = "";   //nld地址
    private String NLDPathString = null;

    public BigDecimal getAmt() {
        return amt;
    }

    public void setAmt(BigDecimal amt) {
        this.amt = amt;
    }

    public byte[] getResult() {
        return result;
    }

    public void setResult(byte[] result) {
        this.result = result;
    }

    /**
     * Instance fields with no initializer, so both stay null until setAmt or setResult assigns
     * them. setResult keeps the array reference it is given.
     */
    private BigDecimal amt;
    private byte[] result;

    public static boolean logoutDisconnect = false;

    /**
     * Creates a new HttpPost for uri on every call and stores it in the static field; the previous
     * request is only logged, then replaced.
     */
    public static HttpPost getHttpPostInstance(String uri) {
        Log.e(TAG, "getHttpPostInstance(Context ctx), uri == " + uri);
        Log.e(TAG, "getHttpPostInstance(Context ctx), httpPost == " + httpPost);
        httpPost = new HttpPost(uri);
        return httpPost;
    }

    /**
     * Executes the given post with a new client from getNewHttpClient. A null post, a
     * ClientProtocolException or an IOException each leave the static httpResponse null and return
     * null, so callers must check for null. The parameter's name is the same as the static
     * httpPost field's.
     */
    public static   HttpResponse getHttpResponseInstance(HttpPost httpPost) {
        Log.e(TAG, "getHttpResponseInstance(Context ctx), httpPost == " + httpPost);
        Log.e(TAG, "getHttpResponseInstance(Context ctx), httpResponse == " + httpResponse);
        httpResponse = null;
        if (httpPost != null)
            try {
                httpResponse = getNewHttpClient().execute(httpPost);
            } catch (ClientProtocolException e2) {

                e2.printStackTrace();
            } catch (IOException e2) {

                e2.printStackTrace();
            }
        return httpResponse;
    }

    protected void finish() {
    }

    /**
     * Controls the login logs that print the phone number, password, token and decrypted response
     * data. All other log lines are written regardless.
     */
    private static boolean isShowLog = false;

    public static Map<Object, Object> statusDictionaryData;

    /**
     * A non-static inner HandlerThread that also serves as a Handler.Callback. Its handleMessage
     * returns false, so a Handler given it as callback treats every message as unhandled and runs
     * its own handleMessage.
     */
    class HeartHandlerThread extends HandlerThread implements Handler.Callback {
        public HeartHandlerThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    }
}
