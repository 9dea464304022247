package it.dorriza.euleriaapp.data

/** Body of the version check: the app's web address and its installed version. */
data class RequestAplicationVersion(val app_url: String, val version: String)

/** Body of the modules request. */
data class ModulesRequestDataClass(val center_link_code: String, val product_code: String)

/** Answer of the version check: the download url of a newer apk, or "" when there is none. */
data class VersionResponse(val url: String?)

data class ModulesResponse(val available_modules: AvailableModules?)

data class AvailableModules(
    val exercises: Boolean?,
    val rom_evaluation: Boolean?,
    val strength_evaluation: Boolean?,
    val balance_evaluation: Boolean?
)
