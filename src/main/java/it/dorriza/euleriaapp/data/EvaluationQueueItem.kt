package it.dorriza.euleriaapp.data

/** One queued ROM evaluation step: a movement of a body part on one side. */
data class EvaluationQueueItem(
    val evaluation_id: Int,
    val body_part_id: Int,
    val body_part_code: String,
    val eval_movement_id: Int,
    val eval_movement_code: String?,
    val side_code: String,
    val graph_limit: Int,
    val rest_time: Int,
    val number_repetitions: Int,
    val both_sides: Boolean
)
