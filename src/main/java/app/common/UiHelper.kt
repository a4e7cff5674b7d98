package app.common

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.DimenRes
import androidx.core.app.ShareCompat
import androidx.fragment.app.FragmentActivity

import app.R
import app.dialog.DialogActionListener

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import it.sephiroth.android.library.xtooltip.ClosePolicy
import it.sephiroth.android.library.xtooltip.Tooltip

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import vn.go.fenvibex.util.FullScreenDialog
import vn.go.fenvibex.util.HtmlTextHelper
import vn.go.fenvibex.util.ScreenSize

object UiHelper {
    /******
     *
     * Callback trả về Bitmap sau khi Glide tải xong.
     * Dùng để xử lý Bitmap một cách bất đồng bộ.
     */
    interface BitmapCallback {
        /*****
         *
         * Được gọi khi Bitmap đã được tải xong.
         *
         * @param bitmap Bitmap đã được tải.
         */
        fun onBitmapLoaded(bitmap: Bitmap)
    }

    /*****
     *
     * Xử lý sự kiện khi người dùng nhấn nút bên trái.
     * Đóng dialog và gọi hàm callback [DialogActionListener.onLeftClick].
     */
    private fun onLeftButtonClick(
        dialog: FullScreenDialog,
        listener: DialogActionListener?,
        v: View
    ) {
        dialog.dismiss()
        listener?.onLeftClick()
    }

    /*****
     *
     * Xử lý sự kiện khi người dùng nhấn nút bên phải.
     * Đóng dialog và gọi hàm callback [DialogActionListener.onRightClick].
     */
    private fun onRightButtonClick(
        dialog: FullScreenDialog,
        listener: DialogActionListener?,
        v: View
    ) {
        dialog.dismiss()
        listener?.onRightClick()
    }

