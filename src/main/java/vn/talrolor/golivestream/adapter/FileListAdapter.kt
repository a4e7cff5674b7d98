/*
 * Shows a list of files in a RecyclerView, one row per ItemFile, with a thumbnail, title and
 * optional date, duration and size lines. Creating a holder first sizes the square thumbnail from
 * the screen, then inflates the row and builds a FileViewHolder, which reads gridMode, selectable
 * and the thumbnail size while it is being built. Binding fills in the text and picks the image
 * source: the item's in-memory bitmap in a selectable list, or its image URL through Glide otherwise. Row
 * and delete taps are passed to the optional listener with the item at the holder's current
 * position.
 */
package vn.talrolor.golivestream.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Outline
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import vn.talrolor.golivestream.R
import vn.talrolor.golivestream.model.ItemFile
import vn.talrolor.golivestream.util.AppUtils
import vn.talrolor.golivestream.util.DisplayHelper

import java.util.Locale

/**
 * itemList is read directly by position on every bind and tap, so changes to it must be followed
 * by the matching notify call.
 */
class FileListAdapter(
        val activity: Activity, val itemList: ArrayList<ItemFile>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: ItemClickListener? = null
    /**
     * Set only by computeThumbSize, so it stays 0 until the first holder is created.
     */
    var thumbWidth: Int = 0
        private set
    var thumbHeight: Int = 0
        private set
    /**
     * Read when a holder is built and on every bind, so a change affects checkbox visibility only
     * for holders created afterwards.
     */
    var gridMode: Boolean = false
    var selectable: Boolean = false

    /**
     * Uses the shorter screen side so the size does not depend on orientation; for a 1080x2340
     * display side is 1080, giving a 216x216 thumbnail.
     */
    private fun computeThumbSize() {
        val displayHelper = DisplayHelper(activity)
        val side = if (displayHelper.width > displayHelper.height) {
            displayHelper.height
        } else {
            displayHelper.width
        }
        thumbWidth = side / 5
        thumbHeight = thumbWidth
    }

    /**
     * Each optional line is hidden first and shown only when its value is positive, because
     * recycled holders keep the previous item's visibility; an item with duration 0 bound to a
     * holder that showed a duration leaves it hidden.
     */
    private fun bindItem(holder: FileViewHolder, item: ItemFile, position: Int) {
        holder.textName.text = item.title
        holder.textDate.visibility = View.GONE
        holder.textDuration.visibility = View.GONE
        holder.textSize.visibility = View.GONE
        if (item.createdAt > 0) {
            holder.textDate.text = String.format(Locale.getDefault(),
                    activity.getString(R.string.format_date), AppUtils.formatDate(item.createdAt))
            holder.textDate.visibility = View.VISIBLE
        }
        if (item.duration > 0) {
            holder.textDuration.text = String.format(Locale.getDefault(),
                    activity.getString(R.string.format_duration),
                    AppUtils.formatDuration(item.duration))
            holder.textDuration.visibility = View.VISIBLE
        }
        if (item.fileSize > 0) {
            holder.textSize.text = String.format(Locale.getDefault(),
                    activity.getString(R.string.format_size), AppUtils.formatFileSize(item.fileSize))
            holder.textSize.visibility = View.VISIBLE
        }
        // A selectable list (the picked files) uses the in-memory bitmap and syncs the checkbox,
        // while the posted files load from the item's image string.
        if (selectable) {
            holder.checkbox.isChecked = item.selected
            showBitmap(activity, holder.imageThumbnail, item.bitmap)
        } else {
            loadImage(activity, holder.imageThumbnail, item.image)
        }
    }

    /**
     * Only has an effect under a StaggeredGridLayoutManager; with false, each row takes a single
     * column.
     */
    private fun setFullSpan(view: View, isFullSpan: Boolean) {
        val layoutParams = view.layoutParams
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.isFullSpan = isFullSpan
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * A null bitmap shows the loading drawable at once without a Glide request; otherwise the same
     * drawable serves as placeholder and error image.
     */
    fun showBitmap(context: Context, imageView: ImageView, bitmap: Bitmap?) {
        if (bitmap == null) {
            Glide.with(context).clear(imageView)
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_loading))
        } else {
            val requestOptions: RequestOptions =
                    RequestOptions().priority(Priority.IMMEDIATE)
                    .placeholder(R.drawable.img_loading).error(R.drawable.img_loading)
            Glide.with(context).load(bitmap).apply(requestOptions).into(imageView)
        }
    }

    /**
     * Null or empty URLs show the loading drawable directly; with roundedCorners the image is
     * center-cropped and given 7-pixel corners. bindItem always uses the default of false.
     */
    fun loadImage(context: Context, imageView: ImageView, url: String?, roundedCorners: Boolean = false) {
        when {
            url.isNullOrEmpty() -> {
                Glide.with(context).clear(imageView)
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_loading))
            }
            roundedCorners -> {
                val requestOptions: RequestOptions =
                        RequestOptions().transform(CenterCrop(), RoundedCorners(7)).priority(
                                Priority.IMMEDIATE
                        ).placeholder(R.drawable.img_loading).error(
                                R.drawable.img_loading
                        )
                Glide.with(context).load(url).apply(requestOptions).into(imageView)
            }
            else -> {
                val requestOptions: RequestOptions =
                        RequestOptions().priority(Priority.IMMEDIATE)
                        .placeholder(R.drawable.img_loading).error(R.drawable.img_loading)
                Glide.with(context).load(url).apply(requestOptions).into(imageView)
            }
        }
    }

    // Whether each bound item slides in from the bottom
    private var animationEnabled: Boolean = false

    fun setAnimationEnabled(enabled: Boolean) {
        animationEnabled = enabled
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = itemList[position]
        val bHolder = holder as FileViewHolder
        bindItem(bHolder, item, position)
        if (animationEnabled) {
            holder.itemView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.item_animation_from_bottom))
        }
    }

    override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        // Must run before FileViewHolder is built, because its init block copies thumbWidth and
        // thumbHeight into the thumbnail's layout params.
        computeThumbSize()
        val view = LayoutInflater.from(activity).inflate(R.layout.item_file, parent, false)
        setFullSpan(view, false)
        return FileViewHolder(view)
    }

    /**
     * The outline is computed each time getOutline is called, from the view's current width and
     * height and the dimen_5 radius, so it follows later size changes; clipToOutline then clips
     * the content to that rounded shape.
     */
    fun applyRoundedOutline(view: View) {
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                view.apply {
                    val radiusInPx =
                            activity.resources.getDimensionPixelSize(R.dimen.dimen_5) * 1.0f
                    outline.setRoundRect(0, 0, width, height, radiusInPx)
                }
            }
        }
        view.clipToOutline = true
    }

    /**
     * Inner class, so it reads the adapter's listener, itemList, mode flags and thumbnail size
     * directly.
     */
    inner class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val layoutRoot: LinearLayout = itemView.findViewById(R.id.layoutRoot)
        val textName: TextView = itemView.findViewById(R.id.textName)
        val imageThumbnail: ImageView = itemView.findViewById(R.id.imageThumbnail)
        val textDate: TextView = itemView.findViewById(R.id.textDate)
        val textDuration: TextView = itemView.findViewById(R.id.textDuration)
        val textSize: TextView = itemView.findViewById(R.id.textSize)
        private val checkboxLayout: RelativeLayout = itemView.findViewById(R.id.layoutCheckbox)
        val checkbox: CheckBox = itemView.findViewById(R.id.checkbox)
        private val deleteButton: ImageView = itemView.findViewById(R.id.buttonDelete)

        init {
            layoutRoot.setOnClickListener { _: View -> handleItemClick(holder = this) }
            deleteButton.setOnClickListener { _: View -> handleDeleteClick(holder = this) }
            val param = imageThumbnail.layoutParams as RelativeLayout.LayoutParams
            param.width = thumbWidth
            param.height = thumbHeight
            // Visibility is fixed here once per holder rather than on every bind.
            checkboxLayout.visibility = if (selectable) View.VISIBLE else View.GONE
            deleteButton.visibility = if (selectable) View.GONE else View.VISIBLE
            applyRoundedOutline(itemView)
        }

        /**
         * Looks up the item again at the holder's current adapter position, so it matches the row
         * after earlier insertions or removals.
         */
        private fun handleItemClick(holder: FileViewHolder) {
            if (listener != null && holder.adapterPosition != RecyclerView.NO_POSITION) {
                val item = itemList[holder.adapterPosition]
                listener?.onItemClick(item, holder.adapterPosition)
            }
        }

        private fun handleDeleteClick(holder: FileViewHolder) {
            if (listener != null && holder.adapterPosition != RecyclerView.NO_POSITION) {
                val item = itemList[holder.adapterPosition]
                listener?.onDeleteClick(item, holder.adapterPosition)
            }
        }
    }

    /**
     * Implemented by the screen that owns the adapter and assigned to listener; both calls get the
     * tapped item and its position in itemList.
     */
    interface ItemClickListener {
        fun onItemClick(item: ItemFile, position: Int)

        fun onDeleteClick(item: ItemFile, position: Int)
    }
}
