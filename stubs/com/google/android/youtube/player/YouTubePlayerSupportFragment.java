// Stand-in for the YouTube player API's YouTubePlayerSupportFragment (the API is not served): a
// plain stand-in, a support Fragment that renders nothing. initialize calls the listener's
// onInitializationSuccess at once with this fragment's player (wasRestored false the first time,
// true with the same player afterwards). The player plays nothing; it keeps its state: the video
// id, whether it is playing (loadVideo starts, cueVideo stops, play/pause) and the fullscreen-button
// flag. getPlayer() and the Player getters are for tests only.
package com.google.android.youtube.player;

import android.support.v4.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private final Player player = new Player();
    private boolean initialized;

    public YouTubePlayerSupportFragment() {}

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Here wasRestored only marks a repeat initialize call; the real fragment sets it when a
        // player is restored from saved state.
        boolean wasRestored = initialized;
        initialized = true;
        // The real fragment answers later, possibly with failure, once the YouTube service
        // connects.
        listener.onInitializationSuccess(this, player, wasRestored);
    }

    /** For tests: this fragment's player. */
    public Player getPlayer() {
        return player;
    }

    /** The stand-in player: state only. */
    public static final class Player implements YouTubePlayer {
        private String videoId;
        private boolean playing;
        private boolean showFullscreenButton = true;

        private Player() {}

        @Override public void loadVideo(String videoId) { this.videoId = videoId; playing = true; }

        @Override public void cueVideo(String videoId) { this.videoId = videoId; playing = false; }

        @Override public void setShowFullscreenButton(boolean show) { showFullscreenButton = show; }

        @Override public void play() { if (videoId != null) playing = true; }

        @Override public void pause() { playing = false; }

        @Override public boolean isPlaying() { return playing; }

        /** For tests: the loaded or cued video id, or null. */
        public String getVideoId() { return videoId; }

        /** For tests: whether the fullscreen button would be shown. */
        public boolean isShowingFullscreenButton() { return showFullscreenButton; }
    }
}
