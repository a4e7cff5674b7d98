// Stand-in for xtooltip's ClosePolicy (target-tooltip library, not served here): when a touch closes the tooltip.
package it.sephiroth.android.library.xtooltip

class ClosePolicy(val inside: Boolean, val outside: Boolean, val consume: Boolean) {
    class Builder {
        private var inside = false
        private var outside = false
        private var consume = false
        fun inside(value: Boolean) = apply { inside = value }
        fun outside(value: Boolean) = apply { outside = value }
        fun consume(value: Boolean) = apply { consume = value }
        fun build() = ClosePolicy(inside, outside, consume)
    }
}
