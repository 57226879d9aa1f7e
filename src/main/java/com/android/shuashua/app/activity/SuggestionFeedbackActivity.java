/*
 * Collects a feedback note of up to 200 characters and submits it on a background thread. The note
 * field starts with a placeholder prompt, which the text watcher and the touch listener clear.
 * onClick checks the text; feedback then encrypts it, posts it as a form and reports the outcome.
 * Results reach the screen through static state: a worker sets ToastString and posts ToastShow to
 * UiHandler, which onCreate creates, so a submission needs onCreate to have run. A success reply
 * opens a dialog whose button closes the activity.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.api.ApiSender;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.RSAUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SuggestionFeedbackActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	static private final String TAG = "SuggestionFeedbackActivity";
	/**
	 * Set to this in onCreate; used for the handler's toasts and as the context argument passed to
	 * loginThread.
	 */
	private Context context;
	public final static int ToastShow = 1;
    /**
     * Shared message text: each caller assigns it just before posting ToastShow, and the handler
     * reads it when the message runs, so a later assignment made before then replaces the earlier
     * text.
     */
    private static String ToastString = "";
	private ImageButton backBtn;
	/**
	 * Static reference to the most recently created instance; the worker thread passes it to
	 * showAlertDialog on a "0000" reply.
	 */
	private static SuggestionFeedbackActivity activity;
	private TextView confirmText;
	/**
	 * Text as it stood before the latest edit, captured by beforeTextChanged; onClick declares its
	 * own local notes and does not read this field.
	 */
	private static String notes = "";
	private EditText addNotesEdit;
	/**
	 * Created in onCreate on the UI thread, so the no-argument Handler binds to the main looper;
	 * background code posts here to show toasts.
	 */
	private static Handler UiHandler = null;
	/**
	 * Result intent; onClick adds the "addNotes" extra before passing it to setResult.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion_feedback_layout);
		
		context = this;
		activity = this;

		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		
		confirmText = (TextView) findViewById(R.id.confirm_btn_id);
		confirmText.setOnClickListener(this);
		
		addNotesEdit = (EditText) findViewById(R.id.feedback_edit_id);
		addNotesEdit.setOnTouchListener(this);
		// The watcher empties the field when the text before an edit equalled the
		// R.string.notes_prompt resource, so typing into the prompt starts fresh rather than
		// appending. Example: the prompt is shown and the user types "a"; beforeTextChanged
		// records the prompt, and onTextChanged sees the match and clears the field.
		addNotesEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				Log.e("SuggestionFeedbackActivity", "beforeTextChanged...");
				notes = addNotesEdit.getText().toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.e("SuggestionFeedbackActivity", "onTextChanged...");
				Log.e("SuggestionFeedbackActivity", "onTextChanged. notes == " + notes);
				if(getResources().getString(R.string.notes_prompt).equals(notes)) {
			    	// setText fires this watcher again; the nested beforeTextChanged stores the
			    	// text as it then stands, so notes stops holding the prompt.
			    	addNotesEdit.setText("");
			    }
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.e("SuggestionFeedbackActivity", "afterTextChanged...");
				Log.e("SuggestionFeedbackActivity", "afterTextChanged. notes == " + notes);
				// Repeats the onTextChanged check; it acts only if notes still equals the prompt
				// when the edit completes.
				if(getResources().getString(R.string.notes_prompt).equals(notes)) {
			    	addNotesEdit.setText("");
			    }
			}
			
		});
		
		context = this;
		intent = new Intent();
		
		UiHandler = new Handler() {			
            @Override
            public void handleMessage(Message msg) {
            	switch (msg.what) {
            	case ToastShow:
            		// ToastString is read when the message is handled, not when it was posted.
            		Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
                   	break;
                default:
                       break;
                   }
            }
   	 };
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_id:
			finish();
			break;
		case R.id.confirm_btn_id:
			String notes = addNotesEdit.getText().toString();
			Log.e("SuggestionFeedbackActivity", "onCreate(). notes == " + notes);
			// Rejects empty text and the prompt string, which is compared here as a literal,
			// whereas the watcher compares with R.string.notes_prompt.
			if("".equals(notes) || "请输入反馈意见（最多200字）".equals(notes)) {
				ToastString = "反馈意见不能为空！";
            	UiHandler.sendEmptyMessage(ToastShow);
				return;
			}
			
			Log.e("SuggestionFeedbackActivity", "onCreate(). notes.length() == " + notes.length());
			// length() counts UTF-16 chars, so 200 passes and 201 is rejected; a character outside
			// the Basic Multilingual Plane counts as two.
			if(200 < notes.length()) {
				ToastString = "反馈意见最多只能输入200字符！";
            	UiHandler.sendEmptyMessage(ToastShow);
				return;
			}
			
			intent.putExtra("addNotes", notes);
			// feedback returns as soon as its thread starts; the next line sets RESULT_OK before
			// any reply arrives, so the caller receives the note whatever the server answers.
			feedback(PosApplication.merNo, PosApplication.userId, notes, PosApplication.userName);
			setResult(RESULT_OK, intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Network I/O runs on a new thread because Android throws NetworkOnMainThreadException for it
	 * on the main thread; the reply is reported back through UiHandler or showAlertDialog.
	 */
	private void feedback(String spCode, String operatorId, String content, String operatorName) {
        //发起网络请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The outer try catches what escapes before the inner try, such as HttpPost
                // rejecting the URI, and only prints it, with no toast.
                try {
                    String uri = "https://gateway.example/payment-gate-app-web/appgateway/appReq";
                    //创建POST
                    HttpPost httpPost = new HttpPost(uri);
                    try {
                        //构建参数列表
                        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                        // The encrypted payload holds a single field, "comment".
                        JSONObject data = new JSONObject();
                        data.put("comment", content);
                        //加密数据
                        try {
	                         // Hybrid encryption: the JSON is encrypted with the AES key, and that
	                         // key is encrypted with the RSA public key using PKCS#1 v1.5 padding.
	                         // If either step throws, the catch prints it and the request still
	                         // goes out without the parameters not yet added.
	                         String encryptedDatas = AESCipher.aesEncryptString(data.toString(), CodingUtil.aesKey);
	                         nvps.add(new BasicNameValuePair("data", encryptedDatas));
	                         nvps.add(new BasicNameValuePair("aesKey", RSAUtil.encByPublic(CodingUtil.aesKey, ApiSender.publicKey, "RSA/ECB/PKCS1Padding")));
                        } catch (Exception e1) {
	                         e1.printStackTrace();
                        }
                        nvps.add(new BasicNameValuePair("cmdcode", "appCommentHandler"));
					
                        // The session and device fields come from PosApplication statics and are
                        // sent unencrypted beside the encrypted data.
                        nvps.add(new BasicNameValuePair("tokenId", PosApplication.tokenId));
                        nvps.add(new BasicNameValuePair("driverId", PosApplication.szImei));
                        nvps.add(new BasicNameValuePair("version", "1.0"));
                        nvps.add(new BasicNameValuePair("terType", "Android"));
                        nvps.add(new BasicNameValuePair("packageName", "com.android.shuashua.app"));
                        //设置请求实体
                        httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                        //执行POST方法
                        HttpResponse httpResponse = PosApplication.getNewHttpClient().execute(httpPost);
                        //请求结束，获得响应的消息实体
                        int code = httpResponse.getStatusLine().getStatusCode();
                        Log.e("SuggestionFeedbackActivity", "feedback(), code == " + code);
                        // Any other HTTP status shows a failure toast.
                        if (code == 200)
                        {
                        	String receivedData = EntityUtils.toString(httpResponse.getEntity());
                        	                			                			
                			Log.e("SuggestionFeedbackActivity", "feedback(), receivedData == " + receivedData);
                        	
                        	JSONObject jsonObj = new JSONObject(receivedData);
                        	// getString throws if the field is missing; the catch below logs it
                        	// and tells the user.
                        	String respCode = jsonObj.getString("respCode");
                        	String respMsg = jsonObj.getString("respMsg");
                			                			
                			Log.e("SuggestionFeedbackActivity", "feedback(), respCode == " + respCode);
                			Log.e("SuggestionFeedbackActivity", "feedback(), respMsg == " + respMsg);
                			                     			
                			// respMsg is stored for every parsed reply, but a toast is posted only
                			// in the else branch; "0000" and "0001" post none.
                			ToastString = respMsg;
      
                			if("0000".equals(respCode)){
                				// Called from the worker thread; showAlertDialog switches to the
                				// UI thread itself.
                				showAlertDialog("", "提交成功，感谢您的反馈", activity);
			    			}
			    			
                			else if("0001".equals(respCode)) {
                				Log.e("SuggestionFeedbackActivity", "feedback(), respCode is 0001");
                			    //登录操作
			    			    PosApplication.loginThread(PosApplication.userName, PosApplication.password, PosApplication.loginHandler, false, null, context);
			    			}
			    			else {
			    				ToastString = respMsg;
	            	            UiHandler.sendEmptyMessage(ToastShow);
			    			}
                        }
                        else {
                        	ToastString = "提交失败，请稍后重试";
                        	UiHandler.sendEmptyMessage(ToastShow);
                        }
                        
                        
                    }
                    catch (ClientProtocolException e) {
                    	Log.e(TAG, "feedback(),ClientProtocolException e == " + e);
                    	ToastString = "提交失败，请稍后重试";
                    	UiHandler.sendEmptyMessage(ToastShow);
                    }
                    catch (IOException e) {
                        Log.e(TAG, "feedback(),IOException e == " + e);
                        ToastString = "提交失败，请稍后重试";
                        UiHandler.sendEmptyMessage(ToastShow);
                    }
                    catch (Exception e) {
                    	Log.e(TAG, "feedback(),Exception e == " + e);
                    	ToastString = "提交失败，请稍后重试";
                    	UiHandler.sendEmptyMessage(ToastShow);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
	

		/**
		 * Static, so background code can call it with any activity; the work is posted to that
		 * activity's UI thread because views must be built there. It returns at once if the
		 * activity is finishing, so no dialog attaches to a closing window.
		 */
		public static void showAlertDialog(final String title, final String typeText, final Activity activity) {
		    activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    if (activity.isFinishing()) {
			        return;
			    }
			    final View view = LayoutInflater.from(activity).inflate(R.layout.alertdialog2, null);
			    TextView tipText = (TextView) view.findViewById(R.id.tip_text2_id);
			    tipText.setText(typeText);
			    // The dialog uses a custom view, so its button comes from the layout rather than
			    // from the builder.
			    final Dialog alertDialog = new AlertDialog.Builder(activity).setView(view).create();
			    TextView positiveButton = (TextView) view.findViewById(R.id.ok_id);
			    positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    // The dialog is dismissed before the activity is finished, so the screen
				    // closes after the user acknowledges success.
				    alertDialog.dismiss();
				    Log.e("SuggestionFeedbackActivity", "showLogoutAlertDialog(). ApiSender.closeSocket(true)");
				    activity.finish();
				    
				}
			    });
	 
			    alertDialog.show();
			}
		    });
		} 


	@Override
	    public boolean onTouch(View v, MotionEvent event) {
	    	switch (v.getId()) {       // 判断被点击的是那个view以决定执行什么方法
	    	case R.id.feedback_edit_id:
	    		switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	           
	            // Acts only on ACTION_DOWN: it clears the literal prompt and switches the text
	            // colour to R.color.ivory_black, so real input does not keep the placeholder's
	            // look.
	            if( addNotesEdit.getText().toString().equals("请输入反馈意见（最多200字）"))
	            	             {
	            		            addNotesEdit.setText("");
	            		          /***********更改内容字体颜色****************/
	            		            addNotesEdit.setTextColor(getResources().getColor(R.color.ivory_black));
	            	             }
	            break;
	    		}
	    		break;
	    	}
			
			// Returning false lets the EditText still handle the touch itself, for example focus
			// and cursor placement.
			return false;
	    }

}
