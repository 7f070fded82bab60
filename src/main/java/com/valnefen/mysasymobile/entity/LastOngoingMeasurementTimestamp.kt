package com.valnefen.mysasymobile.entity

import com.valnefen.mysasymobile.model.serialization.DateSerializer
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * When the last measurement of the given type was taken; RepositoryManager allows the next one
 * five hours later.
 */
@Serializable
data class LastOngoingMeasurementTimestamp(
    val type: Int,
    @Serializable(with = DateSerializer::class) val timestamp: Date = Date()
)
