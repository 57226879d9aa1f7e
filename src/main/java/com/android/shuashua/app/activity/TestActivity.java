/*
 * Shows the picture held in PosApplication.headPortraitBitmap and lets the user replace it from
 * the gallery. Tapping the replace text starts an ACTION_PICK request; onActivityResult resolves
 * the returned Uri to a file path through MediaStore, passes that path to BitmapUtils, shows the
 * decoded bitmap and keeps a Base64 JPEG of it in merchantPicture. Because the bitmap sits in a
 * PosApplication static, it outlives this activity. Errors reach the user through ToastString and
 * UiHandler, set up in onCreate. The class also holds Base64 helpers and shrink and enlarge
 * routines that keep a running zoom factor in fields.
 */
package com.android.shuashua.app.activity;

import Decoder.BASE64Decoder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;
import com.android.shuashua.app.common.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TestActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "TestActivity";

	private Context context;


	private ImageButton backBtn;

	private TextView replaceHeadPortraitText;

	private ImageView merchantImage;

	/**
	 * Request codes tell results apart in onActivityResult; they only need to differ from each
	 * other.
	 */
	private static final int REQ_CODE_CAMERA = 2; //照相
	private static final int REQ_CODE_PICTURE = 3; // 选取照片

	public static String pictureString = "";

	private static Uri withdrawalPhotoUri;

	public final static int ToastShow = 1;
	/** Shows ToastString; assigned in onCreate. */
	private static Handler UiHandler = null;
	private static String ToastString;

	/**
	 * Counter raised on every resize call and given to each new ImageView as its id.
	 */
	private int id = 0; 
	private int displayWidth;
	private int displayHeight;
	/**
	 * Running zoom factors: each small() multiplies them by 0.8 and each EnlargeImage() by 1.25,
	 * so changes compound; one of each returns to 1.0 (0.8 × 1.25).
	 */
	private float scaleWidth = 1;  
	private float scaleHeight = 1; 
	/**
	 * Source for the resize routines; it must be non-null before small or EnlargeImage runs.
	 */
	private Bitmap bitmap = null;
	private String imagePath = "";
	private int bmpWidth;
	private int bmpHeight;
	
	/**
	 * Base64 JPEG of the last displayed picture, set in displayImages; stays "" until a picture is
	 * chosen.
	 */
	private static String merchantPicture = "";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_imageview_layout);

		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		
		replaceHeadPortraitText = (TextView) findViewById(R.id.replace_text_id);
		replaceHeadPortraitText.setOnClickListener(this);
		
		merchantImage = (ImageView) findViewById(R.id.imageView_id);
		merchantImage.setOnClickListener(this);
		
		Log.e(TAG, "onCreate(), PosApplication.headPortraitBitmap == " + PosApplication.headPortraitBitmap);
		// Shows the stored picture as the background when there is one; otherwise the layout's
		// default stays.
		if(PosApplication.headPortraitBitmap != null) {
			BitmapDrawable bd = new BitmapDrawable(getResources(), PosApplication.headPortraitBitmap);
			merchantImage.setBackgroundDrawable(bd);
		}
		
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		displayWidth = dm.widthPixels;
        // The usable height is the screen height minus a fixed 80 pixels; the resize routines use
        // half of each dimension as their crop origin.
        displayHeight = dm.heightPixels - 80;

		// Created on the UI thread, so toasts requested from any caller are shown on the main
		// thread.
		UiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == ToastShow) {
					Toast.makeText(TestActivity.this, ToastString, Toast.LENGTH_SHORT).show();
				}
			}
		};

	}

    /**选择照片
     */
    private void getPicture(String picName) {
    	// ACTION_PICK on external image content lets the user choose from the gallery; the choice
    	// returns to onActivityResult under REQ_CODE_PICTURE.
    	Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	startActivityForResult(intent, REQ_CODE_PICTURE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult(), requestCode == " + requestCode + ", resultCode == " + resultCode);
        Log.e(TAG, "onActivityResult(), data == " + data);
        // Cancelled or failed requests stop here, so the branches below handle only RESULT_OK.
        if(resultCode != RESULT_OK)
        	return;
        switch (requestCode) {

        case REQ_CODE_CAMERA:
        	// The camera branch only checks that external storage is mounted and logs the result;
        	// it changes no state.
        	String sdState = Environment.getExternalStorageState();
        	Log.e(TAG, "onActivityResult(), sdState == " + sdState);
            if(!sdState.equals(Environment.MEDIA_MOUNTED)) 
            {
            	Log.e(TAG, "onActivityResult(), sd card unmount");
                return;
            }
            else
            {
            	Log.e(TAG, "onActivityResult(), SD card has been mounted");
            }
          
            if (withdrawalPhotoUri != null) {
            }
            break;

        case REQ_CODE_PICTURE:
        	// A null data intent gets a toast asking the user to pick again.
        	if (data == null) {
        		ToastString = "不能获取照片，请重新选择！";
        		UiHandler.sendEmptyMessage(ToastShow);
                return;
            }
            
            Uri pictureUri = data.getData();
            Log.e(TAG, "onActivityResult()," + "case REQ_CODE_PICTURE: pictureUri == " + pictureUri);
            if(pictureUri != null) {
            	processPictureFromAlbum(pictureUri);
            }
            
            break;
        }
    }
    
    /**处理从相册中选择的图片
     * @param uri 选择的图片Uri
     */
    private void processPictureFromAlbum(Uri uri) {
        Log.e(TAG, "processPicture(Uri uri), uri == " + uri);
        // MediaStore's DATA column holds a file-system path; the query resolves the content Uri to
        // it.
        String[] filePathColumns = { MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, filePathColumns, null,
                null, null);
        if (cursor != null) {
            // If the cursor has no rows, getString fails; the cursor is closed on every path.
            try {
            cursor.moveToFirst();
            // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent
            // instead of returning -1.
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumns[0]);
            String imagePath = cursor.getString(columnIndex);
            Log.e(TAG, "processPicture(Uri uri), imagePath == " + imagePath);
            // A null or empty path leads to a toast instead of loading anything.
            if(imagePath != null && !"".equals(imagePath))
            {
                //压缩图片
                String avaPath =  BitmapUtils.toRegularHashCode(imagePath) + ".jpg";
                // The bitmap shown is decoded from imagePath with the value 150, not from avaPath.
                BitmapUtils.compressBitmap(imagePath, avaPath, 640);
                //解析bitmap对象
                PosApplication.headPortraitBitmap = BitmapUtils.decodeBitmap(imagePath, 150);
                //显示

                displayImages(PosApplication.headPortraitBitmap);
            }
            else
            {
            	ToastString = "不能获取图片的路径，请重新选择！";
        		UiHandler.sendEmptyMessage(ToastShow);
                // The return runs inside try, so the finally block still closes the cursor.
                return;
            }
            } finally {
                cursor.close();
            }
        }
    }
    
    /**显示图片
     * @param imageBitmap bitmap图片对象
     */
    @SuppressLint("NewApi")
	private void displayImages(Bitmap imageBitmap) {
    	Log.e(TAG, "displayImages(), case REQ_CODE_PICTURE: imageBitmap == " + imageBitmap);
    	if(imageBitmap != null) {
    		PosApplication.headPortraitBitmap = imageBitmap;
    		Log.e(TAG, "displayImages(), case REQ_CODE_PICTURE: headPortraitBitmap == " + PosApplication.headPortraitBitmap);
    		if(PosApplication.headPortraitBitmap != null) {
    			BitmapDrawable bd = new BitmapDrawable(getResources(), PosApplication.headPortraitBitmap);
        		merchantImage.setBackgroundDrawable(bd);
    			merchantPicture = bitmaptoString(PosApplication.headPortraitBitmap);
    			Log.e(TAG, "displayImages(),case REQ_CODE_PICTURE: merchantPicture == " + merchantPicture);
    		}
    	}
    	
    }
    
    /**处理照片
     * @param uri 图片Uri
     */
    private void processPicture(Uri uri) {
        Log.e(TAG, "processPicture(Uri uri), uri == " + uri);
        String avaPath =  BitmapUtils.toRegularHashCode(imagePath) + ".jpg";
        //压缩图片
        BitmapUtils.compressBitmap(imagePath, avaPath, 640);
        //解析bitmap对象
        PosApplication.headPortraitBitmap = BitmapUtils.decodeBitmap(imagePath, 150);
        //显示

        displayImages(PosApplication.headPortraitBitmap);
    }
    
    /**
     * 将bitmap转换成string
     * @param image
     * @return 图片编码字符串
     */
    private String bitmaptoString(Bitmap image){
    	String pictureString = "";
    	 ByteArrayOutputStream baos= new  ByteArrayOutputStream();
         if(image != null && baos != null) {
        	 image.compress(Bitmap.CompressFormat.JPEG, 90, baos);
             byte [] bitmapBytes=baos.toByteArray();
             pictureString = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);

         }
        return pictureString;
    }

	/**
	 * Inverse of bitmaptoString: null or empty input, bad Base64 (whose exception is caught) and
	 * bytes that are not an image all give null.
	 */
	public Bitmap stringToBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Log.i(TAG ,"stringToBitmap(). string == " + string);
		Bitmap bitmap = null;
		if(string != null && !"".equals(string)) {
			try {
				byte[] bitmapArray;
				bitmapArray = Base64.decode(string, Base64.DEFAULT);
				bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,bitmapArray.length);
			} catch (Exception e) {
					e.printStackTrace();
			}
		}

		return bitmap;
	}
	
	/**
	    * BASE64解密 将base64编码的字符串s进行解码
	    *
	    * @param s
	    */
	   public static byte[] decode(String s) {
	    	   byte[] bt = null;
	    	   try {
	    		   BASE64Decoder decoder = new BASE64Decoder();
	    		   bt = decoder.decodeBuffer(s);  
	    	   } catch (IOException e) {
	    		   e.printStackTrace();
	    	   } 
	    	  return bt;
	   }
	   
	   //缩小图片  
	    private void small()  
	    {  
	        //得到图片的宽，高   
	        int bmpWidth   = bitmap.getWidth();   
	        int bmpHeght   = bitmap.getHeight();  
	          
	        //缩放图片的尺寸   
	        scaleWidth = (float)(scaleWidth *0.8);  
	        scaleHeight= (float)(scaleHeight*0.8);  
	  
	        Matrix matrix = new Matrix();   
	        matrix.postScale(scaleWidth,scaleHeight);  
	        //产生缩放后的Bitmap对象   
	        Bitmap  resizeBitmap = Bitmap.createBitmap(bitmap,(displayWidth)/2,(displayHeight)/2,bmpWidth, bmpHeght, matrix, true);  
	        if(id ==0)  
	        {
	        }  
	          
	        // Ids start at 1 and rise by one per call, so each new ImageView gets a distinct id.
	        id ++;  
	          
	        ImageView image =new ImageView(this);  
	        image.setId(id);  
	        image.setImageBitmap(resizeBitmap);  
	    }  
	  
	    //放大图片  
	    private void EnlargeImage()  
	    {  
	        //得到图片的宽，高   
	        int bmpWidth   = bitmap.getWidth();   
	        int bmpHeght   = bitmap.getHeight();  
	          
	        //缩放图片的尺寸   
	        scaleWidth = (float)(scaleWidth *1.25);  
	        // The factor compounds by 1.25 per call: after two calls it is 1.5625.
	        scaleHeight= (float)(scaleHeight*1.25);  
	  
	        Matrix matrix = new Matrix();   
	        matrix.postScale(scaleWidth,scaleHeight);  
	        //产生缩放后的Bitmap对象   
	        Bitmap  resizeBitmap = Bitmap.createBitmap(bitmap,(displayWidth)/2,(displayHeight)/2,bmpWidth, bmpHeght, matrix, true);  
	        if(id ==0)  
	        {
	        }  
	          
	        id ++;  
	  
	        ImageView image =new ImageView(this);  
	        image.setId(id);  
	        image.setImageBitmap(resizeBitmap);  

	        // Tests whether one more 1.25 step fits the width but overflows the height; e.g. scale
	        // 1.0, an 800×1600 bitmap and a 1080×1840 display give width 1000 ≤ 1080 and height
	        // 2000 > 1840, so the condition is true.
	        if(!(scaleWidth*1.25*bmpWidth > displayWidth) && scaleHeight*1.25*bmpHeght > displayHeight)  
	        {  
	        }  
	    } 
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back_btn_id:
			finish();
			break;
		case R.id.replace_text_id:
			// Opens the gallery picker; the chosen picture arrives in onActivityResult.
			getPicture("");
			break;
		default:
			break;
		}
	}
}
