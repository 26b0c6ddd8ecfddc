/*
 * Widget kinds; widgetTypeOf lowercases the server's type and looks it up by exact name.
 */
package com.prirera.interact.enums

/** Widget types, named as the lowercased type the server sends. */
enum class WidgetType {
    mobile_content,
    /**
     * All lowercase, because the lookup needs the lowercased string to equal the name exactly.
     */
    mandatoryreads,
    mobile_timeline
}
