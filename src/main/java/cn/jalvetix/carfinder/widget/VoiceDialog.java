/*
 * Voice recognition dialog that passes its parameter string straight to the recognizer dialog it
 * extends.
 */
package cn.jalvetix.carfinder.widget;

import android.content.Context;

import com.iflytek.ui.RecognizerDialog;

/**
 * The voice search dialog of the store map.
 */
public class VoiceDialog extends RecognizerDialog {
	public VoiceDialog(Context context, String params) {
		super(context, params);
	}
}
