/*
 * Carries two nullable flags, one for battery optimization and one for the background location
 * permission.
 */
package ru.pelsatro.app

data class MainFormState(
    val isBatteryOptimizationEnabled: Boolean?,
    val isBackgroundLocationPermissionGrant: Boolean?,
) {
    /**
     * The printed label is State, not the class's own name.
     */
    override fun toString(): String =
        "State(isBatteryOptimizationEnabled=$isBatteryOptimizationEnabled" +
            ", isBackgroundLocationPermissionGrant=$isBackgroundLocationPermissionGrant)"
}
