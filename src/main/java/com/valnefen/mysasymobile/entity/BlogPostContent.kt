/*
 * Holds one blog post's headline, subtitle and body text, built from a JSON object by
 * fromJsonObject; a null from the helper becomes an empty string, so the three is checks report
 * which parts exist.
 */
package com.valnefen.mysasymobile.entity

import com.valnefen.mysasymobile.other.Utility
import org.json.JSONObject

data class BlogPostContent(
    val headline: String,
    val subtitle: String,
    val text: String
) : IBlogPostContent {

    /**
     * Each check is true only for a non-empty value; a blank " " still counts as present.
     */
    fun isHeadline(): Boolean { return headline.isNotEmpty() }
    fun isSubtitle(): Boolean { return subtitle.isNotEmpty() }
    fun isText(): Boolean { return text.isNotEmpty() }

    companion object {

        fun fromJsonObject(json: JSONObject): BlogPostContent {
            val headline = Utility().getJsonObjectString(json, "headline") ?: ""
            val subtitle = Utility().getJsonObjectString(json, "subtitle") ?: ""
            val text = Utility().getJsonObjectString(json, "text") ?: ""
            return BlogPostContent(
                headline = headline,
                subtitle = subtitle,
                text = text
            )
        }

    }

}
