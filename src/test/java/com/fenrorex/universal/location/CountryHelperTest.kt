/*
 * Checks where CountryHelper.getCountry takes the country from and how long it keeps it. The
 * active network type is set through the ConnectivityManager shadow, and the clock is moved with
 * ShadowSystemClock. One test can therefore see a Wi-Fi answer, a cached answer on mobile, and
 * then the SIM's country once the cache runs out.
 */
package com.fenrorex.universal.location

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.fenrorex.universal.app.Framework
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSystemClock
import standin.ConfigStandIn
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CountryHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locale = Locale.getDefault()

    /**
     * The test sets Locale.GERMANY; the default locale is JVM-wide and would otherwise carry into
     * later tests.
     */
    @After
    fun restoreLocale() = Locale.setDefault(locale)

    /**
     * Makes a network of the given type the active, connected one.
     */
    private fun network(type: Int) {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
    }

    @Test
    fun countryComesFromTheServerOffMobileFromTheSimOnItAndIsCached() {
        ConfigStandIn.install()
        Framework.deviceInfo = null
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("fr")
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6)) // past any earlier lookup's cache
        Locale.setDefault(Locale.GERMANY)
        network(ConnectivityManager.TYPE_WIFI)
        // On Wi-Fi with the German locale, the answer is DE.
        assertEquals("DE", CountryHelper.getCountry(app))

        network(ConnectivityManager.TYPE_MOBILE)
        // Still DE on mobile, because the earlier answer is cached.
        assertEquals("DE", CountryHelper.getCountry(app))
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6))
        // Six more minutes pass the cache, and on mobile the SIM's country comes back as set, in
        // lower case.
        assertEquals("fr", CountryHelper.getCountry(app))
    }
}
