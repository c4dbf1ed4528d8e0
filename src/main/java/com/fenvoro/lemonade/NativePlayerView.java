/*
 * Plays a video in a MediaPlayer drawn on a SurfaceView and keeps the on-screen controls in step
 * with a shared integer state. Surface creation calls preparePlayer, which for non-live sources
 * registers this view's listeners and prepares asynchronously. onPrepared then starts playback and
 * a polling thread that posts control and time refreshes to the main thread. Live streams instead
 * probe their URL on a background thread and follow a qualifying temporary redirect. Live seeks
 * and early live completions rebuild the stream URL through native methods and prepare a new
 * player offset to the new start, and surface destruction saves the position and tears everything
 * down.
 */
package com.fenvoro.lemonade;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvoro.puffinCloudPhone.R;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Objects;

import unnamed.StreamRedirectTask;

public class NativePlayerView extends FrameLayout implements SurfaceHolder.Callback,
  MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
  SeekBar.OnSeekBarChangeListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener,
  MediaPlayer.OnErrorListener, View.OnLayoutChangeListener {

  /**
   * Values for state; updateControls acts on playing, paused, play-complete, error, live-stream
   * end and seeking, and the other states leave the views as they are.
   */
  public static final int stateNotAvailable = 0;
  public static final int stateHidden = 1;
  public static final int statePreparing = 2;
  public static final int statePlaying = 3;
  public static final int statePaused = 4;
  public static final int statePlayComplete = 5;
  public static final int stateSurfaceDestroyed = 6;
  public static final int stateError = 7;
  public static final int stateSeeking = 8;
  public static final int stateLiveStreamEof = 9;

  /**
   * Player and view references; surfaceDestroyed releases the player and hides and nulls most of
   * the views.
   */
  public MediaPlayer mediaPlayer = null;
  public SurfaceView surfaceView;
  public SurfaceHolder surfaceHolder;
  public FrameLayout videoContainer;
  public ProgressBar progressBar = null;
  public TextView statusText = null;
  public LinearLayout controlsLayout = null;
  public ImageButton playPauseButton = null;
  public ImageButton fullscreenButton = null;
  public FrameLayout overlayLayout = null;
  public LinearLayout bottomBarLayout = null;
  public TextView currentTimeText = null;
  public TextView durationText = null;
  public SeekBar seekBar = null;
  public boolean prepared = false;

  /**
   * Background threads here change views only by posting to this main-thread handler.
   */
  public final Handler uiHandler = new Handler(Looper.getMainLooper());
  /**
   * Polling thread started by onPrepared; onCompletion, onError, a live seek and surfaceDestroyed
   * each join it for up to 3 seconds and then clear this field.
   */
  public Thread playbackThread = null;
  /**
   * Volatile because the polling thread both reads and writes it while main-thread callbacks
   * change it.
   */
  public volatile int state;
  public String url;
  public String originalUrl;
  /**
   * Includes positionOffset, so it is a position in the whole stream rather than in the current
   * player.
   */
  public int savedPosition;
  public int videoWidth;
  public int videoHeight;
  public final int sourceWidth;
  public final int sourceHeight;
  /**
   * Given in seconds to the constructor, so 90 becomes 90000; updateTimeDisplay replaces a value
   * of zero or less with the player's own duration.
   */
  public int durationMs;
  /**
   * Latest buffering percentage, drawn as the seek bar's secondary progress.
   */
  public int bufferedPercent;
  public boolean seekable = false;
  /**
   * Progress from the last user drag, read as a percentage of durationMs when the drag ends.
   */
  public int seekProgress;
  // Position offset is 0 unless for live streams.
  public int positionOffset;
  public final boolean live;  // Is this video an HLS live stream?
  /**
   * String resource that updateControls shows in the error state.
   */
  public int errorMessageRes;
  public final boolean interactive;
  public Dialog dialog;
  /**
   * Location header of a temporary redirect returned by the live-stream probe.
   */
  public String redirectUrl;
  public final boolean enabled;
  // When set, the player's layout starts at screen size and has no fullscreen button.
  public boolean fillScreen;

  public interface NativePlayerHost {}

  public final NativePlayerHost page; // can be null or PuffinPage

  /**
   * Reached only through the static wrappers stopConverter, buildSeekUrl and buildLiveUrl.
   */
  private native void nativeStopLiveStreamConverter();

  private native String nativeBuildRequestToSeekStreamWithUrl(String location, int seekPosition);

  private native String nativeBuildRequestToLiveStreamWithUrl(String location);

  /**
   * Stores the source and registers this view as its own layout listener so onLayoutChange sizes
   * the video; no MediaPlayer exists until preparePlayer runs.
   */
  public NativePlayerView(final Activity context,
                          String url,
                          int sourceWidth,
                          int sourceHeight,
                          int durationSeconds,
                          boolean live,
                          String originalUrl,
                          PuffinPage page) {
    super(context);
    interactive = true;
    this.url = url;
    this.sourceWidth = sourceWidth;
    this.sourceHeight = sourceHeight;
    durationMs = durationSeconds * 1000;
    this.live = live;
    enabled = true;
    this.originalUrl = originalUrl;
    this.page = page;

    addOnLayoutChangeListener(this);
  }

  // Play position saved when the surface was destroyed.
  public int getCurrentPos() {
    return savedPosition;
  }

  /**
   * Always creates a new MediaPlayer, so a caller replacing one must release the old one first, as
   * the live seek paths do. Live streams get no data source or listeners here; only the redirect
   * probe runs for them.
   */
  public final void preparePlayer() {
    mediaPlayer = new MediaPlayer();

    try {
      if (live) {
        new Thread(new Runnable() {
          public final void run() {
            // Runs the network probe at background priority, off the main thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            final String streamUrl = url;
            HttpURLConnection connection = null;
            try {
              URL probeUrl = new URL(streamUrl);
              connection = (HttpURLConnection) probeUrl.openConnection(Proxy.NO_PROXY);
              // Redirects are not followed so that a 302 response's Location header can be read
              // here.
              connection.setInstanceFollowRedirects(false);
              int responseCode = connection.getResponseCode();
              if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                NativePlayerView.this.redirectUrl = connection.getHeaderField("Location");
                // A Location containing both "/index.m3u8" and "/stream-" schedules
                // StreamRedirectTask on the main thread 10 ms later; any other response leaves the
                // player in the preparing state.
                int m3u8Idx = NativePlayerView.this.redirectUrl.indexOf("/index.m3u8");
                int streamIdx = NativePlayerView.this.redirectUrl.indexOf("/stream-");
                if (m3u8Idx != -1 && streamIdx != -1) {
                  uiHandler.postDelayed(new StreamRedirectTask(NativePlayerView.this), 10);
                }
              }
            } catch (Exception e) {
              // A probe that fails, or a redirect without a Location, shows the unreachable-server
              // error instead of leaving the player waiting.
              uiHandler.post(new Runnable() {
                public final void run() {
                  state = stateError;
                  errorMessageRes = R.string.video_HLS_server_unreachable;
                  updateControls(false);
                }
              });
            } finally {
              // Closes the connection on success and failure alike.
              if (connection != null) connection.disconnect();
            }
          }
        }).start();
      }
    } catch (Exception e) {
      e.getMessage();
      state = stateError;
      updateControls(false);
    }

    // Listeners are registered before prepareAsync so onPrepared and onError reach this view.
    // A failure here shows the network error, as an error before onPrepared does.
    if (!live) {
      try {
        mediaPlayer.setDataSource(url);
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setOnPreparedListener (this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.prepareAsync();
      } catch (Exception e) {
        state = stateError;
        errorMessageRes = R.string.video_player_network_error;
        updateControls(false);
        return;
      }
    }

    // Reached for live streams and after a successful prepareAsync; the early return above keeps
    // an error state from being overwritten.
    state = statePreparing;
    updateControls(false);
  }

  public final void updateTimeDisplay() {
    if (state == statePlaying && mediaPlayer.getCurrentPosition() > 0) {
      state = statePaused;
    }

    // Only the playing and paused states, and the end-of-stream state for a non-live source, go on
    // to update the display.
    if (state != statePaused &&
        state != statePlaying &&
        (state != stateLiveStreamEof || live)) {
      return;
    }

    currentTimeText.setVisibility(View.VISIBLE);
    durationText.setVisibility(View.VISIBLE);
    durationText.setVisibility(View.VISIBLE);

    // Fall back to the player's duration when none was given.
    if (durationMs <= 0) durationMs = mediaPlayer.getDuration();
    // Stops here when no duration is known, which also keeps the divisions below from dividing by
    // zero.
    if (durationMs <= 0) return;

    seekBar.setSecondaryProgress(bufferedPercent);
    // Progress is a percentage of the whole stream: position 30000 plus offset 60000 over a
    // duration of 180000 gives 50.
    seekBar.setProgress((mediaPlayer.getCurrentPosition() + positionOffset) * 100 /durationMs);

    // Total seconds truncate while the current time rounds; 3725000 ms gives 1 h, 2 min and 5 s,
    // shown as 01:02:05, and 125 seconds shows as 02:05.
    int total = durationMs / 1000;
    int current = (int) Math.round((mediaPlayer.getCurrentPosition() + positionOffset) / 1000.0);

    int t_hours = total / (60 * 60);
    int t_mins = (total - (t_hours * 60 * 60)) / (60);
    int t_secs = (total - (t_hours * 60 * 60) - (t_mins * 60));

    String t_time;
    if (t_hours == 0) {
      t_time = String.format("%02d:%02d", t_mins, t_secs);
    } else {
      t_time = String.format("%02d:%02d:%02d", t_hours, t_mins, t_secs);
    }

    int c_hours = current / (60 * 60);
    int c_mins = (current - (c_hours * 60 * 60)) / (60);
    int c_secs = (current - (c_hours * 60 * 60) - (c_mins * 60));

    String c_time;
    if (c_hours == 0) {
      c_time = String.format("%02d:%02d", c_mins, c_secs);
    } else {
      c_time = String.format("%02d:%02d:%02d", c_hours, c_mins, c_secs);
    }

    durationText.setText(t_time);
    currentTimeText.setText(c_time);
  }

  /**
   * In the playing, paused and play-complete states, clicked toggles the controls between visible
   * and gone, while the end-of-stream state toggles them on every call. The error and seeking
   * branches check for null because surfaceDestroyed clears those views.
   */
  public final void updateControls(boolean clicked) {
    if (state == statePlaying) {
      if (clicked) {
        if (controlsLayout.getVisibility() == View.GONE) {
          controlsLayout.setVisibility(View.VISIBLE);
        } else if (controlsLayout.getVisibility() == View.VISIBLE) {
          controlsLayout.setVisibility(View.GONE);
        }
      }
    } else if (state == statePaused) {
      progressBar.setVisibility(View.GONE);
      statusText.setVisibility(View.GONE);
      playPauseButton.setImageResource(R.drawable.video_pause);
      if (clicked) {
        if (controlsLayout.getVisibility() == View.GONE) {
          controlsLayout.setVisibility(View.VISIBLE);
        } else if (controlsLayout.getVisibility() == View.VISIBLE) {
          controlsLayout.setVisibility(View.GONE);
        }
      }
    } else if (state == statePlayComplete) {
      playPauseButton.setImageResource(R.drawable.video_play);
      if (clicked) {
        if (controlsLayout.getVisibility() == View.GONE) {
          controlsLayout.setVisibility(View.VISIBLE);
        } else if (controlsLayout.getVisibility() == View.VISIBLE) {
          controlsLayout.setVisibility(View.GONE);
        }
      }
    } else if (state == stateError) {
      if (progressBar != null) progressBar.setVisibility(View.GONE);
      if (statusText != null) {
        statusText.setText(errorMessageRes);
        statusText.setVisibility(View.VISIBLE);
      }
    } else if (state == stateLiveStreamEof) {
      if (controlsLayout.getVisibility() == View.GONE) {
        controlsLayout.setVisibility(View.VISIBLE);
      } else if (controlsLayout.getVisibility() == View.VISIBLE) {
        controlsLayout.setVisibility(View.GONE);
      }
    } else if (state == stateSeeking) {
      if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
      if (statusText != null) {
        statusText.setText(R.string.video_player_seeking);
        statusText.setVisibility(View.VISIBLE);
      }
    }
  }

  public void onBufferingUpdate (MediaPlayer mp, int percent) {
    bufferedPercent = percent;
    updateTimeDisplay();
  }

  public void onCompletion(MediaPlayer mp) {
    // Ignores completion events from a player that has already been replaced.
    if (mp != mediaPlayer) return;
    int playerPosition = mediaPlayer.getCurrentPosition();
    int currentPosition = playerPosition + positionOffset;

    // A live stream that stops after playing something, and more than one second short of the
    // duration, is restarted from where it stopped. With durationMs 600000, offset 120000 and
    // player position 30000, the position 150000 is below 599000, so a new conversion starts at
    // 150000.
    if (live && originalUrl != null && playerPosition != 0 && currentPosition < durationMs - 1000) {
      final int lotion = currentPosition;
      // The polling loop stops as it does for a seek; the new player starts its own.
      state = stateSeeking;
      uiHandler.post(new Runnable() {
        public void run() {
          progressBar.setVisibility(View.VISIBLE);
          statusText.setText(R.string.video_player_downloading);
          statusText.setVisibility(View.VISIBLE);

          state = statePlaying;
          updateControls(false);
          controlsLayout.setVisibility(View.GONE);

          // Stops the old conversion before building the seek and live URLs, then releases the old
          // player so preparePlayer starts fresh at the new offset.
          stopConverter(NativePlayerView.this); // JNI Access
          String link0 = buildSeekUrl(NativePlayerView.this, originalUrl, lotion); // JNI Access
          url = buildLiveUrl(NativePlayerView.this, link0); // JNI Access

          mediaPlayer.release();
          prepared = false;
          positionOffset = lotion;
          preparePlayer();
        }
      });
    } else {
      // Position zero means nothing played, which is reported as an unreachable server; otherwise
      // the stream simply ended.
      if (playerPosition == 0) {
        state = stateError;
        errorMessageRes = R.string.video_HLS_server_unreachable;
      } else {
        state = stateLiveStreamEof;
      }
      if (interactive) updateControls(false);
    }

    // Waits up to 3 seconds for the polling loop, which exits on the seeking, error and
    // end-of-stream states set above.
    if (playbackThread != null) {
      try {
        playbackThread.join(3000);
      } catch (Exception e) {}
      playbackThread = null;
    }

    // Only a real end of stream closes the enclosing dialog.
    if (state == stateLiveStreamEof && dialog != null){
      dialog.dismiss();
    }
  }

  public boolean onError(MediaPlayer mp, int what, int extra) {
    state = stateError;
    // prepared separates a connection failure before onPrepared from a content failure after it.
    if (!prepared) {
      errorMessageRes = R.string.video_player_network_error;
    } else {
      errorMessageRes = R.string.video_player_content_error;
    }
    updateControls(false);
    if (playbackThread != null) {
      try {
        playbackThread.join(3000);
      } catch (Exception e) {}
      playbackThread = null;
    }
    // Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
    return true;
  }
  public void onLayoutChange(View v, int left, int top, int right, int bottom,
                             int oldLeft, int oldTop, int oldRight, int oldBottom) {
    // Ignores layout passes that leave the bounds unchanged.
    if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
      return;
    }

    // The container fills the screen, and the surface is fitted inside it at the source's aspect
    // ratio.
    ViewGroup.LayoutParams lp = videoContainer.getLayoutParams();
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)lp;
    int screenWidth = LemonUtilities.getScreenWidth();
    int screenHeight = LemonUtilities.context.getResources().getDisplayMetrics().heightPixels;
    params.width = screenWidth;
    params.height = screenHeight;
    videoContainer.setLayoutParams(params);

    // Try to maintain aspect ratio of video.
    float aspectRatio = sourceWidth / (float) sourceHeight;
    // Sources wider than the screen fill its width, narrower ones its height. A 1280 by 720 source
    // (1.78) on a 1080 by 1920 screen (0.5625) gets width 1080 and height 1080 / 1.78, about 607.
    int sourceToScreenWidthRatio = (int) (aspectRatio >= screenWidth / (float) screenHeight ?
        screenWidth : screenHeight * aspectRatio);
    int sourceToScreenHeightRatio = (int) (aspectRatio >= screenWidth / (float) screenHeight ?
        screenWidth / aspectRatio : screenHeight);
    videoWidth = sourceToScreenWidthRatio;
    videoHeight = sourceToScreenHeightRatio;
    ViewGroup.LayoutParams passModNineTV = surfaceView.getLayoutParams();
    FrameLayout.LayoutParams pmnteevee = (FrameLayout.LayoutParams)passModNineTV;
    pmnteevee.width = videoWidth;
    pmnteevee.height = videoHeight;
    surfaceView.setLayoutParams(pmnteevee);
  }

  /**
   * Starts playback and the polling thread, which runs until mediaPlayer is null or state becomes
   * end of stream, error, seeking or surface destroyed.
   */
  public void onPrepared(MediaPlayer mp) {
    prepared = true;
    state = statePlaying;

    playPauseButton.setImageResource(R.drawable.video_pause);
    playPauseButton.setEnabled(true);

    mediaPlayer.start();

    playbackThread = new Thread(new Runnable() {
      public void run() {
        while (mediaPlayer != null && !(state == stateLiveStreamEof ||
            state == stateError || state == stateSeeking || state == stateSurfaceDestroyed)) {
          try {
            int position = mediaPlayer.getCurrentPosition() + positionOffset;
            // Once playback has moved, posts a control refresh and, 50 ms later, a time refresh;
            // the loop then sleeps for a second.
            if (position > 0) {
              if (state == statePlaying) {
                state = statePaused;
              }
              uiHandler.post(new Runnable() {
                public void run() {
                  updateControls(false);
                }
              });
              uiHandler.postDelayed(new Runnable() {
                public void run() {
                  updateTimeDisplay();
                }
              }, 50);

            }
            Thread.sleep (1000);
          } catch (Exception exception) {
            exception.getMessage();
            break;
          }
        }
      }
    });

    playbackThread.start();
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

  @Override
  public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {}

  /**
   * Shows the time under the user's finger while dragging: durationMs 200000 at progress 25 gives
   * 50 seconds, shown as 00:50.
   */
  public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
    if (fromUser) {
      seekProgress = progress;
      if (durationMs <= 0) return;

      int total = (int) ((durationMs / 1000.0f) * (progress / 100.0f));
      int t_hours = total / (60 * 60);
      int t_mins = (total - (t_hours * 60 * 60)) / (60);
      int t_secs = (total - (t_hours * 60 * 60) - (t_mins * 60));

      String t_time;
      if (t_hours == 0) {
        t_time = String.format("%02d:%02d", t_mins, t_secs);
      } else {
        t_time = String.format("%02d:%02d:%02d", t_hours, t_mins, t_secs);
      }
      currentTimeText.setText(t_time);
    }
  }

  /**
   * Resumes playback after a plain seekTo, which onStopTrackingTouch started with the player
   * paused and the button disabled.
   */
  public void onSeekComplete(MediaPlayer mp) {
    if (interactive) {
      mediaPlayer.start();
      playPauseButton.setEnabled(true);
    }
  }

  public void onStartTrackingTouch(SeekBar seekbar) {}

  public void onStopTrackingTouch(SeekBar seekbar) {
    // Turns the percentage into milliseconds: 50 of a 180000 ms duration is 90000.
    int newPosition = (int) ((durationMs) * (seekProgress / 100.0f));

    mediaPlayer.pause();
    playPauseButton.setEnabled(false);

    // Non-live sources, and live ones without an original URL, seek within the current player.
    if (!live || originalUrl == null) {
      mediaPlayer.seekTo(newPosition);
      return;
    }

    // Seeking state is set before the join below so the polling loop leaves; it also shows the
    // seeking message.
    state = stateSeeking;
    updateControls(false);

    stopConverter(this);
    String link2 = buildSeekUrl(this, originalUrl, newPosition);
    url = buildLiveUrl(this, link2);

    if (playbackThread != null) {
      try {
        playbackThread.join(3000);
      } catch (Exception e) {}
      playbackThread = null;
    }

    mediaPlayer.release();
    prepared = false;

    // The new stream starts at newPosition, so that player's positions are offset by it.
    positionOffset = newPosition;
    preparePlayer();
  }

  public void surfaceCreated(SurfaceHolder surfaceHolder) {
    Objects.toString(surfaceHolder);
    Objects.toString(surfaceHolder.getSurface());

    // Prepares only when no player exists yet.
    if (mediaPlayer == null) preparePlayer();
  }

  public static void stopConverter(NativePlayerView roquefort) {
    roquefort.nativeStopLiveStreamConverter();
  }

  public static String buildSeekUrl(NativePlayerView epoisses, String url, int position) {
    return epoisses.nativeBuildRequestToSeekStreamWithUrl(url, position);
  }

  public static String buildLiveUrl(NativePlayerView camembert, String url) {
    return camembert.nativeBuildRequestToLiveStreamWithUrl(url);
  }

  /**
   * Saves the whole-stream position, then sets the surface-destroyed state before joining so the
   * polling loop exits before the player is stopped and released.
   */
  public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    if (mediaPlayer != null) {
      savedPosition = mediaPlayer.getCurrentPosition() + positionOffset;
    }
    state = stateSurfaceDestroyed;

    // Wait for thread to exit.
    if (playbackThread != null) {
      try {
        playbackThread.join(3000);
      } catch (InterruptedException e) {}
      playbackThread = null;
    }

    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
    }

    if (surfaceView != null) {
      surfaceView.setVisibility(View.GONE);
      surfaceView = null;
    }

    if (statusText != null) {
      statusText.setVisibility(View.GONE);
      statusText = null;
    }

    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
      progressBar = null;
    }

    if (durationText != null) {
      durationText.setVisibility(View.GONE);
      durationText = null;
    }

    if (currentTimeText != null) {
      currentTimeText.setVisibility(View.GONE);
      currentTimeText = null;
    }

    if (seekBar != null) {
      seekBar.setVisibility(View.GONE);
      seekBar = null;
    }

    if (videoContainer != null) {
      videoContainer.setVisibility(View.GONE);
      videoContainer = null;
    }

    // Clears the size, source and prepared flag so the view holds no playback, leaving state
    // hidden and dismissing any dialog.
    videoWidth = 0;
    videoHeight = 0;
    prepared = false;
    state = stateHidden;
    url = "";
    originalUrl = "";
    if (dialog != null) {
      dialog.dismiss();
    }
  }
}
