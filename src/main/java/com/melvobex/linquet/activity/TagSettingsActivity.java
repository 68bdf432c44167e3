/*
 * Shows and edits the settings of one tag, chosen by the "tag_mac" intent extra and looked up
 * through CoreService. onCreate fills each preference from the tag's fields, builds an icon picker
 * dialog and attaches one listener object per preference; those listeners receive this activity
 * and call back into its dialog and update methods. A static handler, set at the end of onCreate,
 * lets other components post messages that carry a tag MAC through notifyHandler. Firmware
 * versions are compared with a code derived from the LinquetVer string resource.
 */
package com.melvobex.linquet.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.melvobex.linquet.LinquetActivity;
import com.melvobex.linquet.R;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.util.AlarmPreference;
import com.melvobex.linquet.util.IconItem;
import com.melvobex.linquet.util.IconPickerAdapter;

import java.util.ArrayList;
import java.util.Date;

public class TagSettingsActivity extends PreferenceActivity {
	/**
	 * Posts a message whose what is the given code and whose data bundle holds the MAC under
	 * "Key". It does nothing while handler is null; onCreate assigns it as its final step.
	 */
	public static void notifyHandler(int message, String MAC) {
		if (TagSettingsActivity.handler != null) {
			Message m = TagSettingsActivity.handler.obtainMessage(message);
			Bundle b = new Bundle();
			b.putString("Key", MAC);
			m.setData(b);
			TagSettingsActivity.handler.sendMessage(m);
		}
	}

	/**
	 * Turns a raw version code into a decimal string by dividing by ten, e.g. 12 becomes 12.0 / 10
	 * = "1.2"; the trip through a string and parseDouble only converts the int to a double.
	 */
	static String formatVersion(int rawVersion) {
		int div = 10;
		String version = String.valueOf(Double.parseDouble(String
				.valueOf(rawVersion))
				/ div);
		return version;
	}

	// Notifies the main activity with this tag's MAC and closes the settings screen.
	static void notifyTagAndFinish(TagSettingsActivity activity) {
		LinquetActivity.sendMessage(4, activity.tag.getMac());
		activity.finish();
	}

	/**
	 * Shared by all instances and overwritten by each onCreate that finds a tag, so messages go to
	 * the most recently set up settings screen.
	 */
	static Handler handler;

	static private boolean THIS_ACTIVITY_ACTIVE = false;
	Context context;
	EditTextPreference namePreference;
	CheckBoxPreference unlinqPreference;
	/**
	 * The tag being edited; onCreate finishes the activity if it is still null after the lookup.
	 */
	Tag tag = null;
	private String tagMac;
	private Preference batteryPreference;
	/**
	 * Spinner created anew by each showProgressDialog call.
	 */
	ProgressDialog waitDialog;
	/**
	 * Horizontal progress dialog that startUpdate creates before starting UpdateThread.
	 */
	ProgressDialog updateDialog;

	/**
	 * Reads LinquetVer as a decimal, writes it in hex, reads those hex digits back as decimal,
	 * then divides by ten: "18" becomes hex "12", then 12, then "1.2". The resource must be
	 * decimal and its hex form must use only the digits 0 to 9, or a NumberFormatException is
	 * thrown.
	 */
	private String getVersionString() {
		String linquetVer = getString(R.string.LinquetVer);
		int versionCode = Integer.parseInt(Integer.toHexString(Integer
				.valueOf(linquetVer)));
		double d = (double) versionCode / 10;
		return String.valueOf(d);
	}

