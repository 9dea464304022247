/*
 * Keeps patients in the Room table users and exposes them through UserViewModel: the sorted list
 * refreshes itself when the table changes, inserts suspend until the new id is known, and date
 * updates run on a background coroutine the caller does not wait for.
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

/** A patient. */
@Entity(tableName = "users")
data class User(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val name: String,
    val surname: String,
    val last_execution_date: String?
)

@Dao
interface UserDao {
    @Query("SELECT * FROM users ORDER BY surname, name")
    fun getAllUsers(): LiveData<List<User>>

    @Insert
    suspend fun insertUser(user: User): Long

    @Query("UPDATE users SET last_execution_date = :date WHERE id = :userId")
    suspend fun updateLastExecutionDate(userId: Int, date: String)
}

class UserViewModel(private val dao: UserDao) : ViewModel() {
    /**
     * Queried once, when the view model is built; Room pushes a new list to this LiveData whenever
     * the users table changes.
     */
    val allUsers: LiveData<List<User>> = dao.getAllUsers()

    /** Returns the new patient's id. */
    suspend fun insertUser(user: User): Int = dao.insertUser(user).toInt()

    fun updateLastExecutionDate(userId: Int, date: String) {
        // The caller returns at once; the write is cancelled along with viewModelScope when the
        // view model is cleared.
        viewModelScope.launch(Dispatchers.IO) { dao.updateLastExecutionDate(userId, date) }
    }
}

class UserViewModelFactory(dao: UserDao) : DaoViewModelFactory<UserDao>(dao, ::UserViewModel)
