/*
 * Models the signed-in account as a serializable value built from a server JSON response, and
 * answers questions about it such as membership rights, score ranges and training-profile
 * progress. fromJsonObject reads the response, maps the account name to an internal membership
 * code, turns integer flags into booleans, fills the stats ranges and picks the profiles of one
 * completed training profile. Fields the response does not carry, such as the heart-rate monitor
 * address and name and the cloud messaging token, stay at their defaults until updateByUserFromApi
 * copies them from the previously held user. The remaining members are read-only checks over the
 * stored fields, mostly comparisons of membership against the private constants in the companion.
 */
package com.valnefen.mysasymobile.entity

import android.util.Patterns
import com.valnefen.mysasymobile.other.Utility
import kotlinx.serialization.Serializable
import org.json.JSONObject

/**
 * Most fields are immutable, but the var fields can be reassigned after parsing; fromJsonObject
 * never supplies hrmAddress, hrmName or firebaseCloudMessagingToken, so they stay null until
 * assigned elsewhere or copied by updateByUserFromApi.
 */
@Serializable
data class User(
        val id: Int,  //TODO:Remove?
        val token: String,
        val membership: String,
        val name: String,
        val surname: String,
        val email: String,
        val gender: String,  //TODO:? Int (0 or 1)
        val accountExpirationDate: String? = null,
        val lastAccountExpireByType: String? = null,
        val profilePicture: String? = null,  //TODO: AsyncImage(model = URL...
        val facebookToken: String? = null,
        val googleToken: String? = null,
        val stravaToken: String? = null,
        var hrmAddress: String? = null,
        var hrmName: String? = null,
        val remainingMeasurementsToEvaluationOfTrainingProfileInProgress: Int = 0,  //TODO: nullable? Or use other solution
        val activeTrainingProfileComplete: Boolean = false,  //TODO: nullable? Or use other solution
        val trainingProfiles: ArrayList<TrainingProfile> = arrayListOf(),  //TODO: Different List type
        var canShortMeasure: Boolean = false,
        var disabledByCoach: Boolean = false,
        var shouldExtend: Boolean = false,
        var canUpgrade: Boolean = false,  //TODO: String? In the future
        var canUseMyTraining: Boolean = true, //TODO:? Remove flag
        val minTotalScore: Double = 0.0,
        val maxTotalScore: Double = 0.0,
        val minTotalPower: Double = 0.0,
        val maxTotalPower: Double = 0.0,
        val minReplenishment: Double = 0.0,
        val maxReplenishment: Double = 0.0,
        val minConsumption: Double = 0.0,
        val maxConsumption: Double = 0.0,
        var heartRateLoger: String = "HEART-RATE-LOGER:",
        val countStandardMeasurementsForLast60Days: Int = 0,
        val countStandardMeasurementsWithActivity: Int = 0,
        var firebaseCloudMessagingToken: String? = null,
) {
    // Joins with one space, so an empty surname leaves a trailing space, e.g. name "Jo" and
    // surname "" gives "Jo ".
    val nameAndSurname: String
        get() {
            return "$name $surname"
        }

    // GENDER constants are public so callers can compare gender; the membership codes are private,
    // so outside code tests membership through the check methods below without repeating the
    // strings.
    companion object {
        const val GENDER_MALE = "M"
        const val GENDER_FEMALE = "F"
        private const val MEMBERSHIP_FREE = "FREE"
        private const val MEMBERSHIP_BASIC_FREE = "BASIC_FREE"
        private const val MEMBERSHIP_SPORT_TRIAL = "SPORT_TRIAL"
        private const val MEMBERSHIP_SPORT = "SPORT"
        private const val MEMBERSHIP_SPORT_PLUS = "SPORT_PLUS"
        private const val MEMBERSHIP_BASIC = "BASIC"
        private const val MEMBERSHIP_BASIC_PLUS = "BASIC_PLUS"
        private const val MEMBERSHIP_COACH = "COACH"
        private const val MEMBERSHIP_PARTNER = "PARTNER"
        private const val MEMBERSHIP_ADMIN = "ADMIN"
        private const val MEMBERSHIP_SCIENCE = "SCIENCE"
        private const val MEMBERSHIP_TRAINING_PROFILE = "TRAINING_PROFILE"
        /**
         * Fallback code for any account name that fromJsonObject does not recognise.
         */
        private const val MEMBERSHIP_UNKNOWN = "UNKNOWN"  //TODO: UNKNOW name?

        /**
         * Builds a User from one server user object plus the session token, which is passed in
         * separately because it is not read from json. The org.json getters used for required keys
         * (id, account, name, surname, email, gender, the flag integers, accountInfo, stats,
         * trainingProfiles) throw JSONException when the key is missing or cannot be converted, so
         * a malformed response fails the whole parse rather than giving a partial user.
         */
        fun fromJsonObject(json: JSONObject, token: String): User {
            val id = json.getInt("id")
            val accountName = json.getString("account")
            // Matching is exact and case-sensitive: "Sport+" becomes SPORT_PLUS, while "sport" or
            // any name not listed falls to UNKNOWN, for which canGaussMeasurement returns true and
            // every other membership check returns false.
            val membership = when (accountName) { //TODO: maybe just change MEMBERSHIP constants? Without Remove underscores --> SPORTPLUS == SPORT_PLUS
                "Sport" -> MEMBERSHIP_SPORT
                "Sport+" -> MEMBERSHIP_SPORT_PLUS
                "Basic" -> MEMBERSHIP_BASIC

                "Coach" -> MEMBERSHIP_COACH
                "Partner" -> MEMBERSHIP_PARTNER
                "Admin" -> MEMBERSHIP_ADMIN
                "TrainingProfile" -> MEMBERSHIP_TRAINING_PROFILE
                "Science" -> MEMBERSHIP_SCIENCE

                "FREE" -> MEMBERSHIP_FREE
                "BasicFree" -> MEMBERSHIP_BASIC_FREE
                "SportTrial" -> MEMBERSHIP_SPORT_TRIAL
                else -> MEMBERSHIP_UNKNOWN
            }
            val name = json.getString("name")
            val surname = json.getString("surname")
            val email = json.getString("email")
            val gender = json.getString("gender")
            // A missing key or a JSON null leaves these nullable fields null.
            val accountExpirationDate = Utility().getJsonObjectString(json, "accountExpirationDate")
            val lastAccountExpireByType = Utility().getJsonObjectString(json, "lastAccountExpireByType")
            val profilePicture = Utility().getJsonObjectString(json, "profilePicture")
            // Flags arrive as integers and only exactly 1 counts as true; 2 or -1 give false.
            val canShortMeasure = json.getInt("canShortMeasure") == 1
            val accountInfo = json.getJSONObject("accountInfo")
            // canUpgrade is read from the nested accountInfo object rather than from the top
            // level.
            val canUpgrade = accountInfo?.getInt("canUpgrade") == 1
            val disabledByCoach = json.getInt("disabledByCoach") == 1
            val shouldExtend = json.getInt("shouldExtend") == 1
            // The server flag is inverted: disablePMCH 0 gives canUseMyTraining true, and any
            // other value, e.g. 1, gives false.
            val canUseMyTraining = json.getInt("disablePMCH") == 0
            val countStandardMeasurementsForLast60Days = json.getInt("countAllValidStandardMeasurementsForLast60Days")
            val countStandardMeasurementsWithActivity = json.getInt("countAllStandardMeasurementsWithActivities")
            // get accepts any value type, so stats may be an object or something else such as a
            // JSON null; only an object supplies the ranges.
            val objectStats = json.get("stats")
            val minTotalScore: Double?
            val maxTotalScore: Double?
            val minTotalPower: Double?
            val maxTotalPower: Double?
            val minReplenishment: Double?
            val maxReplenishment: Double?
            val minConsumption: Double?
            val maxConsumption: Double?
            if (objectStats is JSONObject) {
                // The short server keys map to the longer field names: TS to total score, TP to
                // total power, PA to replenishment and SY to consumption; a null from the helper
                // is turned into 0.0 when the User is built.
                minTotalScore = Utility().getJsonObjectDouble(objectStats, "minTS")
                maxTotalScore = Utility().getJsonObjectDouble(objectStats, "maxTS")
                minTotalPower = Utility().getJsonObjectDouble(objectStats, "minTP")
                maxTotalPower = Utility().getJsonObjectDouble(objectStats, "maxTP")
                minReplenishment = Utility().getJsonObjectDouble(objectStats, "minPA")
                maxReplenishment = Utility().getJsonObjectDouble(objectStats, "maxPA")
                minConsumption = Utility().getJsonObjectDouble(objectStats, "minSY")
                maxConsumption = Utility().getJsonObjectDouble(objectStats, "maxSY")
            } else {
                // Without a stats object every range is 0.0, the same as the constructor defaults.
                minTotalScore = 0.0
                maxTotalScore = 0.0
                minTotalPower = 0.0
                maxTotalPower = 0.0
                minReplenishment = 0.0
                maxReplenishment = 0.0
                minConsumption = 0.0
                maxConsumption = 0.0
            }
            // isNull is true both for an absent key and for a JSON null, so either case means no
            // active profile.
            val activeTrainingProfileObject = if (json.isNull("activeTrainingProfile")) {
                null
            } else {
                json.getJSONObject("activeTrainingProfile")
            }
            val remainingMeasurementsToEvaluationOfTrainingProfileInProgress: Int
            val activeTrainingProfileComplete: Boolean
            if (activeTrainingProfileObject != null) {
                // A missing remainingMeasurementsToEvaluation becomes 0, which makes both
                // in-progress checks report no profile in progress.
                remainingMeasurementsToEvaluationOfTrainingProfileInProgress = Utility().getJsonObjectInt(activeTrainingProfileObject, "remainingMeasurementsToEvaluation") ?: 0
                activeTrainingProfileComplete = Utility().getJsonObjectInt(activeTrainingProfileObject, "complete") == 1
            } else {
                remainingMeasurementsToEvaluationOfTrainingProfileInProgress = 0
                activeTrainingProfileComplete = false
            }
            // Keeps only the profiles of the complete training profile with the highest id
            val trainingProfiles = arrayListOf<TrainingProfile>()
            val trainingProfilesArray = json.getJSONArray("trainingProfiles")
            // Starts at 0 and is compared with a strict greater-than, so entries with id 0 or
            // below are never chosen and a later entry repeating the current maximum id is
            // ignored.
            var idMax = 0
            for (i in 0 until trainingProfilesArray.length()) {
                val trainingProfileObject = trainingProfilesArray.getJSONObject(i)
                if (trainingProfileObject != null) {  //TODO:? nothing in else
                    if (Utility().getJsonObjectInt(trainingProfileObject, "complete") == 1) {
                        val id = Utility().getJsonObjectInt(trainingProfileObject, "id")
                        if (id != null) {
                            // Example: complete entries with ids 3, 7, 5 in that order fill the
                            // list from 3, then clear and refill from 7, then skip 5. The list is
                            // cleared before evaluationData is checked, so if entry 7 had no
                            // profiles the result is empty even though entry 3 had some.
                            if (id > idMax) {
                                idMax = id
                                trainingProfiles.clear()
                                val trainingProfileEvaluationDataObject = trainingProfileObject.isNull("evaluationData").let {
                                    if (!it) {
                                        trainingProfileObject.getJSONObject("evaluationData")
                                    } else {
                                        null
                                    }
                                }
                                // The array is used only when evaluationData exists and its
                                // profiles key is present and not JSON null.
                                val profilesArray = if ((trainingProfileEvaluationDataObject?.isNull("profiles") != false) || (trainingProfileEvaluationDataObject == null)) {
                                    null
                                } else {
                                    trainingProfileEvaluationDataObject.getJSONArray("profiles")
                                }
                                if (profilesArray != null) {
                                    val profilesArrayCount = profilesArray.length()
                                    var profileIndex = 0
                                    while (profileIndex < profilesArrayCount) {
                                        // Each element must be an object with Name and
                                        // Probability, otherwise org.json throws and the whole
                                        // parse fails.
                                        val profileElement = profilesArray.getJSONObject(profileIndex)
                                        val profileElementName = profileElement.getString("Name")
                                        val profileElementProbability = profileElement.getDouble("Probability")
                                        // Zero or negative probabilities are dropped, so the list
                                        // holds only profiles with some weight, in array order.
                                        if (profileElementProbability > 0) {
                                            val trainingProfile = TrainingProfile(profileElementName, profileElementProbability)
                                            trainingProfiles.add(trainingProfile)
                                        }
                                        profileIndex++
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Fields not passed here, such as hrmAddress, hrmName, the social tokens,
            // heartRateLoger and firebaseCloudMessagingToken, keep their constructor defaults.
            val user = User(
                    id = id,
                    token = token,
                    membership = membership,
                    name = name,
                    surname = surname,
                    email = email,
                    gender = gender,
                    accountExpirationDate = accountExpirationDate,
                    lastAccountExpireByType = lastAccountExpireByType,
                    profilePicture = profilePicture,
                    remainingMeasurementsToEvaluationOfTrainingProfileInProgress = remainingMeasurementsToEvaluationOfTrainingProfileInProgress,
                    activeTrainingProfileComplete = activeTrainingProfileComplete,
                    trainingProfiles = trainingProfiles,
                    canShortMeasure = canShortMeasure,
                    disabledByCoach = disabledByCoach,
                    shouldExtend = shouldExtend,
                    canUpgrade = canUpgrade,
                    canUseMyTraining = canUseMyTraining,
                    minTotalScore = minTotalScore ?: 0.0,
                    maxTotalScore = maxTotalScore ?: 0.0,
                    minTotalPower = minTotalPower ?: 0.0,
                    maxTotalPower = maxTotalPower ?: 0.0,
                    minReplenishment = minReplenishment ?: 0.0,
                    maxReplenishment = maxReplenishment ?: 0.0,
                    minConsumption = minConsumption ?: 0.0,
                    maxConsumption = maxConsumption ?: 0.0,
                    countStandardMeasurementsForLast60Days = countStandardMeasurementsForLast60Days,
                    countStandardMeasurementsWithActivity = countStandardMeasurementsWithActivity,
            )
            return user
        }

        /**
         * matches requires the whole string to fit Android's built-in email pattern, so
         * surrounding spaces make it fail.
         */
        fun isValidEmail(email: String): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }

        /**
         * Only length is checked: "abcdefg" (7 characters) fails, and any 8 characters pass.
         */
        fun isValidPassword(password: String): Boolean {
            return password.length >= 8
        }

        /**
         * Merges a fresh server user with the one already held: the HRM pairing and messaging
         * token are kept on the device side, so they are copied onto userFromApi, which is changed
         * in place and returned. With no previous user it returns null instead of userFromApi, so
         * callers must handle null.
         */
        fun updateByUserFromApi(userPrevious: User?, userFromApi: User): User? {
            //TODO: How to handle this object? What you do when the data is saved?
            if (userPrevious == null) {
                return null
            }
            userFromApi.hrmAddress = userPrevious.hrmAddress
            userFromApi.hrmName = userPrevious.hrmName
            userFromApi.firebaseCloudMessagingToken = userPrevious.firebaseCloudMessagingToken
            return userFromApi
        }
    }

    // True only for a non-empty token.
    fun isToken(): Boolean {
        return token?.isNotEmpty() ?: false
    }

    val isGenderFemale: Boolean get() {
        return gender == GENDER_FEMALE
    }

    // A paired heart-rate monitor is recognised by a non-empty address alone; hrmName is not
    // checked.
    val isHrm: Boolean get() {
        return hrmAddress?.isNotEmpty() ?: false
    }

    // Short measurements use the total score range, all others the total power range; getScoreMax
    // makes the same choice for the upper bound.
    fun getScoreMin(measurement: Measurement): Double {
        return if (measurement.short) {
            minTotalScore
        } else {
            minTotalPower
        }
    }

    fun getScoreMax(measurement: Measurement): Double {
        return if (measurement.short) {
            maxTotalScore
        } else {
            maxTotalPower
        }
    }

    // Looks only at the remaining count, unlike trainingProfileInProgress, which also requires the
    // profile not to be complete.
    fun isTrainingProfileInProgress(): Boolean {
        return (remainingMeasurementsToEvaluationOfTrainingProfileInProgress > 0)
    }

    // Returns the remaining count while a profile is incomplete, else null. Example: remaining 3
    // and not complete gives 3; remaining 3 and complete gives null, though
    // isTrainingProfileInProgress is still true.
    fun trainingProfileInProgress(): Int? {
        return if (!activeTrainingProfileComplete && (remainingMeasurementsToEvaluationOfTrainingProfileInProgress > 0)) {
            remainingMeasurementsToEvaluationOfTrainingProfileInProgress
        } else {
            null
        }
    }

    val isMembershipFree: Boolean get() {
        return membership == MEMBERSHIP_FREE
    }

    private fun isMembershipBasicFree(): Boolean {
        return membership == MEMBERSHIP_BASIC_FREE
    }

    // Denied only for FREE and BASIC_FREE; every other membership, UNKNOWN included, can take
    // Gauss measurements.
    fun canGaussMeasurement(): Boolean {
        return !(isMembershipFree || isMembershipBasicFree())
    }

    fun isMembershipSportTrial(): Boolean {
        return membership == MEMBERSHIP_SPORT_TRIAL
    }

    val isMembershipScience: Boolean get() {
        return membership == MEMBERSHIP_SCIENCE
    }

    // Ads show for FREE and SPORT_TRIAL accounts only.
    val isMembershipWithAdBanners: Boolean get() {
        return isMembershipFree || isMembershipSportTrial()
    }

    // True for SPORT, BASIC_PLUS, SPORT_TRIAL and FREE only; BASIC, SPORT_PLUS and the remaining
    // tiers return false.
    fun areProgramOffersAvailable(): Boolean {
        return (membership == MEMBERSHIP_SPORT || membership == MEMBERSHIP_BASIC_PLUS ||
                membership == MEMBERSHIP_SPORT_TRIAL || membership == MEMBERSHIP_FREE)  //TODO: Use this?
    }
}
