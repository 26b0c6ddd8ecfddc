/*
 * Layouts a widget can use; layoutTypeOf matches the server's layout string here, ignoring case.
 */
package com.prirera.interact.enums

/** How a widget shows its items, named as the layout the server sends. */
enum class WidgetLayoutType {
    list,
    listWithPreview,
    cleanList,
    horizontalScroll
}
