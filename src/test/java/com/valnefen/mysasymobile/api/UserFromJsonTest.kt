/*
 * Checks how User.fromJsonObject reads a JSON user object: account names become membership
 * constants, JSON nulls stay null, and training profiles are taken from one chosen entry of the
 * trainingProfiles array. Every test builds its input with me(), which fixes all other fields so
 * only the account name and the profiles array change, and passes "t" as the second argument.
 */
package com.valnefen.mysasymobile.api

import com.valnefen.mysasymobile.entity.User
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Issue 3, the rules User.fromJsonObject applies to app/v1/me: membership names, training-profile
 * choice. Issue 16: a JSON null is read as null.
 */
@RunWith(RobolectricTestRunner::class)
class UserFromJsonTest {
    /**
     * The account is placed raw inside a JSON string literal, so it must not contain quotes.
     * trainingProfiles is placed raw as JSON and defaults to an empty array.
     */
    private fun me(account: String, trainingProfiles: String = "[]") = JSONObject(
        """{"id": 5, "account": "$account", "name": "A", "surname": "B", "email": "a@example.com", "gender": "F",
        "accountExpirationDate": null, "lastAccountExpireByType": null, "profilePicture": null, "canShortMeasure": 1,
        "accountInfo": {"canUpgrade": 0}, "disabledByCoach": 0, "shouldExtend": 0, "disablePMCH": 0,
        "countAllValidStandardMeasurementsForLast60Days": 0, "countAllStandardMeasurementsWithActivities": 0,
        "stats": null, "activeTrainingProfile": null, "trainingProfiles": $trainingProfiles}""")

    @Test
    fun membershipNamesMapToConstantsAndUnknownOnes() {
        // "sport" differs from "Sport" only in case, and "Gold" is not a known name, so both test
        // the fallback.
        val names = listOf("Sport", "Sport+", "Basic", "Coach", "Partner", "Admin", "TrainingProfile", "Science", "FREE",
            "BasicFree", "SportTrial", "sport", "Gold")
        // Each expected constant lines up with the name at the same position. Matching is
        // case-sensitive, so "sport" gives UNKNOWN; "Sport+" gives SPORT_PLUS.
        assertEquals(listOf("SPORT", "SPORT_PLUS", "BASIC", "COACH", "PARTNER", "ADMIN", "TRAINING_PROFILE", "SCIENCE",
            "FREE", "BASIC_FREE", "SPORT_TRIAL", "UNKNOWN", "UNKNOWN"), names.map { User.fromJsonObject(me(it), "t").membership })
    }

    @Test
    fun jsonNullsStayNull() {
        val user = User.fromJsonObject(me("Sport"), "t")
        // All three fields are JSON null in me(), and each must come back as a Kotlin null.
        listOf(user.accountExpirationDate, user.lastAccountExpireByType, user.profilePicture).forEach { assertNull(it) }
    }

    @Test
    fun trainingProfilesComeFromTheHighestCompleteIdWithPositiveProbabilities() {
        // Builds one entry with an id, a complete flag and evaluationData.profiles, a list of
        // Name/Probability objects.
        fun profile(id: Int, complete: Int, vararg profiles: Pair<String, Double>) = JSONObject().put("id", id).put("complete", complete)
            .put("evaluationData", JSONObject().put("profiles", JSONArray(profiles.map { JSONObject().put("Name", it.first).put("Probability", it.second) })))
        // Id 9 is the highest but not complete, so the profiles come from id 7, the highest
        // complete id, and not from id 3. Inside id 7, Holder (0.0) and Danger (-1.0) are dropped
        // because they are not positive, so Talent and Classic remain in their given order.
        val profiles = JSONArray(listOf(
            profile(7, 1, "Talent" to 62.5, "Classic" to 37.5, "Holder" to 0.0, "Danger" to -1.0),
            profile(3, 1, "Danger" to 80.0),
            profile(9, 0, "Holder" to 90.0)))
        val user = User.fromJsonObject(me("Sport", profiles.toString()), "t")
        assertEquals(listOf("Talent" to 62.5, "Classic" to 37.5), user.trainingProfiles.map { it.type to it.probability })
        // When the only entry is incomplete, the list is empty; nothing falls back to that entry.
        assertEquals(emptyList<Any>(), User.fromJsonObject(me("Sport", JSONArray(listOf(profile(4, 0, "Talent" to 50.0))).toString()), "t").trainingProfiles)
    }
}
