/*
 * Carries one app's drain figures across a binder and ranks them by value. The parcel constructor
 * reads fields in exactly the order writeToParcel writes them, and CREATOR joins the two so Parcel
 * readers can rebuild entries.
 */
package com.torvilor.battery.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One uid's estimated drain. value is in the unit of the estimate that built it, percent is the
 * share of the total and relativePercent the share of the largest entry.
 */
public class BatterySipper implements Parcelable, Comparable<BatterySipper> {
	public String name;
	public DrainType drainType;
	public int uid;
	public double value;
	public double percent;
	public double relativePercent;
	public long cpuTime;
	public long gpsTime;
	public long cpuFgTime;

	public BatterySipper(String name, DrainType drainType, int uid, double value) {
		this.name = name;
		this.drainType = drainType;
		this.uid = uid;
		this.value = value;
	}

	/**
	 * The read order must match writeToParcel field for field; a new field has to go in at the
	 * same place in both.
	 */
	BatterySipper(Parcel in) {
		name = in.readString();
		// The ordinal indexes values(), so both sides need DrainType's constants in the same
		// order.
		drainType = DrainType.values()[in.readInt()];
		uid = in.readInt();
		value = in.readDouble();
		percent = in.readDouble();
		relativePercent = in.readDouble();
		cpuTime = in.readLong();
		gpsTime = in.readLong();
		cpuFgTime = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		// drainType must be non-null here, or ordinal() throws.
		out.writeInt(drainType.ordinal());
		out.writeInt(uid);
		out.writeDouble(value);
		out.writeDouble(percent);
		out.writeDouble(relativePercent);
		out.writeLong(cpuTime);
		out.writeLong(gpsTime);
		out.writeLong(cpuFgTime);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<BatterySipper> CREATOR = new Parcelable.Creator<BatterySipper>() {
		@Override
		public BatterySipper createFromParcel(Parcel in) {
			return new BatterySipper(in);
		}

		@Override
		public BatterySipper[] newArray(int size) {
			return new BatterySipper[size];
		}
	};

	/**
	 * Largest value first.
	 */
	@Override
	public int compareTo(BatterySipper other) {
		// The arguments are swapped to sort largest first: values 5 and 2 give compare(2, 5) < 0,
		// so 5 comes before 2.
		return Double.compare(other.value, value);
	}

	@Override
	public String toString() {
		// The percent is shown to one decimal in the default locale, so 12.34 prints as 12.3 or
		// 12,3.
		return name + "(uid " + uid + "): " + value + ", " + String.format("%.1f", percent) + "%";
	}
}
