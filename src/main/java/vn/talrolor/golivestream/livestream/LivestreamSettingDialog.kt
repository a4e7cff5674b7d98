/*
 * Shows the livestream settings as a bottom sheet and writes the user's choices back when the
 * sheet closes. bindConfigToViews fills the rows from the config passed in the "data" argument,
 * and takes the video quality from SettingPrefs. Each row is wired to its checkbox, or to a
 * PowerMenu picker that writes the chosen title into the row's label. Closing through dismiss or
 * cancel runs saveSettings, which reads the checkboxes and labels back into the config and
 * persists them. It then applies the quality preset and passes the result to the listener.
 * itemQualityList is set in bindConfigToViews, so that must run before the quality picker opens.
 */
package vn.talrolor.golivestream.livestream

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.NoiseSuppressor
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.checkbox.MaterialCheckBox
import com.skydoves.powermenu.CircularEffect
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem
import vn.talrolor.golivestream.R.color as ColorRes
import vn.talrolor.golivestream.R.dimen as DimenRes
import vn.talrolor.golivestream.Icon
import vn.talrolor.golivestream.R.layout as LayoutRes
import vn.talrolor.golivestream.R.string as StringRes
import vn.talrolor.golivestream.ViewIds
import vn.talrolor.golivestream.config.DebugLog
import vn.talrolor.golivestream.model.ItemLivestreamConfig
import vn.talrolor.golivestream.util.AppUtils
import vn.talrolor.golivestream.util.DisplayHelper
import vn.talrolor.golivestream.util.SettingPrefs

class LivestreamSettingDialog : BottomSheetDialogFragment() {

    /**
     * Type codes for showPowerMenu; any value other than videoQualityType takes the audio channel
     * branch.
     */
    private val videoQualityType = 1
    private val audioChannelType = 2

    /**
     * Set through setListener and called at the end of every saveSettings that has a config.
     */
    private var listener: OnConfigSavedListener? = null
    /**
     * Null until bindConfigToViews reads it from arguments, and saveSettings returns early while
     * it is null. After a save it holds the preset-adjusted config, not the one passed in.
     */
    private var livestreamConfig: ItemLivestreamConfig? = null
    /**
     * Captured only when the dialog is shown. Scroll events before that find it null and change
     * nothing.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Holds at most one open picker. showPowerMenu and saveSettings dismiss the previous one
     * first.
     */
    private var powerMenu: PowerMenu? = null

