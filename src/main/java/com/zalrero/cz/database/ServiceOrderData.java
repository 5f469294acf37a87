/*
 * Carries one VIP-card service order between Android components as a Parcelable. writeToParcel
 * flattens the six fields in a fixed order, and CREATOR builds a new instance by reading them back
 * in that same order, so the two sequences must always change together.
 */
package com.zalrero.cz.database;

import android.os.Parcel;
import android.os.Parcelable;

/** A service done under the VIP card, with its evaluation once given. */
public class ServiceOrderData implements Parcelable {

	private String auto_increase_id;
	private String production_name;
	private long actual_server_date;
	private boolean alreadyevaluated;
	private String server_level;
	private String server_commet;

	public String getAuto_increase_id() {
		return auto_increase_id;
	}

	public void setAuto_increase_id(String auto_increase_id) {
		this.auto_increase_id = auto_increase_id;
	}

	public String getProduction_name() {
		return production_name;
	}

	public void setProduction_name(String production_name) {
		this.production_name = production_name;
	}

	public long getActual_server_date() {
		return actual_server_date;
	}

	public void setActual_server_date(long actual_server_date) {
		this.actual_server_date = actual_server_date;
	}

	public boolean isAlreadyevaluated() {
		return alreadyevaluated;
	}

	public void setAlreadyevaluated(boolean alreadyevaluated) {
		this.alreadyevaluated = alreadyevaluated;
	}

	public String getServer_level() {
		return server_level;
	}

	public void setServer_level(String server_level) {
		this.server_level = server_level;
	}

	public String getServer_commet() {
		return server_commet;
	}

	public void setServer_commet(String server_commet) {
		this.server_commet = server_commet;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel layout: createFromParcel reads in exactly this sequence, and
		// reordering only one side shifts every later value into the wrong field.
		dest.writeString(auto_increase_id);
		dest.writeString(production_name);
		dest.writeLong(actual_server_date);
		// The flag travels as an int, 1 for true and 0 for false; the reader treats only 1 as
		// true.
		dest.writeInt(alreadyevaluated ? 1 : 0);
		dest.writeString(server_level);
		dest.writeString(server_commet);
	}

	/**
	 * Parcelable requires this public static field; the platform looks it up by name to rebuild
	 * single instances and arrays.
	 */
	public static final Creator<ServiceOrderData> CREATOR = new Creator<ServiceOrderData>() {
		@Override
		public ServiceOrderData createFromParcel(Parcel source) {
			ServiceOrderData data = new ServiceOrderData();
			data.setAuto_increase_id(source.readString());
			data.setProduction_name(source.readString());
			data.setActual_server_date(source.readLong());
			data.setAlreadyevaluated(source.readInt() == 1);
			data.setServer_level(source.readString());
			data.setServer_commet(source.readString());
			return data;
		}

		@Override
		public ServiceOrderData[] newArray(int size) {
			return new ServiceOrderData[size];
		}
	};
}
