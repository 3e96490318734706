/*
 * Checks that ExecuteHandler runs an IExecute on a thread other than the caller's and hands its
 * outcome to the callback. WordCount answers either onSuccess with a Count or onError with code
 * 1005, and the test takes each outcome from a blocking queue.
 */
package com.fenrorex.universal.execute

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ExecuteHandlerTest {
    private class Words(val text: String) : IExecute.IRequest
    private class Count(val words: Int) : IExecute.IResponse

    /** Counts the words of a request on the handler's pool; an empty request is an error. */
    private class WordCount : IExecute<Words, Count>() {
        override fun execute(request: Words?) {
            // Splitting " " on spaces yields two empty strings; dropping the empties leaves none,
            // which makes the second request an error.
            val words = request!!.text.split(" ").filter { it.isNotEmpty() }
            if (words.isEmpty()) mCallback?.onError(1005) else mCallback?.onSuccess(Count(words.size))
        }
    }

    @Test
    fun executeRunsTheRequestAndReturnsItsResponseOrError() {
        // Two slots, one for each execute call below.
        val results = ArrayBlockingQueue<Any>(2)
        val callback = object : IExecute.ICallback<Count> {
            override fun onSuccess(response: Count) = results.put(response.words to Thread.currentThread().name)
            override fun onError(code: Int) = results.put(code)
        }
        ExecuteHandler.build().execute(WordCount(), Words("a few words"), callback)
        // poll waits up to 5 s; a null result would fail the cast and so fail the test.
        val (words, thread) = results.poll(5, TimeUnit.SECONDS) as Pair<*, *>
        assertEquals(3, words)
        assertNotEquals(Thread.currentThread().name, thread) // run on the handler's pool
        ExecuteHandler.build().execute(WordCount(), Words(" "), callback)
        assertEquals(1005, results.poll(5, TimeUnit.SECONDS))
    }
}
