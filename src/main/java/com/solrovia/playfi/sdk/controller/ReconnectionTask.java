/*
 * Reconnects one controller slot. It first copies the slot's command thread under the controller's
 * lock and does nothing if the slot is empty. Then, holding reconnectLock, it asks the controller
 * whether the slot's individual id is available to pair or link. If so, it re-pairs that command
 * thread with the previous primary, unless pairing is already in progress or the zone is in a
 * paired state. Otherwise it hands the slot's id, name and index to
 * attemptToPairOrLinkToSpeakerStreaming.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * ReconnectionTask is an implementation of the Runnable interface. It pairs or links again to
 * the device previously held in the given slot.
 *
 */
final class ReconnectionTask implements Runnable {

    final PlayFiController controller;
    final int index;

    ReconnectionTask(PlayFiController controller, final int index) {
        this.controller = controller;
        this.index = index;
    }

    @Override
    public final void run() {
        CommandSslSenderReceiverThread commandThread = null;
        // Same lock ShuffleModeUpdateTask takes around zoneConnections; only the local copy is
        // used after it is released.
        synchronized (controller) {
            commandThread = controller.zoneConnections[index];
        }

        if (commandThread != null) {
            synchronized (controller.reconnectLock) {
                PlayFiActivityConstants.DeviceAvailabilityEnum deviceAvailability =
                        controller.getDeviceAvailability(
                                controller.individualIds[index], index);
                // Set before either branch runs; this task never clears it.
                controller.reconnectInProgress = true;

                if (PlayFiActivityConstants.DeviceAvailabilityEnum.AVAILABLE_TO_PAIR_OR_LINK == deviceAvailability) {
                    final String idOfPreviousPrimary = controller.individualIds[index];
                    final PlayFiController primaryController = commandThread.controller;
                    final int threadId = commandThread.threadId;
                    // The state comes from the command thread's own controller and thread id, not
                    // from this slot index.
                    final ControllerStates.PlayFiZoneState systemState = primaryController.zoneStates[threadId];
                    new StringBuilder(
                            "ReconnectionThread - attemptToPairToPreviouslyPairedSpeakerStreaming - systemState: ")
                            .append(systemState).append(", idOfPreviousPrimary: ").append(idOfPreviousPrimary);
                    if (!commandThread.pairingInProgress &&
                            systemState != ControllerStates.PlayFiZoneState.PAIRED_NOT_STREAMING_STATE &&
                            systemState != ControllerStates.PlayFiZoneState.PAIRED_CURRENTLY_STREAMING_STATE &&
                            systemState != ControllerStates.PlayFiZoneState.PAIRED_STREAMING_PAUSED_STATE) {
                        // Set before pairing, under reconnectLock, so another task reaching this
                        // check for the same thread skips the pair call.
                        commandThread.pairingInProgress = true;
                        final int volume =
                                primaryController.getGlobalVolume(threadId);
                        commandThread.pairWithPrimarySpeaker(idOfPreviousPrimary,
                                volume, true, PlayFiSourceEnum.PLAY_FI);
                    }
                } else {
                    controller.attemptToPairOrLinkToSpeakerStreaming(controller.individualIds[index],
                            controller.deviceNames[index], PlayFiSourceEnum.PLAY_FI, index);
                }
            }
        }
    }
}
