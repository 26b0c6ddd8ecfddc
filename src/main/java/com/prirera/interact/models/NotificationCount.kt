package com.prirera.interact.models

/** The answer of GET /api/notification/count (no file reads its fields). */
class NotificationCount
