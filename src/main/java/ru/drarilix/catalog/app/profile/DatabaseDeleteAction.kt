/*
 * Zero-argument callback that passes dbParams.toString() to onDatabaseDelete as the database name.
 */
package ru.drarilix.catalog.app.profile

class DatabaseDeleteAction(
    private val onDatabaseDelete: (databaseName: String) -> Unit,
    private val dbState: MySellersDbState,
) : Function0<Unit> {
    override fun invoke() {
        onDatabaseDelete(dbState.dbParams.toString())
    }
}
