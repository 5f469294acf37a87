/*
 * Plain bean for the signed-in user's profile, set and read field by field with no validation of
 * any value.
 */
package com.zalrero.cz.database;

/** The signed-in user; sex is an index into sex_array, vericle the current car as "Brand-Model". */
public class UserData {

	private String id;
	private String mobicode;
	private String password;
	private String nick;
	/**
	 * Stored as text even though it serves as an array index, so a reader must parse it to an int
	 * first; a non-numeric value fails there.
	 */
	private String sex;
	private String icon;
	private String vericle;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobicode() {
		return mobicode;
	}

	public void setMobicode(String mobicode) {
		this.mobicode = mobicode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getVericle() {
		return vericle;
	}

	public void setVericle(String vericle) {
		this.vericle = vericle;
	}
}
