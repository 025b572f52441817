/*
 * Describes one index list and travels between screens as a Parcelable. writeToParcel and CREATOR
 * carry only the name, file name and type, so a copy rebuilt from a Parcel always starts with an
 * empty items list.
 */
package com.telbeza.lonestar.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An index list of the book: display name, list file and type ("hierarchical" or "flat"). Only
 * those three travel in a Parcel; the items are loaded from the file again.
 */
public class HierarchicalList implements Parcelable {
    private String displayName;
    private String fileName;
    private String type;
    /**
     * Starts empty, so getItems never returns null unless setItems was given null.
     */
    private List<Item> items = new ArrayList<>();

    public static final Creator<HierarchicalList> CREATOR = new Creator<HierarchicalList>() {
        @Override
        public HierarchicalList createFromParcel(Parcel in) {
            // The reads must follow the order of writeToParcel (name, file, type), or the values
            // end up in the wrong fields.
            HierarchicalList list = new HierarchicalList();
            list.displayName = in.readString();
            list.fileName = in.readString();
            list.type = in.readString();
            return list;
        }

        @Override
        public HierarchicalList[] newArray(int size) {
            return new HierarchicalList[size];
        }
    };

    public HierarchicalList() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        dest.writeString(fileName);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        // Zero because the Parcel holds only strings and no file descriptors.
        return 0;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the live list, not a copy, so changes by the caller change this object.
     */
    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}
