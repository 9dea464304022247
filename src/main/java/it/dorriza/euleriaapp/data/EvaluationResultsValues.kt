/*
 * Stores the per-movement angle values of ROM results. Each row points to an EvaluationsResults
 * row through eval_result_id. The DAO writes rows and reads one result's rows either once or as
 * LiveData, and the view model wraps those calls.
 */
package it.dorriza.euleriaapp.data

import androidx.lifecycle.LiveData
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
 * The values of one movement (and side) of an EvaluationsResults row: min, max and average
 * angle, and every repetition's angle as a comma list.
 */
@Entity(tableName = "evaluation_results_values")
data class EvaluationResultsValues(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val eval_result_id: Int,
    val eval_movement_id: Int,
    val side_code: String,
    val min_value: Int,
    val max_value: Int,
    val avg_value: Int,
    val angle_values: String,
    val status: Int,
    val note: String?
)

@Dao
interface EvaluationResultsValuesDao {
    @Insert
    suspend fun insertEvalResultsValue(evaluationResultsValues: EvaluationResultsValues)

    /**
     * One result's rows in insertion order; an empty list when there are none.
     */
    @Query("SELECT * FROM evaluation_results_values WHERE eval_result_id = :evalResultId ORDER BY id")
    suspend fun getValuesBasedOnEvalResultId(evalResultId: Int): List<EvaluationResultsValues>

    /**
     * Not a suspend call: Room runs this query in the background and emits again whenever
     * evaluation_results_values changes.
     */
    @Query("SELECT * FROM evaluation_results_values WHERE eval_result_id = :evalResultId ORDER BY id")
    fun getValuesBasedOnEvalResultIdLive(evalResultId: Int): LiveData<List<EvaluationResultsValues>>
}

class EvaluationResultsValuesViewModel(private val dao: EvaluationResultsValuesDao) : ViewModel() {
    /**
     * Launches on the IO dispatcher and returns before the row is written; observers of the
     * LiveData query see the row once it is stored.
     */
    fun insertEvalResultsValue(evaluationResultsValues: EvaluationResultsValues) {
        viewModelScope.launch(Dispatchers.IO) { dao.insertEvalResultsValue(evaluationResultsValues) }
    }

    suspend fun getValuesBasedOnEvalResultIdVM(evalResultId: Int): List<EvaluationResultsValues> =
        dao.getValuesBasedOnEvalResultId(evalResultId)

    /** Follows the rows as they are stored. */
    fun getValuesBasedOnEvalResultIdLive(evalResultId: Int): LiveData<List<EvaluationResultsValues>> =
        dao.getValuesBasedOnEvalResultIdLive(evalResultId)
}

class EvaluationResultsValuesViewModelFactory(dao: EvaluationResultsValuesDao) :
    DaoViewModelFactory<EvaluationResultsValuesDao>(dao, ::EvaluationResultsValuesViewModel)
