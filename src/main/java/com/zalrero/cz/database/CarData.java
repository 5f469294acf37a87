/*
 * Carries one car between screens as a Parcelable; the four strings are written and read back in
 * one fixed order.
 */
package com.zalrero.cz.database;

import android.os.Parcel;
import android.os.Parcelable;

/** One of the user's cars; model is the model's child id in table carbrand. */
public class CarData implements Parcelable {

	private String carid;
	private String model;
	private String brand;
	private String carno;

	public String getCarid() {
		return carid;
	}

	public void setCarid(String carid) {
		this.carid = carid;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getCarno() {
		return carno;
	}

	public void setCarno(String carno) {
		this.carno = carno;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the car holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order carid, model, brand, carno must match the reads in createFromParcel, or
		// the fields come back swapped.
		dest.writeString(carid);
		dest.writeString(model);
		dest.writeString(brand);
		dest.writeString(carno);
	}

	/**
	 * Android requires this static CREATOR to rebuild cars from a Parcel.
	 */
	public static final Creator<CarData> CREATOR = new Creator<CarData>() {
		@Override
		public CarData createFromParcel(Parcel source) {
			CarData data = new CarData();
			data.setCarid(source.readString());
			data.setModel(source.readString());
			data.setBrand(source.readString());
			data.setCarno(source.readString());
			return data;
		}

		@Override
		public CarData[] newArray(int size) {
			return new CarData[size];
		}
	};
}
