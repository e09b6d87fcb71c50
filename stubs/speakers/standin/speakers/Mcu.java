/*
 * Stand-in for the speakers (devices), which are not rebuilt: the MCU of one stand-in speaker as
 * seen through the SDK's MCU data pass-through. It enters update mode on 0x66, answers 'C' to
 * 0x77 and then runs a real XMODEM-CRC receiver.
 */
package standin.speakers;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The MCU of one speaker. Each call of {@link #handle(byte[])} is one pass-through request; the
 * answer is never empty, but null (no answer) for a frame set to be lost (setBlockAnswer).
 * <pre>
 * 66                          any state      -> 00 (update mode)
 * 77                          update mode    -> 43 'C' (receiving, block 1 expected)
 * 01 n ~n data[128] crcHi crcLo  receiving   -> 06 ACK (stored, or a repeat of the last block),
 *                                               15 NAK (bad complement or CRC-16/XMODEM),
 *                                               18 CAN (out-of-order block: transfer aborted)
 * 04 EOT                      receiving      -> 06 ACK, the image is complete
 * anything else                              -> 15 NAK (18 CAN for a block outside a transfer)
 * </pre>
 */
final class Mcu {
    static final byte SOH = 0x01;
    static final byte EOT = 0x04;
    static final byte ACK = 0x06;
    static final byte NAK = 0x15;
    static final byte CAN = 0x18;
    static final byte ENTER_UPDATE_MODE = 0x66;
    static final byte START_TRANSFER = 0x77;
    static final int BLOCK_SIZE = 128;
    static final int FRAME_SIZE = BLOCK_SIZE + 5;

    private enum State { NORMAL, UPDATE_MODE, RECEIVING }

    /** Told about every image that completes. */
    interface ImageListener {
        void imageReceived(byte[] image);
    }

    private final ImageListener listener;
    private State state = State.NORMAL;
    private int expectedBlock;
    private int blocksReceived;
    private ByteArrayOutputStream receiving = new ByteArrayOutputStream();
    private byte[] lastImage;
    /** Answers played in place of its own: to one-byte requests, and once to a block's frame (-1: none). */
    private final Map<Byte, Byte> answers = new HashMap<Byte, Byte>();
    private int answeredBlock = -1;
    private int blockAnswer;

    Mcu(ImageListener listener) {
        this.listener = listener;
    }

    /** Answers one pass-through request. */
    byte[] handle(byte[] data) {
        byte[] image = null;
        byte answer;
        synchronized (this) {
            if (data.length == 1 && answers.containsKey(data[0])) {
                return new byte[]{answers.get(data[0])};
            }
            if (data.length == 1 && data[0] == ENTER_UPDATE_MODE) {
                state = State.UPDATE_MODE;
                return new byte[]{0x00};
            }
            if (data.length == 1 && data[0] == START_TRANSFER) {
                if (state == State.UPDATE_MODE || (state == State.RECEIVING && blocksReceived == 0)) {
                    state = State.RECEIVING;
                    expectedBlock = 1;
                    blocksReceived = 0;
                    receiving = new ByteArrayOutputStream();
                    return new byte[]{'C'};
                }
                return new byte[]{NAK};
            }
            if (data.length == 1 && data[0] == EOT) {
                if (state != State.RECEIVING) {
                    return new byte[]{NAK};
                }
                state = State.NORMAL;
                lastImage = receiving.toByteArray();
                image = lastImage;
                notifyAll();
                answer = ACK;
            } else if (data.length == FRAME_SIZE && data[0] == SOH) {
                if (state != State.RECEIVING) {
                    return new byte[]{CAN};
                }
                if ((data[1] & 0xFF) == answeredBlock) {
                    answeredBlock = -1;
                    return blockAnswer < 0 ? null : new byte[]{(byte) blockAnswer};
                }
                answer = receiveBlock(data);
            } else {
                return new byte[]{NAK};
            }
        }
        if (image != null && listener != null) {
            listener.imageReceived(image);
        }
        return new byte[]{answer};
    }

    private byte receiveBlock(byte[] frame) {
        int block = frame[1] & 0xFF;
        int complement = frame[2] & 0xFF;
        if (block + complement != 0xFF) {
            return NAK;
        }
        int crc = ((frame[3 + BLOCK_SIZE] & 0xFF) << 8) | (frame[4 + BLOCK_SIZE] & 0xFF);
        if (crc16Xmodem(frame, 3, BLOCK_SIZE) != crc) {
            return NAK;
        }
        if (block == expectedBlock) {
            receiving.write(frame, 3, BLOCK_SIZE);
            blocksReceived++;
            expectedBlock = (expectedBlock + 1) & 0xFF;
            return ACK;
        }
        if (blocksReceived > 0 && block == ((expectedBlock - 1) & 0xFF)) {
            // the sender missed our ACK and repeats the last block
            return ACK;
        }
        state = State.NORMAL;
        return CAN;
    }

    /** CRC-16/XMODEM: polynomial 0x1021, initial value 0, MSB first, no final XOR. */
    static int crc16Xmodem(byte[] data, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    /** The last complete image (whole 128-byte blocks, padding included), or null. */
    synchronized byte[] getLastImage() {
        return lastImage == null ? null : lastImage.clone();
    }

    /** Waits up to timeoutMillis for a complete image; returns it, or null. */
    synchronized byte[] awaitImage(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        long left = timeoutMillis;
        while (lastImage == null && left > 0) {
            wait(left);
            left = end - System.currentTimeMillis();
        }
        return getLastImage();
    }

    synchronized void setAnswer(byte request, byte answer) {
        answers.put(request, answer);
    }

    synchronized void setBlockAnswer(int block, int answer) {
        answeredBlock = block;
        blockAnswer = answer;
    }

    synchronized boolean isInUpdateMode() {
        return state != State.NORMAL;
    }
}
