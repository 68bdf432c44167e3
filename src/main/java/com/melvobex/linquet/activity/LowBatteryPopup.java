package com.melvobex.linquet.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvobex.linquet.R;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.service.CoreService;

/**
 * Low battery popup for the tag whose MAC is in the parmeter_macaddress extra. It uses the alarm
 * popup's layout: a tap on it closes the dialog, and so does its button.
 */
public class LowBatteryPopup extends Activity {
	static AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View popupLayout = getLayoutInflater().inflate(R.layout.alarmpopup, null);
		Tag tag = CoreService.findTag(getIntent().getStringExtra(getString(R.string.parmeter_macaddress)));
		TextView nameTextView = (TextView) popupLayout.findViewById(R.id.alarm_popup_device_name);
		nameTextView.setText((tag != null ? tag.getName() + ": " : "") + "Low Battery! Please charge your Linquet.");
		((ImageView) popupLayout.findViewById(R.id.image)).setBackgroundResource(R.drawable.tag_battery);
		popupLayout.findViewById(R.id.alarm_popup_layout_root).setOnClickListener(new LowBatteryPopupCloseListener(this));
		popupLayout.findViewById(R.id.alarm_popup_silence).setOnClickListener(new LowBatteryPopupCancelListener(this));
		alertDialog = new AlertDialog.Builder(this).setView(popupLayout).create();
		alertDialog.setOnDismissListener(new LowBatteryPopupDismissListener(this));
		alertDialog.show();
	}
}
