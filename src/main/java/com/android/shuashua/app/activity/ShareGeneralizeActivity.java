/*
 * Shows a share screen with a QR code for the user's share link and opens a dialog that hands the
 * share off to WeChat or QQ screens. The link comes from PosApplication.shareUrl, or is fetched
 * once from the merchantShare endpoint on a worker thread when only spId is known. The worker
 * thread stores the result in the bitmap field and ToastString, then posts codes to UiHandler so
 * the ImageView and toasts are updated on the main thread. Back handling, both on the toolbar and
 * the hardware key, closes this screen, and the key and activity results also close any open
 * WXEntryActivity.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.qqapi.QQActivity;
import com.android.shuashua.app.wxapi.WXEntryActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ShareGeneralizeActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	
	//handlerCode
	private static final int ToastShow = 1;
	private static final int update_view=2;
	private static final int DialogToastDismiss = 4;
	
	//handler
	private static Handler UiHandler;
	
	//标签
	private final static String TAG = "ShareGeneralizeActivity";
	//信息
	private static String ToastString = "";
	//设置为是否显示log
	private static boolean isShowLog=false;
	
	/**
	 * Set in onCreate and used for dialogs and for starting the share screens from the static
	 * showAlertDialog.
	 */
	public static ShareGeneralizeActivity activity;
	private ImageButton backBtn;
	private ImageView imageview;
	private EditText nameEdit;
	private EditText bankCardNoEdit;
	private EditText bankNameEdit;
	private EditText addressEdit;
	private TextView shareText;
	private TextView phoneNoText;
	private TextView finishText;
	/**
	 * Reused by each dialog option; it holds the last share Intent started.
	 */
	private static Intent intent;
	//请求码
	private static final int RequestCode = 3;
	private Context context;
	
	//二维码的logo缩略图半宽
	private static final int IMAGE_HALFWIDTH = 40;
	
	private EditText idCardNoEdit;
	private Bitmap bitmap;
	private Bitmap logoBitmap;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_generalize_layout);
		activity = this;
		context = this;
		
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		
		shareText = (TextView) findViewById(R.id.share_text_id);
		shareText.setOnClickListener(this);
		// onTouch returns false, so the touch is not consumed and the click listener still fires.
		shareText.setOnTouchListener(this);
		
		phoneNoText = (TextView) findViewById(R.id.phone_no_id);
		phoneNoText.setText(PosApplication.name);
		
		imageview = (ImageView) findViewById(R.id.qrcode_image_id);
		
		logoBitmap = BitmapFactory.decodeResource(super.getResources(), R.drawable.mpos_icon);
		
		// handleMessage reads the bitmap field at the moment the message is handled, so the bitmap
		// must be assigned before update_view is sent.
		UiHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				
				case ToastShow:
					Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();; 
					
					break;
					
				case DialogToastDismiss:
					PosApplication.dialogToastDismiss(activity);
					break;
				case update_view:
					imageview.setImageBitmap(bitmap);
					break;	
								
				default:
					break;
				}
			}
		};
    	
    	// Three cases: spId set and no URL yet starts the network fetch; a URL already known draws
    	// the code at once; both empty leaves the image blank. For example, with spId "12" and
    	// shareUrl "", only merchantShare runs.
    	if (!"".equals(PosApplication.spId)&&"".equals(PosApplication.shareUrl)) {
    		merchantShare(PosApplication.spId);
		}else if (!"".equals(PosApplication.shareUrl)) {
			//生成二维码
			bitmap = createQRImage(PosApplication.shareUrl,450,410);
			// Posted rather than set directly; the image is applied once the message loop runs
			// after onCreate.
			UiHandler.sendEmptyMessage(update_view);
		}
	}
    
    @Override
    	protected void onPause() {
    		super.onPause();
    	}
    @Override
    	protected void onResume() {
    		super.onResume();
    	}
    @Override
    	protected void onStop() {
    		super.onStop();
    	}
    @Override
    	protected void onDestroy() {
    		Log.e(TAG, "onDestroy()");
    		super.onDestroy();
    	}
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the event continue to the click handling of shareText.
		return false;
	}
     
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {

		case R.id.back_btn_id:
			finish();
			break;
		case R.id.finish_id:
			Log.e(TAG, "case R.id.finish_id:");
			PosApplication.dialogToast(activity, "", "正在操作...");
			
			break;

		case R.id.share_text_id:
			Log.e(TAG, "case R.id.share_text_id:");

			// Without a share URL no dialog opens; the user sees either the server message already
			// held in ToastString or the default text.
			if ("".equals(PosApplication.shareUrl)) {
				if(!"".equals(ToastString))
				{
					UiHandler.sendEmptyMessage(ToastShow);
					break;
				}
				ToastString = "无法获取分享地址 ！";
				UiHandler.sendEmptyMessage(ToastShow);
				break;
			}
			
			// The title and type arguments are passed but showAlertDialog does not read them.
			showAlertDialog("", "", activity);

			break;


		default:
			break;
		}
		
		
	}
	
	/**
	 * Runs the request off the main thread. On success it sets PosApplication.shareUrl, which
	 * later share taps check, and draws the QR code into bitmap.
	 */
	private void merchantShare(final String spId) {

		Log.e(TAG, "merchantShare(), spId == " + spId);
		
		new Thread(new Runnable() {

			@Override
			public void run() {

				String uri = "https://payment.example/payment-gate-app-web/user/merchantShare";
				String respCode = "";

				HttpPost httpPost = new HttpPost(uri);

				try {

					List<NameValuePair> nvps = new ArrayList<NameValuePair>();

					nvps.add(new BasicNameValuePair("spId", spId));

					httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

					// Any status other than 200 is only logged; no toast is queued and the image
					// stays empty.
					HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
					int code = httpResponse.getStatusLine().getStatusCode();
					Log.e(TAG, "merchantShare(), code == " + code);

					if (code == 200) {

						String receivedData = EntityUtils.toString(httpResponse
								.getEntity());
						Log.e(TAG, "merchantShare(), receivedData == "
								+ receivedData);
						
						JSONObject jsonObj = new JSONObject(receivedData);
						respCode = jsonObj
								.getString("respCode");
						Log.e(TAG, "merchantShare(), respCode == " + respCode);
						
						// On success the returned urlShare gets a fixed appOemId parameter joined
						// with "&", so the link is expected to already carry a query string.
						if ("0000".equals(respCode)) {
							
							PosApplication.shareUrl = jsonObj.getString("urlShare")
									+ "&appOemId=100004";
							
							Log.e(TAG, "merchantShare(), PosApplication.shareUrl == "
									+ PosApplication.shareUrl);
							
							if(PosApplication.shareUrl != null && !"".equals(PosApplication.shareUrl))
							{	
								
								 bitmap = Create2DCode(PosApplication.shareUrl);
								//生成二维码
								bitmap =createQRImage(PosApplication.shareUrl,450,410);
								 
								 UiHandler.sendEmptyMessage(update_view);
								
							}
					
							
						} else if("0001".equals(respCode)) {
							
							// On respCode 0001 the stored credentials are used to log in again;
							// the share request itself is not repeated here.
							PosApplication.loginThread(PosApplication.userName,
									PosApplication.password, PosApplication.loginHandler,
									false, null, context);
						} else {

							String respMsg = jsonObj
									.getString("respDesc");
							Log.e(TAG, "merchantShare(), respMsg == " + respMsg);
							// Stored only, not shown; it is displayed when the user taps share
							// while no URL is set.
							ToastString = respMsg;

						}

					}

				} catch (IOException e) {

					Log.e(TAG, "merchantShare(), IOException e == " + e);
					// I/O failures, protocol errors among them, show a toast right away; JSON
					// errors are logged and leave the screen without a QR code.
					ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
					UiHandler.sendEmptyMessage(ToastShow);

				} catch (Exception e) {

					Log.e(TAG, "merchantShare(), Exception e == " + e);
				}
			}
		}).start();

	}
	
	
	/**
	 * Returns null for a null or empty URL and for a WriterException. Pixels go row by row into a
	 * flat array, so cell (x=3, y=2) in a 450-wide image sits at index 2*450+3 = 903; set cells
	 * become opaque black and the rest opaque white.
	 */
	public static  Bitmap createQRImage(String url,int width,int height) { try { Bitmap bitmap=null; if (!(url==null||"".equals(url)||url.length()<1)) {

		// 判断URL合法性 
		// 二维码内容 
		
		Hashtable<EncodeHintType, String> hst= new Hashtable<EncodeHintType, String>(); //设置字符集编码类型
		
		hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); 
		// 设置二维参数 
		QRCodeWriter writer=new QRCodeWriter();
		// The loops below use the requested width and height, not the matrix's own size, to index
		// the matrix.
		BitMatrix martix=writer.encode(url, BarcodeFormat.QR_CODE, width, height,hst); 
		// 二维矩阵转为一维像素数组(也就是一直横着排了) 
		int[] pixels=new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
					if (martix.get(x, y)) { 
						pixels[y* width +x] =0xff000000; 
					} else {
						pixels[y * width +x] = 0xffffffff; 
					}
				
			} 
		} 
		bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888); 
		// 通过像素数组生成bitmap 
		bitmap.setPixels(pixels, 0,width, 0, 0, width, height); 
		}
		return bitmap;
		} catch (WriterException e)
		{
			 e.printStackTrace(); } return null; 
			 
			 } 
	
    /**
     * Unlike createQRImage, the bitmap takes the matrix's own width and height, and encoding
     * errors are thrown to the caller instead of returning null.
     */
    public Bitmap Create2DCode(String str) throws WriterException { //生成二维矩阵,编码时指定大小
		
    	
    	Hashtable hst= new Hashtable();
		hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		
		
    	BitMatrix matrix = new MultiFormatWriter().encode( str,
		BarcodeFormat.QR_CODE, 300, 300,hst); //二维矩阵转为一维像素数组
							//也就是一直横着排了
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = 0xff000000;
				} else {
					pixels[y * width + x] = 0xffffffff;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
		Bitmap.Config.ARGB_8888); //通过像素数组生成bitmap
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		
		return bitmap;
		}

			
    
    /**
     * Overlays the logo, scaled to 80x80, on the centre of a 400x400 code. Cells outside the logo
     * that are not set are white.
     */
    public Bitmap createCode(String string, Bitmap mBitmap,BarcodeFormat format)
    throws WriterException { //将logo缩放到80x80
    
		Bitmap bitmap;
		// Scale factors map the logo to 80 pixels per side; a 160x160 logo gets sx = sy = 80/160 =
		// 0.5.
		Matrix m = new Matrix();
		float sx = (float) 2 * 40
		/ mBitmap.getWidth();
		float sy = (float) 2 * 40
		/ mBitmap.getHeight();
		m.setScale(sx, sy);//设置缩放
		bitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
		mBitmap.getHeight(), m, false);
		MultiFormatWriter writer = new MultiFormatWriter(); //创建图片属性的哈希表 
		Hashtable hst = new Hashtable(); //设置二维码参数（编码和字符集）
			hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			
				BitMatrix martix = writer.encode(string, format, 400, 400,hst); //获取二维码的宽高 
				int width = martix.getWidth();
				int height = martix.getHeight();
				int halfW = width / 2;
				int halfH = height / 2; int[] pixels = new int[width * height];
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						// The bounds are strict, so the logo window spans halfW-39 to halfW+39.
						// For a 400-wide matrix halfW is 200, x runs 161..239 and the logo column
						// x-200+40 runs 1..79, inside the 80-pixel scaled logo.
						if (x > halfW - 40 && x < halfW + 40 && y > halfH - 40
								&& y < halfH + 40) {
							// 该位置用于存放图片信息 
							// 记录图片每个像素信息 
							pixels[y * width + x] = bitmap.getPixel(x - halfW
									+ 40, y - halfH + 40);
						} else {
							
							if (martix.get(x, y)) {
								pixels[y * width + x] = 0xff000000;
							}else {
								pixels[y * width + x] = 0xffffffff;
							}
							} 
							
						} 
					}
		Bitmap bitmap1 =Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888); 
		// 通过像素数组生成bitmap
			bitmap1.setPixels(pixels, 0, width,0, 0, width, height); 
		// 返回生成好的二维码 
			return bitmap1; }

	

	/**
	 * Builds the share chooser. The two WeChat options differ only in shareFlag 0 or 1 and are
	 * started for a result, while the two QQ options are started without one. Each option
	 * dismisses the dialog before starting its screen.
	 */
	private static void showAlertDialog(String title, String typeText, final Activity activity){
		
		View view = LayoutInflater.from(activity).inflate(R.layout.share_dialog_layout, null);
		final Dialog alertDialog = new AlertDialog.Builder(activity).setView(view).create();
		
		LinearLayout weixinFriendLayout = (LinearLayout) view.findViewById(R.id.share_weixin_friend_layout_id);
		weixinFriendLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			
				intent=new Intent(activity, WXEntryActivity.class);
				intent.putExtra("isShare", true);
				intent.putExtra("shareFlag", 0);
				activity.startActivityForResult(intent,RequestCode);
			}
		});
		
		LinearLayout weixinFriendCircleLayout = (LinearLayout) view.findViewById(R.id.share_friend_circle_layout_id);
		weixinFriendCircleLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				
				intent=new Intent(activity, WXEntryActivity.class);
				intent.putExtra("isShare", true);
				intent.putExtra("shareFlag", 1);
				activity.startActivityForResult(intent,RequestCode);
			}
		});
		
		LinearLayout QQFriendLayout = (LinearLayout) view.findViewById(R.id.QQ_friend_layout_id);
		QQFriendLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				intent=new Intent(activity, QQActivity.class);
				intent.putExtra("shareFlag", 0);
				activity.startActivity(intent);
			}
		});
		
		LinearLayout QQZoneLayout = (LinearLayout) view.findViewById(R.id.QQ_zone_layout_id);
		QQZoneLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				
				intent=new Intent(activity, QQActivity.class);
				intent.putExtra("shareFlag", 1);
				activity.startActivity(intent);

				
			}
		});
		TextView cancelText = (TextView) view.findViewById(R.id.cancel_share_id);
		cancelText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		
		alertDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "onActivityResult(), requestCode == "+requestCode);
		Log.e(TAG, "onActivityResult(), resultCode == "+resultCode);
		Log.e(TAG, "onActivityResult(), data == "+data);
		Log.e(TAG, "onActivityResult(), WXEntryActivity.activity == "+WXEntryActivity.activity);
		
		// The WeChat screen is closed whenever any result comes back, before resultCode is
		// checked.
		if (WXEntryActivity.activity != null) {
			
			WXEntryActivity.activity.finish();
			
		}
		// For RESULT_OK with RequestCode only a log line is written; other results need no
		// handling.
		if (resultCode==RESULT_OK) {
			
			switch (requestCode) {
			
			case RequestCode:
				Log.e(TAG, "onActivityResult(),case RequestCode:");

				
				
				break;

			default:
				break;
			}


		}
	
	}
	
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean isFinish=false;
		
		// Back closes an open WXEntryActivity and this screen, and returns false instead of
		// passing the key to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			if (WXEntryActivity.activity != null) {
				
				WXEntryActivity.activity.finish();
				
			}
			
			finish();
			
			Log.e(TAG, "onKeyDown()");
			return isFinish;
		}
		
		return super.onKeyDown(keyCode, event);
				
	}


}
