package it.dorriza.euleriaapp.data

/** One done evaluation of a patient in the list of done evaluations; type "rom", "force" or "balance". */
data class EvaluationDetail(
    val evaluationResultID: Int,
    val bodyPartCode: String,
    val executionDate: String,
    val sessionID: String?,
    val type: String
)
