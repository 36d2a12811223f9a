/*
 * Stand-in for the push service's notification builder (no registry serves it). It keeps the
 * layout, view ids and settings it is given, so that PushManager's stand-in can log them.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class CustomPushNotificationBuilder {
	private final int layout, iconId, titleId, textId;
	private int flags, defaults, statusbarIcon, layoutDrawable;

	public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int textId) {
		this.layout = layout;
		this.iconId = iconId;
		this.titleId = titleId;
		this.textId = textId;
	}

	public void setNotificationFlags(int flags) {
		this.flags = flags;
	}

	public void setNotificationDefaults(int defaults) {
		this.defaults = defaults;
	}

	public void setStatusbarIcon(int icon) {
		this.statusbarIcon = icon;
	}

	public void setLayoutDrawable(int drawable) {
		this.layoutDrawable = drawable;
	}

	@Override
	public String toString() {
		return String.format("layout=0x%x icon=0x%x title=0x%x text=0x%x flags=%d defaults=%d statusbarIcon=0x%x drawable=0x%x",
				layout, iconId, titleId, textId, flags, defaults, statusbarIcon, layoutDrawable);
	}
}
