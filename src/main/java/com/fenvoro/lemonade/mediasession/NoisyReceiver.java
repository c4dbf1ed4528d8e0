/*
 * Ignores every action except the noisy-audio one, and even then acts only if a media session
 * manager exists and its state is enabled; the pause reaches the service as a start command.
 */
package com.fenvoro.lemonade.mediasession;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Pauses the media when the audio becomes noisy (headphones unplugged). The PAUSE intent comes back
 * into NotificationService through onStartCommand, like the notification's button.
 */
public final class NoisyReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            return;
        }
        MediaSessionManager manager = MediaSessionManager.instance;
        // A null instance means no manager exists yet, and the broadcast is dropped.
        if (manager != null && manager.state.enabled) {
            Intent newIntent = new Intent(context, MediaSessionManager.NotificationService.class);
            newIntent.setAction("NotificationAction.PAUSE");
            context.startService(newIntent);
        }
    }
}
