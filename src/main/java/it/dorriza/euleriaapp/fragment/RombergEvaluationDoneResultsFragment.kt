/*
 * Shows the results of one Romberg balance session, comparing its eyes-open and eyes-closed
 * trials, and also lists every evaluation the patient has done. onViewCreated starts a coroutine
 * that loads the session rows into userResults, keeps one row per execution order for the
 * selectable list, and builds a newest-first list of ROM, force and balance evaluations. Picking a
 * session row stores the indices of its eyes-open and eyes-closed rows, and uiManagement then
 * reads them to fill the pie charts, the sway trace graphs and the numeric ratios. The first row
 * is clicked automatically 500 ms after loading, and tapping an entry in the evaluation list
 * stores its id in the activity-scoped EvaluationsDetailsViewModel before navigating to the
 * matching results screen.
 */
package it.dorriza.euleriaapp.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import it.dorriza.euleriaapp.GymApplication
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.adapter.BalanceEvaluationResultsListAdapter
import it.dorriza.euleriaapp.adapter.EvaluationDetailAdapter
import it.dorriza.euleriaapp.data.BalanceEvaluationsResultsTable
import it.dorriza.euleriaapp.data.BalanceEvaluationsResultsViewModel
import it.dorriza.euleriaapp.data.BalanceEvaluationsResultsViewModelFactory
import it.dorriza.euleriaapp.data.EvalBodyPartsViewModel
import it.dorriza.euleriaapp.data.EvalBodyPartsViewModelFactory
import it.dorriza.euleriaapp.data.EvaluationDetail
import it.dorriza.euleriaapp.data.EvaluationsResultsViewModel
import it.dorriza.euleriaapp.data.EvaluationsResultsViewModelFactory
import it.dorriza.euleriaapp.data.ForceSessionViewModel
import it.dorriza.euleriaapp.data.ForceSessionViewModelFactory
import it.dorriza.euleriaapp.data.StrengthEvaluationBodyPartTableViewModel
import it.dorriza.euleriaapp.data.StrengthEvaluationBodyPartTableViewModelFactory
import it.dorriza.euleriaapp.databinding.FragmentRombergEvaluationDoneResultsBinding
import it.dorriza.euleriaapp.utils.KotlinLogger
import it.dorriza.euleriaapp.utils.Utils
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import it.dorriza.euleriaapp.viewmodels.UserDetailListViewModel
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.launch

class RombergEvaluationDoneResultsFragment : Fragment(),  View.OnClickListener{

    /**
     * Prefix for every KotlinLogger message written by this fragment.
     */
    private val TAG = RombergEvaluationDoneResultsFragment::class.java.simpleName
    /**
     * Trace color used for the eyes-closed graph (ballMovementGraphNoMovement).
     */
    private val leftSideColor = "#7533F0"
    /**
     * Trace color used for the eyes-open graph (ballMovementGraph).
     */
    private val rightSideColor = "#DA8700"
    /**
     * Every balance result row of the patient across all sessions; it is reduced to one row per
     * session_id in uniqueBalancesBasedOnOrder.
     */
    private var listOfBalanceEval = arrayListOf<BalanceEvaluationsResultsTable>()
    /**
     * Rows of the session in doneBalanceEvaluationID, holding both the eyes-open and the
     * eyes-closed trial of each execution order; the two indices below point into this list.
     */
    private var userResults = arrayListOf<BalanceEvaluationsResultsTable>()
    /**
     * One row per session_id, keeping the first row seen in query order; each one becomes a
     * "balance" entry of the evaluation list.
     */
    private var uniqueBalancesBasedOnOrder = mutableSetOf<BalanceEvaluationsResultsTable>()
    /**
     * Combined, newest-first list of ROM, force and balance evaluations handed to
     * evaluationDetailAdapter.
     */
    private var listOfEvaluationDetail = arrayListOf<EvaluationDetail>()
    /**
     * One row per execution_order of userResults, keeping the first row seen; these are the
     * entries of the balance results list.
     */
    private var uniqueResultsBasedOnOrder = mutableSetOf<BalanceEvaluationsResultsTable>()

