package it.dorriza.euleriaapp.data

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Base of the Room view model factories: each builds its view model from one DAO of
 * GymApplication.database.
 */
open class DaoViewModelFactory<D>(private val dao: D, private val build: (D) -> ViewModel) :
    ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = build(dao) as T
}
