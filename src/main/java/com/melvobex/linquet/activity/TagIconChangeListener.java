/*
 * Applies a new icon choice from the settings: the chosen caption becomes the tag's icon name and
 * its name, a matching drawable becomes the tag type, then the tag is re-registered with
 * CoreService and name and icon are sent through LinquetApiClient.
 */
package com.melvobex.linquet.activity;

import android.preference.Preference;

import com.melvobex.linquet.R;
import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.service.LinquetApiClient;

final class TagIconChangeListener
  implements Preference.OnPreferenceChangeListener
{

  TagIconChangeListener(TagSettingsActivity tagsettingsactivity)
  {
    activity = tagsettingsactivity;
  }

  @Override
  public final boolean onPreferenceChange(Preference preference, Object obj)
  {

      // The default drawable goes first, so a caption matching none of the branches below,
      // "Default" included, keeps it.
      activity.tag.setType(R.drawable.tag_default);
      activity.tag.setIconName((String)obj);
      activity.tag.setName((String)obj);
      if ("Keys".equals((String)obj))
          activity.tag.setType(R.drawable.tag_keys);
        else
          if ("Sunglasses".equals((String)obj))
              activity.tag.setType(R.drawable.tag_sunglasses);
        else
          if ("Bag".equals((String)obj))
              activity.tag.setType(R.drawable.tag_backpack);
        else
          if ("Laptop".equals((String)obj))
              activity.tag.setType(R.drawable.tag_laptop);
        else
          if ("Pet".equals((String)obj))
              activity.tag.setType(R.drawable.tag_pet);
        else
          if ("Wallet".equals((String)obj))
              activity.tag.setType(R.drawable.tag_wallet);
        else
          if ("Car".equals((String)obj)) {
              activity.tag.setType(R.drawable.tag_car);
              // Only the Car choice also turns alarm and vibrate on, each set to 1.
              activity.tag.setAlarm(1);
              activity.tag.setVibrate(1);
          } else
          if ("Bike".equals((String)obj))
              activity.tag.setType(R.drawable.tag_bike);
        else
          if ("Instrument".equals((String)obj))
              activity.tag.setType(R.drawable.tag_instrument);
        // Marked unsent before registerTag, so the registered tag carries the cleared flag.
        activity.tag.setDetailsSent(false);
      CoreService.registerTag(activity.context, activity.tag);
      LinquetApiClient client = new LinquetApiClient(activity.context);
      client.sendTagNameAndIcon( activity.tag.getMac(), (String)obj, (String)obj);
      // Returning true lets the preference keep the new value.
      return true;

  }

  final TagSettingsActivity activity;
}
