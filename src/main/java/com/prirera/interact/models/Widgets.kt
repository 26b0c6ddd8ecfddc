package com.prirera.interact.models

/** The homepage layout from GET /api/homepage/{id}/layout. */
class Widgets(val widgets: List<Widget>?)
