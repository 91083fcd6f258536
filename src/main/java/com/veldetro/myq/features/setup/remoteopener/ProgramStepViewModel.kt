/*
 * Turns a remote type and a fragment tag into the content for one programming step. Each type has
 * its own mapping from tag to step, analytics screen, title, message and image, and the chosen
 * values are written into a copy of the incoming RemoteOptions and emitted through stepLiveData.
 * getNextStep advances by enum ordinal and stops at the remote type's lastStep, which is how the
 * fragment chooses between another step and verification. Nothing is kept between calls besides
 * the last emitted value.
 */
package com.veldetro.myq.features.setup.remoteopener

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class ProgramStepViewModel : ViewModel() {

    /**
     * Order matters: getNextStep moves by ordinal, and the show functions match these names
     * against fragment tags, so renaming or reordering entries changes both navigation and which
     * screen a tag selects.
     */
    enum class ProgramStep {
        STEP_1,
        STEP_2,
        STEP_3,
        STEP_4,
        STEP_5
    }

    private val stepLiveData = SingleLiveEvent<RemoteOptions>()

    /**
     * Read-only view of stepLiveData; every show function writes it on the caller's thread, which
     * LiveData requires to be the main thread.
     */
    val steps: LiveData<RemoteOptions> get() = stepLiveData

    /**
     * For example, with step STEP_3 and a lastStep of STEP_4, nextStep is 3, which is not above 3,
     * so STEP_4 is returned; from STEP_4, nextStep is 4, which is above 3, so null comes back and
     * the fragment moves to verification.
     */
    fun getNextStep(options: RemoteOptions): ProgramStep? {
        val nextStep = options.step.ordinal + 1
        return if (nextStep > options.remoteType.lastStep.ordinal) {
            null
        } else {
            ProgramStep.values()[nextStep]
        }
    }

    fun showStepForType(options: RemoteOptions, tag: String?) {
        // SINGLE_BUTTON_MAX ignores the tag and always shows STEP_1; the other types pick the step
        // from the tag.
        when (options.remoteType) {
            RemoteType.UNIVERSAL -> showUniversalContent(options, tag)
            RemoteType.MAX -> showMaxStepContent(options, tag)
            RemoteType.SINGLE_BUTTON_MAX -> showSingleButtonMaxContent(options)
            RemoteType.MINI_UNIVERSAL -> showMiniUniversalContent(options, tag)
            RemoteType.MINI_BUTTON_MAX890 -> showMiniButtonMax890Content(options, tag)
        }
    }

    private fun showMiniButtonMax890Content(options: RemoteOptions, tag: String?) {
        // These are declared without values so the compiler checks that each when branch assigns
        // all five; a new branch that misses one will not compile.
        val step: ProgramStep
        val screenName: AnalyticsScreen
        val titleId: Int
        val messageId: Int
        val imageId: Int
        // Any tag that matches none of the first three step names, null included, falls to else
        // and shows STEP_4.
        when (tag) {
            // The entry-mode screen reports the same analytics screen as STEP_1 of the MAX flow,
            // and it is the only MINI_BUTTON_MAX890 step with its own title.
            ProgramStep.STEP_1.name -> {
                screenName = AnalyticsScreen.GDO_REMOTE_SETUP_PROGRAM_MAX_ENTER_PROGRAM_MODE
                step = ProgramStep.STEP_1
                titleId = R.string.program_your_remote_max_890_title_1
                messageId = R.string.program_remote_max_program_890_press_button
                imageId = R.drawable.remote_type_program_max890_entry_mode
            }
            // From here on, the analytics step number is one lower than the ProgramStep, since
            // STEP_1 is the entry-mode screen.
            ProgramStep.STEP_2.name -> {
                screenName = AnalyticsScreen.GDO_REMOTE_SETUP_PROGRAM_MAX890_STEP_1
                step = ProgramStep.STEP_2
                titleId = R.string.program_your_remote
                messageId = R.string.program_remote_max_program_890_step_1
                imageId = R.drawable.remote_program_max_890_step1
            }
            ProgramStep.STEP_3.name -> {
                screenName = AnalyticsScreen.GDO_REMOTE_SETUP_PROGRAM_MAX890_STEP_2
                step = ProgramStep.STEP_3
                titleId = R.string.program_your_remote
                messageId = R.string.program_remote_max_program_890_step_2
                imageId = R.drawable.remote_program_max_890_step2
            }
            else -> {
                screenName = AnalyticsScreen.GDO_REMOTE_SETUP_PROGRAM_MAX890_STEP_3
                step = ProgramStep.STEP_4
                titleId = R.string.program_your_remote
                messageId = R.string.program_remote_max_program_890_step_3
                imageId = R.drawable.remote_program_max_890_step1
            }
        }
        stepLiveData.value = options.copy(
            step = step,
            screenName = screenName,
            titleId = titleId,
            messageId = messageId,
            imageId = imageId
        )
    }

    private fun showSingleButtonMaxContent(options: RemoteOptions) {
        // There is a single step regardless of tag, so getNextStep decides from the type's
        // lastStep whether any further step follows.
        stepLiveData.value = options.copy(
            step = ProgramStep.STEP_1,
            screenName = AnalyticsScreen.GDO_REMOTE_SETUP_PROGRAM_SINGLE_BUTTON_MAX_STEP_1,
            titleId = R.string.program_your_remote,
            messageId = R.string.program_remote_max_program_single_button_max_step_1,
            imageId = R.drawable.remote_type_program_single_button_max_step1
        )
    }

    private fun showMiniUniversalContent(options: RemoteOptions, tag: String?) {
        // Three steps share the same title and image and differ only in message and analytics
        // screen; unmatched or null tags show STEP_3.
        stepLiveData.value = when (tag) {
            ProgramStep.STEP_1.name -> options.copy(
                step = ProgramStep.STEP_1,
                screenName = AnalyticsScreen.GDO_REMOTE_SETUP_PROGRAM_MINI_UNIVERSAL_1,
                titleId = R.string.program_your_remote,
                messageId = R.string.program_remote_new_program_learn_key_message_1,
                imageId = R.drawable.remote_program_learn_key
            )
            ProgramStep.STEP_2.name -> options.copy(
                step = ProgramStep.STEP_2,
                screenName = AnalyticsScreen.GDO_REMOTE_SETUP_PROGRAM_MINI_UNIVERSAL_2,
                titleId = R.string.program_your_remote,
                messageId = R.string.program_remote_new_program_learn_key_message_2,
                imageId = R.drawable.remote_program_learn_key
            )
            else -> options.copy(
                step = ProgramStep.STEP_3,
                screenName = AnalyticsScreen.GDO_REMOTE_SETUP_PROGRAM_MINI_UNIVERSAL_3,
                titleId = R.string.program_your_remote,
                messageId = R.string.program_remote_new_program_learn_key_message_3,
                imageId = R.drawable.remote_program_learn_key
            )
        }
    }

    private fun showMaxStepContent(options: RemoteOptions, tag: String?) {
        // titleId is not among these because every MAX step uses the same title, set in the copy
        // below.
        val step: ProgramStep
        val screenName: AnalyticsScreen
        val messageId: Int
        val imageId: Int
        // As in the MAX890 flow, STEP_1 is the enter-program-mode screen and the analytics step
        // numbers run one below the ProgramStep from STEP_2 on; else covers STEP_4 and any
        // unmatched tag.
        when (tag) {
            ProgramStep.STEP_1.name -> {
                screenName = AnalyticsScreen.GDO_REMOTE_SETUP_PROGRAM_MAX_ENTER_PROGRAM_MODE
                step = ProgramStep.STEP_1
                messageId = R.string.program_remote_max_program_message_1
                imageId = R.drawable.remote_program_max_step_entry
            }
            ProgramStep.STEP_2.name -> {
                screenName = AnalyticsScreen.GDO_REMOTE_SETUP_PROGRAM_MAX_PROGRAM_STEP_1
                step = ProgramStep.STEP_2
                messageId = R.string.program_remote_max_program_message_2
                imageId = R.drawable.remote_program_max_step_2
            }
            ProgramStep.STEP_3.name -> {
                screenName = AnalyticsScreen.GDO_REMOTE_SETUP_PROGRAM_MAX_PROGRAM_STEP_2
                step = ProgramStep.STEP_3
                messageId = R.string.program_remote_max_program_message_3
                imageId = R.drawable.remote_program_max_step_3
            }
            else -> {
                screenName = AnalyticsScreen.GDO_REMOTE_SETUP_PROGRAM_MAX_PROGRAM_STEP_3
                step = ProgramStep.STEP_4
                messageId = R.string.program_remote_max_program_message_4
                imageId = R.drawable.remote_program_max_step_2
            }
        }
        stepLiveData.value = options.copy(
            step = step,
            screenName = screenName,
            titleId = R.string.program_your_remote,
            messageId = messageId,
            imageId = imageId
        )
    }

    private fun showUniversalContent(options: RemoteOptions, tag: String?) {
        val step: ProgramStep
        val screenName: AnalyticsScreen
        val messageId: Int
        val imageId: Int
        // There are five steps; STEP_2 through STEP_4 share one image, and any tag not matching
        // the first four step names, null included, shows STEP_5.
        when (tag) {
            ProgramStep.STEP_1.name -> {
                screenName = AnalyticsScreen.GDO_REMOTE_SETUP_PROGRAM_UNIVERSAL_STEP_1
                step = ProgramStep.STEP_1
                messageId = R.string.program_remote_new_program_learn_handheld_1
                imageId = R.drawable.program_remote_new_program_learn_handheld_step_1
            }
            ProgramStep.STEP_2.name -> {
                screenName = AnalyticsScreen.GDO_REMOTE_SETUP_PROGRAM_UNIVERSAL_STEP_2
                step = ProgramStep.STEP_2
                messageId = R.string.program_remote_new_program_learn_handheld_2
                imageId = R.drawable.program_remote_new_program_learn_handheld_step_2_3_4
            }
            ProgramStep.STEP_3.name -> {
                screenName = AnalyticsScreen.GDO_REMOTE_SETUP_PROGRAM_UNIVERSAL_STEP_3
                step = ProgramStep.STEP_3
                messageId = R.string.program_remote_new_program_learn_handheld_3
                imageId = R.drawable.program_remote_new_program_learn_handheld_step_2_3_4
            }
            ProgramStep.STEP_4.name -> {
                screenName = AnalyticsScreen.GDO_REMOTE_SETUP_PROGRAM_UNIVERSAL_STEP_4
                step = ProgramStep.STEP_4
                messageId = R.string.program_remote_new_program_learn_handheld_4
                imageId = R.drawable.program_remote_new_program_learn_handheld_step_2_3_4
            }
            else -> {
                screenName = AnalyticsScreen.GDO_REMOTE_SETUP_PROGRAM_UNIVERSAL_STEP_5
                step = ProgramStep.STEP_5
                messageId = R.string.program_remote_new_program_learn_handheld_5
                imageId = R.drawable.program_remote_new_program_learn_handheld_step_5
            }
        }
        // Only step, screen, title, message and image are replaced; every other field of the
        // incoming options, such as remoteType, is carried over.
        stepLiveData.value = options.copy(
            step = step,
            screenName = screenName,
            titleId = R.string.program_your_remote,
            messageId = messageId,
            imageId = imageId
        )
    }
}
