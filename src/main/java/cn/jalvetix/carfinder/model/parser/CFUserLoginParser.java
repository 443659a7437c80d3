/*
 * Builds a User from a login reply through SAX callbacks and adds it to the caller's UserAdapter.
 * The user start-tag creates the User with its id attribute, and each later recognised end-tag
 * copies trimmed text into one User field. The user end-tag passes the object to the adapter.
 * mUserItem is shared between the callbacks and is not cleared after being added.
 */
package cn.jalvetix.carfinder.model.parser;

import cn.jalvetix.carfinder.model.item.User;
import cn.jalvetix.carfinder.model.parser.adapter.UserAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFUserLoginParser extends DefaultBasicParser<UserAdapter> {

	final String USER = "user";
	final String ID_ATTR = "id";
	final String LOGIN_NAME = "loginName";
	final String NAME = "name";
	final String GENDER = "gender";
	final String EMAIL = "email";
	final String CELL_PHONE = "cellPhone";
	final String PAPER_TYPE = "paperType";
	final String PAPER_NO = "paperNo";
	final String DRIVING_ISSUE_DATE = "drivingIssueDate";
	final String SCORE = "score";
	final String AVAILABLE_SCORE = "availableScore";
	final String CHECKED_SCORE = "checkedScore";
	final String CHECKING_SCORE = "checkingScore";

	/**
	 * Field elements must come inside or after a user element, since mUserItem is null before the
	 * first user start-tag.
	 */
	User mUserItem;

	public CFUserLoginParser(UserAdapter userAdapter) {
		adapter = userAdapter;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(USER)) {
			mUserItem = new User();
			mUserItem.setId(attributes.getValue(ID_ATTR));
		} else if (localName.equals(SCORE)) {

		}

	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(USER)) {
			// If several user elements appear, each creates its own User, so the adapter receives
			// one object per element.
			adapter.add(mUserItem);
		} else if (localName.equals(LOGIN_NAME)) {
			mUserItem.setLoginName(mBuffer.toString().trim());
		} else if (localName.equals(NAME)) {
			mUserItem.setName((mBuffer.toString().trim()));
		} else if (localName.equals(GENDER)) {
			mUserItem.setGender(mBuffer.toString().trim());
		} else if (localName.equals(EMAIL)) {
			mUserItem.setEmail(mBuffer.toString().trim());
		} else if (localName.equals(CELL_PHONE)) {
			// The cellPhone text goes into the telephone field.
			mUserItem.setTelephone(mBuffer.toString().trim());
		} else if (localName.equals(PAPER_TYPE)) {
			mUserItem.setPaperType(mBuffer.toString().trim());
		} else if (localName.equals(PAPER_NO)) {
			mUserItem.setPaperNo(mBuffer.toString().trim());
		} else if (localName.equals(DRIVING_ISSUE_DATE)) {
			mUserItem.setDrivingIssueDate(mBuffer.toString().trim());
		} else if (localName.equals(AVAILABLE_SCORE)) {
			// The score element itself stores no value; only its availableScore, checkedScore and
			// checkingScore children are kept.
			mUserItem.setAvailableScore(mBuffer.toString().trim());
		} else if (localName.equals(CHECKED_SCORE)) {
			mUserItem.setCheckedScore(mBuffer.toString().trim());
		} else if (localName.equals(CHECKING_SCORE)) {
			mUserItem.setCheckingScore(mBuffer.toString().trim());
		}
		super.endElement(uri, localName, qName);
	}

}
