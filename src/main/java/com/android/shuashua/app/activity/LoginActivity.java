/*
 * Runs the login screen of a payment app: it restores the saved phone number, password and
 * "remember account" choice from shared preferences, checks what the user typed, and sends an
 * encrypted login request on a background thread. Results come back through the static UiHandler.
 * A worker thread sets the static toastString and then posts a message code, and the handler shows
 * that text and clears the isLogging guard. On success the response fields are copied into
 * PosApplication's static fields and MainActivity is started. onCreate must run before any click,
 * because it creates UiHandler, loginEditor and the placeholder state the other methods rely on.
 * The file also holds a standalone form-POST upload helper and two little-endian int/byte
 * converters.
 */
package com.android.shuashua.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.shuashua.app.R;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.common.UpdateManager;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The activity is its own click and touch listener, so onClick and onTouch pick the behaviour for
 * each registered view by its id.
 */
public class LoginActivity extends Activity implements OnClickListener, OnTouchListener{
	private static final String TAG = "LoginActivity";
	/**
	 * Assigned in onCreate and null before then; loginEditor below is its editor, and every change
	 * made through it only reaches storage when commit is called.
	 */
	public static SharedPreferences loginPrefers; // keep the state.
	private static final String USER_NAME = "userName";
	private static final String PASSWORD_KEY = "password";
	private static final String Selected_Remember_Account = "SelectedRememberAccount";
	public static Editor loginEditor;
	/**
	 * These codes are compared against msg.what in UiHandler; the handler picks the branch by the
	 * number, not by the constant's name.
	 */
	private static final int UploadedFailedToast = 2;
	public static final int ToastShow = 1;
	public static final int DialogToast = 2;
	public static final int UpdateAppToast = 3;
	private static final int DialogToastDismiss = 6;
	public static final int loginToastShow = 4;
	public static final int SELECT_DEVICES_TERMINAL = 5;
	
	public static String lastLoginIP;
	public static String lastLoginTime;
	/**
	 * Set in onCreate and onResume and cleared to null in onDestroy; the handler checks it for
	 * null before passing it to the PosApplication dialog helpers.
	 */
	public static LoginActivity loginActivity;
	/**
	 * The handler reads this field when the message is handled, not when it is sent, so a writer
	 * must assign the text before posting ToastShow, and a later write can replace the text of a
	 * toast still waiting in the queue.
	 */
	public static String toastString  = "";
	private ImageView rememberAccount;
	private LinearLayout rememberAccountLayout;
	private EditText merchantNumberEdit;
	private ImageView removeUserName;
    private ImageView removePw;
	private Context loginContext;
	private TextView forgotPasswordText;
	private Button loginBtn; 
	private TextView registerText;
	private TextView tv_register;
	private TextView shuaText;
	private EditText userNameEdit;
	private EditText pwEdit;
	public static String languageFlag = null;
	private Intent intent;
	public static ArrayList<ServerHost> serverHost = new ArrayList<ServerHost>();
	
	public static String merchantName = "";
	public static String merchantNo = "";
	public static String serNo = "";
	public static String terName = "";
	 
	private UpdateManager manager ;
	
	public static String accountName = "";
	public static String bankCardNo = "";
	public static String accountBank = "";
	public static String industry = "";
	public static String province = "";
	public static String city = "";
	public static String address = "";
	public static String agentNo = "";
	public static String realName = "";
	public static String email = "";
	public static String merchantType = "";
	
	public static int countriesListItem = 0;
	
	
	/**
	 * A plain holder for a host address and port kept as strings, both starting empty; instances
	 * go into the static serverHost list.
	 */
	public class ServerHost{
		public String serverIpAddress = "";
		public String serverPort = "";
	}
	/**
	 * Guards against starting a second login request; it becomes true right after the worker
	 * thread is started and is cleared by the ToastShow, DialogToastDismiss and loginToastShow
	 * messages and by onResume.
	 */
	public static boolean isLogging = false;
	public static boolean isSwitchToAnotherUser = false; 
	/**
	 * While false, every log line guarded by this flag, including the ones that print the password
	 * and decrypted data, is skipped.
	 */
	private static boolean isShowLog = false;
	/**
	 * Created in onCreate on the main thread, so its handleMessage runs on the UI thread even when
	 * the login worker posts to it.
	 */
	public static Handler UiHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginActivity = this;
		loginContext = this;
		PosApplication.activity = loginActivity;
		PosApplication.tokenId = null;
		PosApplication.tokenId = "";
		PosApplication.shareUrl = "";
		// The saved login flag is cleared whenever this screen opens, so the launch screen will
		// not treat the user as logged in until a new login succeeds.
		if(LaunchActivity.firstEditor != null){
			LaunchActivity.firstEditor.putBoolean(LaunchActivity.LoginKey, false);
			LaunchActivity.firstEditor.commit();
		}
		intent = getIntent();
		// A caller that ends the session can pass this extra to show the logout notice before the
		// form appears.
		boolean isShowLogoutDialog = intent.getBooleanExtra("isShowLogoutDialog", false);
		Log.e(TAG, "onCreate(), isShowLogoutDialog == "+isShowLogoutDialog);
		if(isShowLogoutDialog){
			showLogoutTipDialog();
		}
		// Both preference handles open the same file name, so the login keys and the merchant keys
		// used elsewhere live in one store.
		loginPrefers = getSharedPreferences("yizhanggui_sharedPreferences", MODE_PRIVATE);
		loginEditor = loginPrefers.edit();
		
		PosApplication.merchantInformationPrefers = getSharedPreferences("yizhanggui_sharedPreferences", MODE_PRIVATE);
		PosApplication.merchantInformationEditor = PosApplication.merchantInformationPrefers.edit();
		// An empty string comes back when nothing has been saved, and the view setup below treats
		// that empty value as "show the placeholder".
		PosApplication.phoneNumber = loginPrefers.getString(USER_NAME, "");// get user account
		PosApplication.password = loginPrefers.getString(PASSWORD_KEY, "");// get user password
		isSelectedRememberAccount = loginPrefers.getBoolean(Selected_Remember_Account, false);
		Log.e(TAG, "onCreate(), isSelectedRememberAccount == "+isSelectedRememberAccount);

