/*
 * Shows a column of device items that can be rotated as a whole while each item stays upright.
 * addDevice inflates an item and wraps it in a DeviceViewHolder, which is stored as the view's
 * tag. The holder fills the name, icon, click listener and a blinking active marker from a
 * DeviceViewInfo value. Later calls find holders by device id through findHolder and push new info
 * or a new active state into them. setRotation derives the pivot from the first child's height
 * times pivotScale, rotates the column, counter-rotates every child and shifts the column
 * sideways, and a one-shot layout listener reapplies it once a new child has a size.
 */
package com.selrirex.allconnect.android.view.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.streambels.R;

import unnamed.FeatureFlags;
import unnamed.ImageUtils;

public class DeviceColumnLayout extends LinearLayoutCompat {

    /**
     * Multiplier applied to the first child's height to get the vertical pivot in setRotation. It
     * comes from the constructor argument, or from styled attribute index 0 with a default of 1.
     */
    private final int pivotScale;

    /**
     * Holds the injected views of one device item together with the DeviceViewInfo last shown, so
     * update can compare old and new values and change only what differs.
     */
    public static class DeviceViewHolder {

        @InjectView(R.id.device_name) protected TextView deviceName;
        @InjectView(R.id.device_image)
        protected ImageView deviceIcon;
        @InjectView(R.id.devices_active)
        protected ImageView activeView;
        /**
         * Running blink animation on activeView, or null while the device is inactive; it is kept
         * so it can be cancelled.
         */
        AlphaAnimation blinkAnimation;
        private final View itemView;
        /**
         * Replaced on every update and on every setActive that changes state; findHolder matches
         * on its device id.
         */
        private DeviceViewInfo viewInfo;

        /**
         * ButterKnife.inject must run before bind, since bind writes to the injected fields.
         */
        public DeviceViewHolder(Context context, View itemView, DeviceViewInfo viewInfo, DeviceClickCallback callback) {
            ButterKnife.inject(this, itemView);
            this.itemView = itemView;
            this.viewInfo = viewInfo;
            bind(context, callback);
        }

        private void bind(Context context, DeviceClickCallback callback) {
            bindClick(callback);
            deviceName.setText(viewInfo.getDeviceName());
            deviceIcon.setContentDescription(viewInfo.getDeviceName());
            deviceIcon.setBackgroundResource(R.drawable.device_item_background);
            deviceIcon.setImageResource(viewInfo.getIconId());
            setBlinking(viewInfo.isActive());
        }

        /**
         * A null callback passes a null listener, which removes any click listener set earlier on
         * the item.
         */
        private void bindClick(DeviceClickCallback callback) {
            DeviceClickListener clickListener = null;
            if (callback != null) {
                clickListener = new DeviceClickListener(viewInfo, callback);
            }

            itemView.setOnClickListener(clickListener);
        }
        
        /**
         * When active, shows the marker and loops its alpha from 1 to 0.3 and back, 800 ms each
         * way, until cancelled. When inactive, hides the marker and cancels the running animation
         * if there is one.
         */
        private void setBlinking(boolean blinking){
            if (blinking) {
                activeView.setVisibility(View.VISIBLE);
                blinkAnimation = new AlphaAnimation(1f, .3f);
                blinkAnimation.setDuration(800);
                blinkAnimation.setRepeatMode(Animation.REVERSE);
                blinkAnimation.setRepeatCount(Animation.INFINITE);
                activeView.startAnimation(blinkAnimation);
            } else {
                activeView.setVisibility(View.GONE);
                if (blinkAnimation != null) {
                    blinkAnimation.cancel();
                    blinkAnimation = null;
                } 
            }
        }
        
        /**
         * Every comparison reads the stored info, so the stored info is replaced only at the end.
         * The click listener is rebuilt each time because DeviceClickListener keeps the info it
         * was created with.
         */
        public void update(Context context, DeviceViewInfo viewInfo, DeviceClickCallback callback){
            if (!this.viewInfo.getDeviceName().equals(viewInfo.getDeviceName())) {
                deviceName.setText(viewInfo.getDeviceName());
                deviceIcon.setContentDescription(viewInfo.getDeviceName());
            }
            if (this.viewInfo.getIconId() != viewInfo.getIconId()) {
                deviceIcon.setImageDrawable(ImageUtils.getRoundedDrawable(context, viewInfo.getIconId()));
            }
            if (this.viewInfo.isActive() != viewInfo.isActive()){
                setBlinking(viewInfo.isActive());    
            }
            bindClick(callback);
            this.viewInfo = viewInfo;
        }

