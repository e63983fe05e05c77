/*
 * Plain data holder for one loan record, filled through its setters and read by the application
 * record adapter, which shows the product name, amount, status and loan term.
 */
package com.evtetra.studentloans.entity;

public class LoanEntity {
	/**
	 * Kept as a string, so the adapter shows it exactly as set, with no number formatting.
	 */
	private String amount;
	/**
	 * Unset int and float fields read as 0 and unset strings read as null, since no constructor
	 * sets defaults.
	 */
	private int id;
	private String title;
	private float apr;
	private int product_id;
	private String product_name;
	private String status;
	private String bid_no;
	/**
	 * loanTerm is a String here, unlike the double loanTerm of UnclearedBorrow.
	 */
	private String loanTerm;
	/**
	 * The time fields are plain strings; nothing here parses or validates them.
	 */
	private String repaymentTime;
	private String lastRepayTime;
	private String auditTime;
	

	public String getRepaymentTime() {
		return repaymentTime;
	}

	public void setRepaymentTime(String repaymentTime) {
		this.repaymentTime = repaymentTime;
	}
	
	public String getLastRepayTime() {
		return lastRepayTime;
	}

	public void setLastRepayTime(String lastRepayTime) {
		this.lastRepayTime = lastRepayTime;
	}
	
	public String getAuditTime() {
		return auditTime;
	}

	public void setAuditTime(String auditTime) {
		this.auditTime = auditTime;
	}
	
	
	

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setApr(float apr) {
		this.apr = apr;
	}

	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setBid_no(String bid_no) {
		this.bid_no = bid_no;
	}

	public void setLoanTerm(String loanTerm) {
		this.loanTerm = loanTerm;
	}
	

	public String getAmount() {
		return amount;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public float getApr() {
		return apr;
	}

	public int getProduct_id() {
		return product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getStatus() {
		return status;
	}

	public String getBid_no() {
		return bid_no;
	}

	public String getLoanTerm() {
		return loanTerm;
	}

}
