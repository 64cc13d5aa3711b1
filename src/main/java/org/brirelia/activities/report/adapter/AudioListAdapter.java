/*
 * Shows a list of audio tracks and streams the tapped one through a single shared MediaPlayer. A
 * tap goes to playAudio, which compares the track URL with mainUrl and either toggles pause and
 * resume on the current player or builds a new one in initPlayer. The click handler also moves the
 * playing flag from the row at lastChoice to the tapped row. Once a player is prepared,
 * startProgressTimer pushes its position to the row's time text and seek bar every second. The
 * owner calls stopPlaying to release the player.
 */
package org.brirelia.activities.report.adapter;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.brirelia.R;
import org.brirelia.Utils;
import org.brirelia.activities.report.model.Audio;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioHolder>
    implements MediaPlayer.OnErrorListener{

    private Activity activity;
    /**
     * The one player shared by all rows; initPlayer releases any previous player before it creates
     * a new one.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Index of the row last flagged as playing. It starts at 0, so the first tap on any other row
     * clears row 0's flag.
     */
    private int lastChoice = 0;
    /**
     * URL last loaded by playAudio; when a tap matches it, the existing player is toggled instead
     * of reloaded.
     */
    private String mainUrl = "";
    private List<Audio> audioList;
    private Handler handler;

    public AudioListAdapter(Activity activity, List<Audio> audioList) {
        this.activity = activity;
        this.audioList = audioList;
        handler = new Handler();
    }

    @Override
    public AudioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioHolder(LayoutInflater.from(activity).inflate
                (R.layout.audio_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final AudioHolder holder, final int position) {
        holder.nameTrackText.setText(audioList.get(position).getName());

        if (audioList.get(position).isPlaying()) {
            setPlayItem(holder);
        } else {
            setDefault(holder);
        }

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audioList.get(position) != null) {
                    if (Utils.isOnline()) {
                        playAudio(audioList.get(position).getAudioUrl(), holder);

                        // Both branches end the same way: the tapped item is flagged playing, and
                        // if it differs from lastChoice the old row is cleared and rebound. With
                        // lastChoice 0, a tap on row 2 flags 2, clears 0 and sets lastChoice to 2.
                        // Pausing leaves the flag set.
                        if (audioList.get(position).isPlaying()) {
                            audioList.get(position).setPlaying(true);
                            if (position != lastChoice) {
                                audioList.get(lastChoice).setPlaying(false);
                                notifyItemChanged(lastChoice);
                                lastChoice = position;
                            }
                        } else {
                            audioList.get(position).setPlaying(true);
                            if (lastChoice != position) {
                                audioList.get(lastChoice).setPlaying(false);
                                notifyItemChanged(lastChoice);
                                lastChoice = position;
                            }
                        }
                    } else {
                        // Offline taps only show a toast; the player and all flags stay as they
                        // were.
                        Toast.makeText(activity, activity.getResources()
                                .getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * With the same URL and a live player, this toggles between pause (play icon) and resume
     * (pause icon and a new progress timer). With the same URL after stopPlaying, or a new URL, it
     * shows the pause icon at once and loads the URL; playback starts only when preparation
     * finishes.
     */
    private void playAudio(String mediaUrl, AudioHolder holder) {
        if (mainUrl.equals(mediaUrl)) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    setPlayItem(holder);
                } else {
                    mediaPlayer.start();
                    setPauseItem(holder);
                    startProgressTimer(holder);
                }
            }
            else {
                setPauseItem(holder);
                initPlayer(mediaUrl, holder);
                mainUrl = mediaUrl;

            }
        }
        else {
            setPauseItem(holder);
            initPlayer(mediaUrl, holder);
            mainUrl = mediaUrl;
        }
    }

    /**
     * Ticks once a second on a background thread and hands each UI update to the main thread. The
     * timer cancels itself once the player is null or not playing, so a paused track needs a new
     * timer, which is started again on resume.
     */
    private void startProgressTimer(final AudioHolder holder) {
        final Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            holder.mainTimeText.setText(getTime(mediaPlayer.getCurrentPosition()));
                            holder.progressTrack.setProgress(mediaPlayer.getCurrentPosition());
                        } else {
                            timer.cancel();
                            timer.purge();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * The icon shows the action the button will take next, so the pause icon marks a track that is
     * playing.
     */
    private void setPauseItem(AudioHolder holder) {
        holder.playButton.setImageResource(R.drawable.ic_pause);

        holder.durationTrackText.setVisibility(View.VISIBLE);
        holder.progressTrack.setVisibility(View.VISIBLE);
        holder.mainTimeText.setVisibility(View.VISIBLE);

        // Resources.getColor with a theme exists only from API 23; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= 23) {
            holder.playerContainer.setBackgroundColor(activity.getResources().getColor(R.color.gray, activity.getTheme()));
        }
        else {
            holder.playerContainer.setBackgroundColor(activity.getResources().getColor(R.color.gray));
        }
    }

    private void setPlayItem(AudioHolder holder) {
        holder.playButton.setImageResource(R.drawable.ic_play_arrow);
        holder.durationTrackText.setVisibility(View.VISIBLE);
        holder.progressTrack.setVisibility(View.VISIBLE);
        holder.mainTimeText.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= 23) {
            holder.playerContainer.setBackgroundColor(activity.getResources().getColor(R.color.gray, activity.getTheme()));
        }
        else {
            holder.playerContainer.setBackgroundColor(activity.getResources().getColor(R.color.gray));
        }
    }

    /**
     * Collapsed look for rows that are not the current track: controls hidden on a white
     * background.
     */
    private void setDefault(AudioHolder holder) {
        holder.playButton.setImageResource(R.drawable.ic_play_arrow);
        holder.progressTrack.setVisibility(View.GONE);
        holder.durationTrackText.setVisibility(View.GONE);
        holder.mainTimeText.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= 23) {
            holder.playerContainer.setBackgroundColor(activity.getResources().getColor(R.color.white, activity.getTheme()));
        }
        else {
            holder.playerContainer.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }
    }

    /**
     * Any current player is stopped and released first, so at most one player is alive. An
     * IOException from setDataSource is only printed, and preparation still starts.
     */
    private void initPlayer(String mediaUrl, final AudioHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(mediaUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
                startProgressTimer(holder);
                holder.durationTrackText.setText(getTime(mediaPlayer.getDuration()));
                holder.durationTrackText.setVisibility(View.VISIBLE);
                holder.progressTrack.setVisibility(View.VISIBLE);
                holder.mainTimeText.setVisibility(View.VISIBLE);
                holder.progressTrack.setMax(mediaPlayer.getDuration());
                holder.progressTrack.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek; progress set by the timer reports fromUser as
                        // false and is ignored.
                        if (fromUser) {
                            mediaPlayer.seekTo(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }
        });
        mediaPlayer.prepareAsync();
    }

    /**
     * Formats as minutes:seconds without zero padding: 125000 ms gives 2 minutes and 125 - 120 = 5
     * seconds, shown as 2:5.
     */
    private String getTime(int timeMils) {

        return String.format("%d:%d",
                TimeUnit.MILLISECONDS.toMinutes(timeMils),
                TimeUnit.MILLISECONDS.toSeconds(timeMils) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeMils)));
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(activity, activity.getResources()
                .getString(R.string.error), Toast.LENGTH_LONG).show();

        return false;
    }

    /**
     * Releases the player and clears the field, so a later tap creates a new player.
     */
    public void stopPlaying() {
        // mainUrl is kept, so a later tap on the same track takes playAudio's null-player branch
        // and reloads it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    public class AudioHolder extends RecyclerView.ViewHolder {

        private ImageView playButton;
        private TextView nameTrackText;
        private TextView mainTimeText;
        private TextView durationTrackText;
        private RelativeLayout playerContainer;
        private SeekBar progressTrack;

        public AudioHolder(View itemView) {
            super(itemView);

            playButton = (ImageView) itemView.findViewById(R.id.play_audio_button);
            nameTrackText = (TextView) itemView.findViewById(R.id.name_track);
            mainTimeText = (TextView) itemView.findViewById(R.id.main_time);
            durationTrackText = (TextView) itemView.findViewById(R.id.duration_text);
            playerContainer = (RelativeLayout) itemView.findViewById(R.id.player_container);
            progressTrack = (SeekBar) itemView.findViewById(R.id.track_progress);
        }
    }
}
