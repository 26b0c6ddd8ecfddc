package com.prirera.interact.notifications.model

/** One notification of GET /api/notification (no file reads its fields). */
class NotificationItem
