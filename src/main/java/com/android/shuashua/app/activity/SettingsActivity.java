/*
 * Settings screen that sends taps on its four rows either back, to the password-reset and about
 * screens, or to a logout confirmation dialog. Confirming the dialog sets a flag through
 * LaunchActivity's shared editor, finishes other screens through their static instance fields,
 * opens the login screen, finishes itself and deletes the JPush alias. A separate method posts an
 * AES/RSA-encrypted form to a payment gateway on a background thread and only logs the reply. The
 * static activity field lets other screens reach the current instance.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.shuashua.app.R;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @ClassName: SettingsActivity
 * @Description: 设置页面
 * 
 */
public class SettingsActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "SettingsActivity";
    /**
     * Reset in onDestroy only while it still refers to that instance, so destroying an older
     * instance does not wipe a newer one's reference.
     */
    public static SettingsActivity activity;
    private ImageButton backBtn;

    // 修改密码
    private RelativeLayout modifyPasswordLayout;
    // 关于我们
    private RelativeLayout aboutUsLayout;
    // 退出账户
    private RelativeLayout logoutLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which would otherwise return null and fail
        // at setOnClickListener.
        setContentView(R.layout.settings_layout);

        Log.e(TAG, "onCreate()...........");

        // Kept in a static field so other screens can reach this instance. It is cleared in
        // onDestroy if it still points here.
        activity = this;

        backBtn = (ImageButton) findViewById(R.id.back_btn_id);
        backBtn.setOnClickListener(this);

        modifyPasswordLayout = (RelativeLayout) findViewById(R.id.modify_password_layout_id);
        modifyPasswordLayout.setOnClickListener(this);

        aboutUsLayout = (RelativeLayout) findViewById(R.id.about_us_layout_id);
        aboutUsLayout.setOnClickListener(this);

        logoutLayout = (RelativeLayout) findViewById(R.id.logout_layout_id);
        logoutLayout.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume()");

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy()");
        if (activity == this) {
            activity = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so normal click handling still runs on any
        // view this listener is attached to.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each case matches one of the four views registered in onCreate; any other id reaches
        // default and does nothing.
        switch (v.getId()) {
            // 返回
            case R.id.back_btn_id:
                // Returns to whichever activity sits below this one in the back stack.
                finish();
                break;

            // 确定退出账户
            case R.id.logout_layout_id:
                // Logout does not happen here; this only opens the confirmation dialog, and the
                // real work runs in its confirm handler.
                Log.e(TAG, "case R.id.logout_layout_id:");
                // 显示退出对话框
                showLogoutAlertDialog("确定退出账户", "确定");
                break;

            // 修改密码
            case R.id.modify_password_layout_id:
                Log.e(TAG, "case R.id.modify_password_layout_id:");
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;

            // 关于我们
            case R.id.about_us_layout_id:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * The request runs on a new thread because Android rejects network I/O on the main thread;
     * nothing is posted back to the UI, and the outcome is only logged.
     */
    private void mpushLogoutHandler() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "https://pay.example/payment-gate-app-web/appgateway/appReq";
                    HttpPost httppost = new HttpPost(url);
                    try {
                        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                        // The JSON object gets no fields, so the encrypted data field always
                        // carries the encryption of "{}".
                        org.json.JSONObject datas = new org.json.JSONObject();

                        try {
                            // The payload is AES-encrypted with CodingUtil.aesKey, and that key is
                            // itself RSA-encrypted with ApiSender.publicKey so the receiver can
                            // recover it; if either step throws, the trace is printed and the
                            // request is still sent without the data and aesKey fields.
                            String aesDatas = AESCipher.aesEncryptString(datas.toString(), CodingUtil.aesKey);
                            nvps.add(new BasicNameValuePair("data", aesDatas));
                            nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey,
                                    ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // These fields go unencrypted: the command name, session token, the device
                        // id from PosApplication.szImei, a version and the client platform and
                        // package.
                        nvps.add(new BasicNameValuePair("cmdcode", "mpushLogoutHandler"));
                        nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
                        nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
                        nvps.add(new BasicNameValuePair("version", "1.0"));
                        nvps.add(new BasicNameValuePair("terType", "Android"));// 终端类型 Android或者IOS
                        nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));

                        httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

                        // 这里发送post请求
                        HttpClient client = PosApplication.getNewHttpClient();
                        // Blocks this worker thread until the server answers or the client gives
                        // up.
                        HttpResponse response = client.execute(httppost); // 发送请求获取返回数据
                        // 取出数据
                        int code = response.getStatusLine().getStatusCode();
                        Log.e(TAG, "mpushLogoutHandler(), code == " + code);
                        // For any status other than 200 the body is never read; only the status
                        // code is logged.
                        if (code == 200) {
                            String receivedData = EntityUtils.toString(response.getEntity());
                            Log.e(TAG, "mpushLogoutHandler(), receivedData == " + receivedData);
                            org.json.JSONObject jsonObj = new org.json.JSONObject(receivedData);
                            // getString throws if respCode or respMsg is absent; that lands in the
                            // generic Exception handler below and is only logged.
                            String respCode = jsonObj.getString("respCode");
                            String respMsg = jsonObj.getString("respMsg");
                            Log.e(TAG, "mpushLogoutHandler(), respCode == " + respCode);
                            Log.e(TAG, "mpushLogoutHandler(), respMsg == " + respMsg);
                            // Neither matched code leads to any action beyond logging, and any
                            // other code is silently ignored.
                            if ("0000".equals(respCode)) {
                                // 设置取消别名成功

                            } else if ("0001".equals(respCode)) {
                                Log.e(TAG, "mpushLogoutHandler(), respCode is 0001");
                            }
                        }
                    } catch (ClientProtocolException e) {
                        // ClientProtocolException extends IOException, so it must be caught first;
                        // the reverse order would not compile.
                        Log.e(TAG, "mpushLogoutHandler(),ClientProtocolException e == " + e);
                    } catch (IOException e) {
                        Log.e(TAG, "mpushLogoutHandler(),IOException e == " + e);
                    } catch (Exception e) {
                        Log.e(TAG, "mpushLogoutHandler(),Exception e == " + e);
                    }

                } catch (Exception e) {
                    // Catches anything thrown outside the inner try, such as the HttpPost
                    // constructor rejecting a malformed URL.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * @Method: showLogoutAlertDialog
     * @Description: 显示退出提示对话框
     */
    private void showLogoutAlertDialog(String title, String typeText) {
        // 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
        View dialogView = LayoutInflater.from(this).inflate(R.layout.logout_layout, null);
        // 实例化自定义的Dialog
        final Dialog alertDialog = new AlertDialog.Builder(this).setView(dialogView).create();

        // The lookups go through dialogView rather than the activity because these views live only
        // in the inflated dialog layout; title and button text come from the caller.
        TextView titleText = (TextView) dialogView.findViewById(R.id.title_text_id);
        titleText.setText(title);

        // 确定
        TextView confirmTV = (TextView) dialogView.findViewById(R.id.confirm_id);
        confirmTV.setText(typeText);
        // 设置点击事件
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first keeps the dialog from outliving its window when this activity
                // finishes below.
                alertDialog.dismiss();
                Log.e(TAG, "showLogoutAlertDialog(). ApiSender.closeSocket(true)");
                // commit writes the flag synchronously before the screens close; if firstEditor is
                // null the flag is left unchanged.
                if (LaunchActivity.firstEditor != null) {
                    LaunchActivity.firstEditor.putBoolean(LaunchActivity.LoginKey, false);
                    LaunchActivity.firstEditor.commit();
                }

                // Each screen is finished only when its static reference is set, so after logout
                // the back stack cannot return to it; a null reference is skipped.
                if (MainActivity.mainActivity != null) {
                    MainActivity.mainActivity.finish();
                }
                if (MainMenuActivity.mainMenuActivity != null) {
                    MainMenuActivity.mainMenuActivity.finish();
                }
                if (AccountInformationActivity.tradeQueryActivity != null) {
                    AccountInformationActivity.tradeQueryActivity.finish();
                }
                if (SettingManagementActivity.activity != null) {
                    SettingManagementActivity.activity.finish();
                }

                // The login screen is started before this activity finishes, so the task is never
                // left with no activity.
                startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
                // finish only schedules destruction, so SettingsActivity.this is still usable as
                // the context for the JPush call that follows.
                SettingsActivity.this.finish();

                // 设置取消别名
                JPushInterface.deleteAlias(SettingsActivity.this, 4);

            }
        });

        // 取消
        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.cancel_id);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; no flag, screen or alias is touched.
                alertDialog.dismiss();
            }
        });

        // 不要忘记show！
        alertDialog.show();

    }

}
