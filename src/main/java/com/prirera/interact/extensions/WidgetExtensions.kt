package com.prirera.interact.extensions

import com.prirera.interact.enums.WidgetLayoutType
import com.prirera.interact.enums.WidgetType
import com.prirera.interact.models.Widget
import java.util.Locale

/** The widget's type; its lowercased type string is the enum name. */
fun widgetTypeOf(widget: Widget): WidgetType = WidgetType.valueOf(widget.type!!.toLowerCase(Locale.ENGLISH))

/** The widget's layout type; its layout string is the enum name, in any case. */
fun layoutTypeOf(widget: Widget): WidgetLayoutType =
        WidgetLayoutType.values().first { it.name.equals(widget.layout, ignoreCase = true) }
