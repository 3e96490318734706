/*
 * Runs one detection pass for a provider, only when a network exists and no other pass holds
 * isRunning; provider -1 waits 5000 ms and others 1000 ms before the results are awaited and the
 * list is refreshed.
 */
package com.fenrorex.universal.network

import com.fenrorex.logger.Logger

internal class StartDetectTask(private val provider: Int){

    suspend fun run(){
        if(Network.hasNetwork && NetworkDetector.isRunning.compareAndSet(false,true)){
            Logger.d("start detect : $provider")

            NetworkDetector.detect(provider)

            if(provider == -1){
                NetworkDetector.sleep(5000)
            }else{
                NetworkDetector.sleep(1000)
            }

            NetworkDetector.waitDetectFinished()

            NetworkDetector.refreshList()

            // The flag is cleared before the retry check, so the posted retry can claim it again.
            NetworkDetector.isRunning.set(false)

            if(NetworkDetector.isRetry()) {
                NetworkDetector.mHandler.postDelayed(StartDetectRetry, 5000)
            }
        }

    }
}
