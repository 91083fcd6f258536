/*
 * Error screen for a failed lock-to-hub connection: it reads the lock type, lock model and hub id
 * from the arguments set by newInstance, picks a matching lock-and-hub picture, and lists setup
 * instructions as blue-dot bullets. addInstructionBullets is open, so a subclass can change the
 * list.
 */
package com.veldetro.myq.features.places

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import myq.sdk.common.misc.MyQUtils

open class LockHubConnectionFailedFragment : BaseFragment() {
	private lateinit var lockType: String
	private lateinit var lockModel: String
	private lateinit var hubId: String

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.lock_hub_connection_failed_error, container, false)
		val bundle = getArguments()

		if (bundle != null) {
			// getString with a default yields "" for a missing or null value, so null arguments
			// from newInstance arrive as empty strings; with no arguments bundle at all, the
			// lateinit fields stay unset and the image lookup below throws.
			lockType = bundle.getString(LOCK_TYPE, "")
			lockModel = bundle.getString(LOCK_MODEL, "")
			hubId = bundle.getString(HUB_ID, "")
		}

		getBaseActivity().showActionBar(true)
		getBaseActivity().setTitle(R.string.connection_error)

		val hubImage = view.findViewById<ImageView>(ViewIds.image_hub)
		hubImage.setImageResource(getHubImageResId(lockType, lockModel, hubId))

		addInstructionBullets(view, inflater)

		return view
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	protected open fun addInstructionBullets(view: View, inflater: LayoutInflater) {
		val container = view.findViewById<LinearLayout>(R.id.layout_list_container)
		val instructions = ArrayList<String>()

		// The install reminder always comes first, followed by the shared offline steps from the
		// string array.
		instructions.add(getString(R.string.make_sure_you_install_your_hub))

		val array = resources.getStringArray(R.array.lock_hub_offline_instructions)
		instructions.addAll(array)

		for (instr in instructions) {
			val bulletView = inflater.inflate(R.layout.list_bullet_item, container, false)
			val bulletText = bulletView.findViewById<TextView>(R.id.text_bullet_item)
			val bulletImage = bulletView.findViewById<ImageView>(R.id.image_bullet_item)

			bulletImage.setImageResource(R.drawable.ic_blue_dot)
			bulletText.text = instr
			container.addView(bulletView)
		}
	}

	private fun getHubImageResId(lockType: String, lockModel: String, hubId: String): Int {
		val isChub = MyQUtils.isChubDevice(hubId)
		// The comparison is exact, so "Yale" in any other case falls through to the Lockitron
		// images.
		val isYale = lockType == "yale"

		// The hub id decides between the chub and hub pictures; for example, yale with deadbolt on
		// a chub id gives yale_bolt_and_chub, and yale with any other model gives the lever
		// variant.
		return if (isChub) {
			if (isYale) {
				if ("deadbolt" == lockModel) R.drawable.yale_bolt_and_chub
				else R.drawable.yale_lever_and_chub
			} else R.drawable.lockitron_and_chub

		} else {
			if (isYale) {
				if ("deadbolt" == lockModel) R.drawable.yale_bolt_and_hub
				else R.drawable.yale_lever_and_hub
			} else R.drawable.lockitron_and_hub
		}
	}

	companion object {
		private const val LOCK_TYPE = "lockType"
		private const val LOCK_MODEL = "lockModel"
		private const val HUB_ID = "hubId"

		@JvmStatic
		fun newInstance(lockType: String?, lockModel: String?, hubId: String?): LockHubConnectionFailedFragment {
			val fragment = LockHubConnectionFailedFragment()
			val args = Bundle()

			args.putString(LOCK_TYPE, lockType)
			args.putString(LOCK_MODEL, lockModel)
			args.putString(HUB_ID, hubId)
			fragment.arguments = args

			return fragment
		}
	}
}