    /**
     * Indices into userResults of the eyes-open and eyes-closed rows for the selected execution
     * order. They start at 0, so both point at the first row until a row is picked.
     */
    private var indexOfListOpenEyes: Int = 0
    private var indexOfListClosedEyes: Int = 0
    /**
     * Set in onCreateView and cleared in onDestroyView, so code that may run after the view is
     * gone reads it through ?. instead of binding.
     */
    private var fragmentBinding: FragmentRombergEvaluationDoneResultsBinding? = null
    /**
     * Activity-scoped, so values written here (selected session ids, selection flags) reach the
     * next screen and survive navigating back.
     */
    private var mEvaluationDetailVM: EvaluationsDetailsViewModel? = null
    private var mUserInformation: UserDetailListViewModel? = null
    private var evaluationDetailAdapter: EvaluationDetailAdapter? = null
    private var balanaceEvaluationListAdapter: BalanceEvaluationResultsListAdapter? = null

    // Here there are all the view models used to collect the necessary data, such as:
    /**
     * The results of a done balance evaluation
     */
    private val resultsBalanceVM: BalanceEvaluationsResultsViewModel by activityViewModels {
        // activityViewModels gives one instance per activity, built once by this factory from the
        // DAO of the application's Room database.
        BalanceEvaluationsResultsViewModelFactory(
            (activity?.application as GymApplication).database.balanceEvaluationResultDao()
        )
    }
    /**
     * Creating a eval body parts vm
     */
    private val evalBodyPartsVM: EvalBodyPartsViewModel by activityViewModels {
        EvalBodyPartsViewModelFactory(
            (activity?.application as GymApplication).database.evalBodyPartsDao()
        )
    }
    /**
     * Creating a vm of evaluation results
     */
    private val evaluationsResultsVm: EvaluationsResultsViewModel by activityViewModels{
        EvaluationsResultsViewModelFactory(
            (activity?.application as GymApplication).database.evaluationsResultsDao()
        )
    }
    /**
     * Creating a vm of strength eval body part
     */
    private val strengthEvalBPVM: StrengthEvaluationBodyPartTableViewModel by activityViewModels{
        StrengthEvaluationBodyPartTableViewModelFactory(
            (activity?.application as GymApplication).database.strengthEvalBodyPartDao()
        )
    }
    /**
     * Creating a vm of force session
     */
    private val forceSessionVM: ForceSessionViewModel by activityViewModels {
        ForceSessionViewModelFactory(
            (activity?.application as GymApplication).database.forceSessionDao()
        )
    }


