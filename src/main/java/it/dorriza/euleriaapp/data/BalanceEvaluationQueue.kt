/*
 * Stores the queued Romberg trials of a session. The entity is one trial, and the DAO inserts
 * trials and reads back a session's trials. The view model and its factory give screens that
 * access.
 */
package it.dorriza.euleriaapp.data

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One queued Romberg trial: side "none", "left" or "right", modality_id as in
 * BalanceEvaluationsResultsTable, eyes_open true for the first trial of a pair.
 */
@Entity(tableName = "balance_evaluation_queue")
data class BalanceEvaluationQueue(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val euleriagym_balance_evaluation_id: Int,
    val euleriagym_balance_evaluation_code: String,
    val side: String,
    val side_text: String,
    val modality_id: Int,
    val duration: Int,
    val limit_angle: Int,
    val has_video_calibration: Boolean,
    val eyes_open: Boolean,
    val is_executed: Boolean,
    val biofeedback: Boolean?,
    val repetitions: Int,
    val session_id: String?
)

@Dao
interface BalanceEvaluationQueueDao {
    @Insert
    suspend fun insertIntoTable(balanceEvaluationQueue: BalanceEvaluationQueue)

    @Query("SELECT * FROM balance_evaluation_queue WHERE session_id = :sessionId ORDER BY id")
    suspend fun getQueueBasedOnSession(sessionId: String): List<BalanceEvaluationQueue>
}

class BalanceEvaluationQueueViewModel(private val dao: BalanceEvaluationQueueDao) : ViewModel() {
    /**
     * Launches on the IO dispatcher and returns at once, so a read made right after may not see
     * the row yet.
     */
    fun insertIntoTable(balanceEvaluationQueue: BalanceEvaluationQueue) {
        viewModelScope.launch(Dispatchers.IO) { dao.insertIntoTable(balanceEvaluationQueue) }
    }

    /**
     * Runs in the caller's coroutine; Room's suspend DAO moves the query off the main thread.
     */
    suspend fun getQueueBasedOnSessionVM(sessionId: String): List<BalanceEvaluationQueue> =
        dao.getQueueBasedOnSession(sessionId)
}

class BalanceEvaluationQueueViewModelFactory(dao: BalanceEvaluationQueueDao) :
    DaoViewModelFactory<BalanceEvaluationQueueDao>(dao, ::BalanceEvaluationQueueViewModel)
