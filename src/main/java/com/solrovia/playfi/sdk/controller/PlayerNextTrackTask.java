/*
 * Runnable that asks the owner's player interface to skip forward, keeping the owner's
 * nextTrackPending flag true while it works. While playing or paused it skips only if the player
 * reports it is ready to skip tracks. Otherwise it restarts the play queue when a previous audio
 * content source is valid.
 */
package com.solrovia.playfi.sdk.controller;

final class PlayerNextTrackTask implements Runnable {
    final CommandSslSenderReceiverThread owner;

    PlayerNextTrackTask(CommandSslSenderReceiverThread commandSslSenderReceiverThread) {
        owner = commandSslSenderReceiverThread;
    }

    public final void run() {
        if (owner.playerInterface != null) {
            boolean goToNextTrack;
            boolean weAreReadyToSkipTracks;
            // The flag is set and cleared while holding the flag object's own monitor, so code
            // that locks the same object sees each change at a block boundary.
            synchronized (owner.nextTrackPending) {
                owner.nextTrackPending.set(true);
            }
            if (owner.playerInterface.weArePlayingOrPaused(owner.threadId)) {
                weAreReadyToSkipTracks = owner.playerInterface.weAreReadyToSkipTracks(owner.threadId);
                // goToNextTrack is called only when the player is ready; otherwise the result is
                // false and no skip is attempted.
                goToNextTrack = weAreReadyToSkipTracks ? owner.playerInterface.goToNextTrack(owner.threadId, true, false, true) : false;
                new StringBuilder().append(owner.threadId).append("CommandSSLSenderReceiverThread - goToNextTrack Skip Track [").append(weAreReadyToSkipTracks).append("], Next Track [").append(goToNextTrack).append("]");
            } else if (owner.playerInterface.validPreviousAudioContentSource(owner.threadId)) {
                owner.playerInterface.restartPlayQueue(owner.threadId, true);
            }
            synchronized (owner.nextTrackPending) {
                owner.nextTrackPending.set(false);
            }
        }
    }
}
