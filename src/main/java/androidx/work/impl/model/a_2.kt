package androidx.work.impl.model

import android.util.Log

import androidx.activity.result.ActivityResult
import androidx.arch.core.util.Function

import bridge.BridgeSettings
import bridge.BridgeSettingsCallback
import app.notice.ButtonMasterUtils
import crash.UncaughtCrashHandler
import app.dialog.AlertDialogFragment
import app.dialog.ButtonEditFragment
import app.dialog.IdleModeDialog
import filter.EventFilter
import app.crash.CrashGuard
import indexing.ViewIndexing
import instrument.InstrumentReport
import instrument.ReportFileFilter
import instrument.ReportUploadCallback
import metrics.MetricsManager
import params.ParameterFilter
import sampling.SamplingManager
import sampling.SamplingScheduler
import sdk.LogBehavior
import sdk.RequestBatch
import sdk.RequestBatchTask
import sdk.RequestMethod
import sdk.SdkFeatureCallback
import sdk.SdkSettings
import sdk.UserSettings
import slider.SliderLabelFormatter
import suggest.EventSuggester
import threadcheck.ThreadChecker
import app.logging.ViewUtils

import com.facebook.GraphRequest
import com.facebook.internal.e_2
import com.facebook.internal.f_2
import com.facebook.internal.h_2
import com.facebook.internal.n_2
import com.facebook.internal.u_2
import com.facebook.internal.v_2
import com.google.android.material.textfield.TextInputLayout
import com.obvania.buttonmaster.ui.ActivityButtonSettings
import com.obvania.buttonmaster.ui.ActivityFlashLight
import com.obvania.buttonmaster.ui.ActivityLockScreenSettings
import com.obvania.buttonmaster.ui.ActivityPickerAction
import com.obvania.buttonmaster.ui.ActivityScreenRecorderSettings
import com.obvania.buttonmaster.ui.ActivityScreenshotSettings

import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * One object serves every callback interface listed here. The kind passed in picks what each
 * callback does, so the same kind must be used wherever an instance is created for a given role.
 */
class a_2(@JvmField val kind: Int) : Function<Any?, Any?>, e_2.a_2, TextInputLayout.f_2, SliderLabelFormatter, AlertDialogFragment.PositiveListener, AlertDialogFragment.NegativeListener, ButtonEditFragment.DeleteListener, androidx.activity.result.a_2<ActivityResult> {

