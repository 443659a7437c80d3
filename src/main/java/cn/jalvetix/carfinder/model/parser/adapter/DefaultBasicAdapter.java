/*
 * Holds the envelope fields every reply parser fills: the code, the error text, and the uid and
 * version attributes. Success checks elsewhere compare the code with "0".
 */
package cn.jalvetix.carfinder.model.parser.adapter;

/**
 * The reply envelope: code ("0" is success), the message text, and the uid and version
 * attributes. The code starts empty, so a reply without one never counts as success.
 */
public class DefaultBasicAdapter {

	String code = "";
	/**
	 * Null until the parser meets the message element.
	 */
	String errorDescription;
	String uid;
	/**
	 * Null by default; CarVersion starts it as an empty string instead.
	 */
	String version;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
