/*
 * Carries one appointment's details between Android components as a Parcelable; writeToParcel
 * flattens the fields, and CREATOR rebuilds them through the private Parcel constructor, which
 * reads them back in the same order.
 */
package com.torriza.nurse.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class EAppointment implements Parcelable {

	public String id;
	public String name;
	public String phone;
	public String identityId;
	public String orderNum;
	public String city;
	public String hospitalName;
	public String hospitalCode;
	public String date;
	public String time;
	public String type;
	public String price;
	/**
	 * Starts empty only for objects built with the no-arg constructor; the Parcel constructor
	 * replaces it with whatever was written, and that may be null.
	 */
	public String payType = "";
	public String emergencyPhone;
	public String meetAddr;
	public int needReport;
	public String reportAddr;
	public int needFuZhenHao;
	public int needInvoice;
	public String invoiceAddr;

	public EAppointment() {
	}

	/**
	 * Android uses this static CREATOR field to rebuild single instances and arrays when
	 * unparceling, so it must stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<EAppointment> CREATOR = new Parcelable.Creator<EAppointment>() {

		@Override
		public EAppointment[] newArray(int size) {
			return new EAppointment[size];
		}

		@Override
		public EAppointment createFromParcel(Parcel source) {
			return new EAppointment(source);
		}
	};

	/**
	 * Reads strings and ints in exactly the order writeToParcel writes them. A field added or
	 * moved in one method must be changed at the same position in the other, or every later value
	 * is read into the wrong field.
	 */
	private EAppointment(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.phone = in.readString();
		this.identityId = in.readString();
		this.orderNum = in.readString();
		this.city = in.readString();
		this.hospitalName = in.readString();
		this.hospitalCode = in.readString();
		this.date = in.readString();
		this.time = in.readString();
		this.type = in.readString();
		this.price = in.readString();
		this.payType = in.readString();
		this.emergencyPhone = in.readString();
		this.meetAddr = in.readString();
		this.needReport = in.readInt();
		this.reportAddr = in.readString();
		this.needFuZhenHao = in.readInt();
		this.needInvoice = in.readInt();
		this.invoiceAddr = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeString(identityId);
		dest.writeString(orderNum);
		dest.writeString(city);
		dest.writeString(hospitalName);
		dest.writeString(hospitalCode);
		dest.writeString(date);
		dest.writeString(time);
		dest.writeString(type);
		dest.writeString(price);
		dest.writeString(payType);
		dest.writeString(emergencyPhone);
		dest.writeString(meetAddr);
		dest.writeInt(needReport);
		dest.writeString(reportAddr);
		dest.writeInt(needFuZhenHao);
		dest.writeInt(needInvoice);
		dest.writeString(invoiceAddr);
	}
}
