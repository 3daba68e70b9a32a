package stubs.midi;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * Stands in for the MIDI output ports that a machine's sound hardware or drivers register with
 * Java Sound: registered in META-INF/services, it offers the one port of MidiOutStandIn.
 */
public class MidiOutStandInProvider extends MidiDeviceProvider {

    private static final MidiOutStandIn DEVICE = new MidiOutStandIn();

    @Override
    public MidiDevice.Info[] getDeviceInfo() {
        // Always offers exactly one port, whatever sound hardware is present.
        return new MidiDevice.Info[] { DEVICE.getDeviceInfo() };
    }

    @Override
    public MidiDevice getDevice(MidiDevice.Info info) {
        if (!DEVICE.getDeviceInfo().equals(info))
            throw new IllegalArgumentException("not provided here: " + info);
        return DEVICE;
    }
}
