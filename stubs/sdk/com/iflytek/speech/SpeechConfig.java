/* Stand-in for the iFlytek speech SDK: the sample rates a recognizer takes. */
package com.iflytek.speech;

public class SpeechConfig {
	public static enum RATE {
		rate8k, rate11k, rate16k, rate22k
	}
}
