/*
 * Builds a vertically paged calendar of days or of months centred on today, with the mode chosen
 * by the type argument. onViewCreated reaches initDate through setupBackground. initDate builds
 * nine entries off the main thread, then after a 700 ms delay binds them to a ViewPager2 at
 * today's page and hides the loading indicator. Selecting a page reports the entry's image to the
 * listener in day mode. After 300 ms it may grow the shared itemList by five entries at whichever
 * end the user is nearing. itemList, initialPage and headerImage are written by the background
 * work and must be filled before setupViewPager reads them.
 */
package app.calendar.fragment

import vn.go.fenvibex.fragment.calendar.CanChiCalendar
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.common.Logger
import app.common.UiHelper
import app.forecast.adapter.CalendarAdapter
import app.listener.DateSelectionListener
import app.menu.PermissionFragment
import app.resource.DrawableIds
import app.R.layout as LayoutRes
import app.resource.ViewIds
import java.util.Calendar
import java.util.Locale
import java.util.Random
import vn.go.fenvibex.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemDate
import vn.go.fenvibex.model.ItemIdiom

class CalendarChildFragment : PermissionFragment() {

    /**
     * Holds the type read in onCreate; TYPE_MONTH makes initDate step by months and anything else
     * steps by days.
     */
    private var type: String? = null // "month" hoặc "date"
    /**
     * This is the same list instance handed to CalendarAdapter, so loadMorePages changes it in
     * place and must follow each insert with the matching notifyItemRangeInserted call.
     */
    private val itemList = ArrayList<ItemDate>()
    private var viewPagerAdapter: CalendarAdapter? = null
    private var callback: DateSelectionListener? = null
    private var imageList: ArrayList<Int> = ArrayList()
    private var idiomList: ArrayList<ItemIdiom> = ArrayList()


    /**
     * Set to itemList.size when offset 0 is reached; since offsets run -4..4 and entries are
     * appended in order, it ends as 4.
     */
    private var initialPage = 0 // tính vị trí trung tâm
    /**
     * Image chosen for today's entry (offset 0), reported once to the callback after the pager is
     * set up.
     */
    private var headerImage = 0

    /**
     * Filled in initDate with one child fragment per initial entry, of the date or month kind
     * depending on type.
     */
    private val pageFragments = ArrayList<Fragment>()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            type = it.getString(ARG_TYPE) // "month" hoặc "date"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutRes.fragment_calendar_child, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.log("CalendarChildFragment", "type = $type")

