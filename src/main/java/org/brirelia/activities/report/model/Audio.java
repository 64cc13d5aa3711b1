/*
 * Holds one report track as Gson parses it from the reports answer: the name and audio_url come
 * from JSON, and a playing flag is set by the list.
 */
package org.brirelia.activities.report.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An audio track of a report: its name and the URL it is streamed from. The playing flag is the
 * list's state only: the track the shared player was last started on.
 */
public class Audio {

    @Expose(serialize = false)
    @SerializedName("name")
    private String name;

    @Expose(serialize = false)
    @SerializedName("audio_url")
    private String audioUrl;

    /**
     * transient, so Gson neither reads nor writes it; every parsed track starts with it false.
     */
    private transient boolean playing;

    public String getName() {
        return name;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
