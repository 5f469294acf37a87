/*
 * Plain mutable bean for one promotion earning, filled by its setters and read by its getters with
 * no checks; the amount sits in the account field as text, so any arithmetic on it needs parsing
 * first.
 */
package com.zalrero.cz.database;

/** A promotion earning: its trade code, title, amount and time (epoch millis). */
public class PromoteData {

	private String tradecode;
	private String title;
	private String account;
	private long created;

	public String getTradecode() {
		return tradecode;
	}

	public void setTradecode(String tradecode) {
		this.tradecode = tradecode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}
}
