package com.galnelix.cleanking.util;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.Locale;

/**
 * Looks up where a phone number is registered, offline, with libphonenumber's geocoder.
 */
public class PhoneLocationUtil {

    /**
     * Numbers without a country code are read as Chinese. Returns "" when the number cannot be
     * parsed or has no known region.
     */
    public static String getLocation(Context context, String phoneNumber) {
        try {
            return PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(
                    PhoneNumberUtil.getInstance().parse(phoneNumber, "CN"), Locale.CHINA);
        } catch (Exception e) {
            return "";
        }
    }
}
