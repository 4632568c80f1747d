/*
 * A channel list item (id, title and page count) that can be copied and sent through a Parcel;
 * Android rebuilds it on the receiving side through CREATOR, which reads the fields in the same
 * order writeToParcel wrote them.
 */
package com.galnetro.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of a channel list, parsed from an "id_title_count" line. It travels to the player in
 * a Bundle, so it is Parcelable.
 */
public class ChannelDataBean implements Parcelable, Cloneable {

    private String itemId;      //项目ID，也是封面和PDF的文件名
    private String itemTitle;   //标题
    private int itemCount;      //页数

    public ChannelDataBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (id, title, count);
     * reordering either side would put the title into itemId.
     */
    protected ChannelDataBean(Parcel in) {
        itemId = in.readString();
        itemTitle = in.readString();
        itemCount = in.readInt();
    }

    public static final Creator<ChannelDataBean> CREATOR = new Creator<ChannelDataBean>() {
        @Override
        public ChannelDataBean createFromParcel(Parcel in) {
            return new ChannelDataBean(in);
        }

        @Override
        public ChannelDataBean[] newArray(int size) {
            return new ChannelDataBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(itemTitle);
        dest.writeInt(itemCount);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * A shallow copy is enough: the fields are immutable Strings and an int, so the copy shares
     * nothing mutable. The class implements Cloneable, so the catch cannot be reached.
     */
    @Override
    public ChannelDataBean clone() {
        try {
            return (ChannelDataBean) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public String toString() {
        return "ChannelDataBean{itemId='" + itemId + "', itemTitle='" + itemTitle + "', itemCount=" + itemCount + "}";
    }
}
