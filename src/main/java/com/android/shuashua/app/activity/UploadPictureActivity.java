/*
 * Collects four photos for an account check (ID card front, ID card back, bank card, and the user
 * holding a card), shows each one in its tile and uploads them one after another. Tapping a tile
 * sets addPicture and shows a tip dialog; its OK button starts the camera, which writes to a file
 * on external storage. onActivityResult then decodes that file, and displayImages stores the
 * bitmap and its Base64 JPEG in the static slot that addPicture chose. Submit checks that all four
 * strings are filled, then commitThread starts a Timer whose task calls uploadPicture on a
 * background thread. The static tag picks the photo to send and advances after each success.
 * Background code reports to the user only by setting the shared ToastString and sending a message
 * to UiHandler, which runs on the main thread.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.common.BitmapUtils;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;
import com.android.shuashua.app.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The activity is the click, touch and time-change listener for its own views. Most of its state
 * is static, so it is shared across instances and outlives a single activity until onDestroy
 * resets it.
 */
public class UploadPictureActivity extends Activity implements View.OnClickListener, View.OnTouchListener, TimePicker.OnTimeChangedListener {
	
	private static 	final	String	TAG						= "UploadPictureActivity";
    /**
     * Message codes for UiHandler. handleMessage acts on DialogToast, ToastShow and
     * DialogToastDismiss; any other code reaches its empty default branch.
     */
    public 			static  final 	int 	ToastShow 		= 1;
    public 			static  final 	int 	TerminalToast 	= 2;
    public 			static  final	int 	DialogToast	 	= 3;
    public 			static  final	int 	UpdateAppToast	= 4;
    public 			static  final	int 	MemoryRecycle	= 5;
    private 		static 	final 	int 	DialogToastDismiss	= 6;
    
    /**
     * Text shown by UiHandler for the next message. Callers set it just before sending, so a
     * second write made before the handler runs replaces the text of the first.
     */
    public 			static 	String 			ToastString;
    /**
     * Created in onCreate on the main thread, so messages sent from the upload timer thread are
     * handled on the UI thread.
     */
    public 			static 	Handler 		UiHandler;
    
    private 				LinearLayout	uploadPicture;
    
    /**
     * Base64 JPEG strings for the four slots. An empty string means the slot has no picture, which
     * blocks submit in onClick; uploadPicture sends the non-empty value for the current tag.
     */
    private 		static 	String 			idFrontPicture 			= "";					//身份证正面照片. 
    private 		static 	String 			idBackPicture 			= "";					//身份证反面照片. 
    private 		static 	String 			bankCardPicture 		= "";					//银行卡照片. 
    private 		static 	String 			personalPicture 		= "";					//手持本人信用卡半身照. 
    
    private 				TextView		idFrontPictureText;										//身份证正面照片Text. 
    private 				TextView		idBackPictureText;										//身份证反面照片Text. 
    private 				TextView		bankCardText;											//银行卡照片Text. 
    private 				TextView		personalPictureText;									//手持本人信用卡半身照Text. 

    /**
     * Assigned in initView and drawn into from onCreate and displayImages, both of which run after
     * initView.
     */
    private 		static 	ImageView		identityCardPositivePhoto;								//正面身份证照片. 
    private 		static 	ImageView		identityCardOppositePhoto;								//反面身份证照片. 
    private 		static 	ImageView		bankCardPhoto;											//银行卡照片. 
    private 		static 	ImageView		personArmedPhoto;										//手持本人信用卡半身照. 
    
    /**
     * One extra tap target per slot; onClick maps each one to the same slot as the matching select
     * icon.
     */
    private 		static 	ImageView		photographIcon1;
    private 		static 	ImageView		photographIcon2;
    private 		static 	ImageView		photographIcon3;
    private 		static 	ImageView		photographIcon4;
    
    private			ImageView		holdingCreditCardPhoto;
    /**
     * These icons are hidden by displayImages once their slot holds a picture.
     */
    private			ImageView		selectIdentityCardPositivePhoto;		//这是身份证正面照的摄像图标. 
    private			ImageView		selectIdentityCardOppositePhoto;		//这是身份证反面照的摄像图标. 
    private			ImageView		selectBankCardPhoto;					//这是银行卡照的摄像图标. 
    

    
    public 			static String 	deviceName 				= "";			//设备名字. 

    /**
     * Slot currently being filled: 1 ID front, 2 ID back, 3 bank card, 4 holding card. onClick
     * sets it before the tip dialog, and displayImages reads it to decide where the returned
     * picture goes.
     */
    private 		static 	int 	addPicture 				= 1;			//addPicture:添加照片   
    
    /**
     * Request codes matched in onActivityResult to tell a camera result from a gallery result.
     */
    private 		static final 	int 	REQ_CODE_CAMERA 		= 12;			//照相机. 
    private 		static final 	int 	REQ_CODE_PICTURE 		= 13;			//相册. 
    
    public static		  	int 	selectedHour 			= 0;			//选择的小时
    public static 			int 	selectedMinute 			= 0;			//选择的分钟
    
    /**
     * Replaced in onCreate by a timestamped name. Every capture in the same activity instance
     * writes to this one file, so a new photo overwrites the previous file.
     */
    private         static 	String 	photoName 	= "photo.jpg";
    
    /**
     * Upload step: values 1 to 4 select the photo to send, and 5 means all four are done. The
     * timer task resets it to 1 on its first run, and uploadPicture raises it by one after each
     * accepted upload.
     */
    private         static 	int 	tag 		= 1;					//当前上传的照片序号. 
    
    /**
     * File Uri given to the camera as its output. onActivityResult processes a camera result only
     * when this is non-null.
     */
    private 		static 	Uri 	photoUri;										//照相机照片的Uri. 
    
	private				PosApplication	posApp;
 	
    private				Intent			intent;

    private 		static boolean	isOpenMer		= false;
    private				EditText		nameEdit;						//姓名. 
	
    private Context	context;
    
    /**
     * The live instance, set in onCreate and cleared in onDestroy. It is passed to
     * PosApplication.dialogToastDismiss.
     */
    public 		static  UploadPictureActivity	activity;
    
    /**
     * One dialog reused for every progress and status message that UiHandler shows.
     */
    private 				AlertDialog dialogToast;
    
	private final 	String 			DATABASE_FILENAME 	= "province_city.db";
	private 		String 			DATABASE_PATH 		= "";
	private 		SQLiteDatabase 	database;
	
	private 		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	
	private 		BitmapFactory.Options 		options;
	
	/**
	 * Most recent decoded picture. onActivityResult clears it before handling each successful
	 * result.
	 */
	private         static Bitmap bitmap;
	
