/*
 * Persists sign-ins. LoginActivity inserts a row through the view model on each login, and
 * getAllLoginSessions returns all rows oldest first, so the first row is the earliest sign-in.
 */
package it.dorriza.euleriaapp.data

import androidx.lifecycle.ViewModel
import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query

/** A stored sign-in; the first one decides at start whether MainActivity opens. */
@Entity(tableName = "login_session")
data class LoginSession(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val isProfessional: Boolean?,
    val idProfesional: Int?
)

@Dao
interface LoginSessionDao {
    @Query("SELECT * FROM login_session ORDER BY id")
    suspend fun getAllLoginSessions(): List<LoginSession>

    /**
     * Each call adds a row, because id 0 lets Room generate the key; repeated logins pile up
     * rather than replace each other.
     */
    @Insert
    suspend fun insertLoginSession(loginSession: LoginSession)
}

class LoginSessionViewModel(private val dao: LoginSessionDao) : ViewModel() {
    suspend fun getAllLoginSessions(): List<LoginSession> = dao.getAllLoginSessions()

    suspend fun insertLoginSession(loginSession: LoginSession) = dao.insertLoginSession(loginSession)
}

class LoginSessionViewModelFactory(dao: LoginSessionDao) :
    DaoViewModelFactory<LoginSessionDao>(dao, ::LoginSessionViewModel)
