/*
 * Holds the app's shared state in one instance and writes part of it to a private file. Save puts
 * each stored field, turned into a JSON string, under its own key in one outer JSON object, and
 * writes a separate version file. Load first runs the version check, which deletes the data file
 * when its version differs, and then decodes those keys back. Measurements are saved as a list of
 * key/list pairs and reloaded into a map ordered by descending key. The ongoing-measurement fields
 * work together: a finished measurement moves to the past list, and a stored timestamp blocks a
 * new start for five hours.
 */
package com.valnefen.mysasymobile.model

import android.content.Context
import android.graphics.Bitmap
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.valnefen.mysasymobile.entity.AdBanner
import com.valnefen.mysasymobile.entity.AdBannerCountdown
import com.valnefen.mysasymobile.entity.BlogPost
import com.valnefen.mysasymobile.entity.Country
import com.valnefen.mysasymobile.entity.LastOngoingMeasurementTimestamp
import com.valnefen.mysasymobile.entity.Measurement
import com.valnefen.mysasymobile.entity.OngoingMeasurement
import com.valnefen.mysasymobile.entity.RecommendationJson
import com.valnefen.mysasymobile.entity.User
import com.valnefen.mysasymobile.other.Utility
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONObject

class RepositoryManager {

	companion object {
		private const val FILENAME_DATA = "repository-manager.txt"
		private const val FILENAME_VERSION = "repository-manager-filesystem-version.txt"
		/**
		 * Changing this number makes the next load delete data written under any other number,
		 * because handleVersion tests exact equality.
		 */
		private const val CURRENT_FILESYSTEM_VERSION = 9

		@JvmField val instance = RepositoryManager()
		fun getInstance() = instance
		private val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
	}

	/**
	 * Only a non-null user is passed to Crashlytics, so setting null makes no Crashlytics call at
	 * all.
	 */
	var user: User? = null
		set(value) {
			field = value
			Utility().logI("Set Crashlytics User ID: ${field?.id}")

			user?.let {
				firebaseCrashlytics.setUserId(it.id.toString())
			}
		}

	/**
	 * Save never writes the posts, banner countdown, image cache or countries, so they hold only
	 * what was set since the instance was created.
	 */
	val blogPosts = ArrayList<BlogPost>()
	val tutorialPosts = ArrayList<BlogPost>()
	var displayedBlogPost: BlogPost? = null
	var measurements: TreeMap<String, ArrayList<Measurement>> = TreeMap()  // loaded data is sorted descending by key
	var ongoingMeasurement: OngoingMeasurement = OngoingMeasurement()
	var skipMeasurementWalkthrough = false
	var pastOngoingMeasurements: ArrayList<OngoingMeasurement> = ArrayList()
	var lastOngoingMeasurementTimestamp: LastOngoingMeasurementTimestamp? = null
	var downloadImageForViewTaskRuntimeCache: HashMap<String, Bitmap> = HashMap()
	var adBanners: ArrayList<AdBanner> = ArrayList()
	var adBannerCountdown: AdBannerCountdown? = null
	var countries: MutableMap<String, Country> = HashMap()

	/**
	 * Codes are lowercased with the default locale, so "SK" and "sk" share one entry; a repeated
	 * code replaces the earlier country, and other entries are kept.
	 */
	fun addCountries(countries: List<Country>) {
		countries.forEach {
			this.countries[it.code.lowercase(Locale.getDefault())] = it
		}
	}

	fun getCountryByCode(code: String): Country? {
		// An empty code falls back to the device language, so a device set to English looks up
		// "en".
		val realCode = code.ifEmpty { Locale.getDefault().language }
		return countries[realCode.lowercase(Locale.getDefault())]
	}

	fun setBlogPosts(posts: Array<BlogPost>) {
		blogPosts.clear()
		blogPosts.addAll(posts)
	}

	fun setTutorialPosts(posts: Array<BlogPost>) {
		tutorialPosts.clear()
		tutorialPosts.addAll(posts)
	}

	fun clearOngoingMeasurement() {
		ongoingMeasurement = OngoingMeasurement()
	}

	fun isUser(): Boolean {
		return user != null
	}

	/**
	 * If several banners match both type and language, the first in list order wins; with no match
	 * the result is null.
	 */
	fun getAdBannerByType(type: Int, language: String): AdBanner? {
		val filtered = adBanners.filter { it.type == type && it.language == language }
		return filtered.firstOrNull()
	}

	/**
	 * Replaces the whole list, so afterwards only this banner remains.
	 */
	fun updateAdBanner(adBanner: AdBanner) {
		adBanners.clear()
		adBanners.add(adBanner)
	}

