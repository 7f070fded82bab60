package com.valnefen.mysasymobile.model.serialization

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DateSerializer : KSerializer<Date> {

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("java.util.Date", PrimitiveKind.STRING)
    /**
     * SimpleDateFormat is not thread-safe, so every serialize and deserialize call gets its own
     * instance. It uses the default time zone.
     */
    private val df: DateFormat get() = SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS")

    override fun serialize(encoder: Encoder, value: Date) {
        val date = df.format(value)
        encoder.encodeString(date)
    }

    override fun deserialize(decoder: Decoder): Date {
        // A string that does not match the pattern throws a ParseException.
        return df.parse(decoder.decodeString())
    }

}
