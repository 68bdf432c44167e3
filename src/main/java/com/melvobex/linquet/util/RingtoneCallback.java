/*
 * An interface with no methods, held by AlarmPreference in its listener field.
 */
package com.melvobex.linquet.util;

public interface RingtoneCallback {
}
