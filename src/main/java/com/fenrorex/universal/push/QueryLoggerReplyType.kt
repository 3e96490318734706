/*
 * Gson TypeToken that keeps the generic type BaseReply<QueryLoggerBody> for deserialization.
 */
package com.fenrorex.universal.push

import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.logger.QueryLoggerBody
import com.google.gson.reflect.TypeToken

class QueryLoggerReplyType : TypeToken<BaseReply<QueryLoggerBody>>()
