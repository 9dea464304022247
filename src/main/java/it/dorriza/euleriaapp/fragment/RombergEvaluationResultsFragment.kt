/*
 * Shows the stored results of one Romberg balance evaluation for the current patient and lets the
 * user either finish or queue a repetition of one modality. In onViewCreated a coroutine loads
 * every result row for the patient and evaluation into userResults, lists the first row of each
 * execution order, and counts the stored rows per modality and side. Tapping a list item, or the
 * automatic tap on the last item, sets indexOfList to that order's first row in userResults; the
 * charts and labels then compare that row with the row right after it. The modality panel keeps at
 * most one selection flag set, and that flag decides what insertInToQueue writes before the screen
 * moves to the acquisition fragment. Save-and-exit instead empties the in-memory queue, stops
 * sensor streaming and goes back.
 */
package it.dorriza.euleriaapp.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.xsens.dot.android.sdk.interfaces.DotSyncCallback
import com.xsens.dot.android.sdk.models.DotSyncManager
import it.dorriza.euleriaapp.GymApplication
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.adapter.BalanceEvaluationResultsListAdapter
import it.dorriza.euleriaapp.data.BalanceEvaluationQueue
import it.dorriza.euleriaapp.data.BalanceEvaluationQueueViewModel
import it.dorriza.euleriaapp.data.BalanceEvaluationQueueViewModelFactory
import it.dorriza.euleriaapp.data.BalanceEvaluationsResultsTable
import it.dorriza.euleriaapp.data.BalanceEvaluationsResultsViewModel
import it.dorriza.euleriaapp.data.BalanceEvaluationsResultsViewModelFactory
import it.dorriza.euleriaapp.databinding.FragmentRombergEvaluationResultsBinding
import it.dorriza.euleriaapp.utils.KotlinLogger
import it.dorriza.euleriaapp.utils.Utils
import it.dorriza.euleriaapp.viewmodels.DataViewModel
import it.dorriza.euleriaapp.viewmodels.DeviceInformationViewModel
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import it.dorriza.euleriaapp.viewmodels.SensorViewModel
import it.dorriza.euleriaapp.viewmodels.UserDetailListViewModel
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.launch

/**
 * Implements DotSyncCallback so the fragment itself can be handed to DotSyncManager.getInstance in
 * stopStreaming, and View.OnClickListener so that one onClick handles every button and modality
 * tile registered in onViewCreated.
 */
