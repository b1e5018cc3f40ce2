// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves:
// the lights and the vibra motor of the device. The emulator has neither, so there is
// nothing to drive.
package com.nokia.mid.ui;

public class DeviceControl {

	public static void setLights(int light, int level) {
	}

	public static void startVibra(int frequency, int duration) {
	}
}
