/*
 * A stand-in for a Linquet Bluetooth tag device, written for the tests and the start command. It
 * plays the tag over Robolectric's Bluetooth socket shadows (their pipes): install(MAC) turns the
 * adapter on and bonds the device; when the app connects (TagController.connect, RFCOMM channel 1)
 * the phone announces the link (ACL_CONNECTED), and a background loop drains what the app writes
 * and answers its requests with one 4-byte frame 01 10 V (11+V), from the tag's own state. The
 * app's request frames carry no bytes, so the loop watches the app's tag.getLastCommand(): Battery
 * -> battery percentage, Version -> version, BatteryVoltage -> voltage code (33-72, 44 = 3.612 V),
 * upgrade -> 105, then 6 for each chunk written and 19 once the app sends only line ends (past the
 * end of its file). Any other command (AlarmOn, AlarmOff, AlarmBeep, AlarmSilent, AlarmHigh, unlinq)
 * gets one byte once the app has written nothing for 100 ms after choosing it (its frame, if any,
 * comes first), and again after each new write; the app's reader takes it as an acknowledgement
 * and nothing more.
 * press() and send() push tag events (101 button, 102, 103 low battery, 104, 106,
 * 4 shutting down: the tag is then off and refuses connects until comeBack()); goOutOfRange() drops
 * the link as a device does (ACL_DISCONNECTED) and refuses connects until comeBack(); heard() gives
 * what the app wrote. Robolectric does not shadow the hidden
 * BluetoothDevice.createRfcommSocket(int); Radio does, and is registered in
 * src/test/resources/robolectric.properties.
 */
