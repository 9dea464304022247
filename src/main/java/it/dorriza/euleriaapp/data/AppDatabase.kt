/*
 * The app's Room database. The entity list fixes its tables, and each abstract method gives the
 * DAO that one of the view model factories wraps. CatalogueLoader fills the catalogue tables when
 * the file is first created.
 */
package it.dorriza.euleriaapp.data

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * At version 1, changing any entity without raising the version (and giving a migration) makes
 * Room fail when it opens the database.
 */
@Database(
    entities = [
        LoginSession::class,
        EvaluationsResults::class,
        EvaluationResultsValues::class,
        User::class,
        BalanceEvaluationsResultsTable::class,
        BalanceEvaluationQueue::class,
        EvalBodyPart::class,
        EvalMovement::class,
        BalanceEvaluation::class,
        StrengthEvaluationBodyPartTable::class,
        ForceSession::class,
    ],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun loginSessionDao(): LoginSessionDao
    abstract fun evaluationsResultsDao(): EvaluationsResultsDao
    abstract fun evaluationResultsValuesDao(): EvaluationResultsValuesDao
    abstract fun userDao(): UserDao
    abstract fun balanceEvaluationResultDao(): BalanceEvaluationResultDao
    abstract fun balanceEvaluationQueueDao(): BalanceEvaluationQueueDao
    abstract fun evalBodyPartsDao(): EvalBodyPartsDao
    /**
     * Serves both the eval_movement and the balance_evaluation tables; body parts have their own
     * DAO.
     */
    abstract fun evalCatalogueDao(): EvalCatalogueDao
    abstract fun strengthEvalBodyPartDao(): StrengthEvalBodyPartDao
    abstract fun forceSessionDao(): ForceSessionDao
}
