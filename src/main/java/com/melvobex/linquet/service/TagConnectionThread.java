/*
 * Reads and writes one tag's Bluetooth socket on its own thread. run() first sends an alarm-mode
 * request, then polls the input stream, checks each 2-, 3- or 4-byte frame against its checksum
 * and passes the payload byte to handleByte. handleByte reads that byte according to the tag's
 * last command, so most request methods set the command before writing and handleByte usually
 * resets it to "None" afterwards. Request methods write a frame and retry until the read loop sets
 * the shared acknowledged flag or a retry limit runs out. A firmware upgrade streams a hex asset
 * three lines at a time, driven by the tag's replies while the last command is "upgrade".
 */
package com.melvobex.linquet.service;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Process;

import com.melvobex.linquet.LinquetActivity;
import com.melvobex.linquet.activity.AlarmPopup;
import com.melvobex.linquet.activity.TagSettingsActivity;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.util.AppPrefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

public final class TagConnectionThread extends Thread {
    /**
     * Becomes true only at the end of run()'s startup sequence. handleByte ignores every byte
     * while it is false, and close(), terminate() or a read IOException clear it to end the read
     * loop.
     */
    public boolean running;
    /**
     * Index of the next line of the hex asset to read. It moves forward three per chunk, steps
     * back three when a chunk is resent, and returns to 0 on restart or when the upgrade ends.
     */
    private int hexLineIndex;
    Tag tag;
    private Context context;
    private Context assetContext;
    private BluetoothSocket socket;
    boolean debugEnabled = false;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Set by the read loop whenever any bytes arrive, valid or not, and polled by the retry loops
     * so they stop resending.
     */
    private boolean acknowledged;
    /**
     * Counts attempts in the current retry loop; the read loop also resets it to 0 on every read.
     */
    private int retryCount;
    /**
     * Tracks progress within the upgrade as firstLineOfChunk * 10 plus the number of sends of that
     * chunk; sendNextChunk ends the upgrade once the last digit passes 8.
     */
    private int messageCounter;
    private final int headerSize = 8;
    private static int defaultTimeout = 30;
    private final int maxAttempts = 3;
    /**
     * shouldShowLowBatteryPopup applies its popup-count limits only to readings above this value.
     */
    private static int lowBatteryThreshold = 8;
    private LinquetApiClient notifier;
    /**
     * Set when the tag answers the upgrade request with 19; read through getLastTimestamp().
     */
    private long lastTimestamp = 0;
    /**
     * Static, so this flag and alarmStartTime are shared by every tag's thread, and a second tag's
     * alarm sees the first one's start time.
     */
    public static boolean alarmRinging= false;
    public static long alarmStartTime = 0;
    /**
     * Battery readings below this percentage also trigger a battery-voltage broadcast.
     */
    private static int batteryCheckLevel = 70;

    /**
     * Only fetches the socket streams; nothing is read until start() runs run(). The tag is marked
     * not connected whether or not the streams were obtained.
     */
    public TagConnectionThread(Context context, Tag tag, BluetoothSocket socket) {
        this.running = false;
        this.acknowledged = false;
        this.retryCount = 0;
        this.messageCounter = 0;
        this.hexLineIndex = 0;
        notifier = null;
        this.tag = tag;
        this.context = context;
        this.socket = socket;
        try {
            this.inputStream = this.socket.getInputStream();
            this.outputStream = this.socket.getOutputStream();
            if (debugEnabled) {
                String temp = "Connection thread started for tag" + tag.getMac();
            }
            tag.setConnected(false);
        } catch (IOException e) {
            // On failure the tag is detached from this worker and the streams stay null.
            this.tag.setConnected(false);
            this.running = false;
            this.tag.setWorker(null);

            if (debugEnabled) {
                String tempMessage = "B1> Trapped BT Disconnection event for  tag" + tag.getMac();
            }
        }
    }

