/*
 * Shows three certificate photos (ID card front, ID card back and bank card) as the backgrounds of
 * three ImageViews, taken from static BitmapDrawable fields shared by every instance. A static
 * UiHandler lets other code show a toast or reapply the three drawables; both actions also call
 * PosApplication.dialogToastDismiss. onDestroy drops pending messages and swaps in a plain Handler
 * if the static one is still this instance's. stringToBitmap turns Base64 text into a Bitmap.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.shuashua.app.R;

public class MerchantCertificateInfoActivity extends Activity implements View.OnClickListener {
    private final static String TAG = "MerchantCertificateInfoActivity";
    private ImageButton backBtn;
    /** 身份证正面照 */
    private ImageView idCardPositivePhoto;
    /** 身份证反面照 */
    private ImageView idCardOppositePhoto;
    /** 银行卡照 */
    private ImageView bankCardPhoto;
    private Bitmap bitmap = null;

    private Context context;
    private MerchantCertificateInfoActivity activity;
    private Handler ownUiHandler;
    public final static int ToastShow = 1;
    public final static int updateView = 2;
    private static String ToastString = "";
    public static Handler UiHandler;//UI更新处理

    /**
     * Static, so the images survive across instances; a null field gives its view no background.
     */
    private static BitmapDrawable idCardPositiveDrawable;
    private static BitmapDrawable idCardOppositeDrawable;
    private static BitmapDrawable bankCardDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");
        setContentView(R.layout.identification_photo_layout);

        context = this;
        activity = this;

        backBtn = (ImageButton) findViewById(R.id.back_btn_id);


        idCardPositivePhoto = (ImageView) findViewById(R.id.id_card_positive_photograph_id);
        idCardOppositePhoto = (ImageView) findViewById(R.id.id_card_opposite_photo_id);
        bankCardPhoto = (ImageView) findViewById(R.id.bank_card_photo_id);


        backBtn.setOnClickListener(this);

        idCardPositivePhoto.setBackgroundDrawable(idCardPositiveDrawable);
        idCardOppositePhoto.setBackgroundDrawable(idCardOppositeDrawable);
        bankCardPhoto.setBackgroundDrawable(bankCardDrawable);



        // Created on the main thread in onCreate, so both cases run on the UI thread and can touch
        // the views.
        UiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ToastShow:
                        Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
                        PosApplication.dialogToastDismiss(activity);
                        break;

                    case updateView:
                        PosApplication.dialogToastDismiss(activity);

                        idCardPositivePhoto.setBackgroundDrawable(idCardPositiveDrawable);
                        idCardOppositePhoto.setBackgroundDrawable(idCardOppositeDrawable);
                        bankCardPhoto.setBackgroundDrawable(bankCardDrawable);
                        break;

                    default:
                        break;
                }
            }
        };
        // Remembers which handler this instance installed, so onDestroy can tell whether a newer
        // instance has replaced the static one.
        ownUiHandler = UiHandler;

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG,"onResume()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ownUiHandler != null) {
            // A null token removes every pending callback and message, so none reaches views of a
            // destroyed activity.
            ownUiHandler.removeCallbacksAndMessages(null);
            // The static handler is replaced only if it is still this instance's, so a newer
            // instance's handler is left intact. The plain Handler has an empty handleMessage, so
            // later posts are silently dropped.
            if (UiHandler == ownUiHandler) {
                UiHandler = new Handler();
            }
            ownUiHandler = null;
        }
    }

    /**
     * Returns null for null or empty input. Invalid Base64 throws IllegalArgumentException, which
     * is caught and also gives null, and decodeByteArray itself returns null for bytes it cannot
     * decode.
     */
    public Bitmap stringToBitmap(String string) {
        // Logs only the input length, 0 for null, not the image data.
        Log.i(TAG, "stringToBitmap(). string length == " + (string == null ? 0 : string.length()));
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        if (string != null && !"".equals(string))
        {
            try {
                byte[] bitmapArray;
                bitmapArray = Base64.decode(string, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.back_btn_id:
                finish();
                break;

            default:
                break;
        }
    }
}
