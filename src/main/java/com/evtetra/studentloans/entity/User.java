/*
 * Keeps the signed-in user's profile and account state in a private preference store named
 * "userInfo" through StoreHelper. Each getter and setter reads or writes one key straight away
 * instead of caching it in a field, so any two User objects built from a Context see the same
 * values, and a setter called on one screen is visible to another screen's getter at once.
 * Strings, floats and booleans go through the matching typed StoreHelper methods.
 */
package com.evtetra.studentloans.entity;

import android.content.Context;

import com.evtetra.studentloans.utils.StoreHelper;

/**
 * The key strings are the stored format: renaming one leaves values saved under the old key
 * unreachable through these methods.
 */
public class User {

	/**
	 * Opened with MODE_PRIVATE, so the file is private to this app.
	 */
	private StoreHelper	store;

	public User(Context context) {
		store = new StoreHelper(context, "userInfo",
				Context.MODE_PRIVATE);
	}

	public String getUserName() {
		return store.getString("userName");
	}

	public void setUserName(String userName) {
		store.setString("userName", userName);
	}

	public String getCredentialNum() {
		return store.getString("credentialNum");
	}

	public void setCredentialNum(String credentialNum) {
		store.setString("credentialNum", credentialNum);
	}

	public String getPassword() {
		return store.getString("password");
	}

	public void setPassword(String password) {
		store.setString("password", password);
	}
	
	/**
	 * Login credentials live under their own keys, apart from the userName and password keys, so
	 * setting one pair does not change the other.
	 */
	public String getLoginPassword(){
		return store.getString("loginPassword");
	}
	
	public void setLoginPassword(String loginpassword){
		store.setString("loginPassword", loginpassword);
	}
	
	
	public String getLoginUserName(){
		return store.getString("loginUserName");
	}
	
	public void setLoginUserName(String loginUserName){
		store.setString("loginUserName", loginUserName);
	}

	public String getMobile() {
		return store.getString("mobile");
	}

	public void setMobile(String mobile) {
		store.setString("mobile", mobile);
	}

	/**
	 * Stored under the key "email", not "userEmail".
	 */
	public String getUserEmail() {
		return store.getString("email");
	}

	public void setUserEmail(String email) {
		store.setString("email", email);
	}

	/**
	 * Four ID-related keys share the "shenfenid" prefix, each a separate entry; the ZM, FM and HZ
	 * setters all take a parameter named shenfenid but each writes only its own key.
	 */
	public String getIdInfor() {
		return store.getString("shenfenid");
	}

	public void setIdInfor(String shenfenid) {
		store.setString("shenfenid", shenfenid);
	}
	
	public String getIdInforZM() {
		return store.getString("shenfenidZM");
	}

	public void setIdInforZM(String shenfenid) {
		store.setString("shenfenidZM", shenfenid);
	}
	
	public String getIdInforFM() {
		return store.getString("shenfenidFM");
	}

	public void setIdInforFM(String shenfenid) {
		store.setString("shenfenidFM", shenfenid);
	}
	
	public String getIdInforHZ() {
		return store.getString("shenfenidHZ");
	}

	public void setIdInforHZ(String shenfenid) {
		store.setString("shenfenidHZ", shenfenid);
	}
	
	
	public String getStudentId() {
		return store.getString("studentid");
	}

	public void setStudentId(String studentid) {
		store.setString("studentid", studentid);
	}

	/**
	 * Clearing is left wholly to StoreHelper, which decides which keys are removed.
	 */
	public void clearUserInfo() {
		store.clearUserInfo();
	}

	public String getRegId() {
		return store.getString("regId");
	}

	public void setRegId(String regId) {
		store.setString("regId", regId);
	}

	public String getRegName() {
		return store.getString("regName");
	}

	public void setRegName(String regName) {
		store.setString("regName", regName);
	}

	/**
	 * Balances are stored as floats, unlike amountCollected, which is kept as a string.
	 */
	public float getTotalBalance() {
		return store.getFloat("totalBalance");
	}

	public void setTotalBalance(float totalBalance) {
		store.setFloat("totalBalance", totalBalance);
	}

	public float getAvailableBalance() {
		return store.getFloat("availableBalance");
	}

	public void setAvailableBalance(float availableBalance) {
		store.setFloat("availableBalance", availableBalance);
	}

	public float getFreezeBalance() {
		return store.getFloat("freezeBalance");
	}

	public void setFreezeBalance(float freezeBalance) {
		store.setFloat("freezeBalance", freezeBalance);
	}

	public String getGender() {
		return store.getString("gender");
	}

	public void setGender(String gender) {
		store.setString("gender", gender);
	}
	
	public String getRealName() {
		return store.getString("realName");
	}

	public void setRealName(String realName) {
		store.setString("realName", realName);
	}
	
	public String getBankCard() {
		return store.getString("bankCard");
	}
	
	public void setBankCard(String bankCard) {
		store.setString("bankCard", bankCard);
	}
	
	/**
	 * The key is "bankname" in lower case, unlike the camel case "bankCard" key.
	 */
	public String getBankName() {
		return store.getString("bankname");
	}
	
	public void setBankName(String bankName) {
		store.setString("bankname", bankName);
	}
	
	public String getIcon() {
		return store.getString("icon");
	}
	
	public void setIcon(String icon) {
		store.setString("icon", icon);
	}
	
	/**
	 * Returned as a string, so callers must parse it before doing arithmetic.
	 */
	public String getAmountCollected() {
		return store.getString("amountCollected");
	}
	
	public void setAmountCollected(String amountCollected) {
		store.setString("amountCollected", amountCollected);
	}
	
	public String getMarital() {
		return store.getString("marital");
	}
	
	public void setMarital(String marital) {
		store.setString("marital", marital);
	}
	
	public String getAge() {
		return store.getString("age");
	}
	
	public void setAge(String age) {
		store.setString("age", age);
	}
	
	public String getProvince() {
		return store.getString("province");
	}
	
	public void setProvince(String province) {
		store.setString("province", province);
	}
	public String getCity() {
		return store.getString("city");
	}
	
	public void setCity(String city) {
		store.setString("city", city);
	}
	
	public String getEducation() {
		return store.getString("education");
	}
	
	public void setEducation(String education) {
		store.setString("education", education);
	}
	
	
	public String getCar() {
		return store.getString("car");
	}
	
	public void setCar(String car) {
		store.setString("car", car);
	}
	
	
	public String getHouse() {
		return store.getString("house");
	}
	
	public void setHouse(String house) {
		store.setString("house", house);
	}
	
	/**
	 * Both boolean flags are read through getBoolean, so their value when never set is whatever
	 * StoreHelper returns by default.
	 */
	public boolean getPayPw() {
		return store.getBoolean("isHasPw");
	}
	
	public void setPayPw(Boolean isHasPw) {
		store.setBoolean("isHasPw", isHasPw);
	}
	
	public boolean getBankBind() {
		return store.getBoolean("isBank");
	}
	
	public void setBankBind(boolean isBank) {
		store.setBoolean("isBank", isBank);
	}

}
