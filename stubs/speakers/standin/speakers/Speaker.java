/*
 * Stand-in for the speakers (devices), which are not rebuilt: the facts and state of one
 * stand-in speaker, and its line in the announcement answer.
 */
package standin.speakers;

import java.util.ArrayList;
import java.util.List;

/**
 * One speaker: where it listens, what it announces, and the state the SDK's messages change
 * (name, volume, paired). Set the facts before {@link Speakers#start}; the setters return this.
 */
public final class Speaker {
    private final String address;
    private final String id;
    private final String productId;
    private final String mcuVersion;
    private final Mcu mcu;
    private String name;
    private int volume = 50;
    private boolean paired;
    private Object pairedOn;
    private int rssi = 3;
    private String capricaVersion = "1";
    private String bluetoothVersion = "";
    private String moduleVersion = "1";
    private String networkInterface = "wired$loopback";
    private String playingState = "idle";
    private String auxiliaryInputStatus = "speakerin1offout1on";
    private String externalInput = "off";
    private String hardwareRevision = "";
    private String wifiRegion = "-1";
    private String locale = "en-US";
    private Speakers.Log log = Speakers.Log.QUIET;

    /**
     * @param address    its loopback address, e.g. 127.0.0.2 (it serves 10109 there)
     * @param id         its device id
     * @param name       its name
     * @param productId  Gate_BR, Powergate_BR or R1_BR for the app
     * @param mcuVersion announced as is, e.g. "1.020" (the app shows "1.20")
     */
    public Speaker(String address, String id, String name, String productId, String mcuVersion) {
        this.address = address;
        this.id = id;
        this.name = name;
        this.productId = productId;
        this.mcuVersion = mcuVersion;
        this.mcu = new Mcu(new Mcu.ImageListener() {
            @Override
            public void imageReceived(byte[] image) {
                log.print(Speaker.this.id + ": MCU image received, " + image.length + " bytes");
                log.imageReceived(Speaker.this, image);
            }
        });
    }

    public String getAddress() {
        return address;
    }

    public String getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public String getMcuVersion() {
        return mcuVersion;
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized Speaker setVolume(int volume) {
        this.volume = volume;
        return this;
    }

    public synchronized boolean isPaired() {
        return paired;
    }

    public synchronized Speaker setRssi(int rssi) {
        this.rssi = rssi;
        return this;
    }

    public synchronized Speaker setCapricaVersion(String capricaVersion) {
        this.capricaVersion = capricaVersion;
        return this;
    }

    public synchronized Speaker setBluetoothVersion(String bluetoothVersion) {
        this.bluetoothVersion = bluetoothVersion;
        return this;
    }

    public synchronized Speaker setModuleVersion(String moduleVersion) {
        this.moduleVersion = moduleVersion;
        return this;
    }

    /** "type$accessPoint", e.g. "wifi$Home". */
    public synchronized Speaker setNetworkInterface(String networkInterface) {
        this.networkInterface = networkInterface;
        return this;
    }

    public synchronized Speaker setPlayingState(String playingState) {
        this.playingState = playingState;
        return this;
    }

    /** "speakerin1offout1on" = nothing plugged in; "speakerin1onout1off" = auxiliary input in use. */
    public synchronized Speaker setAuxiliaryInputStatus(String auxiliaryInputStatus) {
        this.auxiliaryInputStatus = auxiliaryInputStatus;
        return this;
    }

    public synchronized Speaker setExternalInput(String externalInput) {
        this.externalInput = externalInput;
        return this;
    }

    public synchronized Speaker setHardwareRevision(String hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
        return this;
    }

    public synchronized Speaker setWifiRegion(String wifiRegion) {
        this.wifiRegion = wifiRegion;
        return this;
    }

    /** The last complete MCU image received over XMODEM (whole 128-byte blocks, the last one
     * padded as the sender padded it), or null. */
    public byte[] receivedImage() {
        return mcu.getLastImage();
    }

    /** Waits up to timeoutMillis for a complete MCU image; returns it, or null. */
    public byte[] awaitImage(long timeoutMillis) throws InterruptedException {
        return mcu.awaitImage(timeoutMillis);
    }

    /** XMODEM blocks stored so far in the current (or last) transfer. */
    public int blocksReceived() {
        return mcu.getBlocksReceived();
    }

    /** True from 0x66 until the transfer ends or is aborted. */
    public boolean isInUpdateMode() {
        return mcu.isInUpdateMode();
    }

    synchronized void setName(String name) {
        this.name = name;
    }

    /** Paired over the given connection (the last pairing wins). */
    synchronized void pair(Object connection) {
        paired = true;
        pairedOn = connection;
    }

    /** The connection ended or unpaired; only the one the speaker is paired over counts. */
    synchronized void unpair(Object connection) {
        if (connection == null || connection == pairedOn) {
            paired = false;
            pairedOn = null;
        }
    }

    synchronized String getLocale() {
        return locale;
    }

    synchronized void setLocale(String locale) {
        this.locale = locale;
    }

    Mcu getMcu() {
        return mcu;
    }

    void setLog(Speakers.Log log) {
        this.log = log;
    }

    /**
     * This speaker's item of the announcement answer: 36 fields, as SSLSocketJNI.parseDeviceList
     * reads them (no force-update version, no named toggles, no paired channels, no groups).
     * Fields the speaker has nothing for are empty. The paired-with address (field 3) stays empty:
     * with it set, the SDK would take the speaker for one paired to another controller whenever
     * the address it reads for itself differs.
     */
    synchronized List<String> announcementItem() {
        List<String> item = new ArrayList<String>();
        item.add(id);                        // 0  id
        item.add(address);                   // 1  IP address
        item.add(name);                      // 2  name
        item.add("");                        // 3  paired with (IP)
        item.add("");                        // 4  paired with (name)
        item.add(playingState);              // 5  playing state
        item.add("");                        // 6  playing mode
        item.add("");                        // 7  linked device id
        item.add(Integer.toString(volume));  // 8  volume
        item.add(Integer.toString(rssi));    // 9  RSSI
        item.add("");                        // 10 reserved
        item.add(capricaVersion);            // 11 caprica version
        item.add(bluetoothVersion);          // 12 Bluetooth version
        item.add(mcuVersion);                // 13 MCU version
        item.add("");                        // 14 Bluetooth MAC address
        item.add("");                        // 15 MAC address of the connected Bluetooth device
        item.add("disconnected");            // 16 Bluetooth status
        item.add(auxiliaryInputStatus);      // 17 auxiliary input status
        item.add("-1");                      // 18 paired devices' remote port
        item.add(moduleVersion);             // 19 module version
        item.add("");                        // 20 partner id
        item.add(productId);                 // 21 product id
        item.add(networkInterface);          // 22 network interface
        item.add(externalInput);             // 23 external input
        item.add("");                        // 24 multichannel preset name$id
        item.add("");                        // 25 multichannel preset
        item.add("0");                       // 26 redistribution status
        item.add("0");                       // 27 in-update status
        item.add("0");                       // 28 additional DSP delay
        item.add("false");                   // 29 force update supported
        item.add("false");                   // 30 named toggles supported
        item.add(hardwareRevision);          // 31 hardware revision
        item.add(wifiRegion);                // 32 Wi-Fi region
        item.add("");                        // 33 update status
        item.add("0");                       // 34 paired channel count
        item.add("0");                       // 35 group count
        return item;
    }
}