		initUserNameLoginView();
		isLogging = false;
		isSwitchToAnotherUser = false;
		
		final TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A device id of exactly "0" gets a prefix, so "0" becomes "user-0"; any other value,
		// including null, is kept unchanged.
		PosApplication.szImei = TelephonyMgr.getDeviceId();//get phone information
		if("0".equals(PosApplication.szImei)){
			PosApplication.szImei = "user-"+PosApplication.szImei;
		}
		Log.e(TAG, "onCreate(). PosApplication.szImei == "+PosApplication.szImei);
		
		// Initialize the API sender.
		ApiSender.init(loginContext);
		
		// Each message code maps to one UI action: ToastShow shows toastString, DialogToastDismiss
		// closes the progress dialog, DialogToast opens it and UpdateAppToast starts an update
		// check.
		UiHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ToastShow:
					Log.e(TAG, "case ToastShow: toastString == "+toastString);
					Toast.makeText(loginContext, toastString, Toast.LENGTH_SHORT).show();
					isLogging = false;
					break;
				case DialogToastDismiss:
					Log.e(TAG, "DialogToastDismiss.");
					isLogging = false;
					if(loginActivity != null){
						PosApplication.dialogToastDismiss(loginActivity);
					}
					break;
				case loginToastShow:
					isLogging = false;
					break;	
				case DialogToast:
					if(loginActivity != null){
						PosApplication.dialogToast(loginActivity, "", "正在登录，请稍后...");
					}
					break;
					case UpdateAppToast:
						manager.checkUpdate(1);
						break;
				default:
					break;
				}
				// Whatever the message was, the login button is enabled again once it has been
				// handled.
				loginBtn.setEnabled(true);
			} 
		};
	}
	
	/**
	 * Builds the form and uses real text, not hints, as placeholders: the prompt string is put
	 * into the field in gray and cleared on touch or focus. The rest of the class spots the
	 * placeholder by comparing the field's text with the same string resource. Finally it sets up
	 * fresh empty maps in PosApplication.
	 */
	private void initUserNameLoginView(){
		setContentView(R.layout.login_layout);
		loginBtn = (Button) findViewById(R.id.login_id);
        removeUserName = (ImageView) findViewById(R.id.remove_icon_id);
        removePw = (ImageView) findViewById(R.id.remove_pw_icon_id);
        removePw.setOnClickListener(this);
        removeUserName.setOnClickListener(this);
		registerText = (TextView) findViewById(R.id.register_text_id);
		tv_register= (TextView) findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);
		forgotPasswordText = (TextView) findViewById(R.id.forgot_password_id);
		forgotPasswordText.setOnClickListener(this);
		forgotPasswordText.setOnTouchListener(this);
		shuaText = (TextView) findViewById(R.id.shua_text_id);
		shuaText.setOnClickListener(this);
		shuaText.setOnTouchListener(this);
		merchantNumberEdit = (EditText) findViewById(R.id.merchants_no_edit_id);
		pwEdit = (EditText) findViewById(R.id.user_pw);
		// When the password field gains focus it clears the placeholder prompt and switches to
		// dark text, so the prompt is never taken as a typed password.
		pwEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == true){
					pwEdit.setTextSize(15);
					PosApplication.password = pwEdit.getText().toString();
					if(PosApplication.password.equals(getResources().getString(R.string.enter_your_pw))){
						pwEdit.setText("");
						pwEdit.setTextColor(getResources().getColor(R.color.ivory_black));
					}
				}
			}
		});
		// Only beforeTextChanged has an effect: it resets the text size to 15 before each edit;
		// the other two callbacks just log.
		pwEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i(TAG, "onTextChanged()...");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.i(TAG, "beforeTextChanged()...");
				pwEdit.setTextSize(15);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.i(TAG, "afterTextChanged()...");
			}
		});
		// Returns true only for the Done action, after hiding the keyboard; any other action
		// returns false so the default editor handling still runs.
		pwEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.i(TAG, "pwEdit.setOnEditorActionListener");
				boolean doneAction = false;
				if(actionId == EditorInfo.IME_ACTION_DONE){
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					doneAction = true;
				}
				return doneAction;
			}
		});
		
		userNameEdit = (EditText) findViewById(R.id.user_name_edit_id);
		userNameEdit.setOnTouchListener(this);
		// On focus it only recolors the field when the text equals the user-name prompt; clearing
		// the text is left to the touch handler.
		userNameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == true){
					if(userNameEdit.getText().toString().equals(getResources().getString(R.string.enter_your_user_name))){
						userNameEdit.setTextColor(getResources().getColor(R.color.gray_2));
					}
				}
			}
		});
		
		merchantNumberEdit.setOnTouchListener(this);
		pwEdit.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		registerText.setOnClickListener(this);
		registerText.setOnTouchListener(this);
		pwEdit.setOnTouchListener(this);
		rememberAccount = (ImageView)findViewById(R.id.remember_account_id);
		rememberAccount.setOnClickListener(this);
		rememberAccountLayout = (LinearLayout)findViewById(R.id.remember_account_layout_id);
		rememberAccountLayout.setOnClickListener(this);
		if(isShowLog)Log.e(TAG, "isSelectedRememberAccount == "+isSelectedRememberAccount);
		if(isShowLog)Log.e(TAG, "PosApplication.phoneNumber == "+PosApplication.phoneNumber);
		// The saved credentials are filled in only when "remember" is on and the saved password is
		// neither empty nor the prompt text. If "remember" is off but a password is stored,
		// neither branch runs, and the field keeps its text from the layout.
		if(isSelectedRememberAccount && !"".equals(PosApplication.password) && !PosApplication.password.equals(getResources().getString(R.string.enter_your_pw))){
			rememberAccount.setBackgroundResource(R.drawable.selected_icon);
			userNameEdit.setText(PosApplication.phoneNumber);
			userNameEdit.setTextColor(getResources().getColor(R.color.ivory_black));
			pwEdit.setText(PosApplication.password);
			pwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);  
		}else if("".equals(PosApplication.password)){
			pwEdit.setText(getResources().getString(R.string.enter_your_pw));
			pwEdit.setTextColor(getResources().getColor(R.color.gray_2));
			// The visible-password input type keeps the gray prompt readable instead of masking it
			// as dots.
			pwEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		
		if("".equals(PosApplication.phoneNumber)){
			userNameEdit.setText(getResources().getString(R.string.enter_your_phone_number));
			userNameEdit.setTextColor(getResources().getColor(R.color.gray_2));
		}else if(!"".equals(PosApplication.phoneNumber)){
			userNameEdit.setText(PosApplication.phoneNumber);
			userNameEdit.setTextColor(getResources().getColor(R.color.ivory_black));
		}
		// The maps are replaced on every form setup, so entries put in them by an earlier session
		// are dropped.
		PosApplication.terType = new HashMap<String, String>();
		PosApplication.IP_Address = new HashMap<String, String>();
		PosApplication.merRateMap = new HashMap<String, String>();
		PosApplication.merMaxAmountMap = new HashMap<String, String>();
	}
	
	/**
	 * Resets the login guard and the button each time the screen returns to the front, so a
	 * request stuck in progress cannot keep the button locked. It also clears several
	 * PosApplication session flags.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		loginActivity = this;
		loginContext = this;
		
		isLogging = false;
		loginBtn.setEnabled(true);
		PosApplication.isSocketClosed = false;
		PosApplication.isCloseSocket = false;
		PosApplication.isAuthentication = false;
		PosApplication.uploadPictureAuditState = "";//after user register, upload picture's state.
	}
	
	/**
	 * Static, so the checkbox state is shared by every instance of this activity; it is loaded
	 * from preferences in onCreate and written back in onClick and onDestroy.
	 */
	private static boolean isSelectedRememberAccount = false; // record the remember account state.
	private static int days = 0;
	public static int year = 2017;
	public static int month = 0;
	public static String tradeStartDate = "";
	public static String tradeEndDate = "";
	
	/**
	 * Handles clearing a field, toggling "remember account", moving to the password, registration
	 * and web registration screens, and the login button. The login button checks the network, the
	 * user name, the password and the phone pattern in that order, and stops at the first failure
	 * with a toast.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remove_icon_id:
		          userNameEdit.setText("");
		      	break;
		case R.id.remove_pw_icon_id:
			      pwEdit.setText("");
			    break;
		// The layout row and the checkbox icon share one toggle, so a tap on either flips the same
		// state.
		case R.id.remember_account_layout_id:// falls through to the remember account handling.
		case R.id.remember_account_id:
			Log.e(TAG, "case R.id.remember_account_id: isSelectedRememberAccount == "+isSelectedRememberAccount);
			if(isSelectedRememberAccount == false){
				isSelectedRememberAccount = true;
				loginEditor.putBoolean(Selected_Remember_Account, true);
				rememberAccount.setBackgroundResource(R.drawable.selected_icon);
				
				// Turning "remember" on copies the current fields into storage only when no user
				// name has been saved yet. If a name is already stored, nothing else changes here,
				// and onDestroy writes the fields later.
				if("".equals(loginPrefers.getString(USER_NAME, ""))){
					PosApplication.phoneNumber = userNameEdit.getText().toString().trim();
					PosApplication.password = pwEdit.getText().toString();
					if(!PosApplication.phoneNumber.equals(getResources().getString(R.string.enter_your_phone_number))){
						loginEditor.putString(USER_NAME, PosApplication.phoneNumber);
						loginEditor.putString(PASSWORD_KEY, PosApplication.password);
					}else{
						loginEditor.putString(PASSWORD_KEY, "");//The account is null, then clear the password directly.
					}
				}
				
			}else{
				// Turning "remember" off keeps the stored user name but clears the stored
				// password.
				isSelectedRememberAccount = false;
				loginEditor.putBoolean(Selected_Remember_Account, false);
				loginEditor.putString(PASSWORD_KEY, "");
				rememberAccount.setBackgroundResource(R.drawable.not_selected_icon);
			}
			loginEditor.commit();
			break;
		case R.id.forgot_password_id:
			startActivity(new Intent(this, RetrievePasswordActivity.class));
			break;
		case R.id.register_text_id:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.tv_register:
			Intent i = new Intent(this, H5Activity.class);

			i.putExtra("url","https://pay.example/payment-gate-app-web/user/goUserFastRegistered?appOemId=100004&merchantType=AM");
			i.putExtra("title","用户注册");
			startActivity(i);
			break;

		case R.id.login_id:
			Log.e(TAG, "case R.id.login_id:");
			// When offline, the message goes through PosApplication's own handler and text field,
			// not this activity's toastString.
			if(!PosApplication.netManager.isNetworkConnected()){
				PosApplication.ToastString = "网络连接不可用！";
				PosApplication.UiHandler.sendEmptyMessage(PosApplication.ToastShow);
				break;
			}
			final String userName = userNameEdit.getText().toString(); 
			PosApplication.password = pwEdit.getText().toString();
			// A field that still shows the phone-number prompt counts as empty, as does a blank
			// field.
			if(userName == null || "".equals(userName) || userName.equals(getResources().getString(R.string.enter_your_phone_number))){
				toastString = getResources().getString(R.string.user_name_is_null);
				UiHandler.sendEmptyMessage(ToastShow);
				break;
			}
			
			// The user name is saved before the password is checked, so it is kept even when the
			// login attempt stops at the password check.
			loginEditor.putString(USER_NAME, userName);// Record user account
			loginEditor.commit();
			
			if(PosApplication.password == null || "".equals(PosApplication.password) || PosApplication.password.equals(getResources().getString(R.string.enter_your_pw))){
				toastString = getResources().getString(R.string.pw_is_null);
				UiHandler.sendEmptyMessage(ToastShow);
				break;
			}
			 
			//Regular verification mobile phone number is correct.
			Pattern p = Pattern.compile("^((13[0-9])|(147)|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
			// The pattern needs exactly 11 digits starting with 13x, 147, 15x other than 154, 17x
			// or 18x. For example, "13812345678" passes, while "15412345678" and "1381234567" (ten
			// digits) fail.
			Matcher m = p.matcher(userName);
			if(!m.find()){
				toastString = getResources().getString(R.string.phone_number_is_not_correct);
				UiHandler.sendEmptyMessage(ToastShow);
				if(isShowLog)Log.e(TAG, "toastString == "+toastString);
				break;
			}
			
			// The progress dialog is asked for before the isLogging check, so a repeated tap
			// during a running login also posts this message.
			UiHandler.sendEmptyMessage(DialogToast);
			
			//Login request here!
			Log.e(TAG, "case R.id.login_id: isLogging == "+isLogging);
			if(!isLogging){
				String name_ = userName.trim();
				PosApplication.phoneNumber = name_;
				if(isShowLog)Log.e(TAG, "case R.id.login_id: PosApplication.phoneNumber == "+PosApplication.phoneNumber);
				// The pattern above already rejected any spaces, so the trimmed and untrimmed
				// names are the same string here.
				PosApplication.phoneNumber = userName;
				// PosApplication.loginHandler is passed as the command code sent in the request's
				// cmdcode field.
				loginThread(PosApplication.phoneNumber, PosApplication.password, PosApplication.loginHandler);
				isLogging = true;
			}else{
				Log.e(TAG, "case R.id.login_id: toastString == "+toastString);
				// On a repeated tap the last result text is shown again after one second, unless
				// it is empty or the success text.
				if(!"".equals(toastString) && !"交易成功".equals(toastString)){
					UiHandler.sendEmptyMessageDelayed(ToastShow, 1000);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Changes link colors while pressed and clears placeholder text on the first touch. It always
	 * returns false, so the event still reaches the view's own click, focus and text handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.register_text_id:
			switch (event.getAction()) {  
			case MotionEvent.ACTION_DOWN:
				registerText.setTextColor(getResources().getColor(R.color.gray)); 
				break;
			case MotionEvent.ACTION_UP:
				registerText.setTextColor(getResources().getColor(R.color.blue)); 
				break;
			case MotionEvent.ACTION_CANCEL:
				registerText.setTextColor(getResources().getColor(R.color.blue)); 
				break;
			}
			break;
		// Unlike the other fields, this one is checked on any touch action, not only on
		// ACTION_DOWN.
		case R.id.merchants_no_edit_id:
			String text = merchantNumberEdit.getText().toString();
			if(text.equals(getResources().getString(R.string.enter_your_merchants_no))){
				merchantNumberEdit.setText("");
				merchantNumberEdit.setTextColor(getResources().getColor(R.color.blue));
			}
			break;
		case R.id.user_name_edit_id:
			switch (event.getAction()) {  
			case MotionEvent.ACTION_DOWN:
					if(userNameEdit.getText().toString().equals(getResources().getString(R.string.enter_your_phone_number))){
						userNameEdit.setText("");
						userNameEdit.setTextColor(getResources().getColor(R.color.ivory_black));
					}
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
			break;
		// A touch on the password field clears the prompt and switches to masked input, so text
		// typed after the first touch is hidden.
		case R.id.user_pw:
			switch (event.getAction()) {  
			case MotionEvent.ACTION_DOWN:
				pwEdit.setTextSize(15);
				PosApplication.password = pwEdit.getText().toString();
				if(PosApplication.password.equals(getResources().getString(R.string.enter_your_pw))){
					pwEdit.setText("");
					pwEdit.setTextColor(getResources().getColor(R.color.ivory_black));
				}
				pwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
			break;
			
		case R.id.forgot_password_id:
			switch (event.getAction()) {  
			case MotionEvent.ACTION_DOWN:
				forgotPasswordText.setTextColor(getResources().getColor(R.color.gray)); 
				break;
			case MotionEvent.ACTION_UP:
				forgotPasswordText.setTextColor(getResources().getColor(R.color.blue)); 
				break;
			case MotionEvent.ACTION_CANCEL:
				forgotPasswordText.setTextColor(getResources().getColor(R.color.blue)); 
				break;
			}
			break;
			
		case R.id.shua_text_id:
			switch (event.getAction()) {  
			case MotionEvent.ACTION_DOWN:
				shuaText.setTextColor(getResources().getColor(R.color.gray)); 
                
				break;
			case MotionEvent.ACTION_UP:
				shuaText.setTextColor(getResources().getColor(R.color.blue)); 
				break;
			case MotionEvent.ACTION_CANCEL:
				shuaText.setTextColor(getResources().getColor(R.color.blue)); 
				break;
			}
			break;
			
		// While the eye view is pressed the password is shown in plain text, and it is masked
		// again when the finger lifts. When the field still holds the prompt, nothing changes.
		case R.id.visible_pw:
			PosApplication.password = pwEdit.getText().toString();
			if(!PosApplication.password.equals(getResources().getString(R.string.enter_your_pw))){
				switch (event.getAction()) {  
				case MotionEvent.ACTION_DOWN:
					pwEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					break;
				case MotionEvent.ACTION_UP:
					pwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);  
					break;
				}
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	 /**
	  * Back closes the screen and returns false instead of passing the key on to the default
	  * handling.
	  */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if(keyCode == KeyEvent.KEYCODE_BACK){
			 finish();
			 if(isShowLog)Log.e(TAG, "onKeyDown()");
			 return false;
		 }
		 return super.onKeyDown(keyCode, event);
	 } 
	 
	/**
	 * Saves the form state on the way out. With "remember" on, the stored user name becomes
	 * PosApplication.phoneNumber, unless it is the prompt. The stored password then depends only
	 * on the second check: the typed password, or an empty string when the field shows the prompt.
	 * With "remember" off, the password is cleared.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
		Log.i(TAG, "onDestroy(), PosApplication.isSocketClosed == "+PosApplication.isSocketClosed);
		if(PosApplication.merchantInformationEditor !=  null && PosApplication.merchantInformationEditor !=  null){
			PosApplication.merchantInformationEditor.putBoolean("download_picture_key", false); 
			PosApplication.merchantInformationEditor.commit();
		}
			// The password is read from the field again here, so whatever is on screen at destroy
			// time is what gets stored.
			PosApplication.password = pwEdit.getText().toString();
			if(isSelectedRememberAccount == true){
				loginEditor.putBoolean(Selected_Remember_Account, true);
				rememberAccount.setBackgroundResource(R.drawable.select_icon);
				if(!PosApplication.phoneNumber.equals(getResources().getString(R.string.enter_your_phone_number))){
					loginEditor.putString(USER_NAME, PosApplication.phoneNumber);
					loginEditor.putString(PASSWORD_KEY, PosApplication.password);
				}else{
					loginEditor.putString(PASSWORD_KEY, "");
				}
				if(!PosApplication.password.equals(getResources().getString(R.string.enter_your_pw))){
					loginEditor.putString(PASSWORD_KEY, PosApplication.password);
				}else{
					loginEditor.putString(PASSWORD_KEY, "");
				}
			}else{
				loginEditor.putBoolean(Selected_Remember_Account, false);
				loginEditor.putString(PASSWORD_KEY, "");
				rememberAccount.setBackgroundResource(R.drawable.not_selected_icon);
			}
			loginEditor.commit();
			// Cleared last so the handler's null checks stop queued messages from using a
			// destroyed activity.
			loginActivity = null;
	}
	
	/**
	 * Login request
	 * @param phoneNo  user phone number
	 * @param pw       user password
	 * @param cmdCode  command code of the request
	 * @return always true
	 */
	private boolean loginThread(final String phoneNo, final String pw, final String cmdCode){
		// Starts login on a new thread and returns at once; any exception thrown by login is only
		// printed, so the caller gets no signal of failure.
		new Thread(new Runnable() {
	            @Override
				public void run() {
	            	try {
	            		login(phoneNo, pw, cmdCode);
					}
					catch (Exception e) {
						e.printStackTrace();
					}	
	            	
	            }  
	        }).start();  
		
		
		return true;
	}
	
	/**
	 * Sends the encrypted login request and handles the response.
	 */
	private boolean login(String phoneNo, String pw, String cmdCode){
		if(isShowLog)Log.e(TAG, "login(). phoneNo == "+phoneNo);
		if(isShowLog)Log.e(TAG, "login(). pw == "+pw);
		
		// spId is reset before the request so a value from an earlier account cannot survive a
		// failed login.
		PosApplication.spId = "";
		
	    String uri = "https://pay.example/payment-gate-app-web/appgateway/appReq";
		HttpPost httpPost = PosApplication.getHttpPostInstance(uri);
		HttpResponse httpResponse;
		
		try {
			List<NameValuePair> nvps = new ArrayList <NameValuePair>();
			JSONObject data = new JSONObject();
			data.put("phoneNo", phoneNo);// 用户手机号
			data.put("password", pw);//用户密码
			data.put("appOemId", "100004");
			// A fresh random session key is made for each login. It is kept in the static
			// CodingUtil.aesKey because the same key must decrypt the response's data field below.
			// Replacing it between request and response would break that decryption.
			byte[] randomKey = new byte[8];
			
			ApiSender.secureRandom.nextBytes(randomKey);
			CodingUtil.aesKey = CodingUtil.bytesToHexString(randomKey);
			if(isShowLog)Log.e(TAG, "login(), CodingUtil.aesKey == "+CodingUtil.aesKey);
			String encryptedDatas;
			// If either encryption step throws, its pairs are left out, and the request is still
			// sent with only the command code.
			try {
				encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
				nvps.add(new BasicNameValuePair("data", encryptedDatas));
				nvps.add(new BasicNameValuePair("aesKey",RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			 
			nvps.add(new BasicNameValuePair("cmdcode", cmdCode));
		
			// The form is encoded as UTF-8 and sent with the client from PosApplication; this call
			// blocks the worker thread until the response arrives.
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8)); 
			
			httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
			
			int code = httpResponse.getStatusLine().getStatusCode();
			Log.e(TAG, "login(), code == "+code);
			// When the status is not 200, no handler message is sent, so the progress dialog and
			// the isLogging flag are left as they are by this method.
			if(code == 200){
				String receivedData = EntityUtils.toString(httpResponse.getEntity());
				JSONObject jsonObj = new JSONObject(receivedData);
				// A missing respCode or respMsg throws a JSONException, which the final catch
				// turns into a dialog dismissal without a toast.
				String respCode = jsonObj.getString("respCode");//Returns a message that should be indicated to the user
				toastString = jsonObj.getString("respMsg");
				Log.e(TAG, "login(), respCode == "+respCode);
				Log.e(TAG, "login(), toastString == "+toastString);
				// This code ends the method with false after toast then dismiss; every other path
				// reaches the final return true.
				if(respCode.equals("0021"))
				{
					UiHandler.sendEmptyMessage(ToastShow);
					UiHandler.sendEmptyMessage(DialogToastDismiss);
					return false;
				}
				else if("0000".equals(respCode)){
					// The dialog is dismissed before decryption, so a failure while decrypting or
					// parsing below leaves no progress dialog on screen.
					UiHandler.sendEmptyMessage(DialogToastDismiss);
					PosApplication.tokenId = jsonObj.getString("tokenId");
					String encryptedData = jsonObj.getString("data");
					String getData = AESCipher.aesDecryptString(encryptedData,CodingUtil.aesKey);
					if(isShowLog)Log.e(TAG, "login(), getData == "+getData);
					JSONObject dataJSONObject = new JSONObject(AESCipher.aesDecryptString(encryptedData,CodingUtil.aesKey));
					if(isShowLog)Log.e(TAG, "login(), PosApplication.tokenId == "+PosApplication.tokenId);
					
					if(isShowLog)Log.e(TAG, "login(), encryptedData == "+encryptedData);
					// Each optional field is read only when present and not JSON null, so a
					// response that leaves out a field keeps the existing PosApplication value.
					if(!dataJSONObject.isNull("appEnv")){// add to  Push Tags
						Set<String> tagSet = new LinkedHashSet<String>();
						tagSet.add(dataJSONObject.getString("appEnv"));
						// The integer 2 passed here is a sequence number for the push call, as the
						// existing note says.
						JPushInterface.setTags(getApplicationContext(),  2, tagSet);// 2 - sequence number
					}
					if(!dataJSONObject.isNull("pushAccount")){// add to push alias.
						JPushInterface.setAlias(getApplicationContext(), 2, dataJSONObject.getString("pushAccount")); // 2 - sequence number.
					}
					if(!dataJSONObject.isNull("loginTime")){// login time
						PosApplication.loginTime = dataJSONObject.getLong("loginTime");
					}
					if(!dataJSONObject.isNull("authentication")){
						PosApplication.isAuthentication = dataJSONObject.getBoolean("authentication");
					}
					
					if(!dataJSONObject.isNull("isTestAccount")){//是否是测试帐号
						PosApplication.isTestAccount = dataJSONObject.getString("isTestAccount");
					}
					
					if(!dataJSONObject.isNull("createName")){
						String createName = dataJSONObject.getString("createName");
						if(isShowLog)Log.e(TAG, "login(), createName == "+createName);
					}
					
					if(!dataJSONObject.isNull("createTime")){
						String createTime = dataJSONObject.getString("createTime");
						if(isShowLog)Log.e(TAG, "login(), createTime == "+createTime);
					}
					
					if(!dataJSONObject.isNull("mobile")){// user pone number
						PosApplication.phoneNumber = dataJSONObject.getString("mobile");
						PosApplication.userName = dataJSONObject.getString("mobile");
					}
					if(isShowLog)Log.e(TAG, "login(), PosApplication.phoneNumber == "+PosApplication.phoneNumber);
					if(!dataJSONObject.isNull("spId")){// spId
						PosApplication.spId = dataJSONObject.getString("spId");
					}
					if(isShowLog)Log.e(TAG, "login(), PosApplication.spId == "+PosApplication.spId);
					if(!dataJSONObject.isNull("bankCode")){ 
						PosApplication.bankCode = dataJSONObject.getString("bankCode"); 
						if(isShowLog)Log.e(TAG, "login(), PosApplication.bankCode1 == "+PosApplication.bankCode);
					}
					if(!dataJSONObject.isNull("dataAuditState")){// upload picture audit state.
						PosApplication.uploadPictureAuditState = dataJSONObject.getString("dataAuditState");
						if(isShowLog)Log.e(TAG, "login(), PosApplication.uploadPictureAuditState == "+PosApplication.uploadPictureAuditState);
					}
					if(!dataJSONObject.isNull("merchantType")){// merchant type
						merchantType = dataJSONObject.getString("merchantType");
						PosApplication.merchantType = dataJSONObject.getString("merchantType");
						if(isShowLog)Log.e(TAG, "login(), merchantType == "+merchantType);
					}
					if(!dataJSONObject.isNull("id")){// user id
						PosApplication.userId = dataJSONObject.getString("id");
						if(isShowLog)Log.e(TAG, "login(), PosApplication.userId 111== "+PosApplication.userId);
					}
					if(!dataJSONObject.isNull("merchantInfoDTO")){// Merchant information.
						String merchantInfo = dataJSONObject.getString("merchantInfoDTO");
						if(isShowLog)Log.e(TAG, "login(), merchantInfo == "+merchantInfo);
						// Nested objects go two levels deep, merchantInfoDTO and then cardInfo,
						// and each level uses the same presence check. A bankCode set at the top
						// level is replaced when cardInfo carries extField.
						JSONObject merchantInfoJSONObject = dataJSONObject.getJSONObject("merchantInfoDTO");
						if(!merchantInfoJSONObject.isNull("name")){// merchant name.
							PosApplication.name = merchantInfoJSONObject.getString("name");
							if(isShowLog)Log.e(TAG, "login(), PosApplication.name == "+PosApplication.name);
						}
						if(!merchantInfoJSONObject.isNull("idcardNo")){// IDcard number
							PosApplication.IdCradNo = merchantInfoJSONObject.getString("idcardNo");
							if(isShowLog)Log.e(TAG, "login(), PosApplication.IdCradNo 1 == "+PosApplication.IdCradNo);
						}
						if(!merchantInfoJSONObject.isNull("cardInfo") && merchantInfoJSONObject.getJSONObject("cardInfo") != null){// bank card information
							String cardInfor = merchantInfoJSONObject.getString("cardInfo");
							if(isShowLog)Log.e(TAG, "login(), cardInfor == "+cardInfor);
							
							JSONObject cardInfoJSONObject = merchantInfoJSONObject.getJSONObject("cardInfo");
							if(!cardInfoJSONObject.isNull("cardNoCipher")){// card number
								PosApplication.cardNoCipher = cardInfoJSONObject.getString("cardNoCipher");
								if(isShowLog)Log.e(TAG, "login(), PosApplication.cardNoCipher == "+PosApplication.cardNoCipher);
							}
							
							if(!cardInfoJSONObject.isNull("cardName")){// Cardholder name
								PosApplication.cardName = cardInfoJSONObject.getString("cardName");
							}
							
							if(!cardInfoJSONObject.isNull("bankName")){// openan account bank
								PosApplication.bankName = cardInfoJSONObject.getString("bankName");
								if(isShowLog)Log.e(TAG, "login(), PosApplicationbankName. == "+PosApplication.bankName);
							}
							if(!cardInfoJSONObject.isNull("extField")){// bank code
								PosApplication.bankCode = cardInfoJSONObject.getString("extField");
								if(isShowLog)Log.e(TAG, "login(), PosApplication.bankCode. == "+PosApplication.bankCode);
							}
						}
					}
					if(isShowLog)Log.e(TAG, "login(), PosApplication.isAuthentication == "+PosApplication.isAuthentication);
					if(isShowLog)Log.e(TAG, "login(), PosApplication.phoneNumber == "+PosApplication.phoneNumber);
					if(isShowLog)Log.e(TAG, "login(), PosApplication.spId == "+PosApplication.spId);
					if(isShowLog)Log.e(TAG, "login(), PosApplication.bankName == "+PosApplication.bankName);
					if(isShowLog)Log.e(TAG, "login(), PosApplication.IdCradNo == "+PosApplication.IdCradNo);
					/**
					 * Store the login state, user name and password for the next launch.
					 */
					LaunchActivity.firstEditor.putBoolean(LaunchActivity.LoginKey, true);
					// The launch screen's editor receives the login flag, the phone number from
					// the response and the password from the form, so they are stored for the next
					// start of the app.
					LaunchActivity.firstEditor.putString(LaunchActivity.UserAccountKey, PosApplication.phoneNumber);
					LaunchActivity.firstEditor.putString(LaunchActivity.UserPasswordKey, PosApplication.password);			
					LaunchActivity.firstEditor.commit();
					
					PosApplication.mainEditor.putInt("msg", 0);
					PosApplication.mainEditor.commit();
					
					// The main screen is started and this activity finishes, which runs onDestroy
					// and its save of the remember-account state.
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					LoginActivity.this.finish();
				}
				else if("0001".equals(respCode)){// user name or password incorrect.
					Log.e(TAG, "login(), respCode is 0001, 登录失败");
					Log.e(TAG, "login(), toastString == "+toastString);
					UiHandler.sendEmptyMessage(ToastShow);
					UiHandler.sendEmptyMessage(DialogToastDismiss);
				}else if("0021".equals(respCode)){// user name or password incorrect.
					Log.e(TAG, "login(), respCode is 0021, 登录失败");
					Log.e(TAG, "login(), toastString == "+toastString);
					UiHandler.sendEmptyMessage(ToastShow);
					UiHandler.sendEmptyMessage(DialogToastDismiss);
				}else if("9999".equals(respCode)){
					Log.e(TAG, "login(), respCode is 9999, 系统异常！");
					Log.e(TAG, "login(), toastString == "+toastString);
					toastString = "系统异常，请稍后登录！";
					UiHandler.sendEmptyMessage(ToastShow);
					UiHandler.sendEmptyMessage(DialogToastDismiss);
				}else{
					UiHandler.sendEmptyMessage(ToastShow);
					UiHandler.sendEmptyMessage(DialogToastDismiss);
				}
			}
			loginBtn.setEnabled(true);
		} catch (ClientProtocolException e) {
			// A protocol error closes the dialog but shows no toast, so toastString keeps its
			// earlier value.
			Log.e(TAG, "login(),ClientProtocolException e == "+e);
			UiHandler.sendEmptyMessage(DialogToastDismiss);
		} catch (IOException e) {
			Log.e(TAG, "login(),IOException e == "+e);
			// Network I/O failures show the "network unavailable" string resource.
			toastString = getResources().getString(R.string.network_connection_is_unavailabl);
			UiHandler.sendEmptyMessage(ToastShow);
			UiHandler.sendEmptyMessage(DialogToastDismiss);
		}catch (Exception e) {
			Log.e(TAG, "login(),Exception e == "+e);
			UiHandler.sendEmptyMessage(DialogToastDismiss);
		}
		
		// Every path except the 0021 branch returns true, including the exception paths.
		return true;
	}

	
	/**
	 * Clears the saved login flag, like onCreate, and shows a notice that can only be closed with
	 * its OK text, because touches outside the dialog are ignored.
	 */
	@SuppressLint("InflateParams")
	private void showLogoutTipDialog(){
		if(LaunchActivity.firstEditor != null){
			LaunchActivity.firstEditor.putBoolean(LaunchActivity.LoginKey, false);
			LaunchActivity.firstEditor.commit();
		}
		View dialogView = LayoutInflater.from(this).inflate(R.layout.logout_tip_dialog_layout, null);
		TextView okText = (TextView) dialogView.findViewById(R.id.ok_id);
		final Dialog alertDialog = new AlertDialog.Builder(this).setView(dialogView).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		
		okText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
		// This touch listener sits on the OK text but only reacts to a different id, so every
		// touch falls through and returns false. The click listener above still gets the tap.
		okText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.cancel_text_id:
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
		});
	}
	
	
	/**
	 * Posts a signature image as a URL-encoded form with the stored phone number and password. It
	 * reads the JSON reply and returns a message built from respDesc, or a fixed failure text when
	 * the status is not 200. Network exceptions are not caught here and reach the caller, and the
	 * connection is closed in every case.
	 */
	protected static String uploadPictureByPost11(String tradeNumber,String pictureString) throws Throwable{
		String path = "https://pay.example/payment-gate-app-web/appgateway/appReq";
		
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("phoneNo", PosApplication.phoneNumber);
		paramsMap.put("passWord", PosApplication.password);
		paramsMap.put("picExtName", "png");
		paramsMap.put("picType", "orderSign");
		paramsMap.put("picBuffer", pictureString);
		paramsMap.put("tradeNo", tradeNumber);
		
		// The form string is turned into bytes with the platform default charset; only the values
		// are percent-encoded, and the keys are written as is.
		byte[] postData = getRequestData(paramsMap, HTTP.UTF_8).toString().getBytes();	    
		// 5000 ms bounds only the connection setup; reading the reply has no timeout set here.
		int timeout = 5000; 
		URL url = new URL(path);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();	
		urlConn.setConnectTimeout(timeout);
		urlConn.setDoOutput(true); 
		urlConn.setUseCaches(false);
		urlConn.setRequestMethod("POST");
		urlConn.setInstanceFollowRedirects(true); 
		urlConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		urlConn.setRequestProperty("Connection", "Keep-Alive");
		urlConn.setRequestProperty("Charset", "UTF-8");
		String uploadResult;
		try {
		urlConn.connect();
		DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
		try {
			dos.write(postData);
			dos.flush();
		} finally {
			dos.close();
		}
		Log.e(TAG, "uploadPictureByPost(), urlConn.getResponseCode() == "+urlConn.getResponseCode());
		// Only status 200 parses the body; the body must be JSON holding both respCode and
		// respDesc, or a JSONException is thrown to the caller.
		if(urlConn.getResponseCode() == 200){
			InputStream inputStream = urlConn.getInputStream();
			String receivedData;
			try {
				receivedData = readResponseResult(inputStream);
			} finally {
				inputStream.close();
			}
			Log.e(TAG, "uploadPictureByPost(), post请求方式成功，返回数据如下：receivedData == "+receivedData);
			JSONObject jsonObj = new JSONObject(receivedData);
			String respCode = jsonObj.getString("respCode");//Returns a message that should be indicated to the user
			Log.e(TAG, "uploadPicture(),respCode == "+respCode);
			String respDesc = jsonObj.getString("respDesc");
			Log.e(TAG, "uploadPicture(),respDesc == "+respDesc);
			
			// Only failure codes post ToastShow through the static UiHandler, which onCreate must
			// have created first. The success text is just returned.
			if(respCode.equals("0000")){
				toastString = "签名上传"+respDesc;
				Log.e(TAG, "retrievePassword(), \u8fd4\u56de\u6210\u529f\uff01111111111");
				uploadResult = toastString;
			}else if(respCode.equals("0002")){
				toastString = respDesc;
				UiHandler.sendEmptyMessage(ToastShow);
				uploadResult = toastString;
			}else{
				toastString = "签名上传"+respDesc;
				UiHandler.sendEmptyMessage(ToastShow);
				uploadResult = toastString;
			}
		}else{
			Log.e(TAG, "uploadPictureByPost(), Post方式请求失败");
			uploadResult = "上传失败";
		}
		} finally {
			// The disconnect runs in finally, so the connection is released even when writing,
			// reading or parsing throws.
			urlConn.disconnect();
		}
		return uploadResult;
	}
	
	
	/**
	 * Joins the entries as key=value pairs separated by "&", encoding each value with the given
	 * charset. For example, {a="1 2"} gives "a=1+2". Pair order follows the map's iteration order,
	 * which a HashMap does not fix.
	 */
	public static StringBuffer getRequestData(Map<String, String> params, String encode) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
	        for (Map.Entry<String, String> entry : params.entrySet()) {
	            stringBuffer.append(entry.getKey())
	                    .append("=")
	                    .append(URLEncoder.encode(entry.getValue(), encode))
	                    .append("&");
	        }
	        // Removes the trailing "&". With an empty map the buffer is empty, so this throws; the
	        // catch prints it and an empty buffer is returned.
	        stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }
    /*
     * Function :   根据服务器返回结果，构造相应的字符串
     * Param    :	inputStream 服务器返回的数据流
     * Return   :   服务器响应字节流相应的字符串
     */
    public static String readResponseResult(InputStream inputStream) {
        // Reads the whole stream into memory and decodes it with the platform default charset. If
        // a read fails partway, the bytes gathered so far are returned.
        String resultData = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
			// Each read fills at most 1024 bytes, and only the count returned is copied, so a
			// short last chunk does not carry old bytes.
			while((len=inputStream.read(data)) != -1) {
			    byteArrayOutputStream.write(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
        try {
			// This logs the reusable read buffer, not the result, so it shows the last chunk plus
			// any bytes left over from an earlier, longer read.
			Log.e(TAG, "data == "+new String(data, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }
	
	/** 将int转为低字节在前，高字节在后的byte数组 */
	private static byte[] intToBytes(int n){
		// Writes the lowest byte first. For example, n = 0x01020304 gives {0x04, 0x03, 0x02,
		// 0x01}, and a negative n keeps its sign bits in result[3].
		byte[] result = new byte[4];
		result[3] = (byte) ((n >> 24) & 0xFF);
		result[2] = (byte) ((n >> 16) & 0xFF);
		result[1] = (byte) ((n >> 8) & 0xFF);
		result[0] = (byte) (n & 0xFF);
		return result;
	}
	
	/** 将低字节在前，高字节在后的4字节数组转为int值 */
	private static int bytesToInt(byte[] src) { 
		int value;
        // Masking each byte with 0xFF stops sign extension before shifting. For example, {0x04,
        // 0x03, 0x02, 0x01} gives 0x01020304. The array needs at least four elements, or an index
        // exception is thrown.
        value = (int) ((src[0]  & 0xFF)
                | ((src[1] & 0xFF)<<8)
                | ((src[2] & 0xFF)<<16)
                | ((src[3] & 0xFF)<<24));
        return value;
	}
}
