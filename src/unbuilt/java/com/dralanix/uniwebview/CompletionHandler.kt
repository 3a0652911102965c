/*
 * Serves as one of two callbacks selected by kind, and reads its three loosely typed fields
 * differently in each case. With kind 0 it runs a block on a WebViewContainer, stores the result
 * in an ObjectRef and counts down a latch, so a waiting thread can read the result once await
 * returns. With any other kind the argument is a Throwable. It passes the Throwable to a
 * MultiAction and closes the ChannelState held by a MultiStateHandler. It then keeps taking
 * elements from that channel and hands each one, with the Throwable, to a two-argument function
 * until nothing is left.
 */
package com.dralanix.uniwebview

import channels.ChannelClosed
import channels.ChannelConstants
import channels.ChannelState
import channels.Placeholder
import channels.Placeholders
import channels.Segment
import internal.InternalChecks
import app.network.MultiStateHandler
import waiters.CellWaiter
import java.io.Serializable
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class CompletionHandler(
    private val target: Serializable?,
    private val block: Any?,
    private val latch: Any?,
    private val kind: Int
) : Function1<Any?, Unit> {

    override fun invoke(cause: Any?) {
        // Kind 0 expects target to be an ObjectRef, block a one-argument function and latch a
        // CountDownLatch; any mismatch throws ClassCastException.
        if (kind == 0) {
            val container = cause as WebViewContainer
            (target as Ref.ObjectRef<Any?>).element =
                (block as Function1<WebViewContainer, Any?>).invoke(container)
            (latch as CountDownLatch).countDown()
        } else {
            val t = cause as Throwable
            val sender = target as MultiAction
            sender.invoke(t)
            val st = (block as MultiStateHandler).tertiary as ChannelState
            // The channel is closed before the drain loop begins, and every pass of that loop
            // reads the counters again.
            st.close(t, false)
            // Take what is left in the channel and pass each element on until nothing remains
            while (true) {
                // The counters are read again on each pass because getAndIncrement below advances
                // sendCounter.
                val sent = ChannelState.sendCounter.get(st)
                val skip = ChannelState.receiveCounter.get(st)
                var lastSeen: Any?
                if (st.isClosed(skip, true)) {
                    // A closed channel yields a ChannelClosed that carries closeCause, and it is
                    // passed on like any other element.
                    lastSeen = ChannelClosed(st.closeCause())
                } else {
                    var sentVal: Any? = Placeholders.NONE
                    // The receive counter is masked before it is compared with the send count;
                    // when sent is not below the masked value, sentVal stays Placeholders.NONE.
                    val maskedSent = skip and 0xfffffffffffffffL
                    if (sent < maskedSent) {
                        val kind = ChannelConstants.SEGMENT_TYPE
                        var resultSegment = ChannelState.headSegment.get(st) as Segment

                        while (true) {
                            if (st.isClosed(ChannelState.receiveCounter.get(st), true)) {
                                sentVal = ChannelClosed(st.closeCause())
                                break
                            }
                            val tailInfo = ChannelState.sendCounter.getAndIncrement(st)
                            val segSize = ChannelConstants.SEGMENT_SIZE
                            // Each claimed index maps to a segment and a cell: with a segment size
                            // of 32, index 70 gives segment 2, cell 6.
                            val segIndex = tailInfo / segSize
                            val cellIndex = (tailInfo % segSize).toInt()
                            if (resultSegment.id != segIndex) {
                                // If findSegment returns null, the loop restarts and claims a
                                // fresh index.
                                resultSegment =
                                    st.findSegment(segIndex, resultSegment) ?: continue
                            }
                            val maybeWaiter = st.updateCell(resultSegment, cellIndex, tailInfo, kind)
                            when {
                                // A sent cell ends the search: the send is completed for that
                                // index and the segment is released, and sentVal is left
                                // unchanged.
                                maybeWaiter === ChannelConstants.CELL_SENT -> {
                                    ((kind as Any?) as? CellWaiter)?.onCancel(resultSegment, cellIndex)
                                    st.completeSend(tailInfo)
                                    resultSegment.release()
                                    break
                                }

                                maybeWaiter === ChannelConstants.CELL_RETRY -> {
                                    // On a retry the loop claims another index, and cleanPrev runs
                                    // only while that index is below sendLimit.
                                    if (tailInfo < st.sendLimit()) {
                                        resultSegment.cleanPrev()
                                    }
                                }

                                maybeWaiter === ChannelConstants.CELL_FAILED -> {
                                    // If InternalChecks.fail returns, the result becomes null,
                                    // which ends the outer drain loop.
                                    InternalChecks.fail("unexpected")
                                    sentVal = null
                                    break
                                }

                                else -> {
                                    // Any other result is the stored element, and it is returned
                                    // after cleanPrev.
                                    resultSegment.cleanPrev()
                                    sentVal = maybeWaiter
                                    break
                                }
                            }
                        }
                    }
                    lastSeen = sentVal
                }
                // A Placeholder result counts as nothing left, the same as null, and stops the
                // drain.
                if (lastSeen is Placeholder) {
                    lastSeen = null
                }
                if (lastSeen == null) {
                    break
                }
                (latch as Function2<Any?, Throwable, Any?>).invoke(lastSeen, t)
            }
        }
    }
}
