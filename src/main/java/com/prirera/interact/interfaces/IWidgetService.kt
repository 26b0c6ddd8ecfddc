package com.prirera.interact.interfaces

import bolts.Task
import com.prirera.interact.home.model.WidgetEx
import com.prirera.interact.models.MobileSettings
import com.prirera.interact.models.Widget

/** The homepage's widgets and the mobile settings that name the homepage. */
interface IWidgetService {
    /** The loaded widget with this id, or null. */
    fun findWidgetBy(id: String?): Widget?

    fun getMobileSettings(): Task<MobileSettings>

    /** Loads the homepage layout and every widget's items; completes once all items have arrived. */
    fun loadWidgets(): Task<List<WidgetEx>>
}
