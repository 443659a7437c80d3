/* Stand-in for the iFlytek speech SDK: one recognised text, never null. */
package com.iflytek.speech;

public class RecognizerResult {
	public String text = "";
}