package com.melvobex.linquet.tag;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.service.TagConnectionThread;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInTag {
    private static final Map<String, StandInTag> TAGS = new ConcurrentHashMap<>();
    private static final long ACK_QUIET = 100;

    private final String mac;
    private final BluetoothDevice device;
    /** The test's application: a later test's install() ends this stand-in. */
    private final Application application = RuntimeEnvironment.getApplication();
    private final Thread loop;
    private volatile boolean inRange = true;
    private volatile boolean stopped;
    private volatile int battery = 100;
    private volatile int voltageCode = 72;
    private volatile int version = 12;
    /** The app's lastCommand last seen, answered or to be acknowledged. */
    private String answered;
    /** When the command that stands is acknowledged (0: not due). */
    private long ackDue;
    private boolean upgrading;
    private ShadowBluetoothSocket link;
    private Tag appTag;
    private TagConnectionThread worker;
    private final ByteArrayOutputStream heard = new ByteArrayOutputStream();

    private StandInTag(String mac, BluetoothDevice device) {
        this.mac = mac;
        this.device = device;
        loop = new Thread(this::run, "StandInTag " + mac);
        loop.setDaemon(true);
    }

    /** Turns the phone's Bluetooth on, bonds the tag (upper-case MAC) and starts answering. */
    public static StandInTag install(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName("Linquet");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        for (StandInTag old : TAGS.values()) {
            if (old.mac.equals(mac) || old.application != RuntimeEnvironment.getApplication()) {
                old.stopped = true;
                TAGS.remove(old.mac);
            }
        }
        StandInTag tag = new StandInTag(mac, device);
        TAGS.put(mac, tag);
        tag.loop.start();
        return tag;
    }

    public String mac() {
        return mac;
    }

    /** Presses the tag's button (event 101). */
    public boolean press() {
        return send(101);
    }

    /**
     * Sends one event frame 01 10 code (11+code) over the live link, then leaves the app 50 ms to
     * read it alone. False when the tag is not connected (out of range, or no link yet).
     */
    public synchronized boolean send(int code) {
        if (!write(new byte[] {1, 0x10, (byte) code, (byte) (0x11 + code)})) {
            return false;
        }
        if (code == 4) {
            inRange = false;
        }
        pause(50);
        return true;
    }

    /** Answers a command with one byte, which the app's reader takes as an acknowledgement alone. */
    private synchronized void acknowledge() {
        if (write(new byte[] {6})) {
            pause(50);
        }
    }

    /** Writes the bytes over the live link; false when the tag is not connected. */
    private boolean write(byte[] bytes) {
        ShadowBluetoothSocket socket = liveLink();
        if (socket == null || !inRange) {
            return false;
        }
        try {
            socket.getInputStreamFeeder().write(bytes);
            socket.getInputStreamFeeder().flush();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /** The battery percentage the tag reports (0-100). */
    public void setBattery(int percent) {
        battery = percent;
    }

    /** The voltage code the tag reports: 33 (3.400 V) to 72 (4.200 V); 44 is 3.612 V. */
    public void setVoltageCode(int code) {
        voltageCode = code;
    }

    /** The firmware version the tag reports (12 is "1.2"). */
    public void setVersion(int code) {
        version = code;
    }

    /** What the app wrote to the tag since the last call (acks, wake bytes, firmware lines). */
    public byte[] heard() {
        synchronized (heard) {
            byte[] bytes = heard.toByteArray();
            heard.reset();
            return bytes;
        }
    }

    /** The tag leaves: the link drops (ACL_DISCONNECTED) and connects fail until comeBack(). */
    public void goOutOfRange() {
        // Only the broadcast and the refused writes and connects mark the drop here; the app's
        // socket is left open. On a device, a read on a dropped RFCOMM link fails with an
        // IOException.
        inRange = false;
        Intent intent = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /** The tag is back in range (or switched on again): the app's next connect succeeds. */
    public void comeBack() {
        inRange = true;
    }

    /** The socket of the app's live connection to this tag, once its reader runs. */
    private ShadowBluetoothSocket liveLink() {
        TagConnectionThread worker = worker();
        BluetoothSocket socket = worker == null ? null : worker.getSocket();
        return socket == null || !worker.running ? null : shadowOf(socket);
    }

    /**
     * The app's connection to this tag, looked up again only once it stops running: a tag takes
     * none of the app's locks (the app sends its commands while it holds CoreService's).
     */
    private synchronized TagConnectionThread worker() {
        if (worker == null || !worker.running) {
            appTag = CoreService.findTag(mac);
            worker = appTag == null ? null : appTag.getWorker();
        }
        return worker;
    }

    private void run() {
        while (!stopped) {
            try {
                step();
            } catch (RuntimeException | IOException e) {
                // The app tore the link down under us: look again.
            }
            pause(5);
        }
    }

    private void step() throws IOException {
        TagConnectionThread worker = worker();
        Tag tag = appTag;
        BluetoothSocket socket = worker == null ? null : worker.getSocket();
        if (socket == null) {
            return;
        }
        ShadowBluetoothSocket current = shadowOf(socket);
        if (current != link) {
            link = current;
            answered = null;
            ackDue = 0;
            upgrading = false;
            // The phone's Bluetooth tells the apps of the new link, as it does for a device.
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        byte[] written = drain(current.getOutputStreamSink());
        synchronized (heard) {
            heard.write(written, 0, written.length);
        }
        if (!inRange || !worker.running) {
            return;
        }
        String command = tag.getLastCommand();
        if ("upgrade".equals(command)) {
            if (!upgrading) {
                upgrading = true;
                send(105);
            } else if (written.length > 0) {
                send(onlyLineEnds(written) ? 19 : 6);
            }
            return;
        }
        upgrading = false;
        Integer value = "Battery".equals(command) ? Integer.valueOf(battery)
                : "Version".equals(command) ? Integer.valueOf(version)
                : "BatteryVoltage".equals(command) ? Integer.valueOf(voltageCode) : null;
        if (command == null) {
            return;
        }
        // A request is answered once. A command is acknowledged once the app has written nothing
        // for ACK_QUIET ms after choosing it, so its frame comes first; again after each new write.
        boolean fresh = !command.equals(answered);
        answered = command;
        long now = System.currentTimeMillis();
        if (value != null || "None".equals(command)) {
            ackDue = 0;
            if (fresh && value != null) {
                send(value);
            }
        } else if (fresh || written.length > 0) {
            ackDue = now + ACK_QUIET;
        } else if (ackDue != 0 && now >= ackDue) {
            ackDue = 0;
            acknowledge();
        }
    }

    /** Reads what the app wrote so far, waiting 20 ms for the rest of a write. */
    private static byte[] drain(InputStream sink) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (sink.available() > 0) {
            byte[] buffer = new byte[sink.available()];
            bytes.write(buffer, 0, sink.read(buffer));
            pause(20);
        }
        return bytes.toByteArray();
    }

    private static boolean onlyLineEnds(byte[] chunk) {
        for (byte b : chunk) {
            if (b != 0x0d && b != 0x0a) {
                return false;
            }
        }
        return true;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Gives the app's hidden createRfcommSocket(int) a socket that fails to connect while a tag is away. */
    @Implements(BluetoothDevice.class)
    public static class Radio extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice realDevice;

        @Implementation
        protected BluetoothSocket createRfcommSocket(int channel) throws IOException {
            BluetoothSocket socket = reflector(DeviceReflector.class, realDevice).createRfcommSocket(channel);
            StandInTag tag = TAGS.get(realDevice.getAddress());
            if (tag != null && !tag.inRange) {
                shadowOf(socket).setConnectException(new IOException("tag out of range"));
                socket.close();
            }
            return socket;
        }
    }

    @ForType(BluetoothDevice.class)
    interface DeviceReflector {
        @Direct
        BluetoothSocket createRfcommSocket(int channel) throws IOException;
    }
}
