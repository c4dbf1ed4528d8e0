/*
 * A plain pair of public fields, a title and a bitmap icon, with no behaviour.
 */
package com.fenvoro.lemonade.notifications;

/**
 * One action button of a web notification, as the engine hands it to
 * BrowserClient.onDisplayNotification for WebNotification to show.
 */
public final class ActionInfo {
    public String title;
    public android.graphics.Bitmap icon;
}
