/*
 * Mirrors a media state held in a MediaSessionState into an Android media session and a media
 * notification, and routes playback commands back to a listener. Commands from the session
 * callback, from notification buttons and swipes, and from the connectivity receiver all reach
 * performAction. performAction drops any code not in state.actions and passes the rest to the
 * listener. The notification needs NotificationService running, so the first updateNotification
 * call only starts the service; its onStartCommand then stores itself on the static instance and
 * calls updateNotification again to post. The constructor sets that static instance, which the
 * service uses to reach the manager.
 */
package com.fenvoro.lemonade.mediasession;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.IMediaControllerCallback;
import android.util.SparseArray;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.puffinCloudPhone.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.MediaSessionState;
import unnamed.NotificationIdGenerator;
import unnamed.NotificationManagerCompat;
import unnamed.ServiceStarter;
import unnamed.NotificationAction;
import unnamed.NotificationBuilder;
import unnamed.MediaNotificationStyle;

public final class MediaSessionManager {
    /**
     * Null whenever the state is disabled or the manager is inactive; created and released only by
     * updateMediaSession.
     */
    public MediaSessionCompat mediaSession;

    public final Context context;
    /**
     * Changed only through setActive, which ignores calls that repeat the current value.
     */
    public boolean active;
    /**
     * Read by both update methods and by performAction; callers change its fields and then call
     * the update methods to publish them.
     */
    public MediaSessionState state;
    public final MediaSessionListener listener;
    /**
     * Set by NotificationService.onStartCommand and cleared in its onDestroy; while it is null,
     * updateNotification starts the service instead of posting.
     */
    public NotificationService service;
    /**
     * Decoded once on first use below Android N and reused afterwards.
     */
    public Bitmap defaultArtwork;

    /**
     * Keyed by action code; each actionName must match a case in
     * NotificationService.onStartCommand, which maps the name back to the same code.
     */
    public final SparseArray<ActionInfo> actions;
    public final MediaSessionCompat.Callback sessionCallback;

    /**
     * The last constructed manager; NotificationService has no other reference to a manager, so it
     * does nothing while this is null.
     */
    public static MediaSessionManager instance = null;

    public MediaSessionManager(Context newContext, MediaSessionListener newListener) {
        context = newContext;
        listener = newListener;

        // Action codes: 0 play, 1 pause, 2 seek backward, 3 seek forward, 4 previous track, 5 next track
        actions = new SparseArray<ActionInfo>();
        actions.put(0, new ActionInfo(R.drawable.ic_play_arrow_white_36dp, "Play", "NotificationAction.PLAY"));
        actions.put(1, new ActionInfo(R.drawable.ic_pause_white_36dp, "Pause", "NotificationAction.PAUSE"));
        actions.put(4, new ActionInfo(R.drawable.ic_skip_previous_white_36dp, "Previous track", "NotificationAction.PREVIOUS_TRACK"));
        actions.put(5, new ActionInfo(R.drawable.ic_skip_next_white_36dp, "Next track", "NotificationAction.NEXT_TRACK"));
        actions.put(3, new ActionInfo(R.drawable.ic_fast_forward_white_36dp, "Seek forward", "NotificationAction.SEEK_FORWARD"));
        actions.put(2, new ActionInfo(R.drawable.ic_fast_rewind_white_36dp, "Seek backward", "NotificationAction.SEEK_BACKWARD"));

        // Every transport control goes through performAction, so a control whose code is not in
        // state.actions is silently ignored; stop maps to no code at all.
        sessionCallback = new MediaSessionCompat.Callback() {
            @Override
            public final void onPlay() {
                // Play
                performAction(0);
            }

            @Override
            public final void onFastForward() {
                // Seek forward
                performAction(3);
            }

            @Override
            public final void onStop() {
                // Ignored
            }

            @Override
            public final void onRewind() {
                // Seek backward
                performAction(2);
            }

            @Override
            public final void onSkipToNext() {
                // Next track
                performAction(5);
            }

            @Override
            public final void onSkipToPrevious() {
                // Previous track
                performAction(4);
            }

            @Override
            public final void onPause() {
                // Pause
                performAction(1);
            }
        };

        state = new MediaSessionState();

        instance = this;
    }

