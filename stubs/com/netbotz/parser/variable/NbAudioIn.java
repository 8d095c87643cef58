/* Stand-in for the appliance vendor's library (com.netbotz): an appliance microphone. */
package com.netbotz.parser.variable;

/** The appliance's microphone; audio is 16-bit signed little-endian mono PCM at getSampleRate() Hz. */
public class NbAudioIn extends Variable {
	public NbAudioIn(String id) { super(id); }
	public int getSampleRate() { return 8000; }
}