        /**
         * Does nothing when the state already matches; otherwise it stores a copy with the new
         * flag and starts or stops blinking.
         */
        public void setActive(boolean active) {
            if (viewInfo.isActive() != active) {
                viewInfo = viewInfo.withActive(active);
                setBlinking(active);
            }
        }
    }

    /**
     * Display data for one device item: name, icon resource, device id and active flag. It has no
     * setters, withActive returns a new instance, and it can be passed through a Parcel.
     */
    public static class DeviceViewInfo implements Parcelable {
        /**
         * Device name used for display so it must be already resolved from string resources
         */
        @StringRes
        private String deviceName;
        @DrawableRes
        private int iconId;
        private String deviceId;
        private boolean active;

        public static final Parcelable.Creator<DeviceViewInfo> CREATOR =
                new Parcelable.Creator<DeviceViewInfo>() {
                    @Override
                    public DeviceViewInfo createFromParcel(Parcel source) {
                        return new DeviceViewInfo(source);
                    }

                    @Override
                    public DeviceViewInfo[] newArray(int size) {
                        return new DeviceViewInfo[size];
                    }
                };

        /**
         * Reads the fields in the same order writeToParcel writes them: name, icon id, device id,
         * then active as a byte where any non-zero value means true.
         */
        protected DeviceViewInfo(Parcel in) {
            deviceName = in.readString();
            iconId = in.readInt();
            deviceId = in.readString();
            active = in.readByte() != 0;
        }

        private DeviceViewInfo(@StringRes String deviceName, @DrawableRes int iconId, String deviceId, boolean active) {
            this.deviceName = deviceName;
            this.iconId = iconId;
            this.deviceId = deviceId;
            this.active = active;
        }

        public static DeviceViewInfo create(@StringRes String deviceName, @DrawableRes int iconId, String deviceId, boolean active) {
            return new DeviceViewInfo(deviceName, iconId, deviceId, active);
        }

        @DrawableRes
        public int getIconId() {
            return iconId;
        }

        /**
         * Copies every other field into a new instance and leaves the receiver unchanged.
         */
        public DeviceViewInfo withActive(boolean active) {
            return DeviceViewInfo.create(getDeviceName(), getIconId(), getDeviceId(), active);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Compares all four fields and treats two null names or two null ids as equal. hashCode
         * combines the same four fields, so equal instances hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DeviceViewInfo listData = (DeviceViewInfo) o;

            if (iconId != listData.iconId) return false;
            if (active != listData.active) return false;
            if (deviceName != null ? !deviceName.equals(listData.deviceName) : listData.deviceName != null)
                return false;
            return !(deviceId != null ? !deviceId.equals(listData.deviceId) : listData.deviceId != null);

        }

        public String getDeviceId() {
            return deviceId;
        }

        @StringRes
        public String getDeviceName() {
            return deviceName;
        }

        @Override
        public int hashCode() {
            int result = deviceName != null ? deviceName.hashCode() : 0;
            result = 31 * result + iconId;
            result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
            result = 31 * result + (active ? 1 : 0);
            return result;
        }

        public boolean isActive() {
            return active;
        }

        @Override
        public String toString() {
            return "DeviceViewInfo{" +
                    "deviceName='" + deviceName + '\'' +
                    ", iconId=" + iconId +
                    ", deviceId='" + deviceId + '\'' +
                    ", active=" + active +
                    '}';
        }

        /**
         * The write order must match the Parcel constructor; active is stored as 1 or 0.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(deviceName);
            dest.writeInt(iconId);
            dest.writeString(deviceId);
            dest.writeByte(active ? (byte) 1 : (byte) 0);
        }
    }

    public interface DeviceClickCallback {
        void onDeviceClick(View v, DeviceViewInfo deviceInfo);
    }

    /**
     * Forwards a click on an item to the callback, together with the DeviceViewInfo captured when
     * the listener was made.
     */
    static class DeviceClickListener implements View.OnClickListener {

        private final DeviceViewInfo viewInfo;
        private final DeviceClickCallback callback;

        public DeviceClickListener(DeviceViewInfo viewInfo, DeviceClickCallback callback) {
            this.viewInfo = viewInfo;
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            callback.onDeviceClick(v, viewInfo);
        }
    }

    /**
     * Used when building the layout in code; pivotScale is taken as given instead of being read
     * from attributes.
     */
    public DeviceColumnLayout(Context context, int pivotScale) {
        super(context);
        this.pivotScale = pivotScale;
    }

