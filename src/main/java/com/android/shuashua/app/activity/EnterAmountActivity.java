/*
 * Drives an on-screen keypad that builds a payment amount and hands it to a payment screen. Each
 * key press lands in onClick, which edits the shared static raw string amountTotal using regular
 * expressions compiled in onResume. It then shows a padded copy in amountText via formatAmount, so
 * the raw input and the displayed text differ (raw "12" shows as "12.00"). The two payment entries
 * read the displayed text back and parse it to a double; unless it is zero, they start
 * WeixinPaymentActivity with it as the "amount" extra. onResume must run before any key press
 * because it creates the patterns and clears the input; a confirmation dialog, a long-press clear,
 * a home-screen back key and a countdown timer class complete the screen.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself as the click, long-click and touch listener for the keypad and payment views,
 * so every key is routed through the single onClick switch on view id.
 */
public class EnterAmountActivity extends Activity implements View.OnClickListener,View.OnLongClickListener,View.OnTouchListener{
	
	private final static String TAG = "EnterAmountActivity";
	/**
	 * Gates most of the debug logging below; some Log.e calls run regardless of it.
	 */
	private static boolean isLogCat = true;
	private EnterAmountActivity activity;
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	private Context context;
	/**
	 * Request code passed to startActivityForResult whenever a payment screen is launched.
	 */
	private static final int ActivityResult = 3;
	/**
	 * Request code that onActivityResult handles as a scan result.
	 */
	private static final int Payment = 2;
	// 字符串输入匹配
	private Pattern pattern1,pattern4,pattern5;
	/**
	 * Reassigned on each key press from the patterns compiled in onResume; they carry no state
	 * from one press to the next.
	 */
	private Matcher matcher1,matcher4,matcher5;
	// 交易类型
	private int tradeCardType;
	/**
	 * Each of these holds the label last read from its digit button, which is then appended to
	 * amountTotal; being static, they are shared by every instance.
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
	 * Parsed value of the displayed amount, refreshed only by the 1 key and backspace, and only
	 * when the display matches pattern4.
	 */
	private double totalAmount;
	/**
	 * amountText shows the padded amount; feeValueText is only ever reset to "0.00" in this class.
	 */
	private TextView amountText,confirmText,feeValueText;
	private Button swipingCardPayBtn;
	private ImageButton backBtn,backspaceBtn;
	private RelativeLayout ailpayLayout,WeChatPayLayout;
	private Button oneBtn,twoBtn,threeBtn,fourBtn,fiveBtn,sixBtn,sevenBtn,eightBtn,nineBtn,zeroBtn,decimalPointBtn;
	/**
	 * Raw typed input, kept separately from the padded display text; empty means nothing typed
	 * yet. It is static and so shared across instances, which is why onCreate, onResume and the
	 * long-press handler each reset it.
	 */
	protected static String amountTotal = "";
	/**
	 * Created on the main thread, so handleMessage can show a Toast built from the static
	 * ToastString when it receives a ToastShow message.
	 */
	private Handler UiHandler = null;
	private static String ToastString = "";
	private static final int ToastShow = 1;
	private Intent intent,openCameraIntent;
	private AlertDialog.Builder bd = null;  // 倒计时结束后的提示框构建器
	private AlertDialog countdownDialog; // 倒计时消息框对象
	private TimeCount timeCount; // 倒计时器
	public static SharedPreferences connectedModeConfig = null; // 配置文件存储对象（连接模式）
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		activity = this;
		PosApplication.activity = activity;
		// Clears any amount left in the static field by an earlier instance before the layout is
		// bound.
		amountTotal = "";
		Log.e(TAG, "onCreate(), tradeCardType == " + tradeCardType);
		
		//设置当前页面布局
		setContentView(R.layout.enter_amount_layout);
		
		// initView needs the layout from setContentView; every findViewById in it would return
		// null without it.
		initView();
		
