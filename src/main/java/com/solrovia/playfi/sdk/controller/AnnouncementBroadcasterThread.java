package com.solrovia.playfi.sdk.controller;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Broadcasts the announcement over UDP every two seconds while zone 0 is searching or has found
 * unpaired devices and search is not suspended. It runs until stopRequested is set.
 */
final class AnnouncementBroadcasterThread implements Runnable {

  private final String logTag = "sdk.announcementprotocol";
  private final String logPrefix = "AnnouncementBroadcasterThread - ";

  final long creationTime;

  private final int pulseIntervalMillis = 2000;  //rebroadcast announcement every two seconds

  private SSLSocketJNI sslSocketJNI;  //for building messages directly
  private PlayFiController controller;
  /**
   * Set from outside to end the loop. It is checked once per pass, so stopping can lag by about
   * one pulse interval.
   */
  volatile boolean stopRequested;
  private int listeningPort;

  AnnouncementBroadcasterThread() {
    creationTime = System.currentTimeMillis();
    controller = PlayFiController.getInstance();
    stopRequested = false;
    sslSocketJNI = new SSLSocketJNI();
  }

  @Override
  public final void run() {
    int loopCount = 0;
    boolean gotPort = false;
    byte[] messageArray;
    DatagramSocket datagramSocket = null;
    DatagramPacket datagramPacket = null;

    try {
      Thread.sleep(1000); // short delay before reading the listening port
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    // 1. get listeningPort
    do {
      // Reads about once a millisecond. If the port is still -1 on the 1002nd read, it falls
      // back to 10108.
      listeningPort = controller.announcePort;
      if (listeningPort != -1) {
        gotPort = true;
      } else {
        try {
          Thread.sleep(1);
        } catch (InterruptedException e) {
          // read again at once
        }
      }

      if (loopCount > 1000) {
        if (!gotPort) {
          listeningPort = 10108;  // fall back to the default port
          break;
        }
      }
      loopCount++;
    } while (!gotPort);

    // 2. messageArray gets message
    messageArray = sslSocketJNI.createAnnounceMessage("garbage", "garbage", String.valueOf(listeningPort));
    if (messageArray == null) {
      return; // fail!
    }

    // 3. create datagramSocket
    while (!stopRequested) {
      try {
        // Creation is retried every pass until it succeeds; sends are skipped until then.
        if (datagramSocket == null) {
          datagramSocket = new DatagramSocket();
          datagramSocket.setBroadcast(true);
          datagramSocket.setReuseAddress(true);
        }
      } catch (SocketException e) {
        // retried on the next pass
      }
      if ((controller.zoneStates[0] == ControllerStates.PlayFiZoneState.SEARCHING_FOR_PLAYFI_DEVICES_STATE || controller.zoneStates[0] == ControllerStates.PlayFiZoneState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE) &&
              !controller.searchSuspended) {  // 4. We are only allowed to broadcast this in the above state
        try {
          // build the packet once, and again whenever a new pulse is requested
          if (datagramPacket == null) {
            // Sent to port 10102 at the broadcast address read now. A changed address is only
            // picked up when resendPulse is set.
            datagramPacket = new DatagramPacket(messageArray, messageArray.length, controller.broadcastAddress, 10102);
          } else if (controller.resendPulse) {
            controller.resendPulse = false;
            datagramPacket = new DatagramPacket(messageArray, messageArray.length, controller.broadcastAddress, 10102);
          }
          if (datagramPacket != null && datagramSocket != null) {
            datagramSocket.send(datagramPacket); // <--- send announcement
            controller.pulseCount++;

            // From the 15th send on, every send forces the searching state and applies and
            // processes an empty announcement. pulseCount is not reset here.
            if (controller.pulseCount > 14) {

              NetworkInformation msg = new NetworkInformation();

              controller.setZoneState(ControllerStates.PlayFiZoneState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, 0);
              controller.setNetworkInformation(msg, false);
              controller.processAnnouncement(msg);
            }
          }
        } catch (IOException e) {
          // A failed send restarts the count, which delays the reset at 15.
          controller.pulseCount = 0;
        }
      }
      try {
        Thread.sleep(pulseIntervalMillis);
      } catch (InterruptedException e) {
        // keep pulsing until a stop is requested
      }
    }

    // close the socket since unnecessary any more
    if (datagramSocket != null && !datagramSocket.isClosed()) {
      datagramSocket.close();
    }


  }
}
