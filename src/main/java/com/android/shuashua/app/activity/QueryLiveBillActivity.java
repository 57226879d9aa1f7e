/*
 * Shows a utility bill passed in by the launching Intent and lets the user pay it with one of
 * their linked bank cards. onCreate reads the query keys and a PayInfo from the Intent, fills the
 * labels and pre-fills the amount from the first bill's fee. Pressing pay checks the entered
 * amount and opens a bottom-sheet confirmation dialog. That dialog's card row opens a card picker,
 * which stores the chosen position in mIndex. The dialog's pay button calls pay(), which submits
 * the order and opens the returned codeUrl in BrowserActivity. getData re-queries the bill when
 * info is null and refills the same fields.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.shuashua.app.R;
import com.android.shuashua.app.adapter.BankSelectAdapter;
import com.android.shuashua.app.bean.BankCard;
import com.android.shuashua.app.bean.PayAmount;
import com.android.shuashua.app.bean.PayInfo;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and for views in both dialogs, and as the item
 * listener for the card list, so ids from three layouts share one switch in onClick.
 */
public class QueryLiveBillActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Button mquery_btn;
    private EditText medt_pay_money;
    private ImageView mbill_back_btn_id;
    private TextView mtv_query_name;
    private TextView mtv_query_place;
    private TextView mtv_query_project;
    private TextView mtv_query_number;
    private TextView mtv_query_arrearage;
    private TextView mtv_query_balance;
    private ImageView mim_pay_type;
    private TextView mtx_pay_type;
    /**
     * Index into both name and icon, read from the "type" extra with default 0; it must lie in 0
     * to 7 or initView throws ArrayIndexOutOfBoundsException.
     */
    private int type;

    private PayInfo info;
    private Dialog dialog;
    private Button mpay_btn_dialog;
    private ImageView mim_exit;
    private TextView mtv_dialog_money;
    private TextView mtv_dialog_type;
    private TextView mtv_dialog_number;
    private RelativeLayout mrl_pay_type;
    private ImageView mim_exit_bank;
    private ListView mlv_bank_select;
    private Dialog bankdialog;
    /**
     * Position of the selected card in the card list; it starts at the first card and is changed
     * only by onItemClick, then read by showPayDialog, showBankDialog and pay.
     */
    private int mIndex = 0;
    private TextView mtv_pay_type;
    /**
     * Display names for the eight bill kinds; entries line up by position with icon, so both
     * arrays must keep the same order and length.
     */
    private String[] name = {
            "水费", "电费", "燃气费", "宽带费", "固话费", "有线电视", "油卡充值", "交通违章"
    };
    private int[] icon = {
            R.mipmap.water_rate,
            R.mipmap.electro_rate,
            R.mipmap.fuel_rate,
            R.mipmap.network_rate,
            R.mipmap.fixed_line_rate,
            R.mipmap.cable_rate,
            R.mipmap.gasoline_rate,
            R.mipmap.traffic_violation
    };
    /**
     * Query keys from the launching Intent: cityCode, serviceType and payNo are sent by both
     * getData and pay, unit is shown and sent as chargeUnit, and billType goes only to pay.
     */
    private String payNo;
    private String cityCode;
    private String serviceType;
    private String unit;
    private String billType;
    /**
     * Same list as info.getCardInfoList(), reassigned whenever info is; the picker adapter and
     * onItemClick read it.
     */
    private List<BankCard> cardlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_live_bill);

        payNo = getIntent().getStringExtra("id");
        type = getIntent().getIntExtra("type", 0);
        cityCode = getIntent().getStringExtra("cityCode");
        serviceType = getIntent().getStringExtra("serviceType");
        unit = getIntent().getStringExtra("unit");
        billType = getIntent().getStringExtra("billType");

        // info is dereferenced on the next line, so the launcher must put a PayInfo under "info";
        // everywhere in this class only the first entry of its bill list is used.
        info = (PayInfo) getIntent().getSerializableExtra("info");
        cardlist = info.getCardInfoList();

        initView();
        // Fees arrive in cents
        medt_pay_money.setText(PosApplication.format(Double.valueOf(info.getBillList().get(0).getFee()) / 100));
        mtv_query_arrearage.setText(PosApplication.format(Double.valueOf(info.getBillList().get(0).getFee()) / 100));
        // Fee type "1" disables the amount field, so the pre-filled billed fee is what gets paid;
        // other fee types leave it editable.
        if ("1".equals(info.getBillList().get(0).getFeeType()))
            medt_pay_money.setEnabled(false);
    }

    /**
     * Binds the page views and fills the fixed labels; it must run after the Intent fields are
     * read because it displays unit, payNo and type.
     */
    private void initView() {
        mquery_btn = (Button) findViewById(R.id.pay_btn);
        medt_pay_money = (EditText) findViewById(R.id.edt_pay_money);
        mbill_back_btn_id = (ImageView) findViewById(R.id.bill_back_btn_id);
        mtv_query_name = (TextView) findViewById(R.id.tv_query_name);
        mtv_query_name.setText(PosApplication.name);
        mtv_query_place = (TextView) findViewById(R.id.tv_query_place);
        mtv_query_place.setText(unit);
        mtv_query_project = (TextView) findViewById(R.id.tv_query_project);
        mtv_query_project.setText(name[type]);
        mtv_query_number = (TextView) findViewById(R.id.tv_query_number);
        mtv_query_number.setText(payNo);
        mtv_query_arrearage = (TextView) findViewById(R.id.tv_query_arrearage);
        mtv_query_balance = (TextView) findViewById(R.id.tv_query_balance);
        mim_pay_type = (ImageView) findViewById(R.id.im_pay_type);
        mtx_pay_type = (TextView) findViewById(R.id.tx_pay_type);
        mim_pay_type.setImageResource(icon[type]);
        mtx_pay_type.setText(name[type]);

        // Only the pay and back buttons are wired here; the dialog views receive this listener
        // when their dialogs are built.
        mquery_btn.setOnClickListener(this);
        mbill_back_btn_id.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bill_back_btn_id:
                finish();
                break;
            case R.id.pay_btn:
                // isAmount only checks that the text parses as a double, so text such as "1e2"
                // passes and is read as 100 by the fee checks below.
                if (isAmount(medt_pay_money.getText().toString())) {
                    // Without bill data, the button fetches it through getData instead of paying,
                    // and the user has to press pay again once it returns.
                    if (info != null) {
                        if (info.getBillList() != null && info.getBillList().size() > 0 && info.getCardInfoList() != null && info.getCardInfoList().size() > 0) {
                            // The input is converted to whole cents by rounding,
                            // e.g. 0.299 becomes 30. Fee types "0" and "1" skip the minimum check.
                            // Any other type must pay at least the billed fee. If the bill or card
                            // list is empty, nothing happens and no message is shown.
                            if ("0".equals(info.getBillList().get(0).getFeeType()) || "1".equals(info.getBillList().get(0).getFeeType()) || (int) Math.round((Double.valueOf(medt_pay_money.getText().toString())) * 100) >= Integer.parseInt(info.getBillList().get(0).getFee()))
                                if ((int) Math.round((Double.valueOf(medt_pay_money.getText().toString())) * 100) != 0)
                                    showPayDialog();
                                else
                                    Toast.makeText(this, "缴费金额不能为0", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(this, "缴费金额不能小于" + PosApplication.format((Double.valueOf(info.getBillList().get(0).getFee())) / 100), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        getData();
                    }
                } else
                    Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
                break;
            // This case and the ones below belong to views inside the two dialogs, which are only
            // listened to after those dialogs have been built.
            case R.id.im_exit_bank:
                DialogBankExit();
                break;
            case R.id.im_exit:
                DialogExit();
                break;
            case R.id.rl_pay_type:
                showBankDialog();
                break;
            case R.id.pay_btn_dialog:
                pay();
                break;
        }
    }

    /**
     * Returns true for any text Double.valueOf accepts, including text with surrounding
     * whitespace; empty or non-numeric text throws NumberFormatException and yields false.
     */
    private boolean isAmount(String text) {
        try {
            Double.valueOf(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Builds a new confirmation dialog on every call and keeps it in dialog, so DialogExit only
     * closes the latest one; its payment-method label is kept in a field so onItemClick can update
     * it.
     */
    private void showPayDialog() {
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View v = LayoutInflater.from(this).inflate(R.layout.live_pay_dialog, null);
        mpay_btn_dialog = (Button) v.findViewById(R.id.pay_btn_dialog);
        mim_exit = (ImageView) v.findViewById(R.id.im_exit);
        TextView tv_RMB = (TextView) v.findViewById(R.id.tv_RMB);
        // Shows the rounded-cents amount, which is what pay() sends, rather than the raw text.
        // For example, 1.239 displays as 1.24.
        tv_RMB.setText("￥" + PosApplication.format((int) Math.round((Double.valueOf(medt_pay_money.getText().toString())) * 100) / 100.0));
        mtv_dialog_money = (TextView) v.findViewById(R.id.tv_dialog_money);
        mtv_dialog_money.setText(PosApplication.format((int) Math.round((Double.valueOf(medt_pay_money.getText().toString())) * 100) / 100.0));
        mtv_dialog_type = (TextView) v.findViewById(R.id.tv_dialog_type);
        mtv_dialog_type.setText(name[type]);
        mtv_dialog_number = (TextView) v.findViewById(R.id.tv_dialog_number);
        mtv_dialog_number.setText(payNo);

        mtv_pay_type = (TextView) v.findViewById(R.id.tv_pay_type);
        // Reading mIndex here means a card picked earlier is still selected when the dialog is
        // reopened.
        mtv_pay_type.setText(info.getCardInfoList().get(mIndex).getBankName() + "(" + info.getCardInfoList().get(mIndex).getCardNoTail() + ")");
        mrl_pay_type = (RelativeLayout) v.findViewById(R.id.rl_pay_type);
        mrl_pay_type.setOnClickListener(this);
        mpay_btn_dialog.setOnClickListener(this);
        mim_exit.setOnClickListener(this);
        dialog.setContentView(v);
        // The window is set to full width and pinned to the bottom after setContentView, so it
        // appears as an action sheet.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * Opens the card picker on top of the pay dialog, handing cardlist and the current mIndex to
     * BankSelectAdapter; the sheet is sized to 60% of the display height, e.g. 1920 px becomes
     * 1152 px.
     */
    private void showBankDialog() {
        bankdialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View v = LayoutInflater.from(this).inflate(R.layout.bank_select_dialog, null);
        mim_exit_bank = (ImageView) v.findViewById(R.id.im_exit_bank);
        mlv_bank_select = (ListView) v.findViewById(R.id.lv_bank_select);
        mlv_bank_select.setOnItemClickListener(this);
        mim_exit_bank.setOnClickListener(this);
        bankdialog.setContentView(v);

        BankSelectAdapter adapter = new BankSelectAdapter(this, this, cardlist, mIndex);
        mlv_bank_select.setAdapter(adapter);

        Window window = bankdialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = (int) (display.getHeight() * 0.6);
        window.setAttributes(p);
        window.setGravity(Gravity.BOTTOM);
        bankdialog.show();
    }

    /**
     * Closes the pay dialog only if one was built and is showing, so calling it when no dialog is
     * open does nothing.
     */
    private void DialogExit() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    private void DialogBankExit() {
        if (bankdialog != null && bankdialog.isShowing())
            bankdialog.dismiss();
    }

    /**
     * Re-queries the bill with msgType "Query" and the Intent keys. On respCode "0000", the data
     * field is AES-decrypted with CodingUtil.aesKey and parsed into a new PayInfo, and the amount
     * fields are refilled the same way onCreate does.
     */
    private void getData() {
        PosApplication.dialogToast(this, "", "正在加载数据...");

        HashMap<String, String> map = new HashMap<>();
        map.put("msgType", "Query");
        map.put("cityCode", cityCode);
        map.put("serviceType", serviceType);
        map.put("payNo", payNo);
        Log.e("Log", "get == " + JSON.toJSONString(map));
        HttpUtil.get("utilitiesServiceHandler", map, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A network failure only hides the loading dialog; no message is shown.
                PosApplication.dialogToastDismiss(QueryLiveBillActivity.this);
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                PosApplication.dialogToastDismiss(QueryLiveBillActivity.this);
                try {
                    String respCode = jsonObject.getString("respCode");
                    String respMsg = jsonObject.getString("respMsg");
                    Log.e("QueryLiveBillActivity", "respMsg == " + respMsg);
                    if ("0000".equals(respCode)) {
                        String data = AESCipher.aesDecryptString(jsonObject.getString("data"), CodingUtil.aesKey);
                        Log.e("QueryLiveBillActivity", "getData == " + data);
                        // info and cardlist are replaced together so the picker and pay() see the
                        // same new cards; mIndex is kept, so it must still be a valid position in
                        // the new list.
                        info = JSON.parseObject(data, PayInfo.class);
                        cardlist = info.getCardInfoList();
                        if (info != null && info.getBillList() != null && info.getBillList().size() > 0) {
                            medt_pay_money.setText(PosApplication.format(Double.valueOf(info.getBillList().get(0).getFee()) / 100));
                            mtv_query_arrearage.setText(PosApplication.format(Double.valueOf(info.getBillList().get(0).getFee()) / 100));
                            if ("1".equals(info.getBillList().get(0).getFeeType()))
                                medt_pay_money.setEnabled(false);
                        }
                    } else if ("0001".equals(respCode)) {
                        // respCode "0001" starts a new login with the stored credentials and does
                        // not repeat the query, so the user has to retry afterwards.
                        PosApplication.loginThread(PosApplication.userName, PosApplication.password, "loginHandler", false, null, QueryLiveBillActivity.this);
                    } else {
                        Toast.makeText(QueryLiveBillActivity.this, respMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any missing key, decryption error or parse error ends here and shows the
                    // parse-failure toast.
                    e.printStackTrace();
                    Toast.makeText(QueryLiveBillActivity.this, "数据解析失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Submits the payment. transAmt is the rounded-cents amount the user entered, while totalFee
     * is the bill's original fee string. The two differ when the user pays a different amount.
     */
    private void pay() {
        PosApplication.dialogToast(this, "", "正在提交...");

        HashMap<String, String> map = new HashMap<>();
        map.put("transId", "01");
        map.put("productId", "0336");
        map.put("d0Flag", "D0");
        map.put("billType", billType);
        // Uses the card picked in the picker, or the first card if none was picked.
        map.put("cardIndex", info.getCardInfoList().get(mIndex).getCardIndex());
        // This is the same Math.round(value * 100) conversion used for validation, so the checked
        // amount and the sent amount match.
        map.put("transAmt", (int) Math.round((Double.valueOf(medt_pay_money.getText().toString())) * 100) + "");

        HashMap<String, String> jsMap = new HashMap<>();
        jsMap.put("cityCode", cityCode);
        jsMap.put("serviceType", serviceType);
        jsMap.put("payNo", payNo);
        // Bill identifiers come from the first bill and are packed into one JSON string, sent as
        // the jsonInfo parameter rather than as separate parameters.
        jsMap.put("centerSerial", info.getBillList().get(0).getCenterSerialNo());
        jsMap.put("loopID", info.getBillList().get(0).getId());
        jsMap.put("chargeUnit", unit);
        jsMap.put("totalFee", info.getBillList().get(0).getFee());
        map.put("jsonInfo", JSON.toJSONString(jsMap));
        Log.e("Log", "get == " + JSON.toJSONString(map));
        HttpUtil.get("utilitiesPayHandler", map, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                PosApplication.dialogToastDismiss(QueryLiveBillActivity.this);
                // Unlike getData, a failed payment request also shows a network-unavailable
                // message.
                Toast.makeText(QueryLiveBillActivity.this, R.string.network_connection_is_unavailabl, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                PosApplication.dialogToastDismiss(QueryLiveBillActivity.this);
                try {
                    String respCode = jsonObject.getString("respCode");
                    String respMsg = jsonObject.getString("respMsg");
                    Log.e("Log", "respMsg == " + respMsg);
                    if ("0000".equals(respCode)) {
                        String data = AESCipher.aesDecryptString(jsonObject.getString("data"), CodingUtil.aesKey);
                        Log.e("Log", "getData == " + data);
                        JSONObject object = new JSONObject(data);
                        // Success needs a codeUrl in the decrypted data, otherwise getString
                        // throws into the catch below. The URL is opened in BrowserActivity, then
                        // the dialog is closed and RESULT_OK is set before this screen finishes,
                        // so the dialog's window does not outlive the activity.
                        String codeUrl = object.getString("codeUrl");
                        Intent i2 = new Intent(QueryLiveBillActivity.this, BrowserActivity.class);
                        i2.putExtra("codeUrl", codeUrl);
                        startActivity(i2);
                        DialogExit();
                        QueryLiveBillActivity.this.setResult(RESULT_OK);
                        QueryLiveBillActivity.this.finish();
                    } else if ("0001".equals(respCode)) {
                        PosApplication.loginThread(PosApplication.userName, PosApplication.password, "loginHandler", false, null, QueryLiveBillActivity.this);
                    } else {
                        Toast.makeText(QueryLiveBillActivity.this, respMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(QueryLiveBillActivity.this, "数据解析失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Closes the picker, stores the tapped position and relabels the open pay dialog; mtv_pay_type
     * is set by then because the picker can only be opened from that dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DialogBankExit();
        mIndex = position;
        mtv_pay_type.setText(info.getCardInfoList().get(mIndex).getBankName() + "(" + cardlist.get(mIndex).getCardNoTail() + ")");
    }
}
