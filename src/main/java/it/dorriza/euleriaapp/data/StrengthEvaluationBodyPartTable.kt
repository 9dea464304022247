/*
 * Stores strength evaluation body parts in a Room table and reads one back by id through a view
 * model that wraps StrengthEvalBodyPartDao; the factory hands that dao to the view model's
 * constructor.
 */
package it.dorriza.euleriaapp.data

import androidx.lifecycle.ViewModel
import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query

/** A body part of the strength evaluations (code as e_b_*). */
@Entity(tableName = "strength_evaluation_body_part")
data class StrengthEvaluationBodyPartTable(
    @PrimaryKey val id: Int,
    val code: String
)

@Dao
interface StrengthEvalBodyPartDao {
    /**
     * Room's default conflict strategy applies, so inserting a row whose id already exists aborts
     * with a constraint error.
     */
    @Insert
    suspend fun insertBodyPart(bodyPart: StrengthEvaluationBodyPartTable)

    /**
     * Returns the whole row, id and code, not only the code.
     */
    @Query("SELECT * FROM strength_evaluation_body_part WHERE id = :id")
    suspend fun getBodyPartCode(id: Int): StrengthEvaluationBodyPartTable
}

class StrengthEvaluationBodyPartTableViewModel(private val dao: StrengthEvalBodyPartDao) : ViewModel() {
    suspend fun getBodyPartCode(id: Int): StrengthEvaluationBodyPartTable = dao.getBodyPartCode(id)
}

class StrengthEvaluationBodyPartTableViewModelFactory(dao: StrengthEvalBodyPartDao) :
    DaoViewModelFactory<StrengthEvalBodyPartDao>(dao, ::StrengthEvaluationBodyPartTableViewModel)
