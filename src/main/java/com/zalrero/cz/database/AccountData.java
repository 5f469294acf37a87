/*
 * A plain holder of three strings (the card number, the opening bank and openname) with getters
 * and setters and no checks.
 */
package com.zalrero.cz.database;

/** The user's bank account. */
public class AccountData {

	private String cardnumber;
	private String openbank;
	private String openname;

	public String getCardnumber() {
		return cardnumber;
	}

	public void setCardnumber(String cardnumber) {
		this.cardnumber = cardnumber;
	}

	public String getOpenbank() {
		return openbank;
	}

	public void setOpenbank(String openbank) {
		this.openbank = openbank;
	}

	public String getOpenname() {
		return openname;
	}

	public void setOpenname(String openname) {
		this.openname = openname;
	}
}