    /*****
     *
     * Xác định chiều cao của StatusBar theo màn hình hiện tại.
     *
     * Gồm:
     * - Chiều cao status bar chuẩn của hệ thống Android.
     *
     * @param activity Activity hiện tại.
     * @return Chiều cao StatusBar (px).
     */
    private fun getStatusBarHeight(activity: FragmentActivity): Int {
        var result = 0
        val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId != 0) {
            result = activity.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /******
     *
     * Hiển thị Dialog full-screen custom (có layout riêng, thiết kế bằng XML).
     *
     * Gồm:
     * - Nạp nội dung Dialog từ resource string ID rồi hiển thị như Dialog có 2 nút (Left/Right).
     * - Khóa kích thước, style, hiệu ứng, action callback đầy đủ.
     *
     * @param context         Context dùng để tạo Dialog.
     * @param cancel          Có cho phép huỷ khi nhấn Back hay không.
     * @param title           Resource ID tiêu đề Dialog.
     * @param message         Resource ID nội dung Dialog (html).
     * @param labelLeftButton Resource ID text nút trái.
     * @param labelRightButton Resource ID text nút phải.
     * @param listener        Callback xử lý sự kiện khi nhấn nút trái/phải.
     */
    fun showDialogRes(
        context: Context,
        cancel: Boolean,
        title: Int,
        message: Int,
        labelLeftButton: Int,
        labelRightButton: Int,
        listener: DialogActionListener?
    ) {
        val strMessage = if (message != 0) context.getString(message) else null
        showDialogWithTitleRes(
            context,
            cancel,
            title,
            strMessage,
            labelLeftButton,
            labelRightButton,
            listener
        )
    }

    /******
     *
     * Hiển thị Dialog đơn giản với title là resource string ID.
     *
     * @param context         Context dùng để tạo Dialog.
     * @param cancel          Có cho phép huỷ khi nhấn Back không.
     * @param title           Resource ID tiêu đề Dialog.
     * @param message         Nội dung hiển thị trong Dialog (có thể html).
     * @param labelLeftButton Resource ID text nút trái.
     * @param labelRightButton Resource ID text nút phải.
     * @param listener        Callback lắng nghe sự kiện.
     */
    fun showDialogWithTitleRes(
        context: Context,
        cancel: Boolean,
        title: Int,
        message: String?,
        labelLeftButton: Int,
        labelRightButton: Int,
        listener: DialogActionListener?
    ) {
        val strTitle = if (title != 0) context.getString(title) else null
        val strLabelLeftButton = if (labelLeftButton != 0) context.getString(labelLeftButton) else null
        val strlabelRightButton = if (labelRightButton != 0) context.getString(labelRightButton) else null
        showMessageDialog(context, cancel, strTitle, message, strLabelLeftButton, strlabelRightButton, listener)
    }

    /******
     *
     * Hiển thị thông báo Toast.
     *
     * @param context Context sử dụng.
     * @param message Nội dung thông báo.
     */
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /*******
     *
     * Hiển thị Tooltip với nội dung, vị trí và thời gian hiển thị tùy chỉnh.
     *
     * @param context     Context để khởi tạo Tooltip.
     * @param anchorView  View neo Tooltip bám vào.
     * @param message     Nội dung hiển thị trong Tooltip.
     * @param gravity     Vị trí hiển thị Tooltip (TOP, BOTTOM, LEFT, RIGHT...)
     * @param duration    Thời gian hiển thị (mili giây).
     */
    fun showTooltip(
        context: Context,
        anchorView: View,
        message: String,
        gravity: Tooltip.Gravity = Tooltip.Gravity.RIGHT,
        duration: Long = 2000L
    ) {

        val animationBuilder = ClosePolicy.Builder()
            .inside(true)
            .outside(true)
            .consume(false).build()

        val tooltip = Tooltip.Builder(context)
            .anchor(anchorView, 0, 0, true)
            .text(message)
            .maxWidth(ScreenSize(context).width*3/4)
            .arrow(true)
            .floatingAnimation(Tooltip.Animation.DEFAULT)
            .closePolicy(animationBuilder)
            .showDuration(duration) // Thời gian hiển thị, mặc định là 2s nếu không truyền
            .overlay(false)
            .styleId(R.style.MyTooltip)
            .create()
            .doOnHidden { }
            .doOnFailure { }
            .doOnShown { }

        tooltip.show(anchorView, gravity, false)
    }

    /*****
     *
     * Xoá file tại đường dẫn chỉ định nếu tồn tại.
     *
     * @param path Đường dẫn file cần xoá.
     */
    fun deleteFile( path: String) {
        try {
            val f = File(path)
            if (f.exists() && f.isFile) {
                f.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*******
     *
     * Chạy tác vụ bất đồng bộ với các callback tùy chỉnh.
     *
     * Gồm:
     * - Gọi onPreExecute trước khi chạy nền.
     * - Thực hiện doInBackground ở luồng nền.
     * - Gửi tiến trình từ luồng nền (có thể nhiều lần), onProgressUpdate chạy trên luồng chính.
     * - Gọi onPostExecute sau khi hoàn thành.
     *
     * @param onPreExecute Hàm gọi trước khi chạy nền.
     * @param doInBackground Tác vụ nặng chạy nền, có thể gọi publish để gửi tiến trình.
     * @param onPostExecute Hàm gọi sau khi hoàn thành.
     * @param onProgressUpdate Hàm cập nhật tiến trình lên UI.
     */
    fun <P, R> executeAsyncTask(
        scope: CoroutineScope,
        onPreExecute: () -> Unit,
        doInBackground: suspend (suspend (P) -> Unit) -> R,
        onPostExecute: (R) -> Unit,
        onProgressUpdate: (P) -> Unit
    ) = scope.launch {
        onPreExecute()
        val result = withContext(Dispatchers.IO) {
            doInBackground(AsyncTaskBackgroundRunner(onProgressUpdate))
        }
        onPostExecute(result)
    }

    /******
     *
     * Ẩn bàn phím ảo.
     *
     * @param context Context hiện tại.
     * @param edittext EditText đang mở bàn phím.
     */
    fun hideKeyboard(context: Context, edittext: EditText?) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(edittext?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /******
     *
     * Kiểm tra trạng thái kết nối mạng của thiết bị (WiFi, Cellular, Ethernet).
     *
     * Gồm:
     * - Kiểm tra kết nối bằng ConnectivityManager.
     * - Hỗ trợ cả API mới (NetworkCapabilities) và cũ (NetworkInfo).
     *
     * @param context Context dùng để lấy ConnectivityManager.
     * @return true nếu có kết nối mạng; false nếu không.
     */
    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val network = cm.activeNetwork
            val actNw = cm.getNetworkCapabilities(network)
            if (actNw != null) {
                if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    return true
                else if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                    return true
                else if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                    return true
            }
        } else {
            // Old API
            val networkInfo = cm.activeNetworkInfo
            if (networkInfo != null && networkInfo.isConnected)
                return true
        }
        return false
    }

    /*******
     *
     * Tải ảnh từ resource về ImageView với hiệu ứng chuyển mượt.
     *
     * @param context Context sử dụng.
     * @param imageView ImageView hiển thị.
     * @param image Resource ID ảnh.
     */
    @SuppressLint("CheckResult")
    fun loadImageResource(context: Context, imageView: ImageView, image: Int) {
        val options = RequestOptions().priority(Priority.IMMEDIATE)
        Glide.with(context)
            .load(image)
            .apply(options)
            .transition(GenericTransitionOptions.with(R.anim.glide_fade_in))
            .into(imageView)
    }

    /******
     *
     * Tải ảnh từ URL về ImageView với placeholder mặc định.
     *
     * @param context Context sử dụng.
     * @param imageView ImageView hiển thị.
     * @param url Link ảnh.
     */
    @SuppressLint("CheckResult")
    fun loadImage(context: Context, imageView: ImageView?, url: String?) {
        if (imageView == null || url.isNullOrEmpty()) return

        val options = RequestOptions()
            .priority(Priority.IMMEDIATE)
            .placeholder(R.drawable.img_loading_util)
            .error(R.drawable.img_loading_util)

        Glide.with(context)
            .load(url)
            .apply(options)
            .transition(GenericTransitionOptions.with(R.anim.glide_fade_in))
            .into(imageView)
    }

    /*******
     *
     * Tải ảnh từ URL hiển thị vào ImageView với hiệu ứng mượt và placeholder mặc định.
     *
     * Gồm:
     * - Hỗ trợ bo góc ảnh nếu isRoundedSquare = true.
     * - Tự động xử lý ảnh URL rỗng hoặc view null.
     * - Hiệu ứng fade-in khi load ảnh hoàn tất.
     *
     * @param context Context hiện tại.
     * @param imageView ImageView để hiển thị ảnh.
     * @param url Link ảnh (có thể null hoặc rỗng).
     * @param isRoundedSquare Nếu true, ảnh được bo góc.
     */
    @SuppressLint("CheckResult")
    fun loadRoundedImage(
        context: Context,
        imageView: ImageView?,
        url: String?,
        isRoundedSquare: Boolean
    ) {
        // Kiểm tra điều kiện đầu vào
        if (imageView == null || url.isNullOrEmpty()) return

        if (!isRoundedSquare) {
            loadImage(context, imageView, url)
            return
        }

        val options = RequestOptions()
            .transform(CenterCrop(), RoundedCorners(7))
            .priority(Priority.IMMEDIATE)
            .placeholder(R.drawable.img_loading_util)
            .error(R.drawable.img_loading_util)

        Glide.with(context)
            .load(url)
            .apply(options)
            .transition(GenericTransitionOptions.with(R.anim.glide_fade_in))
            .into(imageView)
    }

    /*******
     *
     * Tải ảnh từ URL về dạng Bitmap và trả kết quả thông qua callback.
     *
     * Gồm:
     * - Không hiển thị vào View.
     * - Sử dụng callback BitmapCallback để xử lý kết quả.
     *
     * @param context Context sử dụng (Activity/Application đều được).
     * @param url URL hình ảnh cần tải.
     * @param callback Callback xử lý [BitmapCallback.onBitmapLoaded].
     */
    @SuppressLint("CheckResult")
    fun loadBitmap(context: Context, url: String?, callback: BitmapCallback?) {
        val options = RequestOptions().priority(Priority.HIGH)
        Glide.with(context).asBitmap()
            .load(url)
            .apply(options)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    callback?.onBitmapLoaded(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    /****
     *
     * Tải ảnh từ URL, hỗ trợ chế độ ưu tiên cao.
     *
     * @param context Context hoặc View context.
     * @param imageView ImageView nhận ảnh.
     * @param url URL ảnh.
     * @param highPriority Nếu true → Ưu tiên tải ngay lập tức.
     */
    @SuppressLint("CheckResult")
    fun loadImageWithPriority(
        context: Context,
        imageView: ImageView,
        url: String,
        highPriority: Boolean?
    ) {
        val priority = if (highPriority != null && highPriority){
            Priority.IMMEDIATE
        } else Priority.HIGH
        val options = RequestOptions().priority(priority)
        Glide.with(context).load(url)
            .apply(options)
            .transition(GenericTransitionOptions.with(R.anim.glide_fade_in))
            .into(imageView)
    }

    /*****
     *
     * Mở màn hình Cài đặt hệ thống của ứng dụng.
     *
     * @param activity Activity gọi.
     */
    fun openAppSettings(activity: FragmentActivity) {
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        val uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        activity.startActivityForResult(intent, 8899)
    }

    /*****
     *
     * Mở ứng dụng gọi điện thoại đến số điện thoại chỉ định.
     *
     * @param context Context dùng để khởi tạo Intent.
     * @param phoneNumber Số điện thoại cần gọi.
     */
    fun dialPhone(context: Context, phoneNumber: String?) {
        if (phoneNumber.isNullOrEmpty()) {
            showToast(context, "Không tìm thấy số điện thoại")
            return
        }

        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            showToast(context, "Không tìm thấy ứng dụng hỗ trợ")
        } catch (e: Exception) {
            e.printStackTrace()
            showToast(context, "Không tìm thấy ứng dụng hỗ trợ")
        }
    }

    /*****
     *
     * Mở liên kết URL bằng ứng dụng trình duyệt mặc định.
     *
     * @param context Context dùng để khởi tạo Intent.
     * @param url Đường dẫn URL cần mở.
     */
    fun openUrl(context: Context, url: String?) {
        if (url.isNullOrEmpty()) return

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            showToast(context, "Không tìm thấy ứng dụng hỗ trợ")
        } catch (e: Exception) {
            e.printStackTrace()
            showToast(context, "Không tìm thấy ứng dụng hỗ trợ")
        }
    }

    /******
     *
     * Mở ứng dụng nhắn tin SMS đến số điện thoại chỉ định với nội dung tuỳ chọn.
     *
     * @param context Context dùng để khởi tạo Intent.
     * @param phoneNumber Số điện thoại nhận tin nhắn.
     * @param message Nội dung tin nhắn, mặc định là rỗng.
     */
    fun sendSms(context: Context, phoneNumber: String?, message: String? = "") {
        if (phoneNumber.isNullOrEmpty()) {
            showToast(context, "Không tìm thấy số điện thoại")
            return
        }

        val smsIntent = Intent(Intent.ACTION_VIEW, Uri.parse("smsto:$phoneNumber")).apply {
            putExtra("sms_body", message.toString())
        }
        try {
            context.startActivity(smsIntent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            showToast(context, "Không tìm thấy ứng dụng hỗ trợ")
        } catch (e: Exception) {
            e.printStackTrace()
            showToast(context, "Không tìm thấy ứng dụng hỗ trợ")
        }
    }

    /*****
     *
     * Lưu Bitmap ra thư mục Pictures/Qrcode trong bộ nhớ ngoài.
     *
     * Gồm:
     * - Tạo thư mục nếu chưa tồn tại.
     * - Ghi file ảnh JPEG 100% chất lượng.
     * - Trả về đường dẫn file vừa lưu.
     *
     * @param bm Bitmap cần lưu.
     * @return Đường dẫn file vừa lưu, "" nếu lỗi.
     */
    fun saveBitmap(bm: Bitmap?): String {
        if (bm == null) return ""

        val root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            .absolutePath + "/Qrcode"
        val myDir = File(root)

        if (!myDir.exists()) {
            myDir.mkdirs()
        }

        val fileName = try {
            SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date()) + ".jpg"
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

        val file = File(root, fileName)

        if (file.exists()) file.delete()

        return try {
            val out = FileOutputStream(file)
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out)
            } finally {
                out.close()
            }
            bm.recycle()
            file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /*****
     *
     * Tạo hiệu ứng trong suốt cho StatusBar và căn chỉnh view chính dưới StatusBar.
     *
     * Gồm:
     * - Xóa FLAG_TRANSLUCENT_STATUS.
     * - Đặt màu StatusBar transparent.
     * - Căn view dưới StatusBar nếu có.
     *
     * @param activity Activity hiện tại.
     * @param positionView View cần đẩy cách lên StatusBar (có thể null).
     */
    fun setTransparentStatusBar(activity: FragmentActivity, positionView: View?) {
        // StatusBar trong suốt và xử lý layout
        try {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            activity.window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE // Ngăn UI nảy khi ẩn bar
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) // StatusBar nổi lên trên Toolbar
            activity.window.statusBarColor = Color.TRANSPARENT // Thiết lập trong suốt cho status bar
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (positionView == null) return // Nếu không truyền vị trí thì trả về luôn

        // Lấy chiều cao StatusBar
        val statusBarHeight = getStatusBarHeight(activity)

        // Thiết lập margin cho view để nằm dưới StatusBar
        val params = positionView.layoutParams
        when (params) {
            is RelativeLayout.LayoutParams -> {
                params.topMargin = statusBarHeight
                positionView.layoutParams = params
            }
            is LinearLayout.LayoutParams -> {
                params.topMargin = statusBarHeight
                positionView.layoutParams = params
            }
        }
    }

    /******
     *
     * Gán hiệu ứng bo góc cho View bằng Outline API (Android 5.0 trở lên).
     *
     * Gồm:
     * - Sử dụng outline provider + clipToOutline để bo góc.
     * - Mặc định sử dụng dimen_7 nếu không truyền cornerRadius.
     *
     * @param context Context dùng để lấy dimen resource.
     * @param view View cần bo góc.
     * @param cornerRadius Resource ID dimen. Nếu null → dùng dimen_7.
     */
    fun applyRoundedCorners(
        context: Context,
        view: View,
        @DimenRes cornerRadius: Int? = null
    ) {
        val radiusPx = cornerRadius ?: R.dimen.dimen_7
        val radius = context.resources.getDimensionPixelSize(radiusPx).toFloat()

        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        view.clipToOutline = true
    }

    /********
     *
     * Thiết lập màu và style cho StatusBar và LightStatusBar theo độ sáng/tối nền.
     *
     * @param activity Activity hiện tại.
     * @param isDarkenColor True → Giữ icon sáng khi nền tối; False → Chuyển icon tối khi nền sáng.
     * @param color Mã màu hex (vd. "#FFFFFF") hoặc null nếu không set.
     */
    fun setStatusBarStyle(activity: FragmentActivity, isDarkenColor: Boolean, color: String?) {
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            // Cho phép vẽ nền StatusBar
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Thiết lập màu cho StatusBar người dùng chọn
            if (!color.isNullOrEmpty()) {
                activity.window.statusBarColor = Color.parseColor(color)
            }
            // Thay đổi LightStatusBar tùy theo màu nền
            if (sdk >= Build.VERSION_CODES.M) {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                try {
                    if (isDarkenColor) {
                        // Nếu nền tối, giữ icon sáng
                        activity.window.decorView.systemUiVisibility =
                            activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    } else {
                        // Nếu nền sáng, dùng icon tối
                        activity.window.decorView.systemUiVisibility =
                            activity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /*******
     *
     * Thay đổi màu chữ của TextView bằng mã màu dạng HEX.
     *
     * @param textView TextView cần đổi màu.
     * @param color Mã màu HEX (vd. #FF0000).
     */
    fun setTextColorHex(textView: TextView, color: String) {
        textView.setTextColor(Color.parseColor(color))
    }

    /*****
     *
     * Chia sẻ nội dung text qua các ứng dụng hỗ trợ trên thiết bị.
     *
     * Gồm:
     * - Hiển thị chooser picker.
     *
     * @param context Context dùng để mở intent chia sẻ.
     * @param content Nội dung cần chia sẻ (plain text).
     */
    fun shareText(context: Context, content: String) {
        ShareCompat.IntentBuilder(context)
            .setType("text/plain")
            .setText(content)
            .setChooserTitle("Chọn ứng dụng để chia sẻ")
            .startChooser()
    }

    /****
     *
     * Hiển thị Dialog đơn giản với tiêu đề, nội dung và hai nút.
     *
     * Gồm:
     * - Dựng layout FullScreenDialog.
     * - Hiển thị nội dung hỗ trợ html.
     * - Nút ẩn hoặc hiển thị theo label truyền vào.
     * - Gán hiệu ứng animation và style full screen.
     *
     * @param context Context dùng để tạo Dialog.
     * @param cancel Cho phép huỷ Dialog khi ấn back.
     * @param strTitle Tiêu đề Dialog.
     * @param message Nội dung Dialog (có thể html).
     * @param strLabelLeftButton Text nút trái.
     * @param strlabelRightButton Text nút phải.
     * @param listener Callback xử lý khi nhấn nút trái/phải.
     * @return FullScreenDialog chứa Dialog đã tạo.
     */
    fun showMessageDialog(
        context: Context,
        cancel: Boolean,
        strTitle: String?,
        message: String?,
        strLabelLeftButton: String?,
        strlabelRightButton: String?,
        listener: DialogActionListener?
    ): FullScreenDialog {
        return createDialog(
            context,
            cancel,
            false,
            strTitle,
            message,
            strLabelLeftButton,
            strlabelRightButton,
            listener
        )
    }

    /*****
     *
     * Hàm khởi tạo và hiển thị Dialog chi tiết, linh hoạt.
     *
     * Gồm:
     * - Tạo Dialog từ layout R.layout.layout_dialog.
     * - Thiết lập FullScreen, bo góc, transparent background.
     * - Gán click action cho các nút.
     * - Đặt chiều rộng Dialog theo % màn hình.
     * - Hỗ trợ ẩn/hiện nút và text.
     *
     * @param context Context tạo dialog.
     * @param cancel Cho phép huỷ khi ấn Back.
     * @param canceledOnTouchOutside Cho phép huỷ khi ấn ra ngoài Dialog.
     * @param title Tiêu đề Dialog.
     * @param message Nội dung Dialog.
     * @param strLabelLeftButton Text nút trái.
     * @param strlabelRightButton Text nút phải.
     * @param listener Các callback xử lý click.
     * @return FullScreenDialog vừa tạo.
     */
    fun createDialog(
        context: Context,
        cancel: Boolean,
        canceledOnTouchOutside: Boolean,
        title: String?,
        message: String?,
        strLabelLeftButton: String?,
        strlabelRightButton: String?,
        listener: DialogActionListener?
    ): FullScreenDialog {
        val dialog = FullScreenDialog(context)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val wmlp = WindowManager.LayoutParams()
        wmlp.gravity = Gravity.CENTER
        wmlp.windowAnimations = R.style.DialogAnimationLeftRight
        dialog.window?.attributes = wmlp
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(cancel)
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        dialog.setContentView(R.layout.layout_dialog)

        // Thiết lập kích thước Dialog
        val screenSize = ScreenSize(context)
        val width = screenSize.width * 9 / 10 // Chiếm 90% màn hình.
        dialog.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)

        val layoutRoot = dialog.findViewById<View>(R.id.layoutRoot)
        val textview_title = dialog.findViewById<TextView>(R.id.textTitle)
        val textview_message = dialog.findViewById<TextView>(R.id.textMessage)
        val buttonLeft = dialog.findViewById<TextView>(R.id.buttonLeft)
        val buttonRight = dialog.findViewById<TextView>(R.id.buttonRight)

        layoutRoot.clipToOutline = true
        layoutRoot.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, view.resources.getDimension(R.dimen.dimen_7))
            }
        }

        // Hiển thị tiêu đề Dialog nếu có
        if (!title.isNullOrEmpty()) {
            textview_title.text= title
        }

        // Hiển thị nội dung Dialog nếu có, hỗ trợ render html
        if (!message.isNullOrEmpty()) {
            HtmlTextHelper.setHtmlText(message, textview_message)
            textview_message.movementMethod = LinkMovementMethod.getInstance()
        }

        // Xử lý hiển thị nút trái
        if (strLabelLeftButton.isNullOrEmpty()) {
            buttonLeft.visibility = View.GONE
        } else {
            buttonLeft.text = strLabelLeftButton
            buttonLeft.visibility = View.VISIBLE
        }

        // Xử lý hiển thị nút phải
        if (strlabelRightButton.isNullOrEmpty()) {
            buttonRight.visibility = View.GONE
        } else {
            buttonRight.text = strlabelRightButton
            buttonRight.visibility = View.VISIBLE
        }

        // Gán sự kiện
        buttonLeft.setOnClickListener { v -> onLeftButtonClick(dialog, listener, v) }
        buttonRight.setOnClickListener { v -> onRightButtonClick(dialog, listener, v) }

        // Hiển thị Dialog
        try {
            dialog.show()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        return dialog
    }
}
