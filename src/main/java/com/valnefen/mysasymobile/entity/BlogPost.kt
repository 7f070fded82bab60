/*
 * Builds a blog post from JSON and parses its date in yyyy-MM-dd form. The perex starts as null
 * and the content list starts empty; setContent later replaces that list's items in place.
 */
package com.valnefen.mysasymobile.entity

import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class BlogPost(val id: Int, val groupId: Int, val title: String, val url: String, val mainImageUrl: String, val date: Date, var perex: String? = null, val content: ArrayList<IBlogPostContent> = ArrayList()) {
    fun setContent(content: List<IBlogPostContent>) {
        // The content list is a val, so it is cleared and refilled rather than replaced.
        this.content.clear()
        this.content.addAll(content)
    }

    companion object {
        fun fromJsonObject(json: JSONObject): BlogPost {
            val id = json.getInt("id")
            val title: String
            val groupId: Int = json.getInt("group_id")
            val url: String = json.getString("url")
            val mainImageUrl: String = json.getString("img")
            val date = json.getString("date")
            // The title is read from the "name" key.
            title = json.getString("name")

            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            val parsedDate = sdf.parse(date)

            // parse throws a ParseException if the start of the string is not a date, and ignores
            // any trailing text.
            return BlogPost(id, groupId, title, url, mainImageUrl, parsedDate!!)
        }
    }
}
