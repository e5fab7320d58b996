/*
 * Shows two lists of Bluetooth devices: the bonded ones, filled once the layout is set, and the
 * ones a discovery finds, filled by a broadcast receiver. The receiver is registered from onCreate
 * to onDestroy and updates the second list, the title and the scan button while a scan runs. Both
 * lists share one click listener, which takes the address from the end of the tapped row and
 * returns it to the caller.
 */
package com.callatec.android.extractor.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.callatec.DataExporter;
import com.callatec.FlagHolder;
import com.callatec.MenuController;
import com.callatec.OpentachApplication;
import com.callatec.PreferenceStore;
import com.callatec.R;
import com.callatec.database.FileRepository;
import com.callatec.report.TachoStorage;
import com.callatec.res.LayoutIds;
import com.callatec.res.ViewIds;

/**
 * Lists the paired Bluetooth devices and those a scan finds. Picking one finishes with RESULT_OK
 * and its MAC address in EXTRA_DEVICE_ADDRESS; leaving without a pick gives RESULT_CANCELED.
 */
public class BluetoothDeviceListBaseActivity extends Activity {

	/**
	 * Key of the result extra, whose value is a 17-character address such as 00:11:22:33:44:55.
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	protected OpentachApplication appMode;
	protected MenuController menuController;
	protected FileRepository fileRepository;
	protected PreferenceStore preferenceStore;
	protected DataExporter exporter;
	protected TachoStorage appServices;
	protected FlagHolder flagSingleton;
	/**
	 * Disabled by startScan and enabled again when discovery finishes; neither place checks it for
	 * null, so it must be assigned before a scan starts.
	 */
	protected Button scanButton;

	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Created in onContentChanged, so the receiver and startScan rely on the layout being set
	 * first.
	 */
	private ArrayAdapter<String> newDevices;

	private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String entry = describe(device);
				// Bonded devices are skipped because the paired list already shows them, and
				// getPosition stops a device reported more than once from being listed twice in
				// one scan.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED && newDevices.getPosition(entry) < 0) {
					newDevices.add(entry);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				setTitle(R.string.select_device);
				// An empty result gets a placeholder row, which the click listener ignores.
				if (newDevices.getCount() == 0) {
					newDevices.add(getString(R.string.none_found));
				}
				scanButton.setEnabled(true);
			}
		}
	};

	private final AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String entry = ((TextView) view).getText().toString();
			// Rows read "name\naddress", so the last 17 characters are the address: for
			// "Cable\n00:11:22:33:44:55" (23 characters) this is substring(6). Math.max keeps a
			// shorter row from giving a negative index.
			String address = entry.substring(Math.max(0, entry.length() - 17));
			// The "none found" rows carry no address.
			if (!BluetoothAdapter.checkBluetoothAddress(address)) {
				return;
			}
			// A running discovery slows a new connection, so it is stopped before the caller gets
			// the address.
			bluetoothAdapter.cancelDiscovery();
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, address));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so that leaving by any path without a pick reports RESULT_CANCELED; a click
		// replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(discoveryReceiver, filter);
	}

	/**
	 * Fills the lists once the layout is set; the scan button scans again.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		ArrayAdapter<String> paired = new ArrayAdapter<String>(this, LayoutIds.bluetooth_device_name);
		newDevices = new ArrayAdapter<String>(this, LayoutIds.bluetooth_device_name);
		ListView pairedList = (ListView) findViewById(ViewIds.paired_devices);
		pairedList.setAdapter(paired);
		pairedList.setOnItemClickListener(deviceClickListener);
		ListView newList = (ListView) findViewById(ViewIds.new_devices);
		newList.setAdapter(newDevices);
		newList.setOnItemClickListener(deviceClickListener);
		findViewById(ViewIds.button_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startScan();
			}
		});
		for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
			paired.add(describe(device));
		}
		if (paired.getCount() == 0) {
			paired.add(getString(R.string.none_paired));
		}
	}

	/**
	 * Starts a new scan; the devices it finds are added to the second list.
	 */
	protected void startScan() {
		setTitle(R.string.scanning);
		scanButton.setEnabled(false);
		newDevices.clear();
		// A running scan is cancelled first, so startDiscovery begins a fresh one whose results
		// fill the list that was just cleared.
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		bluetoothAdapter.startDiscovery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a scan that is still running, then unregisters so that no broadcast reaches the
		// destroyed activity.
		bluetoothAdapter.cancelDiscovery();
		unregisterReceiver(discoveryReceiver);
	}

	private static String describe(BluetoothDevice device) {
		// A null name prints as "null", but the address still ends the row, which the click
		// listener depends on.
		return device.getName() + "\n" + device.getAddress();
	}
}
