/* Stand-in for the iFlytek speech SDK: why recognition ended without results. */
package com.iflytek.speech;

public class SpeechError {
}
