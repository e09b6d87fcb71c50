/*
 * Stand-in for the speakers (devices), which are not rebuilt: the facts and state of one
 * stand-in speaker, and its line in the announcement answer.
 */
package standin.speakers;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One speaker: where it listens, what it announces, and the state the SDK's messages change
 * (name, volume, paired, playback, updates, settings). Set the facts before {@link Speakers#start}; the setters return this.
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
    private Socket pairedOn;
    /** Ids of the speakers linked to it. */
    private final List<String> linked = new ArrayList<String>();
    private int rssi = 3;
    private String capricaVersion = "1";
    /** How long it takes to answer a pairing request, in milliseconds. */
    private int pairingDelay;
    private String moduleVersion = "1";
    private String playingState = "idle";
    private String auxiliaryInputStatus = "speakerin1offout1on";
    private String externalInput = "off";
    private String inputSources = "aux";
    /** Bluetooth address of the phone connected to it over Bluetooth ("" for none). */
    private String bluetoothPhone = "";
    /** It plays the audio of the controller it is paired with over Bluetooth, not over Wi-Fi. */
    private boolean bluetoothAudio;
    private String locale = "en-US";
    /** Address of another controller playing to it (setPairedWith), announced as paired-with. */
    private String pairedWith = "";
    private int track;
    private boolean shuffle;
    private String repeat = "off";
    private List<String> nowPlaying = Collections.emptyList();
    private int audioCues;
    private int restarts;
    private boolean updating;
    private String updateStatus = "";
    private int dspDelay;
    private String serialNumber = "";
    private int certificateRequests;
    private final Map<String, String> serviceUsers = new HashMap<String, String>();
    /** The status bitmask (redistribution status field): bit numbers as NetworkedDevice reads them. */
    private long statusBits;
    /** Its device groups: name to leader id ("0" when it is no leader). */
    private final Map<String, String> groups = new LinkedHashMap<String, String>();
    /** Its service groups: name to [service type ordinal, leader id]. */
    private final Map<String, List<String>> serviceGroups = new LinkedHashMap<String, List<String>>();
    /** Its stereo pair preset: name, id ("$" and the left speaker's id) and channel ("l" or "r"). */
    private String presetName = "";
    private String presetId = "";
    private String presetChannel = "";
    /** The channels of the rear-channel setup it leads ("" for none), in MultiChannelDevice's format. */
    private String rearChannels = "";
    /** Levels and distances of its rear channels, by speaker key (device id and channel). */
    private final Map<String, String> rearLevels = new HashMap<String, String>();
    private final Map<String, String> rearDistances = new HashMap<String, String>();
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

    /**
     * The speaker's own volume control: sets the volume and reports it to the controller it is
     * paired with, as a manual volume change (21|id|level).
     */
    public void turnVolumeKnob(int level) throws IOException {
        Socket connection;
        synchronized (this) {
            volume = level;
            connection = pairedOn;
        }
        if (connection != null) {
            Speakers.write(connection.getOutputStream(),
                    Collections.singletonList(Arrays.asList("21", id, Integer.toString(level))));
        }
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

    public synchronized Speaker setPairingDelay(int pairingDelay) {
        this.pairingDelay = pairingDelay;
        return this;
    }

    synchronized int getPairingDelay() {
        return pairingDelay;
    }

    public synchronized Speaker setModuleVersion(String moduleVersion) {
        this.moduleVersion = moduleVersion;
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

    /** Its input sources, comma-delimited, as it answers the SDK's request for them. */
    public synchronized Speaker setInputSources(String inputSources) {
        this.inputSources = inputSources;
        return this;
    }

    synchronized String getInputSources() {
        return inputSources;
    }

    /** A phone (its Bluetooth address) is connected to it over Bluetooth. */
    public synchronized Speaker setBluetoothConnectedTo(String phoneAddress) {
        this.bluetoothPhone = phoneAddress;
        return this;
    }

    public synchronized boolean isOnBluetoothAudio() {
        return bluetoothAudio;
    }

    synchronized void setBluetoothAudio(boolean bluetoothAudio) {
        this.bluetoothAudio = bluetoothAudio;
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

    /** Its MCU answers this one-byte pass-through request (0x66, 0x77) with this byte, not its own. */
    public Speaker setMcuAnswer(int request, int answer) {
        mcu.setAnswer((byte) request, (byte) answer);
        return this;
    }

    /** Its MCU answers the first frame of this XMODEM block with this byte and does not take it;
     * -1: no answer, as if the frame were lost. */
    public Speaker setMcuBlockAnswer(int block, int answer) {
        mcu.setBlockAnswer(block, answer);
        return this;
    }

    /** True from 0x66 until the transfer ends or is aborted. */
    public boolean isInUpdateMode() {
        return mcu.isInUpdateMode();
    }

    synchronized void setName(String name) {
        this.name = name;
    }

    /**
     * Paired over the given connection (the last pairing wins): the controller it was paired with
     * over another connection hears that it was taken over (6|id|address of the new controller).
     */
    void pair(Socket connection) {
        Socket takenFrom;
        synchronized (this) {
            takenFrom = pairedOn != connection ? pairedOn : null;
            paired = true;
            pairedOn = connection;
        }
        tell(takenFrom, "6", id, connection.getInetAddress().getHostAddress());
    }

    /**
     * A controller paired with a speaker linked to this one: it is no longer linked, and the
     * controller this one is paired with hears of it (42|id|linked id).
     */
    void linkTakenOver(String deviceId) {
        Socket connection;
        synchronized (this) {
            connection = linked.remove(deviceId) ? pairedOn : null;
        }
        tell(connection, "42", id, deviceId);
    }

    public synchronized boolean isLinked(String deviceId) {
        return linked.contains(deviceId);
    }

    /**
     * Link (linking) or unlink requests of the controller it is paired with, of a remote link, or of
     * another phone that takes the speaker into this one's session.
     */
    public synchronized void link(String deviceId, boolean linking) {
        linked.remove(deviceId);
        if (linking) {
            linked.add(deviceId);
        }
    }

    /**
     * The speaker goes to standby: it stops playing, and the controller it is paired with hears of
     * the power transition (48|id|standby).
     */
    public void powerTransition() {
        Socket connection;
        synchronized (this) {
            playingState = "idle";
            connection = pairedOn;
        }
        tell(connection, "48", id, "standby");
    }

    /** Sends the controller it is paired with the device list (the fields of the announcement line). */
    void announce(List<String> fields) {
        Socket connection;
        synchronized (this) {
            connection = pairedOn;
        }
        tell(connection, fields.toArray(new String[0]));
    }

    /** One line to a controller, if there is one; a controller that went away is not told. */
    private static void tell(Socket connection, String... fields) {
        if (connection != null) {
            try {
                Speakers.write(connection.getOutputStream(), Collections.singletonList(Arrays.asList(fields)));
            } catch (IOException e) {
                // the controller closed the connection
            }
        }
    }

    /** The connection ended or unpaired; only the one the speaker is paired over counts. */
    synchronized void unpair(Socket connection) {
        if (connection == null || connection == pairedOn) {
            paired = false;
            pairedOn = null;
        }
    }

    /** Another controller (at this address) plays to the speaker; it announces being paired with it. */
    public synchronized Speaker setPairedWith(String address) {
        this.pairedWith = address;
        return this;
    }

    public synchronized String getPairedWith() {
        return pairedWith;
    }

    public synchronized String getPlayingState() {
        return playingState;
    }

    /** Position in the play queue, moved by next and previous. */
    public synchronized int getTrack() {
        return track;
    }

    public synchronized boolean isShuffle() {
        return shuffle;
    }

    /** "off", "one" or "all". */
    public synchronized String getRepeat() {
        return repeat;
    }

    /** The fields of the last metadata update of what plays. */
    public synchronized List<String> getNowPlaying() {
        return nowPlaying;
    }

    public synchronized int getAudioCues() {
        return audioCues;
    }

    public synchronized int getRestarts() {
        return restarts;
    }

    /** Updating from the time it is asked to update or recover until the update is cancelled. */
    public synchronized boolean isUpdating() {
        return updating;
    }

    public synchronized String getSerialNumber() {
        return serialNumber;
    }

    public synchronized int getCertificateRequests() {
        return certificateRequests;
    }

    /** The user the speaker is logged in to the service with, or null. */
    public synchronized String getServiceUser(String service) {
        return serviceUsers.get(service);
    }

    /**
     * The speaker's own transport button (a TransportControlCommand code, e.g. "7" pause): asks
     * the controller it is paired with, as a transport control request (65|code).
     */
    public void press(String transportCode) throws IOException {
        Socket connection;
        synchronized (this) {
            connection = pairedOn;
        }
        if (connection != null) {
            Speakers.write(connection.getOutputStream(), Collections.singletonList(Arrays.asList("65", transportCode)));
        }
    }

    /** Applies a transport control code; false for a code it does not know. */
    synchronized boolean transport(String code) {
        if (code.equals("0") || code.equals("1") || code.equals("8")) {
            shuffle = code.equals("8") ? !shuffle : code.equals("0");
        } else if (code.equals("2") || code.equals("11")) {
            repeat = "all";
        } else if (code.equals("3")) {
            repeat = "off";
        } else if (code.equals("10")) {
            repeat = "one";
        } else if (code.equals("9")) {
            repeat = repeat.equals("off") ? "all" : repeat.equals("all") ? "one" : "off";
        } else if (code.equals("4")) {
            track = Math.max(0, track - 1);
        } else if (code.equals("5")) {
            track++;
        } else if (code.equals("6")) {
            playingState = "playing";
        } else if (code.equals("7")) {
            playingState = "paused";
        } else {
            return false;
        }
        return true;
    }

    /** A controller closed its session: the speaker stops and no controller plays to it. */
    synchronized void endSession() {
        playingState = "idle";
        pairedWith = "";
    }

    synchronized void setNowPlaying(List<String> nowPlaying) {
        this.nowPlaying = nowPlaying;
    }

    synchronized void playAudioCue() {
        audioCues++;
    }

    synchronized void restart() {
        restarts++;
    }

    /** Starts an update (or a recovery); the status is what it reports for it. */
    synchronized void startUpdate(String status) {
        updating = true;
        updateStatus = status;
    }

    synchronized void cancelUpdate() {
        updating = false;
        updateStatus = "cancelled";
    }

    synchronized String getUpdateStatus() {
        return updateStatus;
    }

    /** The additional DSP delay in tenths of a millisecond, as it is sent and announced. */
    synchronized void setDspDelay(int dspDelay) {
        this.dspDelay = dspDelay;
    }

    synchronized void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    synchronized void requestCertificate() {
        certificateRequests++;
    }

    synchronized void logIn(String service, String user) {
        serviceUsers.put(service, user);
    }

    synchronized boolean isStatusBitSet(int bit) {
        return (statusBits & (1L << bit)) != 0;
    }

    synchronized void setStatusBit(int bit, boolean on) {
        statusBits = on ? statusBits | (1L << bit) : statusBits & ~(1L << bit);
    }

    /** Sets a bit of the status bitmask, e.g. 0, 8 or 25: redistribution, rear channel, TV multiroom supported. */
    public Speaker addStatusBit(int bit) {
        setStatusBit(bit, true);
        return this;
    }

    /** Joins (or rejoins) a device group; leaderId is its own id when it leads the group, else "0". */
    public synchronized Speaker joinGroup(String groupName, String leaderId) {
        groups.put(groupName, leaderId);
        return this;
    }

    synchronized void leaveGroup(String groupName) {
        groups.remove(groupName);
    }

    synchronized void renameGroup(String oldName, String newName) {
        if (groups.containsKey(oldName)) {
            groups.put(newName, groups.remove(oldName));
        }
    }

    public synchronized Map<String, String> getGroups() {
        return new LinkedHashMap<String, String>(groups);
    }

    /** Joins (or rejoins) a service group of the type (PlayFiServiceType ordinal) led by leaderId. */
    public synchronized Speaker joinServiceGroup(String groupName, String type, String leaderId) {
        serviceGroups.put(groupName, Arrays.asList(type, leaderId));
        return this;
    }

    synchronized void leaveServiceGroup(String groupName) {
        serviceGroups.remove(groupName);
    }

    synchronized void renameServiceGroup(String oldName, String newName) {
        if (serviceGroups.containsKey(oldName)) {
            serviceGroups.put(newName, serviceGroups.remove(oldName));
        }
    }

    /** Name to [service type ordinal, leader id]. */
    public synchronized Map<String, List<String>> getServiceGroups() {
        return new LinkedHashMap<String, List<String>>(serviceGroups);
    }

    synchronized String getPresetId() {
        return presetId;
    }

    synchronized String getPresetName() {
        return presetName;
    }

    /** Its stereo pair preset; all empty for none. */
    synchronized void setPreset(String name, String id, String channel) {
        presetName = name;
        presetId = id;
        presetChannel = channel;
    }

    synchronized void setPresetName(String name) {
        presetName = name;
    }

    synchronized void switchPresetChannel() {
        presetChannel = presetChannel.equals("l") ? "r" : "l";
    }

    synchronized void setRearChannels(String rearChannels) {
        this.rearChannels = rearChannels;
        rearLevels.clear();
        rearDistances.clear();
    }

    synchronized void setRearLevel(String speakerKey, String level) {
        rearLevels.put(speakerKey, level);
    }

    synchronized void setRearDistance(String speakerKey, String distance) {
        rearDistances.put(speakerKey, distance);
    }

    /** The level of a channel of its rear-channel setup (speaker key: device id and channel, e.g. "...rl"), or null. */
    public synchronized String getRearLevel(String speakerKey) {
        return rearLevels.get(speakerKey);
    }

    public synchronized String getRearDistance(String speakerKey) {
        return rearDistances.get(speakerKey);
    }

    /** This speaker as one channel of a rear-channel setup: type:id:ip:mac:name:firmware:lastSeen. */
    synchronized String channel(String type) {
        return type + ":" + id + ":" + address + ":" + id + ":" + name + ":" + capricaVersion + ":0";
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
     * reads them (no now-playing metadata), and the rear-surround info after field 29 and the device
     * groups and service groups after fields 34 and 35 when it has them.
     * Fields the speaker has nothing for are empty. The paired-with address (field 3) is only
     * that of another controller (setPairedWith), not ours: with it set, the SDK takes the speaker
     * for one paired to another controller whenever the address it reads for itself differs.
     */
    synchronized List<String> announcementItem(String linkedTo) {
        List<String> item = new ArrayList<String>();
        item.add(id);                        // 0  id
        item.add(address);                   // 1  IP address
        item.add(name);                      // 2  name
        item.add(pairedWith);                // 3  paired with (IP)
        item.add("");                        // 4  paired with (name)
        item.add(playingState);              // 5  playing state
        item.add("");                        // 6  playing mode
        item.add(linkedTo);                  // 7  linked device id: the speaker it plays from
        item.add(Integer.toString(volume));  // 8  volume
        item.add(Integer.toString(rssi));    // 9  RSSI
        item.add("");                        // 10 reserved
        item.add(capricaVersion);            // 11 caprica version
        item.add("");                        // 12 Bluetooth version
        item.add(mcuVersion);                // 13 MCU version
        item.add("");                        // 14 Bluetooth MAC address
        item.add(bluetoothPhone);            // 15 MAC address of the connected Bluetooth device
        item.add(bluetoothPhone.isEmpty() ? "disconnected" : "connected"); // 16 Bluetooth status
        item.add(auxiliaryInputStatus);      // 17 auxiliary input status
        item.add("-1");                      // 18 paired devices' remote port
        item.add(moduleVersion);             // 19 module version
        item.add("");                        // 20 partner id
        item.add(productId);                 // 21 product id
        item.add("wired$loopback");          // 22 network interface
        item.add(externalInput);             // 23 external input
        item.add(presetName + presetId);     // 24 multichannel preset name$id
        item.add(presetChannel);             // 25 multichannel preset (l or r)
        item.add(Long.toString(statusBits)); // 26 redistribution status (status bitmask)
        item.add(updating ? "1" : "0");      // 27 in-update status
        item.add(Integer.toString(dspDelay)); // 28 additional DSP delay
        item.add(rearChannels.isEmpty() ? "false" : "true"); // 29 rear-surround info follows
        if (!rearChannels.isEmpty()) {
            item.add(rearChannels);          // 29a rear-surround info: its rear-channel setup
        }
        item.add("false");                   // 30 now-playing metadata follows
        item.add("");                        // 31 hardware revision
        item.add("-1");                      // 32 Wi-Fi region
        item.add(updateStatus);              // 33 update status
        item.add(Integer.toString(groups.size())); // 34 paired channel count: its device groups
        for (Map.Entry<String, String> group : groups.entrySet()) {
            item.add(group.getKey());        // 34a group name
            item.add(group.getValue());      // 34b leader id
        }
        item.add(Integer.toString(serviceGroups.size())); // 35 group count: its service groups
        for (Map.Entry<String, List<String>> group : serviceGroups.entrySet()) {
            item.add(group.getKey());        // 35a name
            item.addAll(group.getValue());   // 35b service type, 35c leader id
        }
        return item;
    }
}