    companion object {
        // Starts the periodic sampling task only once
        private fun startPeriodicSampling(enabled: Boolean) {
            if (enabled) {
                // Locking on SamplingManager's class and checking CrashGuard first means a class
                // already marked as crashing is never started again.
                synchronized(SamplingManager::class.java) {
                    if (!CrashGuard.isCrashing(SamplingManager::class.java)) {
                        try {
                            // getAndSet(true) lets exactly one caller through, even across
                            // threads. The flag is set before anything starts, so a start that
                            // throws is never retried.
                            if (!SamplingManager.started.getAndSet(true)) {
                                SdkSettings.INSTANCE
                                if (UserSettings.isAutoLogEnabled()) {
                                    SamplingManager.start()
                                }
                                SamplingScheduler.DEFAULT_STATE
                                if (!CrashGuard.isCrashing(SamplingScheduler::class.java)) {
                                    try {
                                        // The first run is immediate and later runs start every
                                        // 500 ms at a fixed rate.
                                        SamplingScheduler.executor.scheduleAtFixedRate(SamplingScheduler.task, 0L, 500, TimeUnit.MILLISECONDS)
                                    } catch (th: Throwable) {
                                        CrashGuard.reportCrash(SamplingScheduler::class.java, th)
                                    }
                                }
                            }
                        } catch (th2: Throwable) {
                            CrashGuard.reportCrash(SamplingManager::class.java, th2)
                        }
                    }
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun apply(input: Any?): Any? = WorkSpec.a(input as List<Nothing>)

    override fun d(result: ActivityResult) {
        when (kind) {
            20 -> ActivityScreenRecorderSettings.DEFAULT_INDEX
            else -> ActivityScreenshotSettings.DEFAULT_VALUE
        }
    }

    override fun formatValue(value: Float): String = when (this.kind) {
        13 -> {
            com.jaredrummler.android.colorpicker.d_2.x
            // Maps 0..255 to a percent, truncated. For example, 128 gives 128 * 100 / 255 = 50.19,
            // shown as "50%".
            String.format(Locale.getDefault(), "%d%%", (value * 100.0 / 255.0).toInt())
        }
        14 -> {
            IdleModeDialog.MODE_NONE
            // The value is truncated to an Int before it is formatted, so 42.9 shows as "42%".
            String.format(Locale.getDefault(), "%s%%", value.toInt())
        }
        else -> {
            ActivityButtonSettings.DEFAULT_INDEX
            // For example, value 100 gives (200 / 2) / 100 = "1.00X", value 0 gives "0.50X" and
            // value 300 gives "2.00X".
            String.format(Locale.getDefault(), "%.2fX", ((value + 100) / 2) / 100f)
        }
    }

    override fun onNegative() {
        // Any kind other than 17 or 18 ends the process when the negative button is chosen.
        when (kind) {
            17 -> ActivityLockScreenSettings.DEFAULT_INDEX
            18 -> ActivityLockScreenSettings.DEFAULT_INDEX
            else -> System.exit(0)
        }
    }

    override fun onDelete() {
        ActivityPickerAction.DEFAULT_INDEX
    }

    override fun onPositive() {
        when (kind) {
            16 -> {
                ActivityFlashLight.UNSET_VALUE
            }
            21 -> {
                ActivityScreenRecorderSettings.DEFAULT_INDEX
            }
            22 -> {
                ActivityScreenRecorderSettings.DEFAULT_INDEX
            }
            23 -> {
                ActivityScreenRecorderSettings.DEFAULT_INDEX
            }
            25 -> {
                ActivityScreenshotSettings.DEFAULT_VALUE
            }
            26 -> {
                ActivityScreenshotSettings.DEFAULT_VALUE
            }
            else -> {
                ButtonMasterUtils.appContext
            }
        }
    }

    /**
     * Kinds 1 to 10 each toggle one feature. Every other kind starts periodic sampling.
     */
    override fun j(enabled: Boolean) {
        when (kind) {
            1 -> {
                SdkSettings.INSTANCE
                if (enabled && UserSettings.isAutoLogEnabled()) {
                    e_2.a
                    val feature = e_2.b_2.CrashReport
                    // The callbacks are this same class with other kinds. Kind 11 has no case of
                    // its own in j, so it falls to the else branch and starts periodic sampling.
                    val callback = a_2(10)
                    h_2.c(f_2(callback, feature))
                    val feature2 = e_2.b_2.ErrorReport
                    val callback2 = SdkFeatureCallback(6)
                    h_2.c(f_2(callback2, feature2))
                    val feature3 = e_2.b_2.AnrReport
                    val callback3 = a_2(11)
                    h_2.c(f_2(callback3, feature3))
                }
            }
            2 -> SdkSettings.INSTANCE
            3 -> SdkSettings.INSTANCE
            5 -> {
                if (enabled) {
                    EventFilter.INSTANCE
                    if (!CrashGuard.isCrashing(EventFilter::class.java)) {
                        try {
                            EventFilter.enabled = true
                            EventFilter.INSTANCE.initialize()
                        } catch (th: Throwable) {
                            CrashGuard.reportCrash(EventFilter::class.java, th)
                        }
                    }
                }
            }
            6 -> {
                if (enabled) {
                    ParameterFilter.INSTANCE
                    if (!CrashGuard.isCrashing(ParameterFilter::class.java)) {
                        try {
                            ParameterFilter.enabled = true
                            ParameterFilter.INSTANCE.initialize()
                        } catch (th: Throwable) {
                            CrashGuard.reportCrash(ParameterFilter::class.java, th)
                        }
                    }
                }
            }
            7 -> {
                if (enabled) {
                    EventSuggester.INSTANCE
                    if (!CrashGuard.isCrashing(EventSuggester::class.java)) {
                        try {
                            EventSuggester.enabled = true
                            EventSuggester.INSTANCE.initialize()
                        } catch (th: Throwable) {
                            CrashGuard.reportCrash(EventSuggester::class.java, th)
                        }
                    }
                }
            }
            8 -> {
                if (enabled) {
                    val tag = BridgeSettings.TAG
                    val flow = LogBehavior.APP_EVENTS
                    try {
                        val callback = BridgeSettingsCallback()
                        val graphRequest = GraphRequest(null, "/cloudbridge_settings" + SdkSettings.getAppId(), null, RequestMethod.GET, callback)
                        n_2.d
                        tag as String
                        SdkSettings.isLoggingEnabled(flow)
                        graphRequest.d()
                    } catch (e: JSONException) {
                        n_2.d
                        tag as String
                        ViewUtils.logException(e)
                        SdkSettings.isLoggingEnabled(flow)
                    }
                }
            }
            9 -> {
                MetricsManager.INSTANCE
                if (enabled) {
                    ViewIndexing.INSTANCE
                    if (!CrashGuard.isCrashing(ViewIndexing::class.java)) {
                        // Kind 9 is the only kind here that also clears its flag when disabled.
                        // The other kinds only act when enabled is true.
                        try {
                            ViewIndexing.enabled.set(true)
                        } catch (th: Throwable) {
                            CrashGuard.reportCrash(ViewIndexing::class.java, th)
                        }
                    }
                } else {
                    ViewIndexing.INSTANCE
                    if (!CrashGuard.isCrashing(ViewIndexing::class.java)) {
                        try {
                            ViewIndexing.enabled.set(false)
                        } catch (th: Throwable) {
                            CrashGuard.reportCrash(ViewIndexing::class.java, th)
                        }
                    }
                }
            }
            10 -> {
                if (enabled) {
                    // Holding LOCK keeps two callers from both seeing a null instance and
                    // installing two handlers. A second enable only logs a warning and keeps the
                    // first handler.
                    synchronized(UncaughtCrashHandler.LOCK) {
                        SdkSettings.INSTANCE
                        if (UserSettings.isAutoLogEnabled()) {
                            // Pending reports are sent before the handler is installed, and only
                            // when auto logging is enabled.
                            UncaughtCrashHandler.reporter.sendReports()
                        }
                        if (UncaughtCrashHandler.instance != null) {
                            Log.w("i3.a", "Already enabled!")
                        } else {
                            // The previous default handler is passed to the new one before it
                            // replaces the default.
                            UncaughtCrashHandler.instance = UncaughtCrashHandler(Thread.getDefaultUncaughtExceptionHandler())
                            Thread.setDefaultUncaughtExceptionHandler(UncaughtCrashHandler.instance)
                        }
                    }
                    e_2.a
                    if (e_2.c(e_2.b_2.CrashShield)) {
                        ViewUtils.crashShieldEnabled = true
                        if (UserSettings.isAutoLogEnabled() && !u_2.s()) {
                            val reportDir = ViewUtils.getReportDirectory()
                            // listFiles returns null when the path is not a readable directory.
                            // That case and a missing directory both become an empty array, so the
                            // loop runs zero times.
                            var files: Array<File>? = if (reportDir == null) emptyArray() else reportDir.listFiles(ReportFileFilter())
                            if (files == null) {
                                files = emptyArray()
                            }
                            val requests = ArrayList<GraphRequest>()
                            val length = files.size
                            var i = 0
                            while (i < length) {
                                val file = files[i]
                                i += 1
                                val report = InstrumentReport(file)
                                // Invalid report files are skipped without being uploaded.
                                if (report.isValid()) {
                                    val reportJson = JSONObject()
                                    try {
                                        reportJson.put("crash_shield", report.toString())
                                        GraphRequest.j
                                        val path = String.format("%s/instruments", SdkSettings.getAppId())
                                        requests.add(GraphRequest.c_2.h(null, path, reportJson, ReportUploadCallback(report)))
                                    } catch (e: JSONException) {
                                        // a report that can't be serialized is skipped
                                    }
                                }
                            }
                            // No batch is built or run when no report produced a request.
                            if (!requests.isEmpty()) {
                                val requestBatch = RequestBatch(requests)
                                GraphRequest.j
                                v_2.b(requestBatch)
                                RequestBatchTask(requestBatch).executeOnExecutor(SdkSettings.getExecutor())
                            }
                        }
                        // This is set only when the CrashShield feature is on, after the upload
                        // pass.
                        CrashGuard.enabled = true
                    }
                    e_2.a
                    if (e_2.c(e_2.b_2.ThreadCheck)) {
                        ThreadChecker.DEFAULT_STATE
                    }
                }
            }
            else -> startPeriodicSampling(enabled)
        }
    }
}
