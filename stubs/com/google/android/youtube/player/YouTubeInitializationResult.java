// Stand-in for the YouTube player API's YouTubeInitializationResult (the API is not served): a
// plain stand-in. The stand-in player always initializes, so no failure is ever reported.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /**
     * Only SUCCESS here; the real enum also names failure reasons.
     */
    SUCCESS
}
