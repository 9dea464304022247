/*
 * Forwards the version and modules requests to WebAppApi, building a new client on each call, so
 * each request uses the Constants.BASE_URL of that moment.
 */
package it.dorriza.euleriaapp.repository

import it.dorriza.euleriaapp.data.ModulesRequestDataClass
import it.dorriza.euleriaapp.data.RequestAplicationVersion
import it.dorriza.euleriaapp.network.WebAppApi

class NetworkRepository {
    suspend fun getVersion2(request: RequestAplicationVersion) = WebAppApi.create().getVersion2(request)

    suspend fun getModulesForProduct(request: ModulesRequestDataClass) =
        WebAppApi.create().getModulesForProduct(request)
}
