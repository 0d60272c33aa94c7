// Stand-in for androidx.tv:tv-foundation, which no registry here serves: only the opt-in
// annotation that the app's code names.
package androidx.tv.foundation

@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalTvFoundationApi
