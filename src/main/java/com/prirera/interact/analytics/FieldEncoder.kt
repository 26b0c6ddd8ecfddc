/*
 * Turns a field into name=value with only the value URL-encoded as UTF-8, so a field named page
 * with value "a b" becomes page=a+b.
 */
package com.prirera.interact.analytics

import com.prirera.analytics.fields.AnalyticField
import com.prirera.analytics.interfaces.IFieldEncoder
import java.net.URLEncoder

/** Encodes an analytics field as name=value, the value URL-encoded. */
class FieldEncoder : IFieldEncoder {
    override fun encode(field: AnalyticField): String = field.name + "=" + URLEncoder.encode(field.value, "UTF-8")
}
