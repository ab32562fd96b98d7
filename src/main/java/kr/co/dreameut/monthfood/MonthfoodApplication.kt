package kr.co.dreameut.monthfood

import android.app.Application
import com.kakao.ad.common.SdkInitializer
import com.kakao.ad.tracker.EventTracker

/** Starts the ad-event tracker library and holds the app's one EventTracker. */
class MonthfoodApplication : Application() {
    /**
     * Set once in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var eventTracker: EventTracker
        private set

    override fun onCreate() {
        super.onCreate()
        // The library is started before the tracker is made, both before any activity is created.
        SdkInitializer.INSTANCE.initialize(this)
        eventTracker = EventTracker(getString(R.string.track_id))
    }
}
