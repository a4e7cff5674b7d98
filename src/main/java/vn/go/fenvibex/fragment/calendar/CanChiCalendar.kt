/*
 * Builds and holds in static lists the calendar data a screen reads: fixed solar and lunar event
 * tables, a pool of quotes, and a cache of month pages around the current date. The loaders fill
 * each list lazily, only when it is empty. initData runs them together in one async task.
 * buildDateCache lays out each month as a 42-cell grid and converts every cell to a lunar date via
 * DateUtil. It picks a header image for each month, either a holiday picture or a random default,
 * and tags each cell with the event text from getEventsText.
 */
package vn.go.fenvibex.fragment.calendar

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import app.resource.DrawableIds
import app.common.Logger
import app.common.UiHelper
import java.util.Calendar
import java.util.Locale
import java.util.Random
import vn.go.fenvibex.model.ItemDate
import vn.go.fenvibex.model.ItemDateEvent
import vn.go.fenvibex.model.ItemIdiom
import vn.go.fenvibex.util.DateUtil

class CanChiCalendar {
    companion object {
        /**
         * Shared by every caller; each buildDateCache run clears it and then adds 21 months to
         * it.
         */
        private val dateList = ArrayList<ItemDate>()
        private val idiomList = ArrayList<ItemIdiom>()
        private val solarEventList = ArrayList<ItemDateEvent>()
        private val lunarEventList = ArrayList<ItemDateEvent>()

        /**
         * Returns the live list rather than a copy; it only holds all months once initData's work
         * has finished.
         */
        fun getDates(): ArrayList<ItemDate> {
            return dateList
        }

        fun getSolarEventList(): ArrayList<ItemDateEvent> {
            return solarEventList
        }

        fun getLunarEventList(): ArrayList<ItemDateEvent> {
            return lunarEventList
        }

        fun getIdiomList(): ArrayList<ItemIdiom> {
            return idiomList
        }

        /** The month's holiday image: the first holiday of any day of that month, or -1. */
        fun getImageHolidayOfMonth(month: Int, year: Int): Int {
            return (1..DateUtil.getDaysInMonth(month, year)).map { getImageHoliday(it, month, year) }.firstOrNull { it > 0 } ?: -1
        }

        /**
         * Solar holidays are checked before the lunar conversion, so a date that matches both
         * returns the solar image. The result is -1 when nothing matches, which buildDateCache
         * treats as "no holiday" through its <= 0 test.
         */
        fun getImageHoliday(day: Int, month: Int, year: Int): Int {
            // Solar Year
            // Tết Dương Lịch
            if (day == 1 && month == 1) {
                return DrawableIds.img_calendar_new_year
            }
            // Giáng sinh
            if (day == 25 && month == 12) {
                return DrawableIds.img_calendar_chrismast
            }
            if (day == 21 && month == 9) {
                Logger.log("getImageHoliday", "ok")
            }

            // Lunar Year
            val lunarDate = DateUtil.solarToLunarDefault(day, month, year)
            // Tết Nguyên Đán
            if (lunarDate[0] == 1 && lunarDate[1] == 1) {
                return DrawableIds.img_calendar_new_year_lunar
            }

            // Tết Trung Thu
            if (lunarDate[0] == 15 && lunarDate[1] == 8) {
                return DrawableIds.img_calendar_trung_thu
            }
            return -1
        }

        /**
         * A new list is built on every call, in a fixed order that random index picks rely on only
         * by size.
         */
        fun getImageList(): ArrayList<Int> {
            val result = ArrayList<Int>()
            result.add(DrawableIds.img_calendar_default)
            result.add(DrawableIds.img_calendar_default_2)
            result.add(DrawableIds.img_calendar_default_3)
            result.add(DrawableIds.img_calendar_default_4)
            result.add(DrawableIds.img_calendar_default_5)
            return result
        }

        /**
         * Fills the table only on the first call; any later call sees a non-empty list and returns
         * it unchanged. That lets getEventsText work even before initData runs.
         */
        private fun loadSolarEvents(): ArrayList<ItemDateEvent> {
            // Check 
            val size = solarEventList.size
            if (size > 0){
                return solarEventList
            }

            solarEventList.add(ItemDateEvent(1, 1, "Tết Dương Lịch"))
            solarEventList.add(ItemDateEvent(14, 2, "Lễ tình nhân Valentine"))
            solarEventList.add(ItemDateEvent(8, 3, "Quốc tế phụ nữ"))
            solarEventList.add(ItemDateEvent(20, 3, "Quốc tế hạnh phúc"))
            solarEventList.add(ItemDateEvent(26, 3, "Thành lập Đoàn TNCS Hồ Chí Minh"))
            solarEventList.add(ItemDateEvent(1, 4, "Cá tháng tư"))
            solarEventList.add(ItemDateEvent(21, 4, "Ngày Sách Việt Nam"))
            solarEventList.add(ItemDateEvent(22, 4, "Ngày Trái Đất"))
            solarEventList.add(ItemDateEvent(30, 4, "Giải phóng miền Nam"))
            solarEventList.add(ItemDateEvent(1, 5, "Quốc tế lao động"))
            solarEventList.add(ItemDateEvent(7, 5, "Chiến thắng Điện Biên Phủ"))
            solarEventList.add(ItemDateEvent(13, 5, "Ngày của mẹ"))
            solarEventList.add(ItemDateEvent(15, 5, "Ngày thành lập Đội Thiếu niên Tiền phong Hồ Chí Minh"))
            solarEventList.add(ItemDateEvent(19, 5, "Ngày sinh chủ tịch Hồ Chí Minh"))
            solarEventList.add(ItemDateEvent(1, 6, "Quốc tế thiếu nhi"))
            solarEventList.add(ItemDateEvent(17, 6, "Ngày của cha"))
            solarEventList.add(ItemDateEvent(21, 6, "Ngày báo chí Việt Nam"))
            solarEventList.add(ItemDateEvent(28, 6, "Ngày gia đình Việt Nam"))
            solarEventList.add(ItemDateEvent(11, 7, "Ngày dân số thế giới"))
            solarEventList.add(ItemDateEvent(27, 7, "Ngày thương binh liệt sĩ"))
            solarEventList.add(ItemDateEvent(28, 7, "Ngày thành lập công đoàn Việt Nam"))
            solarEventList.add(ItemDateEvent(19, 8, "Ngày Cách mạng tháng Tám thành công và ngày truyền thống Công an nhân dân"))
            solarEventList.add(ItemDateEvent(2, 9, "Ngày Quốc Khánh Việt Nam"))
            solarEventList.add(ItemDateEvent(10, 9, "Ngày thành lập Mặt trận Tổ quốc Việt Nam"))
            solarEventList.add(ItemDateEvent(21, 9, "Ngày Quốc tế Hòa bình"))
            solarEventList.add(ItemDateEvent(1, 10, "Ngày quốc tế người cao tuổi"))
            solarEventList.add(ItemDateEvent(10, 10, "Ngày giải phóng thủ đô Hà Nội"))
            solarEventList.add(ItemDateEvent(13, 10, "Ngày doanh nhân Việt Nam"))
            solarEventList.add(ItemDateEvent(20, 10, "Ngày Phụ nữ Việt Nam"))
            solarEventList.add(ItemDateEvent(31, 10, "Lễ hội Halloween"))
            solarEventList.add(ItemDateEvent(9, 11, "Ngày pháp luật Việt Nam"))
            solarEventList.add(ItemDateEvent(19, 11, "Ngày Quốc tế Nam giới"))
            solarEventList.add(ItemDateEvent(20, 11, "Ngày Nhà giáo Việt Nam"))
            solarEventList.add(ItemDateEvent(23, 11, "Ngày thành lập Hội chữ thập đỏ Việt Nam"))
            solarEventList.add(ItemDateEvent(1, 12, "Ngày thế giới phòng chống AIDS"))
            solarEventList.add(ItemDateEvent(19, 12, "Ngày toàn quốc kháng chiến"))
            solarEventList.add(ItemDateEvent(22, 12, "Ngày thành lập quân đội nhân dân Việt Nam"))
            solarEventList.add(ItemDateEvent(25, 12, "Ngày lễ Giáng sinh"))
            
            return solarEventList
        }

        /**
         * Filled once, like the solar table; each event is keyed by lunar day and lunar month
         * rather than solar date.
         */
        private fun loadLunarEvents(): ArrayList<ItemDateEvent> {
            // Check 
            val size = lunarEventList.size
            if (size > 0){
                return lunarEventList
            }

            lunarEventList.add(ItemDateEvent(1, 1, "Tết Nguyên Đán"))
            lunarEventList.add(ItemDateEvent(5, 1, "Tết Nguyên Tiêu (Lễ Thượng Nguyên)"))
            lunarEventList.add(ItemDateEvent(7, 1, "Chợ Viềng Nam Định (đêm ngày mùng 7, rạng sáng mùng 8)"))
            lunarEventList.add(ItemDateEvent(14, 1, "Lễ khai ấn đền Trần Nam Định (đêm ngày 14, rạng sáng ngày 15)"))
            lunarEventList.add(ItemDateEvent(1, 3, "Tết Hàn Thực"))
            lunarEventList.add(ItemDateEvent(5, 3, "Lễ hội chùa Thầy (5-7/3)"))
            lunarEventList.add(ItemDateEvent(6, 3, "Lễ hội chùa Thầy (5-7/3)"))
            lunarEventList.add(ItemDateEvent(7, 3, "Lễ hội chùa Thầy (5-7/3)"))
            lunarEventList.add(ItemDateEvent(10, 3, "Giỗ Tổ Hùng Vương"))
            lunarEventList.add(ItemDateEvent(15, 4, "Lễ Phật Đản"))
            lunarEventList.add(ItemDateEvent(5, 5, "Tết Đoan Ngọ"))
            lunarEventList.add(ItemDateEvent(15, 7, "Lễ Vu Lan"))
            lunarEventList.add(ItemDateEvent(15, 8, "Tết Trung Thu"))
            lunarEventList.add(ItemDateEvent(10, 10, "Tết Thường Tân (Tết Cơm mới"))
            lunarEventList.add(ItemDateEvent(15, 10, "Tết Hạ Nguyên"))
            lunarEventList.add(ItemDateEvent(23, 12, "Tiễn Táo Quân về trời"))
            lunarEventList.add(ItemDateEvent(30, 12, "Lễ Tất Niên"))
            lunarEventList.add(ItemDateEvent(29, 12, "Lễ Tất Niên"))
            return lunarEventList
        }

        /**
         * A non-empty list is returned as is. buildDateCache draws from this list with
         * Random.nextInt(size), which throws on size 0, so this must run first.
         */
        fun loadIdioms () : ArrayList<ItemIdiom> {
            // check
            if (idiomList.size > 0) {
                return idiomList
            }

            // add
            idiomList.add(ItemIdiom("Cách tốt nhất để cổ vũ bản thân là cố gắng cổ vũ người khác.", "Mark Twain"))
            idiomList.add(ItemIdiom("Hạnh phúc là một sự lựa chọn. Đau khổ cũng là một sự lựa chọn. Hãy lựa chọn khôn ngoan.", " Roy T. Bennett"))
            idiomList.add(ItemIdiom("Chất lượng hạnh phúc của bạn phụ thuộc vào chất lượng suy nghĩ của bạn.", "Marcus Aurelius"))
            idiomList.add(ItemIdiom("Mọi người sẽ quên những gì bạn nói, quên những gì bạn đã làm, nhưng họ sẽ không bao giờ quên cảm xúc mà bạn mang lại cho họ.", "Maya Angelou"))
            idiomList.add(ItemIdiom("Hãy là sự thay đổi mà bạn muốn thấy trên thế giới.", "Mahatma Gandhi"))
            idiomList.add(ItemIdiom("Không một hành động tử tế nào, dù nhỏ đến đâu, lại bị lãng phí.", "Aesop"))
            idiomList.add(ItemIdiom("Trong đời người có ba điều quan trọng: thứ nhất là sống tử tế, thứ hai là tử tế, và thứ ba là phải tử tế.", "Henry James"))
            idiomList.add(ItemIdiom("Không ai trở nên nghèo khó bằng việc chia sẻ và cho đi.", "Anne Frank"))
            idiomList.add(ItemIdiom("Một tâm hồn buồn bã cũng có thể gây chết người như một mầm bệnh.", "John Steinbeck"))
            return idiomList
        }

        /**
         * Only the first matching entry in each table is used. Solar only gives "Giáng sinh" style
         * plain text, and lunar only gives plain text too. When both match, the result becomes "-
         * solar\n- lunar", and when neither matches it is the empty string.
         */
        fun getEventsText (day: Int, month: Int, year: Int) : String {
            // get solar event for this day, this month
            var solarEvent = ""
            for (event in loadSolarEvents()) {
                if (event.date == day && event.month == month) {
                    solarEvent = event.event
                    break
                }
            }
            // get lunar event for this day, this month
            val lunarDate = DateUtil.solarToLunarDefault(day, month, year)
            for (event in loadLunarEvents()) {
                if (event.date == lunarDate[0] && event.month == lunarDate[1]) {
                    // The bullet prefix is added only when a solar event was already found, so a
                    // lone lunar event stays unformatted.
                    if (solarEvent.isNotEmpty()) {
                        solarEvent = "- $solarEvent\n- "
                    }
                    solarEvent += event.event
                    break
                }
            }
            return solarEvent
        }

        /**
         * context is not read here. The background block runs the loaders in an order that
         * matters, because buildDateCache reads the idiom list and calls getEventsText.
         */
        fun initData (context: Context, lifecycleScope: LifecycleCoroutineScope) {
            UiHelper.executeAsyncTask(lifecycleScope,
                onPreExecute = {
                    Logger.log("initCalendarData", "--- onPreExecute ---")
                },
                doInBackground = {
                    loadSolarEvents()
                    loadLunarEvents()
                    loadIdioms()
                    buildDateCache()
                },
                onPostExecute = {
                    Logger.log("initCalendarData", "--- DONE ---")
                },
                onProgressUpdate = { _: Int -> })
        }

        /**
         * Builds 21 month entries, from ten months back to ten months ahead of now. Each entry
         * carries a random quote, an image and a 42-cell grid of days.
         */
        private fun buildDateCache(): ArrayList<ItemDate> {
            Logger.log("initDateCacheList", "--- onPreExecute ---")
            getDates().clear()
            val defaultImageList = getImageList()
            var lastImge = 0
            var year = 0
            var monthOfYear = 0
            for (i in -10..10) {
                /** Get solar date */
                val cal = Calendar.getInstance(Locale.getDefault())
                cal.add(Calendar.MONTH, i)

                val date = cal.get(Calendar.DAY_OF_MONTH)
                val month = cal.get(Calendar.MONTH) + 1
                year = cal.get(Calendar.YEAR)
                val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
                val idiom = getIdiomList()[Random().nextInt(getIdiomList().size)]
                var imagePath = getImageHolidayOfMonth(month, year)
                // No holiday, so a random default is drawn. If it equals the previous month's
                // image, a second draw is taken once and stored instead, and that draw is not
                // compared again.
                if (imagePath <= 0) {
                    // pick a default image, retrying once if it repeats the previous month's
                    imagePath = defaultImageList[Random().nextInt(defaultImageList.size)]
                    if (lastImge > 0 && lastImge == imagePath) {
                        lastImge = defaultImageList[Random().nextInt(defaultImageList.size)]
                    } else {
                        lastImge = imagePath
                    }
                } else {
                    lastImge = imagePath
                }

                // The image stored is lastImge, not imagePath, so the retry draw is the one kept.
                val itemDate = ItemDate(date = date, month = month, year = year, dayOfWeek = dayOfWeek, image = lastImge, idiom = idiom)
                var day = -1
                monthOfYear = -1

                /** Generate les dates of month */
                val dateOfMonthList = ArrayList<ItemDate>()
                // First initi
                cal[Calendar.DATE] = 1

                // Number days of month
                val numberDaysInMonth = DateUtil.getDaysInMonth(month, year)

                // Day of week, as offset from Monday
                var dayOfWeekIterator = cal[Calendar.DAY_OF_WEEK]
                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so this maps Monday to 0 and
                // Sunday to 6. If the 1st is a Wednesday (4), the offset is 2, and two days of the
                // previous month lead the grid.
                if (dayOfWeekIterator == 1) {
                    dayOfWeekIterator = 6
                } else {
                    dayOfWeekIterator -= 2
                }

                // 42 cells cover six Monday-first weeks, enough for a 31-day month that starts on
                // Sunday: 6 leading days plus 31 days gives 37.
                for (j in 0 until 42) {
                    val calIterator = Calendar.getInstance(Locale.getDefault())
                    // Each cell starts from a copy of cal, so shifting it never moves cal itself.
                    calIterator.timeInMillis = cal.timeInMillis
                    if(j < dayOfWeekIterator){
                        // Cells before the offset step backwards from the 1st. With offset 2, cell
                        // 0 is the 1st minus 2 days.
                        calIterator.add(Calendar.DAY_OF_MONTH, (dayOfWeekIterator - j) * -1)
                    }
                    else {
                        calIterator.add(Calendar.DAY_OF_MONTH, (j - dayOfWeekIterator))
                    }
                    day = calIterator.get(Calendar.DAY_OF_MONTH)
                    monthOfYear = calIterator.get(Calendar.MONTH) + 1
                    // year is overwritten with the cell's year, so leading or trailing cells
                    // across a year boundary get the right lunar conversion.
                    year = calIterator.get(Calendar.YEAR)
                    val dayOfWeek2 = calIterator[Calendar.DAY_OF_WEEK]

                    // lunar
                    val lunarDate = DateUtil.solarToLunarDefault(day, monthOfYear, year)

                    // other month
                    val otherMonth = j < dayOfWeekIterator || j >= (dayOfWeekIterator + numberDaysInMonth)

                    // get zodiactype
                    val zodiacType = DateUtil.getHourType(lunarDate[1], day, monthOfYear, year)

                    // event
                    val event = getEventsText(day, monthOfYear, year)

                    // lunarDate[2] fills lunarYear, and the cell item carries no image or idiom,
                    // unlike the month header.
                    dateOfMonthList.add(ItemDate(date = day, month = monthOfYear, year = year, dayOfWeek = dayOfWeek2, lunarDate = lunarDate[0], lunarMonth = lunarDate[1], lunarYear = lunarDate[2], otherMonth = otherMonth, zodiacType = zodiacType, event = event))
                }
                // Attaches the finished grid to the month header before the header is appended to
                // the shared list.
                itemDate.dateOfMonthList = dateOfMonthList
                getDates().add(itemDate)
            }
            for (item in getDates()) {
                val dateOfMonthList = item.dateOfMonthList
                val date= dateOfMonthList!![0].date
            }
            Logger.log("initDateCacheList", "--- DONE ---")
            // Returns the shared list itself, which holds only the entries from this run.
            return getDates()
        }
    }
}
