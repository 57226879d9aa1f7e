/*
 * Shows the merchant name and lets the user pick two print settings, the receipt copy count and
 * the printer density, each through a single-choice dialog. Each choice is written straight into
 * PosApplication's static fields, and two static indexes remember which dialog item to pre-check.
 * Touch handling only tints the two setting rows while they are pressed, and the click handler
 * opens the dialogs.
 */
package com.android.shuashua.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.shuashua.app.R;

public class CashierDestActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "CashierDestActivity";
	private ImageButton backBtn;
	private RelativeLayout cardPrintingLayout;
	private RelativeLayout printerConcentrationLayout;
	private TextView merchantNameText;
	private Context context;
	/**
	 * Static so the last chosen index survives this activity being recreated; it seeds the checked
	 * item when a dialog reopens. It starts from PosApplication's settings.
	 */
	private static int seletedWhich1 = PosApplication.isPrintSecondLeague ? 1 : 0;
	/**
	 * Maps the stored density back to a dialog index: 500 gives 0, 800 gives 1, and any other
	 * value, 2000 included, gives 2.
	 */
	private static int seletedWhich2 = PosApplication.printerConcentration == 500 ? 0 : PosApplication.printerConcentration == 800 ? 1 : 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashier_desk_layout);
		backBtn = (ImageButton) findViewById(R.id.back_btn_id);
		backBtn.setOnClickListener(this);
		merchantNameText = (TextView) findViewById(R.id.merchant_name_id);
		merchantNameText.setText(PosApplication.merchantName);
		cardPrintingLayout = (RelativeLayout) findViewById(R.id.card_printing_layout);
		cardPrintingLayout.setOnClickListener(this);
		cardPrintingLayout.setOnTouchListener(this);
		printerConcentrationLayout = (RelativeLayout) findViewById(R.id.concentration_of_the_printer_layout);
		printerConcentrationLayout.setOnClickListener(this);
		printerConcentrationLayout.setOnTouchListener(this);
		// Kept for the dialog builders, which run later inside click callbacks.
		context = this;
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
	 * Gives press feedback: a row turns light grey on ACTION_DOWN and back to white on ACTION_UP
	 * or ACTION_CANCEL, while other actions such as moves change nothing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id=v.getId();
		switch (id) {
		case R.id.card_printing_layout:
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				cardPrintingLayout.setBackgroundColor(getResources().getColor(R.color.light_grey));
				break;
			case MotionEvent.ACTION_CANCEL:
				cardPrintingLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			case MotionEvent.ACTION_UP:
				cardPrintingLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			}
			break;
		case R.id.concentration_of_the_printer_layout:
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				printerConcentrationLayout.setBackgroundColor(getResources().getColor(R.color.light_grey));
				break;
			case MotionEvent.ACTION_CANCEL:
				printerConcentrationLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			case MotionEvent.ACTION_UP:
				printerConcentrationLayout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the view still delivers the click that
		// opens the dialog.
		return false;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back_btn_id:
			finish();
			break;
		case R.id.card_printing_layout:
			final String[] printCount = { "一联", "二联"};
			AlertDialog.Builder aBuilder1 = new AlertDialog.Builder(context);
			aBuilder1.setTitle("刷卡打印");
			// The checked item starts at the last remembered index, and tapping an item applies it
			// at once because there is no confirm button.
			aBuilder1.setSingleChoiceItems(printCount, seletedWhich1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Log.e(TAG,"setSingleChoiceItems. which == " + which);
					// Index 0 means one copy, so the second-copy flag is cleared, and index 1 sets
					// it.
					if(0 == which) {
						PosApplication.isPrintSecondLeague = false;
					}
					else {
						PosApplication.isPrintSecondLeague = true;
					}
					// Remembered so that reopening the dialog pre-checks this item.
					seletedWhich1 = which;
				}
			});
			aBuilder1.show();
			break;
		case R.id.concentration_of_the_printer_layout:
			final String[] printGray = { "低", "普通", "高"};
			AlertDialog.Builder aBuilder2 = new AlertDialog.Builder(context);
			aBuilder2.setTitle("打印机浓度");
			aBuilder2.setSingleChoiceItems(printGray, seletedWhich2, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Log.e(TAG,"setSingleChoiceItems. which == " + which);
					// Index to density: 0 stores 500, 1 stores 800 and 2 stores 2000, the inverse
					// of the mapping that seeds seletedWhich2.
					if(0 == which) {
						PosApplication.printerConcentration = 500;
					}
					else if(1 == which) {
						PosApplication.printerConcentration = 800;
					}
					else {
						PosApplication.printerConcentration = 2000;
					}
					seletedWhich2 = which;
				}
			});
			aBuilder2.show();
			break;
		}
	}
}
