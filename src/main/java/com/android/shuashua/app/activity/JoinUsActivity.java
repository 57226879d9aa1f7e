/*
 * Shows a sharing screen and fetches the share address it depends on. When a merchant id is set
 * but PosApplication.shareUrl is still empty, onCreate starts merchantShare on a background
 * thread, which posts the id and stores the returned URL in PosApplication.shareUrl. Tapping the
 * share image then either shows a toast, if no URL is available yet, or opens a dialog whose four
 * targets start WXEntryActivity or QQActivity with a shareFlag extra. The background thread and
 * the click code exchange messages through the static ToastString and UiHandler, so a toast shows
 * whatever text was assigned before the message was sent. Create2DCode separately renders a string
 * as a 300x300 black-and-white QR bitmap.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Serves as click and touch listener for its own views and dispatches on the view id in each
 * callback.
 */
public class JoinUsActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Both activity and context hold this instance so anonymous inner classes can reach it, since
	 * this inside them refers to the inner class.
	 */
	private JoinUsActivity activity;
	
	private Context context;
	
	private EditText nameEdit, idCardNoEdit, bankCardNoEdit, bankNameEdit, addressEdit;
	
	private ImageView shareText, imageview;
	
	/**
	 * Static and reused: every share option overwrites it with a new Intent before starting the
	 * target screen.
	 */
	private static Intent intent;
	
	private static final String TAG = "JoinUsActivity";
	
	private Bitmap bitmap;
	
	private ImageButton backBtn;
	
	/**
	 * Static so the background thread and the static dialog method can post to it; it is recreated
	 * on every onCreate, so messages go to the newest instance.
	 */
	private static Handler UiHandler;	
	
	/**
	 * ToastShow and DialogToastDismiss are handler message ids, and RequestCode is the request
	 * code passed when starting WXEntryActivity and checked in onActivityResult.
	 */
	private static final int ToastShow = 1;
	private static final int update_view = 2;
	private static final int RequestCode = 3;
	private static final int DialogToastDismiss = 4;
	
	/**
	 * Holds the text for the next ToastShow message; an empty string means no message is pending.
	 */
	private static String ToastString = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.join_us_layout);
		
		activity = this;
		context = this;
		
		backBtn = (ImageButton)findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		
		shareText = (ImageView)findViewById(R.id.join_us_id);
		shareText.setOnClickListener(this);
		shareText.setOnTouchListener(this);	
		
		imageview= (ImageView)findViewById(R.id.qrcode_image_id);
		
        // LaunchActivity clears shareUrl at app start, so the first visit fetches it and later
        // visits reuse the stored value; an empty spId skips the request.
        if(!"".equals(PosApplication.spId) && "".equals(PosApplication.shareUrl)){
        	
        	merchantShare(PosApplication.spId);
        }
        
        // Created on the main thread, so handleMessage runs there even when a message is sent from
        // the merchantShare thread.
        UiHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				
				switch(msg.what){
				
				case ToastShow:
					
					Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
					
					break;
					
				case DialogToastDismiss:
					
					PosApplication.dialogToastDismiss(activity);
					
					break;
				}
			}        	
        };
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
		
		switch(v.getId()){
		
		case R.id.join_us_id:
			
			return false;
		}
		
		return false;
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		    
		   case R.id.back_btn_id:
			   
			   finish();
			   
			   break;
			   
		   case R.id.finish_id:
			   
			   Log.e(TAG, "case R.id.finish_id:");
			   
			   PosApplication.dialogToast(activity, "", "正在操作...");
			   
			   break;
			   
		   case R.id.join_us_id:
			   
			   Log.e(TAG, "case R.id.share_text_id:");
			   
			   // With no URL yet, a message already stored by merchantShare (server description or
			   // network error) is shown in preference to the fixed fallback text; once set,
			   // ToastString keeps that text for later taps.
			   if("".equals(PosApplication.shareUrl)){
		        	
		        	if(!"".equals(ToastString)){
		        		
		        		UiHandler.sendEmptyMessage(ToastShow);
		        		
		        		break;
		        	}
		        	
		        	ToastString = "无法获取分享地址 ！";
		        	
		        	UiHandler.sendEmptyMessage(ToastShow);
		        	
		        	break;
		        }

			   // A non-empty URL opens the share-target dialog.
			   showAlertDialog("", "", activity);
			   
			   break;
		}
	}
	
	/**
	 * Inflates the share layout into an AlertDialog, and each option dismisses it before launching
	 * its target. The WeChat options use startActivityForResult with RequestCode so
	 * onActivityResult can close WXEntryActivity, while the QQ options use startActivity and
	 * return no result here.
	 */
	private static void showAlertDialog(String title, String typeText, final Activity activity){
		
		View dialogView = LayoutInflater.from(activity).inflate(R.layout.share_dialog_layout, null);
		
		final Dialog alertDialog = new AlertDialog.Builder(activity).setView(dialogView).create();
		
		LinearLayout weixinFriendLayout = (LinearLayout)dialogView.findViewById(R.id.share_weixin_friend_layout_id);
		
		weixinFriendLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				alertDialog.dismiss();

                intent = new Intent(activity, WXEntryActivity.class);
                intent.putExtra("isShare", true);
                // shareFlag 0 here and 1 in the next option tell WXEntryActivity which of the two
                // WeChat targets was chosen.
                intent.putExtra("shareFlag", 0);
                activity.startActivityForResult(intent, RequestCode);
			}
		});
		
		LinearLayout weixinFriendCircleLayout = (LinearLayout)dialogView.findViewById(R.id.share_friend_circle_layout_id);
		
        weixinFriendCircleLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				alertDialog.dismiss();
				
                intent = new Intent(activity, WXEntryActivity.class);
                intent.putExtra("isShare", true);
                intent.putExtra("shareFlag", 1);       
                activity.startActivityForResult(intent, RequestCode);      
			}
		});
        
        LinearLayout QQFriendLayout = (LinearLayout)dialogView.findViewById(R.id.QQ_friend_layout_id);
        
        QQFriendLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				alertDialog.dismiss();
					
			    intent = new Intent(activity, QQActivity.class);
			    // shareFlag 0 here and 1 in the QQ zone option distinguish the two QQ targets for
			    // QQActivity.
			    intent.putExtra("shareFlag", 0);
			    activity.startActivity(intent);	     
			}
		});
        
        LinearLayout QQZoneLayout = (LinearLayout)dialogView.findViewById(R.id.QQ_zone_layout_id);
        
        QQZoneLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				alertDialog.dismiss();
					
				intent = new Intent(activity, QQActivity.class);
			    intent.putExtra("shareFlag", 1);		    
			    activity.startActivity(intent);
			}
		});
	            
        TextView cancelText = (TextView)dialogView.findViewById(R.id.cancel_share_id);
        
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
		
		// Whatever the result, a still-open WXEntryActivity instance is finished first; a
		// RESULT_OK for RequestCode is only logged.
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.e(TAG, "onActivityResult(), requestCode == " + requestCode);
		Log.e(TAG, "onActivityResult(), resultCode == " + resultCode);
		Log.e(TAG, "onActivityResult(), data == " + data);
		Log.e(TAG, "onActivityResult(), WXEntryActivity.activity == " + WXEntryActivity.activity);
		
		if(WXEntryActivity.activity != null){
			
			WXEntryActivity.activity.finish();
		}
		
		if(resultCode == RESULT_OK){

			switch(requestCode){
			
			case RequestCode:
				
				Log.e(TAG, "onActivityResult(), case RequestCode:");
				
				break;
			}
		}
	}
	
	//画二维码图片
	public Bitmap Create2DCode(String str) throws WriterException {
		
		Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
		hst.put(EncodeHintType.CHARACTER_SET, "UTF-8"); // 设置字符编码
		BitMatrix matrix = new MultiFormatWriter().encode(str,
				BarcodeFormat.QR_CODE, 300, 300, hst); // 生成二维矩阵,编码时指定大小
		// Size is read back from the matrix, so the bitmap matches whatever the writer produced.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// 二维矩阵转为一维像素数组,也就是一直横着排了
		int[] pixels = new int[width * height];
		// Fills the array row by row: module (x, y) goes to index y*width+x, so with width 300,
		// x=5 and y=2 lands at 605. Set modules become opaque black, others opaque white.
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
				Bitmap.Config.ARGB_8888);
		// Stride equals width because the array is packed with no padding between rows.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		
		return bitmap;
	}
	
	/**
	 * Back finishes the activity and reports the key as unhandled by returning false; every other
	 * key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean returnValue = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			finish();
			
			Log.e(TAG, "onKeyDown()");
			
			returnValue = false;
			
		} else {
			
			returnValue = super.onKeyDown(keyCode, event);
		}
		
		return returnValue;
	}
	
	/**
	 * Runs the request on a new thread because network I/O must stay off the main thread. A
	 * non-200 status does nothing; JSON and other non-I/O exceptions are only logged, leaving
	 * shareUrl empty.
	 */
	private void merchantShare(final String spId){
			
		Log.e(TAG, "merchantShare(), spId == " + spId);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				final String URL = "https://api.example/payment-gate-app-web/user/merchantShare";
				
				HttpPost request = new HttpPost(URL);
				
				try {						
					
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					
					nvps.add(new BasicNameValuePair("spId", spId));
	            
					request.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

					HttpResponse response = PosApplication.getNewHttpClient().execute(request);
					
					int code = response.getStatusLine().getStatusCode();
					
					Log.e(TAG, "merchantShare(), code == " + code);
					
					if(code == HttpStatus.SC_OK){
						
						String receivedData = EntityUtils.toString(response.getEntity());
						
						Log.e(TAG, "merchantShare(), receivedData == " + receivedData);
						
						JSONObject jsonObj = new JSONObject(receivedData);
						
						String respCode = jsonObj.getString("respCode");
						
						Log.e(TAG, "merchantShare(), respCode == " + respCode);
						
						// respCode "0000" stores the URL, "0001" re-runs login with the
						// credentials kept in PosApplication, and any other code stores respDesc
						// for display.
						if("0000".equals(respCode)){
							
							if(!jsonObj.isNull("urlShare")){
								
								// The fixed suffix is appended to whatever the server returns;
								// onClick only checks for non-empty, so any stored value enables
								// sharing.
								PosApplication.shareUrl = jsonObj.getString("urlShare") + "&appOemId=100004";
								
								Log.e(TAG, "merchantShare(), PosApplication.shareUrl == " + PosApplication.shareUrl);
							}							
						
							if(PosApplication.shareUrl != null && !"".equals(PosApplication.shareUrl)){
				        	} 
						}else if("0001".equals(respCode)){
			 				 
							 PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
						}else{
				        	
							String respMsg = jsonObj.getString("respDesc");
							
				        	Log.e(TAG, "merchantShare(), respMsg == " + respMsg);
				            
				        	// No message is posted here; the text is shown the next time the user
				        	// taps share while the URL is still empty.
				        	ToastString = respMsg;
				        }					
					}
				} catch (IOException e) {
					
					Log.e(TAG, "merchantShare(), IOException e == " + e);
					
					// IOException is the one failure reported right away, with a string resource
					// posted through UiHandler.
					ToastString = getResources().getString(R.string.network_connection_is_unavailabl);
		        	
		        	UiHandler.sendEmptyMessage(ToastShow);
					
				} catch (Exception e) {
					
					Log.e(TAG, "merchantShare(), Exception e == " + e);
				}				
			}
		}).start();
	}
}
