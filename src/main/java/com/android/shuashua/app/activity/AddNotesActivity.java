package com.android.shuashua.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.shuashua.app.R;

public class AddNotesActivity extends Activity implements OnClickListener, OnTouchListener {

 
    public static final int ToastShow = 1;
    private static String ToastString = "";
    private static Handler UiHandler;
    private EditText addNotesEdit;
    private ImageButton backBtn;
    private TextView confirmText;
    private static final String TAG = "AddNotesActivity";
    private static String orderId = "";
    private static String notes = "";
    private Context context;
    private Intent intent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.add_notes_layout);

	backBtn = (ImageButton) findViewById(R.id.back_btn_id);
	backBtn.setOnClickListener(this);

	confirmText = (TextView) findViewById(R.id.confirm_btn_id);
	confirmText.setOnClickListener(this);

	addNotesEdit = (EditText) findViewById(R.id.notes_edit_id);
	addNotesEdit.setOnTouchListener(this);

	// beforeTextChanged stores the old text in notes, and the other callbacks drop the prompt when
	// that old text was the prompt string, keeping only what was typed, so typing replaces the prompt.
	addNotesEdit.addTextChangedListener(new TextWatcher() {
	    @Override
	    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		Log.e(TAG, "onTextChanged...");
		Log.e(TAG, "onTextChanged. notes == " + notes);
		// Calling setText here fires the watcher again; on that pass notes is the prompt no
		// longer, so it stops after one replacement. A text that is still the prompt, as restored
		// on recreation, is left to afterTextChanged.
		if (getResources().getString(R.string.notes_prompt).equals(notes) && !notes.contentEquals(sequence)) {
		    addNotesEdit.setText(sequence.subSequence(start, start + count).toString());
		    addNotesEdit.setSelection(addNotesEdit.length());
		}
	    }

	    @Override
	    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
		Log.e(TAG, "beforeTextChanged...");
		notes = addNotesEdit.getText().toString();
	    }

	    @Override
	    public void afterTextChanged(Editable editable) {
		Log.e(TAG, "afterTextChanged...");
		Log.e(TAG, "afterTextChanged. notes == " + notes);
		if (getResources().getString(R.string.notes_prompt).equals(notes)) {
		    addNotesEdit.setText("");
		}
	    }
	});
	
	context = this;
	
	intent = getIntent();
	// orderId is null when the caller sent no "orderId" extra.
	orderId = intent.getStringExtra("orderId");
	Log.e(TAG, "onCreate(). orderId == " + orderId);
	
	UiHandler = new Handler() {

	    public void handleMessage(Message msg) {
		switch (msg.what) {

		case ToastShow:
		    Toast.makeText(context, ToastString, Toast.LENGTH_SHORT).show();
		    break;
		}
	    }
	};
    }

    @Override
    public void onClick(View view) {
	switch (view.getId()) {
	case R.id.back_btn_id:
	    finish();
	    break;
	// The result reuses the incoming intent, so the caller gets its own extras plus "addNotes".
	case R.id.confirm_btn_id:
	    intent.putExtra("addNotes", addNotesEdit.getText().toString());
	    setResult(RESULT_OK, intent);
	    finish();
	    break;
	}
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
	switch (v.getId()) {
	case R.id.notes_edit_id:
	    switch (event.getAction()) {
	    // Touching the field while it shows the prompt empties it and switches to the input text
	    // colour.
	    case MotionEvent.ACTION_DOWN:
		if (addNotesEdit.getText().toString().equals(getResources().getString(R.string.notes_prompt))) {
		    addNotesEdit.setText("");
		    addNotesEdit.setTextColor(getResources().getColor(R.color.ivory_black));
		}
		break;
	    }
	    break;
	}
	return false;
    }

    
    @Override
    protected void onResume() {
	super.onResume();
    }
    
    @Override
    protected void onDestroy() {
	UiHandler.removeCallbacksAndMessages(null);
	UiHandler = null;
	super.onDestroy();
    }
}
