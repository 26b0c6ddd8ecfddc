/*
 * Wraps a Widget by copying its fields into the superclass and adds LiveData for items that load
 * later. WidgetAdapter.setItems reads the current value.
 */
package com.prirera.interact.home.model

import androidx.lifecycle.MutableLiveData
import com.prirera.interact.models.Widget

/** A homepage widget with its items, which arrive after the layout. */
class WidgetEx(val widget: Widget)
    : Widget(widget.id, widget.type, widget.layout, widget.title, widget.buttonText) {

    /**
     * Holds no value until one is set; observers are notified when items arrive.
     */
    val widgetItems = MutableLiveData<List<Any>>()
}
