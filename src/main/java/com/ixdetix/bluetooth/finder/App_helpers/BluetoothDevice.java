package com.ixdetix.bluetooth.finder.App_helpers;

import android.bluetooth.BluetoothClass;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import uk.co.alt236.bluetoothlelib.resolvers.BluetoothClassResolver;

/**
 * Two instances are equal when their MAC strings match, so list lookups through indexOf find the
 * earlier entry for the same address.
 */
public class BluetoothDevice {
	private String name;
	private String mac;
	private int rssi;
	private long lastDiscovered;
	private int type;
	private int bondState;
	private int deviceClass;
	android.bluetooth.BluetoothDevice bluetooth_device;
	private boolean Is_LE_Device;
	/**
	 * Filled lazily by getBluetoothDeviceKnownSupportedServices and left out of serialization.
	 */
	private transient Set<BluetoothService> mServiceSet;

	// Static variables and function to handle devices with unknown names
	private static volatile int deviceNum = 0;
	/**
	 * Shared by every instance and keyed by MAC, so an unnamed device keeps the same generated or
	 * user-set name across rescans.
	 */
	private static volatile HashMap<String, String> deviceNames = new HashMap<String, String>();
	private static final Object lock = new Object(); // Synchronization lock
	
	public BluetoothDevice(String name, String mac, int rssi, int type) {
		this.name = name;
		this.mac = mac;
		this.rssi = rssi;
		this.type = type;
		this.lastDiscovered = new Date().getTime();
	}

