/*
 * Settings tab that lists account and cashier actions as tappable rows. onCreateView binds every
 * row to this fragment as both its click and its touch listener, and fills in the terminal number
 * from PosApplication.merNo. onTouch gives five of the rows a lighter colour while pressed.
 * onClick routes by view id: most actions check PosApplication.isLogin and open LoginActivity when
 * it is false, otherwise they open the target screen. Logout asks for confirmation, then clears
 * isLogin and returns to login. The lifecycle overrides only log.
 */
package com.android.shuashua.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.CashierDestActivity;
import com.android.shuashua.app.activity.LoginActivity;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.activity.ResetPasswordActivity;
import com.android.shuashua.app.activity.SaveQrCodeActivity;
import com.android.shuashua.app.webview.WebViewActivity;

/**
 * Implementing both listener interfaces lets one instance serve every row; both handlers tell rows
 * apart by view id.
 */
public class SettingManageFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "SettingManageFragment";
    /**
     * Rows are kept as fields because onTouch recolours them by reference after the view is built.
     */
    private RelativeLayout checkUpdate;
    private RelativeLayout FAQ_Layout;
    private RelativeLayout cashierDeskLayout;
    private RelativeLayout fixedQrCodeLayout;
    private RelativeLayout logout;
    /**
     * merchantInformation and resetPassword are TextViews, yet they get the same two listeners as
     * the layout rows.
     */
    private TextView merchantInformation;
    private RelativeLayout myCashierLayout;
    private TextView resetPassword;
    /**
     * Display only; it gets no listeners.
     */
    private TextView terminalNoText;
    private RelativeLayout switchCashierLayout;  //切换收银员
    private RelativeLayout addCashierlayout;  //添加收银员
    private RelativeLayout refundManagementLayout; //退款管理

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i(TAG, "onCreateView()");
        // Passing the container with attachToRoot false takes layout parameters from the container
        // and leaves adding the view to the fragment machinery.
        View settingManageView = inflater.inflate(R.layout.setting_management_pager_layout, container, false);

        /**
         * 设置过程中收银员的切换
         */

        switchCashierLayout = (RelativeLayout) settingManageView.findViewById(R.id.switch_cashier_layout);
        // Every row gets both listeners; onTouch returns false, so a touch still reaches onClick
        // afterwards.
        switchCashierLayout.setOnClickListener(this);
        switchCashierLayout.setOnTouchListener(this);

        //添加收银员
        addCashierlayout = (RelativeLayout) settingManageView.findViewById(R.id.add_cashier_layout_id);
        addCashierlayout.setOnClickListener(this);
        addCashierlayout.setOnTouchListener(this);

        //退出账户
        logout = (RelativeLayout) settingManageView.findViewById(R.id.logout_layout_id);
        logout.setOnClickListener(this);
        logout.setOnTouchListener(this);

        //检查更新
        checkUpdate = (RelativeLayout) settingManageView.findViewById(R.id.check_update_layout);
        checkUpdate.setOnClickListener(this);
        checkUpdate.setOnTouchListener(this);

        //收银台看板
        cashierDeskLayout = (RelativeLayout) settingManageView.findViewById(R.id.cashier_billboard_layout_id);
        cashierDeskLayout.setOnClickListener(this);
        cashierDeskLayout.setOnTouchListener(this);

        //使用帮助
        FAQ_Layout = (RelativeLayout) settingManageView.findViewById(R.id.FAQ_layout_id);
        FAQ_Layout.setOnClickListener(this);
        FAQ_Layout.setOnTouchListener(this);

        //我的收银台
        myCashierLayout = (RelativeLayout) settingManageView.findViewById(R.id.cashier_layout);
        myCashierLayout.setOnClickListener(this);
        myCashierLayout.setOnTouchListener(this);

        //商户信息
        merchantInformation = (TextView) settingManageView.findViewById(R.id.merchant_information_id);
        merchantInformation.setOnClickListener(this);
        merchantInformation.setOnTouchListener(this);
        //密码重置
        resetPassword = (TextView) settingManageView.findViewById(R.id.reset_password_id);
        resetPassword.setOnClickListener(this);
        resetPassword.setOnTouchListener(this);

        //退款管理
        refundManagementLayout= (RelativeLayout) settingManageView.findViewById(R.id.refund_management_layout_id);
        refundManagementLayout.setOnClickListener(this);
        refundManagementLayout.setOnTouchListener(this);


        //二维码收款
        fixedQrCodeLayout = (RelativeLayout) settingManageView.findViewById(R.id.fixed_qr_code_layout_id);
        fixedQrCodeLayout.setOnClickListener(this);
        fixedQrCodeLayout.setOnTouchListener(this);

        // Logs the role id as read from PosApplication when the view is built.
        Log.i(TAG, "onCreateView(). PosApplication.roleId == " + PosApplication.roleId);
        if ("3".equals(PosApplication.roleId)) {
        }

        //终端号
        terminalNoText = (TextView) settingManageView.findViewById(R.id.terminal_No_id);
        // Shows merNo as it is when the view is created; a later change appears only once the view
        // is rebuilt.
        terminalNoText.setText(PosApplication.merNo);

        return settingManageView;
    }

    /**
     * The lifecycle overrides below only call super and log, which traces the order onCreate,
     * onCreateView, onActivityCreated, onResume and onPause.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause()");
    }

    /**
     * 监听每个settingManage item touch down & touch up事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only five row ids are matched; a touch on any other registered row falls to default and
        // changes no colour.
        switch (v.getId()) {
            case R.id.check_update_layout:
                switch (event.getAction()) {
                    // Lightwhite on down, white on up or on cancel; cancel restores the colour
                    // when the gesture is taken away before up.
                    case MotionEvent.ACTION_DOWN:
                        checkUpdate.setBackgroundColor(getResources().getColor(R.color.lightwhite));

                        break;
                    case MotionEvent.ACTION_UP:
                        checkUpdate.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        checkUpdate.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    default:
                        break;
                }
                break;
            // onCreateView registers the listener on FAQ_layout_id, so this case and its onClick
            // twin match that id.
            case R.id.FAQ_layout_id:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        FAQ_Layout.setBackgroundColor(getResources().getColor(R.color.lightwhite));
                        break;
                    case MotionEvent.ACTION_UP:
                        FAQ_Layout.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        FAQ_Layout.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    default:
                        break;
                }
                break;
            // This row's touch recolours the add-cashier row.
            case R.id.add_cashier_layout_id: //添加收银员
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        addCashierlayout.setBackgroundColor(getResources().getColor(R.color.lightwhite));
                        break;
                    case MotionEvent.ACTION_UP:
                        addCashierlayout.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        addCashierlayout.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    default:
                        break;
                }
                break;
            case R.id.cashier_layout:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        myCashierLayout.setBackgroundColor(getResources().getColor(R.color.lightwhite));

                        break;
                    case MotionEvent.ACTION_UP:
                        myCashierLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        myCashierLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    default:
                        break;
                }
                break;
            case R.id.cashier_billboard_layout_id:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        cashierDeskLayout.setBackgroundColor(getResources().getColor(R.color.lightwhite));

                        break;
                    case MotionEvent.ACTION_UP:
                        cashierDeskLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        cashierDeskLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Never consuming the event keeps the click listener working on every row.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Rows with no case here, such as switch_cashier_layout, add_cashier_layout_id and
        // refund_management_layout_id, reach default and do nothing on click.
        switch (v.getId()) {
            case R.id.check_update_layout:
                // Acts only when logged out, sending the user to log in.
                if (!PosApplication.isLogin) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            // Opens the FAQ page, as the FAQ row of SettingManagementActivity does.
            case R.id.FAQ_layout_id:
                Log.e(TAG, "case R.id.FAQ_layout_id:");
                startActivity(new Intent(getActivity(), WebViewActivity.class));
                break;
            // Opens the device's system Settings screen through the ACTION_SETTINGS intent.
            case R.id.FAQ_text_id:
                Log.e(TAG, "case R.id.system_setting_layout_id:");
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
                break;
            case R.id.logout_layout_id:                     //退出登录
                Log.e(TAG, "case R.id.logout_layout_id:");
                // An already logged-out user goes straight to login; a logged-in user first has to
                // confirm in the dialog below.
                if (!PosApplication.isLogin) {

                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("确定退出账户？")
                            .setPositiveButton(
                                    android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            // Once the flag is cleared, every login-guarded row in
                                            // onClick treats the user as logged out until isLogin
                                            // is set again.
                                            PosApplication.isLogin = false;
                                            Log.e(TAG, "case R.id.logout_layout_id: ApiSender.closeSocket(true)");
                                            startActivity(new Intent(getActivity(), LoginActivity.class));
                                        }
                                    })
                            .setNegativeButton(android.R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Declining only closes the dialog; isLogin stays true
                                            // and the screen is unchanged.
                                            dialog.dismiss();
                                        }
                                    }).show();
                }
                break;
            case R.id.merchant_information_id:   //商户信息
                // Acts only when logged out, sending the user to log in.
                if (!PosApplication.isLogin) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.reset_password_id: //重置密码
                // Guarded like the other account rows: the reset screen opens only while isLogin
                // is true.
                if (!PosApplication.isLogin) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Intent resetPassword = new Intent(getActivity(), ResetPasswordActivity.class);
                    startActivity(resetPassword);
                }
                break;
            case R.id.cashier_billboard_layout_id:  //收银台看板
                Log.e(TAG, "cashier_desk_layout_id:");

                // Example: with isLogin false, tapping the billboard row opens LoginActivity
                // instead of CashierDestActivity; once isLogin is true, the same tap opens the
                // board.
                if (!PosApplication.isLogin) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), CashierDestActivity.class));
                }
                break;
            case R.id.fixed_qr_code_layout_id: //固定二维码收款
                Log.e(TAG, "case R.id.cashier_layout:");
                // Same login guard; a logged-in user gets SaveQrCodeActivity.
                if (!PosApplication.isLogin) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Intent cashier_intent = new Intent(getActivity(), SaveQrCodeActivity.class);
                    startActivity(cashier_intent);
                }

                break;
            // Ids without a case, including touches on rows that have no action, end here.
            default:
                break;
        }
    }

}
