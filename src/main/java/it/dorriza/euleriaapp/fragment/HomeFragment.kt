package it.dorriza.euleriaapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import it.dorriza.euleriaapp.GymApplication
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.data.BalanceEvaluationQueue
import it.dorriza.euleriaapp.data.EvalBodyPart
import it.dorriza.euleriaapp.data.EvalBodyPartsViewModel
import it.dorriza.euleriaapp.data.EvalBodyPartsViewModelFactory
import it.dorriza.euleriaapp.data.EvalCatalogueViewModel
import it.dorriza.euleriaapp.data.EvalCatalogueViewModelFactory
import it.dorriza.euleriaapp.data.EvalMovement
import it.dorriza.euleriaapp.data.EvaluationQueueItem
import it.dorriza.euleriaapp.data.User
import it.dorriza.euleriaapp.data.UserViewModel
import it.dorriza.euleriaapp.data.UserViewModelFactory
import it.dorriza.euleriaapp.utils.Utils
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import it.dorriza.euleriaapp.viewmodels.UserDetailListViewModel
import kotlinx.coroutines.launch

/**
 * The start destination: the patients (pick one or add one) and the start of a ROM evaluation
 * (a body part, its movements and a side give the queue, then calibration) or of a Romberg
 * evaluation (the balance queue, then the Romberg acquisition), and the picked patient's done
 * evaluations (showDoneEvaluations).
 */
class HomeFragment : Fragment() {
    private val database get() = (requireActivity().application as GymApplication).database
    private val mUserViewModel: UserViewModel by activityViewModels { UserViewModelFactory(database.userDao()) }
    private val mEvalBodyPartsVM: EvalBodyPartsViewModel by activityViewModels { EvalBodyPartsViewModelFactory(database.evalBodyPartsDao()) }
    private val mEvalCatalogueVM: EvalCatalogueViewModel by activityViewModels { EvalCatalogueViewModelFactory(database.evalCatalogueDao()) }
    private var mUserInformation: UserDetailListViewModel? = null
    private var mEvaluationDetailVM: EvaluationsDetailsViewModel? = null

    private var bodyParts = listOf<EvalBodyPart>()
    // The body part whose movements and sides are on screen
    private var selectedBodyPart: EvalBodyPart? = null
    private var movements = listOf<EvalMovement>()
    private var sideCodes = listOf<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mUserInformation = ViewModelProvider(requireActivity()).get(UserDetailListViewModel::class.java)
        mEvaluationDetailVM = ViewModelProvider(requireActivity()).get(EvaluationsDetailsViewModel::class.java)
        val context = requireContext()

