/*
 * Checks that CountryCodeUtil.getCode takes the country from the system locale: with the
 * qualifiers fr-rCA, the region CA must give CountryCodeUtil._CA.
 */
package com.common.android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CountryCodeUtilTest {

    @Test
    @Config(qualifiers = "fr-rCA")
    public void countryCodeComesFromTheSystemLocale() {
        assertEquals(CountryCodeUtil._CA, CountryCodeUtil.getCode());
    }
}
