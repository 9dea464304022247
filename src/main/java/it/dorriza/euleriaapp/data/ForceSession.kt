/*
 * Records strength sessions. The DAO inserts a session and reads sessions either by patient or by
 * session_hash, both in insertion order. The view model exposes only the two reads, and its
 * factory builds it from the DAO.
 */
package it.dorriza.euleriaapp.data

import androidx.lifecycle.ViewModel
import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query

/** A strength (force) session of a patient. */
@Entity(tableName = "force_session")
data class ForceSession(
    @PrimaryKey(autoGenerate = true) val idForceSession: Int,
    val strength_evaluation_body_part_id: Int?,
    val execution_date: String?,
    val session_hash: String,
    val user_id: Int
)

@Dao
interface ForceSessionDao {
    @Insert
    suspend fun insertForceSession(forceSession: ForceSession)

    @Query("SELECT * FROM force_session WHERE user_id = :userId ORDER BY idForceSession")
    suspend fun getAllTheSessionsOfPatient(userId: Int): List<ForceSession>

    /**
     * session_hash is not a key, so several rows may share it and a list comes back.
     */
    @Query("SELECT * FROM force_session WHERE session_hash = :sessionHash ORDER BY idForceSession")
    suspend fun getSessionsBasedOnHash(sessionHash: String): List<ForceSession>
}

class ForceSessionViewModel(private val dao: ForceSessionDao) : ViewModel() {
    suspend fun getAllTheSessionsOfPatient(userId: Int): List<ForceSession> = dao.getAllTheSessionsOfPatient(userId)

    suspend fun getSessionsBasedOnHashVM(sessionHash: String): List<ForceSession> = dao.getSessionsBasedOnHash(sessionHash)
}

class ForceSessionViewModelFactory(dao: ForceSessionDao) :
    DaoViewModelFactory<ForceSessionDao>(dao, ::ForceSessionViewModel)
