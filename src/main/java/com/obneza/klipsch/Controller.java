/*
 * Drives PlayFi devices through one shared Controller. searchdevice starts SDK discovery and a
 * PollingThread that posts the first non-null device list to the caller's Handler. startupdate
 * pairs with one device and streams a firmware image from the app assets over the SDK's
 * passthrough query channel. It sends the image as XMODEM-CRC frames built by getData, which pads
 * each chunk with padBlock and appends a CRC-16 from CRC_XModem. packetNo, mUpdateState and the
 * two pairing flags carry state between passes of the update loop, and the loop resets them when
 * it finishes.
 */
package com.obneza.klipsch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants;
import com.solrovia.playfi.sdk.controller.PlayFiControllerSDK;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Controller {
    /**
     * Created once, up front; the constructor is private, so getInstance always returns this same
     * object, with its SDK handle and state.
     */
    public static Controller sController = new Controller();
    /**
     * XMODEM control bytes: SOH starts a frame, ACK and NAK answer one, CAN cancels and EOT ends
     * the transfer.
     */
    private static final byte SOH = (byte) 0x01;
    private static final byte EOT = (byte) 0x04;
    private static final byte ACK = (byte) 0x06;
    private static final byte NAK = (byte) 0x15;
    private static final byte CAN = (byte) 0x18;
    private static final byte EOF = (byte) 0x1A;
    private static final int DEFVALUE = 0xFF;
    /**
     * One frame is SOH, the block number, its complement, 128 data bytes and two CRC bytes, which
     * is the 133 bytes that getData allocates as BLOCK_SIZE + 5.
     */
    private static final int PACKET_SIZE = 128 + 2 + 3;
    private static final int BLOCK_SIZE = 128;
    private List<PlayFiDevice> playFiDeviceList;
    /**
     * Holds 1 while the update thread runs; it is set to 0 to end the update loop, whether the
     * transfer succeeded or failed.
     */
    int mUpdateState;
    final int STATE_UPDATE_RUNNING = 1;
    private Handler handler;
    private String TAG = "MYPLAYFI";
    private PlayFiControllerSDK mPlayFiControllerSDK;
    /**
     * Set once pairing has been tried, so later passes of the update loop take the paired-state
     * branch instead of pairing again.
     */
    private boolean mbAlreadyAttemptedToPair = false;
    /**
     * Set when the paired branch starts, so the handshake and transfer run at most once for each
     * startupdate.
     */
    private boolean mbAlreadyPrintedStatus = false;
    private PollingThread mPollingThread;
    static final int MSG_DEVICE_LIST = 2;
    /**
     * Asset path of the image chosen last; a product id that matches none of the three cases
     * leaves the earlier value in place.
     */
    String imgpath;
    /**
     * Block number for the next frame; it starts at 1, and both end paths of the update set it
     * back to 1. As a byte, each increment wraps its bit pattern modulo 256, so 0x7F goes to 0x80
     * and 0xFF to 0x00.
     */
    private static byte packetNo = 0x01;

    /**
     * Latest reply to a data frame; only its first byte is checked.
     */
    private static byte[] lastResponse;
    /**
     * startupdate picks an entry by product id: Gate_BR uses entry 0, Powergate_BR entry 1 and
     * R1_BR entry 2.
     */
    private String[] updatefile = {
            "firmware/KlipschWirelessGateFWvm1.32.bin",
            "firmware/KlipschWirelessPowerGateFW_vm1.45.bin",
            "firmware/RoomSpeaker.bin",};

    private Controller() {
        playFiDeviceList = new ArrayList<PlayFiDevice>();
        // The SDK instance is fetched once here; each search or update calls initializeSDK on it
        // later.
        mPlayFiControllerSDK = PlayFiControllerSDK.getInstance();
    }

    public static Controller getInstance() {
        return sController;
    }

    /**
     * Releases the SDK; searchdevice and startupdate both call initializeSDK first, so either can
     * still run after this.
     */
    public void unregester() {
        mPlayFiControllerSDK.cleanupSDK();
    }

    /**
     * Keeps the handler that will receive MSG_DEVICE_LIST, starts SDK discovery, then starts a
     * poller that delivers the list once. The previous search's poller stops, so it cannot deliver
     * a later list to this handler.
     */
    public void searchdevice(Context context, Handler handler) {
        this.handler = handler;
        mPlayFiControllerSDK.initializeSDK(context, null, true);
        if (mPollingThread != null) {
            mPollingThread.mState = PollingThread.STATE_STOP;
        }
        mPollingThread = new PollingThread();
        mPlayFiControllerSDK.startSearchingForPlayFiDevices();
        mPollingThread.start();
    }

    public String getversion(PlayFiDevice playFiDevice) {
        String ver = mPlayFiControllerSDK.getDeviceVersionString(playFiDevice);
        Log.i(TAG, "version: " + ver);
        return ver;
    }

    /**
     * Runs on its own thread. It pairs, asks the device to enter update mode, waits for 'C', then
     * streams the image block by block. Handler codes: 1 means paired (obj is the name), 2 means
     * progress (arg1 = i - 1, arg2 = total blocks), 0x64 means the update failed, 0x03 means
     * EOT was sent.
     */
    public void startupdate(final PlayFiDevice mplayFiDevice, final Handler mhandler, final Context context) {

        // A finished or failed update ends with cleanupSDK, so each update initializes the SDK
        // again before it pairs.
        mPlayFiControllerSDK.initializeSDK(context, null, true);
        Log.e(TAG, "start update");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Each pass starts with a 500 ms sleep. The first pass pairs, and later passes
                // wait for weArePaired and then run the transfer once. The loop ends when
                // mUpdateState is no longer 1.
                mUpdateState = STATE_UPDATE_RUNNING;
                while (mUpdateState == STATE_UPDATE_RUNNING) {
                    boolean done = false;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        Log.e(TAG, "wait 500");
                    }
                    if (!mbAlreadyAttemptedToPair) {
                        // Spins without sleeping until the SDK reports the device as available to
                        // pair or link.
                        while (!done) {
                            if (mPlayFiControllerSDK.deviceAvailability(mplayFiDevice) == PlayFiActivityConstants.DeviceAvailabilityEnum.AVAILABLE_TO_PAIR_OR_LINK) {
                                done = true;
                            }
                        }

                        if (done) {
                            Log.i(TAG, "about to pair to the  device: " + mplayFiDevice.getName());
                            mbAlreadyAttemptedToPair = true;
                            try {
                                // Whether pairing worked is checked on later passes through
                                // weArePaired, not from this call.
                                mPlayFiControllerSDK.pairWithDevice(mplayFiDevice);
                            } catch (PlayFiDevice.DeviceNotSupportedException e) {
                                e.printStackTrace();
                                mhandler.sendEmptyMessage(0x64);
                                // If the SDK rejects the device, the loop ends here with a 0x64
                                // message.
                                mUpdateState = 0;
                                unregester();
                            }
                        }

                    } else if (mbAlreadyAttemptedToPair) {
                        // Logged on each 500 ms pass until the paired branch below starts.
                        if (!mbAlreadyPrintedStatus) {
                            Log.i(TAG, "attempted to pair to device: " + mplayFiDevice.getName() + ".... it's pair status is: " + mPlayFiControllerSDK.deviceAvailability(mplayFiDevice));
                        }
                        //if it's paired then do state machine
                        if (mPlayFiControllerSDK.weArePaired() && !mbAlreadyPrintedStatus) {
                            mbAlreadyPrintedStatus = true;
                            Message message = new Message();
                            message.what = 1;
                            message.obj = mplayFiDevice.getName();
                            mhandler.sendMessage(message);
                            Log.i(TAG, "Success! we successfully paired to: " + mplayFiDevice.getName());
                            byte[] data = {0x66};
                            // The device must reply with a first byte of 0x00 before the polls for
                            // 'C' start; a null reply or any other first byte goes straight to the
                            // failure check after this block.
                            byte[] back = mPlayFiControllerSDK.sendPassthroughQueryData(data);
                            Log.w(TAG, "send:" + String.format("0x%2x", data[0]));
                            if (back == null) {
                                Log.w(TAG, "back1==null");
                            } else if (back[0] == 0x00) {
                                int i = 0;
                                // wait until the device answers "C" to start the XMODEM transfer;
                                // after 10 polls without it the update fails
                                while (i < 10) {
                                    try {
                                        Thread.sleep(2000);

                                    } catch (InterruptedException ex) {
                                        Log.e(TAG, "wait 2000");
                                    }
                                    byte[] data2 = {0x77};
                                    back = mPlayFiControllerSDK.sendPassthroughQueryData(data2);
                                    // An XMODEM-CRC receiver sends 'C' when it is ready. Any other
                                    // reply is polled again after 2 s, up to 10 times.
                                    if (back != null && new String(back).equals("C")) {
                                        Log.w(TAG, new String(back));
                                        break;
                                    }
                                    Log.w(TAG, "back2==null");
                                    i++;
                                }

                                // i is below 10 only if the loop above stopped on 'C'.
                                if (i < 10) try {
                                    //get data
                                    if (mplayFiDevice.getProductId().equalsIgnoreCase("Gate_BR")) {
                                        imgpath = updatefile[0];
                                    } else if (mplayFiDevice.getProductId().equalsIgnoreCase("Powergate_BR")) {
                                        imgpath = updatefile[1];
                                    } else if (mplayFiDevice.getProductId().equalsIgnoreCase("R1_BR")) {
                                        imgpath = updatefile[2];
                                    }
                                    InputStream inputStream = context.getAssets().open(imgpath);
                                    // The block count comes from available(). For a 1000-byte
                                    // image, 1000 / 128 = 7.8125 rounds up to 8 blocks, and the
                                    // last read returns 104 bytes.
                                    int length = inputStream.available();
                                    int blockCount = (int) Math.ceil((float) length / (float) BLOCK_SIZE);
                                    Log.w(TAG, "bagno:" + blockCount + "  length:" + length);
                                    i = 0;
                                    Log.w(TAG, "" + blockCount);
                                    if (inputStream != null) {
                                        byte[] buf = new byte[BLOCK_SIZE];
                                        int byteNO = inputStream.read(buf);
                                        // The first frame is built before the loop. temp is
                                        // replaced only after an ACK, so a frame is sent again
                                        // until the device takes it.
                                        byte[] temp = getData(buf, packetNo, byteNO);
                                        // Counts missing and non-ACK replies over the whole image,
                                        // not per block, and an ACK never resets it. For example,
                                        // 5 NAKs on one block and 6 missing replies later add up
                                        // to 11, which ends the transfer.
                                        int unsuccess = 0;
                                        // i counts acknowledged blocks and only changes inside the
                                        // body. The loop also stops on CAN or when the failure
                                        // count passes 10.
                                        for (i = 0; i < blockCount; ) {
                                            // The device's reply comes back as the return value of
                                            // the query that carries the frame.
                                            lastResponse = mPlayFiControllerSDK.sendPassthroughQueryData(temp);
                                            if (lastResponse == null) {
                                                unsuccess++;
                                                Log.w(TAG, "back==null 2");
                                                try {
                                                    Thread.sleep(2000);

                                                } catch (InterruptedException ex) {
                                                    Log.e(TAG, "ignore null wait 2s ");
                                                }
                                                // The same frame goes out again, until more than 10
                                                // replies were missing or not ACK.
                                                if (unsuccess <= 10) {
                                                    continue;
                                                }

                                                packetNo++;
                                                if (packetNo > 0xff) {
                                                    i = packetNo;
                                                    packetNo = 0x01;
                                                } else
                                                    i++;
                                                Log.w(TAG, "back null:" + unsuccess);

                                                // A total of more than 10 replies that were missing
                                                // or not ACK ends the transfer; EOT is then not sent.
                                                if (unsuccess > 10) {
                                                    mhandler.sendEmptyMessage(0x64);
                                                    break;
                                                }

                                                Message message1 = new Message();
                                                message1.what = 2;
                                                message1.arg1 = i - 1;
                                                message1.arg2 = blockCount;
                                                mhandler.sendMessage(message1);
                                                byteNO = inputStream.read(buf);
                                                if (byteNO != -1) {
                                                    temp = getData(buf, packetNo, byteNO);
                                                }
                                            } else {
                                                // On ACK, the block number advances, progress is
                                                // reported and the next chunk is framed. On NAK or
                                                // another byte, temp is unchanged, so the same frame
                                                // goes out again. On CAN, the transfer fails.
                                                if (lastResponse[0] == ACK) {
                                                    packetNo++;
                                                    if (packetNo > 0xff) {
                                                        i = packetNo;
                                                        packetNo = 0x01;
                                                    } else
                                                        i++;

                                                    Log.w(TAG, "back ack:" + i);

                                                    Message message1 = new Message();
                                                    message1.what = 2;
                                                    message1.arg1 = i - 1;
                                                    message1.arg2 = blockCount;
                                                    mhandler.sendMessage(message1);
                                                    byteNO = inputStream.read(buf);
                                                    if (byteNO != -1) {
                                                        temp = getData(buf, packetNo, byteNO);
                                                    }
                                                } else if (lastResponse[0] != CAN) {
                                                    Log.w(TAG, "back nak");
                                                    if (++unsuccess > 10) {
                                                        mhandler.sendEmptyMessage(0x64);
                                                        break;
                                                    }
                                                } else {
                                                    mhandler.sendEmptyMessage(0x64);
                                                    inputStream.close();
                                                    break;
                                                }
                                            }
                                        }
                                        // Block numbering restarts at 1 for the next update, and
                                        // setting mUpdateState to 0 skips the failure check below.
                                        packetNo = 0x01;
                                        mUpdateState = 0;
                                        // EOT goes out only when every block was acknowledged and
                                        // the failure count stayed at 10 or less; each failure
                                        // path has already sent 0x64.
                                        if (unsuccess <= 10 && i >= blockCount) {
                                            mPlayFiControllerSDK.sendPassthroughQueryData(new byte[]{EOT});//send eot
                                            mhandler.sendEmptyMessage(0x03);
                                            Log.w(TAG, "send EOT and done");
                                        }
                                    }
                                    inputStream.close();

                                    // Reached after the loop however it ended, so the SDK is
                                    // released after success, CAN or too many failures.
                                    unregester();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    Log.w(TAG, "The File doesn't exist.");
                                } catch (IOException e) {
                                    Log.w(TAG, "Something was wrong with inputstream");

                                }
                            }
                            // The query, the wait for 'C' or the image failed before the end.
                            if (mUpdateState == STATE_UPDATE_RUNNING) {
                                mhandler.sendEmptyMessage(0x64);
                                packetNo = 0x01;
                                mUpdateState = 0;
                                unregester();
                            }

                        }
                    }
                }
                // Clearing both flags lets a later startupdate pair and transfer again.
                mbAlreadyAttemptedToPair = false;
                mbAlreadyPrintedStatus = false;
                Log.w(TAG, "reset");
            }
        }).start();
    }

    /**
     * Builds the frame for block number index from the first byteNO bytes of buf. The frame holds
     * SOH, index, 0xFF - index, the padded 128 data bytes, then the CRC high byte and low byte.
     * Index 1 gives a complement of 0xFE, and the two always sum to 0xFF modulo 256. The data is
     * copied, so the next read may reuse buf.
     */
    private byte[] getData(byte[] buf, byte index, int byteNO) {
        byte[] temp1;
        byte[] temp = new byte[BLOCK_SIZE + 5];
        byte[] crc;
        byte indexneg = (byte) (DEFVALUE - index);
        temp1 = padBlock(buf, byteNO);
        temp[0] = SOH;
        temp[1] = index;
        temp[2] = indexneg;
        for (int i = 0; i <= 127; i++)
            temp[i + 3] = temp1[i];       //copy data
        // The CRC covers only the 128 data bytes, not the header. intToBytes puts the low byte
        // first, so writing crc[1] first puts the high byte first.
        crc = intToBytes(CRC_XModem(temp1));
        temp[BLOCK_SIZE + 3] = crc[1];
        temp[BLOCK_SIZE + 4] = crc[0];
        return temp;
    }

    /**
     * Splits the low 16 bits of i into two bytes, low byte at index 0 and high byte at index 1;
     * 0x1234 gives {0x34, 0x12}, and higher bits are dropped.
     */
    public static byte[] intToBytes(int i) {
        byte[] res = new byte[2];
        res[1] = (byte) ((i >> 8) & 0xff);
        res[0] = (byte) ((i >> 0) & 0xff);
        return res;
    }

    /**
     * CRC-16 with polynomial 0x1021 and start value 0, fed each byte from its most significant
     * bit. The polynomial is XORed in when bit 15 differs from the input bit. For {0x01}, the
     * first seven zero bits leave 0, and the final 1 bit gives 0x1021. Bits above 15 pile up
     * during the loop, and the final mask drops them. An empty array gives 0.
     */
    public static int CRC_XModem(byte[] bytes) {
        int crc = 0x00;           // initial value
        int polynomial = 0x1021;
        for (int index = 0; index < bytes.length; index++) {
            byte b = bytes[index];
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                if (c15 ^ bit) crc ^= polynomial;
            }
        }

        crc &= 0xffff;

        return crc;

    }


    /**
     * Returns buf itself when byteNO is 128. Otherwise it returns a new 128-byte array with the
     * first byteNO bytes copied and the rest set to 0xFF, so 104 bytes read are followed by 24
     * bytes of 0xFF.
     */
    private byte[] padBlock(byte[] buf, int byteNO) {
        Log.d(TAG, "byteNO:" + byteNO);
        byte[] temp1;
        if (byteNO == BLOCK_SIZE)
            return buf;
        else {
            temp1 = new byte[BLOCK_SIZE];
            for (int i = 0; i < byteNO; i++)
                temp1[i] = buf[i];
            for (int i = byteNO; i < BLOCK_SIZE; i++)
                temp1[i] = (byte) 0xFF;
            return temp1;
        }
    }

    /**
     * Polls the SDK every 500 ms until it returns a non-null list, sends it once, then stops. An
     * empty list still counts as a result. A newer searchdevice stops it without sending.
     */
    private class PollingThread extends Thread {
        static final int STATE_RUNNING = 1;
        static final int STATE_STOP = 2;

        /**
         * volatile, so a stop that searchdevice writes from another thread is seen by this loop.
         */
        volatile int mState;

        PollingThread() {
        }

        @Override
        public void run() {
            mState = STATE_RUNNING;
            while (mState == STATE_RUNNING) {

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Log.e(TAG, "");
                }

                // Stored in the outer field, so the list polled last stays on the Controller.
                playFiDeviceList = mPlayFiControllerSDK.getListOfPlayFiDevices();
                if (playFiDeviceList == null) {
                    Log.i(TAG, "the list of devices is null...");
                } else if (mState == STATE_RUNNING) {
                    mState = STATE_STOP;
                    // Reads the handler field at send time, which holds the one stored by the
                    // latest searchdevice.
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_DEVICE_LIST;
                    msg.obj = playFiDeviceList;
                    handler.sendMessage(msg);
                }
            }
        }
    }
}
