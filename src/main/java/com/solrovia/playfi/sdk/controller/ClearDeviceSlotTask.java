package com.solrovia.playfi.sdk.controller;

/**
 * ClearDeviceSlotTask is an implementation of the Runnable interface.
 *
 * It resets the slot id at the given index and removes that index from the controller's
 * pending slots.
 *
 */
final class ClearDeviceSlotTask implements Runnable {

    final PlayFiController controller;
    final int index;

    ClearDeviceSlotTask(PlayFiController controller, final int index) {
        this.controller = controller;
        this.index = index;
    }

    @Override
    public final void run() {
        // Both writes happen under the pendingSlots lock, so code holding that lock never sees the
        // cleared id while the index is still pending.
        synchronized (controller.pendingSlots) {
            controller.slotIds[index] = -1;
            controller.pendingSlots.remove(index);
        }
    }
}
