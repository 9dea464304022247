/*
 * Each read of mailApi builds a new WebAppApi client.
 */
package it.dorriza.euleriaapp.network

object MailerRetrofitInstance {
    val mailApi: WebAppApi
        get() = WebAppApi.create()
}
