/*
 * Shows an Amazon Key information screen built from the ineligible-fragment layout, with the
 * Amazon Key title and an up button, and returns to the previous screen when its dismiss button is
 * tapped.
 */
package com.veldetro.myq.features.setup.amazonkey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.AmazonKeyIneligibleFragmentBinding
import com.veldetro.myq.common.BaseFragment

/**
 * Amazon Key information screen; its button returns to the previous screen.
 */
class AmazonKeyInfoFragment : BaseFragment() {
    companion object

    //region Fields

    private var _binding: AmazonKeyIneligibleFragmentBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding: AmazonKeyIneligibleFragmentBinding get() = _binding!!

    //endregion Fields

    //region Lifecycle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = AmazonKeyIneligibleFragmentBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held while the fragment
        // instance itself stays alive.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHomeUpButtonVisible(true)
        setTitleResource(R.string.amazon_key)

        binding.dismissButton.setOnClickListener {
            requireActivity().onBackPressed()
        }

    }

    //endregion Lifecycle
}
