/*
 * Serves a fixed list of titled fragments to a pager, so each page's tab title and its fragment
 * come from the same list position.
 */
package app.permission

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/* 1: 仅当前页面的Fragment进入RESUMED状态 */
class FragmentListPagerAdapter(fm: FragmentManager, fragmentList: List<TitledFragment>)
    : FragmentStatePagerAdapter(fm, 1) {

    private val fragments = fragmentList

    override fun getPageTitle(position: Int): String {
        return fragments[position].tabTitle()
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Returns the stored instance, so no new fragment is built per page.
     */
    override fun getItem(position: Int): TitledFragment {
        return fragments[position]
    }

}
