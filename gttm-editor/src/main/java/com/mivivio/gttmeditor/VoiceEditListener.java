/*
 * Callbacks that Voices uses when a voice is added, with its color, or removed.
 */
package com.mivivio.gttmeditor;

import java.awt.Color;

public interface VoiceEditListener {
	public abstract void addVoice(Voices.Voice voice, Color color);

	public abstract void removeVoice(Voices.Voice voice);

}
