package it.dorriza.euleriaapp.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.ViewModel
import androidx.room.Dao
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import org.json.JSONObject

// The evaluation catalogue: shipped in assets/catalogue.json and copied into Room by
// CatalogueLoader when the database is created.

/** A joint that ROM evaluations measure (body_part_code e_b_*). */
@Entity(tableName = "eval_body_part")
data class EvalBodyPart(
    @PrimaryKey val id: Int,
    val body_part_code: String
)

/**
 * A movement of a body part (eval_movement_code e_m_*): graph_limit in degrees, rest_time in
 * seconds between repetitions, both_sides for the bilateral movements (lumbar and neck lateral
 * flexion and rotation).
 */
@Entity(tableName = "eval_movement")
data class EvalMovement(
    @PrimaryKey val id: Int,
    val body_part_id: Int,
    val eval_movement_code: String,
    val graph_limit: Int,
    val rest_time: Int,
    val number_repetitions: Int,
    val both_sides: Boolean
)

/** A balance evaluation (code bal_romberg): duration in seconds of each trial. */
@Entity(tableName = "balance_evaluation")
data class BalanceEvaluation(
    @PrimaryKey val id: Int,
    val code: String,
    val duration: Int,
    val limit_angle: Int?,
    val has_video_calibration: Boolean?,
    val biofeedback: Boolean?
)

@Dao
interface EvalBodyPartsDao {
    @Query("SELECT * FROM eval_body_part ORDER BY id")
    suspend fun getAllEvalBodyParts(): List<EvalBodyPart>

    @Query("SELECT * FROM eval_body_part WHERE id = :bodyPartId")
    suspend fun getEvalBodyPartsBasedOnId(bodyPartId: Int): EvalBodyPart?
}

class EvalBodyPartsViewModel(private val dao: EvalBodyPartsDao) : ViewModel() {
    suspend fun getAllEvalBodyPartsVM(): List<EvalBodyPart> = dao.getAllEvalBodyParts()

    suspend fun getEvalBodyPartsBasedOnIdVM(bodyPartId: Int): EvalBodyPart? = dao.getEvalBodyPartsBasedOnId(bodyPartId)
}

class EvalBodyPartsViewModelFactory(dao: EvalBodyPartsDao) :
    DaoViewModelFactory<EvalBodyPartsDao>(dao, ::EvalBodyPartsViewModel)

@Dao
interface EvalCatalogueDao {
    @Query("SELECT * FROM eval_movement ORDER BY id")
    suspend fun getAllMovements(): List<EvalMovement>

    @Query("SELECT * FROM eval_movement WHERE body_part_id = :bodyPartId ORDER BY id")
    suspend fun getMovementsOfBodyPart(bodyPartId: Int): List<EvalMovement>

    @Query("SELECT * FROM balance_evaluation WHERE code = :code")
    suspend fun getBalanceEvaluationBasedOnCode(code: String): BalanceEvaluation?
}

class EvalCatalogueViewModel(private val dao: EvalCatalogueDao) : ViewModel() {
    suspend fun getAllMovementsVM(): List<EvalMovement> = dao.getAllMovements()

    suspend fun getMovementsOfBodyPartVM(bodyPartId: Int): List<EvalMovement> = dao.getMovementsOfBodyPart(bodyPartId)

    suspend fun getBalanceEvaluationBasedOnCodeVM(code: String): BalanceEvaluation? =
        dao.getBalanceEvaluationBasedOnCode(code)
}

class EvalCatalogueViewModelFactory(dao: EvalCatalogueDao) :
    DaoViewModelFactory<EvalCatalogueDao>(dao, ::EvalCatalogueViewModel)

/**
 * Fills the catalogue tables when the database is created. catalogue.json maps each table name
 * to its rows, each row a JSON object of column values.
 */
class CatalogueLoader(private val context: Context) : RoomDatabase.Callback() {
    override fun onCreate(db: SupportSQLiteDatabase) {
        val catalogue = JSONObject(context.assets.open(CATALOGUE_FILE).bufferedReader().use { it.readText() })
        for (table in catalogue.keys()) {
            val rows = catalogue.getJSONArray(table)
            for (i in 0 until rows.length()) {
                val row = rows.getJSONObject(i)
                val values = ContentValues()
                for (column in row.keys()) {
                    when (val value = row.get(column)) {
                        is Boolean -> values.put(column, value)
                        is Int -> values.put(column, value)
                        else -> values.put(column, value.toString())
                    }
                }
                db.insert(table, SQLiteDatabase.CONFLICT_ABORT, values)
            }
        }
    }

    companion object {
        const val CATALOGUE_FILE = "catalogue.json"
    }
}
