/*
 * Shows nine question rows whose answer texts start hidden; tapping a row flips its answer between
 * shown and hidden and swaps the arrow beside it between a down arrow and a right arrow. Each
 * answer's state lives in a string field. onClick reads that field, then rewrites it together with
 * the view, so the field and the view move as a pair. The back button and all nine rows share this
 * activity as their click listener and are told apart by view id. The service phone number has its
 * own listener, which starts a call.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.shuashua.app.R;

/**
 * @describe 常见问题的Activity
 */
public class FAQ_Activity extends Activity implements View.OnClickListener {
	
	private ImageButton backBtn;
	private TextView customerServiceTelephone;
	/**
	 * Tappable rows, each registered with the shared onClick and matched there by its layoutN_id,
	 * which selects the textN and arrowImageViewN with the same number.
	 */
	private RelativeLayout layout1, layout2, layout3,
			layout4, layout5, layout6, layout7,
			layout8, layout9;
	private TextView text1,text2,text3,text4,
	                 text5,text6,text7,text8,text9;
	/**
	 * Each field is either "GONE" or "VISIBLE" and mirrors its textN. They start as "GONE" to
	 * agree with the setVisibility(View.GONE) calls at the end of onCreate, so the first tap on
	 * any row opens its answer.
	 */
	private String text1IsVISIBLE="GONE", text2IsVISIBLE="GONE", 
			text3IsVISIBLE="GONE", text4IsVISIBLE="GONE", 
			text5IsVISIBLE="GONE", text6IsVISIBLE="GONE", 
			text7IsVISIBLE="GONE", text8IsVISIBLE="GONE",
			text9IsVISIBLE="GONE";
	/**
	 * The background switches to down_arrow_icon when the answer is shown and back to
	 * right_arrows_2 when it is hidden.
	 */
	private ImageView arrowImageView1, arrowImageView2, 
	                   arrowImageView3, arrowImageView4, 
	                   arrowImageView5, arrowImageView6,
	                   arrowImageView7, arrowImageView8,
	                   arrowImageView9;//显示在右侧的箭头
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_layout);
		
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		
		text1 = (TextView) findViewById(R.id.text1_id);
		text2 = (TextView) findViewById(R.id.text2_id);
		text3 = (TextView) findViewById(R.id.text3_id);
		text4 = (TextView) findViewById(R.id.text4_id);
		text5 = (TextView) findViewById(R.id.text5_id);
		text6 = (TextView) findViewById(R.id.text6_id);
		text7 = (TextView) findViewById(R.id.text7_id);
		text8 = (TextView) findViewById(R.id.text8_id);
		text9 = (TextView) findViewById(R.id.text9_id);
		
		customerServiceTelephone = (TextView) findViewById(R.id.customer_service_telephone_id);
		// ACTION_CALL places the call at once instead of opening the dialer; on Android this
		// action needs the CALL_PHONE permission, otherwise startActivity throws a
		// SecurityException.
		customerServiceTelephone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0000--00000000"));
				startActivity(intent);
			}
			
		});
		
		arrowImageView1 = (ImageView) findViewById(R.id.right_arrows1_id);
		arrowImageView2 = (ImageView) findViewById(R.id.right_arrows2_id);
		arrowImageView3 = (ImageView) findViewById(R.id.right_arrows3_id);
		arrowImageView4 = (ImageView) findViewById(R.id.right_arrows4_id);
		arrowImageView5 = (ImageView) findViewById(R.id.right_arrows5_id);
		arrowImageView6 = (ImageView) findViewById(R.id.right_arrows6_id);
		arrowImageView7 = (ImageView) findViewById(R.id.right_arrows7_id);
		arrowImageView8 = (ImageView) findViewById(R.id.right_arrows8_id);
		arrowImageView9 = (ImageView) findViewById(R.id.right_arrows9_id);
		
		layout1 = (RelativeLayout) findViewById(R.id.layout1_id);
		layout2 = (RelativeLayout) findViewById(R.id.layout2_id);
		layout3 = (RelativeLayout) findViewById(R.id.layout3_id);
		layout4 = (RelativeLayout) findViewById(R.id.layout4_id);
		layout5 = (RelativeLayout) findViewById(R.id.layout5_id);
		layout6 = (RelativeLayout) findViewById(R.id.layout6_id);
		layout7 = (RelativeLayout) findViewById(R.id.layout7_id);
		layout8 = (RelativeLayout) findViewById(R.id.layout8_id);
		layout9 = (RelativeLayout) findViewById(R.id.layout9_id);
		
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		layout6.setOnClickListener(this);
		layout7.setOnClickListener(this);
		layout8.setOnClickListener(this);
		layout9.setOnClickListener(this);
		
		// Hides every answer at start so the views match the "GONE" strings. If a text were left
		// visible here, its first tap would still read "GONE" and set it VISIBLE again, so closing
		// it would take a second tap.
		text1.setVisibility(View.GONE);
		text2.setVisibility(View.GONE);
		text3.setVisibility(View.GONE);
		text4.setVisibility(View.GONE);
		text5.setVisibility(View.GONE);
		text6.setVisibility(View.GONE);
		text7.setVisibility(View.GONE);
		text8.setVisibility(View.GONE);
		text9.setVisibility(View.GONE);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 * Routes clicks by view id: the back button finishes the activity and each row toggles only
	 * its own answer, so several answers can be open at the same time. Example for row 3: the
	 * first tap finds text3IsVISIBLE equal to "GONE", shows text3, stores "VISIBLE" and sets the
	 * down arrow; the next tap hides text3, stores "GONE" and restores the right arrow.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_id:
			finish();
			break;
			
		case R.id.layout1_id:
			// The literal sits on the left of equals, so the check returns false instead of
			// throwing if the field were null, which sends the row to the hide branch.
			if("GONE".equals(text1IsVISIBLE)) {
				text1.setVisibility(View.VISIBLE);
				text1IsVISIBLE = "VISIBLE";
				arrowImageView1.setBackgroundResource(R.drawable.down_arrow_icon);
			} else {
				text1.setVisibility(View.GONE);
				text1IsVISIBLE="GONE";
				arrowImageView1.setBackgroundResource(R.drawable.right_arrows_2);
			}
			break;
			
		case R.id.layout2_id:
			if("GONE".equals(text2IsVISIBLE)) {
				text2.setVisibility(View.VISIBLE);
				text2IsVISIBLE = "VISIBLE";
				arrowImageView2.setBackgroundResource(R.drawable.down_arrow_icon);
			} else {
				text2.setVisibility(View.GONE);
				text2IsVISIBLE = "GONE";
				arrowImageView2.setBackgroundResource(R.drawable.right_arrows_2);
			}
			break;
			
		case R.id.layout3_id:
			if("GONE".equals(text3IsVISIBLE)) {
				text3.setVisibility(View.VISIBLE);
				text3IsVISIBLE = "VISIBLE";
				arrowImageView3.setBackgroundResource(R.drawable.down_arrow_icon);
			} else {
				text3.setVisibility(View.GONE);
				text3IsVISIBLE = "GONE";
				arrowImageView3.setBackgroundResource(R.drawable.right_arrows_2);
			}
			break;
			
		case R.id.layout4_id:
			if("GONE".equals(text4IsVISIBLE)) {
				text4.setVisibility(View.VISIBLE);
				text4IsVISIBLE = "VISIBLE";
				arrowImageView4.setBackgroundResource(R.drawable.down_arrow_icon);
			} else {
				text4.setVisibility(View.GONE);
				text4IsVISIBLE = "GONE";
				arrowImageView4.setBackgroundResource(R.drawable.right_arrows_2);
			}
			break;
			
		case R.id.layout5_id:
			if("GONE".equals(text5IsVISIBLE)) {
				text5.setVisibility(View.VISIBLE);
				text5IsVISIBLE = "VISIBLE";
				arrowImageView5.setBackgroundResource(R.drawable.down_arrow_icon);
			} else {
				text5.setVisibility(View.GONE);
				text5IsVISIBLE = "GONE";
				arrowImageView5.setBackgroundResource(R.drawable.right_arrows_2);
			}
			break;
			
		case R.id.layout6_id:
			if("GONE".equals(text6IsVISIBLE)) {
				text6.setVisibility(View.VISIBLE);
				text6IsVISIBLE = "VISIBLE";
				arrowImageView6.setBackgroundResource(R.drawable.down_arrow_icon);
			} else {
				text6.setVisibility(View.GONE);
				text6IsVISIBLE = "GONE";
				arrowImageView6.setBackgroundResource(R.drawable.right_arrows_2);
			}
			break;
			
		case R.id.layout7_id:
			if("GONE".equals(text7IsVISIBLE)) {
				text7.setVisibility(View.VISIBLE);
				text7IsVISIBLE = "VISIBLE";
				arrowImageView7.setBackgroundResource(R.drawable.down_arrow_icon);
			} else {
				text7.setVisibility(View.GONE);
				text7IsVISIBLE = "GONE";
				arrowImageView7.setBackgroundResource(R.drawable.right_arrows_2);
			}
			break;
			
		case R.id.layout8_id:
			if("GONE".equals(text8IsVISIBLE)) {
				text8.setVisibility(View.VISIBLE);
				text8IsVISIBLE = "VISIBLE";
				arrowImageView8.setBackgroundResource(R.drawable.down_arrow_icon);
			} else {
				text8.setVisibility(View.GONE);
				text8IsVISIBLE = "GONE";
				arrowImageView8.setBackgroundResource(R.drawable.right_arrows_2);
			}
			break;
			
		case R.id.layout9_id:
			if("GONE".equals(text9IsVISIBLE)) {
				text9.setVisibility(View.VISIBLE);
				text9IsVISIBLE = "VISIBLE";
				arrowImageView9.setBackgroundResource(R.drawable.down_arrow_icon);
			} else {
				text9.setVisibility(View.GONE);
				text9IsVISIBLE = "GONE";
				arrowImageView9.setBackgroundResource(R.drawable.right_arrows_2);
			}
			break;

		// Clicks from any other view id are ignored.
		default:
			break;
		}
		
	}

	
}
