package com.zoho.livechat.android.utils

import com.zoho.livechat.android.R
import com.zoho.livechat.android.provider.MobilistenInitProvider
import countries.Country
import java.util.Locale

/** The countries of the phone number picker, with their dialling codes (ITU-T E.164). */
object CountryUtil {
    /** By ISO code, from res/raw/countries.csv (a country a line: its ISO code and dialling code). */
    private val dialCodes: Map<String, String> by lazy {
        // Read once, on first use; it throws before the init provider has run. Lines without a
        // comma are skipped, the code is everything after the first comma, and a repeated ISO code
        // keeps its last line.
        MobilistenInitProvider.getApplication()!!.resources.openRawResource(R.raw.countries).bufferedReader().useLines { lines ->
            lines.filter { ',' in it }.associate { it.substringBefore(',') to it.substringAfter(',') }
        }
    }

    /** All countries, by name. */
    @JvmStatic
    fun getCountries(): ArrayList<Country> =
        dialCodes.map { (iso, code) -> Country(Locale("", iso).displayCountry, code) }.sortedBy { it.name }.toCollection(ArrayList())

    /** The countries whose name or code holds the text. */
    @JvmStatic
    fun searchCountries(text: String): ArrayList<Country> =
        getCountries().filter { it.name.contains(text, ignoreCase = true) || it.dialCode.contains(text) }.toCollection(ArrayList())

    /** The dialling code of the country (its ISO code, any case), or null. */
    @JvmStatic
    fun getDialCode(iso: String?): String? = iso?.let { dialCodes[it.uppercase(Locale.ROOT)] }
}
