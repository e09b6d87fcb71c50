/*
 * Stand-in for the speakers (devices), which are not rebuilt. It plays one or more speakers on
 * loopback addresses for the SDK, over the plain line protocol of the stand-in native library
 * (described at the top of stubs/native/phsslsocket.c): it answers the SDK's UDP announcement
 * pulse with a TCP call-back, and serves each speaker's command channel.
 */
package standin.speakers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A running set of stand-in speakers.
 * <ul>
 * <li>Announcement: a UDP datagram "PFANNOUNCE|&lt;port&gt;" on 127.0.0.1:10102 is answered by a
 * TCP connection to the datagram's source address at &lt;port&gt;, carrying one line
 * "0|plain|&lt;first id&gt;|&lt;count&gt;|&lt;items&gt;" that lists every speaker
 * ({@link Speaker#announcementItem(String)}).</li>
 * <li>Command channel: each speaker listens on &lt;its address&gt;:10109. A connection whose
 * first line is "N|&lt;name&gt;|..." is a one-shot negotiation: one answer line "R|1[|payload]",
 * then it is closed. Any other connection is a command session: lines
 * "&lt;GatewayCommandType ordinal&gt;|&lt;args&gt;" answered as in {@link #answer}.</li>
 * <li>Device list push: whenever something the announcement line carries changes at any of the
 * speakers, each paired speaker sends that line to its controller over the command session.</li>
 * </ul>
 * Tests: {@code Speakers s = Speakers.start(speakers); ... s.stop();} ({@code stop} frees all
 * ports). Command line: see {@link #main}.
 */
public final class Speakers {
    public static final String ANNOUNCE_ADDRESS = "127.0.0.1";
    public static final int ANNOUNCE_PORT = 10102;
    public static final int COMMAND_PORT = 10109;
    private static final int CALLBACK_TIMEOUT_MS = 2000;
    private static final int PUSH_INTERVAL_MS = 100;

    /** Where the speakers report: quiet in tests, printing (and maybe writing images) in main. */
    static class Log {
        static final Log QUIET = new Log(false, null);
        private final boolean verbose;
        private final File imageFile;

        Log(boolean verbose, File imageFile) {
            this.verbose = verbose;
            this.imageFile = imageFile;
        }

        void print(String text) {
            if (verbose) {
                System.out.println("speakers: " + text);
            }
        }

        void imageReceived(Speaker speaker, byte[] image) {
            if (imageFile == null) {
                return;
            }
            try (OutputStream out = new FileOutputStream(imageFile)) {
                out.write(image);
                print(speaker.getId() + ": image written to " + imageFile);
            } catch (IOException e) {
                print(speaker.getId() + ": could not write " + imageFile + ": " + e);
            }
        }
    }

    private final List<Speaker> speakers;
    private final Log log;
    private final DatagramSocket announceSocket;
    private final List<ServerSocket> serverSockets = new ArrayList<ServerSocket>();
    private final Set<Socket> openSockets = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
    private final List<Thread> listeners = new ArrayList<Thread>();
    private final Object pushLock = new Object();
    /** The announcement line last seen by pushIfChanged. */
    private String pushed;
    private volatile boolean stopped;
    /** How long a call-back waits between connecting and writing its line, in milliseconds. */
    private volatile int answerDelay;

    private Speakers(List<Speaker> speakers, Log log) throws IOException {
        this.speakers = Collections.unmodifiableList(new ArrayList<Speaker>(speakers));
        this.log = log;
        DatagramSocket udp = null;
        try {
            udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(ANNOUNCE_ADDRESS), ANNOUNCE_PORT));
            for (Speaker speaker : this.speakers) {
                speaker.setLog(log);
                ServerSocket server = new ServerSocket();
                serverSockets.add(server);
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(InetAddress.getByName(speaker.getAddress()), COMMAND_PORT), 50);
            }
        } catch (IOException e) {
            if (udp != null) {
                udp.close();
            }
            for (ServerSocket server : serverSockets) {
                closeQuietly(server);
            }
            throw e;
        }
        announceSocket = udp;
        pushed = announcementLine();
    }

    public void setAnswerDelay(int answerDelay) {
        this.answerDelay = answerDelay;
    }

    /** Starts the speakers quietly. */
    public static Speakers start(List<Speaker> speakers) throws IOException {
        return start(speakers, false, null);
    }

    /**
     * Starts the speakers.
     *
     * @param verbose   print what happens to standard output
     * @param imageFile if not null, every complete MCU image is written there
     */
    public static Speakers start(List<Speaker> speakers, boolean verbose, File imageFile) throws IOException {
        Speakers running = new Speakers(speakers, new Log(verbose, imageFile));
        running.startThreads();
        return running;
    }

    private void startThreads() {
        listeners.add(daemon("speakers-announce", new Runnable() {
            @Override
            public void run() {
                announceLoop();
            }
        }));
        listeners.add(daemon("speakers-push", new Runnable() {
            @Override
            public void run() {
                pushLoop();
            }
        }));
        for (int i = 0; i < speakers.size(); i++) {
            final Speaker speaker = speakers.get(i);
            final ServerSocket server = serverSockets.get(i);
            log.print(speaker.getId() + " (" + speaker.getProductId() + ", MCU " + speaker.getMcuVersion()
                    + ") on " + speaker.getAddress() + ":" + COMMAND_PORT);
            listeners.add(daemon("speaker-" + speaker.getId(), new Runnable() {
                @Override
                public void run() {
                    acceptLoop(speaker, server);
                }
            }));
        }
        log.print("answering announcements on " + ANNOUNCE_ADDRESS + ":" + ANNOUNCE_PORT);
    }

    /**
     * Closes every socket; the ports are free when this returns. (A socket closed while a thread
     * is blocked on it is only released when that thread has left, so this waits for them.)
     */
    public void stop() {
        stopped = true;
        announceSocket.close();
        for (ServerSocket server : serverSockets) {
            closeQuietly(server);
        }
        for (Socket socket : openSockets) {
            closeQuietly(socket);
        }
        for (Thread listener : listeners) {
            try {
                listener.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        for (Speaker speaker : speakers) {
            speaker.unpair(null);
        }
    }

    /** The speaker with this id (case ignored), or null. */
    public Speaker getSpeaker(String id) {
        for (Speaker speaker : speakers) {
            if (speaker.getId().equalsIgnoreCase(id)) {
                return speaker;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ announcement

    private void announceLoop() {
        byte[] buffer = new byte[1024];
        while (!stopped) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                announceSocket.receive(packet);
            } catch (IOException e) {
                return;
            }
            String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
            List<String> fields = split(text.trim());
            if (fields.size() < 2 || !fields.get(0).equals("PFANNOUNCE")) {
                continue;
            }
            final int port;
            try {
                port = Integer.parseInt(fields.get(1));
            } catch (NumberFormatException e) {
                continue;
            }
            final InetAddress controller = packet.getAddress();
            daemon("speakers-callback", new Runnable() {
                @Override
                public void run() {
                    callBack(controller, port);
                }
            });
        }
    }

    /** Connects to the controller and writes the whole announcement line at once. */
    private void callBack(InetAddress controller, int port) {
        Socket socket = new Socket();
        try {
            socket.setTcpNoDelay(true);
            socket.connect(new InetSocketAddress(controller, port), CALLBACK_TIMEOUT_MS);
            Thread.sleep(answerDelay);
            socket.getOutputStream().write((announcementLine() + "\n").getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
            socket.shutdownOutput();
        } catch (IOException | InterruptedException e) {
            log.print("announcement call-back to " + controller.getHostAddress() + ":" + port + " failed: " + e);
        } finally {
            closeQuietly(socket);
        }
    }

    /** "0|plain|&lt;first id&gt;|&lt;count&gt;|&lt;items&gt;". */
    String announcementLine() {
        List<String> fields = new ArrayList<String>();
        fields.add("0");
        fields.add("plain");
        fields.add(speakers.isEmpty() ? "" : speakers.get(0).getId());
        fields.add(Integer.toString(speakers.size()));
        for (Speaker speaker : speakers) {
            fields.addAll(speaker.announcementItem(linkedTo(speaker)));
        }
        return join(fields);
    }

    /** The id of the speaker that the speaker is linked to and plays from, or "" for none. */
    private String linkedTo(Speaker speaker) {
        for (Speaker primary : speakers) {
            if (primary.isLinked(speaker.getId())) {
                return primary.getId();
            }
        }
        return "";
    }

    /**
     * When the announcement line differs from the last one seen, every paired speaker sends it to
     * its controller, as a gateway keeps its paired phone up to date (the phone does not search
     * while it is paired). Called after every request, and every PUSH_INTERVAL_MS for the changes
     * made at the speakers themselves.
     */
    private void pushIfChanged() {
        synchronized (pushLock) {
            String line = announcementLine();
            if (!line.equals(pushed)) {
                pushed = line;
                List<String> fields = split(line);
                for (Speaker speaker : speakers) {
                    speaker.announce(fields);
                }
            }
        }
    }

    private void pushLoop() {
        while (!stopped) {
            try {
                Thread.sleep(PUSH_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
            pushIfChanged();
        }
    }

    // ------------------------------------------------------------------ command channel

    private void acceptLoop(final Speaker speaker, ServerSocket server) {
        while (!stopped) {
            final Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return;
            }
            openSockets.add(socket);
            daemon("speaker-" + speaker.getId() + "-connection", new Runnable() {
                @Override
                public void run() {
                    serve(speaker, socket);
                }
            });
        }
    }

    private void serve(Speaker speaker, Socket socket) {
        try {
            socket.setTcpNoDelay(true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            boolean first = true;
            String line;
            while ((line = in.readLine()) != null) {
                List<String> fields = split(line);
                if (first && fields.get(0).equals("N")) {
                    List<String> reply = negotiate(speaker, fields);
                    log.print(speaker.getId() + ": " + abbreviate(line) + " -> " + join(reply));
                    write(out, Collections.singletonList(reply));
                    pushIfChanged();
                    return;
                }
                first = false;
                if (fields.get(0).equals("3")) {
                    speaker.pair(socket);
                    for (Speaker primary : speakers) {
                        primary.linkTakenOver(speaker.getId());
                    }
                }
                if (fields.get(0).equals("5")) {
                    log.print(speaker.getId() + ": unpaired");
                    return;
                }
                List<List<String>> replies = answer(speaker, fields);
                if (!fields.get(0).equals("2") && !fields.get(0).equals("55")) {
                    log.print(speaker.getId() + ": " + abbreviate(line) + (replies.isEmpty() ? "" : " -> " + join(replies.get(0))));
                }
                write(out, replies);
                pushIfChanged();
            }
        } catch (IOException e) {
            // the controller went away, or stop() closed the socket
        } finally {
            speaker.unpair(socket);
            openSockets.remove(socket);
            closeQuietly(socket);
        }
    }

    /**
     * The device's answers to one command line (none for most of the commands that need none).
     * Volume, rename, pairing, playback, restarts, updates and the Alexa configuration change
     * the speaker's state; the MCU pass-through goes to its {@link Mcu}.
     */
    private List<List<String>> answer(Speaker speaker, List<String> fields) {
        List<List<String>> replies = new ArrayList<List<String>>();
        String command = fields.get(0);
        if (command.equals("2")) {                      // keep-alive: elapsed seconds of the track
            if (linkedTo(speaker).isEmpty()) {          // a linked speaker plays from another one: no answer
                replies.add(Arrays.asList("1", "0"));
            }
        } else if (command.equals("3")) {               // pairing request (serve() marks it paired)
            try {
                Thread.sleep(speaker.getPairingDelay());
            } catch (InterruptedException e) {
                // answer now
            }
            log.print(speaker.getId() + ": paired");
            replies.add(Arrays.asList("4", "granted", "4100", "0"));
        } else if (command.equals("19")) {              // volume: 19|id|level[|id|level...]
            for (int i = 1; i + 1 < fields.size(); i += 2) {
                Speaker target = getSpeaker(fields.get(i));
                try {
                    int level = Integer.parseInt(fields.get(i + 1));
                    if (target != null) {
                        target.setVolume(level);
                        replies.add(Arrays.asList("20", target.getId(), Integer.toString(level)));
                    }
                } catch (NumberFormatException e) {
                    // not a level: no change
                }
            }
        } else if (command.equals("39") || command.equals("40")) {  // switch to Bluetooth or Wi-Fi audio
            speaker.setBluetoothAudio(command.equals("39"));
        } else if (command.equals("23")) {              // pause
            speaker.transport("7");
            replies.add(Arrays.asList("24", "success"));
        } else if (command.equals("25")) {              // resume
            speaker.transport("6");
            replies.add(Arrays.asList("26", "success"));
        } else if (command.equals("7")) {               // link
            speaker.link(field(fields, 1), true);
            replies.add(Arrays.asList("8", field(fields, 1), "success"));
        } else if (command.equals("9")) {               // unlink
            speaker.link(field(fields, 1), false);
            replies.add(Arrays.asList("10", field(fields, 1), "success"));
        } else if (command.equals("11")) {              // rename: 11|id|name
            Speaker target = getSpeaker(field(fields, 1));
            if (target != null) {
                target.setName(field(fields, 2));
                replies.add(Arrays.asList("12", target.getId(), target.getName()));
            }
        } else if (command.equals("37")) {              // restart: 37|id[|id...]; the known ones respond
            List<String> responded = new ArrayList<String>();
            for (String id : fields.subList(1, fields.size())) {
                Speaker target = getSpeaker(id);
                if (target != null) {
                    target.restart();
                    responded.add(target.getId());
                }
            }
            replies.add(Arrays.asList("38", join(responded, ","), responded.isEmpty() ? "" : responded.get(0)));
        } else if (command.equals("30")) {              // update: 30|source|id[|id...]
            replies.add(Collections.singletonList("31"));
            for (String id : fields.subList(Math.min(2, fields.size()), fields.size())) {
                Speaker target = getSpeaker(id);
                if (target != null) {
                    target.startUpdate("updating");
                    replies.add(Arrays.asList("36", target.getId(), target.getUpdateStatus()));
                }
            }
        } else if (command.equals("49")) {              // update recovery: 49|id|source|version
            Speaker target = getSpeaker(field(fields, 1));
            if (target != null) {
                target.startUpdate("recovering");
                replies.add(Arrays.asList("50", target.getId(), target.getUpdateStatus()));
            }
        } else if (command.equals("61")) {              // rear channel connect: 61|id|ip|150|leftId|leftIp|150|rightId|...
            Speaker left = getSpeaker(field(fields, 4));
            Speaker right = getSpeaker(field(fields, 7));
            if (left != null && right != null) {
                speaker.setRearChannels(speaker.channel("s") + "$" + left.channel("rl") + "$" + right.channel("rr"));
                speaker.setStatusBit(10, true);         // rear channel active
                replies.add(Arrays.asList("62", "success"));
            } else {
                replies.add(Arrays.asList("62", "fail"));
            }
        } else if (command.equals("63")) {              // rear channel delete
            speaker.setRearChannels("");
            speaker.setStatusBit(10, false);
            replies.add(Arrays.asList("64", "success"));
        } else if (command.equals("59")) {              // start (1) or stop (0) audio redistribution
            speaker.setStatusBit(2, field(fields, 1).equals("1"));
            replies.add(Arrays.asList("60", "granted"));
        } else if (command.equals("57")) {              // switch input channel: it plays that input
            speaker.setExternalInput(field(fields, 1));
            replies.add(Arrays.asList("58", "granted"));
        } else if (command.equals("72")) {              // 3PDA certificate signing request: its CSR
            speaker.requestCertificate();
            replies.add(Arrays.asList("73", "alexa", "CSR " + speaker.getId()));
        } else if (command.equals("74")) {              // 3PDA device configuration: registered, activated
            speaker.setStatusBit(15, true);
            speaker.setStatusBit(32, true);
            replies.add(Arrays.asList("75", "alexa"));
        } else if (command.equals("28")) {              // audio cue: 28|id
            Speaker target = getSpeaker(field(fields, 1));
            if (target != null) {
                target.playAudioCue();
                replies.add(Collections.singletonList("29"));
            }
        } else if (command.equals("67")) {              // metadata of what plays
            speaker.setNowPlaying(new ArrayList<String>(fields.subList(1, fields.size())));
        } else if (command.equals("68")) {              // repeat or shuffle mode report: 68|code
            speaker.transport(field(fields, 1));
        } else if (command.equals("70")) {              // service login: 70|service|user|password|token
            speaker.logIn(field(fields, 1), field(fields, 2));
        } else if (command.equals("53")) {              // MCU pass-through: status 00 = delivered
            speaker.getMcu().handle(unhex(field(fields, 1)));
            replies.add(Arrays.asList("54", "00"));
        } else if (command.equals("55")) {              // MCU pass-through query: the MCU's answer, if any
            byte[] mcuAnswer = speaker.getMcu().handle(unhex(field(fields, 1)));
            if (mcuAnswer != null) {
                replies.add(Arrays.asList("56", hex(mcuAnswer)));
            }
        }
        return replies;
    }

    /**
     * The answer to a one-shot "N|name|args": R|1, with a payload for the ones that return one;
     * the settings ones change the speaker's state (R|0 for a value it cannot take, and for a
     * negotiation it does not handle).
     */
    private List<String> negotiate(Speaker speaker, List<String> fields) {
        String name = field(fields, 1);
        List<String> reply = new ArrayList<String>(Arrays.asList("R", "1"));
        if (name.equals("headFiInputSourceRequestNegotiation")) {
            reply.add(speaker.getInputSources());
        } else if (name.equals("requestAlexaServiceProductMetadataNegotiation")) {
            reply.add(speaker.getProductId());
            reply.add(speaker.getId());
        } else if (name.equals("requestAlexaServiceGetLocaleNegotiation")) {
            reply.add(speaker.getLocale());
        } else if (name.equals("requestAlexaServiceSetLocaleNegotiation")) {
            speaker.setLocale(field(fields, 3));        // N|name|ip|locale|...
        } else if (name.equals("requestAlexaServiceSetupSkipNegotiation")) {
            if (speaker.isStatusBitSet(31)) {           // registered: no setup left to skip
                reply.set(1, "0");
            }
        } else if (name.equals("requestAlexa3PDAServiceGetInfoNegotiation")) {
            reply.add(speaker.isStatusBitSet(32) ? "activated" : "inactive");
        } else if (name.equals("slingPlaybackNegotiation")) {
            speaker.transport("6");                     // N|name|ip|qos|timeout|resume|contentId|...
            reply.add("0");
            reply.add(field(fields, 6));
        } else if (name.equals("transportControlRequestNegotiation")) {
            if (!speaker.transport(field(fields, 3))) { // N|name|ip|code|...
                reply.set(1, "0");
            }
        } else if (name.equals("negotiateCancel")) {
            speaker.endSession();
        } else if (name.equals("audioCueNegotiation")) {
            speaker.playAudioCue();
        } else if (name.equals("playbackCommandNegotiation")) {
            if (field(fields, 3).equals("0")) {         // N|name|ip|0|dspDelay|...
                speaker.setDspDelay(Integer.parseInt(field(fields, 4)));
            } else {
                reply.set(1, "0");
            }
        } else if (name.equals("setDeviceNameNegotiation")) {
            if (field(fields, 4).equals("0")) {         // N|name|ip|text|type|qos: 0 name, 1 serial number
                speaker.setName(unescapeXml(field(fields, 3)));
            } else if (field(fields, 4).equals("1")) {
                speaker.setSerialNumber(field(fields, 3));
            } else {
                reply.set(1, "0");
            }
        } else if (name.equals("updateCancelRequestNegotiation")) {
            Speaker target = getSpeaker(field(fields, 3));  // N|name|ip|deviceId|...
            if (target != null) {
                target.cancelUpdate();
            } else {
                reply.set(1, "0");
            }
        } else if (name.equals("sendServiceLoginRequestNegotiation")) {
            speaker.logIn(field(fields, 3), field(fields, 4));  // N|name|ip|service|user|...
        } else if (name.equals("setSleepModeNegotiation")) {
            speaker.setStatusBit(38, field(fields, 3).equals("true"));
        } else if (name.equals("authorizeAlexaServiceProductNegotiation")) {
            speaker.setStatusBit(31, true);
        } else if (name.equals("requestAlexaServiceLogoutNegotiation")) {
            speaker.setStatusBit(31, false);
        } else if (name.equals("requestAlexaServiceSetNotificationSoundsEnabledNegotiation")) {
            speaker.setStatusBit(34, field(fields, 3).equals("true"));
        } else if (name.equals("requestAlexaServiceSetRequestSoundStartEnabledNegotiation")) {
            speaker.setStatusBit(35, field(fields, 3).equals("true"));
        } else if (name.equals("requestAlexaServiceSetRequestSoundEndEnabledNegotiation")) {
            speaker.setStatusBit(36, field(fields, 3).equals("true"));
        } else if (name.equals("requestAlexa3PDAServiceSetMasterDeviceNegotiation")) {
            speaker.setStatusBit(33, field(fields, 3).equals("true"));
        } else if (name.equals("requestAlexa3PDAServiceLogoutNegotiation")) {
            speaker.setStatusBit(15, false);
            speaker.setStatusBit(32, false);
            speaker.setStatusBit(33, false);
        } else if (name.equals("batchRemoteVolumeNegotiation")) {
            applyBatchVolume(fields);                   // N|name|ip|n|ids...|n|levels...|...
        } else if (name.equals("remoteVolumeNegotiation")) {
            speaker.setVolume(Integer.parseInt(field(fields, 3)));  // N|name|ip|level|qos
        } else if (name.equals("remoteLinkingNegotiation")) {
            speaker.link(field(fields, 4), field(fields, 2).equals("true"));  // N|name|link|ip|deviceId|...
        } else if (!groupsAndMultiroom(speaker, name, fields)) {
            reply.set(1, "0");
        }
        return reply;
    }

    /**
     * The negotiations of groups, stereo pairs, rear channel, redistribution and TV multiroom:
     * they change the speakers' state. False when the speaker refuses, and for a negotiation that
     * is none of these. A device group or stereo pair spans speakers, so a change the SDK sends to
     * one member reaches them all here.
     */
    private boolean groupsAndMultiroom(Speaker speaker, String name, List<String> fields) {
        String first = field(fields, 4);                // N|name|ip|qos|first|second|...
        String second = field(fields, 5);
        if (name.startsWith("group") || name.startsWith("serviceGroupNegotiation")) {
            Speaker target = getSpeaker(first);         // deviceId|groupName|...
            if (target == null) {
                return false;
            }
            if (name.equals("groupAddDevice")) {        // deviceId|groupName|leaderId
                target.joinGroup(second, field(fields, 6));
            } else if (name.equals("groupRemoveDevice")) {
                target.leaveGroup(second);
            } else if (name.equals("groupDelete") || name.equals("groupRename")) {  // deviceId|name[|newName]
                for (Speaker member : speakers) {
                    if (name.equals("groupDelete")) {
                        member.leaveGroup(second);
                    } else {
                        member.renameGroup(second, field(fields, 6));
                    }
                }
            } else if (name.endsWith("Rename")) {       // deviceId|newName|oldName|leader|type|n|ids...
                target.renameServiceGroup(field(fields, 6), second);
            } else if (name.endsWith("Add") || name.endsWith("Edit")    // deviceId|name|""|leader|type|n|ids...
                    && fields.subList(10, 10 + Integer.parseInt(field(fields, 9))).contains(first)) {
                target.joinServiceGroup(second, field(fields, 8), field(fields, 7));
            } else {                                    // removed, or edited out
                target.leaveServiceGroup(second);
            }
        } else if (name.equals("multichannelAdd")) {    // presetName|rightId: this speaker plays left
            Speaker right = getSpeaker(second);
            if (right == null || right == speaker) {
                return false;
            }
            speaker.setPreset(first, "$" + speaker.getId(), "l");
            right.setPreset(first, "$" + speaker.getId(), "r");
        } else if (name.startsWith("multichannel")) {   // Remove: name|presetId; Rename: newName|oldName; Switch
            String presetId = speaker.getPresetId();
            if (presetId.isEmpty() || name.equals("multichannelRemove") && !second.equals(presetId)
                    || name.equals("multichannelRename") && !second.equals(speaker.getPresetName())) {
                return false;
            }
            for (Speaker member : speakers) {
                if (member.getPresetId().equals(presetId)) {
                    if (name.equals("multichannelRemove")) {
                        member.setPreset("", "", "");
                    } else if (name.equals("multichannelRename")) {
                        member.setPresetName(first);
                    } else {
                        member.switchPresetChannel();
                    }
                }
            }
        } else if (name.equals("setRearChannelLevelNegotiation")) {     // N|name|ip|deviceId|channel|level|...
            speaker.setRearLevel(field(fields, 3) + field(fields, 4), field(fields, 5));
        } else if (name.equals("setRearChannelDistanceNegotiation")) {  // N|name|ip|deviceId|channel|distance|...
            speaker.setRearDistance(field(fields, 3) + field(fields, 4), field(fields, 5));
        } else if (name.equals("stopAudioRedistributionNegotiation")) {
            speaker.setStatusBit(2, false);             // redistribution active
        } else if (name.startsWith("headFiConnect") || name.startsWith("headFiDisconnect")) {
            Speaker target = getSpeaker(field(fields, 3));  // N|name|ip|deviceId|...: it joins or leaves the TV audio
            if (target == null) {
                return false;
            }
            target.setStatusBit(26, name.startsWith("headFiConnect"));  // TV multiroom active
        } else if (name.equals("headFiInputSourceChangeRequestNegotiation")) {
            Speaker target = getSpeaker(field(fields, 3));  // N|name|ip|deviceId|source|...: it plays one of its inputs
            if (target == null || !Arrays.asList(target.getInputSources().split(",")).contains(field(fields, 4))) {
                return false;
            }
            target.setExternalInput(field(fields, 4));
        } else {
            return false;
        }
        return true;
    }

    private void applyBatchVolume(List<String> fields) {
        try {
            int count = Integer.parseInt(field(fields, 3));
            int levelsAt = 4 + count + 1;
            for (int i = 0; i < count && levelsAt + i < fields.size(); i++) {
                Speaker target = getSpeaker(fields.get(4 + i));
                if (target != null) {
                    target.setVolume(Integer.parseInt(fields.get(levelsAt + i)));
                }
            }
        } catch (NumberFormatException e) {
            // malformed: no change
        }
    }

    static void write(OutputStream out, List<List<String>> lines) throws IOException {
        if (lines.isEmpty()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (List<String> line : lines) {
            text.append(join(line)).append('\n');
        }
        out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    // ------------------------------------------------------------------ line format

    /** Splits a line at '|' (empty fields kept) and unescapes %XX in each field. */
    static List<String> split(String line) {
        List<String> fields = new ArrayList<String>();
        for (String raw : line.split("\\|", -1)) {
            fields.add(unescape(raw));
        }
        return fields;
    }

    /** Joins fields with '|', escaping % | \r \n in each. */
    static String join(List<String> fields) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                line.append('|');
            }
            String field = fields.get(i);
            for (int j = 0; j < field.length(); j++) {
                char c = field.charAt(j);
                if (c == '%') {
                    line.append("%25");
                } else if (c == '|') {
                    line.append("%7C");
                } else if (c == '\r') {
                    line.append("%0D");
                } else if (c == '\n') {
                    line.append("%0A");
                } else {
                    line.append(c);
                }
            }
        }
        return line.toString();
    }

    private static String join(List<String> parts, String separator) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (text.length() > 0) {
                text.append(separator);
            }
            text.append(part);
        }
        return text.toString();
    }

    private static String unescape(String field) {
        if (field.indexOf('%') < 0) {
            return field;
        }
        byte[] bytes = field.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[bytes.length];
        int n = 0;
        for (int i = 0; i < bytes.length; i++) {
            int hi = i + 2 < bytes.length ? Character.digit(bytes[i + 1], 16) : -1;
            int lo = i + 2 < bytes.length ? Character.digit(bytes[i + 2], 16) : -1;
            if (bytes[i] == '%' && hi >= 0 && lo >= 0) {
                out[n++] = (byte) (hi * 16 + lo);
                i += 2;
            } else {
                out[n++] = bytes[i];
            }
        }
        return new String(out, 0, n, StandardCharsets.UTF_8);
    }

    private static String field(List<String> fields, int index) {
        return index < fields.size() ? fields.get(index) : "";
    }

    static String hex(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }

    /** Hex (either case) to bytes; anything that is not hex gives no bytes. */
    static byte[] unhex(String text) {
        if (text.length() % 2 != 0) {
            return new byte[0];
        }
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int hi = Character.digit(text.charAt(2 * i), 16);
            int lo = Character.digit(text.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return new byte[0];
            }
            data[i] = (byte) (hi * 16 + lo);
        }
        return data;
    }

    /** The five XML entities the SDK escapes names with, back to their characters. */
    private static String unescapeXml(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    private static String abbreviate(String line) {
        return line.length() > 80 ? line.substring(0, 77) + "..." : line;
    }

    private static Thread daemon(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // ------------------------------------------------------------------ command line

    /**
     * <pre>
     * java standin.speakers.Speakers [--seconds N] [--image FILE] [SPEAKER...]
     *   SPEAKER = address,id,name,productId,mcuVersion[,volume[,bluetoothPhone[,inputSource...]]]
     *   bluetoothPhone  Bluetooth address of a phone connected to it over Bluetooth (empty: none)
     *   --seconds N   stop after N seconds (default: run until killed)
     *   --image FILE  write every complete MCU image to FILE
     * </pre>
     * Without SPEAKER arguments it plays {@link #defaultSpeakers()}.
     */
    public static void main(String[] args) throws Exception {
        long seconds = -1;
        File imageFile = null;
        List<Speaker> speakers = new ArrayList<Speaker>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--seconds") && i + 1 < args.length) {
                seconds = Long.parseLong(args[++i]);
            } else if (args[i].equals("--image") && i + 1 < args.length) {
                imageFile = new File(args[++i]);
            } else {
                String[] facts = args[i].split(",", 8);
                if (facts.length < 5) {
                    System.err.println("usage: Speakers [--seconds N] [--image FILE] "
                            + "[address,id,name,productId,mcuVersion[,volume[,bluetoothPhone[,inputSource...]]]]...");
                    System.exit(2);
                }
                Speaker speaker = new Speaker(facts[0], facts[1], facts[2], facts[3], facts[4]);
                if (facts.length >= 6) {
                    speaker.setVolume(Integer.parseInt(facts[5]));
                }
                if (facts.length >= 7) {
                    speaker.setBluetoothConnectedTo(facts[6]);
                }
                if (facts.length == 8) {
                    speaker.setInputSources(facts[7]);
                }
                speakers.add(speaker);
            }
        }
        if (speakers.isEmpty()) {
            speakers = defaultSpeakers();
        }
        final Speakers running;
        try {
            running = start(speakers, true, imageFile);
        } catch (SocketException e) {
            System.err.println("speakers: cannot listen (is another instance running?): " + e);
            System.exit(1);
            return;
        }
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                running.stop();
            }
        }));
        if (seconds >= 0) {
            Thread.sleep(seconds * 1000);
            running.stop();
        } else {
            Thread.currentThread().join();
        }
    }

    /**
     * A Gate_BR on 127.0.0.2 (MCU 1.020, needs an update), a Powergate_BR on 127.0.0.3 (MCU 1.045,
     * up to date) and two R1_BR on 127.0.0.4 (MCU 0.020, needs an update) and 127.0.0.5 (MCU 0.038,
     * the newest).
     */
    public static List<Speaker> defaultSpeakers() {
        List<Speaker> speakers = new ArrayList<Speaker>();
        speakers.add(new Speaker("127.0.0.2", "0022F0000001", "Gate 1", "Gate_BR", "1.020"));
        speakers.add(new Speaker("127.0.0.3", "0022F0000002", "PowerGate 1", "Powergate_BR", "1.045"));
        speakers.add(new Speaker("127.0.0.4", "0022F0000003", "Speaker 1", "R1_BR", "0.020"));
        speakers.add(new Speaker("127.0.0.5", "0022F0000004", "Speaker 2", "R1_BR", "0.038"));
        return speakers;
    }
}