	fun isPastOngoingMeasurementsNotEmpty(): Boolean {
		return pastOngoingMeasurements.isNotEmpty()
	}

	fun isOngoingMeasurement(): Boolean {
		return ongoingMeasurement.isNotEmpty()
	}

	/**
	 * The archived object stays in the past list, while ongoingMeasurement points to a fresh empty
	 * one, so later reassignments do not touch the archived one.
	 */
	fun moveOngoingMeasurementToPastOngoingMeasurements() {
		pastOngoingMeasurements.add(ongoingMeasurement)
		clearOngoingMeasurement()
	}

	fun markOngoingMeasurementAsLastForTimestamp() {
		// Only the type is passed here; canStartOngoingMeasurement counts five hours from this
		// record's timestamp.
		lastOngoingMeasurementTimestamp = LastOngoingMeasurementTimestamp(type = ongoingMeasurement.type)
	}

	fun clearLastOngoingMeasurementTimestamp() {
		lastOngoingMeasurementTimestamp = null
	}

	fun getLastMeasurement(): Measurement? {
		if (measurements.isNullOrEmpty()) {
			return null
		}

		// This relies on the descending order that measurementsFromJson sets; in a map not built
		// there, the first entry is the lowest key.
		val measurementsForThisDate = measurements.firstEntry().value
		return measurementsForThisDate.last()
	}

	fun canStartOngoingMeasurement(): Boolean {
		val lastOngoingMeasurementDateStarted = lastOngoingMeasurementTimestamp

		if (lastOngoingMeasurementDateStarted != null) {
			val diffMillis = Date().time - lastOngoingMeasurementDateStarted.timestamp.time
			// toHours truncates, so a gap of 4h59m gives 4 and still blocks, while exactly 5h
			// allows; a negative gap also blocks.
			val diffHours = TimeUnit.MILLISECONDS.toHours(diffMillis)
			return diffHours >= 5  // You can measure again only once in 5 hours.
		}

		return true
	}

	/**
	 * Returns an empty string when a start is allowed; otherwise it returns the stored timestamp
	 * plus five hours as HH:mm, so 09:30 gives "14:30".
	 */
	fun whenCanStartOngoingMeasurement(): String {
		if (this.canStartOngoingMeasurement()) {
			return ""
		}

		val c = Calendar.getInstance()
		// The timestamp is non-null here, because canStartOngoingMeasurement returns false only
		// when one is set.
		c.time = lastOngoingMeasurementTimestamp?.timestamp
		c.add(Calendar.HOUR_OF_DAY, 5)

		val outputDate = SimpleDateFormat("HH:mm").format(c.time)
		return outputDate
	}

	private fun pastOngoingMeasurementsForJson(store: List<OngoingMeasurement>): String {
		return Json.encodeToString(store)
	}

	private fun adBannersForJson(adBanners: List<AdBanner>): String {
		return Json.encodeToString(adBanners)
	}

	/**
	 * A null user is stored as an empty string, which userFromJson turns back into null.
	 */
	private fun userForJson(store: User?): String {
		return if (store != null) {
			Json.encodeToString(store)
		} else {
			""
		}
	}

	private fun lastOngoingMeasurementTimestampForJson(last: LastOngoingMeasurementTimestamp?): String {
		return if (last != null) {
			Json.encodeToString(last)
		} else {
			""
		}
	}

	/**
	 * The map is flattened into key/measurements pairs in its current iteration order.
	 */
	private fun measurementsForJson(store: TreeMap<String, ArrayList<Measurement>>): String {
		val arrayList = ArrayList<RecommendationJson>()

		for ((key, value) in store.entries) {
			arrayList.add(RecommendationJson(key, value))
		}

		return Json.encodeToString(arrayList)
	}

	private fun pastOngoingMeasurementsFromJson(json: String): List<OngoingMeasurement>? {
		return if (json.isEmpty()) {
			null
		} else {
			Json.decodeFromString(json)
		}
	}

	private fun adBannersFromJson(json: String): List<AdBanner>? {
		return if (json.isEmpty()) {
			null
		} else {
			Json.decodeFromString(json)
		}
	}

	private fun userFromJson(user: String): User? {
		return if (user.isEmpty()) {
			null
		} else {
			Json.decodeFromString(user)
		}
	}

	private fun lastOngoingMeasurementTimestampFromJson(last: String): LastOngoingMeasurementTimestamp? {
		return if (last.isEmpty()) {
			null
		} else {
			Json.decodeFromString(last)
		}
	}

