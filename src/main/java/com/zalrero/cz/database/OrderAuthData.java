package com.zalrero.cz.database;

/** The user's VIP card order; invalid_date is when the card ends, in epoch millis. */
public class OrderAuthData {

	private boolean service_valid;
	private String auto_increase_id;
	private long invalid_date;

	public boolean isService_valid() {
		return service_valid;
	}

	public void setService_valid(boolean service_valid) {
		this.service_valid = service_valid;
	}

	public String getAuto_increase_id() {
		return auto_increase_id;
	}

	public void setAuto_increase_id(String auto_increase_id) {
		this.auto_increase_id = auto_increase_id;
	}

	public long getInvalid_date() {
		return invalid_date;
	}

	public void setInvalid_date(long invalid_date) {
		this.invalid_date = invalid_date;
	}
}
