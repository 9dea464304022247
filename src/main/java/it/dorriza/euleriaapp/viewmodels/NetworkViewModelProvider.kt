/*
 * Builds a NetworkViewModel from the application and repository whatever class is asked for; the
 * unchecked cast holds only when modelClass is NetworkViewModel.
 */
package it.dorriza.euleriaapp.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import it.dorriza.euleriaapp.GymApplication
import it.dorriza.euleriaapp.repository.NetworkRepository

class NetworkViewModelProvider(
    private val app: GymApplication,
    private val repository: NetworkRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        NetworkViewModel(app, repository) as T
}
