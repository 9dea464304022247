/*
 * Stores one row per saved ROM evaluation. The view model launches inserts on the IO dispatcher,
 * reports the highest result id, and reads a patient's results in insertion order. The values of
 * each movement go into EvaluationResultsValues under that eval_result_id.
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

/** One saved ROM evaluation of a patient; its values are in EvaluationResultsValues. */
@Entity(tableName = "evaluations_results")
data class EvaluationsResults(
    @PrimaryKey(autoGenerate = true) val eval_result_id: Int,
    val evaluation_id: Int,
    val body_part_id: Int,
    val user_id: Int,
    val session_id: String,
    val side_code: String,
    val repetitions: Int,
    val rest_time: Int,
    val execution_date_time: String,
    val is_synchronized: Boolean
)

@Dao
interface EvaluationsResultsDao {
    @Insert
    suspend fun insertEvaluationResult(evaluationsResults: EvaluationsResults)

    @Query("SELECT MAX(eval_result_id) FROM evaluations_results")
    suspend fun getEvaluationResultID(): Int?

    @Query("SELECT * FROM evaluations_results WHERE user_id = :userId ORDER BY eval_result_id")
    suspend fun getAllTheEvaluationsBasedOnPatientID(userId: Int): List<EvaluationsResults>
}

class EvaluationsResultsViewModel(private val dao: EvaluationsResultsDao) : ViewModel() {
    /**
     * Returns before the row is written.
     */
    fun insertEvaluationResult(evaluationsResults: EvaluationsResults) {
        viewModelScope.launch(Dispatchers.IO) { dao.insertEvaluationResult(evaluationsResults) }
    }

    /** The id of the newest result. */
    suspend fun getEvaluationResultID(): Int? = dao.getEvaluationResultID()

    suspend fun getAllTheEvaluationsBasedOnPatientIDVM(userId: Int): List<EvaluationsResults> =
        dao.getAllTheEvaluationsBasedOnPatientID(userId)
}

class EvaluationsResultsViewModelFactory(dao: EvaluationsResultsDao) :
    DaoViewModelFactory<EvaluationsResultsDao>(dao, ::EvaluationsResultsViewModel)
