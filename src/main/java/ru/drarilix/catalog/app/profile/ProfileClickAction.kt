package ru.drarilix.catalog.app.profile

class ProfileClickAction(
    private val classId: Int,
    private val onNavigate: Function1<Any?, Unit>
) : () -> Unit {
    override fun invoke() {
        // Maps classId to the value passed to onNavigate. Profile uses 0, 10, 11 and 12, which
        // pass route strings. Unlisted ids pass true. (Id 1, compose-ui's NodeCoordinator layer
        // scope that the optimiser had merged here, stands in ProfileKtProfileLibrary.kt.)
        when (classId) {
            13 -> onNavigate(null)
            15 -> onNavigate(true)
            14 -> onNavigate(false)
            4 -> onNavigate(true)
            2 -> onNavigate(true)
            0 -> onNavigate("MySellers")
            17 -> onNavigate(false)
            3 -> onNavigate(false)
            7 -> onNavigate(false)
            9 -> onNavigate(false)
            6 -> onNavigate(Result.success(null))
            5 -> onNavigate(Result.success(null))
            16 -> onNavigate(false)
            12 -> onNavigate("AboutApp")
            10 -> onNavigate("Orders")
            11 -> onNavigate("Phone")
            8 -> onNavigate(true)
            else -> onNavigate(true)
        }
    }
}
