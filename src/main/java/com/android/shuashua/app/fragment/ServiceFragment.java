/*
 * Entry page for extra services, with one of two layouts chosen by account type. For a test
 * account (isTestAccount equal to "1") it inflates service_fragment and wires no listeners.
 * Otherwise it inflates server_fragment and binds its three rows to onClick. onClick either opens
 * H5Activity with a title and an address built from mHomeUrl, or shows a toast. showAlertDialog
 * builds a confirmation dialog whose OK button leads to bank card authentication; both of its
 * buttons lighten while pressed.
 */
package com.android.shuashua.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.BankCardInformationAuthenticationActivity;
import com.android.shuashua.app.activity.H5Activity;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.webview.utils.X5WebView;

/**
 * One instance serves as click listener for every row; onClick tells the rows apart by view id.
 */
public class ServiceFragment extends Fragment implements View.OnClickListener {
    private static final int ToastShow = 1;
    private View view;
    private LinearLayout ll_creditcard;
    private LinearLayout ll_loan;
    private LinearLayout ll_live;
    /**
     * Reused for each click; it holds the intent of the last row that navigated.
     */
    private Intent it;
    private String mHomeUrl;
    private static final String TAG = "ServiceActivity";
    private ViewGroup mViewParent;
    private X5WebView mWebView;
    private ProgressBar mPageLoadingProgressBar = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null check comes before equals, so an unset flag falls to the regular layout instead
        // of throwing.
        if (PosApplication.isTestAccount != null && PosApplication.isTestAccount.equals("1")) {
            view = inflater.inflate(R.layout.service_fragment, null);
        } else {
            view = inflater.inflate(R.layout.server_fragment, null);
            // Row listeners are bound only on this branch; the test layout gets none.
            initView();
        }
        // Runs on both branches, so mHomeUrl is set before any click can read it.
        initData();
        return view;
    }

    private void initView() {
        ll_creditcard = (LinearLayout) view.findViewById(R.id.ll_creditcard);
        ll_loan = (LinearLayout) view.findViewById(R.id.ll_loan);
        ll_live = (LinearLayout) view.findViewById(R.id.ll_live);
        ll_creditcard.setOnClickListener(this);
        ll_loan.setOnClickListener(this);
        ll_live.setOnClickListener(this);
    }

    private void initData() {
        // Base address of the service pages; onClick appends one path segment per row.
        mHomeUrl = "https://service.example/payment-gate-app-web/js/serviceIndex";
    }


    @Override
    public void onClick(View v) {
        // Example: tapping ll_loan opens H5Activity with the title "小额贷款" and the url mHomeUrl
        // followed by "/two"; ll_creditcard takes "/one" in the same way.
        switch (v.getId()) {
            case R.id.ll_creditcard:
                    it = new Intent(getActivity(), H5Activity.class);
                it.putExtra("title", "信用卡办理");
                it.putExtra("url", mHomeUrl + "/one");
                startActivity(it);
                break;
            case R.id.ll_loan:
                it = new Intent(getActivity(), H5Activity.class);
                it.putExtra("title", "小额贷款");
                it.putExtra("url", mHomeUrl + "/two");
                startActivity(it);
                break;
            case R.id.ll_live:
                // This row opens no screen; it only shows a short toast.
                Toast.makeText(getActivity(), "当前服务尚未开通！", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }


    /**
     * 弹出dialog框服务告知
     */
    private void showAlertDialog() {
        // Inflated without a parent, because the dialog builder's setView supplies the window that
        // hosts it.
        View alertDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.alertdialog, null);
        final TextView okText = (TextView) alertDialogView.findViewById(R.id.ok_id);
        //构建一个AlertDialog，并加载dialogView，即alertdialog.xml
        final Dialog alertDialog = new AlertDialog.Builder(getActivity()).setView(alertDialogView).create();
        // Touches outside the dialog do not close it, so the user has to pick one of its buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "okText, onClick");
                // The dialog is closed before BankCardInformationAuthenticationActivity is
                // started.
                alertDialog.cancel();
                Intent intent = new Intent(getActivity(), BankCardInformationAuthenticationActivity.class);
                startActivity(intent);
            }
        });
        okText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press feedback: lightwhite on down, and white again on up or on cancel, which
                // arrives instead of up when the gesture is taken away.
                switch (v.getId()) {
                    case R.id.ok_id:
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                okText.setBackgroundColor(getResources().getColor(R.color.lightwhite));
                                break;
                            case MotionEvent.ACTION_UP:
                                okText.setBackgroundColor(getResources().getColor(R.color.white));
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                okText.setBackgroundColor(getResources().getColor(R.color.white));
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // fires.
                return false;
            }
        });
        final TextView cancelText = (TextView) alertDialogView.findViewById(R.id.cancel_text_id);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; nothing is started.
                alertDialog.dismiss();
                Log.e(TAG, "cancelText, onClick");
            }
        });
        cancelText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same press colouring as the OK button, applied to cancelText.
                switch (v.getId()) {
                    case R.id.cancel_text_id:
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:

                                cancelText.setBackgroundColor(getResources().getColor(R.color.lightwhite));
                                break;
                            case MotionEvent.ACTION_UP:
                                cancelText.setBackgroundColor(getResources().getColor(R.color.white));
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                cancelText.setBackgroundColor(getResources().getColor(R.color.white));
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // Not consuming the touch keeps the cancel click listener working.
                return false;
            }
        });
    }

}
