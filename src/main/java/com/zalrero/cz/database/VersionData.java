/*
 * Plain bean for one published app version: a numeric version, a forced-update flag, the release
 * notes and a download address, all set and read with no checks.
 */
package com.zalrero.cz.database;

/** A published app version. */
public class VersionData {

	/**
	 * Held as an int, so versions order numerically: 10 comes after 9, as it would not in a text
	 * comparison.
	 */
	private int appVersion;
	private boolean updateForced;
	private String updateDetail;
	private String appDownUrl;

	public int getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(int appVersion) {
		this.appVersion = appVersion;
	}

	public boolean isUpdateForced() {
		return updateForced;
	}

	public void setUpdateForced(boolean updateForced) {
		this.updateForced = updateForced;
	}

	public String getUpdateDetail() {
		return updateDetail;
	}

	public void setUpdateDetail(String updateDetail) {
		this.updateDetail = updateDetail;
	}

	public String getAppDownUrl() {
		return appDownUrl;
	}

	public void setAppDownUrl(String appDownUrl) {
		this.appDownUrl = appDownUrl;
	}
}