        val patientsList = view.findViewById<ListView>(R.id.patientsList)
        mUserViewModel.allUsers.observe(viewLifecycleOwner) { users ->
            patientsList.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_activated_1, users.map { "${it.name} ${it.surname}" })
            patientsList.setOnItemClickListener { _, _, position, _ -> pickPatient(users[position].id, "${users[position].name} ${users[position].surname}") }
        }
        val selectedPatient = view.findViewById<TextView>(R.id.selectedPatient)
        mUserInformation?.mUserNameAndSurname?.observe(viewLifecycleOwner) { selectedPatient.text = it }
        view.findViewById<View>(R.id.addPatientButton).setOnClickListener { addPatient(view) }

        val bodyPartSpinner = view.findViewById<Spinner>(R.id.bodyPartSpinner)
        bodyPartSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                showMovementsAndSides(view, bodyParts[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        lifecycleScope.launch {
            bodyParts = mEvalBodyPartsVM.getAllEvalBodyPartsVM()
            bodyPartSpinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, bodyParts.map { Utils.stringByName(context, it.body_part_code) })
        }
        view.findViewById<View>(R.id.startRomButton).setOnClickListener { startRomEvaluation(view) }
        view.findViewById<View>(R.id.startRombergButton).setOnClickListener { startRombergEvaluation() }
        showDoneEvaluations(view.findViewById(R.id.doneEvaluationsRecycler))
    }

    private fun pickPatient(userId: Int, nameAndSurname: String) {
        mUserInformation?.mUserId?.value = userId
        mUserInformation?.mUserNameAndSurname?.value = nameAndSurname
    }

    /** Adds the patient named in the two fields and picks them. */
    private fun addPatient(view: View) {
        val nameField = view.findViewById<EditText>(R.id.patientName)
        val surnameField = view.findViewById<EditText>(R.id.patientSurname)
        val name = nameField.text.toString().trim()
        val surname = surnameField.text.toString().trim()
        if (name.isEmpty() || surname.isEmpty()) return
        lifecycleScope.launch {
            pickPatient(mUserViewModel.insertUser(User(0, name, surname, null)), "$name $surname")
            nameField.text.clear()
            surnameField.text.clear()
        }
    }

    /** Lumbar and neck have no side (the acquisition's "no side" branch); the other joints left, right or both. */
    private fun showMovementsAndSides(view: View, bodyPart: EvalBodyPart) {
        val context = requireContext()
        lifecycleScope.launch {
            movements = mEvalCatalogueVM.getMovementsOfBodyPartVM(bodyPart.id)
            view.findViewById<ListView>(R.id.movementsList).adapter = ArrayAdapter(context, android.R.layout.simple_list_item_multiple_choice,
                movements.map { Utils.stringByName(context, it.eval_movement_code) })
            sideCodes = if (bodyPart.body_part_code == "e_b_lumbar" || bodyPart.body_part_code == "e_b_neck") listOf("none") else listOf("left", "right", "both")
            view.findViewById<Spinner>(R.id.sideSpinner).adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item,
                sideCodes.map { Utils.stringByName(context, it) })
            selectedBodyPart = bodyPart
        }
    }

    /**
     * Queues the checked movements on the chosen side, then opens calibration. Left and right
     * queue the left items, then the same ones on the right, all with both_sides: the acquisition
     * reads both_sides as "this queue holds both sides" (its next-side button, the movement at
     * size/2 - 1 ending the left half, the result saved as "both"). The catalogue has no table of
     * evaluations, so evaluation_id is the body part's (its ROM evaluation).
     */
    private fun startRomEvaluation(view: View) {
        mUserInformation?.mUserId?.value ?: return
        val bodyPart = selectedBodyPart ?: return
        val checked = view.findViewById<ListView>(R.id.movementsList).checkedItemPositions
        val chosen = movements.filterIndexed { position, _ -> checked[position] }
        if (chosen.isEmpty()) return
        val side = sideCodes[view.findViewById<Spinner>(R.id.sideSpinner).selectedItemPosition]
        val sides = if (side == "both") listOf("left", "right") else listOf(side)

        val queue = mEvaluationDetailVM!!.evaluationsInQueue
        queue.clear()
        for (sideCode in sides) {
            for (movement in chosen) {
                queue.add(EvaluationQueueItem(bodyPart.id, bodyPart.id, bodyPart.body_part_code, movement.id, movement.eval_movement_code,
                    sideCode, movement.graph_limit, movement.rest_time, movement.number_repetitions, sides.size == 2))
            }
        }
        mEvaluationDetailVM!!.cont = 0
        mEvaluationDetailVM!!.hasPressedToGoToTheNextSide = false
        mEvaluationDetailVM!!.mData = Utils.currentExecutionDate()
        findNavController().navigate(R.id.calibrationEvaluationFragment)
    }

    /**
     * A new bipodalic Romberg session of the picked patient: the catalogue's bal_romberg queued
     * with eyes open, then eyes closed, as execution order 1; then the Romberg acquisition.
     */
    private fun startRombergEvaluation() {
        mUserInformation?.mUserId?.value ?: return
        val detailVM = mEvaluationDetailVM!!
        lifecycleScope.launch {
            val balance = mEvalCatalogueVM.getBalanceEvaluationBasedOnCodeVM("bal_romberg") ?: return@launch
            detailVM.balanceEvaluation = balance
            detailVM.rombergEvaluationID = Utils.createSessionID()
            detailVM.rombergEvaluationOrder = 1
            detailVM.rombergEvaluationQueueCont = 0
            detailVM.hasRepeatedTheRombergEvaluation = false
            detailVM.listOfRombergResults.clear()
            detailVM.evaluationsBalanceInQueue.clear()
            for (eyesOpen in listOf(true, false)) {
                detailVM.evaluationsBalanceInQueue.add(BalanceEvaluationQueue(0, balance.id, balance.code, "none", "", 0, balance.duration,
                    balance.limit_angle!!, balance.has_video_calibration!!, eyesOpen, false, balance.biofeedback, 1, detailVM.rombergEvaluationID))
            }
            findNavController().navigate(R.id.rombergEvaluationAcquisitionFragment)
        }
    }
}
