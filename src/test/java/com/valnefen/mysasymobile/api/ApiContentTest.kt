/*
 * Reads content through ApiManager from the local test server and checks how each response is
 * typed and parsed. The data covers the country list, the minimum app version and the
 * after-measurement banner with its image bytes. It also covers the countdown banner, the HRM
 * pairing flag, the blog and tutorial overviews, and one blog post's content blocks. Each request
 * goes through call(), which waits for the response and checks the progress calls. The pairing
 * step registers a fresh user and reads the flag back from the server.
 */
package com.valnefen.mysasymobile.api

import com.valnefen.mysasymobile.entity.AdBanner
import com.valnefen.mysasymobile.entity.AdBannerCountdown
import com.valnefen.mysasymobile.entity.BlogPost
import com.valnefen.mysasymobile.entity.BlogPostContent
import com.valnefen.mysasymobile.entity.ClientInfo
import com.valnefen.mysasymobile.entity.Country
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiResponse
import com.valnefen.mysasymobile.testing.TestServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.file.Files
import java.nio.file.Paths
import java.util.Date

/** Issue 3, jobs 5 (countries, client info, ad and countdown banners, HRM paired) and 7 (blog). */
@RunWith(RobolectricTestRunner::class)
class ApiContentTest {
    @Before
    fun setUp() = freshStart()

    @Test
    fun countriesClientInfoBannersAndHrmPaired() {
        // The countries keep the server's order; only their codes are compared.
        val countries = call { ApiManager.instance.getCountries(it, it) }.data as List<*>
        assertEquals(listOf("CZ", "SK", "DE", "AT", "GB", "US"), countries.map { (it as Country).code })

        val clientInfo = call { ApiManager.instance.getClientInfo(it, it) }.data as ClientInfo
        assertEquals(3100, clientInfo.minimumVersion)

        // With no stored banner, the data is a pair whose second item must equal the image file's
        // bytes byte for byte.
        val banner = call { ApiManager.instance.getAdBanner(null, "en", it, it) }.data as Pair<*, *>
        assertEquals(4, banner.first)
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/img/banner_en.png")), banner.second as ByteArray)
        val stored = AdBanner(AdBanner.TYPE_AFTER_MEASUREMENT, "en", 4, banner.second as ByteArray)
        // Passing back a banner built from the same number and bytes is expected to succeed with
        // null data, meaning there is nothing new to take.
        val again = call { ApiManager.instance.getAdBanner(stored, "en", it, it) }
        assertTrue(again.success)
        assertNull(again.data)

        val countdown = call { ApiManager.instance.getAdBannerCountdown("token-anna", "CZ", it, it) }.data as AdBannerCountdown
        assertTrue(countdown.show)
        // The countdown must end more than 24 hours from now, computed as 24 * 3600 * 1000 ms
        // ahead of the current time.
        assertTrue(countdown.countdownTo.after(Date(System.currentTimeMillis() + 24 * 3600 * 1000L)))

        // A new user is registered so that the pairing flag is checked on an account no other test
        // touches.
        val user = freshUser()
        assertTrue(call { ApiManager.instance.markSuccessfulPairingOfHrm(user.token, it, it) }.success)
        assertTrue(TestServer.start().user(user.email)["hrmPaired"].asBoolean)
    }

    @Test
    fun blogAndTutorialOverviewsAndOnePost() {
        // Blog and tutorial overviews use the same parser and differ in response type and post
        // ids.
        val blog = call { ApiManager.instance.getBlogOverview(it, "en", it) }
        assertEquals(ApiResponse.TYPE_BLOG_OVERVIEW, blog.type)
        assertEquals(listOf(11, 12, 13), (blog.data as List<*>).map { (it as BlogPost).id })

        val tutorials = call { ApiManager.instance.getTutorialOverview(it, "en", it) }
        assertEquals(ApiResponse.TYPE_TUTORIAL_OVERVIEW, tutorials.type)
        assertEquals(listOf(21, 22), (tutorials.data as List<*>).map { (it as BlogPost).id })

        // Post 11 has two content blocks; the second one has an empty headline and carries only a
        // subtitle.
        val post = call { ApiManager.instance.getBlogPost(it, "en", 11, it) }.data as List<*>
        assertEquals(listOf("New season", ""), post.map { (it as BlogPostContent).headline })
        assertEquals("Short measurement", (post[1] as BlogPostContent).subtitle)
    }
}