	/**
	 * Non-cancelable prompt that names the app's version; each button is handled by a listener
	 * class given this activity.
	 */
	protected final void showUpdateAvailableDialog() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("\nPlease update Linquet to version "
				+ getVersionString())
				.setCancelable(false)
				.setTitle(" Update Available")
				.setPositiveButton("Update", new UpdateAvailableDialogListener(this))
				.setNegativeButton("Cancel", new DialogCancelListener(this));
		final AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Titles the dialog with the tag's name and picks an icon from the tag's icon name. The names
	 * tested are the labels used in the icon picker; any other name leaves the dialog without an
	 * icon, and a null name throws NullPointerException.
	 */
	protected final void showTagInfoDialog() {

		String icon = this.tag.getIconName();
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("\n" + getString(R.string.message_1812).toString())
				.setCancelable(false).setTitle(this.tag.getName())
				.setPositiveButton("OK", new DialogDismissListener(this));
		if (icon.equals("Default")) {
			builder.setIcon(R.drawable.tag_default);
		} else if (icon.equals("Keys")) {
			builder.setIcon(R.drawable.tag_keys);
		} else if (icon.equals("Sunglasses")) {
			builder.setIcon(R.drawable.tag_sunglasses);
		} else if (icon.equals("Bag")) {
			builder.setIcon(R.drawable.tag_backpack);
		} else if (icon.equals("Laptop")) {
			builder.setIcon(R.drawable.tag_laptop);
		} else if (icon.equals("Pet")) {
			builder.setIcon(R.drawable.tag_pet);
		} else if (icon.equals("Wallet")) {
			builder.setIcon(R.drawable.tag_wallet);
		} else if (icon.equals("Car")) {
			builder.setIcon(R.drawable.tag_car);
		} else if (icon.equals("Bike")) {
			builder.setIcon(R.drawable.tag_bike);
		} else if (icon.equals("Instrument")) {
			builder.setIcon(R.drawable.tag_instrument);
		}
		final AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * The confirmation message is built from two string resources with the version string from
	 * getVersionString placed between them.
	 */
	protected final void showUpdateConfirmDialog() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				new StringBuilder(
						getString(R.string.message_1813a).toString())
						.append(" ").append(getVersionString()).append(
								getString(R.string.message_1813b).toString())
						.toString()).setCancelable(false).setTitle("Update")
				.setPositiveButton("Yes", new UpdateConfirmDialogListener(this))
				.setNegativeButton("Cancel", new PromptCancelListener(this));
		final AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Back presses and outside touches cannot cancel this spinner, so it stays up until code
	 * dismisses waitDialog.
	 */
	protected final void showProgressDialog() {
		this.waitDialog = new ProgressDialog(this);
		this.waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.waitDialog.setMessage(getString(R.string.message_1808)
				.toString());
		this.waitDialog.setTitle("Please wait ... ");
		this.waitDialog.setIcon(R.drawable.info);
		this.waitDialog.setCancelable(false);
		this.waitDialog.setCanceledOnTouchOutside(false);
		this.waitDialog.show();
	}

