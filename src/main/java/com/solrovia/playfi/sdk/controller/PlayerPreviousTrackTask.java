/*
 * Runnable that asks the owner's player interface to step back a track, keeping the owner's
 * previousTrackPending flag true while it works. While playing or paused it steps back only if the
 * player reports it is ready to skip tracks; otherwise it restarts the play queue when a previous
 * audio content source is valid.
 */
package com.solrovia.playfi.sdk.controller;

final class PlayerPreviousTrackTask implements Runnable {
    /**
     * Always true; passed as the second argument to goToPreviousTrack.
     */
    final boolean restartFlag = true;
    final CommandSslSenderReceiverThread owner;

    PlayerPreviousTrackTask(CommandSslSenderReceiverThread commandSslSenderReceiverThread) {
        owner = commandSslSenderReceiverThread;
    }

    public final void run() {
        if (owner.playerInterface != null) {
            boolean goToPreviousTrack;
            boolean weAreReadyToSkipTracks;
            // Locks the flag object itself, as the next-track task does with its own flag.
            synchronized (owner.previousTrackPending) {
                owner.previousTrackPending.set(true);
            }
            if (owner.playerInterface.weArePlayingOrPaused(owner.threadId)) {
                weAreReadyToSkipTracks = owner.playerInterface.weAreReadyToSkipTracks(owner.threadId);
                goToPreviousTrack = weAreReadyToSkipTracks ? owner.playerInterface.goToPreviousTrack(owner.threadId, restartFlag) : false;
                new StringBuilder().append(owner.threadId).append("CommandSSLSenderReceiverThread - goToPreviousTrack Skip Track [").append(weAreReadyToSkipTracks).append("] Previous Track [").append(goToPreviousTrack).append("]");
            } else if (owner.playerInterface.validPreviousAudioContentSource(owner.threadId)) {
                owner.playerInterface.restartPlayQueue(owner.threadId, true);
            }
            synchronized (owner.previousTrackPending) {
                owner.previousTrackPending.set(false);
            }
        }
    }
}