    /**
     * Interprets one payload byte. Battery, Version, BatteryVoltage and upgrade replies are chosen
     * by the tag's last command, and any other command falls to the general switch for
     * tag-initiated codes. Does nothing until run() has set running.
     */
    private void handleByte(byte val) {
        if (this.running) {
            if ("Battery".equals(this.tag.getLastCommand())) {
                if (debugEnabled) {
                    String tempMessage = "Received battery level " + val + " form tag" + tag.getMac();
                }

                // A Java byte is signed, so a reading of 101..127 is clamped to 100 and a negative
                // one to 0.
                if (val > 100) {
                    val = 100;
                }

                if (val <= 0) {
                    val = 0;
                }

                this.tag.setAlerted(false);
                String tempVal = String.valueOf(val);
                boolean needsRecheck = false;

                // A stored value of "N/A" skips the comparison, so the first reading is always
                // accepted. Otherwise the old value must parse as a number. Example: old "80", new
                // 40 gives a difference of -40, whose size 40 is at least 35, so a recheck is
                // needed unless one is already under way.
                if (!this.tag.getBattery().equals("N/A")) {
                    double oldValueDbl = Double.valueOf(this.tag.getBattery());
                    double newValueDbl = Double.valueOf(tempVal);
                    double difference = (newValueDbl - oldValueDbl);

                    if (difference > 0) {
                        needsRecheck = difference >= 35 && !tag.isConnecting();
                    } else {
                        needsRecheck = (difference * -1) >= 35 && !tag.isConnecting();
                    }
                }

                if (debugEnabled) {
                    String tempMessage = "The new battery leavl is jumped over 35%? " + needsRecheck;
                }

                // A jump of 35 points or more is not stored. It is parked as the pending battery
                // value and a recheck is broadcast, with connecting set so the next jump does not
                // start a second recheck.
                if (needsRecheck) {
                    this.tag.setConnecting(true);
                    this.tag.setPendingBattery(String.valueOf(val));
                    Intent intent = new Intent();
                    intent.setAction(CoreService.recheckBatteryLevelAction);
                    intent.putExtra("mac_address", this.tag.getMac());
                    this.context.sendBroadcast(intent);
                } else {
                    // Example: old "60", new 50 gives a 10-point change, so "50" is stored.
                    // Because 50 is below 70, the voltage-check broadcast below also goes out.
                    this.tag.setBattery(String.valueOf(val));
                    this.tag.setAlerted(false);
                    this.tag.setConnecting(false);

                    if (val < batteryCheckLevel) {
                        if (debugEnabled) {
                            String tempMessage = "Send CoreService.BROADCASE_CHECKBATTERYVOLTAGE for tag" + tag.getMac();
                        }

                        Intent intent = new Intent();
                        intent.setAction(CoreService.batteryVoltageAction);
                        intent.putExtra("mac_address", this.tag.getMac());
                        this.context.sendBroadcast(intent);
                    }
                }
            } else if ("Version".equals(this.tag.getLastCommand())) {
                // Converting to a String and back yields the same int, so a negative byte is
                // stored as a negative version.
                String fwVersion = String.valueOf(val);
                int ver = Integer.parseInt(fwVersion);
                this.tag.setFirmwareVersion(ver);
            } else if ("BatteryVoltage".equals(this.tag.getLastCommand())) {
                double batteryVoltage = 0;

                if (debugEnabled) {
                    String tempMessage = "Returned Voltage is " + val + ", 33~72";
                }

                // Maps raw readings 33..72 to a voltage in volts, for example 50 to 3.738. Any
                // other reading leaves 0, which is then stored as "0.0".
                switch (val) {
                    case 33:
                        batteryVoltage = 3.400;
                        break;

                    case 34:
                        batteryVoltage = 3.402;
                        break;

                    case 35:
                        batteryVoltage = 3.423;
                        break;

                    case 36:
                        batteryVoltage = 3.444;
                        break;

                    case 37:
                        batteryVoltage = 3.465;
                        break;

                    case 38:
                        batteryVoltage = 3.500;
                        break;

                    case 39:
                        batteryVoltage = 3.507;
                        break;

                    case 40:
                        batteryVoltage = 3.528;
                        break;

                    case 41:
                        batteryVoltage = 3.549;
                        break;

                    case 42:
                        batteryVoltage = 3.570;
                        break;

                    case 43:
                        batteryVoltage = 3.600;
                        break;

                    case 44:
                        batteryVoltage = 3.612;
                        break;

                    case 45:
                        batteryVoltage = 3.633;
                        break;

                    case 46:
                        batteryVoltage = 3.654;
                        break;

                    case 47:
                        batteryVoltage = 3.675;
                        break;

                    case 48:
                        batteryVoltage = 3.700;
                        break;

                    case 49:
                        batteryVoltage = 3.717;
                        break;

                    case 50:
                        batteryVoltage = 3.738;
                        break;

                    case 51:
                        batteryVoltage = 3.759;
                        break;

                    case 52:
                        batteryVoltage = 3.800;
                        break;

                    case 53:
                        batteryVoltage = 3.801;
                        break;

                    case 54:
                        batteryVoltage = 3.822;
                        break;

                    case 55:
                        batteryVoltage = 3.843;
                        break;

                    case 56:
                        batteryVoltage = 3.864;
                        break;

                    case 57:
                        batteryVoltage = 3.900;
                        break;

                    case 58:
                        batteryVoltage = 3.906;
                        break;

                    case 59:
                        batteryVoltage = 3.927;
                        break;

                    case 60:
                        batteryVoltage = 3.948;
                        break;

                    case 61:
                        batteryVoltage = 3.969;
                        break;

                    case 62:
                        batteryVoltage = 4.000;
                        break;

                    case 63:
                        batteryVoltage = 4.011;
                        break;

                    case 64:
                        batteryVoltage = 4.032;
                        break;

                    case 65:
                        batteryVoltage = 4.053;
                        break;

                    case 66:
                        batteryVoltage = 4.074;
                        break;

                    case 67:
                        batteryVoltage = 4.100;
                        break;

                    case 68:
                        batteryVoltage = 4.116;
                        break;

                    case 69:
                        batteryVoltage = 4.137;
                        break;

                    case 70:
                        batteryVoltage = 4.1598;
                        break;

                    case 71:
                        batteryVoltage = 4.179;
                        break;

                    case 72:
                        batteryVoltage = 4.200;
                        break;
                }

                if (debugEnabled) {
                    String tempMessage = "current battery voltage value is " + batteryVoltage + "" + tag.getMac();
                }

                this.tag.setBatteryVoltage(String.valueOf(batteryVoltage));
            } else if ("upgrade".equals(this.tag.getLastCommand())) {
                // The last command stays "upgrade" after these cases, because the reset at the end
                // of handleByte skips it. Only 19, 107 or an abort in sendNextChunk set it back to
                // "None".
                switch (val) {
                    // Answers the tag, rewinds the line index and counter to the start, stamps the
                    // time, and tells TagSettingsActivity with message 3. Setting "None" here
                    // means the following bytes go to the general switch until the command is set
                    // to "upgrade" again.
                    case 19:
                        this.sendUpgradeStart();
                        this.hexLineIndex = 0;
                        this.messageCounter = 0;
                        this.lastTimestamp = System.currentTimeMillis();
                        this.tag.setLastCommand("None");
                        TagSettingsActivity.notifyHandler(3, null);
                        break;

                    // Sends the next three lines, or ends the upgrade if the current chunk has
                    // been sent too often.
                    case 6:
                        this.sendNextChunk();
                        break;

                    case 21:
                        if (this.hexLineIndex > 0) {
                            for (int i = 0; i < 3; i++) {
                                if (this.hexLineIndex > 0) {
                                    this.hexLineIndex--;
                                }
                            }
                        }

                        this.sendNextChunk();
                        break;

                    // Handled the same way as 104 in the general switch, so this reply is still
                    // answered during an upgrade.
                    case 104:
                        this.tag.setAlerted(true);
                        this.sendBatteryLevelConfirm();
                        break;

                    case 105:
                        if (this.hexLineIndex > 0) {
                            this.hexLineIndex = 0;
                        }

                        this.writeBytes(this.readNextHexLines());
                        this.advanceProgress();
                        this.startUpgradeTimeout();
                        break;

                    // Ends the upgrade: the indices are cleared, the command returns to "None" and
                    // TagSettingsActivity gets message 9.
                    case 107:
                        if (debugEnabled) {

                        }

                        if (this.hexLineIndex > 0) {
                            this.hexLineIndex = 0;
                            this.messageCounter = 0;
                        }

                        this.tag.setLastCommand("None");
                        TagSettingsActivity.notifyHandler(9, null);
                        break;
                }
            } else {
                // Handles codes the tag sends without a pending command. This includes replies
                // while the last command is AlarmOn, AlarmOff, unlinq or a similar command not
                // matched above.
                switch (val) {
                    // The answer to the tag is sent with its own retries before the shutdown
                    // broadcast goes out.
                    case 4:
                        if (debugEnabled) {
                            String tempMessage = "got shutdowncry msg from the tag  " + tag.getMac();
                        }

                        this.sendShutdownCommand();

                        if (debugEnabled) {
                            String tempMessage = "broadcase shutdowncry msg for the tag  " + tag.getMac();
                        }

                        Intent shutdownIntent = new Intent();
                        shutdownIntent.setAction(CoreService.shutdownCryAction);
                        shutdownIntent.putExtra("mac_address", this.tag.getMac());
                        this.context.sendBroadcast(shutdownIntent);
                        break;

                    // The acknowledgement thread starts even when the tag is busy; only the alarm
                    // handling below is skipped.
                    case 101:
                        AlarmAckThread alarmAckThread = new AlarmAckThread(this);
                        alarmAckThread.start();

                        if (!this.tag.isBusy()) {
                            this.tag.setLastCommand("AlarmOn");
                            LinquetActivity.sendMessage(5, this.tag.getMac());

                            // With no popup instance, a fresh alarm is broadcast to Alarming. The
                            // shared start time is set only if no alarm is already timed, and the
                            // alarm counter in preferences is incremented.
                            if (AlarmPopup.instance == null) {
                                if (alarmStartTime == 0) {
                                    alarmRinging = true;
                                    alarmStartTime = System.currentTimeMillis();
                                }

                                Intent intent = new Intent(this.context, Alarming.class);
                                intent.setAction(CoreService.alarmingAction);
                                intent.putExtra("mac_address", this.tag.getMac());
                                this.context.sendBroadcast(intent);

                                AppPrefs.incrementVlpAlarm(context);
                            } else {
                                // With a popup open, a first signal starts the shared timer. A
                                // later signal more than 2000 ms after the start stops the popup's
                                // alarm and clears the timer. Example: a 101 arriving 2500 ms
                                // after the first stops it, while one at 1500 ms leaves it
                                // ringing.
                                if (alarmStartTime == 0) {
                                    alarmRinging = true;
                                    alarmStartTime = System.currentTimeMillis();
                                } else {
                                    long alarmLife = System.currentTimeMillis() - alarmStartTime;

                                    // If the alarm has been on for over 2 seconds then reset the alarm timer.
                                    if (alarmLife > 2000) {
                                        alarmRinging = false;
                                        alarmStartTime = 0;
                                        AlarmPopup.stopAlarm();
                                    }
                                }

                                // Runs in both inner branches whenever a popup instance exists.
                                AlarmPopup.reset();
                            }
                        }

                        break;

                    // The acknowledgement is sent on its own thread, so the read loop is not held
                    // up by its retries.
                    case 102:
                        TagAckThread tagAckThread = new TagAckThread(this);
                        tagAckThread.start();
                        break;

                    // Marks the battery low and asks for a voltage check; the 50 ms sleep holds
                    // the read loop briefly before returning.
                    case 103:
                        LowBatteryConfirmThread lowBatteryThread = new LowBatteryConfirmThread(this);
                        lowBatteryThread.start();

                        try {
                            this.tag.setBatteryLow();
                            Intent intent = new Intent();
                            intent.setAction(CoreService.batteryVoltageAction);
                            intent.putExtra("mac_address", this.tag.getMac());
                            this.context.sendBroadcast(intent);
                            Thread.sleep(50);
                        } catch (InterruptedException ex) {
                        }
                        // lastCommand is left as it is: the voltage check started above may have
                        // asked for the voltage during the sleep.
                        return;

                    case 104:
                        this.tag.setAlerted(true);
                        this.sendBatteryLevelConfirm();
                        break;

                    // Confirms on a separate thread and tells LinquetActivity with message 6.
                    case 106:
                        ConfirmExtraCommandThread confirmExtraThread = new ConfirmExtraCommandThread(this);
                        confirmExtraThread.start();
                        LinquetActivity.sendMessage(6, this.tag.getMac());
                        break;
                }
            }

            // Leaves the tag ready for unsolicited codes after every non-upgrade reply, so a reply
            // that arrives late is read by the general switch.
            if (!"upgrade".equals(this.tag.getLastCommand())) {
                this.tag.setLastCommand("None");
            }
        }
    }

