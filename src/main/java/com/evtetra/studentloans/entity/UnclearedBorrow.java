/*
 * Data holder for one borrowing that is not yet cleared. Dates are kept as strings and every
 * amount and term as a double, and the class has only getters and setters, with no checks and no
 * derived values.
 */
package com.evtetra.studentloans.entity;

public class UnclearedBorrow {
	private String returnDate;
	/**
	 * Numeric fields stay at 0.0 until set, so an unset amount cannot be told apart from a real
	 * zero.
	 */
	private double principal;
	private String productName;
	private double loanTerm;
	private double servicefee;
	private double noprincipal;
	/**
	 * Stored exactly as given; nothing here compares it with returnDate.
	 */
	private String paymentDueDate;
	private double staystill;
	
    
    public String getReturnDate() {
		return returnDate;
	}
	public void setReturnDate(String returnDate) {
		this.returnDate = returnDate;
	}
	public double getPrincipal() {
		return principal;
	}
	public void setPrincipal(double principal) {
		this.principal = principal;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public double getLoanTerm() {
		return loanTerm;
	}
	public void setLoanTerm(double loanTerm) {
		this.loanTerm = loanTerm;
	}
	public double getServicefee() {
		return servicefee;
	}
	public void setServicefee(double servicefee) {
		this.servicefee = servicefee;
	}
	public double getNoprincipal() {
		return noprincipal;
	}
	public void setNoprincipal(double noprincipal) {
		this.noprincipal = noprincipal;
	}
	public String getPaymentDueDate() {
		return paymentDueDate;
	}
	public void setPaymentDueDate(String paymentDueDate) {
		this.paymentDueDate = paymentDueDate;
	}
	public double getStaystill() {
		return staystill;
	}
	public void setStaystill(double staystill) {
		this.staystill = staystill;
	}

}
