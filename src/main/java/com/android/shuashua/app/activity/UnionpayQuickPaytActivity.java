/*
 * Lets the user pay an amount with a bank card, either a card already bound to the account or a
 * new card typed into a form. onCreate starts a worker thread that asks the gateway for the bound
 * cards. When the reply has been handled, UiHandler shows either the new-card form (initView1) or
 * the bound-card screen with an amount field (initView2). Payment type 1 (quick pay) needs an SMS
 * code first: getUnionpayQuickPayverification requests it and stores the returned order id and
 * date, and unionpayQuickPay sends them back with the code. Type 2 (certification pay) skips the
 * code and may open a returned URL in BrowserActivity. The chosen card, type and screen live in
 * static fields plus a SharedPreferences file, so the last chosen card is restored on the next
 * visit.
 */
package com.android.shuashua.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.adapter.BoundBankCardListAdapter;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.fragment.HomeFragment;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CheckBankCardNo;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.DateUtil;
import com.android.shuashua.app.util.MonPickerDialog;
import com.android.shuashua.app.util.RSAUtil;
import com.android.shuashua.app.util.StringUtil;
import com.android.shuashua.app.view.SelectPopupWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is itself the click and touch listener for the views of both layouts, so onClick
 * and onTouch switch on view ids from whichever layout is current.
 */
