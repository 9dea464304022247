/*
 * Keeps the outcome of each Romberg trial. A row holds the trial's settings, its raw sway samples
 * and the stats computed from them. The DAO inserts rows and reads them per patient or per
 * session, or counts them by modality and side. The view model passes each call straight to the
 * DAO, and the factory builds it from the DAO.
 */
package it.dorriza.euleriaapp.data

import androidx.lifecycle.ViewModel
import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query

/**
 * One trial (eyes open or closed) of a Romberg evaluation. modality_id: 0 bipodalic, 1 mono,
 * 2 tandem, 3 semi tandem; side_id: 1 left, 2 right, 4 none (bipodalic). Samples are comma lists
 * of cm; SWAY is the sway area (cm²), RMS the root mean square distance (cm).
 */
@Entity(tableName = "balance_evaluations_results")
data class BalanceEvaluationsResultsTable(
    @PrimaryKey(autoGenerate = true) val balance_result_id: Int,
    val euleriagym_balance_evaluation_id: Int,
    val euleriagym_balance_evaluation_code: String,
    val user_id: Int,
    val session_id: String,
    val execution_order: Int,
    val execution_datetime: String?,
    val modality_id: Int,
    val side_id: Int,
    val eyes_open: Boolean?,
    val biofeedback: Boolean?,
    val duration: Int,
    val height_of_sensor: Double,
    val samples_x: String,
    val samples_y: String,
    val min_x: Double,
    val max_x: Double,
    val min_y: Double,
    val max_y: Double,
    val percentage_q1: Double,
    val percentage_q2: Double,
    val percentage_q3: Double,
    val percentage_q4: Double,
    val SWAY: Double,
    val RMS: Double
)

@Dao
interface BalanceEvaluationResultDao {
    @Insert
    suspend fun insertBalanceResult(result: BalanceEvaluationsResultsTable)

    /**
     * Sorted by execution_order, then by id, so trials sharing an order number stay in insertion
     * order.
     */
    @Query("SELECT * FROM balance_evaluations_results WHERE user_id = :userId AND session_id = :sessionId ORDER BY execution_order, balance_result_id")
    suspend fun getEvalBasedOnSessionAndPatientId(userId: Int, sessionId: String): List<BalanceEvaluationsResultsTable>

    /**
     * Counts the trials already stored for one patient, session, modality and side. Eyes open and
     * eyes closed are not told apart: an eyes-open and an eyes-closed mono left trial give 2 for
     * modality 1, side 1.
     */
    @Query("SELECT COUNT(*) FROM balance_evaluations_results WHERE user_id = :userId AND session_id = :sessionId AND modality_id = :modality AND side_id = :side")
    suspend fun getNumberOfCurrentRombergModalityWithSide(userId: Int, sessionId: String, modality: Int, side: Int): Int

    /**
     * Every session of the patient, in insertion order rather than by execution_order.
     */
    @Query("SELECT * FROM balance_evaluations_results WHERE user_id = :userId ORDER BY balance_result_id")
    suspend fun getAllBalanceEvalBasedOnPatentID(userId: Int): List<BalanceEvaluationsResultsTable>

    /**
     * No user filter: the rows of every patient stored under this session id.
     */
    @Query("SELECT * FROM balance_evaluations_results WHERE session_id = :sessionId ORDER BY execution_order, balance_result_id")
    suspend fun getBalanceResultsBasedOnSession(sessionId: String): List<BalanceEvaluationsResultsTable>
}

class BalanceEvaluationsResultsViewModel(private val dao: BalanceEvaluationResultDao) : ViewModel() {
    /**
     * Suspends until the row is stored, unlike the queue view model's insert, so the caller can
     * read it back right after.
     */
    suspend fun insertBalanceResult(result: BalanceEvaluationsResultsTable) = dao.insertBalanceResult(result)

    suspend fun getEvalBasedOnSessionAndPatientIdVM(userId: Int, sessionId: String): List<BalanceEvaluationsResultsTable> =
        dao.getEvalBasedOnSessionAndPatientId(userId, sessionId)

    suspend fun getNumberOfCurrentRombergModalityWithSideVM(userId: Int, sessionId: String, modality: Int, side: Int): Int =
        dao.getNumberOfCurrentRombergModalityWithSide(userId, sessionId, modality, side)

    suspend fun getAllBalanceEvalBasedOnPatentIDVM(userId: Int): List<BalanceEvaluationsResultsTable> =
        dao.getAllBalanceEvalBasedOnPatentID(userId)

    suspend fun getBalanceResultsBasedOnSessionVM(sessionId: String): List<BalanceEvaluationsResultsTable> =
        dao.getBalanceResultsBasedOnSession(sessionId)
}

class BalanceEvaluationsResultsViewModelFactory(dao: BalanceEvaluationResultDao) :
    DaoViewModelFactory<BalanceEvaluationResultDao>(dao, ::BalanceEvaluationsResultsViewModel)
