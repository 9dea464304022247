package it.dorriza.euleriaapp.data

/** configurationGym.json: where the web app is and which product and center this device is. */
data class Configuration(
    val webapp_url: String?,
    val product_code: String? = null,
    val center_link_code: String? = null
)