@SuppressLint("NewApi")
public class UnionpayQuickPaytActivity extends Activity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "UnionpayQuickPaytActivity";
	/**
	 * Same object as this; anonymous handlers and threads use it to reach the activity for toasts,
	 * dialogs and new intents.
	 */
	private UnionpayQuickPaytActivity activity;
	
	/**
	 * The what codes handled by UiHandler: 1 shows ToastString, 2 picks the layout from
	 * isHasBindingBank, 3 dismisses the progress dialog opened by PosApplication.dialogToast.
	 */
	private static final int ToastShow = 1;
	private static final int updateView = 2;
	private static final int DialogToastDismiss = 3;
	
	/**
	 * Worker threads write the message here and then send ToastShow. The handler reads the field
	 * only when it runs, so a second write before that changes the text shown.
	 */
	private static String ToastString = "";
	/**
	 * orderNo and orderDate come from the P000 reply of the SMS code request and are sent back
	 * with a type 1 payment; a successful payment reply overwrites them.
	 */
	private static String orderNo = "";
	private static String orderDate = "";
	/**
	 * Amount in the smallest currency unit as a decimal string, e.g. 12.3 becomes
	 * Math.round(1230.0) = 1230, stored as "1230".
	 */
	private static String amountString = "";
	
	/**
	 * Details of the card currently chosen. They are static, so they outlive this activity
	 * instance, and onDestroy clears them only when the form screen was showing.
	 */
	protected static String idCardNo = "";
	protected static String bankCardNo = "";
	protected static String bankName = "";
	protected static String bankCode = "";
	protected static String cardIndex = "";
	protected static String expirationDate = "";
	protected static String cvv = "";
	protected static String codeUrl = "";
	
	public static int selectedItem = -1;// 选择的卡下标，默认选中第一张卡
	public static int selectPyamentType = 1;// 支付类型，1为银联快捷支付，2为银联认证支付
	public static int initViewTag = 1;// 标记绑定卡列表，1为绑定界面，2为选择卡列表界面
	
	/**
	 * Guards the detailed log calls below; while it is false, only the unguarded Log.e lines run.
	 */
	private static boolean isShowLog = false;
	
	/**
	 * Amount in main units (yuan). It starts from the launch intent and is replaced from
	 * amountEdit on the bound-card screen.
	 */
	private static double amount = 0.00;
	/**
	 * Written by the card list request: true once the server returns at least one card. It decides
	 * which screen updateView shows and how back navigation behaves.
	 */
	public static boolean isHasBindingBank = false;
	/**
	 * True while the form is for a new card. While it is true, no cardIndex is sent in the code
	 * request or the payment request.
	 */
	private static boolean isNewAdd = true;// 标记是否新增绑定信用卡
	
	/**
	 * Filled by the card list thread and cleared in onCreate. The same list object is handed to
	 * BoundBankCardListAdapter.bankCardList, so both see the same entries.
	 */
	public static ArrayList<PosApplication.BankCardInformation> bankCardList = new ArrayList<PosApplication.BankCardInformation>();
	
	private Context context;
	/**
	 * Holds the launch intent first; later it is reused for the intents that start
	 * BrowserActivity, TradeSuccessActivity and UploadPictureActivity.
	 */
	private static Intent intent;
	
	private EditText bankCardNoEdit;
	private EditText bankNameEdit;
	private TextView nameEdit;
	private TextView idCardNoEdit;
	private EditText expirationDateEdit;
	private EditText cvvEdit;
	
	private TextView unionpayQuickPayText;
	private TextView phoneText;
	private EditText verificationEdit;
	private TextView getVerificationText;
	
	private TextView bankNameText;
	private TextView bankCardNoText;
	private TextView amountText;
	private ListView listView;
	
	private ImageButton backBtn;
	private CheckBox cb_remember;
	private BoundBankCardListAdapter bankCardListAdapter;
	private SelectPopupWindow menuWindow;

	/**
	 * Created in onCreate on the main thread, so its messages run there. Worker threads use it to
	 * touch the UI.
	 */
	private static Handler UiHandler;
	
	private ImageView bankImage;
	private ImageView addImage;
	private LinearLayout moreLayout;
	private RelativeLayout addLayout;
	/**
	 * Keeps the month last picked, so the picker dialog opens on it the next time.
	 */
	private Calendar calendar = Calendar.getInstance();
	private LinearLayout phoneNoLayout;
	private ImageView unionpayCertificationPayButton;
	private ImageView unionpayFastPayButton;
	private RelativeLayout unionpayCertificationPayLayout;
	private RelativeLayout unionpayFastPayLayout;
	private ImageView unionpayCertificationPayIcon;
	private ImageView unionpayFastPayIcon;
	private TextView unionpayCertificationPayText;
	private TextView unionpayFastPayText;
	
	private EditText amountEdit;
	private ImageView selectedImage;
	private ImageView removeAmount;
	
	/**
	 * Keys in the preferences file for the last chosen card and for the card count seen last time.
	 * initView2 compares that count with the new list size to tell added or removed cards apart.
	 */
	private static final String BankNameKey = "BankNameKey";
	private static final String BankNoKey = "BankNoKey";
	private static final String bankCodeKey = "bankCodeKey";
	private static final String cardIndexKey = "cardIndexKey";
	private static final String selectedItemKey = "selectedItemKey";
	private static final String BankCardListSizeKey = "BankCardListSizeKey";
	
	/**
	 * Static handle on the preferences file opened in onCreate; the card list thread and the
	 * dialogs write to it through the shared editor.
	 */
	public static SharedPreferences bankCardInformationPrefers;
	public static SharedPreferences.Editor bankCardInformationEditor;
	
	private Dialog bankCardListDialog;

	/**
	 * Set to true after a failed type 1 payment. It blocks the next payment attempt until a new
	 * code is requested; onResume and get_verification_id reset it.
	 */
	public boolean isReacquireVerificationCode = false;
	/**
	 * 60 second countdown on the get-code button; onDestroy and switching to the new-card form
	 * cancel it.
	 */
	private TimeCount2 timeCount2;
	
	private View.OnClickListener btnlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn_id:
				if (bankCardListDialog != null) {
					bankCardListDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the amount is read and the preferences are opened before the list request
		// starts, because the request thread uses the editor.
		super.onCreate(savedInstanceState);
		activity = this;
		context = this;
		
		Log.e(TAG, "onCreate().");
		// The launch intent gives the amount in main units; it is converted right away to the
		// smallest unit for the request payloads.
		intent = getIntent();
		amount = intent.getDoubleExtra("amount", 00.0);
		Log.e(TAG, "onCreate(). amount == " + amount);
		amountString = String.valueOf(Math.round(amount * 100));
		Log.e(TAG, "onCreate(). amountString == " + amountString);
		
		// Both the preferences handle and its editor are static, so every instance shares the same
		// editor.
		bankCardInformationPrefers = getSharedPreferences("yizhanggui_sharedPreferences", MODE_PRIVATE);
		bankCardInformationEditor = bankCardInformationPrefers.edit();
		
		// Both card lists are cleared before the request refills them; otherwise cards from an
		// earlier visit would be appended twice, as the lists are static.
		if (bankCardList != null) {
			bankCardList.clear();
		}
		
		if (BoundBankCardListAdapter.bankCardList != null) {
			BoundBankCardListAdapter.bankCardList.clear();
		}
		// 查询已经绑定银行卡信息
		getAccountBankCardInformation("", "", "", "");
		// These logs run right after the request thread starts, so they usually show the values
		// from before the reply.
		Log.e(TAG, "onCreate(). isHasBindingBank == " + isHasBindingBank);
		Log.e(TAG, "onCreate(). bankCardList.size() == " + bankCardList.size());
		// calendar is reset to now, so the month picker starts at the current month.
		calendar = Calendar.getInstance();
		
		// The handler is the only place the layout is chosen: the list request posts updateView
		// after its reply, and isHasBindingBank, set by that thread, picks the screen.
		UiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ToastShow:
					Toast.makeText(activity, ToastString, Toast.LENGTH_SHORT).show();
					break;
				// Example: an empty card list leaves isHasBindingBank false and shows the new-card
				// form; one or more cards show the bound-card screen.
				case updateView:
					Log.e(TAG, "case updateView: isHasBindingBank == " + isHasBindingBank);
					if (!isHasBindingBank) {
						initView1();
					} else {
						initView2();
					}
					break;
				case DialogToastDismiss:
					Log.e(TAG, "case DialogToastDismiss:");
					// Closes the progress dialog opened before a payment request.
					PosApplication.dialogToastDismiss(activity);
					break;

				default:
					break;
				}
			}
		};		
	}
	
	/**
	 * Shows the new-card form. It first resets the chosen card and sets type 1, because only type
	 * 1 can bind a new card. initViewTag 1 later steers onClick and the back key.
	 */
	private void initView1() {
		initViewTag = 1;
		selectPyamentType = 1;// 默认选择银联快捷支付
		selectedItem = -1;
		bankCardNo = "";
		bankName = "";
		expirationDate = "";
		cvv = "";
		cardIndex = "";

		// setContentView replaces the whole view tree, so every widget reference used on this
		// screen is looked up again below.
		setContentView(R.layout.unionpay_fast_pay_layout);
		
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		
		getVerificationText = (TextView) findViewById(R.id.get_verification_id);
		getVerificationText.setOnClickListener(this);
		
		unionpayQuickPayText = (TextView) findViewById(R.id.finish_id);
		unionpayQuickPayText.setOnClickListener(this);
		
		nameEdit = (TextView) findViewById(R.id.name_edit_id);
		nameEdit.setText(PosApplication.name);
		nameEdit.setTextColor(getResources().getColor(R.color.ivory_black));
		
		phoneText = (TextView) findViewById(R.id.phone_no_id);
		phoneText.setText(PosApplication.phoneNumber);
		phoneText.setTextColor(getResources().getColor(R.color.ivory_black));
		
		idCardNoEdit = (TextView) findViewById(R.id.id_card_no_edit_id);
		cb_remember = (CheckBox) findViewById(R.id.cb_remember);

		// The result is written back into PosApplication.IdCradNo, so later screens read the
		// processed value and not the raw one.
		PosApplication.IdCradNo = PosApplication.idCardNoSubstring(PosApplication.IdCradNo);
		idCardNoEdit.setText(PosApplication.IdCradNo);
		idCardNoEdit.setTextColor(getResources().getColor(R.color.ivory_black));
		
		// Touch clears the placeholder text, and finish_id reads the typed number from here when
		// isNewAdd is set.
		bankCardNoEdit = (EditText) findViewById(R.id.bank_card_no_edit_id);
		bankCardNoEdit.setOnClickListener(this);
		bankCardNoEdit.setOnTouchListener(this);
		
		// This field has only a touch listener. Touching it opens the month picker, which writes
		// the value as yyMM.
		expirationDateEdit = (EditText) findViewById(R.id.expiration_date_edit_id);
		expirationDateEdit.setOnTouchListener(this);
		
		cvvEdit = (EditText) findViewById(R.id.cvv_edit_id);
		cvvEdit.setOnClickListener(this);
		cvvEdit.setOnTouchListener(this);
		
		amountText = (TextView) findViewById(R.id.amount_text_id);
		// On this screen the amount cannot be edited. It shows the launch amount, or the amount
		// checked in add_layout_id before the switch.
		amountText.setText("￥" + PosApplication.format(amount));
		
		verificationEdit = (EditText) findViewById(R.id.verification_code_edit_id);
		verificationEdit.setOnTouchListener(this);
		verificationEdit.setText("");
		
		// Makes finish_id and get_verification_id check the form fields and leave cardIndex out of
		// the requests.
		isNewAdd = true; 
	}
	
	/**
	 * Shows the bound-card screen. It first decides which card in bankCardList is the current one
	 * by comparing the list size with the count saved in preferences. Then it builds the header
	 * for that card and sets the two payment-type rows from the switches in HomeFragment.
	 */
	private void initView2() {
		Log.e(TAG, "initView2()");
		initViewTag = 2;// 默认为选择卡列表界面
		selectPyamentType = 2;// 默认选择银联认证支付
		
		// The saved index wins over the in-memory one; the default is used only when nothing has
		// been saved.
		selectedItem = bankCardInformationPrefers.getInt(selectedItemKey, selectedItem);
		if (isShowLog)
			Log.e(TAG, "initView2(). selectedItem 1== " + selectedItem);
		if (isShowLog)
			Log.e(TAG, "initView2(). bankCardList.size() == " + bankCardList.size());
		if (isShowLog)
			Log.e(TAG, "initView2(). bankCardInformationPrefers.getInt(BankCardListSizeKey, 0) == " + bankCardInformationPrefers.getInt(BankCardListSizeKey, 0));
		
		// bankCardList变少，说明有卡被解绑了，优先恢复上次保存的卡，找不到则选第一个
		if (bankCardList.size() > 0 && bankCardList.size() < bankCardInformationPrefers.getInt(BankCardListSizeKey, 0)) {
			// Example: the saved count is 3 and the server now returns 2. Index 0 is the fallback,
			// and the loop moves to the card whose number matches the saved one; with no break,
			// the last match wins.
			selectedItem = 0;
			// 保存bankCardList.size().
			bankCardInformationEditor.putInt(BankCardListSizeKey, bankCardList.size());
			bankCardInformationEditor.commit();
			// The saved card number; when nothing is saved, the number currently held in memory is
			// used.
			String cardNo = bankCardInformationPrefers.getString(BankNoKey, bankCardNo);
			if (isShowLog)
				Log.e(TAG, "initView2(). cardNo== " + cardNo);
			for (int i = 0; i < bankCardList.size(); i++) {
				if (isShowLog)
					Log.e(TAG, "initView2(). bankCardList.get(" + i + ").bankCardNumber== " + bankCardList.get(i).bankCardNumber);
				if (cardNo.equals(bankCardList.get(i).bankCardNumber)) {
					selectedItem = i;
				}
			}

			// selectedItem is at most size - 1 here, because it is either 0 or a loop index.
			bankName = bankCardList.get(selectedItem).bankName;
			bankCardNo = bankCardList.get(selectedItem).bankCardNumber;
			bankCode = bankCardList.get(selectedItem).bankCode;
			cardIndex = bankCardList.get(selectedItem).cardIndex;
			if (isShowLog)
				Log.e(TAG, "initView2(), bankCardList.get(selectedItem).cardIndex == " + bankCardList.get(selectedItem).cardIndex);

			if (isShowLog)
				Log.e(TAG, "initView2(). bankName 11== " + bankName);
			if (isShowLog)
				Log.e(TAG, "initView2(). bankCardNo 11== " + bankCardNo);
			if (isShowLog)
				Log.e(TAG, "initView2(). bankCode 11== " + bankCode);
			if (isShowLog)
				Log.e(TAG, "initView2(). cardIndex 11== " + cardIndex);
			
			// The choice is saved at once, so the restore branch below and the next visit read the
			// same card.
			bankCardInformationEditor.putInt(selectedItemKey, selectedItem);
			bankCardInformationEditor.putString(BankNameKey, bankName);
			bankCardInformationEditor.putString(BankNoKey, bankCardNo);
			bankCardInformationEditor.putString(bankCodeKey, bankCode);
			bankCardInformationEditor.putString(cardIndexKey, cardIndex);
			bankCardInformationEditor.commit();
		}

		// 添加了新卡
		if (bankCardList.size() > bankCardInformationPrefers.getInt(BankCardListSizeKey, 0)) {
			// Example: the saved count is 2 and the list now has 3. The new count is saved and the
			// first card becomes current. After the branch above has run, this test fails, because
			// that branch already saved the smaller size.
			bankCardInformationEditor.putInt(BankCardListSizeKey, bankCardList.size());
			bankCardInformationEditor.commit();
			
			bankName = bankCardList.get(0).bankName;
			bankCardNo = bankCardList.get(0).bankCardNumber;
			bankCode = bankCardList.get(0).bankCode;
			if (isShowLog)
				Log.e(TAG, "initView2(), bankCardList.get(0).cardIndex 22== " + bankCardList.get(0).cardIndex);
			cardIndex = bankCardList.get(0).cardIndex;
			selectedItem = 0;
			if (isShowLog)
				Log.e(TAG, "initView2(). bankName 1== " + bankName);
			if (isShowLog)
				Log.e(TAG, "initView2(). bankCardNo 1== " + bankCardNo);
			if (isShowLog)
				Log.e(TAG, "initView2(). bankCode 1== " + bankCode);
			if (isShowLog)
				Log.e(TAG, "initView2(). cardIndex 333333333== " + cardIndex);
			
			bankCardInformationEditor.putInt(selectedItemKey, selectedItem);
			bankCardInformationEditor.putString(BankNameKey, bankName);
			bankCardInformationEditor.putString(BankNoKey, bankCardNo);
			bankCardInformationEditor.putString(bankCodeKey, bankCode);
			bankCardInformationEditor.putString(cardIndexKey, cardIndex);
			bankCardInformationEditor.commit();
			// 卡数量未变且已有选中记录时，恢复上次选中的卡
		} else if (bankCardList.size() > 0 && -1 != selectedItem) {
			// The counts match and a choice exists, so the last saved card is restored from
			// preferences, with the in-memory values as defaults.
			bankName = bankCardInformationPrefers.getString(BankNameKey, bankName);
			bankCardNo = bankCardInformationPrefers.getString(BankNoKey, bankCardNo);
			bankCode = bankCardInformationPrefers
					.getString(bankCodeKey, bankCode);
			cardIndex = bankCardInformationPrefers.getString(cardIndexKey, cardIndex);
			if (isShowLog)
				Log.e(TAG, "initView2(). cardIndex 444444444 == " + bankCardInformationPrefers.getString(cardIndexKey, cardIndex));
			
			// 只剩一张卡时直接取第一张
			if (isShowLog)
				Log.e(TAG, "initView2(). bankCardList.size() == " + bankCardList.size());
			// When nothing usable was saved, or only one card remains, the first card is forced,
			// so the header never shows an empty number.
			if ("".equals(bankCardNo) || 1 == bankCardList.size()) {
				bankName = bankCardList.get(0).bankName;
				bankCardNo = bankCardList.get(0).bankCardNumber;
				bankCode = bankCardList.get(0).bankCode;
				if (isShowLog)
					Log.e(TAG, "initView2(). bankCardList.get(0).cardIndex 55555 == " + bankCardList.get(0).cardIndex);
				cardIndex = bankCardList.get(0).cardIndex;
				selectedItem = 0;

				if (isShowLog)
					Log.e(TAG, "initView2(). bankName 55555 == " + bankName);
				if (isShowLog)
					Log.e(TAG, "initView2(). bankCardNo 55555 == " + bankCardNo);
				if (isShowLog)
					Log.e(TAG, "initView2(). bankCode 55555 == " + bankCode);
				if (isShowLog)
					Log.e(TAG, "initView2(). cardIndex 55555 == " + cardIndex);
				
				bankCardInformationEditor.putInt(selectedItemKey, selectedItem);
				bankCardInformationEditor.putString(BankNameKey, bankName);
				bankCardInformationEditor.putString(BankNoKey, bankCardNo);
				bankCardInformationEditor.putString(bankCodeKey, bankCode);
				bankCardInformationEditor.putString(cardIndexKey, cardIndex);
				bankCardInformationEditor.commit();
			}
		}
		
		if (isShowLog)
			Log.e(TAG, "initView2(). selectedItem == " + selectedItem);
		if (isShowLog)
			Log.e(TAG, "initView2(). bankName == " + bankName);
		if (isShowLog)
			Log.e(TAG, "initView2(). bankCardNo == " + bankCardNo);
		if (isShowLog)
			Log.e(TAG, "initView2(). bankCode == " + bankCode);
		if (isShowLog)
			Log.e(TAG, "initView2(). cardIndex == " + cardIndex);
		
		// Bound-card layout; this screen also has the amount field, the two payment-type rows and
		// the button that opens the card list.
		setContentView(R.layout.unionpay_fast_pay_layout3);
		
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		
		addImage = (ImageView) findViewById(R.id.add_icon_id);
		addImage.setOnClickListener(this);
		
		unionpayQuickPayText = (TextView) findViewById(R.id.finish_id);
		unionpayQuickPayText.setOnClickListener(this);
		getVerificationText = (TextView) findViewById(R.id.get_verification_id);
		getVerificationText.setOnClickListener(this);
		
		phoneText = (TextView) findViewById(R.id.phone_no_id);
		phoneText.setText(PosApplication.phoneNumber);
		
		bankCardNoText = (TextView) findViewById(R.id.bank_card_no_id);

		amountEdit = (EditText) findViewById(R.id.amount_id);
		// Trims the decimal part of the typed amount to two places as the user types.
		amountEdit.addTextChangedListener(new DoubleTextWatcher());
		
		removeAmount = (ImageView) findViewById(R.id.remove_amount_icon_id);
		removeAmount.setOnClickListener(this);
		
		verificationEdit = (EditText) findViewById(R.id.verification_code_edit_id);
		verificationEdit.setOnTouchListener(this);
		verificationEdit.setText("");
		
		Log.e(TAG, "initView2(). bankCardList.size() == " + bankCardList.size());
		// The adapter reads the static list, so it is set before the adapter is built.
		BoundBankCardListAdapter.bankCardList = bankCardList;
		bankCardListAdapter = new BoundBankCardListAdapter(activity);
		listView = (ListView) findViewById(R.id.bank_card_list_id);
		
		// From here on, requests send cardIndex and skip the new-card field checks.
		isNewAdd = false;
		
		bankNameText = (TextView) findViewById(R.id.bank_card_name_text_id);
		bankNameText.setText(bankName);
		
		bankCardNoText = (TextView) findViewById(R.id.bank_card_no_id);
		// The shown number goes through PosApplication.cardNoSubstring; bankCardNo itself keeps
		// the value that came from cardNoCipher.
		bankCardNoText.setText(PosApplication.cardNoSubstring(bankCardNo));
		
		bankImage = (ImageView) findViewById(R.id.bank_icon_id);
		selectedImage = (ImageView) findViewById(R.id.selcte_bank_id);
		selectedImage.setBackgroundResource(R.drawable.selected_icon);
		
		// Picks the header icon from the bank code of the current card; updateBankCardInfor
		// repeats the same table after a card is picked in the dialog.
		if ("BOC".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.china_bank_icon);
		} else if ("ABC".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.agricultural_bank_of_china_icon);
		} else if ("BOCM".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.bank_of_communications);
		} else if ("SPDB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.spdb_bank_icon);
		} else if ("CMBC".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.cmbc_bank_icon);
		} else if ("ICBC".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.icbc_bank_icon);
		} else if ("CEBB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.cebb_bank_icon);
		} else if ("CEBB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.cebb_bank_icon);
		} else if ("CCB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.ccb_bank_icon);
		} else if ("PAB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.ping_an_bank_icon);
		} else if ("PSBC".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.china_post_icon);
		} else if ("PSBC".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.china_post_icon);
		} else if ("GDB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.guangdong_development_bank_icon);
		} else if ("CIB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.societe_generale_icon);
		} else if ("BSB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.baoshang_bank_icon);
		} else if ("BOB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.bank_of_beijing_icon);
		} else if ("BOJ".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.boj_icon);
		} else if ("BOS".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.bos_icon);
		} else if ("CITI".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.citi_icon);
		} else if ("CNCB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.cncb_icon);
		} else if ("GZCB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.gzcb_icon);
		} else if ("HXB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.hxb_icon);
		} else if ("NBCB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.nbcb_icon);
		} else if ("NJCB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.njcb_icon);
		} else if ("SCB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.scb_icon);
		} else if ("WZCB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.wzcb_icon);
		} else if ("QTCB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.qtcb_icon);
		} else if ("CMB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.cmb_icon);
		} else {
			// Any bank code not in the table gets the generic card icon.
			bankImage.setBackgroundResource(R.drawable.unionpay_type_icon2);
		}
		
		moreLayout = (LinearLayout) findViewById(R.id.more_layout_id);
		moreLayout.setOnClickListener(this);
		
		addLayout = (RelativeLayout) findViewById(R.id.add_layout_id);
		addLayout.setOnClickListener(this);
		
		phoneNoLayout = (LinearLayout) findViewById(R.id.phone_no_layout_id);
		
		unionpayCertificationPayButton = (ImageView) findViewById(R.id.unionpay_certification_pay_id);
		// Defaults before the switches are read: type 2 selected and type 1 unselected, matching
		// selectPyamentType = 2 set above.
		unionpayCertificationPayButton.setBackgroundResource(R.drawable.selected_icon2);
		unionpayCertificationPayButton.setOnClickListener(this);
		
		unionpayFastPayButton = (ImageView) findViewById(R.id.unionpay_fast_pay_id);
		unionpayFastPayButton.setOnClickListener(this);
		unionpayFastPayButton.setBackgroundResource(R.drawable.not_selected_icon2);
		
		unionpayCertificationPayLayout = (RelativeLayout) findViewById(R.id.unionpay_certification_pay_layout_id);
		unionpayCertificationPayLayout.setOnClickListener(this);
		
		unionpayFastPayLayout = (RelativeLayout) findViewById(R.id.unionpay_fast_pay_layout_id);
		unionpayFastPayLayout.setOnClickListener(this);
		
		unionpayCertificationPayIcon = (ImageView) findViewById(R.id.unionpay_type_icon1_id);
		unionpayFastPayIcon = (ImageView) findViewById(R.id.unionpay_type_icon2_id);
		
		unionpayCertificationPayText = (TextView) findViewById(R.id.unionpay_certification_pay_text_id);
		unionpayFastPayText = (TextView) findViewById(R.id.unionpay_fast_pay_text_id);
		
		// Row labels are built from the rates held in HomeFragment.
		unionpayCertificationPayText.setText("银联快捷"+" "+HomeFragment.unionpayAuthenticationPayRate+"+2元\nD+0秒到"+" "+"无需提现");
		unionpayFastPayText.setText("银联快捷 (有积分)"+" "+HomeFragment.unionpayQuickPayRate+"+2元\nD+0秒到"+" "+"无需提现");
		
		// Example: both switches are "1". Type 2 stays selected, the type 1 row is enabled but
		// drawn unselected, and the phone row is hidden. With only type 1 open, type 1 is chosen
		// and the phone row is shown.
		if ("1".equals(HomeFragment.isUnionpayCertificationPayOpen)) {
			selectPyamentType = 2;
			unionpayCertificationPayButton.setEnabled(true);
			unionpayCertificationPayLayout.setEnabled(true);
			unionpayCertificationPayButton.setBackgroundResource(R.drawable.selected_icon2);
			unionpayCertificationPayIcon.setBackgroundResource(R.drawable.unionpay_type_icon2);
			unionpayCertificationPayText.setTextColor(getResources().getColor(R.color.ivory_black));
		} else if ("0".equals(HomeFragment.isUnionpayCertificationPayOpen)) {
			unionpayCertificationPayButton.setEnabled(false);
			unionpayCertificationPayLayout.setEnabled(false);
			unionpayCertificationPayButton.setBackgroundResource(R.drawable.not_selected_icon2);
			unionpayCertificationPayIcon.setBackgroundResource(R.drawable.unionpay_type_disable_icon2);
			unionpayCertificationPayText.setTextColor(getResources().getColor(R.color.gray_2));
		}
		
		// Any value other than "1" or "0" leaves that row as the layout and the defaults above set
		// it.
		if ("1".equals(HomeFragment.isUnionFastPayOpen)) {
			unionpayFastPayButton.setEnabled(true);
			unionpayFastPayLayout.setEnabled(true);
			unionpayFastPayButton.setBackgroundResource(R.drawable.selected_icon2);
			unionpayFastPayIcon.setBackgroundResource(R.drawable.unionpay_type_icon2);
			unionpayFastPayText.setTextColor(getResources().getColor(R.color.ivory_black));
			if ("0".equals(HomeFragment.isUnionpayCertificationPayOpen)) {
				phoneNoLayout.setVisibility(View.VISIBLE);
				selectPyamentType = 1;
			} else {
				unionpayFastPayButton.setBackgroundResource(R.drawable.not_selected_icon2);
				phoneNoLayout.setVisibility(View.GONE);
			}
		} else if ("0".equals(HomeFragment.isUnionFastPayOpen)) {
			unionpayFastPayButton.setEnabled(false);
			unionpayFastPayLayout.setEnabled(false);
			unionpayFastPayButton.setBackgroundResource(R.drawable.not_selected_icon2);
			unionpayFastPayIcon.setBackgroundResource(R.drawable.unionpay_type_disable_icon2);
			unionpayFastPayText.setTextColor(getResources().getColor(R.color.gray_2));
			// With both types closed, the pay button is disabled and greyed, so onClick never gets
			// finish_id on this screen.
			if ("0".equals(HomeFragment.isUnionpayCertificationPayOpen)) {
				unionpayQuickPayText.setEnabled(false);
				unionpayQuickPayText.setBackgroundResource(R.drawable.gray_corners_bg);
			}
		}
		
		Log.e(TAG, "getAccountBankCardInformation(), selectPyamentType == " + selectPyamentType);
		
		// Focusing the amount field and opening the keyboard is posted 300 ms later, after
		// setContentView, so it runs once the new layout is in place.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				amountEdit.requestFocus();
				InputMethodManager inputManager =
						(InputMethodManager)amountEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(amountEdit, 0);
			}
		}, 300);
	}
	
	/**
	 * 请求卡列表
	 * @param phoneNo
	 * @param cerId
	 * @param cardNo
	 */
	private void getAccountBankCardInformation(final String phoneNo,
			final String cerId, final String cardNo, String address) {
		// Runs the card list request on a new thread, since it does network I/O. It fills
		// bankCardList and the static card fields, then lets UiHandler pick the screen; the four
		// parameters are not put in the payload.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String uri = "https://pay.example/payment-gate-app-web/appgateway/appReq";
					final HttpPost httppost = PosApplication
							.getHttpPostInstance(uri);
					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();

						// The request body is an empty JSON object, AES-encrypted with
						// CodingUtil.aesKey; the same key goes along RSA-encrypted with
						// ApiSender.publicKey, so the server can read the body.
						JSONObject data = new JSONObject();
						try {
							String encryptedDatas = AESCipher.aesEncryptString(
									data.toString(), CodingUtil.aesKey);
							nvps.add(new BasicNameValuePair("data",
									encryptedDatas));
							nvps.add(new BasicNameValuePair("aesKey",
									RSAUtil.encByPublic(CodingUtil.aesKey,
											ApiSender.publicKey,
											"RSA/ECB/PKCS1Padding")));
						} catch (Exception e1) {
							// If encryption fails, only a stack trace is printed, and the request
							// still goes out without the data and aesKey fields.
							e1.printStackTrace();
						}// 加载参数：
						// cmdcode selects the gateway operation; the other fields identify the
						// session, device and app and are the same in every request in this class.
						nvps.add(new BasicNameValuePair("cmdcode",
								"accountCardHandler"));
						nvps.add(new BasicNameValuePair("tokenId",
								PosApplication.tokenId));
						nvps.add(new BasicNameValuePair("driverId",
								PosApplication.szImei));
						nvps.add(new BasicNameValuePair("version", "1.0"));
						nvps.add(new BasicNameValuePair("terType", "Android"));
						nvps.add(new BasicNameValuePair("packageName",
								"com.android.shuashua.app"));
						httppost.setEntity(new UrlEncodedFormEntity(nvps,
								"UTF-8"));
						HttpResponse response = PosApplication
								.getNewHttpClient().execute(httppost);// post请求
						int code = response.getStatusLine().getStatusCode();// 返回码

						Log.e(TAG, "getAccountBankCardInformation(), code == "
								+ code);
						// Only a 200 reply is parsed. Any other status falls through to the
						// updateView message below with the lists left empty.
						if (code == 200) {
							String receivedData = EntityUtils.toString(response
									.getEntity());// 获取应答内容
							JSONObject jsonObj = new JSONObject(receivedData);
							String respCode = jsonObj.getString("respCode");
							String respMsg = jsonObj.getString("respMsg");
							Log.e(TAG, "getAccountBankCardInformation(), respCode == " + respCode);
							Log.e(TAG, "getAccountBankCardInformation(), respMsg == " + respMsg);
							// "0000" marks success. Its data field holds an AES-encrypted JSON
							// array with one object per bound card.
							if ("0000".equals(respCode)) {
								if (!jsonObj.isNull("data")) {
									String encryptedData = jsonObj
											.getString("data");
									String getData = new String(
											AESCipher
													.aesDecryptString(
															encryptedData,
															CodingUtil.aesKey));

									JSONArray dataList = new JSONArray(getData);

									if (isShowLog)
										Log.e(TAG, "getAccountBankCardInformation(), dataList is " + dataList);
									
									if (dataList == null || "".equals(dataList)
											|| dataList.length() <= 0) {
										// Empty list: the count 0 is saved, so a later non-empty
										// list counts as added cards, and the form is shown after
										// 1 s. The early return skips the 500 ms message below.
										isHasBindingBank = false;
										
										// 保存bankCardList.size()
										bankCardInformationEditor.putInt(BankCardListSizeKey, bankCardList.size());
										bankCardInformationEditor.commit();
										
										// 未绑卡，显示绑卡界面
										UiHandler.sendEmptyMessageDelayed(updateView, 1000);
										if (isShowLog)
											Log.e(TAG, "getAccountBankCardInformation(), bankCardInformationPrefers.getInt(BankCardListSizeKey, -1) is " + bankCardInformationPrefers.getInt(BankCardListSizeKey, -1));
										return;
									} else {
										if (dataList.length() > 0) {
											isHasBindingBank = true;
										}
									}
									
									if (dataList != null || dataList.length() > 0) {
										Log.e(TAG,"getAccountBankCardInformation(), dataList.length() == "+ dataList.length());
										
										// Each card object is copied field by field; a missing or
										// JSON-null field leaves the default of
										// BankCardInformation in place.
										for (int i = 0; i < dataList.length(); i++) {
											PosApplication.BankCardInformation bankCardListInfo = new PosApplication.BankCardInformation();
											JSONObject dataValue = dataList.getJSONObject(i);
											if (!dataValue.isNull("createTime")) {
												bankCardListInfo.createDate = PosApplication.timeFormatToHourMinuteSecond(Long.valueOf(dataValue.getLong("createTime")));
											}
											
											if (!dataValue.isNull("accountId")) {
												bankCardListInfo.accountId = dataValue.getString("accountId");
											}
											if (!dataValue.isNull("cardIdcardNo")) {
												bankCardListInfo.cardIdcardNo = dataValue.getString("cardIdcardNo");
											}
											if (!dataValue.isNull("cardDc")) {
												bankCardListInfo.cardDc = dataValue.getString("cardDc");
											}
											// "01" and "02" set the shown card type to debit and
											// credit; other codes leave bankCardType untouched.
											if (bankCardListInfo.cardDc.equals("01")) {
												bankCardListInfo.bankCardType = "储蓄卡";
											} else if (bankCardListInfo.cardDc.equals("02")) {
												bankCardListInfo.bankCardType = "信用卡";
											}
											
											if (!dataValue.isNull("cardMobile")) {
												bankCardListInfo.cardMobile = dataValue.getString("cardMobile");
											}
											if (!dataValue.isNull("cardName")) {
												bankCardListInfo.cardName = dataValue.getString("cardName");
											}
											if (!dataValue.isNull("cardDc")) {
												bankCardListInfo.cardDc = dataValue.getString("cardDc");
											}
											if (!dataValue.isNull("status")) {
												bankCardListInfo.status = dataValue.getString("status");
											}
											if (!dataValue.isNull("validDate")) {
												bankCardListInfo.expirationDate = dataValue.getString("validDate");
											}
											if (!dataValue.isNull("cvv")) {
												bankCardListInfo.cvv = dataValue.getString("cvv");
												// The stored cvv is replaced by the masked string
												// from maskCardNo; values shorter than 14
												// characters become empty.
												bankCardListInfo.cvv = maskCardNo(bankCardListInfo.cvv);
											}
											if (!dataValue.isNull("bankCode")) {
												bankCardListInfo.bankCode = dataValue.getString("bankCode");
											}
											if (!dataValue.isNull("bankName")) {
												bankCardListInfo.bankName = dataValue.getString("bankName");
											}
											if (!dataValue.isNull("cardIndex")) {
												bankCardListInfo.cardIndex = dataValue.getString("cardIndex");
											}
											// The number stored for the card is the server's
											// cardNoCipher value, and that string is what later
											// requests send as cardNo.
											if (!dataValue.isNull("cardNoCipher")) {
												bankCardListInfo.bankCardNumber = dataValue.getString("cardNoCipher");
											}
											
											// The first card fills the static card fields.
											// initView2 may still replace them with the saved
											// choice.
											if (i == 0) {// 取列表中的第一张卡
												expirationDate = bankCardListInfo.expirationDate;
												bankName = bankCardListInfo.bankName;
												cardIndex = bankCardListInfo.cardIndex;
												bankCardNo = bankCardListInfo.bankCardNumber;
												bankCode = bankCardListInfo.bankCode;
											}
											if (isShowLog)
												Log.e(TAG,"getAccountBankCardInformation(), bankName == "+ bankName);
											if (isShowLog)
												Log.e(TAG,"getAccountBankCardInformation(), bankCardNo == "+ bankCardNo);
											if (isShowLog)
												Log.e(TAG,"getAccountBankCardInformation(), cardIndex == "+ cardIndex);

											bankCardList.add(bankCardListInfo);
										}
									}
									
									// Points the adapter's static list at this list object, so the
									// list dialog shows exactly these cards.
									BoundBankCardListAdapter.bankCardList = bankCardList;
								}
							} else if ("0001".equals(respCode)) {
								// "0001" starts a fresh login with the stored credentials through
								// PosApplication.loginThread; the list stays empty.
								PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
							} else {
								Log.e(TAG,"getAccountBankCardInformation(), dataList is null !");
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
								}
							});
						}
						// Sent for every reply that did not throw and did not hit the empty-list
						// return, including non-200 status codes.
						UiHandler.sendEmptyMessageDelayed(updateView, 500);
					} catch (ClientProtocolException e) {
						// An exception is only logged here and updateView is not posted, so
						// UiHandler picks no layout.
						Log.e(TAG,"getAccountBankCardInformation(), ClientProtocolException e == "+ e);
					} catch (IOException e) {
						Log.e(TAG, "getAccountBankCardInformation(), IOException e == " + e);
					} catch (Exception e) {
						Log.e(TAG, "getAccountBankCardInformation(), Exception e == " + e);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Static fields outlive this instance. The card fields and order data are wiped only when
	 * leaving from the form screen, so on the bound-card screen the current card carries over to
	 * the next visit. Cancelling the timer stops onTick from touching views after destroy.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy() isHasBindingBank == " + isHasBindingBank);
		Log.e(TAG, "onDestroy() initViewTag == " + initViewTag);
		amountString = "";
		if (1 == initViewTag) {
			bankName = "";
			bankCardNo = "";
			bankCode = "";
			expirationDate = "";
			orderNo = "";
			orderDate = "";
			cvv = "";
			cardIndex = "";
		}
		if (timeCount2 != null) {
			timeCount2.cancel();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Coming back to the screen allows paying again with the code already typed, even after a
		// failed attempt.
		super.onResume();
		isReacquireVerificationCode = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Touch handling for the form fields. On ACTION_DOWN it clears a field that still shows its
	 * placeholder text and sets the normal text color.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.bank_card_no_edit_id:
			Log.e(TAG, "case R.id.bank_card_no_edit_id:");
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (bankCardNoEdit.getText().toString().equals(getResources().getString(R.string.please_enter_your_credit_card_no))) {
					bankCardNoEdit.setText("");
					bankCardNoEdit.setTextColor(getResources().getColor(R.color.ivory_black));
				}
				break;
			}
			break;
		case R.id.expiration_date_edit_id:
			Log.e(TAG, "case R.id.expiration_date_edit_id:");
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.e(TAG, "case R.id.expiration_date_edit_id: MotionEvent.ACTION_DOWN:");
				if ("请输入信用卡有效期".equals(expirationDateEdit.getText().toString())) {
					expirationDateEdit.setText("");
					expirationDateEdit.setTextColor(getResources().getColor(R.color.ivory_black));
				}
				// Every touch-down on the expiry field opens the month picker, whatever the field
				// holds.
				selectMonthTime();
				break;
			}
			break;
		case R.id.cvv_edit_id:
			Log.e(TAG, "case R.id.cvv_edit_id:");
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (cvvEdit.getText().toString().equals("信用卡背面后三位数字")) {
					cvvEdit.setText("");
					cvvEdit.setTextColor(getResources().getColor(R.color.ivory_black));
				}
				break;
			}
			break;
		case R.id.verification_code_edit_id:
			Log.e(TAG, "case R.id.verification_code_edit_id:");
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getResources().getString(R.string.enter_verification_code).equals(verificationEdit.getText().toString()) 
						|| "".equals(verificationEdit.getText().toString())) {
					verificationEdit.setText("");
					verificationEdit.setTextColor(getResources().getColor(R.color.ivory_black));
				}
				break;
			}
			break;
		}
		// Returning false lets the EditText still handle the touch itself, so focus and the
		// keyboard work as usual.
		return false;
	}

	/**
	 * Month picker for the expiry date. The chosen year and month are put into calendar, and the
	 * field gets them as yyMM through DateUtil.clanderTodatetime.
	 */
	private void selectMonthTime() {
		new MonPickerDialog(this, 3, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Log.e(TAG, "case R.id.get_verification_id: year == " + year);
				Log.e(TAG, "case R.id.get_verification_id: monthOfYear == " + monthOfYear);

				calendar.set(Calendar.YEAR, year);
				// monthOfYear is zero-based like Calendar.MONTH, so setting it directly keeps the
				// month right when formatted.
				calendar.set(Calendar.MONTH, monthOfYear);
				expirationDateEdit.setText(DateUtil.clanderTodatetime(calendar, "yyMM"));							
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
	}
	
	/**
	 * One handler for all clickable views of both layouts. Ids that are missing from the current
	 * layout never arrive.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_id:
			Log.e(TAG, "case R.id.back_btn_id: initViewTag == " + initViewTag);
			Log.e(TAG, "case R.id.back_btn_id: isHasBindingBank == " + isHasBindingBank);
			// Example: on the form with no bound cards, back finishes. On the form opened from the
			// bound-card screen, back returns there. On the bound-card screen with cards, back
			// finishes. Any other mix does nothing.
			if (1 == initViewTag && !isHasBindingBank) {
				finish();
			} else if (1 == initViewTag && true == isNewAdd) {
				initView2();
			} else if (2 == initViewTag && true == isHasBindingBank) {
				finish();
			}
			break;
		case R.id.finish_id:
			Log.e(TAG, "case R.id.finish_id: selectPyamentType == " + selectPyamentType);
			// Amount checks apply only when cards are bound, because only then is the amount typed
			// in amountEdit; the form uses the launch amount.
			if (isHasBindingBank) {
				if (amountEdit.getText().toString().isEmpty() || ".".equals(amountEdit.getText().toString())) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_the_amount),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// PosApplication.format normalises the text before parsing, and amountString is
				// recomputed, so the request sends the checked value.
				amount = Double.valueOf(PosApplication.format(amountEdit.getText().toString()));
				amountString = String.valueOf(Math.round(amount * 100));
				// Limit check, e.g. 20000 is allowed and 20000.01 is refused.
				if (20000 < amount) {
					Toast.makeText(context, "最大金额不能超过2万", Toast.LENGTH_SHORT).show();
					return;
				}
				if (0 == amount) {
					Toast.makeText(context, getResources().getString(R.string.enter_the_amount), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Type 2 needs no SMS code: the payment goes out at once with transId "01" and
			// productId "0111" and no order data.
			if (2 == selectPyamentType) {// 银联认证支付
				PosApplication.dialogToast(activity, "", "正在操作...");
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs on its own thread because unionpayQuickPay does blocking network
						// I/O; the progress dialog stays open until its DialogToastDismiss.
						unionpayQuickPay(amountString, "",	"", bankCardNo, expirationDate, cvv, "D0", cardIndex, "", "01", "0111");
					}
				}).start();
			} else if (1 == selectPyamentType) {// 快捷支付
				Log.e(TAG, "case R.id.finish_id: isHasBindingBank == "
						+ isHasBindingBank);
				Log.e(TAG, "case R.id.finish_id: initViewTag == " + initViewTag);
				// The form fields are copied into the static card fields, so the checks below and
				// the request use the typed values.
				if (!isHasBindingBank && 1 == initViewTag) {
					bankCardNo = bankCardNoEdit.getText().toString();
					expirationDate = expirationDateEdit.getText().toString();
					cvv = cvvEdit.getText().toString();
				}
				// New-card fields are checked in this order: number present, number check, expiry
				// present, CVV of exactly three characters. The first failure shows a toast and
				// stops.
				if (isNewAdd && 1 == initViewTag) {
					if ("".equals(bankCardNo)
							|| bankCardNo.equals(getResources().getString(R.string.please_enter_your_credit_card_no))) {
						ToastString = "请先输入卡号！";
						UiHandler.sendEmptyMessage(ToastShow);
						return;
					}

					// CheckBankCardNo.luhmCheck returns the string "true" when the number passes;
					// anything else is a message shown as the toast.
					String checkTip = CheckBankCardNo.luhmCheck(bankCardNo);
					if (!"true".equals(checkTip)) {
						ToastString = checkTip;
						UiHandler.sendEmptyMessage(ToastShow);
						return;
					}

					if ("".equals(expirationDate) || expirationDate.equals(getResources()
									.getString(R.string.please_enter_expiration_date))) {
						ToastString = "请输入信用卡有效期！";
						UiHandler.sendEmptyMessage(ToastShow);
						return;
					}
					if (3 != cvv.length()) {
						ToastString = "请输入三位有效CVV2 ！";
						UiHandler.sendEmptyMessage(ToastShow);
						return;
					}
				}
				
				// The code must be present and 4 to 6 characters long, e.g. "12345" passes and
				// "123" is refused.
				final String smsCode = verificationEdit.getText().toString();
				if ("".equals(smsCode)
						|| smsCode.equals(getResources().getString(R.string.enter_verification_code))) {
					ToastString = "请先输入验证码";
					UiHandler.sendEmptyMessage(ToastShow);
					return;
				}
				if (4 > smsCode.length() || 6 < smsCode.length()) {
					ToastString = "请输入正确验证码";
					UiHandler.sendEmptyMessage(ToastShow);
					return;
				}
				
				// After a failed payment the old code is not reused: the user must request a new
				// one first, which resets this flag.
				if (!isReacquireVerificationCode) {
					PosApplication.dialogToast(activity, "", "正在操作...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Type 1 pays with transId "06" and productId "0103" and sends the
							// order id and date from the code reply.
							unionpayQuickPay(amountString, orderNo, orderDate,
									bankCardNo, expirationDate, cvv, "D0",
									cardIndex, smsCode, "06", "0103");
						}
					}).start();
				} else {
					ToastString = "请先获取验证码";
					UiHandler.sendEmptyMessage(ToastShow);
				}
			}
			break;
		// Requests the SMS code. Checks and the send run in the same order as for payment, so the
		// request carries the same card data the payment will.
		case R.id.get_verification_id:
			isReacquireVerificationCode = false;
			Log.e(TAG, "case R.id.get_verification_id: isNewAdd == " + isNewAdd);
			Log.e(TAG, "case R.id.get_verification_id: initViewTag == " + initViewTag);
			// On the form the card data comes from the fields; on the bound-card screen only the
			// amount is read, since the card is already chosen.
			if (true == isNewAdd && 1 == initViewTag) {
				bankCardNo = bankCardNoEdit.getText().toString();
				expirationDate = expirationDateEdit.getText().toString();
				cvv = cvvEdit.getText().toString();
			} else {
				// Unlike finish_id, this path checks only for an empty amount or a lone "."; the
				// zero and limit checks are not repeated.
				if (amountEdit.getText().toString().isEmpty() || ".".equals(amountEdit.getText().toString())) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_the_amount), Toast.LENGTH_LONG).show();
					return;
				}
				amount = Double.valueOf(PosApplication.format(amountEdit.getText().toString()));
			}
			if (true == isNewAdd && 1 == initViewTag) {
				if ("".equals(bankCardNo) || bankCardNo.equals(getResources().getString(R.string.please_enter_your_credit_card_no))) {
					ToastString = "请先输入卡号！";
					UiHandler.sendEmptyMessage(ToastShow);
					return;
				}

				String checkTip = CheckBankCardNo.luhmCheck(bankCardNo);
				if (!"true".equals(checkTip)) {
					ToastString = checkTip;
					UiHandler.sendEmptyMessage(ToastShow);
					return;
				}
				
				if ("".equals(expirationDate) || expirationDate.equals(getResources()
							.getString(R.string.please_enter_expiration_date))) {
					ToastString = "请输入信用卡有效期！";
					UiHandler.sendEmptyMessage(ToastShow);
					return;
				}
				if (3 != cvv.length()) {
					ToastString = "请输入三位有效CVV2 ！";
					UiHandler.sendEmptyMessage(ToastShow);
					return;
				}
			}
			
			// 60 s countdown with one tick per second; onTick disables the button until onFinish
			// turns it back on.
			timeCount2 = new TimeCount2(60000, 1000);
			// Recomputed here, so the code request and the later payment carry the same amount in
			// the smallest unit.
			amountString = String.valueOf(Math.round(amount * 100));

			timeCount2.start();
			// The code request runs on a worker thread; its reply reaches the UI only through
			// UiHandler and showAlertDialog.
			new Thread(new Runnable() {
				@Override
				public void run() {
					getUnionpayQuickPayverification(amountString, bankCardNo,
							expirationDate, cvv, HomeFragment.d0Flag,
							cardIndex);
				}
			}).start();
			break;
		// Clears the amount field; the static amount keeps its value until it is read again.
		case R.id.remove_amount_icon_id:
			amountEdit.setText("");
			break;
		// The row and its button both choose type 2, which needs no SMS code, so the phone and
		// code row is hidden.
		case R.id.unionpay_certification_pay_layout_id:
	    case R.id.unionpay_certification_pay_id:
		    Log.e(TAG, "case R.id.unionpay_certification_pay_id:");
		    
		    selectPyamentType = 2;
		    unionpayCertificationPayButton.setBackgroundResource(R.drawable.selected_icon2);
		    unionpayFastPayButton.setBackgroundResource(R.drawable.not_selected_icon2);
		    
		    phoneNoLayout.setVisibility(View.GONE);
		    break;
		// Choosing type 1 shows the phone and code row, because this type needs an SMS code.
		case R.id.unionpay_fast_pay_layout_id:
	    case R.id.unionpay_fast_pay_id:
		    selectPyamentType = 1;
			Log.e(TAG, "case R.id.unionpay_fast_pay_id:");
			unionpayFastPayButton.setBackgroundResource(R.drawable.selected_icon2);
			unionpayCertificationPayButton.setBackgroundResource(R.drawable.not_selected_icon2);

			phoneNoLayout.setVisibility(View.VISIBLE);
		    break;
		case R.id.bank_card_information_layout_id:
			startActivity(new Intent(activity, BankCardInformationAuthenticationActivity.class));
			break;
		case R.id.expiration_date_edit_id:
			Log.e(TAG, "case R.id.expiration_date_edit_id:");
			break;
		// Adding a card is allowed only with a valid amount and type 1. The amount is checked
		// first, since the form shows the amount without letting it be edited.
		case R.id.add_icon_id:
		case R.id.add_layout_id:
			if (amountEdit.getText().toString().isEmpty() || ".".equals(amountEdit.getText().toString())) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_the_amount),
						Toast.LENGTH_LONG).show();
				return;
			}
			amount = Double.valueOf(PosApplication.format(amountEdit.getText().toString()));
			amountString = String.valueOf(Math.round(amount * 100));
			if (20000 < amount) {
				Toast.makeText(context, "最大金额不能超过2万", Toast.LENGTH_SHORT).show();
				return;
			}
			if (0 == amount) {
				Toast.makeText(context, getResources().getString(R.string.enter_the_amount), Toast.LENGTH_SHORT).show();
				return;
			}
			// New cards can only be bound with type 1; with type 2 chosen, a toast is shown and
			// the screen does not change.
			if (2 == selectPyamentType) {
				Toast.makeText(context, "绑定新卡请使用银联有积分支付方式", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Switching to the form cancels a running countdown, whose onTick would otherwise
				// write to the old button reference.
				isNewAdd = true;
				selectPyamentType = 1;

				if (timeCount2 != null) {
					timeCount2.cancel();
				}
				initView1();
			}
			break;
		// Opens the bottom dialog listing all bound cards.
		case R.id.more_layout_id:
			bankCardListDialog();
			break;
		}
	}
	
	/**
	 * 获取快捷支付验证码
	 * @param amount
	 * @param cardNo
	 * @param expDate
	 * @param cvv
	 * @param D0
	 * @param cardIndex
	 */
	private void getUnionpayQuickPayverification(final String amount, String cardNo,
			String expDate, String cvv, final String D0, final String cardIndex) {
		if (isShowLog)
			Log.e(TAG, "getUnionpayQuickPayverification(), amount == " + amount);
		if (isShowLog)
			Log.e(TAG, "getUnionpayQuickPayverification(), cardNo == " + cardNo);
		if (isShowLog)
			Log.e(TAG, "getUnionpayQuickPayverification(), expDate == "	+ expDate);
		if (isShowLog)
			Log.e(TAG, "getUnionpayQuickPayverification(), HomeFragment.d0Flag == " + HomeFragment.d0Flag);
		if (isShowLog)
			Log.e(TAG, "getUnionpayQuickPayverification(), D0 == " + D0);
		if (isShowLog)
			Log.e(TAG, "getUnionpayQuickPayverification(), cardIndex == " + cardIndex);
		if (isShowLog)
			Log.e(TAG, "getUnionpayQuickPayverification(), isNewAdd == " + isNewAdd);
		// Runs on the thread started by onClick. The SMS code request uses transId "15" and
		// productId "0103" and carries the same card data the payment will.
		String uri = "https://pay.example/payment-gate-app-web/appgateway/appReq";
		final HttpPost httppost = PosApplication.getHttpPostInstance(uri);
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			JSONObject data = new JSONObject();
			data.put("transAmt", amount);
			data.put("transId", "15");
			data.put("productId", "0103");
			data.put("cardNo", cardNo);
			// A bound card also sends its server-side cardIndex; a new card sends only the typed
			// number, expiry and CVV.
			if (!isNewAdd) {
				data.put("cardIndex", cardIndex);
			}
			data.put("expDate", expDate);
			data.put("cvv", cvv);
			data.put("d0Flag", HomeFragment.d0Flag);

			// The payload is encrypted as in the list request: AES body plus RSA-encrypted AES
			// key. If encryption fails, the request goes out without them.
			try {
				String encryptedDatas = AESCipher.aesEncryptString(data
						.toString(), CodingUtil.aesKey);
				nvps.add(new BasicNameValuePair("data", encryptedDatas));
				nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(
						CodingUtil.aesKey, ApiSender.publicKey,
						"RSA/ECB/PKCS1Padding")));
			} catch (Exception e1) {
				e1.printStackTrace();
			}// 加载参数：
			nvps.add(new BasicNameValuePair("cmdcode", "transHandler"));
			nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
			nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
			nvps.add(new BasicNameValuePair("version", "1.0"));
			nvps.add(new BasicNameValuePair("terType", "Android"));
			nvps.add(new BasicNameValuePair("packageName","com.android.shuashua.app"));
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse response = PosApplication.getNewHttpClient().execute(
					httppost);// post请求
			int code = response.getStatusLine().getStatusCode();// 返回码

			Log.e(TAG, "getUnionpayQuickPayverification(), code == " + code);
			if (code == 200) {
				String receivedData = EntityUtils.toString(response.getEntity());// 获取应答内容
				JSONObject jsonObj = new JSONObject(receivedData);

				final String respCode = jsonObj.getString("respCode");
				String respMsg = jsonObj.getString("respMsg");
				// getString throws when data is missing, and the general catch below then only
				// logs, so the user sees no message.
				final String encryptedData = jsonObj.getString("data");
				Log.e(TAG, "getUnionpayQuickPayverification(), respCode == " + respCode);
				Log.e(TAG, "getUnionpayQuickPayverification(), respMsg == " + respMsg);
				// The server message is kept for the toast or dialog shown in the branches below.
				ToastString = respMsg;

				// The data is decrypted twice: once to a string for the log and once to build the
				// JSON object that is read.
				String getData = new String(
						AESCipher.aesDecryptString(encryptedData,
								CodingUtil.aesKey));
				if (isShowLog)
					Log.e(TAG, "getUnionpayQuickPayverification(), getData == "
							+ getData);
				JSONObject dataJSONObject = new JSONObject(
						AESCipher.aesDecryptString(encryptedData,
								CodingUtil.aesKey));
				
				if (isShowLog)
					Log.e(TAG, "getUnionpayQuickPayverification(), PosApplication.uploadPictureAuditState== " + PosApplication.uploadPictureAuditState);
				// "0000" is not handled here; only the codes below give the user feedback.
				if (!"0000".equals(respCode)) {
					// "P000" means the code was sent. The order id and date it returns are kept
					// for the type 1 payment request.
					if ("P000".equals(respCode)) {
						// 需要认证的交易返回orderId和orderDate，认证支付时必传
						if (!dataJSONObject.isNull("orderId")) {
							orderNo = dataJSONObject.getString("orderId");
						}
						if (!dataJSONObject.isNull("orderDate")) {
							orderDate = dataJSONObject.getString("orderDate");
						}
						if (isShowLog)
							Log.e(TAG, "getUnionpayQuickPayverification(), orderNo == "	+ orderNo);
						if (isShowLog)
							Log.e(TAG, "getUnionpayQuickPayverification(), orderDate == " + orderDate);
						
						ToastString = "验证码已发送";
						UiHandler.sendEmptyMessage(ToastShow);
					} else if ("0001".equals(respCode)) {
						// Session expiry: log in again with the stored credentials.
						PosApplication.loginThread(PosApplication.userName,
								PosApplication.password,
								PosApplication.loginHandler, false, null,
								UnionpayQuickPaytActivity.this.context);
					} else if ("0028".equals(respCode)) {
						// "0028" and "0029" get the same handling. Users with a photo audit passed
						// or pending see the server text; others see a fixed text with type 3,
						// whose OK button opens UploadPictureActivity.
						if ("AUDIT_ADOPT".equals(PosApplication.uploadPictureAuditState)
								|| "AUDIT_WAIT".equals(PosApplication.uploadPictureAuditState)) {
							showAlertDialog("", ToastString, 1, activity);
						} else {
							showAlertDialog("", "当日限额超限，完善照片资料认证可提高支付限额", 3, activity);
						}
					} else if ("0029".equals(respCode)) {
						if ("AUDIT_ADOPT".equals(PosApplication.uploadPictureAuditState)
								|| "AUDIT_WAIT".equals(PosApplication.uploadPictureAuditState)) {
							showAlertDialog("", ToastString, 1, activity);
						} else {
							showAlertDialog("", "当日限额超限，完善照片资料认证可提高支付限额", 3, activity);
						}
					} else {
						// Any other code shows the server message in a dialog with type 1, which
						// only closes.
						ToastString = respMsg;
						showAlertDialog("", ToastString, 1, activity);
					}
				}
			}
		} catch (IOException e) {
			// Network failures show the connection toast; the countdown keeps running, so a new
			// code can be asked for only after it ends.
			Log.e(TAG, "getUnionpayQuickPayverification(),IOException e == " + e);
			ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
			UiHandler.sendEmptyMessage(ToastShow);
		} catch (Exception e) {
			// Other failures, such as JSON or decryption errors, are only logged.
			Log.e(TAG, "getUnionpayQuickPayverification(),Exception e == " + e);
		}
	}
	
	/**
	 * 快捷支付
	 * @param amount
	 * @param orderId
	 * @param orderDate
	 * @param cardNo
	 * @param expDate
	 * @param cvv
	 * @param D0
	 * @param cardIndex
	 * @param smsCode
	 * @param transId
	 * @param productId
	 */
	private void unionpayQuickPay(String amount, String orderId, String orderDate, String cardNo,
			String expDate, String cvv, final String D0, final String cardIndex, final String smsCode, String transId, String productId) {
		if (isShowLog)
			Log.e(TAG, "unionpayQuickPay(), amount == " + amount);
		if (isShowLog)
			Log.e(TAG, "unionpayQuickPay(), HomeFragment.d0Flag == " + HomeFragment.d0Flag);
		if (isShowLog)
			Log.e(TAG, "unionpayQuickPay(), orderId == " + orderId);
		if (isShowLog)
			Log.e(TAG, "unionpayQuickPay(), orderDate == " + orderDate);
		if (isShowLog)
			Log.e(TAG, "unionpayQuickPay(), cardNo == " + cardNo);
		if (isShowLog)
			Log.e(TAG, "unionpayQuickPay(), expDate == " + expDate);
		if (isShowLog)
			Log.e(TAG, "unionpayQuickPay(), D0 == " + D0);
		if (isShowLog)
			Log.e(TAG, "unionpayQuickPay(), cardIndex == " + cardIndex);
		if (isShowLog)
			Log.e(TAG, "unionpayQuickPay(), isNewAdd == " + isNewAdd);
		Log.e(TAG, "unionpayQuickPay(), transId == " + transId);
		Log.e(TAG, "unionpayQuickPay(), productId == " + productId);
		// Sends the payment on the caller's worker thread. The payload depends on
		// selectPyamentType, isNewAdd and initViewTag as read at send time, so changing them while
		// a request is running changes what is sent.
		String uri = "https://pay.example/payment-gate-app-web/appgateway/appReq";
		final HttpPost httppost = PosApplication.getHttpPostInstance(uri);
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			JSONObject data = new JSONObject();
			// transId and productId come from the caller: "06"/"0103" for type 1 and "01"/"0111"
			// for type 2.
			data.put("transAmt", amount);
			data.put("transId", transId);
			data.put("productId", productId);
			data.put("cardNo", cardNo);
			if (!isNewAdd) {
				data.put("cardIndex", cardIndex);
			}
			// Type 1 sends the SMS code and the order id and date from the P000 reply; type 2
			// sends none of them.
			if (1 == selectPyamentType) {
				 data.put("smsCode", smsCode);
			}
			data.put("expDate", expDate);
			data.put("cvv", cvv);
			data.put("d0Flag", HomeFragment.d0Flag);
			// isSaveCard is 0 only on the form with the remember box unchecked. Testing
			// initViewTag first means cb_remember, found only in initView1, is not read on the
			// bound-card screen.
			if (1 == initViewTag && !cb_remember.isChecked()) {
				data.put("isSaveCard", 0);// 是否保存卡（0否，1是）
				Log.e(TAG, "unionpayQuickPay() == false");
			} else {
				data.put("isSaveCard", 1);// 是否保存卡（0否，1是）
				Log.e(TAG, "unionpayQuickPay() == true");
			}
			
			if (1 == selectPyamentType) {
				data.put("orderId", orderId);
			}
			if (1 == selectPyamentType) {
				data.put("orderDate", orderDate);
			}
			try {
				String encryptedDatas = AESCipher.aesEncryptString(data
						.toString(), CodingUtil.aesKey);
				nvps.add(new BasicNameValuePair("data", encryptedDatas));
				nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(
						CodingUtil.aesKey, ApiSender.publicKey,
						"RSA/ECB/PKCS1Padding")));
			} catch (Exception e3) {
				e3.printStackTrace();
			}// 加载参数：
			nvps.add(new BasicNameValuePair("cmdcode", "transHandler"));
			nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
			nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
			nvps.add(new BasicNameValuePair("version", "1.0"));
			nvps.add(new BasicNameValuePair("terType", "Android"));
			nvps.add(new BasicNameValuePair("packageName","com.android.shuashua.app"));
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse response = PosApplication.getNewHttpClient().execute(
					httppost);// post请求
			int code = response.getStatusLine().getStatusCode();// 返回码

			Log.e(TAG, "unionpayQuickPay(), code == " + code);
			// A non-200 status is not parsed; the progress dialog is closed 500 ms later in the
			// else branch.
			if (code == 200) {
				String receivedData = EntityUtils.toString(response.getEntity());// 获取应答内容
				JSONObject jsonObj = new JSONObject(receivedData);

				String respCode = jsonObj.getString("respCode");
				String respMsg = jsonObj.getString("respMsg");
				String encryptedData = jsonObj.getString("data");
				ToastString = respMsg;
				Log.e(TAG, "unionpayQuickPay(), respCode == " + respCode);
				Log.e(TAG, "unionpayQuickPay(), respMsg == " + respMsg);

				String getData = new String(
						AESCipher.aesDecryptString(encryptedData,
								CodingUtil.aesKey));
				if (isShowLog)
					Log.e(TAG, "unionpayQuickPay(), getData == " + getData);
				
				// The progress dialog is closed as soon as a 200 reply has been decrypted, before
				// the branches that may open a new screen or dialog.
				UiHandler.sendEmptyMessage(DialogToastDismiss);
				if (isShowLog)
					Log.e(TAG, "unionpayQuickPay(), PosApplication.uploadPictureAuditState== " + PosApplication.uploadPictureAuditState);
				// On success the reply gives the order id, date and amount for the result screen.
				if ("0000".equals(respCode)) {
					JSONObject dataJSONObject = new JSONObject(
							AESCipher.aesDecryptString(encryptedData,
									CodingUtil.aesKey));

					if (!dataJSONObject.isNull("orderId")) {
						orderNo = dataJSONObject.getString("orderId");
						if (isShowLog)
							Log.e(TAG, "unionpayQuickPay(), orderNo == "
									+ orderNo);
					}
					if (!dataJSONObject.isNull("orderDate")) {
						orderDate = dataJSONObject.getString("orderDate");
						if (isShowLog)
							Log.e(TAG, "unionpayQuickPay(), orderDate 1== "
									+ orderDate);
						
						// 调整为年-月-日
						if (8 <= orderDate.length()) {
							// Example: a value with at least eight characters, whose first four,
							// next two and next two characters are A, B and C, becomes "A-B-C";
							// the rest is dropped. Shorter values stay as they are.
							orderDate = orderDate.substring(0, 4)
									+ "-"
									+ orderDate.substring(4, 6)
									+ "-"
									+ orderDate.substring(6, 8);
						}
						if (isShowLog)
							Log.e(TAG, "unionpayQuickPay(), orderDate 2== " + orderDate);
					}
					// transAmt is in the smallest unit, e.g. 1234 becomes 12.34 through
					// PosApplication.format; the amount parameter is reused for the shown text.
					if (!dataJSONObject.isNull("transAmt")) {
						double transAmt = dataJSONObject.getDouble("transAmt");
						if (isShowLog)
							Log.e(TAG, "unionpayQuickPay(), get transAmt == "
									+ transAmt);
						amount = PosApplication.format(transAmt / 100.0);// 分转换为元

						if (isShowLog)
							Log.e(TAG, "unionpayQuickPay(), amount == " + amount);
					}
					if (isShowLog)
						Log.e(TAG, "unionpayQuickPay(), amount 111== " + amount);
					
					// Type 2 opens the returned URL in BrowserActivity and finishes with
					// RESULT_OK; without a codeUrl nothing else happens here.
					if (2 == selectPyamentType) {
						if (!dataJSONObject.isNull("codeUrl")) {
							codeUrl = dataJSONObject.getString("codeUrl");
							if (isShowLog)
								Log.e(TAG, "unionpayQuickPay(), codeUrl == "
									+ codeUrl);
							
							intent = new Intent(activity, BrowserActivity.class);
							intent.putExtra("codeUrl", codeUrl);
							startActivity(intent);
							setResult(RESULT_OK);
							finish();
						}
					} else {
						// Type 1 opens TradeSuccessActivity with the orderId argument that was
						// sent, the reformatted date and the amount in main units, then finishes
						// with RESULT_OK.
						intent = new Intent(activity, TradeSuccessActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("amount", amount);
						intent.putExtra("transType", "银联快捷");
						intent.putExtra("date", orderDate);
						startActivity(intent);
						setResult(RESULT_OK);
						finish();
					}
				} else if ("0001".equals(respCode)) {
					PosApplication.loginThread(PosApplication.userName,
							PosApplication.password,
							PosApplication.loginHandler, false, null, context);
				} else if ("0028".equals(respCode)) {
					if ("AUDIT_ADOPT".equals(PosApplication.uploadPictureAuditState)
							|| "AUDIT_WAIT".equals(PosApplication.uploadPictureAuditState)) {
						showAlertDialog("", ToastString, 1, activity);
					} else {
						showAlertDialog("", "当日限额超限，完善照片资料认证可提高支付限额", 3, activity);
					}
				} else if ("0029".equals(respCode)) {
					if ("AUDIT_ADOPT".equals(PosApplication.uploadPictureAuditState)
							|| "AUDIT_WAIT".equals(PosApplication.uploadPictureAuditState)) {
						showAlertDialog("", ToastString, 1, activity);
					} else {
						showAlertDialog("", "当日限额超限，完善照片资料认证可提高支付限额", 3, activity);
					}
				} else {
					// Any other code marks the current SMS code as used. The message is toasted,
					// the dialog is closed 500 ms later, and the code field is cleared.
					isReacquireVerificationCode = true;
					ToastString = respMsg;
					UiHandler.sendEmptyMessageDelayed(DialogToastDismiss, 500);
					UiHandler.sendEmptyMessage(ToastShow);
					// The field is cleared through runOnUiThread, because this method runs on a
					// worker thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							verificationEdit.setText("");
						}
					});
				}
			} else {
				// Non-200 status: only the progress dialog is closed; no message is shown.
				UiHandler.sendEmptyMessageDelayed(DialogToastDismiss, 500);				
			}
		} catch (IOException e) {
			// On an IOException only the connection toast is posted.
			Log.e(TAG, "unionpayQuickPay(),IOException e == " + e);
			ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
			UiHandler.sendEmptyMessage(ToastShow);
		} catch (Exception e) {
			Log.e(TAG, "unionpayQuickPay(),Exception e == " + e);
		}
	}
	
	/**
	 * Static, so the worker threads can call it with an activity. It builds and shows the tip
	 * dialog on that activity's UI thread. With type 3, the OK button also opens
	 * UploadPictureActivity after closing the dialog; other types just close.
	 */
	private static void showAlertDialog(String title, final String typeText, final int type, final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View dialogView = LayoutInflater.from(activity).inflate(R.layout.tip_alertdialog, null);

				TextView tipText = (TextView) dialogView.findViewById(R.id.tip_text2_id);
				tipText.setText(typeText);
				
				final Dialog alertDialog = new AlertDialog.Builder(activity).setView(dialogView).create();
				
				TextView positiveButton = (TextView) dialogView.findViewById(R.id.ok_id);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertDialog.dismiss();
						if (3 == type) {
							// The static intent field is overwritten here as well.
							intent = new Intent(activity, UploadPictureActivity.class);
							activity.startActivity(intent);
						}
					}
				});
				alertDialog.show();
			}
		});
	}
	
	/**
	 * Countdown for the get-code button. It is built fresh for each request, 60000 ms with 1000 ms
	 * ticks.
	 */
	private class TimeCount2 extends CountDownTimer {
		public TimeCount2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		/**
		 * At the end the button text is restored and the button is enabled, so a new code can be
		 * asked for.
		 */
		@Override
		public void onFinish() {
			getVerificationText.setText(getResources().getString(R.string.get_verification_code));
			getVerificationText.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, e.g. 59999 ms left shows "59s", and keeps the button
			// disabled during the count.
			getVerificationText.setText((millisUntilFinished / 1000) + "s");
			getVerificationText.setEnabled(false);
		}
	}

	/**
	 * Activity-level item click: copies the chosen card into the static fields and re-attaches the
	 * adapter to listView. Unlike the dialog handler it does not save the choice or update the
	 * header.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		Log.e(TAG, "onItemClick();");
			bankCardNo = bankCardList.get(position).bankCardNumber;
			bankName = bankCardList.get(position).bankName;
			expirationDate = bankCardList.get(position).expirationDate;
			cvv = bankCardList.get(position).cvv;
			cardIndex = bankCardList.get(position).cardIndex;
			bankCode = bankCardList.get(position).bankCode;
			if (isShowLog)
				Log.e(TAG, "getAccountBankCardInformation(), bankCardNo == " + bankCardNo);
			if (isShowLog)
				Log.e(TAG, "getAccountBankCardInformation(), respCode == " + bankName);
			if (isShowLog)
				Log.e(TAG, "getAccountBankCardInformation(), expirationDate == " + expirationDate);
			if (isShowLog)
				Log.e(TAG, "getAccountBankCardInformation(), cvv == " + cvv);
			if (isShowLog)
				Log.e(TAG, "getAccountBankCardInformation(), cardIndex == " + cardIndex);
			if (isShowLog)
				Log.e(TAG, "getAccountBankCardInformation(), bankCode == " + bankCode);
			
			// Setting the adapter again and notifying redraws the list rows from the static list.
			listView.setAdapter(bankCardListAdapter);
			bankCardListAdapter.notifyDataSetChanged();
	}

	// 仅保留末四位，其余用*遮盖
	private static String maskCardNo(String str) {
		String s = "";
		// Example: a 16-character value ending in 1234 becomes "**** ****1234"; null, empty or
		// shorter than 14 gives "".
		if (!StringUtil.isEmpty(str) && 14 <= str.length()) {
			String bottom = str.substring(str.length() - 4);
			s = "**** ****" + bottom;
		}
		return s;
	}
	
	/**
	 * For the back key the superclass is not called, so the branches below decide alone whether
	 * the activity finishes or goes back to the bound-card screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e(TAG, "onKeyDown(). initViewTag == " + initViewTag);
			Log.e(TAG, "onKeyDown(). isHasBindingBank == " + isHasBindingBank);
			// Same rules as the back button in onClick: the form returns to the bound-card screen
			// when cards exist; the bound-card screen finishes only when cards exist.
			if (1 == initViewTag) {
				if (!isHasBindingBank) {
					finish();
				} else {
					initView2();
				}
			} else if (2 == initViewTag) {
				if (isHasBindingBank) {
					finish();
				}
			}
			Log.e(TAG, "onKeyDown()");
			// false is returned for the back key whatever branch ran above.
			return false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Log.e(TAG, "onCheckedChanged(). group == " + group);
		Log.e(TAG, "onCheckedChanged(). checkedId == " + checkedId);
		switch (checkedId) {
		case R.id.unionpay_certification_pay_id:
			Log.e(TAG, "case R.id.unionpay_certification_pay_id:");
			unionpayCertificationPayButton.setBackgroundResource(R.drawable.selected_image);
			break;
		case R.id.unionpay_fast_pay_id:
			Log.e(TAG, "case R.id.unionpay_fast_pay_id:");
			unionpayCertificationPayButton.setBackgroundResource(R.drawable.selected_image);
			break;
		}
	}
	
	/**
	 * Builds the bottom sheet listing the bound cards. Picking a row makes that card current,
	 * saves the choice to preferences and refreshes the header.
	 */
	private void bankCardListDialog() {
		final View dialogView = LayoutInflater.from(activity).inflate(R.layout.bank_card_list_dialog_layout, null);
		
		// 创建自定义样式dialog
		final Dialog bankCardListDialog = new Dialog(this, R.style.bottom_dialog);
		bankCardListDialog.setContentView(dialogView);
		
		ListView bankCardListView = (ListView) dialogView.findViewById(R.id.bank_card_list_id);
		
		// The adapter reads the static list, so it is set before the adapter is built.
		BoundBankCardListAdapter.bankCardList = bankCardList;
		bankCardListAdapter = new BoundBankCardListAdapter(activity);
		bankCardListView.setAdapter(bankCardListAdapter);
		bankCardListView.setOnItemClickListener(this);
		bankCardListAdapter.notifyDataSetChanged();
		
		// A ListView keeps one item-click listener, so this one replaces the activity listener set
		// just above and handles every row click.
		bankCardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				Log.e(TAG, "bankCardListView. onItemClick(). position == " + position);
				bankCardListDialog.dismiss();
				
				// The index is saved, so initView2 can restore this card on the next visit when
				// the card count has not changed.
				selectedItem = position;// 记录选择的银行卡
				bankCardNo = bankCardList.get(position).bankCardNumber;
				bankName = bankCardList.get(position).bankName;
				expirationDate = bankCardList.get(position).expirationDate;
				cvv = bankCardList.get(position).cvv;
				cardIndex = bankCardList.get(position).cardIndex;
				bankCode = bankCardList.get(position).bankCode;
				if (isShowLog)
					Log.e(TAG, "getAccountBankCardInformation(), bankCardNo == " + bankCardNo);
				if (isShowLog)
					Log.e(TAG, "getAccountBankCardInformation(), respCode == " + bankName);
				if (isShowLog)
					Log.e(TAG, "getAccountBankCardInformation(), expirationDate == " + expirationDate);
				if (isShowLog)
					Log.e(TAG, "getAccountBankCardInformation(), cvv == " + cvv);
				if (isShowLog)
					Log.e(TAG, "getAccountBankCardInformation(), cardIndex == " + cardIndex);
				if (isShowLog)
					Log.e(TAG, "getAccountBankCardInformation(), bankCode == " + bankCode);
				
				bankCardListAdapter.notifyDataSetChanged();

				// Same keys as initView2 writes, so the restore branch there reads this choice.
				bankCardInformationEditor.putInt(selectedItemKey, selectedItem);
				bankCardInformationEditor.putString(BankNameKey, bankName);
				bankCardInformationEditor.putString(BankNoKey, bankCardNo);
				bankCardInformationEditor.putString(bankCodeKey, bankCode);
				bankCardInformationEditor.putString(cardIndexKey, cardIndex);
				bankCardInformationEditor.commit();
				// Only the header views are refreshed; the payment type and amount stay as they
				// are.
				updateBankCardInfor();
			}
		});
		
		// The dialog's back button only closes the sheet and changes nothing.
		ImageButton cancelBtn = (ImageButton) dialogView.findViewById(R.id.back_btn_id);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "cancelBtn. onClick(). bankCardListDialog.dismiss();");
				bankCardListDialog.dismiss();
			}
		});
		
		// The window sits at the bottom, spans the full screen width and is as tall as its
		// content; y = -20 offsets it from the default position.
		Window dialogWindow = bankCardListDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画效果
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = -20; // 新位置Y坐标
		lp.width = getResources().getDisplayMetrics().widthPixels;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 显示view的高度
		lp.alpha = 9.0f; // 透明度
		dialogWindow.setAttributes(lp);
		bankCardListDialog.show();
	}
	
	/**
	 * Refreshes the header of the bound-card screen for the current static card fields, using the
	 * same bank-code icon table as initView2.
	 */
	private void updateBankCardInfor() {
		bankNameText = (TextView) findViewById(R.id.bank_card_name_text_id);
		bankNameText.setText(bankName);
		
		bankCardNoText = (TextView) findViewById(R.id.bank_card_no_id);
		String bankNo = PosApplication.cardNoSubstring(bankCardNo);
		bankCardNoText.setText(bankNo);
		
		bankImage = (ImageView) findViewById(R.id.bank_icon_id);
		selectedImage = (ImageView) findViewById(R.id.selcte_bank_id);
		selectedImage.setBackgroundResource(R.drawable.selected_icon);
		
		if ("BOC".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.china_bank_icon);
		} else if ("ABC".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.agricultural_bank_of_china_icon);
		} else if ("BOCM".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.bank_of_communications);
		} else if ("SPDB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.spdb_bank_icon);
		} else if ("CMBC".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.cmbc_bank_icon);
		} else if ("ICBC".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.icbc_bank_icon);
		} else if ("CEBB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.cebb_bank_icon);
		} else if ("CEBB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.cebb_bank_icon);
		} else if ("CCB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.ccb_bank_icon);
		} else if ("PAB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.ping_an_bank_icon);
		} else if ("PSBC".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.china_post_icon);
		} else if ("PSBC".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.china_post_icon);
		} else if ("GDB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.guangdong_development_bank_icon);
		} else if ("CIB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.societe_generale_icon);
		} else if ("BSB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.baoshang_bank_icon);
		} else if ("BOB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.bank_of_beijing_icon);
		} else if ("BOJ".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.boj_icon);
		} else if ("BOS".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.bos_icon);
		} else if ("CITI".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.citi_icon);
		} else if ("CNCB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.cncb_icon);
		} else if ("GZCB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.gzcb_icon);
		} else if ("HXB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.hxb_icon);
		} else if ("NBCB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.nbcb_icon);
		} else if ("NJCB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.njcb_icon);
		} else if ("SCB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.scb_icon);
		} else if ("WZCB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.wzcb_icon);
		} else if ("QTCB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.qtcb_icon);
		} else if ("CMB".equals(bankCode)) {
			bankImage.setBackgroundResource(R.drawable.cmb_icon);
		} else if ("".equals(PosApplication.bankCode)) {
			// Unlike initView2 there is no default icon. When no code matches, the icon is cleared
			// only when PosApplication.bankCode is empty; otherwise the earlier icon stays.
			bankImage.setBackground(null);
		}
	}
	
	/**
	 * Keeps at most two digits after the decimal point in the amount field.
	 */
	private class DoubleTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void afterTextChanged(Editable edt) {
			String temp = edt.toString();

			int posDot = temp.indexOf(".");
			// posDot > 0 skips text with no dot and text that starts with the dot, e.g. ".123" is
			// left as it is.
			if (posDot>0) {
				if (temp.length() - posDot - 1 > 2) {
					// Example: "12.345" has the dot at 2 and three decimals, so the character at
					// index 5 is removed, giving "12.34". The edit calls this method again, so
					// longer tails are cut one character per call.
					edt.delete(posDot + 3, posDot + 4);
				}
			}
		}

	}
}
