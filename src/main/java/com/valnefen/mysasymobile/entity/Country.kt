/*
 * Represents one country with its code, flag, dial code and three localized names; fromJsonArray
 * builds a list from a JSON array, and getNameForLocale picks a name by language code.
 */
package com.valnefen.mysasymobile.entity

import org.json.JSONArray

data class Country(
    val id: Int,
    val code: String,
    val flag: String,
    val dialCode: String,
    val nameCzech: String,
    val nameGerman: String,
    val nameEnglish: String
) {
    /**
     * Any code other than "cs" or "de", for example "fr" or "en-GB", falls back to the English
     * name.
     */
    fun getNameForLocale(language: String): String {
        return when (language) {
            "cs" -> nameCzech
            "de" -> nameGerman
            else -> nameEnglish
        }
    }

    companion object {

        fun fromJsonArray(json: JSONArray): List<Country> {
            val result = mutableListOf<Country>()

            for (i in 0 until json.length()) {
                val jsonObject = json.getJSONObject(i)
                val id = jsonObject.getInt("id")
                val code = jsonObject.getString("code")
                val flag = jsonObject.getString("flag")
                val dialCode = jsonObject.getString("dialCode")
                // The names sit in a nested "name" object; a missing key here or above makes
                // org.json throw, which aborts the whole list.
                val name = jsonObject.getJSONObject("name")
                val nameCzech = name.getString("cs")
                val nameGerman = name.getString("de")
                val nameEnglish = name.getString("en")

                result.add(Country(id, code, flag, dialCode, nameCzech, nameGerman, nameEnglish))
            }

            return result
        }

    }
}