		// Handler
		UiHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case ToastShow:// 显现Toast消息框
						Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
			}
		};
		
	}
	
	/**
	 * Looks up each keypad, display and payment view and routes their clicks to this activity's
	 * onClick; the backspace key also gets the long-press clear, and the pay button and confirm
	 * text also get onTouch.
	 */
	private void initView() {
		oneBtn = (Button) findViewById(R.id.one_id);
		twoBtn = (Button) findViewById(R.id.two_id);
		threeBtn = (Button) findViewById(R.id.three_id);
		fourBtn = (Button) findViewById(R.id.four_id);
		fiveBtn = (Button) findViewById(R.id.five_id);
		sixBtn = (Button) findViewById(R.id.six_id);
		sevenBtn = (Button) findViewById(R.id.seven_id);
		eightBtn = (Button) findViewById(R.id.eight_id);
		nineBtn = (Button) findViewById(R.id.nine_id);
		zeroBtn = (Button) findViewById(R.id.zero_id);
		backspaceBtn = (ImageButton) findViewById(R.id.backspaceBtn_id);
		decimalPointBtn = (Button) findViewById(R.id.decimal_point_id);
		amountText = (TextView) findViewById(R.id.amount_id);
		confirmText = (TextView) findViewById(R.id.confirm_text_id);
		feeValueText = (TextView)findViewById(R.id.fee_value);
		
		// 退格按钮
		backspaceBtn.setOnClickListener(this);
		backspaceBtn.setOnLongClickListener(this);
		
		// 数字按钮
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
		
		// 刷卡支付
		swipingCardPayBtn = (Button)findViewById(R.id.alipayBtn_id);
		swipingCardPayBtn.setOnClickListener(this);
		swipingCardPayBtn.setOnTouchListener(this);
		
		// 支付 
		confirmText.setOnClickListener(this);
		confirmText.setOnTouchListener(this);
		
		// 返回
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		
		// 小数点
		decimalPointBtn.setOnClickListener(this);
		
		// 支付宝支付
		ailpayLayout = (RelativeLayout) findViewById(R.id.ailpay_layout_id);
		ailpayLayout.setOnClickListener(this);
		
		// 微信支付
		WeChatPayLayout = (RelativeLayout) findViewById(R.id.WeChat_pay_layout);
		WeChatPayLayout.setOnClickListener(this);
		
	}
	
	/**
	* @Title: formatAmount
	* @Description: 处理金额的字符串的正则判断
	* @param @param amount
	* @param @return
	* @return String
	* @throws
	*/
	private String formatAmount(String amount){
		// Pads or trims a raw amount for display only. "12" becomes "12.00", "12.5" becomes
		// "12.50" and "12.3456" becomes "12.34" (cut, not rounded). Anything else, such as "12."
		// or "12.34", is returned unchanged. The three patterns are tried in order, and matches()
		// requires the whole string to fit.
		Pattern pattern11 = Pattern.compile("[0-9]{1,10}");
    	Matcher matcher11 = pattern11.matcher(amount);
    	
    	Pattern pattern12 = Pattern.compile("[0-9]{1,10}\\.[0-9]{1}");
    	Matcher matcher12 = pattern12.matcher(amount);
    	
    	Pattern pattern13 = Pattern.compile("[0-9]{1,10}\\.[0-9]{3,9}");
    	Matcher matcher13 = pattern13.matcher(amount);
    	
    	if (matcher11.matches()) {
			amount = amount + ".00";
		}else if (matcher12.matches()) {
			amount = amount + "0";
		}else if (matcher13.matches()) {
			// The pattern allows a single dot, so the split yields exactly an integer part and a
			// fraction part.
			String[] amountString = amount.split("\\.");
			amount = amountString[0] + "." + amountString[1].substring(0, 2);
		}
    	return amount;
	}
    
    
	/**
	 * Each branch edits amountTotal and then the display. The raw "0.00" left by typing 0, point,
	 * 0, 0 is cleared first so the next digit starts a fresh amount instead of extending it.
	 */
	@Override
	public void onClick(View v) {
		if ("0.00".equals(amountTotal)) {
			amountTotal = "";
		}
		String stringBuffer;
		switch (v.getId()) {
		case R.id.back_btn_id: // 返回按钮
			finish();
			break;
		case R.id.one_id: // 数字1;
			
			if (isLogCat) {
				Log.e(TAG, "case R.id.one_id: amountTotal == " + amountTotal);
			}
			// 小数点后两位的正则表达式
			matcher1 = pattern1.matcher(amountTotal);
			
			if (isLogCat) {
				Log.e(TAG, "case R.id.one_id: matcher1.matches() == " + matcher1.matches());
			}
			
			// pattern1 admits another digit only while the raw input has at most 8 integer digits,
			// ends in a point, has one decimal digit, or is 0.0/0.00. Empty input is allowed
			// separately because pattern1 does not match an empty string. For example, "12.3"
			// accepts a digit and becomes "12.31", while "12.31" and a 9-digit integer are left as
			// they are.
			if (matcher1.matches() || "".equals(amountTotal)) {
				one = oneBtn.getText().toString();
				
				// A lone leading zero is dropped, so 0 then 5 gives "5" rather than "05".
				if ("0".equals(amountTotal)) {
					amountTotal = "";
				}
				
				amountTotal = amountTotal + one;
				
				if (isLogCat) {
					Log.e(TAG, "case R.id.one_id: amountTotal == " + amountTotal);
				}
				
				// The padded copy goes to the display while amountTotal keeps the raw digits, e.g.
				// raw "7" shows as "7.00".
				String amount = formatAmount(amountTotal);
				if (isLogCat) {
					Log.e(TAG, "case R.id.one_id: amount == " + amount);
				}
				amountText.setText(amount);
			}
			// Reads back the display, which is unchanged when the digit was rejected, and parses
			// it only if pattern4 accepts it; "0.00" fails pattern4, so the fee text is reset
			// instead.
			stringBuffer = amountText.getText().toString();
			
			if (isLogCat) {
				Log.e(TAG, "case R.id.one_id: enterAmount == " + stringBuffer);
			}
			
			// 匹配整数和小数的正则表达式
			matcher4 = pattern4.matcher(stringBuffer);
			
			if(matcher4.matches()){
				
				totalAmount = Double.valueOf(stringBuffer);
				
			}else{
				
				feeValueText.setText("0.00");
				
			}
			break;
		// Keys 2 to 9 repeat the 1-key steps but read the display back only for logging; they do
		// not update totalAmount or the fee text.
		case R.id.two_id: // 数字2
			if (isLogCat) {
				Log.e(TAG, "case R.id.two_id: amountTotal == " + amountTotal);
			}
			
			// 小数点后两位的正则表达式
			matcher1 = pattern1.matcher(amountTotal);
			if (isLogCat) {
				Log.e(TAG, "case R.id.two_id: matcher1.matches() == " + matcher1.matches());
			}
			
			if (matcher1.matches() || "".equals(amountTotal)) {
				
				two = twoBtn.getText().toString();
				
				if ("0".equals(amountTotal)) {
					amountTotal = "";
				}
				
				amountTotal = amountTotal + two;
				String amount = formatAmount(amountTotal);
				if (isLogCat) {
					Log.e(TAG, "case R.id.two_id: amount == " + amount);
				}
				amountText.setText(amount);
			}
			
			stringBuffer = amountText.getText().toString();
			if (isLogCat) {
				Log.e(TAG, "case R.id.two_id: enterAmount == " + stringBuffer);
			}
			break;
		case R.id.three_id: // 数字3
			
			if (isLogCat) {
				Log.e(TAG, "case R.id.three_id: amountTotal == " + amountTotal);
			}
			
			// 小数点后两位的正则表达式
			matcher1 = pattern1.matcher(amountTotal);
			
			if (matcher1.matches() || "".equals(amountTotal)) {
				three = threeBtn.getText().toString();
				
				if ("0".equals(amountTotal)) {
					amountTotal = "";
				}
				
				amountTotal = amountTotal + three;
				String amount = formatAmount(amountTotal);
				
				if (isLogCat) {
					Log.e(TAG, "case R.id.three_id: amount == " + amount);
				}
				
				amountText.setText(amount);
			}
			
			stringBuffer = amountText.getText().toString();
			if (isLogCat) {
				Log.e(TAG, "case R.id.three_id: enterAmount == " + stringBuffer);
			}
			
			break;
		case R.id.four_id: // 数字4
			// 小数点后两位的正则表达式
			matcher1 = pattern1.matcher(amountTotal);
			
			if (matcher1.matches() || "".equals(amountTotal)) {
				four = fourBtn.getText().toString();
				
				if ("0".equals(amountTotal)) {
					amountTotal = "";
				}
				
				amountTotal = amountTotal + four;
				String amount = formatAmount(amountTotal);
				
				if (isLogCat) {
					Log.e(TAG, "case R.id.four_id: amount == " + amount);
				}
				
				amountText.setText(amount);
			}
			stringBuffer = amountText.getText().toString();
			if (isLogCat) {
				Log.e(TAG, "case R.id.four_id: enterAmount == " + stringBuffer);
			}
			break;
		case R.id.five_id: // 数字5
			// 小数点后两位的正则表达式
			matcher1 = pattern1.matcher(amountTotal);
			
			if (matcher1.matches() || "".equals(amountTotal)) {
				five = fiveBtn.getText().toString();
				
				if ("0".equals(amountTotal)) {
					amountTotal = "";
				}
				
				amountTotal = amountTotal + five;
				String amount = formatAmount(amountTotal);
				
				if (isLogCat) {
					Log.e(TAG, "case R.id.five_id: amount == " + amount);
				}
				
				amountText.setText(amount);
			}
			stringBuffer = amountText.getText().toString();
			if (isLogCat) {
				Log.e(TAG, "case R.id.five_id: enterAmount == " + stringBuffer);
			}
			break;
		case R.id.six_id: // 数字6
			// 小数点后两位的正则表达式
			matcher1 = pattern1.matcher(amountTotal);
			if (matcher1.matches() || "".equals(amountTotal)) {
				six = sixBtn.getText().toString();
				if ("0".equals(amountTotal)) {
					amountTotal = "";
				}
				amountTotal = amountTotal + six;
				String amount = formatAmount(amountTotal);
				
				if (isLogCat) {
					Log.e(TAG, "case R.id.six_id: amount == " + amount);
				}
				amountText.setText(amount);
			}
			stringBuffer = amountText.getText().toString();
			if (isLogCat) {
				Log.e(TAG, "case R.id.six_id: enterAmount == " + stringBuffer);
			}
			break;
		case R.id.seven_id: // 数字7
			// 小数点后两位的正则表达式
			matcher1 = pattern1.matcher(amountTotal);
			if (matcher1.matches() || "".equals(amountTotal)) {
				seven = sevenBtn.getText().toString();
				if ("0".equals(amountTotal)) {
					amountTotal = "";
				}
				amountTotal = amountTotal + seven;
				String amount = formatAmount(amountTotal);
				if (isLogCat) {
					Log.e(TAG, "case R.id.seven_id: amount == " + amount);
				}
				amountText.setText(amount);
			}
			stringBuffer = amountText.getText().toString();
			if (isLogCat) {
				Log.e(TAG, "case R.id.seven_id: enterAmount == " + stringBuffer);
			}
			break;
		case R.id.eight_id: // 数字8
			// 小数点后两位的正则表达式
			matcher1 = pattern1.matcher(amountTotal);
			if (matcher1.matches() || "".equals(amountTotal)) {
				eight = eightBtn.getText().toString();
				if ("0".equals(amountTotal)) {
					amountTotal = "";
				}
				amountTotal = amountTotal + eight;
				String amount = formatAmount(amountTotal);
				if (isLogCat) {
					Log.e(TAG, "case R.id.eight_id: amount == " + amount);
				}
				amountText.setText(amount);
			}
			stringBuffer = amountText.getText().toString();
			if (isLogCat) {
				Log.e(TAG, "case R.id.eight_id: enterAmount == " + stringBuffer);
			}
			break;
		case R.id.nine_id: // 数字9
			// 小数点后两位的正则表达式
			matcher1 = pattern1.matcher(amountTotal);
			if (matcher1.matches() || "".equals(amountTotal)) {
				
				nine = nineBtn.getText().toString();
				if ("0".equals(amountTotal)) {
					amountTotal = "";
				}
				amountTotal = amountTotal + nine;
				
				String amount = formatAmount(amountTotal);
				
				amountText.setText(amount);
			}
			
			stringBuffer = amountText.getText().toString();
			if (isLogCat) {
				Log.e(TAG, "case R.id.nine_id: enterAmount == " + stringBuffer);
			}
			
			break;
		case R.id.decimal_point_id: //小数点 
			
			//整数部分为单个数字，或以非零数字开头且总位数不大于9位数。
			Pattern pattern = Pattern.compile("[0-9]|[1-9][0-9]{1,8}");	
			// A point is accepted only after an integer part of up to 9 digits with no leading
			// zero (a single 0 is allowed). It is accepted only once, because any string already
			// holding a point fails this pattern. Empty input does not match either, so a point
			// cannot be the first key.
			matcher1 = pattern.matcher(amountTotal);
			
			if (matcher1.matches()) {
				amountTotal = amountTotal + ".";
				// The raw string is shown as typed, so "12" followed by a point displays "12."
				// rather than a padded amount.
				amountText.setText(amountTotal);
			}
			break;
		case R.id.zero_id: // 数字0
			
			if (isLogCat) {
				Log.e(TAG, "case R.id.zero_id: amountTotal == " + amountTotal);
			}
			
			// 允许在末尾追加0的输入的正则表达式
			pattern = Pattern.compile("[1-9]{1}|[1-9][0-9]{1,7}|[0-9]{1,10}\\.|[0-9]{1,10}\\.[0-9]{1}");
			// Zero has its own pattern. It may follow a nonzero integer of up to 8 digits, a
			// trailing point, or a single decimal digit. It is never accepted after a lone "0", so
			// leading zeros cannot pile up, nor after two decimal digits.
			zero = zeroBtn.getText().toString();
			
			// On empty input zero becomes the raw "0" and leaves the switch without touching the
			// display, which keeps its previous text; the next digit key then replaces that "0".
			if ("".equals(amountTotal)) {
				
				zero = zeroBtn.getText().toString();
				
				amountTotal = zero;
				break;
			} else {
				
				matcher1 = pattern.matcher(amountTotal);
				
				// For example, "0." accepts zero and shows "0.00" after padding, and "12.3"
				// becomes "12.30".
				if (matcher1.matches()) {
					amountTotal = amountTotal + zero;
					
					String amount = formatAmount(amountTotal);
					
					if (isLogCat) {
						Log.e(TAG, "case R.id.zero_id: amount == " + amount);
					}
					amountText.setText(amount);
				}
			}
			stringBuffer = amountText.getText().toString();
			if (isLogCat) {
				Log.e(TAG, "case R.id.zero_id: enterAmount == " + stringBuffer);
			}
			break;
		case R.id.backspaceBtn_id: // 退格;
			
			// Works on the raw amountTotal, not the display text; empty input matches neither
			// branch below, so nothing changes.
			String valueString = amountTotal;
			
			if (isLogCat) {
				Log.e(TAG, "case R.id.backspaceBtn_id: valueString == " + valueString);
			}
			try {
				// Backspace drops the last typed character of amountTotal and shows the rest, so
				// "12" becomes "1"; the display's padding never becomes part of the raw input.
				if (valueString.length() > 1 && !"0.00".equals(valueString)) {
					
					valueString = valueString.substring(0, valueString.length() - 1);
					amountText.setText(valueString);
					
					amountTotal = valueString;
					
				} else if (1 == valueString.length()) {
					
					valueString.substring(0, valueString.length() - 1);
					
					// A single remaining character empties the input and restores the zero display
					// rather than leaving the text blank.
					amountTotal = "";
					amountText.setText("0.00");
				}
			} catch (Exception e) {
				// Any exception while trimming falls back to the zero display without changing
				// amountTotal.
				amountText.setText("0.00");
			}
			
			stringBuffer = amountText.getText().toString();
			
			if (isLogCat) {
				Log.e(TAG, "case R.id.backspaceBtn_id: enterAmount == " + stringBuffer);
			}
			
			// 匹配整数和小数的正则表达式
			matcher4 = pattern4.matcher(stringBuffer);
			
			// After a trim the display holds raw text such as "12" or "12.". pattern4 accepts "12"
			// (totalAmount becomes 12.0) but rejects "12.", in which case the fee text is reset.
			if(matcher4.matches()){
				totalAmount = Double.valueOf(stringBuffer);
				
				Log.e(TAG, "case R.id.one_id: totalAmount == " + totalAmount);
				
			}else{
				
				feeValueText.setText("0.00");
				
			}
			break;
		case R.id.ailpay_layout_id: // 支付宝支付
			
			// The tradeType value is all that distinguishes this branch from the WeChat one; both
			// start WeixinPaymentActivity.
			PosApplication.tradeType = 1;
			// amountTotal is overwritten with the display text, e.g. "12.50"; onResume clears it
			// again when this screen returns to the foreground.
			amountTotal = amountText.getText().toString();
			// Double.valueOf accepts a trailing point, so a display of "12." parses to 12.0.
			double amount = Double.valueOf(amountTotal);
			
			if (isLogCat) {
				Log.e(TAG, "ailpay_layout_id. amountTotal == " + amountTotal);
			}
			
			// Converting back through String.valueOf turns zero into "0.0", which pattern5
			// matches, so a zero amount only shows the enter-amount toast. 12.5 becomes "12.5",
			// fails pattern5, and is launched with the double 12.5 as the "amount" extra.
			String amountString = String.valueOf(amount);
			matcher4 = pattern4.matcher(amountString);// 匹配整数和小数的正则表达式
			matcher5 = pattern5.matcher(amountString);
			if (matcher5.matches() || "".equals(amountString) || amountString.equals(getResources().getString(R.string.set_amount))) {
				
				ToastString = getResources().getString(R.string.enter_the_amount);
				
				Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
				
			} else {
				
				if (isLogCat) {
					Log.e(TAG, "case R.id.ailpay_layout_id: amount == " + amount);
				}
				
				// Request code ActivityResult is the code onActivityResult receives when the
				// payment screen returns.
				intent = new Intent(EnterAmountActivity.this, WeixinPaymentActivity.class);
				intent.putExtra("amount", amount);
				startActivityForResult(intent, ActivityResult);
			}
			break;
		case R.id.WeChat_pay_layout: // 微信支付
			
			// Same flow as the Alipay branch with tradeType 2: zero shows the toast, and any other
			// value starts WeixinPaymentActivity with the parsed double.
			PosApplication.tradeType = 2;
			amountTotal = amountText.getText().toString();
			double amount1 = Double.valueOf(amountTotal);
			
			if (isLogCat) {
				Log.e(TAG, "WeChat_pay_layout. amountTotal == " + amountTotal);
			}
			
			String amountString1 = String.valueOf(amount1);
			matcher4 = pattern4.matcher(amountString1);// 匹配整数和小数的正则表达式
			
			matcher5 = pattern5.matcher(amountString1);
			
			if (matcher5.matches() || "".equals(amountString1) || amountString1.equals(getResources().getString(R.string.set_amount))) {
				
				ToastString = getResources().getString(R.string.enter_the_amount);
				
				Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
				
			} else {
				
				if (isLogCat) {
					Log.e(TAG, "case R.id.WeChat_pay_layout: amount == " + amount1);
				}
				
				intent = new Intent(EnterAmountActivity.this, WeixinPaymentActivity.class);
				intent.putExtra("amount", amount1);
				startActivityForResult(intent, ActivityResult);
			}
			break;
		// The confirm text opens the authentication prompt rather than starting a payment.
		case R.id.confirm_text_id:
			Log.e(TAG, "case R.id.confirm_text_id: ");
			showAlertDialog();
			break;
		default:
			break;
		}
	}


	/**
	* @Title: showAlertDialog
	* @Description: 显示是否立即认证的弹框
	* @param 
	* @return void
	* @throws
	*/
	private void showAlertDialog() {
		// Builds a dialog from the alertdialog layout whose own ok and cancel texts do the work.
		// The negative button's listener is empty, so that button only closes the dialog through
		// AlertDialog's default dismissal after a button click.
		View layout = LayoutInflater.from(this).inflate(R.layout.alertdialog, null);//定义一个布局  
		final TextView okText = (TextView)layout.findViewById(R.id.ok_id);
        final Dialog alertDialog = new  AlertDialog.Builder(this).setView(layout)  
               .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override  
                public void onClick(DialogInterface arg0, int arg1) {  
                  
               }
           }).create();
        
        alertDialog.show();
        // The ok text starts BankCardInformationAuthenticationActivity without dismissing this
        // dialog.
        okText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e(TAG, "okText, onClick");
				startActivity(new Intent(activity, BankCardInformationAuthenticationActivity.class));
			}
		});
        // Gives press feedback by switching the background to lightwhite on down and back to white
        // on up or cancel; returning false leaves the event unconsumed, so the click listener
        // still fires.
        okText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
				return false;
			}
		});
        final TextView cancelText = (TextView)layout.findViewById(R.id.cancel_text_id);
        // The cancel text dismisses the dialog through the captured final reference.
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
				return false;
			}
		});
	}


	/**
	 * Builds a two-choice payment dialog from the alipay_alertdialog layout for the given amount
	 * string. One layout only dismisses the dialog and logs; the other dismisses it and starts
	 * WeixinPaymentActivity.
	 */
	private void alipayAlertDialog(final String amount){
		View layout = LayoutInflater.from(this).inflate(R.layout.alipay_alertdialog, null);//定义一个布局  
		final LinearLayout weixinPaymentLayout = (LinearLayout)layout.findViewById(R.id.alipay_pay_layout_id);
		final Dialog alertDialog = new  AlertDialog.Builder(this).setView(layout)  
               .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override  
                public void onClick(DialogInterface arg0, int arg1) {  
                  
               }
           }).create();
        
        alertDialog.show();
        weixinPaymentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e(TAG, "payment, onClick");
				alertDialog.dismiss();
				Log.e(TAG, "payment.OnClick(). 支付宝开启扫码模块...");
			}
		});
        weixinPaymentLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.weixin_payment_layout_id:
					
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						
						weixinPaymentLayout.setBackgroundColor(getResources().getColor(R.color.lightwhite));
						
						break;
						
					case MotionEvent.ACTION_UP:
						
						weixinPaymentLayout.setBackgroundColor(getResources().getColor(R.color.white));
						
						break;
					case MotionEvent.ACTION_CANCEL:
						
						weixinPaymentLayout.setBackgroundColor(getResources().getColor(R.color.white));
						
						break;
						
					default:
						break;
					}
					break;

				default:
					break;
				}
				return false;
			}
		});
        
        //扫码支付
        final LinearLayout scanCodePayLayout = (LinearLayout)layout.findViewById(R.id.alipay_scan_code_pay_layout_id);
        
        scanCodePayLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				intent = new Intent(EnterAmountActivity.this, WeixinPaymentActivity.class);
				// Unlike the keypad branches, which put a double, this passes the "amount" extra
				// as the String handed to the method, with the same request code ActivityResult.
				intent.putExtra("amount", amount);
				startActivityForResult(intent, ActivityResult);
			}
		});
        
        scanCodePayLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.scan_code_pay_layout_id:
					
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						
						scanCodePayLayout.setBackgroundColor(getResources().getColor(R.color.lightwhite));
						
						break;
						
					case MotionEvent.ACTION_UP:
						
						scanCodePayLayout.setBackgroundColor(getResources().getColor(R.color.white));
						
						break;
					case MotionEvent.ACTION_CANCEL:
						
						scanCodePayLayout.setBackgroundColor(getResources().getColor(R.color.white));
						
						break;
						
					default:
						break;
					}
					break;

				default:
					break;
				}
				return false;
			}
		});
	}


	@Override
	protected void onStart() {
		super.onStart();
		
		
	}
	
	
	/**
	 * Compiles the patterns onClick depends on, so onResume must run before any key press.
	 * pattern1 decides whether a digit may be appended. pattern4 accepts a positive display value
	 * with up to 9 integer digits and at most 2 decimals. pattern5 matches "0", "0.0", "0.00" and,
	 * through the empty alternative between its two bars, an empty string.
	 */
	@Override
	protected void onResume() {
		
		//小数点后两位的正则表达式
		pattern1 = Pattern.compile("[0]\\.[0]{1,2}|[0-9]{1,8}|[0-9]{1,9}\\.|[0-9]{1,9}\\.[0-9]{1}");
		
		// 匹配整数和小数的正则表达式
		pattern4 = Pattern.compile("[1-9][0-9]{0,8}|[0-9]\\.[0-9][1-9]|[0-9]\\.[1-9][0-9]?|[1-9][0-9]{0,8}\\.[0-9]{1,2}");
		
		// 匹配0和0.00
		pattern5 = Pattern.compile("0||0\\.0{1,2}");
		
		super.onResume();
		// Clears the input each time the screen comes to the foreground, so returning from a
		// payment screen shows "0.00". runOnUiThread runs the Runnable at once because onResume is
		// already on the main thread.
		runOnUiThread(new Runnable(){
			public void run() {
				amountTotal = "";
				amountText.setText("0.00");
			}
		});
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	
	/**
	 * Passes this activity to PosApplication.dialogToastDismiss whenever the screen stops being
	 * visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		PosApplication.dialogToastDismiss(activity);
	}
	
	
	/**
	 * Clears the application's reference set in onCreate, then cancels the countdown and dismisses
	 * its dialog if they exist, so no later tick tries to show a dialog for a destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PosApplication.activity = null;

		
		if(timeCount != null) {
			timeCount.cancel();
		}
		
		if (countdownDialog != null) {
			countdownDialog.dismiss();
		}
		
	}
	
	
	/**
	 * Only the confirm_id case is inspected, and none of its branches acts. Returning false in
	 * every case leaves touches unconsumed, so clicks on the pay button and confirm text still
	 * reach onClick.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.confirm_id:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
			break;

		default:
			break;
		}
		return false;
	}
	
	
	/**
	 * A long press on backspace clears both the raw input and the display, the same state onResume
	 * sets.
	 */
	@Override
	public boolean onLongClick(View V) {
		switch (V.getId()) {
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
	 * Acts only on RESULT_OK with request code Payment. It reads the barcode and amount strings
	 * from the result extras and logs amountTotal in cents, e.g. "12.50" gives (int)(12.5 * 100.0)
	 * = 1250; the cast truncates, so any fraction of a cent is dropped.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "onActivityResult()... requestCode == " + requestCode);
		
		if (resultCode == RESULT_OK) {
			
			switch (requestCode) {
			case Payment: // 扫描二维码
				
				Bundle bundle1 = data.getExtras();
				String barcode = bundle1.getString("barcode");
				String amount = bundle1.getString("amount");

				Log.e(TAG, "onActivityResult(). amount == " + amount);
				Log.e(TAG, "onActivityResult(). onScanResult(). String.valueOf((int)Double.valueOf(amountTotal) * 100) == " + String.valueOf((int)(Double.valueOf(amountTotal).doubleValue() * 100.0)));
				
				break;

			default:
				break;
			}
		}
	}

	
	/**
	 * The back key sends the user to the home screen with a HOME intent in a new task instead of
	 * finishing. super.onKeyDown is not called for it, so this activity is not finished; other
	 * keys keep the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(TAG, "onKeyDown()");
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
		
	}
	

	/**
	 * Countdown timer meant to drive countdownDialog: each tick shows the remaining seconds, and
	 * on finish the dialog gives way to a notice that the payment result could not be found yet.
	 */
	private class TimeCount extends CountDownTimer {
		/**
		 * 
		 * @param millisInFuture
		 *        总计时时间
		 * @param countDownInterval
		 *        时间间隔
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		/**
		 * Posts the dialog update to the main thread. The seconds shown use integer division, so
		 * 15999 ms remaining reads as 15 seconds.
		 */
		@Override
		public void onTick(final long millisUntilFinished) {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// BadTokenException, thrown when the dialog's window can no longer be
						// attached, is caught and printed so a tick after the screen has gone does
						// not crash.
						try {
							countdownDialog.setTitle("交易处理中");
							countdownDialog.setMessage("扫码成功，交易正在进行中(" + millisUntilFinished / 1000 + "秒)...");
							// show() runs only while the dialog is hidden; later ticks just change
							// the title and message of the visible dialog.
							if (!countdownDialog.isShowing()) {
								countdownDialog.show();
							}
						} catch (WindowManager.BadTokenException e) {
							System.out.println(e.getMessage());
						}
					}
				});
			}
		}
		
		/**
		 * Starts a background thread whose only job is to post the UI work back to the main thread
		 * through runOnUiThread.
		 */
		@Override
		public void onFinish() {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Log.e(TAG, "TimeCount. onFinish().");
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Cancels the progress dialog if it is still shown, then builds a
								// fresh builder and shows an OK-only dialog asking the user to
								// check the payment status later.
								if (countdownDialog.isShowing()) {
									countdownDialog.cancel();
								}
								bd = new AlertDialog.Builder(EnterAmountActivity.this);
								bd.setTitle("交易处理中");
								bd.setMessage("交易已提交，查询不到支付结果，请稍后返回账本明细查看付款状态。");
								bd.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int arg1) {
										dialog.cancel();
									}
								});
								bd.show();
							}
						});
					}
				}
			}).start();
		}
	}
	
}