    // Getting a reference to fragment binding variable
    private val binding get() = fragmentBinding!!


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToParent is false because the fragment framework attaches the returned root
        // itself.
        fragmentBinding = FragmentRombergEvaluationDoneResultsBinding.inflate(
            inflater, container, false
        )
        return binding.root

    }

    /**
     * The order matters: adapters are created before the coroutine fills them, and both recyclers
     * and all click listeners are set up synchronously while the data loads.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Initializing EvaluationDetailsViewModel and UserDetailListViewModel to use them latter on
        // in order to get the information send here by the other fragments
        mEvaluationDetailVM = ViewModelProvider(requireActivity()).get(EvaluationsDetailsViewModel::class.java)
        // mUserId and mUserNameAndSurname are read with !!, so another screen must have filled
        // them before this fragment opens.
        mUserInformation = ViewModelProvider(requireActivity()).get(UserDetailListViewModel::class.java)

        // Creating the adapters for evaluation that has been done and balance evaluations
        evaluationDetailAdapter = EvaluationDetailAdapter()
        // Creating an adapter for balance results
        balanaceEvaluationListAdapter = BalanceEvaluationResultsListAdapter()

        // Initialising the VM
        bindViewModel()


        // Loading the evaluations of the patient in a coroutine bound to the fragment lifecycle

        lifecycleScope.launch {
            // The fragment outlives its view on the back stack, so the list is filled afresh each
            // time the view is made.
            listOfEvaluationDetail.clear()

            // Contains all the force sessions of patient
            val getForceSession = forceSessionVM.getAllTheSessionsOfPatient(mUserInformation?.mUserId?.value!!)
            // Contains all of the patient balance evaluations
            val getUserBalanceEvaluations = resultsBalanceVM.getAllBalanceEvalBasedOnPatentIDVM(mUserInformation?.mUserId?.value!!)
            // Adding them on array list
            listOfBalanceEval.addAll(getUserBalanceEvaluations)

            // Will be used to store results
            val tempEvalDetails = arrayListOf<EvaluationDetail>()

            // A list that contains all the evaluation results
            val listOfAllTheEvalResults = evaluationsResultsVm.getAllTheEvaluationsBasedOnPatientIDVM(mUserInformation?.mUserId?.value!!)

            // Loads only the rows of the session whose id an earlier screen stored in
            // doneBalanceEvaluationID.
            userResults.addAll(resultsBalanceVM.getEvalBasedOnSessionAndPatientIdVM(mUserInformation?.mUserId?.value!!, mEvaluationDetailVM?.doneBalanceEvaluationID!!))


            // Debug log of every loaded session row.
            for (i in userResults){
                Log.d("theResults", i.toString())
            }


            // Keeps the first row of each execution_order. For example, rows with orders 1,1,2,2
            // (one eyes-open and one eyes-closed trial each) leave two entries, for orders 1 and
            // 2.
            if(userResults.size > 0) {
                for (i in userResults.indices) {
                    if (i == 0) {
                        uniqueResultsBasedOnOrder.add(userResults.get(i))
                    } else {
                        val check =
                            uniqueResultsBasedOnOrder.firstOrNull {
                                it.execution_order == userResults.get(i).execution_order
                            }
                        if (check == null) {
                            uniqueResultsBasedOnOrder.add(userResults.get(i))
                        }
                    }
                }
            }

            // Debug log of how many distinct execution orders were found.
            Log.d("sessionOfBalance", uniqueResultsBasedOnOrder.toList().size.toString())

            // Contains all the balance results
            val insertedResultsInAdapter = arrayListOf<BalanceEvaluationsResultsTable>()
            insertedResultsInAdapter.addAll(uniqueResultsBasedOnOrder.toList())

            // The balance list shows one entry per execution order; the trial pair behind an entry
            // is found again when it is clicked.
            balanaceEvaluationListAdapter?.updateList(insertedResultsInAdapter.toList())

            // Builds one selection flag per entry, all false, and then sets the first to true so
            // the first entry is drawn as selected.
            val listOfSelectionBalanceEvals = arrayListOf<Boolean>()
            insertedResultsInAdapter.forEach {
                listOfSelectionBalanceEvals.add(false)
            }

            if(listOfSelectionBalanceEvals.isNotEmpty()) {
                listOfSelectionBalanceEvals.removeAt(0)
                listOfSelectionBalanceEvals.add(0, true)
                balanaceEvaluationListAdapter?.setSelectionList(listOfSelectionBalanceEvals)

                // The 500 ms delay gives the RecyclerView time to lay out its rows before
                // clickFirstBalanceResult reads child 0. The simulated tap is what first fills the
                // comparison charts and values.
                Handler().postDelayed({
                    clickFirstBalanceResult()
                },500)
            }

            fragmentBinding?.textViewExecutionDate?.let {
                // Reads userResults[0] directly, so the session is expected to contain at least
                // one row.
                it.setText(Utils.executionDateFormatterPatient(userResults[0].execution_datetime!!))
            }


            // Let's get all of the evaluation results
            listOfAllTheEvalResults.forEach {
                // Each ROM result gets its body part code from the eval body parts table and is
                // tagged "rom" so a click opens the ROM detail screen with its result id.
                val getEvalBodyPartInfo = evalBodyPartsVM.getEvalBodyPartsBasedOnIdVM(it.body_part_id)
                tempEvalDetails.add(EvaluationDetail(it.eval_result_id, getEvalBodyPartInfo?.body_part_code!!,
                    it.execution_date_time,
                    sessionID = null,
                    type = "rom"))
            }

            // Force sessions keep session_hash as sessionID, which a click later writes into
            // doneForceSessionID.
            getForceSession.forEach { fs ->
                val strengthBodyPart = strengthEvalBPVM.getBodyPartCode(fs.strength_evaluation_body_part_id!!)
                val bodyPartCode = strengthBodyPart.code
                tempEvalDetails.add(EvaluationDetail(fs.idForceSession, bodyPartCode, fs.execution_date!!, sessionID = fs.session_hash, type = "force"))
            }


            // Keeps the first row of each session_id, so a balance session appears once in the
            // combined list. For example, a session with four rows (two orders times two eye
            // states) gives one entry carrying the first row's balance_result_id.
            if(listOfBalanceEval.size > 0) {
                for (i in listOfBalanceEval.indices) {
                    if (i == 0) {
                        uniqueBalancesBasedOnOrder.add(listOfBalanceEval.get(i))
                    } else {
                        val check =
                            uniqueBalancesBasedOnOrder.firstOrNull {
                                it.session_id == listOfBalanceEval.get(i).session_id
                            }
                        if (check == null) {
                            uniqueBalancesBasedOnOrder.add(listOfBalanceEval.get(i))
                        }
                    }
                }
            }

            uniqueBalancesBasedOnOrder.forEach {
                val bodyPartCode = it.euleriagym_balance_evaluation_code
                // sessionID carries the session_id, which a click writes into
                // doneBalanceEvaluationID before reopening a balance results screen.
                tempEvalDetails.add(EvaluationDetail(it.balance_result_id, bodyPartCode, it.execution_datetime!!, sessionID = it.session_id, type = "balance"))
            }

            // Let's order list, most recent first
            val sortedEvalDetails = tempEvalDetails.sortedByDescending { it.executionDate }

            sortedEvalDetails.forEach {
                listOfEvaluationDetail.add(it)
            }

            // The adapter receives listOfEvaluationDetail itself, not a copy.
            evaluationDetailAdapter?.setList(listOfEvaluationDetail)

            // The stored selection flags outlive this fragment instance, so they are padded with
            // false until there is one per entry. For example, 3 stored flags and 7 entries append
            // 4 falses, and existing flags keep their positions.
            if(listOfEvaluationDetail.size > mEvaluationDetailVM?.doneEvaluationsSelectionList?.size!! ) {
                val checkNumber = listOfEvaluationDetail.size - mEvaluationDetailVM?.doneEvaluationsSelectionList?.size!!

                if(checkNumber > 0) {
                    for (i in 1..checkNumber) {
                        mEvaluationDetailVM?.doneEvaluationsSelectionList?.add(false)
                    }
                }
                evaluationDetailAdapter?.setSelectionList(mEvaluationDetailVM?.doneEvaluationsSelectionList!!)

            }

            // Uses the balance evaluation code as a string resource name. getIdentifier returns 0
            // when no such resource exists, getString(0) then throws, and the catch shows "No
            // info".
            try {
                val theBalanceEvalCode = userResults[0].euleriagym_balance_evaluation_code
                val theEvalId = resources.getIdentifier(theBalanceEvalCode, "string", context?.packageName)
                val evalName = resources.getString(theEvalId)
                fragmentBinding?.textViewBodyPartName?.setText(evalName)
            } catch (e: Exception){
                fragmentBinding?.textViewBodyPartName?.setText("No info")
            }


            try {
                val theBalanceEvalCode = userResults[0].euleriagym_balance_evaluation_code
                // The same code is looked up as a drawable name; a failed lookup falls back to
                // card_esercizio.
                val theEvalId = resources.getIdentifier(theBalanceEvalCode, "drawable", context?.packageName)

                fragmentBinding?.evaluationImagInResults?.let {
                    it.setImageDrawable(resources.getDrawable(theEvalId, context?.theme))
                }

            } catch (e: Exception){

                fragmentBinding?.evaluationImagInResults?.let {
                    it.setImageDrawable(
                        resources.getDrawable(
                            R.drawable.card_esercizio,
                            context?.theme
                        )
                    )
                }
            }


            // Temporary value from the first row; displayedData later overwrites it with the
            // duration of the selected eyes-open row.
            fragmentBinding?.durationValue?.setText(userResults[0].duration.toString() + " s")

        }

        // This runs on its own timer and does not wait for the coroutine. It attaches the
        // evaluation list and applies the stored selection flags.
        Handler().postDelayed({
            bindEvaluationDetailsList()
        }, 200)


        // Setting the list of balance results
        val layoutManager = LinearLayoutManager(context)
        // The balance recycler is attached at once and stays empty until the coroutine calls
        // updateList.
        fragmentBinding?.balanceEvalResultsRecycler?.layoutManager = layoutManager
        fragmentBinding?.balanceEvalResultsRecycler?.adapter = balanaceEvaluationListAdapter

        // Marks the tapped row, then finds the first eyes-open and the first eyes-closed row in
        // userResults with the tapped row's execution_order. With rows [order 1 open, order 1
        // closed, order 2 open, order 2 closed], tapping order 2 gives indices 2 and 3, and
        // uiManagement redraws from them.
        balanaceEvaluationListAdapter?.setItemClickListener { selectedResult, viewHolder, viewPosition ->

            viewHolder.setSelectionUi()
            viewHolder.adapterReference.updateSelectionList(viewPosition, true)
            indexOfListOpenEyes =  userResults.indexOfFirst { it.execution_order == selectedResult.execution_order && it.eyes_open == true }
            indexOfListClosedEyes = userResults.indexOfFirst { it.execution_order == selectedResult.execution_order && it.eyes_open == false }
            uiManagement()
        }



        // Here I'm going to set the click listener for the list of evaluations
        evaluationDetailAdapter?.setItemClickListener { selectedEvalDetail, viewHolder, viewPosition ->
            if(!viewHolder.adapterReference.selectionList[viewPosition]){
                KotlinLogger.logInfo(TAG + " an evaluation was clicked to see it's details")
                viewHolder.adapterReference.updateSelectionList(viewPosition, true)
                mEvaluationDetailVM?.doneEvaluationsSelectionList?.clear()
                mEvaluationDetailVM?.doneEvaluationsSelectionList?.addAll(viewHolder.adapterReference.selectionList)

                when(selectedEvalDetail.type){

                    "rom" -> {

                        // Here goes the navigation logic
                        mEvaluationDetailVM?.currentEvalResultID = selectedEvalDetail.evaluationResultID
                        Handler().postDelayed({
                            fragmentBinding?.root?.findNavController()?.navigate(R.id.evaluationsDoneResultsDetailsFragment)
                        }, 150)
                    }

                    "force" -> {
                        // The force results screen is driven by the session hash stored here.
                        mEvaluationDetailVM?.doneForceSessionID = selectedEvalDetail.sessionID!!
                        Handler().postDelayed({
                            fragmentBinding?.root?.findNavController()?.navigate(R.id.evaluationStrengthMuscleDoneResultFragment)
                        }, 150)
                    }

                    "balance" -> {
                        // Every balance type passes its session_id. "bal_romberg" opens this
                        // fragment again, which reloads with the new id, and any other code opens
                        // the general balance results screen.
                        mEvaluationDetailVM?.doneBalanceEvaluationID = selectedEvalDetail.sessionID!!
                        if(selectedEvalDetail.bodyPartCode != "bal_romberg"){
                            Handler().postDelayed({
                                fragmentBinding?.root?.findNavController()?.navigate(R.id.balanceEvaluationDoneResultsFragment)
                            }, 150)
                        } else {
                            Handler().postDelayed({
                                fragmentBinding?.root?.findNavController()?.navigate(R.id.rombergEvaluationDoneResultsFragment)
                            }, 150)
                        }
                    }

                }
            }
        }


        // The name is read with !!, so the user view model must already hold it.
        val patientNameAndSurnameOnResults = mUserInformation?.mUserNameAndSurname?.value!!
        // The data will be displayed inside of layout that shows the patient information when it's wanted
        fragmentBinding?.nameAndSurname?.setText(patientNameAndSurnameOnResults)
        // Patient name info displayed on other page
        fragmentBinding?.evalResultPatientNameAndSurname?.setText(patientNameAndSurnameOnResults)




        // Setting the on click events of buttons
        fragmentBinding?.seeOtherEvals?.setOnClickListener(this)
        fragmentBinding?.exitRombergDone?.setOnClickListener(this)
        fragmentBinding?.back?.setOnClickListener(this)
        fragmentBinding?.exit?.setOnClickListener(this)
    }

    /**
     * Applies the view model's selection flags before attaching the adapter, so a previously
     * chosen entry is highlighted when the list first draws.
     */
    private fun bindEvaluationDetailsList () {
        evaluationDetailAdapter?.setSelectionList(mEvaluationDetailVM?.doneEvaluationsSelectionList!!)
        val layoutManager2 = LinearLayoutManager(context)
        fragmentBinding?.recyclerEvaluationsDetails?.layoutManager = layoutManager2
        fragmentBinding?.recyclerEvaluationsDetails?.adapter = evaluationDetailAdapter
    }

    /**
     * Drops the view model references when the fragment itself is destroyed, which comes after
     * onDestroyView.
     */
    override fun onDestroy() {
        super.onDestroy()
        mEvaluationDetailVM = null
        mUserInformation = null
    }

    /**
     * Releases the adapters and the binding with the view. Delayed callbacks that fire later reach
     * views only through fragmentBinding?., so they do nothing then.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        evaluationDetailAdapter = null
        balanaceEvaluationListAdapter = null
        fragmentBinding = null
    }

    /**
     * Navigation managment
     * Here will be handled all the on click events
     */
    override fun onClick(v: View?) {
        // Dispatches on the clicked view's id. Both exit buttons return through the activity's
        // back handling, and the other two show or hide the evaluation list overlay.
        when(v?.id){

            R.id.exitRombergDone -> {
                Utils.playSfxSound(requireContext(), R.raw.button_tuch, 0.3f, 0.3f)
                // This click will take to the app homepage where can navigate the app
                KotlinLogger.logInfo("$TAG confirm_save_and_exit_eval_details was pressed ")
                // Makes the button unclickable so another tap during the 100 ms delay cannot
                // trigger a second back press.
                fragmentBinding?.exitRombergDone?.isClickable = false
                // Navigating to homepage
                Handler().postDelayed({activity?.onBackPressed()},100)
            }

            R.id.exit -> {
                KotlinLogger.logInfo(TAG +" the button exit to exit back to the homepage was pressed")
                Utils.playSfxSound(requireContext(), R.raw.button_tuch, 0.3f, 0.3f)

                fragmentBinding?.exit?.isClickable = false
                // Navigating to homepage
                Handler().postDelayed({activity?.onBackPressed()},100)
            }

            // Shows the darkening mask and the list of other evaluations together, and back hides
            // both again.
            R.id.seeOtherEvals -> {
                KotlinLogger.logInfo(TAG +" the otherEvaluationsButton was pressed")
                Utils.playSfxSound(requireContext(), R.raw.button_tuch, 0.3f, 0.3f)
                fragmentBinding?.doneEvalMaskLayout?.visibility = View.VISIBLE
                fragmentBinding?.otherEvaluationsLayout?.visibility = View.VISIBLE
            }

            R.id.back -> {
                KotlinLogger.logInfo(TAG +" back was pressed")
                Utils.playSfxSound(requireContext(), R.raw.button_tuch, 0.3f, 0.3f)
                fragmentBinding?.doneEvalMaskLayout?.visibility = View.GONE
                fragmentBinding?.otherEvaluationsLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * ViewModelProvider on the same activity returns the instance already stored in onViewCreated.
     */
    private fun bindViewModel() {
        mUserInformation = ViewModelProvider(requireActivity()).get(UserDetailListViewModel::class.java)
    }


    /**
     * All three steps read userResults at indexOfListOpenEyes and indexOfListClosedEyes, so the
     * click handler must set those indices first.
     */
    private fun uiManagement(){
        createPieChart()
        insertDataForGraphs()
        displayedData()

    }

    /**
     * Shows the closed-eyes to open-eyes ratios of SWAY (area) and RMS (perimeter), then the raw
     * values of both trials with their units. For example, SWAY 2.0 open and 3.0 closed gives 1.5.
     * When the open value is 0 or less, it divides by 0.1 instead, so 0.25 closed gives 2.5.
     */
    private fun displayedData(){
        Log.d("theResults", "occhi aperti " + userResults[indexOfListOpenEyes].eyes_open.toString() + " occhi chiusi " + userResults[indexOfListClosedEyes].eyes_open.toString())

        var differenceArea = 0.0
        var differencePerimeter = 0.0
        if(userResults[indexOfListOpenEyes].SWAY > 0 ){
            differenceArea = userResults[indexOfListClosedEyes].SWAY / userResults[indexOfListOpenEyes].SWAY
        } else {
            differenceArea = userResults[indexOfListClosedEyes].SWAY / 0.1
        }

        if(userResults[indexOfListOpenEyes].RMS > 0) {
            differencePerimeter = userResults[indexOfListClosedEyes].RMS / userResults[indexOfListOpenEyes].RMS
        } else {
            differencePerimeter = userResults[indexOfListClosedEyes].RMS / 0.1
        }

        // The ratio is rounded to one decimal with HALF_UP before display, so 1.4666 shows as 1.5.
        val finalresult = BigDecimal(differenceArea).setScale(1, RoundingMode.HALF_UP).toFloat()
        val finalPerimeterResult = BigDecimal(differencePerimeter).setScale(1, RoundingMode.HALF_UP).toFloat()

        // The label tests the unrounded ratio. A ratio of 1.04 displays as 1.0 but still gets the
        // eyes_closed label, and exactly 1 gets eyes_open.
        if(differenceArea > 1){
            fragmentBinding?.labelDifferenceArea?.setText(resources.getString(R.string.eyes_closed))
        } else {
            fragmentBinding?.labelDifferenceArea?.setText(resources.getString(R.string.eyes_open))
        }

        if(differencePerimeter > 1){
            fragmentBinding?.labelDifferencePerimeter?.setText(resources.getString(R.string.eyes_closed))
        } else {
            fragmentBinding?.labelDifferencePerimeter?.setText(resources.getString(R.string.eyes_open))
        }

        fragmentBinding?.differenceValueArea?.setText(finalresult.toString())
        fragmentBinding?.differenceValuePerimeter?.setText(finalPerimeterResult.toString())


        // Forward and backward excursions come from max_y and min_y, and left and right from min_x
        // and max_x, each for both trials.
        fragmentBinding?.forwordValue?.setText(userResults[indexOfListOpenEyes].max_y.toString() + " cm")
        fragmentBinding?.forwordValueCloseddEyes?.setText(userResults[indexOfListClosedEyes].max_y.toString() + " cm")

        fragmentBinding?.backwordValue?.setText(userResults[indexOfListOpenEyes].min_y.toString() +" cm")
        fragmentBinding?.backwordValueClosedEyes?.setText(userResults[indexOfListClosedEyes].min_y.toString() +" cm")

        fragmentBinding?.leftValue?.setText(userResults[indexOfListOpenEyes].min_x.toString() +" cm")
        fragmentBinding?.leftValueClosedEyes?.setText(userResults[indexOfListClosedEyes].min_x.toString() +" cm")

        fragmentBinding?.rightValue?.setText(userResults[indexOfListOpenEyes].max_x.toString() +" cm")
        fragmentBinding?.rightValueClosedEyes?.setText(userResults[indexOfListClosedEyes].max_x.toString() +" cm")

        // Only the eyes-open row's duration is shown.
        fragmentBinding?.durationValue?.setText(userResults[indexOfListOpenEyes].duration.toString() + " s")
        fragmentBinding?.percentageQ1Results?.setText(userResults[indexOfListOpenEyes].percentage_q1.toString() + "%")
        fragmentBinding?.percentageQ1ResultsClosedEyes?.setText(userResults[indexOfListClosedEyes].percentage_q1.toString() + "%")

        fragmentBinding?.percentageQ2Results?.setText(userResults[indexOfListOpenEyes].percentage_q2.toString() + "%")
        fragmentBinding?.percentageQ2ResultsClosedEyes?.setText(userResults[indexOfListClosedEyes].percentage_q2.toString() + "%")

        fragmentBinding?.percentageQ3Results?.setText(userResults[indexOfListOpenEyes].percentage_q3.toString() + "%")
        fragmentBinding?.percentageQ3ResultsClosedEyes?.setText(userResults[indexOfListClosedEyes].percentage_q3.toString() + "%")

        fragmentBinding?.percentageQ4Results?.setText(userResults[indexOfListOpenEyes].percentage_q4.toString() + "%")
        fragmentBinding?.percentageQ4ResultsClosedEyes?.setText(userResults[indexOfListClosedEyes].percentage_q4.toString() + "%")

        fragmentBinding?.swayValue?.setText(userResults[indexOfListOpenEyes].SWAY.toString() + " cm²")
        fragmentBinding?.swayValueClosedEyes?.setText(userResults[indexOfListClosedEyes].SWAY.toString() + " cm²")

        fragmentBinding?.rmsValue?.setText(userResults[indexOfListOpenEyes].RMS.toString() + " cm")
        fragmentBinding?.rmsValueClosedEyes?.setText(userResults[indexOfListClosedEyes].RMS.toString() + " cm")
    }

    /**
     * Despite their names, pieChartDifference compares SWAY and pieChartDifferenceClosedEyes
     * compares RMS. Each chart has the closed-eyes value first and the open-eyes value second, in
     * the same two colors.
     */
    private fun createPieChart(){

        fragmentBinding?.pieChartDifference?.setDrawHoleEnabled(true)
        fragmentBinding?.pieChartDifference?.legend?.isEnabled = false
        fragmentBinding?.pieChartDifference?.description?.isEnabled = false
        // With the hole on and its radius at 80 percent, each pie is drawn as a thin ring.
        fragmentBinding?.pieChartDifference?.setHoleRadius(80F)

        fragmentBinding?.pieChartDifferenceClosedEyes?.setDrawHoleEnabled(true)
        fragmentBinding?.pieChartDifferenceClosedEyes?.legend?.isEnabled = false
        fragmentBinding?.pieChartDifferenceClosedEyes?.description?.isEnabled = false
        fragmentBinding?.pieChartDifferenceClosedEyes?.setHoleRadius(80F)

        val listOfAreaValues = arrayListOf<PieEntry>()
        val colors = arrayListOf<Int>()


        listOfAreaValues.add(PieEntry(userResults[indexOfListClosedEyes].SWAY.toFloat()))
        listOfAreaValues.add(PieEntry(userResults[indexOfListOpenEyes].SWAY.toFloat()))
        colors.add(Color.parseColor("#A778FF"))
        colors.add(Color.parseColor("#FFA411"))

        val pieArea = PieDataSet(listOfAreaValues,"")
        pieArea.setColors(colors)
        val pieDataArea = PieData(pieArea)
        // The slices carry no value labels; the numbers appear in the text views filled by
        // displayedData.
        pieDataArea.setDrawValues(false)

        val listOfPerimeterValues = arrayListOf<PieEntry>()
        listOfPerimeterValues.add(PieEntry(userResults[indexOfListClosedEyes].RMS.toFloat()))
        listOfPerimeterValues.add(PieEntry(userResults[indexOfListOpenEyes].RMS.toFloat()))

        val piePerimeter = PieDataSet(listOfPerimeterValues,"")
        piePerimeter.setColors(colors)
        val pieDataPerimeter = PieData(piePerimeter)
        pieDataPerimeter.setDrawValues(false)

        // Rotation and tap highlighting are disabled so the rings stay fixed, and invalidate
        // forces a redraw with the new data.
        fragmentBinding?.pieChartDifference?.setRotationEnabled(false)
        fragmentBinding?.pieChartDifference?.setHighlightPerTapEnabled(false)
        fragmentBinding?.pieChartDifference?.data = pieDataArea
        fragmentBinding?.pieChartDifference?.invalidate()

        fragmentBinding?.pieChartDifferenceClosedEyes?.setRotationEnabled(false)
        fragmentBinding?.pieChartDifferenceClosedEyes?.setHighlightPerTapEnabled(false)
        fragmentBinding?.pieChartDifferenceClosedEyes?.data = pieDataPerimeter
        fragmentBinding?.pieChartDifferenceClosedEyes?.invalidate()


    }

    /**
     * Turns each trial's stored x and y sample strings into float lists and passes them to the two
     * trace graphs. Y values have their sign flipped before plotting.
     */
    private fun insertDataForGraphs(){

        // Samples are stored as "[x1, x2, ...]"
        val stringValues = userResults[indexOfListOpenEyes].samples_x.replace("[", "").replace("]", "").trim()
        val stringValuesY = userResults[indexOfListOpenEyes].samples_y.replace("[", "").replace("]", "").trim()



        val stringValuesNoMovement = userResults[indexOfListClosedEyes].samples_x.replace("[", "").replace("]", "").trim()
        val stringValuesNoMovementY = userResults[indexOfListClosedEyes].samples_y.replace("[", "").replace("]", "").trim()


        // Splits on commas and skips empty pieces, so "[]" gives an empty list. Float parsing
        // ignores the spaces around each value, so "[1.5, -2.0]" gives 1.5 and -2.0, and a y
        // string "[0.5]" becomes -0.5.
        val stringList = stringValues.split(",")
        val stringListY = stringValuesY.split(",")

        var openEyesX = arrayListOf<Float>()
        var openEyesY = arrayListOf<Float>()

        stringList.forEach {
            if(it.isNotEmpty()) {
                openEyesX.add(it.toFloat())
            }
        }


        stringListY.forEach {
            if(it.isNotEmpty()) {
                openEyesY.add(-it.toFloat())
            }
        }

        val stringListNoMovement = stringValuesNoMovement.split(",")
        val stringListNoMovementY = stringValuesNoMovementY.split(",")

        var closedEyesX = arrayListOf<Float>()
        var closedEyesY = arrayListOf<Float>()


        stringListNoMovement.forEach {
            if(it.isNotEmpty()) {
                closedEyesX.add(it.toFloat())
            }
        }


        stringListNoMovementY.forEach {
            if(it.isNotEmpty()) {
                closedEyesY.add(-it.toFloat())
            }
        }



        // The last argument is height_of_sensor truncated to Int.
        fragmentBinding?.ballMovementGraph?.setValue( openEyesX, openEyesY , Color.parseColor(rightSideColor), userResults[indexOfListOpenEyes].height_of_sensor.toInt() )

        fragmentBinding?.ballMovementGraph?.invalidate()

        // The eyes-closed graph is also given the eyes-open row's sensor height.
        fragmentBinding?.ballMovementGraphNoMovement?.setValue(closedEyesX, closedEyesY , Color.parseColor(leftSideColor), userResults[indexOfListOpenEyes].height_of_sensor.toInt() )

        fragmentBinding?.ballMovementGraphNoMovement?.invalidate()

    }

    /**
     * Calls performClick on the recycler's first child view, so the row's click handling runs as
     * if the user had tapped it. If no child exists yet, get(0) throws, and the exception is only
     * logged.
     */
    private fun clickFirstBalanceResult(){
        try{
            // To be clicked automatically when selected
            fragmentBinding?.balanceEvalResultsRecycler?.get(0)?.performClick()
        }catch (e: Exception){
            KotlinLogger.logInfo(TAG + " balanceEvalResultsRecycler on click perform " + e)
        }

    }


}
