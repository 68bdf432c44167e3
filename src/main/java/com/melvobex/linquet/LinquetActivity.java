/*
 * Shows the list of tracked tags and keeps CoreService running. It asks the user to turn on
 * Bluetooth while tags exist and it is off. onCreate wires the adapter, the toolbar click
 * listeners and the static handler, then fills the list from CoreService's stored tags. onResume
 * re-shows the Bluetooth prompt, onStop cancels open dialogs, and onDestroy clears the static
 * handler so sendMessage stops delivering. The static helpers take the activity as an argument so
 * that listener and thread classes can drive its dialogs, wake lock and keyguard state.
 */
package com.melvobex.linquet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.melvobex.linquet.activity.DeviceListActivity;
import com.melvobex.linquet.activity.GlobleSettingsActivity;
import com.melvobex.linquet.activity.IntroductionLinkTag;
import com.melvobex.linquet.activity.TagListAdapter;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.util.AppPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class LinquetActivity extends Activity {
	private ListView deviceList;
	TagListAdapter adapter;
	/**
	 * Static, so every instance and the service share one handler: onCreate sets it, onDestroy
	 * nulls it, and sendMessage checks for null before posting.
	 */
	public static Handler handler = null;
	BluetoothAdapter bluetoothAdapter = null;
	private AlertDialog bluetoothDialog=null;
	PowerManager.WakeLock wakeLock;
	KeyguardManager keyguardManager;
	KeyguardManager.KeyguardLock keyguardLock;
	/**
	 * showLowBatteryAlert sets this to false when it shows a battery dialog, and resetBatteryAlert
	 * sets it back to true.
	 */
	boolean batteryAlertAllowed = true;
	/**
	 * onStop cancels this dialog if it is still showing; onDestroy drops the reference.
	 */
	AlertDialog pendingDialog=null;
	boolean startupComplete = false;
	
	// Comma separated names of the tags already alerted for low battery
	static String alertedDevices = "";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Start service
		if(CoreService.instance==null) {
			// Runs only when CoreService.instance is null, and sends a stop request before the
			// start.
			this.stopService(new Intent(this, CoreService.class));
			this.startService(new Intent(this, CoreService.class));
		}
		// Get local Bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Notify if the device doesn't support Bluetooth
		if (bluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			// Finishing and returning here skips all view, adapter and handler setup for a device
			// without Bluetooth.
			finish();
			return;
		} else {
			// Keep the soft keyboard hidden
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			adapter = new TagListAdapter(this);
			deviceList = (ListView) findViewById(R.id.device_list);
			deviceList.setAdapter(adapter);
			deviceList.setOnItemClickListener(new LinquetItemClickListener(this));
			bluetoothDialog = this.buildBluetoothDialog(this);
			if(!bluetoothAdapter.isEnabled() && !adapter.isEmpty() && bluetoothDialog!=null) {
				AlertDialog confirm = this.buildBluetoothDialog(this);
				confirm.show();
			}
			ImageView map = (ImageView) findViewById(R.id.map);
			map.setOnClickListener(new LinquetsDisplayClickListener(this));
			ImageView settings = (ImageView) findViewById(R.id.settings);
			settings.setOnClickListener(new SettingsClickListener(this));
			ImageView add = (ImageView) findViewById(R.id.add);
			add.setOnClickListener(new DeviceScanClickListener(this));
			ImageView order = (ImageView) findViewById(R.id.order);
			order.setOnClickListener(new OrderLinkClickListener(this));
			// The handler is installed before the list is filled, so service messages reach this
			// instance from then on.
			LinquetActivity.handler = new LinquetMessageHandler(this);
			// Clearing first means restoreTags does not add tags twice when onCreate runs again.
			adapter.clear();
			restoreTags();
			startupComplete = true;
			
			// The first-use date is saved only when none is stored, so later launches keep the
			// first value.
			String date = AppPrefs.getFirstDateText(this);
        	if(date==null)
        		AppPrefs.saveFirstDate(this);
			
			// With no tags, this sets CoreService.alarmFlag and shows the welcome text with its
			// first 19 characters bold, 1.2 times larger and yellow; otherwise the flag is
			// cleared.
			if(adapter.isEmpty()) {
				CoreService.alarmFlag = true;
				SpannableString spantext = new SpannableString ( this.getString(R.string.message_1503) );
				spantext.setSpan(new StyleSpan(Typeface.BOLD), 0, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spantext.setSpan(new RelativeSizeSpan(1.2F), 0, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spantext.setSpan(new ForegroundColorSpan(0xFFFFFF00), 0, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				Dialog confirm = new AlertDialog.Builder(this)
				.setMessage(spantext)
				.setPositiveButton(("OK"), new CloseDialogListener(this))
				.create();
				confirm.show();
			}
			else
				CoreService.alarmFlag = false;
		}
	}
	
	/**
	 * Adds each stored tag whose needs-update flag is false, skipping the others; a null
	 * collection leaves the list unchanged.
	 */
	void restoreTags() {
		Collection values = CoreService.getTagValues(LinquetActivity.this);
		if(values!=null) {
			for(Iterator iter = values.iterator(); iter.hasNext();) {
				Tag tag = (Tag) iter.next();
				if(!tag.isNeedsUpdate())
					adapter.add(tag);
			}
		}
	}

	void startNetworkSync() {
		CoreService.resetSyncState(this);
	}

	/**
	 * Not cancelable, so only its buttons close it: "Not Now" goes to CancelDialogListener and
	 * "Ok" goes to EnableBluetoothListener.
	 */
	private AlertDialog buildBluetoothDialog(Activity activity) {

		return new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Bluetooth disabled")
				.setCancelable(false)
				.setMessage("Please enable your bluetooth.")
				.setNegativeButton("Not Now", new CancelDialogListener(this))
				.setPositiveButton("Ok", new EnableBluetoothListener(this)).create();
	}

	public final AlertDialog createConfirmDialog(Activity activity, String title) {

		return new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false)
				.setTitle(title)
				.setMessage(this.getString(R.string.message_1501))
				.setNegativeButton(this.getString(R.string.message_1504), new CancelDialogListener(this))
				.setPositiveButton(this.getString(R.string.message_1505), new DismissDialogListener(this)).create();
	}
	
	/**
	 * Same text as buildBluetoothDialog, but its buttons go to CloseDialogListener and
	 * EnableBluetoothScanListener.
	 */
	public final AlertDialog createBluetoothDialog(Activity activity) {

		return new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Bluetooth disabled")
				.setCancelable(false)
				.setMessage("Please enable your bluetooth.")
				.setNegativeButton("Not Now", new CloseDialogListener(this))
				.setPositiveButton("Ok", new EnableBluetoothScanListener(this)).create();
	}

	static AlertDialog createLogoutDialog(LinquetActivity activity, Activity owner) {
		// The form is inflated from the activity, and the dialog can belong to another owner. The
		// same view goes to both button listeners.
		View view = LayoutInflater.from(activity).inflate(R.layout.logoutform, null);
		return new AlertDialog.Builder(owner)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Enter your password")
				.setCancelable(false)
				.setView(view)
				.setNegativeButton("Cancel", new DismissPasswordDialogListener(activity, view))
				.setPositiveButton("Logout", new PasswordConfirmListener(activity, view)).create();
	}

	/**
	 * commit writes synchronously, so the password is stored under "password" in the named
	 * preferences before LogoutTask starts.
	 */
	static void savePasswordAndLogout(LinquetActivity activity, String password) {
		SharedPreferences.Editor editor = activity.getSharedPreferences(
				activity.getString(R.string.parmeter_LinquetPreferences), Context.MODE_PRIVATE).edit();
		editor.putString("password", password);
		editor.commit();
		new LogoutTask(activity, activity).execute(new String[0]);
	}

	/**
	 * Wakes the screen and lifts the keyguard. It shows one battery dialog per tag name until
	 * alertedDevices is cleared, and starts a BatteryAlertThread on every call.
	 */
	static void showLowBatteryAlert(LinquetActivity activity, String tagName) {
		// Wake the screen and unlock the keyguard to show the alert
		if(activity.wakeLock==null) {
			PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
			activity.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "LinquetActivity");
			activity.wakeLock = powerManager.newWakeLock(
					PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "LinquetActivity");
			// Acquired only when no wake lock exists yet; releaseWakeLock drops it.
			activity.wakeLock.acquire();
		}
		activity.keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		// Only one keyguard lock at a time; reenableKeyguard nulls it so the next alert disables
		// the keyguard again.
		if(activity.keyguardLock==null) {
			activity.keyguardLock = activity.keyguardManager.newKeyguardLock("LinquetActivity");
			if(activity.keyguardLock!=null)
				activity.keyguardLock.disableKeyguard();
		}
		// Alert only once per tag
		String entry = tagName.concat(",");
		// A leading comma on both sides makes names match whole entries only. For example, with
		// "Keys,Bag," the check is whether ",Keys,Bag," contains ",Bag,", which is true, while the
		// name "ag" looks for ",ag," and finds nothing.
		if(!("," + alertedDevices).contains("," + entry)) {
			alertedDevices = alertedDevices + entry;
			activity.batteryAlertAllowed = false;
			new AlertDialog.Builder(activity)
				.setIcon(R.drawable.tag_battery)
				.setCancelable(false)
				.setTitle(tagName)
				.setMessage("Low Battery! Please charge your Linquet.\n")
				.setPositiveButton("OK", new LowBatteryDismissListener(activity, tagName))
				.create().show();
		}
		// This is started even when the tag was already alerted and no dialog was shown.
		new BatteryAlertThread(activity).start();
	}

	/**
	 * Nulling the lock after re-enabling makes showLowBatteryAlert create a fresh one for the next
	 * alert.
	 */
	static void reenableKeyguard(LinquetActivity activity) {
		if(activity.keyguardLock!=null) {
			activity.keyguardLock.reenableKeyguard();
			activity.keyguardLock = null;
		}
	}

	static void releaseWakeLock(LinquetActivity activity) {
		// Releases only a lock that is held, then clears the field so the next alert builds and
		// acquires a new one.
		if(activity.wakeLock!=null && activity.wakeLock.isHeld()) {
			activity.wakeLock.release();
			activity.wakeLock = null;
		}
	}

	static void resetBatteryAlert(LinquetActivity activity) {
		activity.batteryAlertAllowed = true;
	}

	/**
	 * Reads the same preference key that case 4 of onActivityResult writes. The default of 1 keeps
	 * the introduction on until 0 is stored.
	 */
	static boolean isIntroductionEnabled(LinquetActivity activity) {
		return activity.getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE)
				.getInt("introduction_linktag", 1) == 1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Result of the device picker. The extras carry the chosen tag's address and name.
		case 2:
			if(resultCode == Activity.RESULT_OK) {
				// Get device address
				String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				String name = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME);
				for(int i=0;i<adapter.getCount();i++) {
					Tag current = (Tag) adapter.getItem(i);
					if(address.equals(current.getMac()) && current.isVibrating()) {
						adapter.remove(current);
					}
					if(address.equals(current.getMac())) {
						adapter.remove(current);
					}
					else {
						Toast.makeText(this, this.getString(R.string.message_1508), Toast.LENGTH_SHORT).show();
					}
				}
				// Register the new tag
				CoreService.addNewTag(this, address, name);
				CoreService.fetchTagData(this, address);
				// Rebuilds the list from the current entries, minus any whose name equals the
				// fixed placeholder text, then appends the tag CoreService holds for this address,
				// so the new tag comes last.
				List<Tag> oldTags = new ArrayList<Tag>();
				for(int i=0;i<adapter.getCount();i++) {
					Tag foundTag = (Tag) adapter.getItem(i);
					if(!"add a new Linquet to track".equals(foundTag.getName())) {
						oldTags.add(foundTag);
					}
				}
				oldTags.add(CoreService.findTag(address));
				adapter.clear();
				for(Tag t:oldTags) {
					adapter.add(t);
				}
			}
			break;
		// Result of the introduction screen. Any SHOW_INTRO value other than 1 stores 0, which
		// turns isIntroductionEnabled off. The device picker then opens with request code 2, so
		// its result arrives in case 2.
		case 4:
			if(resultCode == Activity.RESULT_OK) {
				int result = data.getExtras().getInt(IntroductionLinkTag.SHOW_INTRO);
				if(result!=1) {
					SharedPreferences prefs = this.getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("introduction_linktag", 0);
					editor.commit();
				}
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				startActivityForResult(serverIntent, 2);
				
				break;
			}
			
		}

	}

	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-shows the same Bluetooth prompt each time the screen returns, as long as Bluetooth is
		// off and tags are listed.
		if(!bluetoothAdapter.isEnabled() && !adapter.isEmpty() && !bluetoothDialog.isShowing()) {
			this.bluetoothDialog.show();
		}
		// Same rule as in onCreate: the alarm flag is true only while the list is empty.
		if(adapter.isEmpty())
			CoreService.alarmFlag = true;
		else
			CoreService.alarmFlag = false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0, 1 and 2 match the cases in onOptionsItemSelected.
		MenuItem item0 = menu
				.add(Menu.NONE, 0, 0, R.string.settings);
		item0.setShortcut('0', 's').setIcon(android.R.drawable.ic_menu_preferences);
		MenuItem share = menu
				.add(Menu.NONE, 1, 1, R.string.share);
		share.setShortcut('1', 'd').setIcon(android.R.drawable.ic_menu_share);
		MenuItem item2 = menu
				.add(Menu.NONE, 2, 2, R.string.logout);
		item2.setShortcut('1', 'l').setIcon(android.R.drawable.ic_lock_power_off);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 1 shows a loading spinner and any other id shows the log-off spinner; neither can be
		// cancelled by the user.
		ProgressDialog progressDialog = null;
		if(id == 1) 
			progressDialog = ProgressDialog.show(LinquetActivity.this,
					"", "Loading...", true);
		else 
			progressDialog = ProgressDialog.show(LinquetActivity.this,
					"", "Log off...", true);
		progressDialog.setCancelable(false);
		return progressDialog;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			Intent serverIntent = new Intent(this, GlobleSettingsActivity.class);
			startActivity(serverIntent);
		break;
		case 1:
				Intent itn = new Intent (Intent.ACTION_SEND);
				itn.putExtra (Intent.EXTRA_SUBJECT, "Share");
				itn.putExtra (Intent.EXTRA_TEXT, "Linquet > Home https://home.example/");
				itn.setType ("text/plain");
				startActivity(Intent.createChooser(itn, "share it via..."));
		break;
		case 2:
			// Logout needs confirmation: "Yes" goes to ShowDialogListener and "No" just dismisses.
			Dialog confirm = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setCancelable(false)
			.setMessage(this.getString(R.string.message_1502))
			.setNegativeButton("No", new DismissDialogListener(this))
			.setPositiveButton(
					"Yes",
					new ShowDialogListener(this)).create();
			confirm.show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Emptying the list lets each tag raise a low-battery dialog again after the activity has
		// been stopped.
		LinquetActivity.alertedDevices = "";
		if(bluetoothDialog!=null && bluetoothDialog.isShowing())
			bluetoothDialog.cancel();
		if(pendingDialog!=null && pendingDialog.isShowing())
			pendingDialog.cancel();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.adapter = null;
		// Once the handler is null, sendMessage drops messages instead of posting to a destroyed
		// activity.
		LinquetActivity.handler = null;
		this.bluetoothDialog = null;
		this.pendingDialog = null;
	}
	
	/**
	 * Posts the code with the tag's MAC in a bundle under "linquetTag". When no handler is set,
	 * the message is silently dropped.
	 */
	public static void sendMessage(int code, String mac) {
		if(LinquetActivity.handler!=null) {
			Message message = LinquetActivity.handler.obtainMessage(code);
			Bundle bundle = new Bundle();
			bundle.putString("linquetTag", mac);
			message.setData(bundle);
			LinquetActivity.handler.sendMessage(message);
		}
	}
}
