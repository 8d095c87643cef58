/* Stand-in for the appliance vendor's library (com.netbotz): an appliance speaker. */
package com.netbotz.parser.variable;

/** The appliance's speaker; audio is 16-bit signed little-endian mono PCM at getSampleRate() Hz. */
public class NbAudioOut extends Variable {
	public NbAudioOut(String id) { super(id); }
	public int getSampleRate() { return 8000; }
}
