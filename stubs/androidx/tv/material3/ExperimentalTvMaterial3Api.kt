// Stand-in for androidx.tv:tv-material, which no registry here serves: only the opt-in
// annotation that the app's code names.
package androidx.tv.material3

@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalTvMaterial3Api
