/*
 * Loads a bitmap from a URL on a background thread and shows it in the given ImageView, reusing a
 * per-URL cache held by RepositoryManager. doInBackground records the URL in imageUrl and returns
 * the cached bitmap when there is one. onPostExecute then stores any new non-null bitmap under
 * that URL before setting it on the view.
 */
package com.valnefen.mysasymobile.other

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.widget.ImageView
import com.valnefen.mysasymobile.model.RepositoryManager
import java.net.URL

@Suppress("DEPRECATION")
class DownloadImageForViewTask(var imageView: ImageView) : AsyncTask<String?, Void?, Bitmap?>() {
    private var imageUrl = ""

    @Deprecated("Deprecated in Java")
    override fun onPostExecute(result: Bitmap?) {
        if (!RepositoryManager.instance.downloadImageForViewTaskRuntimeCache!!
                .containsKey(imageUrl) && result != null
        ) RepositoryManager.instance
            .downloadImageForViewTaskRuntimeCache!![imageUrl] = result
        imageView.setImageBitmap(result)
    }

    @Deprecated("Deprecated in Java")
    override fun doInBackground(vararg params: String?): Bitmap? {
        imageUrl = params[0]!!
        if (RepositoryManager.instance.downloadImageForViewTaskRuntimeCache!!
                .containsKey(imageUrl)
        ) return RepositoryManager.instance
            .downloadImageForViewTaskRuntimeCache!![imageUrl]
        var bitmap: Bitmap? = null
        try {
            URL(imageUrl).openStream().use { `in` ->
                bitmap = BitmapFactory.decodeStream(`in`)
            }
        } catch (e: Exception) {
            // Any failure to open or decode leaves bitmap null, so the view is cleared rather than
            // updated.
            e.printStackTrace()
        }
        return bitmap
    }
}