    /**
     * An IOException is dropped here, so callers see a failed write only as a missing
     * acknowledgement. Only the read loop's IOException ends the thread.
     */
    void writeBytes(byte[] bytes) {
        try {
            this.outputStream.write(bytes);
        } catch (IOException e) {
        }
    }

    /**
     * Reads the static flag, so it reflects an alarm on any tag, not just this one.
     */
    public static boolean isAlarmRinging() {
        return alarmRinging;
    }

    /**
     * The confirmation and its retries run on a separate thread, keeping handleByte and the read
     * loop free.
     */
    private void sendBatteryLevelConfirm() {
        BatteryLevelConfirmThread confirmThread = new BatteryLevelConfirmThread(this);
        confirmThread.start();
    }

    /**
     * Called from the read loop itself, so acknowledged cannot be set by a reply while it runs. It
     * writes twice, 50 ms apart, unless another thread's read sets the flag.
     */
    private void sendShutdownCommand() {
        this.acknowledged = false;
        this.retryCount = 0;

        while ((this.acknowledged != true) && (this.retryCount < 2)) {
            this.acknowledged = false;
            byte[] bufShutdownC = {};
            this.writeBytes(bufShutdownC);

            this.retryCount++;

            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * The loop condition retryCount <= 0 allows exactly one write, followed by a 500 ms pause.
     */
    private void sendUpgradeStart() {
        this.acknowledged = false;
        this.retryCount = 0;

        while ((this.acknowledged != true) && (this.retryCount <= 0)) {
            this.acknowledged = false;
            byte[] bufUpgradeStart = {};
            this.writeBytes(bufUpgradeStart);
            this.retryCount++;

            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Reopens the hex asset on each call and scans from the first line to hexLineIndex, so every
     * call costs a read up to that line. Needs assetContext from startUpgrade(). Without it the
     * exception is caught and null is returned.
     */
    private byte[] readHexLine() {
        AssetManager assets = null;

        String line = null;

        try {
            assets = this.assetContext.getResources().getAssets();
            InputStreamReader ins = new InputStreamReader(assets.open("app_linquet.hex"));
            BufferedReader reader = new BufferedReader(ins);
            int counter;
            counter = 0;

            while ((line = reader.readLine()) != null) {
                char[] lineArray = line.toCharArray();

                // Each char is cast to a byte, which keeps its low 8 bits; for ASCII characters
                // the byte equals the character code.
                if (counter == this.hexLineIndex) {
                    byte[] tempBytes = new byte[line.length() + 2];
                    for (int i = 0; i < line.length(); i++) {
                        tempBytes[i] = ((byte) lineArray[i]);
                    }
                    // Every line sent to the tag ends with CR LF.
                    tempBytes[line.length()] = 0x0d;
                    tempBytes[line.length() + 1] = 0x0a;
                    reader.close();
                    return tempBytes;
                }

                counter++;
            }

            // Past the last line only CR LF is returned, so reading beyond the end of the file
            // still sends a 2-byte terminator.
            reader.close();
            byte[] buffer = new byte[]{0x0d, 0x0a};
            return buffer;
        } catch (Exception e) {
        }
        // Reached only after an exception; readNextHexLines then adds nothing for this line but
        // still advances the index.
        return null;
    }

    /**
     * Counts every line of the asset to get the share of 100 that one line represents, rounded
     * half-up to two decimals. Example: 400 lines give 0.25. If the asset cannot be read, the
     * result is 0.0.
     */
    private double computeUpgradePercent() {
        double percent = 0;
        AssetManager am = null;
        try {
            am = this.assetContext.getResources().getAssets();
            String fileName = "app_linquet.hex";
            InputStreamReader ins = new InputStreamReader(am.open(fileName));
            BufferedReader reader = new BufferedReader(ins);
            String line = null;
            double total = 0;

            do {
                line = reader.readLine();

                if (line != null) {
                    total++;
                } else {
                    break;
                }
            } while (true);
            reader.close();

            double eachPercent = 100.0 / total;
            percent = eachPercent;
        } catch (Exception e) {
        }

        // Built from the double value, so the scale of 2 rounds the binary value of 100 / total,
        // not its decimal text.
        BigDecimal bigDecimal = new BigDecimal(percent);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);

        return bigDecimal.doubleValue();
    }

    /**
     * Called right after three lines are sent, so hexLineIndex minus 3 (floored at 0) is the first
     * line of the chunk just sent. The counter is set to offset * 10 + 1 for a new chunk and
     * increased by one for a resend of the same chunk.
     */
    private void advanceProgress() {
        int offset = this.hexLineIndex;

        if (offset > 0) {
            for (int i = 0; i < 3; i++) {
                if (offset > 0) {
                    offset--;
                }
            }
        }

        if ((this.messageCounter - offset * 10 > 0) && (this.messageCounter - offset * 10 <= 10)) {
            this.messageCounter++;
        } else {
            this.messageCounter = offset * 10 + 1;
        }
    }

    private void sendNextChunk() {
        int divider = this.messageCounter / 10 * 10;

        if (this.messageCounter - divider <= 8) {
            this.writeBytes(this.readNextHexLines());
            // Progress is the per-line share times the lines already sent. Example: 0.25 times
            // index 3 gives 0.75, sent to TagSettingsActivity as "0.75" with message 8.
            double percent = this.computeUpgradePercent() * this.hexLineIndex;
            TagSettingsActivity.notifyHandler(8, String.valueOf(percent));
            advanceProgress();
        } else {
            if (this.hexLineIndex > 0) {
                this.hexLineIndex = 0;
                this.messageCounter = 0;
            }

            this.tag.setLastCommand("None");
            TagSettingsActivity.notifyHandler(9, null);
        }
    }

    /**
     * The timeout runs on its own thread and receives this worker, so it can act on the upgrade
     * state while this thread keeps reading.
     */
    private void startUpgradeTimeout() {
        UpgradeTimeoutThread timeoutThread = new UpgradeTimeoutThread(this);
        timeoutThread.start();
    }

    private byte[] readNextHexLines() {
        byte[] tempBytes = null;

        for (int i = 0; i < 3; i++) {
            byte[] tempBuf = this.readHexLine();
            ArrayList list = new ArrayList(0);
            list.clear();

            // The buffer is rebuilt through a list on each pass, so it holds the bytes of all
            // lines read so far in order.
            if ((tempBytes != null) && (tempBytes.length > 0)) {
                for (int j = 0; j < tempBytes.length; j++) {
                    list.add(Byte.valueOf(tempBytes[j]));
                }
            }

            if ((tempBuf != null) && (tempBuf.length > 0)) {
                for (int j = 0; j < tempBuf.length; j++) {
                    list.add(Byte.valueOf(tempBuf[j]));
                }
            }

            tempBytes = new byte[list.size()];

            for (int j = 0; j < list.size(); j++) {
                tempBytes[j] = (Byte) list.get(j);
            }

            this.hexLineIndex++;
        }

        String linestring = new String(tempBytes);
        return tempBytes;
    }

    /**
     * Sets the command first so a reply is routed correctly, writes a single zero byte, pauses 1
     * ms, then sends the frame up to 6 times 250 ms apart until the read loop acknowledges.
     */
    public final void sendAlarmOff() {
        this.tag.setLastCommand("AlarmOff");
        this.acknowledged = false;
        this.retryCount = 0;
        byte[] buf = new byte[1];

        this.writeBytes(buf);

        try {
            Thread.sleep(1);
        } catch (InterruptedException ex) {
        }

        while ((this.acknowledged != true) && (this.retryCount < 6)) {
            this.acknowledged = false;
            byte[] bufAlarmOff = new byte[]{0x01, 0x10, 0x00, 0x11};
            this.writeBytes(bufAlarmOff);
            this.retryCount++;

            try {
                Thread.sleep(250);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Must run before any hex line is read, since it sets the context whose assets hold the hex
     * file. After a one-byte write and a 100 ms pause it clears any earlier progress, marks the
     * command "upgrade" so replies reach the upgrade switch, sends the start request and starts
     * the timeout thread.
     */
    public final void startUpgrade(Context context) {
        this.assetContext = context;
        this.acknowledged = false;
        byte[] buf = new byte[1];
        this.writeBytes(buf);

        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
        }

        if (this.hexLineIndex > 0) {
            this.hexLineIndex = 0;
            this.messageCounter = 0;
        }

        this.tag.setLastCommand("upgrade");
        byte[] bufUpgradeStart = {};
        this.writeBytes(bufUpgradeStart);

        this.tag.setLastUpdated(System.currentTimeMillis());
        this.startUpgradeTimeout();
    }

    /**
     * Up to 6 attempts 250 ms apart after a one-byte write and a 100 ms pause; it stops early once
     * the read loop sees any reply.
     */
    public final void sendAlarmOn() {
        this.tag.setLastCommand("AlarmOn");
        this.acknowledged = false;
        this.retryCount = 0;
        byte[] buf = new byte[1];
        this.writeBytes(buf);

        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
        }

        while ((this.acknowledged != true) && (this.retryCount < 6)) {
            this.acknowledged = false;
            byte[] bufAlarmOn = {};
            this.writeBytes(bufAlarmOn);
            this.retryCount++;

            try {
                Thread.sleep(250);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * No leading one-byte write; up to 2 attempts 800 ms apart.
     */
    public final void sendAlarmBeep() {
        this.tag.setLastCommand("AlarmBeep");
        this.acknowledged = false;
        this.retryCount = 0;

        while ((this.acknowledged != true) && (this.retryCount < 2)) {
            this.acknowledged = false;
            byte[] bufAlarmOn = {};

            this.writeBytes(bufAlarmOn);

            if (debugEnabled) {
                String tempMessage = "request alarm beep to " + this.tag.getMac();
            }

            this.retryCount++;

            if (debugEnabled) {
                String tempMessage = "retryTimes = " + this.retryCount;
            }

            try {
                Thread.sleep(800);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Up to 3 attempts 800 ms apart after a one-byte write and a 1 ms pause.
     */
    public final void sendAlarmSilent() {
        this.tag.setLastCommand("AlarmSilent");
        this.acknowledged = false;
        this.retryCount = 0;
        byte[] buf = new byte[1];
        this.writeBytes(buf);

        try {
            Thread.sleep(1);
        } catch (InterruptedException ex) {
        }

        while ((this.acknowledged != true) && (this.retryCount < 3)) {
            this.acknowledged = false;
            byte[] bufAlarmOn = {};

            this.writeBytes(bufAlarmOn);

            if (debugEnabled) {
                String tempMessage = "request alarm silent to " + this.tag.getMac();
            }

            this.retryCount++;

            if (debugEnabled) {
                String tempMessage = "retryTimes = " + this.retryCount;
            }

            try {
                Thread.sleep(800);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Up to 9 attempts 250 ms apart, the most of any alarm request here.
     */
    public final void sendAlarmHigh() {
        this.tag.setLastCommand("AlarmHigh");
        this.acknowledged = false;
        this.retryCount = 0;
        byte[] buf = new byte[1];
        this.writeBytes(buf);

        try {
            Thread.sleep(1);
        } catch (InterruptedException ex) {
        }

        while ((this.acknowledged != true) && (this.retryCount < 9)) {
            this.acknowledged = false;
            byte[] bufAlarhOn = {};
            this.writeBytes(bufAlarhOn);
            this.retryCount++;

            try {
                Thread.sleep(250);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Up to 5 attempts 500 ms apart.
     */
    public final void sendUnlink() {
        this.acknowledged = false;
        this.retryCount = 0;
        byte[] buf = new byte[1];
        this.writeBytes(buf);

        try {
            Thread.sleep(1);
        } catch (InterruptedException ex) {
        }

        // "unlinq" matches no branch in handleByte, so a reply to this request is read by the
        // general switch.
        this.tag.setLastCommand("unlinq");

        while ((this.acknowledged != true) && (this.retryCount < 5)) {
            this.acknowledged = false;
            byte[] bufUnlink = {};
            this.writeBytes(bufUnlink);
            this.retryCount++;

            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Sends once with no retry. The command is set after the pause and just before the write, so a
     * reply arriving during the pause is still read under the previous command.
     */
    public final void requestBattery() {
        this.acknowledged = false;
        byte[] buf = new byte[1];
        this.writeBytes(buf);

        try {
            Thread.sleep(80);
        } catch (InterruptedException ex) {
        }

        this.tag.setLastCommand("Battery");
        byte[] bufBattery = {};
        this.writeBytes(bufBattery);

        if (debugEnabled) {
            String tempMessage = "sent battery level command to " + this.tag.getMac();
        }
    }

    /**
     * Single attempt, with the same command-then-write order as requestBattery(); the reply byte
     * is stored as the firmware version.
     */
    public final void requestVersion() {
        this.acknowledged = false;
        byte[] buf = new byte[1];
        this.writeBytes(buf);

        try {
            Thread.sleep(80);
        } catch (InterruptedException ex) {
        }

        this.tag.setLastCommand("Version");
        byte[] bufVersion = {};
        this.writeBytes(bufVersion);
    }

    /**
     * The loop condition retryCount <= 0 allows one attempt, followed by a 200 ms wait.
     */
    public final void requestBatteryVoltage() {
        this.tag.setLastCommand("BatteryVoltage");
        this.acknowledged = false;
        this.retryCount = 0;
        byte[] buf = new byte[1];
        this.writeBytes(buf);

        try {
            Thread.sleep(10);
        } catch (InterruptedException ex) {
        }

        while ((this.acknowledged != true) && (this.retryCount <= 0)) {
            this.acknowledged = false;
            byte[] bufBattery = {};
            this.writeBytes(bufBattery);
            this.retryCount++;

            if (debugEnabled) {
                String tempMessage = "send battery voltage request to " + this.tag.getMac();
            }

            if (debugEnabled) {
                String tempMessage = "battery value retryTimes = " + this.retryCount;
            }

            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Stops the read loop, then releases the tag and the socket. Each stream and the socket are
     * closed separately, so one IOException does not stop the others.
     */
    public final void close() {
        this.running = false;

        // The read loop sleeps 10 ms when idle, so 30 ms gives it time to see running as false
        // before tag becomes null; the loop also checks tag for null.
        try {
            Thread.sleep(30);
        } catch (InterruptedException ex) {
        }

        this.tag = null;

        if (this.socket != null) {
            try {
                if (this.socket.getInputStream() != null) {
                    this.socket.getInputStream().close();
                    this.inputStream = null;
                }
            } catch (IOException e) {
            }

            try {
                if (this.socket.getOutputStream() != null) {
                    this.socket.getOutputStream().close();
                    this.outputStream = null;
                }
            } catch (IOException e) {
            }

            try {
                this.socket.close();
            } catch (IOException e) {
            }

            this.socket = null;
        }
    }

    /**
     * Returns null after close() or clearSocket().
     */
    public final BluetoothSocket getSocket() {
        return this.socket;
    }

    /**
     * Drops the reference without closing it, after which close() skips all socket cleanup because
     * it checks for null.
     */
    public final void clearSocket() {
        this.socket = null;
    }

    public final long getLastTimestamp() {
        return this.lastTimestamp;
    }

    /**
     * Blocks until run() returns. It must be called from another thread, because joining the
     * current thread waits forever.
     */
    public final void terminate() {
        if (this.debugEnabled) {
        }

        this.running = false;

        this.interrupt();

        try {
            this.join();
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Returns false when no battery reading exists. Readings at or below lowBatteryThreshold
     * always return true without touching the count. Above it, the first two calls show the popup,
     * and the second also records the time.
     */
    public final boolean shouldShowLowBatteryPopup() {
        boolean ifToShow = true;

        if (!this.tag.getBattery().equals("N/A")) {
            int tempBattery = Integer.valueOf(this.tag.getBattery());
            int count = this.tag.getLowBatteryPopupCount();

            if (debugEnabled) {
                String message = ">>run pop up low battery battery alarm " + this.tag.getLowBatteryPopupCount()
                        + "times, for tag " + this.tag.getMac();
            }

            // Example: with a battery of "20", count 0 becomes 1 and the popup shows; count 1
            // becomes 2, the time is stored and the popup shows.
            if (tempBattery > lowBatteryThreshold) {
                if (count <= 0) {
                    if (debugEnabled) {
                        String message = ">>popup low battery battery alarm " + this.tag.getLowBatteryPopupCount()
                                + " times, for tag " + this.tag.getMac();
                    }

                    this.tag.setLowBatteryPopupCount(count + 1);

                    if (debugEnabled) {
                        String message = ">>popup low battery battery alarm " + this.tag.getLowBatteryPopupCount()
                                + " times, for tag " + this.tag.getMac();
                    }
                } else if (count == 1) {
                    this.tag.setLowBatteryPopupCount(this.tag.getLowBatteryPopupCount() + 1);
                    this.tag.setLastSeen(System.currentTimeMillis());

                    if (debugEnabled) {
                        String message = ">>popup low battery battery alarm " + this.tag.getLowBatteryPopupCount()
                                + " times, for tag " + this.tag.getMac();
                    }

                    if (debugEnabled) {
                        String message = ">>popup low battery battery alarm time stamp: " + this.tag.getLastSeen()
                                + ", for tag " + this.tag.getMac();
                    }
                } else if (count > 1) {
                    // With count 2 and the last popup one hour ago, 3,600,000 ms is within the
                    // 7,200,000 ms limit, so the popup is suppressed. After three hours the count
                    // drops back to 1, so the next call re-records the time.
                    long lastTime = this.tag.getLastSeen();
                    long durationTime = System.currentTimeMillis() - lastTime;

                    // Suppress the popup within two hours of the last one.
                    if (durationTime <= 7200000L) {
                        if (debugEnabled) {
                            String message = ">>popup low battery battery alarm " + this.tag.getLowBatteryPopupCount()
                                    + "times, for tag " + this.tag.getMac();
                        }

                        ifToShow = false;
                    } else {
                        this.tag.setLowBatteryPopupCount(1);
                        this.tag.setLastSeen(0);
                    }
                } else {
                    ifToShow = false;
                }
            }
        } else {
            ifToShow = false;
        }

        return ifToShow;
    }

    /**
     * Runs the startup sequence, then the polling read loop, until running is cleared, the tag is
     * released or a read fails.
     */
    @Override
    public final void run() {
        if (this.debugEnabled) {
        }

        // Foreground priority keeps frame handling responsive while this thread polls every 10 ms.
        Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
        this.tag.setConnected(false);
        this.tag.setWorker(this);
        this.tag.setAlarming(false);
        this.tag.setLastCommand("None");

        LinquetActivity.sendMessage(1, this.tag.getMac());

        // The global alarm-all preference overrides the tag's own mode and forces mode 1, the
        // silent request.
        if (AppPrefs.isAlarmAll(context)) {
            this.tag.setAlarmMode(1);
        }

        // The read loop has not started yet, so nothing on this thread sets acknowledged. Each
        // request here runs its full retry count unless another thread's read sets it, for example
        // 3 attempts 800 ms apart for mode 1.
        if (this.tag.getAlarmMode() == 1) {
            sendAlarmSilent();
        } else if (this.tag.getAlarmMode() == 2) {
            sendAlarmBeep();
        } else if (this.tag.getAlarmMode() == 3) {
            sendAlarmHigh();
        } else {
            // With no mode set, a beep is sent after one second only if the tag is not marked
            // lost; a lost tag just has the mark cleared.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
            }

            if (!this.tag.isLost()) {
                sendAlarmBeep();
            } else {
                this.tag.setLost(false);
            }
        }

        // The API client is created here, not in the constructor, and reports this tag with the
        // value "1".
        this.notifier = new LinquetApiClient(this.context);
        this.notifier.updateTag(tag, "1");

        if (AlarmPopup.isPopupActive()) {
            AlarmPopup.stopAlarm();
        }

        // A reconnect is counted once in the "vlp_reconnect" preference and then cleared on the
        // tag.
        if (this.tag.isReconnecting()) {
            SharedPreferences.Editor editor = this.context.getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE).edit();
            editor.putInt("vlp_reconnect", AppPrefs.getVlpReconnect(this.context) + 1);
            editor.commit();
            this.tag.setReconnecting(false);
        }

        // Set only now, so handleByte acts only on bytes that arrive after startup.
        this.running = true;

        // Reused for every read; a read that fills more than 4 bytes is treated as a bad sequence.
        byte[] buffer = new byte[100];

        while ((this.tag != null) && (this.running)) {
            try {
                // Non-blocking poll: the thread reads only when bytes are waiting, which lets a
                // cleared running flag stop the loop within about 10 ms.
                if (this.inputStream.available() > 0) {
                    if (this.debugEnabled) {
                    }

                    int bytecount = this.inputStream.read(buffer);

                    // Any read, even one with a bad checksum, counts as an acknowledgement and
                    // resets the retry counter.
                    this.acknowledged = true;
                    this.retryCount = 0;

                    // Single-byte reads are ignored.
                    if ((this.tag != null) && (bytecount != 1)) {
                        if (bytecount == 2) {
                            // Two-byte frame: the payload plus 17 must equal the second byte.
                            // Example: payload 5 needs a second byte of 22. The sum is compared as
                            // an int against a signed byte, so it must stay within -128..127 to
                            // match.
                            if ((buffer[0] + 17) == buffer[1]) {
                                this.handleByte(buffer[0]);
                            } else if (this.debugEnabled) {
                            }
                        } else if (bytecount == 3) {
                            boolean debug = this.debugEnabled;

                            // Three-byte frame: the first byte plus 16 plus the payload must equal
                            // the third byte. Example: 1 and 101 need a third byte of 118.
                            if ((buffer[0] + 16 + buffer[1]) == buffer[2]) {
                                this.handleByte(buffer[1]);
                            } else if (this.debugEnabled) {
                            }
                        } else if (bytecount == 4) {
                            if (this.debugEnabled) {
                                String tempMessage = "Correct message sequence " + buffer[0] + " " + buffer[1] + " " + buffer[2]
                                        + " " + buffer[3] + " from the tag " + this.tag.getMac();
                            }

                            // Four-byte frame: the sum of the first three bytes must equal the
                            // fourth, and the payload is the third. Example: 1, 16, 104 need 121.
                            if ((buffer[0] + buffer[1] + buffer[2]) == buffer[3]) {
                                this.handleByte(buffer[2]);

                                if (this.debugEnabled) {
                                    String tempMessage = "Correct message from the tag " + buffer[2];
                                }
                            } else if (this.debugEnabled) {
                                String errorMessage = "Wrong checksum value from the tag " + this.tag.getMac();
                            }
                        } else if (this.debugEnabled) {
                            String errorMessage = "Wrong message sequence from the tag (over 4 bytes) " + this.tag.getMac();
                        }
                    }
                } else {
                    // Idle wait between polls. An interrupt from terminate() cuts it short and the
                    // loop then sees running as false.
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                    }
                }
            } catch (IOException e) {
                // A read error ends the loop without closing the socket; that is left to close().
                this.running = false;

                if (this.debugEnabled) {
                }
            }
        }
    }
}
