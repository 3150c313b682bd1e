package app.telemetry

/** The app hosting measurement; while collection is disabled no session starts. */
class MeasurementHost(@Volatile @JvmField var collectionEnabled: Boolean = true) {
    fun isEnabled(): Boolean = collectionEnabled
}
