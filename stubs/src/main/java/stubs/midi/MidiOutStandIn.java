package stubs.midi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;

/**
 * Stands in for a MIDI output port (a sound card's or an external synthesizer's MIDI out), which
 * this machine does not have. Instead of sending the messages down a cable it writes each one it
 * receives while open to standard output, one line per message (channel, note, velocity and the
 * time in milliseconds since the port was opened), and keeps it in RECEIVED for tests to read.
 */
public class MidiOutStandIn implements MidiDevice {

    public static final String NAME = "MIDI stand-in (prints to standard output)";

    /** One message that reached the port; note and velocity hold the two data bytes. */
    public static final class Message {
        public final int command, channel, note, velocity;
        public final long millis;
        final String text;

        Message(MidiMessage m, long millis) {
            this.millis = millis;
            if (m instanceof ShortMessage) {
                ShortMessage s = (ShortMessage) m;
                command = s.getCommand();
                channel = s.getChannel() + 1;
                note = s.getData1();
                velocity = s.getData2();
                String data = " channel " + channel + " note " + note + " velocity " + velocity;
                if (command == ShortMessage.NOTE_ON)
                    text = "note on" + data;
                else if (command == ShortMessage.NOTE_OFF)
                    text = "note off" + data;
                else if (command == ShortMessage.CONTROL_CHANGE)
                    text = "control change channel " + channel + " controller " + note + " value " + velocity;
                else
                    text = "status " + command + " channel " + channel + " data " + note + " " + velocity;
            } else {
                command = m.getStatus();
                channel = note = velocity = -1;
                StringBuilder sb = new StringBuilder("message");
                for (byte b : m.getMessage())
                    sb.append(String.format(" %02X", b & 0xFF));
                text = sb.toString();
            }
        }

        @Override
        public String toString() {
            return "MIDI stand-in: " + text + " time " + millis + " ms";
        }
    }

    /** Every message received, in order of arrival. */
    public static final List<Message> RECEIVED = Collections.synchronizedList(new ArrayList<Message>());

    private final MidiDevice.Info info = new MidiDevice.Info(NAME, "stubs",
        "MIDI output port stand-in that prints every message it receives", "1.0") { };
    private final List<Receiver> receivers = new ArrayList<Receiver>();
    private long openedAt = -1;

    @Override
    public MidiDevice.Info getDeviceInfo() {
        return info;
    }

    @Override
    public synchronized void open() {
        if (openedAt < 0)
            openedAt = System.nanoTime();
    }

    /** Closing the port closes its receivers, as Java Sound's devices do. */
    @Override
    public synchronized void close() {
        openedAt = -1;
        receivers.clear();
    }

    @Override
    public synchronized boolean isOpen() {
        return openedAt >= 0;
    }

    @Override
    public synchronized long getMicrosecondPosition() {
        return openedAt < 0 ? -1 : (System.nanoTime() - openedAt) / 1000;
    }

    @Override
    public int getMaxReceivers() {
        return -1;
    }

    @Override
    public int getMaxTransmitters() {
        return 0;
    }

    @Override
    public synchronized Receiver getReceiver() {
        Receiver r = new Receiver() {
            @Override
            public void send(MidiMessage message, long timeStamp) {
                long position = getMicrosecondPosition();
                // a closed port, or a receiver closed with it, sends nothing, like a real port
                synchronized (MidiOutStandIn.this) {
                    // A message sent to a closed receiver or port is dropped here without error,
                    // whereas Java Sound's Receiver.send throws IllegalStateException when the
                    // receiver is closed.
                    if (position < 0 || !receivers.contains(this))
                        return;
                }
                Message m = new Message(message, position / 1000);
                RECEIVED.add(m);
                System.out.println(m);
            }

            @Override
            public void close() {
                synchronized (MidiOutStandIn.this) {
                    receivers.remove(this);
                }
            }
        };
        receivers.add(r);
        return r;
    }

    @Override
    public synchronized List<Receiver> getReceivers() {
        return new ArrayList<Receiver>(receivers);
    }

    @Override
    public Transmitter getTransmitter() throws MidiUnavailableException {
        throw new MidiUnavailableException("an output port has no transmitter");
    }

    @Override
    public List<Transmitter> getTransmitters() {
        return Collections.emptyList();
    }
}
