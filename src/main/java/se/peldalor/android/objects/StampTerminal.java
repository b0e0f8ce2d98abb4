/*
 * Serializable holder of a terminal's id, name and URL string.
 */
package se.peldalor.android.objects;

import java.io.Serializable;

public class StampTerminal implements Serializable {
	public int mTerminalId = 0;
	public String mTerminalName = "";
	public String mTerminalUrlStr = "";
}
