package app.common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/*****
 *
 * Hàm gửi tiến trình từ tác vụ nền: chuyển sang luồng chính rồi gọi callback với giá trị nhận được.
 *
 * @param onProgressUpdate Hàm cập nhật tiến trình lên UI.
 */
internal class AsyncTaskBackgroundRunner<P>(
    private val onProgressUpdate: (P) -> Unit
) : suspend (P) -> Unit {
    override suspend fun invoke(progress: P) {
        withContext(Dispatchers.Main) {
            onProgressUpdate.invoke(progress)
        }
    }
}