    public DeviceColumnLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceColumnLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The array is recycled in finally, so it is released even if reading the value throws.
        TintTypedArray array = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.DeviceColumnLayout, defStyle, 0);
        try {
            pivotScale = array.getInt(0, 1);
        } finally {
            array.recycle();
        }
    }

    /**
     * Reapplies the current rotation so that setRotation recomputes the pivots and translation
     * from the present sizes.
     */
    private void refreshRotation() {
        setRotation(getRotation());
    }

    /**
     * Turns a child about its own center. width / 2 and height / 2 are integer divisions done
     * before the conversion to float.
     */
    private void rotateView(float rotation, View view) {
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(view.getHeight() / 2);
        view.setRotation(rotation);
    }

    /**
     * Scans the children in order and returns the first whose holder's device id equals deviceId,
     * or null when none does. Every child's tag must be a DeviceViewHolder with a non-null device
     * id, as addDevice sets up.
     */
    @Nullable
    private DeviceViewHolder findHolder(String deviceId) {
        DeviceViewHolder index = null;
        for (int i = 0; i < getChildCount(); i++) {
            DeviceViewHolder holder = (DeviceViewHolder) getChildAt(i).getTag();
            if (holder.viewInfo.getDeviceId().equals(deviceId)) {
                return holder;
            }
        }
        return index;
    }

    /**
     * Uses the first child's height as the height of every item; returns 0 when there are no
     * children or before the first layout.
     */
    private int getOneChildHeight() {
        return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
    }

    /**
     * Starts the view fully transparent and animates it to opaque; withLayer is added only when
     * FeatureFlags.supportsLayer is set.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void fadeIn(View view) {
        view.setAlpha(0.0f);

        ViewPropertyAnimator animator = view.animate().alpha(1.0f);
        if (FeatureFlags.supportsLayer) {
            animator.withLayer();
        }
    }

    private void setChildrenRotation(float rotation) {
        for (int i = 0; i < getChildCount(); i++) {
            rotateView(rotation, getChildAt(i));
        }
    }

    /**
     * Does nothing when no item has this device id.
     */
    public void updateDevice(DeviceViewInfo viewInfo, DeviceClickCallback clickListener) {
        DeviceViewHolder holder = findHolder(viewInfo.getDeviceId());
        if (holder != null){
            holder.update(getContext(), viewInfo,clickListener);
        }
    }

    /**
     * The item is inflated with this layout as parent only for its layout params, and is attached
     * later by addView. Its size is unknown until layout, so a listener removes itself on the
     * first layout change and then reapplies the rotation.
     */
    public void addDevice(@NonNull DeviceViewInfo viewInfo, @Nullable final DeviceClickCallback clickListener) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(R.layout.device_item, this, false);
        view.setTag(new DeviceViewHolder(getContext(), view, viewInfo, clickListener));
        view.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                view.removeOnLayoutChangeListener(this);

                // Once current width and the height of the views is known, we can set the rotation.
                refreshRotation();
            }
        });
        addView(view);
        fadeIn(view);
    }

    /**
     * Returns null when no item has this device id.
     */
    @Nullable
    public ImageView getDeviceIcon(String deviceId) {
        DeviceViewHolder view = findHolder(deviceId);
        return view != null ? view.deviceIcon : null;
    }


    /**
     * Ignored when no item has this device id.
     */
    public void setDeviceActive(String deviceId, boolean active) {
        DeviceViewHolder deviceholder = findHolder(deviceId);
        if (deviceholder != null) {
            deviceholder.setActive(active);
        }
    }

    /**
     * A negative rotation pivots on the right edge and any other value pivots on the left edge.
     * Example: a child height of 100 and a pivotScale of 1 give pivotY 100; a rotation of 30 then
     * gives translationX = -(50 * sin 30°) = -25.
     */
    @Override
    public void setRotation(float rotation) {
        int childHeight = getOneChildHeight();
        int pivotY = childHeight * pivotScale;
        setPivotY(pivotY);

        if (rotation < 0) {
            setPivotX(getWidth());
        } else {
            setPivotX(0);
        }

        super.setRotation(rotation);

        // Children are rotated in the opposite direction than our own rotation so that
        // they always stay in vertical position.
        setChildrenRotation(-rotation);

        // The shift is half of pivotY times the sine of the angle, with the opposite sign, so a
        // positive rotation moves the column left.
        float translationX = -(float) (pivotY / 2f * Math.sin(Math.toRadians(rotation)));
        setTranslationX(translationX);
    }

    /**
     * Lists each child's device name followed by a comma, for example "Children: [TV,Phone,]".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Children: [");
        for (int i = 0; i < getChildCount(); i++) {
            sb.append(((TextView) getChildAt(i).findViewById(R.id.device_name)).getText()).append(',');
        }
        sb.append(']');

        return sb.toString();
    }
}
