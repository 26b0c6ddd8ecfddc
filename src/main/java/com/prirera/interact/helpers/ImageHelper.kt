/*
 * Loads images into ImageView objects with Glide, either from URLs built on the tenant's API
 * domain or from local files, and prepares picked photos from their EXIF orientation. Network
 * loads share a list of URLs that failed with HTTP 404, so a later request for one of them goes
 * straight to the error drawable. Each view's last requested URL is kept in a view tag, so a late
 * failure for an older request leaves the view alone. A second path reads a Uri's EXIF
 * orientation, decodes it downsampled to the screen width, turns or flips it upright and writes it
 * as JPEG into an Images folder under the app cache. That folder also holds bitmaps from
 * saveBitmapToCache and is emptied by clearCache; the object also maps content types to attachment
 * icons and classifies asset ids.
 */
package com.prirera.interact.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.extensions.getUriForFile
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.ITenantInformationService

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ImageHelper {
    /**
     * Resolved when the object is first used, so IContextService must already be registered with
     * the ServiceLocator by then.
     */
    private val contextService = ServiceLocator.instance.resolve(IContextService::class.java)
    // URLs known to fail; these get the error drawable without a new request
    private val failedUrls = ArrayList<String>()
    /**
     * Fixed once at object creation; normalizeImageUri and createCacheFile create it on demand,
     * since clearCache may have removed it.
     */
    private val cacheDirectory = File("${contextService.appContext.cacheDir.absolutePath}${File.separator}Images")

    /**
     * JvmOverloads gives Java callers overloads for the default arguments; errorDrawable -1 means
     * no error image is set.
     */
    @JvmOverloads
    fun loadImageUrl(image: ImageView?, urlPart: String?, fallbackImage: View? = null, errorDrawable: Int = -1, thumbnailUrl: String? = null) {
        // A null view or a null or empty path returns without touching the view or its tag.
        if (image == null || urlPart == null || urlPart.isEmpty()) return

        val tenantInformationService = ServiceLocator.instance.resolve(ITenantInformationService::class.java)
        // Without tenant information nothing is loaded and the view keeps its current image.
        val tenantInformation = tenantInformationService.tenantInfo ?: return
        val url = "https://" + tenantInformation.apiDomain + urlPart

        if (failedUrls.contains(url)) {
            setErrorDrawable(image, errorDrawable)
            return
        }

        loadIntoView(image, url, fallbackImage, errorDrawable, thumbnailUrl)
    }

    /**
     * Compares ignoring case with the tag written by loadIntoView; a later load into the same view
     * changes the tag, so this reports true for a stale request.
     */
    private fun isDifferentUrl(image: ImageView, newUrl: String?): Boolean {
        val oldUrl = image.getTag(R.id.image_url) as String?
        return !newUrl.equals(oldUrl, true)
    }

    /**
     * An id of 0 or the placeholder id never reaches the network; other ids become an asset URL
     * whose size query is maxSize.
     */
    fun loadAssetImage(image: ImageView?, assetId: Int, maxSize: Int, errorDrawable: Int) {
        if (image == null) return

        if (isUnsetAsset(assetId)) {
            setErrorDrawable(image, errorDrawable)
            return
        }

        if (isPlaceholderAsset(assetId)) {
            image.setImageResource(errorDrawable)
            return
        }

        val tenantInformationService = ServiceLocator.instance.resolve(ITenantInformationService::class.java)
        val tenantInformation = tenantInformationService.tenantInfo ?: return
        val url = "https://" + tenantInformation.apiDomain + "/api/asset/" + assetId + "?size=" + maxSize

        if (failedUrls.contains(url)) {
            setErrorDrawable(image, errorDrawable)
            return
        }

        loadIntoView(image, url, null, errorDrawable)
    }

    @SuppressLint("CheckResult")
    private fun loadIntoView(image: ImageView, url: String, fallbackImage: View?, errorDrawable: Int, thumbnailUrl: String? = null) {
        // Tagged before the request starts, so the failure listener can tell whether this view
        // still wants this URL.
        image.setTag(R.id.image_url, url)

        val builder = Glide.with(image.context)
            .load(url)
            .listener(object : RequestListener<Drawable> {
                // Only a 404 anywhere in the cause tree marks the URL as failed; other errors can
                // be retried by a later call. Returning true tells Glide the failure is handled
                // here.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    if (e != null && hasHttpErrorCode(e, HttpURLConnection.HTTP_NOT_FOUND)) {
                        failedUrls.add(url)
                    }
                    // The view has since been given another URL, so the error image and fallback
                    // view are not shown.
                    if (isDifferentUrl(image, url)) return true
                    setErrorDrawable(image, errorDrawable)
                    fallbackImage?.visibility = View.VISIBLE
                    return true
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    // Returning false lets Glide put the resource into the view itself.
                    fallbackImage?.visibility = View.GONE
                    return false
                }
            })

        // The thumbnail request is shown until the full image arrives.
        if (!thumbnailUrl.isNullOrEmpty()) {
            builder.thumbnail(
                Glide.with(image.context).load(thumbnailUrl))
        }

        // Center cropping is added only when the view itself uses CENTER_CROP.
        if (image.scaleType == ImageView.ScaleType.CENTER_CROP) {
            builder.apply(RequestOptions().centerCrop())
        }
        builder.into(image)
    }

    private fun setErrorDrawable(image: ImageView, errorDrawable: Int) {
        // Ids of 0 or below, such as the default -1, leave the current image in place.
        if (errorDrawable > 0) image.setImageResource(errorDrawable)
    }

    /**
     * Walks nested GlideException causes depth-first and returns true as soon as any HttpException
     * carries the given status code.
     */
    private fun hasHttpErrorCode(e: GlideException, errorCode: Int): Boolean {
        var result = false
        for (cause in e.causes) {
            if (cause is GlideException) {
                result = result or hasHttpErrorCode(cause, errorCode)
            } else if (cause is HttpException) {
                if (cause.statusCode == errorCode) return true
            }
        }
        return result
    }

    fun loadFile(image: ImageView, file: File) {
        // The tag holds the File itself rather than a URL string.
        image.setTag(R.id.image_url, file.absoluteFile)

        loadIntoRequest(image, Glide.with(image.context).load(file))
    }

    fun loadFileUri(image: ImageView, file: File) {
        image.setTag(R.id.image_url, file.absoluteFile)

        loadIntoRequest(image, Glide.with(image.context).asBitmap().load(Uri.fromFile(file)))
    }

    private fun loadIntoRequest(image: ImageView, request: RequestBuilder<*>) {
        val options = RequestOptions()
        if (image.scaleType == ImageView.ScaleType.CENTER_CROP) {
            request.apply(options)
        }
        request.into(image)
    }

    /**
     * Despite its name, returns a new empty timestamped JPEG file inside the InteractApp folder of
     * the public Pictures directory, creating the folder if needed.
     */
    fun getAppPicturesDir(): File {
        val picturesDir = File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES
        ), "InteractApp")
        if (!picturesDir.exists()) picturesDir.mkdirs()
        return createImageFile(picturesDir)
    }

    private fun createImageFile(directory: File): File {
        // Names have second resolution, so two calls in the same second get the same path;
        // createNewFile leaves an existing file in place.
        val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)
        val timeStamp: String = sdf.format(Date())
        val newFile = File(directory.path + File.separator + "IMG_" + timeStamp + ".jpg")
        newFile.createNewFile()
        return newFile
    }

    /**
     * Any out-of-memory, state, I/O or argument error is caught and the unchanged Uri is returned.
     */
    fun normalizeImageUriSafely(context: Context, uri: Uri): Uri {
        try {
            System.gc()
            return normalizeImageUri(context, uri)
        } catch (error: OutOfMemoryError) {
        } catch (error: IllegalStateException) {
        } catch (error: IOException) {
        } catch (error: IllegalArgumentException) { }
        return uri
    }

    fun normalizeImageUri(context: Context, imageUri: Uri): Uri {
        val orientation = readExifOrientation(context, imageUri)
        // Upright or untagged images are returned as given and nothing is written.
        if (orientation == ExifInterface.ORIENTATION_NORMAL || orientation == ExifInterface.ORIENTATION_UNDEFINED) {
            return imageUri
        }

        val bitmap = decodeSampledBitmap(context, imageUri)

        if (!cacheDirectory.exists()) cacheDirectory.mkdir()

        // A unique temp name keeps repeated normalizations from overwriting each other.
        val path = File.createTempFile("IMG_", ".jpg", cacheDirectory)
        val outputStream = FileOutputStream(path)

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        outputStream.close()
        // The decoded bitmap is released once it has been written.
        bitmap.recycle()
        System.gc()
        System.gc()

        return context.getUriForFile(path)
    }

    /**
     * Writes at JPEG quality 100 into a timestamped cache file that is deleted when the JVM exits.
     */
    fun saveBitmapToCache(bitmap: Bitmap): File {
        val outputFile = createCacheFile()
        val outputStream = FileOutputStream(outputFile)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        outputStream.flush()
        outputStream.close()
        return outputFile
    }

    /**
     * Decodes in two passes: the first reads only the bounds, the second decodes with a sample
     * size sized to the screen width, further divided by sample.
     */
    fun decodeSampledBitmap(context: Context, selectedImage: Uri, sample: Int = 1): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        var imageStream = context.contentResolver.openInputStream(selectedImage)
        if (imageStream == null) throw IllegalArgumentException("Couldn't open Uri $selectedImage")

        BitmapFactory.decodeStream(imageStream, null, options)
        imageStream.close()

        val orientation = readExifOrientation(context, selectedImage)

        var targetWidth: Int
        var targetHeight: Int
        // Bounds are in stored orientation. Example: 4000x3000 with ratio 0.75 and a 1080 px
        // screen gives 1080x810 upright; a turned image gives 1440x1080, so after turning its
        // width is 1080.
        val ratio = options.outHeight.toFloat() / options.outWidth
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180 || orientation == ExifInterface.ORIENTATION_NORMAL) {
            targetWidth = context.resources.displayMetrics.widthPixels
            targetHeight = (targetWidth * ratio).toInt()
        } else {
            targetWidth = (context.resources.displayMetrics.widthPixels / ratio).toInt()
            targetHeight = context.resources.displayMetrics.widthPixels
        }

        // For example, sample 2 halves both targets, such as 1080x810 to 540x405.
        targetWidth /= sample
        targetHeight /= sample

        options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight)
        options.inJustDecodeBounds = false

        // The first pass closed its stream, so a fresh one is needed to decode the pixels.
        imageStream = context.contentResolver.openInputStream(selectedImage)!!

        val bitmap = imageStream.use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IllegalArgumentException("Failed to decode image at: $selectedImage")

        // For turned or mirrored orientations, the decoded bitmap is recycled and replaced by a turned or flipped copy.
        return rotateByExif(orientation, bitmap)
    }

    /**
     * Returns a new bitmap and recycles the input for every orientation it handles; any other
     * value returns the input unchanged.
     */
    private fun rotateByExif(orientation: Int, bitmap: Bitmap): Bitmap {
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotateBitmap(bitmap, 90)
            ExifInterface.ORIENTATION_ROTATE_180 -> rotateBitmap(bitmap, 180)
            ExifInterface.ORIENTATION_ROTATE_270 -> rotateBitmap(bitmap, 270)
            // Mirrored orientations are turned, then flipped left to right.
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> rotateBitmap(bitmap, 0, true)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> rotateBitmap(bitmap, 180, true)
            ExifInterface.ORIENTATION_TRANSPOSE -> rotateBitmap(bitmap, 90, true)
            ExifInterface.ORIENTATION_TRANSVERSE -> rotateBitmap(bitmap, 270, true)
            else -> {
                bitmap
            }
        }
    }

    private fun rotateBitmap(source: Bitmap, angle: Int, flip: Boolean = false): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        // The flip is applied after the turn, since postScale comes after postRotate.
        if (flip) matrix.postScale(-1f, 1f)
        val rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        // The source is recycled here, so callers must use only the returned bitmap.
        source.recycle()
        return rotatedBitmap
    }

    /**
     * Takes the smaller of the rounded height and width ratios, then raises it until the decoded
     * pixel count is at most twice the request. Example: 4000x3000 into 1080x810 gives ratios 4
     * and 4, and 12,000,000 / 16 = 750,000 stays below the 1,749,600 cap, so 4 is returned.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // An image that already fits in both dimensions is decoded at full size.
        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.round(height.toFloat() / reqHeight.toFloat())

            val inSampleSizeX = Math.round(width.toFloat() / reqWidth.toFloat())
            if (inSampleSize >= inSampleSizeX) inSampleSize = inSampleSizeX

            val totalPixels = (width * height).toFloat()

            val totalReqPixelsCap = (reqWidth * reqHeight * 2).toFloat()

            // Raise the sample size until the decoded image has at most twice the requested pixels
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++
            }
        }
        return inSampleSize
    }

    private fun readExifOrientation(context: Context, imageUri: Uri): Int {
        // A Uri that yields no stream, or an image without the tag, counts as upright.
        val imageStream = context.contentResolver.openInputStream(imageUri) ?: return ExifInterface.ORIENTATION_NORMAL
        val exif = ExifInterface(imageStream)
        imageStream.close()
        return exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )
    }

    private fun createCacheFile(): File {
        if (!cacheDirectory.exists()) cacheDirectory.mkdirs()

        val newFile = createImageFile(cacheDirectory)
        // Marked for deletion when the JVM exits, besides any clearCache call.
        newFile.deleteOnExit()
        return newFile
    }

    /**
     * Returns false when the folder is absent or not everything could be deleted.
     */
    fun clearCache(): Boolean = if (cacheDirectory.exists()) cacheDirectory.deleteRecursively() else false

    fun getAttachmentIcon(contentType: String?) : Drawable {
        // Checks run in this order and the first match wins; anything matching none gets the
        // generic attachment icon.
        val attachmentResId = if (FilesHelper.isVideo(contentType)) R.drawable.ic_attachment_video
        else if (FilesHelper.isImage(contentType)) R.drawable.ic_attachment_image
        else if (FilesHelper.isAudio(contentType)) R.drawable.ic_attachment_music
        else if (FilesHelper.isWordDocument(contentType)) R.drawable.ic_attachment_document_word
        else if (FilesHelper.isExcelDocument(contentType)) R.drawable.ic_attachment_document_excel
        else if (FilesHelper.isPowerPointDocument(contentType)) R.drawable.ic_attachment_document_powerpoint
        else if (FilesHelper.isPdf(contentType)) R.drawable.ic_attachment_document_pdf
        else if (FilesHelper.isHtml(contentType)) R.drawable.ic_attachment_document_html
        else if (FilesHelper.isCalendar(contentType)) R.drawable.ic_attachment_calendar
        else if (FilesHelper.isZip(contentType)) R.drawable.ic_attachment_zip
        else R.drawable.ic_attachment
        return ContextCompat.getDrawable(contextService.appContext, attachmentResId)!!
    }

    /**
     * Asset id 0 is treated as unset.
     */
    fun isUnsetAsset(assetId: Int) = assetId == 0

    fun isErrorAsset(assetId: Int) = assetId == -1 || assetId == 10275

    fun isPlaceholderAsset(assetId: Int) = assetId == 3838

}
