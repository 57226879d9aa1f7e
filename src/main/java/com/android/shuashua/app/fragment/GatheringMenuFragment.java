/*
 * Amount-entry and payment-method screen for collecting a payment: a custom keypad builds the
 * amount as text, one of four payment rows sets PosApplication.tradeType, and the confirm key
 * starts the matching server request. Keypad state lives in the static strings amountTotal (the
 * raw typed text) and amountString (the text the next key appends to). onResume resets both,
 * compiles the regex the digit keys depend on and, for an authenticated user, asks the server in
 * queryProductHandler which rows to enable. Every server call runs on its own thread, posts an
 * AES-encrypted payload plus an RSA-wrapped key to one gateway, and gets back to the UI through
 * runOnUiThread, the static UiHandler toast relay fed by ToastString, dialogs, or started
 * activities. Confirm branches on tradeType: scan capture, a proxy-status check that leads to
 * quick pay, or a micro-payment request whose success opens WeixinPaymentActivity with the
 * returned codeUrl.
 */
package com.android.shuashua.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.BankCardInformationAuthenticationActivity;
import com.android.shuashua.app.activity.CaptureActivity;
import com.android.shuashua.app.activity.GatheringQRCodeActivity;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.activity.UnionpayQuickPaytActivity;
import com.android.shuashua.app.activity.UploadPictureActivity;
import com.android.shuashua.app.activity.WeixinPaymentActivity;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click, long-click and touch listener for its own keypad, payment rows and
 * confirm key, so onClick dispatches on view id. The static fields below are shared by every
 * instance of this class and, where public, are read or written directly by other classes.
 */