	/**
	 * The map is always cleared first, so an empty string or "[]" leaves it empty. Gson reads
	 * dates with the dd/MM/yyyy HH:mm:ss pattern.
	 */
	private fun measurementsFromJson(json: String) {
		measurements.clear()

		if (json.isNotEmpty() && json != "[]") {
			val gson = GsonBuilder()
				.setDateFormat("dd/MM/yyyy HH:mm:ss")
				.create()
			val type = object : TypeToken<ArrayList<RecommendationJson>>() {}.type
			val measurementsList: List<RecommendationJson> = gson.fromJson(json, type)
			measurementsList.forEach {
				measurements[it.key] = it.measurements
			}
			// A descending comparator replaces the map, so keys "a", "c" and "b" iterate as "c",
			// "b", "a".
			measurements = measurements.toSortedMap(compareByDescending { value -> value }) as TreeMap<String, ArrayList<Measurement>>
		}
	}

	// Deletes the stored data when the filesystem version file is missing or holds another version
	private fun handleVersion(context: Context) {
		var uptodate = File(context.filesDir, FILENAME_VERSION).exists()
		if (uptodate) {
			// The version file must hold only the digits of the number, since toInt throws on any
			// other text.
			val versionFilesystem = context.openFileInput(FILENAME_VERSION).bufferedReader().use {
				it.readText()
			}.toInt()
			if (versionFilesystem != CURRENT_FILESYSTEM_VERSION) {
				uptodate = false
			}
		}

		if (!uptodate) {
			context.deleteFile(FILENAME_DATA)
		}
	}

	/**
	 * If the data file is missing, every field keeps its current in-memory value.
	 */
	fun load(context: Context) {
		handleVersion(context)

		if (!File(context.filesDir, FILENAME_DATA).exists()) {
			return
		}

		val json = context.openFileInput(FILENAME_DATA).bufferedReader().use {
			it.readText()
		}

		val obj = JSONObject(json)

		// When the key is absent, the user becomes null, and the setter still runs.
		this.user = Utility().getJsonObjectString(obj, "user")?.let {
			userFromJson(it)
		}

		this.lastOngoingMeasurementTimestamp = Utility().getJsonObjectString(obj, "lastOngoingMeasurementTimestamp")?.let {
			lastOngoingMeasurementTimestampFromJson(it)
		}

		Utility().getJsonObjectString(obj, "pastOngoingMeasurements")?.let {
			// An empty stored string decodes to null and leaves the current list untouched instead
			// of clearing it.
			pastOngoingMeasurementsFromJson(it)?.let { pastOngoingMeasurements ->
				this.pastOngoingMeasurements.clear()
				this.pastOngoingMeasurements.addAll(pastOngoingMeasurements)
			}
		}

		Utility().getJsonObjectString(obj, "adBanners")?.let {
			adBannersFromJson(it)?.let { adBanners ->
				this.adBanners.clear()
				this.adBanners.addAll(adBanners)
			}
		}

		// The flag ends up false unless the file holds true.
		this.skipMeasurementWalkthrough = Utility().getJsonObjectBoolean(obj, "skipMeasurementWalkthrough") == true

		// measurementsFromJson assigns a new map object, so references to the old map are not
		// updated.
		Utility().getJsonObjectString(obj, "measurements")?.let {
			measurementsFromJson(it)
		}
	}

	/**
	 * Each value is stored as a nested JSON string, and load decodes each key separately. The
	 * version file is rewritten on every save, so the next load keeps this data.
	 */
	fun save(context: Context) {
		val obj = JSONObject()
		obj.put("user", userForJson(this.user))
		obj.put("lastOngoingMeasurementTimestamp", lastOngoingMeasurementTimestampForJson(this.lastOngoingMeasurementTimestamp))
		obj.put("pastOngoingMeasurements", pastOngoingMeasurementsForJson(this.pastOngoingMeasurements))
		obj.put("adBanners", adBannersForJson(this.adBanners))
		obj.put("measurements", measurementsForJson(this.measurements))
		obj.put("skipMeasurementWalkthrough", this.skipMeasurementWalkthrough)

		val json = obj.toString()
		// The user, with its tokens, is left out of the logged data
		Utility().logI("RepositoryManager ukladam tato data: ${JSONObject(json).apply { remove("user") }}")

		context.openFileOutput(FILENAME_DATA, Context.MODE_PRIVATE).use {
			it.write(json.toByteArray())
		}

		context.openFileOutput(FILENAME_VERSION, Context.MODE_PRIVATE).use {
			it.write(CURRENT_FILESYSTEM_VERSION.toString().toByteArray())
		}
	}

	/**
	 * Only the files are deleted; in-memory fields stay as they are, and a later save writes them
	 * back.
	 */
	fun clear(context: Context) {
		context.deleteFile(FILENAME_DATA)
		context.deleteFile(FILENAME_VERSION)
	}
}