	/**
	 * Timer for the current upload run. commitThread replaces it, each task compares its own timer
	 * against it, and onDestroy cancels it.
	 */
	public          static Timer time1;
	
	/**
	 * Bitmaps per slot, kept static so onCreate can redraw any that are still set.
	 */
	protected       static Bitmap idFrontBitmap;
	protected       static Bitmap idBackBitmap;
	protected       static Bitmap bankCardBitmap;
	protected       static Bitmap personalBitmap;
	
	private         ImageButton backBtn;
	private         TextView titleText;
	private         TextView tv_remark;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //屏幕唤醒并常亮. 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    posApp	=	(PosApplication)getApplication();
	    
	    isOpenMer								=		getIntent().getBooleanExtra("openMer", false);
	    Log.e(TAG, "onCreate(), isOpenMer 1 == "	+	isOpenMer);
	    
	    // The name comes from the current date and time in the pattern shown, with a fixed suffix.
	    photoName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "_yizhangguiphoto.jpg";
	    Log.e(TAG, "onCreate(), photoName == "	+	photoName);
		//得到屏幕参数. 
		DisplayMetrics		dm		=		new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);	
		context = UploadPictureActivity.this;
		activity = this;
	    
    	//提示Dialog. 
        dialogToast = new AlertDialog.Builder(UploadPictureActivity.this).create(); 
  
    	//为防止单例保留上次照片. 
    	idFrontPicture 			= "";
    	idBackPicture 			= "";
    	personalPicture 		= "";
    	bankCardPicture 		= "";
                
		// The layout must be set before initView looks up views. initView must run before the
		// blocks below, because they draw into the ImageViews it assigns.
		setContentView(R.layout.photo_authentication_layout);
		
		//初始化View. 
		initView();
		
		// Each slot whose static bitmap is still set is redrawn and re-encoded, so its Base64
		// string, just cleared above, matches the picture again.
		if(null != idFrontBitmap){
			BitmapDrawable		bd		= 	new BitmapDrawable(UploadPictureActivity.this.getResources(), idFrontBitmap); 
			identityCardPositivePhoto.setBackgroundDrawable(bd);
			idFrontPicture = bitmaptoString(idFrontBitmap);
		}
		
		if(null != idBackBitmap){
			BitmapDrawable		bd		= 	new BitmapDrawable(UploadPictureActivity.this.getResources(), idBackBitmap); 
			identityCardOppositePhoto.setBackgroundDrawable(bd);
			idBackPicture = bitmaptoString(idBackBitmap);
		}
		
		if(null != personalBitmap){
			BitmapDrawable		bd		= 	new BitmapDrawable(UploadPictureActivity.this.getResources(), personalBitmap); 
			personArmedPhoto.setBackgroundDrawable(bd);
			personalPicture = bitmaptoString(personalBitmap);
		}
		
		if(null != bankCardBitmap){
			BitmapDrawable		bd		= 	new BitmapDrawable(UploadPictureActivity.this.getResources(), bankCardBitmap); 
			bankCardPhoto.setBackgroundDrawable(bd);
			bankCardPicture = bitmaptoString(bankCardBitmap);
		}
	
        /**
         * 弹出Dialog的Handler.
         */
        UiHandler = new Handler()
        {
        	// Runs on the main thread for messages sent from any thread. Message text always comes
        	// from the static ToastString.
        	@Override
            public void handleMessage(Message msg)
            {       		
                switch (msg.what) 
                {
                // Shows the shared dialog as a modal that cannot be cancelled. When tag is already
                // 4 or more, meaning the last photo is being sent or is done, it is cancelled
                // straight after show.
                case DialogToast: 
                	Log.e(TAG, "case DialogToast: ToastString == " + ToastString);
                	Log.e(TAG, "case DialogToast: tag == " + tag);
                	dialogToast.setTitle("提示");
                	dialogToast.setMessage(ToastString);
                	dialogToast.setCanceledOnTouchOutside(false);
                	dialogToast.setCancelable(false);
                	dialogToast.show();
                	if(4 <= tag){
                		dialogToast.cancel();
                	}
            		break;
                // Closes the progress dialog before the short toast, so any error toast also ends
                // the modal upload message.
                case ToastShow:
                	dialogToast.dismiss();
                	dialogToast.cancel();
                	Toast.makeText(UploadPictureActivity.this.context, ToastString, Toast.LENGTH_SHORT).show();
            		break;
                case DialogToastDismiss:
                	Log.e(TAG, "DialogToastDismiss.");
                    // Delegates to PosApplication to close its own dialog for this activity.
                    PosApplication.dialogToastDismiss(UploadPictureActivity.activity);
                	break;
                default:
                	break;
                }
            }
        };
	}
	
	/**初始化View. */
	private void initView(){
	    
        //标题初始化. 
		//"返回" Button.
        backBtn			=	(ImageButton)findViewById(R.id.back_btn_id);
        // Every tappable view registers this activity as its listener, so all taps go through
        // onClick's switch on view id.
        backBtn.setOnClickListener(UploadPictureActivity.this);

        uploadPicture 		= (LinearLayout)findViewById(R.id.upload_layout_id);
        uploadPicture.setOnClickListener(UploadPictureActivity.this);
        //身份证正面照片. 
        identityCardPositivePhoto 			= (ImageView)findViewById(R.id.identity_card_positive_photo_id);
        identityCardPositivePhoto.setOnClickListener(UploadPictureActivity.this);
        //身份证反面照片. 
        identityCardOppositePhoto 			= (ImageView)findViewById(R.id.identity_card_opposite_photo_id);
        identityCardOppositePhoto.setOnClickListener(UploadPictureActivity.this);
        //银行卡照片. 
        bankCardPhoto 			= (ImageView)findViewById(R.id.bank_card_photo_id);
        bankCardPhoto.setOnClickListener(UploadPictureActivity.this);
        //手持本人信用卡半身照. 
        personArmedPhoto 			= (ImageView)findViewById(R.id.holding_credit_card_photo_id);
        personArmedPhoto.setOnClickListener(UploadPictureActivity.this);
        
        // Two views per slot open the same flow: one photograph icon and one select icon.
        photographIcon1 =(ImageView) this.findViewById(R.id.photograph_icon_id_1);
        photographIcon2 =(ImageView) this.findViewById(R.id.photograph_icon_id_2);
        photographIcon3 =(ImageView) this.findViewById(R.id.photograph_icon_id_3);
        photographIcon4 =(ImageView) this.findViewById(R.id.photograph_icon_id_4);
        
        photographIcon1.setOnClickListener(UploadPictureActivity.this);
        photographIcon2.setOnClickListener(UploadPictureActivity.this);
        photographIcon3.setOnClickListener(UploadPictureActivity.this);
        photographIcon4.setOnClickListener(UploadPictureActivity.this);
        
        
        selectIdentityCardPositivePhoto	=	(ImageView)findViewById(R.id.identity_card_photo_icon1_id);
        selectIdentityCardOppositePhoto	=	(ImageView)findViewById(R.id.identity_card_photo_icon2_id);
        selectBankCardPhoto	=	(ImageView)findViewById(R.id.bank_card_photo_icon_id);
        holdingCreditCardPhoto		=	(ImageView)findViewById(R.id.holding_credit_card_icon_id);
        
        selectIdentityCardPositivePhoto.setOnClickListener(UploadPictureActivity.this);
        selectIdentityCardOppositePhoto.setOnClickListener(UploadPictureActivity.this);
        selectBankCardPhoto	   .setOnClickListener(UploadPictureActivity.this);
        holdingCreditCardPhoto		.setOnClickListener(UploadPictureActivity.this);
        
        tv_remark=(TextView) findViewById(R.id.tv_remark);
        // The remark extra is shown, after a label naming it as the rejection reason, only when
        // StringUtil reports it as non-empty; otherwise the layout's own text stays.
        if(!StringUtil.isEmpty(getIntent().getStringExtra("remark"))){
        	tv_remark.setText("审核未通过原因："+getIntent().getStringExtra("remark"));
        }
        
	}

	@Override
    protected void onStop()
    {
    	super.onStop();
        // Closes the application-level dialog whenever the activity leaves the screen, including
        // while the camera app is in front.
        PosApplication.dialogToastDismiss(activity);
    }
	
	public void onDestroy(){
		super.onDestroy();
		Log.e(TAG, "onDestroy()");
		// Cancelling the timer stops further upload runs once the activity is gone; a task that is
		// already running still finishes its current call.
		if(null != time1){
			time1.cancel();
		}
		// The static fields are reset so the next instance starts with four empty slots and
		// onCreate has no bitmaps to restore.
		activity = null;
    	//为防止单例保留上次照片. 
    	idFrontPicture 			= "";
    	idBackPicture 			= "";
    	bankCardPicture 		= "";
    	personalPicture 		= "";
		idFrontBitmap 			=  null;
		idBackBitmap 			=  null;
		bankCardBitmap 			=  null;
		personalBitmap 			=  null;
		
		// The shared BitmapUtils bitmap is recycled first and then its reference is dropped. The
		// second check still sees the field set, because recycling does not clear it.
		if (null != BitmapUtils.convertedBitmap && ! BitmapUtils.convertedBitmap.isRecycled()){ 
			BitmapUtils.convertedBitmap.recycle();
    	}
		if(null != BitmapUtils.convertedBitmap){
		    
			BitmapUtils.convertedBitmap = null;
			
		}
		
	}
	
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output path in case the system recreates the activity while the camera
        // app is in front; processPicture reads this path afterwards.
        outState.putString("imagePath", imagePath);
        Log.e(TAG, "onSaveInstanceState(Bundle outState)");
    }
    
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String savedImagePath = savedInstanceState.getString("imagePath");
        // A missing key leaves the field's current value in place.
        if(null != savedImagePath){
        	imagePath = savedImagePath;
        }
        Log.e(TAG, "onRestoreInstanceState(savedInstanceState)");
    }
    
    private void photoTipShowAlertDialog(){
    	
    	LayoutInflater layoutInflater = LayoutInflater.from(this);  
    	View dialogView;
    	// The tip layout follows addPicture: 1, 2 and 3 each have their own layout, and any other
    	// value, such as 4, gets the generic one.
    	if(1 == addPicture){
        	dialogView	=	layoutInflater.inflate(R.layout.id_card_photo_tip_layout1, null); 
    	}else if(2 == addPicture){
        	dialogView	=	layoutInflater.inflate(R.layout.id_card_photo_tip_layout2, null); 
    	}else if(3 == addPicture){
    		dialogView	=	layoutInflater.inflate(R.layout.bank_photo_tip_layout, null); 
    	}else{
        	dialogView	=	layoutInflater.inflate(R.layout.photo_tip_layout, null); 
    	}
		final 	TextView	okText			=	(TextView)dialogView.findViewById(R.id.ok_id);
		//弹出拍照提示Dialog. 
        final 	Dialog alertDialog 		= 	new AlertDialog.Builder(UploadPictureActivity.this).setView(dialogView).create();
        alertDialog.show();

		/**
		 * 确定后开始拍照. 
		 */
		okText.setOnClickListener(new View.OnClickListener(){
			// The tip dialog is closed before the camera starts, so it is not on screen when the
			// result comes back.
			public void onClick(View v){
				alertDialog.cancel();
				photograph();
			}
		});
		
		okText.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent e){
			     switch(v.getId()){
				     case R.id.cancel_text_id:
					     switch(e.getAction()){
						     case MotionEvent.ACTION_DOWN:
						    	 break;
						     case MotionEvent.ACTION_UP:
						    	 break;
						     case MotionEvent.ACTION_CANCEL:
						    	 break;
					     }
					     break;
			     }
			     // Returns false so the touch is not consumed and the click listener above still
			     // receives the tap.
			     return false;
			   }
		});
		
    }
	
	@Override
	public void onClick(View v)
	{   
		switch (v.getId()) {

		// Back closes the activity without uploading.
		case R.id.back_btn_id://点“退回”按钮时.
			finish();
			break;
		case R.id.identity_card_photo_icon1_id://这是身份证正面照的摄像图标.
		case R.id.photograph_icon_id_1:
			
			// Each pair of cases sets the slot before opening the tip dialog; the camera result is
			// later stored according to this value.
			addPicture 		= 1;
			photoTipShowAlertDialog();
			
			break;
		case R.id.bank_card_photo_icon_id://这是银行卡照的摄像图标. 
		case R.id.photograph_icon_id_3:
			
			addPicture 		= 3;
			photoTipShowAlertDialog();
			
			break;
				case R.id.identity_card_photo_icon2_id://这是身份证反面照的摄像图标.
	case R.id.photograph_icon_id_2:
				
				addPicture 		= 2;
				photoTipShowAlertDialog();
				
				break;

		case R.id.holding_credit_card_icon_id://这是手持信用卡照的摄像图标.
		case R.id.photograph_icon_id_4:
			
			addPicture 		= 4;
			photoTipShowAlertDialog();
			
			break;
		
		case R.id.upload_layout_id://点"提交"按钮时.
			
				// The slots are checked in upload order, and the first empty one shows its own
				// prompt. commitThread starts only when all four hold a picture.
				if("".equals(idFrontPicture)){
					ToastString = "请先选择身份证正面照片";
					UiHandler.sendEmptyMessage(ToastShow);
				}else if("".equals(idBackPicture)){
					ToastString = "请先选择身份证背面照片";
					UiHandler.sendEmptyMessage(ToastShow);
				}else if("".equals(bankCardPicture)){
					ToastString = "请先选择银行卡照片";
					UiHandler.sendEmptyMessage(ToastShow);
				}else if("".equals(personalPicture)){
					ToastString = "请先选择手持本人信用卡半身照";
					UiHandler.sendEmptyMessage(ToastShow);
				}else{

				commitThread();
				}
			
			break;
		default:
			break;
		}
	}

	/**定时上传照片, 全部上传完成后停止. */
	public void commitThread(){
        // The first run starts after 1 ms and then every 100 ms after the previous run ends. Step
        // 1 starts the upload and steps 2 to 4 follow by recursion inside uploadPicture on the
        // same run; a step that failed is sent again on a later run.
        Timer oldTimer = time1;
        // The new timer is published before the old one is cancelled. Any old task that is still
        // scheduled then sees that its timer is no longer time1 and cancels itself.
        time1 = new Timer(); 
        final Timer timer = time1;
        if(null != oldTimer){
        	oldTimer.cancel();
        }
		time1.schedule(new TimerTask(){
			// Per-task flag, so only the first run of a new task resets tag.
			private boolean started = false;
			@Override
			public void run() {
				// Locking on the class keeps a run of an old task and a run of a new task from
				// reading and changing tag at the same time.
				synchronized (UploadPictureActivity.class) {
				if(timer != time1){
					cancel();
					return;
				}
				if(!started){
					started = true;
					// Starting again from 1 means a second submit sends all four photos again,
					// even after an earlier run stopped partway through.
					tag = 1;
				}
				Log.e(TAG, "run(),tag == " + tag);
				// Once tag reaches 5 after step 4 succeeds, the timer and this task are both
				// cancelled, so no more runs happen.
				if(5 == tag){
					time1.cancel();
					cancel();
					Log.e(TAG, "run(),cancel(); tag == " + tag);
				}else if(1 == tag){
					// Only step 1 opens the modal progress message; later steps are usually
					// reached by recursion within the same run.
					ToastString 			= "正在上传...";
					UiHandler.sendEmptyMessage(DialogToast);
					uploadPicture(1);
				}else if(2 == tag){
					uploadPicture(2);

				}else if(3 == tag){
					uploadPicture(3);
					
				}else if(4 == tag){
					uploadPicture(4);
					
				}
				}
			}
		}, 1, 100);
	}
	
	/**按当前tag上传对应的照片, 成功后继续上传下一张. */
	private boolean uploadPicture(int nextTag){

		Log.e(TAG, "uploadPicture(), idFrontPicture == " + idFrontPicture);
		
		// Every step posts to the same gateway address; the photo type travels only inside the
		// encrypted JSON.
		String url = "https://api.example/payment-gate-app-web/appgateway/appReq";
		HttpPost httpPost	=	PosApplication.getHttpPostInstance(url);
		try
		{

			List <NameValuePair> nvps 								= new ArrayList <NameValuePair>();
			JSONObject data = new JSONObject();
			// tag picks both the file and its type label: 1 is the front string, 2 the back
			// string, 3 the bank card string, 4 the personal string. Any other value leaves the
			// JSON empty.
			if(1 == tag){
				data.put("fileType", "idCardFront");
				data.put("file", idFrontPicture);
				Log.e(TAG, "uploadPicture(), data.put(file, idCardFront);");
			} else if(2 == tag){
				data.put("fileType", "idCard");
				data.put("file", idBackPicture);
				Log.e(TAG, "uploadPicture(), data.put(file, idFrontPicture);");
			} else if(3 == tag) {
				data.put("fileType", "bankCardFile");
				data.put("file", bankCardPicture);
				Log.e(TAG, "uploadPicture(), data.put(file, bankCardFile);");
			} else if(4 == tag) {
				data.put("fileType", "handBankCard");
				data.put("file", personalPicture);
				Log.e(TAG, "uploadPicture(),  data.put(file, handBankCard);");
			}
			String encryptedDatas;
			try {
				// The JSON payload is AES-encrypted with CodingUtil.aesKey. The aesKey field
				// carries that key after RSAUtil.encByPublic with ApiSender.publicKey. If either
				// step throws, both fields are left out and the request is still sent.
				encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
				nvps.add(new BasicNameValuePair("data", encryptedDatas));
				nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey,ApiSender.publicKey,"RSA/ECB/PKCS1Padding")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The command and the common fields are sent as plain form fields next to the
			// encrypted data.
			nvps.add(new BasicNameValuePair("cmdcode", "uploadHandler"));//上传照片的接口
			//以下参数是公共参数
			nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
			nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
			nvps.add(new BasicNameValuePair("version", "1.0"));
			nvps.add(new BasicNameValuePair("terType", "Android"));
			nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
			// The form body is URL-encoded as UTF-8, which carries the Base64 photo inside the
			// encrypted data field.
			httpPost.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));
			
			// Blocks the timer thread until the server answers; the timer waits for this run to
			// end before it schedules the next one.
			HttpResponse httpResponse		=		PosApplication.getNewHttpClient().execute(httpPost);
			int code = httpResponse.getStatusLine().getStatusCode();
			Log.e(TAG, "uploadPicture(), code == " + code);
		   // Only HTTP 200 is examined. Any other status returns with tag unchanged, so the next
		   // timer run sends the same photo again.
		   if( code == 200)//表示数据传送成功
		   {
		    String receivedData = EntityUtils.toString(httpResponse.getEntity()); //取出应答字符串数据
		    Log.e(TAG, "uploadPicture(), receivedData == " + receivedData);
		    JSONObject jsonObj  = new JSONObject(receivedData);
		    // A reply without respCode throws JSONException; the general catch below turns that
		    // into the network message, and tag stays the same.
		    String respCode = jsonObj.getString("respCode");	//获取respCode
    	    Log.e(TAG, "uploadPicture(), respCode == " + respCode);
    	    /*	0000	交易成功
    	     *  0001	APP需要重新登录
    	     */
    	    if("0000".equals(respCode)) {

    	    	// A success reply without a data field does not advance tag, so the same step is
    	    	// sent again on the next run.
    	    	if(!jsonObj.isNull("data")){
    	    		
					String encryptedData = jsonObj.getString("data");
					// The decrypted reply is only logged; the step moves on based on respCode
					// alone.
					String getData = AESCipher.aesDecryptString(
							encryptedData, CodingUtil.aesKey);
					Log.e(TAG, "uploadPicture(), getData == "
							+ getData);
					Log.e(TAG, "uploadPicture(), tag 1 == " + tag);
					
					// Case 1 shows no message. Cases 2 and 3 put a status text in the modal. Case
					// 4 closes the application dialog and shows the final text, then continues
					// into the case 5 block because it has no break, which marks the upload as
					// waiting for audit and opens the closing dialog on the UI thread.
					switch (tag) {
					case 1:
						break;
					case 2:
						ToastString 			= "身份证照片上传成功";
						UiHandler.sendEmptyMessage(DialogToast);
						
						break;
					case 3:
						ToastString 			= "银行照片上传成功";
						UiHandler.sendEmptyMessage(DialogToast);
						
						break;
					case 4:
						ToastString 			= "上传成功 ！";
						PosApplication.dialogToastDismiss(activity);
						UiHandler.sendEmptyMessage(DialogToast);
						
					case 5:	
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								PosApplication.isUploadPictureAudit = true;
								PosApplication.uploadPictureAuditState = "AUDIT_WAIT";
								showAlertDialog();

							}
						});
						break;
					}
					
					// Example: step 1 succeeds, tag becomes 2, and uploadPicture runs step 2 at
					// once on the same thread. After step 4 succeeds tag is 5, no further call is
					// made, and the next timer run sees 5 and stops.
					tag++;
					Log.e(TAG, "uploadPicture(), tag 2 == " + tag);
					if(4 >= tag){
						uploadPicture(tag);
					}
    	    	}
    	    	
    	    }else if("0001".equals(respCode)){
				// On "0001" the app logs in again with the stored credentials. tag is not
				// increased, so the timer retries the same step.
				PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null,context);
    	    }
		    
		   }
		}catch (ClientProtocolException e){
			// Network, parse and other failures all show the same unavailable-network string
			// through ToastShow, which also closes the progress dialog. tag is left as it was, so
			// the same step is retried about 100 ms later.
			Log.e(TAG, "uploadPicture(), ClientProtocolException e == " + e);
			ToastString 			= UploadPictureActivity.this.getResources().getString(R.string.network_connection_is_unavailabl);
			UiHandler.sendEmptyMessage(ToastShow);
		}catch (IOException e){
			Log.e(TAG, "uploadPicture(), IOException e == " + e);
			ToastString 			= UploadPictureActivity.this.getResources().getString(R.string.network_connection_is_unavailabl);
			UiHandler.sendEmptyMessage(ToastShow);
		}catch (Exception e) {
			Log.e(TAG, "uploadPicture(),Exception e == " + e); 
			ToastString = UploadPictureActivity.this.getResources().getString(R.string.network_connection_is_unavailabl);
			UiHandler.sendEmptyMessage(ToastShow);
		}
		// The result is true whether or not the upload succeeded.
		return true;
	}

	/**
	 * Full path of the camera output file. photograph sets it, the state methods save and restore
	 * it, and processPicture decodes from it.
	 */
	private String imagePath = "";
	
	private void photograph(){
		
		/**如果压缩后的数据不为null，将其释放. */
		  Log.e(TAG, "photograph(), BitmapUtils.convertedBitmap == " + BitmapUtils.convertedBitmap);
	      // Only the shared reference is dropped here; the bitmap itself is not recycled.
	      if(null != BitmapUtils.convertedBitmap)
	      {
	    	  BitmapUtils.convertedBitmap = null;
	      }
		File photoFile = null;

		try {
			// The file sits at the root of external storage under photoName. If building the path
			// throws, photoFile stays null.
			imagePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + photoName;
			Log.e(TAG, "photograph(). imagePath == " + imagePath);
			photoFile = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + photoName);// 用来作保存照片的文件. 
		} catch (Exception e) {
			e.printStackTrace();
		}
		photoUri			=       Uri.fromFile(photoFile);
		Log.e(TAG, "photograph(). photoUri == " + photoUri);
		Intent 		cameraIntent 	= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Log.e(TAG, "photograph(). photoUri == " + photoUri);
		cameraIntent.putExtra("orientation", 0);
		// With EXTRA_OUTPUT set, the camera writes the full image to that file. The result is
		// therefore read from imagePath and not from the returned intent.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(cameraIntent, REQ_CODE_CAMERA);
	}
	
	/**
	 * 弹出拍照和从相册中选择图片的Dialog
	 * @param title
	 */
	private void getPicture(String title)
	{
		// Item 0 of R.array.update_photo picks from the gallery and item 1 runs the same camera
		// steps as photograph.
		new AlertDialog.Builder(UploadPictureActivity.this).setTitle(title).setItems(R.array.update_photo, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				switch (which) 
				{
				case 0://从手机相册中选择.
					
					if(null != bitmap){
						bitmap = null;
					}
					// The gallery result comes back under REQ_CODE_PICTURE and is handled by
					// processPictureFromAlbum.
					Intent			picture 	= new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(picture, REQ_CODE_PICTURE);
					
					break;
				case 1://用相机拍摄新图片.	
					
					/**如果压缩后的数据不为null，将其释放. */
					  Log.e(TAG, "getPicture(), BitmapUtils.convertedBitmap == " + BitmapUtils.convertedBitmap);
				      if(null != BitmapUtils.convertedBitmap)
				      {
				    	  BitmapUtils.convertedBitmap = null;
				      }
					File photoFile = null;
					try {
						imagePath = Environment.getExternalStorageDirectory()
								.getAbsolutePath() + File.separator + photoName;
						Log.e(TAG, "case R.id.photograph_id: imagePath == " + imagePath);
						photoFile = new File(Environment
								.getExternalStorageDirectory().getAbsolutePath()
								+ File.separator + photoName);// 用来作保存照片的文件. 

					} catch (Exception e) {
						e.printStackTrace();
					}
					photoUri			=       Uri.fromFile(photoFile);
					Log.e(TAG, "case R.id.photograph_id: photoUri == " + photoUri);
					Intent 		cameraIntent 	= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Log.e(TAG, "case R.id.photograph_id: photoUri == " + photoUri);
					
					cameraIntent.putExtra("orientation", 0);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					startActivityForResult(cameraIntent, REQ_CODE_CAMERA);
					
					break;		
				default:
					break;
				}
			}
		}).create().show();
	}

	private void showAlertDialog(){
		
		View	dialogView				=		LayoutInflater.from(context).inflate(R.layout.alertdialog2, null);
		final 	TextView				okText					=		(TextView)dialogView.findViewById(R.id.ok_id);
    	final 	AlertDialog				alertDialog		= 		new AlertDialog.Builder(context).setView(dialogView).create();
    	// The dialog cannot be closed by touching outside or pressing back; one of its two buttons
    	// has to be used.
    	alertDialog.setCanceledOnTouchOutside(false);
    	alertDialog.setCancelable(false);
    	alertDialog.show();

		/**
		 * 确定事件处理. 
		 */
		okText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Log.e(TAG,"okText, onClick");
				alertDialog.cancel();				
				// OK closes the dialog and finishes the activity; onDestroy then clears the static
				// photos and the timer.
				finish();
				return;
			}
		});
		
		//确定文字背景颜色改变. 
		okText.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent e){
			     switch(v.getId()){
				     case R.id.ok_id:
					     switch(e.getAction()){
						     case MotionEvent.ACTION_DOWN:
						    	 // Press shows the lightwhite background, and release or cancel
						    	 // restores white. Returning false lets the click listener run.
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

		final 	TextView				cancelText					=		(TextView)dialogView.findViewById(R.id.cancel_text_id);

		/**
		 * 取消事件处理. 
		 */
		cancelText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Cancel only closes the dialog and leaves the activity open.
				alertDialog.dismiss();
				Log.e(TAG,"cancelText, onClick");
			}
		});
		
		//取消文字背景颜色改变. 
		cancelText.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent e){
			     switch(v.getId()){
				     case R.id.cancel_text_id:
					     switch(e.getAction()){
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
		
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        Log.e(TAG, "onActivityResult(), requestCode == " + requestCode + ", resultCode == " + resultCode);
        Log.e(TAG, "onActivityResult(), data == " + data);
        // Only RESULT_OK is handled, so a cancelled camera or gallery screen leaves every slot as
        // it was.
        if (resultCode == RESULT_OK)
        {
        	bitmap = null;
            switch (requestCode)
            {
            case REQ_CODE_CAMERA:
            	
            		String sdState = Environment.getExternalStorageState();
            		Log.e(TAG, "onActivityResult(), sdState == " + sdState);
            		
					// The storage state is logged but does not change what follows.
					if (!sdState.equals(Environment.MEDIA_MOUNTED)) {

						Log.e(TAG, "onActivityResult(), sd card unmount.");
					} else {
						Log.e(TAG, "onActivityResult(), sd card has been mounted.");
					}
					
					if(null != photoUri){
						processPicture(photoUri);
					}
            	
            	break;
            case REQ_CODE_PICTURE:				//相册中的图片. 
            	
            	// A gallery result without an intent gives a prompt to choose again and stops
            	// here.
            	if (null == data){
					ToastString 			= "不能获取照片，请重新选择！";
					UiHandler.sendEmptyMessage(ToastShow);
						return;
				}
				Uri pictureUri = data.getData();
				Log.e(TAG, "onActivityResult(),case REQ_CODE_PICTURE: pictureUri == "
						+ pictureUri);
				
				if (null != pictureUri) {
					processPictureFromAlbum(pictureUri);
				}
				
                break;
            }
        }
    }
    
    private void processPicture(Uri uri){
    
    	Log.e(TAG, "processPicture(Uri uri), uri == " + uri);
    	
    	Log.e(TAG, "processPicture(Uri uri), imagePath == " + imagePath);
		// The picture comes from the imagePath field, the file the camera was told to write, and
		// is decoded by BitmapUtils before it is shown.
		String properImagePath	    = BitmapUtils.toRegularHashCode(imagePath)+".jpg";
		bitmap = BitmapUtils.decodeBitmap(imagePath, 150);
		displayImages(bitmap);

    }
    
    //处理从相册中选择的图片. 
    private void processPictureFromAlbum(Uri uri){
        
    	Log.e(TAG, "processPicture(Uri uri), uri == " + uri);
        String 				[]  filePathColumns			=		{MediaStore.Images.Media.DATA};  
        // The MediaStore DATA column gives the file path behind the gallery Uri.
        Cursor				cursor						= 		this.getContentResolver().query(uri, filePathColumns, null, null, null);  
        if(cursor!=null){  
        	
	        cursor.moveToFirst();  
	        int columnIndex 		=		cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
	        String imagePath = cursor.getString(columnIndex);
			Log.e(TAG, "processPicture(Uri uri), imagePath == " + imagePath);
			// A null or empty path closes the cursor and asks the user to choose again; the slot
			// stays unchanged.
			if ((null != imagePath && !"".equals(imagePath))){	
				
		    	String properImagePath	    = BitmapUtils.toRegularHashCode(imagePath)+".jpg";
	   			// BitmapUtils writes a copy to a name built from the hashed path. The bitmap shown
	   			// is decoded from the original path.
	   			BitmapUtils.compressBitmap(imagePath, properImagePath, 640.0f);
	   			bitmap = BitmapUtils.decodeBitmap(imagePath, 150);
	   			displayImages(bitmap);
	   	        cursor.close();  
			} else{
				cursor.close();
				ToastString 			= "不能获取图片的路径，请重新选择！";
				UiHandler.sendEmptyMessage(ToastShow);
			}
   		   
        }

    }
    
    /**
     * 调用系统api，对图片进行裁剪
     * @param uri
     * @param outputX
     * @param outputY
     * @param requestCode
     */
    protected void cropImageUri(Uri uri, int outputX, int outputY, int requestCode)
    { 
		Log.e(TAG, "cropImageUri()");
        // Opens the system crop activity with the size and aspect extras given. With return-data
        // set, the cropped bitmap comes back in the result intent under requestCode.
        Intent 				intent 				= new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 2.6);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//设置输出格式
        intent.putExtra("noFaceDetection", true); 
        startActivityForResult(intent, requestCode);//将裁剪的照片返回并作为图片的来源。 
        
    }
    
    private void displayImages(Bitmap imageBitmap)
    {
    	Log.e(TAG, "displayImages(),case REQ_CODE_PICTURE: imageBitmap == " + imageBitmap);
        // A failed decode leaves the slot, its string and its icon unchanged.
        if (imageBitmap == null) return;
        bitmap 			= imageBitmap;

        Log.e(TAG, "displayImages(),case REQ_CODE_PICTURE: bitmap == " + bitmap);
        if(null != bitmap){
	        // Example: with addPicture 3, the picture fills bankCardPhoto, bankCardPicture and
	        // bankCardBitmap, and selectBankCardPhoto is hidden. Slot 4 hides
	        // holdingCreditCardPhoto instead.
	        if(1 == addPicture){
	           BitmapDrawable		bd		= 	new BitmapDrawable(UploadPictureActivity.this.getResources(), bitmap); 
	           identityCardPositivePhoto.setBackgroundDrawable(bd);
	           idFrontPicture = bitmaptoString(bitmap);
	           idFrontBitmap = bitmap;
	           selectIdentityCardPositivePhoto.setVisibility(View.INVISIBLE);
	           Log.e(TAG, "displayImages(),case REQ_CODE_PICTURE: idFrontBitmap == " + idFrontBitmap);
	        }else if(2 == addPicture){
		           BitmapDrawable		bd		= 	new BitmapDrawable(UploadPictureActivity.this.getResources(), bitmap); 
		           identityCardOppositePhoto.setBackgroundDrawable(bd);
		           idBackPicture = bitmaptoString(bitmap);
		           idBackBitmap = bitmap;
		           selectIdentityCardOppositePhoto.setVisibility(View.INVISIBLE);
		           Log.e(TAG, "displayImages(),case REQ_CODE_PICTURE: idBackBitmap == " + idBackBitmap);
		    }else if(3 == addPicture){
		           BitmapDrawable		bd		= 	new BitmapDrawable(UploadPictureActivity.this.getResources(), bitmap); 
		           bankCardPhoto.setBackgroundDrawable(bd);
		           bankCardPicture = bitmaptoString(bitmap);
		           bankCardBitmap = bitmap;
		           selectBankCardPhoto.setVisibility(View.INVISIBLE);
		           Log.e(TAG, "displayImages(),case REQ_CODE_PICTURE: personalBitmap == " + personalBitmap);
		    }else if(4 == addPicture){
		           BitmapDrawable		bd		= 	new BitmapDrawable(UploadPictureActivity.this.getResources(), bitmap); 
		           personArmedPhoto.setBackgroundDrawable(bd);
		           personalPicture = bitmaptoString(bitmap);
		           personalBitmap = bitmap;
		           holdingCreditCardPhoto.setVisibility(View.INVISIBLE);
		           Log.e(TAG, "displayImages(),case REQ_CODE_PICTURE: bankCardBitmap == " + bankCardBitmap);
		    }

        }
        	
    }
	
	/**
	 * Bitmap转String
	 * @param image
	 * @return
	 */
	private String bitmaptoString(Bitmap image){//bitmap转换为String方法，写在类中，这里传入的bitmap为image
		// A null image gives the empty string, which onClick treats as a missing photo.
		String 					pictureString 	= "";
		if(null != image){
            ByteArrayOutputStream   baos            =   new ByteArrayOutputStream();
			 //将bitmap压缩至指定的ByteArrayOutputStream中
			 image.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		    
			    //转为Base64字符串
			    pictureString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			    Log.e(TAG, "bitmaptoString(), baos.toByteArray().length == " + baos.toByteArray().length);
		}
		return pictureString;
	}
	
    private Bitmap compressImageQuality(Bitmap bitmapImage) 
    {

		Log.e(TAG, "compressImageQuality(Bitmap bitmapImage), bitmapImage.getWidth() == "
				+ bitmapImage.getWidth());
		Log.e(TAG, "compressImageQuality(Bitmap bitmapImage), bitmapImage.getHeight() == "
				+ bitmapImage.getHeight());
		Bitmap newImage = null;
		if (null != bitmapImage) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int options = 100;
				// Starts at quality 100 and lowers it by 10 each pass while the encoded size is
				// above 1024 KB.
				bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				Log.e(TAG, "compressImageQuality(Bitmap bitmapImage), baos.toByteArray().length 1 == "
						+ baos.toByteArray().length);
				Log.e(TAG, "compressImageQuality(Bitmap bitmapImage), baos.toByteArray().length/1024 == "
						+ baos.toByteArray().length / 1024);
				// With integer division the loop runs while length is at least 1,049,600 bytes.
				// Example: 1,500,000 bytes gives 1464 KB, so the next pass uses quality 90.
				while (baos.toByteArray().length / 1024 > 1024) { // 循环判断如果压缩后图片是否大于1024kb,大于继续压缩
					baos.reset();// 重置baos即清空baos
					options -= 10;// 每次都减少10
					bitmapImage.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
					Log.e(TAG, "compressImageQuality(Bitmap bitmapImage), baos.toByteArray().length 2 == "
							+ baos.toByteArray().length);
					Log.e(TAG, "compressImageQuality(Bitmap bitmapImage), baos.toByteArray().length/1024 == "
							+ baos.toByteArray().length / 1024);
				}
				Log.e(TAG, "compressImageQuality(), baos.toByteArray().length/1024 == "
						+ baos.toByteArray().length / 1024);
				ByteArrayInputStream isBm = new ByteArrayInputStream(
						baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
				// The smaller JPEG bytes are decoded into a new bitmap, which is returned.
				newImage = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
				isBm.close();
			} catch (Exception e) {
				Log.e(TAG, "compressImageQuality(Bitmap imageBitmap),e == " + e);
				// Any failure, including running out of memory while encoding, shows a prompt to
				// pick a smaller photo and returns null.
				ToastString = "照片选择失败，您选择的照片太大了，请换一张小的照片！";
				UiHandler.sendEmptyMessage(ToastShow);
			}
		}
		return newImage;
    }

    /**
     * 调用系统自带的方式压缩图片。 
     * @param imageBitmap
     * @return
     */
    private Bitmap compressImageSize(Bitmap imageBitmap) 
    {
		Log.e(TAG, "compressImageSize(Bitmap image)");
		Log.e(TAG, "compressImageSize(Bitmap bitmapImage), imageBitmap.getWidth() == "
				+ imageBitmap.getWidth());
		Log.e(TAG, "compressImageSize(Bitmap bitmapImage), imageBitmap.getHeight() == "
				+ imageBitmap.getHeight());
		Bitmap bitmap = null;
		// A fresh Options object each call, so no sampling from an earlier call carries over.
		options = new BitmapFactory.Options();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			Log.e(TAG, "compressImageSize(),baos.toByteArray().length 1 == " + baos.toByteArray().length);
			Log.e(TAG, "compressImageSize(),baos.toByteArray().length / 1024 == "
							+ baos.toByteArray().length / 1024);
            // Only JPEGs of 1024 KB or more are resampled. Smaller ones are decoded as they are
            // with default options below.
            if(baos.toByteArray().length / 1024 >= 1024){
            	
            	options.inPurgeable = true;
            	options.inSampleSize = 1;
            	// Sample size by size in KB: above 10240 gives 8, above 8192 gives 6, above 3072
            	// gives 4, otherwise 2. Example: 5000 KB gives 4. Inside this block the last
            	// branch always applies, because the size is at least 1024.
            	if(baos.toByteArray().length / 1024 > 1024 * 10){
            		options.inSampleSize = 8;
            	}else if(baos.toByteArray().length / 1024 > 1024 * 8){
            		options.inSampleSize = 6;
    			}else if(baos.toByteArray().length / 1024 > 1024 * 3){
    				options.inSampleSize = 4;
    				
    			}else if(baos.toByteArray().length / 1024 > 800){
    				options.inSampleSize = 2;
    			}
    			int compressionRatio = 100;
    			
    			// Quality drops by 5 per pass until the JPEG is 800 KB or less.
    			while (baos.toByteArray().length / 1024 > 800) { // 循环判断如果压缩后图片是否大于800Kb,大于继续压缩
    				baos.reset();// 重置baos即清空baos
    				compressionRatio -= 5;// 每次都减少5
    				imageBitmap.compress(Bitmap.CompressFormat.JPEG, compressionRatio, baos);// 这里压缩compressionRatio%，把压缩后的数据存放到baos中
    				Log.e(TAG, "compressImageSize(Bitmap bitmapImage), compressionRatio == " + compressionRatio);
    				Log.e(TAG, "compressImageSize(Bitmap bitmapImage), baos.toByteArray().length 2 == "
    								+ baos.toByteArray().length);
    				Log.e(TAG, "compressImageSize(Bitmap bitmapImage), baos.toByteArray().length/1024 == "
    								+ baos.toByteArray().length / 1024);
    			}
    			Log.e(TAG, "compressImageSize(), baos.toByteArray().length/1024 == "
    							+ baos.toByteArray().length / 1024);
    			options.inTempStorage = new byte[100 * 1024];
    			options.inPreferredConfig = Bitmap.Config.RGB_565;
    			options.inInputShareable = true;
            	// This decode only reads the bounds and returns no pixels; the real decode below
            	// reuses the same options with bounds-only turned off.
            	options.inJustDecodeBounds = true;
        		Log.e(TAG, "compressImageSize(),options.inSampleSize == " + options.inSampleSize);
    			ByteArrayInputStream isBm = new ByteArrayInputStream(
    					baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
    			bitmap = BitmapFactory.decodeStream(isBm, null, options);// 把ByteArrayInputStream数据生成图片
            	options.inTargetDensity = UploadPictureActivity.this
            			.getResources().getDisplayMetrics().densityDpi;
        		Log.e(TAG, "compressImageSize(),options.inTargetDensity == " + options.inTargetDensity);
            	options.inScaled = true;
            	
            }
    		// The final decode uses the sample size and RGB_565 set above when the block ran, or
    		// defaults when it did not.
    		options.inJustDecodeBounds = false;
        	ByteArrayInputStream isBm = new ByteArrayInputStream(
			baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        	bitmap = BitmapFactory.decodeStream(isBm, null, options);
			Log.e(TAG, "compressImageSize(), bitmap == " + bitmap);
			Log.e(TAG, "compressImageSize(), baos.toByteArray().length/1024 == "
							+ baos.toByteArray().length / 1024);
        } catch (Exception e) {
			Log.e(TAG, "compressImageSize(Bitmap imageBitmap),e == " + e);
			ToastString = "照片选择失败，您选择的照片太大了，请换一张小的照片！";
			UiHandler.sendEmptyMessage(ToastShow);
        }
		Log.e(TAG, "compressImageSize(),bitmap == " + bitmap);
        // The result also passes through compressImageQuality, which may re-encode it at lower
        // quality.
        return compressImageQuality(bitmap);
    }
    
	public boolean onTouch(View		v,		MotionEvent		e){
	     switch(v.getId()){
		     case R.id.name_edit:
			     switch(e.getAction()){
				     case MotionEvent.ACTION_DOWN:
				    	 // On press, placeholder text equal to enter_your_name is cleared and the
				    	 // text turns black, so the user types into an empty field.
				    	 if(nameEdit.getText().toString().equals(getResources().getString(R.string.enter_your_name)))
				    	 {
				    		 nameEdit.setText("");
				    		 nameEdit.setTextColor(getResources().getColor(R.color.black));
				    	 }
				    	 break;
			     }
			     break;
		     case R.id.logout_layout_id:
			     switch(e.getAction()){
				     case MotionEvent.ACTION_DOWN:
				    	 // The pressed look is drawn on uploadPicture, which turns light grey on
				    	 // press and white on release or cancel.
				    	 uploadPicture.setBackgroundColor(getResources().getColor(R.color.light_grey));
				    	 break;
				     case MotionEvent.ACTION_UP:
				    	 uploadPicture.setBackgroundColor(getResources().getColor(R.color.white));
				    	 break;
				     case MotionEvent.ACTION_CANCEL:
				    	 uploadPicture.setBackgroundColor(getResources().getColor(R.color.white));
				    	 break;
			     }
			     break;
	     }

    	// Returns false so touches are not consumed and click handling still runs.
    	return false;
	  }
	
	
	 /**
	   * 这个方法在键盘按键时回调.
	   * 
	   * @param keyCode
	   *          -- 键盘码
	   * @param event
	   *          -- 事件
	   * @return true -- 已处理; false -- 没有处理
	   */
	  public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
	      boolean result = true;

		  // Back finishes the activity and returns false. Every other key goes to the default
		  // handling.
		  switch (keyCode) {
		  case KeyEvent.KEYCODE_BACK:
		  	Log.e(TAG, "onKeyDown()");
		      finish();
			  result = false;
		        break;

		    default:
		        result = super.onKeyDown(keyCode, event);
		        break;
		    }
	      return result;
	  }
	  
	  private SQLiteDatabase openDatabase(){
		  SQLiteDatabase database = null;
		  int 						count 							= 0;
			try{
				// The database file sits inside DATABASE_PATH; the directory is created first if
				// it is missing.
				String databaseFilename		=			DATABASE_PATH		+	"/"			+ DATABASE_FILENAME;
	            File dir 					= 			new 		File(DATABASE_PATH);
	            if(!dir.exists()){
	            	dir.mkdir();
	            }
	            
	            // The raw resource is copied only when the file does not exist yet, in 8 KB chunks
	            // until read returns no more bytes.
	            if(!(new File(databaseFilename)).exists()){
	            	InputStream is = context.getResources().openRawResource(R.raw.db_weather);
	            	
	            	FileOutputStream fos = new FileOutputStream(databaseFilename);
	            	byte[] buffer = new byte[8192];
	            	while((count	=	is.read(buffer)) > 0){
	            		fos.write(buffer, 0, count);
	            	}
	            	fos.close();
	            	is.close();
	            }
	            
	            // Opens the copied file. Any exception during the copy or the open makes the
	            // method return null.
	            database = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
	            return database;
	            
			}catch(Exception e){
		        
			}
			return null;
	  }

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		
	}

	
	
	
};
