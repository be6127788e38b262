/*
 * Shows another fragment, named by its class, inside a bottom-sheet dialog and hands that fragment
 * to a listener when the confirm button is tapped. Builder writes the content class name, its
 * arguments, a container height and a peek-height flag into the arguments bundle. onCreateDialog,
 * onActivityCreated and onViewCreated read these values back from the bundle, so the dialog
 * depends only on its arguments and not on fields set before it is shown.
 */
package com.obdaro.android.mln.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.obdaro.android.mln.R
import com.ixrotor.android.mln.views.bottomsheet.SizeableBottomSheetDialog

/**
 * Use Builder to create instances; everything it sets travels in the arguments, so the system can recreate the dialog.
 */
class BottomDialogFragment : AppCompatDialogFragment(), View.OnClickListener {
    /**
     * Read from the arguments on every access, so the arguments must already be set, as build
     * does; requireArguments throws if they are not.
     */
    private val overridePeakHeight: Boolean
        get() = requireArguments().getBoolean(ARGS_OVERRIDE_PEAK_HEIGHT)
    private lateinit var confirmButton: Button
    /**
     * Set in onActivityCreated. It stays null when neither the parent fragment nor the activity
     * implements OnConfirmListener, and then confirming only dismisses the dialog.
     */
    private var onConfirmListener: OnConfirmListener? = null

    /**
     * The parent fragment when the dialog is nested, otherwise the hosting activity; it is null
     * while the fragment is not attached.
     */
    val requester: Any?
        get() = parentFragment ?: activity

    /**
     * contentArgs and overridePeakHeight are vars so they can be changed after construction;
     * nothing reaches a fragment until build is called.
     */
    data class Builder(
        val contentFragment: Class<out Fragment>,
        var contentArgs: Bundle? = null,
        val dialogHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        var overridePeakHeight: Boolean = true
    ) {
        /**
         * Edits the bundle already given, or starts a new one, so repeated calls add up:
         * contentArgs { putInt("a", 1) } followed by contentArgs { putInt("b", 2) } leaves both
         * keys.
         */
        fun contentArgs(config: Bundle.() -> Unit): Builder {
            val args = contentArgs ?: Bundle()
            args.config()
            contentArgs = args
            return this
        }

        fun build(): BottomDialogFragment = BottomDialogFragment().apply {

            arguments = Bundle().apply {
                putString(
                        ARGS_CONTENT_FRAGMENT_NAME,
                        contentFragment.name
                )
                // Stored only when present. Otherwise getContentFragment reads null and the
                // content fragment gets null arguments.
                contentArgs?.let {
                    putParcelable(ARGS_CONTENT_ARGS, it)
                }
                putInt(ARGS_DIALOG_HEIGHT, dialogHeight)
                putBoolean(ARGS_OVERRIDE_PEAK_HEIGHT, this@Builder.overridePeakHeight)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates through an AppTheme wrapper around the inflater's context, so the layout
        // resolves its theme attributes from AppTheme.
        val themedInflater = LayoutInflater.from(ContextThemeWrapper(inflater.context, R.style.AppTheme))
        return themedInflater.inflate(R.layout.fragment_bottom_dialog, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // When both implement the interface, the parent fragment is chosen over the activity.
        onConfirmListener = (parentFragment as? OnConfirmListener)
                ?: (activity as? OnConfirmListener)

        // Throws when the class-name argument is missing or the context is not a FragmentActivity.
        val contentFragment = getContentFragment(requireContext(), arguments)

        childFragmentManager.beginTransaction()
                .replace(R.id.container, contentFragment)
                .commit()
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The width is MATCH_PARENT only when the container had no layout params; existing params
        // keep their width and take only the new height.
        val height = getHeightArg(arguments)
        view.findViewById<View>(R.id.container)?.apply {
            val params = layoutParams?.apply {
                this.height = height
            } ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            layoutParams = params
        } ?: throw IllegalStateException("Unable to find view with id ${view.resources.getResourceEntryName(R.id.container)} and type ${View::class.java.simpleName}")

        // Kept in a field so onClick can tell the confirm button apart from any other view that
        // uses this listener.
        confirmButton = view.findViewById<View>(R.id.ok_button) as? Button
                ?: throw IllegalStateException("Unable to find view with id ${view.resources.getResourceEntryName(R.id.ok_button)} and type ${Button::class.java.simpleName}")
        confirmButton.setOnClickListener(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return SizeableBottomSheetDialog(requireActivity(), theme, overridePeakHeight)
    }

    override fun onClick(v: View?) {
        // Every click dismisses the dialog. Only the confirm button first passes the current child
        // of the container to the listener, and nothing is passed if the container is empty.
        if (v == confirmButton) {
            childFragmentManager.findFragmentById(R.id.container)?.also {
                onConfirmListener?.onDialogConfirmed(it)
            }
        }
        dismiss()
    }


    interface OnConfirmListener {
        fun onDialogConfirmed(contentFragment: Fragment)
    }

    companion object {
        private const val ARGS_CONTENT_FRAGMENT_NAME = "ARGS_CONTENT_FRAGMENT"
        private const val ARGS_CONTENT_ARGS = "ARGS_CONTENT_ARGS"
        private const val ARGS_DIALOG_HEIGHT = "ARGS_DIALOG_HEIGHT"
        private const val ARGS_OVERRIDE_PEAK_HEIGHT = "ARGS_OVERRIDE_PEAK_HEIGHT"


        @Suppress("DEPRECATION")
        private fun getContentFragment(context: Context, args: Bundle?): Fragment {
            return args?.getString(ARGS_CONTENT_FRAGMENT_NAME)?.let {
                val contentArgs = args.getParcelable<Bundle>(ARGS_CONTENT_ARGS)
                // Smart-casts context for the lines below; a context that is not a
                // FragmentActivity fails here with a ClassCastException.
                context as FragmentActivity
                // This return leaves getContentFragment directly from inside let. The fragment
                // factory creates the class from its name, so the class must be loadable through
                // the context's class loader.
                return context.supportFragmentManager
                        .fragmentFactory
                        .instantiate(context.classLoader, it)
                        .apply { arguments = contentArgs }
            }
                    ?: throw IllegalStateException(
                            "Unable to show bottom dialog fragment" +
                                    " without a content fragment argument"
                    )
        }

        private fun getHeightArg(args: Bundle?): Int {
            // The WRAP_CONTENT fallback applies only when the bundle itself is null; a bundle
            // without the key gives getInt's default of 0.
            return args?.getInt(ARGS_DIALOG_HEIGHT)
                    ?: ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }
}
