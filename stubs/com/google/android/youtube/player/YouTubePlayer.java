// Stand-in for the YouTube player API's YouTubePlayer (the API is not served): a plain stand-in,
// written from the app's callers.
package com.google.android.youtube.player;

/**
 * A subset: the real interface also has release and seek methods.
 */
public interface YouTubePlayer {

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }

    void loadVideo(String videoId);

    void cueVideo(String videoId);

    void setShowFullscreenButton(boolean show);

    void play();

    void pause();

    boolean isPlaying();
}
