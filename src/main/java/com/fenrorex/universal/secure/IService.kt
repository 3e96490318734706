/*
 * Declares a Retrofit POST that sends a wrapped KeyRequest and emits a wrapped KeyReply as an
 * RxJava Observable. Creator.newService builds a new client bound to a fixed base URL on every
 * call.
 */
package com.fenrorex.universal.secure

import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.key.KeyReply
import com.fenrorex.universal.entity.key.KeyRequest
import com.fenrorex.universal.http.HttpModel
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface IService {

    @POST("/mono-biz-app/update/getTsinghuaLicnse")
    fun checkUpgrade(@Body body: BaseMsg<KeyRequest>): Observable<BaseReply<KeyReply>>

    object Creator{

        internal fun newService(): IService {
            return HttpModel.getRetrofitAsGsonAndRxJava("https://license-api.example/webapi/")
                    .create(IService::class.java)
        }
    }
}
