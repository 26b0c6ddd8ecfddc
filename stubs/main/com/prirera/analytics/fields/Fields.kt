// Stand-in for the maker's analytics library (com.prirera.analytics, not served): an event's fields.
package com.prirera.analytics.fields

import com.prirera.analytics.enums.RefType

open class AnalyticField(val name: String, val value: String)

class AdditionalField(value: String) : AnalyticField("additional", value)

class RefIdField(id: String) : AnalyticField("refId", id)

class RefTypeField(type: RefType) : AnalyticField("refType", type.name)
