/*
 * Sets every tag in CoreService.tagMap to alarm mode 1 when enabled is true, and to mode 2
 * otherwise. Each tag whose mode changes is marked as having pending settings. Tags without a
 * worker or socket only get the stored value. Connected tags are also sent the matching command
 * through TagController. An IllegalArgumentException or SecurityException ends the run silently,
 * so tags not yet reached keep their old mode.
 */
package com.melvobex.linquet.service;

import android.os.Looper;

import com.melvobex.linquet.model.Tag;

import java.util.Collection;

final class ModeSwitchThread extends Thread
{
    /**
     * The switch operation being requested.
     *
     * <pre>
     * true     - Switch devices to alarm mode 1.
     * false    - Switch devices to alarm mode 2.
     * </pre>
     */
    private final boolean enabled;

    /**
     * Constructor of the ModeSwitchThread class.
     *
     * @param enabled
     *     which alarm mode the devices are switched to.
     */
    ModeSwitchThread(final boolean enabled)
    {
        super();
        this.enabled = enabled;
    }

    /**
     * Switches all devices to the given alarm mode.
     */
    @Override
    public final void run()
    {
        super.run();
        Looper.prepare();

        try
        {
            final int signalLevel
                = (this.enabled)
                ? 1
                : 2;

            if (CoreService.tagMap.size() > 0)
            {
                final Collection<Tag> tagList
                    = CoreService.tagMap.values();

                for (final Tag tagItem : tagList)
                {
                    // Without a live socket the new mode is only recorded. The pending-settings
                    // flag leaves the tag marked for a later send.
                    if (tagItem.getWorker() == null
                        || tagItem.getWorker().getSocket() == null)
                    {
                        if (signalLevel != tagItem.getAlarmMode())
                        {
                            tagItem.setAlarmMode(signalLevel);
                            tagItem.setSettingsPending(true);
                        }

                        continue;
                    }

                    // A tag already in the requested mode is left alone and sent nothing.
                    if (signalLevel != tagItem.getAlarmMode())
                    {
                        tagItem.setAlarmMode(signalLevel);
                        tagItem.setSettingsPending(true);

                        // The command follows the mode just stored. Mode 1 sends silent mode. With
                        // signalLevel 2 the value is neither 1 nor 3, so the short alarm command
                        // is sent.
                        if (tagItem.getAlarmMode()
                            == 1)
                        {
                            TagController.setSilentMode(tagItem);
                        }
                        else if (tagItem.getAlarmMode()
                            == 3)
                        {
                            TagController.setLongAlarmMode(tagItem);
                        }
                        else
                        {
                            TagController.setShortAlarmMode(tagItem);
                        }
                    }
                }
            }
        }
        catch (final IllegalArgumentException iex)
        {
            // Do Nothing.
        }
        catch (final SecurityException secex)
        {
            // Do Nothing.
        }
    }
}
