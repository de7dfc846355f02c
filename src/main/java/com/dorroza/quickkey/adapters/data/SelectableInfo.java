package com.dorroza.quickkey.adapters.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item that can be picked in a selection list. Subclasses write these fields first and then
 * their own, and each has its own CREATOR, so items keep their class through Intents.
 */
public abstract class SelectableInfo implements Parcelable {

    long id;
    String name;
    boolean selected;

    protected SelectableInfo(long id, String name) {
        this.id = id;
        this.name = name;
    }

    protected SelectableInfo(Parcel in) {
        id = in.readLong();
        name = in.readString();
        selected = in.readByte() != 0;
    }

    /** A primitive long, so ids compare by value with ==. */
    public long getId() { return id; }
    public String getName() { return name; }
    public boolean isSelected() { return selected; }

    public void toggle() {
        selected = !selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
