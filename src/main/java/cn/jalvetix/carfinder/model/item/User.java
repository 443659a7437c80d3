/*
 * Holds the logged-in user's account, identity paper and score fields as plain strings. Callers
 * read it through the application's getLoginUser: GetCashActivity shows availableScore, and
 * PaymentUtil sends the inherited id as the uid.
 */
package cn.jalvetix.carfinder.model.item;

/**
 * The logged-in user; gender "0" is female, paper type "43" an ID card and "123" a passport.
 */
public class User extends Item {
	/**
	 * The login name, kept apart from the inherited name field.
	 */
	String loginName;
	String gender;
	String email;
	String telephone;
	String paperType;
	String paperNo;
	String drivingIssueDate;
	/**
	 * Shown by GetCashActivity, which prints "0" when it is null.
	 */
	String availableScore;
	/**
	 * Held as text alongside the other two score fields; nothing here adds or compares them.
	 */
	String checkedScore;
	String checkingScore;
	/**
	 * Stored as given; this class does nothing to it.
	 */
	String passWord;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getPaperType() {
		return paperType;
	}

	public void setPaperType(String paperType) {
		this.paperType = paperType;
	}

	public String getPaperNo() {
		return paperNo;
	}

	public void setPaperNo(String paperNo) {
		this.paperNo = paperNo;
	}

	public String getDrivingIssueDate() {
		return drivingIssueDate;
	}

	public void setDrivingIssueDate(String drivingIssueDate) {
		this.drivingIssueDate = drivingIssueDate;
	}

	public String getAvailableScore() {
		return availableScore;
	}

	public void setAvailableScore(String availableScore) {
		this.availableScore = availableScore;
	}

	public String getCheckedScore() {
		return checkedScore;
	}

	public void setCheckedScore(String checkedScore) {
		this.checkedScore = checkedScore;
	}

	public String getCheckingScore() {
		return checkingScore;
	}

	public void setCheckingScore(String checkingScore) {
		this.checkingScore = checkingScore;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

}
