/*
 * Runs the pairing step. When the view is created, it looks up the device by the serial passed in,
 * waits four seconds, then asks the view model to send a command and clears the learning flag.
 * Clearing the flag enables the next button and hides the progress bar. The view model's result is
 * only logged. The next button moves on to the test screen, and destroying the view cancels a send
 * that is still pending.
 */
package com.veldetro.myq.features.qlink

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.qlink.viewmodel.QLinkDisableViewModel
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.utility.helpers.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import myq.sdk.ApiRegistry
import myq.sdk.data.model.Device2
import kotlin.properties.Delegates

class QLinkPairingFragment : Fragment() {

    private val logTag = "QLinkPairing"


    /**
     * 4000 ms, so the command is sent four seconds after the view is created.
     */
    private val learnModeDelayMs = 4000L
    val navArgs: QLinkPairingFragmentArgs by navArgs()

    lateinit var nextButton: Button
    lateinit var progressBar: ProgressBar

    lateinit var viewModel: QLinkDisableViewModel

    private var exitLearnModeJob: Job? = null
    /**
     * Starts true without running the observer, so the first button and progress bar state comes
     * from the layout. Each later assignment updates both views, which must already be set in
     * onCreateView.
     */
    var isLearning by Delegates.observable(true) {_, _, newValue ->
        nextButton.isEnabled = !newValue
        progressBar.setVisibleIfTrue(newValue)
    }

    private fun navigateToTest() {
        findNavController().navigate(QLinkPairingDirections.toTest())
    }

    private fun onNextClick(view: View) {
        navigateToTest()
    }

    private fun onExitLearnModeResult(sent: Boolean?) {
        Logger.debugTagged(logTag, "exit learn mode sent successfully = $sent")
    }

    /**
     * Waits [learnModeDelayMs], then sends the command for [device] on the main thread and ends the learning state.
     */
    fun exitLearnMode(device: Device2) {
        // The scope is not tied to the fragment's lifecycle, so the job is kept so that
        // onDestroyView can cancel it.
        exitLearnModeJob = CoroutineScope(Dispatchers.Default).launch {
            delay(learnModeDelayMs)
            // Switches to the main thread because this block updates views through isLearning.
            async (Dispatchers.Main){
                viewModel.sendQLinkCommand(device)
                isLearning = false
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_qlink_pairing, container, false)

        // May return null. Then exitLearnMode never runs and the learning flag never changes.
        val device = ApiRegistry.getDeviceApi().findDeviceBySerial(navArgs.deviceId)

        progressBar = view.findViewById(ViewIds.syncing_progress)
        nextButton = view.findViewById<Button>(ViewIds.next_button).apply {
            setOnClickListener(::onNextClick)
        }

        // The view model must exist before exitLearnMode is started, because the delayed block
        // uses it.
        viewModel = ViewModelProvider(this).get(QLinkDisableViewModel::class.java)

        // Observing with the view lifecycle stops delivery once the view is destroyed.
        viewModel.result.observe(viewLifecycleOwner, ::onExitLearnModeResult)

        device?.let(::exitLearnMode)
        return view
    }

    override fun onDestroyView() {
        // Cancels the delayed send, so it cannot touch views of a destroyed layout.
        exitLearnModeJob?.cancel()
        exitLearnModeJob = null
        super.onDestroyView()
    }
}
