package it.dorriza.euleriaapp.network

import it.dorriza.euleriaapp.data.ModulesRequestDataClass
import it.dorriza.euleriaapp.data.ModulesResponse
import it.dorriza.euleriaapp.data.RequestAplicationVersion
import it.dorriza.euleriaapp.data.VersionResponse
import it.dorriza.euleriaapp.utils.Constants
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/** The web app's endpoints. */
interface WebAppApi {
    @POST("api/version")
    suspend fun getVersion2(@Body request: RequestAplicationVersion): Response<VersionResponse>

    @POST("api/modules")
    suspend fun getModulesForProduct(@Body request: ModulesRequestDataClass): Response<ModulesResponse>

    /** A multipart mail: to, from, subject, text and an attachment. */
    @POST("api/mail")
    suspend fun sendEmail(@Body body: RequestBody): Response<ResponseBody>

    companion object {
        /** A client on Constants.BASE_URL as it is now: the configuration file sets it at start. */
        fun create(): WebAppApi = Retrofit.Builder()
            .baseUrl(Constants.BASE_URL.trimEnd('/') + "/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(WebAppApi::class.java)
    }
}
