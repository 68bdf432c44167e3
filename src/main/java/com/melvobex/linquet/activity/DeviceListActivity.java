package com.melvobex.linquet.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.melvobex.linquet.R;
import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.util.DeviceItem;
import com.melvobex.linquet.util.TitleDetailIconAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This Activity lists paired devices and devices detected in the area
 * after discovery.
 */
public class DeviceListActivity extends Activity {

	private static final Boolean debug = false;
	// Return Intent extra
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	public static String EXTRA_DEVICE_NAME = "device_name";

	// Member fields
	private BluetoothAdapter bluetoothAdapter;

	/**
	 * Newly discovered devices
	 */
	List devices = new ArrayList();
	
	TitleDetailIconAdapter deviceAdapter;
	Button scanButton;

	/**
	 * Listener for devices clicked in the list.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new DeviceClickListener(this);
	
	/**
	 * Restarts discovery: a running scan is cancelled first. The button stays disabled while
	 * scanning.
	 */
	final void startScan(){

		// Indicate scanning in the title
		setProgressBarIndeterminateVisibility(true);
		setTitle(getString(R.string.message_1602).toString());

		scanButton.setText("Scan");
		scanButton.setEnabled(false);
		
		// If we're already discovering, stop it
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}

		// Request discover from BluetoothAdapter
		bluetoothAdapter.startDiscovery();		
	}

	/**
	 * Returns true if no item in the list has the given detail text.
	 */
	static boolean isNewDevice(DeviceListActivity activity, String detail) {
		int count = activity.deviceAdapter.getCount();
		if (count != 0) {
			for (int index = 0; index < count; index++) {
				if (detail.equals(((DeviceItem) activity.deviceAdapter.getItem(index)).getDetail())) {
					return false;
				}
			}
			return true;
		}
		return true;
	}
	
	/*
	 * Broadcast receiver for the bluetooth devices found.
	 */
	private final BroadcastReceiver discoveryReceiver = new DeviceDiscoveryReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup the window
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.device_list);

		// Set result CANCELED in case the user backs out
		setResult(Activity.RESULT_CANCELED);

		// Initialize the button to perform device discovery
		scanButton = (Button) findViewById(R.id.button_scan);
		scanButton.setOnClickListener(new DeviceRescanClickListener(this));

		// Initialize the device list adapter
		deviceAdapter = new TitleDetailIconAdapter(this);

		// Find and set up the ListView for the devices
		ListView deviceListView = (ListView) findViewById(R.id.devices);
		deviceListView.setAdapter(deviceAdapter);
		deviceListView.setOnItemClickListener(itemClickListener);

		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// One receiver is registered for two actions. The single unregisterReceiver() in onDestroy
		// removes both registrations.
		this.registerReceiver(discoveryReceiver, filter);

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(discoveryReceiver, filter);

		// Get the local Bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Get a set of currently paired devices
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

		// If there are paired devices, add each one to the ArrayAdapter
		if (pairedDevices.size() > 0) {
			Map tags = CoreService.getTags(this);
			Iterator iterator = pairedDevices.iterator();
			while(iterator.hasNext()) {
				BluetoothDevice device = (BluetoothDevice) iterator.next();
				
				/*
				 * Only add Linquet devices that aren't already known as tags.
				 * Linquet devices are named 'BTAlertor', 'LINQUET...' or 'Linquet'.
				 */
				if (tags.get(device.getAddress()) == null &&
						("BTAlertor".equals(device.getName()) ||
							(device.getName() != null && device.getName().startsWith("LINQUET")) || "Linquet".equals(device.getName())
							)
					) {
					DeviceItem item = new DeviceItem(device.getName(), getString(R.string.message_1601).toString(), R.drawable.tag_default);
					deviceAdapter.add(item);
					devices.add(device);
				}
			}
		} 

		// Start scan when the application is created
		startScan();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Make sure we're not doing discovery anymore
		if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}

		// Unregister broadcast listeners
		this.unregisterReceiver(discoveryReceiver);
	}

}
