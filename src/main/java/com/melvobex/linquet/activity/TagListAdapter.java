/*
 * Builds each row of the tag list from its Tag: an icon picked by icon name and connection state,
 * a name cut to fit, a green or red status light, a locate, stop or map button and a low battery
 * mark. One fixed placeholder name turns the row into an add-a-tag prompt with those widgets
 * hidden. Rows are reused, so each branch sets every visibility it depends on, and the row
 * position is stored on the locate button for TagClickListener.
 */
package com.melvobex.linquet.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvobex.linquet.R;
import com.melvobex.linquet.model.Tag;

public final class TagListAdapter extends ArrayAdapter {
  public TagListAdapter(Context context) {
    super(context, R.layout.tag_list_item);
    this.context = context;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    Activity activity = (Activity) context;
    View row = convertView;
    // Reuses convertView when the list passes one and inflates the item layout only for a new row.
    if (row == null) {
      LayoutInflater inflater = activity.getLayoutInflater();
      row = inflater.inflate(R.layout.tag_list_item, null);
    }
    Tag tag = (Tag) getItem(position);
    ImageView iconView = (ImageView) row.findViewById(R.id.tag_icon);
    TextView titleView = (TextView) row.findViewById(R.id.tag_name);
    ImageView statusView = (ImageView) row.findViewById(R.id.tag_status);
    ImageView battView = (ImageView) row.findViewById(R.id.tag_battery);
    ImageView progressView = (ImageView) row.findViewById(R.id.tag_pending);
    ImageView alarmView = (ImageView) row.findViewById(R.id.tag_locate);
    row.setTag(Integer.valueOf(position));
    // The type resource is applied first; the name checks below only replace it when the type is
    // positive and the icon name matches a known caption.
    iconView.setBackgroundResource(tag.getType());
    if (tag.getType() > 0)
    	if (tag.getWorker() != null) {
      if ("Default".equals(tag.getIconName())) {
        iconView.setBackgroundResource(R.drawable.tag_default);
      } else if ("Keys".equals(tag.getIconName())) {
        iconView.setBackgroundResource(R.drawable.tag_keys);
      }  else if ("Sunglasses".equals(tag.getIconName())) {
        iconView.setBackgroundResource(R.drawable.tag_sunglasses);
      }  else if ("Bag".equals(tag.getIconName())) {
        iconView.setBackgroundResource(R.drawable.tag_backpack);
      }  else if ("Laptop".equals(tag.getIconName())) {
        iconView.setBackgroundResource(R.drawable.tag_laptop);
      }  else if ("Pet".equals(tag.getIconName())) {
        iconView.setBackgroundResource(R.drawable.tag_pet);
      }  else if ("Wallet".equals(tag.getIconName())) {
        iconView.setBackgroundResource(R.drawable.tag_wallet);
      }  else if ("Car".equals(tag.getIconName())) {
        iconView.setBackgroundResource(R.drawable.tag_car);
      }  else if ("Bike".equals(tag.getIconName())) {
        iconView.setBackgroundResource(R.drawable.tag_bike);
      }  else if ("Instrument".equals(tag.getIconName())) {
        iconView.setBackgroundResource(R.drawable.tag_instrument);
      }       
    } else {        
      if ("Default".equals(tag.getIconName())) {
        iconView.setBackgroundResource(R.drawable.tag_default_disabled);
      } else if ("Keys".equals(tag.getIconName())) {
        iconView.setBackgroundResource(R.drawable.tag_keys_disabled);
      }  else if ("Sunglasses".equals(tag.getIconName())) {
        iconView.setBackgroundResource(R.drawable.tag_sunglasses_disabled);
      }  else if ("Bag".equals(tag.getIconName())) {
        iconView.setBackgroundResource(R.drawable.tag_backpack_disabled);
      }  else if ("Laptop".equals(tag.getIconName())) {
        iconView.setBackgroundResource(R.drawable.tag_laptop_disabled);
      }  else if ("Pet".equals(tag.getIconName())) {
        iconView.setBackgroundResource(R.drawable.tag_pet_disabled);
      }  else if ("Wallet".equals(tag.getIconName())) {
        iconView.setBackgroundResource(R.drawable.tag_wallet_disabled);
      }  else if ("Car".equals(tag.getIconName())) {
        iconView.setBackgroundResource(R.drawable.tag_car_disabled);
      }  else if ("Bike".equals(tag.getIconName())) {
        iconView.setBackgroundResource(R.drawable.tag_bike_disabled);
      }  else if ("Instrument".equals(tag.getIconName())) {
        iconView.setBackgroundResource(R.drawable.tag_instrument_disabled);
      } 
    }
    

    // Names longer than 15 characters show their first 14 plus " ...", e.g. a 20-character name
    // becomes 18 characters; a name of exactly 15 is shown whole.
    if (tag.getName().length() > 15) {
      titleView.setText(tag.getName().substring(0, 14) + " ...");
    } else {
      titleView.setText(tag.getName());
    }
    // The placeholder is matched by its full name, while the title has already been cut to 14
    // characters, which the italic span then covers.
    if ("add a new Linquet to track".equals(tag.getName())) {
      statusView.setVisibility(View.GONE);
      alarmView.setVisibility(View.GONE);
      progressView.setVisibility(View.GONE);

      battView.setVisibility(View.GONE);
      titleView.setTextSize(12);
      SpannableString ss_prod = SpannableString.valueOf(titleView.getText());
      ss_prod.setSpan(new StyleSpan(Typeface.ITALIC), 0, ss_prod.length(), 0);
      titleView.setText(ss_prod);
      titleView.setTextColor(Color.parseColor("#888888"));  
      iconView.setBackgroundResource(R.drawable.tag_available);

    } else {

      // The click listener reads this position from the button itself, so it is set on every real
      // row.
      alarmView.setTag(Integer.valueOf(position));
      statusView.setVisibility(View.VISIBLE);
      // Stop or locate is chosen from the alarming flag; for a disconnected tag the map icon
      // further down replaces it.
      alarmView.setVisibility(View.VISIBLE);


      // need to set the play icon based on whether last command alarm or stop
      
      if(tag.isAlarming()) {
          alarmView.setBackgroundResource(R.drawable.tag_stop_locating_sel);          
      } else {
          alarmView.setBackgroundResource(R.drawable.tag_locate_sel);
      }

     
      
      titleView.setTextColor(Color.parseColor("#888888"));
      titleView.setTextSize(12);
      SpannableString ss_prod = SpannableString.valueOf(titleView.getText());
      ss_prod.setSpan(new StyleSpan(Typeface.BOLD), 0, ss_prod.length(), 0);
      titleView.setText(ss_prod);

      // No worker means disconnected: red light, map button, and the pending indicator only while
      // the tag is vibrating.
      if (tag.getWorker() == null) {
        statusView.setBackgroundResource(R.drawable.tag_red);
        alarmView.setBackgroundResource(R.drawable.tag_map_sel);
        if(tag.isVibrating()) {
           progressView.setVisibility(View.VISIBLE);
        } else {
           progressView.setVisibility(View.GONE);        
        }
      } else {
        statusView.setBackgroundResource(R.drawable.tag_green);
        progressView.setVisibility(View.GONE);
      }
      
        if(debugLogging) {
            String batteryMessage = "tag.getBattery() is " + tag.getBattery();
        }
      
        // Any battery value other than "N/A" must parse as an integer; levels up to 29 show the
        // warning, e.g. "29" shows it and "30" hides it.
        if(!"N/A".equals(tag.getBattery()) && Integer.parseInt(tag.getBattery()) <= lowBatteryThreshold) {
            battView.setVisibility(View.VISIBLE);
        } else {
            battView.setVisibility(View.GONE);
        }

    }

    // A new listener is set on every call, replacing the one a reused row had.
    alarmView.setOnClickListener(new TagClickListener(this));
    return row;
  }
    
  /**
   * Highest battery level, inclusive, that still shows the low battery icon.
   */
  private static int lowBatteryThreshold = 29;
  private static boolean debugLogging = false;
  Context context;

}
