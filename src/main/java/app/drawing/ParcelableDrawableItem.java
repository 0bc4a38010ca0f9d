/*
 * Carries a slot index, three resource ids and an icon drawable between Android components through
 * a Parcel. writeToParcel and the private Parcel constructor handle the four ints in the same
 * order. The icon is not part of the parcel, so a recreated item has a null icon.
 */
package app.drawing;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import app.ui.AppUtils;

public class ParcelableDrawableItem implements Parcelable {

    // variable declaration
    public int slotIndex;
    public int nameRes;
    public int iconRes;
    public int appIdRes;
    public Drawable icon;

    // constructor
    public ParcelableDrawableItem(int slotIndex, int nameRes, int iconRes, int appIdRes, Drawable icon) {
        this.slotIndex = slotIndex;
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.appIdRes = appIdRes;
        this.icon = icon;
    }

    // creation Parcelable protocol (requires a Parcelable.Creator object called CREATOR)
    public static final Parcelable.Creator<ParcelableDrawableItem> CREATOR =
            new Parcelable.Creator<ParcelableDrawableItem>() {

                public ParcelableDrawableItem createFromParcel(Parcel in) {
                    return new ParcelableDrawableItem(in);
                }

                public ParcelableDrawableItem[] newArray(int size) {
                    return new ParcelableDrawableItem[size];
                }
            };

    // public methods
    @Override
    public int describeContents() {
        // 0 means none of the written values is a file descriptor.
        return 0;
    }

    // helpers
    @Override
    public String toString() {
        // The text depends on the slot index alone.
        return AppUtils.formatSlot(slotIndex);
    }

    // the icon is not written to the parcel
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the reads in the Parcel constructor (slot, name, icon, app id);
        // changing only one side shifts every later field.
        dest.writeInt(slotIndex);
        dest.writeInt(nameRes);
        dest.writeInt(iconRes);
        dest.writeInt(appIdRes);
    }

    // recreate object from Parcel
    private ParcelableDrawableItem(Parcel in) {
        slotIndex = in.readInt();
        nameRes = in.readInt();
        iconRes = in.readInt();
        appIdRes = in.readInt();
    }
}
