/*
 * A FrameLayout that carries the data for one item of a circular menu: its ids, name, mode and
 * sound, drawable and body resources, read from XML attributes when present. The remaining fields,
 * angle, start angle, position and the animation, selection and loaded flags, are plain state that
 * other code sets and reads through the getters and setters. Integer fields use -1 as "not set".
 */
package zaldano.circle;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import eu.valriza.education.nationalanthems.R;

public class CircleItemView extends FrameLayout {
    /**
     * Angle and start angle are stored as given; no method here reads or changes them.
     */
    private float angle = 0.0f;
    private int cflIdItemSelf = -1;
    private int cflIdMenuNext = -1;
    /**
     * Starts empty, but when attributes are supplied, getString returns null for a missing
     * itemName and replaces this value.
     */
    private String cflItemName = "";
    private int cflItemMode = -1;
    private int cflItemResSound = -1;
    private int cflItemResDrawable = -1;
    private int cflItemResBody = -1;
    private float startAngle = -1.0f;
    private boolean isAnimStarted = false;
    private boolean isSelected = false;
    private boolean isLoaded = false;
    private int position = 0;

    public CircleItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CircleItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // With no attribute set, every field keeps its declared default.
        if (attributeSet != null) {
            TypedArray attrSet = getContext().obtainStyledAttributes(attributeSet, R.styleable.CircleItemView);
            // Missing attributes fall back to -1, matching the field defaults.
            this.cflIdItemSelf = attrSet.getInt(R.styleable.CircleItemView_itemId, -1);
            this.cflIdMenuNext = attrSet.getInt(R.styleable.CircleItemView_itemMenuNext, -1);
            this.cflItemName = attrSet.getString(R.styleable.CircleItemView_itemName);
            this.cflItemMode = attrSet.getInt(R.styleable.CircleItemView_itemMode, -1);
            // Resource ids use getResourceId, so these hold resource references, while the ids and
            // mode above are plain integers.
            this.cflItemResSound = attrSet.getResourceId(R.styleable.CircleItemView_itemResSound, -1);
            this.cflItemResDrawable = attrSet.getResourceId(R.styleable.CircleItemView_itemResDrawable, -1);
            this.cflItemResBody = attrSet.getResourceId(R.styleable.CircleItemView_itemResBody, -1);
            // The TypedArray must be recycled after the last read; no values are read from it
            // after this.
            attrSet.recycle();
        }
    }

    public float getAngle() {
        return this.angle;
    }

    public int getCFL_Id_item_self() {
        return this.cflIdItemSelf;
    }

    public int getCFL_Id_menu_next() {
        return this.cflIdMenuNext;
    }

    public int getCFL_Item_mode() {
        return this.cflItemMode;
    }

    public String getCFL_Item_name() {
        return this.cflItemName;
    }

    public int getCFL_Item_res_body() {
        return this.cflItemResBody;
    }

    public int getCFL_Item_res_drawable() {
        return this.cflItemResDrawable;
    }

    public int getCFL_Item_res_sound() {
        return this.cflItemResSound;
    }

    public int getPosition() {
        return this.position;
    }

    public float getStartAngle() {
        return this.startAngle;
    }

    public boolean getisAnimStarted() {
        return this.isAnimStarted;
    }

    public boolean getisLoaded() {
        return this.isLoaded;
    }

    public boolean getisSelected() {
        return this.isSelected;
    }

    public void setAngle(float f) {
        this.angle = f;
    }

    public void setCFL_Id_item_self(int i) {
        this.cflIdItemSelf = i;
    }

    public void setCFL_Id_menu_next(int i) {
        this.cflIdMenuNext = i;
    }

    public void setCFL_Item_mode(int i) {
        this.cflItemMode = i;
    }

    public void setCFL_Item_name(String str) {
        this.cflItemName = str;
    }

    public void setCFL_Item_res_body(int i) {
        this.cflItemResBody = i;
    }

    public void setCFL_Item_res_drawable(int i) {
        this.cflItemResDrawable = i;
    }

    public void setCFL_Item_res_sound(int i) {
        this.cflItemResSound = i;
    }

    public void setPosition(int i) {
        this.position = i;
    }

    public void setStartAngle(float f) {
        this.startAngle = f;
    }

    public void setisAnimStarted(boolean z) {
        this.isAnimStarted = z;
    }

    public void setisLoaded(boolean z) {
        this.isLoaded = z;
    }

    public void setisSelected(boolean z) {
        this.isSelected = z;
    }
}
