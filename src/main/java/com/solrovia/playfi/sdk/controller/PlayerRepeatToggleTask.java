/*
 * Runnable that toggles repeat on the owner's player interface, keeping the owner's repeatPending
 * flag true during the call; it does nothing when no player interface is set.
 */
package com.solrovia.playfi.sdk.controller;

final class PlayerRepeatToggleTask implements Runnable {
    final CommandSslSenderReceiverThread owner;

    PlayerRepeatToggleTask(CommandSslSenderReceiverThread commandSslSenderReceiverThread) {
        owner = commandSslSenderReceiverThread;
    }

    public final void run() {
        if (owner.playerInterface != null) {
            synchronized (owner.repeatPending) {
                owner.repeatPending.set(true);
            }
            owner.playerInterface.toggleRepeat(owner.threadId);
            synchronized (owner.repeatPending) {
                owner.repeatPending.set(false);
            }
        }
    }
}