class RombergEvaluationResultsFragment : Fragment(), DotSyncCallback, View.OnClickListener {
    private val TAG: String = RombergEvaluationResultsFragment::class.java.simpleName
    /**
     * The nullable view model references are filled in onViewCreated and bindViewModel and set
     * back to null in onDestroyView, so code that runs after the view is gone finds them null.
     */
    private var mEvaluationDetailVM: EvaluationsDetailsViewModel? = null
    private var mUserInformation: UserDetailListViewModel? = null
    private var fragmentBinding: FragmentRombergEvaluationResultsBinding? = null
    /**
     * Shared with the activity through activityViewModels. The factory builds it from the DAO of
     * the GymApplication database, and the lazy delegate creates it on first access, which here
     * happens inside the coroutine started in onViewCreated.
     */
    private val resultsVM: BalanceEvaluationsResultsViewModel by activityViewModels{
        BalanceEvaluationsResultsViewModelFactory(
            (activity?.application as GymApplication).database.balanceEvaluationResultDao()
        )
    }
    private var mDataViewModel: DataViewModel? = null
    /**
     * Unlike the view model references, the adapter is kept across view recreation and only
     * released in onDestroy.
     */
    private var balanaceEvaluationListAdapter: BalanceEvaluationResultsListAdapter? = null
    private var mDeviceInformationViewModel: DeviceInformationViewModel? = null
    private var mSensorViewModel: SensorViewModel? = null
    /**
     * Per-modality, per-side counts of stored results, written by the coroutine in onViewCreated
     * and read only when the repeat button opens the modality panel. They stay 0 until the queries
     * finish, so a tap before then shows no check marks.
     */
    private var numberOfMonoRight = 0
    private var numberOfMonoLeft = 0
    private var numberOfSTandemLeft = 0
    private var numberOfSTandemRight = 0
    private var numberOfTandemRight = 0
    private var numberOfTandemLeft = 0
    private var numerOfBipodalic = 0
    /**
     * Index into userResults (not into the deduplicated adapter list) of the row shown as the
     * first of a pair; displayedData, createPieChart and insertDataForGraphs also read indexOfList
     * + 1.
     */
    private var indexOfList = 0
    /**
     * Selection flags for the repetition panel. Each modality tap sets exactly one to true and the
     * rest to false, resetModalitySelection clears them all, and the proceed branch of onClick
     * reads them in a fixed order to pick the modality ID and side.
     */
    private var hasModality1 = false
    private var hasModality2Right = false
    private var hasModality2Left = false
    private var hasModality3Right = false
    private var hasModality3Left = false
    private var hasModality4Right = false
    private var hasModality4Left = false
    /**
     * Built from mutableSetOf, which keeps insertion order, so toList() later gives the rows in
     * the order they were first seen in userResults. Uniqueness by execution_order is enforced by
     * the loop in onViewCreated, not by the set itself.
     */
    private val uniqueResultsBasedOnOrder: MutableSet<BalanceEvaluationsResultsTable> = mutableSetOf<BalanceEvaluationsResultsTable>()
    /**
     * Every result row for the patient and evaluation, in the order the view model returns them;
     * the fragment treats a row and the one after it as a pair to compare.
     */
    private val userResults = arrayListOf<BalanceEvaluationsResultsTable>()
    /**
     * Line colors for the two ball-movement graphs in insertDataForGraphs: rightSideColor for the
     * row at indexOfList and leftSideColor for the row after it.
     */
    private val leftSideColor = "#7533F0"
    private val rightSideColor = "#DA8700"
    /**
     * Activity-scoped view model for the evaluation queue table; insertInToQueue writes its rows
     * through it.
     */
    private val balanaceEvaluationQueueVM: BalanceEvaluationQueueViewModel by activityViewModels{
        BalanceEvaluationQueueViewModelFactory(
            (activity?.application as GymApplication).database.balanceEvaluationQueueDao()
        )
    }
    /**
     * Non-null view of fragmentBinding, valid only between onCreateView and onDestroyView; reading
     * it outside that window throws. The delayed callbacks below use fragmentBinding with safe
     * calls instead.
     */
    private val binding get() = fragmentBinding!!
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        fragmentBinding = FragmentRombergEvaluationResultsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets data-binding expressions in the layout observe LiveData with the view's lifecycle
        // and reach this fragment through the rombergEvaluationResult variable.
        binding.lifecycleOwner = this.viewLifecycleOwner
        binding.rombergEvaluationResult = this@RombergEvaluationResultsFragment
        mEvaluationDetailVM = ViewModelProvider(requireActivity()).get(EvaluationsDetailsViewModel::class.java)
        mDataViewModel = ViewModelProvider(requireActivity()).get(DataViewModel::class.java)
        mSensorViewModel = activity?.let { SensorViewModel.getInstance(it) }
        // Must run before the coroutine below, because the coroutine dereferences mUserInformation
        // with a non-null assertion and would throw if bindViewModel had not set it.
        bindViewModel()
        balanaceEvaluationListAdapter = BalanceEvaluationResultsListAdapter()
        // Runs on the main thread through lifecycleScope; the view model calls suspend, so the
        // adapter update and the counters arrive after onViewCreated has returned.
        lifecycleScope.launch {
            // Throws if the user ID LiveData has no value or the evaluation ID is null; every
            // later query in this block repeats the same assertions.
            userResults.addAll(resultsVM.getEvalBasedOnSessionAndPatientIdVM(mUserInformation?.mUserId?.value!!,mEvaluationDetailVM?.rombergEvaluationID!!))
            val elements = userResults.size
            if(elements > 0){
                // keep only the first result of each execution order
                for( item in 0 until elements){
                    if(item != 0){
                        val found = uniqueResultsBasedOnOrder.find { it.execution_order == userResults[item].execution_order }
                        if(found == null){
                            uniqueResultsBasedOnOrder.add(userResults[item])
                        }
                    }else{
                        uniqueResultsBasedOnOrder.add(userResults[item])
                    }
                }
            }
            // The adapter shows one entry per execution order, in the order the rows first
            // appeared in userResults.
            balanaceEvaluationListAdapter?.updateList(uniqueResultsBasedOnOrder.toList())
            // One false per listed entry so that no entry starts selected; the adapter only
            // receives the list when at least one entry exists.
            val listOfSelections = arrayListOf<Boolean>()
            for(i in 0 until uniqueResultsBasedOnOrder.size){
                listOfSelections.add(false)
            }
            if(listOfSelections.isNotEmpty()) {
                balanaceEvaluationListAdapter?.setSelectionList(listOfSelections)
            }
            // Counts stored rows per modality and side. The third argument matches the modality
            // IDs that insertInToQueue writes (0 for modality1, 1 for modality2, 2 for modality3,
            // 3 for modality4), and the fourth is 1 for the left counters, 2 for the right ones
            // and 4 for the bipodalic one.
            numerOfBipodalic = resultsVM.getNumberOfCurrentRombergModalityWithSideVM(mUserInformation?.mUserId?.value!!,mEvaluationDetailVM?.rombergEvaluationID!!, 0, 4)
            numberOfMonoRight = resultsVM.getNumberOfCurrentRombergModalityWithSideVM(mUserInformation?.mUserId?.value!!,mEvaluationDetailVM?.rombergEvaluationID!!, 1, 2)
            numberOfMonoLeft = resultsVM.getNumberOfCurrentRombergModalityWithSideVM(mUserInformation?.mUserId?.value!!,mEvaluationDetailVM?.rombergEvaluationID!!, 1, 1)
            numberOfTandemLeft = resultsVM.getNumberOfCurrentRombergModalityWithSideVM(mUserInformation?.mUserId?.value!!,mEvaluationDetailVM?.rombergEvaluationID!!, 2, 1)
            numberOfTandemRight = resultsVM.getNumberOfCurrentRombergModalityWithSideVM(mUserInformation?.mUserId?.value!!, mEvaluationDetailVM?.rombergEvaluationID!!, 2, 2)
            numberOfSTandemLeft = resultsVM.getNumberOfCurrentRombergModalityWithSideVM(mUserInformation?.mUserId?.value!!,mEvaluationDetailVM?.rombergEvaluationID!!, 3, 1)
            numberOfSTandemRight = resultsVM.getNumberOfCurrentRombergModalityWithSideVM(mUserInformation?.mUserId?.value!!,mEvaluationDetailVM?.rombergEvaluationID!!, 3, 2)
        }
        val layout = LinearLayoutManager(context)
        // The recycler is wired up synchronously, before the coroutine fills the adapter, so the
        // list first appears empty and then updates.
        fragmentBinding?.balanceEvalResultsRecycler?.layoutManager = layout
        fragmentBinding?.balanceEvalResultsRecycler?.adapter = balanaceEvaluationListAdapter
        // After 500 ms the list scrolls to its last entry, and 150 ms later that entry's view
        // holder is clicked, which runs the item click listener below so the latest execution
        // order is shown without a user tap. The nested delay gives the scroll time to lay out the
        // holder, since findViewHolderForLayoutPosition returns null for a position that is not
        // laid out, and then no click happens.
        Handler().postDelayed({
            fragmentBinding?.balanceEvalResultsRecycler?.let { recyclerView ->
                recyclerView.scrollToPosition(recyclerView.adapter?.itemCount!! - 1)
            }
            Handler().postDelayed({
                fragmentBinding?.balanceEvalResultsRecycler?.let {
                    val holder = it.findViewHolderForLayoutPosition((it.adapter?.itemCount!! - 1))
                    holder?.itemView?.performClick()
                }
            },150)
        },500)
        // Marks the tapped entry as selected in the holder and in the adapter's selection list,
        // then maps the entry back to its position in the full userResults list so that the open
        // and closed rows of that execution order can be paired.
        balanaceEvaluationListAdapter?.setItemClickListener{result, holder, position ->
            holder.setSelectionUi()
            holder.adapterReference.updateSelectionList(position, true)
            // The listed entry was taken from userResults, so a row with the same execution_order
            // exists and the first match is the same row that the dedup loop kept.
            val index = userResults.indexOfFirst {
                it.execution_order == result.execution_order
            }
            indexOfList = index
            uiManagement()
        }
        // All buttons and modality tiles share this fragment's onClick, which dispatches on the
        // view ID.
        binding.modality1.setOnClickListener(this)
        binding.modality2Left.setOnClickListener(this)
        binding.modality2Right.setOnClickListener(this)
        binding.modality3Left.setOnClickListener(this)
        binding.modality3Right.setOnClickListener(this)
        binding.modality4Left.setOnClickListener(this)
        binding.modality4Right.setOnClickListener(this)
        binding.repeatEvaluationBalance.setOnClickListener(this)
        binding.confirmSaveAndExitBalanceResults.setOnClickListener(this)
        binding.cancelRepetitionButton.setOnClickListener(this)
        binding.proceedWithRepetitionButton.setOnClickListener(this)
    }

    override fun onSyncingDone(p0: HashMap<String, Boolean>?, p1: Boolean, p2: Int) {
        TODO("Not yet implemented")
    }

    override fun onSyncingStarted(p0: String?, p1: Boolean, p2: Int) {
        TODO("Not yet implemented")
    }

    override fun onSyncingResult(p0: String?, p1: Boolean, p2: Int) {
        TODO("Not yet implemented")
    }

    override fun onSyncingProgress(p0: Int, p1: Int) {
        TODO("Not yet implemented")
    }

    override fun onSyncingStopped(p0: String?, p1: Boolean, p2: Int) {
        TODO("Not yet implemented")
    }

    /**
     * Dispatches on the clicked view's ID. The seven modality branches each outline one tile,
     * whiten the other six, set exactly one selection flag and enable the proceed button; the
     * remaining branches handle save-and-exit, proceed, cancel and opening the repetition panel.
     */
    override fun onClick(view: View?) {
        when(view?.id){
            // modality1 outlines modality1Constraint and sets hasModality1; the proceed branch
            // turns this into modality ID 0 with side none.
            R.id.modality1 -> {
                KotlinLogger.logInfo("$TAG bipodalic modality selected")
                binding.modality1Constraint.background = resources.getDrawable(R.drawable.outline_text_box_9, context?.theme)
                binding.modality2Constraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality2ConstraintLeft.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality3LeftConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality3RightConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality4RightConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality4LeftConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                hasModality1 = true
                hasModality2Right = false
                hasModality2Left = false
                hasModality3Right = false
                hasModality3Left = false
                hasModality4Right = false
                hasModality4Left = false
                setProceedButtonActive()
            }
            // The left tile of modality2 is modality2ConstraintLeft, while the right tile uses
            // modality2Constraint without a suffix; modality3 and modality4 name both sides
            // explicitly.
            R.id.modality2Left -> {
                KotlinLogger.logInfo("$TAG monopodalic left modality selected")
                binding.modality1Constraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality2Constraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality2ConstraintLeft.background = resources.getDrawable(R.drawable.outline_text_box_9, context?.theme)
                binding.modality3LeftConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality3RightConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality4RightConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality4LeftConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                hasModality1 = false
                hasModality2Right = false
                hasModality2Left = true
                hasModality3Right = false
                hasModality3Left = false
                hasModality4Right = false
                hasModality4Left = false
                setProceedButtonActive()
            }
            // hasModality2Right leads the proceed branch to queue modality ID 1 with side right
            // and the second entry of sideArray.
            R.id.modality2Right -> {
                KotlinLogger.logInfo("$TAG monopodalic right modality selected")
                binding.modality1Constraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality2Constraint.background = resources.getDrawable(R.drawable.outline_text_box_9, context?.theme)
                binding.modality2ConstraintLeft.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality3LeftConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality3RightConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality4RightConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality4LeftConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                hasModality1 = false
                hasModality2Right = true
                hasModality2Left = false
                hasModality3Right = false
                hasModality3Left = false
                hasModality4Right = false
                hasModality4Left = false
                setProceedButtonActive()
            }
            // hasModality3Left maps to modality ID 2 with side left in the proceed branch.
            R.id.modality3Left -> {
                KotlinLogger.logInfo("$TAG tandem left modality selected")
                binding.modality1Constraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality2Constraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality2ConstraintLeft.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality3LeftConstraint.background = resources.getDrawable(R.drawable.outline_text_box_9, context?.theme)
                binding.modality3RightConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality4RightConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality4LeftConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                hasModality1 = false
                hasModality2Right = false
                hasModality2Left = false
                hasModality3Right = false
                hasModality3Left = true
                hasModality4Right = false
                hasModality4Left = false
                setProceedButtonActive()
            }
            R.id.modality3Right -> {
                KotlinLogger.logInfo("$TAG tandem right modality selected")
                binding.modality1Constraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality2Constraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality2ConstraintLeft.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality3LeftConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality3RightConstraint.background = resources.getDrawable(R.drawable.outline_text_box_9, context?.theme)
                binding.modality4RightConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality4LeftConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                hasModality1 = false
                hasModality2Right = false
                hasModality2Left = false
                hasModality3Right = true
                hasModality3Left = false
                hasModality4Right = false
                hasModality4Left = false
                setProceedButtonActive()
            }
            // hasModality4Left maps to modality ID 3 with side left in the proceed branch.
            R.id.modality4Left -> {
                KotlinLogger.logInfo("$TAG semi tandem left modality selected")
                binding.modality1Constraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality2Constraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality2ConstraintLeft.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality3LeftConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality3RightConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality4RightConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality4LeftConstraint.background = resources.getDrawable(R.drawable.outline_text_box_9, context?.theme)
                hasModality1 = false
                hasModality2Right = false
                hasModality2Left = false
                hasModality3Right = false
                hasModality3Left = false
                hasModality4Right = false
                hasModality4Left = true
                setProceedButtonActive()
            }
            R.id.modality4Right -> {
                KotlinLogger.logInfo("$TAG semi tandem right modality selected")
                binding.modality1Constraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality2Constraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality2ConstraintLeft.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality3LeftConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality3RightConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                binding.modality4RightConstraint.background = resources.getDrawable(R.drawable.outline_text_box_9, context?.theme)
                binding.modality4LeftConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
                hasModality1 = false
                hasModality2Right = false
                hasModality2Left = false
                hasModality3Right = false
                hasModality3Left = false
                hasModality4Right = true
                hasModality4Left = false
                setProceedButtonActive()
            }
            // Finishes the evaluation: clears the in-memory queue and its counter, stops streaming
            // at once, then after 800 ms stops streaming again and goes back.
            R.id.confirm_save_and_exit_balance_results -> {
                KotlinLogger.logInfo("$TAG  confirm_save_and_exit_balance_results was pressed")
                Utils.playSfxSound(requireContext(), R.raw.button_tuch, 0.3f, 0.3f)
                // Turned off right away so that a second tap during the 800 ms delay cannot run
                // the exit sequence twice.
                binding.confirmSaveAndExitBalanceResults.isClickable = false
                mEvaluationDetailVM?.evaluationsBalanceInQueue?.clear()
                mEvaluationDetailVM?.rombergEvaluationQueueCont = 0
                stopStreaming()
                Handler().postDelayed({
                    stopStreaming()
                    activity?.onBackPressed()
                }, 800)
            }
            // Queues one repetition of the selected modality and moves to the acquisition screen.
            // Clicks are disabled first so that a second tap cannot insert the queue rows twice.
            R.id.proceedWithRepetitionButton -> {
                KotlinLogger.logInfo("$TAG  proceedWithRepetitionButton was pressed")
                Utils.playSfxSound(requireContext(), R.raw.button_tuch, 0.3f, 0.3f)
                binding.proceedWithRepetitionButton.isClickable = false
                mEvaluationDetailVM?.hasRepeatedTheRombergEvaluation = true
                // Throws if the order is null; otherwise the repetition is recorded under the next
                // execution order, for example 2 becomes 3.
                mEvaluationDetailVM?.rombergEvaluationOrder = mEvaluationDetailVM?.rombergEvaluationOrder!! + 1
                mEvaluationDetailVM?.shouldRecalibrateBalanceEval = false
                // sideArray entry 0 is stored as the side text for left and entry 1 for right;
                // bipodalic stores an empty text with side none.
                val array = resources.getStringArray(R.array.sideArray)
                // Checked in a fixed order, so if more than one flag were true the first match
                // would win; with none set, nothing is queued but navigation still happens.
                if(hasModality1){
                    insertInToQueue("none","",0)
                }else if(hasModality2Right){
                    insertInToQueue("right", array[1], 1)
                }else if(hasModality2Left){
                    insertInToQueue("left", array[0],  1)
                }else if(hasModality3Right){
                    insertInToQueue("right", array[1],  2)
                }else if(hasModality3Left){
                    insertInToQueue("left", array[0],  2)
                }else if(hasModality4Right){
                    insertInToQueue("right", array[1], 3)
                }else if(hasModality4Left){
                    insertInToQueue("left", array[0], 3)
                }
                // Clears the collected Romberg results held by the shared view model before the
                // acquisition screen starts.
                mEvaluationDetailVM?.listOfRombergResults?.clear()
                // Navigation runs 500 ms later through fragmentBinding, so nothing happens if the
                // view was destroyed in the meantime.
                Handler().postDelayed({
                    fragmentBinding?.root?.findNavController()?.navigate(R.id.rombergEvaluationAcquisitionFragment)
                }, 500)
            }
            // Closes the repetition panel and clears any selection, leaving the proceed button in
            // its inactive form for the next time the panel opens.
            R.id.cancelRepetitionButton -> {
                KotlinLogger.logInfo("$TAG  cancelRepetitionButton was pressed")
                Utils.playSfxSound(requireContext(), R.raw.button_tuch, 0.3f, 0.3f)
                setProceedButtonInactive()
                resetModalitySelection()
                fragmentBinding?.let {
                    it.opacityFilter.visibility = View.GONE
                    it.modalityPannel.visibility = View.GONE
                }
            }
            // Opens the repetition panel. Check marks come from the counters loaded in
            // onViewCreated, and any earlier selection is cleared so that the user must pick a
            // modality again before proceeding.
            R.id.repeatEvaluationBalance ->{
                KotlinLogger.logInfo("$TAG  repeatEvaluationBalance was pressed")
                Utils.playSfxSound(requireContext(), R.raw.button_tuch, 0.3f, 0.3f)
                // A check mark appears for each modality with at least one result of that side in
                // this evaluation. Nothing in this fragment hides a mark again.
                if(numerOfBipodalic > 0){
                    binding.modality1Check.visibility = View.VISIBLE
                }
                if(numberOfMonoLeft > 0){
                    binding.modality2CheckLeft.visibility = View.VISIBLE
                }
                if(numberOfMonoRight > 0){
                    binding.modality2Check.visibility = View.VISIBLE
                }
                if(numberOfTandemLeft > 0){
                    binding.modality3LeftCheck.visibility = View.VISIBLE
                }
                if(numberOfTandemRight > 0){
                    binding.modality3RightCheck.visibility = View.VISIBLE
                }
                if(numberOfSTandemLeft > 0){
                    binding.modality4LeftCheck.visibility = View.VISIBLE
                }
                if(numberOfSTandemRight > 0){
                    binding.modality4RightCheck.visibility = View.VISIBLE
                }
                // The opacity filter and the modality panel are shown and hidden together here and
                // in the cancel branch.
                fragmentBinding?.let {
                    it.opacityFilter.visibility = View.VISIBLE
                    it.modalityPannel.visibility = View.VISIBLE
                }
                // The panel always opens with no tile selected and the proceed button swapped for
                // its inactive form.
                setProceedButtonInactive()
                resetModalitySelection()
            }
        }
    }

    /**
     * Two separate views stand for the two button states, and only one of them is visible at a
     * time; only the active one has a click listener.
     */
    private fun setProceedButtonActive(){
        binding.proceedWithRepetitionButton.visibility = View.VISIBLE
        binding.proceedWithRepetitionButtonInactive.visibility = View.GONE
    }

    private fun setProceedButtonInactive(){
        binding.proceedWithRepetitionButton.visibility = View.GONE
        binding.proceedWithRepetitionButtonInactive.visibility = View.VISIBLE
    }

    /**
     * Returns every tile to the plain background and clears all seven flags, matching the state in
     * which no modality is selected.
     */
    private fun resetModalitySelection(){
        binding.modality1Constraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
        binding.modality2Constraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
        binding.modality2ConstraintLeft.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
        binding.modality3LeftConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
        binding.modality3RightConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
        binding.modality4RightConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
        binding.modality4LeftConstraint.background = resources.getDrawable(R.drawable.rounded_white_bg, context?.theme)
        hasModality1 = false
        hasModality2Right = false
        hasModality2Left = false
        hasModality3Right = false
        hasModality3Left = false
        hasModality4Right = false
        hasModality4Left = false
    }

    /**
     * Drops the view model references and the binding; the adapter is released in onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        fragmentBinding = null
        mEvaluationDetailVM = null
        mUserInformation = null
        mDataViewModel = null
        mSensorViewModel = null
        mDeviceInformationViewModel = null
    }

    /**
     * The adapter outlives the view, so it is dropped here instead of in onDestroyView.
     */
    override fun onDestroy() {
        super.onDestroy()
        balanaceEvaluationListAdapter = null
    }

    /**
     * Reads the user and device view models from the activity scope so that they hold the same
     * instances the other screens use; the sensor view model comes from its own singleton
     * accessor.
     */
    private fun bindViewModel() {
        mUserInformation = ViewModelProvider(requireActivity()).get(
            UserDetailListViewModel::class.java
        )
        mSensorViewModel = SensorViewModel.getInstance(requireActivity())
        mDeviceInformationViewModel =
            ViewModelProvider(requireActivity()).get(DeviceInformationViewModel::class.java)
    }

    /**
     * Sets the device status to idle, turns off measurement for the device at btAddress1, marks
     * streaming as stopped and stops syncing through the DotSyncManager instance obtained with
     * this fragment as the callback.
     */
    private fun stopStreaming() {
        mDeviceInformationViewModel?.mDeviceStatus = DeviceInformationViewModel.IDLE
        mSensorViewModel?.setMeasurementSingleDevice(false, mSensorViewModel?.btAddress1)
        mSensorViewModel?.updateStreamingStatus(false)
        DotSyncManager.getInstance(this@RombergEvaluationResultsFragment).stopSyncing()
    }

    /**
     * Redraws everything for the current indexOfList: both pie charts, both movement graphs and
     * all numeric labels. Each step reads the row at indexOfList and the one after it, so
     * indexOfList must be set before this runs.
     */
    private fun uiManagement(){
        createPieChart()
        insertDataForGraphs()
        displayedData()
    }

    /**
     * Fills the labels that compare the row at indexOfList with the following row; the second row
     * goes to the fields whose names end in ClosedEyes, and the ratios divide the second row's
     * value by the first.
     */
    private fun displayedData(){
        // A SWAY of zero or less is replaced by 0.1 so that the ratio below never divides by zero;
        // for example an open SWAY of 0 and a next-row SWAY of 0.5 give a ratio of 5.0.
        val arearound = if (userResults[indexOfList].SWAY > 0.0) {
            userResults[indexOfList].SWAY
        } else {
            0.1
        }
        // Example: SWAY 2.0 at indexOfList and 3.0 in the next row gives 1.5. The RMS ratio is
        // computed the same way, with the same 0.1 floor.
        val areaDiff = userResults[indexOfList + 1].SWAY / arearound
        val rmsround = if (userResults[indexOfList].RMS > 0.0) {
            userResults[indexOfList].RMS
        } else {
            0.1
        }
        val diffAmplitudePercentage = userResults[indexOfList + 1].RMS / rmsround
        // Rounded half-up to one decimal: a ratio of 1.456 is shown as 1.5, and 0.94 as 0.9.
        val areaDiffInPercentege = BigDecimal(areaDiff).setScale(1, RoundingMode.HALF_UP).toFloat()
        val amplitudeChangeInPercent = BigDecimal(diffAmplitudePercentage).setScale(1, RoundingMode.HALF_UP).toFloat()
        // A ratio above 1.0 picks the eyes_closed string and any ratio up to and including 1.0
        // picks eyes_open; a ratio of exactly 1.0 therefore shows eyes_open.
        binding.labelDifferenceArea.text = if(areaDiff > 1.0) resources.getString(R.string.eyes_closed) else resources.getString(R.string.eyes_open)
        binding.labelDifferencePerimeter.text = if(diffAmplitudePercentage > 1.0) resources.getString(R.string.eyes_closed) else resources.getString(R.string.eyes_open)
        binding.differenceValueArea.text = areaDiffInPercentege.toString()
        binding.differenceValuePerimeter.text = amplitudeChangeInPercent.toString()
        // Values are printed as stored, with only a unit appended; max_y fills the forward field,
        // min_y the backward one, min_x the left and max_x the right.
        binding.forwordValue.text = "${userResults[indexOfList].max_y} cm"
        binding.forwordValueCloseddEyes.text ="${userResults[indexOfList + 1].max_y} cm"
        binding.backwordValue.text = "${userResults[indexOfList].min_y} cm"
        binding.backwordValueClosedEyes.text = "${userResults[indexOfList + 1].min_y} cm"
        binding.leftValue.text = "${userResults[indexOfList].min_x} cm"
        binding.leftValueClosedEyes.text = "${userResults[indexOfList + 1].min_x} cm"
        binding.rightValue.text = "${userResults[indexOfList].max_x} cm"
        binding.rightValueClosedEyes.text = "${userResults[indexOfList + 1].max_x} cm"
        // Only the first row's duration is shown; there is no duration field for the second row.
        binding.durationValue.text = "${userResults[indexOfList].duration} s"
        binding.percentageQ1Results.text = "${userResults[indexOfList].percentage_q1}%"
        binding.percentageQ1ResultsClosedEyes.text = "${userResults[indexOfList + 1].percentage_q1}%"
        binding.percentageQ2Results.text = "${userResults[indexOfList].percentage_q2}%"
        binding.percentageQ2ResultsClosedEyes.text = "${userResults[indexOfList + 1].percentage_q2}%"
        binding.percentageQ3Results.text = "${userResults[indexOfList].percentage_q3}%"
        binding.percentageQ3ResultsClosedEyes.text = "${userResults[indexOfList + 1].percentage_q3}%"
        binding.percentageQ4Results.text = "${userResults[indexOfList].percentage_q4}%"
        binding.percentageQ4ResultsClosedEyes.text = "${userResults[indexOfList + 1].percentage_q4}%"
        binding.swayValue.text = "${userResults[indexOfList].SWAY} cm\u00B2"
        binding.swayValueClosedEyes.text = "${userResults[indexOfList + 1].SWAY} cm\u00B2"
        binding.rmsValue.text = "${userResults[indexOfList].RMS} cm"
        binding.rmsValueClosedEyes.text = "${userResults[indexOfList + 1].RMS} cm"
        // Tile titles come from romberg_modes in index order, one entry per modality tile.
        val array = resources.getStringArray(R.array.romberg_modes)
        binding.modality1Text.text = array[0]
        binding.modality2Text.text = array[1]
        binding.modality3Text.text = array[2]
        binding.modality4Text.text = array[3]
    }
    /**
     * Builds two two-slice donut charts, one for SWAY and one for RMS, each comparing the next row
     * with the row at indexOfList.
     */
    private fun createPieChart() {
        binding.pieChartDifference.setDrawHoleEnabled(true)
        binding.pieChartDifference.getLegend().setEnabled(false)
        binding.pieChartDifference.getDescription().setEnabled(false)
        // MPAndroidChart takes the hole radius as a percentage of the chart radius, so 80 leaves a
        // thin ring.
        binding.pieChartDifference.setHoleRadius(80f)
        binding.pieChartDifferenceClosedEyes.setDrawHoleEnabled(true)
        binding.pieChartDifferenceClosedEyes.getLegend().setEnabled(false)
        binding.pieChartDifferenceClosedEyes.getDescription().setEnabled(false)
        binding.pieChartDifferenceClosedEyes.setHoleRadius(80f)
        val orangeColor = "#FFA411"
        val blueColor = "#A778FF"

// Convertire i colori esadecimali in interi
        val orangeColorInt = Color.parseColor(orangeColor)
        val blueColorInt = Color.parseColor(blueColor)

        // The next row's value is added first and gets the blue color, and the row at indexOfList
        // second with orange. Example: SWAY 3.0 and 2.0 give a 60 percent blue slice and a 40
        // percent orange slice.
        val pieEntries = ArrayList<PieEntry>()
        val colors = ArrayList<Int>()
        pieEntries.add(PieEntry(userResults[indexOfList + 1].SWAY.toFloat()))
        pieEntries.add(PieEntry(userResults[indexOfList].SWAY.toFloat()))
        colors.add(blueColorInt)
        colors.add(orangeColorInt)
        val dataSet = PieDataSet(pieEntries, "")
        dataSet.setColors(colors)
        val data = PieData(dataSet)
        // Slice values are hidden; the numbers appear in the labels filled by displayedData.
        data.setDrawValues(false)

        val pieEntries2 = ArrayList<PieEntry>()
        pieEntries2.add(PieEntry(userResults[indexOfList + 1].RMS.toFloat()))
        pieEntries2.add(PieEntry(userResults[indexOfList].RMS.toFloat()))

        val dataSet2 = PieDataSet(pieEntries2, "")
        // The same color list is reused, so the RMS chart keeps the same color for each row as the
        // SWAY chart.
        dataSet2.setColors(colors)
        val data2 = PieData(dataSet2)
        data2.setDrawValues(false)
        // Rotation and tap highlighting are turned off, so the charts are display-only and cannot
        // be rotated or highlighted by touch.
        binding.pieChartDifference.isRotationEnabled = false
        binding.pieChartDifference.isHighlightPerTapEnabled = false
        binding.pieChartDifference.setData(data)
        binding.pieChartDifference.invalidate()
        binding.pieChartDifferenceClosedEyes.isRotationEnabled = false
        binding.pieChartDifferenceClosedEyes.isHighlightPerTapEnabled = false
        binding.pieChartDifferenceClosedEyes.setData(data2)
        binding.pieChartDifferenceClosedEyes.invalidate()
    }

    /**
     * Parses the comma-separated x and y samples of both rows into float lists and hands them to
     * the two ball-movement graphs.
     */
    private fun insertDataForGraphs() {
        val stringsX = userResults[indexOfList].samples_x.split(",")
        val stringsY = userResults[indexOfList].samples_y.split(",")
        // Empty tokens are dropped, so a trailing comma such as "1.2,3.4," yields [1.2, 3.4]; a
        // token that is not a number makes toFloat throw NumberFormatException.
        val extractedX = ArrayList(stringsX.filter { it.isNotEmpty() }.map {
            it.toFloat()
        })
        // Every y sample is negated before plotting, while x samples keep their sign.
        val extractedY = ArrayList(stringsY.filter { it.isNotEmpty() }.map {
            -it.toFloat()
        })

        val stringsX2 = userResults[indexOfList + 1].samples_x.split(",")
        val stringsY2 = userResults[indexOfList + 1].samples_y.split(",")
        val extractedX2 = ArrayList(stringsX2.filter { it.isNotEmpty() }.map {
            it.toFloat()
        })
        val extractedY2 = ArrayList(stringsY2.filter { it.isNotEmpty() }.map {
            -it.toFloat()
        })
        // Both graphs receive height_of_sensor from the row at indexOfList, even the graph that
        // plots the next row's samples.
        binding.ballMovementGraph.setValue(extractedX, extractedY, Color.parseColor(rightSideColor), userResults[indexOfList].height_of_sensor.toInt())
        binding.ballMovementGraph.invalidate()
        binding.ballMovementGraphNoMovement.setValue(extractedX2, extractedY2, Color.parseColor(leftSideColor), userResults[indexOfList].height_of_sensor.toInt())
        binding.ballMovementGraphNoMovement.invalidate()
    }

    /**
     * Writes two queue rows to the database and adds two matching entries to the in-memory queue
     * in the shared view model. The two entries in each pair differ only in the tenth constructor
     * argument (true first, then false); the evaluation ID, code, duration and biofeedback come
     * from the first loaded result, and the limit angle and video calibration come from the
     * current balance evaluation, throwing if either is null.
     */
    private fun insertInToQueue(side: String, sideText: String, modalityID: Int){
        balanaceEvaluationQueueVM.insertIntoTable(
            BalanceEvaluationQueue(
                0,
                userResults[0].euleriagym_balance_evaluation_id,
                userResults[0].euleriagym_balance_evaluation_code,
                side,
                sideText,
                modalityID,
                userResults[0].duration,
                mEvaluationDetailVM?.balanceEvaluation?.limit_angle!!,
                mEvaluationDetailVM?.balanceEvaluation?.has_video_calibration!!,
                true,
                false,
                userResults[0].biofeedback,
                1,
                null
            )
        )
        // Same values as the row above except that the tenth argument is false.
        balanaceEvaluationQueueVM.insertIntoTable(
            BalanceEvaluationQueue(
                0,
                userResults[0].euleriagym_balance_evaluation_id,
                userResults[0].euleriagym_balance_evaluation_code,
                side,
                sideText,
                modalityID,
                userResults[0].duration,
                mEvaluationDetailVM?.balanceEvaluation?.limit_angle!!,
                mEvaluationDetailVM?.balanceEvaluation?.has_video_calibration!!,
                false,
                false,
                userResults[0].biofeedback,
                1,
                null
            )
        )
        // The in-memory copies repeat the two database rows in the same order, so the shared list
        // and the table receive matching pairs.
        mEvaluationDetailVM?.evaluationsBalanceInQueue?.add(
            BalanceEvaluationQueue(
                0,
                userResults[0].euleriagym_balance_evaluation_id,
                userResults[0].euleriagym_balance_evaluation_code,
                side,
                sideText,
                modalityID,
                userResults[0].duration,
                mEvaluationDetailVM?.balanceEvaluation?.limit_angle!!,
                mEvaluationDetailVM?.balanceEvaluation?.has_video_calibration!!,
                true,
                false,
                userResults[0].biofeedback,
                1,
                null
            )
        )
        mEvaluationDetailVM?.evaluationsBalanceInQueue?.add(
            BalanceEvaluationQueue(
                0,
                userResults[0].euleriagym_balance_evaluation_id,
                userResults[0].euleriagym_balance_evaluation_code,
                side,
                sideText,
                modalityID,
                userResults[0].duration,
                mEvaluationDetailVM?.balanceEvaluation?.limit_angle!!,
                mEvaluationDetailVM?.balanceEvaluation?.has_video_calibration!!,
                false,
                false,
                userResults[0].biofeedback,
                1,
                null
            )
        )
    }
}
