package com.valnefen.mysasymobile.other

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.widget.ImageView
import com.valnefen.mysasymobile.model.RepositoryManager
import java.net.URL

/**
 * Loads an image from a URL into the view and caches the bitmap by URL for the lifetime of the
 * process.
 */
@Suppress("DEPRECATION")
class DownloadImageForViewTask(var bmImage: ImageView) : AsyncTask<String?, Void?, Bitmap?>() {
    private var urldisplay = ""

    @Deprecated("Deprecated in Java")
    override fun onPostExecute(result: Bitmap?) {
        val cachekey = urldisplay
        // Only non-null bitmaps are cached, so a failed download is retried the next time.
        if (!RepositoryManager.instance.downloadImageForViewTaskRuntimeCache!!
                .containsKey(cachekey) && result != null
        ) RepositoryManager.instance
            .downloadImageForViewTaskRuntimeCache!![cachekey] = result
        // A null result clears the image in the view.
        bmImage.setImageBitmap(result)
    }

    @Deprecated("Deprecated in Java")
    override fun doInBackground(vararg params: String?): Bitmap? {
        urldisplay = params[0]!!
        // A cache hit skips the network entirely.
        if (RepositoryManager.instance.downloadImageForViewTaskRuntimeCache!!
                .containsKey(urldisplay)
        ) return RepositoryManager.instance
            .downloadImageForViewTaskRuntimeCache!![urldisplay]
        var mIcon11: Bitmap? = null
        try {
            URL(urldisplay).openStream().use { `in` ->
                mIcon11 = BitmapFactory.decodeStream(`in`)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return mIcon11
    }
}
