// Stand-in for the AudioWife library (not served here): plays one audio Uri with a real
// android.media.MediaPlayer, optionally with simple controls (play/pause button, seek bar, time)
// added to a given layout. getInstance() gives a shared player; new AudioWife() a separate one.
package com.skd.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class AudioWife {

    private static final String TAG = "AudioWife";
    private static final int PROGRESS_INTERVAL_MS = 500;
    private static AudioWife sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            showProgress();
            if (mPlayer != null && mPlayer.isPlaying()) {
                mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private boolean mPlayWhenPrepared;
    private MediaPlayer.OnCompletionListener mCompletionListener;
    private View mPlayView;
    private ImageButton mPlayPauseButton;
    private SeekBar mSeekBar;
    private TextView mTimeView;

    public static AudioWife getInstance() {
        if (sInstance == null) {
            sInstance = new AudioWife();
        }
        return sInstance;
    }

    /** Releases any earlier playback and starts preparing the given source. */
    public AudioWife init(Context context, Uri uri) {
        release();
        mCompletionListener = null;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, uri);
        } catch (Exception e) {
            // The source cannot be opened; play() will then end at once.
            Log.w(TAG, "cannot open " + uri, e);
            player.release();
            return this;
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mSeekBar != null) {
                    mSeekBar.setMax(mp.getDuration());
                }
                showProgress();
                if (mPlayWhenPrepared) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showStopped();
                if (mCompletionListener != null) {
                    mCompletionListener.onCompletion(mp);
                }
            }
        });
        mPlayer = player;
        player.prepareAsync();
        return this;
    }

    /** Adds a row of playback controls to the given layout, as its last child. */
    public AudioWife useDefaultUi(ViewGroup parent, LayoutInflater inflater) {
        Context context = inflater.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        mPlayPauseButton = new ImageButton(context);
        mPlayPauseButton.setImageResource(android.R.drawable.ic_media_play);
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });
        mSeekBar = new SeekBar(context);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mPrepared) {
                    mPlayer.seekTo(progress);
                    showProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mTimeView = new TextView(context);
        row.addView(mPlayPauseButton);
        row.addView(mSeekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(mTimeView);
        parent.addView(row);
        if (mPrepared) {
            mSeekBar.setMax(mPlayer.getDuration());
        }
        showProgress();
        return this;
    }

    /** A view that starts playback when clicked; it is disabled while playing. */
    public AudioWife setPlayView(View playView) {
        mPlayView = playView;
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        return this;
    }

    /** Called when playback reaches the end, or at once by play() if the source could not be opened. */
    public AudioWife setmOnCompletion(MediaPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
        return this;
    }

    /** Starts playback, or starts it as soon as the source is prepared. */
    public void play() {
        if (mPlayer == null) {
            if (mCompletionListener != null) {
                mCompletionListener.onCompletion(null);
            }
            return;
        }
        if (mPrepared) {
            start();
        } else {
            mPlayWhenPrepared = true;
        }
    }

    /** Stops playback and frees the player; the controls stay where they are. */
    public void release() {
        mHandler.removeCallbacks(mProgressUpdater);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mPlayWhenPrepared = false;
        showStopped();
    }

    private void start() {
        mPlayWhenPrepared = false;
        mPlayer.start();
        if (mPlayPauseButton != null) {
            mPlayPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        }
        if (mPlayView != null) {
            mPlayView.setEnabled(false);
        }
        mHandler.post(mProgressUpdater);
    }

    private void pause() {
        mPlayer.pause();
        showStopped();
    }

    private void showStopped() {
        mHandler.removeCallbacks(mProgressUpdater);
        if (mPlayPauseButton != null) {
            mPlayPauseButton.setImageResource(android.R.drawable.ic_media_play);
        }
        if (mPlayView != null) {
            mPlayView.setEnabled(true);
        }
        showProgress();
    }

    private void showProgress() {
        int position = mPrepared ? mPlayer.getCurrentPosition() : 0;
        int duration = mPrepared ? mPlayer.getDuration() : 0;
        if (mSeekBar != null) {
            mSeekBar.setProgress(position);
        }
        if (mTimeView != null) {
            mTimeView.setText(formatTime(position) + " / " + formatTime(duration));
        }
    }

    private static String formatTime(int millis) {
        int seconds = Math.max(0, millis) / 1000;
        int rest = seconds % 60;
        return (seconds / 60) + (rest < 10 ? ":0" : ":") + rest;
    }
}
