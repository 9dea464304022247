/*
 * Fills a RecyclerView with one patient's done evaluations, read from three DAOs, and sends a tap
 * to the matching results screen. Each value of mUserId starts a coroutine on the view lifecycle.
 * It maps ROM results, force sessions and balance rows into EvaluationDetail entries tagged "rom",
 * "force" or "balance", and replaces both the adapter's list and its selection list. The click
 * handler writes the id that the target screen reads: currentEvalResultID for ROM,
 * doneForceSessionID (the session hash) for force, and doneBalanceEvaluationID (the session id)
 * for balance.
 */
package it.dorriza.euleriaapp.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.dorriza.euleriaapp.GymApplication
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.adapter.EvaluationDetailAdapter
import it.dorriza.euleriaapp.data.EvaluationDetail
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import it.dorriza.euleriaapp.viewmodels.UserDetailListViewModel
import kotlinx.coroutines.launch

/**
 * Shows the picked patient's done evaluations in recycler, built and opened as
 * RombergEvaluationDoneResultsFragment's list: newest first rom, force and balance (one entry per
 * balance session); a tap stores the selection and the entry's id, then opens its screen.
 */
fun Fragment.showDoneEvaluations(recycler: RecyclerView) {
    // The cast requires the app's Application class to be GymApplication.
    val database = (requireActivity().application as GymApplication).database
    val mEvaluationDetailVM = ViewModelProvider(requireActivity()).get(EvaluationsDetailsViewModel::class.java)
    val evaluationDetailAdapter = EvaluationDetailAdapter()
    recycler.layoutManager = LinearLayoutManager(context)
    recycler.adapter = evaluationDetailAdapter

    // Observed with viewLifecycleOwner, so picking another patient reloads the list, and the
    // observer goes away with the view.
    ViewModelProvider(requireActivity()).get(UserDetailListViewModel::class.java).mUserId.observe(viewLifecycleOwner) { userId ->
        viewLifecycleOwner.lifecycleScope.launch {
            val rom = database.evaluationsResultsDao().getAllTheEvaluationsBasedOnPatientID(userId).map {
                // Each ROM result costs one extra body-part lookup for its code; the !! throws if
                // that body part row is missing.
                EvaluationDetail(it.eval_result_id, database.evalBodyPartsDao().getEvalBodyPartsBasedOnId(it.body_part_id)!!.body_part_code,
                    it.execution_date_time, sessionID = null, type = "rom")
            }
            val force = database.forceSessionDao().getAllTheSessionsOfPatient(userId).map {
                // The strength body part id and execution_date must both be non-null, or the !!
                // throws.
                EvaluationDetail(it.idForceSession, database.strengthEvalBodyPartDao().getBodyPartCode(it.strength_evaluation_body_part_id!!).code,
                    it.execution_date!!, sessionID = it.session_hash, type = "force")
            }
            // distinctBy keeps the first row of each session_id in DAO order. A session stored as
            // two trial rows therefore gives one entry, with the first row's id and date.
            val balance = database.balanceEvaluationResultDao().getAllBalanceEvalBasedOnPatentID(userId).distinctBy { it.session_id }.map {
                EvaluationDetail(it.balance_result_id, it.euleriagym_balance_evaluation_code, it.execution_datetime!!, sessionID = it.session_id, type = "balance")
            }
            // The sort is stable, so entries with equal executionDate keep the order rom, force,
            // balance.
            val details = ArrayList((rom + force + balance).sortedByDescending { it.executionDate })
            evaluationDetailAdapter.setList(details)
            // One false per entry, so the selection list always has the same length as the list.
            evaluationDetailAdapter.setSelectionList(ArrayList(details.map { false }))
        }
    }

    evaluationDetailAdapter.setItemClickListener { selectedEvalDetail, viewHolder, viewPosition ->
        viewHolder.adapterReference.updateSelectionList(viewPosition, true)
        // The view model's list is cleared and refilled rather than replaced, so it ends up
        // holding exactly the adapter's current selection.
        mEvaluationDetailVM.doneEvaluationsSelectionList.clear()
        mEvaluationDetailVM.doneEvaluationsSelectionList.addAll(viewHolder.adapterReference.selectionList)
        when (selectedEvalDetail.type) {
            "rom" -> {
                mEvaluationDetailVM.currentEvalResultID = selectedEvalDetail.evaluationResultID
                findNavController().navigate(R.id.evaluationsDoneResultsDetailsFragment)
            }
            "force" -> {
                // The !! relies on force entries always carrying session_hash as sessionID.
                mEvaluationDetailVM.doneForceSessionID = selectedEvalDetail.sessionID!!
                findNavController().navigate(R.id.evaluationStrengthMuscleDoneResultFragment)
            }
            "balance" -> {
                mEvaluationDetailVM.doneBalanceEvaluationID = selectedEvalDetail.sessionID!!
                // Only the code "bal_romberg" opens the Romberg results; any other balance code
                // opens the generic balance rows.
                findNavController().navigate(if (selectedEvalDetail.bodyPartCode != "bal_romberg") R.id.balanceEvaluationDoneResultsFragment
                    else R.id.rombergEvaluationDoneResultsFragment)
            }
        }
    }
}
