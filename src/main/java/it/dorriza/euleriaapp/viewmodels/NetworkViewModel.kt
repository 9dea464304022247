/*
 * Runs the version and modules requests in viewModelScope and publishes each as a Resource in its
 * own LiveData. Each call sets Loading at once, then Success with the body or Error with a
 * message. hasNetworkConnection answers from the active network's transports and sends no request.
 */
package it.dorriza.euleriaapp.viewmodels

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import it.dorriza.euleriaapp.GymApplication
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.data.ModulesRequestDataClass
import it.dorriza.euleriaapp.data.ModulesResponse
import it.dorriza.euleriaapp.data.RequestAplicationVersion
import it.dorriza.euleriaapp.data.VersionResponse
import it.dorriza.euleriaapp.repository.NetworkRepository
import it.dorriza.euleriaapp.utils.Resource
import java.io.IOException
import kotlinx.coroutines.launch
import retrofit2.Response

class NetworkViewModel(private val app: GymApplication, private val repository: NetworkRepository) :
    AndroidViewModel(app) {
    val versionResponse2 = MutableLiveData<Resource<VersionResponse>>()
    val modulesResponse = MutableLiveData<Resource<ModulesResponse>>()

    fun hasNetworkConnection(): Boolean {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // No active network, or no capabilities for it, means no connection.
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        // Only Wi-Fi, cellular and Ethernet count; any other transport on its own gives false.
        return listOf(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR,
            NetworkCapabilities.TRANSPORT_ETHERNET).any { capabilities.hasTransport(it) }
    }

    fun getVersion2(request: RequestAplicationVersion) =
        call(versionResponse2) { repository.getVersion2(request) }

    fun getModulesForProductVM(request: ModulesRequestDataClass) =
        call(modulesResponse) { repository.getModulesForProduct(request) }

    /** A failed connection gives the no-connection text, an HTTP error its code. */
    private fun <T> call(result: MutableLiveData<Resource<T>>, request: suspend () -> Response<T>) {
        // Set before the coroutine starts, so observers see Loading straight away; this is a
        // synchronous value write, so the call must come from the main thread.
        result.value = Resource.Loading()
        viewModelScope.launch {
            result.value = try {
                val response = request()
                // A successful response can still carry a null body, for example an empty reply,
                // and that null goes into Success.
                if (response.isSuccessful) Resource.Success(response.body())
                else Resource.Error(response.code().toString())
            } catch (e: IOException) {
                // Only an IOException (no connection, timeout) becomes the no-connection text.
                Resource.Error(app.getString(R.string.errorNoInternetCOnnection))
            }
        }
    }
}
