/*
 * Per-zone player operations and state flags that a singleton player exposes to the controller:
 * track skipping, chunked file transfer, seeking, timers, transcoding, login handling and playback
 * events. Every method except getCurrentlyShownRemoteNotificationSession takes a zone index, so an
 * implementation keeps its state separately for each zone. The boolean flags come as getter and
 * setter pairs, and each setter takes the new value first and the zone last.
 */
package com.solrovia.playfi.sdk.controller;

import android.support.annotation.NonNull;

public interface PlayFiPlayerPublicSingletonInterface {

    boolean                       weAreReadyToSkipTracks(int zone);
    boolean                       weArePlayingOrPaused(int zone);
    boolean                       weAreWaitingUntilMetadataIsSentToSendMoreChunks(int zone);
    String                        getCurrentPlayingFileType(int zone);
    MetaData                      getCurrentPlayingMetaData(int zone);
    /**
     * Read back through getCurrentlyHandlingATrackDataRequest with the same zone.
     */
    void setCurrentlyHandlingATrackDataRequest (boolean value, int zone);
    void transferFirstChunkOfCurrentFile(int zone);
    void transferNextChunkOfCurrentFile(int zone);
    void setWaitingUntilMetadataIsSentToSendMoreChunks (boolean value, int zone);
    void setAddressOfPrimarySpeaker (String value, int zone);
    void setElapsedTimeOfCurrentTrackInSeconds (int value, int zone);
    void updatePlayerSystemStateFromController(int zone);
    /**
     * Returns a boolean, and goToNextTrack adds flags for updating metadata and refreshing the
     * current track.
     */
    boolean                       goToPreviousTrack(int zone, boolean systemCall);
    boolean                       goToNextTrack(int zone, boolean systemCall, boolean updateMetaData, boolean refreshCurrentTrack);
    void toggleRepeat(int zone);
    void toggleShuffle(int zone);
    void playerBufferUnderrun(int zone);
    /**
     * Returns a boolean; changeVolume is passed through to the implementation.
     */
    boolean restartPlayQueue(int zone, boolean changeVolume);
    void                          setQOS(boolean value, int zone);
    void resumeTimer(int zone);
    void pauseTimer(int zone);
    void resetTimer(int zone);
    boolean      getTranscodingCompleted(int zone);
    void         setTranscodingCompleted(boolean value, int zone);
    void setCurrentlyBusyInStreamData (boolean value, int zone);
    boolean getCurrentlyBusyInStreamData(int zone);
    void setAllowMetadataUpdateCommand (int zone);

    void restartPlaybackAfterReconnect(int zone);
    /**
     * The only method here without a zone argument; it returns a whole PlayFiZoneGroup.
     */
    PlayFiZoneGroup               getCurrentlyShownRemoteNotificationSession();

    boolean      getCancelCurrentTrackDataRequest(int zone);
    void         setCancelCurrentTrackDataRequest (boolean value, int zone);
    boolean      getCurrentlyBusyInSeekTo(int zone);
    void         setCurrentlyBusyInSeekTo(boolean value, int zone);
    boolean      seekIsAvailable(int zone);
    void         setSeekIsAvailable(boolean value, int zone);
    String       getCurrentTrackSampleRate(int zone);
    String       getCurrentTrackBitDepth(int zone);
    boolean      validPreviousAudioContentSource(int zone);
    boolean      validAudioContentSource(int zone);
    void setAudioIsNowComingFromTheSpeaker (boolean value, int zone);
    boolean getAlreadySentAllTheData(int zone);
    void setAlreadySentAllTheData(boolean value, int zone);
    boolean getCurrentlyHandlingATrackDataRequest(int zone);
    boolean handleCapricaServiceLoginRequest (int zone, @NonNull String oauthToken, @NonNull String expiration, @NonNull String userName);
    boolean                       getJustSentTrackChangedCommandSoDontStreamDataOrSendAckUntilARequestIsReceived(int zone);
    void                          setJustSentTrackChangedCommandSoDontStreamDataOrSendAckUntilARequestIsReceived (boolean value, int zone);
    void onPlaybackStarted(int zone);
    void onMCURequestedPlaybackPause(int zone);
    void onPlaybackPaused(int zone);
    void onPlaybackResumed(int zone);
}