    /**
     * All intents here use request code 0, but each has a different action, so the system keeps a
     * separate PendingIntent per action; FLAG_CANCEL_CURRENT replaces an earlier one with the same
     * action.
     */
    public final PendingIntent createActionIntent(String action) {
        Intent newIntent = new Intent(context, NotificationService.class);
        newIntent.setAction(action);

        return PendingIntent.getService(context, 0, newIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE
                : PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Reports playing as true before dispatching the action, then reports the real value from
     * isPlaying afterwards. A code that state.actions lacks produces no listener calls at all.
     */
    public final void performAction(int action) {
        if (!state.actions.contains(action)) {
            return;
        }

        listener.reportMediaSessionState(true);

        listener.dispatchMediaSessionAction(action);

        // Then update Media Session state
        listener.reportMediaSessionState(isPlaying());
    }

    /**
     * Updates the session and the notification before the pause. When turning off, both updates
     * see active false and tear down, and only then is the pause dispatched and the session
     * hidden.
     */
    public final void setActive(boolean newActive) {
        if (newActive == active) {
            return;
        }

        active = newActive;

        updateMediaSession();
        updateNotification();

        if (!active && state.enabled) {
            // Pause and hide if Media Session is no longer active
            performAction(1);
            listener.hideMediaSession();
        }

        // Then update Media Session state
        listener.reportMediaSessionState(isPlaying());
    }

    /**
     * Tears down and returns when disabled or inactive. Otherwise it creates the session on first
     * use, then publishes the current metadata and playback state on every call.
     */
    public final void updateMediaSession() {
        if (!state.enabled || !active) {
            if (mediaSession != null) {
                // The callback is detached before release so that no transport command reaches
                // performAction during or after teardown.
                mediaSession.setCallback(null);

                mediaSession.setActive(false);
                MediaSessionCompat.MediaSessionImpl sessionImpl = mediaSession.impl;
                sessionImpl.destroyed = true;
                sessionImpl.frameworkSession.release();
                mediaSession = null;
            }
            return;
        }

        if (mediaSession == null) {
            // Flags are set on the framework session before the callback is set and before the
            // first activation.
            mediaSession = new MediaSessionCompat(context);
            mediaSession.impl.frameworkSession.setFlags(
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                    MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);

            mediaSession.setCallback(sessionCallback);

            try {
                // If this throws NullPointerException, setActive(false) is called, the media-button flag
                // is dropped and setActive(true) is tried again. A second exception propagates.
                mediaSession.setActive(true);
            } catch (NullPointerException e) {
                // Retry without handling media buttons
                mediaSession.setActive(false);
                mediaSession.impl.frameworkSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

                mediaSession.setActive(true);
            }
        }

        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();

        // In private mode the metadata bundle stays empty, so the session carries no title,
        // artist, album or artwork.
        if (!state.isPrivate) {
            // Private mode will ignore metadata
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, state.title);

            if (!state.artist.isEmpty()) {
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, state.artist);
            }

            if (!state.album.isEmpty()) {
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, state.album);
            }

            if (state.artwork != null) {
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, state.artwork);
            }
        }

        // The compat metadata is stored on the session implementation and converted into framework
        // MediaMetadata through a parcel round trip the first time. The result is cached in
        // frameworkMetadata.
        MediaMetadataCompat metadata = new MediaMetadataCompat(metadataBuilder.bundle);
        MediaSessionCompat.MediaSessionImpl sessionImpl = mediaSession.impl;
        sessionImpl.metadata = metadata;
        if (metadata.frameworkMetadata == null) {
            // Convert to the framework metadata through a parcel
            Parcel parcel = Parcel.obtain();
            metadata.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            metadata.frameworkMetadata = MediaMetadata.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }
        sessionImpl.frameworkSession.setMetadata((MediaMetadata) metadata.frameworkMetadata);

        // Play and pause are always advertised, whatever state.actions holds; codes 2 to 5 add
        // their flags. For example, actions {0, 4, 5} give ACTION_PLAY | ACTION_PAUSE |
        // ACTION_SKIP_TO_PREVIOUS | ACTION_SKIP_TO_NEXT.
        long mediaSessionActions =
                PlaybackStateCompat.ACTION_PLAY |
                PlaybackStateCompat.ACTION_PAUSE;

        for (Integer action : state.actions) {

            switch (action) {
                case 4:
                    mediaSessionActions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
                    break;

                case 5:
                    mediaSessionActions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
                    break;

                case 3:
                    mediaSessionActions |= PlaybackStateCompat.ACTION_FAST_FORWARD;
                    break;

                case 2:
                    mediaSessionActions |= PlaybackStateCompat.ACTION_REWIND;
                    break;

                default:
                    break;
            }
        }

        // Only playing and paused are ever published; a buffering or stopped state is never
        // reported.
        int playbackState =
                state.isPlaying ?
                PlaybackStateCompat.STATE_PLAYING :
                PlaybackStateCompat.STATE_PAUSED;

        ArrayList<PlaybackStateCompat.CustomAction> customActions =
                new ArrayList<>();

        long activeQueueItemId = -1;
        // Position is unknown with speed 1.0, so controllers show no progress bar. The update time
        // stamps the state with elapsedRealtime.
        PlaybackStateCompat playbackStateCompat =
                new PlaybackStateCompat(
                    playbackState,
                    PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                    0,
                    1.0f,
                    mediaSessionActions,
                    0,
                    null,
                    SystemClock.elapsedRealtime(),
                    customActions,
                    activeQueueItemId,
                    null);

        sessionImpl.playbackState = playbackStateCompat;

        // Notify the registered controller callbacks
        RemoteCallbackList<IMediaControllerCallback> controllerCallbacks = sessionImpl.controllerCallbacks;
        // beginBroadcast returns the callback count, and the pre-decrement loop visits indices
        // count-1 down to 0. A RemoteException from one callback is ignored so the remaining
        // callbacks still get the state.
        int callbackIndex = controllerCallbacks.beginBroadcast();
        while (--callbackIndex >= 0) {
            IMediaControllerCallback controllerCallback = controllerCallbacks.getBroadcastItem(callbackIndex);
            try {
                controllerCallback.onPlaybackStateChanged(playbackStateCompat);
            } catch (RemoteException e) {
            }
        }
        controllerCallbacks.finishBroadcast();

        // The framework PlaybackState is built once per compat object and cached in
        // frameworkState. Custom actions are converted the same way and cached on each action.
        if (playbackStateCompat.frameworkState == null) {
            // Build the framework playback state once
            ArrayList<Object> frameworkActions = null;
            List<PlaybackStateCompat.CustomAction> compatActions = playbackStateCompat.customActions;
            if (compatActions != null) {
                frameworkActions = new ArrayList<>(compatActions.size());
                for (PlaybackStateCompat.CustomAction customAction : compatActions) {
                    Object frameworkAction = customAction.frameworkAction;
                    if (frameworkAction == null) {
                        PlaybackState.CustomAction.Builder actionBuilder =
                                new PlaybackState.CustomAction.Builder(customAction.action, customAction.name, customAction.icon);
                        actionBuilder.setExtras(customAction.extras);
                        frameworkAction = actionBuilder.build();
                        customAction.frameworkAction = frameworkAction;
                    }
                    frameworkActions.add(frameworkAction);
                }
            }

            PlaybackState.Builder stateBuilder = new PlaybackState.Builder();
            stateBuilder.setState(playbackStateCompat.state, playbackStateCompat.position, playbackStateCompat.speed, playbackStateCompat.updateTime);
            stateBuilder.setBufferedPosition(playbackStateCompat.bufferedPosition);
            stateBuilder.setActions(playbackStateCompat.actions);
            stateBuilder.setErrorMessage(playbackStateCompat.errorMessage);
            // frameworkActions is non-null here because customActions was passed in as a non-null,
            // empty list.
            for (Object frameworkAction : frameworkActions) {
                stateBuilder.addCustomAction((PlaybackState.CustomAction) frameworkAction);
            }
            stateBuilder.setActiveQueueItemId(playbackStateCompat.activeItemId);
            stateBuilder.setExtras(playbackStateCompat.extras);
            playbackStateCompat.frameworkState = stateBuilder.build();
        }
        sessionImpl.frameworkSession.setPlaybackState((PlaybackState) playbackStateCompat.frameworkState);

        // Re-asserted on every update, not only when the session is created.
        mediaSession.setActive(true);
    }

    /**
     * When disabled or inactive it cancels the notification and stops the service. Otherwise it
     * either starts the service and returns, or builds the notification and posts it, in the
     * foreground while playing.
     */
    public final void updateNotification() {
        if (!state.enabled || !active) {
            NotificationManagerCompat managerCompat = new NotificationManagerCompat(context);
            // The id from generate(-7, "PuffinMediaSession") must be the same in cancel,
            // startForeground and notify, or stale notifications stay.
            int id = NotificationIdGenerator.generate(-7, "PuffinMediaSession");
            managerCompat.notificationManager.cancel(null, id);

            // stopSelf is reached even if stopForeground throws a NullPointerException, which is
            // caught and ignored.
            if (service != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
                    } else {
                        service.stopForeground(true);
                    }
                } catch (NullPointerException e) {
                }
                service.stopSelf();
            }

            return;
        }

        // Returning here means nothing is posted yet. Once the service starts, onStartCommand sees
        // a null action, sets service and calls back into this method.
        if (service == null) {
            // Start the service
            Intent serviceIntent = new Intent(context, NotificationService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.Api26.startForegroundService(context, serviceIntent);
            } else {
                context.startService(serviceIntent);
            }

            return;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creates the channel only when it is missing, so repeated updates keep any settings
        // already made on the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (manager.getNotificationChannel("PuffinMediaSession") == null) {
                manager.createNotificationChannel(new NotificationChannel(
                        "PuffinMediaSession",
                        "Media Session",
                        NotificationManager.IMPORTANCE_LOW
                ));
            }
        }

        NotificationBuilder builder = new NotificationBuilder(context, "PuffinMediaSession");

        // Private mode shows a fixed title and no title, artist, album or origin. Below Android N
        // the generic text moves into the content text.
        if (state.isPrivate) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setContentTitle("A site is playing media");
                builder.subText = NotificationBuilder.limitText("Incognito tab");
            } else {
                builder.setContentTitle("Puffin");
                builder.setContentText("A site is playing media");
            }
        } else {
            builder.setContentTitle(state.title);

            // The separator appears only when both parts are non-empty. Artist "A" with album "B"
            // gives "A - B"; an empty artist with album "B" gives "B"; both empty give "".
            String artist = (
                    state.artist +
                    (state.artist.isEmpty() || state.album.isEmpty() ? "" : " - ") +
                    state.album);

            // Below Android N an empty artist line is replaced by the origin. Otherwise the origin
            // goes in the sub text, shortened by limitText.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && artist.isEmpty()) {
                builder.setContentText(state.origin);
            } else {
                builder.setContentText(artist);
                builder.subText = NotificationBuilder.limitText(state.origin);
            }
        }

        // On Android N and later there is no fallback icon, so private or artless media shows no
        // large icon.
        if (state.artwork != null && !state.isPrivate) {
            builder.setLargeIcon(state.artwork);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Only set default artwork below Android N
            if (defaultArtwork == null) {
                defaultArtwork = BitmapFactory.decodeResource(context.getResources(), R.drawable.audio_playing_square);
            }

            builder.setLargeIcon(defaultArtwork);
        }

        // Previous track, seek backward, play, pause, seek forward, next track
        int[] orderedActions = {4, 2, 0, 1, 3, 5};
        // Holds action codes in display order, so a position in this list equals the index of that
        // action in builder.actions.
        List<Integer> actionViewIndices = new ArrayList<>();
        for (int action : orderedActions) {
            if (state.actions.contains(action)) {
                actionViewIndices.add(action);

                ActionInfo actionInfo = actions.get(action);
                PendingIntent mediaIntent = createActionIntent(actionInfo.actionName);

                builder.actions.add(new NotificationAction(actionInfo.iconRes, actionInfo.label, mediaIntent));
            }
        }

        MediaNotificationStyle mediaStyle = new MediaNotificationStyle();
        if (mediaSession != null) {
            mediaStyle.sessionToken = mediaSession.impl.sessionToken;
        }

        int[] viewIndices;
        // The compact view takes at most three indices into the button list. With actions {0, 2,
        // 3, 4, 5} the list is [4, 2, 0, 3, 5]. Play sits at position 2, and previous and next are
        // both present, so viewIndices becomes [0, 2, 4].
        if (actionViewIndices.size() > 3) {
            // Compact view shows three actions
            // Always to try contain Play/Pause

            assert (actionViewIndices.contains(0) || actionViewIndices.contains(1));

            viewIndices = new int[3];

            // Position of Play or Pause is fixed
            if (actionViewIndices.contains(0)) {
                viewIndices[1] = actionViewIndices.indexOf(0);
            } else {
                viewIndices[1] = actionViewIndices.indexOf(1);
            }

            // Try to position Previous & Next track first, else Seek Backward & Forward
            if (actionViewIndices.contains(4) && actionViewIndices.contains(5)) {
                viewIndices[0] = actionViewIndices.indexOf(4);
                viewIndices[2] = actionViewIndices.indexOf(5);
            } else {
                viewIndices[0] = actionViewIndices.indexOf(2);
                viewIndices[2] = actionViewIndices.indexOf(3);
            }
        } else {
            // Three or fewer buttons all fit, so each one is shown in order.
            viewIndices = new int[actionViewIndices.size()];
            for (int i = 0; i < actionViewIndices.size(); i++) {
                viewIndices[i] = i;
            }
        }

        mediaStyle.compactViewIndices = viewIndices;

        createActionIntent("NotificationAction.CANCEL");
        // Attaches the style only once, linking it back to the builder.
        if (!(builder.style == mediaStyle)) {
            builder.style = mediaStyle;
            mediaStyle.setBuilder(builder);
        }
        builder.showWhen = false;
        builder.notification.when = 0;
        builder.notification.icon = R.drawable.audio_playing;
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, false);
        builder.localOnly = true;
        builder.groupKey = "PuffinMediaSessionGroup";
        builder.groupSummary = true;

        // Keep the notification ongoing while playing
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, state.isPlaying);

        builder.visibility = state.isPrivate ? 0 : 1;

        // A swipe sends SWIPE to the service, which pauses and hides the session just as CANCEL
        // does.
        builder.notification.deleteIntent = createActionIntent("NotificationAction.SWIPE");

        Notification notification = builder.build();

        // Every path uses the same generated id, so the foreground notification and the posted one
        // replace each other instead of stacking.
        if (state.isPlaying) {
            service.startForeground(NotificationIdGenerator.generate(-7, "PuffinMediaSession"), notification);
        } else {
            // Leave the foreground state but keep the notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and later the service may have been started with
                // startForegroundService. startForeground is called here so that requirement is
                // met before the service leaves the foreground state.
                service.startForeground(NotificationIdGenerator.generate(-7, "PuffinMediaSession"), notification);
            }

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The detach flag, or false below Android N, leaves the notification showing
                    // after the service leaves the foreground state. notify then refreshes its
                    // content.
                    service.stopForeground(Service.STOP_FOREGROUND_DETACH);
                } else {
                    service.stopForeground(false);
                }
            } catch (NullPointerException e) {
            }

            manager.notify(NotificationIdGenerator.generate(-7, "PuffinMediaSession"), notification);
        }
    }

    /**
     * True only when the manager is active, the state is enabled and the state says playing.
     */
    public final boolean isPlaying() {
        return active && state.enabled && state.isPlaying;
    }

    /**
     * Resource id, button label and intent action for one notification button.
     */
    public final class ActionInfo {
        public final String actionName;
        public final String label;
        public final int iconRes;

        public ActionInfo(int newIconRes, String newLabel, String newActionName) {
            iconRes = newIconRes;
            label = newLabel;
            actionName = newActionName;
        }
    }

    /**
     * Owns the notification's foreground state. It receives button, swipe and pause intents and
     * converts them into performAction calls on the static instance.
     */
    public static final class NotificationService extends Service {
        /**
         * The last value from LemonUtilities.usingWiFi; only the value 1 is compared against.
         */
        public int networkState;
        public final BroadcastReceiver noisyReceiver = new NoisyReceiver();
        public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                int currentNetwork = LemonUtilities.usingWiFi();

                // Pauses only on a change from 1 to another value. A change from 0 to 1 or from 0
                // to 0 does nothing except record the new value.
                if (networkState == 1 && currentNetwork != 1) {
                    // Pause when leaving WiFi, unless the media ignores network changes
                    if (instance != null) {
                        if (instance.state.enabled && !instance.state.ignoreNetworkChange) {
                            Intent newIntent = new Intent(context, NotificationService.class);
                            newIntent.setAction("NotificationAction.PAUSE");
                            // The pause is sent as an intent to this same service, so it takes the
                            // PAUSE path in onStartCommand.
                            context.startService(newIntent);
                        }
                    }
                }

                networkState = currentNetwork;
            }
        };

        @Override
        public final IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public final void onCreate() {
            super.onCreate();

            IntentFilter noisy = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            registerReceiver(noisyReceiver, noisy);

            IntentFilter network = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, network);

            // Seeds the value so that the first connectivity broadcast compares against the
            // network at creation time.
            networkState = LemonUtilities.usingWiFi();
        }

        @Override
        public final void onDestroy() {
            unregisterReceiver(connectivityReceiver);
            unregisterReceiver(noisyReceiver);

            // The receivers are unregistered before this early return, so they never outlive the
            // service.
            if (instance == null) {
                return;
            }

            // Clearing service first means the next updateNotification starts a new service. The
            // pause and hide run only for the service currently registered on the instance.
            if (instance.service != null) {
                instance.service = null;
                if (instance.state.enabled) {
                    instance.performAction(1);
                    instance.listener.hideMediaSession();
                }
            }

            super.onDestroy();
        }

        @Override
        public final int onStartCommand(Intent intent, int flags, int startId) {
            // Nothing is restarted after process death, since every path returns START_NOT_STICKY.
            if (instance == null || intent == null) {
                return Service.START_NOT_STICKY;
            }

            String action = intent.getAction();
            // A null action is the plain start sent by updateNotification. The first delivery
            // registers this service and posts the notification, and repeats are ignored.
            if (action == null) {
                if (instance.service != this) {
                    instance.service = this;
                    instance.updateNotification();
                }

                return Service.START_NOT_STICKY;
            }

            // Each name maps back to the code whose ActionInfo produced it. Unknown names fall
            // through to default and do nothing.
            switch (action) {
                case "NotificationAction.PLAY":
                    instance.performAction(0);

                    break;

                case "NotificationAction.PAUSE":
                    instance.performAction(1);

                    break;

                case "NotificationAction.SEEK_BACKWARD":
                    instance.performAction(2);

                    break;

                case "NotificationAction.SEEK_FORWARD":
                    instance.performAction(3);

                    break;

                case "NotificationAction.PREVIOUS_TRACK":
                    instance.performAction(4);

                    break;

                case "NotificationAction.NEXT_TRACK":
                    instance.performAction(5);

                    break;

                // CANCEL and SWIPE both pause and then hide the session.
                case "NotificationAction.CANCEL":
                case "NotificationAction.SWIPE":
                    instance.performAction(1);
                    instance.listener.hideMediaSession();

                    break;

                default:
                    break;
            }

            return Service.START_NOT_STICKY;
        }
    }

    /**
     * Receives playback state reports, hide requests and action codes 0 to 5 from the manager.
     */
    public interface MediaSessionListener {
        void reportMediaSessionState(boolean isPlaying);
        void hideMediaSession();
        void dispatchMediaSessionAction(int action);
    }
}
