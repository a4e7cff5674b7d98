package app.permission

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.p

/* 1: 仅当前页面的Fragment进入RESUMED状态 */
class FragmentListPagerAdapter(fm: FragmentManager, fragmentList: List<TitledFragment>)
    : p(fm, 1) {

    private val fragments = fragmentList

    override fun j(position: Int): String {
        return fragments[position].tabTitle()
    }

    override fun h(): Int {
        return fragments.size
    }

    override fun y(position: Int): TitledFragment {
        return fragments[position]
    }

}
