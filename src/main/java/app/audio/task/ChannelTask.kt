/*
 * Runs one of five kinds of posted work, chosen by plan, and reads plannedTime, taskType and
 * params differently in each branch. plannedTime serves as an event time, a read position, a
 * request code or a flag value, depending on plan. taskType and params are cast to the types that
 * branch expects, so a mismatched pairing throws ClassCastException only when the task runs. The
 * secondary constructor builds a plan-1 task that reads vocal PCM and posts the result or the
 * error to the channel's main handler.
 */
package app.audio.task

import common.ReadResultTask
import channel.Callback
import android.content.Intent
import android.content.IntentSender
import android.util.Log
import app.audio.AudioEngineChannel
import app.audio.ErrorReportTask
import ir.zensavex.khanandehshoo.audio.nativebridge.NativeAudioBridge
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Runnable that performs one of several posted tasks, selected by [plan].
 */
class ChannelTask(
    val plannedTime: Int,
    val plan: Int,
    val taskType: Any?,
    val params: Any?
) : Runnable {

    /**
     * Only plan 1 catches exceptions; in every other branch a failure propagates to whatever
     * thread runs this runnable.
     */
    override fun run() {
        when (plan) {

            0 -> {
                taskType as EventDispatcher
                params as Serializable
                taskType.events.dispatch(plannedTime, params)
            }

            1 -> {
                    val chan = taskType as AudioEngineChannel
                    val cb = params as Callback
                    try {
                        val bridge = NativeAudioBridge.INSTANCE
                        // In this branch plannedTime is the read position; the secondary
                        // constructor passes its seekPosition into it.
                        val pcm = bridge.readVocalPcm(plannedTime)
                        // Both outcomes go through the channel's main handler, so the callback
                        // runs on that handler's thread rather than on the thread executing this
                        // task.
                        chan.mainHandler.post(ReadResultTask(cb, 18, pcm))
                    } catch (e: Exception) {
                        Log.e("AudioEngineChannel", "Failed to read vocal PCM", e)
                        chan.mainHandler.post(ErrorReportTask(cb, e, 7))
                    }
            }

            2 -> {
                    val code = plannedTime
                    val grs: f.h_2 = taskType as d.l_2
                    val res = (params as g.a_2).a
                    // plannedTime is the lookup key here; when no entry exists the result is
                    // dropped without any further action.
                    val cbEntry = grs.a_3[code]
                    if (cbEntry != null) {
                        val casted = cbEntry as String
                        val s = grs.e[cbEntry] as f.e_2?
                        val callback = s?.a

                        // No registered callback: keep the result until one is registered
                        if (callback == null) {
                            grs.g
                                .remove(cbEntry)
                            grs.f[casted] = res

                        } else {
                            // The callback fires only if casted was still present in grs.d and is
                            // removed now, so a second delivery for the same key does nothing.
                            if (grs.d
                                    .remove(casted)
                            ) {
                                callback.a(res)

                            }
                        }
                    }
            }

            3 -> {
                    val errRequestCode = plannedTime
                    val iresr: f.h_2 = taskType as d.l_2
                    val ari = params as IntentSender.SendIntentException

                    val it = Intent()
                        .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra(
                            "androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                            ari
                        )
                    // The request code passes through unchanged, with result code 0 and the intent
                    // that carries the exception.
                    iresr
                        .a(errRequestCode, 0, it)
            }

            else -> {
                taskType as CopyOnWriteArraySet<q0.h_2>
                val it = taskType.iterator()

                // A CopyOnWriteArraySet iterator walks a snapshot, so adding or removing entries
                // during the loop neither affects it nor throws.
                while (it.hasNext()) {
                    val rd = it.next()
                    // Entries with d set are skipped entirely: no flag is recorded, c is not set
                    // and nothing is saved.
                    if (rd.d) continue
                    val delay = plannedTime

                    // -1 means there is no flag to record
                    if (delay != -1) {
                        rd.b.b(delay)
                    }
                    rd.c = true

                    val saveTo = params as q0.f_2

                    // params is cast inside the loop, so an empty set, or one where every entry is
                    // skipped, never casts it.
                    saveTo.a(rd.a)

                }

            }
        }
    }

    constructor(seekPosition: Int, instance: Callback, target: AudioEngineChannel) : this(
        seekPosition,
        1,
        target,
        instance
    )

}
