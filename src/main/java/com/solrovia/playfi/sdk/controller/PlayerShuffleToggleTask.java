package com.solrovia.playfi.sdk.controller;

/**
 * Runnable that toggles shuffle on the owner's player interface, keeping the owner's
 * shufflePending flag true during the call; it does nothing when no player interface is set.
 */
final class PlayerShuffleToggleTask implements Runnable {
    final CommandSslSenderReceiverThread owner;

    PlayerShuffleToggleTask(CommandSslSenderReceiverThread commandSslSenderReceiverThread) {
        owner = commandSslSenderReceiverThread;
    }

    public final void run() {
        if (owner.playerInterface != null) {
            synchronized (owner.shufflePending) {
                owner.shufflePending.set(true);
            }
            owner.playerInterface.toggleShuffle(owner.threadId);
            synchronized (owner.shufflePending) {
                owner.shufflePending.set(false);
            }
        }
    }
}
