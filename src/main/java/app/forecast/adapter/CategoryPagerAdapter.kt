/*
 * Serves a fixed list of fragments as ViewPager2 pages, returning the listed instances themselves
 * rather than building new ones.
 */
package app.forecast.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class CategoryPagerAdapter(
    fragmentActivity: FragmentActivity,
    private val fragmentList: ArrayList<Fragment>
) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int {
        return fragmentList.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragmentList[position]
    }

    // Pages are told apart by their fragment, so a removed page is not shown again
    override fun getItemId(position: Int): Long {
        return fragmentList[position].hashCode().toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        // Lets the pager drop saved state for any id whose fragment is no longer in the list.
        return fragmentList.any { it.hashCode().toLong() == itemId }
    }
}