@SuppressLint("NewApi") 
public class GatheringMenuFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
	private static final String TAG = "GatheringMenuFragment";
	/**
	 * Holds a Handler supplied from outside through setEnterAmountHandler; the shown code only
	 * stores it and hands it back.
	 */
	private Handler enterAmountHandler;
	private Button oneBtn;
	private Button twoBtn;
	private Button threeBtn;
	private Button fourBtn;
	private Button fiveBtn;
	private Button sixBtn;
	private Button sevenBtn;
	private Button eightBtn;
	private Button nineBtn;
	private Button zeroBtn;
	/**
	 * The D0 and T1 buttons toggle d0Flag and swap their text colours between blue and gray to
	 * show the current choice.
	 */
	private Button d0_Button;
	private Button t1_Button;
	private ImageButton backspaceBtn;
	private ImageButton backBtn;
	private Button decimalPointBtn;
	private LinearLayout backspaceBtnLayout;
	
	/**
	 * The four payment rows. onResume or queryProductHandler sets whether each one is enabled, and
	 * a click on an enabled row records its PosApplication.tradeType value.
	 */
	private RelativeLayout ailpayLayout;
	private RelativeLayout WeChatPayLayout;
	private RelativeLayout unionQRCodecPayLayout;
	private RelativeLayout unionQuickPaymentLayout;
	
	private TextView amountText;
	private TextView confirmText;
	
	private TextView ailpayText;
	private TextView weChatPayText;
	private TextView unionpayText;
	private TextView unionpayQuickPayText;
	
	private ImageView ailpayIcon;
	private ImageView weixinPayIcon;
	private ImageView unionQRCodePayIcon;
	private ImageView unionpayQuickPayIcon;
	
	/**
	 * Check marks beside the rows. Each row click shows its own mark and hides the other three, so
	 * at most one is visible.
	 */
	private ImageView alipayPaySelectIcon;
	private ImageView weixinPaySelectIcon;
	private ImageView unionQRCodePaySelectIcon;
	private ImageView unionpayQuickPaySelectIcon;
	
	/**
	 * context and activity both hold the host activity taken in onCreate. Background threads use
	 * them for toasts, resources, intents and runOnUiThread.
	 */
	private Context context;
	private FragmentActivity activity;
	/**
	 * Created in onCreate on the main thread, so its handleMessage runs there. A request thread
	 * writes ToastString first and then sends ToastShow to get the toast shown. Because it is
	 * static, a newer instance's onCreate replaces it.
	 */
	public static Handler UiHandler;
	/**
	 * false keeps the verbose logs of amounts, tokens, device id and the AES key switched off; the
	 * unconditional Log.e calls still run.
	 */
	private static boolean isShowLog = false;
	/**
	 * Message shown by UiHandler. It must be set before ToastShow is sent, and every thread that
	 * fails writes to this one static string.
	 */
	private static String ToastString = "";
	
	/**
	 * pattern1 is compiled in onResume and matched against amountString by every digit key except
	 * zero. pattern5 is matched against the text of the parsed amount to catch a zero entry.
	 */
	private Pattern pattern1;
	private Matcher matcher1;
	private Pattern pattern4;
	private Matcher matcher4;
	private Pattern pattern5;
	private Matcher matcher5;
	
	/**
	 * Raw keypad text, for example "12.3". The values "", "0" and "0.00" count as nothing typed,
	 * so the next digit replaces the entry instead of extending it. onCreate and onResume clear
	 * it.
	 */
	protected static String amountTotal = "0";
	
	private Intent intent;
	/**
	 * ToastShow is the only what-code UiHandler acts on. Payment is the request code of the scan
	 * activity and the only one onActivityResult inspects. ActivityResult is the request code of
	 * the micro-payment page.
	 */
	private static final int ToastShow = 1;
    private static final int Payment = 2;
    private static final int ActivityResult = 3;
    
	/**
	 * Each holds the label of its digit button, read again on every press and appended to
	 * amountString.
	 */
	private static String one = " ";
	private static String two = " ";
	private static String three = " ";
	private static String four = " ";
	private static String five = " ";
	private static String six = " ";
	private static String seven = " ";
	private static String eight = " ";
	private static String nine = " ";
	private static String zero = " ";
	
	/**
	 * Settlement flag, "D0" or "T1", sent by the Alipay and WeChat requests and copied to
	 * HomeFragment before quick pay. It is static and public, so the last choice outlives this
	 * instance.
	 */
	public static String d0Flag = "D0";
	/**
	 * onResume clears both rates. queryProductHandler fills them from "0103_rate" and "0111_rate",
	 * and confirm copies them to HomeFragment before quick pay.
	 */
	public static String unionpayQuickPayRate = "";
	public static String unionpayAuthenticationPayRate = "";
	
	/**
	 * Parsed value of the display, set by the row clicks and by confirm. The confirm thread reads
	 * this field when it runs.
	 */
	double amount = 0.00;
	/**
	 * Text that digits and the decimal point are appended to. It normally equals amountTotal, but
	 * backspace reloads it from the displayed text.
	 */
	static String amountString = "0";
	
	/**
	 * Server flags for products "0111" and "0103". A value of "1" in either one enables the
	 * quick-pay row. onResume does not reset them, so a key missing from a later reply keeps the
	 * earlier value.
	 */
	public static String isUnionpayCertificationPayOpen = "0";
	public static String isUnionFastPayOpen = "0";
	
	public static final int PLUGIN_NOT_INSTALLED = -1;
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NEED_UPGRADE = 2;
	
	/**
	 * Stores the host in PosApplication.activity, which onDestroy clears again. It also builds
	 * UiHandler here because onCreate runs on the main thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Log.e(TAG, "onCreate()");
		context = getActivity();
		activity = getActivity();
		PosApplication.activity = activity;
		// Starts with an empty entry, so the first digit replaces it.
		amountTotal = "";
		
		UiHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what){
				case ToastShow:
					Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
					break;
				
				}
			}
		};
		
	 }
	
	/**
	 * Inflates the keypad layout and wires every control in initView before returning the view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView()");
		View view = inflater.inflate(R.layout.enter_amount_layout, container, false);
		initView(view);
        return view;
    }
	
	/**
	 * Looks up and wires the controls. The payment icons keep their layout images until onResume
	 * or queryProductHandler sets enabled or disabled images. confirmText gets a touch listener as
	 * well as the click listener.
	 */
	private void initView(View view) {
    	oneBtn = (Button)view.findViewById(R.id.one_id);
    	twoBtn = (Button)view.findViewById(R.id.two_id);
    	threeBtn = (Button)view.findViewById(R.id.three_id);
    	fourBtn = (Button)view.findViewById(R.id.four_id);
    	fiveBtn = (Button)view.findViewById(R.id.five_id);
    	sixBtn = (Button)view.findViewById(R.id.six_id);
    	sevenBtn = (Button)view.findViewById(R.id.seven_id);
    	eightBtn = (Button)view.findViewById(R.id.eight_id);
    	nineBtn = (Button)view.findViewById(R.id.nine_id);
    	zeroBtn = (Button)view.findViewById(R.id.zero_id);
    	
    	d0_Button = (Button)view.findViewById(R.id.d0_button_id);
    	t1_Button = (Button)view.findViewById(R.id.t1_button_id);
    	d0_Button.setOnClickListener(this);
    	t1_Button.setOnClickListener(this);
    	
    	amountText = (TextView)view.findViewById(R.id.amount_id);
    	confirmText = (TextView)view.findViewById(R.id.confirm_text_id);
    	ailpayText = (TextView)view.findViewById(R.id.ailpay_text_id);
    	weChatPayText = (TextView)view.findViewById(R.id.weChat_pay_text_id);
    	unionpayText = (TextView)view.findViewById(R.id.unionpay_qr_code_pay_text_id);
    	unionpayQuickPayText = (TextView)view.findViewById(R.id.union_quick_payment_text_id);
    	
    	alipayPaySelectIcon = (ImageView)view.findViewById(R.id.alipay_pay_select_icon_id);
    	weixinPaySelectIcon = (ImageView)view.findViewById(R.id.weixin_pay_select_icon_id);
    	unionQRCodePaySelectIcon = (ImageView)view.findViewById(R.id.unionpay_qr_code_pay_select_icon_id);
    	unionpayQuickPaySelectIcon = (ImageView)view.findViewById(R.id.union_quick_payment_select_icon_id);
    	
    	// All four check marks start hidden, so no method looks chosen until a row is clicked.
    	alipayPaySelectIcon.setVisibility(View.INVISIBLE);
    	weixinPaySelectIcon.setVisibility(View.INVISIBLE);
    	unionQRCodePaySelectIcon.setVisibility(View.INVISIBLE);
    	unionpayQuickPaySelectIcon.setVisibility(View.INVISIBLE);
    	
    	
    	ailpayText.setOnClickListener(this);
    	weChatPayText.setOnClickListener(this);
    	unionpayText.setOnClickListener(this);
    	unionpayQuickPayText.setOnClickListener(this);
    	
    	backspaceBtn = (ImageButton)view.findViewById(R.id.backspaceBtn_id);
    	// A click deletes one character in onClick. A long press clears the whole entry in
    	// onLongClick.
    	backspaceBtn.setOnClickListener(this);
    	backspaceBtn.setOnLongClickListener(this);
    	
    	oneBtn.setOnClickListener(this);
    	twoBtn.setOnClickListener(this);
    	threeBtn.setOnClickListener(this);
    	fourBtn.setOnClickListener(this);
    	fiveBtn.setOnClickListener(this);
    	sixBtn.setOnClickListener(this);
    	sevenBtn.setOnClickListener(this);
    	eightBtn.setOnClickListener(this);
    	nineBtn.setOnClickListener(this);
    	zeroBtn.setOnClickListener(this);
    	confirmText.setOnClickListener(this);
    	confirmText.setOnTouchListener(this);
    	
    	backBtn = (ImageButton)view.findViewById(R.id.back_btn_id);
    	backBtn.setOnClickListener(this);
    	
    	decimalPointBtn = (Button)view.findViewById(R.id.decimal_point_id);
    	decimalPointBtn.setOnClickListener(this);
    	
    	// The layout around the backspace icon shares the icon's case in onClick, so a press on
    	// either one deletes one character.
    	backspaceBtnLayout = (LinearLayout)view.findViewById(R.id.backspaceBtn_layout_id);
    	backspaceBtnLayout.setOnClickListener(this);
    	
    	ailpayLayout = (RelativeLayout)view.findViewById(R.id.ailpay_pay_layout_id);
    	ailpayLayout.setOnClickListener(this);
    	
    	WeChatPayLayout = (RelativeLayout)view.findViewById(R.id.weChat_pay_layout_id);
    	WeChatPayLayout.setOnClickListener(this);
    	
    	unionQRCodecPayLayout = (RelativeLayout)view.findViewById(R.id.unionpay_qr_code_pay_layout_id);
    	unionQRCodecPayLayout.setOnClickListener(this);
    	
    	unionQuickPaymentLayout = (RelativeLayout)view.findViewById(R.id.union_quick_payment_layout_id);
    	unionQuickPaymentLayout.setOnClickListener(this);
    	
    	ailpayIcon = (ImageView)view.findViewById(R.id.ailpay_icon_id);
    	weixinPayIcon = (ImageView)view.findViewById(R.id.weChat_pay_icon_id);
    	unionQRCodePayIcon = (ImageView)view.findViewById(R.id.unionpay_qr_code_pay_icon_id);
    	unionpayQuickPayIcon = (ImageView)view.findViewById(R.id.union_quick_payment_icon_id);
    }
	
	/**
	 * Pads or trims an amount string to exactly two decimals. Traced: "12" becomes "12.00", "12.5"
	 * becomes "12.50", and "12.345" becomes "12.34", cut rather than rounded. Inputs matching none
	 * of the three patterns are returned unchanged, such as "12.34", "", a letter or more than ten
	 * integer digits.
	 */
	private String formatAmount(String amount) {
		Pattern pattern11 = Pattern.compile("[0-9]{1,10}");
		Matcher matcher11 = pattern11.matcher(amount);
		Pattern pattern12 = Pattern.compile("[0-9]{1,10}\\.[0-9]{1}");
		Matcher matcher12 = pattern12.matcher(amount);
		Pattern pattern13 = Pattern.compile("[0-9]{1,10}\\.[0-9]{3,9}");
		Matcher matcher13 = pattern13.matcher(amount);
		if (matcher11.matches()) {
			amount += ".00";
		} else if (matcher12.matches()) {
			amount += "0";
		} else if (matcher13.matches()) {
			// The dot is escaped because split takes a regex. pattern13 allows exactly one dot, so
			// the split yields two parts and the second has at least three characters.
			String[] amountString = amount.split("\\.");
			amount = amountString[0] + "." + amountString[1].substring(0, 2);
		}
		return amount;
	}
	
	/**
	 * Only logs. All setup happens in onCreate, initView and onResume.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e(TAG, "onActivityCreated()");
	}
	
	/**
	 * Runs each time the screen is shown. It clears the rates, refreshes or disables the payment
	 * rows, compiles the entry regexes and resets the keypad to zero.
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    Log.i(TAG, "onResume(). PosApplication.isAuthentication == " + PosApplication.isAuthentication);
	    unionpayQuickPayRate = "";
    	unionpayAuthenticationPayRate = "";
	    // For an authenticated user the server decides asynchronously which rows are enabled, and
	    // the rows keep their previous state until the reply arrives. Otherwise every row is
	    // disabled, and confirm shows the authentication dialog instead of paying.
	    if (PosApplication.isAuthentication) {
	    	queryProductHandler();
		} else {
			alipayPaySelectIcon.setVisibility(View.INVISIBLE);
	    	ailpayIcon.setBackgroundResource(R.drawable.alipay_pay_disable_icon);
	    	ailpayLayout.setEnabled(false);
	    	
	    	weixinPaySelectIcon.setVisibility(View.INVISIBLE);
	    	weixinPayIcon.setBackgroundResource(R.drawable.weixin_pay_disable_icon);
	    	WeChatPayLayout.setEnabled(false);
	    	
	    	weixinPaySelectIcon.setVisibility(View.INVISIBLE);
	    	weixinPayIcon.setBackgroundResource(R.drawable.weixin_pay_disable_icon);
	    	WeChatPayLayout.setEnabled(false);
	    	
	    	unionQRCodePaySelectIcon.setVisibility(View.INVISIBLE);
	    	unionQRCodePayIcon.setBackgroundResource(R.drawable.unionpay_qr_code_disable_icon);
	    	unionQRCodecPayLayout.setEnabled(false);
	    	
	    	unionpayQuickPaySelectIcon.setVisibility(View.INVISIBLE);
	    	unionpayQuickPayIcon.setBackgroundResource(R.drawable.union_quick_payment_disable_icon);
	    	unionQuickPaymentLayout.setEnabled(false);
		}
	    
	    // Checked against amountString before a digit is appended. It allows "0.0" or "0.00", one
	    // to eight integer digits, an integer with a trailing dot, or an integer with one decimal.
	    // So "12345678" accepts a ninth digit but "123456789" accepts none, and "12.3" may become
	    // "12.34" while "12.34" accepts nothing more. A digit key pressed before this line has run
	    // would find pattern1 null.
	    pattern1 = Pattern.compile("[0]\\.[0]{1,2}|[0-9]{1,8}|[0-9]{1,9}\\.|[0-9]{1,9}\\.[0-9]{1}");
		pattern4 = Pattern.compile("[1-9][0-9]{0,8}|[0-9]\\.[0-9][1-9]|[0-9]\\.[1-9][0-9]|[1-9][0-9]{0,8}\\.[0-9]{1,2}");
		// Matches "", "0", "0.0" and "0.00". The checks test String.valueOf of a double, so a zero
		// entry arrives as "0.0" and is caught here.
		pattern5 = Pattern.compile("0||0\\.0{1,2}");
	    
	    // Clears both keypad strings and shows 0.00, so an amount from an earlier visit is not
	    // carried over.
	    activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			    amountTotal = "";
			    amountString = "0";
    	        amountText.setText("0.00");
    	        
			}
		});
	}

	@Override
	public void onPause() {
	    super.onPause();
	    Log.i(TAG, "onPause()");
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    PosApplication.dialogToastDismiss(activity);
	}
	
	@Override
	public void onDestroy() {
	    // Clears the static reference set in onCreate, so PosApplication no longer holds this host
	    // after destruction.
	    super.onDestroy();
	    PosApplication.activity = null;
	}

	/**
	 * One dispatcher for every wired control. enterAmount only receives the display text in the
	 * digit cases.
	 */
	@Override
	public void onClick(View view) {
		String enterAmount = "";
		switch(view.getId()) {
		
		// Marks the Alipay row and sets tradeType 1 even when the amount is zero; then the amount
		// is only checked and a zero gets a toast. Double.valueOf throws NumberFormatException if
		// the display text is not a number.
		case R.id.ailpay_pay_layout_id: {
			alipayPaySelectIcon.setVisibility(View.VISIBLE);
			weixinPaySelectIcon.setVisibility(View.INVISIBLE);
			unionQRCodePaySelectIcon.setVisibility(View.INVISIBLE);
			unionpayQuickPaySelectIcon.setVisibility(View.INVISIBLE);
			
			PosApplication.tradeType = 1;
			amountTotal = amountText.getText().toString();
			// Traced: a display of "12.50" parses to 12.5, whose text "12.5" passes. A display of
			// "0.00" parses to 0.0, whose text "0.0" pattern5 catches.
			amount = Double.valueOf(amountTotal);
			if (isShowLog) {
				Log.e(TAG, "ailpay_layout_id. amountTotal == " + amountTotal);
			}
			String amountString = String.valueOf(amount);
			matcher4 = pattern4.matcher(amountString);
			matcher5 = pattern5.matcher(amountString);
			// The set_amount comparison checks the number's text against a resource string, and
			// matching it also gets the enter-amount toast.
			if (matcher5.matches() || "".equals(amountString) || amountString.equals(getResources().getString(R.string.set_amount))) {
				ToastString = getResources().getString(R.string.enter_the_amount);
				Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
			} else {
				if (isShowLog) {
					Log.e(TAG, "case R.id.ailpay_layout_id: amount == " + amount);
				}
			}
			break;
		}
		
		// Same steps as the Alipay row, but with tradeType 2 and the WeChat check mark.
		case R.id.weChat_pay_layout_id:
			alipayPaySelectIcon.setVisibility(View.INVISIBLE);
			weixinPaySelectIcon.setVisibility(View.VISIBLE);
			unionQRCodePaySelectIcon.setVisibility(View.INVISIBLE);
			unionpayQuickPaySelectIcon.setVisibility(View.INVISIBLE);
			
			PosApplication.tradeType = 2;
			
			amountTotal = amountText.getText().toString();
			amount = Double.valueOf(amountTotal);
			if (isShowLog) {
				Log.e(TAG, "WeChat_pay_layout. amountTotal == " + amountTotal);
			}
			String amountString2 = String.valueOf(amount);
			matcher4 = pattern4.matcher(amountString2);
			matcher5 = pattern5.matcher(amountString2);
			if (matcher5.matches() || "".equals(amountString2) || amountString2.equals(getResources().getString(R.string.set_amount))) {
				ToastString = getResources().getString(R.string.enter_the_amount);
				Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
			} else {
				if (isShowLog) {
					Log.e(TAG, "case R.id.weChat_pay_layout_id: amount == " + amount);
				}
			}
			break;
			
		// Same steps with tradeType 3. On confirm, tradeType 3 reaches unionpayMicroPayment
		// through the final else.
		case R.id.unionpay_qr_code_pay_layout_id:
			
			alipayPaySelectIcon.setVisibility(View.INVISIBLE);
			weixinPaySelectIcon.setVisibility(View.INVISIBLE);
			unionQRCodePaySelectIcon.setVisibility(View.VISIBLE);
			unionpayQuickPaySelectIcon.setVisibility(View.INVISIBLE);
			
			PosApplication.tradeType = 3;
			
			amountTotal = amountText.getText().toString();
			amount = Double.valueOf(amountTotal);
			if (isShowLog) {
				Log.e(TAG, "WeChat_pay_layout. amountTotal == " + amountTotal);
			}
			String amountString3 = String.valueOf(amount);
			matcher4 = pattern4.matcher(amountString3);
			matcher5 = pattern5.matcher(amountString3);
			if (matcher5.matches() || "".equals(amountString3) || amountString3.equals(getResources().getString(R.string.set_amount))) {
				ToastString = getResources().getString(R.string.enter_the_amount);
				Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
			} else {
				if (isShowLog) {
					Log.e(TAG, "case R.id.unionpay_qr_code_pay_layout: amount == " + amount);
				}
				Log.e(TAG, "case R.id.unionpay_qr_code_pay_layout_id: PosApplication.tradeType == " + PosApplication.tradeType);
			}
			break;
			
		// Quick pay sets tradeType 0 without checking the amount here; confirm checks it later.
		case R.id.union_quick_payment_layout_id:
			
			Log.e(TAG, "case R.id.union_quick_payment_layout: ");
			PosApplication.tradeType = 0;
			
			alipayPaySelectIcon.setVisibility(View.INVISIBLE);
			weixinPaySelectIcon.setVisibility(View.INVISIBLE);
			unionQRCodePaySelectIcon.setVisibility(View.INVISIBLE);
			unionpayQuickPaySelectIcon.setVisibility(View.VISIBLE);
			break;
		
		// Only the flag and the button colours change. The next Alipay or WeChat request reads
		// d0Flag when it is built.
		case R.id.d0_button_id:
			Log.e(TAG, "case R.id.d0_button_id: ");
			d0Flag = "D0";
			
			d0_Button.setTextColor(activity.getResources().getColor(R.color.blue));
			t1_Button.setTextColor(activity.getResources().getColor(R.color.gray_2));
			break;
			
		case R.id.t1_button_id:
			d0Flag = "T1";
			Log.e(TAG, "case R.id.t1_button_id: ");
			d0_Button.setTextColor(activity.getResources().getColor(R.color.gray_2));
			t1_Button.setTextColor(activity.getResources().getColor(R.color.blue));
			break;
			
		// Unlike the other digits, the zero key tests amountTotal, not amountString. Traced:
		// "12.3" becomes "12.30", "0." becomes "0.0", "12345678" becomes "123456780", and
		// "123456789" takes no more zeros.
		case R.id.zero_id: {
			Log.e(TAG, "case R.id.zero_id: amountTotal == " + amountTotal);
			Log.e(TAG, "case R.id.zero_id: amountString== " + amountString);
			// This decides whether a zero may be appended. It accepts a single non-zero digit, a
			// non-zero-led integer of two to eight digits, an integer ending in ".", or an integer
			// with one decimal. A leading "0" cannot be followed by another zero unless a "."
			// comes in between.
			Pattern pattern = Pattern.compile("[1-9]{1}|[1-9][0-9]{1,7}|[0-9]{1,10}\\.|[0-9]{1,10}\\.[0-9]{1}|[0]\\.");
			Matcher matcher = pattern.matcher(amountTotal);
			Log.e(TAG, "case R.id.zero_id: matcher.matches() == " + matcher.matches());
			zero = zeroBtn.getText().toString();
			// An empty or zero entry collapses to "0" in both strings. This branch leaves the
			// display as it was, for example still showing 0.00.
			if ("0".equals(amountTotal) || "0.0".equals(amountTotal) || "0.00".equals(amountTotal) || "".equals(amountTotal)) {
				zero = zeroBtn.getText().toString();
				Log.e(TAG, "case R.id.zero_id: zero == " + zero);
				amountTotal = "0.00";
				amountString = "";
				amountString += zero;
				amountTotal = amountString;
				Log.e(TAG, "case R.id.zero_id: amountString 1 == " + amountString);
			} else {
				if (matcher.matches()) {
					Log.e(TAG, "case R.id.zero_id:2 zero == " + zero);
					amountString = amountTotal + zero;
					amountTotal = amountString;
					Log.e(TAG, "case R.id.zero_id: amountString 2 == " + amountString);
				}
				
				
				// The display goes through PosApplication.format even when the pattern refused the
				// zero, so a refused press redraws the unchanged amount.
				amountText.setText(PosApplication.format(amountTotal));
				Log.e(TAG, "case R.id.zero_id: amountString 2 == " + amountString);
			}
			break;
		}
	
		// Adds a dot only when amountString is a single digit, or an integer of two or more digits
		// that starts with a non-zero digit. Anything already holding a dot fails the first
		// pattern, so a second dot is never added. Traced: "0", as left by onResume, becomes "0.",
		// "120" becomes "120.", and "12.3" is refused. The display shows the raw text with its
		// trailing dot.
		case R.id.decimal_point_id: {
			Log.e(TAG, "case R.id.decimal_point_id: amountString 111 == " + amountString);
			
			Pattern pattern1 = Pattern.compile("[0-9]|[1-9]{1,9}[0-9]{1,9}");
			Matcher matcher1 = pattern1.matcher(amountString);
			Pattern pattern2 = Pattern.compile("[0-9]\\.[0-9]{1,2}|[1-9][0-9]{1,10}\\.[0-9]{1,2}");
			Matcher matcher2 = pattern2.matcher(amountString);
			Log.e(TAG, "case R.id.decimal_point_id: matcher1.matches() == " + matcher1.matches());
			Log.e(TAG, "case R.id.decimal_point_id: matcher2.matches() == " + matcher2.matches());	
			if (matcher1.matches() && !matcher2.matches()) {
				
				amountString += ".";
				amountTotal = amountString;
				Log.e(TAG, "case R.id.decimal_point_id: amountTotal 2 == " + amountTotal);
				amountText.setText(amountTotal);
				
			}
			
			break;
		}
		
		// Entry point for payment. Unauthenticated users get the bank-card authentication dialog.
		// Otherwise the display is parsed through PosApplication.format and a zero amount only
		// toasts. The checks then run in order: the -1 tradeType stop, the upper limit, scan,
		// quick pay, and last the micro-payment thread.
		case R.id.confirm_text_id: {
			Log.e(TAG, "case R.id.confirm_text_id: PosApplication.isAuthentication == " + PosApplication.isAuthentication);
			if (!PosApplication.isAuthentication) {
				showAlertDialog();
			} else {
				amountTotal = amountText.getText().toString();
				amount = Double.valueOf(PosApplication.format(amountTotal));
				if (isShowLog) {
					Log.e(TAG, "confirm_text_id. amountTotal == " + amountTotal);
				}
				String amountString = String.valueOf(amount);
				matcher4 = pattern4.matcher(amountString);
				matcher5 = pattern5.matcher(amountString);
				if (matcher5.matches() || "".equals(amountString) || amountString.equals(getResources().getString(R.string.set_amount))) {
					ToastString = getResources().getString(R.string.enter_the_amount);
					Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
				} else {
					if (isShowLog) {
						Log.e(TAG, "case R.id.confirm_text_id: amount == " + amount);
					}
					Log.e(TAG, "case R.id.confirm_text_id: PosApplication.tradeType == " + PosApplication.tradeType);
					// A tradeType of -1 stops here with a fixed toast and sends nothing.
					if (-1 == PosApplication.tradeType) {
						Toast.makeText(context, "请选择付款方式", Toast.LENGTH_SHORT).show();
						return;
					}
					
					
					// Amounts above 20000.00 get a single-button dialog of type 1 with a fixed
					// message, and no request is made. Exactly 20000.00 passes.
					if (20000.00 < amount) {
						showAlertDialog(1, "最大金额不能超过2万", 0.00);
						return;
					}
					
					// Scan-to-collect: the payer's code is scanned for this amount; the result comes back as Payment.
					if (GatheringQRCodeActivity.SCAN == PosApplication.tradeType) {
						// Payment is the request code onActivityResult checks for this capture
						// activity.
						intent = new Intent(activity, CaptureActivity.class);
						intent.putExtra("amount", amount);
						startActivityForResult(intent, Payment);
						return;
					}
					if (PosApplication.tradeType == 0) {
						// UnionpayQuickPaytActivity reads the product flags, rates and D0/T1 from HomeFragment.
						HomeFragment.isUnionFastPayOpen = isUnionFastPayOpen;
						HomeFragment.isUnionpayCertificationPayOpen = isUnionpayCertificationPayOpen;
						HomeFragment.unionpayQuickPayRate = unionpayQuickPayRate;
						HomeFragment.unionpayAuthenticationPayRate = unionpayAuthenticationPayRate;
						HomeFragment.d0Flag = d0Flag;
						// Quick pay first asks the server for proxy status in a background thread
						// and passes the amount on as a double, not in cents.
						queryProxyStatusHandler(amount);
						return;
					}
					
					
					// amount in cents
					final String amountParameter = String.valueOf((int) Math.round(amount * 100));
					// The request does blocking HTTP, and Android refuses network calls on the
					// main thread, so it runs on a new thread. That thread also calls
					// startActivityForResult and the dialog helper, which posts itself to the UI
					// thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							
							
							Log.e(TAG, "case R.id.confirm_text_id: amountParameter == " + amountParameter);
							// tradeType 1 goes to Alipay, 2 to WeChat, and any other value, 3
							// included, to the union QR request.
							if (1 == PosApplication.tradeType) {
								aliPayMicroPayment(amount, amountParameter);
							} else if (2 == PosApplication.tradeType) {
								wxMicroPayment(amount, amountParameter);
								Log.e("TAG", "1111111111");
							} else {
								unionpayMicroPayment(amount, amountParameter);
								
							}
						}
						
					}).start();
				}
			}
			break;
		}
			
		// valueString starts from amountTotal. Traced: "5" shows 0.00 and leaves amountTotal "";
		// "0" also leaves amountTotal "" but keeps the display; "0.00" becomes "0.0"; "" matches
		// no branch and changes nothing.
		case R.id.backspaceBtn_layout_id:
		case R.id.backspaceBtn_id:
			Log.e(TAG, "case R.id.backspaceBtn_id: amountString1 == " + amountString);
			String valueString = amountTotal;
			Log.e(TAG, "case R.id.backspaceBtn_id: valueString == " + valueString);
			try {
				// Backspace drops the last typed character, for example "12.3" becomes "12.", and
				// amountTotal follows.
				if (valueString.length() > 1 && !"0.00".equals(valueString)) {
					valueString = valueString.substring(0, valueString.length() - 1);
					Log.e(TAG, "case R.id.backspaceBtn_id: valueString 1== " + valueString);
	    			amountText.setText(valueString);
	    			amountTotal = valueString;
				} else if (1 == valueString.length()) {
					if (!"0".equals(valueString)) {
						amountText.setText("0.00");
					}
					valueString = valueString.substring(0, valueString.length() - 1);
					Log.e(TAG, "case R.id.backspaceBtn_id: valueString 2== " + valueString);
	    			amountTotal = "";
				} else if ("0.00".equals(valueString)) {
					valueString = valueString.substring(0, valueString.length() - 1);
					Log.e(TAG, "case R.id.backspaceBtn_id: valueString 3== " + valueString);
	    			amountText.setText(valueString);
	    			amountTotal = valueString;
				}
			} catch (Exception e) {
				// Any exception during trimming falls back to a display of 0.00, with amountTotal
				// as it was.
				amountText.setText("0.00");
				
			}
			
			// amountString is reloaded from the display, so the next key appends to what is shown.
			// After a single digit is cleared it holds "0.00", but the digit keys still start over
			// because amountTotal is "".
			amountString = amountText.getText().toString();
			Log.e(TAG, "case R.id.backspaceBtn_id: amountString2 == " + amountString);
			matcher4 = pattern4.matcher(enterAmount);
			
			break;
			
		// Every digit key after this follows the same steps. An empty or zero amountTotal ("", "0"
		// or "0.00") makes the digit replace the whole entry. Otherwise the digit is appended to
		// amountString only if pattern1 allows it, and a refused press changes neither string.
		// Traced: "" then 1 gives "1", "12." then 1 gives "12.1", and "12.34" then 1 stays
		// "12.34".
		case R.id.one_id:
			if ("0".equals(amountTotal) || "0.00".equals(amountTotal) || "".equals(amountTotal)) {
		    	amountTotal = "0.00";
		    	amountString = "";
			}
			Log.e(TAG, "case R.id.one_id: amountTotal == " + amountTotal);
			Log.e(TAG, "case R.id.one_id: amountString == " + amountString);
			matcher1 = pattern1.matcher(amountString);
        	Log.e(TAG, "case R.id.one_id: matcher1.matches() == " + matcher1.matches());
        	one = oneBtn.getText().toString();
        	if ("0".equals(amountTotal) || "0.00".equals(amountTotal) || "".equals(amountTotal)) {
        		amountTotal = "0.00";
		    	amountString = "";
        		amountString += one;
        		amountTotal = amountString;
        	} else {
        		if (matcher1.matches()) {
        			amountString += one; 
        			amountTotal = amountString;
        		}
        	}
        	
        	Log.e(TAG, "case R.id.one_id: amountTotal == " + amountTotal);
        	// The display shows PosApplication.format of the raw text, while amountTotal keeps the
        	// raw text for the next press.
        	amountText.setText(PosApplication.format(amountTotal));
    		enterAmount = amountText.getText().toString();
    		Log.e(TAG, "case R.id.one_id: enterAmount == " + enterAmount);
    		matcher4 = pattern4.matcher(enterAmount);
			break;
		// Same steps as the one key. Traced: "0.0" then 2 gives "0.02", because "0.0" is not a
		// reset value and pattern1 accepts it.
		case R.id.two_id:
			if ("0".equals(amountTotal) || "0.00".equals(amountTotal) || "".equals(amountTotal)) {
		    	amountTotal = "0.00";
		    	amountString = "";
			}
			Log.e(TAG, "case R.id.two_id: amountTotal == " + amountTotal);
			Log.e(TAG, "case R.id.two_id: amountString == " + amountString);
			matcher1 = pattern1.matcher(amountString);
        	Log.e(TAG, "case R.id.two_id: matcher1.matches() == " + matcher1.matches());
        	
        	two = twoBtn.getText().toString();
        	if ("0".equals(amountTotal) || "0.00".equals(amountTotal) || "".equals(amountTotal)) {
        		amountTotal = "0.00";
		    	amountString = "";
        		amountString += two;
        		amountTotal = amountString;
        	} else {
        		if (matcher1.matches()) {
        			amountString += two;
        			amountTotal = amountString;
        		}
        	}
        	
        	Log.e(TAG, "case R.id.two_id: amountTotal == " + amountTotal);
        	amountText.setText(PosApplication.format(amountTotal));
    		enterAmount = amountText.getText().toString();
    		Log.e(TAG, "case R.id.two_id: enterAmount == " + enterAmount);
			break;
		// Same steps. Traced: "12345678" then 3 gives "123456783", nine integer digits, which is
		// as many as pattern1 lets through.
		case R.id.three_id:
			if ("0".equals(amountTotal) || "0.00".equals(amountTotal) || "".equals(amountTotal)) {
		    	amountTotal = "0.00";
		    	amountString = "";
			}
			Log.e(TAG, "case R.id.three_id: amountTotal == " + amountTotal);
			Log.e(TAG, "case R.id.three_id: amountString == " + amountString);
			matcher1 = pattern1.matcher(amountString);
        	Log.e(TAG, "case R.id.three_id: matcher1.matches() == " + matcher1.matches());
        	three = threeBtn.getText().toString();
        	if ("0".equals(amountTotal) || "0.00".equals(amountTotal) || "".equals(amountTotal)) {
        		amountTotal = "0.00";
		    	amountString = "";
        		amountString += three;
        		amountTotal = amountString;
        	} else {
        		if (matcher1.matches()) {
        			amountString += three;   
        			amountTotal = amountString;
        		}
        	}
        	Log.e(TAG, "case R.id.three_id: amountTotal == " + amountTotal);
        	amountText.setText(PosApplication.format(amountTotal));
    		enterAmount = amountText.getText().toString();
    		Log.e(TAG, "case R.id.three_id: enterAmount == " + enterAmount);
			break;
		// Same steps. Traced: "123456789" then 4 is refused, because pattern1 allows at most eight
		// digits before one is appended.
		case R.id.four_id:
			if ("0".equals(amountTotal) || "0.00".equals(amountTotal) || "".equals(amountTotal)) {
		    	amountTotal = "0.00";
		    	amountString = "";
			}
			Log.e(TAG, "case R.id.four_id: amountTotal == " + amountTotal);
			Log.e(TAG, "case R.id.four_id: amountString == " + amountString);
			matcher1 = pattern1.matcher(amountString);
        	Log.e(TAG, "case R.id.four_id: matcher1.matches() == " + matcher1.matches());
        	
        	four = fourBtn.getText().toString();
        	if ("0".equals(amountTotal) || "0.00".equals(amountTotal) || "".equals(amountTotal)) {
        		amountTotal = "0.00";
		    	amountString = "";
        		amountString += four;
        		amountTotal = amountString;
        	} else {
        		if (matcher1.matches()) {
        			amountString += four;  
        			amountTotal = amountString;
        		}
        	}
        	Log.e(TAG, "case R.id.four_id: amountTotal == " + amountTotal);
        	amountText.setText(PosApplication.format(amountTotal));
    		enterAmount = amountText.getText().toString();
    		Log.e(TAG, "case R.id.four_id: enterAmount == " + enterAmount);
			break;
		// Same steps. Traced: "0." then 5 gives "0.5"; "0." is not a reset value, and it matches
		// the integer-with-trailing-dot alternative.
		case R.id.five_id:
			if ("0".equals(amountTotal) || "0.00".equals(amountTotal) || "".equals(amountTotal)) {
		    	amountTotal = "0.00";
		    	amountString = "";
			}
			Log.e(TAG, "case R.id.five_id: amountTotal == " + amountTotal);
			Log.e(TAG, "case R.id.five_id: amountString == " + amountString);
			matcher1 = pattern1.matcher(amountString);
        	Log.e(TAG, "case R.id.five_id: matcher1.matches() == " + matcher1.matches());
        	
        	five = fiveBtn.getText().toString();
        	if ("0".equals(amountTotal) || "0.00".equals(amountTotal) || "".equals(amountTotal)) {
        		amountTotal = "0.00";
		    	amountString = "";
        		amountString += five;
        		amountTotal = amountString;
        	} else {
        		if (matcher1.matches()) {
        			amountString += five;  
        			amountTotal = amountString;
        		}
        		
        	}
        	Log.e(TAG, "case R.id.five_id: amountTotal == " + amountTotal);
        	amountText.setText(PosApplication.format(amountTotal));
    		enterAmount = amountText.getText().toString();
    		Log.e(TAG, "case R.id.five_id: enterAmount == " + enterAmount);
			break;
		// Same steps. Traced: "7.5" then 6 gives "7.56", the second and last decimal place.
		case R.id.six_id:
			if ("0".equals(amountTotal) || "0.00".equals(amountTotal) || "".equals(amountTotal)) {
		    	amountTotal = "0.00";
		    	amountString = "";
			}
			Log.e(TAG, "case R.id.six_id: amountTotal == " + amountTotal);
			Log.e(TAG, "case R.id.six_id: amountString == " + amountString);
			matcher1 = pattern1.matcher(amountString);
        	Log.e(TAG, "case R.id.six_id: matcher1.matches() == " + matcher1.matches());
        	
        	six = sixBtn.getText().toString();
        	if ("0".equals(amountTotal) || "0.00".equals(amountTotal) || "".equals(amountTotal)) {
        		amountTotal = "0.00";
		    	amountString = "";
        		amountString += six;
        		amountTotal = amountString;
        	} else {
        		if (matcher1.matches()) {
        			amountString += six;                  	
        			amountTotal = amountString;
        		}
        	}
        	Log.e(TAG, "case R.id.six_id: amountTotal == " + amountTotal);
        	amountText.setText(PosApplication.format(amountTotal));
    		enterAmount = amountText.getText().toString();
    		Log.e(TAG, "case R.id.six_id: enterAmount == " + enterAmount);
			break;
		// Same steps. Traced: "7.56" then 7 is refused, because pattern1 accepts at most one
		// decimal before a digit is added.
		case R.id.seven_id:
			if ("0".equals(amountTotal) || "0.00".equals(amountTotal) || "".equals(amountTotal)) {
		    	amountTotal = "0.00";
		    	amountString = "";
			}
			Log.e(TAG, "case R.id.seven_id: amountTotal == " + amountTotal);
			Log.e(TAG, "case R.id.seven_id: amountString == " + amountString);
			matcher1 = pattern1.matcher(amountString);
        	Log.e(TAG, "case R.id.seven_id: matcher1.matches() == " + matcher1.matches());
        	
        	seven = sevenBtn.getText().toString();
        	if ("0".equals(amountTotal) || "0.00".equals(amountTotal) || "".equals(amountTotal)) {
        		amountTotal = "0.00";
		    	amountString = "";
        		amountString += seven;
        		amountTotal = amountString;
        	} else {
        		if (matcher1.matches()) {
        			amountString += seven;
        			amountTotal = amountString;
        		}
        	}
        	Log.e(TAG, "case R.id.seven_id: amountTotal == " + amountTotal);
        	amountText.setText(PosApplication.format(amountTotal));
    		enterAmount = amountText.getText().toString();
    		Log.e(TAG, "case R.id.seven_id: enterAmount == " + enterAmount);
			break;
		// Same steps. Traced: "0" then 8 gives "8", not "08", because "0" is a reset value.
		case R.id.eight_id:
			if ("0".equals(amountTotal) || "0.00".equals(amountTotal) || "".equals(amountTotal)) {
		    	amountTotal = "0.00";
		    	amountString = "";
			}
			Log.e(TAG, "case R.id.eight_id: amountTotal == " + amountTotal);
			Log.e(TAG, "case R.id.eight_id: amountString == " + amountString);
			matcher1 = pattern1.matcher(amountString);
        	Log.e(TAG, "case R.id.eight_id: matcher1.matches() == " + matcher1.matches());
        	
        	eight = eightBtn.getText().toString();
        	if ("0".equals(amountTotal) || "0.00".equals(amountTotal) || "".equals(amountTotal)) {
        		amountTotal = "0.00";
		    	amountString = "";
        		amountString += eight;
        		amountTotal = amountString;
        	} else {
        		if (matcher1.matches()) {
        			amountString += eight;
        			amountTotal = amountString;
        		}
        		
        	}
        	Log.e(TAG, "case R.id.eight_id: amountTotal == " + amountTotal);
        	amountText.setText(PosApplication.format(amountTotal));
    		enterAmount = amountText.getText().toString();
    		Log.e(TAG, "case R.id.eight_id: enterAmount == " + enterAmount);
			break;
		// Same steps. Traced: "100." then 9 gives "100.9".
		case R.id.nine_id:
			if ("0".equals(amountTotal) || "0.00".equals(amountTotal) || "".equals(amountTotal)) {
		    	amountTotal = "0.00";
		    	amountString = "";
			}
			Log.e(TAG, "case R.id.nine_id: amountTotal == " + amountTotal);
			Log.e(TAG, "case R.id.nine_id: amountString == " + amountString);
			matcher1 = pattern1.matcher(amountString);
        	Log.e(TAG, "case R.id.nine_id: matcher1.matches() == " + matcher1.matches());
        	
        	nine = nineBtn.getText().toString();
        	if ("0".equals(amountTotal) || "0.00".equals(amountTotal) || "".equals(amountTotal)) {
        		amountTotal = "0.00";
		    	amountString = "";
        		amountString += nine;
        		amountTotal = amountString;
			} else {
        		if (matcher1.matches()) {
        			amountString += nine;       
        			amountTotal = amountString;
        		}
        		 
        	}
        	Log.e(TAG, "case R.id.nine_id: amountTotal == " + amountTotal);
        	amountText.setText(PosApplication.format(amountTotal));
    		enterAmount = amountText.getText().toString();
    		Log.e(TAG, "case R.id.nine_id: enterAmount == " + enterAmount);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Sends the WeChat-row payment request and routes the reply; it runs on the confirm thread.
	 * The transaction fields are AES-encrypted with CodingUtil.aesKey, and that key is
	 * RSA-encrypted with ApiSender.publicKey so the server can recover it. Plain fields carry the
	 * command, session token and device id. A status other than 200 ends the call without any
	 * message.
	 */
	private void wxMicroPayment(double amount, String amountParameter) {
		if (isShowLog) {
			Log.e(TAG, "wxMicroPayment(), amount == " + amount);
		}
		if (isShowLog) {
			Log.e(TAG, "wxMicroPayment(), GatheringMenuFragment.d0Flag == " + GatheringMenuFragment.d0Flag);
		}
		if (isShowLog) {
			Log.e(TAG, "wxMicroPayment(), PosApplication.tokenId == " + PosApplication.tokenId);
		}
		if (isShowLog) {
			Log.e(TAG, "wxMicroPayment(), PosApplication.szImei == " + PosApplication.szImei);		
		}
		if (isShowLog) {
			Log.e(TAG, "wxMicroPayment(), CodingUtil.aesKey == " + CodingUtil.aesKey);		}
		String uri = "https://pay-gateway.example/payment-gate-app-web/appgateway/appReq";
		HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			
			// transAmt is the amount in cents, and productId "0108" is the key queryProductHandler
			// reads to enable this row. d0Flag is the D0/T1 toggle as it stands when the thread
			// runs.
			JSONObject data = new JSONObject();
			data.put("transAmt", amountParameter);
			data.put("transId", "10");
			data.put("productId", "0108");
			data.put("d0Flag", GatheringMenuFragment.d0Flag);
			// If encryption fails, the stack trace is printed and the request is still sent
			// without the data and aesKey fields.
			try {
				String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
				nvps.add(new BasicNameValuePair("data", encryptedDatas));
				nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// cmdcode selects the server command. The remaining plain fields are the same in every
			// request in this class.
			nvps.add(new BasicNameValuePair("cmdcode", "transHandler"));
			nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
			nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
			nvps.add(new BasicNameValuePair("version", "1.0"));
			nvps.add(new BasicNameValuePair("terType", "Android"));
			nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
			
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			
			// execute blocks this thread until the gateway answers or the connection fails.
			HttpResponse execute = PosApplication.getNewHttpClient().execute(httpPost);
			int code = execute.getStatusLine().getStatusCode();
			Log.e(TAG, "wxMicroPayment(), code == " + code);
			if (code == 200) {
				String receivedData = EntityUtils.toString(execute.getEntity());
				if (isShowLog) {
					Log.e(TAG, "wxMicroPayment(), receivedData == " + receivedData);
				}
				JSONObject jsonObj = new JSONObject(receivedData);
				// getString throws JSONException when respCode or respMsg is missing. The general
				// catch below only logs it, so the user sees nothing.
				String respCode = jsonObj.getString("respCode");
				String respMsg = jsonObj.getString("respMsg");
				Log.e(TAG, "wxMicroPayment(), respCode == " + respCode);
				Log.e(TAG, "wxMicroPayment(), respMsg == " + respMsg);
				// respMsg is kept in ToastString so the dialogs below can show the server's
				// message.
				ToastString = respMsg;
				if ("0000".equals(respCode)) {
					// On success the reply's data is decrypted with the same aesKey, and its
					// codeUrl goes with the amount to WeixinPaymentActivity. A missing codeUrl
					// throws and is only logged, so no page opens.
					intent = new Intent(activity, WeixinPaymentActivity.class);	
					intent.putExtra("amount", amount);
					intent.putExtra("webSite", new JSONObject(AESCipher.aesDecryptString(jsonObj.getString("data"), CodingUtil.aesKey)).getString("codeUrl"));
					startActivityForResult(intent, ActivityResult);
				} else if ("0001".equals(respCode)) {
					// Starts PosApplication.loginThread with the stored credentials. The payment
					// itself is not retried here.
					PosApplication.loginThread(PosApplication.userName, PosApplication.password, "loginHandler", false, null, context);
				} else if ("0028".equals(respCode)) {
					if ("AUDIT_ADOPT".equals(PosApplication.uploadPictureAuditState) || "AUDIT_WAIT".equals(PosApplication.uploadPictureAuditState)) {
						showAlertDialog(1, ToastString, 0.00);
					} else {
						showAlertDialog(3, "单笔限额超限，完善照片资料认证可提高支付限额，去完善", 0.00);
					}
				} else if ("0029".equals(respCode)) {
					if ("AUDIT_ADOPT".equals(PosApplication.uploadPictureAuditState) || "AUDIT_WAIT".equals(PosApplication.uploadPictureAuditState)) {
						showAlertDialog(1, ToastString, 0.00);
					} else {
						showAlertDialog(3, "单笔限额超限，完善照片资料认证可提高支付限额，去完善", 0.00);
					}
				}else {
					// Any other code shows the server message in a single-button dialog.
					showAlertDialog(1, ToastString, 0.00);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "wxMicroPayment(),IOException e == " + e);
			// I/O failures, protocol errors among them, produce a toast. JSON errors are only
			// logged.
			ToastString = context.getResources().getString(R.string.network_connection_is_unavailabl);
			UiHandler.sendEmptyMessage(ToastShow);
		} catch (Exception e) {
			Log.e(TAG, "wxMicroPayment(),Exception e == " + e);
		}
	}
	
	/**
	 * Same request and reply handling as wxMicroPayment, but with productId "0119", the key that
	 * enables the Alipay row.
	 */
	private void aliPayMicroPayment(double amount, String amountParameter) {
		if (isShowLog) {
			Log.e(TAG, "aliPayMicroPayment(), amount == " + amount);
		}
		if (isShowLog) {
			Log.e(TAG, "aliPayMicroPayment(), GatheringMenuFragment.d0Flag == " + GatheringMenuFragment.d0Flag);
		}
		String uri = "https://pay-gateway.example/payment-gate-app-web/appgateway/appReq";
		HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			
			JSONObject data = new JSONObject();
			data.put("transAmt", amountParameter);
			data.put("transId", "10");
			data.put("productId", "0119");
			data.put("d0Flag", GatheringMenuFragment.d0Flag);
			try {
				String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
				nvps.add(new BasicNameValuePair("data", encryptedDatas));
				nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			nvps.add(new BasicNameValuePair("cmdcode", "transHandler"));
			nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
			nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
			nvps.add(new BasicNameValuePair("version", "1.0"));
			nvps.add(new BasicNameValuePair("terType", "Android"));
			nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
			
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			
			HttpResponse execute = PosApplication.getNewHttpClient().execute(httpPost);
			int code = execute.getStatusLine().getStatusCode();
			Log.e(TAG, "aliPayMicroPayment(), code == " + code);
			if (code == 200) {
				String receivedData = EntityUtils.toString(execute.getEntity());
				if (isShowLog) {
					Log.e(TAG, "aliPayMicroPayment(), receivedData == " + receivedData);
				}
				JSONObject jsonObj = new JSONObject(receivedData);
				// Only this request overwrites PosApplication.tokenId from the reply, and it does
				// so before respCode is read. A reply without tokenId throws here and is only
				// logged.
				PosApplication.tokenId  = jsonObj.getString("tokenId");
				String respCode = jsonObj.getString("respCode");
				String respMsg = jsonObj.getString("respMsg");
				Log.e(TAG, "aliPayMicroPayment(), respCode == " + respCode);
				Log.e(TAG, "aliPayMicroPayment(), respMsg == " + respMsg);
				if (isShowLog) {
					Log.e(TAG, "aliPayMicroPayment(), respCode == " + respCode);
				}
				ToastString = respMsg;
				if ("0000".equals(respCode)) {
					intent = new Intent(activity, WeixinPaymentActivity.class);	
					intent.putExtra("amount", amount);
					intent.putExtra("webSite", new JSONObject(AESCipher.aesDecryptString(jsonObj.getString("data"), CodingUtil.aesKey)).getString("codeUrl"));
					// Alipay success also opens WeixinPaymentActivity, with the decrypted codeUrl.
					startActivityForResult(intent, ActivityResult);
				} else if ("0001".equals(respCode)) {
					PosApplication.loginThread(PosApplication.userName, PosApplication.password, "loginHandler", false, null, context);
				} else if ("0028".equals(respCode)) {
					if ("AUDIT_ADOPT".equals(PosApplication.uploadPictureAuditState) || "AUDIT_WAIT".equals(PosApplication.uploadPictureAuditState)) {
						showAlertDialog(1, ToastString, 0.00);
					} else {
						showAlertDialog(3, "单笔限额超限，完善照片资料认证可提高支付限额，去完善", 0.00);
					}
				} else if ("0029".equals(respCode)) {
					if ("AUDIT_ADOPT".equals(PosApplication.uploadPictureAuditState) || "AUDIT_WAIT".equals(PosApplication.uploadPictureAuditState)) {
						showAlertDialog(1, ToastString, 0.00);
					} else {
						showAlertDialog(3, "单笔限额超限，完善照片资料认证可提高支付限额，去完善", 0.00);
					}
				} else {
					showAlertDialog(1, ToastString, 0.00);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "aliPayMicroPayment(),IOException e == " + e);
			ToastString = context.getResources().getString(R.string.network_connection_is_unavailabl);
			UiHandler.sendEmptyMessage(ToastShow);
		} catch (Exception e) {
			Log.e(TAG, "aliPayMicroPayment(),Exception e == " + e);
		}
	}
	
	/**
	 * Same request and reply handling as wxMicroPayment, with productId "0123", the key that
	 * enables the union QR row.
	 */
	private void unionpayMicroPayment(double amount, String amountParameter) {
		if (isShowLog) {
			Log.e(TAG, "unionpayMicroPayment(), amount == " + amount);
		}
		if (isShowLog) {
			Log.e(TAG, "unionpayMicroPayment(), GatheringMenuFragment.d0Flag == " + GatheringMenuFragment.d0Flag);
		}
		String uri = "https://pay-gateway.example/payment-gate-app-web/appgateway/appReq";
		HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			
			JSONObject data = new JSONObject();
			data.put("transAmt", amountParameter);
			data.put("transId", "10");
			data.put("productId", "0123");
			// This request always sends "D0", whatever the D0/T1 toggle shows.
			data.put("d0Flag", "D0");
			try {
				String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
				nvps.add(new BasicNameValuePair("data", encryptedDatas));
				nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			nvps.add(new BasicNameValuePair("cmdcode", "transHandler"));
			nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
			nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
			nvps.add(new BasicNameValuePair("version", "1.0"));
			nvps.add(new BasicNameValuePair("terType", "Android"));
			nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
			
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			
			HttpResponse execute = PosApplication.getNewHttpClient().execute(httpPost);
			int code = execute.getStatusLine().getStatusCode();
			Log.e(TAG, "unionpayMicroPayment(), code == " + code);
			if (code == 200) {
				String receivedData = EntityUtils.toString(execute.getEntity());
				if (isShowLog) {
					Log.e(TAG, "unionpayMicroPayment(), receivedData == " + receivedData);
				}
				JSONObject jsonObj = new JSONObject(receivedData);
				String respCode = jsonObj.getString("respCode");
				String respMsg = jsonObj.getString("respMsg");
				Log.e(TAG, "unionpayMicroPayment(), respCode == " + respCode);
				Log.e(TAG, "unionpayMicroPayment(), respMsg == " + respMsg);
				ToastString = respMsg;
				if (respCode.equals("0000")) {
					intent = new Intent(activity, WeixinPaymentActivity.class);	
					intent.putExtra("amount", amount);
					intent.putExtra("webSite", new JSONObject(AESCipher.aesDecryptString(jsonObj.getString("data"), CodingUtil.aesKey)).getString("codeUrl"));
					startActivityForResult(intent, ActivityResult);
				} else if ("0001".equals(respCode)) {
					PosApplication.loginThread(PosApplication.userName, PosApplication.password, "loginHandler", false, null, context);
				} else if ("0028".equals(respCode)) {
					if ("AUDIT_ADOPT".equals(PosApplication.uploadPictureAuditState) || "AUDIT_WAIT".equals(PosApplication.uploadPictureAuditState)) {
						showAlertDialog(1, ToastString, 0.00);
					} else {
						showAlertDialog(3, "单笔限额超限，完善照片资料认证可提高支付限额，去完善", 0.00);
					}
				} else if ("0029".equals(respCode)) {
					if ("AUDIT_ADOPT".equals(PosApplication.uploadPictureAuditState) || "AUDIT_WAIT".equals(PosApplication.uploadPictureAuditState)) {
						showAlertDialog(1, ToastString, 0.00);
					} else {
						showAlertDialog(3, "单笔限额超限，完善照片资料认证可提高支付限额，去完善", 0.00);
					}
				} else {
					showAlertDialog(1, ToastString, 0.00);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "unionpayMicroPayment(), IOException e == " + e);
			ToastString = context.getResources().getString(R.string.network_connection_is_unavailabl);
			UiHandler.sendEmptyMessage(ToastShow);
		} catch (Exception e) {
			Log.e(TAG, "unionpayMicroPayment(),Exception e == " + e);
		}
	}
	
	/**
	 * Dialog for unauthenticated users, shown by confirm on the UI thread. OK closes it and opens
	 * BankCardInformationAuthenticationActivity, cancel only closes it, and tapping outside does
	 * not close it.
	 */
	private void showAlertDialog() {
		LayoutInflater from = LayoutInflater.from(context);
		View dialogView = from.inflate(R.layout.alertdialog, null);
		final TextView okText = (TextView)dialogView.findViewById(R.id.ok_id);
		final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(dialogView).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		okText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e(TAG, "okText, onClick");
				alertDialog.cancel();
	    		startActivity(new Intent(context, BankCardInformationAuthenticationActivity.class));
			}
		});
		// Lightens the OK button while it is pressed and restores white on release or cancel.
		// Returning false lets the click listener still receive the tap.
		okText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

		    	switch ((v.getId())) {
		    	case R.id.ok_id:
		    		switch(event.getAction()) {
		        	case MotionEvent.ACTION_DOWN:
		        		okText.setBackgroundColor(getResources().getColor(R.color.lightwhite));
			    		break;
		        	case MotionEvent.ACTION_UP:
		        		okText.setBackgroundColor(getResources().getColor(R.color.white));
			    		break;
		        	case MotionEvent.ACTION_CANCEL:	
		        		okText.setBackgroundColor(getResources().getColor(R.color.white));
		    			break;
		        	}
		    		break;
		    	}
		    	
				return false;
			}
		});
		final TextView cancelText = (TextView)dialogView.findViewById(R.id.cancel_text_id);
		cancelText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Log.e(TAG, "cancelText, onClick");
			}
		});
		
		// Same press tint for cancel, again returning false so the click still dismisses the
		// dialog.
		cancelText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

		    	switch ((v.getId())) {
		    	case R.id.cancel_text_id:
		    		switch(event.getAction()) {
		        	case MotionEvent.ACTION_DOWN:
		        		cancelText.setBackgroundColor(getResources().getColor(R.color.lightwhite));
			    		break;
		        	case MotionEvent.ACTION_UP:
		        		cancelText.setBackgroundColor(getResources().getColor(R.color.white));
			    		break;
		        	case MotionEvent.ACTION_CANCEL:	
		        		cancelText.setBackgroundColor(getResources().getColor(R.color.white));
		    			break;
		        	}
		    		break;
		    	}
		    	
				return false;
			}
		});
	}
	
	/**
	 * Registered on confirmText. No case changes anything, and returning false lets every touch go
	 * on to the click handling in onClick.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch ((v.getId())) {
    	case R.id.confirm_id:
    		switch(event.getAction()) {
        	case MotionEvent.ACTION_DOWN:
        		
	    		break;
        	case MotionEvent.ACTION_UP:

	    		break;
        
        	case MotionEvent.ACTION_CANCEL:
        		
    			break;
        	}
    		break;
    
    	}
		return false;
	}

	/**
	 * A long press on backspace empties amountTotal and shows 0.00, and amountString is left
	 * alone. The next digit still starts over because amountTotal is "". Returning false leaves
	 * the long press unconsumed, so the click listener may also run on release; with an empty
	 * amountTotal that click only reloads amountString from the display.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.backspaceBtn_id:
			amountTotal = "";
	        amountText.setText("0.00");
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Plain accessors for the externally supplied handler.
	 */
	public Handler getEnterAmountHandler() {
		return enterAmountHandler;
	}

	public void setEnterAmountHandler(Handler enterAmountHandler) {
		this.enterAmountHandler = enterAmountHandler;
	}
	
	/**
	 * Asks the server which products this spId may use, then applies the answer to the rows on the
	 * UI thread. Keys "0119", "0108" and "0123" drive the Alipay, WeChat and union QR rows: a
	 * missing key or "0" disables the row and any other value enables it. "0103" and "0111" update
	 * the static quick-pay flags, and a combined check afterwards decides the quick-pay row. The
	 * two rate keys fill the rates that confirm later hands to HomeFragment.
	 */
	private void queryProductHandler() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String uri = "https://pay-gateway.example/payment-gate-app-web/appgateway/appReq";
					HttpPost httpPost = new HttpPost(uri);
					
					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						
						JSONObject data = new JSONObject();
						// The payload carries only spId; the session and device travel as plain
						// fields.
						data.put("spId", PosApplication.spId);
						try {
							String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
							nvps.add(new BasicNameValuePair("data", encryptedDatas));
							nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						nvps.add(new BasicNameValuePair("cmdcode", "queryProductHandler"));
						nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
						nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
						nvps.add(new BasicNameValuePair("version", "1.0"));
						nvps.add(new BasicNameValuePair("terType", "Android"));
						nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
						
						httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
						
						HttpResponse execute = PosApplication.getNewHttpClient().execute(httpPost);
						int code = execute.getStatusLine().getStatusCode();
						Log.e(TAG, "queryProductHandler(), code == " + code);
						// A status other than 200 leaves the rows as onResume found them.
						if (code == 200) {
							String receivedData = EntityUtils.toString(execute.getEntity());
							JSONObject jsonObj = new JSONObject(receivedData);
							String respCode = jsonObj.getString("respCode");
							String respMsg = jsonObj.getString("respMsg");
							ToastString = respMsg;
							Log.e(TAG, "queryProductHandler(), respCode == " + respCode);
							Log.e(TAG, "queryProductHandler(), respMsg == " + respMsg);
							if ("0000".equals(respCode)) {
								final String encryptedData = jsonObj.getString("data");
								final JSONObject dataJSONObject = new JSONObject(AESCipher.aesDecryptString(encryptedData, CodingUtil.aesKey));
								
								// Views may only change on the main thread, so the decrypted
								// object is applied through runOnUiThread. A JSONException there
								// stops the remaining keys from being applied.
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										try {
											// isNull is true for both a missing key and a JSON
											// null, so either one disables the row.
											if (!dataJSONObject.isNull("0119")) {
												String isAlipayPayOpen = dataJSONObject.getString("0119");
												Log.e(TAG, "queryProductHandler(), isAlipayPayOpen == " + isAlipayPayOpen);
												if ("0".equals(isAlipayPayOpen)) {
													alipayPaySelectIcon.setVisibility(View.INVISIBLE);
											    	ailpayIcon.setBackgroundResource(R.drawable.alipay_pay_disable_icon);
											    	ailpayLayout.setEnabled(false);
												} else {
													ailpayIcon.setBackgroundResource(R.drawable.alipay_pay_icon);
													ailpayLayout.setEnabled(true);
												}
											} else {
												alipayPaySelectIcon.setVisibility(View.INVISIBLE);
										    	ailpayIcon.setBackgroundResource(R.drawable.alipay_pay_disable_icon);
										    	ailpayLayout.setEnabled(false);
											}
											
											if (!dataJSONObject.isNull("0108")) {
												String isWeixinPayOpen = dataJSONObject.getString("0108");
												Log.e(TAG, "queryProductHandler(), isWeixinPayOpen == " + isWeixinPayOpen);
												if ("0".equals(isWeixinPayOpen)) {
													weixinPaySelectIcon.setVisibility(View.INVISIBLE);
											    	weixinPayIcon.setBackgroundResource(R.drawable.weixin_pay_disable_icon);
											    	WeChatPayLayout.setEnabled(false);
												} else {
													weixinPayIcon.setBackgroundResource(R.drawable.weixin_pay_icon);
													WeChatPayLayout.setEnabled(true);
												}
											} else {
												weixinPaySelectIcon.setVisibility(View.INVISIBLE);
										    	weixinPayIcon.setBackgroundResource(R.drawable.weixin_pay_disable_icon);
										    	WeChatPayLayout.setEnabled(false);
											}
											
											if (!dataJSONObject.isNull("0123")) {
												String isUnionQrcodePayOpen = dataJSONObject.getString("0123");
												Log.e(TAG, "queryProductHandler(), isUnionQrcodePayOpen == " + isUnionQrcodePayOpen);
												if ("0".equals(isUnionQrcodePayOpen)) {
													unionQRCodePaySelectIcon.setVisibility(View.INVISIBLE);
											    	unionQRCodePayIcon.setBackgroundResource(R.drawable.unionpay_qr_code_disable_icon);
											    	unionQRCodecPayLayout.setEnabled(false);
												} else {
													unionQRCodePayIcon.setBackgroundResource(R.drawable.unionpay_qr_code_icon);
													unionQRCodecPayLayout.setEnabled(true);
												}
											} else {
												unionQRCodePaySelectIcon.setVisibility(View.INVISIBLE);
												unionQRCodePayIcon.setBackgroundResource(R.drawable.unionpay_qr_code_disable_icon);
												unionQRCodecPayLayout.setEnabled(false);
											}
											
											// Unlike the three rows above, a missing "0103" or
											// "0111" leaves the static flag as it was before.
											if (!dataJSONObject.isNull("0103")) {
												isUnionFastPayOpen = dataJSONObject.getString("0103");
												Log.e(TAG, "queryProductHandler(), isUnionFastPayOpen == " + isUnionFastPayOpen);
												if ("0".equals(isUnionFastPayOpen)) {
													unionpayQuickPaySelectIcon.setVisibility(View.INVISIBLE);
													unionpayQuickPayIcon.setBackgroundResource(R.drawable.union_quick_payment_disable_icon);
													unionQuickPaymentLayout.setEnabled(false);
												} else {
													unionpayQuickPayIcon.setBackgroundResource(R.drawable.union_quick_payment_icon);
													unionQuickPaymentLayout.setEnabled(true);
												}
											}
											
											if (!dataJSONObject.isNull("0111")) {
												isUnionpayCertificationPayOpen = dataJSONObject.getString("0111");
												Log.e(TAG, "queryProductHandler(), isUnionpayCertificationPayOpen == " + isUnionpayCertificationPayOpen);
												if ("0".equals(isUnionpayCertificationPayOpen)) {
													unionpayQuickPaySelectIcon.setVisibility(View.INVISIBLE);
													unionpayQuickPayIcon.setBackgroundResource(R.drawable.union_quick_payment_disable_icon);
													unionQuickPaymentLayout.setEnabled(false);
												} else {
													unionpayQuickPayIcon.setBackgroundResource(R.drawable.union_quick_payment_icon);
													unionQuickPaymentLayout.setEnabled(true);
												}
											} 
											
											
											// This overrides the two blocks above: the quick-pay
											// row ends enabled only if either flag is exactly "1".
											// Traced: "0103" = "0" and "0111" = "1" enable it,
											// while "0103" = "2" with "0111" = "0" was enabled
											// above and is disabled here.
											if ("1".equals(isUnionFastPayOpen) || "1".equals(isUnionpayCertificationPayOpen)) {
												unionpayQuickPayIcon.setBackgroundResource(R.drawable.union_quick_payment_icon);
												unionQuickPaymentLayout.setEnabled(true);
											} else {
												unionpayQuickPaySelectIcon.setVisibility(View.INVISIBLE);
												unionpayQuickPayIcon.setBackgroundResource(R.drawable.union_quick_payment_disable_icon);
												unionQuickPaymentLayout.setEnabled(false);
											}
											
											// The rates are kept as the server's strings; confirm
											// copies them to HomeFragment for quick pay.
											if (!dataJSONObject.isNull("0103_rate")) {
											    unionpayQuickPayRate = dataJSONObject.getString("0103_rate");
												Log.e(TAG, "queryProductHandler(), unionpayAuthenticationPayRate == " + unionpayAuthenticationPayRate);
											}
											if (!dataJSONObject.isNull("0111_rate")) {
												unionpayAuthenticationPayRate = dataJSONObject.getString("0111_rate");
												Log.e(TAG, "queryProductHandler(), unionpayQuickPayRate == " + unionpayQuickPayRate);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
								
							} else if ("0001".equals(respCode)) {
								Log.e(TAG, "queryProductHandler(), respCode is 0001");
								PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
							} else {
								ToastString = respMsg;
								UiHandler.sendEmptyMessage(ToastShow);
							}
						}
					} catch (IOException e) {
						Log.e(TAG, "queryProductHandler(), IOException e == " + e);
						// Fragment.getResources throws IllegalStateException when the fragment is
						// not attached. That exception goes to the outer catch, which only prints
						// it.
						ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
						UiHandler.sendEmptyMessage(ToastShow);
					} catch (Exception e) {
						Log.e(TAG, "feedback(),Exception e == " + e);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}

	/**
	 * Before quick pay, asks the server for proxy status. "0000" opens UnionpayQuickPaytActivity
	 * with the amount directly, "0026" shows a two-button dialog of type 2 whose OK opens the same
	 * activity, "0001" starts a new login, and other codes toast respMsg.
	 */
	private void queryProxyStatusHandler(final double amount) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String uri = "https://pay-gateway.example/payment-gate-app-web/appgateway/appReq";
					HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
					
					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						
						// An empty JSON object is still encrypted, so the request keeps the usual
						// data and aesKey fields.
						JSONObject data = new JSONObject();
						try {
							String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
							nvps.add(new BasicNameValuePair("data", encryptedDatas));
							nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						nvps.add(new BasicNameValuePair("cmdcode", "queryProxyStatusHandler"));
						nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
						nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
						nvps.add(new BasicNameValuePair("version", "1.0"));
						nvps.add(new BasicNameValuePair("terType", "Android"));
						nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
						
						httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
						
						HttpResponse execute = PosApplication.getNewHttpClient().execute(httpPost);
						int code = execute.getStatusLine().getStatusCode();
						Log.e(TAG, "queryProxyStatusHandler(), code == " + code);
						if (code == 200) {
							String receivedData = EntityUtils.toString(execute.getEntity());
							
							JSONObject jsonObj = new JSONObject(receivedData);
							String respCode = jsonObj.getString("respCode");
							String respMsg = jsonObj.getString("respMsg");
							Log.e(TAG, "queryProxyStatusHandler(), respCode == " + respCode);
							Log.e(TAG, "queryProxyStatusHandler(), respMsg == " + respMsg);
							ToastString = respMsg;
							Log.e(TAG, "queryProxyStatusHandler(), amount == " + amount);
							if ("0000".equals(respCode)) {
								intent = new Intent(activity, UnionpayQuickPaytActivity.class);	
								intent.putExtra("amount", amount);
								// Started without a request code, so this fragment gets no result
								// back from quick pay.
								startActivity(intent);
							} else if ("0001".equals(respCode)) {
								Log.e(TAG, "queryProxyStatusHandler(), respCode is 0001");
								PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
							} else if ("0026".equals(respCode)) { 
								ToastString = respMsg;
								showAlertDialog(2, respMsg, amount);
							} else {
								ToastString = respMsg;
								UiHandler.sendEmptyMessage(ToastShow);
							}
						}
					} catch (IOException e) {
						Log.e(TAG, "queryProxyStatusHandler(), IOException e == " + e);
						ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
						UiHandler.sendEmptyMessage(ToastShow);
					} catch (Exception e) {
						Log.e(TAG, "queryProxyStatusHandler(), Exception e == " + e);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	/**
	 * Shows a message in the phone_alertdialog layout. Its callers run on request threads, so the
	 * dialog is built and shown inside runOnUiThread. Type 1 hides cancel. On OK, type 2 opens
	 * UnionpayQuickPaytActivity with amount, type 3 opens UploadPictureActivity, and other types
	 * only close. amount matters only for type 2.
	 */
	private void showAlertDialog(final int type, final String content, final double amount) {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				LayoutInflater from = LayoutInflater.from(activity);
				View dialogView = from.inflate(R.layout.phone_alertdialog, null); 
				TextView titleText = (TextView)dialogView.findViewById(R.id.tip_text_id);
				final TextView contentText = (TextView)dialogView.findViewById(R.id.content_text_id); 
				final TextView okText = (TextView)dialogView.findViewById(R.id.ok_id);
				okText.setText("确定");
				// The title is hidden, so the content text is the whole message, drawn at 15 sp.
				titleText.setVisibility(View.GONE);
				contentText.setText(content);
				contentText.setTextSize(15);
				final AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(dialogView).create();
				// Tapping outside does not close the dialog; one of its buttons has to be pressed.
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
				okText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.e(TAG, "okText, onClick");
						alertDialog.cancel();
						if (2 == type) {
							intent = new Intent(activity, UnionpayQuickPaytActivity.class);	
							intent.putExtra("amount", amount);
							startActivity(intent);
						} else if (3 == type) {
							intent = new Intent(activity, UploadPictureActivity.class);	
							startActivity(intent);
						}
					}
				});
				okText.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {

				    	switch ((v.getId())) {
				    	case R.id.ok_id:
				    		switch(event.getAction()) {
				        	case MotionEvent.ACTION_DOWN:
				        		okText.setBackgroundColor(getResources().getColor(R.color.lightwhite));
					    		break;
				        	case MotionEvent.ACTION_UP:
				        		okText.setBackgroundColor(getResources().getColor(R.color.white));
					    		break;
				        	case MotionEvent.ACTION_CANCEL:	
				        		okText.setBackgroundColor(getResources().getColor(R.color.white));
				    			break;
				        	}
				    		break;
				    	}
				    	
						return false;
					}
				});
				TextView cancelText = (TextView)dialogView.findViewById(R.id.cancel_text_id);
				cancelText.setText("取消");
				// Type 1 is a plain notice, so only the OK button remains.
				if (1 == type) {
					cancelText.setVisibility(View.GONE);
				}
				// cancelText is not final, so the anonymous touch listener needs this final copy
				// to reach it.
				final TextView finalCancelText = cancelText;
				cancelText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						Log.e(TAG, "cancelText, onClick");
					}
				});
				
				cancelText.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {

				    	switch ((v.getId())) {
				    	case R.id.cancel_text_id:
				    		switch(event.getAction()) {
				        	case MotionEvent.ACTION_DOWN:
				        		finalCancelText.setBackgroundColor(getResources().getColor(R.color.lightwhite));
					    		break;
				        	case MotionEvent.ACTION_UP:
				        		finalCancelText.setBackgroundColor(getResources().getColor(R.color.white));
					    		break;
				        	case MotionEvent.ACTION_CANCEL:	
				        		finalCancelText.setBackgroundColor(getResources().getColor(R.color.white));
				    			break;
				        	}
				    		break;
				    	}
				    	
						return false;
					}
				});
			}
		});
	}
	
	/**
	 * Only RESULT_OK with request code Payment reaches a case, and that case only reads the
	 * extras. Results for ActivityResult, and any result that is not OK, are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    Log.e(TAG, "onActivityResult()... requestCode == " + requestCode);
	    Log.e(TAG, "onActivityResult()... resultCode == " + resultCode);
	    if (resultCode == Activity.RESULT_OK) {
	        switch (requestCode) {
	        case Payment:
	            data.getExtras();
	        break;
	        
	        default:
	        break;
	        }
	    }
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e(TAG, "onKeyDown()");
		}
		return false;
	}
	
}
