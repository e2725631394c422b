package com.dorsazo.roulette.utils;

/**
 * Download of the game resources; a screen that waits for it hears the outcome through
 * DownloadStateListener.
 */
public class DownloadService {

    public interface DownloadStateListener {
        /** Every resource arrived. */
        void onFinish();

        /** The resources could not all be had. */
        void onFailed();
    }
}