        // setupBackground also starts the data load through initDate, so this call both sets the
        // image and kicks off paging setup.
        setupBackground()
        setupNothing()


    }

    private fun setupNothing() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private fun setupBackground() {
        // Only month mode gets the fixed month background; day mode leaves the layout's own
        // background.
        if (type == TYPE_MONTH) {
            UiHelper.loadImageResource(requireContext(), requireView().findViewById(ViewIds.imageBackground), DrawableIds.img_calendar_month)
        }
        initDate()
    }

    private fun initDate() {
        // Runs through UiHelper.executeAsyncTask and builds nine entries for offsets -4 to 4 from
        // today. Both lists are cleared first, so a repeated call does not stack entries.
        val backgroundBlock: suspend (suspend (Int) -> Unit) -> Unit = {
            imageList = CanChiCalendar.getImageList()
            idiomList = CanChiCalendar.getIdiomList()

            pageFragments.clear()
            itemList.clear()
            var lastImage = 0

            for (i in -4..4) {
                if (i == 0) {
                    initialPage = itemList.size
                }
                val tempDate = Calendar.getInstance(Locale.getDefault())
                if (type == TYPE_MONTH) {
                    // Calendar.add carries across year ends, e.g. -4 months from February yields
                    // October of the previous year.
                    tempDate.add(Calendar.MONTH, i)
                } else {
                    tempDate.add(Calendar.DAY_OF_MONTH, i)
                }
                val tempDay = tempDate.get(Calendar.DAY_OF_MONTH)
                // Calendar.MONTH is zero-based, so +1 stores months as 1..12 in ItemDate.
                val tempMonth = tempDate.get(Calendar.MONTH) + 1
                val tempYear = tempDate.get(Calendar.YEAR)
                val tempDayOfWeek = tempDate.get(Calendar.DAY_OF_WEEK)
                // Random.nextInt needs a positive bound, so an empty idiom list (or image list
                // below) makes this throw.
                val idiomObj = idiomList[Random().nextInt(idiomList.size)]
                val calendarImage = if (type == TYPE_MONTH) CanChiCalendar.getImageHolidayOfMonth(tempMonth, tempYear) else CanChiCalendar.getImageHoliday(tempDay, tempMonth, tempYear)


                // A positive holiday image for that day or month wins. Otherwise a random image is
                // picked and redrawn once if it equals the previous entry's image, and the redraw
                // can still repeat it.
                if (calendarImage > 0) {
                    lastImage = calendarImage
                } else {
                    val image = imageList[Random().nextInt(imageList.size)]
                    if (lastImage > 0 && lastImage == image) {
                        lastImage = imageList[Random().nextInt(imageList.size)]
                    } else {
                        lastImage = image
                    }
                }

                if (i == 0) {
                    headerImage = lastImage
                }

                val itemObj = ItemDate(tempDay, tempMonth, tempYear, tempDayOfWeek, lastImage, idiomObj)
                itemList.add(itemObj)
                if (type == TYPE_DATE) {
                    pageFragments.add(CalendarChildDateFragment.newInstance(itemObj))
                } else {
                    pageFragments.add(CalendarChildMonthFragment.newInstance(itemObj))
                }
            }


        }

        // Runs on the main thread after the background block. The extra 700 ms delay re-checks
        // view, so nothing is bound if the view was destroyed meanwhile.
        val onPostExecuteBlock: (Unit) -> Unit = {
            // --- HIỆN GIAO DIỆN MỚI ---
            val delayMs = 700L
            Handler(Looper.getMainLooper()).postDelayed({
                if (view == null) return@postDelayed
                setupViewPager()
                requireView().findViewById<LoadingIndicatorView>(ViewIds.progressBar).visibility = View.GONE
            }, delayMs)


        }

        UiHelper.executeAsyncTask(
            lifecycleScope,
            onPreExecute = {},
            doInBackground = backgroundBlock,
            onPostExecute = onPostExecuteBlock,
            onProgressUpdate = {}
        )
    }


    private fun setupViewPager() {
        // Khởi tạo Adapter cho ViewPager2
        viewPagerAdapter = CalendarAdapter(requireActivity(), itemList, type ?: TYPE_DATE)
        val viewPager = requireView().findViewById<ViewPager2>(ViewIds.viewPager)
        viewPager.adapter = viewPagerAdapter
        viewPager.orientation = ViewPager2.ORIENTATION_VERTICAL
        // Jumps to today's page without smooth scrolling.
        viewPager.setCurrentItem(initialPage, false)

        // Lắng nghe thay đổi trang
        viewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Logger.log("CalendarChildFrg_onPageSelected", "position = $position")
                onPageChange(position)
            }

        })

        // Tapping a date opens the detail bottom sheet with an int array of day, month and year.
        viewPagerAdapter!!.listener = object :
            CalendarAdapter.OnDateClickListener {
            override fun onDateClick(itemObj: ItemDate, position: Int) {
                val bundle = intArrayOf(itemObj.date, itemObj.month, itemObj.year)
                showBottomSheetDialog(CalendarDateDetailFragment.newInstance(bundle))
            }
        }


        callback?.onDateSelected(headerImage)
        // The offscreen limit is raised only after 2 s. enableOffscreenLimit re-checks that the
        // view still exists.
        Handler(Looper.getMainLooper()).postDelayed({
            enableOffscreenLimit()
        }, 2000)

    }

    private fun enableOffscreenLimit() {
        if (isDetached || view == null) return
        val viewPager = requireView().findViewById<ViewPager2>(ViewIds.viewPager)
        viewPager.offscreenPageLimit = 3
    }

    /**
     * Only day mode reports the selected entry's image. The list extension is deferred by 300 ms
     * and skipped if the fragment was detached meanwhile.
     */
    private fun onPageChange(position: Int) {
        if (callback != null && type == TYPE_DATE) {
            val itemObj = itemList[position]
            callback?.onDateSelected(itemObj.image)
        }
        val delayMs = 300L
        Handler(Looper.getMainLooper()).postDelayed({
            if (isDetached) return@postDelayed
            loadMorePages(position)
         }, delayMs)
    }




    /**
     * Extends the list only when the selected index is 2 or size-2. With nine entries, selecting 2
     * prepends five (size 14, the old index 2 becomes 7); selecting 7 appends five.
     */
    private fun loadMorePages(position: Int) {
        if (position != 2 && position != itemList.size - 2) {
            return
        }
        // 0 marks prepending; any other value means appending to the end.
        val updatePosition = if (position == 2) {
            0
        } else {
            itemList.size
        }

        Logger.log("CalendarChildFrg_onPageSelected", "START ADD position = $position, size = ${itemList.size}")

        for (i in 0..4) {
            val tempPositon = if (updatePosition == 0) {
                -1
            } else {
                1
            }
            // Each new entry is derived from the current first or last entry, which the previous
            // iteration just added, so five passes step five days or months outward.
            val currentItem = itemList[if (updatePosition == 0) 0 else itemList.size - 1]
            val tempDate = Calendar.getInstance(Locale.getDefault())
            // Starts from the current time, then overwrites the date fields with the reference
            // entry's day, zero-based month and year.
            tempDate.set(Calendar.DAY_OF_MONTH, currentItem.date)
            tempDate.set(Calendar.MONTH, currentItem.month - 1)
            tempDate.set(Calendar.YEAR, currentItem.year)

            if (type == TYPE_DATE) {
                tempDate.add(Calendar.DAY_OF_MONTH, tempPositon)
            } else {
                tempDate.add(Calendar.MONTH, tempPositon)
            }

            val tempDay = tempDate.get(Calendar.DAY_OF_MONTH)
            val tempMonth = tempDate.get(Calendar.MONTH) + 1
            val tempYear = tempDate.get(Calendar.YEAR)
            val tempDayOfWeek = tempDate.get(Calendar.DAY_OF_WEEK)
            val idiomObj = idiomList[Random().nextInt(idiomList.size)]
            val calendarImage = if (type == TYPE_MONTH) CanChiCalendar.getImageHolidayOfMonth(tempMonth, tempYear) else CanChiCalendar.getImageHoliday(tempDay, tempMonth, tempYear)


            var image: Int
            if (calendarImage > 0) {
                image = calendarImage
            } else {
                image = imageList[Random().nextInt(imageList.size)]
                // Redraws once when the random image matches the neighbouring entry's image.
                if (currentItem.image == image) {
                    image = imageList[Random().nextInt(imageList.size)]
                }
            }

            val itemObj = ItemDate(tempDay, tempMonth, tempYear, tempDayOfWeek, image, idiomObj)
            // Prepending always inserts at 0, so the earliest date ends up first after the five
            // passes.
            if (updatePosition == 0) {
                itemList.add(updatePosition, itemObj)
            } else {
                itemList.add(itemObj)
            }
        }

        // The ranges match the loop: indices 0..4 when prepending, the last five when appending.
        if (updatePosition == 0) {
            viewPagerAdapter!!.notifyItemRangeInserted(updatePosition, 5)
        } else {
            viewPagerAdapter!!.notifyItemRangeInserted(itemList.size - 5, 5)
        }

        Logger.log("CalendarChildFrg_onPageSelected", "END ADD position = $position, size = ${itemList.size}, viewPagerAdapter = ${viewPagerAdapter!!.itemCount}")
        // Logs the pager's current item 1.5 s later, skipping if the view is gone.
        Handler(Looper.getMainLooper()).postDelayed({
            logCurrentItem()
        }, 1500)
    }

    private fun logCurrentItem() {
        if (view == null) return
        val currentItem = requireView().findViewById<ViewPager2>(ViewIds.viewPager).currentItem
        Logger.log("CalendarChildFrg_onPageSelected", "currentItem = $currentItem")
    }


    companion object {
        private const val ARG_TYPE = "TYPE"
        const val TYPE_MONTH = "month"
        const val TYPE_DATE = "date"

        /**
         * Stores the type under ARG_TYPE, which onCreate reads back.
         */
        fun newInstance(type: String?): CalendarChildFragment {
            return CalendarChildFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TYPE, type)
                }
            }
        }
    }
}