	/**
	 * Non-cancelable, so the back key cannot close it and the user must choose one of the two
	 * buttons.
	 */
	protected final void showUnlinqDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.message_1814).toString())
				.setCancelable(false)
				.setTitle(" Unlinq Linquet")
				.setPositiveButton("Yes", new UnlinqDialogListener(this))
				.setNegativeButton("Cancel", new UncheckDialogListener(this));
		final AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Dialog id 1 gives a "Reconnecting..." spinner and every other id an "UnLinqing..." one;
	 * ProgressDialog.show already displays the dialog before it is returned.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		ProgressDialog dialog;

		if (id == 1) {

			dialog = ProgressDialog.show(this, "", "Reconnecting...", true);
		} else {
			dialog = ProgressDialog.show(this, "", "UnLinqing...", true);
		}
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * An update starts only when the battery is known and above 50 and the phone's battery exceeds
	 * 30. Each failed check shows its own toast. Both values must be numeric strings, or parseInt
	 * throws.
	 */
	protected final void startUpdate() {
		// "N/A" marks an unknown tag battery level.
		if (!"N/A".equals(this.tag.getBattery())) {
			if (Integer.parseInt(this.tag.getBattery()) > 50) {
				// Phone battery arrives from CoreService as a string, e.g. "45" passes and "30"
				// does not.
				if (Integer.parseInt(CoreService.getPhoneBattery()) > 30) {
					updateDialog = new ProgressDialog(this);
					updateDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					updateDialog.setIcon(R.drawable.info);
					updateDialog.setTitle("Updating...");
					updateDialog.setCancelable(false);
					updateDialog.setMessage(getString(R.string.message_1802)
							.toString());
					updateDialog.setOnKeyListener(new SearchKeyListener(this));
					updateDialog.show();
					// The update runs on its own thread while updateDialog stays on screen.
					Thread thread = new UpdateThread(this);
					thread.start();

				} else {
					Toast.makeText(this,
							this.getString(R.string.message_1803),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, this.getString(R.string.message_1804),
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, this.getString(R.string.message_1805),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same hex round trip as getVersionString, without the division, so "18" yields 12. The result
	 * is compared with the tag's firmware version.
	 */
	protected final int getLinquetVersionCode() {
		String linquetVer = getString(R.string.LinquetVer);
		int versionCode = Integer.parseInt(Integer.toHexString(Integer
				.valueOf(linquetVer)));
		return versionCode;
	}

	protected final boolean isUpdateRunning() {
		return CoreService.isAnyTagUpgrading(this);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.devicesettings);
		// A missing extra leaves tag null, which makes the activity finish below.
		this.tagMac = this.getIntent().getStringExtra("tag_mac");
		if (this.tagMac != null) {
			this.tag = CoreService.findTag(this.tagMac);
			if (this.tag != null) {
				// A firmware version of zero means the version is unknown, so the tag is asked for it.
				if (this.tag.getFirmwareVersion() == 0) {
					CoreService.requestTagVersion(this.tag.getMac());
				}

			}
		}
		// Without a tag the service knows there is nothing to show.
		if (this.tag == null) {
			finish();
			return;
		}
		// Kept so the anonymous-free listener classes and dialogs can use this activity as a
		// Context.
		this.context = this;
		final Preference reconnectPreference = this
				.findPreference("reconnect");
		reconnectPreference.setSummary("Tap to reconnect the Linquet");
		this.namePreference = (EditTextPreference) this
				.findPreference("tag_name");
		final CheckBoxPreference alarmPreference = (CheckBoxPreference) this
				.findPreference("tag_alarm");
		final CheckBoxPreference vibratePreference = (CheckBoxPreference) this
				.findPreference("tag_vibrate");
		this.unlinqPreference = (CheckBoxPreference) this
				.findPreference("tag_unlinq");
		AlarmPreference ringtonePreference = (AlarmPreference) this
				.findPreference("tag_ringtone");
		final Preference lastUpdatedPreference = this
				.findPreference("tag_lastupdated");
		this.batteryPreference = this.findPreference("tag_battery");
		final ListPreference streamPreference = (ListPreference) this
				.findPreference("tag_stream");
		final ListPreference iconPreference = (ListPreference) this
				.findPreference("tag_icon");
		final ListPreference modePreference = (ListPreference) this
				.findPreference("tag_mode");

		Preference linquetver = this.findPreference("linquetver");
		// Icon picker built here with its list; TagOptionSelectListener receives this dialog
		// together with the list data.
		final Dialog dialog = new Dialog(this.context);
		dialog.setContentView(R.layout.iconpicker);
		dialog.setTitle("Please select an icon");
		ListView listView = (ListView) dialog
				.findViewById(R.id.icon_picker_listview);

		// The checkbox shows as checked when the stored flag is 0 and unchecked for any other
		// value; the alarm checkbox below follows the same rule.
		vibratePreference.setChecked(this.tag.getVibrate() == 0 ? true
				: false);
		alarmPreference.setChecked(this.tag.getAlarm() == 0 ? true : false);

		// Unlinq starts unchecked every time the screen opens, whatever value the preference last
		// held.
		this.unlinqPreference.setChecked(false);

		// ListPreference values are strings, so the int codes are stored as their decimal text.
		streamPreference.setValue(String.valueOf(this.tag.getStreamType()));
		modePreference.setValue(String.valueOf(this.tag.getAlarmMode()));

		ringtonePreference.ringtoneUri = Uri.parse(this.tag.getRingtone());

		iconPreference.setValue(this.tag.getIconName());
		// A timestamp of zero or less leaves the summary as it was.
		if (this.tag.getLastUpdated() > 0) {
			lastUpdatedPreference.setSummary(new Date(this.tag.getLastUpdated())
					.toLocaleString());
		}
		// A tag with a worker gets a battery summary; without one the summary is "N/A".
		if (this.tag.getWorker() != null) {
			String batteriesRemain = "100";
			int percent = 0;
			// The tag is fetched again from CoreService before its battery is read.
			this.tag = CoreService.findTag(this.tagMac);
			if (!"N/A".equals(this.tag.getBattery())) {
				// The reported percent is reduced to coarse bands: 91 to 100 shows 100, 70 to 90
				// shows 89, 30 to 69 shows 49, 9 to 29 shows 18, below 9 shows 1, and 101 or more
				// shows N/A. For example, 75 passes the first test, fails the second and yields
				// "89". A battery string other than "N/A" must be numeric, or Integer.valueOf
				// throws.
				percent = Integer.valueOf(this.tag.getBattery());
				if (percent < 91 || percent >= 101) {
					if (percent < 70 || percent >= 91) {
						if (percent < 30 || percent >= 70) {
							if (percent < 9 || percent >= 30) {
								if (percent >= 9) {
									batteriesRemain = "N/A";
								} else {
									batteriesRemain = "1";
								}

							} else {
								batteriesRemain = "18";
							}

						} else {
							batteriesRemain = "49";
						}
					} else {
						batteriesRemain = "89";
					}
				}
			} else {
				batteriesRemain = "N/A";
			}
			// "N/A" is shown bare; any band value gets a percent sign, e.g. "49%".
			if (batteriesRemain.equals("N/A")) {
				this.batteryPreference.setSummary(batteriesRemain);
			} else {
				this.batteryPreference
						.setSummary(new StringBuilder(String
								.valueOf(batteriesRemain)).append("%")
								.toString());
			}
		} else {
			this.batteryPreference.setSummary("N/A");
		}

		// These labels must match the names showTagInfoDialog tests, or the info dialog shows no
		// icon for that tag.
		final ArrayList<IconItem> listData = new ArrayList<IconItem>();
		listData.add(new IconItem(R.drawable.tag_default, "Default"));
		listData.add(new IconItem(R.drawable.tag_keys, "Keys"));
		listData.add(new IconItem(R.drawable.tag_sunglasses, "Sunglasses"));
		listData.add(new IconItem(R.drawable.tag_backpack, "Bag"));
		listData.add(new IconItem(R.drawable.tag_laptop, "Laptop"));
		listData.add(new IconItem(R.drawable.tag_pet, "Pet"));
		listData.add(new IconItem(R.drawable.tag_wallet, "Wallet"));
		listData.add(new IconItem(R.drawable.tag_car, "Car"));
		listData.add(new IconItem(R.drawable.tag_bike, "Bike"));
		listData.add(new IconItem(R.drawable.tag_instrument, "Instrument"));
		listView.setAdapter(new IconPickerAdapter(this, listData));
		listView.setClickable(true);
		// Single choice mode lets only one icon be selected at a time.
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setEnabled(true);
		listView.setFocusable(true);
		listView.setOnItemClickListener(new TagOptionSelectListener(this,
				listData, dialog));

		// Modes 1 and 2 have their own summaries; any other value, including 0, is shown as long
		// alarm mode.
		if (this.tag.getAlarmMode() == 0x1) {
			modePreference.setSummary("Slient Mode");
		} else if (this.tag.getAlarmMode() == 0x2) {
			modePreference.setSummary("Short Alarm Mode");
		} else {
			modePreference.setSummary("Long Alarm Mode");
		}
		this.namePreference.setSummary(this.tag.getName());
		int appVersionCode = getLinquetVersionCode();
		// The firmware version holds the tag's version code, and zero means unknown. Any difference from
		// the app's code, higher or lower, picks the first summary.
		if (this.tag != null && this.tag.getFirmwareVersion() != 0) {
			// formatVersion shows a firmware code of 12 as "Version 1.2".
			linquetver.setTitle("Version "
					+ TagSettingsActivity.formatVersion(this.tag.getFirmwareVersion()));
			if (this.tag.getFirmwareVersion() != appVersionCode) {
				linquetver.setSummary(getString(R.string.message_1811).toString());
			} else {
				linquetver.setSummary(getString(
						R.string.message_1810).toString());
			}
		} else {
			// Unknown firmware version: the title carries no number.
			linquetver.setTitle("Version ");
			linquetver.setSummary("N/A");
		}
		// The click listener receives the version row and the app's version code computed above.
		linquetver.setOnPreferenceClickListener(new VersionClickListener(
				this, linquetver, appVersionCode));
		reconnectPreference
				.setOnPreferenceClickListener(new ReconnectClickListener(
						this));
		namePreference
				.setOnPreferenceClickListener(new TagNameEditClickListener(
						this));
		this.namePreference
				.setOnPreferenceChangeListener(new TagNameChangeListener(this));
		unlinqPreference
				.setOnPreferenceChangeListener(new TagUnlinqChangeListener(
						this));
		vibratePreference
				.setOnPreferenceChangeListener(new TagVibrateChangeListener(
						this));
		alarmPreference
				.setOnPreferenceChangeListener(new TagAlarmChangeListener(
						this));
		ringtonePreference
				.setOnPreferenceChangeListener(new TagRingtoneChangeListener(this));
		streamPreference
				.setOnPreferenceChangeListener(new TagStreamChangeListener(this));
		modePreference
				.setOnPreferenceChangeListener(new AlarmModeChangeListener(this,
						modePreference));
		iconPreference
				.setOnPreferenceChangeListener(new TagIconChangeListener(this));
		// Assigned only after every preference and listener exists, so messages sent through
		// notifyHandler never reach this screen half built; the handler also receives the version
		// row.
		handler = new SettingsUpdateHandler(
				this, linquetver);
	}

	@Override
	protected void onResume() {
		 boolean active = THIS_ACTIVITY_ACTIVE;
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