	/**
	 * If any platform call throws, the stack trace is printed and the fields not yet assigned keep
	 * their defaults.
	 */
	public BluetoothDevice(android.bluetooth.BluetoothDevice bluetooth_device, int rssi, boolean Is_LE_Device) {
		try {
			this.mac = bluetooth_device.getAddress();
			this.type = bluetooth_device.getType();
			this.bondState = bluetooth_device.getBondState();
			this.bluetooth_device = bluetooth_device;
			this.Is_LE_Device = Is_LE_Device;
			// A device with no Bluetooth class is stored as UNCATEGORIZED instead of leaving zero.
			if(bluetooth_device.getBluetoothClass() != null){
				this.deviceClass = bluetooth_device.getBluetoothClass().getMajorDeviceClass(); 
			}else{
				this.deviceClass = BluetoothClass.Device.Major.UNCATEGORIZED;
			}
			this.rssi = rssi;
			this.lastDiscovered = new Date().getTime();
			// A null or empty platform name falls back to the shared name map.
			if(bluetooth_device.getName() != null  && !bluetooth_device.getName().isEmpty()){
				this.name = bluetooth_device.getName();
			}else{
				getNewName();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}

	public String getName() {
		return name;
	}

	/**
	 * Also records the name in the shared map, so a later unnamed sighting of this MAC reuses it,
	 * including any " (paired)" suffix.
	 */
	public void setName(String name) {
		this.name = name;
		deviceNames.put(mac, name);
	}

	public boolean is_LE_Device() {
		return Is_LE_Device;
	}

	public void set_LE_Device(boolean is_LE_Device) {
		Is_LE_Device = is_LE_Device;
	}

	public int getBondState() {
		return bondState;
	}

	public void setBondState(int bondState) {
		this.bondState = bondState;
	}
	
	public android.bluetooth.BluetoothDevice getBluetoothDevice() {
		return bluetooth_device;
	}

	public void setBluetoothDevice(android.bluetooth.BluetoothDevice  bluetooth_device) {
		this.bluetooth_device = bluetooth_device;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getRssi() {
		return rssi;
	}

	public String getRssiString() {
		// -32768 marks a device that is currently out of reach
		if(rssi == -32768) return "---";
		return String.valueOf(rssi);
	}

	public String getRange() {
		int range = 0;
		try {
			range = this.getRssi();
			// Thresholds are strict, so -65 gives "2m" and exactly -40 gives "1m".
			if (range > -40) {
				return "0.5m";
			} else if (range > -60) {
				return "1m";
			} else if (range > -70) {
				return "2m";
			} else if (range > -75) {
				return "3m";
			} else if (range > -80) {
				return "4m";
			} else if (range > -85) {
				return "5m";
			}
		} catch (Exception e) {
		}

		// Reached only when RSSI is -85 or lower: -87 gives "6m", while -90 and the -32768 marker
		// give "6+ m".
		if (range > -90)
			return "6m";

		return "6+ m";
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public long getLastDiscovered() {
		return lastDiscovered;
	}

	public void setLastDiscovered(long lastDiscovered) {
		this.lastDiscovered = lastDiscovered;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public int getDeviceClass() {
		return deviceClass;
	}

	public void setDeviceClass(int deviceClass) {
		this.deviceClass = deviceClass;
	}

	//  Compare current device to another device, compare by MAC
	@Override
	public boolean equals(Object det) {
		if(!(det instanceof BluetoothDevice)) return false;

		return this.mac.equals(((BluetoothDevice)det).mac);
	}

	/**
	 * Get a name for the device that does not have a name
	 */
	private void getNewName() {
		// Make sure that only one device a time
		// adds a unknown device to the map and generates a unique name for it
		synchronized (lock) {
			// If the map already contains the mac
			if(deviceNames.containsKey(mac)) {
				// Get the name from the map
				name = deviceNames.get(mac);
			}
			else {
				// Generate new name for the device
				deviceNum++;
				// The counter only grows under the lock, so the first unnamed MAC becomes "Unknown
				// Device (1)" and numbers are never reused.
				name = "Unknown Device (" + deviceNum + ")";
				// Put the name in the map
				deviceNames.put(mac, name);
			}
		}
	}
	/**
	 * Get name based on Bluetooth Class
	 * 
	 * @return Bluetooth device Class name.
	 */
	public String getBluetoothDeviceClassName() {
		// Needs a wrapped platform device; the name and MAC constructor leaves it unset. A device
		// with no Bluetooth class, or a device class of 0, is reported as "Unknown".
		if (bluetooth_device.getBluetoothClass() != null && bluetooth_device.getBluetoothClass().getDeviceClass() != 0) {
			return BluetoothClassResolver.resolveDeviceClass(bluetooth_device.getBluetoothClass().getDeviceClass());
		}
		else {
			return "Unknown";
		}
	}
	/**
	 * Get Major Device Class name
	 * 
	 * @return Major Device Class name.
	 */
	public String getBluetoothDeviceMajorClassName() {
		// A device with no Bluetooth class resolves as UNCATEGORIZED, as the constructor stores it.
		return BluetoothClassResolver.resolveMajorDeviceClass(bluetooth_device.getBluetoothClass() != null
				? bluetooth_device.getBluetoothClass().getMajorDeviceClass() : BluetoothClass.Device.Major.UNCATEGORIZED);
	}
	/**
	 * Get services supported by the Bluetooth device
	 * 
	 * @return services supported
	 */
	public Set<BluetoothService> getBluetoothDeviceKnownSupportedServices() {
		// Double-checked under this instance's monitor, so the set is built once and the same
		// object is returned afterwards.
		if (mServiceSet == null) {
			synchronized (this) {
				if (mServiceSet == null) {
					final Set<BluetoothService> result = new HashSet<>();
					for (final BluetoothService btService : BluetoothService.values()) {
						// A device with no Bluetooth class has no known services.
						if (bluetooth_device.getBluetoothClass() != null && bluetooth_device.getBluetoothClass().hasService(btService.getAndroidConstant())) {
							result.add(btService);
						}
					}
					// Wrapped read-only so callers cannot alter the cached set.
					mServiceSet = Collections.unmodifiableSet(result);
				}
			}
		}
		return mServiceSet;
	}
	/**
	 * Get Bond State of the Bluetooth device
	 * 
	 * @return Bond State of the give Bluetooth device
	 */
	public String getBluetoothDeviceBondState(){
		// Reads the live bond state from the platform device, not the stored bondState field.
		return resolveBondingState(bluetooth_device.getBondState());
	}
	/**
	 * This function resolves Bond State of a given bonding state.
	 * 
	 * @param bondingState The bonding state which should be resolved.
	 */
	private static String resolveBondingState(final int bondingState) {
	switch (bondingState) {
		case android.bluetooth.BluetoothDevice.BOND_BONDED:
			return "Paired";
		case android.bluetooth.BluetoothDevice.BOND_BONDING:
			return "Pairing";
		case android.bluetooth.BluetoothDevice.BOND_NONE:
			return "Unbonded";
		default:
			// Any value outside the three platform constants maps to "Unknown".
			return "Unknown";
		}
	}
}
