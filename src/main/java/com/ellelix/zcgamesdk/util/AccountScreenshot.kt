/*
 * Builds an image of a newly created account's username and password, then saves it to the
 * device's public Pictures folder. createAccountScreenshot inflates a layout, fills its text
 * views, and adds support contacts when config has them. It also adds a dated game description
 * with highlighted spans. It then measures, lays out and draws the view onto a bitmap.
 * saveBitmapToLocal writes that bitmap as a JPEG, shows a toast, and asks the media scanner to
 * index the file.
 */
package com.ellelix.zcgamesdk.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Environment
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ellelix.zcgamesdk.model.ConfigBean

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

object AccountScreenshot {

    /**
     * The first placeholder receives the date and the second receives the game name, and the span
     * offsets below depend on that order.
     */
    private const val GAME_TEMPLATE = "此图为你%s在游戏《%s》中创建的临时账号和密码，请妥善保管。"
    private const val TAG = "AccountScreenshot"
    /**
     * 创建游戏账号截图
     *
     * @param username 游戏账号
     * @param password 游戏密码
     */
    @SuppressLint("InflateParams")
    fun createAccountScreenshot(context: Context, username: String, password: String) {
        // Without write permission it returns before inflating anything, so there is no bitmap, no
        // file and no toast.
        if (!Util.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.e(TAG, "createAccountScreenshot: 没有储存权限，跳过创建账号截图")
            return
        }
        // Layout and view ids are resolved by name through Util at runtime instead of through R
        // constants.
        val layoutId = Util.getIdByName("layout", "zc_screenshot")
        // Inflating with a null parent and attachToRoot false returns the root view itself,
        // without layout params from any parent.
        val parentView: ViewGroup? = null
        val layoutView = LayoutInflater.from(context).inflate(layoutId, parentView, false)
        val idName = "id"
        var itemId = Util.getIdByName(idName, "zc_screenshot_username")
        val usernameView: TextView = layoutView.findViewById(itemId)
        usernameView.text = username
        itemId = Util.getIdByName(idName, "zc_screenshot_pwd")
        val pwd: TextView = layoutView.findViewById(itemId)
        pwd.text = password
        //客服qq
        var info = ConfigBean.getInstance().service_qq
        // Empty values and the literal text "null" are skipped, so the view keeps whatever text
        // the layout defines.
        if (!info.isNullOrEmpty() && info != "null") {
            itemId = Util.getIdByName(idName, "zc_screenshot_qq")
            val qq: TextView = layoutView.findViewById(itemId)
            qq.text = "QQ：$info"
        }

        //客服电话
        info = ConfigBean.getInstance().service_tel
        if (!info.isNullOrEmpty() && info != "null") {
            itemId = Util.getIdByName(idName, "zc_screenshot_tel")
            val tel: TextView = layoutView.findViewById(itemId)
            tel.text = "客服电话：$info"
        }


        val gameName = Util.getAppName()
        val date = DateCompat.getCurrentDateString("yyyy.MM.dd")
        val text = String.format(GAME_TEMPLATE, date, gameName)
        // With the four-character prefix and the ten-character date, "在游戏" ends at index 16, so 《
        // lands at index 17.
        val indexFront = text.indexOf("《")
        val indexBach = text.indexOf("》")
        var spannable = SpannableStringBuilder.valueOf(text)
        val gameNameSpan = ForegroundColorSpan(Color.parseColor("#4ac553"))
        val dateSpan = ForegroundColorSpan(Color.parseColor("#4ac553"))
        val flag = Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        // The end index is exclusive, which is why the +1 is needed to include the closing 》 in
        // the colored span.
        spannable.setSpan(gameNameSpan, indexFront, indexBach + 1, flag)
        // 4..14 covers the "yyyy.MM.dd" date right after the four-character prefix
        spannable.setSpan(dateSpan, 4, 14, flag)
        itemId = Util.getIdByName(idName, "zc_screenshot_des")
        val des: TextView = layoutView.findViewById(itemId)
        des.text = spannable
        // UNSPECIFIED lets the view report its natural size, and createBitmap needs those measured
        // values to be non-zero.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        layoutView.measure(widthMeasureSpec, heightMeasureSpec)
        val bitmap = Bitmap.createBitmap(
            layoutView.measuredWidth,
            layoutView.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val left = 0
        val top = 0
        // layout must run after measure and before draw so that child views have positions on the
        // canvas.
        layoutView.layout(left, top, layoutView.measuredWidth, layoutView.measuredHeight)
        layoutView.draw(canvas)
        //保存bitmap到本地
        saveBitmapToLocal(context, bitmap, "$username-$password.jpg")
    }

    /**
     * It compresses the image into memory first, then writes the bytes to the file. flag records
     * whether any step threw. The stream is closed in finally, and the toast and scan run only on
     * success.
     */
    private fun saveBitmapToLocal(context: Context, bitmap: Bitmap, filename: String) {
        var fos: FileOutputStream? = null
        var bitmapFile: File? = null
        var flag = true
        try {
            val rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            // FileOutputStream replaces any existing file with the same name.
            bitmapFile = File(rootDir, filename)
            val baos = ByteArrayOutputStream()
            val format = Bitmap.CompressFormat.JPEG
            val quality = 100
            bitmap.compress(format, quality, baos)
            fos = FileOutputStream(bitmapFile)
            fos.write(baos.toByteArray())
            fos.flush()
        } catch (e: Exception) {
            flag = false
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (flag && bitmapFile != null) {
            val content = "您的账号已经保存，请到您的相册查看"
            ToastView.makeText(context, content)
            scannerImage(context, bitmapFile)
        }
    }

    //刷新缓存
    private fun scannerImage(context: Context, file: File) {
        // With a null MIME type the scanner infers the type from the extension, and the null
        // callback means nothing is notified when scanning finishes.
        MediaScannerConnection.scanFile(context, arrayOf(file.path), null, null)
    }
}
