package ru.pelsatro.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.content.ContextCompat;

import ru.drarilix.multiversion.Globals;

/**
 * An entry of the main form's button grids and of the sub-menu screen: an intent to start or a
 * listener to run, an icon, a title, an enabled flag and a count badge (value). Parcelable, so
 * the sub-menu screen gets its entries in the intent; the listener and a drawable icon do not
 * travel, the icon resource does.
 */
public class DrariLixMenuItem implements MenuItem, MenuItem.OnMenuItemClickListener, Parcelable {
    public Intent intent;
    public MenuItem.OnMenuItemClickListener listener;
    public Drawable icon;
    public int iconRes;
    public CharSequence title;
    public boolean enabled = true;
    public Integer value;

    public DrariLixMenuItem() {
    }

    protected DrariLixMenuItem(Parcel in) {
        intent = in.readParcelable(Intent.class.getClassLoader());
        iconRes = in.readInt();
        title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        enabled = in.readInt() != 0;
        value = in.readInt() != 0 ? in.readInt() : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(intent, flags);
        dest.writeInt(iconRes);
        TextUtils.writeToParcel(title, dest, flags);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(value != null ? 1 : 0);
        if (value != null) dest.writeInt(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DrariLixMenuItem> CREATOR = new Creator<DrariLixMenuItem>() {
        @Override
        public DrariLixMenuItem createFromParcel(Parcel in) {
            return new DrariLixMenuItem(in);
        }

        @Override
        public DrariLixMenuItem[] newArray(int size) {
            return new DrariLixMenuItem[size];
        }
    };

    /** Runs the item's own listener; false when it has none. */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return listener != null && listener.onMenuItemClick(item);
    }

    @Override public int getItemId() { return iconRes; }
    @Override public int getGroupId() { return 0; }
    @Override public int getOrder() { return 0; }
    @Override public MenuItem setTitle(CharSequence title) { this.title = title; return this; }
    @Override public MenuItem setTitle(int title) { this.title = Globals.context.getText(title); return this; }
    @Override public CharSequence getTitle() { return title; }
    @Override public MenuItem setTitleCondensed(CharSequence title) { return this; }
    @Override public CharSequence getTitleCondensed() { return title; }
    @Override public MenuItem setIcon(Drawable icon) { this.icon = icon; return this; }
    @Override public MenuItem setIcon(int iconRes) { this.iconRes = iconRes; this.icon = null; return this; }

    @Override
    public Drawable getIcon() {
        if (icon == null && iconRes != 0) icon = ContextCompat.getDrawable(Globals.context, iconRes);
        return icon;
    }

    @Override public MenuItem setIntent(Intent intent) { this.intent = intent; return this; }
    @Override public Intent getIntent() { return intent; }
    @Override public MenuItem setShortcut(char numericChar, char alphaChar) { return this; }
    @Override public MenuItem setNumericShortcut(char numericChar) { return this; }
    @Override public char getNumericShortcut() { return 0; }
    @Override public MenuItem setAlphabeticShortcut(char alphaChar) { return this; }
    @Override public char getAlphabeticShortcut() { return 0; }
    @Override public MenuItem setCheckable(boolean checkable) { return this; }
    @Override public boolean isCheckable() { return false; }
    @Override public MenuItem setChecked(boolean checked) { return this; }
    @Override public boolean isChecked() { return false; }
    @Override public MenuItem setVisible(boolean visible) { return this; }
    @Override public boolean isVisible() { return true; }
    @Override public MenuItem setEnabled(boolean enabled) { this.enabled = enabled; return this; }
    @Override public boolean isEnabled() { return enabled; }
    @Override public boolean hasSubMenu() { return false; }
    @Override public SubMenu getSubMenu() { return null; }
    @Override public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener l) { listener = l; return this; }
    @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return null; }
    @Override public void setShowAsAction(int actionEnum) { }
    @Override public MenuItem setShowAsActionFlags(int actionEnum) { return this; }
    @Override public MenuItem setActionView(View view) { return this; }
    @Override public MenuItem setActionView(int resId) { return this; }
    @Override public View getActionView() { return null; }
    @Override public MenuItem setActionProvider(ActionProvider actionProvider) { return this; }
    @Override public ActionProvider getActionProvider() { return null; }
    @Override public boolean expandActionView() { return false; }
    @Override public boolean collapseActionView() { return false; }
    @Override public boolean isActionViewExpanded() { return false; }
    @Override public MenuItem setOnActionExpandListener(OnActionExpandListener listener) { return this; }
}