    /**
     * Lateinit and filled in bindConfigToViews. Opening the video quality picker before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var itemQualityList: ArrayList<PowerMenuItem>

    interface OnConfigSavedListener {
        fun onConfigSaved(config: ItemLivestreamConfig)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            LayoutRes.fragment_go_livestream_setting,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Skipping the collapsed state and forcing STATE_EXPANDED makes the sheet open at full
        // height, not half-way.
        dialog?.setOnShowListener { dialogInterface ->
            bottomSheetDialog = (dialogInterface as BottomSheetDialog).apply {
                behavior.skipCollapsed = true
                behavior.isDraggable = true
            }
            bottomSheetDialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }

        // Back first closes an open picker and consumes the key. Only when no picker is showing
        // does it return false, so the dialog handles back as a cancel, and onCancel saves.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            return@setOnKeyListener when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if (powerMenu != null && (powerMenu?.isShowing == true)) {
                        powerMenu?.dismiss()
                        true
                    } else {
                        false
                    }
                }

                else -> false
            }
        }

        // The scroll listener and row bindings all look up views through requireView, so they must
        // run here, after the view exists.
        setScrollListener()

        bindConfigToViews()
        setRowClickListeners()
    }

    /**
     * Both closing paths save: the close button calls dismiss, while back and outside touches go
     * through onCancel.
     */
    override fun dismiss() {
        saveSettings()
        super.dismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        saveSettings()
        super.onCancel(dialog)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    /**
     * The menu is dismissed before reading the UI, so it does not outlive the sheet. The config
     * fields come from the checkboxes and the audio label. The same values are stored in
     * SettingPrefs under fixed keys, and the video quality is stored as the label text.
     */
    private fun saveSettings() {
        powerMenu?.dismiss()

        val cfg = livestreamConfig ?: return

        // requireView throws IllegalStateException if the fragment's view has already been
        // destroyed.
        val v = requireView()

        // Đọc trạng thái từ UI
        cfg.isAudioMute = v.findViewById<MaterialCheckBox>(ViewIds.checkAudioMute).isChecked
        cfg.isNoiseSuppressor =
            v.findViewById<MaterialCheckBox>(ViewIds.checkNoiseSuppressor).isChecked
        cfg.isAntiAliasing = v.findViewById<MaterialCheckBox>(ViewIds.checkAntiAliasing).isChecked
        cfg.isEchoCanceler = v.findViewById<MaterialCheckBox>(ViewIds.checkEchoCanceler).isChecked
        cfg.isLandscape = v.findViewById<MaterialCheckBox>(ViewIds.checkLandscape).isChecked

        // The label holds a title from itemQualityList, or the stored value matched
        // case-insensitively in bindConfigToViews. That text is what gets persisted and handed to
        // applyQualityPreset.
        val videoQuality = v.findViewById<TextView>(ViewIds.textVideoQuality).text.toString()
        SettingPrefs.setVideoQuality(
            context = requireActivity(),
            quality = videoQuality,
        )
        SettingPrefs.setBoolean(
            context = requireActivity(),
            key = "KEY_AUDIO_MUTE",
            data = v.findViewById<MaterialCheckBox>(ViewIds.checkAudioMute).isChecked
        )
        SettingPrefs.setBoolean(
            context = requireActivity(),
            key = "KEY_NOISE_SUPPRESSOR",
            data = v.findViewById<MaterialCheckBox>(ViewIds.checkNoiseSuppressor).isChecked
        )
        SettingPrefs.setBoolean(
            context = requireActivity(),
            key = "KEY_ANTI_ALIASING",
            data = v.findViewById<MaterialCheckBox>(ViewIds.checkAntiAliasing).isChecked
        )
        SettingPrefs.setBoolean(
            context = requireActivity(),
            key = "KEY_ECHO_CANCELER",
            data = v.findViewById<MaterialCheckBox>(ViewIds.checkEchoCanceler).isChecked
        )
        val audioChannel = v.findViewById<TextView>(ViewIds.textAudioChannel).text.toString()
        // Stereo is derived by comparing the label with the localized stereo string. A label
        // showing item_stereo gives isStereo = true and KEY_STEREO = true, and any other text,
        // including the mono string, gives false.
        cfg.isStereo = audioChannel == getString(StringRes.item_stereo)
        SettingPrefs.setBoolean(
            context = requireActivity(),
            key = "KEY_STEREO",
            data = audioChannel == getString(StringRes.item_stereo)
        )
        SettingPrefs.setBoolean(
            context = requireActivity(),
            key = "KEY_LANDSCAPE",
            data = v.findViewById<MaterialCheckBox>(ViewIds.checkLandscape).isChecked
        )

        // The preset result replaces livestreamConfig, so later saves and the listener work on the
        // adjusted config.
        val config = AppUtils.applyQualityPreset(videoQuality, cfg)
        livestreamConfig = config

        listener?.onConfigSaved(config)
    }

    /**
     * Picks the anchor row, its current label text and the option list by type. The video list is
     * itemQualityList and the audio list is stereo then mono. The menu opens with the current
     * label preselected.
     */
    fun showPowerMenu(type: Int) {
        powerMenu?.dismiss()

        val view = requireView()
        var layoutName: RelativeLayout?
        var strValue: String
        val list: ArrayList<PowerMenuItem>
        if (type == videoQualityType) {
            layoutName = view.findViewById<RelativeLayout>(ViewIds.layoutVideoQuality)
            strValue = view.findViewById<TextView>(ViewIds.textVideoQuality).text.toString()
            list = itemQualityList
        } else {
            layoutName = view.findViewById<RelativeLayout>(ViewIds.layoutAudioChannel)
            strValue = view.findViewById<TextView>(ViewIds.textAudioChannel).text.toString()
            list = ArrayList<PowerMenuItem>().apply {
                add(PowerMenuItem(getString(StringRes.item_stereo)))
                add(PowerMenuItem(getString(StringRes.item_mono)))
            }
        }
        // Matches the label text against item titles exactly. If nothing matches, the result is -1
        // and no item is preselected.
        val selectedIndex = list.indexOfFirst { it.title == strValue }
        val displayHelper = DisplayHelper(requireActivity())
        val screenWidth = displayHelper.width
        // Menu size is the smaller of three quarters of the screen width and one dimen_55 per
        // item. On a 1080 px screen with two items and dimen_55 at 150 px: maxWidth 810, minWidth
        // 300, so 300. This value is passed to setHeight.
        val maxWidth = screenWidth * 3 / 4
        val minWidth =
            resources.getDimensionPixelSize(DimenRes.dimen_55) * list.size
        val menuWidth = if (minWidth > maxWidth) maxWidth else minWidth
        powerMenu =
            PowerMenu.Builder(requireActivity())
                .addItemList(list)
                .setAnimation(
                    MenuAnimation.SHOWUP_TOP_RIGHT
                )
                .setShowBackground(true)
                .setAutoDismiss(true)
                .setHeight(menuWidth)
                .setMenuRadius(10.0f)
                .setMenuShadow(10.0f)
                .setDividerHeight(1)
                .setDivider(
                    ColorDrawable(
                        ContextCompat.getColor(
                            requireActivity(),
                            ColorRes.gray2
                        )
                    )
                )
                .setCircularEffect(CircularEffect.BODY)
                .setTextSize(16)
                .setTextGravity(Gravity.START)
                .setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        ColorRes.dark_text
                    )
                )
                .setTextTypeface(
                    Typeface.create(
                        "sans-serif-medium",
                        Typeface.NORMAL
                    )
                )
                .setSelectedTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        ColorRes.color_primary
                    )
                )
                .setMenuColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        ColorRes.white
                    )
                )
                .setSelectedMenuColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        ColorRes.white
                    )
                )
                .setOnMenuItemClickListener { position, item ->
                    powerMenu!!.setSelectedPosition(position)
                    // setAutoDismiss is already on, but the listener also dismisses explicitly.
                    powerMenu!!.dismiss()

                    // Only the label changes here. The choice reaches the config and prefs when
                    // saveSettings runs on close.
                    if (type == videoQualityType) {
                        val textView =
                            requireView().findViewById<TextView>(vn.talrolor.golivestream.ViewIds.textVideoQuality)
                        textView.text = item!!.title
                    } else {
                        val textView =
                            requireView().findViewById<TextView>(vn.talrolor.golivestream.ViewIds.textAudioChannel)
                        textView.text = item!!.title
                    }
                }
                .build()

        // Skipped when there was no match, so an unknown label opens the menu with nothing
        // highlighted.
        if (selectedIndex != -1) {
            powerMenu!!.setSelectedPosition(selectedIndex)
            powerMenu!!.setSelectedPosition(selectedIndex)
        }

        // Centers the popup over the tapped row.
        powerMenu!!.showAtCenter(layoutName)
    }

    fun setListener(listener: OnConfigSavedListener?) {
        this.listener = listener
    }


    /**
     * Tapping anywhere on a toggle row calls performClick on its checkbox, so the row and the box
     * flip the same state.
     */
    fun setRowClickListeners() {

        val v = requireView()

        // Goes through the overridden dismiss, so closing with the button also saves.
        v.findViewById<ImageView>(ViewIds.buttonClose).setOnClickListener {
            dismiss()
        }

        v.findViewById<RelativeLayout>(ViewIds.layoutVideoQuality).setOnClickListener {
            showPowerMenu(videoQualityType)
        }
        v.findViewById<RelativeLayout>(ViewIds.layoutAudioChannel).setOnClickListener {
            showPowerMenu(audioChannelType)
        }
        v.findViewById<RelativeLayout>(ViewIds.layoutAudioMute).setOnClickListener {
            v.findViewById<MaterialCheckBox>(ViewIds.checkAudioMute).performClick()
        }
        v.findViewById<RelativeLayout>(ViewIds.layoutNoiseSuppressor).setOnClickListener {
            v.findViewById<MaterialCheckBox>(ViewIds.checkNoiseSuppressor).performClick()
        }
        v.findViewById<RelativeLayout>(ViewIds.layoutAntiAliasing).setOnClickListener {
            v.findViewById<MaterialCheckBox>(ViewIds.checkAntiAliasing).performClick()
        }
        v.findViewById<RelativeLayout>(ViewIds.layoutEchoCanceler).setOnClickListener {
            v.findViewById<MaterialCheckBox>(ViewIds.checkEchoCanceler).performClick()
        }
        v.findViewById<RelativeLayout>(ViewIds.layoutLandscape).setOnClickListener {
            v.findViewById<MaterialCheckBox>(ViewIds.checkLandscape).performClick()
        }
    }

    /**
     * Đưa dữ liệu từ cfg -> UI.
     */
    fun bindConfigToViews() {
        // Lấy config từ arguments
        livestreamConfig = arguments?.getParcelable("data")
        // Without a config the sheet closes at once. The saveSettings run by dismiss returns early
        // because livestreamConfig is still null.
        if (livestreamConfig == null) {
            // Fallback: đóng dialog nếu không có dữ liệu
            dismiss()
            return
        }
        val cfg = livestreamConfig!!

        val v = requireView()

        // Header
        v.findViewById<TextView>(ViewIds.textHeaderTitle).text =
            getString(StringRes.setting_livestream)
        v.findViewById<TextView>(ViewIds.textHeaderTitle).setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                ColorRes.dark_text
            )
        )

        // Buttons
        v.findViewById<ImageView>(ViewIds.buttonClose).setImageResource(Icon.ic_close)
        // Done is hidden; settings are saved on close, not by a confirm button.
        v.findViewById<ImageView>(ViewIds.buttonDone).visibility = View.GONE

        // On devices without the effect, the row and its divider are hidden. The checkbox is still
        // filled from cfg and still saved.
        if (!NoiseSuppressor.isAvailable()) {
            v.findViewById<RelativeLayout>(ViewIds.layoutNoiseSuppressor).visibility = View.GONE
            v.findViewById<View>(ViewIds.viewNoiseSuppressor).visibility = View.GONE
        }
        if (!AcousticEchoCanceler.isAvailable()) {
            v.findViewById<RelativeLayout>(ViewIds.layoutEchoCanceler).visibility = View.GONE
            v.findViewById<View>(ViewIds.viewEchoCanceler).visibility = View.GONE
        }

        // Checkboxes
        v.findViewById<MaterialCheckBox>(ViewIds.checkAudioMute).isChecked = cfg.isAudioMute
        v.findViewById<MaterialCheckBox>(ViewIds.checkNoiseSuppressor).isChecked =
            cfg.isNoiseSuppressor
        v.findViewById<MaterialCheckBox>(ViewIds.checkAntiAliasing).isChecked = cfg.isAntiAliasing
        v.findViewById<MaterialCheckBox>(ViewIds.checkEchoCanceler).isChecked = cfg.isEchoCanceler
        v.findViewById<MaterialCheckBox>(ViewIds.checkLandscape).isChecked = cfg.isLandscape

        // Audio
        v.findViewById<TextView>(ViewIds.textAudioChannel).text =
            if (cfg.isStereo) getString(StringRes.item_stereo) else getString(StringRes.item_mono)

        // Video quality comes from SettingPrefs, not from cfg. A stored value matching an option
        // title ignoring case is shown as stored; otherwise the first option is shown, so the
        // option list must not be empty.
        itemQualityList = AppUtils.getQualityOptions()
        val videoQuality = SettingPrefs.getVideoQuality(requireActivity())
        val videoQualityExisted =
            itemQualityList.any { it.title.toString().equals(videoQuality, ignoreCase = true) }
        if (videoQualityExisted) {
            v.findViewById<TextView>(ViewIds.textVideoQuality).text = videoQuality
            DebugLog.track("initItemLivestreamConfig_B1", "videoQuality = $videoQuality")

        } else {
            v.findViewById<TextView>(ViewIds.textVideoQuality).text =
                itemQualityList[0].title.toString()
            DebugLog.track(
                "initItemLivestreamConfig_B2",
                "videoQuality = ${v.findViewById<TextView>(ViewIds.textVideoQuality).text}"
            )
        }
    }

    /**
     * canScrollVertically(-1) is true while content can still scroll up. Dragging is allowed only
     * when the list is at its top, so a downward swipe scrolls the content first and only then
     * drags the sheet.
     */
    fun setScrollListener() {
        val scrollView = requireView().findViewById<ScrollView>(ViewIds.scrollView)
        scrollView.viewTreeObserver.addOnScrollChangedListener {
            val canScrollUp = scrollView.canScrollVertically(-1)
            bottomSheetDialog?.behavior?.isDraggable = !canScrollUp
        }
    }
}
