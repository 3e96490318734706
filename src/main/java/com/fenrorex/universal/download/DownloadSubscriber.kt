/*
 * Passes RxJava download events (start, next, error, completion) on to a listener along with the
 * download id. It also sets the download's state to START, ERROR or FINISH. The Disposable saved
 * in onSubscribe is what lets unsubscribe stop the stream. setDowninfo swaps the tracked download
 * and re-reads its byte count and listener. Progress callbacks are accepted but ignored.
 */
package com.fenrorex.universal.download

import com.fenrorex.logger.Logger
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.lang.ref.SoftReference

class DownloadSubscriber(downinfo: Downinfo) : ProgressListener , Observer<Downinfo>{
    /**
     * Because the listener is held softly, the garbage collector may clear it; after that, events
     * are dropped without notice.
     */
    private var listenerRef: SoftReference<DownloadListener?>

    private var downinfo: Downinfo

    private var readBytes: Long = 0
    private var disposable: Disposable?=null

    fun setDowninfo(downinfo: Downinfo) {
        this.downinfo = downinfo
        this.readBytes = downinfo.readBytes
        this.listenerRef = SoftReference(downinfo.listener)
    }

    fun unsubscribe(){
        try {
            // This is false when disposable is still null, so a call made before onSubscribe does
            // nothing.
            if (disposable?.isDisposed == false){
                disposable?.dispose()
                Logger.i("download unsubscribe")
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    init {
        this.downinfo = downinfo
        readBytes = downinfo.readBytes
        listenerRef = SoftReference(downinfo.listener)
    }

    override fun onProgress(readByte: Long, totalByte: Long, done: Boolean) {
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d

        Logger.i("onSubscribe ${disposable?.isDisposed}")
        val listener = listenerRef.get()
        listener?.apply {
            onStarted(downinfo.id)
        }

        downinfo.state = State.START
    }

    override fun onError(t: Throwable) {
        val listener = listenerRef.get()
        listener?.onError(downinfo.id,t)


        downinfo.state = State.ERROR
    }

    override fun onComplete() {
        val listener = listenerRef.get()
        listener?.onCompleted(downinfo.id)

        downinfo.state = State.FINISH
    }

    override fun onNext(t: Downinfo) {
        val listener = listenerRef.get()
        listener?.onNext(downinfo.id,t)
    }

}
