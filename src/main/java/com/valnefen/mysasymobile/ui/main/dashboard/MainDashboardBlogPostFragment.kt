/*
 * Shows the blog post held in RepositoryManager's displayedBlogPost: a main image, the title, and
 * one inflated item view per content section, stacked in a container. doBlogPost fills the header
 * and then calls doBlogPostContent for each section. doBlogPostContent renders the headline as
 * text and the subtitle and body as HTML in two WebViews. The host activity is cast to
 * MainActivity to reach showSupportBar, so it must be one.
 */
package com.valnefen.mysasymobile.ui.main.dashboard

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.BlogPost
import com.valnefen.mysasymobile.entity.BlogPostContent
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.other.DownloadImageForViewTask

class MainDashboardBlogPostFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_main_dashboard_blog_post, container, false)

        (activity as MainActivity).showSupportBar()

        // With no displayed post, the inflated layout is returned unfilled.
        RepositoryManager.getInstance().displayedBlogPost?.let {
            doBlogPost(view, it)
        }

        return view
    }


    private fun doBlogPost(view: View, post: BlogPost) {
        view.findViewById<ImageView>(R.id.imageBlogPost)?.let {
            DownloadImageForViewTask(it).execute(post.mainImageUrl)
        }

        view.findViewById<TextView>(R.id.textBlogTitle).text = post.title

        // Clearing first keeps sections from doubling if the same view is filled again.
        view.findViewById<LinearLayout>(R.id.containerContent).removeAllViews()
        val inflater = LayoutInflater.from(activity)

        post.content.forEach {
            // Only BlogPostContent elements are rendered; elements of any other type are skipped
            // without output.
            when (it) {
                is BlogPostContent -> {
                    doBlogPostContent(view, inflater, it)
                }
            }
        }
    }

    private fun doBlogPostContent(view: View, inflater: LayoutInflater, item: BlogPostContent) {
        val viewItem = inflater.inflate(R.layout.fragment_main_dashboard_blog_post_item, null)

        viewItem.findViewById<TextView>(R.id.textHeadline).text = item.headline

        // Transparent WebView backgrounds let the item layout's own background show behind the
        // HTML.
        viewItem.findViewById<WebView>(R.id.webSubtitle).setBackgroundColor(Color.TRANSPARENT)
        viewItem.findViewById<WebView>(R.id.webText).setBackgroundColor(Color.TRANSPARENT)
        viewItem.findViewById<WebView>(R.id.webSubtitle).loadDataWithBaseURL("", item.subtitle, "text/html", "UTF-8", null)
        viewItem.findViewById<WebView>(R.id.webText).settings.javaScriptEnabled = true
        // The prepended style makes every image in the body shrink to the view width while keeping
        // its aspect ratio, so wide images do not force horizontal scrolling.
        viewItem.findViewById<WebView>(R.id.webText).loadDataWithBaseURL("", "<style>img{display: inline;height: auto;max-width: 100%;}</style>" + item.text, "text/html", "UTF-8", null)

        view.findViewById<LinearLayout>(R.id.containerContent)?.addView(viewItem)
    }


    private fun getHtmlText(text: String): String {
        return text.replace("span style=\"color:", "font color=\'")
                .replace(";\"","\'")
                .replace("</span>","</font>")

    }

}
