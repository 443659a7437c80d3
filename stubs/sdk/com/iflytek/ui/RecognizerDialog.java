/*
 * Stand-in for the iFlytek speech SDK's recognizer dialog. No speech engine is rebuilt: the user
 * types the words, which are handed back through onResults and then onEnd.
 */
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

import java.util.ArrayList;

public class RecognizerDialog extends AlertDialog {
	private RecognizerDialogListener listener;
	private final EditText input;

	public RecognizerDialog(Context context, String params) {
		super(context);
		input = new EditText(context);
		setView(input);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				RecognizerResult result = new RecognizerResult();
				result.text = input.getText().toString();
				results.add(result);
				if (listener != null) {
					listener.onResults(results, true);
					listener.onEnd(null);
				}
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored in this stub, as is setSampleRate; the iFlytek dialog uses them to set the
	 * recognition engine and the audio rate.
	 */
	public void setEngine(String engine, String params, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}
}
